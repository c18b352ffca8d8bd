package com.edu.base.edubase.utils;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.base.base.utils.IoUtils;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.edu.base.edubase.commands.AppVersionCommand;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.services.VersionUpdateService;
import com.edu.base.edubase.views.ConfirmUpdateDialog;
import com.yy.android.tutor.student.views.LoginDispatchActivity;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standins.Standins;

/**
 * Job 23: the version update, from the server's "version too low" (499, errno 1070) or the check
 * of app-updateinfo, through the update dialog and the APK download with its md5 check, to the
 * install intent through the FileProvider and the quit.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VersionUpdateTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /** An API call the app makes (its business configs); returns once the reply is in. */
    private static Throwable callApi() {
        AtomicReference<Throwable> error = new AtomicReference<>();
        boolean[] done = {false};
        MiscManager.getInstance().getBizConfigsAsync().subscribe(c -> done[0] = true, e -> {
            error.set(e);
            done[0] = true;
        });
        await("the API reply", () -> done[0]);
        return error.get();
    }

    private static ConfirmUpdateDialog updateDialog() {
        await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (ConfirmUpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static File apk(String name) {
        return new File(app().getExternalFilesDir(null), "apk/" + name);
    }

    @Test
    public void bForcedUpdateKeepsTheDialogUpThroughABadDownloadAndDecliningQuits() {
        Standins s = standins();
        s.api.setRelease(3, "3.0.0", 3, "重要更新");
        LoginDispatchActivity login = loginScreen();
        VersionUpdateService.NewVersionInfo2 info = VersionChecker.INSTANCE.getVersionUpdateInfo().toBlocking().single();
        // The release is published again under the same version while the dialog is up: the
        // download no longer matches the md5 the check gave.
        s.api.setRelease(4, "3.0.0", 3, "重要更新");
        assertTrue(VersionChecker.INSTANCE.showUpdateDialog(login, info));
        ConfirmUpdateDialog dialog = updateDialog();
        View cancel = dialog.findViewById(R.id.update_cancel_button);
        assertEquals(View.GONE, cancel.getVisibility());

        assertTrue(dialog.findViewById(R.id.update_button).performClick());
        await("the md5 check", () -> app().getString(R.string.apk_file_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk(info.appId + "-3.0.0-3.apk").exists());
        // The dialog is back at its start: the bar rewound, the button usable again.
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.seek_bar)).getProgress());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_update_layout).getVisibility());
        assertTrue(dialog.findViewById(R.id.update_button).isEnabled());

        // Back does not close a forced update; declining it (the dialog's cancel) quits.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(Integer.valueOf(-1000), exitStatusOf(cancel::performClick));
    }

    @Test
    public void aVersionTooLowLeadsToTheUpdateTheInstallAndTheQuit() {
        Standins s = standins();
        loginScreen();
        // A command that comes while an update check runs is dropped, and the later ones are
        // still handled.
        AppVersionCommand.post(1);
        AppVersionCommand.post(1);
        await("the check", () -> VersionChecker.INSTANCE.getNewVersionInfo2() != null);
        s.api.setRelease(2, "2.0.0", 0, "新功能");
        s.api.setMinVersionCode(2);
        try {
            // While no update dialog may be shown the server's demand is dropped, and the next
            // one is still handled.
            BaseSharedObjects.INSTANCE.setCanShowUpdateDialog(false);
            assertNotNull(callApi());
            idle();
            assertNull(ShadowDialog.getLatestDialog());
            BaseSharedObjects.INSTANCE.setCanShowUpdateDialog(true);
            assertNotNull(callApi());
            await("the version-too-low dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog tooLow = ShadowDialog.getLatestDialog();
            assertEquals(app().getString(R.string.app_unusable_tip),
                    ((TextView) tooLow.findViewById(R.id.conceal_content)).getText().toString());
            assertTrue(tooLow.findViewById(R.id.right_button).performClick());
        } finally {
            s.api.setMinVersionCode(0);
        }

        ConfirmUpdateDialog dialog = updateDialog();
        assertEquals("2.0.0 新版上线", ((TextView) dialog.findViewById(R.id.new_version_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.version_content)).getText().toString().endsWith("新功能"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_cancel_button).getVisibility());

        ShadowAlarmManager.setAutoSchedule(true);
        assertTrue(dialog.findViewById(R.id.update_button).performClick());
        Intent[] install = {null};
        await("the install intent", () -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
            }
            return install[0] != null;
        });
        String name = VersionChecker.INSTANCE.getNewVersionInfo2().appId + "-2.0.0-2.apk";
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://" + app().getPackageName() + ".fileprovider/apk/" + name, install[0].getData().toString());
        assertNotEquals(0, install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(VersionChecker.INSTANCE.getNewVersionInfo2().md5, IoUtils.md5File(apk(name).getPath()));
        assertFalse(dialog.isShowing());

        assertEquals(Integer.valueOf(0), exitStatusOf(() -> ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)));
    }
}
