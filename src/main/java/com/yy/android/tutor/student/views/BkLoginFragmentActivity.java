/*
 * FragmentActivity base that lets subclasses start a background login and respond when it ends.
 * checkBackgroundLogin returns false when Session is already logged in. Otherwise it registers a
 * single LoginCallback and requests a background-mode login. If that request returns false, it
 * tears the callback down and opens the login screen. At the UDBLogin step the callback shows a
 * spinner the user cannot cancel. On success or failure it releases itself and the spinner first,
 * then calls onBkLoginSucceed or opens login. onDestroy does the same release.
 */
package com.yy.android.tutor.student.views;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.notification.NotificationCenter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.base.BaseFragmentActivity;
import com.yy.android.tutor.stuonetoone.R;

/** 封装了后台登录接口的FragmentActivity基类 */
public class BkLoginFragmentActivity extends BaseFragmentActivity {

	private final String TAG = "BkLoginFragmentActivity";

	/**
	 * Non-null only while a spinner is showing. A second showLoadingTips call is ignored until
	 * hideLoadingTips clears it.
	 */
	private KProgressHUD mHudSubProgress = null;

	/**
	 * Holds the one registered observer, or null when none is registered.
	 */
	private LoginCallback mBkLoginListener = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the observer here stops login events from calling into this activity after
		// destruction.
		releaseBkLoginListener();
	}

	protected void showLoadingTips(String label) {
		if (mHudSubProgress == null) {
			mHudSubProgress = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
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
		// Any true result means the caller must not treat the user as logged in yet.
		if (!Session.INSTANCE().isLogin()) {
			// The observer is added before the login request, so events raised during the attempt
			// are caught.
			createBkLoginListener();

			// If Session reports that background login did not start, the observer is removed and
			// the login screen opens instead.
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
		// Guarded so repeated checks never register a second observer.
		if (mBkLoginListener == null) {
			mBkLoginListener = new LoginCallback() {
				@Override
				public void onLoginSuccess() {
					BaseLog.i(TAG, "onBkLoginSucceed");
					releaseBkLoginListener();
					onBkLoginSucceed();
				}

				@Override
				public void onLoginFailed(ErrorCategory errCategory, String msg) {
					BaseLog.e(TAG, "Background LoginFailed: " + errCategory + ",message: " + msg);

					// Cleanup comes before the jump, so the spinner is gone and the observer
					// removed before login opens.
					releaseBkLoginListener();
					jumpToLogin();
				}

				@Override
				public void onLoginStepChanged(LoginStep newStep) {
					if (newStep == LoginStep.UDBLogin) {
						showLoadingTips(getString(R.string.loading_now) + "...");
					}
				}

				@Override
				public void onSendSmsCodeSuccess(int requestCode, String msg) {
				}

				@Override
				public void onSendSmsCodeFailed(int requestCode, String msg) {
				}

				@Override
				public void onRefreshPicCode(int requestRstCode, byte[] imageData) {
				}

				@Override
				public void onPicCode(String compactUrl, String picId, byte[] imageData) {
				}

				@Override
				public void onPicCodeError(String compactUrl, String picId, byte[] imageData) {
				}

				@Override
				public void onCreditLoginFailed(int errorCode, String errorMsg) {
				}

				@Override
				public void onHardwareToken(String compactUrl, String serialNumber) {
				}

				@Override
				public void onHardwareTokenError() {
				}
			};

			NotificationCenter.INSTANCE.addObserver(mBkLoginListener);
		}
	}

	private void jumpToLogin() {
		// Requests the login screen from the BizModel with finishCurrentActivity true and
		// checkPasswd false.
		AppSharedObjects.INSTANCE.getBizModel().startLoginActivityCheckLogin(BkLoginFragmentActivity.this, true, false);
	}

	/** 表示后台登录成功 */
	protected void onBkLoginSucceed() {
	}

}
