/*
 * Posts and cancels status-bar notifications through the platform NotificationManager obtained
 * from the given Context. createNotification turns a NotificationBuilderData into a high-priority,
 * auto-cancelling notification keyed by its notifyId. Each id shows at most one notification at a
 * time.
 */
package com.edu.base.edubase.notification;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.edu.base.edubase.R;

/**
 * 创建Notification
 */
public class NotificationBuilder {
    //非对话界面下的呼叫通知提醒
    public static final int NOTIFY_CONVERSATION = 1;
    //连麦中的提示
    public static final int NOTIFY_MESSAGE = 2;

    private final Context mContext;
    private final android.app.NotificationManager mManager;

    public NotificationBuilder(Context context) {
        mContext = context;
        mManager = (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void createNotification(NotificationBuilderData data) {
        // Id 0 is what getNotifyId in NotificationManager gives for unknown types. Such data, like
        // null data, posts nothing.
        if (data == null || data.notifyId == 0) {
            return;
        }

        // Cancelling the same id first makes the new notification replace any notification already
        // shown under it, rather than updating it in place.
        cancelNotification(data.notifyId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContent(data.remoteViews)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false)
                .setAutoCancel(true)
                .setTicker(data.ticker)
                .setSmallIcon(R.drawable.notification_status_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), data.iconResId))
                .setContentIntent(data.pendingIntent)
                .setContentTitle(data.title)
                .setContentText(data.text);
        mManager.notify(data.notifyId, builder.build());
    }

    /**
     * Clears every notification this app has posted, not only the two ids defined here.
     */
    public void cancelNotification() {
        mManager.cancelAll();
    }

    public void cancelNotification(int id) {
        mManager.cancel(id);
    }

    public Context getContext() {
        return mContext;
    }

}
