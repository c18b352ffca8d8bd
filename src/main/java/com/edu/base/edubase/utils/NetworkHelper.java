/*
 * Every query goes through getActiveNetwork, which returns the active network only while it is
 * connected, so a network that exists but is not connected counts as none. getNetType,
 * isDisconnected and getNetworkClass each map that one result to their own form.
 */
package com.edu.base.edubase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.edu.base.base.models.NetWorkInfo;

/**
 * The state of the active network. getNetType: 0 WiFi (or another non-mobile network), 1 mobile,
 * -1 none.
 */
public class NetworkHelper {

    /**
     * getNetworkClass indexes values() by the mobile generation, so WIFI must stay first and 2G to
     * 4G at positions 1 to 3.
     */
    public enum NetworkClass {
        WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, DISCONNECTED
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A missing ConnectivityManager, no active network, or one still connecting all give null.
        return info != null && info.isConnected() ? info : null;
    }

    public static byte getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return -1;
        }
        return (byte) (info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0);
    }

    public static boolean isDisconnected(Context context) {
        return getActiveNetwork(context) == null;
    }

    public static NetworkClass getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return NetworkClass.DISCONNECTED;
        }
        // Any non-mobile type, such as Ethernet, counts as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkClass.WIFI;
        }
        // NetWorkInfo numbers the mobile generations 1 (2G), 2 (3G) and 3 (4G), as NetworkClass.
        return NetworkClass.values()[NetWorkInfo.getNetworkType(info.getSubtype())];
    }
}
