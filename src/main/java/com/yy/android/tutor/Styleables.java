package com.yy.android.tutor;

import com.yy.android.tutor.stuonetoone.R;

/**
 * Attribute sets read by the custom views; the readers index them by position.
 */
public final class Styleables {

	public static final class styleable {
		// 0 dotColor, 1 dotRadius, 2 dotsBackground, 3 dotCount, 4 dotDelay
		public static final int[] RunningDotsBar = R.styleable.RunningDotsBar;
	}

	public static final class RunningDotsBarStyleable {
		// 0 showDivider, 1 itemTitle, 2 itemBackground, 3 leftIcon, 4 showNew, 5 rightIcon
		public static final int[] ProfileSettingItem = R.styleable.ProfileSettingItem;
	}
}
