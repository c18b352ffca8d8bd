/*
 * Model loader that lets Glide turn a GlideUrl into an InputStream by creating a new
 * GlideStreamFetcher for each request; it ignores the requested width and height. The nested
 * factory is what gets registered with Glide, and it builds a fresh loader each time, so it has
 * nothing to release on teardown.
 */
package com.yy.android.tutor.common.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class GlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
  @Override
  public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
    return new GlideStreamFetcher(model);
  }

  public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
    @Override
    public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
      return new GlideUrlLoader();
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
