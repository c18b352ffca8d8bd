/*
 * Event object carrying an app version action code over RxBus; instances come only from post,
 * which builds one and sends it at once.
 */
package com.edu.base.edubase.commands;

import com.edu.base.base.utils.RxBus;

public class AppVersionCommand {
    public static final int kUnusable = 0;//不可用
    public static final int kCheckable = 1;//可检查
    public static final int kReset = 2;//重置

    private final int action;

    private AppVersionCommand(int action) {
        this.action = action;
    }

    public static void post(int action) {
        RxBus.getDefault().post(new AppVersionCommand(action));
    }

    public int getAction() {
        return action;
    }
}
