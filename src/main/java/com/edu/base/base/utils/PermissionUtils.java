/*
 * Wraps ActivityCompat permission calls for an Activity. A caller can take the denied subset from
 * checkMorePermission, ask which of them need a rationale, and pass them to
 * requestMorePermissions. Results arrive in the Activity's permission callback under the given
 * request code. toAppSetting opens this app's system settings page so the user can grant a
 * permission by hand.
 */
package com.edu.base.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.edu.base.base.utils.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public final static int PERMISSION_CODE_CLASS_CHECK = 1000;

    public final static int PERMISSION_CODE_TELEPHONE = 500;
    public final static int PERMISSION_CODE_CLASS_AUTO = 999;
    private static final String TAG = "TApp:PermissionUtils";

    /**
     * Returns only the permissions not yet granted, in input order, and logs each one. If all are
     * granted the array is empty, which requestMorePermissions then ignores.
     */
    public static String[] checkMorePermission(Activity activity, String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                needRequestPermissonList.add(permission);
                BaseLog.i(
                        TAG, "user lack permission : " + permission);
            }
        }
        return needRequestPermissonList.toArray(new String[0]);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise it returns one
     * ShowResult per permission, in input order.
     */
    public static List<ShowResult> shouldShowMoreRequestPermissionRationale(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        List<ShowResult> showResults = new ArrayList<>();
        for (String permission : permissions) {
            showResults.add(new ShowResult(permission, shouldShowRequestPermissionRationale(activity, permission)));
        }
        return showResults;
    }

    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * A null or empty array is a no-op, so no request goes out and no result callback follows.
     */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void toAppSetting(Context context) {
        Intent intent = new Intent();
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the app-details screen is addressed by a package: URI. The else-if
        // covers SDK levels at or below FROYO, which is every level below GINGERBREAD, and sends
        // the package name as an extra to the settings app's InstalledAppDetails component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }


    /**
     * True only when checkSelfPermission reports PERMISSION_GRANTED. Any other result counts as
     * missing.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        int checkPermission = ActivityCompat.checkSelfPermission(activity, permission);
        if (PackageManager.PERMISSION_GRANTED == checkPermission) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Pairs a permission with the rationale flag computed for it in
     * shouldShowMoreRequestPermissionRationale.
     */
    public static class ShowResult {
        String permission;

        boolean show;

        public ShowResult(String permission, boolean show) {
            this.permission = permission;
            this.show = show;
        }

        public String getPermission() {
            return permission;
        }

        public boolean isShow() {
            return show;
        }
    }

}
