package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.a.c;
import com.google.gson.f;

public class ConfigData implements MinifyDisabledObject {

    public ConfigData() { }

    @c(a = "onLiveView")
    public boolean onLiveView; //是否选择直播视图

    @c(a = "liveViewNote")
    public String liveViewNote;

    @c(a = "onLiveViewTeacher")
    public boolean onLiveViewTeacher;


    /**
     * Each call builds a new f and passes this object to its a method. No field is listed by hand,
     * so new fields appear without edits here.
     */
    @Override
    public String toString() {
        return new f().a(this);
    }
}
