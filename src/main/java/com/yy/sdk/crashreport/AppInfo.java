/*
 * Holds app and device facts in static fields that init fills, and builds the JSON of crash and
 * daily-active reports from them. init must come first: getPackageName, getCrashDir, getDauData
 * and baseJson read context, which is null before it. prepareCrashInfo stamps crashTimeMillis.
 * getCrashTime and CrashFileWriter's log name then read that time, and it is added to the crash
 * history that buildCrashData embeds. Both JSON builders start from baseJson's shared fields and
 * return "{}" when building throws.
 */
package com.yy.sdk.crashreport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.yy.sdk.crashreport.storage.AppFileManager;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * App, device and crash-time facts for every report. LogCollector.init fills it once per process.
 */
public class AppInfo
{
  /**
   * Holds the application context when ctx has one, so a passed activity is not the one kept.
   */
  private static Context context;
  /**
   * These start empty, and init maps a null id or channel to empty, so appId and channel are never
   * null.
   */
  private static String appId = "";
  private static String channel = "";
  private static String appVersion = "";
  private static String process = "";
  /** Time of the crash being written, set by prepareCrashInfo; names the crash log file too. */
  static long crashTimeMillis;

  static void init(Context ctx, String id, String marketChannel)
  {
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    appId = id == null ? "" : id;
    channel = marketChannel == null ? "" : marketChannel;
    try
    {
      // If the lookup throws, appVersion keeps its old value, which is empty on a first init.
      appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      Logger.logWarn("AppInfo", "no package info: " + e);
    }
    // Runs after context is set, since the older-API path reads it.
    process = readProcessName();
  }

  private static String readProcessName()
  {
    // From API 28 the framework names the process. Before that, the running processes are searched
    // for this pid, and the package name is the fallback when the list is missing or has no match.
    if (Build.VERSION.SDK_INT >= 28)
      return Application.getProcessName();
    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    if ((am != null) && (am.getRunningAppProcesses() != null))
      for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
        if (info.pid == Process.myPid())
          return info.processName;
    return context.getPackageName();
  }

  public static String getAppId()
  {
    return appId;
  }

  public static String getAppVersion()
  {
    return appVersion;
  }

  public static String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  public static String getPhoneModel()
  {
    return Build.MODEL;
  }

  public static String getPackageName()
  {
    return context.getPackageName();
  }

  public static String getCurrentProcess()
  {
    return process;
  }

  /** The process name made fit for a file name, e.g. "com.app:push" gives "com.app_push". */
  public static String getProcessTag()
  {
    return process.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  public static String getCrashDir()
  {
    // Created if absent, so callers can write into the returned path at once.
    File dir = AppFileManager.getInstance(context).getDir("crashreport", false);
    if (!dir.exists())
      dir.mkdirs();
    return dir.getAbsolutePath();
  }

  public static String newCrashId()
  {
    // Random on each call; the id also names the report's AnrStore file and zip.
    return UUID.randomUUID().toString();
  }

  /** Starts a crash record: stamps its time and adds it to the crash history. */
  public static void prepareCrashInfo()
  {
    crashTimeMillis = System.currentTimeMillis();
    CrashHistoryManager.INSTANCE.add(crashTimeMillis);
  }

  public static String getCrashTime()
  {
    // Locale.US keeps the digits ASCII while the default time zone applies; before any
    // prepareCrashInfo, the value 0 gives the epoch in local time.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(crashTimeMillis));
  }

  /** The report JSON of one crash or ANR; the uploader sends it encoded in the "data" field. */
  public static String buildCrashData(String crashId, String crashType, long time, String msg, int dumpFlag)
  {
    try
    {
      JSONObject json = baseJson();
      json.put("crashId", crashId);
      json.put("crashType", crashType);
      json.put("crashTime", time);
      json.put("crashMsg", msg);
      json.put("dump", dumpFlag);
      // Read when the JSON is built: CrashHandler builds the data before prepareCrashInfo, so the
      // history there lacks the current crash.
      json.put("history", CrashHistoryManager.INSTANCE.getHistory());
      return json.toString();
    }
    catch (Exception e)
    {
      Logger.logErrorWithThrowable("AppInfo", "buildCrashData", e);
      return "{}";
    }
  }

  /** The daily-active report: who runs which app build on which device, and when. */
  public static String getDauData()
  {
    try
    {
      JSONObject json = baseJson();
      // ANDROID_ID serves as guid; when it is null, put drops the key, so guid is then missing.
      json.put("guid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      json.put("time", System.currentTimeMillis());
      return json.toString();
    }
    catch (Exception e)
    {
      Logger.logErrorWithThrowable("AppInfo", "getDauData", e);
      return "{}";
    }
  }

  private static JSONObject baseJson() throws Exception
  {
    JSONObject json = new JSONObject();
    json.put("appId", appId);
    json.put("appVersion", appVersion);
    json.put("channel", channel);
    json.put("packageName", getPackageName());
    json.put("process", process);
    json.put("sysVersion", getOsVersion());
    json.put("model", getPhoneModel());
    json.put("sdkVersion", "2.3.43");
    return json;
  }
}
