package com.edu.base.base.utils;

public class NumberUtils {

    /**
     * Reads the int as unsigned 32 bits, e.g. -1 gives 4294967295.
     */
    public static long intToLong(int value) {
        return value & 0xFFFFFFFFL;
    }
}
