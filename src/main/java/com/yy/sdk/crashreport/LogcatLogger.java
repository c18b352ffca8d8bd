package com.yy.sdk.crashreport;

import android.util.Log;

/**
 * Forwards each LogSink call to android.util.Log at the matching level, passing tag and message
 * unchanged; the throwable variants also print the stack trace.
 */
class LogcatLogger
  implements LogSink
{
  @Override
  public void logDebug(String paramString1, String paramString2)
  {
    Log.d(paramString1, paramString2);
  }

  @Override
  public void logInfoWithThrowable(String paramString1, String paramString2, Throwable paramThrowable)
  {
    Log.i(paramString1, paramString2, paramThrowable);
  }

  @Override
  public void logInfo(String paramString1, String paramString2)
  {
    Log.i(paramString1, paramString2);
  }

  @Override
  public void logWarnWithThrowable(String paramString1, String paramString2, Throwable paramThrowable)
  {
    Log.w(paramString1, paramString2, paramThrowable);
  }

  @Override
  public void logWarn(String paramString1, String paramString2)
  {
    Log.w(paramString1, paramString2);
  }

  @Override
  public void logErrorWithThrowable(String paramString1, String paramString2, Throwable paramThrowable)
  {
    Log.e(paramString1, paramString2, paramThrowable);
  }

  @Override
  public void logError(String paramString1, String paramString2)
  {
    Log.e(paramString1, paramString2);
  }
}
