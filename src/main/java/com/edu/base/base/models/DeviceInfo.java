/*
 * Captures the device's identity when built from a Context: build fields, the kernel version from
 * the os.version system property, the Android ID, and the telephony line number and IMEI, which
 * are joined into one composite id. Gson maps the fields to JSON keys through @SerializedName. The
 * copy constructor duplicates every field of another instance.
 */
package com.edu.base.base.models;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.log.BaseLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo implements MinifyDisabledObject {
    @SerializedName("build")
    private String androidVersion;
    @SerializedName("device")
    private String device;
    @SerializedName("deviceId")
    private String fullDeviceId;
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("model")
    private String model;
    @SerializedName("os")
    private String kernelVersion;
    @SerializedName("product")
    private String product;
    @SerializedName("sdkLevel")
    private int sdkLevel;
    private static final String TAG = "TApp:DeviceInfo";
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * These raw identifiers make up fullDeviceId; toString prints none of them on its own, only
     * the composite.
     */
    @Expose(serialize = false, deserialize = false)
    private String androidId;
    @Expose(serialize = false, deserialize = false)
    private String imei;
    @Expose(serialize = false, deserialize = false)
    private String phoneNumber;

    /**
     * Leaves every field null or 0, for instances that Gson fills from JSON instead of from a
     * Context.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(Context context) {
        this.kernelVersion = System.getProperty("os.version");
        this.androidVersion = Build.VERSION.RELEASE;
        this.manufacturer = Build.MANUFACTURER;
        this.device = Build.DEVICE;
        this.model = Build.MODEL;
        this.product = Build.PRODUCT;
        this.sdkLevel = Build.VERSION.SDK_INT;
        // Each identifier lookup has its own catch-all block, so a failure such as a
        // SecurityException from a missing permission stores an empty string instead of aborting
        // construction.
        try {
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            this.androidId = "";
        }
        // A null TelephonyManager or a denied permission lands in the catch, which resets both
        // phone number and IMEI to "" even if one was already read.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.phoneNumber = telephonyManager.getLine1Number();
            this.imei = telephonyManager.getDeviceId();
        } catch (Throwable t) {
            this.phoneNumber = "";
            this.imei = "";
        }
        // Composite id: androidId-phoneNumber-imei, each part UNKNOWN when missing
        this.fullDeviceId = ((TextUtils.isEmpty(this.androidId) ? UNKNOWN : this.androidId) + "-") + (TextUtils.isEmpty(this.phoneNumber) ? UNKNOWN : this.phoneNumber) + "-" + (TextUtils.isEmpty(this.imei) ? UNKNOWN : this.imei);
        // At this point an Android ID "abc", a null line number and an IMEI "123" have produced
        // the id "abc-UNKNOWN-123", because TextUtils.isEmpty treats null and "" alike.
        BaseLog.d(TAG, toString());
    }

    /**
     * Reads through the getters, so fullDeviceId is copied as it is and not rebuilt from the
     * copied parts.
     */
    public DeviceInfo(DeviceInfo deviceInfo) {
        this.kernelVersion = deviceInfo.getKernelVersion();
        this.androidVersion = deviceInfo.getAndroidVersion();
        this.device = deviceInfo.getDevice();
        this.model = deviceInfo.getModel();
        this.product = deviceInfo.getProduct();
        this.manufacturer = deviceInfo.getManufacturer();
        this.sdkLevel = deviceInfo.getSdkLevel();
        this.fullDeviceId = deviceInfo.getDeviceId();
        this.androidId = deviceInfo.getAndroidId();
        this.imei = deviceInfo.getImei();
        this.phoneNumber = deviceInfo.getPhoneNumber();
    }

    public String getKernelVersion() {
        return this.kernelVersion;
    }

    public String getAndroidVersion() {
        return this.androidVersion;
    }

    public String getDevice() {
        return this.device;
    }

    public String getModel() {
        return this.model;
    }

    public String getProduct() {
        return this.product;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public int getSdkLevel() {
        return this.sdkLevel;
    }

    /**
     * Returns the composite fullDeviceId, not the bare Android ID, which getAndroidId returns.
     */
    public String getDeviceId() {
        return this.fullDeviceId;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getImei() {
        return this.imei;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * sdkLevel is formatted with %d, and any null string field prints as "null".
     */
    public String toString() {
        return String.format("OS Version: %s, Build Release: %s, Device: %s, Model: %s, Product: %s, Manufacturer: %s, SDK Level: %d, DeviceId: %s", this.kernelVersion, this.androidVersion, this.device, this.model, this.product, this.manufacturer, this.sdkLevel, this.fullDeviceId);
    }
}
