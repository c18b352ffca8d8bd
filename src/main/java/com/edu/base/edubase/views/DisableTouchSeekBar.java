package com.edu.base.edubase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that ignores touches, so it only shows the progress set in code.
 */
public class DisableTouchSeekBar extends SeekBar {

    public DisableTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
