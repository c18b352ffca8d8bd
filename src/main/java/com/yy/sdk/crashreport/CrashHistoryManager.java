package com.yy.sdk.crashreport;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Times of this app's latest crashes and ANRs (at most 10), kept in the crash dir so they outlive
 * the process; every report carries them.
 */
public enum CrashHistoryManager
{
  INSTANCE;

  private static final int MAX = 10;

  private File file()
  {
    return new File(AppInfo.getCrashDir(), "crash_history");
  }

  /** The earlier crash times in ms, oldest first, comma separated; "" when there were none. */
  public synchronized String getHistory()
  {
    File f = file();
    if (!f.exists())
      return "";
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(f));
      String line = in.readLine();
      in.close();
      return line == null ? "" : line.trim();
    }
    catch (Exception e)
    {
      Logger.logWarnWithThrowable("CrashHistory", "read history", e);
      return "";
    }
  }

  synchronized void add(long time)
  {
    String old = getHistory();
    List<String> times = new ArrayList<String>();
    if (old.length() > 0)
      times.addAll(Arrays.asList(old.split(",")));
    times.add(String.valueOf(time));
    while (times.size() > MAX)
      times.remove(0);
    try
    {
      FileWriter out = new FileWriter(file());
      out.write(TextUtils.join(",", times));
      out.close();
    }
    catch (Exception e)
    {
      Logger.logWarnWithThrowable("CrashHistory", "write history", e);
    }
  }
}
