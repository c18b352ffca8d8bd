/*
 * Event reporter for outgoing call results; the constants are failure codes 11 to 18, distinct
 * from the incoming-call codes 21 to 26, and go in the code argument of the inherited
 * reportFailure, since the class adds no methods.
 */
package com.edu.base.edubase.hiido;

/**
 * 呼出结果
 *
 */
public class CallOutResultStat extends BaseStat {
    /**
     * 传入参数有误
     */
    public static final String CODE_INVALID_PARAM = "11";

    /**
     * 状态错误
     */
    public static final String CODE_INVALID_STATE = "12";

    /**
     * 通话会话申请错误，或无法加入通话会话频道
     */
    public static final String CODE_APPLY_CONVERSATION = "13";

    /**
     * 服务器无响应
     */
    public static final String CODE_NO_CALL_ACK = "14";

    /**
     * 对方忙
     */
    public static final String CODE_PEER_IS_BUSY = "15";

    /**
     * 对方拒绝
     */
    public static final String CODE_PEER_REJECT = "16";

    /**
     * 对方无应答
     */
    public static final String CODE_PEER_NO_ANSWER = "17";

    /**
     * 主动取消呼叫
     */
    public static final String CODE_CANCEL_CALL = "18";

    public CallOutResultStat() {
        super("EvtCallOutResult");
    }
}
