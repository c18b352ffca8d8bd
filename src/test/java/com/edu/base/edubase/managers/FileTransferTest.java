/*
 * Checks file transfer end to end: photos and documents are uploaded to the OSS and BS2 buckets
 * and compared byte for byte with what the upload server stored, then downloaded directly, through
 * the API server's proxy when the route fails, and across BS2 hosts when one fails. It also drives
 * the wrong-question photo upload service and the listing of stored exercises. BS2_OBJECT is
 * filled once before the class and served by a local HTTP server on port 80. startApp must run
 * before uploads so the OSS client exists. The Download helper turns listener callbacks into
 * fields the assertions read.
 */
package com.edu.base.edubase.managers;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.SmartDns;
import com.edu.base.edubase.commands.RefreshWrongTitleCommand;
import com.edu.base.edubase.helper.TestingHelper;
import com.edu.base.edubase.interfaces.IDownloader;
import com.edu.base.edubase.models.ErrorExercise;
import com.edu.base.edubase.models.ErrorExerciseBatch;
import com.edu.base.edubase.models.PhotoUpload;
import com.edu.base.edubase.oss.OSSWrapper;
import com.edu.base.edubase.services.UploadService;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.yy.android.tutor.biz.models.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import standins.ApiServer;
import standins.Standins;
import standins.UploadServer;

/**
 * Jobs 24 and 25: file transfer (OSS and BS2 upload, download with its .part file and the proxy
 * fallback) and the wrong-question photo upload.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    /** A BS2 object at the BS2 hosts' port on this machine: the CDN host has lost it, the download host sends it with no length. */
    private static final byte[] BS2_OBJECT = new byte[10000];

    @BeforeClass
    public static void startStandins() throws IOException {
        // Seeding Random with 24 makes the object's bytes the same on every run.
        standins();
        new Random(24).nextBytes(BS2_OBJECT);
        httpServer(80, ex -> {
            // A Host header with the CDN prefix gets a 404 and a 4-byte body; any other host gets
            // a 200. With the JDK's HttpServer, a length of 0 means chunked encoding, so that
            // reply has no Content-Length.
            boolean lost = ex.getRequestHeaders().getFirst("Host").startsWith("b24.bs2cdn.");
            ex.sendResponseHeaders(lost ? 404 : 200, lost ? 4 : 0);
            ex.getResponseBody().write(lost ? "lost".getBytes() : BS2_OBJECT);
            ex.close();
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own runtime class, not
        // inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts the app after consent, and waits for the OSS client on the endpoint the business configs name. */
    static void startApp() {
        loginScreen();
        // The OSS client is null until the business configs arrive. String.valueOf turns a null
        // endpoint into "null", so the comparison fails and the wait goes on.
        await("the OSS client on the upload stand-in", () -> {
            Object oss = field(OSSWrapper.getInstance(), "oss");
            return oss != null && ("https://localhost:" + Standins.UPLOAD_PORT).equals(String.valueOf(field(field(oss, "mOss"), "endpointURI")));
        });
    }

    static File file(String name, int size) throws IOException {
        // The seed is the size, so two files of equal size get identical bytes, for example two
        // 5000-byte files. Writing to the cache dir overwrites an existing file of that name.
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(app().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] bytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    static String name(String url) {
        // Takes the text after the last slash, for example ".../bs2/abc.txt" gives "abc.txt". With
        // no slash, lastIndexOf gives -1, so the whole string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static class Download implements IDownloader.IDownloadListener {
        /**
         * The callbacks set these fields. progress keeps only the last downloaded count reported.
         */
        File file;
        Throwable error;
        long progress;
        boolean cancel;

        Download(String url, File save) {
            FileUpDownManager.getInstance().downloadFile(url, save.getPath(), this);
            // Blocks until the download succeeds or fails. Either way the .part file must be gone
            // afterwards.
            await("the download of " + url, () -> file != null || error != null);
            assertFalse(new File(save.getPath() + ".part").exists());
        }

        /** syncDownloadFile, as Glide calls it; with cancel, cancelled at its first progress. */
        Download(String url, boolean cancel) throws IOException {
            // Set before the call so the first onProgress already sees it. No wait is needed
            // because the sync call returns when it is done.
            this.cancel = cancel;
            FileUpDownManager.getInstance().syncDownloadFile(url, this);
        }

        public void onFailed(String url, Throwable e) {
            error = e;
        }

        public void onProgress(String url, long downloaded, long total) {
            progress = downloaded;
            if (cancel) {
                // While cancel is set, every progress report asks for a cancel, not only the
                // first.
                FileUpDownManager.getInstance().cancelDownload(url);
            }
        }

        public void onSucceed(String url, File f) {
            file = f;
        }
    }

    @Test
    public void uploadsToOssAndBs2AndDownloadsDirectlyOrThroughTheProxy() throws Exception {
        Standins s = standins();
        startApp();
        FileUpDownManager manager = FileUpDownManager.getInstance();
        File photo = file("photo.jpg", 5000);
        String ossUrl = value(manager.uploadFile2(photo.getPath(), UploadServer.PUBLIC_BUCKET));
        assertEquals("https://public.localhost:" + Standins.UPLOAD_PORT + "/" + name(ossUrl), ossUrl);
        assertTrue(name(ossUrl).endsWith(".jpg"));
        assertArrayEquals(bytes(photo), s.upload.object(UploadServer.PUBLIC_BUCKET, name(ossUrl)));
        // The bucket's host (<bucket>.localhost) resolves through the app's HTTP-DNS.
        final String bucketHost = new URL(ossUrl).getHost();
        // The host lookup is started and then awaited, so the download that follows finds the
        // bucket's host already resolved.
        SmartDns.Instance.getHostParse().queryHostsIPs(new String[]{bucketHost});
        await("the bucket's host", () -> SmartDns.Instance.getHostParse().queryHostIPs(bucketHost) != null);
        File fetched = new File(app().getFilesDir(), "downloads/photo.jpg");
        assertEquals(fetched, new Download(ossUrl, fetched).file);
        assertArrayEquals(bytes(photo), bytes(fetched));

        File doc = file("doc.txt", 7000);
        String bs2Url = value(manager.uploadFile(doc.getPath()));
        assertEquals("https://127.0.0.1:" + Standins.UPLOAD_PORT + "/bs2/" + name(bs2Url), bs2Url);
        assertArrayEquals(bytes(doc), s.upload.object(UploadServer.BS2_BUCKET, name(bs2Url)));

        File save = new File(app().getFilesDir(), "downloads/doc.txt");
        Download direct = new Download(bs2Url, save);
        assertEquals(save, direct.file);
        // The last progress report carries the full size, so it equals the 7000 bytes uploaded.
        assertEquals(7000, direct.progress);
        assertArrayEquals(bytes(doc), bytes(save));

        // A dead route to the host: the download goes through the API server's proxy instead.
        String byName = bs2Url.replace("127.0.0.1", "localhost");
        // This address has nothing listening, so the direct connection fails and the download
        // falls back to the proxy.
        SmartDns.Instance.addFixedHostIP("localhost", Collections.singletonList("127.0.0.9"));
        try {
            File viaProxy = new File(app().getFilesDir(), "downloads/doc2.txt");
            assertEquals(viaProxy, new Download(byName, viaProxy).file);
            assertArrayEquals(bytes(doc), bytes(viaProxy));
        } finally {
            // It sits in finally so the pin on localhost is lifted even when an assertion fails.
            // Later steps depend on it.
            SmartDns.Instance.addFixedHostIP("localhost", Collections.<String>emptyList());
        }

        // With the proxy allowed the proxy pass comes first: its failure, and its failing to
        // start (the API host cannot proxy itself), both reach the listener.
        TestingHelper.setAllowProxyEnabled(true);
        File missing = new File(app().getFilesDir(), "downloads/missing.txt");
        // The proxy setting stays on for the rest of this method. The missing.txt file serves both
        // calls, and neither call may create it.
        assertNotNull(new Download(byName.replace(name(bs2Url), "missing.txt"), missing).error);
        assertNotNull(new Download(bs2Url.replace(name(bs2Url), "missing.txt"), missing).error);
        assertFalse(missing.exists());
    }

    @Test
    public void bs2DownloadRollsPastAFailingHostAndFailuresAndCancelsFail() throws Exception {
        loginScreen();
        for (String host : new String[]{"b24.bs2cdn.eduhost.example", "b24.bs2dl.eduhost.example"}) {
            // Pins both BS2 hosts to the local address, so the port 80 server answers them.
            SmartDns.Instance.addFixedHostIP(host, Collections.singletonList(Standins.HOST));
        }
        // The CDN host's 404 rolls to the download host, whose reply has no length.
        assertArrayEquals(BS2_OBJECT, bytes(new Download("http://b24.bs2cdn.eduhost.example/obj", false).file));
        // Cancelled part way, such a download is no success.
        Download cancelled = new Download("http://b24.bs2dl.eduhost.example/obj2", true);
        // A cancelled download must report an error and no file.
        assertNull(cancelled.file);
        assertNotNull(cancelled.error);
        // The observable download of a missing file ends in an error, not in its path.
        File none = new File(app().getFilesDir(), "downloads/none.txt");
        call(FileUpDownManager.getInstance().downloadFile("https://localhost:" + Standins.UPLOAD_PORT + "/bs2/none.txt", none.getPath()))
                .assertError(IOException.class);
        assertFalse(none.exists());
    }

    @Test
    public void wrongQuestionPhotosAreUploadedAndListed() throws Exception {
        Standins s = standins();
        startApp();
        String phone = "13900000025";
        s.account.setPassword(phone, "secret25");
        Session.INSTANCE().login(phone, "secret25", null);
        await("the login", () -> Session.INSTANCE().isLogin());
        long uid = BaseModelHelper.myUid();

        // A caller starts the service for a subject, binds it and hands it a photo to upload.
        AtomicReference<RefreshWrongTitleCommand> done = new AtomicReference<>();
        // Subscribes before the service starts, so the completion command cannot be missed.
        RxBus.getDefault().register(RefreshWrongTitleCommand.class).subscribe(done::set);
        // The subject code 3 set here is what the stored exercise must carry later.
        Intent start = new Intent(app(), UploadService.class).putExtra("subjectCode", 3);
        // create and then startCommand with flags 0 and start id 1, as the system would call them.
        UploadService service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
        PhotoUpload photo = photo("question", 9000);
        UploadService.MyBinder binder = (UploadService.MyBinder) service.onBind(start);
        binder.startUploadImg(photo);
        await("the photo upload", () -> done.get() != null);

        assertEquals(PhotoUpload.STATE_UPLOAD_COMPLETED, done.get().getUploadState());
        assertEquals(PhotoUpload.STATE_UPLOAD_COMPLETED, photo.getUploadState());
        assertEquals(photo.getUrl(), done.get().getImgUrl());
        List<ApiServer.Exercise> stored = s.api.exercises(uid);
        assertEquals(1, stored.size());
        ApiServer.Exercise exercise = stored.get(0);
        assertEquals(done.get().getmId(), exercise.id);
        assertEquals(3, exercise.subject);
        // The object name at the end of each stored URL finds its bytes in the public bucket. They
        // must match the local photo and thumbnail.
        assertArrayEquals(bytes(new File(photo.getUrl())), s.upload.object(UploadServer.PUBLIC_BUCKET, name(exercise.image)));
        assertArrayEquals(bytes(new File(photo.getThumbnail())), s.upload.object(UploadServer.PUBLIC_BUCKET, name(exercise.thumbnailUrl)));

        // Listing: subject, create_time cursor and limit each in its place.
        WrongTitleManager wrongTitles = WrongTitleManager.getInstance();
        ErrorExercise second = new ErrorExercise();
        second.setSubject(3);
        second.setImage(exercise.image);
        assertTrue(value(wrongTitles.submitErrorExercise(second)).getId() > exercise.id);
        // The cursor is one past the newest item. With limit 1 the page holds one item while the
        // total is 2.
        long after = s.api.exercises(uid).get(1).createTime + 1;
        ErrorExerciseBatch page = value(wrongTitles.getErrorExercise(3, after, 1));
        assertEquals(2, page.getTotal());
        assertEquals(1, page.getList().size());
        // A cursor equal to the first item's createTime gives an empty list, so only items
        // strictly earlier than the cursor are listed.
        assertEquals(0, value(wrongTitles.getErrorExercise(3, exercise.createTime, 10)).getList().size());
        assertEquals(0, value(wrongTitles.getErrorExercise(2, after, 10)).getTotal());
        assertArrayEquals(new int[]{3}, value(wrongTitles.getStudentSubject(uid)));

        // Two photos handed over together are each uploaded.
        PhotoUpload[] two = {photo("first", 3000), photo("second", 4000)};
        binder.startUploadImg(two[0]);
        binder.startUploadImg(two[1]);
        await("both photos", () -> two[0].getUploadState() == PhotoUpload.STATE_UPLOAD_COMPLETED
                && two[1].getUploadState() == PhotoUpload.STATE_UPLOAD_COMPLETED);
        // The count is 4: the first photo, the submitted second item, and these two photos.
        assertEquals(4, s.api.exercises(uid).size());
    }

    private static PhotoUpload photo(String name, int size) throws IOException {
        PhotoUpload photo = new PhotoUpload();
        photo.setUrl(file(name + ".jpg", size).getPath());
        // The thumbnail is a tenth of the photo's size, for example 900 bytes for a 9000-byte
        // photo.
        photo.setThumbnail(file(name + "-thumb.jpg", size / 10).getPath());
        // Each photo starts in the waiting state, so reaching completed shows the service handled
        // it.
        photo.setUploadState(PhotoUpload.STATE_UPLOAD_WAITING);
        return photo;
    }
}
