package com.yy.android.tutor.common.glide;

import android.content.Context;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.b.f;
import com.edu.base.base.utils.log.BaseLog;

public class DiskCacheGlideModule implements a_2 {
  private static final String TAG = "DiskCacheGlideModule";
  // 500M
  private static final int GLIDE_CACHE_MAX_SIZE = 500 * 1024 * 1024;

  @Override
  public void a(Context context, h_2 builder) {
    BaseLog.d(TAG, "applyOptions, set internal disk cache size to: " + GLIDE_CACHE_MAX_SIZE);
    builder.a(new f(context, GLIDE_CACHE_MAX_SIZE));
  }

  @Override
  public void a(Context context, g_2 registry) {
    if (context != null) {
      BaseLog.d(TAG, "registerComponents, context class: " + context.getClass());
    }
  }
}
