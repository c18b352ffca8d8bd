package com.edu.base.edubase.notification;

/**
 * 通知管理接口
 */
public interface INotificationManager {

    /**
     * 创建通知数据
     *
     * @param type     通知的类型
     * @param activity 针对不同的Activity，创建不同的数据
     * @return 创建通知所需要的数据
     */
    NotificationData createData(int type, Class<?> activity);
}
