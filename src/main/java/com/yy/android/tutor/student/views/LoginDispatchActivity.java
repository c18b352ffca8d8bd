/*
 * Login screen where a student logs in with a mobile number and an SMS code. After consent is
 * given, initAppInfo starts services, and doAfterAgreement may request READ_PHONE_STATE before
 * autoLogin runs, either directly or from onRequestPermissionsResult. autoLogin tries the saved
 * account only when the launching intent asks for it; otherwise it logs the session out. For a
 * manual login, sendSms stores the number in the shared mobile field, the 60 s countdown in
 * tickTime blocks resends, and loginSmsAction installs a Session interceptor. On success that
 * interceptor opens AppointmentWebActivity and finishes this screen. The area code is kept in "+"
 * form for display and turned back into a "00" prefix by getTempAreaCode.
 */
package com.yy.android.tutor.student.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.edu.base.base.utils.PermissionUtils;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.notification.NotificationCenter;
import com.edu.base.edubase.views.CommonToast;
import com.edu.base.edubase.views.ConcealTextView;
import com.edu.eduaccount.Constants;
import com.edu.eduaccount.model.EduAccountLoginResult;
import com.yy.android.tutor.TutorApp;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.views.ConcealAgreementWebActivity;
import com.yy.android.tutor.biz.views.UserAgreementActivity;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.controls.EditTextEx2;
import com.yy.android.tutor.student.views.v3.web.activity.AppointmentWebActivity;
import com.yy.android.tutor.stuonetoone.R;

public class LoginDispatchActivity extends LiteLoginActivity {

	private static final String TAG = "TLogin:LoginDispatchActivity";

	private Button nextButton;
	private CheckBox agreementCheckBox;
	private TextView areaCodeText;

	private EditTextEx2 mobileEditTextEx2;
	private EditTextEx2 smscodeEdit;
	private TextView sendsmsButton;

	/**
	 * Shown form of the area code. initView replaces it with the stored value, and
	 * onActivityResult replaces it with a picked one.
	 */
	private String areaCode = "+86";
	/**
	 * Created once by autoLogin or autoLoginWithType and handed to Session; while it is non-null,
	 * neither method builds another.
	 */
	private Session.InterceptorUDBLogin mInterceptorUDBLogin = null;
	/**
	 * Latest countdown from startResendSmsTimer; onDestroy cancels it.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Seconds left before another SMS may be requested. It is set on each tick and reset to 0 on
	 * finish, and sendSms proceeds only at 0.
	 */
	int tickTime = 0;

	/**
	 * Used both for a fresh countdown and to resume one from the send time stored in Session.
	 */
	private static final int RESEND_SMS_INTERVAL = 60;

	/**
	 * With consent stored, the deferred services start and the login goes on. Without it the
	 * consent dialog comes first: "agree" stores consent and goes on (AgreeConcealListener),
	 * "disagree" shows the second dialog, whose other button quits (ShowConcealDialogAction).
	 * A resend countdown from an earlier visit carries on for the seconds it has left.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Session.INSTANCE() != null) {
			// Integer division truncates: a code sent 15.9 s ago gives elapsedSec 15, so the
			// countdown resumes at 45 s.
			long elapsedSec = (System.currentTimeMillis() - Session.INSTANCE().getGetSmsCodeTime()) / 1000;
			if (elapsedSec < RESEND_SMS_INTERVAL) {
				startResendSmsTimer(RESEND_SMS_INTERVAL - (int) elapsedSec);
			}
		}
		if (SharedConfig.getInstance().isAgreeConceal()) {
			initAppInfo();
			doAfterAgreement();
			return;
		}
		// The offsets 64–72 and 74–82 index into tips_text and must match that string. The first
		// span opens ConcealAgreementWebActivity, and the second, with useUserAgreement set, opens
		// UserAgreementActivity.
		SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.tips_text));
		ssb.setSpan(new UserAgreementSpan(), 64, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		UserAgreementSpan userAgreementSpan = new UserAgreementSpan();
		userAgreementSpan.useUserAgreement = true;
		ssb.setSpan(userAgreementSpan, 74, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ConcealTextView dialog = ConcealTextView.createConcealTextView(this);
		// The left button passes fixedWidth false, so the second dialog keeps its default width.
		dialog.setTitleText(R.string.tips_title).setText(ssb).setMovementMethod()
				.setRightButtonText(R.string.agree).setRightButtonAction(new AgreeConcealListener(this, dialog))
				.setLeftButtonText(R.string.disagree).setLeftButtonAction(new ShowConcealDialogAction(this, false));
		dialog.show();
	}

	/**
	 * Reset to false at the start of each SMS login.
	 */
	protected boolean cancelGetLoginType = false;

	/**
	 * Enables the button only when the mobile has at least 6 characters, the code has at least 6,
	 * and the box is checked; a null text counts as too short. With the 6-character input filter
	 * the code must be exactly 6, so "12345" keeps the button disabled.
	 */
	private void refreshNextButton(String mobile, String smscode) {
		boolean enabled = true;
		if (mobile == null || mobile.length() < 6) {
			enabled = false;
		} else if (smscode == null || smscode.length() < 6) {
			enabled = false;
		}
		if (!agreementCheckBox.isChecked()) {
			enabled = false;
		}
		nextButton.setEnabled(enabled);
	}

	/**
	 * Runs only when the intent has auto_login=true. It restores the saved mobile and area code,
	 * installs a forwarding interceptor if none exists, and tries the saved account. Without the
	 * flag the session is logged out.
	 */
	public void autoLogin() {
		Intent intent =  getIntent();
		if (intent.getBooleanExtra("auto_login", false)) {
			mobile = SharedConfig.getInstance().getString("STUDENT_LOGIN_NAME_PREF_KEY");
			areaCode = SharedConfig.getInstance().getString("STUDENT_AREA_CODE_PREF_KEY");

			if(mInterceptorUDBLogin == null){
				mInterceptorUDBLogin = new Session.InterceptorUDBLogin() {
					@Override
					public boolean ProcessUDBLoginResult(EduAccountLoginResult loginResult) {
						// Only SUCCESS forwards, passing mobile, area code and token; any other
						// error code returns false.
						if (loginResult.errCode == Constants.EDUACCOUNT_ERROR_CODE.SUCCESS) {
							Intent forwardIntent = new Intent(LoginDispatchActivity.this, AppointmentWebActivity.class);
							forwardIntent.putExtra("mobile",mobile);
							forwardIntent.putExtra("saveareacode",areaCode);
							forwardIntent.putExtra("token",loginResult.token);
							startActivity(forwardIntent);
							finish();
							return true;
						}

						return false;
					}
				};

				Session.INSTANCE().setUdbLoginInterceptor(mInterceptorUDBLogin);
			}

			loginWithSavedAccount();
		} else {
			Session.INSTANCE().logout("LoginDispatchActivity.onCreate");
		}
	}

	/**
	 * Tries the saved credentials in order. A saved uid with its stored credit logs in by credit;
	 * failing that, a saved name with a password hash logs in by hash. With neither it only logs a
	 * message.
	 */
	private void loginWithSavedAccount() {
		String uname = Session.INSTANCE().getSavedLoginName();
		String pwdhash = Session.INSTANCE().getSavedPassHash();
		String uid = Session.INSTANCE().getSavedLoginUid();
		String session = Session.INSTANCE().getSavedCredit(uid);
		// Tags uploaded logs with the area code plus mobile and the saved name.
		AppLogUploadManager.shareInstance().setExtKey(areaCode + mobile, uname);
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(session)) {
            Session.INSTANCE().loginWithCredit(uname, uid, session);
        } else if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pwdhash)) {
            Session.INSTANCE().login(uname, null, pwdhash);
        } else {
            BaseLog.d(TAG, "Username or password was empty, stay on entry activity");
        }
    }

	/**
	 * Type 0 installs the same forwarding interceptor as autoLogin if none exists. Any other type
	 * clears Session's interceptor, so a success is not forwarded from here. Either way the saved
	 * account is then tried.
	 */
	private void autoLoginWithType(int loginType) {

		if(0 == loginType){
			if(mInterceptorUDBLogin == null){
				mInterceptorUDBLogin = new Session.InterceptorUDBLogin() {
					@Override
					public boolean ProcessUDBLoginResult(EduAccountLoginResult loginResult) {
						if (loginResult.errCode == Constants.EDUACCOUNT_ERROR_CODE.SUCCESS) {
							Intent forwardIntent = new Intent(LoginDispatchActivity.this, AppointmentWebActivity.class);
							forwardIntent.putExtra("mobile",mobile);
							forwardIntent.putExtra("saveareacode",areaCode);
							forwardIntent.putExtra("token",loginResult.token);
							startActivity(forwardIntent);
							finish();
							return true;
						}

						return false;
					}
				};

				Session.INSTANCE().setUdbLoginInterceptor(mInterceptorUDBLogin);
			}
		}else{
			Session.INSTANCE().setUdbLoginInterceptor(null);
		}

		loginWithSavedAccount();
	}

	/**
	 * The result is inverted: true means a READ_PHONE_STATE request was just made and the caller
	 * must wait for onRequestPermissionsResult. It returns false below API 23 or when the
	 * permission is already held.
	 */
	private boolean checkPermissions() {

		boolean loginDirectly = true;

		if (Build.VERSION.SDK_INT >= 23) {

			String[] permsNotGranted = PermissionUtils.checkMorePermission(this, new String[] {
					Manifest.permission.READ_PHONE_STATE
			});

			if (permsNotGranted == null || permsNotGranted.length == 0) {
				loginDirectly = true;
			} else {
				PermissionUtils.requestMorePermissions(this, permsNotGranted, 0);
				loginDirectly = false;
			}

		}

		return !loginDirectly;
	}

	@Override
	public void onSendSmsCodeFailed(int uri, String reason) {
		super.onSendSmsCodeFailed(uri, reason);
		if (null != reason){
			CommonToast.showShortToast("下发短信失败:" + reason);
		}else{
			CommonToast.showShortToast(R.string.send_sms_code_err);
		}
		hideLoadingTips();
	}

	/**
	 * Any message posted here hides the HUD loading tips on the thread that built the activity.
	 * onPause posts one, and onDestroy drops pending ones.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideHudLoadingTips();
		}
	};

	@Override
	public void onSendSmsCodeSuccess(int uri, String channel) {
		super.onSendSmsCodeSuccess(uri, channel);
		CommonToast.showShortToast(R.string.send_sms_code_ok);
		startResendSmsTimer(RESEND_SMS_INTERVAL);
		Session.INSTANCE().setGetSmsCodeTime();
		hideLoadingTips();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Device info is refreshed if any permission was granted. autoLogin runs even when every
		// permission is denied.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//Making sure the permission is granted, then we get the device info
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED
					&& permissions[i] != null) {
				AppSharedObjects.INSTANCE.refreshDeviceInfo();
				break;
			}
		}

		autoLogin();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.student_login_dispatch_activity);

		nextButton = (Button) findViewById(R.id.next_button);
		areaCodeText = (TextView) findViewById(R.id.area_code_text);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginSmsAction();
			}
		});

		agreementCheckBox = (CheckBox) findViewById(R.id.student_login_cb_agreement);
		// An empty stored area code falls back to "0086", just like a missing one.
		String mobileStr = SharedConfig.getInstance().getString("STUDENT_LOGIN_NAME_PREF_KEY", "");
		areaCode =  SharedConfig.getInstance().getString("STUDENT_AREA_CODE_PREF_KEY", "0086");
		if(areaCode.equals("")){
			areaCode = "0086";
		}
		// The leading "00" is swapped for "+", so the stored "0086" is shown as "+86"
		// and "00852" as "+852".
		areaCode = areaCode.replaceFirst("^00", "+");
		areaCodeText.setText(areaCode);

		mobileEditTextEx2 = (EditTextEx2) findViewById(R.id.user_mobile);
		smscodeEdit = (EditTextEx2) findViewById(R.id.user_verify_code);
		sendsmsButton = (TextView) findViewById(R.id.input_verify_code);

		// The mobile field accepts at most 11 characters and the code field at most 6.
		mobileEditTextEx2.getEdit().setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		mobileEditTextEx2.getEdit().addTextChangedListener(mobileTextWatcher);
		// The watcher is added first, so this setText already runs refreshNextButton; that needs
		// nextButton and agreementCheckBox, both found above.
		mobileEditTextEx2.getEdit().setText(mobileStr);

		smscodeEdit.getEdit().setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		smscodeEdit.getEdit().addTextChangedListener(smscodeChangeWatcher);

		findViewById(R.id.go_to_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSmsRegisterPage();
			}
		});

		sendsmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms();
			}
		});

		areaCodeText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				gotoAreaCodeActivity();
			}
		});

		// Any current session is logged out whenever the view is built.
		if (Session.INSTANCE() != null) {
			Session.INSTANCE().logout("LoginDispatchActivity.initView");
		}

		String tips = getResources().getString(R.string.logindis_tips_next);
		// Offsets 2–11 link to ConcealAgreementWebActivity and 12–20 to UserAgreementActivity;
		// they index into logindis_tips_next.
		SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
		// 处理登陆文本中的超链接
		ssb.setSpan(new UserAgreementSpan(), 2, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		UserAgreementSpan userAgreementSpan = new UserAgreementSpan();
		userAgreementSpan.useUserAgreement = true;
		ssb.setSpan(userAgreementSpan, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tv = (TextView)findViewById(R.id.student_login_tv_agreement);
		tv.setText(ssb);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight keeps a tapped link from showing a colored background.
		tv.setHighlightColor(Color.TRANSPARENT);

		logoSwitch();

		// Toggling the box rechecks the button using the current texts of both fields.
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Editable mobileEditable = mobileEditTextEx2.getEdit().getText();
				String mobile = mobileEditable != null ? mobileEditable.toString() : null;
				Editable smsEditable = smscodeEdit.getEdit().getText();
				String smsStr = smsEditable != null ? smsEditable.toString() : null;
				refreshNextButton(mobile, smsStr);
			}
		});
	}

	/**
	 * Inner class, so ShowConcealDialogAction creates it through the activity instance.
	 * useUserAgreement picks which page a click opens.
	 */
	class UserAgreementSpan extends ClickableSpan {
		public boolean useUserAgreement = false;
		@Override
		public void onClick(View widget) {
			Intent it = new Intent(LoginDispatchActivity.this, useUserAgreement ? UserAgreementActivity.class : ConcealAgreementWebActivity.class);
			startActivity(it);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Without a call to super, the default underline is not applied; only the blue color
			// is set.
			ds.setColor(getResources().getColor(R.color.blue));
		}
	}

	/**
	 * Each watcher reads the other field's current text, so an edit in either field rechecks the
	 * button with both values.
	 */
	TextWatcher smscodeChangeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			// verify mobile and sms code to enable/disable next button
			String mobileStr = null;
			Editable mobileEditable = mobileEditTextEx2.getEdit().getText();
			if (mobileEditable != null) {
				mobileStr = mobileEditable.toString();
			}
			refreshNextButton(mobileStr, s.toString());
		}
	};

	private TextWatcher mobileTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// verify mobile and sms code to enable/disable next button
			String smsStr = null;
			Editable smsEditable = smscodeEdit.getEdit().getText();
			if (smsEditable != null) {
				smsStr = smsEditable.toString();
			}
			refreshNextButton(s.toString(), smsStr);
		}
	};

	/**
	 * Replaces any interceptor set by autoLogin and logs in with the area-code-prefixed number and
	 * the typed code. The number is the mobile field stored by sendSms, not the edit box's current
	 * text. On success it opens AppointmentWebActivity, saves visitor info and finishes.
	 */
	private void loginSmsAction() {
		cancelGetLoginType = false;
		final String tempAreaCode = getTempAreaCode();
		Session.INSTANCE().setUdbLoginInterceptor(
				new Session.InterceptorUDBLogin() {
					@Override
					public boolean ProcessUDBLoginResult(
							EduAccountLoginResult loginResult) {
						if(loginResult!=null) {
							if (loginResult.errCode == Constants.EDUACCOUNT_ERROR_CODE.SUCCESS) {
								Intent it = new Intent(LoginDispatchActivity.this, AppointmentWebActivity.class);
								it.putExtra("mobile", mobile);
								it.putExtra("saveareacode", tempAreaCode);
								it.putExtra("token", loginResult.token);
								startActivity(it);

								Session.INSTANCE().saveVisiterInfo(mobile, tempAreaCode, String.valueOf(loginResult.uid));
								finish();
								return true;
							}
						}
						return false;
					}
				});
		Session.INSTANCE().loginWithSMSCode(tempAreaCode + mobile, smscodeEdit.getEdit().getText().toString());
	}

	/**
	 * Empty or "+86" gives an empty prefix; any other value has "+" swapped for "00". For example,
	 * "+852" becomes "00852", so the login name is "00852" plus the mobile.
	 */
	private String getTempAreaCode(){
		String tempAreaCode = "";
		if(StringUtils.isEmpty(areaCode)){
			tempAreaCode = "";
		}
		else if(areaCode.equals("+86")){
			tempAreaCode = "";
		}
		else{
			tempAreaCode = areaCode.replace("+", "00");
		}
		return tempAreaCode;
	}

	/**
	 * Opens the same page as a successful login, passing the typed mobile (or "" when there is
	 * none) and the area code but no token, and then closes this screen.
	 */
	private void gotoSmsRegisterPage(){
		Intent intent = new Intent(LoginDispatchActivity.this, AppointmentWebActivity.class);
		Editable mobileEditable = mobileEditTextEx2.getEdit().getText();
		String mobile = mobileEditable != null ? mobileEditable.toString() : "";
		intent.putExtra("mobile", mobile);
		intent.putExtra("saveareacode", getTempAreaCode());
		startActivity(intent);
		finish();
	}

	private void gotoAreaCodeActivity(){
		Intent intent = new Intent(this, AreaCodeActivity.class);
		// 123123 is the request code onActivityResult matches.
		startActivityForResult(intent, 123123);
	}

	/**
	 * Starts the deferred services on every call, while mbNotInit limits the NotificationCenter
	 * registration to once.
	 */
	final void initAppInfo() {
		((TutorApp)getApplication()).initDeferredServices();
		if (mbNotInit) {
			mbNotInit = false;
			NotificationCenter.INSTANCE.addObserver(this);
		}
	}

	/**
	 * When a permission request is pending, autoLogin is left to onRequestPermissionsResult, so
	 * it runs once on either path.
	 */
	final void doAfterAgreement() {
		if (!checkPermissions()) {
			autoLogin();
		}
	}

	/**
	 * Refuses while a countdown runs (showing the seconds left), when the mobile is empty, or when
	 * it is shorter than 6. Otherwise it stores the number for loginSmsAction, shows loading tips
	 * and requests a code; the countdown starts only in onSendSmsCodeSuccess.
	 */
	protected void sendSms() {
		if (tickTime > 0) {
			showTipsDialog(String.format(getString(R.string.acquire_sms_count_down), tickTime));
			return;
		}
		String mobile = mobileEditTextEx2.getEdit().getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			showTipsDialog(getString(R.string.register_account_input_hint));
			return;
		}
		if (mobile.length() < 6) {
			showTipsDialog(getString(R.string.register_tips_account_error));
			return;
		}
		this.mobile = mobile;
		showLoadingTips(R.string.acquire_sms);
		String tempAreaCode = getTempAreaCode();
		BaseLog.i(TAG, String.format("Sending loginToUDB SMS to %s", tempAreaCode + mobile));
		Session.INSTANCE().sendSMSCodeForLoginOrModPwd(tempAreaCode + mobile);

	}

	/**
	 * Greys the button and counts down leftSec seconds, one tick per second; leftSec 45 runs a
	 * 45000 ms timer. On finish the button turns orange again.
	 */
	protected void startResendSmsTimer(int leftSec) {
		sendsmsButton.setText(String.format(getString(R.string.login_btn_resend), leftSec));
		sendsmsButton.setTextColor(getResourceColor(R.color.color_light_gray));
		countDownTimer = new CountDownTimer(leftSec * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the remaining time, so 44999 ms shows 44.
				tickTime = (int) (millisUntilFinished/1000);
				sendsmsButton.setText(String.format(getString(R.string.login_btn_resend), tickTime));
			}

			@Override
			public void onFinish() {
				tickTime = 0;
				sendsmsButton.setText(R.string.login_btn_resend_no_sec);
				sendsmsButton.setTextColor(getResourceColor(R.color.base_orange));
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from AreaCodeActivity changes the area code, and the returned
		// value is shown and used as is.
		if(requestCode == 123123 && resultCode == RESULT_OK){
			String newareacode = data.getStringExtra("AREACODE");
			areaCodeText.setText(newareacode);
			areaCode = newareacode;
		}
	}

	@Override
	public void onBackPressed() {
		
		// Back goes to the application's runDualBackPressedExit instead of the default finish.
		AppSharedObjects.INSTANCE.getApplication().runDualBackPressedExit();
	}

	/**
	 * Leaving the screen (a finished login opens the visitor page) takes the HUD down.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Releases what this screen set up: the countdown, the UDB interceptor (it holds this
	 * activity), pending handler messages and any loading tips still shown. BaseActivity removes
	 * the NotificationCenter observer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (Session.INSTANCE() != null) {
			Session.INSTANCE().setUdbLoginInterceptor(null);
		}
		handler.removeCallbacksAndMessages(null);
		hideHudLoadingTips();
		hideLoadingTips();
	}
}
