/*
 * Lists school grades and the stages that group them, each with an int code and a string resource
 * for its display text. Codes are stage times 100 plus the year in that stage, so 1000 is the
 * primary stage and 1003 its third year. codeOf and getCode convert between code and constant
 * through a map built once at class load. getDesc resolves the display text, and descOf maps that
 * text back to a constant. getStageDescs and getGradeDescs build their arrays on the first call
 * and return the same arrays after that.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;

import java.util.HashMap;
import java.util.Map;

public enum Grade implements MinifyDisabledObject {
    PrimaryStage(10*100, R.string.primary_stage),
    PrimaryState1st(10*100+1, R.string.primary_stage_1),
    PrimaryState2nd(10*100+2, R.string.primary_stage_2), 
    PrimaryState3rd(10*100+3, R.string.primary_stage_3), 
    PrimaryState4th(10*100+4, R.string.primary_stage_4),
    PrimaryState5th(10*100+5, R.string.primary_stage_5), 
    PrimaryState6th(10*100+6, R.string.primary_stage_6),
    MiddleStage(11*100, R.string.middle_stage), 
    MiddleStage1st(11*100+1, R.string.middle_stage_1), 
    MiddleStage2nd(11*100+2, R.string.middle_stage_2), 
    MiddleStage3rd(11*100+3, R.string.middle_stage_3),
    MiddleStage4rd(11*100+4, R.string.middle_stage_4),
    SeniorStage(12*100, R.string.senior_stage),
    SeniorStage1st(12*100+1, R.string.senior_stage_1),
    SeniorStage2nd(12*100+2, R.string.senior_stage_2),
    SeniorStage3rd(12*100+3, R.string.senior_stage_3);
    
    
    private final int mCode;
    private final int mResId;
    
    /**
     * The static block below fills this map, not the constructor. Constants are built before this
     * static field is initialised, so a constructor could not reach it.
     */
    private final static Map<Integer, Grade> codeMap = new HashMap<>();
    /**
     * Stays empty until the first descOf call fills it from getDesc.
     */
    private static final Map<String, Grade> descMap = new HashMap<>();
    private static String[] stateDescs = null;
    private static String[] gradeDescs = null;
    
    static {
        for (Grade grade: Grade.values()) {
            codeMap.put(grade.getCode(), grade);
        }
    }
    
    Grade(int code, int resId) {
        mCode = code;
        mResId = resId;
    }
    
    public String getDesc() {
        // A resource id of zero or below, or a lookup that throws, falls through to the constant's
        // name, for example "PrimaryStage".
        if (mResId > 0) {
            try {
                return BaseSharedObjects.INSTANCE.getString(mResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.toString();
    }
    
    /**
     * Holds only the middle and senior stage texts, in that order. Callers share this array, so
     * writing into it changes what later calls return.
     */
    public static String[] getStageDescs() {
        if (stateDescs == null) {
            stateDescs = new String[] {
                    MiddleStage.getDesc(),
                    SeniorStage.getDesc(),
            };
        }
        
        return stateDescs;
    }
    
    /**
     * Thirteen entries, one per year from PrimaryState1st to SeniorStage3rd. The three stage
     * constants are left out. The texts are read once and the array is shared.
     */
    public static String[] getGradeDescs() {
        if (gradeDescs == null) {
            gradeDescs = new String[] {
                    PrimaryState1st.getDesc(),
                    PrimaryState2nd.getDesc(),
                    PrimaryState3rd.getDesc(),
                    PrimaryState4th.getDesc(),
                    PrimaryState5th.getDesc(),
                    PrimaryState6th.getDesc(),
                    MiddleStage1st.getDesc(),
                    MiddleStage2nd.getDesc(),
                    MiddleStage3rd.getDesc(),
                    MiddleStage4rd.getDesc(),
                    SeniorStage1st.getDesc(),
                    SeniorStage2nd.getDesc(),
                    SeniorStage3rd.getDesc()
            };
        }
        
        return gradeDescs;
    }
    
    /**
     * String转换成Grade
     */
    public static Grade descOf(String desc){
        // Texts are read once, on the first call. If two constants share a text, the later one in
        // declaration order wins. An unknown or null text gives null.
        if (descMap.isEmpty()) {
            for (Grade grade: Grade.values()) {
                descMap.put(grade.getDesc(), grade);
            }
        }
        return descMap.get(desc);
    }
    
    @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
    public static Grade codeOf(int code) {
        // The int is boxed to look up the map. An unknown code such as 1300 gives null.
        return codeMap.get(code);
    }
    
    @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
    public int getCode() {
        return mCode;
    }
}
