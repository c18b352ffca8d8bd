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
     * Shared by every check on this instance: getBestIp resets it, and setCancle(true) stops both
     * loops of sendSearchGateWay.
     */
    private AtomicBoolean cancle = new AtomicBoolean(false);

    /**
     * Probes all endpoints in parallel and emits the first that answers; a failed probe's error is
     * held back until every probe ends, so it ends the stream only when no endpoint answers, and an
     * empty list makes first() fail with NoSuchElementException.
     */
    public Observable<IpAndPort> getBestIp(List<IpAndPort> list) {
        this.cancle.set(false);
        Observable[] observableArr = new Observable[list.size()];
        for (int i = 0; i < list.size(); i++) {
            observableArr[i] = getDelayOnce((IpAndPort) list.get(i));
        }
        return Observable.mergeDelayError(Arrays.asList((Observable<IpAndPort>[]) observableArr)).first();
    }

    /**
     * One-byte UDP probe on its own new thread; any single returned datagram within 1000 ms counts
     * as reachable.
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
                } catch (SocketException e2) {
                    e2.printStackTrace();
                }
                byte[] bytes = new byte[1];
                try {
                    bytes = "a".getBytes("utf-8");
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
                DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, inetAddress, Integer.parseInt(ipAndPort.port));
                try {
                    datagramSocket.send(datagramPacket);
                    DatagramPacket datagramPacket2 = new DatagramPacket(new byte[1], 1);
                    datagramSocket.receive(datagramPacket2);
                    subscriber.onNext(new IpAndPort(ipAndPort.ip, ipAndPort.port));
                    subscriber.onCompleted();
                    BaseLog.i(NetworkChecker.TAG, "Completed:" + ipAndPort.ip);
                } catch (Exception e222) {
                    subscriber.onError(e222);
                    BaseLog.i(NetworkChecker.TAG, "Failed:" + ipAndPort.ip);
                } finally {
                    // Runs on both success and failure, so each probe releases its socket.
                    datagramSocket.close();
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * total packets of packetSize KiB are sent within totalTime ms, each reply waited on for
     * timeOut ms; emits progress results, then one final graded NetResult.
     */
    public Observable<NetResult> sendSearchGateWay(final int total, final String ip, final String port, final int totalTime, final int timeOut, final int packetSize) {
        return Observable.create(new Observable.OnSubscribe<NetResult>() {
            public void call(final Subscriber<? super NetResult> subscriber) {
                final Map sendTimes = new ConcurrentHashMap();
                final Map delays = new ConcurrentHashMap();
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
                } catch (SocketException e2) {
                    subscriber.onError(e2);
                    return;
                }
                final DatagramSocket finalSocket = datagramSocket;
                // Receiver: matches replies by their 3-digit sequence number and records round-trip delays
                new Thread(new Runnable() {
                    public void run() {
                        while (!NetworkChecker.this.cancle.get()) {
                            int parseInt;
                            try {
                                // Each datagram starts with a zero-padded three-digit id, e.g. 7
                                // as "007"; only totals up to 1000 keep ids distinct.
                                byte[] bArr = new byte[(packetSize * 1024)];
                                DatagramPacket datagramPacket = new DatagramPacket(bArr, bArr.length);
                                finalSocket.receive(datagramPacket);
                                parseInt = Integer.parseInt(new String(datagramPacket.getData(), 0, 3, "utf-8"));
                                // Replies with an id never sent are dropped.
                                if (sendTimes.containsKey(Integer.valueOf(parseInt))) {
                                    delays.put(Integer.valueOf(parseInt), Integer.valueOf((int) (System.currentTimeMillis() - ((Long) sendTimes.get(Integer.valueOf(parseInt))).longValue())));
                                    // Progress every 5 replies is 20 + replies/5, e.g. 40 replies
                                    // gives 28.
                                    if (delays.size() % 5 == 0) {
                                        subscriber.onNext(new NetResult((delays.size() / 5) + 20));
                                    }
                                    // Stops once every reply is in or totalTime has passed since
                                    // packet 0 was sent.
                                    if (delays.size() >= total || System.currentTimeMillis() - ((Long) sendTimes.get(Integer.valueOf(0))).longValue() > ((long) totalTime)) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // Receive timeouts and unparsable replies land here; the same stop
                                // check ends the loop even when nothing comes back.
                                if (delays.size() >= total || System.currentTimeMillis() - ((Long) sendTimes.get(Integer.valueOf(0))).longValue() > ((long) totalTime)) {
                                    break;
                                }
                            }
                        }
                        finalSocket.close();
                        // Final result has progress 100 and is graded from whatever delays
                        // arrived.
                        subscriber.onNext(new NetResult(delays, total));
                        subscriber.onCompleted();
                    }
                }).start();
                // Sender: a failed attempt is retried with the same sequence number
                int i = 0;
                while (i < total && !NetworkChecker.this.cancle.get()) {
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        String str = i + "";
                        if (str.length() == 1) {
                            str = "00" + str;
                        } else if (str.length() == 2) {
                            str = "0" + str;
                        }
                        byte[] bArr = new byte[(packetSize * 1024)];
                        System.arraycopy(str.getBytes("utf-8"), 0, bArr, 0, 3);
                        DatagramPacket datagramPacket = new DatagramPacket(bArr, bArr.length, inetAddress, Integer.parseInt(port));
                        // The send time is stored before the budget check, so id 0's first attempt
                        // anchors the deadline for both loops; a retry of id 0 keeps that time.
                        if (i > 0 || !sendTimes.containsKey(Integer.valueOf(0))) {
                            sendTimes.put(Integer.valueOf(i), Long.valueOf(System.currentTimeMillis()));
                        }
                        if (System.currentTimeMillis() - ((Long) sendTimes.get(Integer.valueOf(0))).longValue() > ((long) totalTime)) {
                            break;
                        }
                        datagramSocket.send(datagramPacket);
                        // Even pacing, e.g. totalTime 5000, timeOut 1000, total 20 gives 200 ms
                        // per slot minus time spent sending, leaving the last timeOut ms for late
                        // replies.
                        long j = ((long) ((totalTime - timeOut) / total)) - (System.currentTimeMillis() - currentTimeMillis);
                        if (j <= 0) {
                            j = 0;
                        }
                        Thread.sleep(j);
                        // Advances only after a send and its pause both succeed.
                        i++;
                    } catch (SocketTimeoutException e3) {
                        e3.printStackTrace();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * true stops the probe loops; getBestIp sets it back to false.
     */
    public void setCancle(boolean z) {
        this.cancle.set(z);
    }
}
