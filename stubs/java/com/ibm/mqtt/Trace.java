package com.ibm.mqtt;

import com.edu.base.base.utils.log.BaseLog;

import android.util.Log;

/**
 * Stands in for the IBM MQTT client class of this name: the push protocol's log, written through
 * BaseLog. Levels 1 to 4 are debug, info, warn and error.
 */
public class Trace {
	private static final String TAG = "pushsdk";

	public static void print(String msg) {
		print(2, msg);
	}

	public static void print(int level, String msg) {
		BaseLog.println(Log.DEBUG + level - 1, TAG, msg);
	}
}
