package com.valrato.cc.share.listener;

import com.valrato.cc.share.SharePlatform;

/**
 * Progress of a share: the platform sheet shown and closed, then start, success, cancel or error
 * for the chosen platform.
 */
public interface ShareListener {

    /**
     * Only commonShare shows the sheet. A plain share() starts at onStart.
     */
    void onShareUIShow();

    void onShareUIDismiss();

    void onStart(SharePlatform platform);

    /**
     * Means the share screen opened.
     */
    void onSuccess(SharePlatform platform);

    void onCancel(SharePlatform platform);

    void onError(SharePlatform platform, Throwable throwable);
}
