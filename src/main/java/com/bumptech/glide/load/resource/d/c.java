package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a source into a GifBitmapWrapper holding either a GIF resource or a bitmap resource, never both.
 */
public class c implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
    private static final b a = new b();
    private static final a_2 b = new a_2();
    private final ResourceDecoder<ImageVideoWrapper, Bitmap> c;
    private final ResourceDecoder<InputStream, GifDrawable> d;
    private final BitmapPool e;
    private final b f;
    private final a_2 g;
    private String h;

    public c(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, a, b);
    }

    /**
     * Lets callers supply the type reader and stream opener. The public constructor passes shared
     * static instances, which hold no state.
     */
    c(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool, b typeReader, a_2 streamOpener) {
        this.c = bitmapDecoder;
        this.d = gifDecoder;
        this.e = bitmapPool;
        this.f = typeReader;
        this.g = streamOpener;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        // The pooled buffer goes back in the finally block, even when decoding throws.
        ByteArrayPool bytePool = ByteArrayPool.get();
        byte[] tempBytes = bytePool.getBytes();

        GifBitmapWrapper result;
        try {
            result = this.a(source, width, height, tempBytes);
        } finally {
            bytePool.releaseBytes(tempBytes);
        }

        // A failed decode yields null rather than a wrapper, since b rejects null data.
        return result != null ? new com.bumptech.glide.load.resource.d.b(result) : null;
    }

    private GifBitmapWrapper a(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
        // When source.getStream() is non-null, the stream path sniffs the type first. Otherwise only the
        // bitmap decoder runs.
        return source.getStream() != null ? this.b(source, width, height, bytes) : this.b(source, width, height);
    }

    private GifBitmapWrapper b(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
        InputStream bis = this.g.a(source.getStream(), bytes);
        // Mark so the header bytes can be read again after sniffing the type.
        bis.mark(2048);
        ImageHeaderParser.ImageType type = this.f.a(bis);
        bis.reset();
        GifBitmapWrapper result = null;
        // Any type other than GIF, or a GIF decode that returns null, falls through to the bitmap
        // decoder with the same stream and source.getFileDescriptor().
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = this.a(bis, width, height);
        }

        return result == null ? this.b(new ImageVideoWrapper(bis, source.getFileDescriptor()), width, height) : result;
    }

    private GifBitmapWrapper a(InputStream source, int width, int height) throws IOException {
        GifBitmapWrapper result = null;
        Resource<GifDrawable> gifResource = this.d.decode(source, width, height);
        if (gifResource != null) {
            GifDrawable gifDrawable = gifResource.get();
            if (gifDrawable.getFrameCount() > 1) {
                result = new GifBitmapWrapper(null, gifResource);
            } else {
                // A single-frame GIF is kept as a plain bitmap.
                BitmapResource bitmapResource = new BitmapResource(gifDrawable.getFirstFrame(), this.e);
                result = new GifBitmapWrapper(bitmapResource, null);
            }
        }

        return result;
    }

    private GifBitmapWrapper b(ImageVideoWrapper source, int width, int height) throws IOException {
        Resource<Bitmap> bitmapResource = this.c.decode(source, width, height);
        return bitmapResource != null ? new GifBitmapWrapper(bitmapResource, null) : null;
    }

    @Override
    public String getId() {
        if (this.h == null) {
            // The id is built once on first call, as the GIF decoder id followed by the bitmap
            // decoder id.
            this.h = this.d.getId() + this.c.getId();
        }

        return this.h;
    }

    /**
     * Wraps the source stream in a RecyclableBufferedInputStream with the pooled buffer, which backs the mark and reset in b().
     */
    static class a_2 {
        a_2() {
        }

        public InputStream a(InputStream wrapped, byte[] buffer) {
            return new RecyclableBufferedInputStream(wrapped, buffer);
        }
    }

    /**
     * Reads the image type from the stream's header bytes.
     */
    static class b {
        b() {
        }

        public ImageHeaderParser.ImageType a(InputStream is) throws IOException {
            return (new ImageHeaderParser(is)).getType();
        }
    }
}
