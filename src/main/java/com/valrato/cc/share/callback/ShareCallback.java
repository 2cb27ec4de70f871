/*
 * Implements every ShareListener step as a no-op, so a subclass passed to
 * ShareBuilder.setShareCallback can override only, say, onSuccess and onError.
 */
package com.valrato.cc.share.callback;

import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.ShareListener;

/**
 * ShareListener with empty steps, so a caller overrides only those it needs.
 */
public class ShareCallback implements ShareListener {

    @Override
    public void onShareUIShow() {
    }

    @Override
    public void onShareUIDismiss() {
    }

    @Override
    public void onStart(SharePlatform platform) {
    }

    @Override
    public void onSuccess(SharePlatform platform) {
    }

    @Override
    public void onCancel(SharePlatform platform) {
    }

    @Override
    public void onError(SharePlatform platform, Throwable throwable) {
    }
}
