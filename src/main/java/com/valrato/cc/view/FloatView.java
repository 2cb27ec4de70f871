/*
 * Shows its inflated layout in a separate overlay window through WindowManager, starting at the
 * left edge halfway down the screen. Because onInterceptTouchEvent claims every touch,
 * onTouchEvent alone tells a drag from a tap. A drag moves the window by the finger's travel; a
 * tap starts the main activity in a new task.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrato.cc5.R;

/**
 * Overlay window shown above other apps: a tap opens the main screen, a drag moves the window.
 * attach() shows it (overlay permission needed), detach() removes it.
 */
public class FloatView extends FrameLayout {

    private static final String MAIN_ACTIVITY = "com.valrato.cc.mvp.main.MainActivity";

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * Distance in pixels the finger must travel before a touch counts as a drag.
     */
    private final int touchSlop;
    private boolean attached;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public FloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.service_float_windows, this, true);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input and focus stay with the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = context.getResources().getDisplayMetrics().heightPixels / 2;
    }

    public void attach() {
        // The attached flag keeps the view from being added or removed twice.
        if (!attached && windowManager != null) {
            windowManager.addView(this, params);
            attached = true;
        }
    }

    public void detach() {
        if (attached && windowManager != null) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true routes every touch to onTouchEvent, so child views of the layout never
        // receive clicks.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The window position at touch-down; each move is added to it rather than to the
                // previous move, so int rounding does not build up.
                downX = params.x;
                downY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Past the slop the touch stays a drag even if the finger comes back. Example:
                // start at x 0, slop 24, finger moves 40 px right, and the window x becomes 40.
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    if (attached) {
                        windowManager.updateViewLayout(this, params);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that never passed the slop opens the main screen. The activity is
                // named by its class string, and FLAG_ACTIVITY_NEW_TASK is needed when starting it
                // from a context that is not an activity.
                if (!dragging) {
                    Intent intent = new Intent();
                    intent.setClassName(getContext(), MAIN_ACTIVITY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
