/*
 * Sizes and fills a badge view from a count: zero or less gives a small empty dot, 1 to 9 a fixed
 * 18dp square, 10 to 99 a wrap-content pill with 6dp side padding, and 100 or more the same pill
 * showing "99+".
 */
package com.yy.android.tutor.common.views.controls.tablayout;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 气泡数字显示。
 */
public class BadgeHelper {

	/** 
	 * 更新气泡数字显示
	 * @param badge 气泡显示控件
	 * @param count 数字
	 */
	public static void updateBadge(MsgView badge, int count) {
		if(badge == null) {
			return;
		}
		// The cast needs the badge's parent to be a RelativeLayout, since any other params type
		// throws ClassCastException.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) badge.getLayoutParams();
		DisplayMetrics metrics = badge.getResources().getDisplayMetrics();

		badge.setVisibility(View.VISIBLE);
		if (count <= 0) {
			badge.setStrokeWidth(0);
			badge.setText("");
			// Density turns dp into pixels, so at density 2.0 the dot is 10x10 px.
			layoutParams.width = (int) (5 * metrics.density);
			layoutParams.height = (int) (5 * metrics.density);
			badge.setLayoutParams(layoutParams);
		} else {
			layoutParams.height = (int) (18 * metrics.density);
			if (count > 0 && count < 10) { 
				layoutParams.width = (int) (18 * metrics.density);
				badge.setText(count + "");
			} else if (count > 9 && count < 100){
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				badge.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
				badge.setText(count + "");
			} else {
				// Counts of 100 and above land here; Integer.MAX_VALUE still shows "99+".
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				badge.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
				badge.setText("99+");
			}
			badge.setLayoutParams(layoutParams);
		}
	}

}
