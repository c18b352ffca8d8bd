/*
 * Event reporter for incoming call results; the constants are failure codes 21 to 26 for the code
 * argument of reportFailure, and the class adds no methods of its own.
 */
package com.edu.base.edubase.hiido;

/**
 * 呼入结果
 *
 */
public class CallInResultStat extends BaseStat {

    /**
     * 拒绝接听
     */
    public static final String CODE_REJECT = "21";

    /**
     * 漏接
     */
    public static final String CODE_MISSED = "22";

    /**
     * 对方已取消呼叫
     */
    public static final String CODE_PEER_CANCELED = "23";

    /**
     * 二人对话关系不匹配
     */
    public static final String CODE_VERIFY_CONVERSATION = "24";

    /**
     * 无accept ack
     */
    public static final String CODE_NO_ACCEPT_ACK = "25";

    /**
     * ack出错
     */
    public static final String CODE_ERROR_ACCEPT_ACK = "26";

    public CallInResultStat() {
        super("EvtCallInResult");
    }
}
