package com.edu.base.base.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.utils.HttpFactory;

import java.util.Locale;

/**
 * App-wide basic info for the base library and the account SDK: version, device and the shared
 * HTTP clients.
 */
public class BasicInfoManager {
    private static final String TAG = "TApp:BasicInfoManager";
    private static final BasicInfoManager sInstance = new BasicInfoManager();

    // Its clients are shared app-wide (tryGetExistClientFromUrl).
    private final HttpFactory mHttpManager = new HttpFactory();
    private volatile DeviceInfo mDeviceInfo;
    private int mVersionCode;
    private String mVersionName;

    public static BasicInfoManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the version and builds the DeviceInfo; only the first call does anything.
     */
    public synchronized void initWithAppContext(Context context) {
        if (mDeviceInfo != null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName;
        } catch (Exception e) {
            BaseLog.e(TAG, "Read package info failed", e);
        }
        mDeviceInfo = new DeviceInfo(context.getApplicationContext());
    }

    /**
     * The app sets the log path itself, so the account SDK must not take it over.
     */
    public boolean isTomABC() {
        return false;
    }

    public HttpFactory getHttpManager() {
        return mHttpManager;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Reads the device again, e.g. after the phone permission was granted.
     */
    public void refreshDeviceInfo(Context context) {
        mDeviceInfo = new DeviceInfo(context);
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getCurrentLauguage() {
        return Locale.getDefault().getLanguage();
    }
}
