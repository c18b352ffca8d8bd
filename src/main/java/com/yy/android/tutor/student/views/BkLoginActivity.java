/*
 * Base activity that lets subclasses try a background login and react to how it ends.
 * checkBackgroundLogin registers one LoginCallback with NotificationCenter and asks Session to log
 * in in background mode. If that call returns false, it releases the callback and opens the login
 * screen. The callback shows a non-cancellable spinner at the UDBLogin step. On success or failure
 * it unregisters itself and hides the spinner before calling onBkLoginSucceed or opening login.
 * onDestroy releases both, so no login event reaches a destroyed activity.
 */
package com.yy.android.tutor.student.views;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.notification.NotificationCenter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.stuonetoone.R;

/** 封装了后台登录接口的Activity基类 */
public class BkLoginActivity extends BaseActivity {

	private final String TAG = "BkLoginFragmentActivity";

	/**
	 * Null whenever no spinner is showing. showLoadingTips creates one only when this is null, so
	 * repeated calls keep the first label.
	 */
	private KProgressHUD mHudSubProgress = null;

	/**
	 * At most one callback is registered at a time; null means none.
	 */
	private LoginCallback mBkLoginListener = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		releaseBkLoginListener();
	}

	protected void showLoadingTips(String label) {
		if (mHudSubProgress == null) {
			mHudSubProgress = KProgressHUD.create(this)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
			if (label != null) {
				mHudSubProgress.setLabel(label);
			}
			mHudSubProgress.show();
			mHudSubProgress.setCancellable(false);
		}
	}

	protected void hideLoadingTips() {
		if (mHudSubProgress != null) {
			mHudSubProgress.dismiss();
			mHudSubProgress = null;
		}
	}

	protected void releaseBkLoginListener(){
		// The spinner is hidden even when no callback is registered, so this is also a plain
		// cleanup call.
		hideLoadingTips();

		if (mBkLoginListener != null) {
			NotificationCenter.INSTANCE.removeObserver(mBkLoginListener);
			mBkLoginListener = null;
		}
	}

	/** 尝试后台登录，如果没有登录，就"跳到"登录页面
	 * @return 未登录时返回true
	 */
	protected boolean checkBackgroundLogin() {
		// Returns false at once when already logged in. Either true return means the caller should
		// not go on as logged in: a background login is pending, or the login screen was opened.
		if (!Session.INSTANCE().isLogin()) {
			// Registered before the login starts, so events the attempt raises reach it.
			createBkLoginListener();

			// A false result is treated as no background login under way. The callback is dropped,
			// and the user is sent to the login screen.
			if (!Session.INSTANCE().loginBackgroundMode()) {
				releaseBkLoginListener();
				jumpToLogin();
				return true;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	private void createBkLoginListener() {
		// The null check keeps a second call from adding a duplicate observer.
		if (mBkLoginListener == null) {
			mBkLoginListener = new LoginCallback() {
				@Override
				public void onLoginStepChanged(LoginStep newStep) {
					if (newStep == LoginStep.UDBLogin) {
						BkLoginActivity.this.showLoadingTips(BkLoginActivity.this.getString(R.string.loading_now) + "...");
					}
				}

				@Override
				public void onLoginSuccess() {
					BaseLog.i(TAG , "onBkLoginSucceed");
					// Release runs before the subclass hook, so the hook sees no spinner and no
					// registered callback.
					releaseBkLoginListener();
					onBkLoginSucceed();
				}

				@Override
				public void onLoginFailed(ErrorCategory errCategory, String msg) {
					BaseLog.e(TAG ,"Background LoginFailed: " + errCategory + ",message: " + msg);
					releaseBkLoginListener();
					jumpToLogin();
				}

				@Override
				public void onSendSmsCodeSuccess(int requestCode, String msg) {
				}

				@Override
				public void onSendSmsCodeFailed(int requestCode, String msg) {
				}
				@Override
				public void onPicCode(String compactUrl, String picId, byte[] imageData) {
				}

				@Override
				public void onPicCodeError(String compactUrl, String picId, byte[] imageData) {
				}
				
				@Override
				public void onHardwareToken(String compactUrl, String serialNumber) {
				}

				@Override
				public void onHardwareTokenError() {
				}
				
				@Override
				public void onRefreshPicCode(int requestRstCode, byte[] imageData) {
				}

				@Override
				public void onCreditLoginFailed(int errorCode, String errorMsg) {
				}
			};

			NotificationCenter.INSTANCE.addObserver(mBkLoginListener);

		}

	}

	private void jumpToLogin() {
		// Asks the app's BizModel to open login with finishCurrentActivity true and checkPasswd
		// false.
		AppSharedObjects.INSTANCE.getBizModel().startLoginActivityCheckLogin(BkLoginActivity.this, true, false);
	}


	/** 表示登录成功*/
	protected void onBkLoginSucceed() {
	}

}
