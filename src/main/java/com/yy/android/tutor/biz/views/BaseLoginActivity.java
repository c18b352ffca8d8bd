/*
 * Base login screen that implements LoginCallback and turns the login flow's verification requests
 * into dialogs. A picture-code request or a hardware-token request stores the user and password,
 * then builds a fresh CommonDialog. Confirm hands the typed code and the stored values to
 * Session.verifyPicCode or Session.verifyToken. Cancel logs the session out. Either button then
 * calls onVerifyDialogAction and clears the dialog field. Most other callbacks are empty here for
 * subclasses to fill in. showTipsDialog shows a one-button message, moving to the main thread when
 * needed.
 */
package com.yy.android.tutor.biz.views;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.edu.base.base.utils.DimensionUtil;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.views.CommonDialog;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.views.LoadingBaseActivity;
import com.yy.android.tutor.common.views.controls.EditTextEx;
import com.yy.android.tutor.common.views.controls.cropper.util.CropperImageUtil;
import com.yy.android.tutor.stuonetoone.R;

public class BaseLoginActivity extends LoadingBaseActivity implements LoginCallback {
    private static final String TAG = "TLogin:BaseLoginActivity";
    protected CommonDialog mPicVerifyDialog = null;
    protected CommonDialog mTokenVerifyDialog = null;

    /**
     * Kept from the last onPicCode, onPicCodeError or onHardwareToken, and sent back to Session
     * when the user confirms or refreshes the picture.
     */
    private String mUser;
    private String mPasswdSha1;

    //返回该activity是否是用户登录之后才显示的activity。
    @Override
    public boolean isLoginedActivity() {
        return false;
    }

    //跳转到主界面
    protected void switchToMainActivity() {

    }

    @Override
    public void onPicCode(String user, String passwd, byte[] picData) {
        // The user and password are stored before the dialog is shown, so doPicVerify and
        // doRefreshPicCode have them when a button is pressed.
        mUser = user;
        mPasswdSha1 = passwd;
        // The dialog must be built before updateImageView, because that method does nothing while
        // mPicVerifyDialog is null.
        createPicDialog(getResources().getString(R.string.login_pic_dialog_title));
        updateImageView(picData);
        if (mPicVerifyDialog != null) {
            ((EditTextEx) (mPicVerifyDialog.getContentView().findViewById(R.id.pic_code_edit))).getEdit().setText("");
            mPicVerifyDialog.show();
        }
    }

    @Override
    public void onPicCodeError(String user, String passwd, byte[] picData) {
        mUser = user;
        mPasswdSha1 = passwd;
        createPicDialog(getResources().getString(R.string.login_pic_err_dialog_title));
        updateImageView(picData);
        if (mPicVerifyDialog != null) {
            ((EditTextEx) (mPicVerifyDialog.getContentView().findViewById(R.id.pic_code_edit))).getEdit().setText("");
            mPicVerifyDialog.show();
        }
    }

    @Override
    public void onHardwareToken(String user, String passwd) {
        mUser = user;
        mPasswdSha1 = passwd;
        createTokenDialog();
        if (mTokenVerifyDialog != null) {
            mTokenVerifyDialog.show();
        }
    }

    /**
     * Does not update mUser or mPasswdSha1, so the retry uses the values stored by the last
     * onHardwareToken.
     */
    @Override
    public void onHardwareTokenError() {
        createTokenDialog();
        if (mTokenVerifyDialog != null) {
            // The token dialog's content view is the EditTextEx itself, so it is cast directly
            // rather than found by ID.
            EditTextEx view = (EditTextEx) mTokenVerifyDialog.getContentView();
            view.getEdit().setText("");
            view.setError(R.string.login_token_failed);
            mTokenVerifyDialog.show();
        }
    }

    @Override
    public void onRefreshPicCode(int result, byte[] picData) {
        // Only the image bytes are used. If no picture dialog exists, the call has no effect.
        updateImageView(picData);
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed(LoginCallback.ErrorCategory type, String message) {
    }

    @Override
    public void onLoginStepChanged(LoginCallback.LoginStep currentStep) {


    }

    @Override
    public void onSendSmsCodeSuccess(int credit, String message) {

    }

    @Override
    public void onSendSmsCodeFailed(int code, String message) {

    }

    @Override
    public void onCreditLoginFailed(int errorCode, String errorMessage) {

    }

    /**
     * Builds a new dialog on every call and replaces the field, so the old dialog object is no
     * longer referenced here.
     */
    private void createPicDialog(String msg) {
        View content = View.inflate(this, R.layout.pic_verify_view, null);
        mPicVerifyDialog = CommonDialog.createDialog(this);
        mPicVerifyDialog.setTitleText(msg)
                .setContentView(content)
                .setLeftButtonText(R.string.cancel)
                .setLeftButtonAction(new CommonDialog.OnActionListener() {
                    @Override
                    public void onAction(int which) {
                        Session.INSTANCE().logout("verify_cancel");
                        onVerifyDialogAction(VerifyAction.Cancel);
                        // Cleared after the action runs, so a later callback builds a new dialog
                        // rather than reusing this one.
                        mPicVerifyDialog = null;
                    }
                })
                .setRightButtonText(R.string.confirm)
                .setRightButtonAction(new CommonDialog.OnActionListener() {
                    @Override
                    public void onAction(int which) {
                        // This must run before the field is cleared, because doPicVerify reads the
                        // typed code through mPicVerifyDialog.
                        doPicVerify();
                        onVerifyDialogAction(VerifyAction.OK);
                        mPicVerifyDialog = null;
                    }
                });
        // Refresh asks Session for a new picture for the stored user; the new bytes arrive through
        // onRefreshPicCode.
        content.findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRefreshPicCode();
            }
        });
    }

    /**
     * The input gets 18dp side and bottom margins and a 36dp top margin inside the dialog.
     */
    private void createTokenDialog() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DimensionUtil.dipToPx(this, 18);
        params.setMargins(margin, DimensionUtil.dipToPx(this, 36), margin, margin);
        EditTextEx input = (EditTextEx) View.inflate(this, R.layout.token_verify_view, null);
        mTokenVerifyDialog = CommonDialog.createDialog(this);
        mTokenVerifyDialog.setTitleText(R.string.login_token_dialog_title)
                .setContentView(input, params)
                .setLeftButtonText(R.string.cancel)
                .setLeftButtonAction(new CommonDialog.OnActionListener() {
                    @Override
                    public void onAction(int which) {
                        Session.INSTANCE().logout("verify_cancel");
                        onVerifyDialogAction(VerifyAction.Cancel);
                        mTokenVerifyDialog = null;
                    }
                })
                .setRightButtonText(R.string.confirm)
                .setRightButtonAction(new CommonDialog.OnActionListener() {
                    @Override
                    public void onAction(int which) {
                        doTokenVerify();
                        onVerifyDialogAction(VerifyAction.OK);
                        mTokenVerifyDialog = null;
                    }
                });

    }

    protected void showTipsDialog(int resId) {
        showTipsDialog(getString(resId));
    }

    /**
     * Shows the dialog directly on the main thread. Otherwise it posts to mHandler, and if
     * mHandler is null nothing is shown.
     */
    protected void showTipsDialog(final String tips) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showTipsDialogInMainThread(tips);
        } else {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTipsDialogInMainThread(tips);
                    }
                });
            }
        }
    }

    private void showTipsDialogInMainThread(String tips) {
        final CommonDialog dialog = CommonDialog.createDialog(this).setupSubscription().setText(tips)
               .setTitleText(R.string.picture_prompt).setTextSize(16).setMainButtonText(R.string.closed);

        // Tips over 10 characters wrap their content width. Shorter tips get a fixed 300dp width,
        // but only when the screen is at least 300 pixels wide.
        if (tips.length() > 10) {
            dialog.setWrapContentWidth();
        } else if (getResources().getDisplayMetrics().widthPixels >= 300) {
            dialog.setFixedContentWidth(dp2px(300));
        }
        dialog.show();
    }

    /**
     * Reads the field, so it must be called while mPicVerifyDialog is still set.
     */
    private void doPicVerify() {
        String inputVerifyCode = ((EditTextEx) (mPicVerifyDialog.getContentView().findViewById(R.id.pic_code_edit))).
                getEdit().getText().toString();
        Session.INSTANCE().verifyPicCode(mUser, mPasswdSha1, inputVerifyCode);
    }

    private void doTokenVerify() {
        String inputVerifyCode = ((EditTextEx) (mTokenVerifyDialog.getContentView())).
                getEdit().getText().toString();
        Session.INSTANCE().verifyToken(mUser, mPasswdSha1, inputVerifyCode);
    }

    /**
     * Does nothing when either the bytes or the picture dialog is null. The image is scaled with
     * the display's scaledDensity.
     */
    private void updateImageView(byte[] picData) {
        if (picData != null && mPicVerifyDialog != null) {
            ImageView imageView = (ImageView) mPicVerifyDialog.getContentView().findViewById(R.id.image_view);
            CropperImageUtil.setImageBytes(imageView, picData, getResources().getDisplayMetrics().scaledDensity);
        }
    }

    private void doRefreshPicCode() {
        Session.INSTANCE().refreshPicCode(mUser);
    }

    /**
     * Called after each confirm or cancel; it is empty here for subclasses to react.
     */
    protected void onVerifyDialogAction(VerifyAction action) {

    }

    public enum VerifyAction {
        OK,
        Cancel
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. At density 1.5, 7dp becomes 10.5 +
     * 0.5 = 11px, and at density 2.0, 300dp becomes 600px.
     */
    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
