/*
 * Keeps RxJava subscriptions in one list, each tagged with a string key, so they can be released
 * by key or all at once. A keyed add first releases every entry under that key and then stores the
 * new one, so keyed adds replace rather than stack, while the keyless add stores under an empty
 * key. All list access goes through the list's own monitor.
 */
package com.edu.base.edubase.utils;

import android.text.TextUtils;

import com.edu.base.base.utils.log.BaseLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

/**
 * 带标识的订阅管理器
 */
public class SubscriptionCollection {
    private static final String TAG = "SubscriptionCollection";

    /**
     * Entries stay in insertion order and several may share a key; keyless ones all share the
     * empty key. Guarded by synchronizing on the list itself.
     */
    private final List<SubscriptionWithKey> mSubscriptions = new ArrayList<>();

    /**
     * Refuses null or already unsubscribed subscriptions with a warning plus a stack trace, so no
     * dead entry enters the list.
     */
    private void _add(String key, Subscription s) {
        if (s == null || s.isUnsubscribed()) {
            BaseLog.w(TAG, "Subscription is null or unsubscribed", new Exception("Just for call stack."));
            return;
        }
        synchronized (mSubscriptions) {
            mSubscriptions.add(new SubscriptionWithKey(key, s));
        }
    }

    public void add(String key, Subscription s) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is empty");
        }
        // Releasing first means adding under the same key twice leaves only the second
        // subscription in the list.
        release(key);
        _add(key, s);
    }

    public void release(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is empty");
        }
        synchronized (mSubscriptions) {
            // An explicit iterator lets matching entries be removed mid-loop without a
            // ConcurrentModificationException.
            Iterator<SubscriptionWithKey> iterator = mSubscriptions.iterator();
            while (iterator.hasNext()) {
                SubscriptionWithKey subscriptionWithKey = iterator.next();
                if (key.equals(subscriptionWithKey.key)) {
                    CommonHelper.releaseSubscription(subscriptionWithKey.subscription);
                    iterator.remove();
                }
            }
        }
    }

    public void releaseAll() {
        synchronized (mSubscriptions) {
            for (SubscriptionWithKey subscriptionWithKey : mSubscriptions) {
                CommonHelper.releaseSubscription(subscriptionWithKey.subscription);
            }
            // The list is cleared after the loop instead of removing entries inside the for-each,
            // which would throw.
            mSubscriptions.clear();
        }
    }

    /**
     * 不带key的添加，仅能通过releaseAll释放
     *
     * @param s 要添加的订阅
     */
    public void add(Subscription s) {
        _add("", s);
    }

    /**
     * Immutable pairing of a key with its subscription.
     */
    private static class SubscriptionWithKey {
        public final String key;
        public final Subscription subscription;

        public SubscriptionWithKey(String key, Subscription subscription) {
            this.key = key;
            this.subscription = subscription;
        }
    }
}
