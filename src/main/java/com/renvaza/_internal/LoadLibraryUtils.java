package com.renvaza._internal;

import android.content.Context;
import android.util.Log;

public class LoadLibraryUtils {
    private static final String TAG = "LoadLibraryUtils";

    /**
     * Loads lib{name}.so from the library path; false when it cannot be loaded.
     */
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "loadLibrary " + name + " failed", e);
            return false;
        }
    }
}
