/*
 * Keeps at most one spinner dialog, reached through a lazily created singleton. show reuses a
 * dialog already showing for the same context; otherwise it dismisses the old one and builds a
 * transparent, non-cancelable one. showDelayed posts a show on the main looper, and dismiss or any
 * later show cancels that pending post first.
 */
package com.valrato.cc.cecehelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * One loading spinner for the whole app; showing it again for another screen replaces the old one.
 */
public class LoadingDialog {

    private static LoadingDialog instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private Runnable pending;

    public static LoadingDialog getInstance() {
        if (instance == null) instance = new LoadingDialog();
        return instance;
    }

    public void show(Context context) {
        cancelPending();
        // The spinner is already up on this screen, so nothing more is done; the pending post was
        // cancelled just above.
        if (dialog != null && dialog.isShowing() && dialog.getContext() == context) return;
        dismissDialog();
        // A finishing activity gets no new window, and the old dialog has already been dismissed.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /** Shows the spinner only if dismiss is not called within delayMillis. */
    public void showDelayed(final Context context, long delayMillis) {
        cancelPending();
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the field no longer holds a callback that has already run.
                pending = null;
                show(context);
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public void dismiss() {
        cancelPending();
        dismissDialog();
    }

    private void cancelPending() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window of a closed screen is already gone
            }
            // Cleared even when dismiss threw, so the next show builds a fresh dialog.
            dialog = null;
        }
    }
}
