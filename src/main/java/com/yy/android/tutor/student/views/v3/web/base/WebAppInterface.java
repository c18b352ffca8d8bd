/*
 * JavaScript bridge registered by the fragment; beyond BaseWebJs it keeps only the
 * NetworkErrorCallback it was given, which the fragment supplies as itself.
 */
package com.yy.android.tutor.student.views.v3.web.base;

import android.content.Context;

/**
 * (该类在 {@link X5WebViewFragment}被使用)
 * <p>
 * 与 js 交互类
 */
public class WebAppInterface extends BaseWebJs {
    private static final String TAG = "TApp:Web:X5WebAppInterface";

    protected NetworkErrorCallback iNetworkError;

    public WebAppInterface(Context activity, NetworkErrorCallback error) {
        super(activity);
        this.iNetworkError = error;
    }
}
