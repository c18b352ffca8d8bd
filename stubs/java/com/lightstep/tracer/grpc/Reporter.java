package com.lightstep.tracer.grpc;

/**
 * Stands in for the upstream tracer message of this name: the reporting process, which a report
 * request names. Nothing here reads any of its fields, so it has none.
 */
public class Reporter {
    public static class Builder {
        public Reporter build() {
            return new Reporter();
        }
    }
}
