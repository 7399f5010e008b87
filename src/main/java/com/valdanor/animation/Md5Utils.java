/*
 * MD5 hashing helpers with two hex forms. md5OrNull and md5Hex give uppercase hex through
 * toHexUpper. md5Text and md5Pair give lowercase hex through toHexChars. EncryptManager lowercases
 * the uppercase form, so for the same text both paths give the same digits.
 */
package com.valdanor.animation;

import android.text.TextUtils;

import com.valdanor.plugin.CrashPlugin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final char[] HEX_LOWER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Null or empty text returns null without hashing. Other text is encoded with the platform
     * default charset.
     */
    public static String md5OrNull(String text) {
        return TextUtils.isEmpty(text) ? null : md5Hex(text.getBytes());
    }

    /**
     * Hashes a + b as UTF-8, so md5Pair("ab", "c") equals md5Pair("a", "bc").
     */
    public static String md5Pair(String a, String b) throws NoSuchAlgorithmException {
        return new String(toHexChars(md5Bytes(a + b)));
    }

    private static String toHexUpper(byte[] data) {
        char[] hex = "0123456789ABCDEF".toCharArray();
        char[] out = new char[data.length * 2];
        int index = 0;
        byte[] bytes = data;
        int len = data.length;

        for(int i = 0; i < len; ++i) {
            byte byteData = bytes[i];
            // The byte is sign-extended to int, and & 15 after the shift keeps just the high
            // nibble. For example, byte -1 gives "FF".
            out[index++] = hex[byteData >>> 4 & 15];
            out[index++] = hex[byteData & 15];
        }

        return new String(out);
    }

    private static byte[] getBytes(String s, Charset charset) {
        return s == null ? null : s.getBytes(charset);
    }

    public static String md5Hex(byte[] data) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digestResult = md.digest();
            result = toHexUpper(digestResult);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            CrashPlugin.getInstance().logHandledThrowable(e);
        }

        return result;
    }

    public static byte[] md5Bytes(String key) throws NoSuchAlgorithmException {
        byte[] data = getBytes(key, StandardCharsets.UTF_8);
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        return messageDigest.digest(data);
    }

    public static String md5Text(String key) throws NoSuchAlgorithmException {
        return md5Pair("", key);
    }

    public static char[] toHexChars(byte[] source) {
        int l = source.length;
        char[] toDigits = HEX_LOWER;
        char[] out = new char[l << 1];
        int i = 0;
        int j = 0;

        while(i < l) {
            // Masking with 240 before the shift keeps the index in 0 to 15 even for negative
            // bytes. For example, 0xAB gives "ab".
            out[j++] = toDigits[(240 & source[i]) >>> 4];
            out[j++] = toDigits[15 & source[i]];
            ++i;
        }

        return out;
    }
}
