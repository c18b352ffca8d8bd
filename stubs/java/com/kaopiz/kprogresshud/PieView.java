package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Stands in for the view of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: a determinate pie with maximum max; nothing sets a progress,
 * so the pie shows empty, as its white outline.
 */
class PieView extends View implements ProgressView {

    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int mMax = 100;

    PieView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DimensionUtil.dpToPx(2, context));
    }

    @Override
    public void setMax(int max) {
        mMax = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DimensionUtil.dpToPx(40, getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        canvas.drawOval(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), mPaint);
    }
}
