package com.yy.sdk.crashreport;

import android.os.Build;

public class SystemInfoWriter
{
  /**
   * Builds the system section of the crash file from the crash type code and the app and device
   * fields. The text is written in one call at the end, so a failure while building it writes
   * nothing and is only logged.
   */
  public static void writeSystemInfo(int paramInt)
  {
    try
    {
      StringBuilder localStringBuilder = new StringBuilder(1024);
      localStringBuilder.append("system *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***").append("\n");
      localStringBuilder.append("Crash type: ").append(CrashInfo.CrashType.valueOf(paramInt).toString()).append("\n");
      localStringBuilder.append("Crash time: ").append(AppInfo.getCrashTime()).append("\n");
      localStringBuilder.append("App id: ").append(AppInfo.getAppId()).append("\n");
      localStringBuilder.append("App version: ").append(AppInfo.getAppVersion()).append("\n");
      localStringBuilder.append("OS version: ").append(AppInfo.getOsVersion()).append("\n");
      localStringBuilder.append("Crash version: ").append("2.3.43").append("\n");
      localStringBuilder.append("Current process: ").append(AppInfo.getCurrentProcess()).append("\n");
      localStringBuilder.append("Package name: ").append(AppInfo.getPackageName()).append("\n");
      localStringBuilder.append("Phone Brand: ").append(Build.BRAND).append("\n");
      localStringBuilder.append("Phone Model: ").append(AppInfo.getPhoneModel()).append("\n");
      CrashFileWriter.write("SystemInfo", localStringBuilder.toString(), false);
      return;
    }
    catch (Throwable localThrowable)
    {
      Logger.logErrorWithThrowable("SystemInfo", "writeSystemInfo error", localThrowable);
    }
  }
}
