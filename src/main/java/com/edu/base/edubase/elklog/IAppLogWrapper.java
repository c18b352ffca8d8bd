package com.edu.base.edubase.elklog;

/**
 * 供各功能模块日志实现挂入app公共日志管理的接口
 */
public interface IAppLogWrapper {
    /**
     * 此函数将在app定时器中被调用，用于定时执行业务逻辑
     */
    void checkLogTimerCB();
}
