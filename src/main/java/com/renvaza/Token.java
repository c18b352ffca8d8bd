package com.renvaza;

/**
 * The token a login or a token refresh hands to native code, which reads it through getToken().
 */
public class Token {
    private final byte[] token;

    public Token(byte[] token) {
        this.token = token;
    }

    public byte[] getToken() {
        return token;
    }
}
