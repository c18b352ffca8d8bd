package com.edu.eduaccount.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码转码: SHA-1 摘要, 以小写十六进制字符的字节数组返回
 */

public class ShaUtils {

    public static byte[] getPasswdSha1(String passwd) {
        try {
            MessageDigest cript = MessageDigest.getInstance("sha-1");
            int len = passwd.getBytes().length;
            byte[] bytes = passwd.getBytes();
            if (len > 0) {
                cript.update(bytes, 0, len);
            }

            byte[] md = cript.digest();
            byte[] str = new byte["0123456789abcdef".length()];
            byte[] strDigits = "0123456789abcdef".getBytes();
            byte[] tempArr = new byte[md.length * 2];
            for (int i = 0; i < md.length; i++) {
                byte digit = (byte) ((md[i] & 0xF0) >> 4);
                tempArr[i * 2] = strDigits[digit];
                digit = (byte) (md[i] & 0x0F);
                tempArr[i * 2 + 1] = strDigits[digit];
            }
            return tempArr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPasswdSha1String(String passwd) {
        byte[] sha1 = getPasswdSha1(passwd);
        return sha1 != null ? new String(sha1) : null;
    }
}
