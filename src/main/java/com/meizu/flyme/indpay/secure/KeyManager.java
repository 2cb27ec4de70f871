package com.meizu.flyme.indpay.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.meizu.flyme.indpay.process.base.util.MD5Util;

import java.security.SecureRandom;

/**
 * The device's own keys, made once per install and kept in private preferences: the client key
 * (signs requests and is registered with the pay server) and the storage key (encrypts what
 * StorageManager keeps).
 */
public class KeyManager {
    private static final String PREFS = "ind_pay_keys";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String clientKey;
    private static byte[] storageKey;

    /**
     * Loads or makes the keys; true when both are ready.
     */
    public static synchronized boolean init(Context context) {
        // Cached after the first success, so later calls skip the preferences.
        if (clientKey != null && storageKey != null) {
            return true;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String client = prefs.getString("client_key", null);
        String storage = prefs.getString("storage_key", null);
        // If either key is missing, both are made anew. Anything encrypted under an old storage
        // key can then no longer be read back.
        if (client == null || storage == null) {
            // 16 random bytes as 32 hex characters.
            client = randomHex(16);
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            storage = Base64.encodeToString(key, Base64.NO_WRAP);
            // commit writes synchronously. On failure nothing is cached and both stay null, so the
            // keys in memory never differ from the stored ones.
            if (!prefs.edit().putString("client_key", client).putString("storage_key", storage).commit()) {
                return false;
            }
        }
        clientKey = client;
        storageKey = Base64.decode(storage, Base64.NO_WRAP);
        return true;
    }

    /**
     * Null when init failed.
     */
    public static String clientKey(Context context) {
        init(context);
        return clientKey;
    }

    static byte[] storageKey(Context context) {
        init(context);
        return storageKey;
    }

    /**
     * A new device ticket: the MD5 of the client key, the time and fresh random bytes.
     */
    public static String newTicket(Context context) {
        String key = clientKey(context);
        if (key == null) {
            return null;
        }
        return MD5Util.MD5Encode(key + System.currentTimeMillis() + randomHex(16), "UTF-8");
    }

    /**
     * x & 0xff makes each byte 0..255 so it prints as two digits, e.g. -1 as "ff".
     */
    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
