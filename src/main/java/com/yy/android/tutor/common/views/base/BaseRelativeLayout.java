/*
 * RelativeLayout that lets a caller, through a TouchInterceptor, decide for each touch event
 * whether this layout takes the gesture away from its children.
 */
package com.yy.android.tutor.common.views.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BaseRelativeLayout extends RelativeLayout {

    public interface TouchInterceptor {
        boolean intercept(MotionEvent ev);
    }

    public BaseRelativeLayout(Context context) {
        super(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = 21)
    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private TouchInterceptor interceptListener;

    /**
     * Passing null removes the interceptor.
     */
    public void setInterceptTouchListener(TouchInterceptor listener) {
        this.interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true result claims the event stream for this layout's own onTouchEvent; a false
        // result, or no interceptor at all, falls back to RelativeLayout's default interception.
        if (interceptListener != null) {
            if (interceptListener.intercept(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
