/*
 * Pairs a reId with a lessonId, both public strings set once by the constructor and kept as given,
 * null included.
 */
package com.yy.android.tutor.student.views.v3.data;

import com.edu.base.base.interfaces.MinifyDisabledObject;

public class ReIdData implements MinifyDisabledObject {

    public String reId;
    public String lessonId;
    public ReIdData(String reId,String lessonId){
        this.reId = reId;
        this.lessonId = lessonId;
    }
}
