package com.valrato.cc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valrato.cc5.R;

/**
 * Starts screens with the app's transitions: the new screen slides in from the right, rises from
 * the bottom or grows from the middle while the old one stays in place.
 */
public class ActivityUtil {

    /**
     * From a non-Activity context the intent must carry FLAG_ACTIVITY_NEW_TASK, and no transition
     * is set.
     */
    public static void startActivitySlideInRight(Context context, Intent intent) {
        context.startActivity(intent);
        slideInRight(context);
    }

    public static void startActivitySlideInRight(Context context, Class<?> cls) {
        startActivitySlideInRight(context, new Intent(context, cls));
    }

    /** With finish true the calling screen is closed once the new one is started. */
    public static void startActivitySlideInRight(Activity activity, Intent intent, boolean finish) {
        startActivitySlideInRight(activity, intent);
        // The calling screen is finished only after the new one has started.
        if (finish) activity.finish();
    }

    public static void startActivitySlideInRight(Activity activity, Class<?> cls, boolean finish) {
        startActivitySlideInRight(activity, new Intent(activity, cls), finish);
    }

    /** As above, with the given Intent flags (e.g. FLAG_ACTIVITY_CLEAR_TOP) added. */
    public static void startActivitySlideInRight(Activity activity, Intent intent, boolean finish, int flags) {
        // The flags are added to the caller's Intent itself.
        intent.addFlags(flags);
        startActivitySlideInRight(activity, intent, finish);
    }

    public static void startActivitySlideInRight(Activity activity, Class<?> cls, boolean finish, int flags) {
        startActivitySlideInRight(activity, new Intent(activity, cls), finish, flags);
    }

    public static void startActivityForResultSlideInRight(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        slideInRight(activity);
    }

    public static void startActivityForResultSlideInRight(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResultSlideInRight(activity, new Intent(activity, cls), requestCode);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static void startActivityForResultSlideInRightInFragment(Fragment fragment, Activity activity, Intent intent, int requestCode) {
        // Started through the fragment so the result reaches the fragment. The transition needs
        // the Activity.
        fragment.startActivityForResult(intent, requestCode);
        slideInRight(activity);
    }

    public static void startActivityForResultSlideInBottom(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.fade_out_no_effect);
    }

    public static void startActivityBottmoToTop(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.fade_out_no_effect);
    }

    public static void startActivityBottmoToTop(Activity activity, Class<?> cls) {
        startActivityBottmoToTop(activity, new Intent(activity, cls));
    }

    public static void startActivitySlideScale(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_scale_small, R.anim.fade_out_no_effect);
    }

    public static void startActivityNoAnimation(Activity activity, Intent intent) {
        // The flag stops the new screen's animation, and (0, 0) replaces the pending transition,
        // so nothing animates.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /** Call right after finish(): the screen goes without an exit transition. */
    public static void finishActivityNoAnimation(Activity activity) {
        // Does not finish the Activity. It only takes effect right after finish().
        activity.overridePendingTransition(0, 0);
    }

    /**
     * overridePendingTransition exists only on Activity, and it must follow startActivity at once
     * to apply.
     */
    private static void slideInRight(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_no_effect);
        }
    }
}
