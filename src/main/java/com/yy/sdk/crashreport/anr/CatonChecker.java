/*
 * Holds a single stack sampler for the main thread and serves its recorded stacks. getInstance and
 * getMonitor create objects lazily. start sets the interval and starts sampling only on its first
 * call.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class CatonChecker {
	static CatonChecker instance = null;
	Object lock = new Object();
    private volatile StackSampler monitor;
    private boolean started = false;

	CatonChecker() {
	    Log.i("CatonChecker", "caton init, use 2.3.43");
	}

	public static synchronized CatonChecker getInstance() {
		if (instance == null) {
			instance = new CatonChecker();
		}

		return instance;
	}
	
	public StackSampler getMonitor() {
	    if (monitor == null) {
	        synchronized (lock) {
	            // The second null check under the lock, with the volatile field, makes sure only
	            // one sampler is ever created.
	            if (monitor == null) {
	                monitor = new StackSampler(Looper.getMainLooper().getThread(), 1000);
	            }
            }
	    }
	    
        return monitor;
    }
	
	public synchronized void start(long intervalMs) {
	    // Later calls are ignored, so only the first caller's interval applies.
	    if (started) {
	        return;
	    }
	    
	    started = true;
	    getMonitor().setInterval(intervalMs);
	    getMonitor().start();
	}

    public ArrayList<String> getStacks(long startTime, long endTime) {
        return getMonitor().getStackTraces(startTime, endTime);
    }
}
