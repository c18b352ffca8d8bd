package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.l;

/**
 * Wraps one a_2 holding a bitmap resource, a GIF resource or both, and reports a size and releases
 * through it.
 */
public class b implements l {
    private final a_2 a;

    public b(a_2 data) {
        // Null is rejected here so a(), c() and d() can use the field without checks.
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        } else {
            this.a = data;
        }
    }

    public a_2 a() {
        return this.a;
    }

    @Override
    public Object b() {
        return a();
    }

    @Override
    public int c() {
        return this.a.a();
    }

    /**
     * Either resource may be null, so each one is released only if present.
     */
    @Override
    public void d() {
        l<Bitmap> bitmapResource = this.a.b();
        if (bitmapResource != null) {
            bitmapResource.d();
        }

        l<com.bumptech.glide.load.resource.c.b> gifResource = this.a.c();
        if (gifResource != null) {
            gifResource.d();
        }

    }
}
