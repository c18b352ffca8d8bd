package com.lightstep.tracer.shared;

/**
 * Stands in for the upstream tracer class of this name: makes the collector client for a tracer;
 * a higher priority ranks a provider before others.
 */
public abstract class CollectorClientProvider {
    abstract CollectorClient forOptions(AbstractTracer tracer, Options options);

    protected abstract int priority();
}
