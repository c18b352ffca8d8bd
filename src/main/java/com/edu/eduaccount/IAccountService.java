/*
 * Declares the account server's HTTP endpoints as a Retrofit interface whose calls return RxJava
 * Observables, with the request and response body classes nested beside them. Every request body
 * extends BaseReqData, so it carries the app id and a request id. Every response extends
 * BaseResponse, so it carries a numeric code. SMS login, password login and token refresh all post
 * to the same /appToken path and differ only by the grantType that each body's constructor sets.
 */
package com.edu.eduaccount;

import com.edu.base.base.interfaces.MinifyDisabledObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface IAccountService {

    class BaseResponse implements MinifyDisabledObject {
        int code;
    }

    class BaseReqData implements MinifyDisabledObject {
        String uasAppId;
        int requestId;
    }

    class SMSCodeData extends BaseReqData {
        String phone;
        long timestamp;
        String rc;
    }

    /**
     * The leading slash makes Retrofit resolve the path from the host root of the base URL and
     * drop any path the base URL holds; the same holds for every endpoint here.
     */
    @POST("/smsCode")
    Observable<BaseResponse> getSMSCode(@Body SMSCodeData body);

    class SMSLoginData extends BaseReqData {
        String phone;
        String grantType;
        boolean autoRegister;
        String authcode;
        String deviceId;

        /**
         * By default grantType is "sms", automatic registration is off, and there is no device id
         * unless the caller sets one.
         */
        public SMSLoginData() {
            grantType = "sms";
            autoRegister = false;
            deviceId = null;
        }
    }

    class LoginContent implements MinifyDisabledObject {
        String accessToken;
        String refreshToken;
        long deviceHashCode;
        long uid;
        boolean newUser;
    }

    class LoginResponse extends BaseResponse {
        String msg;
        LoginContent content;

    }

    @POST("/appToken")
    Observable<LoginResponse> loginWidthSms(@Body SMSLoginData body);

    class PwdLoginData extends BaseReqData {
        String account;
        String password;
        String grantType;
        String deviceId;

        public PwdLoginData() {
            grantType = "password";
            deviceId = null;
        }
    }

    @POST("/appToken")
    Observable<LoginResponse> loginWidthPwd(@Body PwdLoginData body);

    class RefreshTokenData extends BaseReqData {
        String grantType;
        String refreshToken;
        String deviceId;

        public RefreshTokenData() {
            grantType = "refresh_token";
            deviceId = null;
        }
    }

    @POST("/appToken")
    Observable<LoginResponse> refreshToken(@Body RefreshTokenData body);

    class RecoverPassData extends BaseReqData {
        String account;
    }

    @POST("/register/forgetpwd")
    Observable<BaseResponse> recoveryPassword(@Body RecoverPassData body);

    class RegEmailData extends BaseReqData {
        String account;
        String password;
        String authcode;
        String deviceId;

        public RegEmailData() {
            deviceId = null;
        }
    }

    @POST("/register/email")
    Observable<LoginResponse> registerEmailAccount(@Body RegEmailData body);

    /**
     * The only GET: the app id, email and request id travel as query parameters instead of a body.
     */
    @GET("/register/emailCode")
    Observable<BaseResponse> getRegEmailCode(@Query("uasAppId") String uasAppId,
                                             @Query("email") String email,
                                             @Query("requestId") int requestId);

    class LogoutReq extends BaseReqData {
        String accessToken;
    }

    @POST("/logout")
    Observable<BaseResponse> logout(@Body LogoutReq body);
}
