/*
 * Ties ANR detection to storage and upload. When the detector fires, the optional outside listener
 * is told first, then the ANR is turned into an AnrCrashInfo, saved in a per-process store,
 * reported, and uploaded on a new thread. A report leaves the store only after a successful
 * upload, so failed ones stay there for uploadAll to retry later.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.crashreport.AppInfo;
import com.yy.sdk.crashreport.AnrStore;
import com.yy.sdk.crashreport.CrashUploader;
import com.yy.sdk.crashreport.LogCollector;
import com.yy.sdk.crashreport.Logger;

import java.io.File;

public class AnrManager {
	private final AnrStore<AnrCrashInfo> anrStore;
	private final AnrDetector anrDetector;
	private AnrDetector.AnrListener listener;

	public AnrManager(Context context, long interval) {
		// The process tag keeps each process in its own store.
		String dbName = "ANRDB_" + AppInfo.getProcessTag();
		this.anrStore = new AnrStore<>(context, dbName);
		this.anrDetector = new AnrDetector(context, new AnrDetector.AnrListener(){

			@Override
			public void onANRDetected(ActivityManager.ProcessErrorStateInfo errStateInfo) {
				// The listener is read when the ANR happens, so setListener can be called after
				// construction.
				if (listener != null) {
				    Logger.info("mANRListener", listener.toString());
					listener.onANRDetected(errStateInfo);
				}

				handleAnr(errStateInfo);
			}
		}, interval);
	}
	
	public void uploadAll() {
		Logger.info("ANRReport","upload all ANRs");

		// Each stored report gets its own upload thread.
		for (AnrCrashInfo anr : anrStore.getAll()) {
			uploadReport(anr);
		}
	}
	
	private void uploadReport(final AnrCrashInfo crashInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CrashUploader.reportAnrDefault(crashInfo, new CrashUploader.UploadCallback() {
					@Override
					public void onUploadResult(String crid, boolean ret, int code, String msg) {
						String info = String.format("upload anr[id = %s] %s [status code = %s, ret = %s]", crashInfo.crashId, ret ? "success" : "failed", code, msg);
						
						// The zip is removed whatever the result, so a retry starts from fresh
						// files.
						String zipPath = CrashUploader.zipPath(crashInfo.crashId);
						if (!TextUtils.isEmpty(zipPath)) {
							new File(zipPath).delete();
						}
						
						Logger.info("ANRReport",info);

						// Only a successful result with status 200 or 201 clears the report's
						// files and store entry; anything else keeps the report for a later
						// uploadAll.
						if (ret && (code == 201 || code == 200)) {
							crashInfo.deleteFiles(crashInfo.filePaths);
							anrStore.remove(crashInfo.crashId);
							LogCollector.onReportUploaded();
						}
					}
				});
			}}).start();
	}
	
	private void handleAnr(final ActivityManager.ProcessErrorStateInfo errStateInfo) {
		final AnrCrashInfo crashInfo = AnrCrashInfo.create(errStateInfo);
		// The report is stored before uploading, so it survives a failed upload or the process
		// ending.
		anrStore.add(crashInfo);

		CrashUploader.reportAnr(crashInfo, new CrashUploader.UploadCallback() {
			@Override
			public void onUploadResult(String crid, boolean ret, int code, String msg) {
				Logger.info("ANRReport", String.format("anr report[id = %s]"
						+ " report "
						+ "%s [status code = %s, ret = %s]", crashInfo.crashId, ret ? "success" : "failed", code, msg));
			}
		});
		
		uploadReport(crashInfo);
	}

	public void setListener(AnrDetector.AnrListener listener) {
		this.listener = listener;
	}
}
