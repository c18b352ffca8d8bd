package com.yy.android.tutor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the stand-ins of stubs/ on this machine, then the app in its host as Android
 * starts it: TutorApp from the manifest, the manifest's launcher with the launch intent. Prints
 * what the screen shows and saves it as target/start-N.png. Each button text given in -Dtap (comma
 * separated) is then tapped in turn, as a user would, and the screen printed again.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=同意]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.standins();
        Activity activity = AppTestSupport.launchApp(null);
        int shot = show(activity, 1);
        String taps = System.getProperty("tap", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            View button = find(top(activity), tap.trim());
            if (button == null) {
                throw new AssertionError("no button \"" + tap + "\" on the screen");
            }
            System.out.println("[start] tap \"" + tap.trim() + "\"");
            button.performClick();
            AppTestSupport.idle();
            shot = show(activity, shot + 1);
        }
    }

    /** The dialog on top of the activity, if one shows, else the activity's window. */
    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static int show(Activity activity, int n) throws Exception {
        View root = top(activity);
        System.out.println("[start] screen " + n + ": " + activity.getClass().getSimpleName()
                + (root == activity.getWindow().getDecorView() ? "" : " with a dialog"));
        print(root, "  ");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target", "start-" + n + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot " + file.getPath());
        }
        return n;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (off)")
                        + ": " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
