/*
 * Callbacks for a WebView's load lifecycle (start, finish and error), as forwarded by
 * WebViewFragment.
 */
package com.yy.android.tutor.common.views;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void onPageFinished(WebView view, String url);
    void onPageStarted(WebView view, String url, Bitmap favicon);
}
