/*
 * Model for a student's comment on a teacher, parsed by Gson from the time/value JSON and parceled
 * between Android components. The nested Comment holds ratings that start at -1 to mean
 * unanswered, a done bitmask built from TeacherDone flags, free text in content and a praise
 * string in comment. createComment builds the Comment on demand, and setContent and getContent
 * work on its comment field rather than content.
 */
package com.yy.android.tutor.biz.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;
import com.yy.android.tutor.common.util.BitFlags;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * 学生对老师的评论js 数据结构 {"time": 1467876405, "value": {}}
 */
public class CommentToTeacher implements Parcelable, MinifyDisabledObject, Serializable {

    @SerializedName(value = "value")
    private Comment mComment;

    @SerializedName(value = "time")
    private DateTime mCreateTime;

    /**
     * Bit values for Comment.done; each takes its own bit so several combine with OR, e.g. TD_ASK
     * | TD_HELP gives 0x05. The shifted values continue the sequence, with 1 << 9 being 0x200
     * right after CLASS_HELPLESS at 0x100.
     */
    public static class TeacherDone extends BitFlags {

        public static final int TD_ASK = 0x01; // 能积极引导我发言、提问

        public static final int TD_QUESTION = 0x02;  // 能够让我吃透每个问题

        public static final int TD_HELP = 0x04;  // 遇到困难时，能够及时给予帮助

        public static final int TD_AUDIO = 0x08; // 优点： 发音清晰，口齿标准，让人如沐春风

        public static final int NO_HOMEWORK_EXPLAIN = 0x10; // 课后作业讲解不细致

        public static final int VOICE_NOT_CLEAR = 0x20; // 发音不清晰，口齿不清

        public static final int NOT_ENOUGH_QUESTION = 0x40; // 知识点挖掘不够

        public static final int NOT_UNDERSTAND_MY_STUDIES = 0x80; // 不理解我的学习状况

        public static final int CLASS_HELPLESS = 0x100; // 课堂上束手无策，没有好的方法应对难题

        public static final int TEACHER_PROFESSIONAL = 1 << 9; // 专业能力强

        public static final int TEACHER_EFFICIENT = 1 << 10; // 教学效率高

        public static final int TEACHER_PATIENT = 1 << 11; // 老师很有耐心

        public static final int TEACHER_INTERACTION = 1 << 12; // 老师的互动积极性高

        public static final int TEACHER_THOROUGH = 1 << 13; // 问题讲解很透彻

        public TeacherDone(int flags) {
            super(flags);
        }
    }

    public static class Comment implements Parcelable {

        @SerializedName(value = "version")
        public int version;

        /**
         * -1 marks an unanswered rating; isValid looks at like only, so a Comment counts as filled
         * once like is set.
         */
        @SerializedName(value = "like")
        public int like = -1;

        @SerializedName(value = "pro")
        public int rankOfProfessional = -1;

        @SerializedName(value = "pun")
        public int rankOfPunctuality = -1;

        @SerializedName(value = "int")
        public int rankOfInteraction = -1;

        @SerializedName(value = "pre")
        public int rankOfPreparing = -1;

        /**
         * Bitmask of TeacherDone flags; 0 means none selected.
         */
        @SerializedName(value = "done")
        public int done = 0;

        @SerializedName(value = "feeling")
        public int feeling = -1;

        @SerializedName(value = "understand")
        public int understand = -1;

        /**
         * Starts as an empty string, unlike comment, which stays null until set.
         */
        @SerializedName(value = "content")
        public String content = "";

        @SerializedName(value = "comment")
        public String comment;   //老师夸夸

        public Comment() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in the exact order the Parcel constructor reads them; a new field must go
         * at the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.version);
            dest.writeInt(this.like);
            dest.writeInt(this.rankOfProfessional);
            dest.writeInt(this.rankOfPunctuality);
            dest.writeInt(this.rankOfInteraction);
            dest.writeInt(this.rankOfPreparing);
            dest.writeInt(this.done);
            dest.writeInt(this.feeling);
            dest.writeInt(this.understand);
            dest.writeString(this.content);
            dest.writeString(this.comment);
        }

        protected Comment(Parcel in) {
            this.version = in.readInt();
            this.like = in.readInt();
            this.rankOfProfessional = in.readInt();
            this.rankOfPunctuality = in.readInt();
            this.rankOfInteraction = in.readInt();
            this.rankOfPreparing = in.readInt();
            this.done = in.readInt();
            this.feeling = in.readInt();
            this.understand = in.readInt();
            this.content = in.readString();
            this.comment = in.readString();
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
                    "like=" + like +
                    ",done=" + done +
                    ",comment=" + comment +
                    '}';
        }
    }

    /**
     * Creates the Comment on first use and marks it version 2; an existing instance, including one
     * parsed from JSON, is returned unchanged.
     */
    public Comment createComment() {
        if (mComment == null) {
            mComment = new Comment();
            mComment.version = 2;
        }
        return mComment;
    }

    /**
     * Writes to the comment field, not content; because it creates the Comment first, calling it
     * on an empty object yields a version 2 comment whose ratings are all still -1.
     */
    public void setContent(String content) {
        createComment();
        mComment.comment = content;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(mCreateTime);
        out.writeParcelable(mComment, flags);
    }

    protected CommentToTeacher(Parcel in) {
        this.mCreateTime = (DateTime) in.readSerializable();
        this.mComment = in.readParcelable(Comment.class.getClassLoader());
    }

    public CommentToTeacher() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Comment getComment() {
        return mComment;
    }

    /**
     * Returns null both when no Comment exists and when its comment text was never set.
     */
    public String getContent() {
        return mComment == null ? null : mComment.comment;
    }

    public DateTime getCreateTime() {
        return mCreateTime;
    }

    /**
     * Valid once like differs from -1; a Comment made only by createComment or setContent is not
     * valid until like is assigned.
     */
    public boolean isValid() {
        return mComment != null && mComment.like != -1;
    }

    @Override
    public String toString() {
        return "CommentToTeacher{" +
                "time=" + mCreateTime +
                ",comment=" + mComment +
                "}";
    }

    public static final Parcelable.Creator<CommentToTeacher> CREATOR
            = new Parcelable.Creator<CommentToTeacher>() {

        public CommentToTeacher createFromParcel(Parcel in) {
            return new CommentToTeacher(in);
        }

        public CommentToTeacher[] newArray(int size) {
            return new CommentToTeacher[size];
        }
    };
}
