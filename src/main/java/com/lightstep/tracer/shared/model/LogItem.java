package com.lightstep.tracer.shared.model;

import java.util.Map;

/**
 * One log entry of a reported span: its timestamp and its fields.
 */
public class LogItem {
    public long timestamp;
    public Map<String, Object> value;
}
