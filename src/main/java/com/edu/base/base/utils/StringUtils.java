package com.edu.base.base.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "" and whitespace-only strings.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Removes every whitespace character (spaces, tabs, line breaks).
     */
    public static String replaceBlank(String str) {
        return str == null ? null : str.replaceAll("\\s", "");
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String stringToMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
