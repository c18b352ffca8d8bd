package com.edu.base.edubase.constant;

/**
 * 服务器所属类别的枚举
 */
public enum ServerCategory {
    /**
     * ordinal() follows declaration order, so inserting entries before existing ones shifts their
     * ordinals.
     */
    Web,         //Web服务器
    Notification,//推送服务器
    Account,     // account (sign-in) server of the test env
    Log,         // structured log server
    Crash,       // crash, ANR, feedback and daily-active report server
    Time,        // NTP time server (fqdn and port)
}
