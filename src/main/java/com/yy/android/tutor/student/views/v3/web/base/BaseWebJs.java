/*
 * Holds the Context, WebView and WebViewListener that a JavaScript bridge object needs; the
 * fragment sets the view and listener after construction and registers the object under the
 * WEBVIEWAPP name.
 */
package com.yy.android.tutor.student.views.v3.web.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * (该类在{@link X5WebViewFragment}被使用)
 * <p/>
 * 作为所有混合 交互 的 基础类。
 */
public class BaseWebJs {
    public static String WEBVIEWAPP = "webViewApp";

    protected final Context context;

    public BaseWebJs(Context context) {
        this.context = context;
    }


    protected WebView webView;
    protected WebViewListener webViewListener;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }
}
