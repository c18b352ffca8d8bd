/*
 * Holds Hiido event name strings grouped by area (lifecycle, lessons, VIP calls, low-frequency
 * errors, player, payment). It also holds the parameter key strings type, uid and lessonid. The
 * class is only a constant holder.
 */
package com.edu.base.edubase.constant;

/**
 * Hiido 常量
 */
public final class HiidoConstants {
    private HiidoConstants() {
        // Throwing here also blocks construction through reflection; the private modifier alone
        // already stops ordinary callers.
        throw new IllegalAccessError("Do not construct me!");
    }

    // Lifecycle 生命周期
    public static final String EVT_APP_LIFE_CYCLE = "EvtAppLifeCycle";
    public static final String EVT_LOGIN_RESULT = "EvtLoginResult";

    // 线上课堂 课程
    public static final String EVT_WATCH_RECORDING = "EvtWatchRecording";
    public static final String EVT_PREVIEW_PPT = "EvtPreviewPpt";
    public static final String EVT_REVIEW_PPT = "EvtReviewPpt";
    public static final String EVT_LOAD_APPOINTMENT = "EvtLoadAppointment";
    public static final String EVT_LEAVE_RECORDING = "EvtLeaveRecording";
    public static final String EVT_HB_RECORDING = "EvtHbRecording";
    public static final String EVT_LOAD_RECORDING = "EvtLoadRecording";
    public static final String EVT_MEDIA_CLOUD_LOGIN_RESULT = "EvtMediaCloudLoginResult";

    public static final String EVT_CONVERSATION = "EvtConversation";

    // 线上VIP课堂 课程
    public static final String EVT_TIME_SYNC_RESULT = "EvtTimeSyncResult";
    public static final String EVT_CALL_OUT_RESULT = "EvtCallOutResult";
    public static final String EVT_CALL_IN_RESULT = "EvtCallInResult";

    // 低频错误
    public static final String EVT_API_ERRORS = "EvtApiErrors";//这个接受多个类型的动态参数
    public static final String EVT_FILE_UPLOAD_RESULT = "EvtFileUploadResult";
    public static final String EVT_FILE_DOWNLOAD_RESULT = "EvtFileDownloadResult";
    public static final String EVT_PAY_PAGE_OPEN_RESULT = "EvtPayPageOpenResult";
    public static final String EVT_WXPAY_RESULT = "EvtWxPayResult";//这个接受多个类型的动态参数
    public static final String EVT_ALIPAY_RESULT = "EvtAliPayResult";//这个接受多个类型的动态参数
    //播放器
    public static final String EVT_PLAYER = "EvtPlayer";

    //支付埋点
    public static final String EVT_PAYMENT_CLICK="EvtPaymentClick";

    /**
     * Parameter key strings, as opposed to the Evt-prefixed event names above.
     */
    public static final String TYPE = "type";
    public static final String UID="uid";
    public static final String LESSON_ID="lessonid";

}
