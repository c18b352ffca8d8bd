package com.yy.android.tutor.biz.views;

import android.os.Bundle;

import com.yy.android.tutor.common.views.BrowserActivity;

/**
 * 服务协议
 *
 */
public class UserAgreementActivity extends BrowserActivity {

    public static final String TAG = "TApp:Web:UserAgreementActivity";

    public static final String TYPE = "user-agreement-type";
    public static final String ORIENTATION = "user-agreement-orientation";

    /**
     * Declared native, so its body is not in Java.
     */
    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected void onWebPageFinished() {
        super.onWebPageFinished();
    }

    /**
     * Loads the fixed agreement page through the browser base class.
     */
    private void loadUrl() {
        String url = "https://agreement.example/app/software-agreement/index.html";
        doLoadUrl(url, null, "");
    }
}
