/*
 * Describes one sound attachment with its tag, url, duration, description and file size, mapped
 * from JSON by Gson and parceled field by field; CommentToStudent.Comment keeps a list of them.
 */
package com.yy.android.tutor.biz.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class SoundDetail implements Parcelable, MinifyDisabledObject{
    @SerializedName(value = "tag")
    public String tag;
    @SerializedName(value = "url")
    public String url;
    @SerializedName(value = "duration")
    public int duration;
    @SerializedName(value = "desc")
    public String desc;
    /**
     * The Java name differs from the JSON key fileSize.
     */
    @SerializedName(value = "fileSize")
    public long size;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires a positive duration and a non-empty tag and url, while desc and size are not
     * checked; a zero duration or an empty url makes it invalid.
     */
    public boolean isValid() {
        return duration > 0 && !StringUtils.isEmpty(tag)
                && !StringUtils.isEmpty(url);
    }


    /**
     * The Parcel constructor reads by position, so this order must match it exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeString(this.url);
        dest.writeInt(this.duration);
        dest.writeString(this.desc);
        dest.writeLong(this.size);
    }

    protected SoundDetail(Parcel in) {
        this.tag = in.readString();
        this.url = in.readString();
        this.duration = in.readInt();
        this.desc = in.readString();
        this.size = in.readLong();
    }

    public SoundDetail() {
    }

    public static final Parcelable.Creator<SoundDetail> CREATOR = new Parcelable.Creator<SoundDetail>() {
        @Override
        public SoundDetail createFromParcel(Parcel source) {return new SoundDetail(source);}

        @Override
        public SoundDetail[] newArray(int size) {return new SoundDetail[size];}
    };
}
