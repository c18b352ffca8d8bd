package com.lightstep.tracer.shared.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One trace as reported to Hiido (sent as JSON): its id and its spans in arrival order.
 */
public class TraceItem {
    public String traceid;
    public List<SpanItem> spans = new ArrayList<SpanItem>();

    public void addSpanItem(SpanItem spanItem) {
        spans.add(spanItem);
    }
}
