/*
 * Combines both microphone checks; because && short-circuits, the AudioRecord check runs only
 * after the MediaRecorder check passes.
 */
package com.edu.base.edubase.env;

import android.content.Context;

public class AudioRecorder {
    public static boolean isRecordPermission(Context context) {
        final AudioPermissionCheck checker = new AudioPermissionCheck(context);
        return checker.isRecordPermitCase0(context)
                && checker.isRecordPermitCase1();
    }
}
