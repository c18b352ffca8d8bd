package com.yy.android.tutor.common.glide;

import android.content.Context;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.c.d;

import java.io.InputStream;

public class OkHttpGlideModule implements a_2
{
    @Override
    public void a(Context context, g_2 glide) {
        glide.a(d.class, InputStream.class, new GlideUrlLoader.Factory());
    }

    @Override
    public void a(Context context, h_2 builder) {
    }
}
