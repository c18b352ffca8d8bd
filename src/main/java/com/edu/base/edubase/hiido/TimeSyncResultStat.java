/*
 * Reports clock synchronisation results: success uses the URL as module and records round trip and
 * clock offset, while failure sends only the message Failure.
 */
package com.edu.base.edubase.hiido;

/**
 * 时间同步结果
 *
 */
public class TimeSyncResultStat extends BaseStat {

    public TimeSyncResultStat() {
        super("EvtTimeSyncResult");
    }

    public void reportSuccess(String url, long timeout, long offset) {
        reportSuccess(url, String.format("roundTrip: %d, clockOffset: %d", timeout, offset));
    }

    public void reportFailure() {
        reportFailure(null, null, "Failure", null);
    }
}
