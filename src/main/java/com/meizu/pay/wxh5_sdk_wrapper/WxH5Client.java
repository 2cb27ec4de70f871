/*
 * Runs one H5 payment by handing its URL to whatever activity handles ACTION_VIEW, and treats the
 * paying activity's return as the end. A lifecycle watcher, registered on the Application for the
 * span of the payment, sets left when that activity pauses and reports success on its next resume.
 * Release or a failed launch unregisters the watcher.
 */
package com.meizu.pay.wxh5_sdk_wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.flyme.indpay.process.R;
import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

/**
 * Opens the H5 pay page (payData is its URL) outside the app. The page tells nothing back, so the
 * return to the paying activity is reported as success and the caller must ask the pay server for
 * the order's real status.
 */
public class WxH5Client extends ThirdPartyBaseClient {
    private static final String TAG = "WxH5Client";

    /**
     * Set by a pause of the paying activity after startPay; a resume counts only after such a
     * pause.
     */
    private boolean left;

    private Application.ActivityLifecycleCallbacks returnWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) {
                left = true;
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity && left) {
                // Unregistering before notifying keeps later resumes from reporting success again.
                stopWatching();
                notifySuccess();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    };

    public WxH5Client(Activity activity, Handler handler, IPayResultListener listener, String channel) {
        super(activity, handler, listener, channel);
    }

    @Override
    protected void startPay() {
        if (TextUtils.isEmpty(payInfo.payData)) {
            PayChannelLoger.e(TAG, "h5 pay url is empty");
            notifyError(activity.getString(R.string.pay_base_channel_access_server_error));
            return;
        }
        // Reset so that only a pause after this launch counts.
        left = false;
        // Registered before startActivity, because launching the page is what pauses the activity.
        activity.getApplication().registerActivityLifecycleCallbacks(returnWatcher);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo.payData)));
        } catch (ActivityNotFoundException e) {
            PayChannelLoger.e(TAG, "cannot open h5 pay page: " + e);
            // No app could open the URL, so no pause will follow; the watcher is dropped before
            // the error is reported.
            stopWatching();
            notifyError(activity.getString(R.string.pay_base_channel_access_server_error));
        }
    }

    @Override
    public void release() {
        // Stops the watcher; super.release then nulls the listener, so a later return reports
        // nothing.
        stopWatching();
        super.release();
    }

    private void stopWatching() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(returnWatcher);
    }
}
