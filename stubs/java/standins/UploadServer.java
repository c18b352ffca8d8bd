// Stand-in for the object storage the app uploads to, over HTTPS with a certificate of its own:
// the Aliyun OSS PutObject of the OSS SDK (signed with STS credentials that this stand-in issues
// through the API stand-in's /misc/aliyun-oss-authorization-data) and the BS2 PUT of
// FileUpDownManager (authorised by the grants of the API stand-in's /misc/bs2-authorization-data).
// It keeps every object it receives and serves it back on GET /<bucket>/<key> (the DownloadHost),
// and on GET /<key> at <bucket>.<host>, the OSS URL that the app gives for an uploaded object.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class UploadServer implements HttpHandler {
    /** Buckets this storage holds: the two OSS buckets the API stand-in names, and the BS2 one. */
    public static final String PUBLIC_BUCKET = "public", LOG_BUCKET = "log", BS2_BUCKET = "bs2";
    /** Where the key and the trust store are made; the run trusts TRUST_STORE (password PASSWORD). */
    public static final File DIR = new File("target", "standins");
    public static final File TRUST_STORE = new File(DIR, "trust.p12");
    public static final String PASSWORD = "standins";
    private static final long STS_VALID_MS = 60 * 60 * 1000L, GRANT_VALID_MS = 10 * 60 * 1000L;

    private static class Grant {
        final String secret, token;
        final long expires;

        Grant(String secret, String token, long validMs) {
            this.secret = secret;
            this.token = token;
            this.expires = System.currentTimeMillis() + validMs;
        }
    }

    private final Map<String, Grant> stsKeys = new ConcurrentHashMap<>();   // AccessKeyId -> grant
    private final Map<String, Grant> bs2Grants = new ConcurrentHashMap<>(); // bucket/name -> grant
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();  // bucket/key -> bytes
    private final HttpsServer server;

    public UploadServer(String host, int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        Http.serve(server, "upload", this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What was stored under bucket/key, null if nothing. */
    public byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** New STS credentials for the OSS buckets, as the STS answer of the app's OSS provider. */
    public Map<String, Object> issueStsCredentials() {
        String keyId = "STS." + Http.randomHex(8);
        Grant g = new Grant(Http.randomHex(16), Http.randomHex(24), STS_VALID_MS);
        stsKeys.put(keyId, g);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Http.obj("StatusCode", 200, "AccessKeyId", keyId, "AccessKeySecret", g.secret,
                "SecurityToken", g.token, "Expiration", iso.format(new Date(g.expires)));
    }

    /** Grants one BS2 PUT of BS2_BUCKET/name; returns the authorization data it needs. */
    public String grantBs2(String name) {
        Grant g = new Grant(null, "BS2 " + Http.randomHex(16), GRANT_VALID_MS);
        bs2Grants.put(BS2_BUCKET + "/" + name, g);
        return g.token;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        if ("GET".equals(method)) {
            byte[] data = objects.get(path);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (data == null && host != null) { // an OSS URL names the bucket in its host's first label
                data = objects.get(host.split("\\.")[0] + "/" + path);
            }
            Http.send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            return;
        }
        if (!"PUT".equals(method)) {
            Http.send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Http.body(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String stored = auth != null && auth.startsWith("OSS ") ? ossObject(ex, auth, path) : bs2Object(ex, auth, path);
        if (stored == null) {
            Http.send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                    + "<Message>Request not authorised</Message><RequestId>" + Http.randomHex(12) + "</RequestId>"
                    + "<HostId>localhost</HostId></Error>").getBytes(Http.UTF8));
            return;
        }
        objects.put(stored, data);
        System.out.println("[standins] stored " + stored + " (" + data.length + " bytes)");
        ex.getResponseHeaders().set("ETag", "\"" + Http.digestHex("MD5", data).toUpperCase(Locale.US) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Http.randomHex(12));
        Http.send(ex, 200, "text/plain", new byte[0]);
    }

    /**
     * OSS PutObject on a custom domain (the endpoint names no bucket): the path is the key, and the
     * bucket is the one whose resource "/bucket/key" the request's signature covers. Returns
     * "bucket/key", or null when no bucket's signature matches or the credentials are not valid.
     */
    private String ossObject(HttpExchange ex, String auth, String key) {
        int colon = auth.indexOf(':');
        Grant g = colon < 0 ? null : stsKeys.get(auth.substring(4, colon));
        if (g == null || g.expires < System.currentTimeMillis()
                || !g.token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            return null;
        }
        StringBuilder toSign = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            toSign.append(v == null ? "" : v.trim()).append('\n');
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue().get(0).trim());
            }
        }
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        for (String bucket : new String[]{PUBLIC_BUCKET, LOG_BUCKET}) {
            if (auth.substring(colon + 1).equals(hmacSha1(g.secret, toSign + "/" + bucket + "/" + key))) {
                return bucket + "/" + key;
            }
        }
        return null;
    }

    /** BS2 PUT of /bucket/name with the granted authorization and a current Date; "bucket/name" or null. */
    private String bs2Object(HttpExchange ex, String auth, String path) {
        Grant g = bs2Grants.get(path);
        String date = ex.getRequestHeaders().getFirst("Date");
        try {
            SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            if (g == null || !g.token.equals(auth) || g.expires < System.currentTimeMillis()
                    || date == null || Math.abs(rfc1123.parse(date).getTime() - System.currentTimeMillis()) > 15 * 60 * 1000L) {
                return null;
            }
        } catch (java.text.ParseException e) {
            return null;
        }
        bs2Grants.remove(path);
        return path;
    }

    private static String hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(Http.UTF8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(Http.UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stand-ins' own TLS key (CN=localhost, names localhost, *.localhost for the OSS bucket
     * hosts, and 127.0.0.1), made by the build into DIR/key.p12, with its certificate alone in
     * TRUST_STORE for the run to trust.
     */
    static SSLContext sslContext() throws Exception {
        File key = new File(DIR, "key.p12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(key), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    /**
     * A JDK's default HostnameVerifier (HttpsURLConnection's, which the OSS SDK asks on every TLS
     * connection) refuses every name, where Android's checks the certificate. This gives the run
     * one that accepts a name the peer certificate lists among its subject alternative names.
     */
    static void verifyHostnamesByCertificate() {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                try {
                    for (List<?> name : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
                        if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // no peer certificate or no alternative names: refused
                }
                return false;
            }
        });
    }
}
