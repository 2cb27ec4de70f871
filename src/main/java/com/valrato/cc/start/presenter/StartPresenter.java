/*
 * Runs the splash screen's timing. initBanner asks the server for a banner, and every answer then
 * runs the countdown Runnable on the main-thread handler. The Runnable ticks the shown seconds
 * down and calls next() when time reaches zero. next() opens the following screen only once,
 * guarded by done, so a late server answer, a skip and the countdown's end cannot open it twice.
 */
package com.valrato.cc.start.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.Notice;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.start.contract.StartContract;

import org.json.JSONObject;

/**
 * Asks the server for the splash banner. With one, the banner shows with a countdown of its seconds;
 * without one (or when the server can't be reached) the logo stays for a moment. Either way the
 * next screen opens at the end, or at once on skip.
 */
public class StartPresenter extends BasePresenter<StartContract.StartView> {

    /**
     * Used when there is no banner: time is still 0, so the first countdown run after this delay
     * opens the next screen.
     */
    private static final long LOGO_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int time;
    private String url;
    private boolean done;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            StartContract.StartView view = getView();
            if (view == null) {
                return;
            }
            if (time <= 0) {
                next();
                return;
            }
            // Shows the value, then decrements it: time 3 shows 3, 2 and 1 a second apart, and the
            // fourth run opens the next screen three seconds after the banner appears.
            view.setShowTime(time--);
            handler.postDelayed(this, 1000);
        }
    };

    public StartPresenter(StartContract.StartView view) {
        attachView(view);
    }

    public void initBanner(String adId) {
        ApiClient.getInstance().getStartScreen(adId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                StartContract.StartView view = getView();
                JSONObject screen = response.optJSONObject("screen");
                // done is set once next() has run, e.g. after a skip, so a late answer leaves the
                // screen alone.
                if (view == null || done) {
                    return;
                }
                if (screen != null && screen.optJSONObject("notice") != null) {
                    view.setNotice(new Gson().fromJson(screen.optJSONObject("notice").toString(), Notice.class));
                }
                if (screen == null || TextUtils.isEmpty(screen.optString("image"))) {
                    handler.postDelayed(countdown, LOGO_TIME);
                    return;
                }
                url = screen.optString("url");
                // The banner's seconds, 3 when the server sends none.
                time = screen.optInt("time", 3);
                view.setShowScreen(true);
                view.setScreeImageVisible();
                view.getBitmapUtils().display(view.getScreeImageView(), screen.optString("image"));
                handler.post(countdown);
            }

            @Override
            public void fail(String msg) {
                handler.postDelayed(countdown, LOGO_TIME);
            }

            @Override
            public void check(String msg) {
                handler.postDelayed(countdown, LOGO_TIME);
            }
        });
    }

    /** Stops the countdown and opens the next screen. */
    public void skipIn() {
        // Removing the pending tick first keeps it from running after next(); done would block a
        // second open anyway.
        handler.removeCallbacks(countdown);
        next();
    }

    /** Opens the banner's target. */
    public void go() {
        StartContract.StartView view = getView();
        if (view != null && !TextUtils.isEmpty(url)) {
            view.goUrl(url);
        }
    }

    /**
     * Drops every pending tick; after this, only skipIn or a server answer that arrives later
     * moves the splash on.
     */
    public void removeHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    private void next() {
        StartContract.StartView view = getView();
        if (view != null && !done) {
            done = true;
            view.startActivityByType();
        }
    }
}
