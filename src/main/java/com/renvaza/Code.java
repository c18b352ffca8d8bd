package com.renvaza;

/**
 * A result code with its message; 200 is success.
 */
public class Code {
    private final int code;
    private final String message;

    public Code(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
