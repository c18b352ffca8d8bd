package com.yy.android.tutor.student.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.edubase.callbacks.LoginCallback.LoginState;
import com.edu.base.edubase.models.SharedConfig;
import com.renvaza.Hydra;
import com.renvaza._internal.HydraDelegateHolders;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.views.UserAgreementActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Jobs 10-13: logout from settings, kick-off by another login, background re-login, re-login of a
 * logged-in screen that comes to the foreground logged out. The class is one app process whose
 * consent is stored; the foreground case runs first, while no screen of the process is started.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogoutAndReloginTest {

    private static final String PHONE = "13800138000";

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /** A process start with consent stored, as TutorApp makes it. */
    @Before
    public void startWithConsent() {
        SharedConfig.getInstance().setAgreeConceal(true);
        app().initDeferredServices();
    }

    /** Waits until the account server has revoked token and the account layer has forgotten its last login. */
    private static void awaitAccountLogout(String token) {
        await("the account logout", () -> {
            String last = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAccount:EduAccount")) {
                last = item.msg.startsWith("Saved Preferences") || item.msg.startsWith("clearSharedUserInfo") ? item.msg : last;
            }
            return standins().account.uidOfToken(token) == 0 && last.startsWith("clearSharedUserInfo");
        });
    }

    private static void assertLoginScreenStarted() {
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the login screen is started", login);
        assertEquals(LoginDispatchActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("auto_login", true));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void aLoggedInScreenComingToTheForegroundLoggedOutGoesToTheLogin() {
        // The process comes back on the settings screen, which needs a login, with none.
        assertEquals(LoginState.UnLogin, Session.INSTANCE().getLoginState());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertLoginScreenStarted();
        settings.pause().stop();

        // The agreement page needs none: it stays.
        Robolectric.buildActivity(UserAgreementActivity.class).setup();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void backgroundLoginOpensTheApiSessionAndReleasesTheHud() {
        // With no saved login, a screen that needs one goes to the login screen.
        BkLoginActivity first = Robolectric.buildActivity(BkLoginActivity.class).setup().get();
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(first.checkBackgroundLogin());
        assertLoginScreenStarted();

        // After an SMS login, it logs in again with the saved uid and refresh token.
        long uid = standins().account.uidOfToken(smsLogin(PHONE).getStringExtra("token"));
        assertFalse(Session.INSTANCE().isLogin());
        BkLoginFragmentActivity screen = Robolectric.buildActivity(BkLoginFragmentActivity.class).setup().get();
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        assertTrue(screen.checkBackgroundLogin());
        await("the background login", Session.INSTANCE()::isLogin);
        idle();
        assertEquals(1, standins().api.sessionsOf(uid).size());
        List<Dialog> huds = ShadowDialog.getShownDialogs().subList(dialogsBefore, ShadowDialog.getShownDialogs().size());
        assertEquals("the HUD was shown", 1, huds.size());
        assertFalse("the HUD is released", huds.get(0).isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(screen.checkBackgroundLogin());
    }

    @Test
    public void kickOffOfThisLoginLogsOutAndOpensTheLoginWithAToast() {
        String token = smsLogin(PHONE).getStringExtra("token");
        long uid = standins().account.uidOfToken(token);
        String kickOff = "{\"appid\":\"k12tutor1v1And\",\"uid\":" + uid + ",\"tokenHash\":\"%s\"}";

        // A kick-off of another login of this uid is not this one's.
        HydraDelegateHolders.getInstance().onKickoff(1, String.format(kickOff, StringUtils.stringToMd5("other")));
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(Hydra.State.LogedIn, Hydra.getState());

        HydraDelegateHolders.getInstance().onKickoff(1, String.format(kickOff, StringUtils.stringToMd5(token)));
        idle();
        assertEquals(LoginState.UnLogin, Session.INSTANCE().getLoginState());
        assertLoginScreenStarted();
        assertEquals(app().getString(R.string.login_kick_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Hydra.State.Anonymous, Hydra.getState());
        awaitAccountLogout(token);
    }

    @Test
    public void logoutFromSettingsEndsTheSessionEverywhereAndOpensTheLogin() {
        String token = smsLogin(PHONE).getStringExtra("token");
        long uid = standins().account.uidOfToken(token);
        Session session = Session.INSTANCE();
        // The API session, as a screen that needs it opens it.
        assertTrue(session.loginBackgroundMode());
        await("the API login", session::isLogin);
        assertEquals(1, standins().api.sessionsOf(uid).size());
        assertEquals(Hydra.State.LogedIn, Hydra.getState());
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "visitor=1");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class).putExtra("token", token)).setup().get();
        settings.findViewById(R.id.logout_button).performClick();
        assertFalse(session.isLogin());
        assertNull(session.getSavedLoginUid());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(Hydra.State.Anonymous, Hydra.getState());
        assertLoginScreenStarted();
        await("the API logout", () -> standins().api.sessionsOf(uid).isEmpty());
        awaitAccountLogout(token);
    }
}
