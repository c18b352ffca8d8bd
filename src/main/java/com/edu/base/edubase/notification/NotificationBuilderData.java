/*
 * Holds what NotificationBuilder needs for one notification. The id, content view and tap action
 * are fixed at construction. The ticker, title, text and large-icon resource are filled in
 * afterwards.
 */
package com.edu.base.edubase.notification;

import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * 创建Notification需要的数据
 */
public class NotificationBuilderData {

    public final int notifyId;
    public final RemoteViews remoteViews;
    public final PendingIntent pendingIntent;

    public String ticker;
    public String title;
    public String text;
    public int iconResId;

    public NotificationBuilderData(int notifyId, RemoteViews remoteViews, final PendingIntent pendingIntent) {
        this.notifyId = notifyId;
        this.remoteViews = remoteViews;
        this.pendingIntent = pendingIntent;
    }
}
