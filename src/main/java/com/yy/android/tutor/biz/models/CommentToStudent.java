/*
 * Model for a teacher's comment on a student, read by Gson from the time/value JSON and parceled
 * between Android components. The time goes through Java serialization and the nested Comment
 * through its own Parcelable code, which in turn parcels its SoundDetail list. createComment and
 * createSound build nested objects on demand so callers can fill in a comment before sending it.
 */
package com.yy.android.tutor.biz.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 老师对学生的评论js 数据结构 {"time": 1467876405, "value": {}}
 */
public class CommentToStudent implements Parcelable, MinifyDisabledObject, Serializable {

    @SerializedName(value = "time")
    private DateTime mCreateTime;

    @SerializedName(value = "value")
    private Comment mComment;

    /**
     * Builds the Comment on first call and marks it version 2; later calls return the existing
     * instance, parsed or built, with its version untouched.
     */
    public Comment createComment() {
        if (mComment == null) {
            mComment = new Comment();
            mComment.version = 2;
        }
        return mComment;
    }

    public static class Comment implements Parcelable {
        @SerializedName(value = "version")
        public int version;

        @SerializedName(value = "att")
        public String attitude;

        @SerializedName(value = "abi")
        public String ability;

        @SerializedName(value = "disposition")
        public int disposition = 0;

        @SerializedName(value = "degree")
        public int degree = 0;

        @SerializedName(value = "effect")
        public int effect = 0;

        @SerializedName(value = "coordinate")
        public int coordinate = 0;

        @SerializedName(value = "sounds")
        public List<SoundDetail> sounds;

        @SerializedName(value = "homework")
        public int homeWork;

        @SerializedName(value = "next_lesson_title")
        public String nextLessonTitle;

        /**
         * Boxed so a missing begin time stays null; writeValue and readValue keep that null across
         * parceling.
         */
        @SerializedName(value = "next_lesson_begin_time")
        public Long beginTime;

        public Comment() {
        }

        /**
         * Returns the sound at index if present, otherwise appends a new one at the end: on an
         * empty list createSound(2) creates element 0, and a null slot in range stays null while a
         * new entry is appended. A negative index throws from List.get.
         */
        public SoundDetail createSound(int index) {
            if (sounds == null) {
                sounds = new ArrayList<>();
            }

            SoundDetail detail = null;
            if (index < sounds.size()) {
                detail = sounds.get(index);
            }

            if (detail == null) {
                detail = new SoundDetail();
                sounds.add(detail);
            }

            return detail;
        }

        /**
         * Read-only counterpart of createSound: returns null for a missing list or any index
         * outside 0 to size-1.
         */
        public SoundDetail soundAt(int index) {
            if (sounds == null) {
                return null;
            }

            if (index < 0 || index >= sounds.size()) {
                return null;
            }

            return sounds.get(index);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel data is read back by position, so this order must match the Parcel constructor
         * field for field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.version);
            dest.writeString(this.attitude);
            dest.writeString(this.ability);
            dest.writeInt(this.disposition);
            dest.writeInt(this.degree);
            dest.writeInt(this.effect);
            dest.writeInt(this.coordinate);
            dest.writeTypedList(this.sounds);
            dest.writeInt(this.homeWork);
            dest.writeString(this.nextLessonTitle);
            dest.writeValue(this.beginTime);
        }

        protected Comment(Parcel in) {
            this.version = in.readInt();
            this.attitude = in.readString();
            this.ability = in.readString();
            this.disposition = in.readInt();
            this.degree = in.readInt();
            this.effect = in.readInt();
            this.coordinate = in.readInt();
            // Pairs with writeTypedList above; a null list written there reads back as null.
            this.sounds = in.createTypedArrayList(SoundDetail.CREATOR);
            this.homeWork = in.readInt();
            this.nextLessonTitle = in.readString();
            this.beginTime = (Long) in.readValue(Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel source) {return new Comment(source);}

            @Override
            public Comment[] newArray(int size) {return new Comment[size];}
        };

        @Override
        public String toString() {
            return "Comment{" +
                    "disposition=" + disposition +
                    ",homework=" + homeWork +
                    ",degree=" + degree +
                    '}';
        }
    }

    /**
     * Writes the time first, then the Comment, the same order the Parcel constructor reads.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(mCreateTime);
        out.writeParcelable(mComment, flags);
    }

    protected CommentToStudent(Parcel in) {
        this.mCreateTime = (DateTime) in.readSerializable();
        this.mComment = in.readParcelable(Comment.class.getClassLoader());
    }

    public CommentToStudent() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Comment getComment() {
        return mComment;
    }

    public DateTime getCreateTime() {
        return mCreateTime;
    }

    /**
     * Only coordinate is checked: a fresh Comment has coordinate 0, so it stays invalid until
     * coordinate is set, whatever the other scores.
     */
    public boolean isValid() {
        return mComment != null && mComment.coordinate != 0 ;
    }

    @Override
    public String toString() {
        return "CommentToStudent{" +
                "time=" + mCreateTime +
                ",comment=" + mComment +
                "}";
    }

    public static final Parcelable.Creator<CommentToStudent> CREATOR
            = new Parcelable.Creator<CommentToStudent>() {

        public CommentToStudent createFromParcel(Parcel in) {
            return new CommentToStudent(in);
        }

        public CommentToStudent[] newArray(int size) {
            return new CommentToStudent[size];
        }
    };
}
