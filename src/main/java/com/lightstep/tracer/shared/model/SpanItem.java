package com.lightstep.tracer.shared.model;

import java.util.List;
import java.util.Map;

/**
 * One span of a reported trace. duration is in nanoseconds; each reference holds reftype and, when
 * known, spanId and traceId.
 */
public class SpanItem {
    public String traceid;
    public String spanid;
    public String operationname;
    public long duration;
    public long starttime;
    public Map<String, Object> tags;
    public List<Map<String, String>> references;
    public List<LogItem> logs;
}
