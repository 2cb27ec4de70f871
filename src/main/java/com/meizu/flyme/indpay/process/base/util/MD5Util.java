package com.meizu.flyme.indpay.process.base.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the text in the given charset; null if the charset is unknown.
     */
    public static String MD5Encode(String text, String charset) {
        try {
            // A null text throws inside the try, so it also answers null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff gives 0..255, so every byte is two hex digits (-1 gives "ff"); the result
                // is 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
