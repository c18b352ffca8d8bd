/*
 * Key-value settings backed by MMKV. Typed get and put calls go straight to one store, and named
 * getters and setters cover four fixed flags. Callers get the instance in use from
 * BaseSharedObjects through getInstance.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.tencent.mmkv.MMKV;

public class SharedConfig implements MinifyDisabledObject {

    private static final String ISFIRST_GUIDE_KEY = "isfirst_guide";
    private static final String ISFIRST_LAUNCH_KEY = "isfirst_launch_pref_key";
    private static final String ISAGREE_CONCEAL = "isagree_conceal_pref_key";
    private static final String ISPROTECTED_EYES = "isprotected_eyes";

    private MMKV mmkv;

    public SharedConfig(CommonApplication commonApplication) {
        // MMKV must be initialised with the app context before a store is opened. The store id is
        // the app id, so instances for the same app read and write the same data.
        MMKV.initialize(commonApplication.getApplicationContext());
        mmkv = MMKV.mmkvWithID(commonApplication.getAppId());
    }

    /**
     * Absent keys count as empty: if key1 holds "ab" and key2 is absent, the result is "ab".
     */
    public String getCombineString(String key1, String key2) {
        return mmkv.getString(key1, "") + mmkv.getString(key2, "");
    }

    public static SharedConfig getInstance() {
        return BaseSharedObjects.INSTANCE.sharedConfig();
    }

    public boolean getBool(String key, boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mmkv.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mmkv.getLong(key, defaultValue);
    }

    /**
     * An absent key gives the empty string.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    public boolean isAgreeConceal() {
        return mmkv.getBoolean(ISAGREE_CONCEAL, false);
    }

    /**
     * The first-launch and guide flags read true until set to false. The agree and eye-protection
     * flags read false until set.
     */
    public boolean isFirstLaunch() {
        return mmkv.getBoolean(ISFIRST_LAUNCH_KEY, true);
    }

    public boolean isGuide() {
        return mmkv.getBoolean(ISFIRST_GUIDE_KEY, true);
    }

    public boolean isProtectedEyeModel() {
        return mmkv.getBoolean(ISPROTECTED_EYES, false);
    }

    public MMKV mmkv() {
        return mmkv;
    }

    /**
     * Each put stores the value under the given key through the encode overload for its type,
     * replacing any earlier value.
     */
    public void putBool(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public void putInt(String key, int value) {
        mmkv.encode(key, value);
    }

    public void putLong(String key, long value) {
        mmkv.encode(key, value);
    }

    public void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    public void remove(String key) {
        mmkv.remove(key);
    }

    public void setAgreeConceal(boolean value) {
        mmkv.encode(ISAGREE_CONCEAL, value);
    }


    public void setFirstLaunch(boolean value) {
        mmkv.encode(ISFIRST_LAUNCH_KEY, value);
    }

    public void setGuide(boolean guide) {
        mmkv.encode(ISFIRST_GUIDE_KEY, guide);
    }

    public void setProtectedEyeModel(boolean isProtectedEye) {
        mmkv.encode(ISPROTECTED_EYES, isProtectedEye);
    }
}
