/*
 * Logs each report event as one SDK line under one tag. The post and stage hooks log at info, and
 * the three result hooks share onUrlResult, which logs success at info and failure at warn.
 */
package com.yy.sdk.crashreport;

/**
 * Follows each report from post to result and writes every step to the SDK log.
 */
public class ReportStatusTracker
{
  private static final String TAG = "ReportStatus";

  public static void onCrashPostWithoutCallback()
  {
    Logger.logInfo(TAG, "crash post, no callback");
  }

  public static void onCrashPostWithCallback()
  {
    Logger.logInfo(TAG, "crash post, with callback");
  }

  public static void onAnrPost()
  {
    Logger.logInfo(TAG, "anr post");
  }

  public static void onCrashStage(String stage)
  {
    Logger.logInfo(TAG, "crash post, stage " + stage);
  }

  public static void onNoFilesToZip()
  {
    Logger.logInfo(TAG, "no files to zip, params only");
  }

  public static void onAnrResult(boolean success, String msg)
  {
    onUrlResult("anr", success, msg);
  }

  public static void onCrashResult(boolean success, String msg)
  {
    onUrlResult("crash", success, msg);
  }

  public static void onFeedbackResult(boolean success, String msg)
  {
    onUrlResult("feedback", success, msg);
  }

  /**
   * what names the report kind in the line; msg is printed only on failure, so a null msg shows
   * there as "null".
   */
  public static void onUrlResult(String what, boolean success, String msg)
  {
    if (success)
      Logger.logInfo(TAG, what + " result: success");
    else
      Logger.logWarn(TAG, what + " result: failed, " + msg);
  }
}
