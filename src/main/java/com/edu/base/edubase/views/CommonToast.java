/*
 * Every show method turns its text into a String and passes it to show, which builds and shows the
 * Toast on the main thread. makeText only builds a Toast on the calling thread and leaves showing
 * it to the caller.
 */
package com.edu.base.edubase.views;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.edu.base.edubase.BaseSharedObjects;

/**
 * Toasts on the application context. The show methods may be called from any thread; the toast
 * is shown on the main thread.
 */
public class CommonToast {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Toast makeText(int resId, int duration) {
        return Toast.makeText(BaseSharedObjects.INSTANCE.getApplication(), resId, duration);
    }

    public static void showToast(int resId, int duration) {
        // The string resource is resolved on the calling thread, so only the finished text is
        // passed to the main thread.
        show(BaseSharedObjects.INSTANCE.getApplication().getString(resId), duration);
    }

    public static void showShortToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        showToast(resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseSharedObjects.INSTANCE.getApplication(), text, duration).show();
            }
        };
        // On the main thread the toast shows at once; on any other thread it is posted to the main
        // looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }
}
