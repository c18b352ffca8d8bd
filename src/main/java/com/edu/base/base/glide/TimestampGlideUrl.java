/*
 * Carries, besides the URL passed to GlideUrl, a mutable load start time and success flag that
 * start at 0 and false and change only through the public setters.
 */
package com.edu.base.base.glide;

import com.bumptech.glide.load.model.GlideUrl;

public class TimestampGlideUrl extends GlideUrl {

    private long startLoadTime = 0;

    private boolean isSuccess = false;


    public TimestampGlideUrl(String url) {
        super(url);
    }


    public long getStartLoadTime() {
        return startLoadTime;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setStartLoadTime(long startLoadTime) {
        this.startLoadTime = startLoadTime;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
