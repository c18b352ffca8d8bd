package com.yy.android.tutor.common.views;

import android.content.Context;

import com.yy.android.tutor.student.views.v3.activity.WebJavaScriptX5;

/**
 * Base of the objects that the web pages reach under JSNAME ("cd"); the same object as
 * WebJavaScriptX5, taking this package's WebViewListener.
 */
public class WebJavaScript extends WebJavaScriptX5 {

	protected WebViewListener listener;

	public WebJavaScript(Context context) {
		super(context);
	}

	public void setWebViewListener(WebViewListener webViewListener) {
		listener = webViewListener;
	}
}
