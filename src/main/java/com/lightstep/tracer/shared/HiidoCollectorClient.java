/*
 * Turns a tracer report request into one JSON record per trace and uploads each record through the
 * tracer's statistics SDK. report groups the request's spans by trace id and converts each span
 * into a SpanItem. Tags and log fields become key/value maps, and references become string maps.
 * Each TraceItem is serialized with Gson and submitted with the app id under one fixed table name.
 * Failures are logged rather than thrown, and shutdown and reconnect are empty because the class
 * holds no connection.
 */
package com.lightstep.tracer.shared;

import com.google.gson.Gson;
import com.lightstep.tracer.grpc.KeyValue;
import com.lightstep.tracer.grpc.Log;
import com.lightstep.tracer.grpc.Reference;
import com.lightstep.tracer.grpc.ReportRequest;
import com.lightstep.tracer.grpc.ReportResponse;
import com.lightstep.tracer.shared.model.LogItem;
import com.lightstep.tracer.shared.model.SpanItem;
import com.lightstep.tracer.shared.model.TraceItem;
import com.yy.hiidostatis.api.StatisContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiidoCollectorClient extends CollectorClient {

    private final AbstractTracer tracer;
    private final String appId;
    /**
     * Table name sent with every upload made by report.
     */
    private final static String table="aomitraceclient" ;

    public HiidoCollectorClient(AbstractTracer tracer, Options options) {
        this.tracer = tracer;
        this.appId = options.appId;
    }

    @Override
    void shutdown() {
    }

    @Override
    void reconnect() {
    }

    @Override
    ReportResponse report(ReportRequest request) {
        // Any Throwable from grouping, serialization or the SDK call is logged and swallowed, so
        // one failure skips the rest of the batch but never reaches the caller.
        try {
            List<TraceItem> traceItems = groupByTraceId(request.spans);
            for (TraceItem traceItem : traceItems) {
                StatisContent statisContent = new StatisContent();
                statisContent.put("app", appId);
                // Each trace id gives one upload; for example, five spans spread over two trace
                // ids give two records.
                String info = new Gson().toJson(traceItem);
                statisContent.put("tracedata" , info);
                tracer.debug("tracedata: " + info);
                tracer.hiidoSDK.reportStatisticContent(table , statisContent, true ,true);
            }
        } catch (Throwable e) {
            tracer.error("Hiido Report error:" + e);
        }
        // The same fixed response is returned whether the uploads succeeded or failed.
        return new ReportResponse(null, Collections.emptyList(), 0, 0);
    }

    /**
     * Keeps trace ids in the order they first appear. find scans the list linearly, so the cost
     * grows with the number of spans times the number of distinct traces.
     */
    private List<TraceItem> groupByTraceId(List<com.lightstep.tracer.grpc.Span> spans) {
        List<TraceItem> traceItems = new ArrayList<TraceItem>();
        for (com.lightstep.tracer.grpc.Span span : spans) {
            String traceId = span.spanContext.traceid;
            TraceItem traceItem = find(traceItems , traceId);
            if (traceItem == null) {
                traceItem = new TraceItem();
                traceItem.traceid = traceId;
                traceItem.addSpanItem(createSpanItem(span));
                traceItems.add(traceItem);
                continue;
            }
            traceItem.addSpanItem(createSpanItem(span));
        }

        return traceItems;
    }

    private SpanItem createSpanItem(com.lightstep.tracer.grpc.Span span) {
        SpanItem spanItem = new SpanItem();
        spanItem.traceid = span.spanContext.traceid;
        spanItem.spanid = span.spanContext.spanid;
        spanItem.operationname = span.operationName;
        spanItem.duration = span.durationNanos;
        spanItem.starttime = span.startTimestamp;
        // A null tags, references or logs list stays null in the SpanItem rather than becoming
        // empty.
        spanItem.tags = convertKeyValueList(span.tags);
        spanItem.references = convertRef(span.references);
        spanItem.logs = convertLogs(span.logs);
        return spanItem;
    }

    private List<LogItem> convertLogs(List<Log> logs) {
        if (logs != null) {
            List<LogItem> logItems = new ArrayList<LogItem>(logs.size());
            for (Log log : logs) {
                logItems.add(convertLog(log));
            }
            return logItems;
        }

        return null;
    }

    /**
     * Only the timestamp and fields are copied; the fields go through the same map conversion as
     * span tags.
     */
    private LogItem convertLog(Log log) {
        LogItem logItem = new LogItem();
        logItem.timestamp = log.timestamp;
        logItem.value = convertKeyValueList(log.keyvalues);
        return logItem;
    }

    private List<Map<String, String>> convertRef(List<Reference> references) {
        if (references == null) {
            return null;
        }
        List<Map<String, String>> refs = new ArrayList<Map<String, String>>();
        for (Reference reference : references) {
            // The capacity of 3 matches the most keys that are ever put into one map.
            Map<String, String> refMap = new HashMap<String, String>(3);
            refMap.put("reftype", reference.relationship);
            // A reference without a span context yields a map holding only reftype.
            if (reference.spanContext != null) {
                refMap.put("spanId", reference.spanContext.spanid);
                refMap.put("traceId", reference.spanContext.traceid);
            }

            refs.add(refMap);
        }
        return refs;
    }

    private Map<String, Object> convertKeyValueList(List<KeyValue> keyvalues) {
        if (keyvalues != null) {
            Map<String, Object> map = new HashMap<String, Object>(keyvalues.size());
            for (KeyValue keyvalue : keyvalues) {
                // When keys repeat, the later value replaces the earlier one.
                map.put(keyvalue.key, keyvalue.value);
            }
            return map;
        }

        return null;
    }

    private TraceItem find(List<TraceItem> traceItems, String traceId) {
        for (TraceItem traceItem : traceItems) {
            if (traceId.equals(traceItem.traceid)) {
                return traceItem;
            }
        }
        return null;
    }
}
