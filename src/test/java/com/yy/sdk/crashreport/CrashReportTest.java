/*
 * Robolectric test of the crash-report code seen from outside: after loginScreen() a daily-active
 * report must arrive, an ANR found by polling ActivityManager's error-state list must be reported
 * with a zip of its files, and an uncaught exception must give two staged crash reports, a restart
 * alarm and an ended process. ShadowErrorStates lets the test put this process into the error list
 * and take it out again. reports(kind) reads what the ReportServer from standins() has collected,
 * and unzip opens the attached archives. The second test checks that postMultipart gives up on a
 * server that never answers.
 */
package com.yy.sdk.crashreport;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.yy.android.tutor.student.views.LoginDispatchActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standins.ReportServer;

/**
 * Job 26: the daily-active report at the start, an ANR the system reports for this process, and
 * an uncaught exception: each reaches the report stand-in; the crash then restarts and quits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashReportTest.ShadowErrorStates.class)
public class CrashReportTest {

    /** What ActivityManager.getProcessesInErrorState answers: the processes a test puts in error. */
    @Implements(ActivityManager.class)
    public static class ShadowErrorStates extends ShadowActivityManager {
        /**
         * Static, so the shadow Robolectric creates reads the list the test writes; synchronized
         * so the test's add and clear don't interleave with the copy made below.
         */
        static final List<ActivityManager.ProcessErrorStateInfo> errors = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            // An empty list answers null, as Android's method does when no process is in error; a
            // copy is returned so a later clear() doesn't change a list the caller holds.
            return errors.isEmpty() ? null : new ArrayList<>(errors);
        }
    }

    @BeforeClass
    public static void startStandins() {
        // Runs once before any test, so what standins() brings up exists before the app starts
        // sending reports.
        standins();
    }

    private static List<ReportServer.Report> reports(String kind) {
        // Every report of one kind ("dau", "anr" or "crash") received so far, in the order the
        // list holds them.
        return standins().reports.reports(kind);
    }

    /**
     * Maps each entry name to its content as UTF-8 text; a name that appears twice keeps the later
     * content.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // getNextEntry gives null after the last entry, ending the loop; readAllBytes then
            // stops at the end of the current entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(in.readAllBytes(), "UTF-8"));
            }
        }
        return entries;
    }

    @Test
    public void dauAtStartThenAnrAndCrashAreReported() throws Exception {
        // Set before loginScreen(), so the app starts with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginScreen();
        await("daily-active report", () -> !reports("dau").isEmpty());
        ReportServer.Report dau = reports("dau").get(0);
        assertEquals("k12_onetoone", dau.fields.get("appId"));
        assertEquals(app().getPackageName(), new JSONObject(dau.data).getString("packageName"));

        // The system finds this process not responding: the detector's poll reports it, with its files.
        ActivityManager.ProcessErrorStateInfo anr = new ActivityManager.ProcessErrorStateInfo();
        // Own pid and NOT_RESPONDING make this an ANR of this very process rather than a crash of
        // another.
        anr.pid = Process.myPid();
        anr.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        anr.processName = app().getPackageName();
        anr.shortMsg = "Input dispatching timed out";
        anr.longMsg = "ANR in " + anr.processName + ": main thread blocked";
        // The native side writes its traces to the file it was given; they go with the report.
        Files.write(new File(AppInfo.getCrashDir(), "anr_traces.txt").toPath(), "traces".getBytes());
        ShadowErrorStates.errors.add(anr);
        // At least two are awaited: one report without files and one carrying the zip.
        await("ANR report and its files", () -> reports("anr").size() >= 2);
        // Cleared right away, so the error list reads null again for the rest of the test.
        ShadowErrorStates.errors.clear();
        ReportServer.Report anrFiles = null;
        // Every ANR report must carry the type and short message; the last one with files is kept.
        for (ReportServer.Report r : reports("anr")) {
            JSONObject data = new JSONObject(r.data);
            assertEquals("ANR_CRASH", data.getString("crashType"));
            assertEquals(anr.shortMsg, data.getString("crashMsg"));
            if (!r.files.isEmpty()) {
                anrFiles = r;
            }
        }
        assertNotNull("a report with the ANR's files", anrFiles);
        String anrId = new JSONObject(anrFiles.data).getString("crashId");
        // The archive is named after the crash id, e.g. id "abc" gives "abc.zip" holding
        // "crash_abc.log".
        Map<String, String> anrZip = unzip(anrFiles.files.get(anrId + ".zip"));
        assertEquals(anr.longMsg, anrZip.get("crash_" + anrId + ".log"));
        assertTrue(anrZip.containsKey("main_stack.txt"));
        assertEquals("traces", anrZip.get("anr_traces.txt"));

        // An uncaught exception: the crash log, stage 1 with the stack, stage 2 with the files,
        // then the restart alarm for the launcher, and the process ends.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Taken before the handler runs, so the restart trigger must lie at least 2000 ms after
        // it.
        long crashedAt = System.currentTimeMillis();
        Integer status = exitStatusOf(() -> handler.uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash for the report")));
        // exitStatusOf gives null only if the handler never ended the process.
        assertNotNull("the process ends", status);
        List<ReportServer.Report> crashes = reports("crash");
        assertEquals(2, crashes.size());
        // The two stages may arrive in either order: the one without files is stage 1; if get(0)
        // has files, stage1 is get(1) and stage2 is get(0).
        ReportServer.Report stage1 = crashes.get(0).files.isEmpty() ? crashes.get(0) : crashes.get(1);
        ReportServer.Report stage2 = stage1 == crashes.get(0) ? crashes.get(1) : crashes.get(0);
        JSONObject data1 = new JSONObject(stage1.data);
        assertEquals("1", data1.getString("stage"));
        assertEquals("JAVA_CRASH", data1.getString("crashType"));
        assertTrue(stage1.fields.get("errorInfo").contains("IllegalStateException: crash for the report"));
        JSONObject data2 = new JSONObject(stage2.data);
        assertEquals("2", data2.getString("stage"));
        String crashId = data1.getString("crashId");
        assertEquals(crashId, data2.getString("crashId"));
        // Stage 2's archive is the crash id plus "_2.zip"; the digits in the entry names vary, so
        // they are matched by pattern.
        Map<String, String> crashZip = unzip(stage2.files.get(crashId + "_2.zip"));
        String crashLog = null;
        boolean appLog = false;
        for (Map.Entry<String, String> e : crashZip.entrySet()) {
            if (e.getKey().matches("crashinfo_\\d+\\.txt")) {
                crashLog = e.getValue();
            }
            // Any entry named like "log_12.gz" counts.
            appLog |= e.getKey().matches("log_\\d+\\.gz");
        }
        assertNotNull("the crash log is sent", crashLog);
        assertTrue("the app's log goes with it", appLog);
        assertTrue(crashLog.contains("IllegalStateException: crash for the report"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The restart must be a PendingIntent whose saved intent targets LoginDispatchActivity.
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertNotNull("the restart alarm", restart);
        assertTrue("two seconds after the crash", restart.getTriggerAtMs() >= crashedAt + 2000);
        assertEquals(LoginDispatchActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPostToAServerThatNeverAnswersFailsWithinSeconds() throws Exception {
        // Port 0 picks a free port; the socket never accepts or answers, so the client waits for a
        // reply that never comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            final int[] code = {0};
            // Runnable::run makes the callback run on the worker thread itself; get(30, SECONDS)
            // throws TimeoutException if the post takes longer.
            Executors.newSingleThreadExecutor().submit(() -> CrashUploader.postMultipart(Runnable::run,
                    "http://127.0.0.1:" + silent.getLocalPort() + "/", Collections.singletonMap("appId", "k12"), null,
                    (url, ok, c, msg) -> code[0] = c)).get(30, TimeUnit.SECONDS);
            // code stays 0 if the callback never ran, so this also proves it was called.
            assertEquals(-3, code[0]);
        }
    }
}
