/*
 * Checks the push protocol's extra packet types, the handler that drives a PushNioClient, and the
 * file store of pending logouts. Packets are built by packet() and cat() in this form: a two-byte
 * type, a flags byte, a one-byte remaining length, then the body. The client writes its replies
 * into the shared out buffer and reports deliveries and errors through the listener into events.
 * So each handler step is checked by what appears in both. The persistence test opens a second
 * store on the same folder to see what backup left there.
 */
package com.ibm.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 35: the push protocol's YY packets, its handler driving PushNioClient, the logout store. */
@RunWith(RobolectricTestRunner.class)
public class PushProtocolTest {

    /**
     * A new folder for each test, so each test's store reads and writes its own files.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Holds the listener calls in arrival order, as "topic:payload" or "error code". Later checks
     * read it by index, so each step must add exactly the entries expected.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Receives every byte the client writes to its channel; steps that compare replies reset it
     * first.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private final PushNioClient.PushListener listener = new PushNioClient.PushListener() {
        @Override
        public void onPublishArrived(String topic, byte[] payload) {
            events.add(topic + ":" + new String(payload));
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }
    };

    @Test
    public void yyPacketTypesSurviveToBytesAndDecode() throws Exception {
        // A packet with no body encodes as just the four header bytes, with a remaining length of
        // 0.
        assertArrayEquals(new byte[] {0, 15, 0, 0}, new MqttIsSubs().toBytes());
        assertTrue(decode(new MqttIsSubs().toBytes()) instanceof MqttIsSubs);
        assertArrayEquals(new byte[] {0, 17, 0, 0}, new MqttApplyToken().toBytes());
        assertTrue(decode(new MqttApplyToken().toBytes()) instanceof MqttApplyToken);

        // Both status bytes must decode to the matching isSubs and encode back to the identical
        // bytes.
        for (byte status : new byte[] {0, 1}) {
            byte[] raw = {0, 16, 0, 1, status};
            MqttIsSubsAck ack = (MqttIsSubsAck) decode(raw);
            assertEquals(status == 1, ack.isSubs());
            assertArrayEquals(raw, ack.toBytes());
        }

        // The token ack body is a string as MqttUtils.StringToUTF writes it; the round trip must
        // keep both the string and the exact bytes.
        byte[] tokenAck = packet(18, MqttUtils.StringToUTF("token-1"));
        MqttApplyTokenAck tokenPkt = (MqttApplyTokenAck) decode(tokenAck);
        assertEquals("token-1", tokenPkt.getToken());
        assertArrayEquals(tokenAck, tokenPkt.toBytes());
        assertEquals("token-1", ((MqttApplyTokenAck) decode(tokenPkt.toBytes())).getToken());

        MqttLogOut logout = logout(0x0102030405L, "edu", (byte) 2);
        byte[] logoutBytes = logout.toBytes();
        // The fourth byte is the remaining length, so it equals the whole length minus the four
        // header bytes; this only works while the body stays under 128.
        assertEquals(logoutBytes.length - 4, logoutBytes[3]);
        // The body starts at offset 4 with the uid as eight bytes, which is why the appid is read
        // at 12 (4 + 8).
        assertEquals(0x0102030405L, MqttUtils.toLong(logoutBytes, 4));
        assertEquals("edu", MqttUtils.UTFToString(logoutBytes, 12));
        assertEquals(2, logoutBytes[logoutBytes.length - 1]);
        assertEquals(19, decode(logoutBytes).getMsgType());

        MqttLogOutAck logoutAck = new MqttLogOutAck();
        logoutAck.setRc((short) 3);
        // A negative uid checks that the long keeps its sign through the round trip.
        logoutAck.setYyuid(-7L);
        MqttLogOutAck back = (MqttLogOutAck) decode(logoutAck.toBytes());
        assertEquals(3, back.getRc());
        assertEquals(-7L, back.getYyuid());
        assertEquals(28, back.getMsgType());
    }

    @Test
    public void handlerTurnsPacketsIntoClientStateDeliveryTokenAndRemovedLogout() throws Exception {
        // The store starts with one pending logout for uid 42, which the type-28 packets further
        // down try to clear.
        MqttRequestPersistence per = new MqttRequestPersistence(dir.getRoot().getPath());
        per.saveRequestWithLock(logout(42L, "edu", (byte) 2));
        PushNioClient c = new PushNioClient(Channels.newChannel(out), per, listener);
        MqttProtocolHandler h = new MqttProtocolHandler(c);

        // Three bytes are shorter than a header, so handle returns -1 rather than 0.
        assertEquals(-1, h.handle(new byte[] {0, 2, 0}, 3));
        // A type-2 reply with return code 5 leaves the client CONNECTING; only code 0 below moves
        // it to CONNECTED.
        handle(h, new byte[] {0, 2, 0, 2, 0, 5});
        assertEquals(PushNioClient.PUSHCONN_STATE.CONNECTING, c.getPushConnState());
        handle(h, new byte[] {0, 2, 0, 2, 0, 0});
        assertEquals(PushNioClient.PUSHCONN_STATE.CONNECTED, c.getPushConnState());

        // QoS 2: PUBLISH is held and answered with PUBREC, PUBREL delivers it and gets PUBCOMP;
        // both come in one read, and a repeated PUBREL delivers nothing more.
        byte[] publish = packet(3, cat(MqttUtils.StringToUTF("news"), new byte[] {1, 2}, "hi".getBytes()));
        // Flags byte 4 puts QoS 2 in bits 1-2 of the MQTT fixed header; the message id is the two
        // bytes 1, 2 after the topic.
        publish[2] = 4;
        byte[] pubrel = {0, 6, 0, 2, 1, 2};
        handle(h, cat(publish, pubrel));
        assertEquals(Arrays.asList("news:hi"), events);
        // Replies follow read order: PUBREC (type 5) for the PUBLISH, then PUBCOMP (type 7) for
        // the PUBREL, each repeating the id 1, 2.
        assertArrayEquals(new byte[] {0, 5, 0, 2, 1, 2, 0, 7, 0, 2, 1, 2}, out.toByteArray());
        out.reset();
        // The repeated PUBREL still gets a PUBCOMP, but the held message was already released, so
        // events stays at one entry.
        handle(h, pubrel);
        assertEquals(1, events.size());
        assertArrayEquals(new byte[] {0, 7, 0, 2, 1, 2}, out.toByteArray());

        // A packet cut short by the read's size is dropped, even where the buffer holds more.
        out.reset();
        // Giving 8 as the read size makes the PUBLISH incomplete, although the array is longer.
        // The handler returns 0 and keeps nothing, so the PUBREL after it delivers nothing.
        assertEquals(0, h.handle(publish, 8));
        handle(h, pubrel);
        assertEquals(1, events.size());
        assertArrayEquals(new byte[] {0, 7, 0, 2, 1, 2}, out.toByteArray());

        // A token longer than 127 bytes takes a two-byte remaining length.
        char[] longToken = new char[200];
        Arrays.fill(longToken, 't');
        // The remaining length is 202: a two-byte string length plus 200 characters. In
        // variable-length form the low seven bits, 202 % 128 = 74, go first with the continuation
        // bit 0x80, then 202 / 128 = 1.
        handle(h, cat(new byte[] {0, 18, 0, (byte) (202 % 128 | 0x80), 202 / 128},
                MqttUtils.StringToUTF(new String(longToken))));
        assertEquals(new String(longToken), c.getPushToken());

        byte[] uid42 = MqttUtils.LongToUTF(42L);
        // Return code 1 for uid 42 comes out as error 10006 at index 1, after the one delivered
        // message, and the stored logout stays.
        handle(h, packet(28, cat(new byte[] {0, 1}, uid42)));
        assertEquals("error 10006", events.get(1));
        assertEquals(1, per.getLogOutRequest().size());
        // Return code 0 removes the matching stored logout.
        handle(h, packet(28, cat(new byte[] {0, 0}, uid42)));
        assertTrue(per.getLogOutRequest().isEmpty());

        // QoS 0 is delivered at once with no reply, QoS 1 at once with PUBACK.
        out.reset();
        // With flags 0 the body has no message id, just the topic and the payload.
        handle(h, packet(3, cat(MqttUtils.StringToUTF("news"), "q0".getBytes())));
        byte[] qos1 = packet(3, cat(MqttUtils.StringToUTF("news"), new byte[] {0, 9}, "q1".getBytes()));
        // Flags 2 marks QoS 1, so the body carries the message id 0, 9 before the payload.
        qos1[2] = 2;
        handle(h, qos1);
        assertEquals(Arrays.asList("news:q0", "news:q1"), events.subList(2, events.size()));
        // Only the QoS 1 message gets a reply, a PUBACK (type 4) with its id; the QoS 0 one writes
        // nothing.
        assertArrayEquals(new byte[] {0, 4, 0, 2, 0, 9}, out.toByteArray());
    }

    @Test
    public void pendingLogoutsSurviveBackupAndLoad() throws Exception {
        String path = dir.getRoot().getPath();
        MqttRequestPersistence per = new MqttRequestPersistence(path);
        per.saveRequestWithLock(logout(1L, "old", (byte) 1));
        // A second save for uid 1 leaves a single entry, the later one: after the three saves the
        // count is 2, and the load below finds only "edu" with platform 2.
        per.saveRequestWithLock(logout(1L, "edu", (byte) 2));
        per.saveRequestWithLock(logout(2L, "edu", (byte) 2));
        // Removing a uid that was never saved still returns 0 and leaves both entries.
        assertEquals(0, per.removeRequest(logout(3L, "edu", (byte) 2)));
        assertEquals(2, per.getLogOutRequest().size());
        // backup writes the entries under the folder and empties the list in memory.
        assertEquals(0, per.backup());
        assertTrue(per.getLogOutRequest().isEmpty());

        // A new store on the same path holds nothing until loadRequest reads what backup wrote.
        MqttRequestPersistence loaded = new MqttRequestPersistence(path);
        assertEquals(0, loaded.loadRequest());
        List<MqttPacket> requests = loaded.getLogOutRequest();
        assertEquals(2, requests.size());
        for (MqttPacket p : requests) {
            MqttLogOut l = (MqttLogOut) p;
            assertEquals(19, l.getMsgType());
            assertEquals("edu", l.getAppid());
            assertEquals(2, l.getPlatform());
        }
        // Removing the uid 1 logout leaves only uid 2.
        loaded.removeRequest(logout(1L, "edu", (byte) 2));
        requests = loaded.getLogOutRequest();
        assertEquals(1, requests.size());
        assertEquals(2L, ((MqttLogOut) requests.get(0)).getYyuid());
    }

    private static MqttLogOut logout(long uid, String appid, byte platform) {
        MqttLogOut l = new MqttLogOut();
        l.setYyuid(uid);
        l.setAppid(appid);
        l.setPlatform(platform);
        return l;
    }

    /** A whole packet of the type with the body; the body stays under 128 bytes. */
    private static byte[] packet(int type, byte[] body) {
        return cat(new byte[] {0, (byte) type, 0, (byte) body.length}, body);
    }

    private static MqttPacket decode(byte[] raw) throws MqttException {
        // The type is the first two bytes read as a big-endian short, and the body is taken to
        // start at offset 4, which fits only one-byte remaining lengths.
        return Mqtt.decode(raw, 4, (short) ((raw[0] << 8) + raw[1]));
    }

    private static void handle(MqttProtocolHandler h, byte[] data) {
        // Feeds the whole array as one read and requires the handler's result 0.
        assertEquals(0, h.handle(data, data.length));
    }

    private static byte[] cat(byte[]... parts) {
        // Joins the parts in order; ByteArrayOutputStream's array write throws nothing, so no
        // handling is needed.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            all.write(p, 0, p.length);
        }
        return all.toByteArray();
    }
}
