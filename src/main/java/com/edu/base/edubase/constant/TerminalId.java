/*
 * Short terminal ids for each client platform, with Android as the default. Nothing here checks
 * ids against the min and max version bounds.
 */
package com.edu.base.edubase.constant;

/**
 * 终端id
 */
public class TerminalId {
    public static final short kMinVersionId = 1000;
    public static final short kMaxVersionId = 9000;
    public final static short kTerminalInvaildId = 9999;
    public final static short kTerminalOldYY = 997;//老版YY会议id
    public final static short kTerminalAndroid = 2000;
    public final static short kTerminalIos = 2500;
    public final static short kTerminalMac = 2600;
    public final static short kTerminalPad = 2700;
    public final static short kTerminalWindow100 = 3000;
    public final static short kTerminalWeb100 = 4000;
    public final static short kTerminalTV = 5000;
    /**
     * Shares the value 1000 with kMinVersionId, while kTerminalOldYY at 997 lies below that bound.
     */
    public static final short kTerminalWindowYY = 1000;
    public static final short kTerminalDefault = kTerminalAndroid;
}
