/*
 * Rates a network test with a short code: CHECKING (0) while the test runs, then VERYGOOD (1) to
 * VERYBAD (4), together with a progress value. One constructor reports interim progress; the other
 * grades the collected round-trip delays and sets progress to 100.
 */
package com.edu.base.base.networkUtils;

import com.edu.base.base.utils.log.BaseLog;

import java.util.Map;

public class NetResult {
    public static final short BAD = 3;
    public static final short CHECKING = 0;
    public static final short GOOD = 2;
    private static String TAG = "NetResult";
    public static final short VERYBAD = 4;
    public static final short VERYGOOD = 1;
    public short result;
    public int progress;

    /**
     * Interim report: the result stays CHECKING and progress is whatever value the caller passes.
     */
    public NetResult(int value) {
        this.result = CHECKING;
        this.progress = value;
    }

    /**
     * Keys 0..count-1 are sequence numbers; a missing key counts as lost and other keys are
     * ignored. Example: with count 10 and keys 0..7 at 100 ms each, loss is 2, the average is
     * 800/8 = 100 and the loss rate of 0.2 is above 0.15, giving BAD (not above 0.5). An empty map
     * or all packets lost gives VERYBAD, and an average over 400 ms gives BAD even with no loss.
     */
    public NetResult(Map<Integer, Integer> map, int count) {
        this.progress = 100;
        if (map.size() > 0) {
            int lossCount = 0;
            int totalDelay = 0;
            for (int index = 0; index < count; index++) {
                if (map.containsKey(index)) {
                    totalDelay += map.get(index);
                } else {
                    lossCount++;
                }
            }
            int denominator = count - lossCount;
            if (denominator != 0) {
                int averageDelay = totalDelay / denominator;
                float lossRate = (float) lossCount / count;
                if (averageDelay > 400 || lossRate > 0.15) {
                    this.result = BAD;
                    if (lossRate > 0.5f) {
                        this.result = VERYBAD;
                    }
                } else {
                    this.result = GOOD;
                    if (lossRate == 0.0f) {
                        this.result = VERYGOOD;
                    }
                }
                BaseLog.i(TAG, String.format("Detail Result, averageDelay:%d totalDelay:%d total:%d totalLoss:%d", averageDelay, totalDelay, count, lossCount));
            } else {
                this.result = VERYBAD;
            }
        } else {
            this.result = VERYBAD;
        }
        BaseLog.i(TAG, String.format("Result:%d", this.result));
    }

    public String toString() {
        return "NetResult{result=" + this.result + ", progress=" + this.progress + '}';
    }
}
