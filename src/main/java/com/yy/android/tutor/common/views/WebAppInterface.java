/*
 * Adds nothing to WebJavaScript; its constructor passes the context up.
 */
package com.yy.android.tutor.common.views;

import android.content.Context;

/**
 * 提供给JavaScript调用的对象
 */
public class WebAppInterface extends WebJavaScript {

	public WebAppInterface(Context context) {
		super(context);
	}
}
