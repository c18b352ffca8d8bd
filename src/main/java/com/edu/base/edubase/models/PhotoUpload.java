/*
 * Tracks one photo through upload: its subject type, thumbnail and URL, and an int upload state
 * taken from the STATE_ constants below.
 */
package com.edu.base.edubase.models;

public class PhotoUpload {

    private int subjectType;
    private String thumbnail;
    private String url;

    /**
     * 没有进入任何上传流程.
     */
    public static final int STATE_NONE = 0;

    /**
     * 拍摄了照片
     */
    public static final int STATE_SELECTED = 1;
    /**
     * 照片正在等待上传
     */
    public static final int STATE_UPLOAD_WAITING = 2;
    /**
     * 上传中
     */
    public static final int STATE_UPLOAD_IN_PROGRESS = 3;
    /**
     * 上传出错
     */
    public static final int STATE_UPLOAD_ERROR = 4;
    /**
     * 上传完成
     */
    public static final int STATE_UPLOAD_COMPLETED = 5;


    /**
     * 初始状态为空闲
     */
    private int mState = STATE_NONE;

    public int getSubjectType() {
        return subjectType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getUploadState() {
        return mState;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the same field as getUploadState, and setmState writes the same field as
     * setUploadState. Neither setter checks that the value is one of the STATE_ constants.
     */
    public int getmState() {
        return mState;
    }

    /**
     * Returns the photo to STATE_NONE. Subject type, thumbnail and URL keep their values.
     */
    public void reset() {
        mState = STATE_NONE;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUploadState(int state) {
        // Writing only on change leaves the same end value as a plain assignment.
        if (mState != state) {
            mState = state;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }
}
