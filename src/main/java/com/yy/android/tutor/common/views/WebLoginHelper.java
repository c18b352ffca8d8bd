/*
 * Opens a web page activity through a UrlForward, optionally after fetching a web login token for
 * the current session. fetchWebToken turns the token request into a main-thread callback that
 * receives null on failure. openWithWebLogin builds on it and falls back to openDirect when no
 * usable token arrives.
 */
package com.yy.android.tutor.common.views;

import android.content.Context;
import android.content.Intent;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.models.UrlForward;
import com.edu.base.edubase.models.WebToken;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.models.UserManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WebLoginHelper {

    public interface TokenCallback {
        void onToken(String token);
    }

    private static String TAG = "TApp:Web:WebLoginHelper";


    public static void fetchWebToken(final TokenCallback callback) {

        // observeOn moves both callbacks to the main thread, so callers can start activities or
        // touch views from onToken.
        UserManager.INSTANCE().getTokenBySession()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WebToken>() {
                    @Override
                    public void call(WebToken webToken) {
                        callback.onToken(webToken.token);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "get webToken fail.", throwable);
                        // Errors reach the caller as a null token instead of an exception.
                        callback.onToken(null);
                    }
                });
    }

    public static void openDirect(final Context context, UrlForward forward, Class<?> target) {
        // Passes false where openWithWebLogin passes true, together with the session's UDB token.
        context.startActivity(forward.createIntent(context, target, false, Session.INSTANCE().getUDBToken()));
    }

    public static void openWithWebLogin(final Context context, final UrlForward forward, final Class<?> target) {
        WebLoginHelper.fetchWebToken(new WebLoginHelper.TokenCallback() {
            @Override
            public void onToken(String token) {
                if (token != null && !StringUtils.isEmpty(token)) {
                    // The context is used only after the asynchronous fetch returns, so it must
                    // still be able to start activities at that point.
                    Intent intent = forward.createIntent(context, target, true, Session.INSTANCE().getUDBToken());
                    // This is the same key WebViewFragment reads from its arguments, where it is
                    // sent as a Bearer header.
                    intent.putExtra("web_login_token", token);
                    context.startActivity(intent);
                } else {
                    BaseLog.e(TAG, "token is empty.");
                    WebLoginHelper.openDirect(context, forward, target);
                }
            }
        });
    }

}
