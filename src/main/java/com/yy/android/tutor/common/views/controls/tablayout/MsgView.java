package com.yy.android.tutor.common.views.controls.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread badge: white text on a red pill (a dot when square), with an optional white outline.
 */
public class MsgView extends TextView {

	private final GradientDrawable mBackground = new GradientDrawable();

	public MsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackground.setColor(Color.RED);
		setBackground(mBackground);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Width of the white outline in px; 0 removes it.
	 */
	public void setStrokeWidth(int width) {
		mBackground.setStroke(width, Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBackground.setCornerRadius(Math.min(w, h) / 2f);
	}
}
