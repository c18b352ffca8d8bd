package com.edu.base.base.models;

import android.telephony.TelephonyManager;

import com.edu.base.base.interfaces.MinifyDisabledObject;

/**
 * Network snapshot. type: 0 WiFi, 1 2G, 2 3G, 3 4G or newer, 4 no network, -1 not known. state:
 * 7 when the WiFi signal dropped to weak, 8 when it recovered. rssi in dBm.
 */
public class NetWorkInfo implements MinifyDisabledObject {
    public int type;
    public int state;
    public int rssi;
    public String detail;

    /**
     * Maps a TelephonyManager.NETWORK_TYPE_* value to 1 (2G), 2 (3G) or 3 (4G and any newer or
     * unknown mobile type).
     */
    public static int getNetworkType(int telephonyNetworkType) {
        switch (telephonyNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public String toString() {
        return "NetWorkInfo{type=" + type + ", state=" + state + ", rssi=" + rssi + ", detail='" + detail + "'}";
    }
}
