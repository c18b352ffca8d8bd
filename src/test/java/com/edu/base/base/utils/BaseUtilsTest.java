/*
 * Exercises the shared base utilities through their public calls: a repeating count timer on the
 * main looper, date differences, a byte-buffer codec, frame and paint id strings, a one-thread
 * executor, a UDP reachability checker, permission checks and a ringtone player. Each test builds
 * its own inputs and asserts on what a caller sees. The network test runs its own loopback UDP
 * peers on helper threads. The permission test launches the app through AppTestSupport, and the
 * ringtone test uses the shared RingtonePlayer.Instance with a media shadow that reports a fixed
 * duration.
 */
package com.edu.base.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.edu.base.base.networkUtils.IpAndPort;
import com.edu.base.base.networkUtils.NetResult;
import com.edu.base.base.networkUtils.NetworkChecker;
import com.edu.base.base.utils.date.DateUtil;
import com.yy.android.tutor.AppTestSupport;
import com.yy.android.tutor.stuonetoone.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 38: the base utilities, each family through what its callers use it for. */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void countTimerTicksOnTheMainThreadAndStopResets() throws Exception {
        TutorCountTimer timer = new TutorCountTimer();
        // A one-element array lets the lambda count calls, since a lambda may only capture
        // effectively final locals.
        final int[] calls = {0};
        // Only the first tick throws; the later waits need ticks to keep coming, so the timer must
        // survive a failing callback.
        timer.setTimeoutCallback(() -> {
            calls[0]++;
            if (calls[0] == 1) {
                throw new IllegalStateException("a failing tick does not end the timer");
            }
        });
        timer.start(0, 5);
        assertTrue(timer.isStarted());
        AppTestSupport.await("three ticks", () -> timer.getCount() >= 3);
        // The count and the callback calls must agree, counting the tick whose callback threw.
        assertEquals(timer.getCount(), calls[0]);

        timer.stop();
        // stop must reset the count to 0, not just pause it.
        assertEquals(0, timer.getCount());
        assertFalse(timer.isStarted());
        int stoppedAt = calls[0];
        // For 100 ms of wall time the main looper is drained again and again, so any tick still
        // queued after stop would run here and raise calls[0].
        long end = System.currentTimeMillis() + 100;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(stoppedAt, calls[0]);

        // A second start restarts the count from zero.
        timer.setCount(10);
        // The count of 10 set just before must be cleared by start, so a restart never resumes an
        // old count.
        timer.start(0, 5);
        assertEquals(0, timer.getCount());
        // A new callback after stop shows that the restarted timer ticks again.
        AppTestSupport.await("a tick after the restart", () -> calls[0] > stoppedAt);
        // Stopped so it does not keep posting ticks to the main looper after the test.
        timer.stop();
    }

    @Test
    public void dateUtilCountsWholeUnits() {
        // UTC keeps daylight-saving shifts out of the hour and minute counts.
        DateTime start = new DateTime(2019, 3, 1, 10, 0, DateTimeZone.UTC);
        // Whole units only: 1 day 23 h counts as 1 day, not 2.
        assertEquals(1, DateUtil.getDaysBetween(start, start.plusDays(1).plusHours(23)));
        // With the later time first the result is negative: 47 h back gives -1 day.
        assertEquals(-1, DateUtil.getDaysBetween(start.plusHours(47), start));
        assertEquals(47, DateUtil.getHoursBetween(start, start.plusHours(47).plusMinutes(59)));
        assertEquals(119, DateUtil.getMinutesBetween(start, start.plusMinutes(119).plusSeconds(59)));
        // 13 days is 1 whole week; a second week would need 14.
        assertEquals(1, DateUtil.getWeeksBetween(start, start.plusDays(13)));
        // One minute short of a year is still 0 years, and the exact year below is 1.
        assertEquals(0, DateUtil.getYearsBetween(start, start.plusYears(1).minusMinutes(1)));
        assertEquals(1, DateUtil.getYearsBetween(start, start.plusYears(1)));
    }

    @Test
    public void byteUtilsPopsWhatWasPushed() {
        // 256 bytes hold every value pushed below; after flip they are popped back in the same
        // order.
        ByteBuffer buf = ByteBuffer.allocate(256);
        ByteUtils.pushBool(buf, true);
        ByteUtils.pushByte(buf, (byte) -3);
        ByteUtils.pushShort(buf, (short) -2);
        // 0xFFFFFFFE is written as 4 bytes and must come back through popUInt as 4294967294, not
        // as -2.
        ByteUtils.pushInt(buf, 0xFFFFFFFEL);
        ByteUtils.pushInt64(buf, Long.MIN_VALUE);
        // Multi-byte characters and a space must survive the round trip.
        ByteUtils.pushString(buf, "课堂 ok");
        // A null string is still written and is read back as "".
        ByteUtils.pushString(buf, null);
        ByteUtils.pushString32(buf, "白板");
        ByteUtils.pushBytes(buf, new byte[] {1, 2, 3});
        // A null byte array likewise comes back as an empty array.
        ByteUtils.pushBytes(buf, null);
        ByteUtils.pushBytes32(buf, new byte[] {4, 5});
        // Both int[] and Integer[] are read back through popIntA as int arrays.
        ByteUtils.pushInt(buf, new int[] {7, -8});
        ByteUtils.pushInt(buf, new Integer[] {9});
        ByteUtils.pushShort(buf, new short[] {10, 11});
        // A count of 2 followed by two strings is read back by popStringA; the assertion below
        // expects three slots, the last null.
        ByteUtils.pushInt(buf, 2);
        ByteUtils.pushString(buf, "a");
        ByteUtils.pushString(buf, "b");
        buf.flip();

        assertTrue(ByteUtils.popBool(buf));
        assertEquals(-3, ByteUtils.popByte(buf));
        assertEquals(-2, ByteUtils.popShort(buf));
        assertEquals(0xFFFFFFFEL, ByteUtils.popUInt(buf));
        assertEquals(Long.MIN_VALUE, ByteUtils.popInt64(buf));
        assertEquals("课堂 ok", ByteUtils.popString(buf));
        assertEquals("", ByteUtils.popString(buf));
        assertEquals("白板", ByteUtils.popString32(buf));
        assertArrayEquals(new byte[] {1, 2, 3}, ByteUtils.popBytes(buf));
        assertArrayEquals(new byte[0], ByteUtils.popBytes(buf));
        assertArrayEquals(new byte[] {4, 5}, ByteUtils.popBytes32(buf));
        assertArrayEquals(new int[] {7, -8}, ByteUtils.popIntA(buf));
        assertArrayEquals(new int[] {9}, ByteUtils.popIntA(buf));
        assertArrayEquals(new short[] {10, 11}, ByteUtils.popShortA(buf));
        assertArrayEquals(new String[] {"a", "b", null}, ByteUtils.popStringA(buf, "utf-8"));
        // Nothing is left over, so no pop read fewer bytes than its push wrote.
        assertEquals(0, buf.remaining());

        // Short numbers read as 0 without moving; a length beyond the data throws before allocating.
        ByteBuffer shortBuf = ByteBuffer.wrap(new byte[] {0, 0, 0x7f, 0});
        // At position 2 only 2 bytes remain, fewer than an int's 4, so popInt must return 0 and
        // leave the position at 2.
        shortBuf.position(2);
        assertEquals(0, ByteUtils.popInt(shortBuf));
        assertEquals(2, shortBuf.position());
        try {
            // In either byte order the length read from {0x7f, 0, 0, 0} is at least 127, far
            // beyond the one byte left, so popBytes32 must throw BufferUnderflowException.
            ByteUtils.popBytes32(ByteBuffer.wrap(new byte[] {0x7f, 0, 0, 0, 1}));
            fail("corrupt length accepted");
        } catch (BufferUnderflowException expected) {
        }
    }

    @Test
    public void frameAndPaintIdsParseBackAndSortBetweenTheirNeighbours() {
        String left = FrameUtils.generateFrameId(1000L, "", 5);
        String right = FrameUtils.generateFrameId(2000L, "text", 5);
        // Empty content gives the blank form with zero fields, while "text" gives the image form
        // carrying the content's MD5.
        assertEquals("1000_5_blank_0_0_0", left);
        assertTrue(right.startsWith("2000_5_image_" + StringUtils.stringToMd5("text")));

        // Three ids between 1000 and 2000 are expected at 1250, 1500 and 1750, that is 1000 + k *
        // 1000 / 4 for k = 1 to 3.
        List<String> ids = FrameUtils.generateFrameIds(left, right, 9, Arrays.asList("a", "b", "c"));
        List<Long> times = new ArrayList<Long>();
        for (String id : ids) {
            times.add(FrameUtils.getFrameTimeStamp(id));
            // Every generated id carries the creator uid 9 in a form that parses back.
            assertEquals(9, FrameUtils.creatorUidWithFrameId(id));
        }
        assertEquals(Arrays.asList(1250L, 1500L, 1750L), times);
        // 15 rows between timestamps one apart still get 15 distinct, rising timestamps.
        List<String> rows = FrameUtils.generateFrameIds(left, "1001_5_blank_0_0_0", 9, Collections.nCopies(15, "a"));
        for (int i = 1; i < rows.size(); i++) {
            // Each adjacent pair must compare strictly rising; the id serves as the failure
            // message.
            assertTrue(rows.get(i), FrameUtils.compareFrameId(rows.get(i - 1), rows.get(i)) < 0);
        }

        // With no room between two ids the new ones get an extra digit and still sort between.
        List<String> tight = FrameUtils.generateFrameIds(left, left.replace("blank", "image"), 9, Arrays.asList("a", "b"));
        assertEquals(2, tight.size());
        for (String id : tight) {
            assertTrue(FrameUtils.compareFrameId(left, id) < 0);
            assertTrue(FrameUtils.compareFrameId(id, right) < 0);
        }
        // Ids with the same timestamp and creator compare equal whatever follows, which is why
        // left and its image variant leave no room between them.
        assertEquals(0, FrameUtils.compareFrameId(left, "1000_5_image_x"));
        // A null content list yields an empty list, not an exception.
        assertEquals(Collections.emptyList(), FrameUtils.generateFrameIds(left, right, 9, null));
        try {
            // A string without the timestamp_creator_... fields is rejected with
            // IllegalArgumentException.
            FrameUtils.generateFrameIds("bad", right, 9, Arrays.asList("a"));
            fail("bad frame id accepted");
        } catch (IllegalArgumentException expected) {
        }

        String paintId = PaintUtils.generatePaintId("line", 42, 1000);
        // A paint id starts with the kind, the creator uid and the third argument, and the uid
        // parses back from its field.
        assertTrue(paintId.startsWith("line_42_1000_"));
        assertEquals(42, PaintUtils.creatorUidWithPaintId(paintId));
        try {
            // Changing only the case of the kind makes the id invalid, so parsing checks more than
            // the uid field.
            PaintUtils.creatorUidWithPaintId("Line_42_1000_0");
            fail("bad paint id accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void singleThreadExecutorRunsCommandsInOrderOnOneThread() throws Exception {
        SingleThreadExecutor executor = new SingleThreadExecutor();
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
        for (int i = 0; i < 50; i++) {
            final int n = i;
            // One throwing command is queued before the 26th number, and order must still hold all
            // 50, so a failure must not stop the worker.
            if (i == 25) {
                executor.execute(() -> {
                    throw new IllegalStateException("one failing command");
                });
            }
            // A null command is queued each round and must be skipped without ending the run.
            executor.execute(null);
            executor.execute(() -> {
                order.add(n);
                threads.add(Thread.currentThread());
            });
        }
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        // Commands run in order, so the latch counting down means every earlier command has run; 5
        // s bounds the wait.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = 0; i < 50; i++) {
            expected.add(i);
        }
        assertEquals(expected, order);
        // All commands ran on one worker thread, which is not the test thread.
        assertEquals(1, threads.size());
        assertFalse(threads.contains(Thread.currentThread()));
        // stop reports true on the first call only.
        assertTrue(executor.stop());
        assertFalse(executor.stop());
    }

    @Test
    public void networkCheckerProbesAndGradesOverUdp() throws Exception {
        // Three loopback sockets on free ports: echo answers every packet, silent never reads, and
        // slow answers one packet after 300 ms.
        final DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final DatagramSocket slow = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Answers exactly one packet, 300 ms late, then the thread ends.
        new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[1], 1);
                slow.receive(p);
                Thread.sleep(300);
                slow.send(new DatagramPacket(p.getData(), 1, p.getSocketAddress()));
            } catch (Exception closed) {
                // the test closed the socket
            }
        }).start();
        Thread echoThread = new Thread(() -> {
            byte[] data = new byte[4096];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(data, data.length);
                    echo.receive(p);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test closed the socket
            }
        });
        echoThread.start();
        try {
            IpAndPort live = new IpAndPort("127.0.0.1", String.valueOf(echo.getLocalPort()));
            IpAndPort dead = new IpAndPort("127.0.0.1", String.valueOf(silent.getLocalPort()));
            NetworkChecker checker = new NetworkChecker();

            // The answering endpoint wins even though the silent one comes first in the list.
            assertEquals(live.port, checker.getBestIp(Arrays.asList(dead, live)).toBlocking().first().port);
            // An endpoint that fails at once does not hide one that answers later.
            IpAndPort unknown = new IpAndPort("no-such-host.invalid", live.port);
            String slowPort = String.valueOf(slow.getLocalPort());
            // The only reply comes from the slow socket after 300 ms, and it must still be picked.
            assertEquals(slowPort, checker.getBestIp(Arrays.asList(unknown, new IpAndPort(live.ip, slowPort))).toBlocking().first().port);
            try {
                // A probe to the silent socket must fail with a RuntimeException whose cause is a
                // SocketTimeoutException, not yield a delay.
                checker.getDelayOnce(dead).toBlocking().first();
                fail("silent peer counted as reachable");
            } catch (RuntimeException e) {
                assertTrue(e.getCause() instanceof SocketTimeoutException);
            }

            // 5 packets of 1 KiB, one each 200 ms, replies awaited up to 2 s after the first.
            List<NetResult> good = checker.sendSearchGateWay(5, live.ip, live.port, 2000, 1000, 1)
                    .toList().toBlocking().single();
            // The echo peer gives two results: progress 21 partway, then 100 carrying the grade.
            assertEquals(2, good.size());
            assertEquals(21, good.get(0).progress);
            assertEquals(100, good.get(1).progress);
            assertEquals(NetResult.VERYGOOD, good.get(1).result);

            List<NetResult> bad = checker.sendSearchGateWay(3, dead.ip, dead.port, 600, 200, 1)
                    .toList().toBlocking().single();
            // The silent peer gives only the final result, at progress 100, graded VERYBAD.
            assertEquals(1, bad.size());
            assertEquals(100, bad.get(0).progress);
            assertEquals(NetResult.VERYBAD, bad.get(0).result);

            // Packets too big to send fail every time: the checker stops at its deadline and grades.
            List<NetResult> unsent = checker.sendSearchGateWay(3, live.ip, live.port, 600, 200, 64)
                    .toList().toBlocking().single();
            assertEquals(1, unsent.size());
            assertEquals(NetResult.VERYBAD, unsent.get(0).result);
        } finally {
            // Closing the sockets makes the helper threads' blocked receive calls throw, which
            // ends those threads.
            echo.close();
            silent.close();
            slow.close();
        }
    }

    @Test
    public void permissionUtilsChecksThenRequestsOnlyWhatIsMissing() {
        // The app quits when its first screen is not the launcher, so the launcher hosts the calls.
        Activity activity = AppTestSupport.launchApp(null);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
        // Only the camera is granted beforehand, so the other two are reported missing, in the
        // order asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] missing = PermissionUtils.checkMorePermission(activity, wanted);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, missing);

        // An empty list must not start a permission request at all.
        PermissionUtils.requestMorePermissions(activity, new String[0], PermissionUtils.PERMISSION_CODE_TELEPHONE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        PermissionUtils.requestMorePermissions(activity, missing, PermissionUtils.PERMISSION_CODE_TELEPHONE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtils.PERMISSION_CODE_TELEPHONE, request.requestCode);
        // The request carries the given code and exactly the missing permissions.
        assertArrayEquals(missing, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(missing);
        // Once those are granted, nothing is missing.
        assertEquals(0, PermissionUtils.checkMorePermission(activity, wanted).length);
    }

    @Test
    public void ringtonePlayerPlaysOneToneAtATimeAndReleasesIt() {
        // Robolectric's MediaPlayer decodes nothing; a raw resource of the app stands for the tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records each player as it is created, so the n-th play uses players.get(n - 1).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RingtonePlayer ringtone = RingtonePlayer.Instance;

        ringtone.play(RuntimeEnvironment.getApplication(), R.raw.areacode, true);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isLooping());
        // After 500 ms, well past the 100 ms length, the looping tone must still be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(0)));

        ringtone.play(RuntimeEnvironment.getApplication(), R.raw.areacode, false);
        // A second play must release the first player before starting its own.
        assertEquals(ShadowMediaPlayer.State.END, state(players.get(0)));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(1)));
        // A tone that does not loop must release its player by itself once it completes within
        // these 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, state(players.get(1)));

        ringtone.play(RuntimeEnvironment.getApplication(), R.raw.areacode, true);
        // stop must release the current looping player.
        ringtone.stop();
        assertEquals(ShadowMediaPlayer.State.END, state(players.get(2)));
    }

    private static ShadowMediaPlayer.State state(MediaPlayer player) {
        // Reads the player's state from its Robolectric shadow.
        return ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(player)).getState();
    }
}
