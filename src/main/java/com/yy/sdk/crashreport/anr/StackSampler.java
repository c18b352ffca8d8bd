package com.yy.sdk.crashreport.anr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Samples the stack of one thread (the main thread) every interval and keeps the latest 200
 * samples, so an ANR report can show what that thread did just before.
 */
public class StackSampler extends PeriodicTask {
    private static final int MAX_RECORDS = 200;
    private final Thread thread;
    private final LinkedList<PooledStackRecord> records = new LinkedList<>();

    StackSampler(Thread thread, long interval) {
        super(interval);
        this.thread = thread;
    }

    @Override
    void check() {
        PooledStackRecord record = PooledStackRecord.obtain();
        record.time = System.currentTimeMillis();
        record.stackTrace = thread.getStackTrace();
        synchronized (records) {
            records.addLast(record);
            while (records.size() > MAX_RECORDS) {
                records.removeFirst().recycle();
            }
        }
    }

    /**
     * The samples taken from startTime to endTime (ms), oldest first, each as its time followed by
     * its frames.
     */
    public ArrayList<String> getStackTraces(long startTime, long endTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        ArrayList<String> result = new ArrayList<>();
        synchronized (records) {
            for (PooledStackRecord record : records) {
                if (record.time < startTime || record.time > endTime) {
                    continue;
                }
                StringBuilder sb = new StringBuilder(format.format(new Date(record.time))).append('\n');
                for (StackTraceElement element : record.stackTrace) {
                    sb.append("\tat ").append(element).append('\n');
                }
                result.add(sb.toString());
            }
        }
        return result;
    }
}
