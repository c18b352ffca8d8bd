package com.yy.android.tutor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.edu.base.edubase.models.SharedConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.android.tutor.common.views.controls.EditTextEx2;
import com.yy.android.tutor.student.views.LoginDispatchActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.observers.TestSubscriber;
import standins.Standins;

/**
 * What the job tests share: the stand-ins of stubs/ on the ports the app's Test server config
 * names (started once per test JVM; surefire gives each test class its own JVM, as Android gives
 * the app its own process), the app's start as Android makes it, a user's SMS login, waiting for
 * work that crosses threads while the main looper runs, and the reports the stand-ins keep.
 */
public final class AppTestSupport {

    private static Standins standins;

    private AppTestSupport() {
    }

    public static synchronized Standins standins() {
        if (standins == null) {
            try {
                standins = Standins.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return standins;
    }

    public static TutorApp app() {
        return (TutorApp) RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher, started with the launch intent (plus the given extras). */
    public static LoginDispatchActivity launchApp(Intent extras) {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        LoginDispatchActivity activity = Robolectric.buildActivity(LoginDispatchActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** The login screen of a start whose consent an earlier run stored. */
    public static LoginDispatchActivity loginScreen() {
        SharedConfig.getInstance().setAgreeConceal(true);
        return launchApp(null);
    }

    /** The next activity the given one started, built and shown as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Logs phone in by SMS on the login screen as a user does (consent stored, phone-state
     * permission granted), with the code the account stand-in sent; the screen then closes as
     * Android closes a finished one. Returns the intent of the visitor page it opened.
     */
    public static Intent smsLogin(String phone) {
        SharedConfig.getInstance().setAgreeConceal(true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<LoginDispatchActivity> controller = Robolectric.buildActivity(LoginDispatchActivity.class, launch).setup();
        LoginDispatchActivity login = controller.get();
        // The resend countdown of an earlier login in this process runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ((EditTextEx2) login.findViewById(R.id.user_mobile)).getEdit().setText(phone);
        login.findViewById(R.id.input_verify_code).performClick();
        await("the SMS code", () -> standins().account.smsCode(phone) != null);
        ((EditTextEx2) login.findViewById(R.id.user_verify_code)).getEdit().setText(standins().account.smsCode(phone));
        ((CheckBox) login.findViewById(R.id.student_login_cb_agreement)).setChecked(true);
        login.findViewById(R.id.next_button).performClick();
        await("the SMS login", login::isFinishing);
        controller.pause().stop().destroy();
        return shadowOf(login).getNextStartedActivity();
    }

    /** A server of the test's own on 127.0.0.1 (port 80: the storage hosts' port), one handler for all. */
    public static HttpServer httpServer(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Standins.HOST, port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** SHA-1 of the text's UTF-8 bytes, in 40 hex digits. */
    public static String sha1Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
        return String.format("%040x", new BigInteger(1, d));
    }

    /** Subscribes and runs the main looper until the call ends. */
    public static <T> TestSubscriber<T> call(Observable<T> call) {
        TestSubscriber<T> s = new TestSubscriber<>();
        call.subscribe(s);
        await("the call to end", () -> !s.getOnCompletedEvents().isEmpty() || !s.getOnErrorEvents().isEmpty());
        return s;
    }

    /** The first value of a call that ends without an error. */
    public static <T> T value(Observable<T> observable) {
        TestSubscriber<T> s = call(observable);
        s.assertNoErrors();
        s.assertCompleted();
        return s.getOnNextEvents().get(0);
    }

    /** The user-act stats (eventId, label, result, content...) of the event that the API stand-in received. */
    public static List<JsonObject> userActs(String eventId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : standins().api.reports("report/user-act")) {
            if (eventId.equals(r.get("eventId").getAsString())) {
                found.add(r);
            }
        }
        return found;
    }

    /** The log server's entries of the action, each with its batch's "project/logStore" under "batch". */
    public static List<JsonObject> loggedEntries(String action) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject batch : standins().reports.logBatches()) {
            for (JsonElement e : batch.getAsJsonArray("content")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.has("action") && action.equals(entry.get("action").getAsString())) {
                    entry.addProperty("batch", batch.get("project").getAsString() + "/" + batch.get("logStore").getAsString());
                    found.add(entry);
                }
            }
        }
        return found;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Runs the action and returns the status that the app asked System.exit for, or null. */
    public static Integer exitStatusOf(Runnable action) {
        final Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
