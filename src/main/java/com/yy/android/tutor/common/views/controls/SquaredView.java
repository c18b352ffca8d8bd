package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base View class for View who is square (width == height)
 * based on its width.
 */
public class SquaredView extends View {

    public SquaredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height always equals the measured width, whatever the height spec asks for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
