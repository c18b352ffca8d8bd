/*
 * Chooses the directory for crash files, preferring app-specific external storage and falling back
 * to internal storage. It is one shared instance, and only the first context passed to getInstance
 * is kept. External state comes from ExternalStorageWatcher.
 */
package com.yy.sdk.crashreport.storage;

import android.content.Context;

import java.io.File;

public class AppFileManager {
	private static volatile AppFileManager instance = null;
	private ExternalStorageWatcher externalWatcher = null;
	private Context context = null;

	private AppFileManager(Context context) {
		this.context = context;
		externalWatcher = new ExternalStorageWatcher(context);
	}
	
	public static AppFileManager getInstance(Context context) {
		if(instance == null) {
			synchronized (AppFileManager.class) {
				if(instance == null) {
					instance = new AppFileManager(context);
				}
			}
		}
		
		return instance;
	}
	
	public File getDir(String dirName, Boolean external) {
		// external is unboxed here, so it must not be null.
		if (external && this.externalWatcher.isExternalWritable()) {
			File externalDir = this.context.getExternalFilesDir(dirName);
			// getExternalFilesDir can still return null while storage is changing, so internal
			// storage is the fallback.
			if (externalDir != null) {
				return externalDir;
			}
		}
		
		return getInternalDir(dirName);
	}
	
	private File getInternalDir(String dirName) {
		// A null name gives the files directory itself.
		return dirName == null ? this.context.getFilesDir() : new File(this.context.getFilesDir(), dirName);
	}
}
