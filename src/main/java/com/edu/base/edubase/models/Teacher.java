/*
 * Extends the parcelable user profile with teaching details: grade, school, subject, title,
 * seniority, lesson time, student count and an introduction text. Parceling writes the User part
 * first and then appends these fields, and the Parcel constructor reads them back in the same
 * order, so the two must change together. Enum fields travel as their ordinal, with -1 standing
 * for null. The nested Title enum offers the same code and display-text lookups as Subject.
 */
package com.edu.base.edubase.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;

import java.util.HashMap;
import java.util.Map;

public class Teacher extends User
{
    /**
     * The Android framework uses this to rebuild a Teacher from a Parcel or to allocate an array
     * of them.
     */
    public static final Parcelable.Creator<Teacher> CREATOR = new Parcelable.Creator<Teacher>()
    {
        @Override
        public Teacher createFromParcel(Parcel source)
        {
            return new Teacher(source);
        }

        @Override
        public Teacher[] newArray(int size)
        {
            return new Teacher[size];
        }
    };

    private Grade mGrade;           // 年级
    private String mSchool;         // 学校
    private Subject mSubject;       // 学科
    private Title mTitle;           // 职称
    private int mSeniority;         // 教龄
    private int mLessonTime;
    private int mStudentCount;
    private String mOfficialIntroduct;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The User part must go first because the Parcel constructor calls super(in) before
        // reading the teacher fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mSchool);
        // The ordinal is written, not the code. Subject.Physics goes out as 3 and comes back
        // through Subject.values()[3], and -1 marks null.
        dest.writeInt(this.mGrade == null ? -1 : this.mGrade.ordinal());
        dest.writeInt(this.mSubject == null ? -1 : this.mSubject.ordinal());
        dest.writeInt(this.mTitle == null ? -1 : this.mTitle.ordinal());
        dest.writeInt(this.mSeniority);
        dest.writeInt(this.mLessonTime);
        dest.writeInt(this.mStudentCount);
        dest.writeString(this.mOfficialIntroduct);
    }

    protected Teacher(Parcel in)
    {
        super(in);
        this.mSchool = in.readString();
        int tmpMGrade = in.readInt();
        // Reads must follow writeToParcel's order exactly. Any value other than -1 is used
        // directly as an index into values().
        this.mGrade = tmpMGrade == -1 ? null : Grade.values()[tmpMGrade];
        int tmpMSubject = in.readInt();
        this.mSubject = tmpMSubject == -1 ? null : Subject.values()[tmpMSubject];
        int tmpMTitle = in.readInt();
        this.mTitle = tmpMTitle == -1 ? null : Title.values()[tmpMTitle];
        this.mSeniority = in.readInt();
        this.mLessonTime = in.readInt();
        this.mStudentCount = in.readInt();
        this.mOfficialIntroduct = in.readString();
    }

    /**
     * Leaves every field null or zero for callers that fill it through setters.
     */
    public Teacher()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Grade getGrade()
    {
        return mGrade;
    }

    public int getLessonTime()
    {
        return mLessonTime;
    }

    public String getOfficialIntroduct()
    {
        return mOfficialIntroduct;
    }

    public String getSchool()
    {
        return mSchool;
    }

    public int getSeniority()
    {
        return mSeniority;
    }

    public int getStudentCount()
    {
        return mStudentCount;
    }

    public Subject getSubject()
    {
        return mSubject;
    }

    public Title getTitle()
    {
        return mTitle;
    }

    public void setGrade(Grade grade)
    {
        mGrade = grade;
    }

    public void setLessonTime(int lessonTime)
    {
        mLessonTime = lessonTime;
    }

    public void setOfficialIntroduct(String officialIntroduct)
    {
        mOfficialIntroduct = officialIntroduct;
    }

    public void setSchool(String school)
    {
        mSchool = school;
    }

    public void setSeniority(int seniority)
    {
        mSeniority = seniority;
    }

    public void setStudentCount(int studentCount)
    {
        mStudentCount = studentCount;
    }

    public void setSubject(Subject subject)
    {
        mSubject = subject;
    }

    public void setTitle(Title title)
    {
        mTitle = title;
    }

    @Override
    public String toString()
    {
        // Appends the teacher fields to User's text. The introduction text is not part of it.
        return super.toString().concat(" ,Teacher{" +
                "mGrade=" + mGrade +
                ", mSchool='" + mSchool + '\'' +
                ", mSubject=" + mSubject +
                ", mTitle=" + mTitle +
                ", mSeniority=" + mSeniority +
                ", mLessonTime=" + mLessonTime +
                ", mStudentCount=" + mStudentCount +
                '}');
    }

    /**
     * Teacher ranks, each with a numeric code and a display string resource.
     */
    public enum Title
    {
        Golden(1, R.string.teacher_title_golden),
        Ace(2, R.string.teacher_title_ace),
        Excellent(3, R.string.teacher_title_excellent);

        /**
         * Code-to-constant map, filled once when the enum loads.
         */
        private static final Map<Integer, Title> valueMap = new HashMap<>();
        /**
         * Stays empty until the first descOf call fills it.
         */
        private static final Map<String, Title> descMap = new HashMap<>();
        private static String[] descs = null;

        static
        {
            for (Title title : Title.values())
            {
                valueMap.put(title.getCode(), title);
            }
        }

        private final int mCode;
        private final int mResId;

        Title(int code, int resId)
        {
            mCode = code;
            mResId = resId;
        }

        public static String[] getDescs()
        {
            if (descs == null)
            {
                // Fixed size of three, with entries in declaration order, so index 0 is Golden's
                // text. Adding a constant needs a new slot and entry here as well.
                descs = new String[3];
                descs[0] = Golden.getDesc();
                descs[1] = Ace.getDesc();
                descs[2] = Excellent.getDesc();
            }
            return descs;
        }

        public static Title descOf(String desc)
        {
            // Filled on first use. Unknown text returns null, and duplicate text keeps the later
            // constant.
            if (descMap.isEmpty())
            {
                for (Title title : values())
                {
                    descMap.put(title.getDesc(), title);
                }
            }
            return descMap.get(desc);
        }

        public String getDesc()
        {
            // Falls back to the constant name when the resource id is not positive or the lookup
            // throws.
            if (mResId > 0)
            {
                try
                {
                    return BaseSharedObjects.INSTANCE.getString(mResId);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return super.toString();
        }


        /**
         * Unknown codes return null, while codeOf(2) gives Ace.
         */
        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
        public static Title codeOf(int code)
        {
            return valueMap.get(code);
        }

        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
        public int getCode()
        {
            return mCode;
        }
    }
}
