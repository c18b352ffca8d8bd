package com.edu.base.edubase.models;

/**
 * The user was kicked off (logged out by the server or another login), with a code and a reason.
 */
public class KickoffEvent {
    private final int code;
    private final String reason;

    public KickoffEvent(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
