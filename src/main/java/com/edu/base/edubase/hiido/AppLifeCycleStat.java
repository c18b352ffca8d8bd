/*
 * Reports app life-cycle events with an empty module, prefixing each parameter with the process ID
 * and sequence number.
 */
package com.edu.base.edubase.hiido;

/**
 * App生命周期事件
 *
 */
public class AppLifeCycleStat extends BaseStat {

    public AppLifeCycleStat() {
        super("EvtAppLifeCycle");
    }

    public void reportSuccess(String param) {
        reportSuccess("", createParam(param));
    }

    public void reportFailure(String param) {
        reportFailure("", "", "", createParam(param));
    }
}
