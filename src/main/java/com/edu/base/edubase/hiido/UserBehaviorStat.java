/*
 * Captures a user action as an event posted on the default RxBus instead of sending it at once;
 * report is what sends it, with the label as module, the path, the content, zero duration and the
 * result other.
 */
package com.edu.base.edubase.hiido;

import com.edu.base.base.utils.RxBus;
import com.edu.base.edubase.models.UserActStatics;

/**
 * 用户行为统计
 *
 */
public class UserBehaviorStat extends BaseStat {

    private final String label;
    private final String path;
    private final String content;

    /**
     * Private, so instances come only from the static factories; content stays null for the
     * two-argument click.
     */
    private UserBehaviorStat(String eventId, String label, String path, String content) {
        super(eventId);
        this.label = label;
        this.path = path;
        this.content = content;
    }

    public static void click(String event, String path) {
        RxBus.getDefault().post(new UserBehaviorStat(event, "click", path, null));
    }

    public static void click(String event, String path, String param) {
        RxBus.getDefault().post(new UserBehaviorStat(event, "click", path, param));
    }

    public static void post(String event, String label, String path, String param) {
        RxBus.getDefault().post(new UserBehaviorStat(event, label, path, param));
    }

    /**
     * 统计上报接口
     */
    public void report() {
        report(new UserActStatics(eventId, label, path, content, 0, "other", ""));
    }
}
