/*
 * Static helpers: a Gson exclusion rule driven by @Expose, a test for whether this is the app's
 * main process, intents that open web pages, RxJava subscription helpers, and accessors for paths,
 * version and device info taken from shared objects. composeLifecycleObject ends an Observable
 * when the given component is destroyed or its view is detached, so callers need not unsubscribe
 * by hand. create turns one value into an Observable.
 */
package com.edu.base.edubase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.components.RxActivity;
import com.trello.rxlifecycle.components.RxDialogFragment;
import com.trello.rxlifecycle.components.RxFragment;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public final class CommonHelper {
    private final static String TAG = "CommonHelper";

    /**
     * Throwing here also blocks reflective instantiation, not just direct calls.
     */
    private CommonHelper() {
        throw new RuntimeException("Should not create a CommonHelper instance.");
    }

    public final static ExclusionStrategy DefaultGsonExclusionStrategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose annotation = f.getAnnotation(Expose.class);
            return annotation != null && !annotation.serialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // 默认的不处理是关于Class的Annotation信息，通常也不需要
            return false;
        }
    };

    /**
     * True only when a running process has this pid and a name equal to the package name, so a
     * secondary process named like package:remote returns false.
     */
    public static boolean isPkgMainProcess(Context context) {

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        String mainProcess = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == myPid && mainProcess.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 调用浏览器打开找回密码界面
     */
    public static void startFindPasswordActivity(Context context) {
        String url = "https://account.example/password/reset";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri); // url为你要链接的地址
        // createChooser with a null title makes the system show an app picker instead of opening a
        // default browser.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens url in the system browser when its host is not the host of pageUrl, so that an outside
     * site never loads in a web view that carries the app's script bridges. Returns whether it did.
     */
    public static boolean openOutsideHostInBrowser(Context context, String url, String pageUrl) {
        if (StringUtils.areEqual(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
            return false;
        }
        // No chooser here; if no installed app handles the URL, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    /**
     * Null or already unsubscribed subscriptions are left alone, so this can be called more than
     * once.
     */
    public static void releaseSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * @param lifecycleObject can be null or one of the following:
     *                        RxActivity,
     *                        RxFragmentActivity,
     *                        support RxFragment,
     *                        RxFragment,
     *                        RxDialogFragment,
     *                        support RxDialogFragment,
     *                        RxAppCompatActivity,
     *                        View.
     */
    public static <T> Observable<T> composeLifecycleObject(Observable<T> observable, Object lifecycleObject) {
        // A null observable gives null, and a null lifecycle object gives the observable
        // unchanged, which the caller must then unsubscribe from itself.
        if (observable == null) {
            return null;
        }

        if (lifecycleObject == null) {
            return observable;
        }

        // Checks run in order and the first matching type wins. Each Rx component binds until its
        // DESTROY event, so the stream stays alive through pause and stop and completes on
        // destroy.
        if (lifecycleObject instanceof RxActivity) {
            return observable.compose(RxLifecycle.<T, ActivityEvent>bindUntilEvent(((RxActivity) lifecycleObject).lifecycle(), ActivityEvent.DESTROY));
        }

        if (lifecycleObject instanceof RxFragmentActivity) {
            return observable.compose(RxLifecycle.<T, ActivityEvent>bindUntilEvent(((RxFragmentActivity) lifecycleObject).lifecycle(), ActivityEvent.DESTROY));
        }

        // The support and framework RxFragment classes are separate types, so each needs its own
        // check; the support ones are written fully qualified because only one simple name can be
        // imported.
        if (lifecycleObject instanceof com.trello.rxlifecycle.components.support.RxFragment) {
            return observable.compose(RxLifecycle.<T, FragmentEvent>bindUntilEvent(((com.trello.rxlifecycle.components.support.RxFragment) lifecycleObject).lifecycle(), FragmentEvent.DESTROY));
        }

        if (lifecycleObject instanceof RxFragment) {
            return observable.compose(RxLifecycle.<T, FragmentEvent>bindUntilEvent(((RxFragment) lifecycleObject).lifecycle(), FragmentEvent.DESTROY));
        }

        if (lifecycleObject instanceof RxDialogFragment) {
            return observable.compose(RxLifecycle.<T, FragmentEvent>bindUntilEvent(((RxDialogFragment) lifecycleObject).lifecycle(), FragmentEvent.DESTROY));
        }

        if (lifecycleObject instanceof com.trello.rxlifecycle.components.support.RxDialogFragment) {
            return observable.compose(RxLifecycle.<T, FragmentEvent>bindUntilEvent(((com.trello.rxlifecycle.components.support.RxDialogFragment) lifecycleObject).lifecycle(), FragmentEvent.DESTROY));
        }

        if (lifecycleObject instanceof RxAppCompatActivity) {
            return observable.compose(RxLifecycle.<T, ActivityEvent>bindUntilEvent(((RxAppCompatActivity) lifecycleObject).lifecycle(), ActivityEvent.DESTROY));
        }

        if (lifecycleObject instanceof View) {
            // For a plain View, the stream ends when the view is detached from its window.
            return observable.takeUntil(RxView.detaches((View) lifecycleObject));
        }

        String error = "Type of lifecycleObject is: [" + lifecycleObject.getClass().getName()
                + "], which is not supported. You should un-subscribe from the returned Observable object yourself.";
        BaseLog.w(TAG, error);
        // Any other type is logged with its class name and rejected, so an unbound stream is never
        // returned silently.
        throw new IllegalArgumentException("lifecycleObject is not supported.");
    }

    /**
     * Emits the captured value once, even when it is null, then completes. This happens again for
     * each new subscriber.
     */
    public static <T> Observable<T> create(final T value) {
        return Observable.create(new Observable.OnSubscribe<T>() {

            @Override
            public void call(Subscriber<? super T> subscriber) {
                subscriber.onNext(value);
                subscriber.onCompleted();
            }
        });
    }


    public static int myPid() {
        return android.os.Process.myPid();
    }

    /**
     * 获取文件包缓存路径
     */
    public static String getAppAbsolutePath() {
        return ExternalStorageHelper.getAppAbsolutePath();
    }

    /**
     * 获取缓存目录
     */
    public static String getAppCacheDirPath() {
        // Internal, app-private cache directory, read from the Application object at call time.
        return BaseSharedObjects.INSTANCE.getApplication().getCacheDir().getAbsolutePath();
    }

    /**
     * 获取外部目录
     */
    public static String getAppExteranlDirPath() {
        return ExternalStorageHelper.getAppExternalFile();
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersionName() {
        return BaseSharedObjects.INSTANCE.getVersionName();
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        // Throws NullPointerException if the shared device info has not been set.
        return BaseSharedObjects.INSTANCE.getDeviceInfo().toString();
    }


}
