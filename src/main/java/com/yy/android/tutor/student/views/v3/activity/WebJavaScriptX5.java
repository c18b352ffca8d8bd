/*
 * Base object registered with a WebView for script calls. It keeps the constructor's context for
 * its subclasses and holds a web view and a load listener that callers attach afterwards through
 * the setters, so both stay null until set.
 */
package com.yy.android.tutor.student.views.v3.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yy.android.tutor.common.views.WebObject;

public class WebJavaScriptX5 implements WebObject {

    public static String JSNAME = "cd";
    public static String JSNAME_UI = "ui";

    protected WebViewListener webViewListener;
    protected WebView webView;
    protected final Context context;


    public WebJavaScriptX5(Context context) {
        this.context = context;
    }

    /**
     * 占位函数，勿删
     */
    @JavascriptInterface
    public void js() {
    }


    public void setWebView(WebView webView){
        this.webView = webView;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }


}
