/*
 * Callbacks the fragment forwards from its WebViewClient on page start, page finish and load
 * error, so a host can follow the page's load state.
 */
package com.yy.android.tutor.student.views.v3.web.base;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {

    //页面开始加载
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    //页面加载完成
    void onPageFinished(WebView view, String url);

    //页面加载失败
    void onReceivedError(WebView view, int errorCode, String description,
                         String failingUrl);
}
