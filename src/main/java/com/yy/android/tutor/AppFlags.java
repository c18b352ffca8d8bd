package com.yy.android.tutor;

/**
 * Build flags of this build: a test build, so the Test server config applies.
 */
public class AppFlags {
	// Official builds use the Production server config and report to PROD.
	public static final boolean IS_OFFICIAL = false;
	// Debug builds open the user agreement in landscape.
	public static final boolean IS_DEBUG = false;
}
