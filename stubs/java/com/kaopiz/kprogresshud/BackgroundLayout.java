package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stands in for the view of this name in com.kaopiz:kprogresshud (not served by Maven Central),
 * written from KProgressHUD's calls: the HUD's box (id background in kprogresshud_hud), a
 * LinearLayout on a rounded background of one colour.
 */
public class BackgroundLayout extends LinearLayout {

    private final GradientDrawable mBackground = new GradientDrawable();

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(mBackground);
    }

    public void setBaseColor(int color) {
        mBackground.setColor(color);
    }

    /**
     * @param radius in dp
     */
    public void setCornerRadius(float radius) {
        mBackground.setCornerRadius(DimensionUtil.dpToPx(radius, getContext()));
    }
}
