package com.yy.android.tutor.student.views.v3.web.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the H5 screens and fragments.
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
