/*
 * Holds business settings read from JSON by Gson, each field bound to the key named in its
 * SerializedName annotation. The class has an implicit no-argument constructor, so Gson runs the
 * field initializers first, and any key missing from the JSON keeps the default written here.
 * Values are read through getters, and only three of them can be changed after loading. Switch
 * values are plain ints or booleans with no range checks. The nested Service type groups a
 * contact's weixin id, phone and name.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.networkUtils.IpAndPort;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class BizConfigs implements MinifyDisabledObject {

    @SerializedName("EarlyLessonMinutes")
    private int mEarlyLessonMinutes = 30; //上课前一段时间允许进教室,单位分钟

    @SerializedName("LastLessonMinutes")
    private int mLastLessonMinutes = 30; //下课后一段时间允许留教室,单位分钟

    // 30000 ms is 30 seconds between heartbeats.
    @SerializedName("HeartbeatIntervalMillis")
    private int mHeartbeatIntervalMillis = 30000; // 心跳消息间隔, 单位毫秒

    @SerializedName("RemedyMsgIntervalMillis")
    private int mRemedyMsgIntervalMillis = 8000; // 记录社交流缺失序号的消息补正间隔,单位毫秒

    // With the defaults, twelve waits of 1500 ms add up to 18000 ms, the same as the default
    // MsgValidityMillisecs.
    @SerializedName("WaitAckTimeoutMillisecs")
    private int mWaitAckTimeoutMillisecs = 1500; // Peer2Peer消息的应答响应超时时间，单位毫秒

    @SerializedName("WaitAckTimeoutCycles")
    private int mWaitAckTimeoutCycles = 12; // Peer2Peer消息的等待次数, 超过该值则认为无响应

    @SerializedName("CallingPartyWaitTimeoutMillisecs")
    private int mCallingPartyWaitTimeoutMillisecs = 60000; // 主叫在呼叫过程中等待对端应答的超时时间,单位毫秒

    // By default this window is 5000 ms shorter than the calling party's 60000 ms.
    @SerializedName("CalledPartyWaitTimeoutMillisecs")
    private int mCalledPartyWaitTimeoutMillisecs = 55000; // 被呼叫在接收到呼叫邀请后，等待应答的超时时间

    @SerializedName("MsgValidityMillisecs")
    private int mMsgValidityMillisecs = 18000; // P2P消息的生效时间,即接收对端消息到本端执行间的时长, 单位毫秒

    @SerializedName("ReportAfterLessonEnabled")
    private boolean mReportAfterLessonEnabled = true; // false, 正常下课; true, 开启下课报告流程

    // The default holds a %s placeholder, so the value must be formatted before it names a host.
    // The same holds for the mock and download hosts below.
    @SerializedName("UploadRealHost")
    private String mUploadRealHost = "%s.upload.example"; // 线上音视频上传地址

    @SerializedName("UploadMockHost")
    private String mUploadMockHost = "%s.upload-mock.example"; // 测试环境的音视频上传地址

    @SerializedName("DownloadHost")
    private String mDownloadHost = "%s.download.example"; // 音视频下载地址

    // 30 * 60 * 1000 = 1,800,000 ms. The consulting default below is 5 * 60 * 1000 = 300,000 ms.
    @SerializedName("LessonRecordingExpiredMillis")
    private int mLessonRecordingExpiredMillis = 30 * 60 * 1000; // 默认30分钟

    @SerializedName("ConsultingRecordingExpiredMillis")
    private int mConsultingRecordingExpiredMillis = 5 * 60 * 1000; // 默认5分钟

    // The comments give these int switches as 0 or 1, but nothing here checks the range: any int
    // from the JSON is kept and returned as is.
    @SerializedName("DeviceTest")
    private int mDeviceTest = 1; //0,不需测试;1,表示需要测试

    @SerializedName("ChannelTest")
    private int mChannelTest = 1; //0,不需测试;1,表示需测试

    @SerializedName("WStudentCall")
    private int mWStudentCall = 0; //Windows学生端呼叫老师(从一对一课中呼叫老师),0，关闭; 1，开启

    @SerializedName("WTeacherCall")
    private int mWTeacherCall = 1; //Windows老师端呼叫学生,0，关闭;1，开启

    @SerializedName("OtherLogin")
    private int mOtherLogin = 1; //判断是否支持其他设备登陆,0，不支持; 1，支持

    @SerializedName("WLeave")
    private int mWLeave = 1; //windows端下课控制,0，关闭;1，开启

    @SerializedName("ServerAudioEnabled")
    private boolean mServerAudioEnabled = true; //是否启用音量检测功能,默认打开

    @SerializedName("VolumeStatics")
    private int mVolumeStatics = 3000; // 自定义的音量上报间隔

    @SerializedName("AppHost")
    private String mAppHost = "http://app.example/";

    @SerializedName("PayHost")
    private String mPayHost = "http://pay.example/";

    @SerializedName("ServiceCenterFreeCall")
    private String mServiceCenterFreeCall = "400-000-0001"; // 联系客服电话

    @SerializedName("ServiceCenterComplaintCall")
    private String mServiceCenterComplaintCall = "400-000-0002"; // 投诉电话

    // Stays null unless the JSON carries a WService object, so getWService may return null.
    // OService, by contrast, starts with a built-in default.
    @SerializedName("WService")
    private Service mWService = null; // 在线咨询

    @SerializedName("OService")
    private Service mOService = new Service("10000000001", "10000000002", "示例客服"); // 在线咨询

    // Default test addresses, each with port 23333 held as a string. A testips array in the JSON
    // replaces the whole array.
    @SerializedName("testips")
    private IpAndPort[] mTestips = new IpAndPort[]{
            new IpAndPort("203.0.113.1", "23333"),
            new IpAndPort("203.0.113.2", "23333"),
            new IpAndPort("203.0.113.3", "23333")
    };

    // Object Storage config
    @SerializedName("PublicBucket")
    private String publicBucket = "example-public";

    @SerializedName("LogBucket")
    private String logBucket = "example-log";

    // Object storage endpoint host without a scheme. getEndPointWithHttps adds the https prefix.
    @SerializedName("EndPoint")
    private String endPoint = "oss-accelerate.aliyuncs.com";

    public String getAppHost() {
        return mAppHost;
    }

    public int getCalledPartyWaitTimeoutMillisecs() {
        return mCalledPartyWaitTimeoutMillisecs;
    }

    public int getCallingPartyWaitTimeoutMillisecs() {
        return mCallingPartyWaitTimeoutMillisecs;
    }

    public int getChannelTest() {
        return mChannelTest;
    }

    public String getDownloadHost() {
        return mDownloadHost;
    }

    public int getEarlyLessonMinutes() {
        return mEarlyLessonMinutes;
    }

    public String getEndPoint() {
        return this.endPoint;
    }

    public String getEndPointWithHttps() {
        return "https://" + this.endPoint;
    }

    public int getHeartbeatIntervalMillis() {
        return mHeartbeatIntervalMillis;
    }

    public int getLastLessonMinutes() {
        return mLastLessonMinutes;
    }

    public String getLogBucket() {
        return this.logBucket;
    }

    public int getMsgValidityMillisecs() {
        return mMsgValidityMillisecs;
    }

    public Service getOService() {
        return mOService;
    }

    public int getOtherLogin() {
        return mOtherLogin;
    }

    public String getPublicBucket() {
        return this.publicBucket;
    }

    public int getRemedyMsgIntervalMillis() {
        return mRemedyMsgIntervalMillis;
    }

    public String getServiceCenterComplaintCall() {
        return mServiceCenterComplaintCall;
    }

    public String getServiceCenterFreeCall() {
        return mServiceCenterFreeCall;
    }

    // The name differs from its field: this returns mDeviceTest, which is bound to the DeviceTest
    // key.
    public int getTestDevice() {
        return mDeviceTest;
    }

    // Returns the stored array itself, so a caller that writes into it changes this config's list.
    public IpAndPort[] getTestips() {
        return mTestips;
    }

    public String getUploadMockHost() {
        return mUploadMockHost;
    }

    public String getUploadRealHost() {
        return mUploadRealHost;
    }

    public int getVolumeStatics() {
        return mVolumeStatics;
    }

    public int getWLeave() {
        return mWLeave;
    }

    public Service getWService() {
        return mWService;
    }

    public int getWStudentCall() {
        return mWStudentCall;
    }

    public int getWTeacherCall() {
        return mWTeacherCall;
    }

    public int getWaitAckTimeoutCycles() {
        return mWaitAckTimeoutCycles;
    }

    public int getWaitAckTimeoutMillisecs() {
        return mWaitAckTimeoutMillisecs;
    }

    public boolean isReportAfterLessonEnabled() {
        return mReportAfterLessonEnabled;
    }

    public boolean isServerAudioEnabled() {
        return mServerAudioEnabled;
    }


    // Only this setter and the two below change a value after loading. Every other field keeps
    // what Gson or its initializer set.
    public void setServerAudioEnabled(boolean serverAudioEnabled) {
        mServerAudioEnabled = serverAudioEnabled;
    }

    public void setServiceCenterComplaintCall(String serviceCenterComplaintCall) {
        mServiceCenterComplaintCall = serviceCenterComplaintCall;
    }

    public void setServiceCenterFreeCall(String serviceCenterFreeCall) {
        mServiceCenterFreeCall = serviceCenterFreeCall;
    }


    @Override
    public String toString() {
        // Builds a one-line summary from the listed fields. Nested Service values print through
        // Service.toString.
        return "BizConfigs{" +
                "EarlyLessonMinutes = " + mEarlyLessonMinutes +
                ", HeartbeatIntervalMillis = " + mHeartbeatIntervalMillis +
                ", RemedyMsgIntervalMillis = " + mRemedyMsgIntervalMillis +
                ", WaitAckTimeoutMillisecs = " + mWaitAckTimeoutMillisecs +
                ", WaitAckTimeoutCycles = " + mWaitAckTimeoutCycles +
                ", CallingPartyWaitTimeoutMillisecs = " + mCallingPartyWaitTimeoutMillisecs +
                ", CalledPartyWaitTimeoutMillisecs = " + mCalledPartyWaitTimeoutMillisecs +
                ", MsgValidityMillisecs = " + mMsgValidityMillisecs +
                ", ReportAfterLessonEnabled = " + mReportAfterLessonEnabled +
                ", UploadRealHost = " + mUploadRealHost +
                ", UploadMockHost = " + mUploadMockHost +
                ", DownloadHost = " + mDownloadHost +
                ", ServiceCenterFreeCall = " + mServiceCenterFreeCall +
                ", ServiceCenterComplaintCall = " + mServiceCenterComplaintCall +
                ", LessonRecordingExpiredMillis = " + mLessonRecordingExpiredMillis +
                ", ConsultingRecordingExpiredMillis = " + mConsultingRecordingExpiredMillis +
                ", TestDevice = " + mDeviceTest +
                ", ChannelTest = " + mChannelTest +
                ", WService = " + mWService +
                ", OService = " + mOService +
                ", Testips = " + mTestips +
                ", PublicBucket = " + publicBucket +
                ", LogBucket = " + logBucket +
                ", EndPoint = " + endPoint +
                '}';
    }

    // Plain holder for a contact's weixin id, phone and display name. Its fields are public and
    // can be changed by any holder of the object.
    public static class Service {

        public Service(String weixin, String phone, String name) {
            this.weixin = weixin;
            this.phone = phone;
            this.name = name;
        }

        @SerializedName("weixin")
        public String weixin;

        @SerializedName("phone")
        public String phone;

        @SerializedName("name")
        public String name;

        @Override
        public String toString() {
            return "Service{" + "weixin=" + weixin + ",phone:" + phone + ",name:" + name + "}";
        }
    }
}
