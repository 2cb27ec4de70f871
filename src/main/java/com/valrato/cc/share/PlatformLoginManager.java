package com.valrato.cc.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrato.cc.share.listener.PlatformAuthListener;

/**
 * Sign-in with a third-party platform (WeChat, Weibo, QQ).
 * WeChat goes through the WeChat SDK (WeixinLogin). Stand-in for the others: no other platform
 * sign-in SDK is part of this build, so their requests (and a WeChat request that could not be
 * sent) end in the listener's onError, on the main thread, and the caller falls back to its other
 * sign-in ways.
 */
public class PlatformLoginManager {

    /**
     * Created on the first get(), which is synchronized, so every caller shares one instance and
     * one main-thread Handler.
     */
    private static PlatformLoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PlatformLoginManager get() {
        if (instance == null) {
            instance = new PlatformLoginManager();
        }
        return instance;
    }

    /** Asks the platform for the user's authorization values ("uid", "access_token", ...). */
    public void getPlatformInfo(Activity activity, final SharePlatform platform, final PlatformAuthListener listener) {
        // With no listener there is nowhere to report a result, so no sign-in is started.
        if (listener == null) {
            return;
        }
        // WeChat signs in through its SDK (WeixinLogin); the answer reaches the listener later.
        if (platform == SharePlatform.WEIXIN && WeixinLogin.start(activity, listener)) {
            return;
        }
        // Posted, not called, so onError always comes on the main thread after getPlatformInfo has
        // returned. A WeChat request that start() could not send ends here too.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, new UnsupportedOperationException(
                        "sign-in with " + platform.label + " is not available"));
            }
        });
    }
}
