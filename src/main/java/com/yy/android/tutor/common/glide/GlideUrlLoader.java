package com.yy.android.tutor.common.glide;

import android.content.Context;

import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.d;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

public class GlideUrlLoader implements l<d, InputStream> {
  @Override
  public c<InputStream> a(d model, int width, int height) {
    return new GlideStreamFetcher(model);
  }

  public static class Factory implements m<d, InputStream> {
    @Override
    public l<d, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
      return new GlideUrlLoader();
    }

    @Override
    public void a() {
      // Do nothing.
    }
  }
}
