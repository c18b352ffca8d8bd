/*
 * Logs a fixed marker under the given tag whenever an instance is built.
 */
package com.edu.base.edubase;

import com.edu.base.base.utils.log.BaseLog;

public class Construction {
	public Construction(String tag) {
		BaseLog.i(tag, "==Construction==");
	}
}
