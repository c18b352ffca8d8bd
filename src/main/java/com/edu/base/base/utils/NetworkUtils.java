package com.edu.base.base.utils;

import android.content.Context;

import com.edu.base.base.utils.log.BaseLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {
    private static final String TAG = "TNet:NetworkUtils";

    /**
     * The first IPv4 address of an interface that is up and not loopback (WiFi or mobile), or ""
     * when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            BaseLog.w(TAG, "getIpAddress failed", e);
        }
        return "";
    }
}
