package com.yy.android.hydra;

/**
 * Marks this client for testing; HydraManager logs the tag with each login.
 */
public class HydraDebug {
    private static String testTag;

    public static void setTestTag(String tag) {
        testTag = tag;
    }

    static String getTestTag() {
        return testTag;
    }
}
