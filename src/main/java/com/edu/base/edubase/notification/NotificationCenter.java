package com.edu.base.edubase.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one Notification per callback interface. An observer is added to every Notification
 * whose interface it implements, and getObserver hands out that Notification's proxy, which
 * delivers each call on the main thread.
 */
public enum NotificationCenter {
    INSTANCE;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<Class<?>, Notification<?>> mNotifications = new ConcurrentHashMap<>();

    public void addCallbacks(Class<?> callback) {
        notificationOf(callback);
    }

    public void addObserver(Object observer) {
        for (Map.Entry<Class<?>, Notification<?>> entry : mNotifications.entrySet()) {
            if (entry.getKey().isInstance(observer)) {
                entry.getValue().add(observer);
            }
        }
    }

    public void removeObserver(Object observer) {
        for (Notification<?> notification : mNotifications.values()) {
            notification.remove(observer);
        }
    }

    /**
     * The entry is made on the first request, so a caller may ask before addCallbacks ran.
     */
    public <T> T getObserver(Class<T> callback) {
        return notificationOf(callback).getObserver();
    }

    @SuppressWarnings("unchecked")
    private <T> Notification<T> notificationOf(Class<T> callback) {
        Notification<T> notification = (Notification<T>) mNotifications.get(callback);
        if (notification == null) {
            mNotifications.putIfAbsent(callback, new Notification<>(callback, mMainHandler));
            notification = (Notification<T>) mNotifications.get(callback);
        }
        return notification;
    }
}
