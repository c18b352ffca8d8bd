package com.renvaza;

/**
 * A broadcast group named by two numbers. Native code reads both fields.
 */
public class DigitGroup {
    private final long a;
    private final long b;

    public DigitGroup(long a, long b) {
        this.a = a;
        this.b = b;
    }
}
