package com.edu.base.base.utils;

import android.os.SystemClock;

import com.edu.base.base.utils.log.BaseLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * SNTP (RFC 4330) client: one request over UDP gives the offset between the server clock and this
 * device. The corrected time then runs on elapsedRealtime, so later changes of the device clock do
 * not move it.
 */
public class SntpClient {
    private static final String TAG = "TTime:SntpClient";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_VERSION = 3;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private static volatile InetSocketAddress sServerOverride;

    private volatile boolean mSynced = false;
    // Server time minus elapsedRealtime, in ms.
    private volatile long mTimeBase;
    private volatile long mRoundTripTime;

    /**
     * Sends every request of every SntpClient to host:port instead of the server it names (e.g. a
     * time server on this machine); a null host goes back to the named servers on port 123.
     */
    public static void setServerOverride(String host, int port) {
        sServerOverride = host == null ? null : InetSocketAddress.createUnresolved(host, port);
    }

    /**
     * Blocks for up to timeoutMs. On an answer it keeps the clock offset and the round trip and
     * returns true; on no or a bad answer it returns false and keeps the earlier result.
     */
    public boolean requestTime(String host, int timeoutMs) {
        InetSocketAddress override = sServerOverride;
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(override == null ? host : override.getHostString());
            int port = override == null ? NTP_PORT : override.getPort();
            socket.setSoTimeout(timeoutMs);

            ByteBuffer request = ByteBuffer.allocate(NTP_PACKET_SIZE);
            request.put(0, (byte) (NTP_VERSION << 3 | NTP_MODE_CLIENT));
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(request, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(request.array(), NTP_PACKET_SIZE, address, port));

            ByteBuffer response = ByteBuffer.allocate(NTP_PACKET_SIZE);
            DatagramPacket packet = new DatagramPacket(response.array(), NTP_PACKET_SIZE);
            socket.receive(packet);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = response.get(0) & 0x7;
            int stratum = response.get(1) & 0xff;
            if (packet.getLength() < NTP_PACKET_SIZE || mode != NTP_MODE_SERVER || stratum < 1 || stratum > 15
                    || response.getLong(ORIGINATE_TIME_OFFSET) != request.getLong(TRANSMIT_TIME_OFFSET)) {
                throw new IOException("Bad answer, mode " + mode + ", stratum " + stratum);
            }
            long originateTime = readTimeStamp(response, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(response, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(response, TRANSMIT_TIME_OFFSET);
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

            mRoundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            mTimeBase = responseTime + clockOffset - responseTicks;
            mSynced = true;
            return true;
        } catch (Exception e) {
            BaseLog.w(TAG, "requestTime failed, host: " + host + (override == null ? "" : " -> " + override), e);
            return false;
        }
    }

    public boolean isSynced() {
        return mSynced;
    }

    /**
     * Server time now (ms since 1970); meaningful only once isSynced.
     */
    public long getCorrectedNowTime() {
        return mTimeBase + SystemClock.elapsedRealtime();
    }

    /**
     * Network round trip of the last good request in ms, without the server's own handling time.
     */
    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    private static long readTimeStamp(ByteBuffer buffer, int offset) {
        long seconds = buffer.getInt(offset) & 0xFFFFFFFFL;
        long fraction = buffer.getInt(offset + 4) & 0xFFFFFFFFL;
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimeStamp(ByteBuffer buffer, int offset, long time) {
        buffer.putInt(offset, (int) (time / 1000 + OFFSET_1900_TO_1970));
        buffer.putInt(offset + 4, (int) (time % 1000 * 0x100000000L / 1000));
    }
}
