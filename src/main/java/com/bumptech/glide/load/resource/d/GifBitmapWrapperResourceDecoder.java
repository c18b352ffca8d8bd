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
public class GifBitmapWrapperResourceDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
    private static final ImageTypeParser DEFAULT_PARSER = new ImageTypeParser();
    private static final BufferedStreamFactory DEFAULT_STREAM_FACTORY = new BufferedStreamFactory();
    private final ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder;
    private final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
    private final BitmapPool bitmapPool;
    private final ImageTypeParser parser;
    private final BufferedStreamFactory streamFactory;
    private String id;

    public GifBitmapWrapperResourceDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, DEFAULT_PARSER, DEFAULT_STREAM_FACTORY);
    }

    /**
     * Lets callers supply the type reader and stream opener. The public constructor passes shared
     * static instances, which hold no state.
     */
    GifBitmapWrapperResourceDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool, ImageTypeParser parser, BufferedStreamFactory streamFactory) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
        this.parser = parser;
        this.streamFactory = streamFactory;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        // The pooled buffer goes back in the finally block, even when decoding throws.
        ByteArrayPool bytePool = ByteArrayPool.get();
        byte[] tempBytes = bytePool.getBytes();

        GifBitmapWrapper result;
        try {
            result = this.decode(source, width, height, tempBytes);
        } finally {
            bytePool.releaseBytes(tempBytes);
        }

        // A failed decode yields null rather than a wrapper, since GifBitmapWrapperResource rejects null data.
        return result != null ? new GifBitmapWrapperResource(result) : null;
    }

    private GifBitmapWrapper decode(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
        // When source.getStream() is non-null, the stream path sniffs the type first. Otherwise only the
        // bitmap decoder runs.
        return source.getStream() != null ? this.decodeStream(source, width, height, bytes) : this.decodeBitmapWrapper(source, width, height);
    }

    private GifBitmapWrapper decodeStream(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
        InputStream bis = this.streamFactory.build(source.getStream(), bytes);
        // Mark so the header bytes can be read again after sniffing the type.
        bis.mark(2048);
        ImageHeaderParser.ImageType type = this.parser.parse(bis);
        bis.reset();
        GifBitmapWrapper result = null;
        // Any type other than GIF, or a GIF decode that returns null, falls through to the bitmap
        // decoder with the same stream and source.getFileDescriptor().
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = this.decodeGifWrapper(bis, width, height);
        }

        return result == null ? this.decodeBitmapWrapper(new ImageVideoWrapper(bis, source.getFileDescriptor()), width, height) : result;
    }

    private GifBitmapWrapper decodeGifWrapper(InputStream source, int width, int height) throws IOException {
        GifBitmapWrapper result = null;
        Resource<GifDrawable> gifResource = this.gifDecoder.decode(source, width, height);
        if (gifResource != null) {
            GifDrawable gifDrawable = gifResource.get();
            if (gifDrawable.getFrameCount() > 1) {
                result = new GifBitmapWrapper(null, gifResource);
            } else {
                // A single-frame GIF is kept as a plain bitmap.
                BitmapResource bitmapResource = new BitmapResource(gifDrawable.getFirstFrame(), this.bitmapPool);
                result = new GifBitmapWrapper(bitmapResource, null);
            }
        }

        return result;
    }

    private GifBitmapWrapper decodeBitmapWrapper(ImageVideoWrapper source, int width, int height) throws IOException {
        Resource<Bitmap> bitmapResource = this.bitmapDecoder.decode(source, width, height);
        return bitmapResource != null ? new GifBitmapWrapper(bitmapResource, null) : null;
    }

    @Override
    public String getId() {
        if (this.id == null) {
            // The id is built once on first call, as the GIF decoder id followed by the bitmap
            // decoder id.
            this.id = this.gifDecoder.getId() + this.bitmapDecoder.getId();
        }

        return this.id;
    }

    /**
     * Wraps the source stream in a RecyclableBufferedInputStream with the pooled buffer, which backs the mark and reset in decodeStream().
     */
    static class BufferedStreamFactory {
        BufferedStreamFactory() {
        }

        public InputStream build(InputStream wrapped, byte[] buffer) {
            return new RecyclableBufferedInputStream(wrapped, buffer);
        }
    }

    /**
     * Reads the image type from the stream's header bytes.
     */
    static class ImageTypeParser {
        ImageTypeParser() {
        }

        public ImageHeaderParser.ImageType parse(InputStream is) throws IOException {
            return (new ImageHeaderParser(is)).getType();
        }
    }
}
