/*
 * Hashes a password with SHA-1 and hex-encodes the digest, with a String wrapper over the byte
 * result.
 */
package com.edu.eduaccount.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码转码: SHA-1 摘要, 以小写十六进制字符的字节数组返回
 */

public class ShaUtils {

    public static byte[] getPasswdSha1(String passwd) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("sha-1");
            // The bytes come from the platform default charset; an empty password skips update and
            // yields the digest of empty input.
            int len = passwd.getBytes().length;
            byte[] bytes = passwd.getBytes();
            if (len > 0) {
                sha1.update(bytes, 0, len);
            }

            byte[] md = sha1.digest();
            byte[] hexDigits = "0123456789abcdef".getBytes();
            byte[] hex = new byte[md.length * 2];
            for (int i = 0; i < md.length; i++) {
                // Masking before the shift keeps a negative byte from sign-extending, so for 0xA7
                // the high nibble 10 gives 'a' and the low nibble 7 gives '7'; a 20-byte digest
                // becomes 40 characters.
                byte digit = (byte) ((md[i] & 0xF0) >> 4);
                hex[i * 2] = hexDigits[digit];
                digit = (byte) (md[i] & 0x0F);
                hex[i * 2 + 1] = hexDigits[digit];
            }
            return hex;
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
