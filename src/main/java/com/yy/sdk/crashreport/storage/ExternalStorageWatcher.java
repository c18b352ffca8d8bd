/*
 * Tracks whether external storage can be read and written. State is first read on the first
 * isExternalWritable call, not in the constructor. After that, a broadcast receiver refreshes it
 * whenever media is mounted, removed or ejected. Writable requires both flags, so read-only media
 * counts as not writable.
 */
package com.yy.sdk.crashreport.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.yy.sdk.crashreport.Logger;

public class ExternalStorageWatcher {
    private Context context;
    private boolean readable = false;
    private boolean writable = false;
    private volatile boolean initialized = false;
    private BroadcastReceiver storageReceiver;

    ExternalStorageWatcher(Context ctx) {
        this.context = ctx;
    }

    public boolean isExternalWritable() {
        ensureInitialized();
        return this.readable && this.writable;
    }

    private synchronized void ensureInitialized() {
        // The initialized flag makes the first read and the receiver registration happen once,
        // even under concurrent calls.
        if (!this.initialized) {
            updateState();
            startWatching();
            initialized = true;
        }
    }

    private void updateState() {
        String state = Environment.getExternalStorageState();
        // A mounted card is readable and writable, a read-only one only readable, and any other
        // state neither.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            writable = true;
            readable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            readable = true;
            writable = false;
        } else {
            writable = false;
            readable = false;
        }
    }

    private synchronized void startWatching() {
        // With no context, no receiver is registered, so the state read at first use is never
        // refreshed.
        if (context == null) {
            Logger.warn("ExternalStorageState", "mContext null when startWatchingExternalStorage");
            return;
        }

        storageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info("ExternalStorageState", "[startWatchingExternalStorage] onReceive:" + intent.getData());
                // Each broadcast re-reads the state from Environment and does not depend on which
                // action arrived.
                updateState();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry file URIs, and a filter without this scheme would not match them.
        filter.addDataScheme("file");
        context.registerReceiver(storageReceiver, filter);
    }
}
