/*
 * Identifies a span by trace and span id strings and carries a baggage map. The chained Builder
 * can replace the map or merge entries into it.
 */
package com.lightstep.tracer.grpc;

import java.util.HashMap;
import java.util.Map;

public final class SpanContext {
    public String traceid;
    public String spanid;
    public Map<String, String> baggage;

    public SpanContext(String traceid, String spanid, Map<String, String> baggage) {
        this.traceid = traceid;
        this.spanid = spanid;
        this.baggage = baggage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String traceid;
        private String spanid;
        private Map<String, String> baggage;

        /**
         * Merges into the current map, creating a HashMap on first use. A key already present
         * takes the new value, and a null argument throws.
         */
        public Builder putAllBaggage(Map<String, String> baggageMap) {
            if (baggage == null) {
                baggage = new HashMap<String, String>();
            }
            baggage.putAll(baggageMap);
            return this;
        }

        /**
         * The map is passed by reference, so later putAllBaggage calls also change contexts
         * already built.
         */
        public SpanContext build() {
            return new SpanContext(traceid, spanid, baggage);
        }

        public Builder setBaggage(Map<String, String> baggage) {
            this.baggage = baggage;
            return this;
        }

        /**
         * Has the same effect as setSpanid; both write the span id.
         */
        public Builder setSpanId(String spanid) {
            this.spanid = spanid;
            return this;
        }

        public Builder setSpanid(String spanid) {
            this.spanid = spanid;
            return this;
        }

        public Builder setTraceId(String traceid) {
            this.traceid = traceid;
            return this;
        }
    }
}
