/*
 * Turns a string into its 32-character MD5 hex digest by formatting each of the 16 digest bytes as
 * two digits.
 */
package com.gs.android.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints the byte unsigned and zero-padded: byte -1 prints "ff" and byte 10
                // prints "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 being unavailable, yields the same "" as a null input.
            return "";
        }
    }
}
