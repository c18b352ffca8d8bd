package com.yy.sdk.crashreport;

/**
 * Where the crash-report SDK's own log lines go; Logger forwards every call to one sink.
 */
interface LogSink
{
  void logDebug(String tag, String msg);

  void logInfo(String tag, String msg);

  void logInfoWithThrowable(String tag, String msg, Throwable t);

  void logWarn(String tag, String msg);

  void logWarnWithThrowable(String tag, String msg, Throwable t);

  void logError(String tag, String msg);

  void logErrorWithThrowable(String tag, String msg, Throwable t);
}
