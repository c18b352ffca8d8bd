/*
 * Measures how reachable UDP endpoints are and how long they take to answer. getBestIp races one
 * single-byte probe per endpoint, each on its own thread, and keeps the first that replies.
 * sendSearchGateWay streams numbered packets to one endpoint while a second thread matches
 * replies, emits progress and finally a graded NetResult. Both share the cancle flag:
 * setCancle(true) stops the gateway loops, and each getBestIp call clears it again. The returned
 * Observables send nothing until they are subscribed.
 */
package com.edu.base.base.networkUtils;

import com.edu.base.base.utils.log.BaseLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NetworkChecker {
    private static final String TAG = "NetworkChecker";
    /**
     * Stop flag read by the sender and receiver loops of sendSearchGateWay; it is atomic because
     * those loops run on threads other than the one that sets it.
     */
    private AtomicBoolean cancle = new AtomicBoolean(false);

    /**
     * Probes all endpoints in parallel and emits the first that answers; a failed probe's error is
     * held back until every probe ends, so it ends the stream only when no endpoint answers, and an
     * empty list makes first() fail with NoSuchElementException.
     */
    public Observable<IpAndPort> getBestIp(List<IpAndPort> list) {
        // Clearing the flag here also lets later sendSearchGateWay runs proceed after an earlier
        // setCancle(true).
        this.cancle.set(false);
        Observable[] probes = new Observable[list.size()];
        for (int i = 0; i < list.size(); i++) {
            probes[i] = getDelayOnce(list.get(i));
        }
        // first() unsubscribes from the other probes once one emits, but no probe's call checks
        // for that, so its thread keeps waiting in receive until a reply arrives or the 1 s
        // timeout passes.
        return Observable.mergeDelayError(Arrays.asList((Observable<IpAndPort>[]) probes)).first();
    }

    /**
     * Sends the single byte "a" to the endpoint and waits up to 1000 ms for any 1-byte datagram; a
     * reply of any content counts as success and emits a new copy of the endpoint, while a timeout
     * or a send failure goes to onError.
     */
    public Observable<IpAndPort> getDelayOnce(final IpAndPort ipAndPort) {
        return Observable.create(new Observable.OnSubscribe<IpAndPort>() {
            public void call(Subscriber<? super IpAndPort> subscriber) {
                InetAddress inetAddress = null;
                DatagramSocket datagramSocket = null;
                try {
                    datagramSocket = new DatagramSocket();
                    datagramSocket.setSoTimeout(1000);
                    inetAddress = InetAddress.getByName(ipAndPort.ip);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                byte[] bytes = new byte[1];
                try {
                    bytes = "a".getBytes("utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DatagramPacket probe = new DatagramPacket(bytes, bytes.length, inetAddress, Integer.parseInt(ipAndPort.port));
                try {
                    datagramSocket.send(probe);
                    DatagramPacket reply = new DatagramPacket(new byte[1], 1);
                    datagramSocket.receive(reply);
                    subscriber.onNext(new IpAndPort(ipAndPort.ip, ipAndPort.port));
                    subscriber.onCompleted();
                    BaseLog.i(TAG, "Completed:" + ipAndPort.ip);
                } catch (Exception e) {
                    subscriber.onError(e);
                    BaseLog.i(TAG, "Failed:" + ipAndPort.ip);
                } finally {
                    datagramSocket.close();
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * total is the packet count, totalTime the overall budget in ms, timeOut the socket receive
     * timeout in ms, and packetSize the size of each packet in KiB. The stream emits interim
     * NetResults, then a final graded one, and completes; failures in socket setup or address
     * resolution go to onError.
     */
    public Observable<NetResult> sendSearchGateWay(final int total, final String ip, final String port, final int totalTime, final int timeOut, final int packetSize) {
        return Observable.create(new Observable.OnSubscribe<NetResult>() {
            public void call(final Subscriber<? super NetResult> subscriber) {
                // sendTimes (sequence to send time in ms) is written by the sender and delays
                // (sequence to round-trip ms) by the receiver; both threads read both maps, so
                // they are concurrent maps.
                final Map<Integer, Long> sendTimes = new ConcurrentHashMap<>();
                final Map<Integer, Integer> delays = new ConcurrentHashMap<>();
                InetAddress inetAddress = null;
                DatagramSocket datagramSocket = null;
                try {
                    datagramSocket = new DatagramSocket();
                    datagramSocket.setSoTimeout(timeOut);
                    inetAddress = InetAddress.getByName(ip);
                } catch (UnknownHostException e) {
                    datagramSocket.close();
                    subscriber.onError(e);
                    return;
                } catch (SocketException e) {
                    subscriber.onError(e);
                    return;
                }
                final DatagramSocket finalSocket = datagramSocket;
                // Receiver: matches replies by their 3-digit sequence number and records round-trip delays
                new Thread(new Runnable() {
                    public void run() {
                        while (!NetworkChecker.this.cancle.get()) {
                            int seq;
                            try {
                                // Reads the first three bytes of each reply as a decimal sequence
                                // number; a reply that fails to parse falls into the catch, and
                                // one whose sequence has not been sent yet is dropped.
                                byte[] buffer = new byte[(packetSize * 1024)];
                                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                                finalSocket.receive(reply);
                                seq = Integer.parseInt(new String(reply.getData(), 0, 3, "utf-8"));
                                if (sendTimes.containsKey(seq)) {
                                    delays.put(seq, (int) (System.currentTimeMillis() - sendTimes.get(seq)));
                                    // Every fifth recorded delay emits a progress value of 20 plus
                                    // delays/5, so 10 replies give 22.
                                    if (delays.size() % 5 == 0) {
                                        subscriber.onNext(new NetResult((delays.size() / 5) + 20));
                                    }
                                    if (delays.size() >= total || System.currentTimeMillis() - sendTimes.get(0) > totalTime) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A receive timeout lands here, so the count and the deadline are
                                // still checked when replies stop arriving.
                                if (delays.size() >= total || System.currentTimeMillis() - sendTimes.get(0) > totalTime) {
                                    break;
                                }
                            }
                        }
                        finalSocket.close();
                        // Grading uses total as the count, so sequence numbers never sent or never
                        // answered count as lost.
                        subscriber.onNext(new NetResult(delays, total));
                        subscriber.onCompleted();
                    }
                }).start();
                // Sender: a failed attempt is retried with the same sequence number
                int i = 0;
                while (i < total && !NetworkChecker.this.cancle.get()) {
                    try {
                        long slotStart = System.currentTimeMillis();
                        // Zero-pads to the three digits the receiver parses: 7 becomes "007" and
                        // 42 becomes "042".
                        String seq = i + "";
                        if (seq.length() == 1) {
                            seq = "00" + seq;
                        } else if (seq.length() == 2) {
                            seq = "0" + seq;
                        }
                        byte[] buffer = new byte[(packetSize * 1024)];
                        System.arraycopy(seq.getBytes("utf-8"), 0, buffer, 0, 3);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, inetAddress, Integer.parseInt(port));
                        // The send time is stored before the budget check, so id 0's first attempt
                        // anchors the deadline for both loops; a retry of id 0 keeps that time.
                        if (i > 0 || !sendTimes.containsKey(0)) {
                            sendTimes.put(i, System.currentTimeMillis());
                        }
                        if (System.currentTimeMillis() - sendTimes.get(0) > totalTime) {
                            break;
                        }
                        datagramSocket.send(packet);
                        // Spreads the sends over totalTime minus timeOut, leaving the last timeout
                        // for replies; with totalTime 5000, timeOut 1000 and total 40 each slot is
                        // 4000/40 = 100 ms, less the time this iteration already took, and a
                        // negative value means no pause.
                        long pause = (totalTime - timeOut) / total - (System.currentTimeMillis() - slotStart);
                        if (pause <= 0) {
                            pause = 0;
                        }
                        Thread.sleep(pause);
                        i++;
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * True stops both gateway loops at their next check; the receiver notices only after its
     * current receive returns or times out.
     */
    public void setCancle(boolean cancel) {
        this.cancle.set(cancel);
    }
}
