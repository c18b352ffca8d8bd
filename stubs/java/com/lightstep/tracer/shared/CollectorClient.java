package com.lightstep.tracer.shared;

import com.lightstep.tracer.grpc.ReportRequest;
import com.lightstep.tracer.grpc.ReportResponse;

/**
 * Stands in for the upstream tracer class of this name: where a tracer sends its report batches.
 */
public abstract class CollectorClient {
    abstract void shutdown();

    abstract void reconnect();

    abstract ReportResponse report(ReportRequest request);
}
