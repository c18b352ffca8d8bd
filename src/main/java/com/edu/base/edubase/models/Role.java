/*
 * Lists user roles, each with a byte code and a string resource for its display text. codeOf and
 * getCode convert between constant and code through a map built at class load. getDesc resolves
 * the display text and descOf maps that text back to a constant. getAvatarPlaceholder picks a
 * default avatar drawable for a role.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;

import java.util.HashMap;
import java.util.Map;

public enum Role implements MinifyDisabledObject{

    /**
     * 未初始化时的默认值.
     */
    Unknown((byte)0, R.string.role_unknown),
    
    Parent((byte)1, R.string.role_parent),
    Student((byte)2, R.string.role_student),
    Teacher((byte)3, R.string.role_teacher),
    Support((byte)4, R.string.role_support),
    Consultant((byte)5, R.string.role_consultant),
    
    /**
     * 匿名用户
     */
    Anonymous((byte)100, R.string.role_anonymous),
    
    /**
     * 匿名学生
     */
    AnStudent((byte)101, R.string.role_student),
    /**
     * 匿名老师
     */
    AnTeacher((byte)102, R.string.role_teacher);
            
    private static final String TAG = "Role";
    private byte mCode;
    private final int mResId;
    
    /**
     * Keyed by the code widened to int, so codeOf(2) finds Student and an unlisted code such as 6
     * gives null. The static block fills it, because constants are built before this field exists.
     */
    private final static Map<Integer, Role> codeMap = new HashMap<Integer, Role>();
    private final static Map<String, Role> descMap = new HashMap<>();
    private static String[] descs = null;
    
    static {
        for (Role role: Role.values()) {
            codeMap.put(role.getCode(), role);
        }
    }
    
    Role(byte code, int resId) {
        mCode = code;
        mResId = resId;
    }
    public String getDesc() {
        // A resource id of zero or below, or a lookup that throws, falls back to the constant's
        // name, such as "Anonymous".
        if (mResId > 0) {
            try {
                return BaseSharedObjects.INSTANCE.getString(mResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.toString();
    }
    
    public static String[] getDescs() {
        if (descs == null) {
            // Six entries, Parent through Anonymous in that order. Unknown, AnStudent and
            // AnTeacher are left out. The array is built once and shared, so writing into it
            // affects later callers.
            descs = new String[6];
            descs[0] = Parent.getDesc();
            descs[1] = Student.getDesc();
            descs[2] = Teacher.getDesc();
            descs[3] = Support.getDesc();
            descs[4] = Consultant.getDesc();
            descs[5] = Anonymous.getDesc();
            
            return descs;
        }
        
        return descs;
    }
    
    /**
     * String转换成Role
     */
    public static Role descOf(String desc){
        // Filled once, on first use. Student and AnStudent share one string resource, as do
        // Teacher and AnTeacher. The later constant overwrites the earlier one, so the student
        // text maps to AnStudent and the teacher text to AnTeacher.
        if (descMap.isEmpty()) {
            for (Role role: Role.values()) {
                descMap.put(role.getDesc(), role);
            }
        }
        return descMap.get(desc);
    } 
    
    @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
    public static Role codeOf(int code) {
        return codeMap.get(code);
    }
    
    @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
    public int getCode() {
        return mCode;
    }

    public byte byteCode() {
        return mCode;
    }

    public static int getAvatarPlaceholder(Role role) {
        // A null role logs a warning and gets the generic face drawable.
        if (role == null) {
            BaseLog.w(TAG, "role is null");
            return R.drawable.face_default;
        }

        int placeholderId = 0;
        switch (role) {
            case Student:
            case Anonymous:
                placeholderId = R.drawable.default_student_avatar;
                break;
            case Teacher:
                placeholderId = R.drawable.default_teacher_avatar;
                break;
            // Every other role, including Parent and Unknown, gets the student avatar.
            default:
                placeholderId = R.drawable.default_student_avatar;
        }

        return placeholderId;
    }

    public int getAvatarPlaceholder() {
        return getAvatarPlaceholder(this);
    }
}
