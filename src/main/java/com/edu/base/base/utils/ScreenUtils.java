/*
 * Screen checks: whether the layout size class counts as a pad, and the physical diagonal as text.
 */
package com.edu.base.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class ScreenUtils {

    /**
     * Large and xlarge screens count as a pad.
     */
    public static boolean isPad(Context context) {
        // The mask keeps only the size class. Its constants rise from small through normal and
        // large to xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Screen diagonal in inches with one decimal, e.g. "5.5".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each axis is divided by its own physical dpi. For example, 1080/401 gives about 2.69 in
        // and 1920/401 about 4.79 in, so the diagonal is about 5.49 and prints as "5.5".
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        // Locale.US keeps a dot as the decimal mark whatever the device locale is.
        return String.format(Locale.US, "%.1f", Math.sqrt(width * width + height * height));
    }
}
