package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.utils.DefGSon;
import com.google.gson.a.c;

public class AudioVolumeStatics implements MinifyDisabledObject {
    @c(a = "ext")
    private String ext = "";
    @c(a = "Volume")
    private Volume volume;
    @c(a = "version")
    private int version = 10;
    @c(a = "convId")
    private String convId;
    @c(a = "channel")
    private long channel;
    @c(a = "uid")
    private long uid;

    public AudioVolumeStatics(String convId, long channel, long uid, Volume volume) {
        this.convId = convId;
        this.channel = channel;
        this.uid = uid;
        this.volume = volume;
    }

    /**
     * This constructor leaves channel and uid at 0 and ext empty. Both constructors keep version
     * at 10.
     */
    public AudioVolumeStatics(String convId, Volume volume) {
        this.convId = convId;
        this.volume = volume;
    }

    public String toJson() {
        return DefGSon.gsonNil.a(this);
    }
}
