/*
 * Drives the notification commands, the device check and the storage probes as app code would,
 * with the launcher screen up, and checks the results through Robolectric shadows and the Standins
 * servers. Commands are posted, so idle() runs the queued work before the notification manager's
 * shadow is read. The device check is followed to its uploaded report, its dialog and its skipping
 * of repeated results. Each storage probe is pointed at a local HTTP server that answers 404 and
 * is awaited until it records no connectivity.
 */
package com.edu.base.edubase;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;

import com.edu.base.base.utils.SmartDns;
import com.edu.base.edubase.env.EnvTestHelper;
import com.edu.base.edubase.models.DiagnosticsResult;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.notification.NotificationBuilder;
import com.edu.base.edubase.notification.NotificationCommand;
import com.edu.base.edubase.notification.NotificationData;
import com.edu.base.edubase.utils.BS2Helper;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.yy.android.tutor.student.views.LoginDispatchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.List;

import standins.Standins;

/**
 * Jobs 31 and 32: status-bar notifications driven by NotificationCommand, and the device check
 * with its report and dialog. Both are called the way a caller would, once the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    @BeforeClass
    public static void startStandins() {
        // Runs before any test so the Standins servers are ready; tests call standins() again
        // later to reach them.
        standins();
    }

    @Test
    public void notificationCommandsPostReplaceAndCancelStatusBarNotifications() {
        loginScreen();
        // The system NotificationManager, whose shadow lists what was posted under each id.
        android.app.NotificationManager system = app().getSystemService(android.app.NotificationManager.class);

        // Calling: the defaults for the type, a tap brings the app's screen to the front.
        NotificationCommand.postAddCommand(NotificationCommand.kCallingConversationActivityType, null);
        // The add command is posted, so idle() lets it run before the shadow is read.
        idle();
        Notification calling = shadowOf(system).getNotification(NotificationBuilder.NOTIFY_CONVERSATION);
        assertEquals(app().getString(R.string.notification_ticker_calling), calling.tickerText.toString());
        assertEquals(app().getString(R.string.notification_ticker_calling), shadowOf(calling).getContentTitle().toString());
        // The tap intent targets LoginDispatchActivity with OnlyWakeActivity set and
        // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward.
        Intent tap = shadowOf(calling.contentIntent).getSavedIntent();
        assertEquals(LoginDispatchActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("OnlyWakeActivity", false));
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tap.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // In conversation takes the same slot.
        NotificationCommand.postAddCommand(NotificationCommand.kInConversationActivityType, null);
        idle();
        // Still one notification, so the in-conversation one replaced the calling one under
        // NOTIFY_CONVERSATION.
        assertEquals(1, shadowOf(system).size());
        assertEquals(app().getString(R.string.notification_in_conversation),
                shadowOf(shadowOf(system).getNotification(NotificationBuilder.NOTIFY_CONVERSATION)).getContentTitle().toString());

        // A message with the caller's own data has a slot of its own.
        NotificationData message = new NotificationData();
        message.viewBigText = "王老师";
        message.viewSmallText = "作业已批改";
        message.viewLeftIconResId = R.drawable.call_teacher_icon;
        message.pendingIntent = new Intent(app(), LoginDispatchActivity.class);
        NotificationCommand.postAddCommand(NotificationCommand.kMessageNotification, message);
        // Unknown types and updates change nothing.
        NotificationCommand.postAddCommand(NotificationCommand.kUnknownType, message);
        NotificationCommand.postUpdateCommand(NotificationCommand.kMessageNotification, new NotificationData());
        idle();
        assertEquals(2, shadowOf(system).size());
        Notification shown = shadowOf(system).getNotification(NotificationBuilder.NOTIFY_MESSAGE);
        // Title and text are still the caller's, so the later update with empty data did not
        // overwrite them.
        assertEquals("王老师", shadowOf(shown).getContentTitle().toString());
        assertEquals("作业已批改", shadowOf(shown).getContentText().toString());

        // Cancelling any conversation type clears the conversation slot only.
        NotificationCommand.postCancelCommand(NotificationCommand.kConversationActivityType);
        idle();
        assertNull(shadowOf(system).getNotification(NotificationBuilder.NOTIFY_CONVERSATION));
        assertNotNull(shadowOf(system).getNotification(NotificationBuilder.NOTIFY_MESSAGE));
    }

    @Test
    public void deviceCheckReportsOnceAndShowsWhatFailed() {
        Activity launcher = loginScreen();
        // External storage is mounted, so the missing camera is the only failure.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A one-element array lets the lambda record that the finish callback ran.
        boolean[] finished = {false};

        // No camera on this device: the check fails, reports and shows the dialog.
        assertFalse(EnvTestHelper.check(true, launcher, () -> finished[0] = true));
        // Polls until the check has stored its result under env_test_report; -1 means nothing
        // stored yet.
        await("the device report", () -> SharedConfig.getInstance().getInt("env_test_report", -1) != -1);
        List<JsonObject> reports = standins().api.reports("report/test-result");
        // The latest report posted to report/test-result.
        JsonObject report = reports.get(reports.size() - 1);
        // passed holds failure bits here: 1 << kNoCamera alone now, and 0 further down once
        // everything passes.
        assertEquals(1 << EnvTestHelper.kNoCamera, report.get("passed").getAsInt());
        // Items use 1 for a failed check and 0 for a passed one: the photo check fails, the
        // picture and mic checks pass.
        assertEquals(1, report.getAsJsonObject("items").get("camera.photo").getAsInt());
        assertEquals(0, report.getAsJsonObject("items").get("camera.picture").getAsInt());
        assertEquals(0, report.getAsJsonObject("items").get("audio.mic").getAsInt());
        assertFalse(EnvTestHelper.hasCameraPhotoPermission());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.findViewById(R.id.ok_button);
        // Entering the lesson stays disabled while a check fails.
        assertFalse(ok.isEnabled());
        assertEquals(app().getString(R.string.enter_to_lesson), ok.getText().toString());
        assertFalse("a passed row has nothing to fix", dialog.findViewById(R.id.picture_button).hasOnClickListeners());
        // The failed photo row opens the app settings screen.
        dialog.findViewById(R.id.photo_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        // Closing hides the dialog without calling the finish callback.
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(finished[0]);

        // The same result again is not reported again.
        assertFalse(EnvTestHelper.check(false, launcher, () -> { }));
        // idle() runs any queued upload first, so an extra report would show in the count.
        idle();
        assertEquals(reports.size(), standins().api.reports("report/test-result").size());

        // With a camera everything passes: no dialog, and the new result is reported.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Adding a camera lets the camera checks pass.
        ShadowCamera.addCameraInfo(0, back);
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(EnvTestHelper.check(true, launcher, () -> { }));
        // The same latest dialog means no new dialog was shown.
        assertSame(before, ShadowDialog.getLatestDialog());
        // The stored result changes to 0, the value of the new report.
        await("the new report", () -> SharedConfig.getInstance().getInt("env_test_report", -1) == 0);
        List<JsonObject> after = standins().api.reports("report/test-result");
        assertEquals(0, after.get(after.size() - 1).get("passed").getAsInt());
    }

    @Test
    public void storageProbesRecordTheirHostsAnswers() throws Exception {
        loginScreen();
        for (String host : new String[]{"audio.files.example", "lessons.files.example", "board.files.example"}) {
            // SmartDns fixed entries point each storage host at the Standins host, where the
            // server below listens on port 80.
            SmartDns.Instance.addFixedHostIP(host, Collections.singletonList(Standins.HOST));
        }
        HttpServer storage = httpServer(80, ex -> {
            // Every request gets 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        try {
            DiagnosticsResult d = BaseSharedObjects.INSTANCE.getDiagnostics();
            // Starting from true means the await below passes only once each probe has written
            // false.
            d.setTutorBs2Connectivity(true);
            d.setAudioRecordBs2Connectivity(true);
            d.setWbRecordBs2Connectivity(true);
            // Each storage host answers 404: no connectivity.
            BS2Helper.checkBucketTutor();
            BS2Helper.checkBucketAudioRecord();
            BS2Helper.checkBucketWBRecord();
            await("the probes' results", () -> !d.isTutorBs2Connectivity() && !d.isAudioRecordBs2Connectivity() && !d.isWbRecordBs2Connectivity());
        } finally {
            // Stops the server at once, with no wait, even if the await failed.
            storage.stop(0);
        }
    }
}
