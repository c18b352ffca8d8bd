/*
 * Builds and hands out OkHttp clients that resolve hosts through SmartDns, log the first
 * connection to each remote address, and wrap every call in an interceptor that fails fast when
 * offline, tags the request with a sequence-based ReqId, reports failures and retries certain
 * storage downloads on a backup host. init registers fixed address lists with SmartDns, and the
 * clients then use that resolver. Plain and ordinary HTTPS clients are built once and shared;
 * hosts matched by sslLocalKey get a fresh client with a bundled key store on every request.
 * Factory rebuilds the request for each attempt, and HttpProxyFactory subclasses it to send
 * requests through a server proxy endpoint.
 */
package com.edu.base.edubase.utils;

import android.app.Application;
import android.content.Context;

import com.edu.base.base.utils.SmartDns;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.R;
import com.edu.base.edubase.constant.TerminalId;
import com.edu.base.edubase.hiido.ApiErrorStat;
import com.edu.base.edubase.http.HttpHostParse;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.ApiHttpError;
import com.edu.base.edubase.models.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpFactory {
    private static final String TAG = "THttp:HttpFactory";
    private static final String HEADER_REQ_ID = "ReqId";
    /**
     * Shared counter behind both the per-call tid built in the interceptor and createReqId, so the
     * two number series interleave instead of repeating.
     */
    private static final AtomicLong SeqGenerator = new AtomicLong(0);
    /**
     * Remote address to port, filled by the network interceptor so each address is logged once per
     * process no matter which client made the connection.
     */
    private static final ConcurrentHashMap<String, String> HostConnections = new ConcurrentHashMap<>();

    /**
     * Built lazily by the tryGetExist* methods and reused by every caller.
     */
    private static OkHttpClient mNoSsslClient = null;
    private static OkHttpClient mSsslClientNoCer = null;

    //These pattern and urls are used to rolling different domain, such as backup domain.
    private static Pattern BS2_PATTERN = Pattern.compile("http://(\\S+)\\.(bs2cdn|bs2dl)\\.eduhost\\.example/(\\S+)");
    /**
     * Holds one template, so rollingBs2Url yields at most one backup URL per Factory and a failed
     * download is tried twice at most.
     */
    private static String[] BS2_URL_TEMPS = {
            "http://%s.bs2dl.eduhost.example/%s"
    };

    /**
     * Registers fixed address lists per host with SmartDns, then installs the host parser; some
     * addresses appear under both the tutor and login hosts.
     */
    public static void init(Application application) {
        // Init Dns
        SmartDns.Instance.init(application);
        // proxy host parse
        HttpHostParse httpHostParse = new HttpHostParse();
        List<String> uploadIps = new ArrayList<>();
        uploadIps.add("203.0.113.1");
        uploadIps.add("203.0.113.2");
        SmartDns.Instance.addFixedHostIP("tutor.bs2ul.eduhost.example", uploadIps);
        List<String> downloadIps = new ArrayList<>();
        downloadIps.add("203.0.113.3");
        downloadIps.add("203.0.113.4");
        SmartDns.Instance.addFixedHostIP("tutor.bs2dl.eduhost.example", downloadIps);

        List<String> tutorIps = new ArrayList<>();
        tutorIps.add("203.0.113.5");
        tutorIps.add("203.0.113.6");
        tutorIps.add("203.0.113.7");
        tutorIps.add("203.0.113.8");
        tutorIps.add("203.0.113.9");
        tutorIps.add("203.0.113.10");
        tutorIps.add("203.0.113.11");
        SmartDns.Instance.addFixedHostIP("tutor.eduhost.example", tutorIps);

        List<String> loginIps = new ArrayList<>();
        loginIps.add("203.0.113.5");
        loginIps.add("203.0.113.6");
        loginIps.add("203.0.113.11");
        loginIps.add("203.0.113.10");
        SmartDns.Instance.addFixedHostIP("login.eduhost.example", loginIps);

        SmartDns.Instance.setHostParse(httpHostParse);
        BaseLog.i(TAG, "added fixedIPS 2021/1/9");


    }

    /**
     * Plain prefix test on the full URL; only https URLs for these hosts make the create methods
     * load the bundled key store.
     */
    public static boolean sslLocalKey(String url) {
        return url.startsWith("https://tutor2.eduhost.example")
                || url.startsWith("https://203.0.113.12")
                || url.startsWith("https://203.0.113.13");
    }

    /**
     * Builds a new client on every call, unlike tryGetExistClient; the result is null if key store
     * setup fails.
     */
    public static OkHttpClient createClient(final String reqId, Request request) {
        if (request.isHttps()) {
            return createSslClient(reqId, sslLocalKey(request.url().toString()));
        }

        return newClient(reqId);
    }

    /**
     * Double-checked lazy creation under the class lock; concurrent first callers end up sharing
     * one client.
     */
    public static OkHttpClient tryGetExistHttpClientFromURL() {
        if (mNoSsslClient == null) {
            synchronized (HttpFactory.class) {
                if (mNoSsslClient == null) {
                    mNoSsslClient = newClient(null);
                }
            }
        }
        return mNoSsslClient;
    }

    /**
     * If createSslClient fails it returns null, the field stays null, and the next call tries
     * again.
     */
    public static OkHttpClient tryGetExistHttpsClientFromURL() {
        if (mSsslClientNoCer == null) {
            synchronized (HttpFactory.class) {
                if (mSsslClientNoCer == null) {
                    mSsslClientNoCer = createSslClient(null, false);
                }
            }
        }
        return mSsslClientNoCer;
    }

    /**
     * Only key-store hosts get a new client per request; every other request reuses one of the two
     * shared clients.
     */
    public static OkHttpClient tryGetExistClient(final String reqId, Request request) {
        if (request.isHttps()) {
            boolean NeedLocalSsl = sslLocalKey(request.url().toString());
            if (NeedLocalSsl) {
                return createSslClient(reqId, NeedLocalSsl);
            }
            return tryGetExistHttpsClientFromURL();
        }

        return tryGetExistHttpClientFromURL();

    }

    public static OkHttpClient tryGetExistClientFromUrl(final String url){
        if(url.length() < 6){
            return null;
        }
        if(url.substring(0,5).compareToIgnoreCase("http:") != 0){
            boolean NeedLocalSsl = sslLocalKey(url);
            if (NeedLocalSsl) {
                return createSslClient(null, NeedLocalSsl);
            }
            return tryGetExistHttpsClientFromURL();
        }
        else return tryGetExistHttpClientFromURL();

    }

    /**
     * Starts from newClient so the same DNS, interceptors and timeouts apply; without localCerKey
     * the platform default TLS setup is kept.
     */
    public static OkHttpClient createSslClient(final String reqId, boolean localCerKey) {

        try {
            OkHttpClient.Builder builder = newClient(reqId).newBuilder();
            if (localCerKey) {
                KeyStore keyStore = readKeyStore();
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // The factory must yield exactly one X509TrustManager because sslSocketFactory
                // needs that trust manager alongside the socket factory.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                        .getDefaultAlgorithm());
                // The same store serves as key material for a client certificate, opened with a
                // null password.
                keyManagerFactory.init(keyStore, null);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagerFactory.getKeyManagers(),
                        new TrustManager[]{trustManager},
                        new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                // Replaces the default hostname check with the suffix list in NullHostnameVerifier
                // for these clients only.
                builder.hostnameVerifier(new NullHostnameVerifier());
            }
            return builder.build();
        } catch (Throwable e) {
            BaseLog.e(TAG, "createSslClient failed.", e);
            return null;
        }
    }

    /**
     * The reqId argument is not read inside; requests are tagged with the tid built per call in
     * the application interceptor.
     */
    private static OkHttpClient newClient(final String reqId) {

        return new OkHttpClient()
                .newBuilder()
                .dns(SmartDns.Instance)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = request.url();
                        // Network interceptors run after a connection is chosen, so the socket
                        // shows the address SmartDns actually connected to.
                        Connection connection = chain.connection();
                        Socket socket = connection.socket();
                        InetAddress hostAddress = socket.getInetAddress();
                        if (null != hostAddress) {
                            String ip = hostAddress.toString();
                            // The key is InetAddress.toString(), and only the port of the first
                            // connection to an address is stored.
                            if (false == HostConnections.containsKey(ip)) {
                                String port = String.valueOf(socket.getPort());
                                BaseLog.i(TAG, String.format("New host connection '%s(%s)' ----> '%s'"
                                        , url, port, ip));
                                HostConnections.put(ip, port);
                            }
                        }
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Application interceptors run once per call and may call proceed several
                        // times, which the rolling loop below relies on.
                        CommonApplication application = BaseSharedObjects.INSTANCE.getApplication();
                        NetworkHelper.NetworkClass networkClass = NetworkHelper.getNetworkClass(application);
                        // Network disconnected, fail right away.
                        if (networkClass == NetworkHelper.NetworkClass.DISCONNECTED) {
                            throw new ApiHttpError(new ConnectException("Network is disconnected")
                                    , null);
                        }
                        // Sequence, then screen-on and in-front flags, then the network class;
                        // call 7 with the screen on and the app in the background gives "7.10."
                        // followed by the class.
                        String tid = String.format("%d.%d%d.%s", SeqGenerator.getAndIncrement(),
                                application.isScreenOn() ? 1 : 0,
                                application.isInFront() ? 1 : 0, networkClass);
                        Factory requestFactory = new Factory(chain.request(), tid);
                        Response response = null;
                        IOException exception = null;
                        // Rolling if need
                        String rollingUrl = requestFactory.url();
                        // Exits on a successful response or when no further rolled URL exists;
                        // every attempt is logged and reported through onAfterRequest or
                        // onRequestError.
                        while (true) {
                            Request newRequest = requestFactory.builder(rollingUrl);
                            long startTimeNs = System.nanoTime();
                            onBeforeRequest(tid, newRequest.method(), newRequest.url().toString());
                            try {
                                response = chain.proceed(newRequest);
                                onAfterRequest(tid, newRequest, response, startTimeNs, System.nanoTime());
                                exception = null;
                            } catch (IOException e) {
                                onRequestError(tid, newRequest, startTimeNs, System.nanoTime(), e);
                                response = null;
                                exception = e;
                            }
                            if (null != response && response.isSuccessful()) {
                                break;
                            }
                            // Always matched against the original URL, so rolling ends once the
                            // template index is used up and does not depend on the URL just tried.
                            rollingUrl = requestFactory.rollingBs2Url();
                            if (StringUtils.isEmpty(rollingUrl)) {
                                break;
                            }
                            // An unsuccessful response is closed only when another attempt
                            // follows, so the body of the final failed response stays open for the
                            // caller.
                            if (null != response) {
                                response.close();
                            }
                            BaseLog.d(TAG, String.format("Roll next '%s'", rollingUrl));
                        }
                        // A null response means the last attempt threw, so exception holds that
                        // IOException and it is rethrown as-is.
                        if (null == response) {
                            throw exception;
                        }
                        return response;
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Accepts the first server FQDN of each Test-environment config, then any host ending in one
     * of a fixed list of domain suffixes; any other host is logged and rejected.
     */
    static class NullHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Only the first server of each Test config is compared, by exact match.
            for (ServerConfig serverConfig : BaseSharedObjects.INSTANCE.getServerConfigs()) {
                if (serverConfig.getEnv() == ServerConfig.Env.Test &&
                        hostname.equals(serverConfig.getServers().get(0).getFqdn())) {
                    return true;
                }
            }

            if (hostname.endsWith(".eduhost.example")) {
                return true;
            }
            if (hostname.endsWith(".partner-a.example")) {
                return true;
            }
            if (hostname.endsWith(".partner-b.example")) {
                return true;
            }

            if (hostname.endsWith(".aliyuncs.com")) {
                return true;
            }

            BaseLog.e(TAG, String.format(
                    "NullHostnameVerifier,Rejecting certificate for %s"
                    , hostname));
            return false;
        }
    }

    private static void onBeforeRequest(final String tid
            , String method
            , String url) {
        BaseLog.v(TAG, String.format("Before--> %s|%s %s", tid, method, url));
    }

    /**
     * Successful responses return at once; only non-2xx codes are logged and reported, and any
     * exception here is swallowed so reporting never breaks the call.
     */
    private static void onAfterRequest(final String tid
            , Request request
            , Response response
            , long beginTimeStampNs
            , long endTimeStampNs) {
        try {
            if (response.isSuccessful()) {
                return;
            }

            String url = request.url().toString();
            String method = request.method();
            String responseMessage = response.message();
            int responseCode = response.code();
            // Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5 ms.
            double costMS = (endTimeStampNs - beginTimeStampNs) / 1e6;
            BaseLog.e(TAG, String.format("After<-- %s|%s %s, http code:%d, message:'%s', cost %.1fms",
                    tid, method, url, responseCode, responseMessage, costMS));
            // URLs matched by anrCheck are logged but not sent to ApiErrorStat.
            if (!anrCheck(url)) {
                ApiErrorStat stat = new ApiErrorStat();
                stat.report("HttpError", responseCode, responseMessage, String.format("%s|%d|%d|%s %s", tid, CommonHelper.myPid(), TerminalId.kTerminalAndroid, method, url));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reported with code -1 and the exception message, since no HTTP status exists.
     */
    private static void onRequestError(final String tid
            , Request request
            , long beginTimeStampNs
            , long endTimeStampNs
            , Exception exception) {
        try {
            String method = request.method();
            String url = request.url().toString();
            double costMS = (endTimeStampNs - beginTimeStampNs) / 1e6;
            BaseLog.e(TAG, String.format("Error<-- %s|%s %s in %.1fms",
                    tid, method, url, costMS));
            if (!anrCheck(url)) {
                ApiErrorStat stat = new ApiErrorStat();
                stat.report("IOException", -1, exception.getMessage(),
                        String.format("%s|%s|%d|%s %s"
                                , tid, CommonHelper.myPid(), TerminalId.kTerminalAndroid
                                , method, url));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the BKS store from the raw resource with a null password; the stream is closed even if
     * loading fails.
     */
    private static KeyStore readKeyStore() throws KeyStoreException,
            IOException,
            CertificateException,
            NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        InputStream stream = null;
        Context context = BaseSharedObjects.INSTANCE.getApplication();
        try {
            stream = context.getResources().openRawResource(R.raw.apiserver);
            keyStore.load(stream, null);
        } finally {
            if (null != stream) {
                stream.close();
            }
        }
        return keyStore;
    }

    /**
     * Substring test against two MiscManager constants, deciding which URLs skip error reporting.
     */
    private static boolean anrCheck(String url) {
        return url.contains(MiscManager.kUserAct) || url.contains(MiscManager.kCC);
    }

    /**
     * Decimal text of the next shared sequence number, e.g. "42".
     */
    public static String createReqId() {
        return String.format("%d", SeqGenerator.getAndIncrement());
    }

    /* OkHttp request wrapper, provide some auxiliary methods. */
    public static class Factory {
        /**
         * Per-instance position in BS2_URL_TEMPS; one Factory is built per call, so the count
         * restarts for every request.
         */
        private int rollingIdx = 0;
        protected final Request request;
        protected final String reqId;

        public Factory(Request request, String reqId) {
            this.request = request;
            this.reqId = reqId;
        }

        public String rollingBs2Url() {
            if (rollingIdx >= BS2_URL_TEMPS.length) {
                return null;
            }
            Matcher matcher = BS2_PATTERN.matcher(this.url());
            if (!matcher.matches()) {
                return null;
            }
            String bucket = matcher.group(1);
            String objectName = matcher.group(3);
            // The "edumob" bucket is never rolled, and the index advances only when a URL is
            // returned.
            if (!StringUtils.areEqual(bucket, "edumob")) {
                return String.format(BS2_URL_TEMPS[rollingIdx++], bucket, objectName);
            }
            return null;
        }

        /**
         * addHeader appends, so a ReqId header already on the original request stays alongside the
         * new one.
         */
        public Request builder(String url) {
            return request
                    .newBuilder()
                    .url(url)
                    .addHeader(HEADER_REQ_ID, reqId)
                    .build();
        }

        public String url() {
            return request.url().toString();
        }
    }
}
