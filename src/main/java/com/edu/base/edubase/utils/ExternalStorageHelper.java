package com.edu.base.edubase.utils;

import android.content.Context;
import android.os.Environment;

import com.edu.base.edubase.BaseSharedObjects;

import java.io.File;

/**
 * Folders of the app on the external storage, with the internal ones in their place while the
 * external storage is not available.
 */
public class ExternalStorageHelper {

    /**
     * The WebView application cache folder.
     */
    public static final String WEB_CACHE_PATH_IN_SDCARD =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "webcache";

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAppExternalFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getAppExternalFile() {
        return getAppExternalFile(BaseSharedObjects.INSTANCE.getApplication());
    }

    /**
     * The app's external cache folder.
     */
    public static String getAppAbsolutePath() {
        Context context = BaseSharedObjects.INSTANCE.getApplication();
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
