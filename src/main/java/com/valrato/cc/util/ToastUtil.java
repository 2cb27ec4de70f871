/*
 * Shows toasts through one shared Toast field. Each show cancels the toast still on screen before
 * making the next one, and a null context or a null or empty message is ignored. The field
 * therefore holds either the latest toast or null.
 */
package com.valrato.cc.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts; a new message replaces the one still showing.
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context == null) return;
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence msg, int duration) {
        if (context == null || msg == null || msg.length() == 0) return;
        cancel();
        // The application context is used so the toast does not keep a reference to an activity
        // that may already be closed.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }

    /** Same as show, placed in the middle of the screen. */
    public static void showCenter(Context context, CharSequence msg) {
        if (context == null || msg == null || msg.length() == 0) return;
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Clearing the field after cancelling means a second call does nothing.
     */
    private static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
