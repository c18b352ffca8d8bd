/*
 * Models a course between one student and one teacher in a subject, with total and used lesson
 * counts bound to Gson keys. getId and isCompleted derive values from those fields. Type maps
 * trial and regular courses to integer codes and localized labels, and can be looked up by either
 * one.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Course implements MinifyDisabledObject {
    @SerializedName("subject")
    private Subject mSubject;

    @SerializedName("teacher")
    private long mTeacherUid;

    @SerializedName("student")
    private long mStudentUid;

    @SerializedName("total")
    private int mTotalLessons;

    @SerializedName("used")
    private int mUsedLessons;

    public Course() {}

    /**
     * Joins subject code, student uid and teacher uid with underscores: subject code 3, student
     * 100 and teacher 200 give 3_100_200. The subject must be set, or getSubject().getCode()
     * throws.
     */
    public String getId() {
        return String.format("%d_%d_%d", getSubject().getCode(), getStudentUid(), getTeacherUid());
    }

    public long getStudentUid() {
        return mStudentUid;
    }

    public Subject getSubject() {
        return mSubject;
    }

    public long getTeacherUid() {
        return mTeacherUid;
    }

    public int getTotalLessons() {
        return mTotalLessons;
    }

    public int getUsedLessons() {
        return mUsedLessons;
    }

    /**
     * A course is complete only when used equals total and total is not zero. For example, 10 of
     * 10 is true and 0 of 0 is false. 11 of 10 is also false, because the test is for equality.
     */
    public boolean isCompleted() {
        return mUsedLessons == mTotalLessons && mTotalLessons != 0;
    }

    public void setSubject(Subject subject) {
        mSubject = subject;
    }

    public enum Type {
        Trial(1, R.string.course_type_trial),
        Regular(2, R.string.course_type_regular);

        private static final Map<Integer, Type> valueMap = new HashMap<>();
        /**
         * Stays empty until descOf first runs, then holds the labels as they read at that moment.
         */
        private static final Map<String, Type> descMap = new HashMap<>();
        private static String[] descs = null;

        static {
            for (Type type : values()) {
                valueMap.put(type.getCode(), type);
            }
        }

        public static String[] getDescs() {
            if (descs == null) {
                descs = new String[2];
                descs[0] = Type.Trial.getDesc();
                descs[1] = Type.Regular.getDesc();
            }
            return descs;
        }

        /**
         * Fills descMap on first use, then looks up an exact label. An unknown label gives null,
         * and if two types shared a label, the later one would win.
         */
        public static Type descOf(String desc) {
            if (descMap.isEmpty()) {
                for (Type type : values()) {
                    descMap.put(type.getDesc(), type);
                }
            }
            return descMap.get(desc);
        }

        private final int mCode;

        private final int mResId;

        Type(int code, int resId) {
            mCode = code;
            mResId = resId;
        }

        /**
         * If the resource lookup throws, the stack trace is printed and the constant name is
         * returned. The name is also returned when the resource id is not positive.
         */
        public String getDesc() {
            if (mResId > 0) {
                try {
                    return BaseSharedObjects.INSTANCE.getString(mResId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.toString();
        }

        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
        public static Type codeOf(int code) {
            return valueMap.get(code);
        }

        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
        public int getCode() {
            return mCode;
        }
    }
}
