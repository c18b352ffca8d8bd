/*
 * Holds a width:height ratio and rewrites a pair of measure specs so that a view keeps it. init
 * reads the ratio, an optional fixed pixel size and the sizing mode from XML attributes.
 * measureSize keeps one incoming side and replaces the other with an EXACTLY spec derived from the
 * ratio. It returns both specs in a MeasureSize, which the owning view passes on to its own
 * onMeasure. A zero ratio term, or a mode without a branch here, leaves the specs unchanged.
 */
package com.edu.base.edubase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.edu.base.edubase.R;

public class FixedRatio {
    // height follows width
    private static final int BASE_ON_WIDTH = 1;
    // width follows height
    private static final int BASE_ON_HEIGHT = 2;
    // fit the ratio within both sides
    private static final int BASE_ON_FIT = 3;
    // adjust registered children to the ratio
    static final int BASE_ON_SPECIFIC = 4;
    /**
     * The default mode; init overrides it from the baseOn attribute.
     */
    public int baseOn =  BASE_ON_WIDTH;

    /**
     * Ratio terms, not pixels; a 0 in either one turns off sizing in measureSize.
     */
    public int width;
    public int height;
    /**
     * When positive, this pixel size is passed as an exact spec for the side that is not derived.
     */
    public int fixed;


    public void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout);
            width = a.getInteger(R.styleable.FixedRatioLayout_widthRatio, 0);
            height = a.getInteger(R.styleable.FixedRatioLayout_heightRatio, 0);
            // getLayoutDimension can return the negative MATCH_PARENT or WRAP_CONTENT constants,
            // which the fixed > 0 checks treat as unset.
            fixed = a.getLayoutDimension(R.styleable.FixedRatioLayout_fixed, 0);
            baseOn = a.getInteger(R.styleable.FixedRatioLayout_baseOn, baseOn);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public boolean setRatio(int width, int height) {
        // Returns true only when a term changed, so callers can skip a relayout when the ratio is
        // the same.
        if ((this.width != width || this.height != height)) {
            this.width = width;
            this.height = height;
            return true;
        }

        return false;
    }

    // get size to measure
    public MeasureSize measureSize(int widthMeasureSpec, int heightMeasureSpec) {
        if (height == 0 || width == 0) {
            return new MeasureSize(widthMeasureSpec, heightMeasureSpec);
        }
        // Built whether or not it is used; it replaces the kept side only when fixed is positive.
        int fixedSpec = View.MeasureSpec.makeMeasureSpec(fixed, View.MeasureSpec.EXACTLY);

        if (baseOn == BASE_ON_WIDTH) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width 1080 with a 16:9 ratio gives 9 * 1080 / 16 = 607 after integer division; the
            // height comes from the incoming width even when fixed replaces the width spec.
            int height = this.height * width / this.width;
            int heightMeasureSpecDerived = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            return new MeasureSize(fixed > 0 ? fixedSpec : widthMeasureSpec, heightMeasureSpecDerived);
        } else if (baseOn == BASE_ON_HEIGHT) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = this.width * height / this.height;
            int widthMeasureSpecDerived = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            return new MeasureSize(widthMeasureSpecDerived, fixed > 0 ? fixedSpec : heightMeasureSpec);
        } else if (baseOn == BASE_ON_FIT) {
            float width = View.MeasureSpec.getSize(widthMeasureSpec);
            float height = View.MeasureSpec.getSize(heightMeasureSpec);
            float realRatio = this.width / (float) this.height;
            float curRatio = width / height;

            // If the target ratio is wider than the available box, the width is kept and the
            // height derived; otherwise the height is kept. E.g. a 1000×1000 box at 16:9 gives
            // 1.78 > 1, so the height becomes 562.
            if (realRatio > curRatio) {
                int derivedHeight = View.MeasureSpec.makeMeasureSpec((int) (width * this.height / this.width),
                        View.MeasureSpec.EXACTLY);
                return new MeasureSize(fixed > 0 ? fixedSpec : widthMeasureSpec, derivedHeight);
            } else {
                int derivedWidth = View.MeasureSpec.makeMeasureSpec((int) (height * this.width / this.height),
                        View.MeasureSpec.EXACTLY);
                return new MeasureSize(derivedWidth, fixed > 0 ? fixedSpec : heightMeasureSpec);
            }
        }

        // Reached for BASE_ON_SPECIFIC and for any unknown mode.
        return new MeasureSize(widthMeasureSpec, heightMeasureSpec);
    }

    public static class MeasureSize {
        public MeasureSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }
}
