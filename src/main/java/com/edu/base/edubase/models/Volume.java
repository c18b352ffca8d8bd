/*
 * Snapshot of sound volume samples, stamped with the server time.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Volume implements MinifyDisabledObject
{
    @SerializedName("time")
    public long time;

    @SerializedName("volume")
    public String volume;

    public Volume(List<Integer> soundVolumes)
    {
        // Uses the server time in milliseconds rather than the device clock.
        this.time = BaseModelHelper.getCurrentServerTime()
                                   .getMillis();
        // Stores the list's text form, for example [3, 5, 2].
        this.volume = soundVolumes.toString();
    }
}
