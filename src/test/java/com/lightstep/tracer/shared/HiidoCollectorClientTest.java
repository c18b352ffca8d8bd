/*
 * Checks that one report call groups spans by trace id and passes each trace to the HiidoSDK as a
 * StatisContent read back under "aomitraceclient". Each content carries the Options app id under
 * "app" and the trace as JSON under "tracedata". The spans are built with the gRPC-style builders
 * and read back by parsing that JSON with Gson into TraceItem. So the assertions cover how ids,
 * times, tags, logs and references map across.
 */
package com.lightstep.tracer.shared;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lightstep.tracer.grpc.Auth;
import com.lightstep.tracer.grpc.KeyValue;
import com.lightstep.tracer.grpc.Log;
import com.lightstep.tracer.grpc.Reference;
import com.lightstep.tracer.grpc.ReportRequest;
import com.lightstep.tracer.grpc.Reporter;
import com.lightstep.tracer.grpc.Span;
import com.lightstep.tracer.grpc.SpanContext;
import com.lightstep.tracer.shared.model.SpanItem;
import com.lightstep.tracer.shared.model.TraceItem;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 36: trace reports go through the Hiido statistics SDK, one record per trace. */
@RunWith(RobolectricTestRunner.class)
public class HiidoCollectorClientTest {

    @Test
    public void reportOfTwoTracesReachesHiidoAsTwoContents() {
        HiidoSDK sdk = new HiidoSDK();
        // The tracer is given this sdk, and the reports are read back from the same instance.
        AbstractTracer tracer = new AbstractTracer(sdk) {
        };
        CollectorClient client = HiidoCollectorClientProvider.provider().forOptions(tracer, new Options("appid"));

        Span a1 = span("A", "a1", "login", 7)
                .addTags(new KeyValue.Builder().setKey("http.status").setValue(200))
                .addLogs(Log.newBuilder().setTimestamp(9).addKeyvalues(new KeyValue("event", "sent")).build())
                .build();
        Span b1 = span("B", "b1", "upload", 8).build();
        Span a2 = span("A", "a2", "fetch", 10)
                .addReferences(new Reference("child_of", a1.spanContext))
                .build();
        ReportRequest request = ReportRequest.newBuilder().setReporter(new Reporter.Builder())
                .setAuth(Auth.newBuilder()).setSpans(Arrays.asList(a1, b1, a2))
                .setTimestampOffsetNanos(5000).build();
        // 5000 nanoseconds of offset become 5 microseconds on the built request.
        assertEquals(5, request.timestampOffsetMicros);

        client.report(request);

        List<StatisContent> reported = sdk.getReported("aomitraceclient");
        // Three spans under two trace ids give two contents, A first and then B, and each carries
        // the same app id.
        assertEquals(2, reported.size());
        for (StatisContent content : reported) {
            assertEquals("appid", content.get("app"));
        }
        TraceItem traceA = new Gson().fromJson(reported.get(0).get("tracedata"), TraceItem.class);
        TraceItem traceB = new Gson().fromJson(reported.get(1).get("tracedata"), TraceItem.class);
        assertEquals("A", traceA.traceid);
        assertEquals(2, traceA.spans.size());
        SpanItem first = traceA.spans.get(0);
        assertEquals("a1", first.spanid);
        assertEquals("login", first.operationname);
        assertEquals(7, first.starttime);
        // The duration set with setDurationNano(1000) arrives as 1000.
        assertEquals(1000, first.duration);
        // Gson reads an untyped JSON number as a Double, so the tag 200 is compared as 200.0.
        assertEquals(200.0, first.tags.get("http.status"));
        assertEquals("sent", first.logs.get(0).value.get("event"));
        SpanItem second = traceA.spans.get(1);
        assertEquals("a2", second.spanid);
        // The reference keeps its type and points to a1 by its span id.
        assertEquals("child_of", second.references.get(0).get("reftype"));
        assertEquals("a1", second.references.get(0).get("spanId"));
        assertEquals("B", traceB.traceid);
        assertEquals(1, traceB.spans.size());
        assertEquals("upload", traceB.spans.get(0).operationname);
    }

    private static Span.Builder span(String traceId, String spanId, String operation, long start) {
        return Span.newBuilder()
                .setSpanContext(SpanContext.newBuilder().setTraceId(traceId).setSpanId(spanId).build())
                .setOperationName(operation).setStartTimestamp(start).setDurationNano(1000);
    }
}
