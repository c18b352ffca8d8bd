package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The input box of the login and area-code screens.
 */
public class EditTextEx2 extends EditTextEx {

	public EditTextEx2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
