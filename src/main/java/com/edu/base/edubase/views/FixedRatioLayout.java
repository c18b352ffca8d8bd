/*
 * A RelativeLayout that sizes itself through a FixedRatio read from its XML attributes, passing
 * the adjusted specs to RelativeLayout's measuring. In BASE_ON_SPECIFIC mode the layout keeps the
 * incoming specs. Instead, on each measure, it resizes the children registered with addAdjustChild
 * so that they fit the ratio inside the measured area. setRatio changes the ratio at runtime and
 * requests a new layout only when it differs.
 */
package com.edu.base.edubase.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FixedRatioLayout extends RelativeLayout {

    private FixedRatio ratio = new FixedRatio();

    /**
     * 请设置FixedRatio.BASE_ON_SPECIFIC才能够用到AdjustChild
     */

    private List<View> mAdjustChildren = null;

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads no attributes, so the ratio stays 0:0 and measuring passes the specs through until
     * setRatio is called.
     */
    public FixedRatioLayout(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedRatioLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ratio.init(context, attrs);
    }

    // set width/height
    public void setRatio(int width, int height) {
        if (ratio.setRatio(width, height)) {
            requestLayout();
        }
    }

    public int getHeightRatio() {
        return ratio.height;
    }

    public int getWidthRatio() {
        return ratio.width;
    }

    public void addAdjustChild(View child) {
        if (mAdjustChildren == null) {
            mAdjustChildren = new ArrayList<View>();
        }

        mAdjustChildren.add(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        FixedRatio.MeasureSize measureSize = ratio.measureSize(widthMeasureSpec, heightMeasureSpec);

        int height = MeasureSpec.getSize(measureSize.height);
        int width = MeasureSpec.getSize(measureSize.width);
        // In this mode measureSize returned the specs unchanged, so width and height here are the
        // parent's offered sizes.
        if (ratio.baseOn == FixedRatio.BASE_ON_SPECIFIC && ratio.width > 0 && ratio.height > 0 && mAdjustChildren != null) {
            if (height > 0 && width > 0) {
                float widthHeightRatio = width / (float)height;
                float specificRatio = ((float)ratio.width) / ratio.height;

                int childWidth = -1;
                int childHeight = -1;

                // A container narrower than the ratio gets a derived child height and width -1
                // (MATCH_PARENT). E.g. 1000×1000 at 16:9: 1.0 < 1.78, so the height is 9 * 1000 /
                // 16 = 562; otherwise the width is derived and the height matches the parent.
                if (widthHeightRatio < specificRatio) {
                    childHeight = ratio.height * width / ratio.width;
                } else {
                    childWidth = ratio.width * height / ratio.height;
                }

                for (View child : mAdjustChildren) {
                    // The cast needs MarginLayoutParams, which RelativeLayout.LayoutParams extend;
                    // params are written only on change, so a steady size does not re-apply them
                    // on every pass.
                    ViewGroup.MarginLayoutParams lp = ((MarginLayoutParams)child.getLayoutParams());
                    if (lp.width != childWidth || lp.height != childHeight) {
                        lp.width = childWidth;
                        lp.height = childHeight;
                        child.setLayoutParams(lp);
                    }
                }
            }
        }

        // Runs after the children's params are updated, so this same pass measures them at the new
        // sizes.
        super.onMeasure(measureSize.width, measureSize.height);
    }
}
