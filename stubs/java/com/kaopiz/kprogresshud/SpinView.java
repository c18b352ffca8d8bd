package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Stands in for the view of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: an indeterminate spinner, an arc that turns while shown.
 */
class SpinView extends View implements IndicatorView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private float mAngle;

    SpinView(Context context) {
        super(context);
        mSize = DimensionUtil.dpToPx(40, context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DimensionUtil.dpToPx(3, context));
    }

    @Override
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), mAngle, 270, false, mPaint);
        mAngle = (mAngle + 30) % 360;
        postInvalidateDelayed(80);
    }
}
