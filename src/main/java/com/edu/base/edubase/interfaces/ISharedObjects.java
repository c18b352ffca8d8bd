/*
 * Extends the manager hooks with activity background/foreground notifications, a restore check by
 * class name, and a crash hook.
 */
package com.edu.base.edubase.interfaces;

import android.app.Activity;

public interface ISharedObjects extends IManager {
    void onEnterBackgroundActivity(Activity activity);

    void onEnterForgroundActivity(Activity activity);
    boolean canRestoreFromMemActivity(final String clsName);

    // 放致命bug处理逻辑
    void onUncaughtExceptionHandler();
}
