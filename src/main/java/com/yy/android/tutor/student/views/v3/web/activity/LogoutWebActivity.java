package com.yy.android.tutor.student.views.v3.web.activity;

import android.net.Uri;
import android.os.Bundle;

import com.edu.base.base.utils.StringUtils;

public class LogoutWebActivity extends BaseWebActivity {

    private static final String TAG = "LogoutWebActivity";

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected void doLoadUrl(String url, String token, String query){
        if (!StringUtils.isEmpty(url)) {

            String realUrl = HOSTS + url;
            String loadToken = StringUtils.isEmpty(token) ? getIntent().getStringExtra("web_login_token") : token;
            Uri.Builder uriBuilder = Uri.parse(realUrl).buildUpon();
            uriBuilder.appendQueryParameter("token", loadToken);
            Uri loadUri = uriBuilder.build();
            String loadUrl = loadUri.toString();

            webView.loadUrl(loadUrl);
        }
    }

}
