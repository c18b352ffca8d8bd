package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.l;

/**
 * Applies a bitmap or GIF transformation to whichever resource a_2 holds.
 */
public class f implements com.bumptech.glide.load.g<a_2> {
    private final com.bumptech.glide.load.g<Bitmap> a;
    private final com.bumptech.glide.load.g<com.bumptech.glide.load.resource.c.b> b;

    public f(com.bumptech.glide.load.b.a.c bitmapPool, com.bumptech.glide.load.g<Bitmap> bitmapTransformation) {
        // The GIF transformation wraps this same bitmap transformation and the pool.
        this(bitmapTransformation, new com.bumptech.glide.load.resource.c.e(bitmapTransformation, bitmapPool));
    }

    f(com.bumptech.glide.load.g<Bitmap> bitmapTransformation, com.bumptech.glide.load.g<com.bumptech.glide.load.resource.c.b> gifTransformation) {
        this.a = bitmapTransformation;
        this.b = gifTransformation;
    }

    @Override
    public l<a_2> transform(l<a_2> resource, int width, int height) {
        l<Bitmap> bitmapResource = resource.b().b();
        l<com.bumptech.glide.load.resource.c.b> gifResource = resource.b().c();
        // The bitmap side wins. The GIF is transformed only when there is no bitmap or no bitmap
        // transformation.
        if (bitmapResource != null && this.a != null) {
            l<Bitmap> result = this.a.transform(bitmapResource, width, height);
            // An unchanged result returns the original resource. A changed one is rewrapped,
            // keeping the other side as it was.
            if (!bitmapResource.equals(result)) {
                a_2 data = new a_2(result, resource.b().c());
                return new b(data);
            }
        } else if (gifResource != null && this.b != null) {
            l<com.bumptech.glide.load.resource.c.b> result = this.b.transform(gifResource, width, height);
            if (!gifResource.equals(result)) {
                a_2 data = new a_2(resource.b().b(), result);
                return new b(data);
            }
        }

        return resource;
    }

    @Override
    public String getId() {
        return this.a.getId();
    }
}
