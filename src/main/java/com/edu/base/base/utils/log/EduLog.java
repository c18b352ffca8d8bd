/*
 * Sends each log call to logcat and, when its priority is at or above the minimum level, formats
 * it as one text entry and appends it to an in-memory buffer that is later written to a log file.
 * The buffer is handed to an AsyncTask when the next entry would reach 8 KB or more than 10
 * seconds have passed since the last hand-off. ASSERT entries and close() write on the calling
 * thread instead. Files sit in the directory given to setLogPath, which must be called first, and
 * are named by creation time plus the suffix. Creating or choosing a file prunes the oldest names
 * and reuses today's newest file while it is under 10 MB.
 */
package com.edu.base.base.utils.log;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.functions.Func0;

/**
 * 日志同时输出到logcat和文件；写文件时先缓存，多次写入合并为一次异步写入
 */
public class EduLog {
    /**
     * File that writes append to; createLogFile replaces it when it is null, missing, not writable
     * or at least 10 MB.
     */
    private File currentFile;
    /**
     * Stays null until setLogPath is called; until then getLogDir throws
     * UnsupportedOperationException.
     */
    private String logPath;
    /**
     * These values equal the android.util.Log priority constants, so they can go straight to
     * Log.println and to the switch in getLevelLetter.
     */
    public final int VERBOSE = 2;
    public final int DEBUG = 3;
    public final int INFO = 4;
    public final int WARN = 5;
    public final int ERROR = 6;
    public final int ASSERT = 7;

    private final String TAG = "100TutorLog";
    private final int MAX_LOG_LINES = 100 * 1000;
    /**
     * Size that triggers a hand-off; appendToCache flushes when cache plus the new item would
     * reach or exceed this many chars.
     */
    private final int StringBufferCapacity = 8 * 1024;
    private final int MAX_FILE_COUNT = 4;  // 总共保存多少个日志文件
    private final int MAX_LOG_FILE_SIZE = 10 * 1024 * 1024;  // 每个日志文件不能超过10M
    private String sLogSuffix = ".log";
    private int minLogLevel = VERBOSE;
    /**
     * True from the moment flush() takes the buffer until its background write ends, so at most
     * one AsyncTask write is in flight.
     */
    private final AtomicBoolean isFlushing;
    /**
     * Pending text; each hand-off swaps in a new buffer rather than clearing this one, so the
     * background task owns the old one alone.
     */
    private StringBuffer cache;
    /**
     * Set when a buffer is handed off, not when its write finishes; used for the 10-second age
     * check in appendToCache.
     */
    private long lastFlushTime;
    /**
     * A negative value turns off all file logging; logcat output still happens.
     */
    private int processId;

    public EduLog() {
        isFlushing = new AtomicBoolean(false);
        cache = new StringBuffer(StringBufferCapacity);
        try {
            // If the pid lookup throws, processId becomes -1 and every later call logs to logcat
            // only.
            processId = android.os.Process.myPid();
        } catch (Throwable t) {
            Log.e(TAG, "myPid error", t);
            processId = -1;
        }
        lastFlushTime = System.currentTimeMillis();

    }

    /**
     * Always logs to logcat; the file entry is added only when VERBOSE passes isLoggable. Any
     * exception is caught so a log call never throws to its caller.
     */
    public void v(final String tag, final String msg, final Throwable tr) {
        try {
            Log.v(tag, msg, tr);
            if (processId >= 0 && isLoggable(tag, VERBOSE)) {
                appendToCache(buildLogMessage(tag, msg, tr, VERBOSE));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void v(final Object obj, final String msg) {
        // Uses the simple class name as tag; a null obj throws NullPointerException here, outside
        // the try in the delegated method.
        v(obj.getClass().getSimpleName(), msg, null);
    }

    public void v(final Object obj, final String msg, final Throwable tr) {
        v(obj.getClass().getSimpleName(), msg, tr);
    }

    public void v(final String tag, final String msg) {
        v(tag, msg, null);
    }

    /**
     * 延迟生成log内容（如果确定该level是打印的情况下才会执行）
     *
     * @param tag
     * @param msg
     */
    public void d(final String tag, final Func0<String> msg) {
        // The supplier runs only when DEBUG passes the level check; when it fails, this overload
        // skips logcat output as well, unlike the String ones.
        if (isLoggable(tag, DEBUG)) {
            d(tag, msg.call(), null);
        }
    }

    public void d(final String tag, final String msg, final Throwable tr) {
        try {
            Log.d(tag, msg, tr);
            if (processId >= 0 && isLoggable(tag, DEBUG)) {
                appendToCache(buildLogMessage(tag, msg, tr, DEBUG));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void d(final Object obj, final String msg) {
        d(obj.getClass().getSimpleName(), msg);
    }

    public void d(final Object obj, final String msg, final Throwable tr) {
        d(obj.getClass().getSimpleName(), msg, tr);
    }

    public void d(final String tag, final String msg) {
        d(tag, msg, null);
    }

    public void i(final String tag, final String msg, final Throwable tr) {
        try {
            Log.i(tag, msg, tr);
            if (processId >= 0 && isLoggable(tag, INFO)) {
                appendToCache(buildLogMessage(tag, msg, tr, INFO));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void i(final Object obj, final String msg) {
        i(obj.getClass().getSimpleName(), msg, null);
    }

    public void i(final Object obj, final String msg, final Throwable tr) {
        i(obj.getClass().getSimpleName(), msg, tr);
    }

    public void i(final String tag, final String msg) {
        i(tag, msg, null);
    }

    public void w(final String tag, final String msg, final Throwable tr) {
        try {
            Log.w(tag, msg, tr);
            if (processId >= 0 && isLoggable(tag, WARN)) {
                appendToCache(buildLogMessage(tag, msg, tr, WARN));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void w(final Object obj, final String msg) {
        w(obj.getClass().getSimpleName(), msg, null);
    }

    public void w(final Object obj, final String msg, final Throwable tr) {
        w(obj.getClass().getSimpleName(), msg, tr);
    }

    public void w(final Object obj, final Throwable tr) {
        // An empty message is passed so the entry consists of the tag and the stack trace.
        w(obj.getClass().getSimpleName(), "", tr);
    }

    public void w(final String tag, final String msg) {
        w(tag, msg, null);
    }

    public void w(final String tag, final Throwable tr) {
        w(tag, "", tr);
    }

    public void e(final String tag, final String msg, final Throwable tr) {
        try {
            Log.e(tag, msg, tr);
            if (processId >= 0 && isLoggable(tag, ERROR)) {
                appendToCache(buildLogMessage(tag, msg, tr, ERROR));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void e(final Object obj, final String msg) {
        e(obj.getClass().getSimpleName(), msg, null);
    }

    public void e(final Object obj, final String msg, final Throwable tr) {
        e(obj.getClass().getSimpleName(), msg, tr);
    }

    public void e(final String tag, final String msg) {
        e(tag, msg, null);
    }

    public void wtf(final String tag, final String msg, final Throwable tr) {
        try {
            Log.wtf(tag, msg, tr);
            if (processId >= 0 && isLoggable(tag, ASSERT)) {
                // The entry joins whatever is already cached, so older pending entries are written
                // in the same synchronous write, ahead of it.
                appendToCache(buildLogMessage(tag, msg, tr, ASSERT));
                // ASSERT entries are written synchronously so they reach the file before this
                // method returns; the cache is then replaced by an empty one, with other loggers
                // held off in between.
                synchronized (this) {
                    flushSync(cache);
                    cache = new StringBuffer(StringBufferCapacity);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void wtf(final Object obj, final String msg) {
        wtf(obj.getClass().getSimpleName(), msg, null);
    }

    public void wtf(final Object obj, final Throwable tr) {
        wtf(obj.getClass().getSimpleName(), "", tr);
    }

    public void wtf(final String tag, final String msg) {
        wtf(tag, msg, null);
    }

    public void wtf(final String tag, final Throwable tr) {
        wtf(tag, "", tr);
    }

    public void println(final int priority, final String tag, final String msg, final Throwable tr) {
        try {
            // Log.getStackTraceString(null) yields an empty string, so without a throwable the
            // logcat text just ends with a newline.
            Log.println(priority, tag, msg + "\n" + Log.getStackTraceString(tr));
            if (processId >= 0 && isLoggable(tag, priority)) {
                appendToCache(buildLogMessage(tag, msg, tr, priority));
                // Same synchronous write as wtf, so an ASSERT priority passed through println is
                // not left waiting in the cache.
                if (priority == ASSERT) {
                    synchronized (this) {
                        flushSync(cache);
                        cache = new StringBuffer(StringBufferCapacity);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void println(final int priority, final String tag, final String msg) {
        println(priority, tag, msg, null);
    }

    public void close() {
        // Waits up to 2 seconds for an in-flight background write, then writes what is left in the
        // cache on the calling thread.
        flushEx();
    }

    public boolean isLoggable(String tag, int priority) {
        // The tag is not consulted; only the priority is compared with minLogLevel.
        return priority >= minLogLevel;
    }

    /**
     * Synchronized with flush() and the cache swaps, so entries from several threads are appended
     * whole and in order.
     */
    private synchronized void appendToCache(String item) {
        // buildLogMessage returns null when file logging is off or the level is filtered, and such
        // items are dropped here.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        if (sLogSuffix == null) {
            throw new IllegalStateException("You must init log file suffix before");
        }
        long sinceLastFlush = System.currentTimeMillis() - lastFlushTime;
        // Example: cache holds 8000 chars and the item has 300; 8300 >= 8192, so the cache is
        // handed off and the item starts the new buffer. If a write is already in flight, flush
        // returns false and the item is appended anyway, letting the StringBuffer grow past 8 KB.
        if (cache.length() + item.length() >= StringBufferCapacity
                || sinceLastFlush > 10 * 1000) {
            flush();
        }
        cache.append(item);
    }

    public synchronized boolean flush() {
        // getAndSet makes this the only caller that starts a write; a concurrent call gets false
        // and its cache stays in place. The flag is cleared once the background write ends.
        if (isFlushing.getAndSet(true)) {
            return false;
        }
        try {
            // The buffer is swapped before the task starts, so entries appended during the write
            // go into the new cache.
            final StringBuffer buffer = cache;
            cache = new StringBuffer(StringBufferCapacity);
            lastFlushTime = System.currentTimeMillis();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        flushSync(buffer);
                    } finally {
                        // Cleared in finally so a failed write still lets the next flush start.
                        isFlushing.set(false);
                    }
                    return null;
                }
            }.execute();
        } catch (Throwable e) {
            // If creating or starting the task throws, the flag is reset so later flushes are not
            // blocked; the method still returns true.
            isFlushing.set(false);
        }
        return true;
    }

    /**
     * 写入日志文件，失败时最多尝试4次
     */
    private void flushSync(StringBuffer buffer) {

        // Counts attempts; the loop runs at most four times. A null currentFile also uses up an
        // attempt without an exception, so four null results from createLogFile drop the bytes.
        int errCount = 0;
        byte[] bytes;
        try {
            if (buffer.length() == 0)
                return;

            // Encoded once, outside the loop, so every retry writes the same bytes.
            bytes = buffer.toString().getBytes("UTF-8");
            do {
                try {
                    if (shouldCreateNewLogFile()) {
                        currentFile = createLogFile();
                    }
                    if (currentFile != null) {
                        // Opened in append mode, so each flush adds to the end of the file.
                        FileOutputStream fout = new FileOutputStream(
                                currentFile, true);
                        try {
                            fout.write(bytes);
                        } finally {
                            fout.close();
                        }
                        return;  // done
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Log file not found", e);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "UTF-8 unsupported", e);
                } catch (Throwable t) {
                    Log.wtf(TAG, "Unknown error", t);
                }
            } while (++errCount < 4);
        } catch (Throwable t) {
            Log.wtf(TAG, "Unknown error", t);
        }
    }


    /**
     * Prunes old files, then returns today's newest file if it has room, otherwise a new file
     * named by the current time; returns null when storage, the directory or the file cannot be
     * used.
     */
    private File createLogFile() throws IOException {
        if (sLogSuffix == null) {
            throw new IllegalStateException("You must init log file suffix before");
        }

        if (!isWritable()) {
            Log.w(TAG, "Can not get writable external storage");
            return null;
        }
        File[] files = getRecentLogFiles();
        if (files == null) {
            Log.w(TAG, "Can not get recent log files");
            return null;
        }
        // Names start with a zero-padded timestamp, so sorting by name orders files oldest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        // Example: five files present gives 5 - 4 + 1 = 2 deletions, files[0] and files[1]. The
        // array is not refreshed, but its last entry is never among the deleted.
        if (files.length >= MAX_FILE_COUNT) {
            for (int i = 0; i < files.length - MAX_FILE_COUNT + 1; i++) {
                Log.i(TAG, String.format("delete old logfile: '%s'", files[i].getAbsoluteFile()));
                files[i].delete();
            }
        }
        GregorianCalendar now = new GregorianCalendar();
        String today = shortDateFormat(now);
        if (files.length > 0) {
            File recent = files[files.length - 1];
            // Reuse requires both room under 10 MB and a name starting with today's year-month-day
            // prefix, so a new day starts a new file.
            if (recent.length() < MAX_LOG_FILE_SIZE
                    && recent.getName().startsWith(today)) {
                return recent;
            }
        }
        File path = getLogDir();
        if (path == null) {
            return null;
        }
        String fileName = logFileDateFormat(now) + sLogSuffix;
        File file = new File(path, fileName);
        // A file already holding this second's name is reused only while under 10 MB; an existing
        // full one falls through to return null.
        if (file.exists() && file.length() < MAX_LOG_FILE_SIZE) {
            return file;
        }
        if (!file.exists() && file.createNewFile()) {
            return file;
        }
        return null;
    }

    private boolean isWritable() {
        try {
            String state = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
            return Environment.MEDIA_MOUNTED.equals(state);
        } catch (Throwable t) {
            Log.e(TAG, "Can not get writable external storage", t);
            return false;
        }
    }

    private boolean shouldCreateNewLogFile() {
        if (currentFile == null
                || !currentFile.exists()
                || !currentFile.canWrite()) {
            return true;
        }
        // A file at or above 10 MB forces createLogFile on the next write.
        return currentFile.length() >= MAX_LOG_FILE_SIZE;
    }

    public File getLogDir() {
        // Creates the directory, including parents, when it is missing; returns null if that
        // fails.
        if (TextUtils.isEmpty(logPath)) throw new UnsupportedOperationException("must set log path first");
        File path = new File(logPath);
        if (!path.exists()) {
            Log.i(TAG, "create log folder at: " + path.getAbsolutePath());
            if (!path.mkdirs()) {
                Log.w(TAG, "create log folder failed.");
                return null;
            }
        }
        return path;
    }

    private String buildLogMessage(String tag, String msg, Throwable tr, int priority) {
        // Repeats the callers' checks so the method returns null by itself for disabled logging or
        // a filtered level.
        if (processId < 0) {
            return null;
        }
        if (!isLoggable(tag, priority)) {
            return null;
        }
        GregorianCalendar now = new GregorianCalendar();
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append(Log.getStackTraceString(tr));
        // Yields e.g. "[date time.millis] [pid|threadId] e/Tag message " followed by a newline and
        // the stack trace, which is empty when tr is null.
        return String.format("[%s] [%d|%d] %s/%s %s %s",
                logLineDateFormat(now),
                processId,
                Thread.currentThread().getId(),
                getLevelLetter(priority),
                tag,
                msg,
                sb.toString());
    }

    private String getLevelLetter(int priority) {
        String ret;
        // Priorities outside 2..7 get the letter "wow" instead of failing.
        switch (priority) {
            case Log.ERROR:
                ret = "e";
                break;
            case Log.DEBUG:
                ret = "d";
                break;
            case Log.INFO:
                ret = "i";
                break;
            case Log.VERBOSE:
                ret = "v";
                break;
            case Log.WARN:
                ret = "w";
                break;
            case Log.ASSERT:
                ret = "wtf";
                break;
            default:
                ret = "wow";
                break;
        }
        return ret;
    }

    private String logLineDateFormat(Calendar now) {
        // Calendar.MONTH is zero-based, so 1 is added to print January as 01.
        return String.format("%d-%02d-%02d %02d:%02d:%02d.%03d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                now.get(Calendar.MILLISECOND));
    }

    private String shortDateFormat(Calendar now) {
        return String.format("%d-%02d-%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }

    private String logFileDateFormat(Calendar now) {
        // Underscores replace the colons of the time so the name is usable as a file name; padding
        // keeps it sortable.
        return String.format("%d-%02d-%02dT%02d_%02d_%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND));
    }

    private void flushEx() {
        // Holding the isFlushing monitor lets wait be called on it; the wait lasts at most 2000 ms
        // and then proceeds either way.
        synchronized (isFlushing) {
            if (isFlushing.get()) {
                try {
                    isFlushing.wait(2000);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            final StringBuffer buffer;
            // The swap happens under the same lock as appendToCache, so no entry is split between
            // the old and new buffer.
            synchronized (this) {
                buffer = cache;
                cache = new StringBuffer(StringBufferCapacity);
            }
            flushSync(buffer);
        }
    }

    /**
     * May create the log file or directory as a side effect when no file is chosen yet; returns
     * null if none can be made.
     */
    public String getLogFilePath() {
        if (currentFile == null) {
            try {
                currentFile = createLogFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (currentFile == null) {
            return null;
        }
        return currentFile.getAbsolutePath();
    }

    public File[] getRecentLogFiles() {
        if (sLogSuffix == null) {
            throw new IllegalStateException("You must init log file suffix before");
        }
        final File path = getLogDir();
        if (path == null) {
            return null;
        }
        // Returns only names ending with the suffix; File.listFiles itself returns null if the
        // directory cannot be listed.
        return path
                .listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(sLogSuffix);
                    }
                });
    }

    public void setLogSuffix(String sLogSuffix) {
        // Changes which files getRecentLogFiles and pruning consider; setting null makes
        // appendToCache and createLogFile throw IllegalStateException.
        this.sLogSuffix = sLogSuffix;
    }


    public File[] getRecentLogFiles(final Pattern p) {
        File path = getLogDir();
        if (path == null) {
            return null;
        }
        return path
                .listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Uses find, so the pattern may match anywhere in the name rather than the
                        // whole name.
                        return p.matcher(filename).find();
                    }
                });
    }

    public void setLogable(int minLogLevel) {
        // Example: setLogable(WARN) keeps only priorities 5, 6 and 7 in the file; logcat output is
        // unaffected except for the deferred d overload.
        this.minLogLevel = minLogLevel;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }
}
