/*
 * Builds structured log records for the app and hands each one to a single project log task
 * created in the constructor. Callers reach the lazily created singleton through shareInstance or
 * the static helpers. Statistic records compute a delay from a start time, which can come from the
 * caller, from generateCatchStartTime, from the login start or from the page-navigation timers.
 * When a record is built, the login session id, the per-module ids in mModuleIdMap and the ext key
 * are copied into it. A timer callback registered at construction calls every registered module
 * wrapper and samples network speed, until releaseAllRes removes it.
 */
package com.edu.base.edubase.elklog;

import android.app.Activity;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.NetworkUtils;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.base.utils.logreport.EduProjectLogTask;
import com.edu.base.base.utils.logreport.EduProtoLogManager;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.notification.NotificationCenter;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class AppLogUploadManager implements IManager {

    public static final String MODULE_LOADH5 = "loadh5";
    public static final String MODULE_LOGIN = "login";
    public static final String MODULE_GLOBAL = "global";
    public static final String MODULE_PLAYBACK = "playback";
    public static final String MODULE_REPORT = "report";
    public static final String MODULE_LESSON = "lesson";

    public static final String TYPE_STATICSTIC = "statistics";
    public static final String TYPE_STATUS = "status";
    public static final String TYPE_LOG = "log";
    public static final String TYPE_EVENT = "event";

    public static final String ACTION_LOGIN_GETUDBINFO = "getudbinfo";
    public static final String ACTION_LOGIN_UDB = "udb";
    public static final String ACTION_LOGIN_GETUSERTYPE = "getusertype";
    public static final String ACTION_LOGIN_API = "api";
    public static final String ACTION_ENTERBACKGROUND = "enterbackground";
    public static final String ACTION_ENTERFOREGROUND = "enterforeground";
    public static final String ACTION_LEAVECLASS = "leaveclass";

    public static final String ACTION_LESSON_GETLESSINFO = "getlessoninfo";
    public static final String ACTION_LESSON_GETCHANNELINFO = "getchannelinfo";
    public static final String ACTION_LESSON_LOGINWB = "loginwb";
    public static final String ACTION_LESSON_LOADPPT = "loadppt";
    public static final String ACTION_LESSON_DISCONNECTED = "disconnected";
    public static final String ACTION_LESSON_RECONNECTED = "reconnected";
    public static final String ACTION_LESSON_UPLOADLOGFILE = "uploadlogfile";
    public static final String ACTION_PHONE_INCOMING = "phone_incoming";
    public static final String ACTION_PHONE_OUTGOING = "phone_outgoing";
    public static final String ACTION_PHONE_OFFHOOK = "phone_offhook";
    public static final String ACTION_PHONE_HANGUP = "phone_hangup";

    public static final String ACTION_PLAYBACK_PLAYBACKINFO = "getplaybackinfo";
    public static final String ACTION_PLAYBACK_READYPLAY = "readyplay";
    public static final String ACTION_PLAYBACK_DOWNLOADFILE = "downloadfile";

    /**
     * Read only when the constructor creates the project task, so setLogStore must run before the
     * first shareInstance call to affect that task.
     */
    private static String LOGSTORE = "yy-100edu-client-k12app";
    private static final String PROJECT="yy-100edu-client-k12app";
    private static final String REGION="cn-shenzhen";
    private static final String TAG = "AppLogUploadManager";
    /**
     * Session id copied into detail and statistic records; null until generateNewLoginSession
     * runs, and set back to null by removeLoginSession.
     */
    private String mLoginId;
    /**
     * Start of the pending login attempt in milliseconds; zero means none, and both login log
     * methods reset it to zero after logging.
     */
    private long mLoginStart;
    /**
     * Maps a module name to the id stamped as moduleid on that module's records; a lesson entry
     * also makes generateEventLog use the lesson module.
     */
    private Map<String, String> mModuleIdMap = new HashMap<>();
    /**
     * Module wrappers polled on every timer tick, keyed by module so that setting a module again
     * replaces its wrapper.
     */
    private Map<String, IAppLogWrapper> mWrapperMap = new HashMap<>();

    /**
     * Non-null only while a page-load measurement is debouncing; created by
     * startPageFinishStrategy and cleared by stopPageFinishStrategy.
     */
    private PublishSubject<String> mNavSubject = null;
    private Subscription mNavSubScription = null;
    /**
     * Set by setNavStartTime; zero means no navigation is being timed, so startPageFinishStrategy
     * creates nothing.
     */
    private long mNavStartTime = 0;
    private long mNavEndTime = 0;
    private String mCurrentLessonMoudle = null;
    /**
     * Ext value copied into statistic records only; holds the lesson id, or the user type when the
     * lesson id is empty.
     */
    private String mExt = null;
    private EduProtoLogManager.IEduProtoLogTimerListener mTimerListener = null;

    /**
     * Previous traffic sample in kilobytes, which logNetSpeed uses to compute rates;
     * mLastTimeStamp of zero means no sample has been taken yet.
     */
    private long mLastTotalRxBytes = 0;
    private long mLastOwnTotalRxBytes = 0;
    private long mLastTotalTxBytes = 0;
    private long mLastOwnTotalTxBytes = 0;
    private long mLastTimeStamp = 0;
    /**
     * Start times keyed by action, filled by generateCatchStartTime and consumed once by
     * generateStaticsLog when it receives a start of zero.
     */
    private Map<String, Long> mCatchCmdTimer = new HashMap<>();
    private EduProjectLogTask mEduLogTask;

    /**
     * Volatile, so that the unsynchronized first check in shareInstance sees a fully constructed
     * instance.
     */
    private static volatile AppLogUploadManager instance;

    /**
     * Creates the task first, so that the net type and IP it reports are set before any record is
     * added, then registers for notifications and for the log timer.
     */
    private AppLogUploadManager() {
        mEduLogTask = EduProtoLogManager.createProjectTask(PROJECT, REGION, LOGSTORE);
        refreshNetType();
        refreshIPAdrress();
        NotificationCenter.INSTANCE.addObserver(this);
        initTimerCallback();
    }

    /**
     * Drops the query part, so "a/b?x=1" becomes "a/b"; a string without '?' is returned
     * unchanged.
     */
    public static String pathUrl(String urlStr) {
        int pos = urlStr.indexOf('?');
        if (pos != -1) {
            return urlStr.substring(0, pos);
        }
        return urlStr;
    }

    /**
     * Double-checked locking: only the first caller to reach the synchronized block while the
     * instance is null constructs it.
     */
    public static AppLogUploadManager shareInstance() {
        if (instance == null) {
            synchronized (AppLogUploadManager.class) {
                if (instance == null) {
                    instance = new AppLogUploadManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    /**
     * Refreshes the net type and IP on reconnection so later records carry the current values.
     */
    @Override
    public void onNetworkConnected() {
        EduProtoLogManager.onNetworkConnected();
        refreshNetType();
        refreshIPAdrress();
    }

    @Override
    public void onNetworkDisconnected() {
        EduProtoLogManager.onNetworkDisconnected();

    }

    /**
     * Static shortcut that records a status-type detail log, putting moduleId in the message slot.
     */
    public static void statusLog(String module, String action, String moduleId) {
        AppLogUploadManager.shareInstance().generateDetailLog(module, TYPE_STATUS, action, moduleId);
    }

    public static void detailLog(String module, String type, String action, String moduleId) {
        AppLogUploadManager.shareInstance().generateDetailLog(module, type, action, moduleId);
    }

    /**
     * A start of zero makes the record fall back to a time saved by generateCatchStartTime for the
     * same action.
     */
    public static DetailStatisticContent staticsLog(String module, String action, long start) {
        return AppLogUploadManager.shareInstance().generateStaticsLog(module, action, start);
    }

    public static void setLogStore(String store) {
        LOGSTORE = store;
    }

    /**
     * A null wrapper unregisters the module, so the timer stops calling it.
     */
    public void setLogWrapper(String module, IAppLogWrapper logWrapper) {
        if (logWrapper != null) {
            mWrapperMap.put(module, logWrapper);
        } else {
            mWrapperMap.remove(module);
        }
    }

    public IAppLogWrapper getLogWrapper(String module) {
        return mWrapperMap.get(module);
    }

    /**
     * Creates a session only if none exists, so repeated attempts share one loginid until a
     * non-zero UDB result removes it.
     */
    public void setLoginStartTime() {
        mLoginStart = System.currentTimeMillis();
        if (mLoginId == null) {
            generateNewLoginSession();
        }
    }

    /**
     * Logs only if setLoginStartTime has run since the last login log; passing end 0 makes
     * generateStaticsLog use the current time. A non-zero result drops the session, so the next
     * setLoginStartTime creates a fresh loginid.
     */
    public void genearteUDBLoginLog(String msg, long uid, int result) {
        if (mLoginStart != 0) {
            DetailStatisticContent detailContent = generateStaticsLog(MODULE_LOGIN, ACTION_LOGIN_UDB, mLoginStart, 0, result);
            detailContent.setMsg(msg);
            // A uid of 0 keeps the uid already taken from the shared objects.
            if (uid != 0) {
                detailContent.setUserId(uid);
            }
        }
        mLoginStart = 0;
        if (result != 0) {
            removeLoginSession();
        }
    }

    /**
     * Retry counts from zero, so a retry of 2 prefixes "Tried times:3. ". Unlike the UDB variant,
     * this logs even when mLoginStart is zero. It then uses a catch time saved for "api", or a
     * delay of -1.
     */
    public void generateAPILoginLog(String msg, int result, int retry) {
        msg = String.format("Tried times:%d. ", retry + 1) + (msg != null ? msg : "");
        DetailStatisticContent detailContent = generateStaticsLog(MODULE_LOGIN, ACTION_LOGIN_API, mLoginStart, 0, result);
        detailContent.setMsg(msg);
        mLoginStart = 0;
    }

    /**
     * Uses the lesson module while a lesson id is set, otherwise global; the current activity's
     * class name becomes the message.
     */
    public void generateEventLog(String action) {
        Activity activity = BaseSharedObjects.INSTANCE.getCurrentActivity();
        String module = mModuleIdMap.get(MODULE_LESSON) == null ? MODULE_GLOBAL : MODULE_LESSON;
        generateDetailLog(module, TYPE_EVENT, action, activity != null ? activity.getLocalClassName() : null);
    }

    public void generateEventLog(String action, String msg) {
        String module = mModuleIdMap.get(MODULE_LESSON) == null ? MODULE_GLOBAL : MODULE_LESSON;
        generateDetailLog(module, TYPE_EVENT, action, msg);
    }

    public void setExtKey(String lessonId, String userType) {
        if (TextUtils.isEmpty(lessonId)) {
            mExt = userType;
        } else {
            mExt = lessonId;
        }
    }

    /**
     * Writes only when the stored and given lesson ids differ. A stored "A" with an empty new id
     * stores the empty value, or removes the entry for null. Two empty ids, or "A" and "A", change
     * nothing.
     */
    public void checkCurrentLessonModule(String lessonId) {
        String localLessonId = AppLogUploadManager.shareInstance().getModuleId(AppLogUploadManager.MODULE_LESSON);
        if (!StringUtils.isEmpty(localLessonId) || !StringUtils.isEmpty(lessonId)) {
            //此条件运用 德摩根公式 如果不等则表示 需要改变 日志上传的moduleId
            if ((StringUtils.isEmpty(localLessonId) && !StringUtils.isEmpty(lessonId)) || (!StringUtils.isEmpty(localLessonId) && StringUtils.isEmpty(lessonId)) || (!StringUtils.isEmpty(localLessonId) && !StringUtils.isEmpty(lessonId) && !localLessonId.equals(lessonId))) {
                AppLogUploadManager.shareInstance().setCurrentLessonMoudle(AppLogUploadManager.MODULE_LESSON);
                AppLogUploadManager.shareInstance().setModuleId(AppLogUploadManager.MODULE_LESSON, lessonId);
            }
        }
    }


    public void setModuleId(String module, String id) {
        if (id == null) {
            mModuleIdMap.remove(module);
        } else {
            mModuleIdMap.put(module, id);
        }
    }

    public String getModuleId(String module) {
        return mModuleIdMap.get(module);
    }

    public DetailStatisticContent generateStaticsLog(String module, String action, long start) {
        return generateStaticsLog(module, action, start, System.currentTimeMillis(), 0);
    }

    public DetailStatisticContent generateStaticsLog(String module, String action, long start, long end) {
        return generateStaticsLog(module, action, start, end, 0);
    }

    /**
     * Example: start 0 with a saved catch time of 1000, end 0 and now at 1500 gives a delay of
     * 500. If no start time is found, the delay is -1. The record is added to the task before it
     * is returned, and callers then set msg on it.
     */
    public DetailStatisticContent generateStaticsLog(String module, String action, long start, long end, int result) {
        if (start == 0) {
            // 未传入开始时间时，取 generateCatchStartTime 记录的时间
            Long savedStart = mCatchCmdTimer.get(action);
            if (savedStart != null) {
                mCatchCmdTimer.remove(action);
                start = savedStart;
            }
        }

        if (end == 0) {
            end = System.currentTimeMillis();
        }
        DetailStatisticContent log = new DetailStatisticContent();
        log.loginid = mLoginId;
        log.action = action;
        log.delay = start != 0 ? end - start : -1;
        log.setType(TYPE_STATICSTIC);
        log.setModule(module);
        log.ext = mExt;
        log.setUserId(BaseSharedObjects.INSTANCE.getMyUid());
        log.generateTimestamp();
        log.setModuleid(mModuleIdMap.get(module));
        log.result = result;
        log.setServertime(BaseModelHelper.getCurrentServerTimeMillis());

        mEduLogTask.addLogContent(log);
        return log;
    }

    /**
     * Detail records carry the session id and message but no ext, delay or result.
     */
    private void generateDetailLog(String module, String type, String action, String msg) {
        DetailContent log = new DetailContent();
        log.loginid = mLoginId;
        log.action = action;
        log.msg = msg;
        log.setType(type);
        log.setModule(module);
        log.setUserId(BaseSharedObjects.INSTANCE.getMyUid());
        log.generateTimestamp();
        log.setModuleid(mModuleIdMap.get(module));
        log.setServertime(BaseModelHelper.getCurrentServerTimeMillis());
        mEduLogTask.addLogContent(log);
    }

    /**
     * Level is 0, 1 or 2 from normalLog, warningLog or errorLog. These records carry no loginid,
     * module or moduleid.
     */
    private DetailLogContent generateCommonLog(int code, String log, int level) {
        DetailLogContent logContent = new DetailLogContent();
        logContent.code = code;
        logContent.level = level;
        logContent.log = log;
        logContent.generateTimestamp();
        logContent.setType(TYPE_LOG);
        logContent.setServertime(BaseModelHelper.getCurrentServerTimeMillis());
        logContent.setUserId(BaseSharedObjects.INSTANCE.getMyUid());
        mEduLogTask.addLogContent(logContent);
        return logContent;
    }


    public String getCurrentLessonMoudle() {
        return mCurrentLessonMoudle;
    }

    public void setCurrentLessonMoudle(String module) {
        this.mCurrentLessonMoudle = module;
    }

    /**
     * Completing the subject ends the debounce stream before the subscription is released, and
     * zeroing the times means the next measurement needs setNavStartTime again.
     */
    public void stopPageFinishStrategy() {
        mNavStartTime = 0;
        mNavEndTime = 0;
        if (mNavSubject != null) {
            mNavSubject.onCompleted();
            mNavSubject = null;
        }
        CommonHelper.releaseSubscription(mNavSubScription);
        mNavSubScription = null;
    }


    /**
     * Each call moves the end time forward. While the subject exists, new URLs restart the 500 ms
     * debounce. The record is logged only after 500 ms with no further call, using the last URL.
     * Example: setNavStartTime at 0 and calls at 200 and 400 give a delay of 400.
     */
    public void startPageFinishStrategy(String url) {
        mNavEndTime = System.currentTimeMillis();
        if (mNavSubject != null) {
            mNavSubject.onNext(url);
            return;
        }
        // Without a prior setNavStartTime there is nothing to measure, and no subject is created.
        if (mNavStartTime == 0) {
            return;
        }
        mNavSubject = PublishSubject.<String>create();
        mNavSubScription = mNavSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        // The fields are read when the debounced item arrives, so the end time is
                        // that of the last call.
                        AppLogUploadManager.shareInstance().generateStaticsLog(MODULE_LOADH5, MODULE_LOADH5, mNavStartTime, mNavEndTime).setMsg(pathUrl(url));
                        stopPageFinishStrategy();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        // Sends the first URL after subscribing, so the debounce timer starts with this call.
        mNavSubject.onNext(url);
    }

    /**
     * Overwrites any earlier saved time for the same action.
     */
    public void generateCatchStartTime(String action) {
        mCatchCmdTimer.put(action, generateStartTime());
    }

    /**
     * Also registers the new id as the login module's moduleid, so login records carry it.
     */
    public void generateNewLoginSession() {
        mLoginId = UUID.randomUUID().toString();
        mModuleIdMap.put(MODULE_LOGIN, mLoginId);
    }

    /**
     * After this call, neither the wrappers nor the speed sampling run again for this instance.
     */
    public void releaseAllRes() {
        if (mTimerListener != null) {
            EduProtoLogManager.removeTimerCallback(mTimerListener);
            mTimerListener = null;
        }
    }

    private void removeLoginSession() {
        mModuleIdMap.remove(MODULE_LOGIN);
        mLoginId = null;
    }

    /**
     * Net type 1 maps to Mobile and 0 maps to WiFi; any other value is reported as None.
     */
    private void refreshNetType() {
        byte netType = NetworkHelper.getNetType(BaseSharedObjects.INSTANCE.getApplication());
        if (netType == 1) {
            EduProjectLogTask.setsNetType("Mobile");
        } else if (netType == 0) {
            EduProjectLogTask.setsNetType("WiFi");
        } else {
            EduProjectLogTask.setsNetType("None");
        }
    }

    private void refreshIPAdrress() {
        String ip = NetworkUtils.getIpAddress(BaseSharedObjects.INSTANCE.getApplication().getBaseContext());
        EduProtoLogManager.setIPAddress(ip);
    }


    //定时器回调：通知各模块日志实现，并记录网速
    private void timerCBFunction() {
        // Iterates the map in place, so wrappers should not call setLogWrapper from inside
        // checkLogTimerCB.
        for (Map.Entry<String, IAppLogWrapper> entry : mWrapperMap.entrySet()) {
            entry.getValue().checkLogTimerCB();
        }
        logNetSpeed();
    }

    private void initTimerCallback() {
        if (mTimerListener == null) {
            mTimerListener = new EduProtoLogManager.IEduProtoLogTimerListener() {
                @Override
                public void protoLogTimerCallback() {
                    timerCBFunction();
                }
            };
            EduProtoLogManager.addTimerCallback(mTimerListener);
        }
    }


    /**
     * Logs own/total upload then own/total download in KB per second. Example: total download
     * going from 5000 to 6000 KB over 10 s gives 100.
     */
    private void logNetSpeed() {

        int appUid = BaseSharedObjects.INSTANCE.getApplication().getBaseContext().getApplicationInfo().uid;
        long myRxBytes = TrafficStats.getUidRxBytes(appUid);

        // Only the app's download counter is checked for support before the other counters are
        // read.
        if (myRxBytes == TrafficStats.UNSUPPORTED) {
            return;
        }

        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long myTxBytes = TrafficStats.getUidTxBytes(appUid);

        long totalRxKBytes = totalRxBytes / 1024;
        long myRxKBytes = myRxBytes / 1024;
        long totalTxKBytes = totalTxBytes / 1024;
        long myTxKBytes = myTxBytes / 1024;

        long now = System.currentTimeMillis();
        long diffSecond = (now - mLastTimeStamp) / 1000;
        // A sample less than a second after the last one is skipped without updating the baseline,
        // which avoids dividing by zero.
        if (diffSecond == 0) {
            return;
        }

        // The first sample only stores the baseline; rates appear from the second tick on.
        if (mLastTimeStamp != 0) {
            long totalRxSpeed = (totalRxKBytes - mLastTotalRxBytes) / diffSecond;
            long myRxSpeed = (myRxKBytes - mLastOwnTotalRxBytes) / diffSecond;
            long totalTxSpeed = (totalTxKBytes - mLastTotalTxBytes) / diffSecond;
            long myTxSpeed = (myTxKBytes - mLastOwnTotalTxBytes) / diffSecond;
            String speedString = "NetSpeed：" + myTxSpeed + "/" + totalTxSpeed + "->  " + myRxSpeed + "/" + totalRxSpeed + "<-";
            BaseLog.i(TAG, speedString);
        }

        mLastTimeStamp = now;
        mLastTotalRxBytes = totalRxKBytes;
        mLastOwnTotalRxBytes = myRxKBytes;
        mLastTotalTxBytes = totalTxKBytes;
        mLastOwnTotalTxBytes = myTxKBytes;


    }

    /**
     * 合并tag和msg字符串
     *
     * @param tag
     * @param msg
     * @return
     */
    private String combineTagAndMsg(String tag, String msg) {
        // "net" and "down" become "net:down"; a null tag returns msg alone.
        if (tag == null) {
            return msg;
        }
        return tag + ":" + msg;
    }

    public DetailLogContent errorLog(String tag, String msg, int customerCode) {
        return this.generateCommonLog(customerCode, combineTagAndMsg(tag, msg), 2);
    }

    public DetailLogContent warningLog(String tag, String msg, int customerCode) {
        return this.generateCommonLog(customerCode, combineTagAndMsg(tag, msg), 1);
    }

    public DetailLogContent normalLog(String tag, String msg) {
        return this.generateCommonLog(0, combineTagAndMsg(tag, msg), 0);
    }

    /**
     * Records the fixed action "click" and passes the given action as the message.
     */
    public void generateClickEvent(String module, String action) {
        generateDetailLog(module, TYPE_EVENT, "click", action);

    }

    /**
     * The type argument fills the action slot and the action argument fills the message slot.
     */
    public void generateEventLog(String module, String type, String action) {
        generateDetailLog(module, TYPE_EVENT, type, action);
    }

    public void setNavStartTime() {
        mNavStartTime = System.currentTimeMillis();
    }

    public long generateStartTime() {
        return System.currentTimeMillis();
    }

    /**
     * 判断此事件是否已记录开始时间
     *
     * @param action
     * @return
     */
    public boolean isActionExist(String action) {
        return mCatchCmdTimer.containsKey(action);
    }


    /**
     * Record for status and event logs that adds session id, action and message to the base
     * fields; its fields are set directly by the enclosing class.
     */
    private static class DetailContent extends EduProjectLogTask.EduProtoContentLog implements MinifyDisabledObject {
        private String loginid;
        private String action;
        private String msg;
    }

    /**
     * Statistic record returned to callers, who can add a message or ext after creation; a delay
     * of -1 means no start time was known.
     */
    public static class DetailStatisticContent extends EduProjectLogTask.EduProtoContentLog implements MinifyDisabledObject {
        private String loginid;
        String action;
        long delay;
        String msg;
        int result;
        String ext;

        public void setExtValue(String extV) {
            this.ext = extV;
        }

        public DetailStatisticContent setMsg(String msg) {
            this.msg = msg;
            return this;
        }
    }

    /**
     * Plain log record carrying a caller-supplied code, a 0 to 2 severity level and the combined
     * tag and message text.
     */
    public static class DetailLogContent extends EduProjectLogTask.EduProtoContentLog {
        int code;
        int level;
        String log;
    }

}
