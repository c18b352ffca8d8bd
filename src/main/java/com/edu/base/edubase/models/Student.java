/*
 * A User extended with school, grade, lesson time, teacher count, study date and book version,
 * which can be written to a Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, with User's fields first. CREATOR is the entry point Android uses to
 * rebuild a Student or an array of them.
 */
package com.edu.base.edubase.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class Student extends User {

    public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel source) {
            return new Student(source);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
    private String mSchool;

    private Grade mGrade;
    private int mLessonTime;
    private int mTeacherCount;
    private DateTime mStudyDate;
    private String mBookVersion;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mSchool);
        // A grade is written as its position in Grade's declaration, or -1 for null;
        // PrimaryState3rd is written as 3. Reordering Grade's constants changes which grade a
        // written number decodes to.
        dest.writeInt(this.mGrade == null ? -1 : this.mGrade.ordinal());
        dest.writeInt(this.mLessonTime);
        dest.writeInt(this.mTeacherCount);
        // The DateTime goes through Java serialization; null stays null.
        dest.writeSerializable(this.mStudyDate);
        dest.writeString(this.mBookVersion);
    }

    protected Student(Parcel in) {
        super(in);
        this.mSchool = in.readString();
        int tmpMGrade = in.readInt();
        this.mGrade = tmpMGrade == -1 ? null : Grade.values()[tmpMGrade];
        this.mLessonTime = in.readInt();
        this.mTeacherCount = in.readInt();
        this.mStudyDate = (DateTime) in.readSerializable();
        this.mBookVersion = in.readString();
    }

    /**
     * Leaves Student's own references null and its counts at 0.
     */
    public Student() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getBookVersion() {
        return mBookVersion;
    }

    public Grade getGrade() {
        return mGrade;
    }

    public int getLessonTime() {
        return mLessonTime;
    }

    public String getSchool() {
        return mSchool;
    }

    public DateTime getStudyDate() {
        return mStudyDate;
    }

    public int getTeacherCount() {
        return mTeacherCount;
    }

    public void setBookVersion(String bookVersion) {
        this.mBookVersion = bookVersion;
    }

    public void setGrade(Grade grade) {
        this.mGrade = grade;
    }

    public void setLessonTime(int lessonTime) {
        this.mLessonTime = lessonTime;
    }

    public void setSchool(String school) {
        this.mSchool = school;
    }

    public void setStudyDate(DateTime studyDate) {
        this.mStudyDate = studyDate;
    }

    public void setTeacherCount(int teacherCount) {
        this.mTeacherCount = teacherCount;
    }
}
