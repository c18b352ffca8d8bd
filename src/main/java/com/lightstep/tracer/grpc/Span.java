/*
 * Describes one traced operation: name, context, start, duration, tags, logs and references. A
 * chained Builder collects these, creating each list on its first add and handing the same list
 * objects to the built Span.
 */
package com.lightstep.tracer.grpc;

import java.util.ArrayList;
import java.util.List;

public class Span {
    /**
     * Filled from the builder's durationNano setter.
     */
    public long durationNanos;
    public List<Log> logs;
    public String operationName;
    public List<Reference> references;
    public SpanContext spanContext;
    public long startTimestamp;
    public List<KeyValue> tags;

    public Span(long durationNanos, List<Log> logs, String operationName, List<Reference> references, SpanContext spanContext, long startTimestamp, List<KeyValue> tags) {
        this.durationNanos = durationNanos;
        this.logs = logs;
        this.operationName = operationName;
        this.references = references;
        this.spanContext = spanContext;
        this.startTimestamp = startTimestamp;
        this.tags = tags;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String operationName;
        private SpanContext spanContext;
        private long durationNano;
        private long startTimestamp;
        private List<KeyValue> tags;
        private List<Log> logs;
        private List<Reference> references;

        /**
         * Builds the KeyValue at the moment it is added, so later changes to that builder are not
         * reflected in the stored tag.
         */
        public Builder addTags(KeyValue.Builder keyValue) {
            if (tags == null) {
                tags = new ArrayList<KeyValue>();
            }
            tags.add(keyValue.build());
            return this;
        }

        /**
         * Each add method creates its list lazily and appends in call order; a set method instead
         * replaces the list with the caller's.
         */
        public Builder addLogs(Log log) {
            if (logs == null) {
                logs = new ArrayList<Log>();
            }
            logs.add(log);
            return this;
        }

        public Builder addReferences(Reference reference) {
            if (references == null) {
                references = new ArrayList<Reference>();
            }
            references.add(reference);
            return this;
        }

        /**
         * Lists are shared, not copied, so adds after build also change the built Span.
         */
        public Span build() {
            return new Span(durationNano, logs, operationName, references, spanContext, startTimestamp, tags);
        }


        /**
         * Returns the same field as getStartTimestamp; both read the value stored by
         * setStartTimestamp.
         */
        public long getStartTimeNanos() {
            return startTimestamp;
        }

        public long getStartTimestamp() {
            return startTimestamp;
        }

        public Builder setDurationNano(long durationNano) {
            this.durationNano = durationNano;
            return this;
        }

        public Builder setLogs(List<Log> logs) {
            this.logs = logs;
            return this;
        }

        public Builder setOperationName(String operationName) {
            this.operationName = operationName;
            return this;
        }

        public Builder setReferences(List<Reference> references) {
            this.references = references;
            return this;
        }

        public Builder setSpanContext(SpanContext spanContext) {
            this.spanContext = spanContext;
            return this;
        }

        public Builder setStartTimestamp(long startTimestamp) {
            this.startTimestamp = startTimestamp;
            return this;
        }

        public Builder setTags(List<KeyValue> tags) {
            this.tags = tags;
            return this;
        }
    }
}
