package com.yy.android.tutor.common.views;

import com.edu.base.edubase.BaseActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Activity with two busy indicators: a HUD with a label, and a loading dialog.
 */
public class LoadingBaseActivity extends BaseActivity {

	/**
	 * True until a subclass has done its one-time registration.
	 */
	protected boolean mbNotInit = true;

	private KProgressHUD mHud = null;
	private LoadingDialog mLoadingDialog = null;

	/**
	 * One HUD at a time: while it shows, only its label changes.
	 */
	protected void showHudLoadingTips(String label) {
		if (mHud == null) {
			mHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
			mHud.setLabel(label);
			mHud.show();
			mHud.setCancellable(false);
		} else {
			mHud.setLabel(label);
		}
	}

	protected void hideHudLoadingTips() {
		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}
	}

	protected void showLoadingTips(int resId) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this, resId);
			mLoadingDialog.startLoading();
		} else {
			mLoadingDialog.setMessage(resId);
		}
	}

	protected void hideLoadingTips() {
		if (mLoadingDialog != null) {
			mLoadingDialog.stopLoading();
			mLoadingDialog = null;
		}
	}

	protected int getResourceColor(int colorResId) {
		return getResources().getColor(colorResId);
	}
}
