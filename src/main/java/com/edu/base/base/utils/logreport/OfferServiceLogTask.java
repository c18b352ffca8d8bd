/*
 * Batches ContentLog records for one named service and posts them to a report endpoint whose base
 * URL initUrl picks once. It uses the same buffering rules as ProjectLogTask: the constructor
 * hands mOSLog's list to the base, the manager's heartbeat calls uploadLog, and postResult settles
 * each batch. createLog returns a record already filled with the service name, the time, and
 * device, network, app version and language details. Callers fill the remaining public fields and
 * pass the record to addLogContent. Uploads wait until initUrl has set a URL.
 */
package com.edu.base.base.utils.logreport;

import com.edu.base.base.manager.BasicInfoManager;
import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.utils.log.BaseLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OfferServiceLogTask extends ProjectLogTask{
    private static final String TAG = "OfferServiceLogTask";
    /**
     * Stays null until initUrl; while null, uploadLog builds no service and sends nothing.
     */
    private static String URL = null;
    private String mStrIP = null;
    private String mServiceName;
    private ProtoLogs mOSLog = new ProtoLogs();
    private static class ProtoLogs {
        @SerializedName("content")
        private List<Object> contents = new ArrayList<Object>();
    }

    private interface IService {
        @POST("/report")
        Observable<OSResp> postToOS(@Body ProtoLogs logs);
    }

    private static Retrofit sRetrofit = null;
    private static IService sService;

    /**
     * Only the first call takes effect; bTest picks the test host over the production one.
     */
    public static void initUrl(boolean bTest) {
        if (URL == null) {
            if (bTest) {
                URL = "http://stats-test.example/report/";
            } else {
                URL = "http://stats.example";
            }
        }
    }

    public static void initProjectClient(OkHttpClient client) {
        // Built once, with the URL present at the first upload that gets this far.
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

    /**
     * Fields without SerializedName are serialized under their Java names, such as timestamp and
     * sid; the package-private ones can be set only from this package.
     */
    public static class ContentLog {
        @SerializedName("business_info")
        public Object businessInfo;

        @SerializedName("topic_name")
        public String topicName;

        @SerializedName("user_defined_key1")
        public String userKey1 = "";

        @SerializedName("user_defined_key2")
        String userKey2 = "";

        @SerializedName("operator_uid")
        public long operatorUid;

        @SerializedName("service_name")
        private String serviceName;

        /**
         * Milliseconds since the epoch, set by createLog.
         */
        long timestamp;

        @SerializedName("device_brand")
        String deviceBrand = null;

        @SerializedName("device_model")
        String deviceModel = null;


        @SerializedName("system_info")
        String systemInfo = "Android";

        @SerializedName("system_version")
        String systemVersion = null;

        @SerializedName("system_language")
        String systemLanguage = null;

        @SerializedName("network_type")
        String networkType =  null;

        @SerializedName("ip_addr")
        String ipAddr;

        @SerializedName("app_version")
        String appVer;

        @SerializedName("lesson_id")
        String lessonId;

        public long sid;
    }

    protected OfferServiceLogTask(String serviceName) {
        mServiceName = serviceName;
        // Shares the body's list with the base, so buffered records are exactly what gets posted.
        setContents(mOSLog.contents);
    }

    public void addLogContent(ContentLog log) {
        if (EduProtoLogManager.isMainThread()) {
            addContent(log);
        } else {
            EduProtoLogManager.obtainPostHandler().post(new Runnable() {
                @Override
                public void run() {
                    addContent(log);
                }
            });
        }
    }

    public ContentLog createLog() {
        ContentLog log = new ContentLog();
        log.serviceName = mServiceName;
        // The device fields stay null when BasicInfoManager has no DeviceInfo.
        log.timestamp = System.currentTimeMillis();
        BasicInfoManager manager = BasicInfoManager.getInstance();
        DeviceInfo info = manager.getDeviceInfo();
        if (info != null) {
            log.deviceBrand = info.getManufacturer();
            log.deviceModel = info.getModel();
            log.systemVersion   = info.getAndroidVersion();
        }
        // The static network and IP values are copied now; later changes don't reach this record.
        log.networkType = sNetType;
        log.ipAddr  = sIPAddress;
        log.appVer = manager.getVersionName();
        log.systemLanguage = manager.getCurrentLauguage();
        return log;
    }

    private static class OSResp {
        @SerializedName("code")
        int nCode;

        @SerializedName("msg")
        String msg;
    }

    @Override
    protected void uploadLog() {
        // An empty buffer means no request; the next tick checks again.
        if (mOSLog == null || mOSLog.contents == null || mOSLog.contents.size() == 0) {
            return;
        }

        if (isBUploading()) {
            return;
        }

        if (sService == null ) {
            // With no URL the batch waits, and adds go on filling the buffer up to MAX_LOGS.
            if (URL == null) {
                return;
            }
            initProjectClient(BasicInfoManager.getInstance().getHttpManager().tryGetExistClientFromUrl(URL));
        }

        // Blocks further ticks until one of the callbacks calls postResult.
        setBUploading(true);
        sService.postToOS(mOSLog).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OSResp>() {
            @Override
            public void call(OSResp resp) {
                // Code 0 is treated as accepted; any other code is logged, but the batch is still
                // cleared as sent.
                if (resp.nCode != 0) {
                    BaseLog.i(TAG, "postToOS code:" + resp.nCode + "  " + resp.msg);
                }
                postResult(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                BaseLog.e(TAG, "postToOS failed.", throwable);
                // The failed batch is kept and sent again, together with records caught meanwhile,
                // on a later tick.
                postResult(false);
            }
        });
    }

    public static String getURL() {
        return URL;
    }

    @Override
    protected String getProjectName() {
        return mServiceName;
    }
}
