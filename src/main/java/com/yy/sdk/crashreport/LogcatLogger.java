/*
 * Forwards each LogSink call straight to android.util.Log at the matching level, passing the
 * throwable when one is given, so the output appears in logcat under the caller's tag.
 */
package com.yy.sdk.crashreport;

import android.util.Log;

class LogcatLogger
  implements LogSink
{
  @Override
  public void logDebug(String tag, String msg)
  {
    Log.d(tag, msg);
  }

  @Override
  public void logInfoWithThrowable(String tag, String msg, Throwable t)
  {
    Log.i(tag, msg, t);
  }

  @Override
  public void logInfo(String tag, String msg)
  {
    Log.i(tag, msg);
  }

  @Override
  public void logWarnWithThrowable(String tag, String msg, Throwable t)
  {
    Log.w(tag, msg, t);
  }

  @Override
  public void logWarn(String tag, String msg)
  {
    Log.w(tag, msg);
  }

  @Override
  public void logErrorWithThrowable(String tag, String msg, Throwable t)
  {
    Log.e(tag, msg, t);
  }

  @Override
  public void logError(String tag, String msg)
  {
    Log.e(tag, msg);
  }
}
