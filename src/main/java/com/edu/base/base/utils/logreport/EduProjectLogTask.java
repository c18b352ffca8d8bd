/*
 * Batches structured log records for one named project and posts them as one JSON body to a log
 * server, through a Retrofit service that all instances share. Each instance owns an
 * EduProtoElkLog and hands its content list to the ProjectLogTask base as the buffer, so records
 * added through addLogContent end up in the body that uploadLog sends. The manager's heartbeat
 * calls uploadLog on the main thread. The request runs on the io scheduler, and its result comes
 * back on the main thread through postResult, which clears or keeps the batch. Static setters fill
 * the per-process fields that each new EduProtoContentLog copies when it is constructed.
 */
package com.edu.base.base.utils.logreport;

import com.edu.base.base.manager.BasicInfoManager;
import com.edu.base.base.utils.log.BaseLog;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EduProjectLogTask extends ProjectLogTask{
    private static final String TAG = "EduProjectLogTask";
    /**
     * Read only when the shared Retrofit is built, so a change after the first successful upload
     * has no effect on the service in use.
     */
    private static String URL = "https://log.example";

    /**
     * Generated once per class load, so every record from one process run carries the same lifeid.
     */
    private static String sLifeId = UUID.randomUUID().toString();
    /**
     * Only a call that finds this still null takes effect, so the first non-null name sticks.
     */
    private static String sAppName = null;
    private static String sEnv = null;
    /**
     * The body that uploadLog posts; its contents list is also the base class buffer, so the list
     * object must stay the same for the task's lifetime.
     */
    private EduProtoElkLog mElkLog = new EduProtoElkLog();

    private interface IService {
        /**
         * Every post carries this fixed referer header and goes to /api/log/put, resolved against
         * URL.
         */
        @Headers("referer:tutor.example")
        @POST("/api/log/put")
        Observable<ElkResp> postToALiELK(@Body EduProtoElkLog aliElkLog);
    }

    private static Retrofit sRetrofit = null;
    private static IService sService;

    public static void setAppName(String appName) {
        if (sAppName == null) {
            sAppName = appName;
        }
    }

    public static void initProjectClient(OkHttpClient client) {
        // Built once, so later calls with another client are ignored and the first client and base
        // URL stay for the process.
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(URL)
                    .build();
            sService = sRetrofit.create(IService.class);
        }
    }

    private static class ElkResp {
        @SerializedName("code")
        int nCode;

        @SerializedName("msg")
        String msg;
    }

    private static class EduProtoElkLog {
        String project;
        String logStore;
        String region;
        String source;

        @SerializedName("content")
        private List<Object> contents = new ArrayList<Object>();
    }

    protected EduProjectLogTask(String project, String region, String logStore) {
        mElkLog.project = project;
        mElkLog.region = region;
        mElkLog.logStore = logStore;
        // Starts as the IP known at creation; refreshIPAddress replaces it when
        // EduProtoLogManager.setIPAddress runs.
        mElkLog.source = sIPAddress;
        // Shares the body's list with the base, so addContent and postResult work on the very
        // objects that get serialized.
        setContents(mElkLog.contents);
    }

    @Override
    protected void uploadLog() {
        // With nothing buffered there is no request; the next heartbeat tick checks again.
        if (mElkLog == null || mElkLog.contents == null || mElkLog.contents.size() == 0) {
            return;
        }

        // Allows at most one request in flight per task; records added meanwhile are parked in the
        // base's catch list.
        if (isBUploading()) {
            return;
        }

        // The service is built lazily on the first upload, reusing the client the http manager
        // holds for URL. Without an http manager the batch waits for a later tick.
        if (sService == null ) {
            // Without an http manager the service can't be built, so this tick returns and keeps
            // the buffer.
            if (BasicInfoManager.getInstance().getHttpManager() == null) {
                BaseLog.i(TAG, "Error! BasicHttpManager is null");
                return;
            }
            initProjectClient(BasicInfoManager.getInstance().getHttpManager().tryGetExistClientFromUrl(URL));
        }

        // Set before subscribing so a tick that arrives during the request returns early; both
        // callbacks clear it through postResult.
        setBUploading(true);
        sService.postToALiELK(mElkLog).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ElkResp>() {
            @Override
            public void call(ElkResp resp) {
                // Any code other than 1000 is only logged; the response still counts as success,
                // so the batch is cleared, not resent.
                if (resp.nCode != 1000) {
                    BaseLog.i(TAG, "postToALiELK code:" + resp.nCode + "  " + resp.msg);
                }
                postResult(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                BaseLog.e(TAG, "postToALiELK failed.", throwable);
                // On a transport or parse error the batch is kept and merged with records that
                // arrived meanwhile, to be sent again on a later tick.
                postResult(false);
            }
        });
    }

    /**
     * One entry of the content list. The common fields are copied from static state when the
     * record is constructed, so setters such as setEnvironment or setDeviceId affect only records
     * created afterwards.
     */
    public static class EduProtoContentLog {
        private String platform = "Android";
        private String nettype = sNetType;
        private String lifeid = sLifeId;
        private String platformver = sOSVersion;
        private String appname = sAppName;
        private String deviceid = sDeviceId;
        private String version = sAppVersion;
        private String env = sEnv;
        private String devinfo = sDevInfo;
        private String timestamp;
        private String module;
        private String moduleid;
        private long servertime;
        private String type;

        @SerializedName("uid")
        private long userId;

        public EduProtoContentLog() {

        }

        public void generateTimestamp() {
            // Wall-clock time down to milliseconds, in the device's default time zone, as text
            // from getCurDate.
            timestamp = EduProjectLogTask.getCurDate();
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleid(String moduleid) {
            this.moduleid = moduleid;
        }

        public void setServertime(long servertime) {
            this.servertime = servertime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setVersion(String version) {
            // Replaces, for this record only, the app version copied from sAppVersion.
            this.version = version;
        }

        private final static String PLATFORM = "Android";
    }

    /**
     * Calls from a background thread are posted to the main looper, so the buffer is changed only
     * on the main thread.
     */
    public void addLogContent(EduProtoContentLog content) {
        if (EduProtoLogManager.isMainThread()) {
            addContent(content);
        } else {
            EduProtoLogManager.obtainPostHandler().post(new Runnable() {
                @Override
                public void run() {
                    addContent(content);
                }
            });
        }
    }
    public static String getCurDate(){
        // SimpleDateFormat isn't thread-safe, and a fresh instance per call keeps calls from
        // different threads independent.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return df.format(new Date());
    }

    public static String getURL() {
        return URL;
    }

    /**
     * Points the uploads at another log server; takes effect for the client built next
     * (initProjectClient).
     */
    public static void setURL(String url) {
        URL = url;
    }

    public static void setDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }

    public static void setEnvironment(String env) {
        // Only records constructed after this call pick up the new value.
        sEnv = env;
    }

    @Override
    protected String getProjectName() {
        return mElkLog.project;
    }

    @Override
    protected void refreshIPAddress(String IP) {
        // Called by EduProtoLogManager.setIPAddress for each registered task.
        mElkLog.source = IP;
    }
}
