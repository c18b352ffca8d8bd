/*
 * Carries network info to subscribers, either a supplied NetWorkInfo or one built from a bare
 * state code; the getters read straight through info.
 */
package com.edu.base.edubase.commands;

import com.edu.base.base.models.NetWorkInfo;

/**
 * Net state changed command
 */
public class NetStateChangedCommand extends BaseAndroidCommand {

    public final NetWorkInfo info;

    public NetStateChangedCommand(NetWorkInfo info) {
        this.info = info;
    }

    /**
     * Type is set to -1 because no type is supplied, and getType returns that value.
     */
    public NetStateChangedCommand(int state) {
        this.info = new NetWorkInfo();
        this.info.state = state;
        this.info.type = -1;
    }

    public int getState() {
        return info.state;
    }

    public int getType() {
        return info.type;
    }

    @Override
    public String toString() {
        return "NetStateChangedCommand{" +
                ", NetWorkInfo: " + info +
                '}';
    }
}
