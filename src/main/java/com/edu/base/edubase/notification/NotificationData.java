/*
 * Mutable holder for a notification's text, its icon and layout resources, and the Intent to
 * launch when it is tapped.
 */
package com.edu.base.edubase.notification;

import android.content.Intent;

/**
 * 创建Notification使用的数据,远程View上显示的文字，对应布局
 */
public class NotificationData {

    public Intent pendingIntent;
    public int pendingRequestCode;

    public int viewLayoutResId;
    public int viewLeftIconResId;
    public int viewRightIconResId;
    public boolean viewRightIconVisible = true;
    public String viewBigText;
    public String viewSmallText;

}
