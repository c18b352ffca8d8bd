/*
 * Pairs a launch count with the channel code read at construction and renders both as JSON through
 * the shared Gson in toString.
 */
package com.yy.android.tutor.biz.models;

import com.edu.base.edubase.utils.DefGSon;
import com.yy.android.tutor.common.util.ChannelCode;

public class LaunchData {

    private int times;

    private String channel;

    public LaunchData(int times) {
        this.times = times;
        this.channel = ChannelCode.getChannelCode();
    }

    @Override
    public String toString() {
        return DefGSon.gson.toJson(this);
    }
}
