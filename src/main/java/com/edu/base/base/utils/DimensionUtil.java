package com.edu.base.base.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.edu.base.edubase.utils.UIUtils;

public class DimensionUtil {

    /**
     * Fills point with the screen width (x) and height (y) in px for the current orientation.
     */
    public static void getScreenSize(Context context, Point point) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        point.set(metrics.widthPixels, metrics.heightPixels);
    }

    public static int targetDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dipToPx(Context context, int dip) {
        return UIUtils.dp2px(context, dip);
    }
}
