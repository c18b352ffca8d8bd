/*
 * Supplies one shared provider whose forOptions builds a new HiidoCollectorClient for each tracer
 * and options pair, and reports a fixed priority of 3.
 */
package com.lightstep.tracer.shared;

public class HiidoCollectorClientProvider extends CollectorClientProvider {
    private static HiidoCollectorClientProvider INSTANCE = new HiidoCollectorClientProvider();

    public static HiidoCollectorClientProvider provider() {
        return INSTANCE;
    }

    @Override
    CollectorClient forOptions(AbstractTracer tracer, Options options) {
        return new HiidoCollectorClient(tracer, options);
    }

    @Override
    protected int priority() {
        return 3;
    }
}
