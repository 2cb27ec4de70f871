package com.valrato.cc.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for cache keys and file names.
 */
public class CryptoUtil {

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    public static String md5(String text) {
        // Null text hashes the same as the empty string, so it never throws for null.
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so -1 prints as "ff" and not
                // "ffffffff"; %02x keeps the leading zero (0x0a gives "0a").
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
