package com.yy.android.tutor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yy.android.tutor.student.views.LoginDispatchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.concurrent.Callable;

import standins.Standins;

/**
 * What the job tests share: the stand-ins of stubs/ on the ports the app's Test server config
 * names (started once per test JVM; surefire gives each test class its own JVM, as Android gives
 * the app its own process), the app's start as Android makes it, and waiting for work that
 * crosses threads while the main looper runs.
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
