package com.lightstep.tracer.grpc;

/**
 * Stands in for the upstream tracer message of this name: one tag or log field.
 */
public class KeyValue {
    public String key;
    public Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public static class Builder {
        private String key;
        private Object value;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setValue(Object value) {
            this.value = value;
            return this;
        }

        public KeyValue build() {
            return new KeyValue(key, value);
        }
    }
}
