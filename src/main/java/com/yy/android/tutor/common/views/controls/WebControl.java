package com.yy.android.tutor.common.views.controls;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

/**
 * Command object deserialized by Gson from the "control" and "content" keys, where control selects
 * one of the C* codes and content carries data for that command. toString prints both fields for
 * logging.
 */
public class WebControl implements MinifyDisabledObject {
    public WebControl() {
    }

    /**
     * Command codes for the control field; CUnk (0) is also the default of an unset int.
     */
    public static final int CUnk = 0;
    public static final int CShowTitleLeft = 1;
    public static final int CHideTitleLeft = 2;
    public static final int CChangeTitleLeftText = 3;
    public static final int CShowTitleRight = 4;
    public static final int CHideTitleRight = 5;
    public static final int CChangeTitleRightText = 6;
    public static final int CHideMainTab = 7;
    public static final int CShowMainTab = 8;

    // control命令值
    @SerializedName("control")
    public int control;

    /**
     * Text for the command; used for the change-text commands, and may be null.
     */
    @SerializedName("content")
    public String content;

    @Override
    public String toString() {
        return "WebControl{" +
                "control=" + control +
                ",content=" + this.content +
                "}";
    }
}
