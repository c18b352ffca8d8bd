package com.yy.android.tutor.common.glide;

import com.bumptech.glide.i;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.d;
import com.edu.base.base.glide.TimestampGlideUrl;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.interfaces.IDownloader;
import com.edu.base.edubase.managers.FileUpDownManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlideStreamFetcher implements c {
  private final d glideUrl;
  private InputStream inputStream;

  public GlideStreamFetcher(d url) {
    this.glideUrl = url;
  }

  public InputStream loadStream(i priority) throws Exception {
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
      timestampGlideUrl.setSuccess(inputStream != null);
    }
    return inputStream;
  }

  @Override
  public void a() {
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
  public Object a(i priority) throws Exception {
    return loadStream(priority);
  }

  @Override
  public void c() {
  }

  @Override
  public String b() {
    return glideUrl.getCacheKey();
  }
}
