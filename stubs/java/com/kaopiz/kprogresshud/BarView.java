package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Stands in for the view of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: a determinate bar; with no progress it shows its white frame.
 */
class BarView extends PieView {

    BarView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(DimensionUtil.dpToPx(100, getContext()), DimensionUtil.dpToPx(20, getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), radius, radius, mPaint);
    }
}
