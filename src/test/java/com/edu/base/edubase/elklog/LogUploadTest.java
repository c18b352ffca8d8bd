package com.edu.base.edubase.elklog;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.hiido.WatchRecordingStat;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.android.tutor.student.views.LiteLoginActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Job 27: the app's log file, the structured logs (the launch statistic) at the log server, and a
 * click and a replay statistic at the API's user-act report.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    @Test
    public void logFileStructuredLogsAndStatsReachTheirServers() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginScreen();

        // The log file: lines go to a file of the day under <external files>/log/...
        BaseLog.i("LogUploadTest", "a line for the file");
        BaseLog.close();
        File file = new File(BaseLog.getLogFilePath());
        assertTrue(file.getName(), file.getName().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d_\\d\\d_\\d\\d\\..*log"));
        assertEquals(new File(app().getExternalFilesDir(null), "log/onetooneXiaomi"), file.getParentFile());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("i/LogUploadTest a line for the file"));
        assertTrue("the start is logged too", text.contains("==== init End===="));

        // The launch statistic goes to the log server on the log heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("the launch statistic at the log server", () -> !loggedEntries("launch").isEmpty());
        JsonObject launch = loggedEntries("launch").get(0);
        assertEquals("yy-100edu-client-k12app/yy-100edu-client-one2one", launch.get("batch").getAsString());
        assertEquals("statistics", launch.get("type").getAsString());
        assertEquals("global", launch.get("module").getAsString());
        assertEquals("TEST", launch.get("env").getAsString());
        assertEquals(1, JsonParser.parseString(launch.get("msg").getAsString()).getAsJsonObject().get("times").getAsInt());

        // A click statistic: "forgot password" on the password login screen.
        LiteLoginActivity login = Robolectric.buildActivity(LiteLoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.forgot_button).performClick());
        await("the click statistic at the API", () -> !userActs("LOGINPAGE_FORGOT").isEmpty());
        JsonObject click = userActs("LOGINPAGE_FORGOT").get(0);
        assertEquals("click", click.get("label").getAsString());
        assertEquals("other", click.get("result").getAsString());
        assertTrue(click.get("path").getAsString().endsWith("LiteLoginActivity"));

        // A replay reset while the last one still plays counts its own first play.
        WatchRecordingStat watch = new WatchRecordingStat();
        watch.reset("r1", 1000);
        watch.reset("r2", 2000);
        watch.report();
        await("the replay statistic at the API", () -> !userActs("EvtWatchRecording").isEmpty());
        assertTrue(userActs("EvtWatchRecording").get(0).get("content").getAsString().matches(".*replayId:.*r2.*, plays:1,.*"));
    }
}
