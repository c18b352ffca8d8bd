/*
 * Mutable bean with an image URL, thumbnail URL, id and upload state. It has no post helper or
 * constructor arguments, so callers fill it through setters. Fields left unset read as null or 0.
 */
package com.edu.base.edubase.commands;

/**
 * 更新错题集URL
 */
public class RefreshWrongTitleCommand {
    private String imgUrl;
    private String thumbImg;
    private int mId;
    private int uploadState;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public int getUploadState() {
        return uploadState;
    }

    public int getmId() {
        return mId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }
}
