package com.yy.sdk.crashreport;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One report: its id (which also names its zip), the crash history at that time, the report JSON
 * (crashData) and the files that go with it. Serializable, since AnrStore keeps reports on disk.
 */
public class BaseCrashInfo implements Serializable
{
  public String crashId;
  public String history;
  public String crashData;
  public List<String> filePaths = new ArrayList<String>();

  public void deleteFiles(List<String> paths)
  {
    for (String path : paths)
      if (path != null)
        new File(path).delete();
  }
}
