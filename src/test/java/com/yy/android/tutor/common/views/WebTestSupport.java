package com.yy.android.tutor.common.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.stuonetoone.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Predicate;

/** What the tests of the web screens share. */
public final class WebTestSupport {

    private WebTestSupport() {
    }

    /** The last started intent that matches (the others, such as permission requests, are passed over). */
    public static Intent started(String what, Predicate<Intent> match) {
        Intent[] found = {null};
        await(what + " to be started", () -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static Intent started(Class<? extends Activity> type) {
        return started(type.getSimpleName(), i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    /** The dialer, started for a tel: link. */
    public static Intent dialer() {
        return started("the dialer", i -> Intent.ACTION_DIAL.equals(i.getAction()));
    }

    /** The screen of type that the app started, built and shown as Android would. */
    public static <T extends Activity> T opened(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return activity;
    }

    /** Logs phone in through the session's SMS login, with the code the account stand-in sent, up to the API session. */
    public static void logIn(String phone) {
        standins().account.register(phone);
        Session.INSTANCE().loginWithSMSCode(phone, standins().account.issueCode(phone));
        await("the login", () -> Session.INSTANCE().isLogin());
    }

    /** The page's JS alert shows a dialog with its message, whose button confirms the alert; the back key ends it too. */
    public static void assertAlertConfirms(WebView web) {
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "已预约", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已预约", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(result.getResult());
        JsResult back = new JsResult(r -> { });
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "已预约", back));
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertTrue(shadowOf(back).wasCancelled());
    }

    /** A link to an outside site opens in the system browser, not in the page's web view. */
    public static void assertOutsideLinkOpensTheBrowser(WebView web) {
        String shown = shadowOf(web).getLastLoadedUrl();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today"));
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://news.example/today", started("the browser", i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    public static WebView webOf(Activity activity) {
        return activity.findViewById(R.id.main_web_view);
    }

    /** Part of a title bar: 0 the left button, 1 the title, 2 the right button. */
    public static TextView titlePart(View root, int index) {
        return (TextView) ((ViewGroup) root.findViewById(R.id.title_bar)).getChildAt(index);
    }
}
