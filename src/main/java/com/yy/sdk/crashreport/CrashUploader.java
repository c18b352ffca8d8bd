/*
 * Sends crash, ANR and periodic DAU reports as multipart HTTP posts, optionally with files packed
 * into a size-capped zip. start() must run once first: it creates the two single-thread executors
 * and the handler thread that drives the 15-minute DAU timer, and it hooks app lifecycle events to
 * pause and resume that timer. Each report method encodes its JSON through buildParams, then
 * either posts at once on uploadExecutor or, through zipAndUpload, zips on uploadExecutor and
 * hands the post to postExecutor. When a callback is given, each finished post calls it and,
 * through dispatchResult, notifies ReportStatusTracker according to which configured URL was used.
 */
package com.yy.sdk.crashreport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.yy.sdk.crashreport.anr.AnrCrashInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CrashUploader
{
  /**
   * Cap on the summed bytes of non-dump files admitted to one archive: 50 MiB, or 52,428,800
   * bytes. It is public and mutable, and it is read anew by each zip job.
   */
  public static long maxZipBytes = 50L * 1024L * 1024L;
  private static String crashUrl = "https://crash-reporting.example/crash/reporting";
  private static String anrUrl = "https://crash-reporting.example/anr/reporting";
  private static String feedbackUrl = "https://crash-reporting.example/feedback/reporting";
  private static String dauUrl = "https://crash-reporting.example/dau/reporting";
  /**
   * Receives the post that follows each zip, so a network wait here does not hold up the next zip
   * job queued on uploadExecutor.
   */
  private static Executor postExecutor;
  /**
   * Runs the direct posts (DAU, crash, ANR) and all zip jobs, one at a time in submission order.
   */
  private static Executor uploadExecutor;
  /**
   * True while a dauRunnable is scheduled; onActivityStarted sets it on the main thread and
   * stopDauTimer clears it on the handler thread.
   */
  private static volatile boolean running;
  private static Handler handler;
  /**
   * Created lazily by the first post inside an executor task, then reused by every later post.
   */
  private static OkHttpClient httpClient;
  private static Context appContext;
  /**
   * Sends one DAU report and reposts itself 900,000 ms (15 minutes) later, so it repeats until
   * stopDauTimer removes it.
   */
  private static Runnable dauRunnable = new Runnable()
  {
    public void run()
    {
      CrashUploader.reportDau();
      CrashUploader.handler.postDelayed(this, 900000L);
    }
  };
  /**
   * Posted rather than called directly, so the stop runs on the handler thread where the timer
   * itself runs.
   */
  private static Runnable stopRunnable = new Runnable()
  {
    public void run()
    {
      CrashUploader.stopDauTimer();
    }
  };

  /**
   * Only the first call has effect, since a non-null postExecutor marks the uploader as started.
   * The report methods submit to executors made here, so none of them may be called before
   * start().
   */
  public static void start(Context context)
  {
    if (postExecutor != null)
      return;
    appContext = context;
    postExecutor = Executors.newSingleThreadExecutor();
    uploadExecutor = Executors.newSingleThreadExecutor();
    running = false;
    HandlerThread handlerThread = new HandlerThread("REUP");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    // The lifecycle hooks need an Application and API 14; without them the DAU timer never starts,
    // and only the single report below is sent.
    if (((context instanceof Application)) && (Build.VERSION.SDK_INT >= 14))
      registerLifecycleCallbacks((Application)context);
    // Sends the first DAU report at startup, before any activity has started the timer.
    reportDau();
  }

  @TargetApi(14)
  private static void registerLifecycleCallbacks(Application application)
  {
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
    {
      public void onActivityCreated(Activity activity, Bundle savedInstanceState)
      {
      }

      public void onActivityDestroyed(Activity activity)
      {
      }

      public void onActivityPaused(Activity activity)
      {
      }

      public void onActivityResumed(Activity activity)
      {
      }

      public void onActivitySaveInstanceState(Activity activity, Bundle outState)
      {
      }

      public void onActivityStarted(Activity activity)
      {
        // An activity in view (re)starts the DAU timer; its first report follows 15 minutes
        // after the one start() sent.
        CrashUploader.handler.removeCallbacks(CrashUploader.stopRunnable);
        // Removing a pending stop first means a quick hide-then-show leaves a running timer
        // untouched; the running check keeps a second start from scheduling a duplicate
        // dauRunnable.
        if (!CrashUploader.running)
        {
          CrashUploader.running = true;
          CrashUploader.handler.postDelayed(CrashUploader.dauRunnable, 900000L);
        }
      }

      public void onActivityStopped(Activity activity)
      {
      }
     });
    application.registerComponentCallbacks(new ComponentCallbacks2()
    {
      public void onConfigurationChanged(Configuration newConfig)
      {
      }

      public void onLowMemory()
      {
      }

      public void onTrimMemory(int level)
      {
        // The app's UI left the screen: the DAU timer stops until an activity starts again.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
          CrashUploader.handler.post(CrashUploader.stopRunnable);
      }
    });
  }

  /**
   * Runs only on the handler thread, through stopRunnable; clearing running lets the next
   * onActivityStarted schedule the timer again.
   */
  private static void stopDauTimer()
  {
    handler.removeCallbacks(dauRunnable);
    running = false;
  }

  /**
   * Returns whether the post was queued, not its outcome; the result is only logged. Since the
   * post goes to dauUrl, dispatchResult passes its result to no tracker.
   */
  public static boolean reportDau()
  {
    Map<String, String> params = buildParams(AppInfo.getDauData());
    return postMultipart(uploadExecutor, dauUrl, params, null, new UploadCallback()
    {
      @Override
      public void onUploadResult(String url, boolean success, int code, String message)
      {
        Logger.logDebug("CrashReport", "dau, success: " + success + ", code: " + code);
      }
    });
  }

  /**
   * Always tags the data with stage 1 before encoding, so a JSON object like {"id":7} gains a
   * "stage":"1" entry. errorInfo becomes its own form field only when non-empty. The tracker is
   * told whether a callback came along, because without one no result ever reaches it.
   */
  public static boolean reportCrash(CrashInfo crashInfo, String errorInfo, UploadCallback callback)
  {
    Map<String, String> params = buildParams(addJsonField(crashInfo.crashData, "stage", "1"));
    if ((errorInfo != null) && (errorInfo.length() > 0))
      params.put("errorInfo", errorInfo);
    if (callback == null)
      ReportStatusTracker.onCrashPostWithoutCallback();
    else
      ReportStatusTracker.onCrashPostWithCallback();
    return postMultipart(uploadExecutor, crashUrl, params, null, callback);
  }

  /**
   * Sends the ANR data as it is, with no stage field and no files.
   */
  public static boolean reportAnr(AnrCrashInfo anrInfo, UploadCallback callback)
  {
    Map<String, String> params = buildParams(anrInfo.crashData);
    ReportStatusTracker.onAnrPost();
    return postMultipart(uploadExecutor, anrUrl, params, null, callback);
  }

  public static boolean reportCrashWithFiles(CrashInfo crashInfo, String stage, List<String> filePaths, UploadCallback callback)
  {
    // The stage goes into the JSON params and the archive name. For example, crashId "abc" with
    // stage "2" gives <crashDir>/abc_2.zip, so each stage writes its own archive.
    Map<String, String> params = buildParams(addJsonField(crashInfo.crashData, "stage", stage));
    ReportStatusTracker.onCrashStage(stage);
    return zipAndUpload(crashUrl, params, filePaths, zipPathWithSuffix(crashInfo.crashId, stage), callback);
  }

  /**
   * Used by reportAnrDefault. The archive is <crashDir>/<crashId>.zip with no stage suffix, so a
   * later call for the same id overwrites the earlier archive.
   */
  private static boolean reportZipped(BaseCrashInfo crashInfo, String url, UploadCallback callback)
  {
    Map<String, String> params = buildParams(crashInfo.crashData);
    return zipAndUpload(url, params, crashInfo.filePaths, zipPath(crashInfo.crashId), callback);
  }

  /**
   * Returns json unchanged when key is empty or when json is not a parsable JSON object. The value
   * is always stored as a string.
   */
  public static String addJsonField(String json, String key, String value)
  {
    if (TextUtils.isEmpty(key))
      return json;
    try
    {
      JSONObject jsonObject = new JSONObject(json);
      jsonObject.put(key, value);
      return jsonObject.toString();
    }
    catch (Exception e)
    {
    }
    return json;
  }

  /**
   * Every request carries appId, sign and the encoded data. Callers may add more fields to the
   * returned mutable map before posting.
   */
  public static Map<String, String> buildParams(String data)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("appId", AppInfo.getAppId());
    params.put("sign", "");
    params.put("data", DataCodec.DataEncoder.encode(data));
    Logger.logInfo("CrashUploader", String.format("APP_ID_KEY: %s", AppInfo.getAppId()));
    return params;
  }

  /**
   * Returns true once the task is queued, and false for a null or empty url; the upload itself
   * runs later on executor. In the callback, success means a response was read, whatever its HTTP
   * code, which arrives as code. Any Throwable gives success false with code -3.
   */
  public static boolean postMultipart(Executor executor, final String url, final Map<String, String> params, final String filePath, final UploadCallback callback)
  {
    if ((url != null) && (url.length() > 0))
    {
      Logger.logInfo("CrashUploader", "post start file name is " + filePath);
      executor.execute(new Runnable()
      {
        public void run()
        {
          try
          {
            Thread.currentThread().setName("fallThread");
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet())
              bodyBuilder.addPart(Headers.of(new String[] { "Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"" }), RequestBody.create(null, entry.getValue()));
            if ((filePath != null) && (filePath.length() > 0))
            {
              File file = new File(filePath);
              // The content type is guessed from the file name's extension.
              MediaType mediaType = MediaType.parse(URLConnection.getFileNameMap().getContentTypeFor(filePath));
              // The file part is always named files and carries only the file's base name.
              String contentDisposition = String.format("form-data; name=\"files\"; filename=\"%s\"", file.getName());
              bodyBuilder.addPart(Headers.of(new String[] { "Content-Disposition", contentDisposition }), RequestBody.create(mediaType, file));
            }
            Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
            if (CrashUploader.httpClient == null)
            {
              OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
              // The limits are 3 s to connect, 5 s per write and 3 s per read; hitting one ends in
              // the catch below with code -3.
              clientBuilder.connectTimeout(3000L, TimeUnit.MILLISECONDS);
              clientBuilder.writeTimeout(5000L, TimeUnit.MILLISECONDS);
              clientBuilder.readTimeout(3000L, TimeUnit.MILLISECONDS);
              CrashUploader.httpClient = clientBuilder.build();
            }
            Response response = CrashUploader.httpClient.newCall(request).execute();
            Logger.logInfo("CrashUploader", "post end,response = " + response.toString());
            // The whole response body is read into a string and handed to the callback as message.
            String body = response.body().string();
            int code = response.code();
            if (callback != null)
            {
              callback.onUploadResult(url, true, code, body);
              CrashUploader.dispatchResult(url, true, null);
            }
          }
          catch (Throwable e)
          {
            if (callback != null)
            {
              callback.onUploadResult(url, false, -3, e.getMessage());
              CrashUploader.dispatchResult(url, false, e.getMessage());
            }
          }
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Routes by comparing url with the URLs configured now, so a setter call between a post and its
   * result sends that result to onUrlResult. DAU results reach no tracker.
   */
  private static void dispatchResult(String url, boolean success, String message)
  {
    if (anrUrl.equals(url))
      ReportStatusTracker.onAnrResult(success, message);
    else if (!dauUrl.equals(url))
    {
      if (crashUrl.equals(url))
        ReportStatusTracker.onCrashResult(success, message);
      else if (feedbackUrl.equals(url))
        ReportStatusTracker.onFeedbackResult(success, message);
      else
        ReportStatusTracker.onUrlResult(url, success, message);
    }
  }

  /**
   * For example, crashId abc gives <crashDir>/abc.zip.
   */
  public static String zipPath(String crashId)
  {
    return AppInfo.getCrashDir() + File.separator + crashId + ".zip";
  }

  public static String zipPathWithSuffix(String crashId, String stage)
  {
    return AppInfo.getCrashDir() + File.separator + crashId + "_" + stage + ".zip";
  }

  /**
   * Always returns true, so failures surface only through callback. With no usable paths it posts
   * the params without a file. Otherwise it writes each file as a top-level entry named by its
   * base name, closes the archive, then queues the post on postExecutor. Errors while zipping give
   * code 201.
   */
  private static boolean zipAndUpload(final String url, final Map<String, String> params, final List<String> filePaths, final String zipFilePath, final UploadCallback callback)
  {
    uploadExecutor.execute(new Runnable()
    {
      public void run()
      {
        WritableByteChannel zipChannel = null;
        ZipOutputStream zipOut = null;
        // on normal completion the zip stream is already closed, only the channel is left
        boolean zipClosed = false;
        try
        {
          // Null and empty paths are dropped, so a list holding only those is posted as if no list
          // were given.
          ArrayList<String> paths = new ArrayList<String>();
          if ((filePaths != null) && (filePaths.size() > 0))
          {
            for (String path : filePaths)
            {
              if ((path != null) && (path.length() > 0))
                paths.add(path);
            }
          }
          Logger.logInfo("CrashUploader", "uploadReport#fileListToUpload=" + paths + ",zipFilePath=" + zipFilePath);
          if (paths.size() <= 0)
          {
            Logger.logInfo("CrashUploader", "post file null");
            ReportStatusTracker.onNoFilesToZip();
            CrashUploader.postMultipart(CrashUploader.postExecutor, url, params, null, callback);
            Logger.logInfo("CrashUploader", "post file null end");
          }
          else
          {
            // Overwrites any archive already at zipFilePath.
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
            zipChannel = Channels.newChannel(zipOut);
            Iterator<String> iterator = paths.iterator();
            int zippedBytes = 0;
            while (iterator.hasNext())
            {
              String path = iterator.next();
              FileChannel fileChannel = null;
              try
              {
                Logger.logInfo("CrashUploader", "uploadReport file = " + path);
                // Opening happens before the size check, so a missing or unreadable file throws
                // here and is skipped without writing an entry.
                fileChannel = new FileInputStream(path).getChannel();
                File file = new File(path);
                // dump files are always added, other files only while the archive stays within the size limit
                if (((path != null) && (path.endsWith("dmp"))) || (zippedBytes + file.length() <= CrashUploader.maxZipBytes))
                {
                  // Dump files also count toward zippedBytes, so a large dump can push later non-dump files
                  // past the cap. For example, a 40 MiB .dmp followed by a 15 MiB log: the log is
                  // skipped.
                  zippedBytes = (int)(zippedBytes + file.length());
                  // Two paths with the same base name make a duplicate entry. ZipOutputStream
                  // rejects the second with a ZipException, which the catch below logs before
                  // moving on to the next file.
                  zipOut.putNextEntry(new ZipEntry(file.getName()));
                  fileChannel.transferTo(0L, file.length(), zipChannel);
                }
              }
              catch (Exception e)
              {
                Logger.logErrorWithThrowable("CrashUploader", "add to zip entry error", e);
              }
              finally
              {
                if (fileChannel != null)
                {
                  try
                  {
                    fileChannel.close();
                  }
                  catch (Exception e)
                  {
                    Logger.logErrorWithThrowable("CrashUploader", "fileChannel close error", e);
                  }
                }
              }
            }
            // The archive must be finished and closed before postMultipart reads it on the other
            // executor.
            zipOut.flush();
            zipOut.finish();
            zipOut.close();
            Logger.logInfo("CrashUploader", "post file size = " + zippedBytes);
            // Queued on postExecutor, so this task returns while the upload is still pending.
            // zippedBytes counts admitted file sizes, not compressed output.
            CrashUploader.postMultipart(CrashUploader.postExecutor, url, params, zipFilePath, callback);
            Logger.logInfo("CrashUploader", "post end file size = " + zippedBytes);
          }
          zipClosed = true;
        }
        catch (Exception e)
        {
          Logger.logWarnWithThrowable("CrashUploader", "uploadReport ERROR:", e);
          if (callback != null)
            callback.onUploadResult(url, false, 201, e.getMessage());
        }
        finally
        {
          // Reached only after an exception; finish() attempts to write the central directory for
          // the entries added so far.
          if ((!zipClosed) && (zipOut != null))
          {
            try
            {
              zipOut.finish();
              zipOut.close();
            }
            catch (Exception e)
            {
              Logger.logWarn("CrashUploader", "outZip close ERROR:" + e.getMessage());
            }
          }
          if (zipChannel != null)
          {
            try
            {
              zipChannel.close();
            }
            catch (Exception e)
            {
              Logger.logWarn("CrashUploader", "writableByteChannel close ERROR:" + e.getMessage());
            }
          }
        }
      }
    });
    return true;
  }

  /**
   * Zips anrInfo.filePaths into <crashDir>/<crashId>.zip and posts it to anrUrl, whereas reportAnr
   * sends the data alone.
   */
  public static boolean reportAnrDefault(AnrCrashInfo anrInfo, UploadCallback callback)
  {
    return reportZipped(anrInfo, anrUrl, callback);
  }

  /**
   * Each setter affects later posts, and also how dispatchResult routes results that arrive
   * afterwards.
   */
  public static void setCrashUrl(String url)
  {
    crashUrl = url;
  }

  public static void setAnrUrl(String url)
  {
    anrUrl = url;
  }

  public static void setFeedbackUrl(String url)
  {
    feedbackUrl = url;
  }

  public static void setDauUrl(String url)
  {
    dauUrl = url;
  }

  /**
   * Called on an executor thread. message is the response body on success, and an exception
   * message on failure.
   */
  public interface UploadCallback
  {
    void onUploadResult(String url, boolean success, int code, String message);
  }
}
