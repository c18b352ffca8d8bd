/*
 * Glide module that sends every GlideUrl-to-InputStream load through GlideUrlLoader's factory, so
 * network images come from the app's download manager via GlideStreamFetcher; it leaves the
 * builder options unchanged.
 */
package com.yy.android.tutor.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule
{
    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new GlideUrlLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
