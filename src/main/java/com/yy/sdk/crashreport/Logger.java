package com.yy.sdk.crashreport;

/**
 * The SDK's log front: the long names (logInfo...) and the short ones (info, warn, error) write
 * to the same sink, logcat.
 */
public class Logger
{
  private static final LogSink sink = new LogcatLogger();

  public static void logDebug(String tag, String msg)
  {
    sink.logDebug(tag, msg);
  }

  public static void logInfo(String tag, String msg)
  {
    sink.logInfo(tag, msg);
  }

  public static void logWarn(String tag, String msg)
  {
    sink.logWarn(tag, msg);
  }

  public static void logWarnWithThrowable(String tag, String msg, Throwable t)
  {
    sink.logWarnWithThrowable(tag, msg, t);
  }

  public static void logErrorWithThrowable(String tag, String msg, Throwable t)
  {
    sink.logErrorWithThrowable(tag, msg, t);
  }

  public static void info(String tag, String msg)
  {
    sink.logInfo(tag, msg);
  }

  public static void warn(String tag, String msg)
  {
    sink.logWarn(tag, msg);
  }

  public static void error(String tag, String msg, Throwable t)
  {
    sink.logErrorWithThrowable(tag, msg, t);
  }
}
