/*
 * Signs a user in and out of an account service over HTTP and keeps the session that results, as
 * one shared instance. init must run first: it builds the Retrofit service, opens the preferences
 * file and registers a Hydra listener for kick-off notices. SMS-code and password-recovery calls
 * go straight to the service. Login and logout requests go through pushReqDataModel into a queue,
 * and a new login or logout can cancel older ones; poolListReq starts one request at a time.
 * Responses come back on the main thread to processLoginResult or processLogoutResult, which
 * update tokens, preferences and Hydra, notify the handler and call requestNext to start the next
 * queued request.
 */
package com.edu.eduaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.edu.base.base.manager.BasicInfoManager;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.eduaccount.Constants.EDUACCOUNT_ERROR_CODE;
import com.edu.eduaccount.Constants.EDUACCOUNT_RETURN_CODE;
import com.edu.eduaccount.ElkLog.ElkLogManager;
import com.edu.eduaccount.IAccountService.BaseReqData;
import com.edu.eduaccount.IAccountService.BaseResponse;
import com.edu.eduaccount.IAccountService.LoginResponse;
import com.edu.eduaccount.IAccountService.LogoutReq;
import com.edu.eduaccount.IAccountService.PwdLoginData;
import com.edu.eduaccount.IAccountService.RecoverPassData;
import com.edu.eduaccount.IAccountService.RefreshTokenData;
import com.edu.eduaccount.IAccountService.RegEmailData;
import com.edu.eduaccount.IAccountService.SMSCodeData;
import com.edu.eduaccount.IAccountService.SMSLoginData;
import com.edu.eduaccount.model.EduAccountLoginResult;
import com.edu.eduaccount.model.ReqModel;
import com.edu.eduaccount.utils.ShaUtils;
import com.yy.android.hydra.HydraListener;
import com.yy.android.hydra.HydraManager;
import com.yy.android.hydra.data.KickOffData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EduAccount {
    private static final String TAG = "TAccount:EduAccount";

    /**
     * The second null check inside the lock stops a thread that waited on the lock from building a
     * second instance after the first thread has already built one.
     */
    public static EduAccount shareInstance() {
        if (instance == null) {
            synchronized (EduAccount.class) {
                if (instance == null) {
                    instance = new EduAccount();
                }
            }
        }
        return instance;
    }

    /**
     * Built from mRetrofit in init and set to null by release; every network call goes through it.
     */
    private IAccountService mService;

    private static final String SHARED_PREF_NAME = "EDUACCOUNT_PREF_NAME";
    private static final String SHARED_USERID = "USERID";
    private static final String SHARED_TOKEN = "TOKEN";
    //use to make request id
    private static AtomicInteger mReqId = new AtomicInteger(0);

    private static EduAccount instance = null;

    /**
     * Receives every result callback, and together with mRetrofit decides isInitialized, so a null
     * handler makes public calls return NOTINIT.
     */
    private IEduAccountHandler mAccountHandler = null;
    private String uasAppId = null;
    private Retrofit mRetrofit = null;
    /**
     * Used as the base URL only when init gets isTest true; setTestUrl replaces it.
     */
    private String mBaseUrlTest = "http://testlogin.account.example";
    /**
     * Session state set only when a login response has code 0, and read by logout and the kick-off
     * check; clearSharedUserInfo resets the token, refresh token and uid after a logout.
     */
    private String mAccessToken = null;
    private String mRefreshToken = null;
    private long mUid = 0;
    /**
     * Built as appId:uid:deviceHashCode in processLoginResult.
     */
    private String mUniqueID = null;
    /**
     * Login and logout requests that are waiting, in arrival order; poolListReq takes them from
     * the front, and every access holds the lock on this.
     */
    private List<ReqModel> mReqList = new ArrayList<ReqModel>();
    /**
     * The request now in flight, or null when idle; only one is sent at a time, and the result
     * handlers read it to know which request answered.
     */
    private ReqModel mCurReqModel = null;

    /**
     * Keeps the uid as a decimal string and the refresh token, which loginWithUid reads back;
     * empty strings mean there is no stored session.
     */
    private SharedPreferences sharedPref = null;

    private EduAccount() {
    }

    /**
     * init sdk
     */
    public void init(Context context, String uasAppId, IEduAccountHandler handler, String logPath, boolean isTest) {
        // A non-null mRetrofit means init already ran, so a repeated call changes nothing, not
        // even the handler or the app id.
        if (mRetrofit != null) {
            return;
        }
        mAccountHandler = handler;
        this.uasAppId = uasAppId;
        Looper.getMainLooper();
        BasicInfoManager.getInstance().initWithAppContext(context);

        // The log path and suffix are applied only when BasicInfoManager reports isTomABC;
        // otherwise logPath is not used here.
        if (BasicInfoManager.getInstance().isTomABC()) {
            BaseLog.setLogPath(logPath);
            BaseLog.setLogSuffix("Base.log");
        }

        // Of the listener's callbacks, only onKickOff does any work.
        HydraManager.getInstance().addListener(new HydraListener() {

            public void onRefreshToken(int nResult, String strMsg) {

            }

            public void onLogout() {
            }

            @Override
            public void onLogin(int nResult, String reason) {

            }

            @Override
            public void onKickOff(KickOffData kickOffData) {
                // A kick-off is passed on only if it names this app id and the current uid, and
                // carries the MD5 of the current access token; any mismatch means it concerns some
                // other session, and it is dropped.
                if (!EduAccount.this.uasAppId.equals(kickOffData.getAppid())) {
                    return;
                }
                if (mUid != kickOffData.getUid()) {
                    return;
                }
                if (!StringUtils.stringToMd5(mAccessToken).equals(kickOffData.getTokenHash())) {
                    return;
                }
                if (mAccountHandler != null) {
                    mAccountHandler.onKickedOff();
                }
            }

            public void onTokenEvent(int event, String detail) {

            }
        });
        // Reuses the HTTP client that the http manager already holds for the same root URL; Gson
        // parses the responses and the RxJava adapter makes each service call return an
        // Observable.
        mRetrofit = new Retrofit.Builder()
                .client(BasicInfoManager.getInstance().getHttpManager().tryGetExistClientFromUrl(rootUrl(isTest)))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(rootUrl(isTest))
                .build();
        mService = mRetrofit.create(IAccountService.class);

        // MODE_PRIVATE keeps the stored uid and refresh token readable only by this app.
        sharedPref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        ElkLogManager.shareInstance().initParams(context, uasAppId);
        // Logs, for example, "uasAppid:app1 isTest:true", where isTest is appended after the
        // formatted part.
        ElkLogManager.shareInstance().logInterfaceCall(TAG, "init",
                String.format("uasAppid:%s isTest:", uasAppId)   + isTest, -1);
    }

    /**
     * Account server of the test env; must come before init, which builds the client.
     */
    public void setTestUrl(String url) {
        mBaseUrlTest = url;
    }

    /**
     * release sdk
     */
    public void release() {
        // Nulling the handler and Retrofit makes isInitialized false, so later public calls return
        // NOTINIT. Tokens and the stored credit are not touched here, so init followed by
        // loginWithUid can still use the saved session.
        mAccountHandler = null;
        mRetrofit = null;
        mService = null;
        ElkLogManager.shareInstance().logInterfaceCall(TAG, "release", null, -1);
        ElkLogManager.shareInstance().setLoginExtKey(null, null);
        ElkLogManager.shareInstance().setUid(0);
    }

    /**
     * request a verify code.
     *
     * @param phone phone number
     * @return result code
     */
    public EDUACCOUNT_RETURN_CODE getSMSCode(String phone) {
        EDUACCOUNT_RETURN_CODE notifyCode = EDUACCOUNT_RETURN_CODE.SUCCESS;
        // The only check before sending is init; failures are logged with request id -1 because no
        // id has been taken yet.
        if (!isInitialized()) {
            notifyCode = EDUACCOUNT_RETURN_CODE.NOTINIT;
        }
        if (notifyCode != EDUACCOUNT_RETURN_CODE.SUCCESS) {
            ElkLogManager.shareInstance().logInterfaceCall(TAG, "getsmscode", formatInterfaceLog(notifyCode, phone), -1);
            return notifyCode;
        }
        SMSCodeData reqData = new SMSCodeData();
        fixBaseReqData(reqData);
        // Tags later log lines with the phone so that log entries of this flow can be matched.
        ElkLogManager.shareInstance().setLoginExtKey(phone, null);
        ElkLogManager.shareInstance().logInterfaceCall(TAG, "getsmscode", "" + reqData.requestId, reqData.requestId);
        // Records the invocation time under this request id before sending, next to the callback
        // log that carries the same id.
        ElkLogManager.shareInstance().generateInvokeTime(reqData.requestId);
        long currentTimestamp = System.currentTimeMillis();
        reqData.phone = phone;
        // The rc and the timestamp sent with it come from the same currentTimestamp, so both stay
        // consistent.
        reqData.rc = generateRC(phone, currentTimestamp);
        reqData.timestamp = currentTimestamp;
        // Not queued: SMS-code requests run beside the login queue. retry(3) resubscribes up to
        // three more times on error, so up to four attempts are made, and the result is handled on
        // the main thread.
        mService.getSMSCode(reqData)
                .subscribeOn(Schedulers.io())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse>() {
                    @Override
                    public void call(BaseResponse model) {
                        processGetSMSResult(model, null, reqData.requestId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "getSMSCode failed.", throwable);
                        LoginResponse errorModel = null;
                        // Only a TimeoutException becomes a TIMEOUT response; any other error
                        // passes a null model, which processGetSMSResult reports as NETERROR.
                        if (throwable instanceof TimeoutException) {
                            errorModel = new LoginResponse();
                            errorModel.code = EDUACCOUNT_ERROR_CODE.TIMEOUT.getValue();
                        }
                        processGetSMSResult(errorModel, throwable.getLocalizedMessage(), reqData.requestId);
                    }
                });
        // SUCCESS here only means the request was sent; the server's answer arrives later through
        // onGetSmsCode.
        return notifyCode;
    }

    /**
     * login with phone number and verify code.
     *
     * @param phone          phone number
     * @param verifyCode     verify code
     * @param isAutoRegister enable auto register
     * @return result code
     */
    public EDUACCOUNT_RETURN_CODE loginWithSms(String phone, String verifyCode, boolean isAutoRegister) {
        // The request data, and its request id, are built before the init check, so an
        // uninitialized call still uses up an id; pushReqDataModel then returns NOTINIT.
        SMSLoginData reqData = new SMSLoginData();
        fixBaseReqData(reqData);
        reqData.phone = phone;
        reqData.authcode = verifyCode;
        reqData.deviceId = getDeviceId();
        reqData.autoRegister = isAutoRegister;
        ReqModel model = new ReqModel(ReqModel.REQ_TYPE_SMSLOGIN, reqData.requestId);
        model.reqData = reqData;
        EDUACCOUNT_RETURN_CODE notifyCode = pushReqDataModel(model);
        // Only the length of the code is logged, and a null code logs as length 0.
        ElkLogManager.shareInstance().logInterfaceCall(TAG, model.getAction(),
                formatInterfaceLog(notifyCode, "VerifyCodeLen:" + (verifyCode == null ? 0 : verifyCode.length())),
                model.nRequestId);
        // SUCCESS means queued; onLogin later carries the server result, or CANCELLED if a newer
        // login or logout replaces this request.
        return notifyCode;
    }

    /**
     * login with account and password.
     *
     * @param account  account
     * @param password password
     * @return result code
     */
    public EDUACCOUNT_RETURN_CODE loginWithPwd(String account, String password) {
        PwdLoginData reqData = new PwdLoginData();
        fixBaseReqData(reqData);
        reqData.account = account;
        reqData.password = password;
        reqData.deviceId = getDeviceId();
        ReqModel model = new ReqModel(ReqModel.REQ_TYPE_PWDLOGIN, reqData.requestId);
        model.reqData = reqData;
        EDUACCOUNT_RETURN_CODE notifyCode = pushReqDataModel(model);
        // Logs the account as a separate field and only the length of the password.
        ElkLogManager.shareInstance().logInterfaceCall(TAG, model.getAction(),
                formatInterfaceLog(notifyCode, "PwdLen:" + password.length()),  model.nRequestId, account);
        return notifyCode;
    }

    /**
     * Checks the email format before init, so a malformed address returns INVALIDPARAM even when
     * the SDK is not initialized. Like getSMSCode it bypasses the queue and reports through
     * onRecoverPassword.
     */
    public EDUACCOUNT_RETURN_CODE recoverPassword(final String strEmail) {
        if (!checkEmailFormat(strEmail)) {
            EDUACCOUNT_RETURN_CODE notifyCode = EDUACCOUNT_RETURN_CODE.INVALIDPARAM;
            ElkLogManager.shareInstance().logInterfaceCall(TAG, "recoverpass",
                    formatInterfaceLog(notifyCode, strEmail), -1);
            return notifyCode;
        }
        if (!isInitialized()) {
            EDUACCOUNT_RETURN_CODE notifyCode = EDUACCOUNT_RETURN_CODE.NOTINIT;
            ElkLogManager.shareInstance().logInterfaceCall(TAG, "recoverpass",
                    formatInterfaceLog(notifyCode, strEmail), -1);
            return notifyCode;
        }
        final RecoverPassData reqData = new RecoverPassData();
        fixBaseReqData(reqData);
        reqData.account = strEmail;
        ElkLogManager.shareInstance().logInterfaceCall(TAG, "recoverpass",
                formatInterfaceLog(EDUACCOUNT_RETURN_CODE.SUCCESS, strEmail), reqData.requestId, strEmail);
        ElkLogManager.shareInstance().generateInvokeTime(reqData.requestId);
        mService.recoveryPassword(reqData)
                .subscribeOn(Schedulers.io())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse>() {
                    @Override
                    public void call(BaseResponse model) {
                        recoverPassResult(model, strEmail, null, reqData);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "recoverPassword failed.", throwable);
                        recoverPassResult(null, strEmail, throwable.getLocalizedMessage(), reqData);
                    }
                });
        return EDUACCOUNT_RETURN_CODE.SUCCESS;
    }

    /**
     * login with the locally stored credit of the given uid.
     *
     * @param uid user id
     * @return result code
     */
    public EDUACCOUNT_RETURN_CODE loginWithUid(long uid) {
        // Empty values, as left by clearSharedUserInfo or present before any login, make this
        // return OTHERERROR without sending.
        String savedUid = sharedPref.getString(SHARED_USERID, "");
        String localToken = sharedPref.getString(SHARED_TOKEN, "");
        if (StringUtils.isEmpty(savedUid) || StringUtils.isEmpty(localToken)) {
            ElkLogManager.shareInstance().logInterfaceCall(TAG, "loginwithcredit",
                    formatInterfaceLog(EDUACCOUNT_RETURN_CODE.OTHERERROR, "UID:" + uid), -1);
            return EDUACCOUNT_RETURN_CODE.OTHERERROR;
        }

        // The stored uid must equal the one asked for; for example, stored "42" and uid 7 returns
        // OTHERERROR and logs "UID ERROR:7 local:42".
        long localUid = Long.valueOf(savedUid);
        if (uid != localUid) {
            ElkLogManager.shareInstance().logInterfaceCall(TAG, "loginwithcredit",
                    formatInterfaceLog(EDUACCOUNT_RETURN_CODE.OTHERERROR, "UID ERROR:" + uid + " local:" + savedUid), -1);
            return EDUACCOUNT_RETURN_CODE.OTHERERROR;
        }

        RefreshTokenData reqData = new RefreshTokenData();
        fixBaseReqData(reqData);
        // The stored refresh token is sent as a credit login; a code-0 response stores new tokens
        // just as any other login does.
        reqData.refreshToken = localToken;
        reqData.deviceId = getDeviceId();
        ReqModel model = new ReqModel(ReqModel.REQ_TYPE_CREDITLOGIN, reqData.requestId);
        model.reqData = reqData;
        EDUACCOUNT_RETURN_CODE notifyCode = pushReqDataModel(model);
        // Logs only the length of the refresh token.
        ElkLogManager.shareInstance().logInterfaceCall(TAG, "loginwithcredit",
                formatInterfaceLog(notifyCode, "RefreshToken:" + localToken.length()),  model.nRequestId);
        return notifyCode;
    }

    /**
     * logout
     *
     * @return result code
     */
    public EDUACCOUNT_RETURN_CODE logout() {
        LogoutReq req = new LogoutReq();
        // The token taken here is replaced in requestCurrentModel by the token current when the
        // logout actually starts, since a queued login may change it first.
        req.accessToken = mAccessToken;
        fixBaseReqData(req);
        ReqModel model = new ReqModel(ReqModel.REQ_TYPE_LOGOUT, req.requestId);
        model.reqData = req;
        EDUACCOUNT_RETURN_CODE notifyCode = pushReqDataModel(model);
        ElkLogManager.shareInstance().logInterfaceCall(TAG, model.getAction(),
                formatInterfaceLog(notifyCode, null),  model.nRequestId);
        return notifyCode;
    }

    /**
     * Every request passes through here, so each one carries a fresh process-wide id, and the app
     * id, that logs and callbacks share.
     */
    private void fixBaseReqData(BaseReqData data) {
        data.requestId = getRequestId();
        data.uasAppId = this.uasAppId;
    }

    /**
     * Queues a login or logout. With an empty queue the request is just appended, even if one is
     * running. Otherwise, for example with SMS login A running, password login B queued and logout
     * C arriving: B is removed, A is marked ignored, and C is appended. After the lock is
     * released, poolListReq finds A still current and does nothing, and both A and B are reported
     * CANCELLED. When A's response arrives, processLoginResult skips the handler and moves on to
     * C.
     */
    private EDUACCOUNT_RETURN_CODE pushReqDataModel(final ReqModel model) {
        ReqModel notify = null;
        List<ReqModel> cancelledList = new ArrayList<ReqModel>();
        synchronized (this) {
            if (!isInitialized()) {
                return EDUACCOUNT_RETURN_CODE.NOTINIT;
            }
            // A new login/logout request cancels the queued login/logout requests
            // and marks the running login/logout request as ignored.
            if (mReqList.size() == 0) {
                mReqList.add(model);
            } else if (isLoginReq(model) || isLogoutReq(model)) {
                for (ReqModel tempModel : mReqList) {
                    if (isLoginReq(tempModel) || isLogoutReq(tempModel)) {
                        cancelledList.add(tempModel);
                    }
                }
                if (mCurReqModel != null) {
                    if (!mCurReqModel.bIgnore && (isLoginReq(mCurReqModel) || isLogoutReq(mCurReqModel))) {
                        notify = mCurReqModel;
                        mCurReqModel.bIgnore = true;
                    }
                }
                if (cancelledList.size() > 0) {
                    mReqList.removeAll(cancelledList);
                }
                mReqList.add(model);
            } else {
                mReqList.add(model);
            }
        }

        // Called outside the block but takes the same lock itself, and starts the front request
        // only when nothing is in flight.
        poolListReq();
        // Cancellation callbacks run after the lock is released, on the caller's thread, not
        // necessarily the main thread.
        if (notify != null) {
            notify.bIgnore = true;
            callCancelledReqMode(notify);
        }
        for (ReqModel tempModel : cancelledList) {
            callCancelledReqMode(tempModel);
        }
        // SUCCESS means accepted into the queue, not that the server answered.
        return EDUACCOUNT_RETURN_CODE.SUCCESS;
    }

    // the domain part is a name followed by one to three parts of 2-3 characters
    private boolean checkEmailFormat(final String email) {
        String emailReg = "^\\w+((-\\w+)|(\\.\\w+))*@\\w+(\\.\\w{2,3}){1,3}$";
        Pattern pattern = Pattern.compile(emailReg);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Reports CANCELLED through the same callback the request would have used; REGEMAIL falls
     * inside the login range, so it goes to onRegisterEmailAccount. With no handler nothing is
     * reported or logged.
     */
    private void callCancelledReqMode(final ReqModel model) {
        if (mAccountHandler != null) {
            EDUACCOUNT_ERROR_CODE code = EDUACCOUNT_ERROR_CODE.CANCELLED;
            if (isLoginReq(model)) {
                EduAccountLoginResult result = new EduAccountLoginResult();
                result.errCode = code;
                if (model.nReqType == ReqModel.REQ_TYPE_REGEMAIL) {
                    mAccountHandler.onRegisterEmailAccount(result);
                } else {
                    mAccountHandler.onLogin(result);
                }
            } else if (isLogoutReq(model)) {
                mAccountHandler.onLogout(code);
            }
            ElkLogManager.shareInstance().logCallbackResult(TAG, model.getAction(), code, null, "Cancelled", model.nRequestId);
        }
    }

    /**
     * For example, a code with "PwdLen:8" gives "Ret:<code>, PwdLen:8", and a null extLog gives
     * just "Ret:<code>".
     */
    private String formatInterfaceLog(EDUACCOUNT_RETURN_CODE notifyCode, String extLog) {
        if (extLog == null) {
            return String.format("Ret:%s", notifyCode.toString());
        } else {
            return String.format("Ret:%s, %s", notifyCode.toString(), extLog);
        }
    }

    /**
     * The lock covers requestCurrentModel, but the network work is subscribed on the io scheduler,
     * so the lock is held only while subscribing. When a logout has no token, requestNext runs
     * inside this same lock; Java locks are reentrant, so the next request starts at once.
     */
    private void poolListReq() {
        synchronized (this) {
            if (mCurReqModel == null) {
                if (mReqList.size() > 0) {
                    mCurReqModel = mReqList.remove(0);
                    requestCurrentModel();
                }
            }
        }
    }

    /**
     * Sends the current request by its type. Every reply is observed on the main thread and
     * reaches processLoginResult or processLogoutResult, which read mCurReqModel, so only one
     * request may be in flight.
     */
    private void requestCurrentModel() {
        if (mCurReqModel == null) {
            return;
        }
        // Set false when nothing is sent, so no invocation time is recorded for a request that
        // never reached the network.
        boolean bGenerateTS = true;
        BaseLog.i(TAG, "start login:" + mCurReqModel.nReqType);
        if (mCurReqModel.nReqType == ReqModel.REQ_TYPE_SMSLOGIN) {
            final SMSLoginData reqData = (SMSLoginData) mCurReqModel.reqData;
            // The log key is the phone for SMS login and the account for password or email login.
            ElkLogManager.shareInstance().setLoginExtKey(reqData.phone, null);
            mService.loginWidthSms(reqData)
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LoginResponse>() {
                        @Override
                        public void call(LoginResponse model) {
                            BaseLog.i(TAG, "loginWidthSms:" + model.code);
                            processLoginResult(model, null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            BaseLog.e(TAG, "loginWidthSms failed.", throwable);
                            LoginResponse errorModel = null;
                            if (throwable instanceof TimeoutException) {
                                errorModel = new LoginResponse();
                                errorModel.code = EDUACCOUNT_ERROR_CODE.TIMEOUT.getValue();
                            }
                            processLoginResult(errorModel, throwable.getLocalizedMessage());
                        }
                    });
        } else if (mCurReqModel.nReqType == ReqModel.REQ_TYPE_PWDLOGIN
                || mCurReqModel.nReqType == ReqModel.REQ_TYPE_EMAILLOGIN) {
            final PwdLoginData reqData = (PwdLoginData) mCurReqModel.reqData;
            ElkLogManager.shareInstance().setLoginExtKey(null, reqData.account);
            mService.loginWidthPwd(reqData)
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LoginResponse>() {
                        @Override
                        public void call(LoginResponse model) {
                            BaseLog.i(TAG, "loginWithPwd:" + model.code);
                            processLoginResult(model, null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            BaseLog.e(TAG, "loginWithPwd failed.", throwable);
                            LoginResponse errorModel = null;
                            if (throwable instanceof TimeoutException) {
                                errorModel = new LoginResponse();
                                errorModel.code = EDUACCOUNT_ERROR_CODE.TIMEOUT.getValue();
                            }
                            processLoginResult(errorModel, throwable.getLocalizedMessage());
                        }
                    });
        } else if (mCurReqModel.nReqType == ReqModel.REQ_TYPE_CREDITLOGIN) {
            // A credit login trades the stored refresh token for a new session at the
            // refresh-token endpoint.
            final RefreshTokenData reqData = (RefreshTokenData) mCurReqModel.reqData;
            mService.refreshToken(reqData)
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LoginResponse>() {
                        @Override
                        public void call(LoginResponse model) {
                            BaseLog.i(TAG, "loginWithCredit:" + model.code);
                            processLoginResult(model, null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            BaseLog.e(TAG, "loginWithCredit failed.", throwable);
                            LoginResponse errorModel = null;
                            if (throwable instanceof TimeoutException) {
                                errorModel = new LoginResponse();
                                errorModel.code = EDUACCOUNT_ERROR_CODE.TIMEOUT.getValue();
                            }
                            processLoginResult(errorModel, throwable.getLocalizedMessage());
                        }
                    });
        } else if (mCurReqModel.nReqType == ReqModel.REQ_TYPE_LOGOUT) {
            final LogoutReq reqData = (LogoutReq) mCurReqModel.reqData;
            // With no access token there is no server session: the request is dropped without an
            // onLogout callback and the queue moves on. Otherwise the Hydra session ends before
            // the server is asked.
            reqData.accessToken = mAccessToken;
            if (reqData.accessToken != null) {
                HydraManager.getInstance().logout();
                mService.logout(reqData)
                        .subscribeOn(Schedulers.io())
                        .retry(3)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BaseResponse>() {
                            @Override
                            public void call(BaseResponse model) {
                                BaseLog.i(TAG, "logout:" + model.code);
                                processLogoutResult(model, null);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                BaseLog.e(TAG, "logout failed.", throwable);
                                processLogoutResult(null, throwable.getLocalizedMessage());
                            }
                        });
            } else {
                bGenerateTS = false;
                requestNext();
            }
        } else if (mCurReqModel.nReqType == ReqModel.REQ_TYPE_REGEMAIL) {
            // Registration answers are handled as logins; here any error, timeouts included,
            // passes a null model and ends as NETERROR.
            final RegEmailData reqData = (RegEmailData) mCurReqModel.reqData;
            mService.registerEmailAccount(reqData)
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LoginResponse>() {
                        @Override
                        public void call(LoginResponse model) {
                            processLoginResult(model, null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            processLoginResult(null, throwable.getLocalizedMessage());
                        }
                    });
        } else {
            // No request is sent for any other type.
            bGenerateTS = false;
        }
        if (bGenerateTS) {
            ElkLogManager.shareInstance().generateInvokeTime(mCurReqModel.nRequestId);
        }
    }

    private void processLoginResult(LoginResponse model, String errorMsg) {
        if (mCurReqModel == null) {
            return;
        }
        // NETERROR stays when the model is null, that is, for a network error other than a
        // timeout.
        EDUACCOUNT_ERROR_CODE code = EDUACCOUNT_ERROR_CODE.NETERROR;
        String extLog = "";
        if (model != null) {
            code = EDUACCOUNT_ERROR_CODE.valueOf(model.code);
            if (model.content != null) {
                extLog = String.format("uid:%s,bNewRegister::%s", model.content.uid, model.content.newUser);
            }
            if (errorMsg == null) {
                errorMsg = model.msg;
            }
        }
        // A request that was superseded has already been reported CANCELLED, so its response
        // neither reaches the handler nor stores tokens.
        if (!mCurReqModel.bIgnore) {
            EduAccountLoginResult result = new EduAccountLoginResult();
            result.errCode = code;
            result.msg = errorMsg;
            if (model != null && model.content != null) {
                result.credit = model.content.refreshToken;
                result.token = model.content.accessToken;
                result.newUser = model.content.newUser;
                result.uid = model.content.uid;
                result.msg = model.msg;
                // For example, app id "app1", uid 42 and device hash "h" give "app1:42:h".
                result.uniqueID = String.format("%s:%s:%s", uasAppId, result.uid, model.content.deviceHashCode);
                extLog += String.format(" uniqueID:%s", result.uniqueID);
                if (model.code == 0) {
                    ElkLogManager.shareInstance().setUid(result.uid);
                }

                // Only code 0 stores the session: the tokens and uid in memory, a fresh Hydra
                // login for the uid, and a synchronous commit of the uid string and refresh token
                // that loginWithUid reads later.
                if (model.code == 0) {
                    mAccessToken = result.token;
                    mUid = result.uid;
                    mUniqueID = result.uniqueID;
                    mRefreshToken = model.content.refreshToken;
                    boolean bCommited;
                    HydraManager.getInstance().logout();
                    HydraManager.getInstance().login(mUid);
                    bCommited = sharedPref.edit().putString(SHARED_USERID, String.valueOf(mUid)).putString(SHARED_TOKEN, model
                            .content.refreshToken).commit();
                    BaseLog.i(TAG, "Saved Preferences:" + bCommited);
                }
            }
            if (mAccountHandler != null) {
                if (mCurReqModel.nReqType == ReqModel.REQ_TYPE_REGEMAIL) {
                    mAccountHandler.onRegisterEmailAccount(result);
                } else {
                    mAccountHandler.onLogin(result);
                }
            }
        } else {
            extLog += "ignored";
        }

        // On success the new access token is copied into every queued logout, so those logouts end
        // the session just created.
        if (code == EDUACCOUNT_ERROR_CODE.SUCCESS) {
            synchronized (this) {
                for (ReqModel tmp : mReqList) {
                    if (isLogoutReq(tmp)) {
                        LogoutReq req = (LogoutReq) tmp.reqData;
                        req.accessToken = model.content.accessToken;
                    }
                }
            }
        }
        // Logged even for ignored requests, with "ignored" added to the extra log text.
        ElkLogManager.shareInstance().logCallbackResult(TAG, mCurReqModel.getAction(), code, extLog, errorMsg, mCurReqModel.nRequestId);
        // Moving on whatever the outcome keeps one failed request from stopping the queue.
        requestNext();
    }

    private void requestNext() {
        // Clearing first is required: poolListReq starts a request only when mCurReqModel is null.
        mCurReqModel = null;
        poolListReq();
    }

    /**
     * Not tied to the queue; a null model, meaning a network error, is reported as NETERROR.
     */
    private void processGetSMSResult(BaseResponse model, String errMsg, int requestId) {
        EDUACCOUNT_ERROR_CODE code = EDUACCOUNT_ERROR_CODE.NETERROR;
        if (model != null) {
            code = EDUACCOUNT_ERROR_CODE.valueOf(model.code);
        }
        ElkLogManager.shareInstance().logCallbackResult(TAG, "getsmscode", code, null, errMsg, requestId);
        if (mAccountHandler != null) {
            mAccountHandler.onGetSmsCode(code);
        }
    }

    private void processGetEmailResult(BaseResponse model, String errMsg, int requestId) {
        EDUACCOUNT_ERROR_CODE code = EDUACCOUNT_ERROR_CODE.NETERROR;
        if (model != null) {
            code = EDUACCOUNT_ERROR_CODE.valueOf(model.code);
        }
        ElkLogManager.shareInstance().logCallbackResult(TAG, "getregisteremailcode", code, null, errMsg, requestId);
        if (mAccountHandler != null) {
            mAccountHandler.onGetRegisterEmailVerifyCode(code);
        }
    }

    /**
     * The local session is cleared whatever the server says, even on network error or when this
     * logout was superseded.
     */
    private void processLogoutResult(BaseResponse model, String errMsg) {
        if (mCurReqModel == null) {
            return;
        }
        ElkLogManager.shareInstance().setLoginExtKey(null, null);
        // An ignored logout was already reported as cancelled when the newer request came.
        if (mAccountHandler != null && !mCurReqModel.bIgnore) {
            if (model != null) {
                mAccountHandler.onLogout(EDUACCOUNT_ERROR_CODE.valueOf(model.code));
            } else {
                mAccountHandler.onLogout(EDUACCOUNT_ERROR_CODE.NETERROR);
            }
        }
        clearSharedUserInfo();
        ElkLogManager.shareInstance().setUid(0);
        requestNext();
    }

    private void clearSharedUserInfo() {
        mAccessToken = null;
        mUid = 0;
        mRefreshToken = null;

        boolean bCommited;
        // Writes empty strings rather than removing the keys; loginWithUid treats empty as no
        // stored session.
        bCommited = sharedPref.edit().putString(SHARED_USERID, "").putString(SHARED_TOKEN, "").commit();
        BaseLog.i(TAG, "clearSharedUserInfo:" + bCommited);
    }

    /**
     * A null model, meaning a network error, is reported as NETERROR; the handler is notified
     * before the result is logged, with the email as extra log text.
     */
    private void recoverPassResult(BaseResponse model, String strEmail, String errorMsg, RecoverPassData reqData) {
        EDUACCOUNT_ERROR_CODE code = model != null ? EDUACCOUNT_ERROR_CODE.valueOf(model.code) : EDUACCOUNT_ERROR_CODE
                .NETERROR;
        if (mAccountHandler != null) {
            mAccountHandler.onRecoverPassword(code);
        }
        ElkLogManager.shareInstance().logCallbackResult(TAG, "recoverpass", code, strEmail, errorMsg, reqData.requestId);
    }

    /**
     * For example, phone "555" at timestamp 1000 gives the MD5 of "555_1000".
     */
    private String generateRC(String phone, long timeStamp) {
        return StringUtils.stringToMd5(phone + "_" + timeStamp);
    }

    private String getDeviceId() {
        return BasicInfoManager.getInstance().getDeviceInfo().getDeviceId();
    }

    private int getRequestId() {
        // getAndIncrement returns the old value, so ids go 0, 1, 2 and so on across every
        // instance, and concurrent callers get distinct ids; after Integer.MAX_VALUE the next id
        // wraps to Integer.MIN_VALUE.
        return mReqId.getAndIncrement();
    }

    private int getResult(EDUACCOUNT_ERROR_CODE iCode) {
        return iCode == EDUACCOUNT_ERROR_CODE.SUCCESS ? 0 : -1;
    }

    private boolean isInitialized() {
        // Both fields are needed, and release nulls both, so calls after release return NOTINIT
        // until init runs again.
        return mRetrofit != null && mAccountHandler != null;
    }

    private boolean isLoginReq(ReqModel model) {
        // Any type whose constant lies in the inclusive range from SMSLOGIN to REGEMAIL counts as
        // a login, so email registration is queued and cancelled like a login.
        return model.nReqType >= ReqModel.REQ_TYPE_SMSLOGIN && model.nReqType <= ReqModel.REQ_TYPE_REGEMAIL;
    }

    private boolean isLogoutReq(ReqModel model) {
        return model.nReqType == ReqModel.REQ_TYPE_LOGOUT;
    }

    private String rootUrl(boolean isTest) {
        // The test URL is read when init builds the client; the production URL is fixed.
        if (isTest) {
            return mBaseUrlTest;
        }
        return "https://login.account.example";
    }

    /**
     * 取密码的加密结果.
     *
     * @param strPwd 用户传入的明文密码.
     * @return 加密结果.
     */
    public String getHashPassword(String strPwd) {
        // Delegates to ShaUtils; loginWithPwd does not call it, so the password field is sent
        // exactly as the caller passes it.
        return ShaUtils.getPasswdSha1String(strPwd);
    }
}
