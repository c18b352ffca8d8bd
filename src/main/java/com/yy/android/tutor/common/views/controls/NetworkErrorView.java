package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.tutor.stuonetoone.R;

/**
 * Opaque overlay telling of a network error, with a reload button. It starts hidden.
 */
public class NetworkErrorView extends LinearLayout {

	private final Button mReloadButton;

	public NetworkErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		// Keeps taps off the page beneath.
		setClickable(true);
		setVisibility(GONE);
		TextView text = new TextView(context);
		text.setText(R.string.network_error);
		addView(text);
		mReloadButton = new Button(context);
		mReloadButton.setText(R.string.reload);
		addView(mReloadButton);
	}

	public void setReloadListener(OnClickListener l) {
		mReloadButton.setOnClickListener(l);
	}
}
