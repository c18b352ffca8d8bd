/*
 * Shows the software agreement page in the app's browser activity. onCreate applies the
 * orientation carried by the launching intent, logs the requested type, lets the base activity
 * build its screen, makes the title bar's left button close the page, then loads a fixed address.
 */
package com.yy.android.tutor.biz.views;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.edu.base.base.utils.log.BaseLog;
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
     * ORIENTATION holds an ActivityInfo orientation (0 landscape, 1 portrait); without it the
     * orientation is left unspecified. TYPE names the agreement; "soft.agreement" is the only one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the base activity is created with the requested
        // orientation already set.
        setRequestedOrientation(getIntent().getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        BaseLog.i(TAG, "agreement type: " + getIntent().getStringExtra(TYPE));
        super.onCreate(savedInstanceState);
        // titleBar is used only after super.onCreate, where the base activity provides it.
        titleBar.setLeftOnClickListener(new CloseListener(this));
        loadUrl();
    }

    @Override
    protected void onWebPageFinished() {
        super.onWebPageFinished();
    }

    @Override
    public boolean isLoginedActivity() {
        // AppSharedObjects sends a logged-out user to login only for activities that report true
        // here, so this page stays open without a login.
        return false;
    }

    private void loadUrl() {
        String url = "https://agreement.example/app/software-agreement/index.html";
        doLoadUrl(url, null, "");
    }

    /**
     * A click finishes the activity that this listener holds.
     */
    private static class CloseListener implements View.OnClickListener {

        final UserAgreementActivity activity;

        @Override
        public void onClick(View view) {
            activity.finish();
        }

        CloseListener(UserAgreementActivity activity) {
            this.activity = activity;
        }
    }
}
