package com.yy.android.tutor.student.views.v3.web.activity;

import android.net.Uri;
import android.os.Bundle;

import com.edu.base.base.utils.StringUtils;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.stuonetoone.R;

public class LogoutWebActivity extends BaseWebActivity {

    private static final String TAG = "LogoutWebActivity";

    /**
     * BaseWebActivity lays out the page, reads url_tag and web_login_token and loads through
     * doLoadUrl below; its title bar is private there, so it is looked up again for the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.setting_delete_account));
    }

    @Override
    protected void doLoadUrl(String url, String token, String query){
        if (!StringUtils.isEmpty(url)) {

            String realUrl = HOSTS + url;
            String loadToken = StringUtils.isEmpty(token) ? getIntent().getStringExtra("web_login_token") : token;
            Uri.Builder uriBuilder = Uri.parse(realUrl).buildUpon();
            uriBuilder.appendQueryParameter("token", loadToken);

            webView.loadUrl(uriBuilder.build().toString());
        }
    }

}
