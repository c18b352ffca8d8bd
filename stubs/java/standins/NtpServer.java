// Stand-in for the NTP time servers of Session's time sync (SntpClient): an SNTP (RFC 4330) server
// on UDP that answers each client request with this machine's clock, stratum 1.
package standins;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class NtpServer implements Runnable {
    private static final int PACKET_SIZE = 48, MODE_CLIENT = 3, MODE_SERVER = 4;
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;

    public NtpServer(String host, int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(host, port));
        Thread thread = new Thread(this, "standins-ntp");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[PACKET_SIZE];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, PACKET_SIZE);
                socket.receive(packet);
                long received = System.currentTimeMillis();
                ByteBuffer request = ByteBuffer.wrap(buf);
                if (packet.getLength() < PACKET_SIZE || (request.get(0) & 0x7) != MODE_CLIENT) {
                    continue;
                }
                ByteBuffer reply = ByteBuffer.allocate(PACKET_SIZE);
                reply.put(0, (byte) (request.get(0) & 0x38 | MODE_SERVER)); // LI 0, the client's version
                reply.put(1, (byte) 1);                                      // stratum 1: own clock
                reply.put(2, request.get(2));                                // poll
                reply.put(3, (byte) -20);                                    // precision ~1 us
                reply.putInt(12, 0x4c4f434c);                                // reference id "LOCL"
                putTime(reply, 16, received);                                // reference time
                reply.putLong(24, request.getLong(40));                      // originate = client's transmit
                putTime(reply, 32, received);                                // receive time
                putTime(reply, 40, System.currentTimeMillis());              // transmit time
                socket.send(new DatagramPacket(reply.array(), PACKET_SIZE, packet.getSocketAddress()));
            } catch (IOException e) {
                System.out.println("[standins] ntp: " + e);
            }
        }
    }

    /** NTP timestamp: seconds since 1900 and a 32-bit binary fraction. */
    private static void putTime(ByteBuffer b, int offset, long millis) {
        b.putInt(offset, (int) (millis / 1000 + OFFSET_1900_TO_1970));
        b.putInt(offset + 4, (int) ((millis % 1000) * 0x100000000L / 1000));
    }
}
