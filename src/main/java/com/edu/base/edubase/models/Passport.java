/*
 * Holds login credentials: a login name and a password, which Gson maps to "username" and
 * "password", plus a password hash and a user id kept alongside them. The constructor sets only
 * the name and the hash, so the password starts null and the id starts at 0 until the setters run.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Passport implements MinifyDisabledObject {
    @SerializedName("username") private String mLoginName;
    @SerializedName("password") private String mPassword;
    @Expose(serialize = false, deserialize = false)private String mPassHash;
    @Expose(serialize = false, deserialize = false)private long mUid;
    
    public Passport(String loginName, String passHash) {
        this.mLoginName = loginName;
        this.mPassHash = passHash;
    }
    
    public String getLoginName() {
        return mLoginName;
    }
    
    public String getPassHash() {
        return mPassHash;
    }
    
    public String getPassword() {
        return mPassword;
    }
    
    public long getUid() {
        return mUid;
    }
    
    public void setLoginName(String loginName) {
        this.mLoginName = loginName;
    }
    
    public void setPassHash(String passHash) {
        this.mPassHash = passHash;
    }
    
    public void setPassword(String password) {
        this.mPassword = password;
    }
    
    public void setUid(long uid) {
        this.mUid = uid;
    }
}
