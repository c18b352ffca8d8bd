/*
 * Contract for a command that is sent, retried and tracked: byte constants mark the flow direction
 * and how strictly a response is required, int constants give the command states and the codes
 * execute() returns, and the methods expose a retry limit, a send counter, a sequence id and
 * conditions on session and network.
 */
package com.edu.base.edubase.interfaces;

public interface ICommand {

    byte kFlowIn  = 10;
    byte kFlowOut = 20;

    byte kResponseNotNeeded = 0;
    byte kAnyResponse = 10;
    byte kResponseMustBeOk = 20;
    byte retryStrategy();

    int getMaxRetryCount();

    void incrSendCounts();

    int getSendCounts();

    /**
     * @return kExecIgnore, kExecSucceed 或 kExecFail
     */
    int execute();

    long millisDiff();

    long getSeqId();

    /**
     * 获取当前状态
     */
    int getState();

    void onResult();


    /**
     * 数据流向：kFlowIn 或 kFlowOut
     */
    byte getFlowDirection();

    /**
     * 强制执行，有网络立刻发送
     */
    boolean permanentSend();

    /**
     * 是否需要登录状态
     */
    boolean needSession();

    /**
     * 还原命令执行的状态
     */
    void resetState();

    /**
     * 是否需要在断网时暂停发送
     */
    boolean pauseSend();

    int kStateInit      = 0;
    int kStateExecuting = 100;
    int kStateFailed    = 500;
    int kStateSucceed   = 200;

    int kExecIgnore   = 0;
    int kExecSucceed  = 1;
    int kExecFail     = 2;
}
