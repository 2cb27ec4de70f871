package com.valrato.cc.mvp.web;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.valrato.cc.cecehelper.PageRouter;

/**
 * The "ceceapp" object that the app's web pages call: test results, the ask button, sharing,
 * comment bar, WeChat login, full-screen pictures and the live room (which needs the microphone).
 */
public class JsInterface {

    /** The request code WebActivity answers with goToLive() once the microphone is allowed. */
    static final int REQUEST_RECORD_AUDIO_PERMISSION = 2222;

    private final WebActivity activity;
    private String liveUrl;

    public JsInterface(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * These five calls are passed on as they arrive, off the main thread, and the WebActivity
     * method decides which thread to use.
     */
    @JavascriptInterface
    public void getTestResult(String json) {
        activity.getTestResult(json);
    }

    @JavascriptInterface
    public void gotoResponder(String message) {
        activity.gotoResponder(message);
    }

    @JavascriptInterface
    public void setResponder(String message) {
        activity.setResponder(message);
    }

    @JavascriptInterface
    public void goShare(String json) {
        activity.goShare(json);
    }

    @JavascriptInterface
    public void setMessage(String message) {
        activity.setMessage(message);
    }

    @JavascriptInterface
    public void oneClickLoginWeixin() {
        // JavaScript calls arrive off the main thread, so this one is posted to it before the
        // login starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.oneClickLoginWeixin();
            }
        });
    }

    @JavascriptInterface
    public void openImage(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageRouter.showImage(activity, url, 0);
            }
        });
    }

    /** The page opens a live room: at once with the microphone allowed, else after asking. */
    @JavascriptInterface
    public void goLive(String url) {
        // Kept so that goToLive() can open it later, after the permission answer reaches
        // WebActivity.
        liveUrl = url;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            goToLive();
        } else {
            // The answer arrives in the activity's onRequestPermissionsResult with this code, and
            // that must call goToLive(). If the microphone is refused, the url stays pending.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO_PERMISSION);
        }
    }

    /**
     * Opens the pending url at most once. It is cleared before posting, so a repeated call does
     * nothing, and with no pending url nothing happens.
     */
    public void goToLive() {
        if (TextUtils.isEmpty(liveUrl)) {
            return;
        }
        final String url = liveUrl;
        liveUrl = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageRouter.goUrl(activity, url);
            }
        });
    }
}
