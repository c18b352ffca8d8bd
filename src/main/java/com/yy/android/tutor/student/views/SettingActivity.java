/*
 * Settings screen with links to the software agreement and ConcealAgreementWebActivity, an
 * eye-protection switch, logout and account deletion. The eye-protection choice takes effect at
 * once and is stored in SharedConfig. Logout clears saved credentials, ends the session and opens
 * the login screen through the biz model. The token from the launching intent is kept only to pass
 * to the account-deletion page.
 */
package com.yy.android.tutor.student.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.hiido.UserBehaviorStat;
import com.edu.base.edubase.models.SharedConfig;
import com.yy.android.tutor.AppFlags;
import com.yy.android.tutor.biz.hiido.HiidoEvent;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.views.ConcealAgreementWebActivity;
import com.yy.android.tutor.biz.views.ProfileSettingItem;
import com.yy.android.tutor.biz.views.UserAgreementActivity;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.student.views.v3.web.activity.LogoutWebActivity;
import com.yy.android.tutor.stuonetoone.R;

public class SettingActivity extends BaseActivity {
	private static final String TAG = "SettingActivity";

	private TitleBar mTitleBar;

	private ProfileSettingItem mSoftwareAgreementItem;
	private ProfileSettingItem mConcealAgreementItem;

	private TextView mLogoutBtn;

	/**
	 * Value of the intent's "token" extra, or null when it is absent; sent to LogoutWebActivity as
	 * web_login_token.
	 */
	private String mToken;
	
	/**
	 * The switch starts from the stored eye-protection choice; the listener is set afterwards, so
	 * only the user's changes reach switchProtectEyeAction.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_setting_activity);
		mToken = getIntent().getStringExtra("token");
		initView();
		mTitleBar.setTitle(getString(R.string.setting_title));

		final Switch protectEyeSwitch = (Switch) findViewById(R.id.switch_protect_eye);
		protectEyeSwitch.setChecked(SharedConfig.getInstance().isProtectedEyeModel());
		protectEyeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switchProtectEyeAction(protectEyeSwitch);
			}
		});
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSoftwareAgreementItem = (ProfileSettingItem) findViewById(R.id.item_software_agreement);
		mSoftwareAgreementItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the click for statistics before opening the agreement.
				UserBehaviorStat.click(HiidoEvent.PERSONCENTER_USERAGREEMENT.eventId(), getPath());
				Intent intent=new Intent(SettingActivity.this,UserAgreementActivity.class);
				// These extras choose which agreement UserAgreementActivity shows and the
				// orientation it uses.
				intent.putExtra("user-agreement-type", "soft.agreement");
				intent.putExtra("web_setting_tag", false);
				// Landscape in debug builds, portrait otherwise.
				intent.putExtra("user-agreement-orientation", AppFlags.IS_DEBUG ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startActivity(intent);
			}
		});

		mConcealAgreementItem = (ProfileSettingItem) findViewById(R.id.item_conceal_agreement);
		mConcealAgreementItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this,ConcealAgreementWebActivity.class);
				startActivity(intent);
			}
		});

		mLogoutBtn = (TextView) findViewById(R.id.logout_button);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserBehaviorStat.click(HiidoEvent.PERSONCENTER_LOGOUT.eventId(), getPath());
				AppLogUploadManager.shareInstance().generateClickEvent("login", "Logout");

				// Clearing both the hash and the uid leaves loginWithSavedAccount with neither the
				// credit path (needs uid) nor the password path (needs hash), so the next launch does
				// not log in silently.
				Session.INSTANCE().clearSavedPassHash();
				Session.INSTANCE().clearSavedUid();
				Session.INSTANCE().logout("UserProfile");

				// Nothing here finishes SettingActivity itself.
				AppSharedObjects.INSTANCE.getBizModel().startLoginActivity(SettingActivity.this);
			}
		});
		findViewById(R.id.item_delete_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, LogoutWebActivity.class);
				// The "/account-logout" path is passed together with the token taken from this
				// activity's intent.
				intent.putExtra("url_tag", "/account-logout");
				intent.putExtra("web_login_token", mToken);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the new state, shows or hides the protection view at once, and stores the choice so
	 * the next onCreate starts from it.
	 */
	private void switchProtectEyeAction(Switch v) {
		boolean isOpen = v.isChecked();
		showOrHideProtectView(isOpen, 0);
		SharedConfig.getInstance().setProtectedEyeModel(isOpen);
	}
}
