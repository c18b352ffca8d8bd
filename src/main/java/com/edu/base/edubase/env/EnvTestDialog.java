/*
 * Shows a dialog listing three checks, photo, picture and microphone, whose results arrive as a
 * map of names to integers, and lets the user continue only when every result is zero. The caller
 * supplies that map through config and an optional finish callback through setCheckListener before
 * the dialog is created. initView then builds the views and calls applyConfig to style each
 * button, attach a help click handler to failed items and enable or disable OK. While open, the
 * dialog listens on RxBus for MainActivity state commands and, on a resume that follows a pause,
 * reruns EnvTestHelper.check and reapplies the refreshed map; dismissing ends that subscription.
 */
package com.edu.base.edubase.env;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.R;
import com.edu.base.edubase.views.CommonToast;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class EnvTestDialog extends Dialog {
    private static final String TAG = "TApp:EnvTestDialog";
    private static int theme = R.style.common_dialog;
    private OnCheckListener checkListener;

    private TextView mPhotoButton;
    private TextView mPictureButton;
    private TextView mMicButton;
    private ImageButton mCloseButton;
    private Button mOkButton;

    /**
     * Check results keyed by EnvTestHelper.camera_photo, camera_picture and audio_mic; set by
     * config and read once in initView.
     */
    private Map<String, Integer> env;

    private View.OnClickListener onClickListener;
    /**
     * Only changes the OK button's label to the enter-lesson text.
     */
    private boolean isLesson = false;

    /**
     * Created in initView and released in dismiss.
     */
    private Subscription subscription;
    /**
     * Set on a MainActivity pause so that only the next resume triggers a recheck, not every
     * resume.
     */
    private boolean isPaused = false;

    /**
     * @param isLesson 当前是否是上课页
     */
    public EnvTestDialog(Context context, boolean isLesson) {
        super(context, theme);
        this.isLesson = isLesson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.env_test_dialog);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * Runs from onCreate, so env must already be set through config. The OK listener dismisses
     * first and then notifies checkListener, while the close button dismisses without notifying
     * it.
     */
    private void initView() {
        mCloseButton = (ImageButton) findViewById(R.id.close_button);
        mOkButton = (Button) findViewById(R.id.ok_button);
        mPictureButton = (TextView) findViewById(R.id.picture_button);
        mPhotoButton = (TextView) findViewById(R.id.photo_button);
        mMicButton = (TextView) findViewById(R.id.mic_button);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLog.i(TAG, "press ok button");
                dismiss();
                if(checkListener != null){
                    checkListener.onFinish();
                }
            }
        });
        // Initial background only. applyConfig replaces it according to the check results.
        mOkButton.setBackgroundResource(R.drawable.button_orange_selector);

        if (isLesson) {
            mOkButton.setText(R.string.enter_to_lesson);
        }
        // Built before applyConfig runs below, because applyConfig attaches this listener to each
        // failed item; building it afterwards would attach null.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionResId = 0;
                if (view.getId() == R.id.picture_button) {
                    permissionResId = R.string.picture_permission;
                    BaseLog.i(TAG, "press set picture permission button");
                } else if (view.getId() == R.id.photo_button) {
                    permissionResId = R.string.camera_permission;
                    BaseLog.i(TAG, "press set camera permission button");
                } else if (view.getId() == R.id.mic_button) {
                    permissionResId = R.string.mic_permission;
                    BaseLog.i(TAG, "press set mic permission button");
                } else {
                    return;
                }
                // If the help screen cannot be shown, a toast names the permission that
                // permissionResId refers to.
                if (!EnvTestHelper.showMoreHelp(getContext())) {
                    CommonToast.showLongToast(String.format(getContext().getResources().getString(R.string.access_permission_failed), getContext().getResources().getString(permissionResId)));
                }
            }
        };
        applyConfig(env);

        // observeOn the main thread is needed because activityState ends in applyConfig, which
        // changes views; the filter drops commands from every activity except one named
        // MainActivity.
        subscription = RxBus.getDefault().register(ActivityStateCommand.class)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ActivityStateCommand, Boolean>() {
                    @Override
                    public Boolean call(ActivityStateCommand activityStateCommand) {
                        return activityStateCommand.activityName.equals("MainActivity");
                    }
                })
                .subscribe(new Action1<ActivityStateCommand>() {
                    @Override
                    public void call(ActivityStateCommand activityStateCommand) {
                        activityState(activityStateCommand.stateType);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "subscribe activity error", throwable);
                    }
                });
    }

    /**
     * Example: OnPause sets isPaused; the following OnResume clears it and rechecks, while a
     * second OnResume without a pause does nothing. Errors are logged and swallowed here, so they
     * never reach the subscriber's error handler, which would end the stream.
     */
    private void activityState(ActivityStateType stateType) {
        try {
            if (stateType == ActivityStateType.OnResume) {
                if (isPaused) {
                    isPaused = false;
                    // Refresh the shared result first, because applyConfig reads it back through
                    // getEnv().
                    EnvTestHelper.check(getContext());
                    applyConfig(EnvTestHelper.getEnv());
                }
            } else if (stateType == ActivityStateType.OnPause) {
                isPaused = true;
            }
        } catch (Throwable t) {
            BaseLog.e(TAG, "activity state exception: ", t);
        }
    }

    /**
     * setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to the
     * intrinsic size here; a null result is logged and raised as IllegalArgumentException.
     */
    private Drawable icon(int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        if (drawable == null) {
            BaseLog.e(TAG, "read icon resource failure: " + resId);
            throw new IllegalArgumentException("not found");
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * A non-zero value marks an item as failed: it gets dark text, its own icon and the help
     * listener, and clears enable; zero gives orange text, the icon_test_right icon and no
     * listener. Example: for photo=0, picture=1, mic=0 only the picture button becomes clickable
     * and OK ends disabled with the white background. All three keys must be present, since each
     * get result is unboxed for the comparison.
     */
    private void applyConfig(Map<String, Integer> config) {
        BaseLog.i(TAG, "config=" + config);
        boolean enable = true;
        if (config.get(EnvTestHelper.camera_photo) != 0) {
            mPhotoButton.setTextColor(color(R.color.color_333333));
            mPhotoButton.setBackgroundResource(R.drawable.button_white_selector);
            mPhotoButton.setCompoundDrawables(icon(R.drawable.icon_test_photo), null, null, null);
            mPhotoButton.setOnClickListener(onClickListener);
            enable = false;
        } else {
            mPhotoButton.setTextColor(color(R.color.base_orange));
            mPhotoButton.setBackgroundResource(R.drawable.button_white2_selector);
            mPhotoButton.setCompoundDrawables(icon(R.drawable.icon_test_right), null, null, null);
            mPhotoButton.setOnClickListener(null);
        }

        if (config.get(EnvTestHelper.camera_picture) != 0) {
            mPictureButton.setTextColor(color(R.color.color_333333));
            mPictureButton.setBackgroundResource(R.drawable.button_white_selector);
            mPictureButton.setCompoundDrawables(icon(R.drawable.icon_test_picture), null, null, null);
            mPictureButton.setOnClickListener(onClickListener);
            enable = false;
        } else {
            mPictureButton.setTextColor(color(R.color.base_orange));
            mPictureButton.setBackgroundResource(R.drawable.button_white2_selector);
            mPictureButton.setCompoundDrawables(icon(R.drawable.icon_test_right), null, null, null);
            mPictureButton.setOnClickListener(null);
        }

        if (config.get(EnvTestHelper.audio_mic) != 0) {
            mMicButton.setTextColor(color(R.color.color_333333));
            mMicButton.setBackgroundResource(R.drawable.button_white_selector);
            mMicButton.setCompoundDrawables(icon(R.drawable.icon_test_mic), null, null, null);
            mMicButton.setOnClickListener(onClickListener);
            enable = false;
        } else {
            mMicButton.setTextColor(color(R.color.base_orange));
            mMicButton.setBackgroundResource(R.drawable.button_white2_selector);
            mMicButton.setCompoundDrawables(icon(R.drawable.icon_test_right), null, null, null);
            mMicButton.setOnClickListener(null);
        }
        // OK is enabled only when none of the three checks failed.
        mOkButton.setEnabled(enable);
        if (enable){
            mOkButton.setBackgroundResource(R.drawable.button_orange_selector);
        }else{
            mOkButton.setBackgroundResource(R.drawable.button_white_selector);
        }
    }

    /**
     * Unsubscribing here stops further recheck callbacks once the dialog is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        subscription.unsubscribe();
    }

    private int color(int id) {
        return getContext().getResources().getColor(id);
    }

    /**
     * Must be called before the dialog is first shown; returns this for chaining.
     */
    public EnvTestDialog config(Map<String, Integer> env) {
        this.env = env;
        return this;
    }

    public EnvTestDialog setCheckListener(OnCheckListener listener){
        this.checkListener = listener;
        return this;
    }

    public interface OnCheckListener {
        void onFinish();
    }
}
