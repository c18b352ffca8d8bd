package com.yy.sdk.crashreport;

import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The uncaught-exception path: writes the crash log, then reports the crash (stage 1: the report
 * with the stack as errorInfo; stage 2: the report with its files zipped) and waits for both posts
 * before it returns, so the app's own handler may then end or restart the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  private static final String TAG = "CrashHandler";
  /** Longest wait for the posts (the uploader allows 3 s to connect, 5 s to write, 3 s to read). */
  private static final long UPLOAD_WAIT_MS = 15000L;

  static void install()
  {
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    try
    {
      final CrashInfo info = new CrashInfo();
      info.crashId = AppInfo.newCrashId();
      info.history = CrashHistoryManager.INSTANCE.getHistory();
      info.crashData = AppInfo.buildCrashData(info.crashId, CrashInfo.CrashType.JAVA_CRASH.toString(), System.currentTimeMillis(), String.valueOf(ex), 0);
      AppInfo.prepareCrashInfo();
      writeCrashInfo(CrashInfo.CrashType.JAVA_CRASH.code);
      String stack = Log.getStackTraceString(ex);
      CrashFileWriter.write("Exception", "exception *** thread: " + (thread == null ? "unknown" : thread.getName()) + "\n" + stack, true);
      String logPath = LogCollector.getLogPath();
      if (logPath.length() > 0)
        info.filePaths.add(logPath);
      info.filePaths.add(CrashFileWriter.getCrashLogPath());

      final CountDownLatch done = new CountDownLatch(2);
      CrashUploader.reportCrash(info, stack, new CrashUploader.UploadCallback()
      {
        @Override
        public void onUploadResult(String url, boolean ret, int code, String msg)
        {
          Logger.logInfo(TAG, "crash " + info.crashId + " report, success: " + ret + ", code: " + code);
          done.countDown();
        }
      });
      CrashUploader.reportCrashWithFiles(info, "2", info.filePaths, new CrashUploader.UploadCallback()
      {
        @Override
        public void onUploadResult(String url, boolean ret, int code, String msg)
        {
          Logger.logInfo(TAG, "crash " + info.crashId + " files, success: " + ret + ", code: " + code);
          new File(CrashUploader.zipPathWithSuffix(info.crashId, "2")).delete();
          if (ret && (code == 200 || code == 201))
          {
            info.deleteFiles(info.filePaths);
            LogCollector.onReportUploaded();
          }
          done.countDown();
        }
      });
      done.await(UPLOAD_WAIT_MS, TimeUnit.MILLISECONDS);
    }
    catch (Throwable t)
    {
      Logger.logErrorWithThrowable(TAG, "crash report failed", t);
    }
  }

  /**
   * Starts the crash log of the crash that prepareCrashInfo stamped: the system section, then the
   * stacks of all threads.
   */
  public static void writeCrashInfo(int crashType)
  {
    SystemInfoWriter.writeSystemInfo(crashType);
    StringBuilder sb = new StringBuilder("threads *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n");
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
    {
      sb.append('"').append(entry.getKey().getName()).append("\" ").append(entry.getKey().getState()).append('\n');
      for (StackTraceElement element : entry.getValue())
        sb.append("\tat ").append(element).append('\n');
    }
    CrashFileWriter.write("Threads", sb.toString(), true);
  }
}
