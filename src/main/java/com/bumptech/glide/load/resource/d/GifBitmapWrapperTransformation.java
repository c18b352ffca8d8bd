/*
 * Applies a bitmap transformation, or a GIF transformation built from it, to the resource inside a
 * GifBitmapWrapper. A new wrapper resource is returned only when the transformation produced a
 * different resource; otherwise the input comes back as is. The bitmap branch is tried first, and
 * the GIF branch runs only when the bitmap branch cannot, because there is no bitmap resource or
 * no bitmap transformation. Whichever half is left untransformed is carried unchanged into the new
 * wrapper.
 */
package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

/**
 * Applies a bitmap or GIF transformation to whichever resource a GifBitmapWrapper holds.
 */
public class GifBitmapWrapperTransformation implements Transformation<GifBitmapWrapper> {
    private final Transformation<Bitmap> bitmapTransformation;
    private final Transformation<GifDrawable> gifTransformation;

    /**
     * Derives the GIF transformation from the same bitmap transformation and pool, so bitmap and
     * GIF content get the same change.
     */
    public GifBitmapWrapperTransformation(BitmapPool bitmapPool, Transformation<Bitmap> bitmapTransformation) {
        this(bitmapTransformation, new GifDrawableTransformation(bitmapTransformation, bitmapPool));
    }

    GifBitmapWrapperTransformation(Transformation<Bitmap> bitmapTransformation, Transformation<GifDrawable> gifTransformation) {
        this.bitmapTransformation = bitmapTransformation;
        this.gifTransformation = gifTransformation;
    }

    @Override
    public Resource<GifBitmapWrapper> transform(Resource<GifBitmapWrapper> resource, int width, int height) {
        Resource<Bitmap> bitmapResource = resource.get().getBitmapResource();
        Resource<GifDrawable> gifResource = resource.get().getGifResource();
        if (bitmapResource != null && this.bitmapTransformation != null) {
            Resource<Bitmap> result = this.bitmapTransformation.transform(bitmapResource, width, height);
            // An equal result means nothing changed, so the final return hands back the input
            // rather than rewrapping it.
            if (!bitmapResource.equals(result)) {
                GifBitmapWrapper data = new GifBitmapWrapper(result, resource.get().getGifResource());
                return new GifBitmapWrapperResource(data);
            }
        } else if (gifResource != null && this.gifTransformation != null) {
            Resource<GifDrawable> result = this.gifTransformation.transform(gifResource, width, height);
            if (!gifResource.equals(result)) {
                GifBitmapWrapper data = new GifBitmapWrapper(resource.get().getBitmapResource(), result);
                return new GifBitmapWrapperResource(data);
            }
        }

        return resource;
    }

    @Override
    public String getId() {
        // The id comes from the bitmap transformation alone, which the public constructor also
        // uses for GIFs.
        return this.bitmapTransformation.getId();
    }
}
