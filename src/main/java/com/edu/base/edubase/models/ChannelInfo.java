package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.a.a_2;
import com.google.gson.a.c;

@SuppressWarnings("WeakerAccess")
public class ChannelInfo implements MinifyDisabledObject {
    @c(a = "channel")
    @a_2(a = true, b = true)
    private long mChannelId;

    public long getChannelId() {
        return mChannelId;
    }

    /**
     * This returns the same value as getChannelId, because the class holds only one id.
     */
    public long getSubChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        mChannelId = channelId;
    }

    @Override
    public String toString() {
        return "ChannelInfo{" +
                "mChannelId=" + mChannelId +
                '}';
    }
}
