/*
 * A timestamped list of key/value entries for a span, assembled by a chained Builder that creates
 * its list lazily.
 */
package com.lightstep.tracer.grpc;

import java.util.ArrayList;
import java.util.List;

public class Log {
    public long timestamp;
    public List<KeyValue> keyvalues;

    public Log(long timestamp, List<KeyValue> keyvalues) {
        this.timestamp = timestamp;
        this.keyvalues = keyvalues;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private long timestamp;
        private List<KeyValue> keyvalues;

        /**
         * The list is created on first add. After setKeyvalues, entries are appended to the
         * caller's list object.
         */
        public Builder addKeyvalues(KeyValue keyValue) {
            if (keyvalues == null) {
                keyvalues = new ArrayList<KeyValue>();
            }
            keyvalues.add(keyValue);
            return this;
        }

        /**
         * The list is not copied, so later adds on this builder also change Logs already built.
         */
        public Log build() {
            return new Log(timestamp, keyvalues);
        }

        public Builder setKeyvalues(List<KeyValue> keyvalues) {
            this.keyvalues = keyvalues;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
