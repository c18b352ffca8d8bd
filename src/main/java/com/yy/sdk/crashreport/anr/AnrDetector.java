/*
 * Polls the system once a second to see whether this process has been marked not responding, and
 * calls a listener when it has. The constructor starts the polling at once and also starts the
 * shared CatonChecker sampler with the given interval, so the interval controls stack sampling,
 * not how often ANRs are checked. On the first match the timer is cancelled, which makes detection
 * one-shot for each detector.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;

import com.yy.sdk.crashreport.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AnrDetector {
	private Context context = null;
	private AnrListener listener = null;
	private boolean anrDetected = false;
	private long checkIntervalMs = 0;
	private Timer timer;

	private static boolean started = false;
	private FileObserver fileObserver = null;

	public static Object lock = new Object();
	private FileObserver tracesObserver = null;

	public AnrDetector(Context context, AnrListener listener, long checkIntervalMs) {
		this.context = context;
		this.listener = listener;
		this.checkIntervalMs = checkIntervalMs;

		startTimer();
	}

	private void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		
		timer = new Timer();
		CatonChecker.getInstance().start(checkIntervalMs);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkAnr();
			}
		}, 0, 1000L);
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	private void checkAnr() {
		try {
			ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				List<ActivityManager.ProcessErrorStateInfo> processInErrorList = activityManager.getProcessesInErrorState();
				if (processInErrorList != null) {
					for (ActivityManager.ProcessErrorStateInfo errorStateInfo : processInErrorList) {
						// Only entries for this process's pid in the NOT_RESPONDING state count;
						// crash entries and other processes are ignored.
						if (errorStateInfo.pid == android.os.Process.myPid()
								&& errorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {

                            // The timer is cancelled before notifying, so later ticks cannot
                            // report the same ANR again.
                            stopTimer();
							Logger.warn("ANRDetector",
									"process error: " + errorStateInfo.condition
											+ ", pid: " + errorStateInfo.pid
											+ ", name: " + errorStateInfo.processName
											+ "msg: " + errorStateInfo.shortMsg);
							if (this.listener != null) {
								this.listener.onANRDetected(errorStateInfo);
							}
						}
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public interface AnrListener {
		void onANRDetected(ActivityManager.ProcessErrorStateInfo errorStateInfo);
	}
}
