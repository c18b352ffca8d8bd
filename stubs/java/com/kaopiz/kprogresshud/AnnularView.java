package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Color;

/**
 * Stands in for the view of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: a determinate ring; with no progress it shows its grey track.
 */
class AnnularView extends PieView {

    AnnularView(Context context) {
        super(context);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(DimensionUtil.dpToPx(4, context));
    }
}
