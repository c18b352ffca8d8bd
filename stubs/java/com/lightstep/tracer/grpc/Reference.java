package com.lightstep.tracer.grpc;

/**
 * Stands in for the upstream tracer message of this name: a span's relationship (such as child of)
 * to the span of spanContext.
 */
public class Reference {
    public String relationship;
    public SpanContext spanContext;

    public Reference(String relationship, SpanContext spanContext) {
        this.relationship = relationship;
        this.spanContext = spanContext;
    }
}
