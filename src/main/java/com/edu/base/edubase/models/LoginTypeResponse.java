/*
 * Carries one int login type, read from and written to JSON under the key "loginType" by Gson. The
 * value cannot change once the object is built.
 */
package com.edu.base.edubase.models;

import com.google.gson.annotations.SerializedName;

public class LoginTypeResponse {

    @SerializedName("loginType")
    private int loginType;

    public LoginTypeResponse(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        return "LoginTypeResponse{" +
                "loginType=" + loginType +
                '}';
    }
}
