/*
 * Exposes native actions to script in a web page. close finishes the hosting Activity when the
 * stored context is one. yuyue forwards its message to the callYuyue hook, which does nothing
 * unless a subclass overrides it. myMobile returns ModelAccessor's value.
 */
package com.yy.android.tutor.student.views.v3.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.yy.android.tutor.common.util.ModelAccessor;

/**
 * 提供给JavaScript调用的对象
 */
public class WebAppInterfaceX5 extends WebJavaScriptX5 {
	private static final String TAG = "TApp:Web:WebAppInterface";

	@JavascriptInterface
	public void close() {
		BaseLog.i(TAG, "close");
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	@JavascriptInterface
	public void yuyue(String jsonMsg) {
		BaseLog.i(TAG, "yuyue:" + jsonMsg);
		// Messages that StringUtils.isBlank rejects are logged as errors and replaced with an
		// empty string before forwarding.
		if (StringUtils.isBlank(jsonMsg)) {
			BaseLog.e(TAG, "jsonMsg is empty");
			jsonMsg = "";
		}
		callYuyue(jsonMsg);
	}

	@JavascriptInterface
	public String myMobile() {
		BaseLog.i(TAG, "myMobile");
		return ModelAccessor.getMyMobile();
	}

	public WebAppInterfaceX5(Context context) {
		super(context);
	}

	/**
	 * 预约时的数据通知函数。
	 */
	public void callYuyue(String jsonMsg) {

	}

}
