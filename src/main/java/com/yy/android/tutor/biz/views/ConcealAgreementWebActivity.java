/*
 * Opens a fixed privacy-agreement page in the shared browser screen; the title bar's left button
 * closes it, and the screen is marked as not needing a login.
 */
package com.yy.android.tutor.biz.views;

import android.os.Bundle;
import android.view.View;

import com.yy.android.tutor.common.views.BrowserActivity;

public class ConcealAgreementWebActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftOnClickListener(new CloseListener(this));
        loadUrl();
    }

    /**
     * Loads the hard-coded page through BrowserActivity.doLoadUrl, passing null and an empty
     * string for the other two arguments.
     */
    private void loadUrl() {
        String url = "https://r2.app.example/app/privacy-clause/index.html";
        doLoadUrl(url, null, "");
    }

    @Override
    public boolean isLoginedActivity() {
        return false;
    }

    private static class CloseListener implements View.OnClickListener {

        final ConcealAgreementWebActivity activity;

        CloseListener(ConcealAgreementWebActivity concealAgreementWebActivity) {
            activity = concealAgreementWebActivity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
}
