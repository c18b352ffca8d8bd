package com.edu.base.base.utils;

import android.app.Activity;

import com.edu.base.edubase.utils.CommonHelper;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: post hands an event to every current subscriber registered for its class
 * (or a superclass). Nothing is replayed to later subscribers.
 */
public class RxBus {
    private static final RxBus sDefault = new RxBus();

    // Serialized, so posts from several threads reach each subscriber one at a time.
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * The caller unsubscribes. Events are buffered for a slow subscriber (e.g. one that observes on
     * a busy main thread) instead of failing it.
     */
    public <T> Observable<T> register(Class<T> eventType) {
        return mBus.ofType(eventType).onBackpressureBuffer();
    }

    /**
     * As register, but the subscription ends by itself when the activity is destroyed.
     */
    public <T> Observable<T> registerOnActivity(Class<T> eventType, Activity activity) {
        return CommonHelper.composeLifecycleObject(register(eventType), activity);
    }
}
