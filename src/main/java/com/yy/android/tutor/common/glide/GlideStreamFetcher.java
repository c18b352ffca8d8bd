/*
 * Glide data fetcher that gets image bytes by downloading the URL to a file through the shared
 * FileUpDownManager and returning a stream over that file. loadStream reads the inputStream field
 * right after syncDownloadFile returns, so it needs the listener's success callback to have run by
 * then. The same field links that download result to cleanup, which closes it when Glide releases
 * the data. When the model is a TimestampGlideUrl, the start time and the outcome are recorded on
 * it.
 */
package com.yy.android.tutor.common.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.edu.base.base.glide.TimestampGlideUrl;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.interfaces.IDownloader;
import com.edu.base.edubase.managers.FileUpDownManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlideStreamFetcher implements DataFetcher {
  private final GlideUrl glideUrl;
  /**
   * Set by the download success callback, returned by loadStream, and closed and cleared by
   * cleanup; it stays null if the download fails or the file can't be opened.
   */
  private InputStream inputStream;

  public GlideStreamFetcher(GlideUrl url) {
    this.glideUrl = url;
  }

  public InputStream loadStream(Priority priority) throws Exception {
    TimestampGlideUrl timestampGlideUrl = null;
    if (glideUrl instanceof TimestampGlideUrl) {
      timestampGlideUrl = (TimestampGlideUrl)glideUrl;
      timestampGlideUrl.setStartLoadTime(System.currentTimeMillis());
    }

    FileUpDownManager.getInstance().syncDownloadFile(glideUrl.toStringUrl(), new IDownloader.IDownloadListener() {
      @Override
      public void onSucceed(String remotePath, File file) {
        // 文件下载成功后，读取文件
        try {
          inputStream = new FileInputStream(file);
        } catch (IOException e) {
          BaseLog.e("THttp:GlideStreamFetcher", "Read file.");
        }
      }

      @Override
      public void onFailed(String remotePath, Throwable e) {
      }

      @Override
      public void onProgress(String remotePath, long totalBytes, long currentBytes) {
      }
    });

    if (timestampGlideUrl != null) {
      // Success means a stream was opened, so a failed download and a file that can't be opened
      // both record false.
      timestampGlideUrl.setSuccess(inputStream != null);
    }
    // onFailed does nothing, so a failure shows only as a null return.
    return inputStream;
  }

  @Override
  public void cleanup() {
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch (IOException e) {
      // Ignored
    }
  }

  @Override
  public Object loadData(Priority priority) throws Exception {
    // Glide's entry point; the priority is passed along but the download does not use it.
    return loadStream(priority);
  }

  @Override
  public void cancel() {
  }

  @Override
  public String getId() {
    // Glide's cache key for the URL serves as this fetcher's id.
    return glideUrl.getCacheKey();
  }
}
