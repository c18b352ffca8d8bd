/*
 * Maps each field to the short string returned by getValue, such as wb for WHITEBOARD.
 */
package com.yy.android.tutor.biz.models;

public enum FIELD {
    HOME("home"),WHITEBOARD("wb"),LESSON_PREVIEW("preview");

    private FIELD(String mValue){
        this.mValue = mValue;
    }
    private String mValue;
    public String getValue(){
        return mValue;
    }
}
