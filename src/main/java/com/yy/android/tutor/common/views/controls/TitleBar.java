package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.tutor.stuonetoone.R;

/**
 * Title bar: a back button on the left, the title in the middle and a right button, hidden until
 * shown.
 */
public class TitleBar extends RelativeLayout {

	private final TextView mLeft;
	private final TextView mTitle;
	private final TextView mRight;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mLeft = addText(ALIGN_PARENT_LEFT, pad, 0);
		mLeft.setText(R.string.back);
		// The margins keep a long title off the two buttons.
		mTitle = addText(CENTER_IN_PARENT, pad, 5 * pad);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setSingleLine();
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mRight = addText(ALIGN_PARENT_RIGHT, pad, 0);
		mRight.setVisibility(GONE);
	}

	private TextView addText(int rule, int pad, int margin) {
		TextView v = new TextView(getContext());
		v.setGravity(Gravity.CENTER);
		v.setPadding(pad, 0, pad, 0);
		// The buttons' height makes the bar's: a bar laid out wrap_content takes no more.
		v.setMinHeight(4 * pad);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(rule);
		lp.leftMargin = lp.rightMargin = margin;
		addView(v, lp);
		return v;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setLeftText(String text) {
		mLeft.setText(text);
	}

	public void setRightText(String text) {
		mRight.setText(text);
	}

	public void setLeftVisible(boolean visible) {
		mLeft.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setRightVisible(boolean visible) {
		mRight.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setLeftOnClickListener(OnClickListener l) {
		mLeft.setOnClickListener(l);
	}

	public void setTitleOnClickListener(OnClickListener l) {
		mTitle.setOnClickListener(l);
	}

	public void setRightOnClickListener(OnClickListener l) {
		mRight.setOnClickListener(l);
	}
}
