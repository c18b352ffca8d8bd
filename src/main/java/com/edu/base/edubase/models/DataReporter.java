/*
 * Builds a report about the app and device (user feedback, error, ANR, end-of-class or hook),
 * gathers recent local log files, zips and uploads them, then posts the report with the uploaded
 * log's URL. The private constructor fills the app, build, device, login and network fields, and
 * the static factories set the type and any type-specific fields. post() saves the report as JSON
 * in SharedConfig before sending it and clears that copy only after a post that carries a log URL.
 * This lets rePostLastUncompleted send a leftover report later. reportIfAnrDetected checks the
 * system ANR traces file and reports it at most once per modification time, and only when the file
 * names this app's package.
 */
package com.edu.base.edubase.models;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.utils.IoUtils;
import com.edu.base.base.utils.ScreenUtils;
import com.edu.base.base.utils.UnixDateTimeDeSerializer;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.managers.FileUpDownManager;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.edu.base.edubase.utils.NetworkHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DataReporter {

    private static final String TAG = "DataReporter";

    /**
     * Shared Gson, built lazily by getAdapterGson; being static, it is not part of a serialized
     * report.
     */
    @Expose(serialize = false, deserialize = false)
    private static Gson gson;

    /**
     * Report kinds, each tied to an integer code; getAdapterGson registers IntEnumAdapter for this
     * type, and codeOf and getCode carry its access annotations.
     */
    public enum Type {
        UserFeedback(10),
        ConditionReport(20),
        ErrorReport(21),
        EndClassReport(22),
        AnrReport(23),
        HookReport(30);

        private int mCode;
        /**
         * Reverse lookup from code to constant, filled once by the static block below.
         */
        private static final Map<Integer, Type> codeMap = new HashMap<Integer, Type>();

        static {
            for (Type type : Type.values()) {
                codeMap.put(type.getCode(), type);
            }
        }

        Type(int code) {
            mCode = code;
        }

        /**
         * Returns null for a code that no constant uses; for example, codeOf(22) gives
         * EndClassReport while codeOf(24) gives null.
         */
        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
        public static Type codeOf(int code) {
            return codeMap.get(code);
        }

        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
        public int getCode() {
            return mCode;
        }
    }

    /**
     * app唯一标识
     */
    @SerializedName("appName")
    private String mAppId;

    /**
     * 异常原因
     */
    @SerializedName("cause")
    private int mCause = 0;

    /**
     * 消息类型
     */
    @SerializedName("type")
    private Type mType;

    /**
     * 客户端版本号
     */
    @SerializedName("versionName")
    private String mVersionName;

    /**
     * 客户端版本标识
     */
    @SerializedName("versionCode")
    private int mVersionCode;

    /**
     * 市场渠道
     */
    @SerializedName("channel")
    private String mChannel;

    /**
     * 操作系统
     */
    @SerializedName("osType")
    private int mOsType;

    /**
     * 操作系统版本号
     */
    @SerializedName("osVersion")
    private String mOsVersion;

    /**
     * 客户端设备名称
     */
    @SerializedName("deviceModel")
    private String mDeviceModel;

    /**
     * 设备号
     */
    @SerializedName("deviceId")
    private String mDeviceId;

    /**
     * 登录名
     */
    @SerializedName("reserve2")
    private String mMobile;

    /**
     * 错误提交时间
     */
    @SerializedName("reportTime")
    private DateTime mReportTime;

    /**
     * 反馈内容
     */
    @SerializedName("feedback")
    private String mFeedback;

    /**
     * 错误日志
     */
    @SerializedName("reserve1")
    private String mLogInfo;

    /**
     * 日志远程地址
     */
    @SerializedName("log")
    private String mLogUrl;

    /**
     * 对话ID
     */
    @SerializedName("reserve3")
    private String mConvId;

    /**
     * 网络类型
     */
    @SerializedName("reserve4")
    private String mNetworkType;

    /**
     * 保留
     */
    @SerializedName("reserve5")
    private String mReserve5;

    /**
     * 保留
     */
    @SerializedName("reserve6")
    private String mReserve6;

    /**
     * SharedConfig key holding the lastModified time of the last traces file that
     * reportIfAnrDetected examined.
     */
    private static final String LAST_ANR_TRACES_KEY = "LAST_ANR_TRACES_KEY";

    /**
     * Matches every file name; used to write the list of all log files.
     */
    private static final Pattern ALL_LOG_PATTERN = Pattern.compile("^.*");
    private static final Pattern APP_LOG_PATTERN = Pattern.compile("^.+\\.app\\.log$");
    private static final Pattern YYSDK_LOG_PATTERN = Pattern.compile("^yysdk-yym.+\\.txt$");
    private static final Pattern YYSDK_BAK_LOG_PATTERN = Pattern.compile("^yysdk-yym.+\\.bak$");
    /**
     * Unlike the anchored patterns above, the Thunder, MediaSDK and Hydra patterns are used with
     * find(), so they match anywhere in a file name.
     */
    private static final Pattern YYLIVESDK_LOG_PATTERN = Pattern.compile("Thunder.+\\.txt");
    private static final Pattern AGORALIVESDK_1_LOG_PATTERN = Pattern.compile("^agorasdk.+\\.log");
    private static final Pattern AGORALIVESDK_LOG_PATTERN = Pattern.compile("^agorasdk+\\.log");
    private static final Pattern MEDIALIVESDK_LOG_PATTERN = Pattern.compile("MediaSDK\\.log");
    private static final Pattern HYDRASDK_LOG_PATTERN = Pattern.compile("Hydra\\.log");
    private static final Pattern HYDRASDK_LOCAL_LOG_PATTERN = Pattern.compile("HydraLocal\\.log");

    /**
     * Holds the JSON of the report being posted; post writes it, and it is removed only after a
     * successful post with a log URL.
     */
    private static final String UNCOMPLETED_DATE_REPORT_PREF_KEY = "UNCOMPLETED_DATE_REPORT_PREF_KEY";

    /**
     * System ANR traces file, read to check which app it belongs to and attached to ANR reports.
     */
    private static final String ANR_FILE_PATH = "/data/anr/traces.txt";

    public static final int OS_TYPE_ANDROID = 1;

    /**
     * Captures app, build, device, login name, server time and network class at construction, so a
     * report describes the moment it was created rather than the moment it is posted.
     */
    private DataReporter(Type type) {
        CommonApplication app = BaseSharedObjects.INSTANCE.getApplication();
        mType = type;
        mAppId = app.getAppId();
        mVersionName = app.getVersionName();
        mVersionCode = app.getVersionCode();
        mChannel = app.getMarketChannel();
        mOsType = OS_TYPE_ANDROID;
        mOsVersion = Build.VERSION.RELEASE;
        mDeviceModel = Build.MODEL;
        mDeviceId = BaseSharedObjects.INSTANCE.getDeviceInfo().getDeviceId();
        mMobile = BaseSharedObjects.INSTANCE.getLoginName();
        mReportTime = BaseModelHelper.getCurrentServerTime();
        setNetworkTypeName(NetworkHelper.getNetworkClass(app).toString());
    }

    public static DataReporter errorReporter(String feedback) {
        DataReporter reporter = new DataReporter(Type.ErrorReport);
        reporter.setFeedback(feedback);
        return reporter;
    }

    public static DataReporter newFeedback(String feedback) {
        DataReporter reporter = new DataReporter(Type.UserFeedback);
        reporter.setFeedback(feedback);
        return reporter;
    }

    public static DataReporter newHookReporter(String feedback, String convId) {
        DataReporter reporter = new DataReporter(Type.HookReport);
        reporter.setFeedback(feedback);
        reporter.setConvId(convId);
        return reporter;
    }

    public static DataReporter newAnrReport() {
        DataReporter reporter = new DataReporter(Type.AnrReport);
        reporter.setFeedback("ANR auto report");
        return reporter;
    }

    /**
     * Uses the given time instead of the server time, and puts a JSON string in reserve6 with
     * deviceType set to pad or phone by ScreenUtils.isPad, plus the screen size.
     */
    public static DataReporter newEndClassReporter(String feedback, String convId, DateTime time) {
        DataReporter reporter = new DataReporter(Type.EndClassReport);
        reporter.setFeedback(feedback);
        reporter.setConvId(convId);
        reporter.setReportTime(time);
        reporter.setReserve6("{\"deviceType\":\""+(ScreenUtils.isPad(BaseSharedObjects.INSTANCE.getApplication().getApplicationContext())?"pad":"phone")+"\",\"screenSize\":\""+ ScreenUtils.getScreenSize(BaseSharedObjects.INSTANCE.getApplication().getApplicationContext())+"\"}");
        return reporter;
    }

    /**
     * Built on first call and cached; the Type and DateTime adapters are needed both to save a
     * report and to restore it in rePostLastUncompleted.
     */
    public static Gson getAdapterGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Type.class, new IntEnumAdapter())
                    .registerTypeAdapter(DateTime.class, new UnixDateTimeDeSerializer()).create();
        }
        return gson;
    }

    /**
     * Only the SharedConfig write happens at once, so an interrupted post can still be resent;
     * nothing else runs until the returned Observable is subscribed. Subscribing collects and zips
     * logs on the io scheduler, uploads the zip, posts this object through MiscManager and emits
     * its Response.
     */
    public Observable<Response> post(Application app) {
        SharedConfig.getInstance().putString(UNCOMPLETED_DATE_REPORT_PREF_KEY, getAdapterGson().toJson(this));
        final long startTime = System.currentTimeMillis();
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                List<String> filesToUpload = collectUploadFiles(app);
                String logPath = null;
                // Zipping is skipped when no file was collected, which leaves logPath null.
                if (!filesToUpload.isEmpty()) {
                    String zipFile = IoUtils.createCacheFilePath(app, "zip");
                    // A zipFiles result of 0 counts as failure: the message goes into mLogInfo and
                    // logPath stays null, so the report is still posted without a log.
                    if (IoUtils.zipFiles(filesToUpload, zipFile) == 0) {
                        mLogInfo = String.format("Zip log to [%s] failed", zipFile);
                        BaseLog.e(TAG, mLogInfo);
                        AppLogUploadManager.shareInstance().errorLog(TAG, mLogInfo, 0);
                    } else {
                        logPath = zipFile;
                    }
                }
                subscriber.onNext(logPath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String logZipFile) {
                        // Without a zip, a null URL is passed on so the report is still posted;
                        // otherwise mLogInfo records the zip's size before the upload to the
                        // configured log bucket.
                        if (TextUtils.isEmpty(logZipFile)){
                            return Observable.just(null);
                        }else {
                            mLogInfo = String.valueOf(IoUtils.getFileSize(logZipFile));
                            return FileUpDownManager.getInstance().uploadFile2(logZipFile, BaseModelHelper.getBizConfigs().getLogBucket());
                        }
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
                    // Any upstream error, including a failed upload, becomes a null URL with the
                    // error text in mLogInfo, so the report itself is still sent.
                    @Override
                    public Observable<? extends String> call(Throwable throwable) {
                        mLogInfo = String.format("Up failed, err:%s",
                                throwable == null ? "" : throwable.toString());
                        BaseLog.e(TAG, "Upload log failed", throwable);
                        generateElkStatistics(startTime, 1, mLogInfo);
                        return Observable.just(null);
                    }
                })
                .flatMap(new Func1<String, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(String logUrl) {
                        // mLogUrl is set before reportFeedback receives this object.
                        mLogUrl = logUrl;
                        generateElkStatistics(startTime, 0, null);
                        return MiscManager.getInstance().reportFeedback(DataReporter.this);
                    }
                })
                .doOnNext(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // The saved copy is cleared only when a log URL was attached. A report
                        // posted without logs stays in SharedConfig and is sent again by
                        // rePostLastUncompleted.
                        if (!TextUtils.isEmpty(mLogUrl)) {
                            BaseLog.i(TAG, "DataReport post success");
                            SharedConfig.getInstance().remove(UNCOMPLETED_DATE_REPORT_PREF_KEY);
                        } else {
                            BaseLog.w(TAG, "DataReport posted but no log, will repost on next time");
                        }
                    }
                });
    }

    /**
     * Builds a statistics entry for the log-upload action covering startTime to now with the given
     * status, and attaches as its message the JSON of the log URL, error text, feedback and type
     * name (for example "AnrReport"). post passes 1 on an upload error and 0 when the posting step
     * starts.
     */
    private void generateElkStatistics(long startTime, int status, String errcode){
        AppLogUploadManager.DetailStatisticContent statisticLog = AppLogUploadManager.shareInstance().generateStaticsLog(AppLogUploadManager.MODULE_REPORT, AppLogUploadManager.ACTION_LESSON_UPLOADLOGFILE, startTime, System.currentTimeMillis(), status);
        UploadLogMsg msg = new UploadLogMsg();
        msg.url = mLogUrl;
        msg.error = errcode;
        msg.feedback = mFeedback;
        msg.cause = mType.toString();
        statisticLog.setMsg(new Gson().toJson(msg));
    }

    /**
     * Resends a report left in SharedConfig by an earlier post and tags it "Repost" in reserve5.
     * The restored object keeps its saved fields, including the report time, but post gathers the
     * logs present now and overwrites the saved JSON with the tagged copy.
     */
    public static void rePostLastUncompleted(Application app) {
        String lastUncompletedDataReport = SharedConfig.getInstance().getString(UNCOMPLETED_DATE_REPORT_PREF_KEY, "");
        if (!TextUtils.isEmpty(lastUncompletedDataReport)) {
            BaseLog.d(TAG, String.format("Repost uncompleted data report: %s",
                    lastUncompletedDataReport));
            DataReporter dataReporter = getAdapterGson().fromJson(lastUncompletedDataReport, DataReporter.class);
            if (dataReporter != null) {
                dataReporter.setReserve5("Repost");
                dataReporter.post(app).subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        BaseLog.d(TAG, "Repost data report success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "Repost data report failed", throwable);
                    }
                });
            }
        } else {
            BaseLog.d(TAG, "No uncompleted data report");
        }
    }

    /**
     * 如果检测到anr，主动上传日志
     */
    public static void reportIfAnrDetected() {
        SharedConfig sharedConfig = SharedConfig.getInstance();
        long lastReportTime = sharedConfig.getLong(LAST_ANR_TRACES_KEY, 0);
        File anrTraces = new File(ANR_FILE_PATH);
        if (!anrTraces.exists()) {
            BaseLog.d(TAG, "reportAnr: skip, no anr traces file");
            return;
        }

        // Equal times mean this same traces file was already examined.
        if(lastReportTime == anrTraces.lastModified()){
            BaseLog.d(TAG, "reportAnr: skip, anr traces is processed");
            return;
        }

        // Matching files are reported asynchronously; this method returns without waiting for the
        // upload.
        if (isMyAnrTracesFile(anrTraces, BaseSharedObjects.INSTANCE.getApplication())) {
            BaseLog.d(TAG, "reportAnr: new anr file detected, start report");
            newAnrReport().post(BaseSharedObjects.INSTANCE.getApplication())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            BaseLog.i(TAG, "Auto report when detected anr success");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            BaseLog.e(TAG, "Auto report when detected anr failed", throwable);
                        }
                    });
        } else {
            BaseLog.d(TAG, "reportAnr: skip, file is not mine");
        }

        // The time is stored after either branch, so a given traces file is checked and reported
        // once; a missing file leaves the stored value unchanged.
        sharedConfig.putLong(LAST_ANR_TRACES_KEY, anrTraces.lastModified());
    }

    /**
     * 在anr文件的前5行内查找 "Cmd line: 包名"
     * 大小写敏感
     *
     * @param anr traces 文件
     * @param app app
     * @return 判斷拋出 anr 是否為當前 app
     */
    private static boolean isMyAnrTracesFile(File anr, Application app) {
        try {
            // The pattern is anchored at both ends, so a matching line holds only the Cmd line
            // prefix followed by text matching the package name.
            Pattern cmdLinePattern = Pattern.compile(String.format("^Cmd line: %s$",
                    app.getPackageName()));
            BufferedReader buffReader = new BufferedReader(new FileReader(anr));
            String line;
            int lineNo = 0;
            // lineNo stops the scan once five lines have been checked; read errors fall to the
            // catch and give false.
            while ((line = buffReader.readLine()) != null && lineNo < 5) {
                lineNo++;
                if (cmdLinePattern.matcher(line).find()) {
                    buffReader.close();
                    return true;
                }
            }
            buffReader.close();
        } catch (Exception e) {
            BaseLog.e(TAG, "Read anr traces file error", e);
        }
        return false;
    }

    /**
     * Upload list order: the traces file for ANR reports, a file listing every log path, then the
     * newest few files of each log kind, for example up to two app logs and one Thunder log.
     */
    private List<String> collectUploadFiles(Application app) {
        List<String> result = new ArrayList<String>();

        // 如果是 anr 日志
        if (getType() == Type.AnrReport) {
            result.add(ANR_FILE_PATH);
        }
        result.add(collectLogDirListFile(app));
        result.addAll(collectRecentLogFiles(APP_LOG_PATTERN, 2));
        result.addAll(collectRecentThirdPartyLogFiles(YYLIVESDK_LOG_PATTERN, 1, "yyliveLog/logs"));
        result.addAll(collectRecentThirdPartyLogFiles(AGORALIVESDK_LOG_PATTERN, 1, "agoraLog"));
        result.addAll(collectRecentThirdPartyLogFiles(AGORALIVESDK_1_LOG_PATTERN, 2, "agoraLog"));
        result.addAll(collectRecentThirdPartyLogFiles(MEDIALIVESDK_LOG_PATTERN, 2, "mediaLog"));
        result.addAll(collectRecentThirdPartyLogFiles(HYDRASDK_LOG_PATTERN, 2, "HydraLog"));
        result.addAll(collectRecentThirdPartyLogFiles(HYDRASDK_LOCAL_LOG_PATTERN, 2, "HydraLog"));

        return result;
    }

    /**
     * Writes the absolute path of every log file BaseLog finds into a new cache file, one path per
     * line, and returns that file's path. It returns null on IOException and passes through a null
     * from createCacheFilePath.
     */
    private String collectLogDirListFile(Application app) {
        final int BUFF_SIZE = 65536;
        try {
            String logListFile = IoUtils.createCacheFilePath(app, "list");
            if (logListFile != null) {
                List<String> logFiles = collectRecentLogFiles(ALL_LOG_PATTERN, Integer.MAX_VALUE);
                // Opened in append mode with a 64 KB buffer.
                BufferedWriter fileWriter = new BufferedWriter(new FileWriter(logListFile, true), BUFF_SIZE);
                for (String logFile : logFiles) {
                    fileWriter.write(logFile + "\n");
                }
                fileWriter.flush();
                fileWriter.close();
            }
            return logListFile;
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * Returns up to maxCount absolute paths, newest first; an empty list when BaseLog returns
     * null.
     */
    private List<String> collectRecentLogFiles(Pattern filter, int maxCount) {
        List<String> result = new ArrayList<String>();
        // Find log files, newest first by last modified time.
        File[] files = BaseLog.getRecentLogFiles(filter);

        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // Compares modification times in whole seconds, newer first. With f1 at 5000
                    // ms and f2 at 2000 ms, (2000-5000)/1000 = -3, so f1 sorts first; times less
                    // than a second apart compare equal.
                    return (int) ((f2.lastModified() - f1.lastModified()) / 1000);
                }
            });

            for (int i = 0; i < files.length && i < maxCount; ++i) {
                result.add(files[i].getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Same selection as collectRecentLogFiles, but over the given folder under the base log
     * directory.
     */
    private List<String> collectRecentThirdPartyLogFiles(Pattern filter, int maxCount, final String folder) {
        List<String> result = new ArrayList<String>();
        // Find log files, newest first by last modified time.
        File[] files = getRecentThirdPartyLogFiles(filter, folder);

        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return (int) ((f2.lastModified() - f1.lastModified()) / 1000);
                }
            });

            for (int i = 0; i < files.length && i < maxCount; ++i) {
                result.add(files[i].getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Returns null if the folder cannot be created; otherwise it returns the files whose names the
     * pattern finds, or null if listFiles fails.
     */
    public static File[] getRecentThirdPartyLogFiles(final Pattern filter,final String folder) {
        File logDir = getThirdPartyLogDir(folder);
        if (logDir == null) {
            return null;
        }
        return logDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                return filter.matcher(fileName).find();
            }
        });
    }

    /**
     * Creates the folder when it is absent and returns null only if that creation fails.
     */
    public static File getThirdPartyLogDir(String folder) {
        File logDir = new File(getThirdPartyLogPath(folder));
        if (!logDir.exists()) {
            Log.i(TAG, "create log folder at: " + logDir.getAbsolutePath());
            if (!logDir.mkdirs()) {
                Log.w(TAG, "create log folder failed.");
                return null;
            }
        }
        return logDir;
    }

    /**
     * A null folder gives the base log directory; "agoraLog" gives the base directory followed by
     * a separator and agoraLog.
     */
    public static String getThirdPartyLogPath(String folder) {
        if(folder == null){
            return getBaseLogDirectoryPath();
        }else{
            return getBaseLogDirectoryPath() + File.separator + folder;
        }
    }

    /**
     * The base is a "log" folder inside the app's external files location.
     */
    public static String getBaseLogDirectoryPath() {
        return ExternalStorageHelper.getAppExternalFile() + File.separator + "log";
    }

    public String getAppId() {
        return mAppId;
    }

    public int getCause() {
        return mCause;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getConvId() {
        return mConvId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getFeedback() {
        return mFeedback;
    }

    /**
     * After post this holds the zip failure message, the zip's size or the upload error text.
     */
    public String getLogInfo() {
        return mLogInfo;
    }

    /**
     * Null until post's upload step sets it, and it stays null when no log was uploaded.
     */
    public String getLogUrl() {
        return mLogUrl;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getNetworkTypeName() {
        return mNetworkType;
    }

    public int getOsType() {
        return mOsType;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public DateTime getReportTime() {
        return mReportTime;
    }

    public String getReserve5() {
        return mReserve5;
    }

    public String getReserve6() {
        return mReserve6;
    }

    public Type getType() {
        return mType;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setCause(int cause) {
        mCause = cause;
    }

    public void setConvId(String convId) {
        mConvId = convId;
    }

    public void setFeedback(String feedback) {
        mFeedback = feedback;
    }

    public void setLogUrl(String logUrl) {
        mLogUrl = logUrl;
    }

    public void setNetworkTypeName(String networkType) {
        mNetworkType = networkType;
    }

    public void setReportTime(DateTime reportTime) {
        mReportTime = reportTime;
    }

    /**
     * rePostLastUncompleted uses this to tag resent reports with "Repost".
     */
    public void setReserve5(String reserve5) {
        mReserve5 = reserve5;
    }

    public void setReserve6(String reserve6) {
        mReserve6 = reserve6;
    }

    /**
     * collectUploadFiles reads the type when post runs, so setting AnrReport before posting adds
     * the traces file; fields filled by the constructor stay unchanged.
     */
    public void setType(Type type) {
        mType = type;
    }
}
