package com.yy.android.tutor.student.views.v3.web.v2;

import android.webkit.JavascriptInterface;

import com.edu.base.base.utils.log.BaseLog;
import com.yy.android.tutor.common.views.WebJavaScript;
import com.yy.android.tutor.student.views.v3.data.SendDataStruct;
import com.yy.android.tutor.student.views.v3.web.base.BaseWebJs;
import com.yy.android.tutor.student.views.v3.web.base.X5WebViewFragment;

import org.json.JSONObject;

/**
 * Web fragment with a two-way bridge: the page posts packets through postMsg, and native code
 * answers through onNativeMsg, which calls the page's onNativeMsg(key, packet).
 */
public class V2WebViewFragment extends X5WebViewFragment {

	private static final String TAG = "V2WebViewFragment";

	private IPostMsg mPostMsg;

	public void setIPostMsg(IPostMsg postMsg) {
		mPostMsg = postMsg;
	}

	@Override
	protected void initJs() {
		super.initJs();
		// As in BaseWebActivity, the page reaches postMsg under "ui" and "webViewApp".
		webView.addJavascriptInterface(this, WebJavaScript.JSNAME_UI);
		webView.addJavascriptInterface(this, BaseWebJs.WEBVIEWAPP);
	}

	/**
	 * Called by the page on a background thread; the packet is handed on on the UI thread.
	 */
	@JavascriptInterface
	public void postMsg(final String msg) {
		BaseLog.i(TAG, "postMsg: " + msg);
		if (mPostMsg == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPostMsg.onPostMsg(msg);
			}
		});
	}

	public void onNativeMsg(String key, SendDataStruct msg) {
		String script = "onNativeMsg(" + JSONObject.quote(key) + "," + msg + ")";
		BaseLog.i(TAG, "onNativeMsg: " + script);
		webView.evaluateJavascript(script, null);
	}
}
