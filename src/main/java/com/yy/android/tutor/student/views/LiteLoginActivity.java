/*
 * Login screen with name and password fields that drives Session's login and reacts to its
 * callbacks. onCreate builds the views, pre-fills the saved login name, and subscribes to update
 * commands. The update dialog shows only while no login is running. The login button is enabled
 * only when both fields hold text; it stores the name, clears the saved area code, and calls
 * Session.login. Success opens the main screen. Failure hides the spinner, shows a message for
 * most error kinds, and resets Session's state. onResume replays a finished success or failure
 * state when the screen returns to the front.
 */
package com.yy.android.tutor.student.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.commands.DoUpdateCommand;
import com.edu.base.edubase.helper.TestingHelper;
import com.edu.base.edubase.hiido.UserBehaviorStat;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.VersionChecker;
import com.yy.android.tutor.biz.hiido.HiidoEvent;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.views.BaseLoginActivity;
import com.yy.android.tutor.biz.views.UserAgreementActivity;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.controls.EditTextEx2;
import com.yy.android.tutor.stuonetoone.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LiteLoginActivity extends BaseLoginActivity {
    private static final String TAG = "TLogin:LiteLoginActivity";
    /**
     * Extra key holding a Class. When present, back opens that activity instead of using the app's
     * double-back exit.
     */
    public static final String PARENT_ACTIVITY_CLASS = "liteloginactivity_parent_activity_class";

    protected String mobile = "";
    protected String areaCode = "";
    protected Button loginButton;
    protected EditTextEx2 passwordText;
    protected EditTextEx2 userIdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The path set here is what getPath later reports with each click statistic.
        setPath(getLocalClassName());

        // The subscription is registered against this activity and delivered on the main thread,
        // because its handler shows a dialog.
        RxBus.getDefault()
                .registerOnActivity(DoUpdateCommand.class, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DoUpdateCommand>() {
                    @Override
                    public void call(DoUpdateCommand command) {
                        LoginCallback.LoginState state = Session.INSTANCE().getLoginState();
                        // While a UDB or API login is running, the command is dropped rather than
                        // queued, so no update dialog appears mid-login.
                        if ((state != LoginCallback.LoginState.UDBLogining) && (state != LoginCallback.LoginState.APILogining)) {
                            VersionChecker.INSTANCE.showUpdateDialog(LiteLoginActivity.this,
                                    VersionChecker.INSTANCE.getNewVersionInfo2());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG,
                                "subscribe ArrangedLessonCommand exception.",
                                throwable);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Session.INSTANCE() == null) {
            return;
        }
        // Only the two final states are replayed. A replayed failure goes through onLoginFailed,
        // which resets the state, so it is not replayed on the next resume.
        if(Session.INSTANCE().getLoginState() == LoginCallback.LoginState.LoginSuccess){
            onLoginSuccess();
        }else if(Session.INSTANCE().getLoginState() == LoginCallback.LoginState.LoginFailed){
            // The replayed failure has no original message, so a generic category and text are
            // used.
            onLoginFailed(LoginCallback.ErrorCategory.Other, "登录失败");
        }
    }

    @Override
    public void onBackPressed() {
        // 如果从哪儿跳过来，就返回到哪儿
        Class parentClass = (Class) getIntent().getSerializableExtra(PARENT_ACTIVITY_CLASS);
        if (parentClass != null) {
            startActivity(new Intent(this, parentClass));
            finish();
        } else {
            AppSharedObjects.INSTANCE.getApplication().runDualBackPressedExit();
        }
    }

    protected void initView() {
        setContentView(R.layout.lite_login_activity);

        initControl();
    }


    protected void initControl() {
        View forgotButton = findViewById(R.id.forgot_button);
        // The forgot button is optional in the layout. The login button and both edit fields are
        // used without null checks, so they are required.
        if (null != forgotButton) {
            forgotButton.setOnClickListener(onForgotClickedListener);
        }

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(onLoginClickedListener);
        userIdText = (EditTextEx2) findViewById(R.id.user_name);
        passwordText = (EditTextEx2) findViewById(R.id.password);
        TextWatcher loginEnabler = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only when both fields are non-empty. The watcher sits on both fields.
                loginButton.setEnabled(userIdText.getEdit().getText().length() > 0 && passwordText.getEdit().getText().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The same watcher is added to both fields, so editing either one re-checks both lengths.
        passwordText.getEdit().addTextChangedListener(loginEnabler);
        userIdText.getEdit().addTextChangedListener(loginEnabler);
        String inputName = Session.INSTANCE().getSavedLoginName();

        Session.INSTANCE().getSavedPassHash();
        // Filling in the name fires the watcher, but the password is still empty, so the button
        // stays disabled.
        userIdText.getEdit().setText(inputName);
        logoSwitch();
    }

    protected void logoSwitch() {
        View logo = findViewById(R.id.logoImageView);
        if (logo != null) {
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the logo opens the testing console, if the layout has one.
                    TestingHelper.startTestingConsoleActivity(LiteLoginActivity.this);
                }
            });
        }
    }

    protected void showAgreement() {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        // These extras tell UserAgreementActivity which agreement to show and set its web setting
        // flag to false.
        intent.putExtra("user-agreement-type", "soft.agreement");
        intent.putExtra("web_setting_tag", false);
        startActivity(intent);
    }

    /**
     * 跳到登录页面
     */
    protected void switchTop() {
        Intent intent = new Intent(this, LoginDispatchActivity.class);
        startActivity(intent);
        // Finished after starting, so back from LoginDispatchActivity does not return here.
        finish();
    }

    @Override
    public void onLoginSuccess() {
        BaseLog.i(TAG, "onLoginSuccess");

        // The base class handles success first, and only then does this screen switch to the main
        // activity.
        super.onLoginSuccess();
        switchToMainActivity();
    }

    @Override
    public void onLoginFailed(LoginCallback.ErrorCategory errCategory, String msg) {
        BaseLog.e(TAG, "onLoginFailed: " + errCategory + ",message: " + msg);

        // The spinner is hidden before any dialog. UdbBan and Version failures get no tips dialog
        // here.
        hideHudLoadingTips();
        if ((errCategory!=LoginCallback.ErrorCategory.UdbBan) && (errCategory!=LoginCallback.ErrorCategory.Version)) {
            showTipsDialog(msg);
        }
        // Resetting the state lets the user try again and stops onResume from replaying this
        // failure.
        Session.INSTANCE().resetLoginState();
    }

    @Override
    public void onLoginStepChanged(LoginCallback.LoginStep newStep) {
        BaseLog.i(TAG, "onLoginStepChanged : " + newStep);
        super.onLoginStepChanged(newStep);

        if (newStep == LoginCallback.LoginStep.UDBLogin) {
            // Only the UDBLogin step shows the spinner. A failure or a cancelled verify dialog
            // hides it again.
            showHudLoadingTips(getString(R.string.login_tips_loading));
        }
    }


    @Override
    protected void onVerifyDialogAction(BaseLoginActivity.VerifyAction action) {
        // Only Cancel hides the spinner; other verify actions leave it showing.
        if (action == BaseLoginActivity.VerifyAction.Cancel) {
            hideHudLoadingTips();
        }
    }

    protected View.OnClickListener onLoginClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserBehaviorStat.click(HiidoEvent.LOGINPAGE_LOGIN.eventId(), getPath());

            String inputName = getUserName();
            // The password has its blanks removed, while the name is only trimmed.
            String pass = StringUtils.replaceBlank(getPassword());
            String savedName = Session.INSTANCE().getSavedLoginName();
            // For example, if the name "abc" matches the saved name and the password is left
            // blank, the saved hash is sent. Otherwise passhash stays null.
            String passhash = null;
            // 未输入密码且用户名未变时，使用保存的密码哈希
            if (StringUtils.isEmpty(pass) && StringUtils.areEqual(inputName, savedName)) {
                passhash = Session.INSTANCE().getSavedPassHash();
            }
            // The name is saved and the area code cleared before the login starts, so both persist
            // even if the login fails.
            SharedConfig.getInstance().putString("STUDENT_LOGIN_NAME_PREF_KEY", inputName);
            SharedConfig.getInstance().putString("STUDENT_AREA_CODE_PREF_KEY", "");
            Session.INSTANCE().login(inputName, pass, passhash);
        }
    };

    protected View.OnClickListener onForgotClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserBehaviorStat.click(HiidoEvent.LOGINPAGE_FORGOT.eventId(), getPath());

            CommonHelper.startFindPasswordActivity(LiteLoginActivity.this);
        }
    };

    private String getPassword() {
        return passwordText.getEdit().getText().toString().trim();
    }

    private String getUserName() {
        return userIdText.getEdit().getText().toString().trim();
    }

}
