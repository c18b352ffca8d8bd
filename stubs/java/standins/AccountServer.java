// Stand-in for the account (sign-in) server that EduAccount / IAccountService talk to: POST /smsCode,
// /appToken (grantType sms, password, refresh_token) and /logout. It sends no SMS: each code it issues
// (6 digits, per phone) is printed and readable through smsCode(phone). It keeps accounts and their
// access / refresh tokens in memory; the API stand-in checks session tickets against them.
package standins;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AccountServer implements HttpHandler {
    // Result codes EduAccount reads (EDUACCOUNT_ERROR_CODE).
    static final int SUCCESS = 0, FAILED = 1, ACCOUNT_NOT_EXIST = 3, PARAM_ERR = 501;
    private static final long CODE_VALID_MS = 5 * 60 * 1000L;

    /** One account; password is the plain password set for it, null for SMS-only accounts. */
    public static class Account {
        public final long uid;
        public final String phone;
        volatile String password;

        Account(long uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    private static class Code {
        final String code;
        final long time = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    private final AtomicLong nextUid = new AtomicLong(50000001L);
    private final Map<String, Account> byPhone = new ConcurrentHashMap<>();
    private final Map<Long, Account> byUid = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh -> access
    private final HttpServer server;

    public AccountServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        Http.serve(server, "account", this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The code last issued for phone, null if none. */
    public String smsCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Issues a new 6-digit code for phone (it replaces the earlier one) and prints it. */
    public String issueCode(String phone) {
        String code = String.format("%06d", Http.randomInt(1000000));
        codes.put(phone, new Code(code));
        System.out.println("[standins] SMS code for " + phone + ": " + code);
        return code;
    }

    /** True once for the code issued for phone within 5 minutes; the code is then used up. */
    public boolean useCode(String phone, String code) {
        Code c = codes.get(phone);
        return c != null && c.code.equals(code) && System.currentTimeMillis() - c.time < CODE_VALID_MS
                && codes.remove(phone, c);
    }

    public Account account(String phone) {
        return byPhone.get(phone);
    }

    public Account account(long uid) {
        return byUid.get(uid);
    }

    /** The account of phone, registered now if it has none. */
    public Account register(String phone) {
        return byPhone.computeIfAbsent(phone, p -> {
            Account a = new Account(nextUid.getAndIncrement(), p);
            byUid.put(a.uid, a);
            return a;
        });
    }

    /** Sets the password of phone's account (registering it); the app sends sha1hex(sha1hex(password)). */
    public Account setPassword(String phone, String password) {
        Account a = register(phone);
        a.password = password;
        return a;
    }

    /** The uid an unrevoked access token was issued to, 0 for an unknown token. */
    public long uidOfToken(String accessToken) {
        Long uid = accessToken == null ? null : accessTokens.get(accessToken);
        return uid == null ? 0 : uid;
    }

    /** Removes the account of accessToken with all its tokens; its uid, 0 for an unknown token. */
    public long delete(String accessToken) {
        long uid = uidOfToken(accessToken);
        Account a = byUid.remove(uid);
        if (a != null) {
            byPhone.remove(a.phone);
            accessTokens.values().removeIf(u -> u == uid);
            refreshTokens.values().removeIf(t -> !accessTokens.containsKey(t));
        }
        return a == null ? 0 : uid;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.json(ex, 405, Http.obj("code", PARAM_ERR, "msg", "method not allowed"));
            return;
        }
        JsonObject req = Http.json(ex);
        if ("/smsCode".equals(path)) {
            Http.json(ex, 200, Http.obj("code", smsCode(req)));
        } else if ("/appToken".equals(path)) {
            Http.json(ex, 200, appToken(req));
        } else if ("/logout".equals(path)) {
            String access = Http.str(req, "accessToken");
            boolean known = access != null && accessTokens.remove(access) != null;
            refreshTokens.values().remove(access);
            Http.json(ex, 200, Http.obj("code", known ? SUCCESS : FAILED));
        } else {
            Http.json(ex, 404, Http.obj("code", PARAM_ERR, "msg", "no such call"));
        }
    }

    private int smsCode(JsonObject req) {
        String phone = Http.str(req, "phone");
        String rc = Http.str(req, "rc");
        if (phone == null || !phone.matches("\\d{5,20}")) {
            return FAILED;
        }
        // rc signs the request: md5(phone + "_" + timestamp).
        String expected = Http.digestHex("MD5", (phone + "_" + Http.str(req, "timestamp")).getBytes(Http.UTF8));
        if (!expected.equalsIgnoreCase(rc)) {
            return PARAM_ERR;
        }
        issueCode(phone);
        return SUCCESS;
    }

    private Map<String, Object> appToken(JsonObject req) {
        String grant = Http.str(req, "grantType");
        Account a;
        boolean newUser = false;
        if ("sms".equals(grant)) {
            String phone = Http.str(req, "phone");
            if (phone == null || !useCode(phone, Http.str(req, "authcode"))) {
                return Http.obj("code", FAILED, "msg", "wrong or expired sms code");
            }
            a = byPhone.get(phone);
            if (a == null && req.has("autoRegister") && req.get("autoRegister").getAsBoolean()) {
                a = register(phone);
                newUser = true;
            }
        } else if ("password".equals(grant)) {
            String account = Http.str(req, "account");
            a = account == null ? null : byPhone.get(account);
            if (a == null && account != null && account.matches("\\d+")) {
                a = byUid.get(Long.parseLong(account));
            }
            if (a != null && (a.password == null || !sha1(sha1(a.password)).equals(Http.str(req, "password")))) {
                return Http.obj("code", FAILED, "msg", "wrong password");
            }
        } else if ("refresh_token".equals(grant)) {
            // A refresh token is used once: it and its access token are replaced.
            String access = Http.str(req, "refreshToken") == null ? null : refreshTokens.remove(Http.str(req, "refreshToken"));
            Long uid = access == null ? null : accessTokens.remove(access);
            if (uid == null) {
                return Http.obj("code", FAILED, "msg", "unknown refresh token");
            }
            a = byUid.get(uid);
        } else {
            return Http.obj("code", PARAM_ERR, "msg", "unknown grantType");
        }
        if (a == null) {
            return Http.obj("code", ACCOUNT_NOT_EXIST, "msg", "no such account");
        }
        String access = Http.randomHex(16);
        String refresh = Http.randomHex(16);
        accessTokens.put(access, a.uid);
        refreshTokens.put(refresh, access);
        String deviceId = Http.str(req, "deviceId");
        return Http.obj("code", SUCCESS, "msg", "ok", "content", Http.obj(
                "accessToken", access, "refreshToken", refresh, "uid", a.uid,
                "deviceHashCode", deviceId == null ? 0 : deviceId.hashCode() & 0xffffffffL, "newUser", newUser));
    }

    private static String sha1(String s) {
        return Http.digestHex("SHA-1", s.getBytes(Http.UTF8));
    }
}
