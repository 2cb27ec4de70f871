package com.valrato.cc.share.listener;

import com.valrato.cc.share.SharePlatform;

/**
 * Listener of PlatformLoginManager.getPlatformInfo: the platform's user values on success.
 */
public abstract class LoginListener implements PlatformAuthListener {

    /** Callers that only care about success may leave the failure steps out (or call super). */
    @Override
    public void onError(SharePlatform platform, Throwable throwable) {
    }

    /**
     * A cancelled sign-in is ignored unless overridden. Subclasses still have to supply
     * onComplete.
     */
    @Override
    public void onCancel(SharePlatform platform) {
    }
}
