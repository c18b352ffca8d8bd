/*
 * Exercises the visitor page and the command page end to end: real clicks on the login screen, the
 * services reached through standins() for the registered lead, and the web views' shadows for
 * loaded addresses, evaluated scripts and back navigation. commandPage() builds a
 * CreateWebViewActivity and steps the main looper until its fragment has a laid-out web view.
 * reply() posts a packet to that fragment and reads the script evaluated last, so each command
 * check needs commandPage() to have run first. caseOf() waits for a lead to be registered and
 * returns it; loginScreenWith() types a mobile into the login screen.
 */
package com.yy.android.tutor.student.views.v3.web.activity;

import static com.yy.android.tutor.AppTestSupport.*;
import static com.yy.android.tutor.common.views.WebTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.edu.base.edubase.models.SharedConfig;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.views.controls.EditTextEx2;
import com.yy.android.tutor.student.views.LoginDispatchActivity;
import com.yy.android.tutor.student.views.SettingActivity;
import com.yy.android.tutor.student.views.v3.web.base.X5WebStatusView;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

/** Job 14 (the visitor page) and job 18 (the JS-to-native command page, on the X5 web fragment of job 17). */
@RunWith(RobolectricTestRunner.class)
public class VisitorAndCommandPageTest {

    /**
     * Base address of the visitor and command pages, the same host and port as the delete-account
     * page checked in the settings test.
     */
    private static final String WEB = "http://127.0.0.1:18080";

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    private static LoginDispatchActivity loginScreenWith(String mobile) {
        LoginDispatchActivity login = loginScreen();
        ((EditTextEx2) login.findViewById(R.id.user_mobile)).getEdit().setText(mobile);
        return login;
    }

    private static Map<String, Object> caseOf(String phone) {
        // The lead is registered after the page opens, so reading cases() at once could miss it;
        // after the wait the first case with this phone is returned.
        await("the lead of " + phone, () -> standins().api.cases().stream().anyMatch(c -> phone.equals(c.get("phone"))));
        return standins().api.cases().stream().filter(c -> phone.equals(c.get("phone"))).findFirst().get();
    }

    @Test
    public void smsLoginOpensTheVisitorPageWhichRegistersTheLeadAndOpensSettings() {
        // The full number as the account service keys it: area code 00852 followed by the eleven
        // digits typed below; the SMS code and the lead are looked up under this form.
        String phone = "0085213800000000";
        long uid = standins().account.register(phone).uid;
        // The stored area code turns the typed number into the full one above and into the 852-
        // prefix expected in the visitor address.
        SharedConfig.getInstance().putString("STUDENT_AREA_CODE_PREF_KEY", "00852");
        LoginDispatchActivity login = loginScreenWith("13800000000");
        login.findViewById(R.id.input_verify_code).performClick();
        await("the SMS code", () -> standins().account.smsCode(phone) != null);
        ((EditTextEx2) login.findViewById(R.id.user_verify_code)).getEdit().setText(standins().account.smsCode(phone));
        login.findViewById(R.id.student_login_cb_agreement).performClick();
        login.findViewById(R.id.next_button).performClick();

        AppointmentWebActivity visitor = opened(AppointmentWebActivity.class);
        WebView web = webOf(visitor);
        String url = shadowOf(web).getLastLoadedUrl();
        // The token is everything after "&token=", whose 7 characters are skipped, so the whole
        // address can then be compared exactly with the token put back in.
        String token = url.substring(url.indexOf("&token=") + 7);
        assertEquals(WEB + "/visitor?source=247&mobile=852-13800000000&token=" + token, url);
        // The token must belong to the uid registered above, which ties the page to this login.
        assertEquals(uid, standins().account.uidOfToken(token));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertOutsideLinkOpensTheBrowser(web);
        Map<String, Object> lead = caseOf(phone);
        // The boxed values must match by type too: 247 as an Integer, false as a Boolean.
        assertEquals(247, lead.get("source"));
        assertEquals(uid, lead.get("uid"));
        assertEquals(false, lead.get("prep"));

        // The back arrow shows while the page has history; back walks it.
        shadowOf(web).setCanGoBack(true);
        // onPageFinished is called by hand once canGoBack is true, after which the back arrow must
        // be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, titlePart(visitor.getWindow().getDecorView(), 0).getVisibility());
        // With history, back goes back one page instead of finishing the screen.
        visitor.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(visitor.isFinishing());

        View mine = titlePart(visitor.getWindow().getDecorView(), 2);
        assertEquals(visitor.getString(R.string.appointment_title_right), ((TextView) mine).getText().toString());
        assertTrue(mine.performClick());
        // The same token reaches settings as its token extra, and the visitor page stays open
        // behind it.
        assertEquals(token, started(SettingActivity.class).getStringExtra("token"));
        assertFalse(visitor.isFinishing());
    }

    @Test
    public void visitorPageWithoutLoginRegistersAPreparedLeadAndLeadsToLogin() {
        LoginDispatchActivity login = loginScreenWith("13700000000");
        // Without any login the visitor page gets the typed mobile unchanged and an empty token.
        login.findViewById(R.id.go_to_register).performClick();
        AppointmentWebActivity visitor = opened(AppointmentWebActivity.class);
        WebView web = webOf(visitor);
        assertEquals(WEB + "/visitor?source=247&mobile=13700000000&token=", shadowOf(web).getLastLoadedUrl());
        Map<String, Object> lead = caseOf("13700000000");
        assertEquals(true, lead.get("prep"));
        // 0L rather than 0: the map value is compared as an object, so it must be a Long.
        assertEquals(0L, lead.get("uid"));

        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Without history the back arrow stays hidden.
        assertEquals(View.GONE, titlePart(visitor.getWindow().getDecorView(), 0).getVisibility());
        assertTrue(titlePart(visitor.getWindow().getDecorView(), 2).performClick());
        started(LoginDispatchActivity.class);
        // With no login the right-hand title part leads to the login screen and finishes the
        // visitor page.
        assertTrue(visitor.isFinishing());
    }

    private static CreateWebViewActivity commandPage(LoginDispatchActivity login, String url) {
        Intent intent = new Intent(login, CreateWebViewActivity.class);
        intent.putExtra("WEBURL", url);
        // The page's starting address travels in the WEBURL extra.
        CreateWebViewActivity page = Robolectric.buildActivity(CreateWebViewActivity.class, intent).setup().get();
        // The fragment loads once its web view has a size.
        await("the page's layout", () -> {
            // Each poll advances the main looper by 20 ms so posted layout work runs; the
            // fragment, its web view and a non-zero height are checked in that order to avoid a
            // null dereference.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return page.v2WebViewFragment != null && page.v2WebViewFragment.getWebView() != null
                    && page.v2WebViewFragment.getWebView().getHeight() > 0;
        });
        return page;
    }

    /** What the page's onNativeMsg got for the packet it posted. */
    private static String reply(CreateWebViewActivity page, String packet) {
        // postMsg is what the page reaches through the JavaScript interface; idle() lets the reply
        // run before the last evaluated script is read.
        page.v2WebViewFragment.postMsg(packet);
        idle();
        return shadowOf(page.v2WebViewFragment.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void commandPageAnswersThePageCommands() {
        LoginDispatchActivity login = loginScreen();
        // logIn gives the session the UDB token that the getToken reply embeds.
        logIn("13600000000");
        CreateWebViewActivity page = commandPage(login, WEB + "/visitor?source=247");
        WebView web = page.v2WebViewFragment.getWebView();
        assertEquals(WEB + "/visitor?source=247", shadowOf(web).getLastLoadedUrl());
        // The page reaches the fragment's postMsg under "webViewApp" and "ui".
        assertSame(page.v2WebViewFragment, shadowOf(web).getJavascriptInterface("webViewApp"));

        // Each reply echoes the packet's cid and cmd inside onNativeMsg with the activity's name
        // first; data carries the token here and "0" or "1" in the cases below.
        assertEquals("onNativeMsg(\"CreateWebViewActivity\",{\"cid\":1,\"cmd\":\"getToken\",\"data\":\""
                + Session.INSTANCE().getUDBToken() + "\"})", reply(page, "{\"cid\":1,\"cmd\":\"getToken\"}"));
        assertNotNull(Session.INSTANCE().getUDBToken());
        assertEquals("onNativeMsg(\"CreateWebViewActivity\",{\"cid\":2,\"cmd\":\"NetWorkError\",\"data\":\"0\"})",
                reply(page, "{\"cid\":2,\"cmd\":\"NetWorkError\"}"));
        // NetWorkError also shows a toast with this text.
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("onNativeMsg(\"CreateWebViewActivity\",{\"cid\":3,\"cmd\":\"tokenError\",\"data\":\"0\"})",
                reply(page, "{\"cid\":3,\"cmd\":\"tokenError\"}"));
        assertEquals("onNativeMsg(\"CreateWebViewActivity\",{\"cid\":4,\"cmd\":\"noSuchCmd\",\"data\":\"1\",\"message\":\"Cmd not found\"})",
                reply(page, "{\"cid\":4,\"cmd\":\"noSuchCmd\"}"));
        // A packet without a command gets the same answer; an empty or malformed one gets none.
        String noCmd = "onNativeMsg(\"CreateWebViewActivity\",{\"cid\":6,\"data\":\"1\",\"message\":\"Cmd not found\"})";
        assertEquals(noCmd, reply(page, "{\"cid\":6}"));
        // Since the last evaluated script is read, seeing the cid 6 reply again shows nothing new
        // was evaluated for these packets.
        assertEquals(noCmd, reply(page, ""));
        assertEquals(noCmd, reply(page, "{\"cid\":"));
        assertFalse(page.isFinishing());
        reply(page, "{\"cid\":5,\"cmd\":\"closeWebview\"}");
        // closeWebview finishes the activity; its reply is not checked.
        assertTrue(page.isFinishing());
    }

    private static WebResourceRequest request(String url) {
        // Only the URL matters to the checks below; the other answers are fixed defaults.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String text(InputStream in) {
        // With \A as delimiter next() returns the whole stream as one token; an empty stream makes
        // next() throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void commandPageFragmentServesItsScriptByTheRequestUrlDialsAlertsAndRetries() throws Exception {
        // Job 17, the web fragment base X5WebViewFragment, as the command page holds it.
        CreateWebViewActivity page = commandPage(loginScreen(), WEB + "/visitor?source=247");
        WebView web = page.v2WebViewFragment.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A script request under this path is answered with the bundled asset
        // js/appointment_index.js, compared here as full text.
        WebResourceResponse script = client.shouldInterceptRequest(web, request("http://m.app.example/s/0.2.2/js/index.05767ecf.js"));
        assertEquals(text(app().getAssets().open("js/appointment_index.js")), text(script.getData()));
        // Other addresses get null, which lets the web view fetch them itself.
        assertNull(client.shouldInterceptRequest(web, request(WEB + "/app.js")));

        // A tel: link goes to the dialer instead of loading in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", dialer().getDataString());
        assertAlertConfirms(web);
        assertOutsideLinkOpensTheBrowser(web);

        // A link loads in the page; a failed load shows the error overlay, whose tap loads the page again.
        assertTrue(client.shouldOverrideUrlLoading(web, WEB + "/other"));
        // An address on the page's own host loads in the same web view.
        assertEquals(WEB + "/other", shadowOf(web).getLastLoadedUrl());
        X5WebStatusView status = page.findViewById(R.id.root_web_status);
        client.onPageStarted(web, WEB + "/other", null);
        assertEquals(View.VISIBLE, status.getVisibility());
        // While loading, the status overlay takes the web view's place.
        assertEquals(View.GONE, web.getVisibility());
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", WEB + "/other");
        assertEquals(page.getString(R.string.web_load_error), status.webStatusText.getText().toString());
        assertTrue(status.performClick());
        // The retry loads the starting address from WEBURL, not the failed link.
        assertEquals(WEB + "/visitor?source=247", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Back walks the page's history (BaseV2WebFragmentActivity).
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }
}
