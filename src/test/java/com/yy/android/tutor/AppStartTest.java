/*
 * Runs the app's start and its exits in one process, the sorted method names fixing the order of
 * the tests. The first test checks the core the application sets up before any screen, then
 * consent, then the login screen. The later tests cover refusal, double back and restart. Consent
 * is kept in SharedConfig, so tests that need the login screen without the dialog set it
 * themselves. Each exit is caught by exitStatusOf, which returns the status the app quit with.
 */
package com.yy.android.tutor;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.models.ServerConfig;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.student.StudentBizModel;
import com.yy.android.tutor.student.views.LoginDispatchActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1-3: the app's start, the privacy consent on a first start, double back to exit. The class
 * is one app process, so the first start runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    private static Dialog shownDialog() {
        // Fails unless the latest dialog exists and is still showing, so a dismissed dialog never
        // passes as the current one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(Dialog dialog, int buttonId) {
        assertTrue(dialog.findViewById(buttonId).performClick());
        // Runs idle() after the click, so the work the click started is done before the checks.
        idle();
    }

    @Test
    public void agreeingOnTheFirstStartStartsTheServicesAndTheLoginScreen() {
        // Job 1: the manifest's application sets up the core before any screen.
        assertNotNull(AppSharedObjects.INSTANCE.getBizModel());
        assertTrue(AppSharedObjects.INSTANCE.getBizModel() instanceof StudentBizModel);
        assertEquals(ServerConfig.Env.Test, AppSharedObjects.INSTANCE.getCurrentConfig().getEnv());
        assertNotNull(AppSharedObjects.INSTANCE.getNotification());
        // The launch count is 1 because this is the first start in the process, which the sorted
        // name keeps first.
        assertEquals(1, SharedConfig.getInstance().getInt("AppLaunchTime", 0));
        // Nothing that needs consent runs before it.
        assertNull(AppSharedObjects.INSTANCE.getSession());

        LoginDispatchActivity login = launchApp(null);
        Dialog consent = shownDialog();
        assertEquals(app().getString(R.string.tips_title),
                ((TextView) consent.findViewById(R.id.conceal_title)).getText().toString());

        // The right button agrees: after it the flag is stored and the deferred services have run.
        press(consent, R.id.right_button);
        assertFalse(consent.isShowing());
        assertTrue(SharedConfig.getInstance().isAgreeConceal());
        // The deferred services: the session, and through initSecond the HTTP and report stack.
        assertNotNull(AppSharedObjects.INSTANCE.getSession());
        assertNotNull(BaseSharedObjects.INSTANCE.getSession());
        // Then the phone-state permission, and the login form.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, login.findViewById(com.yy.android.tutor.stuonetoone.R.id.next_button).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void disagreeingShowsTheSecondDialogWhoseQuitEndsTheApp() {
        launchApp(null);
        Dialog consent = shownDialog();
        // The left button declines, which opens a second dialog instead of quitting.
        press(consent, R.id.left_button);
        Dialog second = shownDialog();
        assertNotSame(consent, second);
        assertEquals(app().getString(R.string.no_agree_and_quit),
                ((TextView) second.findViewById(R.id.left_button)).getText().toString());
        assertFalse(SharedConfig.getInstance().isAgreeConceal());

        // Only the second dialog's left button quits, and consent stays unrecorded through the
        // exit.
        Integer status = exitStatusOf(() -> press(second, R.id.left_button));
        assertEquals(Integer.valueOf(-2000), status);
        assertFalse(SharedConfig.getInstance().isAgreeConceal());
    }

    @Test
    public void backTwiceOnTheLoginScreenExits() {
        SharedConfig.getInstance().setAgreeConceal(true);
        LoginDispatchActivity login = launchApp(null);
        // The first back only shows the toast and keeps the screen.
        login.onBackPressed();
        assertEquals(app().getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A second back right after quits.
        assertEquals(Integer.valueOf(-2000), exitStatusOf(login::onBackPressed));
    }

    @Test
    public void restartQuitsAndStartsTheAppAgainTwoSecondsLater() {
        SharedConfig.getInstance().setAgreeConceal(true);
        launchApp(null);
        // As on a resume after half an hour in the background.
        long now = System.currentTimeMillis();
        assertEquals(Integer.valueOf(-3000), exitStatusOf(AppSharedObjects.INSTANCE::restart));
        // The start again is scheduled through AlarmManager before the quit.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue("two seconds from now", restart.getTriggerAtMs() >= now + 2000);
    }
}
