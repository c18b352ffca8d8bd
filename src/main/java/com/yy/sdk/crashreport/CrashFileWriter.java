package com.yy.sdk.crashreport;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the sections of the crash log (system info, threads, exception) into one file per crash,
 * named after the time prepareCrashInfo stamped.
 */
public class CrashFileWriter
{
  public static String getCrashLogPath()
  {
    return AppInfo.getCrashDir() + File.separator + "crashinfo_" + AppInfo.crashTimeMillis + ".txt";
  }

  /** append false starts the file afresh; the first section of a crash passes false. */
  public static synchronized void write(String section, String text, boolean append)
  {
    try
    {
      FileOutputStream out = new FileOutputStream(getCrashLogPath(), append);
      out.write((text + "\n").getBytes("UTF-8"));
      out.close();
    }
    catch (Exception e)
    {
      Logger.logErrorWithThrowable("CrashFileWriter", "write " + section + " failed", e);
    }
  }
}
