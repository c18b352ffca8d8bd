package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

/**
 * Wraps one GifBitmapWrapper holding a bitmap resource, a GIF resource or both, and reports a size and releases
 * through it.
 */
public class GifBitmapWrapperResource implements Resource {
    private final GifBitmapWrapper data;

    public GifBitmapWrapperResource(GifBitmapWrapper data) {
        // Null is rejected here so getData(), getSize() and recycle() can use the field without checks.
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        } else {
            this.data = data;
        }
    }

    public GifBitmapWrapper getData() {
        return this.data;
    }

    @Override
    public Object get() {
        return getData();
    }

    @Override
    public int getSize() {
        return this.data.getSize();
    }

    /**
     * Either resource may be null, so each one is released only if present.
     */
    @Override
    public void recycle() {
        Resource<Bitmap> bitmapResource = this.data.getBitmapResource();
        if (bitmapResource != null) {
            bitmapResource.recycle();
        }

        Resource<GifDrawable> gifResource = this.data.getGifResource();
        if (gifResource != null) {
            gifResource.recycle();
        }

    }
}
