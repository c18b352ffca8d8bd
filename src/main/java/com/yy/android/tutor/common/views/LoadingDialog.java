/*
 * Modal loading dialog that shows a rotating image and a message. Its views are bound in onCreate,
 * which Dialog runs on the first show(). That is why startLoading shows the dialog before it
 * writes the text and starts the animation, and why setMessage only stores the text until then.
 * stopLoading clears the animation and closes the dialog, and dismissAfter schedules that stop on
 * a handler.
 */
package com.yy.android.tutor.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.android.tutor.stuonetoone.R;

public class LoadingDialog extends Dialog {

    private ImageView loadingImage;
    private TextView loadingText;
    private int layoutId = R.layout.loading_dialog;
    /**
     * Kept so that onCreate can apply it again; the dialog is not cancelable by default.
     */
    private boolean cancelable = false;
    /**
     * Bound to the looper of the thread that builds the dialog, so the delayed stop in
     * dismissAfter runs on that thread.
     */
    private final Handler handler = new Handler();
    private String message;


    public LoadingDialog(Context context, String message) {
        super(context, R.style.loading_dialog);
        this.message = message;
    }

    public LoadingDialog(Context context, String message, int layoutId) {
        this(context, message);
        this.message = message;
        this.layoutId = layoutId;
    }

    public void setMessage(String message) {
        this.message = message;
        refreshText();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Stored before the framework call so the value is still there for onCreate, which calls
        // this method again.
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId);
        loadingImage = (ImageView) findViewById(R.id.image_loading);
        loadingText = (TextView) findViewById(R.id.text_loading);

        setCancelable(cancelable);
        // 禁止取消
        setCanceledOnTouchOutside(false);
    }


    public void startLoading() {
        show();
        refreshText();

        if (loadingImage != null) {
            // Linear interpolation keeps the rotation at a steady speed instead of easing in and
            // out on each cycle.
            Animation rotateAnimation = AnimationUtils
                    .loadAnimation(getContext(), R.anim.loading_rotate);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(rotateAnimation);
        }
    }

    public void stopLoading() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        // cancel() reports a cancel to any cancel listener before the dialog closes.
        cancel();
        dismiss();
    }

    private void refreshText() {
        if (loadingText != null) {
            loadingText.setText(message);
        }
    }

    public LoadingDialog(Context context, int messageId) {
        this(context, context.getString(messageId), R.layout.loading_dialog);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    /**
     * loadingTime is in milliseconds. For example, 1500 stops the animation and closes the dialog
     * 1.5 s later, whether or not it was already stopped.
     */
    public void dismissAfter(int loadingTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        }, loadingTime);
    }
}
