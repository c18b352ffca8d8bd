/*
 * Draws a plain line by filling its whole area with a background color and measuring one side to a
 * fixed thickness. XML attributes set the color, orientation and thickness, with resource defaults
 * for any that are not set. onMeasure takes the length of the other side straight from the
 * parent's spec size.
 */
package com.edu.base.edubase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.edu.base.edubase.R;

/**
 * 分割线的自定义布局
 */
public class DividerLine extends View {

    // 线的方向
    private int orientation = LinearLayout.HORIZONTAL;
    // 线的宽度
    private int lineWidth = 1;

    public DividerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DividerLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * When attrs is null, no background color is set and the thickness stays at 1 px.
     */
    private void initView(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.DividerLine);
            setBackgroundColor(a.getColor(R.styleable.DividerLine_lineColor,
                    getResources().getColor(R.color.divider_color)));
            // Lines are horizontal unless vertical is set.
            orientation = a.getInt(R.styleable.DividerLine_android_orientation,
                    LinearLayout.HORIZONTAL);
            lineWidth = a.getDimensionPixelSize(
                    R.styleable.DividerLine_lineWidth, getResources()
                            .getDimensionPixelSize(R.dimen.divider_line_width));
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Any orientation other than HORIZONTAL counts as vertical, and the spec mode is ignored:
        // a horizontal line in a 720 px wide spec measures 720 × lineWidth even under AT_MOST.
        if (orientation == LinearLayout.HORIZONTAL) {
            height = lineWidth;
        } else {
            width = lineWidth;
        }
        setMeasuredDimension(width, height);
    }
}
