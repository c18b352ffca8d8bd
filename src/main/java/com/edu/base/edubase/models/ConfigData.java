package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class ConfigData implements MinifyDisabledObject {

    public ConfigData() { }

    @SerializedName("onLiveView")
    public boolean onLiveView; //是否选择直播视图

    @SerializedName("liveViewNote")
    public String liveViewNote;

    @SerializedName("onLiveViewTeacher")
    public boolean onLiveViewTeacher;


    /**
     * Each call builds a new Gson and passes this object to its toJson method. No field is listed
     * by hand, so new fields appear without edits here.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
