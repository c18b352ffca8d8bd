/*
 * Holds the SDK's shared result codes and network status values: numeric error codes that convert
 * to enum constants in both directions, a separate set of call return codes, and the integer
 * states reported while reconnecting.
 */
package com.edu.eduaccount;

public class Constants {

    public enum EDUACCOUNT_ERROR_CODE {
        SUCCESS(0),
        FAILED(1),
        EXCEEDMAX(2),
        ACCOUNTNOTEXIST(3),
        NOTALLOW(4),
        USERNOTBIND(5),
        USEREXIST(6),
        SENDSMSCODEFAILED(7),
        SYS_ERR(500),       // 系统错误
        PARAM_ERR(501),     // 参数错误
        // sdk错误 10000开始
        NETERROR(10000),
        TIMEOUT(10001),//  请求超时
        CANCELLED(10002),
        PUSHERROR(20000);

        EDUACCOUNT_ERROR_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The numeric code; getValue exposes it and valueOf(int) reverses the mapping.
         */
        private int value;

        /**
         * Maps a numeric code back to its constant, and any value without a case falls through to
         * NETERROR, including 10000 itself, so valueOf(404) and valueOf(10000) both return
         * NETERROR. As an int overload it does not clash with the enum's built-in valueOf(String).
         */
        public static EDUACCOUNT_ERROR_CODE valueOf(int value) {
            switch (value) {
                case 0:
                    return EDUACCOUNT_ERROR_CODE.SUCCESS;
                case 1:
                    return EDUACCOUNT_ERROR_CODE.FAILED;
                case 2:
                    return EDUACCOUNT_ERROR_CODE.EXCEEDMAX;
                case 3:
                    return EDUACCOUNT_ERROR_CODE.ACCOUNTNOTEXIST;
                case 4:
                    return EDUACCOUNT_ERROR_CODE.NOTALLOW;
                case 5:
                    return EDUACCOUNT_ERROR_CODE.USERNOTBIND;
                case 6:
                    return EDUACCOUNT_ERROR_CODE.USEREXIST;
                case 7:
                    return EDUACCOUNT_ERROR_CODE.SENDSMSCODEFAILED;
                case 500:
                    return EDUACCOUNT_ERROR_CODE.SYS_ERR;
                case 501:
                    return EDUACCOUNT_ERROR_CODE.PARAM_ERR;
                case 10001:
                    return EDUACCOUNT_ERROR_CODE.TIMEOUT;
                case 10002:
                    return EDUACCOUNT_ERROR_CODE.CANCELLED;
                case 20000:
                    return EDUACCOUNT_ERROR_CODE.PUSHERROR;
            }
            return EDUACCOUNT_ERROR_CODE.NETERROR;
        }
    }

    public enum EDUACCOUNT_RETURN_CODE {
        SUCCESS,
        NOTINIT,
        INVALIDPARAM,
        OTHERERROR
    }

    // 网络状态
    public static final int STATUS_RECONNECTED_SUCCESS = 0;
    public static final int STATUS_RECONNECTED_TRYING = 1;
    public static final int STATUS_RECONNECTED_FAILED = 2;
}
