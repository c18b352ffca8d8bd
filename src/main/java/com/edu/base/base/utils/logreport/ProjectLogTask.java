/*
 * Base for project log tasks: it holds the per-process device and network fields that record types
 * copy, and the buffering that every subclass shares. A subclass supplies its buffer through
 * setContents and implements uploadLog. While an upload is in flight, new records are parked in a
 * catch list and merged after postResult. List access is routed onto the main thread, where the
 * heartbeat and the Rx callbacks also run, so the lists are read and changed on that one thread.
 */
package com.edu.base.base.utils.logreport;

import android.os.Build;

import com.edu.base.base.manager.BasicInfoManager;
import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.utils.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目日志封装类 可以定义每个项目的数据Model 、 统计的接口 和 url等，可能开发中需要继承此封装类写具体的项目统计类
 * */
public class ProjectLogTask {
    private boolean    mBUploading  = false;
    /**
     * Adds past 200 are dropped with a log line, and the catch list is merged only while the
     * buffer holds fewer than 200.
     */
    static final int          MAX_LOGS =     200;
    private static final String TAG = "ProjectLogTask";
    private List<Object> mCatchContents = new ArrayList<Object>();
    /**
     * Null until setContents; a subclass must call it in its constructor before any record is
     * added.
     */
    private List<Object> mContents = null;

    protected static String sNetType = null;
    protected static String sOSVersion = null;
    protected static String sAppVersion = null;
    protected static String sDevInfo = null;
    protected static String sIPAddress = null;
    protected static String sDeviceId = null;

    public static void setOSVersion(String osVer) {
        if (sOSVersion == null) {
            sOSVersion = osVer;
        }
    }

    public static void setAppVersion(String appVer) {
        if (sAppVersion == null) {
            sAppVersion = appVer;
        }
    }

    public static void setDeviceInfo() {
        String cpuAbi = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For example, the ABIs arm64-v8a and armeabi-v7a give "arm64-v8a,armeabi-v7a"; below
            // Lollipop the string stays empty.
            for (String abi : Build.SUPPORTED_ABIS) {
                if (cpuAbi.length() > 0) {
                    cpuAbi += ",";
                }
                cpuAbi += abi;
            }
        }
        sDevInfo = String.format("%s;%s;%s",Build.MODEL, Build.MANUFACTURER, cpuAbi);
    }

    private void addLogContentToList(Object content) {
        if (mBUploading) {
            // The catch list has no cap; the limit is applied only when it is merged in
            // postResult.
            mCatchContents.add(content);
        } else {
            if (mContents.size() < MAX_LOGS) {
                mContents.add(content);
            } else {
                BaseLog.i(TAG, "addLogContentToList Overflow logs:" + mContents.size());
            }
        }
    }

    protected void postResult(boolean bSuccess) {
        mBUploading = false;
        if (bSuccess) {
            // After a failure the old batch stays, and the catch list is appended when the buffer
            // is under the cap: 150 kept plus 80 caught gives 230.
            mContents.clear();
        }
        if (mContents.size() < MAX_LOGS) {
            if (mCatchContents.size() > 0) {
                mContents.addAll(mCatchContents);
            }
        } else {
            BaseLog.i(TAG, "Overflow logs:" + mContents.size() + " Catch Size:" + mCatchContents.size());
        }

        // Cleared in both branches, so when the buffer is already at 200 the caught records are
        // discarded.
        if (mCatchContents != null) {
            mCatchContents.clear();
        }
    }

    protected void addContent(Object logContent) {
        if (EduProtoLogManager.isMainThread()) {
            addLogContentToList(logContent);
        } else {
            EduProtoLogManager.obtainPostHandler().post(new Runnable() {
                @Override
                public void run() {
                    addLogContentToList(logContent);
                }
            });
        }
    }

    protected static void initWithDefaultInfo() {
        BasicInfoManager manager = BasicInfoManager.getInstance();
        DeviceInfo info = manager.getDeviceInfo();
    }

    public static void setsNetType(String netType) {
        sNetType = netType;
    }

    /**
     * Default does nothing; subclasses send the buffer here.
     */
    protected void uploadLog() {

    }

    /**
     * Subclasses return the name that the manager uses to reject duplicate tasks.
     */
    protected String getProjectName()  {
        return null;
    }

    public boolean isBUploading() {
        return mBUploading;
    }

    public void setBUploading(boolean bUploading) {
        this.mBUploading = bUploading;
    }

    public void setContents(List<Object> contents) {
        this.mContents = contents;
    }

    protected void refreshIPAddress(String IP) {

    }
}
