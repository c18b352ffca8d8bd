package com.kaopiz.kprogresshud;

import android.content.Context;

import com.edu.base.edubase.utils.UIUtils;

/**
 * Stands in for the helper of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: converts dp to px, through the app's UIUtils.dp2px.
 */
class DimensionUtil {

    static int dpToPx(float dp, Context context) {
        return UIUtils.dp2px(context, dp);
    }
}
