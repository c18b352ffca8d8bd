/*
 * Holds a single channel id under the JSON key channel and serves it to subclasses such as
 * ConversationInfo.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class ChannelInfo implements MinifyDisabledObject {
    @SerializedName("channel")
    @Expose(serialize = true, deserialize = true)
    private long mChannelId;

    public long getChannelId() {
        return mChannelId;
    }

    /**
     * Returns the same field as getChannelId, so both getters always give equal values.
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
