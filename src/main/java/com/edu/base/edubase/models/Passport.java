package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Login name and password carry one annotation, while the hash and uid carry another.
 */
public class Passport implements MinifyDisabledObject {
    @c(a = "username") private String mLoginName;
    @c(a = "password") private String mPassword;
    @a_2(a = false, b = false)private String mPassHash;
    @a_2(a = false, b = false)private long mUid;
    
    /**
     * Sets the hash, not the password. mPassword stays null until setPassword is called, and mUid
     * stays 0 until setUid is called.
     */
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
