/*
 * Immutable snapshot of a network state plus the screen-on and in-front flags. Under Gson the
 * fields are written as "network", "screenOn" and "inFront".
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.models.NetWorkInfo;
import com.google.gson.annotations.SerializedName;

public class KeepAliveInfo implements MinifyDisabledObject {
    @SerializedName("network") public final NetWorkInfo network;
    @SerializedName("screenOn") public final boolean isScreenOn;
    @SerializedName("inFront") public final boolean isInFront;
    
    public KeepAliveInfo(NetWorkInfo network, boolean screenOn, boolean inFront) {
        this.network = network;
        isScreenOn = screenOn;
        isInFront = inFront;
    }
}
