package com.kaopiz.kprogresshud;

import android.content.Context;

/**
 * Stands in for the helper of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: converts dp to px.
 */
class DimensionUtil2 {

    static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
