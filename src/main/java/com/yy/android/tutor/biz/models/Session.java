/*
 * Manages the app's login session as a two-stage login. The EduAccount SDK first checks a
 * password, uid credential or SMS code and sends back a token through EduAccountHandler. Then
 * loginApiServer trades that uid and token with UserService for a User and a session id. Progress
 * and failures go out through the LoginCallback observer, while mLoginState, mPassport, token,
 * mUser and mId carry the session between these asynchronous steps. A successful API login saves
 * the user, starts a keep-alive timer and fetches business configs, and logout tears them down.
 * Separately, init and network callbacks run an SNTP time sync that feeds the server-time getters.
 */
package com.yy.android.tutor.biz.models;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.edu.base.base.utils.SntpClient;
import com.edu.base.base.utils.TutorTimer;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.callbacks.LoginCallback.LoginState;
import com.edu.base.edubase.callbacks.LoginCallback.LoginStep;
import com.edu.base.edubase.constant.ServerCategory;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.helper.TestingHelper;
import com.edu.base.edubase.hiido.LoginResultStat;
import com.edu.base.edubase.hiido.TimeSyncResultStat;
import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.interfaces.ISession;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.ApiError;
import com.edu.base.edubase.models.ApiHttpError;
import com.edu.base.edubase.models.BizConfigs;
import com.edu.base.edubase.models.ConversationInfo;
import com.edu.base.edubase.models.DataReporter;
import com.edu.base.edubase.models.KeepAliveInfo;
import com.edu.base.edubase.models.KickoffEvent;
import com.edu.base.edubase.models.Passport;
import com.edu.base.edubase.models.Response;
import com.edu.base.edubase.models.Role;
import com.edu.base.edubase.models.ServerConfig;
import com.edu.base.edubase.models.SessionUser;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.models.User;
import com.edu.base.edubase.notification.NotificationCenter;
import com.edu.base.edubase.oss.OSSWrapper;
import com.edu.base.edubase.services.UserService;
import com.edu.base.edubase.utils.BS2Helper;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.NetworkHelper;
import com.edu.eduaccount.Constants.EDUACCOUNT_ERROR_CODE;
import com.edu.eduaccount.Constants.EDUACCOUNT_RETURN_CODE;
import com.edu.eduaccount.EduAccount;
import com.edu.eduaccount.IEduAccountHandler;
import com.edu.eduaccount.model.EduAccountLoginResult;
import com.edu.eduaccount.utils.ShaUtils;
import com.yy.android.hydra.Hydra;
import com.yy.android.hydra.HydraDebug;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.util.ModelAccessor;
import com.yy.android.tutor.stuonetoone.R;

import java.net.URI;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class Session implements IManager, ISession {
    private static final String TAG = "TLogin:Session";
    private static final int UDBBAN_CODE = 1000004;
    private static final String UDB_TOKEN_APP_ID = "5060";
    /**
     * Preference keys under which saveLoggedUser stores the uid, login name and password hash, and
     * from which the getSaved* methods read them back.
     */
    private static final String UID_PREF_KEY = "uid_pref_key";
    private static final String USER_NAME_PREF_KEY = "user_name_pref_key";
    private static final String PASSWORD_HASH_PREF_KEY = "password_hash_pref_key";
    /**
     * Uid from the latest API login response; it is set before the role check, so a user rejected
     * for role still updates it.
     */
    private long lastUid;
    /**
     * Current conversation; conversationId and inWhiteboard derive the keep-alive fields from it
     * and treat null as no conversation.
     */
    private ConversationInfo mConversationInfo;
    /**
     * Observer proxy from NotificationCenter; login step changes, successes and failures are all
     * reported through it.
     */
    private final LoginCallback mCallback;
    /**
     * Server session id; it is set only when an API login succeeds with an accepted role, and
     * isLogin is true exactly when it is non-empty.
     */
    private String mId;
    private TutorTimer mKeepAliveTimer;
    private EduAccount eduAccount;
    /**
     * Holds the result of the last SNTP exchange; getCurrentServerTimeMillis prefers it once
     * isSynced is true.
     */
    private final SntpClient mSntpClient = new SntpClient();
    private final LoginResultStat mLoginResultStat = new LoginResultStat();
    /**
     * Login name, pass hash and, after the account step, uid of the login in progress; logout sets
     * it to null, which an in-flight API login checks so it can undo itself.
     */
    private Passport mPassport;
    private Subscription mTimeSyncSubscription = null;
    /**
     * Wall-clock millis of the last setGetSmsCodeTime call; 0 until then.
     */
    private long getSmsCodeTime = 0;
    /**
     * API login timeouts retried so far in a row; reset to 0 after a response or after a failure
     * that is not retried.
     */
    private int mRetryLoginApiTimes = 0;
    /**
     * True while a UserService.login request is outstanding; it blocks a second API login and
     * background relogin until the request ends.
     */
    private boolean mbLoginingApi = false;
    private Subscription mHookReportSubscription;
    private Subscription mPushReplaySubscription;
    private boolean mPaid = false;
    private LoginState mLoginState;
    /**
     * Token from the last successful account login; loginApiServer sends it to the API server with
     * the uid.
     */
    private String token;
    private User mUser;
    /**
     * At most one interceptor is held; it sees each account login result before the default
     * handling.
     */
    private InterceptorUDBLogin udbLoginInterceptor = null;

    /**
     * Replaces any interceptor already set.
     */
    public void setUdbLoginInterceptor(InterceptorUDBLogin ilogin) {
        udbLoginInterceptor = ilogin;
    }

    /**
     * Clears only when the same instance is passed, so a late remove by an old holder cannot drop
     * a newer interceptor.
     */
    public void removeUdbLoginInterceptor(InterceptorUDBLogin ilogin) {
        if (ilogin == udbLoginInterceptor) {
            udbLoginInterceptor = null;
        }
    }

    /**
     * Hook that gets the first look at account login results in EduAccountHandler.onLogin.
     */
    public interface InterceptorUDBLogin {
        // return true if the result is handled here and goes no further
        boolean ProcessUDBLoginResult(EduAccountLoginResult result);
    }

    /**
     * Starts logged out; the callback proxy and the shared EduAccount are fetched once and kept
     * for the object's lifetime.
     */
    public Session() {
        mLoginState = LoginState.UnLogin;
        mCallback = NotificationCenter.INSTANCE.getObserver(LoginCallback.class);
        eduAccount = EduAccount.shareInstance();
    }

    /**
     * Returns the instance held by AppSharedObjects rather than a static field here, so every
     * caller shares the session that object owns.
     */
    public static Session INSTANCE() {
        return AppSharedObjects.INSTANCE.getSession();
    }

    @Override
    public void init() {

        // for testing only
        if (TestingHelper.getPreferredConfigEnv() != ServerConfig.Env.Production) {
            HydraDebug.setTestTag("K12KickOffTest");
        }
        // The current server config may name the test env's account server and a time server.
        ServerConfig config = BaseSharedObjects.INSTANCE.getCurrentConfig();
        String[] accountUrls = config.getServersBaseUrl(ServerCategory.Account);
        if (accountUrls.length > 0) {
            // Only the first configured account base URL is used; an empty array skips the
            // override.
            eduAccount.setTestUrl(accountUrls[0]);
        }
        String[] timeUrls = config.getServersBaseUrl(ServerCategory.Time);
        if (timeUrls.length > 0) {
            // URI.create throws IllegalArgumentException on a malformed URL, and getPort returns
            // -1 when the URL names no port; host and port go straight into the SNTP override.
            URI timeServer = URI.create(timeUrls[0]);
            SntpClient.setServerOverride(timeServer.getHost(), timeServer.getPort());
        }
        // Gives the SDK a new EduAccountHandler, whose methods receive the login, SMS-code and
        // kick-off results; the last argument is true outside production.
        eduAccount.init(AppSharedObjects.INSTANCE.getApplication(),
                "k12tutor1v1And",
                new EduAccountHandler(),
                BaseLog.getLogFilePath(),
                TestingHelper.getPreferredConfigEnv() != ServerConfig.Env.Production);

        // 取消之前可能存在的HookReport的订阅
        CommonHelper.releaseSubscription(mHookReportSubscription);

        // 取消之前可能存在的PushReplay的订阅
        CommonHelper.releaseSubscription(mPushReplaySubscription);

        // Both steps run only when SharedConfig.isAgreeConceal is true; onNetworkConnected applies
        // the same test, and getBizConfigs also runs after each successful API login.
        if (SharedConfig.getInstance().isAgreeConceal()) {
            // 启动Ntp时间同步
            startNtpTimeSync();

            // 获取业务配置
            getBizConfigs();
        }

    }

    @Override
    public void unInit() {
        // 取消之前可能存在的HookReport的订阅
        CommonHelper.releaseSubscription(mHookReportSubscription);
        // Unlike init, this also nulls each field after release, so no reference to a finished
        // subscription is kept.
        mHookReportSubscription = null;

        // 取消之前可能存在的PushReplay的订阅
        CommonHelper.releaseSubscription(mPushReplaySubscription);
        mPushReplaySubscription = null;

        // Unsubscribing drops the time sync result if the server loop is still running on its
        // thread.
        CommonHelper.releaseSubscription(mTimeSyncSubscription);
        mTimeSyncSubscription = null;
    }

    /**
     * Receives the EduAccount SDK callbacks and turns them into LoginCallback events and the API
     * login step.
     */
    private class EduAccountHandler implements IEduAccountHandler {
        EduAccountHandler() {

        }

        @Override
        public void onGetSmsCode(EDUACCOUNT_ERROR_CODE error_code) {

            // Maps each SDK error code to a user-facing message; SUCCESS goes to
            // onSendSmsCodeSuccess, and every other code, including codes without a case, goes to
            // onSendSmsCodeFailed with the code's numeric value.
            switch (error_code) {
                case SUCCESS:
                    mCallback.onSendSmsCodeSuccess(error_code.getValue(), "验证码发送成功");
                    break;
                case FAILED:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "手机号格式错误，请重新输入");
                    break;
                case EXCEEDMAX:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "验证码发送次数过多，请联系我们");
                    break;
                case ACCOUNTNOTEXIST:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "手机号未注册，请联系我们预约试听");
                    break;
                case SENDSMSCODEFAILED:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "验证码发送失败");
                    break;
                case SYS_ERR:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "系统繁忙，请稍后重试");
                    break;
                case NETERROR:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "网络异常，请更换网络重试");
                    break;
                case TIMEOUT:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "没有网络，请更换网络重试");
                    break;
                default:
                    mCallback.onSendSmsCodeFailed(error_code.getValue(), "验证码发送失败!");
                    break;

            }

        }

        @Override
        public void onStatus(int status) {

        }

        @Override
        public void onRecoverPassword(EDUACCOUNT_ERROR_CODE error_code) {

        }

        @Override
        public void onGetRegisterEmailVerifyCode(EDUACCOUNT_ERROR_CODE error_code) {

        }

        @Override
        public void onRegisterEmailAccount(EduAccountLoginResult eduAccountLoginResult) {

        }

        @Override
        public void onKickedOff() {
            // Forwards a server kick-off to the app-wide handler as a KickoffEvent with code 400
            // and an empty message.
            AppSharedObjects.INSTANCE.onKickOff(new KickoffEvent(400, ""));
        }

        @Override
        public void onLogin(EduAccountLoginResult result) {


            // An interceptor that returns true consumes the result: no token is stored, and no API
            // login or failure report follows.
            if (udbLoginInterceptor != null && udbLoginInterceptor.ProcessUDBLoginResult(result)) {
                return;
            }

            if (result.errCode == EDUACCOUNT_ERROR_CODE.SUCCESS) {
                // The token must be stored before loginUid, because loginApiServer reads it
                // through getUDBTokenB and getUDBToken.
                token = result.token;
                BaseLog.i(TAG, " onMyInfo");
                loginUid(result.uid);
            } else {

                BaseLog.e(TAG, String.format("onLoginUDBFailed code=%d, des: %s", result.errCode.getValue(), result.msg));

                // Default message; codes without a case below keep it.
                String errorMessage = "登录失败";

                switch (result.errCode) {
                    case SUCCESS:
                        errorMessage = "登录成功";
                        break;
                    case FAILED:
                        errorMessage = "登录失败";
                        break;
                    case EXCEEDMAX:
                        errorMessage = "登录失败次数过多，请联系我们";
                        break;
                    case ACCOUNTNOTEXIST:
                        errorMessage = "手机号未注册，请联系我们预约试听";
                        break;
                    case SYS_ERR:
                        errorMessage = "系统繁忙，请稍后重试";
                        break;
                    case NETERROR:
                        errorMessage = "网络异常，请更换网络重试";
                        break;
                    case NOTALLOW:
                        errorMessage = "不允许登录";
                        break;
                    case TIMEOUT:
                        errorMessage = "没有网络，请更换网络重试";
                        break;
                }

                // The stat code is the numeric error code as a decimal string; for example, a code
                // value of 3 becomes "3".
                LoginResultStat.StatData statData =
                    new LoginResultStat.StatData(String.format("%d", result.errCode.getValue()),
                        getLoginName(),
                        errorMessage);

                // onLoginFailed sets LoginFailed and reports the stat before the failure log is
                // uploaded below.
                onLoginFailed(LoginCallback.ErrorCategory.Other, errorMessage, statData);

                String errMsg = String.format("onLoginUDBFailed Result Code:%d errorMsg:", result.errCode.getValue()) + statData.errorMessage;
                AppLogUploadManager.shareInstance().genearteUDBLoginLog(errMsg, 0L, 1);

            }
        }

        @Override
        public void onLogout(EDUACCOUNT_ERROR_CODE error_code) {

        }

        /**
         * Moves on to the API step with the uid the SDK returned, unless a session id already
         * exists.
         */
        void loginUid(long uid) {

            BaseLog.i(TAG, String.format("loginUid, uid: %d", uid));
            final boolean isLogin = isLogin();

            if (!isLogin) {
                mPassport.setUid(uid);

                // The account-login log is uploaded only when no API login is already in flight.
                if (!mbLoginingApi) {
                    AppLogUploadManager.shareInstance().genearteUDBLoginLog(null, uid, 0);
                }

                loginApiServer(false);
            } else {
                BaseLog.w(TAG, "loginUid, Already");
            }
        }
    }

    @Override
    public void login(String username, String password, String passHash) {
        // Logs only the lengths of the password and pass hash, never their contents.
        Log.i(TAG,
            String.format("Login with username: %s, Password: %dchars, PassHash: %dchars",
            username,
            (password == null ? 0 : password.length()),
            (passHash == null ? 0 : passHash.length())));

        // State and the Begin and Validation steps are set before any check, so each early return
        // below has to move the state to LoginFailed itself.
        this.mLoginState = LoginState.UDBLogining;
        mCallback.onLoginStepChanged(LoginStep.Begin);

        mCallback.onLoginStepChanged(LoginStep.Validation);

        // A plaintext password wins: its hash replaces any passHash argument, so passHash matters
        // only when the password is empty, as with a saved hash.
        if (!TextUtils.isEmpty(password)) {
            passHash = eduAccount.getHashPassword(password);
        }

        // The username is checked before the hash; both failures also clear the saved pass hash,
        // while the no-network failure below does not.
        if (TextUtils.isEmpty(username)) {
            onLoginFailed(LoginCallback.ErrorCategory.Passport,
                AppSharedObjects.INSTANCE.getString(R.string.wrong_passport),
                null);
            clearSavedPassHash();
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        if (TextUtils.isEmpty(passHash)) {
            onLoginFailed(LoginCallback.ErrorCategory.Password,
                AppSharedObjects.INSTANCE.getString(R.string.wrong_password),
                null);
            clearSavedPassHash();
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        // The passport is created before the network check, so a login that fails for lack of
        // network still leaves it as the current passport.
        mPassport = new Passport(username, passHash);

        final byte netType = NetworkHelper.getNetType(AppSharedObjects.INSTANCE.getApplication());
        // Only net types 0 and 1 count as online here; any other value ends the login.
        final boolean networkOnline = (netType == 1 || netType == 0);
        if (!networkOnline) {

            onLoginFailed(LoginCallback.ErrorCategory.Passport,
                AppSharedObjects.INSTANCE.getString(R.string.no_network_now),
                null);
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        // Stats start only after validation and the network check pass; pass mode is true when a
        // plaintext password was given.
        mLoginResultStat.setBegin();
        mLoginResultStat.setPassMode(TextUtils.isEmpty(password) == false);
        mCallback.onLoginStepChanged(LoginStep.UDBLogin);

        AppLogUploadManager.shareInstance().setLoginStartTime();
        // Sends the bytes ShaUtils.getPasswdSha1 derives from the pass hash, decoded as a String
        // in the platform default charset; the outcome arrives later in EduAccountHandler.onLogin.
        this.eduAccount.loginWithPwd(username, new String(ShaUtils.getPasswdSha1(passHash)));
    }

    /** 访客注销 */
    public void visitorLogout() {
        // Tears down the heartbeat, API session, account SDK and Hydra login, but unlike logout it
        // does not notify AppSharedObjects or reset the passport, session id and paid flag.
        stopHeartbeat();
        logoutApiServer();
        eduAccount.logout();
        Hydra.getInstance().logout();
        mLoginState = LoginState.UnLogin;
    }

    /** 用户注销 */
    @Override
    public void logout(String source) {
        // Nothing to undo when no passport is held and no login succeeded; a failed attempt that
        // still holds a passport passes this test.
        if (null == mPassport && mLoginState != LoginState.LoginSuccess) {
            return;
        }
        BaseLog.i(TAG, "Logout from source : " + source);
        // Clearing the passport first lets an API login still in flight see null in its success
        // handler and log itself out.
        mPassport = null;
        stopHeartbeat();
        // logoutApiServer clears mUser and sends a request only while a user is held, so repeated
        // logouts send a single request.
        logoutApiServer();
        AppSharedObjects.INSTANCE.onLogout();
        eduAccount.logout();
        Hydra.getInstance().logout();

        mUser = null;
        mId = null;
        mPaid = false;
        mLoginState = LoginState.UnLogin;
    }

    @Override
    public void register(String areaCode, String mobile, String smsCode) {
    }

    @Override
    public void sendSMSCodeForLoginOrModPwd(String mobile) {
        // The result comes back asynchronously in EduAccountHandler.onGetSmsCode.
        this.eduAccount.getSMSCode(mobile);
    }

    @Override
    public void sendSMSCodeForRegOrLogin(String mobile) {
    }

    @Override
    public void refreshPicCode(String areaCode) {
    }

    @Override
    public void verifyPicCode(String areaCode, String mobile, String picCode) {
    }

    @Override
    public void verifyToken(String appId, String source, String token) {
    }

    @Override
    public void loginWithCredit(String areaCode, String mobile, String credit) {
        // Credit login uses areaCode as the passport's login name and mobile as a numeric uid;
        // failures here go to onCreditLoginFailed with -1 and, unlike onLoginFailed, report no
        // login stat.
        BaseLog.i(TAG, String.format("Login with username: %s, uid: %s, credit: %dchars", areaCode, mobile,
                (credit == null ? 0 : credit.length())));

        this.mLoginState = LoginState.UDBLogining;
        mCallback.onLoginStepChanged(LoginStep.Begin);

        mCallback.onLoginStepChanged(LoginStep.Validation);

        if (TextUtils.isEmpty(mobile)) {
            // An empty uid clears the saved uid, and an empty credit calls clearSavedCredit for
            // this uid.
            clearSavedUid();
            mCallback.onCreditLoginFailed(-1,
                    AppSharedObjects.INSTANCE.getString(R.string.wrong_uid));
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        if (TextUtils.isEmpty(credit)) {
            clearSavedCredit(mobile);
            mCallback.onCreditLoginFailed(-1,
                    AppSharedObjects.INSTANCE.getString(R.string.wrong_credit));
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        mPassport = new Passport(areaCode, credit);

        final byte netType = NetworkHelper.getNetType(AppSharedObjects.INSTANCE.getApplication());
        final boolean networkOnline = (netType == 1 || netType == 0);
        if (!networkOnline) {
            mCallback.onCreditLoginFailed(-1,
                    AppSharedObjects.INSTANCE.getString(R.string.no_network_now));
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        // Long.parseLong throws NumberFormatException if mobile is not a decimal long, such as
        // "abc"; a non-SUCCESS return code from the SDK is reported as a wrong uid.
        EDUACCOUNT_RETURN_CODE code = this.eduAccount.loginWithUid(Long.parseLong(mobile));
        if (code != EDUACCOUNT_RETURN_CODE.SUCCESS) {
            mCallback.onCreditLoginFailed(-1,
                    AppSharedObjects.INSTANCE.getString(R.string.wrong_uid));
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        // Stats start after the SDK has taken the request; the account result then arrives in
        // EduAccountHandler.onLogin, as with password login.
        mLoginResultStat.setBegin();
        mLoginResultStat.setPassMode(false);
        mCallback.onLoginStepChanged(LoginStep.UDBLogin);
        AppLogUploadManager.shareInstance().setLoginStartTime();
    }

    @Override
    public void loginWithSMSCode(String mobile, String smsCode) {
        BaseLog.i(TAG, String.format("Login with mobile: %s, smscode: %dchars", mobile,
                (smsCode == null ? 0 : smsCode.length())));

        this.mLoginState = LoginState.UDBLogining;
        mCallback.onLoginStepChanged(LoginStep.Begin);

        mCallback.onLoginStepChanged(LoginStep.Validation);

        // Input errors go to onCreditLoginFailed, while the network and SDK failures below use
        // onLoginFailed with the Passport category.
        if (TextUtils.isEmpty(mobile)) {
            mCallback.onCreditLoginFailed(-1,
                    AppSharedObjects.INSTANCE.getString(R.string.wrong_mobile));
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            mCallback.onCreditLoginFailed(-1,
                    AppSharedObjects.INSTANCE.getString(R.string.empty_sms_code));
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        // No pass hash is kept for SMS login, so saveLoggedUser later stores only the login name,
        // plus the uid for a student.
        mPassport = new Passport(mobile, null);

        final byte netType = NetworkHelper.getNetType(AppSharedObjects.INSTANCE.getApplication());
        final boolean networkOnline = (netType == 1 || netType == 0);
        if (!networkOnline) {
            onLoginFailed(LoginCallback.ErrorCategory.Passport,
                    AppSharedObjects.INSTANCE.getString(R.string.no_network_now),
                    null);
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        // A non-SUCCESS return ends the attempt here; otherwise the outcome arrives in
        // EduAccountHandler.onLogin.
        EDUACCOUNT_RETURN_CODE code =  this.eduAccount.loginWithSms(mobile, smsCode, true);
        if (code != EDUACCOUNT_RETURN_CODE.SUCCESS) {
            onLoginFailed(LoginCallback.ErrorCategory.Passport,
                    AppSharedObjects.INSTANCE.getString(R.string.invalid_unk_record),
                    null);
            this.mLoginState = LoginState.LoginFailed;
            return;
        }

        mLoginResultStat.setBegin();
        mLoginResultStat.setPassMode(false);
        mCallback.onLoginStepChanged(LoginStep.UDBLogin);
        AppLogUploadManager.shareInstance().setLoginStartTime();
    }


    @Override
    public long lastUid() {
        // Keeps the last API login's uid after logout; nothing here resets it.
        return lastUid;
    }

    /**
     * 用户登录Api中间件
     */
    @Override
    public void loginApiServer(final boolean reLogin) {
        // Without a passport there is no uid to send, so the session is logged out instead; logout
        // itself returns early unless the state is LoginSuccess.
        if (mPassport == null) {
            logout("loginApi");
            return;
        }
        // Only one UserService.login may be outstanding; a second call returns without touching
        // state or callbacks.
        if (mbLoginingApi) {
            BaseLog.i(TAG, "loginApiServer returned because of mbLoginingApi");
            return;
        }
        BaseLog.i(TAG, "LoginApiServer, myUid: " + mPassport.getUid() + ", loginName: " + mPassport.getLoginName());
        mCallback.onLoginStepChanged(LoginStep.ApiLogin);
        // Null and empty tokens fail the same way, with the Token category; the byte form is
        // checked, but the String form is what gets sent.
        final byte[] udbToken = getUDBTokenB();
        if (udbToken == null) {
            BaseLog.e(TAG, "LoginApiServer, failure, token is null");
            onLoginFailed(LoginCallback.ErrorCategory.Token,
                    AppSharedObjects.INSTANCE.getString(R.string.wrong_token),
                    null);
            this.mLoginState = LoginState.LoginFailed;
            return;
        } else if (udbToken.length == 0) {
            BaseLog.e(TAG, "LoginApiServer, failure, token length is zero");
            onLoginFailed(LoginCallback.ErrorCategory.Token,
                    AppSharedObjects.INSTANCE.getString(R.string.wrong_token),
                    null);
            this.mLoginState = LoginState.LoginFailed;
            return;
        }
        // The flag is set only after every check has passed, and both handlers clear it first, so
        // a retry from the error handler is not blocked by this guard.
        mbLoginingApi = true;
        this.mLoginState = LoginState.APILogining;
        AppLogUploadManager.shareInstance().setLoginStartTime();

        // Responses are observed on the Android main thread, where the handlers below update the
        // shared fields and fire callbacks.
        UserService.login(mPassport.getUid(), getUDBToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SessionUser>() {
                    @Override
                    public void call(SessionUser sessionUser) {
                        mbLoginingApi = false;
                        // mUser is assigned before the passport check so that logoutApiServer,
                        // which returns early on a null user, still sends the logout request.
                        mUser = sessionUser.user;

                        lastUid = mUser.getUid();

                        if (mPassport == null) {
                            // 登录过程中执行了log out
                            BaseLog.e(TAG, "LoginApiServer, failure, Already logout.");
                            AppLogUploadManager.shareInstance().generateAPILoginLog("LoginApiServer, failure, Already logout.", 0,
                                    mRetryLoginApiTimes);
                            logoutApiServer();
                            return;
                        }

                        // Only Student and Anonymous roles go on; the session id, and with it
                        // isLogin, is set only on this branch.
                        final boolean isRoleMatch = isRoleMatchTerminal(mUser.getRole());
                        String errMsg;
                        if (isRoleMatch) {
                            // mId must be set here before startHeartbeat runs further down,
                            // because startHeartbeat will not start with an empty session id.
                            mId = sessionUser.sessionId;
                            errMsg = String.format("Login success, sid: %s", mId);
                            BaseLog.i(TAG, errMsg);

                            // The order is stat, app-wide onLogin, Done step, success callback,
                            // then LoginSuccess state, so a listener that reads getLoginState
                            // inside onLoginSuccess still sees APILogining.
                            mLoginResultStat.reportSuccess(
                                    new LoginResultStat.StatData("0", mPassport.getLoginName(), ""));
                            AppSharedObjects.INSTANCE.onLogin();
                            mCallback.onLoginStepChanged(LoginStep.Done);
                            mCallback.onLoginSuccess();
                            mLoginState = LoginState.LoginSuccess;

                            // 保存登录的用户
                            saveLoggedUser();

                            // 启动心跳消息
                            startHeartbeat();

                            // 获取业务配置
                            getBizConfigs();

                            // 记录最后一次登录的uid
                            TestingHelper.setLastLoginedUid(mUser.getUid());
                        } else {
                            errMsg = "role and terminal not match. user role: " + mUser.getRole().getDesc();
                            BaseLog.e(TAG, errMsg);
                            // The role's hint text travels in an IllegalAccessError so
                            // onApiServerError can tell it apart and report the role-mismatch
                            // code; its logout resets the state to UnLogin, so the next line is
                            // what leaves LoginFailed.
                            onApiServerError(new IllegalAccessError(getHintMsg(mUser.getRole())));
                            mLoginState = LoginState.LoginFailed;
                        }
                        // Runs for both branches; errMsg holds either the success line or the
                        // role-mismatch text.
                        AppLogUploadManager.shareInstance().generateAPILoginLog(errMsg, 0,
                                mRetryLoginApiTimes);
                        mRetryLoginApiTimes = 0;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // When reLogin is true nothing past the upload runs: no retry, failure
                        // callback or state change follows, and the retry count is left as it was.
                        mbLoginingApi = false;
                        BaseLog.e(TAG, "Login error, reLogin: " + reLogin, throwable);
                        AppLogUploadManager.shareInstance().generateAPILoginLog(throwable.getLocalizedMessage(),
                                1,
                                mRetryLoginApiTimes);
                        if (!reLogin) {
                            // Api超时时最多重试三次
                            if (throwable != null && (throwable instanceof ApiHttpError)) {
                                ApiHttpError e = (ApiHttpError) throwable;
                                // Only timeouts are retried, and only while a passport remains.
                                // Counts 0, 1 and 2 pass, so three retries follow the first
                                // attempt, and a fourth timeout falls through to onApiServerError
                                // with the count at 3.
                                if (mRetryLoginApiTimes < 3 && e.isTimeOut() && mPassport != null) {
                                    BaseLog.i(TAG, "Try to login api again:" + mRetryLoginApiTimes);
                                    mRetryLoginApiTimes++;
                                    loginApiServer(false);
                                    return;
                                }
                            }
                            mRetryLoginApiTimes = 0;
                            // 不是Api超时，直接做处理
                            try {
                                // onApiServerError reports the failure and calls logout, which can
                                // set UnLogin; the assignment after it then leaves LoginFailed,
                                // and any exception thrown on the way is caught here.
                                onApiServerError(throwable);
                                mLoginState = LoginState.LoginFailed;
                            } catch (Throwable e) {
                                BaseLog.e(TAG, "attempt to deal with rx error but failed", e);
                            }
                        }
                    }
                });
    }

    private void getBizConfigs() {
        // retry(3) resubscribes up to three more times after an error before the error handler
        // logs it; results are handled on the main thread.
        MiscManager.getInstance().getBizConfigsAsync().retry(3)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BizConfigs>() {
            @Override
            public void call(BizConfigs bizConfigs) {
                // OSS init runs only after the configs are stored; its endpoint is read back
                // through BaseModelHelper.getBizConfigs, and its authorization URL is built from
                // the current server config's default base URL.
                MiscManager.getInstance().setBizConfigs(bizConfigs);

                // 业务配置返回，开始初始化OSS
                OSSWrapper ossWrapper = OSSWrapper.getInstance();
                ossWrapper.init(AppSharedObjects.INSTANCE.getApplication().getApplicationContext(),
                    BaseModelHelper.getBizConfigs().getEndPointWithHttps(),
                    BaseSharedObjects.INSTANCE.getCurrentConfig().getDefaultServersBaseUrl() + "/api/v2/misc/aliyun-oss-authorization-data",
                    15000, 15000, 5, 2);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                BaseLog.e(TAG, "Got BizConfigs fail: ", throwable);
            }
        });
    }

    private void logoutApiServer() {
        // Returns early when no user is held, so repeated calls send one request; mUser is cleared
        // before the request, and the outcome only reaches the log.
        if (mUser == null) {
            return;
        }
        mUser = null;
        // Not observed on the main thread; both handlers only log.
        UserService.logout()
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        BaseLog.i(TAG, "logout api server success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.i(TAG, "logout api server failed", throwable);
                    }
                });
    }

    private void onApiServerError(Throwable throwable) {
        // Reports Done before the failure so the step sequence closes, then picks the message and
        // stat code by error type, and ends with logout.
        mCallback.onLoginStepChanged(LoginStep.Done);
        String errorMessage;
        LoginResultStat.StatData statData;
        String stackInfo = Log.getStackTraceString(throwable);
        LoginCallback.ErrorCategory category = LoginCallback.ErrorCategory.Other;
        // ApiHttpError uses the server's hint and error code, with the Version category when the
        // code equals AppVersionUnusable. IllegalAccessError carries the role hint, and anything
        // else gets a generic server-failure message with the UndefineError code. The stack trace
        // is the stat's third field in each case.
        if (throwable instanceof ApiHttpError) {
            final ApiHttpError e = (ApiHttpError) throwable;
            errorMessage = e.getErrorHint();
            statData = new LoginResultStat.StatData(String.valueOf(e.getErrorCode()), getLoginName(), stackInfo);
            if (e.getErrorCode() == ApiError.AppVersionUnusable.getCode()) {
                category = LoginCallback.ErrorCategory.Version;
            }
        } else if (throwable instanceof IllegalAccessError) {
            errorMessage = throwable.getMessage();
            statData = new LoginResultStat.StatData(String.valueOf(ApiError.UnmatchRoleTerminal.getCode()), getLoginName(), stackInfo);
        } else {
            errorMessage = AppSharedObjects.INSTANCE.getString(R.string.login_web_server_failed);
            statData = new LoginResultStat.StatData(String.valueOf(ApiError.UndefineError.getCode()), getLoginName(), stackInfo);
        }
        onLoginFailed(category, errorMessage, statData);
        logout("apiServerError");
    }

    private void onLoginFailed(LoginCallback.ErrorCategory category, String hintMessage, LoginResultStat.StatData statData) {
        BaseLog.e(TAG, "Login failed, HintMsg = " + hintMessage);
        mLoginState = LoginState.LoginFailed;
        mCallback.onLoginFailed(category, hintMessage);
        // reportFailure is called even with null stat data; only non-null data is also posted
        // through DataReporter, and that post's result is only logged.
        mLoginResultStat.reportFailure(statData);
        if (statData != null) {
            DataReporter.errorReporter(statData.toString()).post(AppSharedObjects.INSTANCE.getApplication())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            BaseLog.i(TAG, "onLoginFailed,Report log success");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            BaseLog.e(TAG, "onLoginFailed,Report log fail", throwable);
                        }
                    });
        }
    }

    /**
     * Checked right after the API login response; false sends the user through onApiServerError
     * and logout.
     */
    private boolean isRoleMatchTerminal(Role role) {
        // 只允许学生和匿名用户登录
        return role == Role.Student || role == Role.Anonymous;
    }

    private String getHintMsg(Role role) {

        // Roles without a case, such as Anonymous, fall back to the teacher message; Student has
        // its own text, though the API login never sends it here because that role is accepted.
        switch (role) {
            case Teacher:
                return AppSharedObjects.INSTANCE.getString(R.string.unmatch_role_terminal_teacher);
            case Student:
                return AppSharedObjects.INSTANCE.getString(R.string.unmatch_role_terminal_student);
            case Support:
                return AppSharedObjects.INSTANCE.getString(R.string.unmatch_role_terminal_support);
            case Consultant:
                return AppSharedObjects.INSTANCE.getString(R.string.unmatch_role_terminal_consultant);
            case Parent:
                return AppSharedObjects.INSTANCE.getString(R.string.unmatch_role_terminal_parents);
        }
        return AppSharedObjects.INSTANCE.getString(R.string.unmatch_role_terminal_teacher);
    }

    private TutorTimer.TutorTimeoutCallback getTutorTimeoutCallback() {
        // Each tick sends one keepAlive with the current whiteboard flag, conversation id and
        // device state; success is ignored and errors are only logged.
        return new TutorTimer.TutorTimeoutCallback() {
            @Override
            public void onTimeout() {
                UserService.keepAlive(inWhiteboard(), conversationId(), getKeepAliveInfo())
                        .subscribe(new Action1<Response>() {
                            @Override
                            public void call(Response response) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                BaseLog.e(TAG, "heartbeat error", throwable);
                            }
                        });
            }
        };
    }

    private void startHeartbeat() {
        // The heartbeat needs both a network and a session id; if either is missing, any running
        // timer is stopped rather than left ticking.
        if (NetworkHelper.isDisconnected(AppSharedObjects.INSTANCE.getApplication())) {
            BaseLog.w(TAG, "Network is disconnected, stop heartbeat");
            stopHeartbeat();
            return;
        }

        if (TextUtils.isEmpty(mId)) {
            BaseLog.i(TAG, "Session id is null, stop heartbeat");
            stopHeartbeat();
            return;
        }

        // The timer and its callback are created once and reused across logins; stopHeartbeat
        // stops the timer without discarding it.
        if (mKeepAliveTimer == null) {
            mKeepAliveTimer = new TutorTimer();
            mKeepAliveTimer.setTimeoutCallback(getTutorTimeoutCallback());
        }

        // isStarted prevents a second start, for example when the network returns mid-session; the
        // timer gets 1000 and getHeartbeatIntervalMillis from the business configs.
        if (!mKeepAliveTimer.isStarted()) {
            mKeepAliveTimer.start(1000, ModelAccessor.getBizConfigs().getHeartbeatIntervalMillis());
        }
    }

    private void stopHeartbeat() {
        if (mKeepAliveTimer != null) {
            mKeepAliveTimer.stop();
        }
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public LoginState getLoginState() {
        return this.mLoginState;
    }

    @Override
    public String getLoginName() {
        // Returns an empty string rather than null when no passport exists.
        return mPassport != null ? mPassport.getLoginName() : "";
    }

    @Override
    public String getUDBToken() {
        return token;
    }

    @Override
    public byte[] getUDBTokenB() {
        // String.getBytes uses the platform default charset; a null token stays null, so
        // loginApiServer can tell a missing token from an empty one.
        return token == null ? null : token.getBytes();
    }

    @Override
    public String getUDBTokenByPassport(String passport) {
        return "";
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public boolean isLogin() {
        // 登录session为空，说明服务器没有返回登录成功，表示当前没有登录；
        return !TextUtils.isEmpty(getId());
    }

    private KeepAliveInfo getKeepAliveInfo() {
        final CommonApplication application = AppSharedObjects.INSTANCE.getApplication();
        // Built fresh on each heartbeat, so the screen and foreground flags reflect the moment of
        // the tick.
        return new KeepAliveInfo(
                AppSharedObjects.INSTANCE.getNetWorkInfo(),
                application.isScreenOn(),
                application.isInFront());
    }

    private void saveLoggedUser() {
        // A student's uid is saved whenever a passport and user exist. The next block then saves
        // name, uid and hash together when a non-anonymous user has a pass hash, or else the name
        // alone.
        if (mPassport != null && mUser != null && mUser.getRole() == Role.Student) {
            SharedConfig.getInstance().mmkv().encode(UID_PREF_KEY, Long.toString(mPassport.getUid()));
        }

        if (mPassport != null && !TextUtils.isEmpty(mPassport.getPassHash()) && mUser.getRole() != Role.Anonymous) {
            SharedConfig.getInstance().mmkv().encode(USER_NAME_PREF_KEY, mPassport.getLoginName());
            SharedConfig.getInstance().mmkv().encode(UID_PREF_KEY, Long.toString(mPassport.getUid()));
            SharedConfig.getInstance().mmkv().encode(PASSWORD_HASH_PREF_KEY, mPassport.getPassHash());
        } else if (mPassport != null && mPassport.getLoginName() != null) {
            SharedConfig.getInstance().mmkv().encode(USER_NAME_PREF_KEY, mPassport.getLoginName());
        }
    }


    public void saveVisiterInfo(String areaCode, String mobile, String uid) {
        // Writes through putString under two literal keys and UID_PREF_KEY; loginBackgroundMode
        // later combines the two literal keys into the log extension key.
        SharedConfig.getInstance().putString("STUDENT_LOGIN_NAME_PREF_KEY", areaCode);
        SharedConfig.getInstance().putString("STUDENT_AREA_CODE_PREF_KEY", mobile);
        SharedConfig.getInstance().putString(UID_PREF_KEY, uid);
    }

    @Override
    public DateTime getCurrentServerTime() {
        // Interprets server millis in a fixed UTC+8 zone whatever the device zone; for example, an
        // instant at 00:00 UTC shows as 08:00.
        return new DateTime(getCurrentServerTimeMillis(), DateTimeZone.forOffsetHours(8));
    }

    @Override
    public long getCurrentServerTimeMillis() {
        // Once an SNTP exchange has succeeded, its corrected time is used; before that, the method
        // returns elapsedRealtime plus the offset that RxServiceBuilder holds.
        if (mSntpClient.isSynced()) {
            return mSntpClient.getCorrectedNowTime();
        } else {
            return SystemClock.elapsedRealtime() + RxServiceBuilder.getServerTimeOffset();
        }
    }

    @Override
    public long getGetSmsCodeTime() {
        return this.getSmsCodeTime;
    }

    @Override
    public void setGetSmsCodeTime() {
        // Uses wall-clock time, so a later System.currentTimeMillis minus this value gives the
        // time since the SMS code was requested.
        this.getSmsCodeTime = System.currentTimeMillis();
    }

    @Override
    public void resetLoginState() {
        // Only a failed state returns to UnLogin; a login in progress or one that succeeded is
        // left alone.
        if (this.mLoginState == LoginState.LoginFailed) {
            this.mLoginState = LoginState.UnLogin;
        }
    }

    @Override
    public boolean loginBackgroundMode() { // 用于后台重登
        if (isLogin()) {
            // 已经在线，不发起重登
            return false;
        }

        if (mbLoginingApi == true) {
            // 正在登录Api，不重复发起
            return false;
        }

        // The saved name, uid and credit go to loginWithCredit in the areaCode, mobile and credit
        // positions; returning true means an attempt started, not that it succeeded.
        String username = getSavedLoginName();
        String uid = getSavedLoginUid();
        String credential = getSavedCredit(uid);

        // The log extension key is set before the empty check, so it is updated even when no
        // relogin starts.
        AppLogUploadManager.shareInstance()
            .setExtKey(SharedConfig.getInstance()
                .getCombineString("STUDENT_AREA_CODE_PREF_KEY", "STUDENT_LOGIN_NAME_PREF_KEY"), username);

        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(credential)) {
            BaseLog.d(TAG, "Username or password was empty");
            return false;
        }

        loginWithCredit(username, uid, credential);
        return true;
    }

    private void startNtpTimeSync() {
        // Skips when a sync has already succeeded on this client, so a repeat call after success
        // does nothing.
        if (mSntpClient.isSynced()) return;

        if (NetworkHelper.isDisconnected(AppSharedObjects.INSTANCE.getApplication())) {
            BaseLog.w(TAG, "Network is disconnected, can't sync time");
            return;
        }

        // Hosts are tried in array order; some appear more than once, so a failing host can be
        // tried again later in the loop.
        final String[] NTP_SERVERS = new String[]{
                "ntp.sjtu.edu.cn",
                "202.120.2.101",
                "s1a.time.edu.cn",
                "s1a.time.edu.cn",
                "1.asia.pool.ntp.org",
                "s2k.time.edu.cn",
                "s2k.time.edu.cn",
                "s2g.time.edu.cn",
                "3.cn.pool.ntp.org",
                "s2g.time.edu.cn",
                "cn.pool.ntp.org",
                "0.cn.pool.ntp.org",
                "1.cn.pool.ntp.org",
                "s2c.time.edu.cn",
                "timekeeper.isi.edu",
                "s2f.time.edu.cn",
                "time.nist.gov",
                "utcnist.colorado.edu",
                "0.asia.pool.ntp.org",
                "time-b.timefreq.bldrdoc.gov",
                "time-nw.nist.gov",
                "ntp0.fau.de",
                "time-b.nist.gov",
                "time.nist.gov",
                "time-a.nist.gov",
                "swisstime.ethz.ch",
                "time-a.timefreq.bldrdoc.gov",
                "time-nw.nist.gov",
                "usno.pa-x.dec.com"
        };
        // Any earlier sync is unsubscribed before a new one replaces the field.
        CommonHelper.releaseSubscription(mTimeSyncSubscription);
        final TimeSyncResultStat timeSyncResultStat = new TimeSyncResultStat();
        // defer runs the server loop only on subscription, and subscribeOn moves it to a new
        // thread because each requestTime call waits on the network.
        mTimeSyncSubscription = Observable.defer(new Func0<Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call() {
                        // 依次尝试各服务器，返回第一个成功的下标
                        for (int i = 0; i < NTP_SERVERS.length; ++i) {
                            // Emits the index of the first host that answers, such as 2 when the
                            // first two fail; -1 when none answers.
                            if (mSntpClient.requestTime(NTP_SERVERS[i], 1000)) {
                                return Observable.just(i);
                            }
                        }
                        return Observable.just(-1);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Logs the local clock and zone at subscription so they can be compared
                        // with the synced time logged on success.
                        BaseLog.i(TAG, String.format("TimeSync LocalTimestamp: %d, LocalTime: %s, TimezoneId: %s, TimezoneOffset: %d",
                                        System.currentTimeMillis(),
                                        DateTime.now().toString("YYYY-MM-dd HH:mm:ss.SSS"),
                                        TimeZone.getDefault().getID(),
                                        TimeZone.getDefault().getRawOffset()
                                )
                        );
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer bestServerIndex) {
                        // A value of -1 means no host answered; that case is neither reported nor
                        // logged.
                        if (bestServerIndex != -1) {
                            final long correctedNowTime = mSntpClient.getCorrectedNowTime();
                            final long currentTimeMillis = System.currentTimeMillis();
                            // The offset is corrected time minus local wall-clock time; a
                            // corrected 1000500 against a local 1000000 gives +500 ms, meaning the
                            // device clock runs behind.
                            timeSyncResultStat.reportSuccess(NTP_SERVERS[bestServerIndex],
                                    mSntpClient.getRoundTripTime(),
                                    correctedNowTime - currentTimeMillis);

                            BaseLog.i(TAG, String.format("TimeSync success, RoundTrip: %dms, ServerTimestamp: %d, ServerTime: %s, LocalOffset: %dms",
                                    mSntpClient.getRoundTripTime(),
                                    correctedNowTime,
                                    getCurrentServerTime().toString("YYYY-MM-dd HH:mm:ss.SSS"),
                                    correctedNowTime - currentTimeMillis));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "TimeSync failed", throwable);
                    }
                });
    }

    @Override
    public boolean isPlatform(short platform) {
        return false;
    }

    @Override
    public long myUid() {
        return 0;
    }


    @Override
    public void onNetworkConnected() {
        BaseLog.i(TAG, "Network is connected, start heartbeat");
        // Reconnection restarts the time sync and heartbeat only under the same flag init checks;
        // startHeartbeat still does nothing without a session id.
        if (SharedConfig.getInstance().isAgreeConceal()) {
            startNtpTimeSync();
            startHeartbeat();

            BS2Helper.checkBucketTutor();
            BS2Helper.checkBucketAudioRecord();
            BS2Helper.checkBucketWBRecord();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        BaseLog.i(TAG, "Network is disconnected, stop heartbeat");
        // Stops the timer but keeps the session; onNetworkConnected restarts it.
        stopHeartbeat();
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void setPaid(boolean paid) {
        this.mPaid = paid;
    }

    @Override
    public boolean isPaid() {
        return mPaid;
    }

    @Override
    public String getSavedLoginName() {
        // The default is null, so a missing key returns null.
        return SharedConfig.getInstance().getString(USER_NAME_PREF_KEY, null);
    }

    @Override
    public String getSavedLoginUid() {
        return SharedConfig.getInstance().getString(UID_PREF_KEY, null);
    }

    @Override
    public void clearSavedUid() {
        // Clears the value by storing null through putString.
        SharedConfig.getInstance().putString(UID_PREF_KEY, null);
    }

    @Override
    public String getSavedPassHash() {
        return SharedConfig.getInstance().getString(PASSWORD_HASH_PREF_KEY, null);
    }

    @Override
    public void clearSavedPassHash() {
        SharedConfig.getInstance().putString(PASSWORD_HASH_PREF_KEY, null);
    }

    @Override
    public void setConversationInfo(ConversationInfo conversationInfo) {
        mConversationInfo = conversationInfo;
    }

    private String conversationId() {
        // A missing conversation gives a null id and a false inWhiteboard; a conversation whose
        // channel id is 0 counts as outside the whiteboard.
        return mConversationInfo == null ? null : mConversationInfo.getId();
    }

    private boolean inWhiteboard() {
        return mConversationInfo != null && mConversationInfo.getChannelId() != 0;
    }

    @Override
    public String getSavedCredit(String uid) {
        return "getSavedCredit";
    }


    @Override
    public void clearSavedCredit(String uid) {
    }
}
