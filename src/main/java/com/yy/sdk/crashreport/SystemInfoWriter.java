/*
 * Builds a plain-text block of crash, app and device facts, one "Label: value" line each under a
 * separator line, and writes it through CrashFileWriter under the name SystemInfo.
 */
package com.yy.sdk.crashreport;

import android.os.Build;

public class SystemInfoWriter
{
  public static void writeSystemInfo(int crashType)
  {
    try
    {
      StringBuilder sb = new StringBuilder(1024);
      sb.append("system *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***").append("\n");
      sb.append("Crash type: ").append(CrashInfo.CrashType.valueOf(crashType).toString()).append("\n");
      sb.append("Crash time: ").append(AppInfo.getCrashTime()).append("\n");
      sb.append("App id: ").append(AppInfo.getAppId()).append("\n");
      sb.append("App version: ").append(AppInfo.getAppVersion()).append("\n");
      sb.append("OS version: ").append(AppInfo.getOsVersion()).append("\n");
      sb.append("Crash version: ").append("2.3.43").append("\n");
      sb.append("Current process: ").append(AppInfo.getCurrentProcess()).append("\n");
      sb.append("Package name: ").append(AppInfo.getPackageName()).append("\n");
      sb.append("Phone Brand: ").append(Build.BRAND).append("\n");
      sb.append("Phone Model: ").append(AppInfo.getPhoneModel()).append("\n");
      CrashFileWriter.write("SystemInfo", sb.toString(), false);
      return;
    }
    catch (Throwable t)
    {
      // Any Throwable, whether from the crashType lookup, the AppInfo getters or the write, is
      // logged and not rethrown, so the caller carries on without the block.
      Logger.logErrorWithThrowable("SystemInfo", "writeSystemInfo error", t);
    }
  }
}
