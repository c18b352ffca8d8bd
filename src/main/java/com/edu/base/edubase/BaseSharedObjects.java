/*
 * Holds app-wide state in a single enum instance and runs a two-phase startup. initFirst stores
 * the application and config and registers lifecycle callbacks; these count activities, track the
 * resumed activity, detect foreground and background changes, and restart the app after a long
 * pause. initSecond then sets the login session and, in the main process only, sets up HTTP, crash
 * reporting, logging, network watching and RxBus subscriptions for network changes, version
 * updates and behavior stats. Hooks into the host app go through the ISharedObjects set by
 * setSharedObjects, so events that arrive before it is set skip those hooks. mHasUpdateDialog is
 * shared by the update subscription, the dialog button and checkUpgradeVersion, so that only one
 * update flow runs at a time.
 */
package com.edu.base.edubase;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.edu.base.base.manager.BasicInfoManager;
import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.models.NetWorkInfo;
import com.edu.base.base.utils.ISmartHostParse;
import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.SmartDns;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.base.utils.logreport.EduProjectLogTask;
import com.edu.base.base.utils.logreport.ProjectLogTask;
import com.edu.base.edubase.callbacks.CallingStateChangedCallBack;
import com.edu.base.edubase.callbacks.IAudioStatusCallback;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.callbacks.PhoneStateChangedCallback;
import com.edu.base.edubase.callbacks.UserProfileChangedNotification;
import com.edu.base.edubase.commands.AppVersionCommand;
import com.edu.base.edubase.commands.DoUpdateCommand;
import com.edu.base.edubase.commands.NetStateChangedCommand;
import com.edu.base.edubase.constant.ServerCategory;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.helper.TestingHelper;
import com.edu.base.edubase.hiido.AppLifeCycleStat;
import com.edu.base.edubase.hiido.UserBehaviorStat;
import com.edu.base.edubase.interfaces.ISession;
import com.edu.base.edubase.interfaces.ISharedObjects;
import com.edu.base.edubase.models.DiagnosticsResult;
import com.edu.base.edubase.models.KickoffEvent;
import com.edu.base.edubase.models.ServerConfig;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.models.UrlForward;
import com.edu.base.edubase.models.User;
import com.edu.base.edubase.notification.INotificationManager;
import com.edu.base.edubase.notification.NotificationCenter;
import com.edu.base.edubase.oss.OSSWrapper;
import com.edu.base.edubase.receivers.BroadcastWatcher;
import com.edu.base.edubase.services.VersionUpdateService;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.edu.base.edubase.utils.HttpFactory;
import com.edu.base.edubase.utils.VersionChecker;
import com.edu.base.edubase.views.CommonDialog;
import com.edu.base.edubase.views.CommonToast;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yy.android.hydra.HydraManager;
import com.yy.sdk.crashreport.anr.AnrDetector;
import com.yy.sdk.crashreport.LogCollector;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public enum BaseSharedObjects {
    INSTANCE;
    /**
     * Built with the TAG constant; that works even though TAG is declared below, because a static
     * final String initialized by a literal is a compile-time constant.
     */
    Construction construction = new Construction(TAG);
    private static final String TAG = "TApp:BaseSharedObjects";
    /**
     * Default crash-report endpoint, used by initCrashReport when the current server config
     * returns no Crash server URL; the ANR, feedback and DAU defaults below are used the same way.
     */
    private static String CRASH_URL = "https://crash-reporting.example/crash/reporting";
    private static String ANR_URL = "https://crash-reporting.example/anr/reporting";
    private static String FEEDBACK_URL = "https://crash-reporting.example/feedback/reporting";
    private static String DAU_URL = "https://crash-reporting.example/dau/reporting";
    /**
     * Starts as the UrlForward built in the constructor and changes only through
     * setFirstViewStrategy.
     */
    private UrlForward mFVStrategy;

    private BroadcastWatcher mBroadcastWatcher;
    private INotificationManager mNotificationManager;
    private SharedConfig mSharedConfig;
    private HydraManager hydraManager;
    private CommonApplication mApp;
    /**
     * Set in onActivityResumed and cleared in onActivityPaused, so it is non-null only while an
     * activity is resumed; it is weak so the activity itself can still be collected.
     */
    private WeakReference<Activity> mCurrentActivity;
    /**
     * Created minus destroyed activities, as counted by the lifecycle callbacks; finishActivities
     * resets it to 0.
     */
    int mActivitiesCount = 0;
    /**
     * Started minus stopped activities; a move from 0 to 1 marks entering the foreground, and a
     * move from 1 to 0 marks entering the background.
     */
    int mActivieActivities = 0;
    /**
     * Cache filled on the first getCurrentConfig call that finds a non-empty config list; once
     * set, it is never recomputed.
     */
    private ServerConfig mCurrentConfig = null;
    /**
     * One-shot flag, so detectIllegalStartup checks only the first activity created in the
     * process.
     */
    private boolean mDetectIllegalStartupFlag = true;
    /**
     * True while an update check or update dialog is in progress; the update subscription drops
     * new AppVersionCommands while it is set and still valid.
     */
    private boolean mHasUpdateDialog = false;
    private boolean canShowUpdateDialog = true;
    /**
     * Time of the last activity create or pause, or of initSecond; onActivityResumed compares
     * against it to decide whether to restart.
     */
    private long mInBackTimeMillis;

    private DiagnosticsResult mDiagnostics = new DiagnosticsResult();
    private boolean goToClass = true;

    private AppLifeCycleStat mAppLifeCycleStat = new AppLifeCycleStat();
    private CommonDialog mUpgradeDialog = null;
    private ISession session;
    /**
     * Hooks supplied by the host app; stays null until setSharedObjects, and each use below either
     * checks for null or runs only after a session exists.
     */
    private ISharedObjects sharedObjects = null;
    boolean developBranch = false;

    /**
     * Only a default first-view strategy is set here; all other setup waits for initFirst and
     * initSecond.
     */
    BaseSharedObjects() {
        mFVStrategy = new UrlForward("", "", "default", "", "");
    }

    /**
     * Must run before initSecond, which returns at once while mApp is null. A null app throws
     * IllegalArgumentException before any state changes. getCurrentConfig is dereferenced here, so
     * the application must already return a non-empty server config list.
     */
    public void initFirst(CommonApplication app) {

        if (app == null) {
            throw new IllegalArgumentException("app is null.");
        }
        mApp = app;
        mSharedConfig = new SharedConfig(app);
        // Logs go to the current server config's log server when it names one.
        EduProjectLogTask.setURL(getCurrentConfig().getServerUrl(ServerCategory.Log, EduProjectLogTask.getURL()));
        // The callbacks stay registered for the life of the application, since nothing here
        // unregisters them.
        mApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                BaseLog.i(TAG, String.format("onActivityCreated: %s", activity.getComponentName()));
                // Runs before the counters change, because it can relaunch and exit the process on
                // the first activity.
                detectIllegalStartup(activity);
                // Resetting the timestamp on create stops a freshly created activity from tripping
                // the 30-minute restart check in onActivityResumed.
                mInBackTimeMillis = System.currentTimeMillis();//检测run paused&all
                mActivitiesCount++;
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                // onStart and onStop calls pair up across activities, so during a switch the
                // counter goes 1 to 2 to 1 and never reads 0; foreground and background events
                // fire only on real transitions.
                mActivieActivities++;
                if (mActivieActivities == 1) {
                    BaseLog.i(TAG, "Enter Foreground");
                    // Foreground and background events are logged and forwarded to sharedObjects
                    // only once a login session has been set by initSecond.
                    if (getSession() != null) {
                        AppLogUploadManager.shareInstance().generateEventLog("enterforeground", activity.getLocalClassName());
                        sharedObjects.onEnterForgroundActivity(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                BaseLog.i(TAG, String.format("onActivityResumed: %s", activity.getComponentName()));
                // 30 * 60 * 1000 = 1,800,000 ms. For example, a pause at t = 0 followed by a
                // resume at t = 1,860,000 (31 minutes) restarts the app instead of marking it in
                // front.
                if (System.currentTimeMillis() - mInBackTimeMillis >= 30 * 60 * 1000) {
                    BaseLog.w(TAG, "Wake up time too long, go to restart...");
                    restart();
                } else {
                    // Only reached on a normal resume; after a restart is scheduled, neither
                    // in-front state nor the current activity is updated.
                    mApp.setInFront(true);
                    mCurrentActivity = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                BaseLog.i(TAG, String.format("onActivityPaused: %s", activity.getComponentName()));
                // Pausing starts the background timer that the next resume checks.
                mInBackTimeMillis = System.currentTimeMillis();//检测run paused&all
                mApp.setInFront(false);
                // Clearing the reference on pause means getCurrentActivity returns null between
                // one activity's pause and the next one's resume.
                mCurrentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopping the last started activity brings the count to 0 and fires the
                // background event below.
                mActivieActivities--;
                if (mActivieActivities == 0) {
                    BaseLog.i(TAG, "Enter Background");
                    if (getSession() != null) {
                        AppLogUploadManager.shareInstance().generateEventLog("enterbackground", activity.getLocalClassName());
                        sharedObjects.onEnterBackgroundActivity(activity);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                BaseLog.i(TAG, String.format("onActivityDestroyed: %s", activity.getComponentName()));
                // Can fall below the true count after finishActivities has already reset it to 0.
                mActivitiesCount--;
            }
        });
    }

    /**
     * Succeeds only once. A second call with a session already set throws
     * IllegalArgumentException, and loginSession must be non-null because session.init is called
     * below. The OSS setup runs in every process, before the main-process check.
     */
    public void initSecond(final String appId, ISession loginSession) {
        if (mApp == null) {
            return;
        }
        // initSecond can succeed only once, because the first call sets session.
        if (session != null) {
            throw new IllegalArgumentException("app is null.");
        }
        session = loginSession;
        OSSWrapper.getInstance().init(
                mApp.getApplicationContext(),
                BaseModelHelper.getBizConfigs().getEndPointWithHttps(),
                INSTANCE.getCurrentConfig().getDefaultServersBaseUrl() + "/api/v2/misc/aliyun-oss-authorization-data",
                15 * 1000,
                15 * 1000,
                5,
                2);
        // Read before the process check, because both the push-process and app-process log
        // suffixes include it; for an app id of "abc" they are ".abc.push.log" and ".abc.app.log".
        final String realAppId = mApp.getAppId();
        // In any process other than the main package process, setup stops after the log suffix, so
        // none of the services, subscriptions or session.init run there.
        if (!CommonHelper.isPkgMainProcess(mApp)) {
            BaseLog.setLogSuffix("." + realAppId + ".push.log");
            BaseLog.i(TAG, "Current process is service");
            return;
        }
        BaseLog.setLogSuffix("." + realAppId + ".app.log");
        BaseLog.i(TAG, "==== init Begin====");

        // Must come before getDeviceInfo below, which reads device info from BasicInfoManager.
        BasicInfoManager.getInstance().initWithAppContext(mApp);
        //版本相关...输出
        BaseLog.i(TAG, "AppId: " + realAppId);
        BaseLog.i(TAG, "PackageName: " + mApp.getPackageName());
        BaseLog.i(TAG, "VersionName: " + mApp.getVersionName());
        BaseLog.i(TAG, "PatchedVersionName: " + mApp.getPatchedVersionName());
        BaseLog.i(TAG, "VersionCode: " + mApp.getVersionCode());
        BaseLog.i(TAG, "OfficialMode: " + mApp.isOfficialMode());
        BaseLog.i(TAG, "MarketChannel: " + mApp.getMarketChannel());
        BaseLog.i(TAG, "YYSdkVersion: " + mApp.getYYSdkVersion());
        BaseLog.i(TAG, "DisplayMetrics: " + mApp.getResources().getDisplayMetrics());
        //初始化http
        HttpFactory.init(mApp);
        //init Crash
        initCrashReport();
        //init 通知中心
        initNotificationCenter();

        // Clears any update-flow state left from an earlier run before the update subscription is
        // registered.
        mHasUpdateDialog = false;

        // Created before getNetWorkInfo can be used; it only starts watching at startWatch further
        // down.
        mBroadcastWatcher = new BroadcastWatcher(mApp);

        // EduProjectLogTask metadata is filled in here, and initProjectClient then reuses an HTTP
        // client that HttpFactory.init has already set up for the log URL.
        DeviceInfo deviceInfo = INSTANCE.getDeviceInfo();
        ProjectLogTask.setOSVersion(deviceInfo.getAndroidVersion());
        EduProjectLogTask.setAppName(appId);
        EduProjectLogTask.setDeviceId(deviceInfo.getDeviceId());
        EduProjectLogTask.setAppVersion(getFullVersionName());
        EduProjectLogTask.setDeviceInfo();
        EduProjectLogTask.initProjectClient(HttpFactory.tryGetExistClientFromUrl(EduProjectLogTask.getURL()));
        hydraManager = HydraManager.getInstance();
        //初始化时间
        mInBackTimeMillis = System.currentTimeMillis();//检测run paused&all
        // Watching starts after the log task is configured, so network events posted through RxBus
        // have a configured logger to report to.
        mBroadcastWatcher.startWatch();
        // Hydra logs go under log/HydraLog in the app's external files directory.
        hydraManager.init(ExternalStorageHelper.getAppExternalFile(mApp)
                + File.separator + "log"
                + File.separator + "HydraLog", mApp.getApplicationContext());
        // session.init runs before the RxBus subscriptions are registered, so commands posted
        // during session init are not handled by them.
        session.init();
        // The three subscriptions deliver on the Android main thread and stay registered for the
        // life of the process.
        registerUpgradeVersion();
        registerNetState();
        registerUserBehavior();

        BaseLog.i(TAG, "==== init End====");

        // The host lookup in initAfterAgree runs only when SharedConfig reports isAgreeConceal as
        // true.
        if (SharedConfig.getInstance().isAgreeConceal()) {
            initAfterAgree();
        }
    }

    /**
     * Calls onLogout, which dereferences mApp, so it must run after initFirst. After it returns
     * mApp is null, and every method here that uses mApp will fail until initFirst runs again.
     */
    public void unInit() {
        BaseLog.i(TAG, "==== unInit Begin====");
        onLogout();
        if (session != null) {
            session.unInit();
        }
        if (mBroadcastWatcher != null) {
            mBroadcastWatcher.stopWatch();
        }
        // Clearing mApp makes a later initSecond return at once until initFirst is called again.
        mApp = null;
        BaseLog.i(TAG, "==== unInit End====");
        BaseLog.close();
    }

    public void refreshDeviceInfo() {
        BasicInfoManager.getInstance().refreshDeviceInfo(mApp);
        EduProjectLogTask.setDeviceId(BasicInfoManager.getInstance().getDeviceInfo().getDeviceId());
    }

    /**
     * 版本名称中第一个 '-' 之前的部分
     */
    public String getMainVersionName() {
        // For "2.5.1-beta.3", indexOf finds the dash at 5 and returns "2.5.1"; a name with no dash
        // comes back unchanged.
        String version = mApp.getVersionName();
        int position = version.indexOf('-');
        if (position != -1) {
            version = version.substring(0, position);
        }
        return version;
    }

    public int getActivitySize() {
        return mActivitiesCount;
    }

    public CommonApplication getApplication() {
        return mApp;
    }

    public Activity getCurrentActivity() {
        // Null both when no activity is resumed and when the weakly held activity has been
        // collected.
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public ServerConfig getCurrentConfig() {
        // Returns null, and caches nothing, while the server config list is empty, so a later call
        // can still pick a config.
        if (mCurrentConfig == null && !getServerConfigs().isEmpty()) {
            List<ServerConfig> configs = getServerConfigs();
            //取第一个非空配置，若有与首选环境相同的则用它
            ServerConfig.Env prefferedEnv = TestingHelper.getPreferredConfigEnv();
            // The first non-null config is taken, then replaced by each later one whose env
            // matches the preferred env. For [A(prod), B(test), C(test)] with test preferred, the
            // result is C; with prod preferred, it stays A.
            for (ServerConfig conf : configs) {
                if (conf != null && (mCurrentConfig == null || prefferedEnv == conf.getEnv())) {
                    mCurrentConfig = conf;
                }
            }
        }
        return mCurrentConfig;
    }

    public DeviceInfo getDeviceInfo() {
        return BasicInfoManager.getInstance().getDeviceInfo();
    }

    public DiagnosticsResult getDiagnostics() {
        return mDiagnostics;
    }

    /**
     * 获取完整的版本名称。
     */
    public String getFullVersionName() {
        return mApp.getVersionName();
    }

    public UrlForward getFirstViewStrategy() {
        return mFVStrategy;
    }

    public final int getColor(int id) {
        return getResources().getColor(id);
    }

    public User getCurrentUser() {
        // Requires initSecond to have set the session; getLastUid, getSid and getLoginName depend
        // on it the same way.
        return session.getUser();
    }

    public long getLastUid() {
        return session.lastUid();
    }

    public long getMyUid() {
        User me = getCurrentUser();
        // Returns 0 when the session has no current user.
        return me == null ? 0 : me.getUid();
    }

    public NetWorkInfo getNetWorkInfo() {
        // Only valid after initSecond has run in the main process; mBroadcastWatcher is null
        // before that and in other processes.
        return mBroadcastWatcher.getNetInfo();
    }

    public INotificationManager getNotification() {
        return mNotificationManager;
    }

    public Resources getResources() {
        return mApp.getResources();
    }

    public HydraManager getHydraManager() {
        return hydraManager;
    }

    public List<ServerConfig> getServerConfigs() {
        return getApplication().getServerConfigs();
    }

    /**
     * 登陆session
     *
     * @return The login session.
     */
    public ISession getSession() {
        return session;
    }

    public String getSid() {
        return session.getId();
    }

    public final String getString(int id) {
        return getResources().getString(id);
    }

    public String getVersionName() {
        return mApp.getVersionName();
    }

    public boolean isDevelopBranch() {
        return developBranch;
    }

    public void setDevelopBranch(boolean isDevelopBranch) {
        developBranch = isDevelopBranch;
    }

    public boolean isGoToClass() {
        return goToClass;
    }

    public void setGoToClass(boolean goToClass) {
        this.goToClass = goToClass;
    }

    public void quitApplication(int exitCode) {
        BaseLog.i(TAG, "quitApplication, code: " + exitCode);
        // Only the currently resumed activity is finished; other activities end when System.exit
        // stops the process.
        finishActivities();
        mApp.onTerminate();
        // Exit codes used here: -3000 from restart, 0 from a normal crash restart or APK install,
        // and 2 when the crash handler itself fails.
        System.exit(exitCode);
    }

    public void restart() {
        // The launcher intent for this package; restart hands it to the alarm without checking it
        // for null.
        Intent intent =
                mApp
                        .getPackageManager()
                        .getLaunchIntentForPackage(
                                mApp.getPackageName());
        // The alarm fires 2 seconds after the process exits and launches the app's launcher
        // activity again.
        PendingIntent pendingIntent = PendingIntent.getActivity(mApp, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000L, pendingIntent);
        // quitApplication ends the process, so the relaunch relies entirely on the alarm set
        // above.
        quitApplication(-3000);
    }

    public SharedConfig sharedConfig() {
        return mSharedConfig;
    }

    public void onLogin() {
        // getCurrentUser is called three times and must be non-null, because its fields are read
        // to build the log line.
        BaseLog.i(TAG, String.format("onLogin, userid: %d, role: %s, nick = %s",
                getCurrentUser().getUid(),
                getCurrentUser().getRole(),
                getCurrentUser().getDisplayName()
        ));

        mApp.onLogin();
    }

    public void onLogout() {
        BaseLog.i(TAG, "onLogout");
        mApp.onLogout();
    }

    public void onNetworkConnected() {
        BaseLog.i(TAG, "onNetworkConnected");
        mApp.onNetworkConnected();
    }

    /*登录冲了*/
    public void onKickOff(KickoffEvent event) {

    }

    public void onNetworkDisconnected() {
        BaseLog.i(TAG, "onNetworkDisconnected");
        mApp.onNetworkDisconnected();
    }


    public void setCanShowUpdateDialog(boolean canShow) {
        canShowUpdateDialog = canShow;
    }


    public void setFirstViewStrategy(UrlForward mFVStrategy) {
        this.mFVStrategy = mFVStrategy;
    }

    public void setNotificationManager(INotificationManager nm) {
        mNotificationManager = nm;
    }

    public void setSharedObjects(ISharedObjects objects) {
        sharedObjects = objects;
    }

    private void initCrashReport() {
        BaseLog.d(TAG, "initCrashReport");

        // On the current server config's crash report server when it names one.
        ServerConfig config = getCurrentConfig();
        // The report URLs must be applied before LogCollector.init and install, so the collector
        // starts with the right endpoints.
        new LogCollector.Builder()
                .setCrashUrl(config.getServerUrl(ServerCategory.Crash, CRASH_URL))
                .setAnrUrl(config.getServerUrl(ServerCategory.Crash, ANR_URL))
                .setFeedbackUrl(config.getServerUrl(ServerCategory.Crash, FEEDBACK_URL))
                .setDauUrl(config.getServerUrl(ServerCategory.Crash, DAU_URL))
                .apply();

        LogCollector.init(mApp, mApp.getAppId(), mApp.getMarketChannel());
        LogCollector.install(mApp);

        // The ANR listener only logs; reporting is left to the collector.
        LogCollector.setAnrListener(new AnrDetector.AnrListener() {
            @Override
            public void onANRDetected(ActivityManager.ProcessErrorStateInfo info) {
                Log.i(TAG, "onANRDetected");
            }
        });

        // The existing handler is captured before it is replaced, so the new handler can chain to
        // it.
        final Thread.UncaughtExceptionHandler prevHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                BaseLog.wtf(TAG, "Uncaught exception thrown from thread id: " + (thread == null ? "unknown" : thread.getId()), ex);
                // Any failure in this block, such as a null sharedObjects or Class.forName not
                // finding the launcher class, falls into the catch and exits with code 2. The normal
                // path exits with 0.
                try {
                    // The host app's hook runs first; if sharedObjects is null the call throws and
                    // the catch below exits with code 2.
                    sharedObjects.onUncaughtExceptionHandler();
                    // The log file path is handed to LogCollector before the previous handler
                    // runs, so a crash report can include the app log.
                    if (prevHandler != null) {
                        LogCollector.setLogFile(BaseLog.getLogFilePath());
                        prevHandler.uncaughtException(thread, ex);
                    }
                    // 异常后重启
                    Intent intent = new Intent(mApp, Class.forName("com.yy.android.tutor.student.views.LoginDispatchActivity"));
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, outside any task.
                    PendingIntent restartIntent = PendingIntent.getActivity(mApp, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    AlarmManager mgr = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
                    // The relaunch is scheduled 2 seconds ahead, so it fires after quitApplication
                    // below has ended the process.
                    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000L, restartIntent);
                    quitApplication(0);
                } catch (Throwable t) {
                    BaseLog.wtf(TAG, "Uncaught exception fail:", t);
                    quitApplication(2);
                }
            }
        });
    }

    private void initNotificationCenter() {
        NotificationCenter.INSTANCE.addCallbacks(IAudioStatusCallback.class);
        NotificationCenter.INSTANCE.addCallbacks(CallingStateChangedCallBack.class);
        NotificationCenter.INSTANCE.addCallbacks(PhoneStateChangedCallback.class);
        NotificationCenter.INSTANCE.addCallbacks(LoginCallback.class);
        NotificationCenter.INSTANCE.addCallbacks(UserProfileChangedNotification.class);
    }

    private void finishActivities() {
        Activity curActivity = getCurrentActivity();
        if (curActivity != null) {
            curActivity.finish();
        }
        // Resetting to 0 keeps getActivitySize from counting activities that the process exit will
        // end.
        mActivitiesCount = 0;
    }

    private void detectIllegalStartup(Activity activity) {
        if (mDetectIllegalStartupFlag) {
            // The flag is cleared before any early return, so even the null-intent and LeakCanary
            // cases use up the single check.
            mDetectIllegalStartupFlag = false;
            ComponentName component = activity.getComponentName();
            BaseLog.i(TAG, "First launch activity: " + component.getClassName());
            Intent intent =
                    mApp
                            .getPackageManager()
                            .getLaunchIntentForPackage(
                                    mApp.getPackageName());
            if (intent == null) {
                BaseLog.w(TAG, "Can not get launch intent, packageName: " + mApp.getPackageName());
                return;
            }
            ComponentName launchComponent = intent.getComponent();

            // LeakCanary's leak display activity may be the first one started without being
            // treated as an illegal start.
            if (component.getClassName().equals("com.squareup.leakcanary.internal.DisplayLeakActivity")) {
                BaseLog.w(TAG, "launch com.squareup.leakcanary.internal.DisplayLeakActivity");
                return;
            }

            String className = component.getClassName();
            // A first activity that is not the launcher activity counts as an illegal start unless
            // the host allows restoring from that class.
            if (!className.equals(launchComponent.getClassName())) {
                // Illegal branch
                if (!canRestoreFromMemActivity(className)) {
                    BaseLog.wtf(TAG, "Illegal restart detected, class: " + component.getClassName());
                    // NEW_TASK with CLEAR_TASK starts the launcher in a fresh task with the old
                    // stack removed, and System.exit then ends the process that started in the
                    // wrong activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mApp.startActivity(intent);
                    System.exit(0);
                } else {
                    BaseLog.i(TAG, "Restore from: " + className);
                }
            }
        }
    }

    private boolean canRestoreFromMemActivity(final String className) {
        // With no host hooks set, no class can be restored, so any non-launcher first activity
        // triggers a relaunch.
        if (sharedObjects != null) {
            return sharedObjects.canRestoreFromMemActivity(className);
        } else {
            return false;
        }

    }

    public void logReportLifeCycle(int priority, String msg) {
        logReportLifeCycle(priority, msg, null);
    }

    public void logReportLifeCycle(int priority, String msg, Throwable tr) {
        try {
            // Everything runs in a try block that catches Throwable, so a lifecycle report never
            // throws to the caller.
            BaseLog.println(priority, CommonApplication.LIFECYCLE_TAG, msg, tr);

            // Any priority other than ERROR, including WARN, counts as a success report.
            if (priority != Log.ERROR) {
                mAppLifeCycleStat.reportSuccess(msg);
            } else {
                // The throwable's message is appended with no separator: msg "load" with tr
                // message "timeout" reports "loadtimeout".
                mAppLifeCycleStat.reportFailure(msg + (tr == null ? "" : tr.getMessage()));
            }
            // setBegin runs after every report, success or failure.
            mAppLifeCycleStat.setBegin();
        } catch (Throwable e) {
            BaseLog.e(TAG, "logReportLifeCycle error", e);
        }
    }

    private void registerUserBehavior() {
        // Each UserBehaviorStat posted on the RxBus reports itself on the main thread; errors are
        // only logged at debug level.
        RxBus.getDefault().register(UserBehaviorStat.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserBehaviorStat>() {
                    @Override
                    public void call(UserBehaviorStat command) {
                        command.report();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.d(TAG, "register UserBehaviorStat error", throwable);
                    }
                });
    }

    private void registerNetState() {
        RxBus.getDefault().register(NetStateChangedCommand.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetStateChangedCommand>() {
                    @Override
                    public void call(NetStateChangedCommand command) {
                        // Types 0 through 3 all take the connected path and type 4 takes the
                        // disconnected path; any other type is ignored.
                        switch (command.getType()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                // Logged through logReportLifeCycle at INFO, so it is recorded as
                                // a lifecycle success.
                                logReportLifeCycle(android.util.Log.INFO, command.info.toString());
                                if (null != sharedObjects) {
                                    sharedObjects.onNetworkConnected();
                                }
                                // The host hook runs first, then the application's own handler
                                // through INSTANCE.
                                INSTANCE.onNetworkConnected();
                                break;
                            case 4:
                                logReportLifeCycle(android.util.Log.INFO, command.info.toString());
                                if (null != sharedObjects) {
                                    sharedObjects.onNetworkDisconnected();
                                }
                                INSTANCE.onNetworkDisconnected();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void registerUpgradeVersion() {
        RxBus.getDefault().register(AppVersionCommand.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Action1<AppVersionCommand>() {
                            @Override
                            public void call(AppVersionCommand command) {//更新检查的逻辑
                                // Commands run one at a time on the main thread, so the
                                // mHasUpdateDialog checks and the later set cannot be interleaved
                                // by another command.
                                int action = command.getAction();
                                BaseLog.i(TAG, "AppVersionCommand, action:" + action);
                                // kReset only clears the guard and starts nothing, which lets the
                                // next command through.
                                if (action == AppVersionCommand.kReset) {
                                    mHasUpdateDialog = false;
                                    return;
                                }
                                // A command that arrives while a still-valid dialog is pending, or
                                // while a check without a dialog is running, is dropped.
                                if (mHasUpdateDialog && (mUpgradeDialog == null || mUpgradeDialog.isValid())) {
                                    BaseLog.w(TAG, "AppVersionCommand,hasUpdateDialog is true.");
                                    return;
                                }
                                // VersionChecker keeps its own dialog flag, and a dialog it
                                // reports blocks this flow as well.
                                if (VersionChecker.INSTANCE.hasUpdateDialog()) {
                                    BaseLog.w(TAG, "AppVersionCommand,Checker updateDialog is true.");
                                    return;
                                }
                                // Set before either branch runs; each path that ends without a
                                // pending check or a visible dialog clears it again.
                                mHasUpdateDialog = true;
                                try {
                                    if (action == AppVersionCommand.kCheckable) {
                                        checkUpgradeVersion();
                                    } else if (action == AppVersionCommand.kUnusable) {
                                        // A null current activity throws at toString, which lands
                                        // in the catch and clears the guard.
                                        Activity activity = INSTANCE.getCurrentActivity();
                                        BaseLog.w(TAG, "CommonDialog.createDialog " + activity.toString());
                                        if (canShowUpdateDialog) {
                                            // Any earlier upgrade dialog is destroyed before the
                                            // new one is created, so at most one is kept in
                                            // mUpgradeDialog.
                                            CommonDialog.destroyDialog(mUpgradeDialog);
                                            mUpgradeDialog = CommonDialog.createDialog(activity);
                                            mUpgradeDialog
                                                    .setOwnerActivity(activity)
                                                    .setText(R.string.app_unusable_tip)
                                                    .setWrapContentWidth()
                                                    .setMainButtonText(R.string.accept)
                                                    .setMainButtonAction(new CommonDialog.OnActionListener() {
                                                        @Override
                                                        public void onAction(int action) {
                                                            // The guard stays set while the dialog is shown;
                                                            // pressing the button starts a check, and that check
                                                            // clears the guard when it completes.
                                                            checkUpgradeVersion();
                                                            mUpgradeDialog.dismiss();
                                                        }
                                                    }).show();
                                        } else {
                                            // With dialogs blocked by
                                            // setCanShowUpdateDialog(false), the command is
                                            // dropped and the guard cleared, so a later command
                                            // can run.
                                            mHasUpdateDialog = false;
                                        }
                                    } else {
                                        // Actions other than kCheckable and kUnusable do nothing
                                        // but clear the guard.
                                        mHasUpdateDialog = false;
                                    }
                                } catch (Throwable t) {
                                    BaseLog.e(TAG, "CommonDialog.createDialog fail:", t);
                                    mHasUpdateDialog = false;
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error in the stream clears the guard; a terminated RxJava
                                // subscription delivers no further commands.
                                mHasUpdateDialog = false;
                                BaseLog.d(TAG, "register AppVersionCommand error", throwable);
                            }
                        }
                );
    }

    private void checkUpgradeVersion() {
        VersionChecker.INSTANCE.getVersionUpdateInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VersionUpdateService.NewVersionInfo2>() {
                    @Override
                    public void call(VersionUpdateService.NewVersionInfo2 newVersionInfo2) {
                        // The fetched info is stored before DoUpdateCommand is posted, so whatever
                        // handles the command can read it.
                        VersionChecker.INSTANCE.setNewVersionInfo2(newVersionInfo2);
                        DoUpdateCommand.post();
                        mHasUpdateDialog = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        BaseLog.e(TAG, "Got new version :", e);
                        String message = e.getLocalizedMessage();
                        // On failure, a toast is shown only when the error has a non-empty
                        // localized message; the guard is cleared either way.
                        if (!TextUtils.isEmpty(message)) {
                            CommonToast.showLongToast(message);
                        }
                        mHasUpdateDialog = false;
                    }
                });
    }

    private void initAfterAgree() {
        // Does nothing when SmartDns has no host parser.
        ISmartHostParse smartHostParse = SmartDns.Instance.getHostParse();
        if (smartHostParse != null) {
            // Looks up the download and upload file-service hosts ahead of time, through the
            // SmartDns parser.
            smartHostParse.queryHostsIPs(new String[]{"download.files-service.example", "upload.files-service.example"});
        }
    }


    public void installApk(final String apkPath) {
        Activity act = getCurrentActivity();
        // The spinner cannot be cancelled and is shown only when an activity is resumed; the
        // install still goes ahead without one.
        if (act != null) {
            KProgressHUD hud = KProgressHUD.create(act)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setLabel(mApp.getResources().getString(R.string.installapk));
            hud.setCancellable(false);
            hud.show();
        }

        File file = new File(apkPath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        // On Android 7.0 and later, the APK is shared as a FileProvider content URI with a read
        // grant. The authority, package name plus ".fileprovider", must match a provider declared
        // in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0以上
            uri = FileProvider.getUriForFile(mApp, mApp.getPackageName() + ".fileprovider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The install intent is started through an alarm-driven PendingIntent rather than
        // directly.
        PendingIntent pendingIntent = PendingIntent.getActivity(mApp, 0, installIntent, 0);
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 0 is already past, so the alarm fires right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, 0L, pendingIntent);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The process quits with code 0 ten seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                quitApplication(0);
            }
        }, 10000);
    }


    public String getLoginName() {
        return session.getLoginName();
    }
}
