/*
 * Describes one pending account request by its type, request id, untyped payload and an ignore
 * flag that starts false, with getAction turning the type into an action name.
 */
package com.edu.eduaccount.model;

public class ReqModel {
    public int nReqType;
    public int nRequestId;
    public Object reqData;
    public boolean bIgnore;

    // 请求类型
    public static final int REQ_TYPE_SMSLOGIN = 10;
    public static final int REQ_TYPE_PWDLOGIN = 11;
    public static final int REQ_TYPE_CREDITLOGIN = 12;
    public static final int REQ_TYPE_EMAILLOGIN = 13;
    public static final int REQ_TYPE_REGEMAIL = 14;
    /**
     * This is the only type at 0, outside the 10–20 range of the others.
     */
    public static final int REQ_TYPE_RECOVERPASS = 0;

    public static final int REQ_TYPE_LOGOUT = 20;

    // 接口
    public static final String LOGIN_CREDIT_ACTION = "loginwithcredit";

    public ReqModel(int nReqType, int nRequestId){
        this.bIgnore = false;
        this.nReqType = nReqType;
        this.nRequestId = nRequestId;
    }

    /**
     * REQ_TYPE_RECOVERPASS and any unlisted type return null, so callers must handle a missing
     * action.
     */
    public String getAction(){
        if(REQ_TYPE_SMSLOGIN == nReqType){
            return "loginwithsms";
        } else if (REQ_TYPE_PWDLOGIN == nReqType) {
            return "loginwithpwd";
        } else if (REQ_TYPE_CREDITLOGIN == nReqType) {
            return LOGIN_CREDIT_ACTION;
        } else if (REQ_TYPE_EMAILLOGIN == nReqType) {
            return "loginwithemail";
        }
        else if (REQ_TYPE_LOGOUT == nReqType) {
            return "logout";
        }
        else if (REQ_TYPE_REGEMAIL == nReqType) {
            return "registeremailaccount";
        }
        return null;
    }
}
