/*
 * Drives the settings screen and the two agreement pages, asserting through views, started intents
 * and shadow web views rather than through the screens' fields. The settings test keeps one
 * SettingActivity and walks it through the eye-protection switch, three rows that each start a
 * page, and the logout button. The switch state it leaves in SharedConfig shapes the pages built
 * after it. The agreement test opens both pages from the login screen's clickable line before any
 * login, then feeds the software page's WebViewClient by hand to reach its error view and its
 * retry.
 */
package com.yy.android.tutor.student.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static com.yy.android.tutor.common.views.WebTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.views.ConcealAgreementWebActivity;
import com.yy.android.tutor.biz.views.UserAgreementActivity;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.BrowserActivity;
import com.yy.android.tutor.student.views.v3.web.activity.LogoutWebActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15 (settings) and job 16 (the agreement pages). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Expected addresses of the two agreement pages; the settings rows and the login screen's
     * agreement line must both lead to these same two.
     */
    private static final String SOFTWARE = "https://agreement.example/app/software-agreement/index.html";
    private static final String PRIVACY = "https://r2.app.example/app/privacy-clause/index.html";

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /**
     * Counts the children of the content frame, where the eye-protection filter shows up as one
     * extra child, so any other child added there shifts every count compared below.
     */
    private static int layers(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    /** A tap on a settings row lands on the row's content, which takes the click. */
    private static void tapRow(SettingActivity settings, int row) {
        // performClick returns true only when a click listener ran, so this fails if the listener
        // sits on the row itself rather than on its inner group.
        assertTrue(settings.findViewById(row).findViewById(R.id.setting_item_group).performClick());
    }

    @Test
    public void settingsOpenTheAgreementsSwitchTheEyeOverlayAndDeleteTheAccount() {
        // The login screen serves as the intent's context; the token extra given here is later
        // checked on the delete-account page.
        LoginDispatchActivity login = loginScreen();
        // As the visitor page's "我的" opens it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(login, SettingActivity.class).putExtra("token", "tk1")).setup().get();
        View root = settings.getWindow().getDecorView();
        assertEquals(settings.getString(R.string.setting_title), titlePart(root, 1).getText().toString());

        // The eye-protection switch lays a filter over this screen and the ones opened after it.
        int plain = layers(settings);
        // The flag must start false: the switch toggles it, so a stored true would invert each
        // following check.
        assertFalse(SharedConfig.getInstance().isProtectedEyeModel());
        settings.findViewById(R.id.switch_protect_eye).performClick();
        assertTrue(SharedConfig.getInstance().isProtectedEyeModel());
        assertEquals(plain + 1, layers(settings));

        tapRow(settings, R.id.item_software_agreement);
        Intent intent = started(UserAgreementActivity.class);
        assertEquals("soft.agreement", intent.getStringExtra(UserAgreementActivity.TYPE));
        UserAgreementActivity software = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals(SOFTWARE, shadowOf(webOf(software)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, software.getRequestedOrientation());
        // The page is built while the switch is on, so it carries the filter too, giving the same
        // plain + 1 count.
        assertEquals(plain + 1, layers(software));

        settings.findViewById(R.id.switch_protect_eye).performClick();
        assertFalse(SharedConfig.getInstance().isProtectedEyeModel());
        // Switching off removes the layer from the settings screen again.
        assertEquals(plain, layers(settings));

        tapRow(settings, R.id.item_conceal_agreement);
        assertEquals(PRIVACY, shadowOf(webOf(opened(ConcealAgreementWebActivity.class))).getLastLoadedUrl());

        tapRow(settings, R.id.item_delete_account);
        LogoutWebActivity delete = opened(LogoutWebActivity.class);
        // The settings token is forwarded under another extra name and appended as the token query
        // parameter of the loaded address.
        assertEquals("tk1", delete.getIntent().getStringExtra("web_login_token"));
        assertEquals("http://127.0.0.1:18080/account-logout?token=tk1", shadowOf(webOf(delete)).getLastLoadedUrl());
        assertEquals(settings.getString(R.string.setting_delete_account), titlePart(delete.getWindow().getDecorView(), 1).getText().toString());

        // Logout (job 10) leads back to the login screen.
        assertTrue(settings.findViewById(R.id.logout_button).performClick());
        // The default passed is true, so this only passes when auto_login is set to false
        // explicitly.
        assertFalse(started(LoginDispatchActivity.class).getBooleanExtra("auto_login", true));
    }

    /** Taps the span of the login screen's agreement line that opens type. */
    private static <T extends BrowserActivity> T tapAgreementLink(LoginDispatchActivity login, Class<T> type) {
        TextView line = login.findViewById(R.id.student_login_tv_agreement);
        // Every ClickableSpan over the whole text is clicked, so each link of the line fires; the
        // page of the requested type is picked afterwards.
        for (ClickableSpan span : ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)) {
            span.onClick(line);
        }
        return opened(type);
    }

    @Test
    public void agreementPagesLoadAndRetryAfterAFailedLoad() {
        LoginDispatchActivity login = loginScreen();
        // Checked first so the foreground check below covers the logged-out case.
        assertEquals(LoginCallback.LoginState.UnLogin, Session.INSTANCE().getLoginState());
        BrowserActivity software = tapAgreementLink(login, UserAgreementActivity.class);
        // The privacy page is opened second, then both pages run the same checks; the comparison
        // with software picks which expected address applies.
        for (BrowserActivity page : new BrowserActivity[] {tapAgreementLink(login, ConcealAgreementWebActivity.class), software}) {
            WebView web = webOf(page);
            assertEquals(page == software ? SOFTWARE : PRIVACY, shadowOf(web).getLastLoadedUrl());
            // Before login the page is loaded with no additional HTTP headers.
            assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
            // Opened before login, a page brought back to the foreground stays.
            AppSharedObjects.INSTANCE.onEnterForgroundActivity(page);
            assertNull(shadowOf(app()).getNextStartedActivity());
        }

        // A link of the page fails to load: the error view shows; a tap loads the agreement again.
        WebView web = webOf(software);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the client handles the link itself; the start and error callbacks are then
        // called by hand.
        assertTrue(client.shouldOverrideUrlLoading(web, SOFTWARE + "#more"));
        client.onPageStarted(web, SOFTWARE + "#more", null);
        View status = software.findViewById(R.id.root_web_status);
        assertEquals(View.VISIBLE, software.findViewById(R.id.loading_layout).getVisibility());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the code that goes with the name-not-resolved
        // text.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", SOFTWARE + "#more");
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.VISIBLE, software.findViewById(R.id.web_error_layout).getVisibility());
        assertEquals(View.GONE, software.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(status.performClick());
        // The tap reloads the agreement address, not the failed link with its fragment, and hides
        // the status view.
        assertEquals(SOFTWARE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, status.getVisibility());
    }
}
