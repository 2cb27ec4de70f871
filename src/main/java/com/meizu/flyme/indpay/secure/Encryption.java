/*
 * Encrypts text for storage and reads it back, fetching the key from KeyManager on each call.
 * encrypt2str puts a new random IV in front of the cipher text. decrypt2str splits that same
 * layout, taking the first 16 bytes as the IV and the rest as the cipher text.
 */
package com.meizu.flyme.indpay.secure;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with KeyManager's storage key; the random IV is stored in front of the cipher text,
 * all in Base64. Both directions answer null for null input or on failure.
 */
public class Encryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt2str(Context context, String clearText) {
        // Fetching the key runs KeyManager.init first, so even a call with null text loads or
        // makes the keys.
        byte[] key = KeyManager.storageKey(context);
        if (clearText == null || key == null) {
            return null;
        }
        try {
            // A fresh IV on each call makes equal texts encrypt differently; decryption reads the
            // IV back from the first 16 bytes of the output.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
            // Example: "hello" is 5 bytes and is padded to one 16-byte block, so out is 32 bytes
            // and the Base64 text is 44 characters.
            byte[] out = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(encrypted, 0, out, 16, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt2str(Context context, String encryptedText) {
        byte[] key = KeyManager.storageKey(context);
        if (encryptedText == null || encryptedText.length() == 0 || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input shorter than 16 bytes makes IvParameterSpec throw. Bad Base64, a wrong key or
            // bad padding makes decode or doFinal throw. Each of these lands in the catch and
            // gives null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
