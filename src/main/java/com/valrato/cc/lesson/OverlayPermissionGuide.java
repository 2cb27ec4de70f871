package com.valrato.cc.lesson;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.lesson.view.KnowledgeFloatMenu;

/**
 * Once the user has allowed drawing over other apps, puts the floating lesson player
 * (KnowledgeFloatMenu) on the screen, so a lesson playing in the background can be paused or
 * skipped from anywhere. It is shown once per process.
 */
public class OverlayPermissionGuide {

    /**
     * Never reset, so the menu is added once per process.
     */
    private static KnowledgeFloatMenu floatMenu;

    public static void show() {
        // The application context, because the overlay outlives any activity.
        Context context = BaseApplication.appContext;
        // Below API 23 the overlay permission is granted at install time.
        if (floatMenu != null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context))) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is for older
        // versions.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps keys and the input focus with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        // Starts halfway down the left edge: on a 1920 px tall screen, y = 960.
        params.y = context.getResources().getDisplayMetrics().heightPixels / 2;
        floatMenu = new KnowledgeFloatMenu(context);
        floatMenu.setWindowManager(windowManager);
        floatMenu.setParams(params);
        windowManager.addView(floatMenu, params);
    }
}
