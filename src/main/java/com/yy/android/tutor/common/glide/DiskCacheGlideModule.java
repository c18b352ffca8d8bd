/*
 * Glide module that, during Glide setup, replaces the default disk cache with one in the app's
 * internal cache directory capped at 500 MiB. Its registration step registers nothing and only
 * logs the context class.
 */
package com.yy.android.tutor.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.edu.base.base.utils.log.BaseLog;

public class DiskCacheGlideModule implements GlideModule {
  private static final String TAG = "DiskCacheGlideModule";
  // 500M
  private static final int GLIDE_CACHE_MAX_SIZE = 500 * 1024 * 1024;

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    BaseLog.d(TAG, "applyOptions, set internal disk cache size to: " + GLIDE_CACHE_MAX_SIZE);
    // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int; the factory puts the
    // cache under the context's internal cache directory.
    builder.setDiskCache(new InternalCacheDiskCacheFactory(context, GLIDE_CACHE_MAX_SIZE));
  }

  @Override
  public void registerComponents(Context context, Glide registry) {
    if (context != null) {
      BaseLog.d(TAG, "registerComponents, context class: " + context.getClass());
    }
  }
}
