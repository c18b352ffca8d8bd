/*
 * Contract for the user session. It covers logins by password, token, SMS code, picture code or
 * saved credit, as well as registration, logout and init/unInit. It also answers queries for the
 * current user, ids, the paid flag, UDB tokens, login state and server time.
 */
package com.edu.base.edubase.interfaces;

import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.models.ConversationInfo;
import com.edu.base.edubase.models.User;

import org.joda.time.DateTime;

public interface ISession {

    /**
     * Takes three strings: the account name, the password, and a password hash. Keep this order
     * when calling.
     */
    void login(String username, String password, String passHash);
    void verifyToken(String id, String token, String pwd);
    void setGetSmsCodeTime();
    long getGetSmsCodeTime();

    void sendSMSCodeForRegOrLogin(String phoneNum);
    void sendSMSCodeForLoginOrModPwd(String phoneNum);
    void refreshPicCode(String id);
    void verifyPicCode(String id, String picCode, String phoneNum);
    void loginWithSMSCode(String loginName, String smsCode);
    void register(String userName, String pwd, String code);

    /**
     * Saved login data comes in get/clear pairs: the credit is looked up and cleared by name,
     * while the pass hash and the uid are held without a key.
     */
    void clearSavedCredit(String name);
    String getSavedCredit(String name);
    String getSavedLoginName();
    void clearSavedUid();

    void loginWithCredit(String username, String uid, String credit);
    void clearSavedPassHash();
    String getSavedPassHash();
    String getSavedLoginUid();

    void init();

    void logout(String reason);

    void unInit();

    /**
     * 获取登陆名，可以是手机号、邮箱等，非用户名
     */
    String getLoginName();

    boolean isPaid();

    void setPaid(boolean value);

    String getId();

    String getUDBToken();

    User getUser();

    /**
     * Server time is available both as a Joda DateTime and as a long of milliseconds.
     */
    DateTime getCurrentServerTime();
    long getCurrentServerTimeMillis();

    long lastUid();

    long myUid();

    /**
     * @return true is login success or else
     */
    boolean isLogin();

    String getUDBTokenByPassport(String passport);

    byte[] getUDBTokenB();

    boolean loginBackgroundMode();

    void loginApiServer(boolean webRequest);

    void resetLoginState();
    /**
     * getLoginState reports login progress as a LoginCallback.LoginState value, and
     * resetLoginState is its paired reset.
     */
    LoginCallback.LoginState getLoginState();

    void setConversationInfo(ConversationInfo conversationInfo);


    boolean isPlatform(short platformId);
}
