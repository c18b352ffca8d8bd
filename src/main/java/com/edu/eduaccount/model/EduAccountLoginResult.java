/*
 * Carries the outcome of a login or email registration to the client: error code, user id, token
 * and related details.
 */
package com.edu.eduaccount.model;

import com.edu.eduaccount.Constants;

public class EduAccountLoginResult {

    public Constants.EDUACCOUNT_ERROR_CODE errCode;   // 结果  0:成功， 其余:错误码
    public long uid;
    public String token;
    public String msg;                      // 扩展信息
    public String uniqueID;
    public boolean newUser;
    public String credit;
}
