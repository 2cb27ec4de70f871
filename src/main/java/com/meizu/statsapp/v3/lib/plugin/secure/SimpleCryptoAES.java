package com.meizu.statsapp.v3.lib.plugin.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC for cached event data. The key is made once per install and kept in the app's
 * private preferences; each text gets a random IV, stored in front of the cipher text.
 */
public class SimpleCryptoAES {
    private static final String PREFS = "com.meizu.statsapp.v3.crypto";
    private static final String KEY_NAME = "k";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Null until init runs; encrypt and decrypt return null while it is null.
     */
    private static byte[] key;

    public static synchronized void init(Context context) {
        // Runs once per process; the lock keeps two threads from each making and storing a
        // different key.
        if (key != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            // The stored key is reused so text encrypted in an earlier run still decrypts.
            key = Base64.decode(stored, Base64.NO_WRAP);
        } else {
            byte[] newKey = new byte[16];
            new SecureRandom().nextBytes(newKey);
            // apply() writes to disk in the background, but the key is usable at once from the
            // field below.
            prefs.edit().putString(KEY_NAME, Base64.encodeToString(newKey, Base64.NO_WRAP)).apply();
            key = newKey;
        }
    }

    /**
     * Returns null when init has not run or encryption fails.
     */
    public static String encrypt(String clearText) {
        if (key == null || clearText == null) {
            return null;
        }
        try {
            // A fresh IV each call, so the same clear text gives a different result every time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
            // Output layout is 16 IV bytes and then the cipher text. A 5-byte text pads to 16, so
            // 32 bytes in all, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when init has not run or the text was not made by encrypt with this key.
     */
    public static String decrypt(String encryptedText) {
        if (key == null || encryptedText == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV. Input shorter than that throws, and the catch returns
            // null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
