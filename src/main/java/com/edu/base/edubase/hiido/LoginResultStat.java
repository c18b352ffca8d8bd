/*
 * Reports login results, using the password mode as the module.
 */
package com.edu.base.edubase.hiido;

/**
 * 登录事件
 *
 */
public class LoginResultStat extends BaseStat {

    /**
     * Stays null until setPassMode is called, and is then sent as the module of each report.
     */
    private String mType;

    public static class StatData {
        public final String failCode;
        /**
         * 原始错误信息
         */
        public final String errorMessage;
        public final String account;

        /**
         * Argument order is failCode, account, errorMessage, which differs from the field order
         * above.
         */
        public StatData(String failCode, String account, String errorMessage) {
            this.failCode = failCode;
            this.errorMessage = errorMessage;
            this.account = account;
        }

        @Override
        public String toString() {
            return "account: " + account + ", failCode: " + failCode + ", error: " + errorMessage;
        }
    }

    public LoginResultStat() {
        super("EvtLoginResult");
    }

    public void setPassMode(boolean isPass) {
        mType = isPass ? "Password" : "PassHash";
    }

    public void reportFailure(StatData data) {
        if (data != null) {
            reportFailure(mType, data.failCode, data.errorMessage, data.account);
        }
    }

    public void reportSuccess(StatData data) {
        // Success sends only the account; a null data sends nothing, as in reportFailure.
        if (data != null) {
            reportSuccess(mType, data.account);
        }
    }
}
