/*
 * Callback set for the three page-load events of a WebView: start, finish, and a load error with
 * its code and failing URL.
 */
package com.yy.android.tutor.student.views.v3.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);
}
