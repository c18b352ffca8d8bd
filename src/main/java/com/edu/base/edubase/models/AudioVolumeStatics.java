/*
 * Carries one audio volume report for a conversation, holding a Volume value and an optional
 * channel and uid. It is turned into JSON through DefGSon.gsonNil under the key names given by its
 * SerializedName annotations.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.utils.DefGSon;
import com.google.gson.annotations.SerializedName;

public class AudioVolumeStatics implements MinifyDisabledObject {
    @SerializedName("ext")
    private String ext = "";
    @SerializedName("Volume")
    private Volume volume;
    @SerializedName("version")
    private int version = 10;
    @SerializedName("convId")
    private String convId;
    @SerializedName("channel")
    private long channel;
    @SerializedName("uid")
    private long uid;

    public AudioVolumeStatics(String convId, long channel, long uid, Volume volume) {
        this.convId = convId;
        this.channel = channel;
        this.uid = uid;
        this.volume = volume;
    }

    /**
     * Sets only the conversation id and volume, so channel and uid keep their zero defaults in the
     * JSON.
     */
    public AudioVolumeStatics(String convId, Volume volume) {
        this.convId = convId;
        this.volume = volume;
    }

    public String toJson() {
        return DefGSon.gsonNil.toJson(this);
    }
}
