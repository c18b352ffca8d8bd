package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.n;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a source into a_2 holding either a GIF resource or a bitmap resource, never both.
 */
public class c implements com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, com.bumptech.glide.load.resource.d.a_2> {
    private static final b a = new b();
    private static final a_2 b = new a_2();
    private final com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, Bitmap> c;
    private final com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.c.b> d;
    private final com.bumptech.glide.load.b.a.c e;
    private final b f;
    private final a_2 g;
    private String h;

    public c(com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, Bitmap> bitmapDecoder, com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.c.b> gifDecoder, com.bumptech.glide.load.b.a.c bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, a, b);
    }

    /**
     * Lets callers supply the type reader and stream opener. The public constructor passes shared
     * static instances, which hold no state.
     */
    c(com.bumptech.glide.load.e<com.bumptech.glide.load.c.g, Bitmap> bitmapDecoder, com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.c.b> gifDecoder, com.bumptech.glide.load.b.a.c bitmapPool, b typeReader, a_2 streamOpener) {
        this.c = bitmapDecoder;
        this.d = gifDecoder;
        this.e = bitmapPool;
        this.f = typeReader;
        this.g = streamOpener;
    }

    @Override
    public l<com.bumptech.glide.load.resource.d.a_2> a(com.bumptech.glide.load.c.g source, int width, int height) throws IOException {
        // The pooled buffer goes back in the finally block, even when decoding throws.
        com.bumptech.glide.h.a_2 bytePool = com.bumptech.glide.h.a_2.a();
        byte[] tempBytes = bytePool.b();

        com.bumptech.glide.load.resource.d.a_2 result;
        try {
            result = this.a(source, width, height, tempBytes);
        } finally {
            bytePool.a(tempBytes);
        }

        // A failed decode yields null rather than a wrapper, since b rejects null data.
        return result != null ? new com.bumptech.glide.load.resource.d.b(result) : null;
    }

    private com.bumptech.glide.load.resource.d.a_2 a(com.bumptech.glide.load.c.g source, int width, int height, byte[] bytes) throws IOException {
        // When source.a() is non-null, the stream path sniffs the type first. Otherwise only the
        // bitmap decoder runs.
        return source.a() != null ? this.b(source, width, height, bytes) : this.b(source, width, height);
    }

    private com.bumptech.glide.load.resource.d.a_2 b(com.bumptech.glide.load.c.g source, int width, int height, byte[] bytes) throws IOException {
        InputStream bis = this.g.a(source.a(), bytes);
        // Mark so the header bytes can be read again after sniffing the type.
        bis.mark(2048);
        ImageHeaderParser.ImageType type = this.f.a(bis);
        bis.reset();
        com.bumptech.glide.load.resource.d.a_2 result = null;
        // Any type other than GIF, or a GIF decode that returns null, falls through to the bitmap
        // decoder with the same stream and source.b().
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = this.a(bis, width, height);
        }

        return result == null ? this.b(new com.bumptech.glide.load.c.g(bis, source.b()), width, height) : result;
    }

    private com.bumptech.glide.load.resource.d.a_2 a(InputStream source, int width, int height) throws IOException {
        com.bumptech.glide.load.resource.d.a_2 result = null;
        l<com.bumptech.glide.load.resource.c.b> gifResource = this.d.a(source, width, height);
        if (gifResource != null) {
            com.bumptech.glide.load.resource.c.b gifDrawable = gifResource.b();
            if (gifDrawable.e() > 1) {
                result = new com.bumptech.glide.load.resource.d.a_2((l) null, gifResource);
            } else {
                // A single-frame GIF is kept as a plain bitmap.
                com.bumptech.glide.load.resource.bitmap.c bitmapResource = new com.bumptech.glide.load.resource.bitmap.c(gifDrawable.b(), this.e);
                result = new com.bumptech.glide.load.resource.d.a_2(bitmapResource, (l) null);
            }
        }

        return result;
    }

    private com.bumptech.glide.load.resource.d.a_2 b(com.bumptech.glide.load.c.g source, int width, int height) throws IOException {
        l<Bitmap> bitmapResource = this.c.a(source, width, height);
        return bitmapResource != null ? new com.bumptech.glide.load.resource.d.a_2(bitmapResource, (l) null) : null;
    }

    @Override
    public String a() {
        if (this.h == null) {
            // The id is built once on first call, as the GIF decoder id followed by the bitmap
            // decoder id.
            this.h = this.d.a() + this.c.a();
        }

        return this.h;
    }

    /**
     * Wraps the source stream in n with the pooled buffer, which backs the mark and reset in b().
     */
    static class a_2 {
        a_2() {
        }

        public InputStream a(InputStream wrapped, byte[] buffer) {
            return new n(wrapped, buffer);
        }
    }

    /**
     * Reads the image type from the stream's header bytes.
     */
    static class b {
        b() {
        }

        public ImageHeaderParser.ImageType a(InputStream is) throws IOException {
            return (new ImageHeaderParser(is)).b();
        }
    }
}
