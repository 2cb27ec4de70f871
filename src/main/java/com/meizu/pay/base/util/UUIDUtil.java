/*
 * Keeps one random UUID string per integer key in a static map. Callers set uuidKey first, then
 * initUUID generates and stores a UUID under it, and getUUID returns the UUID for the current key.
 */
package com.meizu.pay.base.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

public class UUIDUtil {

    /**
     * 当前UUID的缓存Key，Integer.MIN_VALUE 表示未设置
     */
    public static int uuidKey = Integer.MIN_VALUE;

    /**
     *
     * 按Key缓存的UUID
     */
    private static HashMap<Integer, String> uuidCache;

    /**
     * 初始化UUID并缓存
     */
    public static void initUUID() {
        String uuid = newUUID();
        if (uuidCache == null) {
            uuidCache = new HashMap<Integer, String>();
        }
        // With no key set, the new UUID is discarded. getUUID then returns null until a key is set
        // and initUUID runs again. A repeat call replaces the key's stored UUID.
        if (uuidKey != Integer.MIN_VALUE) {
            uuidCache.put(uuidKey, uuid);
        }
    }

    /**
     * 获取UUID
     */
    public static String getUUID() {
        if (uuidKey != Integer.MIN_VALUE && uuidCache != null && uuidCache.containsKey(uuidKey)) {
            if (!TextUtils.isEmpty(uuidCache.get(uuidKey))) {
                return uuidCache.get(uuidKey);
            }
        }
        return null;
    }

    /**
     * 产生一个新的UUID
     */
    public static String newUUID() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

}
