/*
 * Cross-module navigation hook. Every start method here does nothing, and AppSharedObjects calls
 * these methods without using their results. It also keeps a map of Rx subscriptions keyed by
 * class, and uninit releases them.
 */
package com.yy.android.tutor.common;

import android.content.Context;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.utils.CommonHelper;

import java.util.HashMap;

import rx.Subscription;

/**
 * 跨模块跳转入口，默认实现不做处理并返回false。
 *
 */
public class BizModel implements MinifyDisabledObject {

    private static final String TAG = "BizModel";

    /**
     * Holds at most one subscription per class key.
     */
    private HashMap<Class, Subscription> mSubscriptionMap = new HashMap<>();

    public void init() {
    }

    public void uninit() {
        // Each subscription is released before the map is cleared, so calling uninit again has
        // nothing to release.
        for (Subscription subscription : mSubscriptionMap.values()) {
            CommonHelper.releaseSubscription(subscription);
        }
        mSubscriptionMap.clear();
    }

    public boolean startEntryActivity(Context activity, int logoutCode){
        return false;
    }

    public boolean startMainActivity(Context activity){
        return false;
    }

    public boolean startLoginActivity(Context activity){
        return false;
    }
    /**
     * AppSharedObjects calls this with checkLogin true and finishSelf false when a logged-out user
     * returns to a page that needs a login.
     */
    public boolean startLoginActivityCheckLogin(Context activity, boolean checkLogin, boolean finishSelf){
        return false;
    }

    public boolean startSettingActivity(Context activity){
        return false;
    }
}
