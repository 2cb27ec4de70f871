package com.valrato.cc.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the lesson audio addresses the server hands out encrypted for one user.
 */
public class CipherUtil {

    /**
     * The text of data (Base64 of DES/CBC/PKCS5 cipher bytes) decrypted with the 8-character key,
     * which is also the IV. Null when data cannot be decrypted with that key.
     */
    public static String decode(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            // UTF-8 of the key must be exactly 8 bytes, as DES needs; any other length fails in
            // init and the result is null.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
            // Data that is not Base64, or was sealed with another key, throws and gives null,
            // never garbled text.
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("CipherUtil", "decode", e);
            return null;
        }
    }
}
