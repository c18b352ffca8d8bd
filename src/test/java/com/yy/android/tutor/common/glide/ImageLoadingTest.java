/*
 * Checks Glide 3 image loading in Robolectric along two paths. The first test writes a PNG,
 * uploads it through FileUpDownManager, and loads the returned address into a SmartViewTarget. It
 * then checks the decoded size, the fetcher's temporary file, the disk cache and the size the
 * target asks for. The second test drives the GIF/bitmap wrapper decoder directly on generated GIF
 * and PNG bytes and applies a CenterCrop through the wrapper transformation. The image helper
 * builds every test image in memory with ImageIO, so neither test needs image files on disk.
 */
package com.yy.android.tutor.common.glide;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.ImageVideoBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.d.GifBitmapWrapperResourceDecoder;
import com.bumptech.glide.load.resource.d.GifBitmapWrapperTransformation;
import com.bumptech.glide.load.resource.gif.GifResourceDecoder;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.edu.base.base.glide.SmartViewTarget;
import com.edu.base.base.glide.TimestampGlideUrl;
import com.edu.base.base.utils.DimensionUtil;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.edubase.managers.FileUpDownManager;
import com.yy.android.tutor.common.AppSharedObjects;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Job 37: image loading with Glide 3 and the app's GlideModules (disk cache, GlideUrl fetched by
 * FileUpDownManager), SmartViewTarget and TimestampGlideUrl, and the GIF/bitmap decoder files.
 * The image comes from the upload stand-in.
 * Glide is one per process and keeps the context it first had (a GIF decode also starts it), so
 * the load through the app's modules runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImageLoadingTest {

    /**
     * Runs once before any test of the class, so both tests share the services that standins()
     * starts.
     */
    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /** An image of the given format; a GIF of several colours has one frame per colour. */
    private static byte[] image(String format, int width, int height, int... colours) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedImage[] frames = new BufferedImage[colours.length];
        // Each colour becomes one frame with every pixel set to it; for example image("gif", 20,
        // 10, red, green) gives two 20x10 frames.
        for (int i = 0; i < colours.length; i++) {
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, colours[i]);
            frames[i] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // A scan size equal to width makes setRGB read the flat pixel array row by row.
            frames[i].setRGB(0, 0, width, height, pixels, 0, width);
        }
        // One frame goes through ImageIO.write; several frames need a writer's sequence methods,
        // which only formats such as GIF support.
        if (frames.length == 1) {
            ImageIO.write(frames[0], format, out);
            return out.toByteArray();
        }
        // Takes the first writer for the format; a format without a writer makes next() throw
        // NoSuchElementException.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            // prepareWriteSequence and endWriteSequence must bracket the frames, or the writer
            // rejects writeToSequence or leaves the stream unfinished.
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
        // Read only after the try block, because closing the image output stream flushes its
        // buffered bytes into out.
        return out.toByteArray();
    }

    @Test
    public void anImageLoadsThroughTheAppsFetcherIntoTheDiskCache() throws Exception {
        loginScreen();
        File png = new File(app().getCacheDir(), "picture.png");
        Files.write(png.toPath(), image("png", 64, 48, 0x3366cc));
        // The upload's result is the address Glide fetches, so the test depends on the upload
        // succeeding first.
        String uploaded = value(FileUpDownManager.getInstance().uploadFile(png.getPath()));

        TimestampGlideUrl url = new TimestampGlideUrl(uploaded);
        ImageView view = new ImageView(app());
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 600));
        // Holds the delivered bitmap so that the await condition can see it from outside the
        // anonymous target.
        AtomicReference<Bitmap> shown = new AtomicReference<>();
        SmartViewTarget<ImageView, Bitmap> target = new SmartViewTarget<ImageView, Bitmap>(view) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                shown.set(bitmap);
            }
        };
        Glide.with(app()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
        await("the image", () -> shown.get() != null);
        // The expected size is the 64x48 source, not the 100x100 the target asks for.
        assertEquals(64, shown.get().getWidth());
        assertEquals(48, shown.get().getHeight());
        assertTrue(url.isSuccess());
        assertTrue(url.getStartLoadTime() > 0);
        // Fetched by the session's FileUpDownManager into its temporary file; kept in the app
        // module's disk cache.
        assertSame(AppSharedObjects.INSTANCE.getFileUpDownManager(), FileUpDownManager.getInstance());
        // The fetched copy sits in the cache directory, named by the MD5 of the address plus
        // ".part"; equal bytes show the download went through FileUpDownManager.
        assertArrayEquals(Files.readAllBytes(png.toPath()),
                Files.readAllBytes(new File(app().getCacheDir(), StringUtils.stringToMd5(uploaded) + ".part").toPath()));
        assertTrue(new File(app().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).list().length > 0);

        // The size asked for is a square of the shorter side, the screen's short side when that
        // side is above 80% of it.
        Point screen = new Point();
        DimensionUtil.getScreenSize(app(), screen);
        int shortSide = Math.min(screen.x, screen.y);
        int[] size = new int[2];
        target.getSize((w, h) -> {
            size[0] = w;
            size[1] = h;
        });
        // For width 100 and height 600, the shorter side 100 gives a 100x100 request; this assumes
        // 100 is not above 80% of the screen's short side.
        assertArrayEquals(new int[]{100, 100}, size);
        // With a screen short side S of 480, for example, the width is 432, which is above 384
        // (80% of S), so the target asks for 480x480.
        view.setLayoutParams(new ViewGroup.LayoutParams(shortSide * 9 / 10, 2 * shortSide));
        target.getSize((w, h) -> {
            size[0] = w;
            size[1] = h;
        });
        assertArrayEquals(new int[]{shortSide, shortSide}, size);
    }

    @Test
    public void theGifBitmapDecoderKeepsAnimationsAndMakesBitmapsOfTheRest() throws Exception {
        BitmapPool pool = new BitmapPoolAdapter();
        // Stream and file-descriptor bitmap decoders are combined for non-GIF data, and
        // GifResourceDecoder handles GIFs; all share one pool.
        GifBitmapWrapperResourceDecoder decoder = new GifBitmapWrapperResourceDecoder(new ImageVideoBitmapDecoder(new StreamBitmapDecoder(pool, DecodeFormat.DEFAULT),
                new FileDescriptorBitmapDecoder(pool, DecodeFormat.DEFAULT)), new GifResourceDecoder(app(), pool), pool);

        // The wrapper is built with a null file descriptor, so only the stream is decoded; a
        // two-frame GIF stays a GIF resource with no bitmap side.
        GifBitmapWrapper animated = decoder.decode(new ImageVideoWrapper(new ByteArrayInputStream(
                image("gif", 20, 10, 0xff0000, 0x00ff00)), null), 100, 100).get();
        assertNull(animated.getBitmapResource());
        assertEquals(2, animated.getGifResource().get().getFrameCount());

        // A one-frame GIF comes back as a plain bitmap at its own width of 20.
        GifBitmapWrapper still = decoder.decode(new ImageVideoWrapper(new ByteArrayInputStream(
                image("gif", 20, 10, 0x0000ff)), null), 100, 100).get();
        assertNull(still.getGifResource());
        assertEquals(20, still.getBitmapResource().get().getWidth());

        Resource<GifBitmapWrapper> photo = decoder.decode(new ImageVideoWrapper(new ByteArrayInputStream(
                image("png", 40, 30, 0x808080)), null), 100, 100);
        assertNull(photo.get().getGifResource());
        assertEquals(30, photo.get().getBitmapResource().get().getHeight());

        // The transformation applies the bitmap transformation to the bitmap side.
        Bitmap cropped = new GifBitmapWrapperTransformation(pool, new CenterCrop(pool)).transform(photo, 10, 10).get().getBitmapResource().get();
        assertEquals(10, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
    }
}
