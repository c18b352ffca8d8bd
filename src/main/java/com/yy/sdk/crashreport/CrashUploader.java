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

/**
 * Uploads crash, ANR, feedback and DAU reports as multipart form posts. start() must run first,
 * since every report path uses the executors it creates.
 */
public class CrashUploader
{
  /**
   * Total size cap for the non-dump files packed into one archive: 50 * 1024 * 1024 = 52,428,800
   * bytes.
   */
  public static long maxZipBytes = 50L * 1024L * 1024L;
  private static String crashUrl = "https://crash-reporting.example/crash/reporting";
  private static String anrUrl = "https://crash-reporting.example/anr/reporting";
  private static String feedbackUrl = "https://crash-reporting.example/feedback/reporting";
  private static String dauUrl = "https://crash-reporting.example/dau/reporting";
  private static Executor postExecutor;
  private static Executor uploadExecutor;
  private static volatile boolean running;
  private static Handler handler;
  private static OkHttpClient httpClient;
  private static Context appContext;
  private static Runnable dauRunnable = new Runnable()
  {
    public void run()
    {
      CrashUploader.reportDau();
      // Reposts itself, so once running it reports every 900,000 ms (15 minutes) until
      // stopDauTimer removes it.
      CrashUploader.handler.postDelayed(this, 900000L);
    }
  };
  private static Runnable stopRunnable = new Runnable()
  {
    public void run()
    {
      CrashUploader.stopDauTimer();
    }
  };

  public static void start(Context paramContext)
  {
    // A second call is a no-op; the first context passed is the one kept.
    if (postExecutor != null)
      return;
    appContext = paramContext;
    postExecutor = Executors.newSingleThreadExecutor();
    uploadExecutor = Executors.newSingleThreadExecutor();
    running = false;
    HandlerThread localHandlerThread = new HandlerThread("REUP");
    localHandlerThread.start();
    handler = new Handler(localHandlerThread.getLooper());
    // Callbacks are registered only when an Application is passed on API 14 or later; other
    // contexts still get executors and the first DAU report.
    if (((paramContext instanceof Application)) && (Build.VERSION.SDK_INT >= 14))
      registerLifecycleCallbacks((Application)paramContext);
    reportDau();
  }

  @TargetApi(14)
  private static void registerLifecycleCallbacks(Application paramApplication)
  {
    paramApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
    {
      public void onActivityCreated(Activity paramAnonymousActivity, Bundle paramAnonymousBundle)
      {
      }

      public void onActivityDestroyed(Activity paramAnonymousActivity)
      {
      }

      public void onActivityPaused(Activity paramAnonymousActivity)
      {
      }

      public void onActivityResumed(Activity paramAnonymousActivity)
      {
      }

      public void onActivitySaveInstanceState(Activity paramAnonymousActivity, Bundle paramAnonymousBundle)
      {
      }

      public void onActivityStarted(Activity paramAnonymousActivity)
      {
        // An activity in view (re)starts the DAU timer; its first report follows 15 minutes
        // after the one start() sent.
        CrashUploader.handler.removeCallbacks(CrashUploader.stopRunnable);
        if (!CrashUploader.running)
        {
          CrashUploader.running = true;
          CrashUploader.handler.postDelayed(CrashUploader.dauRunnable, 900000L);
        }
      }

      public void onActivityStopped(Activity paramAnonymousActivity)
      {
      }
     });
    paramApplication.registerComponentCallbacks(new ComponentCallbacks2()
    {
      public void onConfigurationChanged(Configuration paramAnonymousConfiguration)
      {
      }

      public void onLowMemory()
      {
      }

      public void onTrimMemory(int paramAnonymousInt)
      {
        // The app's UI left the screen: the DAU timer stops until an activity starts again.
        if (paramAnonymousInt >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
          CrashUploader.handler.post(CrashUploader.stopRunnable);
      }
    });
  }

  private static void stopDauTimer()
  {
    // Removes only pending posts of dauRunnable; a report already running still finishes.
    handler.removeCallbacks(dauRunnable);
    running = false;
  }

  public static boolean reportDau()
  {
    Map localMap = buildParams(AppInfo.getDauData());
    // The DAU result is only logged; dispatchResult tracks no status for this URL.
    return postMultipart(uploadExecutor, dauUrl, localMap, null, new UploadCallback()
    {
      @Override
      public void onUploadResult(String paramAnonymousString1, boolean paramAnonymousBoolean, int paramAnonymousInt, String paramAnonymousString2)
      {
        Logger.logDebug("CrashReport", "dau, success: " + paramAnonymousBoolean + ", code: " + paramAnonymousInt);
      }
    });
  }

  public static boolean reportCrash(CrashInfo paramCrashInfo, String paramString, UploadCallback paramUploadCallback)
  {
    // A plain crash report is always marked stage "1"; errorInfo is sent only when non-empty.
    Map localMap = buildParams(addJsonField(paramCrashInfo.crashData, "stage", "1"));
    if ((paramString != null) && (paramString.length() > 0))
      localMap.put("errorInfo", paramString);
    if (paramUploadCallback == null)
      ReportStatusTracker.onCrashPostWithoutCallback();
    else
      ReportStatusTracker.onCrashPostWithCallback();
    return postMultipart(uploadExecutor, crashUrl, localMap, null, paramUploadCallback);
  }

  public static boolean reportAnr(AnrCrashInfo paramAnrCrashInfo, UploadCallback paramUploadCallback)
  {
    Map localMap = buildParams(paramAnrCrashInfo.crashData);
    ReportStatusTracker.onAnrPost();
    return postMultipart(uploadExecutor, anrUrl, localMap, null, paramUploadCallback);
  }

  public static boolean reportCrashWithFiles(CrashInfo paramCrashInfo, String paramString, List<String> paramList, UploadCallback paramUploadCallback)
  {
    // The stage goes into the JSON params and the archive name. For example, crashId "abc" with
    // stage "2" gives <crashDir>/abc_2.zip, so each stage writes its own archive.
    Map localMap = buildParams(addJsonField(paramCrashInfo.crashData, "stage", paramString));
    ReportStatusTracker.onCrashStage(paramString);
    String str = zipPathWithSuffix(paramCrashInfo.crashId, paramString);
    return zipAndUpload(crashUrl, localMap, paramList, str, paramUploadCallback);
  }

  private static boolean reportZipped(BaseCrashInfo paramBaseCrashInfo, String paramString, UploadCallback paramUploadCallback)
  {
    Map localMap = buildParams(paramBaseCrashInfo.crashData);
    String str = zipPath(paramBaseCrashInfo.crashId);
    List localList = paramBaseCrashInfo.filePaths;
    return zipAndUpload(paramString, localMap, localList, str, paramUploadCallback);
  }

  /**
   * Returns the input unchanged when the key is empty or the input does not parse as a JSON
   * object. An existing key is overwritten.
   */
  public static String addJsonField(String paramString1, String paramString2, String paramString3)
  {
    if (TextUtils.isEmpty(paramString2))
      return paramString1;
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString1);
      localJSONObject.put(paramString2, paramString3);
      String str = localJSONObject.toString();
      return str;
    }
    catch (Exception localException)
    {
    }
    return paramString1;
  }

  /**
   * The data field carries the encoded JSON; appId is sent in clear next to it.
   */
  public static Map<String, String> buildParams(String paramString)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("appId", AppInfo.getAppId());
    localHashMap.put("sign", "");
    localHashMap.put("data", DataCodec.DataEncoder.encode(paramString));
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = AppInfo.getAppId();
    Logger.logInfo("CrashUploader", String.format("APP_ID_KEY: %s", arrayOfObject));
    return localHashMap;
  }

  /**
   * Returns true once the post is queued, not when it succeeds. An empty or null URL returns
   * false, and the callback is never invoked.
   */
  public static boolean postMultipart(Executor paramExecutor, final String paramString1, final Map<String, String> paramMap, final String paramString2, final UploadCallback paramUploadCallback)
  {
    if ((paramString1 != null) && (paramString1.length() > 0))
    {
      Logger.logInfo("CrashUploader", "post start file name is " + paramString2);
      paramExecutor.execute(new Runnable()
      {
        public void run()
        {
          try
          {
            Thread.currentThread().setName("fallThread");
            MultipartBody.Builder localBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Each param becomes its own form-data part named after the map key.
            for (Map.Entry localEntry : paramMap.entrySet())
              localBuilder.addPart(Headers.of(new String[] { "Content-Disposition", "form-data; name=\"" + (String)localEntry.getKey() + "\"" }), RequestBody.create(null, (String)localEntry.getValue()));
            // The optional file goes in a single part named "files", with a content type guessed
            // from its name.
            if ((paramString2 != null) && (paramString2.length() > 0))
            {
              File localFile = new File(paramString2);
              String str3 = URLConnection.getFileNameMap().getContentTypeFor(paramString2);
              MediaType localMediaType = MediaType.parse(str3);
              String str4 = String.format("form-data; name=\"files\"; filename=\"%s\"", new Object[] { localFile.getName() });
              localBuilder.addPart(Headers.of(new String[] { "Content-Disposition", str4 }), RequestBody.create(localMediaType, localFile));
            }
            Request localRequest = new Request.Builder().url(paramString1).post(localBuilder.build()).build();
            // Created lazily on the first post and then shared by every later post.
            if (CrashUploader.httpClient == null)
            {
              OkHttpClient.Builder localBuilder1 = new OkHttpClient.Builder();
              localBuilder1.connectTimeout(3000L, TimeUnit.MILLISECONDS);
              localBuilder1.writeTimeout(5000L, TimeUnit.MILLISECONDS);
              localBuilder1.readTimeout(3000L, TimeUnit.MILLISECONDS);
              CrashUploader.httpClient = localBuilder1.build();
            }
            Response localResponse = CrashUploader.httpClient.newCall(localRequest).execute();
            Logger.logInfo("CrashUploader", "post end,response = " + localResponse.toString());
            String str1 = localResponse.body().string();
            int i = localResponse.code();
            // Success means only that a response arrived: a 4xx or 5xx code still reports true,
            // with the code and body passed through. The callback runs on the executor thread.
            if (paramUploadCallback != null)
            {
              paramUploadCallback.onUploadResult(paramString1, true, i, str1);
              CrashUploader.dispatchResult(paramString1, true, null);
            }
          }
          catch (Throwable localThrowable)
          {
            // Any failure reports code -3. Status tracking through dispatchResult happens only
            // when a callback was given.
            if (paramUploadCallback != null)
            {
              paramUploadCallback.onUploadResult(paramString1, false, -3, localThrowable.getMessage());
              CrashUploader.dispatchResult(paramString1, false, localThrowable.getMessage());
            }
          }
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Routes by exact URL match in the order ANR, DAU, crash, feedback. If two kinds share one URL,
   * the earlier match wins. Unknown URLs go to onUrlResult.
   */
  private static void dispatchResult(String paramString1, boolean paramBoolean, String paramString2)
  {
    if (anrUrl.equals(paramString1))
      ReportStatusTracker.onAnrResult(paramBoolean, paramString2);
    else if (!dauUrl.equals(paramString1))
    {
      if (crashUrl.equals(paramString1))
        ReportStatusTracker.onCrashResult(paramBoolean, paramString2);
      else if (feedbackUrl.equals(paramString1))
        ReportStatusTracker.onFeedbackResult(paramBoolean, paramString2);
      else
        ReportStatusTracker.onUrlResult(paramString1, paramBoolean, paramString2);
    }
  }

  public static String zipPath(String paramString)
  {
    return AppInfo.getCrashDir() + File.separator + paramString + ".zip";
  }

  public static String zipPathWithSuffix(String paramString1, String paramString2)
  {
    return AppInfo.getCrashDir() + File.separator + paramString1 + "_" + paramString2 + ".zip";
  }

  /**
   * Zips the listed files on uploadExecutor, then queues the post on postExecutor. It always
   * returns true; errors reach only the callback.
   */
  private static boolean zipAndUpload(final String paramString1, final Map<String, String> paramMap, final List<String> paramList, final String paramString2, final UploadCallback paramUploadCallback)
  {
    uploadExecutor.execute(new Runnable()
    {
      public void run()
      {
        WritableByteChannel localWritableByteChannel = null;
        ZipOutputStream localZipOutputStream = null;
        // on normal completion the zip stream is already closed, only the channel is left
        boolean bool = false;
        try
        {
          ArrayList<String> localArrayList = new ArrayList<String>();
          // Null and empty paths are dropped. If none remain, the params are posted without a
          // file.
          if ((paramList != null) && (paramList.size() > 0))
          {
            for (String str1 : paramList)
            {
              if ((str1 != null) && (str1.length() > 0))
                localArrayList.add(str1);
            }
          }
          Logger.logInfo("CrashUploader", "uploadReport#fileListToUpload=" + localArrayList + ",zipFilePath=" + paramString2);
          if (localArrayList.size() <= 0)
          {
            Logger.logInfo("CrashUploader", "post file null");
            ReportStatusTracker.onNoFilesToZip();
            CrashUploader.postMultipart(CrashUploader.postExecutor, paramString1, paramMap, null, paramUploadCallback);
            Logger.logInfo("CrashUploader", "post file null end");
          }
          else
          {
            localZipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(paramString2)));
            localWritableByteChannel = Channels.newChannel(localZipOutputStream);
            Iterator<String> localIterator1 = localArrayList.iterator();
            int n = 0;
            while (localIterator1.hasNext())
            {
              String str2 = localIterator1.next();
              FileChannel localFileChannel = null;
              try
              {
                Logger.logInfo("CrashUploader", "uploadReport file = " + str2);
                // A file that cannot be opened or added is logged and skipped; the others are
                // still zipped.
                localFileChannel = new FileInputStream(str2).getChannel();
                File localFile = new File(str2);
                // dump files are always added, other files only while the archive stays within the size limit
                if (((str2 != null) && (str2.endsWith("dmp"))) || (n + localFile.length() <= CrashUploader.maxZipBytes))
                {
                  // Dump files also count toward n, so a large dump can push later non-dump files
                  // past the cap. For example, a 40 MiB .dmp followed by a 15 MiB log: the log is
                  // skipped.
                  n = (int)(n + localFile.length());
                  // Entries use only the base name, so a second path with the same name fails with
                  // a duplicate-entry error and is skipped.
                  localZipOutputStream.putNextEntry(new ZipEntry(localFile.getName()));
                  localFileChannel.transferTo(0L, localFile.length(), localWritableByteChannel);
                }
              }
              catch (Exception localException2)
              {
                Logger.logErrorWithThrowable("CrashUploader", "add to zip entry error", localException2);
              }
              finally
              {
                if (localFileChannel != null)
                {
                  try
                  {
                    localFileChannel.close();
                  }
                  catch (Exception localException3)
                  {
                    Logger.logErrorWithThrowable("CrashUploader", "fileChannel close error", localException3);
                  }
                }
              }
            }
            // finish() writes the archive directory and close() releases the file before the post
            // is queued, because the other thread reads the file from disk.
            localZipOutputStream.flush();
            localZipOutputStream.finish();
            localZipOutputStream.close();
            Logger.logInfo("CrashUploader", "post file size = " + n);
            CrashUploader.postMultipart(CrashUploader.postExecutor, paramString1, paramMap, paramString2, paramUploadCallback);
            Logger.logInfo("CrashUploader", "post end file size = " + n);
          }
          bool = true;
        }
        catch (Exception localException1)
        {
          Logger.logWarnWithThrowable("CrashUploader", "uploadReport ERROR:", localException1);
          // Zip failures report code 201 to the callback without going through dispatchResult.
          if (paramUploadCallback != null)
            paramUploadCallback.onUploadResult(paramString1, false, 201, localException1.getMessage());
        }
        finally
        {
          if ((!bool) && (localZipOutputStream != null))
          {
            try
            {
              localZipOutputStream.finish();
              localZipOutputStream.close();
            }
            catch (Exception localException4)
            {
              Logger.logWarn("CrashUploader", "outZip close ERROR:" + localException4.getMessage());
            }
          }
          if (localWritableByteChannel != null)
          {
            try
            {
              localWritableByteChannel.close();
            }
            catch (Exception localException5)
            {
              Logger.logWarn("CrashUploader", "writableByteChannel close ERROR:" + localException5.getMessage());
            }
          }
        }
      }
    });
    return true;
  }

  public static boolean reportAnrDefault(AnrCrashInfo paramAnrCrashInfo, UploadCallback paramUploadCallback)
  {
    return reportZipped(paramAnrCrashInfo, anrUrl, paramUploadCallback);
  }

  public static void setCrashUrl(String paramString)
  {
    crashUrl = paramString;
  }

  public static void setAnrUrl(String paramString)
  {
    anrUrl = paramString;
  }

  public static void setFeedbackUrl(String paramString)
  {
    feedbackUrl = paramString;
  }

  public static void setDauUrl(String paramString)
  {
    dauUrl = paramString;
  }

  /**
   * Receives the URL, success flag, HTTP code (or -3 / 201 on failure) and the response body or
   * error message.
   */
  public static abstract interface UploadCallback
  {
    public abstract void onUploadResult(String paramString1, boolean paramBoolean, int paramInt, String paramString2);
  }
}
