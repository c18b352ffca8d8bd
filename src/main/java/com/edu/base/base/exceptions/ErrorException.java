/*
 * Extends IllegalArgumentException with an int code stored at construction and returned by
 * getCode. The public constants supply code values in groups 0–5 with 20, 10–13, and 100. The
 * constructor accepts any int without checking it against them.
 */
package com.edu.base.base.exceptions;

public class ErrorException extends IllegalArgumentException {
    public static final int kWBinUrlNil = 0;
    public static final int kAudioUrlNil = 1;
    public static final int kReplayInfoNil = 2;
    public static final int kWBSessionIdNil = 3;
    public static final int kFileSizeNil = 4;
    public static final int kFileNotFound = 5;
    public static final int kAudioNetworkException = 20;

    public static final int kWBSegmentFirstUri = 10;
    public static final int kWBSegmentLastUri = 11;
    public static final int kWBSegmentBreakPoint = 12;
    public static final int kWBInvalidVersion = 13;

    public static final int kUnkError = 100;

    private final int mCode;

    public ErrorException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
