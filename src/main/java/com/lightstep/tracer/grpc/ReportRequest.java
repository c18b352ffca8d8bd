/*
 * Assembles one report from a reporter builder, an auth builder, spans and metrics. build()
 * finishes both nested builders and turns the nanosecond offset into microseconds.
 */
package com.lightstep.tracer.grpc;

import java.util.ArrayList;
import java.util.List;

public class ReportRequest {
    public Reporter reporter;
    public Auth auth;
    public List<Span> spans;
    /**
     * Stored in microseconds, unlike the builder's nanosecond input.
     */
    public int timestampOffsetMicros;
    public InternalMetrics internalMetrics;

    public ReportRequest(Reporter reporter, Auth auth, List<Span> spans, int timestampOffsetMicros,
                         InternalMetrics internalMetrics) {
        this.reporter = reporter;
        this.auth = auth;
        this.spans = spans;
        this.timestampOffsetMicros = timestampOffsetMicros;
        this.internalMetrics = internalMetrics;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Reporter.Builder reportBuilder;
        private Auth.Builder authBuilder;
        private List<Span> spans;
        private int timestampOffsetNanos;
        private InternalMetrics internalMetrics;

        /**
         * setReporter and setAuth must have been called first, or building the null builders
         * throws NullPointerException.
         */
        public ReportRequest build() {
            Reporter reporter = reportBuilder.build();
            Auth auth = authBuilder.build();
            // Integer division truncates toward zero, so 1999 ns becomes 1 µs and -1500 ns becomes
            // -1 µs.
            return new ReportRequest(reporter, auth, spans, timestampOffsetNanos / 1000, internalMetrics);
        }

        /**
         * Creates the list on first use and appends to any list set earlier; a null argument
         * throws.
         */
        public Builder addAllSpans(List<Span> values) {
            if (spans == null) {
                spans = new ArrayList<Span>();
            }
            spans.addAll(values);
            return this;
        }

        public Builder setAuth(Auth.Builder value) {
            authBuilder = value;
            return this;
        }

        public Builder setInternalMetrics(InternalMetrics value) {
            internalMetrics = value;
            return this;
        }

        public Builder setReporter(Reporter.Builder value) {
            reportBuilder = value;
            return this;
        }

        /**
         * Replaces any spans gathered so far with the caller's list reference.
         */
        public Builder setSpans(List<Span> spans) {
            this.spans = spans;
            return this;
        }

        public Builder setTimestampOffsetNanos(int value) {
            timestampOffsetNanos = value;
            return this;
        }

    }
}
