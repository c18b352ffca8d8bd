// Stand-in for the crash-report server of the crash SDK (CrashUploader: multipart POSTs to
// /crash/reporting, /anr/reporting, /feedback/reporting, /dau/reporting) and for the log server of
// EduProjectLogTask (POST /api/log/put). It keeps every report and log batch it receives.
package standins;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer implements HttpHandler {
    private static final Pattern REPORT_PATH = Pattern.compile("/(crash|anr|feedback|dau)/reporting");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; *filename=\"([^\"]*)\")?");

    /** One report: its kind (crash, anr, feedback, dau), form fields, the decoded data JSON, attached files. */
    public static class Report {
        public final String kind;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String data;

        Report(String kind) {
            this.kind = kind;
        }
    }

    private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    private final List<JsonObject> logBatches = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final HttpServer server;

    public ReportServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        Http.serve(server, "reports", this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The reports of one kind (crash, anr, feedback, dau) received so far, in order. */
    public List<Report> reports(String kind) {
        List<Report> result = new ArrayList<>();
        synchronized (reports) {
            for (Report r : reports) {
                if (r.kind.equals(kind)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /** The log batches ({project, logStore, region, source, content}) received so far. */
    public List<JsonObject> logBatches() {
        synchronized (logBatches) {
            return new ArrayList<>(logBatches);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = REPORT_PATH.matcher(path);
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.json(ex, 405, Http.obj("code", 405, "msg", "method not allowed"));
        } else if (m.matches()) {
            Report r = parse(m.group(1), ex.getRequestHeaders().getFirst("Content-Type"), Http.body(ex));
            if (r == null || !r.fields.containsKey("appId") || r.data == null) {
                Http.json(ex, 400, Http.obj("code", 400, "msg", "appId and data are needed"));
                return;
            }
            reports.add(r);
            System.out.println("[standins] " + r.kind + " report from " + r.fields.get("appId") + ", files " + r.files.keySet());
            Http.json(ex, 200, Http.obj("code", 0, "msg", "ok"));
        } else if ("/api/log/put".equals(path)) {
            JsonObject batch = Http.json(ex);
            if (Http.str(batch, "project") == null || Http.str(batch, "logStore") == null || !batch.has("content")) {
                Http.json(ex, 200, Http.obj("code", 400, "msg", "project, logStore and content are needed"));
                return;
            }
            logBatches.add(batch);
            Http.json(ex, 200, Http.obj("code", 1000, "msg", "ok"));
        } else {
            Http.json(ex, 404, Http.obj("code", 404, "msg", "no such path"));
        }
    }

    /** Reads a multipart/form-data body; the "data" field is Base64 of the report JSON. Null if not multipart. */
    private static Report parse(String kind, String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).replace("\"", "")).getBytes(Http.UTF8);
        // Prefixing CRLF lets the first delimiter match like the others.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        Report r = new Report(kind);
        int start = indexOf(all, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // after the delimiter's CRLF
            int next = indexOf(all, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(all, "\r\n\r\n".getBytes(Http.UTF8), partStart);
            String headers = new String(all, partStart, headerEnd - partStart, Http.UTF8);
            byte[] content = Arrays.copyOfRange(all, headerEnd + 4, next);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                if (name.group(2) != null) {
                    r.files.put(name.group(2), content);
                } else {
                    r.fields.put(name.group(1), new String(content, Http.UTF8));
                }
            }
            start = next;
        }
        String data = r.fields.get("data");
        r.data = data == null ? null : new String(Base64.getDecoder().decode(data), Http.UTF8);
        return r;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
