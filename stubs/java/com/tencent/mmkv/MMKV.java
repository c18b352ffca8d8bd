package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for MMKV (com.tencent:mmkv), whose native library does not exist for this host. Each
 * MMKV id is the Android SharedPreferences file of that name; every encode and remove is written
 * at once, so values survive new instances and a restart of the process.
 */
public class MMKV {

    private static Context sContext;

    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static MMKV mmkvWithID(String mmapID) {
        return new MMKV(sContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return mPrefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return mPrefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).commit();
    }
}
