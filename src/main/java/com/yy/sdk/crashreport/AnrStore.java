package com.yy.sdk.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps reports that are not yet delivered, one serialized file per crash id in the folder
 * dbName under the app's files dir, so that a later start can upload them again.
 */
public class AnrStore<T extends BaseCrashInfo>
{
  private final File dir;

  public AnrStore(Context context, String dbName)
  {
    dir = new File(context.getFilesDir(), dbName);
    dir.mkdirs();
  }

  public synchronized void add(T info)
  {
    try
    {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, info.crashId)));
      out.writeObject(info);
      out.close();
    }
    catch (Exception e)
    {
      Logger.logErrorWithThrowable("AnrStore", "add " + info.crashId, e);
    }
  }

  @SuppressWarnings("unchecked")
  public synchronized List<T> getAll()
  {
    List<T> all = new ArrayList<T>();
    File[] files = dir.listFiles();
    if (files == null)
      return all;
    for (File file : files)
    {
      try
      {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        all.add((T)in.readObject());
        in.close();
      }
      catch (Exception e)
      {
        Logger.logWarnWithThrowable("AnrStore", "unreadable record " + file.getName() + ", dropped", e);
        file.delete();
      }
    }
    return all;
  }

  public synchronized void remove(String crashId)
  {
    new File(dir, crashId).delete();
  }
}
