package com.yy.sdk.crashreport;

import android.content.Context;

import com.yy.sdk.crashreport.anr.AnrDetector;
import com.yy.sdk.crashreport.anr.AnrManager;
import com.yy.sdk.crashreport.anr.AnrTracesInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Entry of the crash-report SDK: the Builder sets the report URLs, init starts the uploader (and
 * the daily-active report), install catches crashes and ANRs. Reports carry a gzip copy of the
 * app's log file.
 */
public class LogCollector
{
  private static final String TAG = "LogCollector";
  /** Main-thread stack sampling period for the ANR report's main_stack.txt. */
  private static final long STACK_SAMPLE_MS = 100L;
  /** Files to send with every report besides the log; the app adds none. */
  private static final List<String> extraFiles = new ArrayList<String>();
  private static volatile String logFile;
  private static AnrManager anrManager;

  public static class Builder
  {
    private String crashUrl;
    private String anrUrl;
    private String feedbackUrl;
    private String dauUrl;

    public Builder setCrashUrl(String url)
    {
      crashUrl = url;
      return this;
    }

    public Builder setAnrUrl(String url)
    {
      anrUrl = url;
      return this;
    }

    public Builder setFeedbackUrl(String url)
    {
      feedbackUrl = url;
      return this;
    }

    public Builder setDauUrl(String url)
    {
      dauUrl = url;
      return this;
    }

    /** Hands the URLs set to the uploader; the ones left unset keep their defaults. */
    public void apply()
    {
      if (crashUrl != null)
        CrashUploader.setCrashUrl(crashUrl);
      if (anrUrl != null)
        CrashUploader.setAnrUrl(anrUrl);
      if (feedbackUrl != null)
        CrashUploader.setFeedbackUrl(feedbackUrl);
      if (dauUrl != null)
        CrashUploader.setDauUrl(dauUrl);
    }
  }

  public static void init(Context context, String appId, String channel)
  {
    AppInfo.init(context, appId, channel);
    CrashUploader.start(context);
    AnrTracesInfo.init(context, AppInfo.getCrashDir() + File.separator + "anr_traces.txt");
  }

  /** Catches uncaught exceptions and ANRs from now on, and uploads the ANR reports left over. */
  public static synchronized void install(Context context)
  {
    if (anrManager != null)
      return;
    CrashHandler.install();
    anrManager = new AnrManager(context, STACK_SAMPLE_MS);
    anrManager.uploadAll();
  }

  public static void setAnrListener(AnrDetector.AnrListener listener)
  {
    anrManager.setListener(listener);
  }

  public static void setLogFile(String path)
  {
    logFile = path;
  }

  /**
   * Packs the log file into a new gzip file in the crash dir and returns its path; "" when no log
   * file is set or it cannot be read.
   */
  public static String getLogPath()
  {
    String path = logFile;
    if ((path == null) || !new File(path).isFile())
      return "";
    String gzPath = AppInfo.getCrashDir() + File.separator + "log_" + System.currentTimeMillis() + ".gz";
    try
    {
      FileInputStream in = new FileInputStream(path);
      GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gzPath));
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; )
        out.write(buf, 0, n);
      in.close();
      out.close();
      return gzPath;
    }
    catch (Exception e)
    {
      Logger.logWarnWithThrowable(TAG, "gzip log failed", e);
      new File(gzPath).delete();
      return "";
    }
  }

  public static boolean hasExtraFiles()
  {
    return !extraFiles.isEmpty();
  }

  public static Collection<String> getExtraFiles()
  {
    return extraFiles;
  }

  public static void onReportUploaded()
  {
    Logger.info(TAG, "report uploaded");
  }
}
