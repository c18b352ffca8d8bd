/*
 * Sets up the native ANR trace capture and remembers where traces are written. init loads the
 * native library and calls nativeInit. The path is kept only if both steps succeed; otherwise
 * getTracesPath keeps returning null.
 */
package com.yy.sdk.crashreport.anr;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class AnrTracesInfo {
    private static String tracesPath = null;
    private static boolean initialized = false;

    private static int initNativeLib(Context ctx, String tracePath, boolean firstOption, boolean secondOption, boolean thirdOption) {
        // Below API 24 nothing native is loaded and -1 is returned.
        if(Build.VERSION.SDK_INT < 24) {
            Log.i("CrashReport", "Android N less app can get traces");
            return -1;
        } else {
            try {
                System.loadLibrary("nativeanr");
            } catch (Throwable loadError) {
                Log.e("CrashReport", "NativeHandler System.loadLibrary failed", loadError);
                return -1;
            }

            try {
                // Any non-zero result from the native side is treated as failure, the same as an
                // exception.
                if(nativeInit(Build.VERSION.SDK_INT, tracePath, firstOption, secondOption, thirdOption) != 0) {
                    Log.e("CrashReport", "nativeInit init failed");
                    return -1;
                }

                return 0;
            } catch (Throwable initError) {
                Log.e("CrashReport", "nativeInit init failed", initError);
                return -1;
            }
        }
    }

    public static String getTracesPath() {
        return tracesPath;
    }

    /**
     * Turns on all three native options. Only when the native side is up is the trace path kept
     * for getTracesPath; a failure shows only in the log.
     */
    public static void init(Context ctx, String tracePath) {
        if (initNativeLib(ctx, tracePath, true, true, true) == 0) {
            tracesPath = tracePath;
        }
    }

    private static native int nativeInit(int sdkInt, String tracePath, boolean firstOption, boolean secondOption, boolean thirdOption);
}
