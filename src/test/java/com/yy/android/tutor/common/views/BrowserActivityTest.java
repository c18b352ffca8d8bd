/*
 * Drives BrowserActivity, WebViewFragment and LogoutWebActivity through Robolectric's WebView
 * shadow. The tests call the WebViewClient callbacks by hand and read back the last loaded URL,
 * its headers, the started intents, the dialogs and the toasts. The checks for JS alerts and
 * outside links come from WebTestSupport. The first test logs in by phone and opens the browser
 * through WebLoginHelper, so its ticket and bearer token come from the session. The second test
 * builds the fragment from a forward bundle with fixed tokens, then opens the account deletion
 * page, which takes its token as a query parameter.
 */
package com.yy.android.tutor.common.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static com.yy.android.tutor.common.views.WebTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.edu.base.base.utils.RxBus;
import com.edu.base.edubase.models.UrlForward;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.views.controls.WebControl;
import com.yy.android.tutor.student.views.LoginDispatchActivity;
import com.yy.android.tutor.student.views.v3.activity.WebStatusViewX5;
import com.yy.android.tutor.student.views.v3.web.activity.LogoutWebActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 17: the generic browser and the web base screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The page every screen here loads; the forward JSON puts it under "url".
     */
    private static final String PAGE = "http://127.0.0.1:18080/visitor";

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    private static UrlForward forward() {
        // The query's _TICKET_ placeholder is replaced by the ticket the screen is given, so
        // createBundle(true, "tk2") loads PAGE?ticket=tk2.
        return new UrlForward(null, "预约", "enterh5", "{\"url\":\"" + PAGE + "\",\"query\":\"ticket=_TICKET_\"}", null);
    }

    @Test
    public void webLoginOpensThePageWithTheBearerTokenItsOverlayDialerAlertAndTitleBridge() {
        LoginDispatchActivity login = loginScreen();
        logIn("13900000001");
        WebLoginHelper.openWithWebLogin(login, forward(), BrowserActivity.class);
        // opened() builds the activity from the intent that openWithWebLogin started, so the
        // extras it passed are the ones used.
        BrowserActivity browser = opened(BrowserActivity.class);
        WebView web = webOf(browser);
        String url = PAGE + "?ticket=" + Session.INSTANCE().getUDBToken();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The web token the API server gave for the session.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").matches("Bearer [0-9a-f]{32}"));

        // Loading, then a failed link: the error overlay, whose tap loads the page again with the token.
        WebViewClient client = shadowOf(web).getWebViewClient();
        View status = browser.findViewById(R.id.root_web_status);
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "/more"));
        // The shadow WebView fires no client callbacks, so the test calls onPageStarted and
        // onReceivedError itself, in the order a real load would.
        client.onPageStarted(web, PAGE + "/more", null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loading_layout).getVisibility());
        client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", PAGE + "/more");
        assertEquals(View.VISIBLE, browser.findViewById(R.id.web_error_layout).getVisibility());
        // The tap on the status overlay must reload the original URL and send the Authorization
        // header again, not just repeat the failed link.
        assertTrue(status.performClick());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Authorization"));
        // After a finished load with no error the overlay is hidden, and title-bar child 1 shows
        // the page title.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(web.getTitle(), titlePart(browser.getWindow().getDecorView(), 1).getText().toString());

        // tel: links go to the dialer; without a SIM a dialog tells so; a failed dial shows its toast.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        // dialer() drains the started intents until one has ACTION_DIAL, so permission requests
        // started before it do not fail the check.
        assertEquals("tel:10086", dialer().getDataString());
        // With no SIM the screen shows a dialog that quotes the number instead of starting the
        // dialer.
        shadowOf((TelephonyManager) browser.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("设备不支持拨打电话（10086)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf((TelephonyManager) browser.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // dial fails, the toast shows, and the page stays loaded.
        shadowOf(app()).checkActivities(true); // no dialer installed
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(browser.getString(R.string.telephone_to_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Reset before assertOutsideLinkOpensTheBrowser, whose browser intent would otherwise
        // throw for want of a matching activity.
        shadowOf(app()).checkActivities(false);

        assertAlertConfirms(web);
        assertOutsideLinkOpensTheBrowser(web);

        // The page's control() under "ui" sets the title-bar buttons.
        assertSame(browser, shadowOf(web).getJavascriptInterface(WebJavaScript.JSNAME_UI));
        assertTrue(shadowOf(web).getJavascriptInterface(WebJavaScript.JSNAME) instanceof WebAppInterface);
        // After codes 6 (with content), 4 and 2, the assertions expect the right button to show
        // the content and the left button to be hidden.
        browser.control("{\"control\":6,\"content\":\"分享\"}");
        browser.control("{\"control\":4}");
        browser.control("{\"control\":2}");
        // The title-bar changes are checked only after idle() runs pending main-looper work.
        idle();
        View root = browser.getWindow().getDecorView();
        assertEquals("分享", titlePart(root, 2).getText().toString());
        assertEquals(View.VISIBLE, titlePart(root, 2).getVisibility());
        assertEquals(View.GONE, titlePart(root, 0).getVisibility());
        // After codes 5, 3 (with content) and 1, the right button is hidden and the left button
        // shows the content.
        browser.control("{\"control\":5}");
        browser.control("{\"control\":3,\"content\":\"关闭\"}");
        browser.control("{\"control\":1}");
        idle();
        assertEquals(View.GONE, titlePart(root, 2).getVisibility());
        assertEquals("关闭", titlePart(root, 0).getText().toString());
        assertEquals(View.VISIBLE, titlePart(root, 0).getVisibility());
    }

    @Test
    public void webFragmentAndBaseWebActivityLoadRetryDialAndAlert() {
        loginScreen();
        // A screen holding the fragment with the arguments a forward builds.
        Bundle args = forward().createBundle(true, "tk2");
        args.putString("web_login_token", "wt2");
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView web = fragment.getView().findViewById(R.id.main_web_view);
        assertEquals(PAGE + "?ticket=tk2", shadowOf(web).getLastLoadedUrl());
        assertEquals("Bearer wt2", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        View status = fragment.getView().findViewById(R.id.root_web_status);
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "/more"));
        client.onPageStarted(web, PAGE + "/more", null);
        client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", PAGE + "/more");
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.web_error_layout).getVisibility());
        assertTrue(status.performClick());
        assertEquals(PAGE + "?ticket=tk2", shadowOf(web).getLastLoadedUrl());
        // The retry reloads the same ticket URL and shows the web view again.
        assertEquals(View.VISIBLE, web.getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", dialer().getDataString());
        assertAlertConfirms(web);
        assertOutsideLinkOpensTheBrowser(web);

        // Its control() hands the command on through the RxBus.
        assertSame(fragment, shadowOf(web).getJavascriptInterface(WebJavaScript.JSNAME_UI));
        List<WebControl> posted = new ArrayList<>();
        // Subscribed before control() is called, and the list is read without idling, so the test
        // expects the post to be delivered at once.
        RxBus.getDefault().register(WebControl.class).subscribe(posted::add);
        fragment.control("{\"control\":7}");
        assertEquals(WebControl.CHideMainTab, posted.get(0).control);

        // BaseWebActivity, as the account deletion page opens it.
        LogoutWebActivity delete = Robolectric.buildActivity(LogoutWebActivity.class, new Intent(host, LogoutWebActivity.class)
                .putExtra("url_tag", "/account-logout").putExtra("web_login_token", "wt2")).setup().get();
        web = webOf(delete);
        String url = "http://127.0.0.1:18080/account-logout?token=wt2";
        client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "/more"));
        client.onPageStarted(web, PAGE + "/more", null);
        client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", PAGE + "/more");
        // In BaseWebActivity the error state is the WebStatusViewX5 with id loading, which shows
        // web_load_error and reloads the URL when tapped.
        status = delete.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(delete.getString(R.string.web_load_error), ((WebStatusViewX5) status).webStatusText.getText().toString());
        assertTrue(status.performClick());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", dialer().getDataString());
        assertAlertConfirms(web);
        assertOutsideLinkOpensTheBrowser(web);
    }
}
