package com.lightstep.tracer.grpc;

/**
 * Stands in for the upstream tracer message of this name: the tracer's own counters carried by a
 * report request. Nothing here reads any of them, so it has none.
 */
public class InternalMetrics {
}
