/*
 * Carries notification requests over the RxBus event bus. Each static post method wraps a command
 * code, a notification type and optional data in an immutable event, and the subscriber in
 * NotificationManager reads them back through the getters. The cmd constants and the type
 * constants are separate number ranges that both start at 0.
 */
package com.edu.base.edubase.notification;

import com.edu.base.base.utils.RxBus;

/**
 * 通知栏命令,新增一个Notification， 切换Notification，或者最后的去掉Notification
 */
public class NotificationCommand {
    public static final int kAddCmd = 0;
    public static final int kCancelCmd = 1;
    public static final int kUpdateCmd = 2;

    public static final int kUnknownType = 0;
    public static final int kCallingConversationActivityType = 1;    // 呼叫的时候，非对话时候的提示
    public static final int kInConversationActivityType = 2;         // 通话中
    public static final int kConversationActivityType = 3;           // 通用提示
    public static final int kMessageNotification = 4;           // 消息提醒

    private final int mCmd;
    private final int mType;
    private final NotificationData mData;

    private NotificationCommand(int cmd, int type, NotificationData data) {
        mCmd = cmd;
        mType = type;
        mData = data;
    }

    public static void postAddCommand(int type, NotificationData data) {
        RxBus.getDefault().post(new NotificationCommand(kAddCmd, type, data));
    }

    public static void postCancelCommand(int type) {
        // Cancel carries no data, because the type alone picks the notification id to remove.
        RxBus.getDefault().post(new NotificationCommand(kCancelCmd, type, null));
    }

    public static void postUpdateCommand(int type, NotificationData data) {
        RxBus.getDefault().post(new NotificationCommand(kUpdateCmd, type, data));

    }

    public int getCmd() {
        return mCmd;
    }

    public NotificationData getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }
}
