/*
 * Builds a vertical pair in code: an edit box that takes the hint and input type from this view's
 * attributes, then a red error line that stays hidden until setError shows it.
 */
package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input box with an error line below it. The android:hint and android:inputType given on this
 * view apply to its edit box.
 */
public class EditTextEx extends LinearLayout {

	// Sorted ascending, as obtainStyledAttributes needs.
	private static final int[] EDIT_ATTRS = {android.R.attr.hint, android.R.attr.inputType};

	private final EditText mEdit;
	private final TextView mError;

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mEdit = new EditText(context);
		// Read indexes 0 and 1 below follow the order of EDIT_ATTRS.
		TypedArray a = context.obtainStyledAttributes(attrs, EDIT_ATTRS);
		mEdit.setHint(a.getText(0));
		// Without android:inputType, the box takes plain text.
		mEdit.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
		// The TypedArray must not be read after recycle.
		a.recycle();
		addView(mEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mError = new TextView(context);
		mError.setTextColor(Color.RED);
		mError.setVisibility(GONE);
		addView(mError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public EditText getEdit() {
		return mEdit;
	}

	/**
	 * No call here hides or clears the line again, so once set it stays visible.
	 */
	public void setError(int resId) {
		mError.setText(resId);
		mError.setVisibility(VISIBLE);
	}
}
