// Stand-in for the app's API server (base /api/v2, the Web server of the server config) and the web
// pages the app loads from its webUrl (/visitor, the agreement pages, /account-logout; plain HTML).
// Sessions are opened with the tickets (access tokens) the account stand-in issued; users,
// agreements with their versions and acks, cases, reports, wrong-question exercises and the
// latest app release (an APK it builds and serves) are kept in memory. Upload names, BS2 grants
// and OSS STS credentials come from the upload stand-in, whose host BizConfigs names.
// Errors as the app's protocol has them: 401 for an unknown sid, 499 {errno, error} for business
// errors, 499 errno 1070 when the AppInfo header's version code is below setMinVersionCode.
package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer implements HttpHandler {
    public static final int PARENT = 1, STUDENT = 2, TEACHER = 3, SUPPORT = 4, ANONYMOUS = 100;
    public static final int NEED_CONFIRM = 1, ONLY_READ = 3;
    private static final String API = "/api/v2";
    private static final List<String> NOT_FORWARDED = Arrays.asList("host", "connection", "content-length",
            "transfer-encoding", "accept-encoding", "edu-proxy-target");

    /** A user as the app reads it (UserService.InnerUser), with the fields the stand-in keeps. */
    public static class User {
        public long uid;
        public int role;
        public String name, nick, displayName, avatar, mobile;
        public int grade;
        public String school;
        public Achievement achievement = new Achievement();
        public String desc;
        public String password; // the child's birthday
        public long attachUid;
        public int seniority, subject;
        public long createTime = System.currentTimeMillis() / 1000, lastModified = createTime;
    }

    public static class Achievement {
        public int teacherCount, lessonTime, studentCount;
    }

    /** One agreement version (AgreementItem); ackTime (s) only on an acked copy. */
    public static class AgreementItem {
        public String type, title, content;
        public int versionId;
        public String versionName, desc;
        public int ackType;
        public Long ackTime;
    }

    /** A wrong-question exercise (ErrorExercise) of one user. */
    public static class Exercise {
        public int id, subject;
        public String image, thumbnailUrl;
        public long createTime;
    }

    private static class Session {
        final String sid = Http.randomHex(16);
        final long uid;
        final List<JsonObject> keepAlives = Collections.synchronizedList(new ArrayList<JsonObject>());

        Session(long uid) {
            this.uid = uid;
        }
    }

    private final AccountServer accounts;
    private final UploadServer storage;
    private final String host;
    private final HttpServer server;
    private final AtomicLong nextUserUid = new AtomicLong(90000001L);
    private final AtomicInteger nextExerciseId = new AtomicInteger(1);
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<Long, Long> classTeachers = new ConcurrentHashMap<>(), services = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> invitePassports = new ConcurrentHashMap<>();
    private final Map<String, String> agreementNames = new LinkedHashMap<>();
    private final Map<String, List<AgreementItem>> agreementVersions = new LinkedHashMap<>();
    private final Map<Long, Map<String, AgreementItem>> acks = new ConcurrentHashMap<>();
    private final Map<Long, List<Exercise>> exercises = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> cases = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final Map<String, List<JsonObject>> reports = new ConcurrentHashMap<>();
    private volatile int minVersionCode = 0, heartbeatIntervalMillis = 30000;
    private volatile int releaseVersionId = 1, releaseForceVerId = 0;
    private volatile String releaseVersion = "1.0.0", releaseInfo = "";
    private volatile long releaseTime = System.currentTimeMillis();
    private volatile Map<String, Object> firstView = Http.obj("title", "", "cls", "", "action", "default", "actData", "", "ctlData", "");

    public ApiServer(String host, int port, AccountServer accounts, UploadServer storage) throws IOException {
        this.host = host;
        this.accounts = accounts;
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        publishAgreement("main.agreement", "用户协议", "用户协议", "1.0", "", NEED_CONFIRM);
        publishAgreement("privacy.agreement", "隐私条款", "隐私条款", "1.0", "", ONLY_READ);
        Http.serve(server, "api", this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private String web() {
        return "http://" + host + ":" + port();
    }

    // ---- settings and state for tests

    /** Requests whose AppInfo version code is below this get 499 errno 1070; 0 turns it off. */
    public void setMinVersionCode(int versionCode) {
        minVersionCode = versionCode;
    }

    public void setHeartbeatIntervalMillis(int millis) {
        heartbeatIntervalMillis = millis;
    }

    /** The newest release app-updateinfo names (default 1, "1.0.0", no forced version). */
    public void setRelease(int versionId, String version, int forceVerId, String upgradeInfo) {
        releaseVersionId = versionId;
        releaseVersion = version;
        releaseForceVerId = forceVerId;
        releaseInfo = upgradeInfo;
        releaseTime = System.currentTimeMillis();
    }

    /** A new version of an agreement type (the type is created if new); returns its versionId. */
    public synchronized int publishAgreement(String type, String typeName, String title, String versionName, String desc, int ackType) {
        List<AgreementItem> versions = agreementVersions.get(type);
        if (versions == null) {
            versions = new ArrayList<>();
            agreementVersions.put(type, versions);
        }
        agreementNames.put(type, typeName);
        AgreementItem item = new AgreementItem();
        item.type = type;
        item.title = title;
        item.versionId = versions.size() + 1;
        item.versionName = versionName;
        item.desc = desc;
        item.ackType = ackType;
        item.content = web() + ("main.agreement".equals(type) ? "/app/software-agreement/index.html"
                : "privacy.agreement".equals(type) ? "/app/privacy-clause/index.html" : "/agreement/" + type + ".html");
        versions.add(item);
        return item.versionId;
    }

    /** A user of another role (TEACHER, SUPPORT, PARENT...) for the user calls; returns its uid. */
    public long addUser(int role, String name, String mobile) {
        User u = new User();
        u.uid = nextUserUid.getAndIncrement();
        u.role = role;
        u.name = u.nick = u.displayName = name;
        u.mobile = mobile;
        users.put(u.uid, u);
        return u.uid;
    }

    public void assignClassTeacher(long studentUid, long teacherUid) {
        classTeachers.put(studentUid, teacherUid);
    }

    public void assignService(long studentUid, long supportUid) {
        services.put(studentUid, supportUid);
    }

    /** What strategy/student/first-view answers (UrlForward). */
    public void setFirstView(String title, String cls, String action, String actData, String ctlData) {
        firstView = Http.obj("title", title, "cls", cls, "action", action, "actData", actData, "ctlData", ctlData);
    }

    public User user(long uid) {
        return users.get(uid);
    }

    /** The sids of the open sessions of uid. */
    public List<String> sessionsOf(long uid) {
        List<String> sids = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.uid == uid) {
                sids.add(s.sid);
            }
        }
        return sids;
    }

    /** The keepalive bodies received for a session. */
    public List<JsonObject> keepAlives(String sid) {
        Session s = sessions.get(sid);
        return s == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(s.keepAlives);
    }

    /** The reports received of a kind: "report", "report/user-act", "report/test-result". */
    public List<JsonObject> reports(String kind) {
        List<JsonObject> list = reports.get(kind);
        return list == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(list);
    }

    /** The cases registered (addCase and addCasePrep): phone, source, uid (0 for prep), prep. */
    public List<Map<String, Object>> cases() {
        return new ArrayList<>(cases);
    }

    public List<Exercise> exercises(long uid) {
        List<Exercise> list = exercises.get(uid);
        return list == null ? Collections.<Exercise>emptyList() : new ArrayList<>(list);
    }

    /** The version of type uid acked, 0 if none. */
    public int ackedVersion(long uid, String type) {
        Map<String, AgreementItem> mine = acks.get(uid);
        AgreementItem item = mine == null ? null : mine.get(type);
        return item == null ? 0 : item.versionId;
    }

    // ---- requests

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(API + "/")) {
            page(ex, path);
            return;
        }
        String call = ex.getRequestMethod() + " " + path.substring(API.length());
        if (!call.equals("GET /misc/app-updateinfo") && versionCode(ex) < minVersionCode) {
            Http.json(ex, 499, error(1070, "app version too low"));
        } else if (path.equals(API + "/misc/proxy")) {
            proxy(ex);
        } else if (!open(ex, call)) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Session s = auth == null || !auth.startsWith("Bearer ") ? null : sessions.get(auth.substring(7));
            if (s == null) {
                Http.json(ex, 401, error(401, "unknown sid"));
            } else if (!inSession(ex, call, s)) {
                Http.json(ex, 404, error(404, "no such call"));
            }
        }
    }

    private static Map<String, Object> error(int errno, String error) {
        return Http.obj("errno", errno, "error", error);
    }

    private static Map<String, Object> ok() {
        return error(0, "");
    }

    private static int versionCode(HttpExchange ex) {
        // AppInfo: "2000,<appId>,<versionCode>"; without it nothing is checked.
        String[] info = String.valueOf(ex.getRequestHeaders().getFirst("AppInfo")).split(",");
        return info.length == 3 && info[2].trim().matches("\\d+") ? Integer.parseInt(info[2].trim()) : Integer.MAX_VALUE;
    }

    /** The calls that need no session; false if call is none of them. */
    private boolean open(HttpExchange ex, String call) throws IOException {
        Map<String, String> q = Http.query(ex);
        switch (call) {
            case "POST /session": {
                JsonObject b = Http.json(ex);
                long uid = b.has("uid") ? b.get("uid").getAsLong() : 0;
                if (uid == 0 || accounts.uidOfToken(Http.str(b, "ticket")) != uid) {
                    Http.json(ex, 403, error(403, "wrong ticket"));
                    return true;
                }
                Session s = new Session(uid);
                sessions.put(s.sid, s);
                Http.json(ex, 200, Http.obj("sid", s.sid, "user", student(uid)));
                return true;
            }
            case "GET /deploy/bizconfigs.json": {
                String bucketHost = host + ":" + storage.port() + "/%s";
                Http.json(ex, 200, Http.obj("HeartbeatIntervalMillis", heartbeatIntervalMillis,
                        "EndPoint", "localhost:" + storage.port(), "PublicBucket", UploadServer.PUBLIC_BUCKET,
                        "LogBucket", UploadServer.LOG_BUCKET, "UploadRealHost", bucketHost,
                        "DownloadHost", bucketHost));
                return true;
            }
            case "GET /misc/app-updateinfo": {
                String appId = q.get("appId");
                byte[] apk = apk(appId);
                Http.json(ex, 200, Http.obj("version", releaseVersion, "appId", appId, "appName", appId,
                        "versionId", releaseVersionId, "memo", releaseInfo, "platform", 2000, "forceVerId", releaseForceVerId,
                        "downloadUrl", web() + "/download/" + appId + "-" + releaseVersion + ".apk",
                        "md5", Http.digestHex("MD5", apk), "pakSize", apk.length, "upgradeInfo", releaseInfo,
                        "updateTime", releaseTime / 1000, "publishTime", releaseTime / 1000));
                return true;
            }
            case "POST /misc/parseHost": {
                // Every host the app asks for is served on this machine.
                Map<String, Object> ips = new LinkedHashMap<>();
                for (JsonElement h : Http.json(ex).getAsJsonArray("hosts")) {
                    ips.put(h.getAsString(), Collections.singletonList(host));
                }
                Http.json(ex, 200, Http.obj("ips", ips));
                return true;
            }
            case "GET /misc/aliyun-oss-authorization-data":
                Http.json(ex, 200, storage.issueStsCredentials());
                return true;
            case "GET /misc/upload-fileList":
            case "GET /misc/bs2-authorization-data": {
                int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 1;
                List<Object> files = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    String name = Http.randomHex(12) + "." + q.get("extension");
                    files.add(call.endsWith("fileList") ? name : Http.obj("name", name, "authorizationData", storage.grantBs2(name)));
                }
                Http.json(ex, 200, call.endsWith("fileList") ? Http.obj("fileList", files)
                        : Http.obj("bucketName", UploadServer.BS2_BUCKET, "fileList", files));
                return true;
            }
            case "POST /misc/report":
            case "POST /misc/report/user-act":
            case "POST /misc/report/test-result": {
                JsonObject body = Http.json(ex);
                if (q.containsKey("uid")) {
                    body.addProperty("uid", Long.parseLong(q.get("uid")));
                }
                String kind = call.substring("POST /misc/".length());
                reports.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(body);
                Http.json(ex, 200, ok());
                return true;
            }
            case "POST /case/addCase":
            case "POST /case/addCasePrep": {
                JsonObject b = Http.json(ex);
                boolean prep = call.endsWith("Prep");
                long uid = prep ? 0 : accounts.uidOfToken(Http.str(b, "ticket"));
                String phone = Http.str(b, "phone");
                if (phone == null || !phone.matches("\\d{5,20}")) {
                    Http.json(ex, 400, error(400, "bad phone"));
                } else if (!prep && uid == 0) {
                    Http.json(ex, 403, error(403, "wrong ticket"));
                } else {
                    cases.add(Http.obj("phone", phone, "source", b.has("source") ? b.get("source").getAsInt() : 0, "uid", uid, "prep", prep));
                    Http.json(ex, 200, ok());
                }
                return true;
            }
            case "GET /user/loginType": {
                AccountServer.Account a = accounts.account(String.valueOf(q.get("mobile")));
                // 0: no account, 1: SMS code only, 2: also a password.
                Http.json(ex, 200, Http.obj("loginType", a == null ? 0 : a.password == null ? 1 : 2));
                return true;
            }
            case "GET /session/student/verification-code":
                accounts.issueCode(q.get("phone"));
                Http.json(ex, 200, ok());
                return true;
            case "GET /session/student": {
                String phone = q.get("phone");
                if (phone == null || !accounts.useCode(phone, q.get("verificationCode"))) {
                    Http.json(ex, 499, error(1024, "wrong verification code"));
                } else {
                    accounts.setPassword(phone, q.get("password"));
                    Http.json(ex, 200, Http.obj("username", phone, "password", q.get("password")));
                }
                return true;
            }
            case "GET /session/parent-anonymous": {
                String code = q.get("inviteCode");
                if (code == null || code.isEmpty()) {
                    Http.json(ex, 499, error(1010, "invite code error"));
                    return true;
                }
                Http.json(ex, 200, invitePassports.computeIfAbsent(code, c -> {
                    AccountServer.Account a = accounts.setPassword("invite-" + c, Http.randomHex(6));
                    User u = new User();
                    u.uid = a.uid;
                    u.role = ANONYMOUS;
                    users.put(u.uid, u);
                    return Http.obj("username", String.valueOf(a.uid), "password", a.password);
                }));
                return true;
            }
            case "POST /register/parent": {
                JsonObject b = Http.json(ex);
                long uid = b.has("uid") ? b.get("uid").getAsLong() : 0;
                String mobile = Http.str(b, "mobile");
                if (uid == 0 || accounts.uidOfToken(Http.str(b, "ticket")) != uid) {
                    Http.json(ex, 403, error(403, "wrong ticket"));
                } else if (mobile == null || !usersWithMobile(mobile, PARENT).isEmpty()) {
                    Http.json(ex, 499, error(1040, "account exists"));
                } else {
                    long parent = addUser(PARENT, mobile, mobile);
                    users.get(parent).attachUid = uid;
                    users.get(parent).grade = b.has("grade") ? b.get("grade").getAsInt() : 0;
                    Http.json(ex, 200, Http.obj("username", mobile, "password", Http.str(b, "password")));
                }
                return true;
            }
            case "GET /strategy/student/first-view":
                Http.json(ex, 200, firstView);
                return true;
            default:
                return false;
        }
    }

    /** The calls of a session s; false if call is none of them. */
    private boolean inSession(HttpExchange ex, String call, Session s) throws IOException {
        Map<String, String> q = Http.query(ex);
        switch (call) {
            case "POST /session/keepalive":
                s.keepAlives.add(Http.json(ex));
                Http.json(ex, 200, ok());
                return true;
            case "DELETE /session":
                sessions.remove(s.sid);
                Http.json(ex, 200, ok());
                return true;
            case "POST /session/token":
                Http.json(ex, 200, Http.obj("token", Http.randomHex(16)));
                return true;
            case "PUT /session/current-user": {
                JsonObject b = Http.json(ex);
                User u = student(s.uid);
                u.avatar = b.has("avatar") ? Http.str(b, "avatar") : u.avatar;
                u.nick = b.has("nick") ? Http.str(b, "nick") : u.nick;
                u.school = b.has("school") ? Http.str(b, "school") : u.school;
                u.desc = b.has("desc") ? Http.str(b, "desc") : u.desc;
                u.password = b.has("password") ? Http.str(b, "password") : u.password;
                u.grade = b.has("grade") ? b.get("grade").getAsInt() : u.grade;
                u.seniority = b.has("seniority") ? b.get("seniority").getAsInt() : u.seniority;
                u.subject = b.has("subject") ? b.get("subject").getAsInt() : u.subject;
                u.lastModified = System.currentTimeMillis() / 1000;
                Http.json(ex, 200, u);
                return true;
            }
            case "GET /user/find-class-teacher":
            case "GET /user/class-teacher/by-uid": {
                Long teacher = classTeachers.get(q.containsKey("uid") ? Long.parseLong(q.get("uid")) : s.uid);
                if (teacher == null) {
                    Http.json(ex, 499, error(1003, "no class teacher"));
                } else {
                    Http.json(ex, 200, users.get(teacher));
                }
                return true;
            }
            case "GET /user/service-info":
                Http.json(ex, 200, Http.obj("user", services.containsKey(s.uid) ? users.get(services.get(s.uid)) : null));
                return true;
            case "GET /user/find-by-mobile":
                Http.json(ex, 200, usersWithMobile(q.get("mobile"), 0));
                return true;
            case "GET /agreement":
                Http.json(ex, 200, agreements(s.uid));
                return true;
            case "PUT /agreement":
                ack(ex, s.uid, Http.json(ex));
                return true;
            case "GET /homework/errorExercise":
                listExercises(ex, s.uid, q);
                return true;
            case "PUT /homework/errorExercise":
                putExercise(ex, s.uid, Http.json(ex));
                return true;
            default:
                break;
        }
        String rest = call.substring(call.lastIndexOf('/') + 1);
        if (call.startsWith("GET /user/service-info/by-sid/")) {
            Session other = sessions.get(rest);
            Long support = other == null ? null : services.get(other.uid);
            Http.json(ex, 200, Http.obj("user", support == null ? null : users.get(support)));
        } else if (call.startsWith("GET /user/sutdent-ubject/") && rest.matches("\\d+")) {
            TreeSet<Integer> subjects = new TreeSet<>();
            for (Exercise e : exercises(Long.parseLong(rest))) {
                subjects.add(e.subject);
            }
            User u = users.get(Long.parseLong(rest));
            if (u != null && u.subject > 0) {
                subjects.add(u.subject);
            }
            Http.json(ex, 200, subjects);
        } else if (call.matches("GET /user/\\d+")) {
            User u = users.get(Long.parseLong(rest));
            Http.json(ex, u == null ? 404 : 200, u == null ? error(404, "no such user") : u);
        } else {
            return false;
        }
        return true;
    }

    /** The user record of a signed-in account, made (a student) at its first session. */
    private User student(long uid) {
        return users.computeIfAbsent(uid, id -> {
            AccountServer.Account a = accounts.account(id);
            User u = new User();
            u.uid = id;
            u.role = STUDENT;
            u.mobile = a == null ? null : a.phone;
            u.name = u.nick = u.displayName = u.mobile;
            return u;
        });
    }

    private List<User> usersWithMobile(String mobile, int role) {
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile) && (role == 0 || u.role == role)) {
                found.add(u);
            }
        }
        return found;
    }

    private synchronized List<Map<String, Object>> agreements(long uid) {
        Map<String, AgreementItem> mine = acks.get(uid);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<AgreementItem>> e : agreementVersions.entrySet()) {
            AgreementItem acked = mine == null ? null : mine.get(e.getKey());
            AgreementItem latest = e.getValue().get(e.getValue().size() - 1);
            list.add(Http.obj("type", e.getKey(), "typeName", agreementNames.get(e.getKey()), "acked", acked,
                    "new", acked == null || acked.versionId < latest.versionId ? latest : null));
        }
        return list;
    }

    private synchronized void ack(HttpExchange ex, long uid, JsonObject b) throws IOException {
        List<AgreementItem> versions = agreementVersions.get(Http.str(b, "type"));
        int versionId = b.has("versionId") ? b.get("versionId").getAsInt() : 0;
        if (versions == null || versionId < 1 || versionId > versions.size()) {
            Http.json(ex, 404, error(404, "no such agreement version"));
            return;
        }
        AgreementItem acked = Http.GSON.fromJson(Http.GSON.toJson(versions.get(versionId - 1)), AgreementItem.class);
        acked.ackTime = System.currentTimeMillis() / 1000;
        acks.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, AgreementItem>()).put(acked.type, acked);
        Http.json(ex, 200, acked);
    }

    private void listExercises(HttpExchange ex, long uid, Map<String, String> q) throws IOException {
        int subject = Integer.parseInt(q.containsKey("subject") ? q.get("subject") : "0");
        long before = Long.parseLong(q.containsKey("create_time") ? q.get("create_time") : "0");
        int limit = Integer.parseInt(q.containsKey("limit") ? q.get("limit") : "0");
        List<Exercise> all = exercises(uid);
        Collections.reverse(all);
        List<Exercise> page = new ArrayList<>();
        int total = 0;
        for (Exercise e : all) {
            if (subject == 0 || e.subject == subject) {
                total++;
                if ((before == 0 || e.createTime < before) && (limit <= 0 || page.size() < limit)) {
                    page.add(e);
                }
            }
        }
        Http.json(ex, 200, Http.obj("list", page, "total", total));
    }

    private void putExercise(HttpExchange ex, long uid, JsonObject b) throws IOException {
        Exercise in = Http.GSON.fromJson(b, Exercise.class);
        if (in.image == null || in.image.isEmpty()) {
            Http.json(ex, 400, error(400, "image is needed"));
            return;
        }
        List<Exercise> mine = exercises.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<Exercise>()));
        if (in.id != 0) {
            for (Exercise e : exercises(uid)) {
                if (e.id == in.id) {
                    e.subject = in.subject;
                    e.image = in.image;
                    e.thumbnailUrl = in.thumbnailUrl;
                    Http.json(ex, 200, e);
                    return;
                }
            }
            Http.json(ex, 404, error(404, "no such exercise"));
            return;
        }
        in.id = nextExerciseId.getAndIncrement();
        in.createTime = System.currentTimeMillis() / 1000;
        mine.add(in);
        Http.json(ex, 200, in);
    }

    /** Forwards the request to the URL named by EDU-PROXY-TARGET (Base64); only to this machine. */
    private void proxy(HttpExchange ex) throws IOException {
        String target = ex.getRequestHeaders().getFirst("EDU-PROXY-TARGET");
        URL url = target == null ? null : new URL(new String(Base64.getDecoder().decode(target), Http.UTF8));
        if (url == null || !(url.getHost().equals("localhost") || url.getHost().matches("127(\\.\\d{1,3}){3}"))) {
            Http.json(ex, 502, error(502, "the stand-ins reach only this machine"));
            return;
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!NOT_FORWARDED.contains(h.getKey().toLowerCase(Locale.US))) {
                for (String v : h.getValue()) {
                    c.addRequestProperty(h.getKey(), v);
                }
            }
        }
        byte[] body = Http.body(ex);
        if (body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        byte[] reply = in == null ? new byte[0] : Http.readAll(in);
        Http.send(ex, code, c.getContentType() == null ? "application/octet-stream" : c.getContentType(), reply);
    }

    /** The release's APK: a zip naming app, version and versionId, the same bytes for one release. */
    private byte[] apk(String appId) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("release.txt");
            entry.setTime(releaseTime);
            zip.putNextEntry(entry);
            zip.write((appId + " " + releaseVersion + " " + releaseVersionId + "\n").getBytes(Http.UTF8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- web pages

    private void page(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = Http.query(ex);
        if (path.startsWith("/download/") && path.endsWith("-" + releaseVersion + ".apk")) {
            String appId = path.substring("/download/".length(), path.length() - releaseVersion.length() - 5);
            Http.send(ex, 200, "application/vnd.android.package-archive", apk(appId));
        } else if (path.equals("/visitor")) {
            AccountServer.Account a = accounts.account(accounts.uidOfToken(q.get("token")));
            Http.html(ex, 200, "预约试听", a == null
                    ? "<p>手机号 " + Http.esc(q.get("mobile")) + " 尚未登录，登录后即可预约。</p>"
                    : "<p>" + Http.esc(a.phone) + "，欢迎预约一对一试听课（来源 " + Http.esc(q.get("source")) + "）。</p>");
        } else if (path.equals("/account-logout")) {
            accountLogout(ex, q);
        } else {
            AgreementItem item = agreementPage(web() + path);
            if (item == null) {
                Http.html(ex, 404, "页面不存在", "<p>" + Http.esc(path) + "</p>");
            } else {
                Http.html(ex, 200, item.title, "<p>版本 " + Http.esc(item.versionName) + "</p><p>" + Http.esc(item.desc) + "</p>");
            }
        }
    }

    private synchronized AgreementItem agreementPage(String url) {
        for (List<AgreementItem> versions : agreementVersions.values()) {
            AgreementItem latest = versions.get(versions.size() - 1);
            if (latest.content.equals(url)) {
                return latest;
            }
        }
        return null;
    }

    /** GET shows the account of token and a form; POST (the form) deletes that account. */
    private void accountLogout(HttpExchange ex, Map<String, String> q) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            long uid = accounts.delete(Http.form(new String(Http.body(ex), Http.UTF8)).get("token"));
            if (uid != 0) {
                users.remove(uid);
                sessions.values().removeIf(s -> s.uid == uid);
            }
            Http.html(ex, uid == 0 ? 404 : 200, "注销账号", uid == 0 ? "<p>登录已失效</p>" : "<p>账号已注销</p>");
            return;
        }
        AccountServer.Account a = accounts.account(accounts.uidOfToken(q.get("token")));
        Http.html(ex, a == null ? 404 : 200, "注销账号", a == null ? "<p>登录已失效</p>"
                : "<p>注销手机号 " + Http.esc(a.phone) + " 的账号？</p><form method=\"post\" action=\"/account-logout\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + Http.esc(q.get("token")) + "\">"
                + "<button type=\"submit\">确认注销</button></form>");
    }
}
