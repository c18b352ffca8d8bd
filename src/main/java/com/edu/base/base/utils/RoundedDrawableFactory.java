/*
 * Builds a RoundedDrawable from a bitmap, radius and colour. It supplies the display's target
 * density from the context so callers need not look it up.
 */
package com.edu.base.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.edu.base.base.glide.RoundedDrawable;

public class RoundedDrawableFactory {

    public static RoundedDrawable create(final Context context, final Bitmap bitmap, float radius, int roundingColor) {

        return new RoundedDrawable(bitmap, radius, roundingColor, DimensionUtil.targetDensity(context));
    }

}
