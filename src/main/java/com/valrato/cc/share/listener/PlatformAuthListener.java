package com.valrato.cc.share.listener;

import com.valrato.cc.share.SharePlatform;

import java.util.Map;

/**
 * Result of a third-party sign-in (WeChat, Weibo): the platform's authorization values
 * ("access_token", "openid", "uid", ...) on success.
 */
public interface PlatformAuthListener {

    /**
     * For WeChat a value is null when the sign-in service did not return it.
     */
    void onComplete(SharePlatform platform, Map<String, String> data);

    void onError(SharePlatform platform, Throwable throwable);

    void onCancel(SharePlatform platform);
}
