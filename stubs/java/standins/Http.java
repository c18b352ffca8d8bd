// Stand-in support: the small shared part of the app's server stand-ins (JDK HttpServer + Gson):
// reading requests, writing JSON / HTML / byte replies, random ids.
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class Http {
    static final Gson GSON = new Gson();
    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    private Http() {
    }

    /** Starts server with one handler for every path; a handler failure answers 500. */
    static void serve(HttpServer server, final String name, final HttpHandler handler) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    handler.handle(ex);
                } catch (Exception e) {
                    System.out.println("[standins] " + name + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
                    e.printStackTrace(System.out);
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static byte[] body(HttpExchange ex) throws IOException {
        return readAll(ex.getRequestBody());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The JSON object of the request body; an empty object for an empty body. */
    static JsonObject json(HttpExchange ex) throws IOException {
        JsonObject o = GSON.fromJson(new String(body(ex), UTF8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** Decodes "a=1&b=x%20y". */
    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF8));
    }

    static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(UTF8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** {k1: v1, k2: v2, ...}, keys in order; null values are left out by Gson. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String digestHex(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
