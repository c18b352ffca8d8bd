/*
 * Runs a periodic timer on RxJava: start() subscribes to an interval Observable whose ticks are
 * delivered on the Android main thread to onTimeout(), which subclasses override or which forwards
 * to a settable callback. The Subscription and the started flag are the shared state; stop()
 * unsubscribes and clears both, and start() calls stop() first so one instance has at most one
 * live interval.
 */
package com.edu.base.base.utils;

import com.edu.base.base.utils.log.BaseLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * <p>
 * 跟进RxJava实现的定时器，继承时请重写{@link #onTimeout()}，类似于Android的{@link android.os.Handler}
 * <p>
 * 采用RxJava的时间序列，通过{@link Subscription}管理定时器，停止时反注册回调
 */

public class TutorTimer {

    private static final String TAG = "TutorTimer";

    public interface TutorTimeoutCallback {
        void onTimeout();
    }

    /**
     * Subscription对象，用以管理定时器
     */
    protected Subscription mSubscription;

    /**
     * 定时器回调方法
     */
    protected TutorTimeoutCallback mTimeOutCallBack;

    /**
     * 定时器是否开启
     */
    protected boolean mStarted;

    /**
     * 定时器开始，时间间隔的单位为ms
     *
     * @param intialDelay   初始延迟，单位为ms
     * @param intervalDelay 时间间隔，单位为ms
     */
    public void start(long intialDelay, long intervalDelay) {
        // Cancels any previous interval first, otherwise two subscriptions would tick into the
        // same instance.
        stop(); //防止定时器未完全停顿
        mStarted = true;
        // For example start(0, 1000) fires at once and then every second; ticks are dropped rather
        // than queued when the main thread falls behind.
        mSubscription = Observable.interval(intialDelay, intervalDelay, TimeUnit.MILLISECONDS) //创建RxJava的时间序列
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Exceptions from the tick handler are logged and swallowed so they never
                        // reach the error path and end the subscription.
                        try {
                            onTimeout();
                        } catch (Throwable e) {
                            BaseLog.e(TAG, "on timeout callback throw an exception.", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "TutorTimer failed.", throwable);
                        // A stream error only clears the flag; mSubscription keeps its reference
                        // until stop() or start().
                        mStarted = false;
                    }
                });
    }

    /**
     * 停止定时器
     */
    public void stop() {
        releaseSubscription(mSubscription);
        mSubscription = null;
        mStarted = false;
    }

    /**
     * 定时器回掉函数
     * 如需配置新的回调函数，可使用{@link #setTimeoutCallback(TutorTimeoutCallback)}
     */
    protected void onTimeout() {
        if (mTimeOutCallBack != null) {
            mTimeOutCallBack.onTimeout();
        }
    }

    /**
     * 释放Subscription所占资源，以结束定时器
     *
     * @param s Subscription
     */
    private void releaseSubscription(Subscription s) {
        // Accepts null or already-unsubscribed subscriptions, so stop() may be called repeatedly.
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    /**
     * 定时器是否开启
     *
     * @return 是否开启
     */
    public boolean isStarted() {
        return mStarted;
    }

    /**
     * 设置定时器回调函数
     *
     * @param callback 回调函数
     */
    public void setTimeoutCallback(TutorTimeoutCallback callback) {
        this.mTimeOutCallBack = callback;
    }
}
