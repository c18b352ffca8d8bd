/*
 * Payload-free RxBus signal to start updating; only post creates instances.
 */
package com.edu.base.edubase.commands;

import com.edu.base.base.utils.RxBus;

/**
 * 开始执行更新
 */
public class DoUpdateCommand {

    private DoUpdateCommand() {
    }

    public static void post() {
        RxBus.getDefault().post(new DoUpdateCommand());
    }
}
