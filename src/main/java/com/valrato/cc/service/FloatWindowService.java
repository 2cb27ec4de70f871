/*
 * Shows a draggable overlay view for as long as the service lives and opens MainActivity when the
 * view is tapped. onCreate inflates the layout and adds it through the WindowManager. The touch
 * listener records the press point, moves the window on each move event through
 * updateFloatPosition, and on release either starts MainActivity or makes a last position update.
 * The touch handler and updateFloatPosition share the raw and down coordinate fields, so a move
 * depends on the down event having stored the finger's offset inside the view first. onDestroy
 * removes the view and, below API 26, starts the service again.
 */
package com.valrato.cc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.lang.reflect.Field;

public class FloatWindowService extends Service {
    WindowManager windowManager = null;
    WindowManager.LayoutParams layoutParams = null;
    View floatView;

    private float rawX;//手指（相对于屏幕左上角的）x坐标值
    private float rawY;//手指（相对于屏幕左上角的）y坐标值
    private float downX;//手指（相对于悬浮窗view左上角的）x坐标值——Down
    private float downY;//手指（相对于悬浮窗view左上角的）y坐标值——Down
    private float downRawX; //手指（相对于屏幕左上角的）x坐标值——Down
    private float downRawY;//手指（相对于屏幕左上角的）y坐标值——Down
    /**
     * Holds the height in pixels once getStatusBarHeight has read it. Zero means not yet read, so
     * a failed lookup is tried again on the next call.
     */
    private int statusBarHeight;//状态栏的高度

    int touchState;//手指状态：0 按下状态，1 抬起状态 2 移动状态

    @Override
    public void onCreate() {
        LogUtil.d("FloatService", "onCreate");
        super.onCreate();
        floatView = LayoutInflater.from(this).inflate(R.layout.service_float_windows, null);
        addFloatView();
    }

    /**
     * 添加悬浮窗，并处理拖动与点击
     */
    private void addFloatView() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Overlay windows of other apps must use TYPE_APPLICATION_OVERLAY from API 26; older
        // releases take TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the window behind the overlay.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        // With gravity TOP|LEFT, x and y are pixel offsets from the top-left corner, so the view
        // starts at the left edge, the y640 dimension down.
        layoutParams.y = (int) getResources().getDimension(R.dimen.y640);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = 1;
        windowManager.addView(floatView, layoutParams);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        touchState = 0;
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        // Raw y is measured from the screen top; subtracting the status bar height
                        // puts it in the same frame that updateFloatPosition writes into
                        // layoutParams.y.
                        downRawY = event.getRawY() - getStatusBarHeight();
                        rawX = downRawX;
                        rawY = downRawY;
                        LogUtil.i("startP", "currX" + downRawX + "====currY" + downRawY);
                        LogUtil.i("startP", "startX" + downX + "====startY" + downY);
                        break;
                    case MotionEvent.ACTION_MOVE://手指移动
                        rawX = event.getRawX();
                        rawY = event.getRawY() - getStatusBarHeight();
                        touchState = 2;
                        updateFloatPosition();
                        LogUtil.i("startP", "moveX" + rawX + "====moveY" + rawY);
                        break;
                    case MotionEvent.ACTION_UP://手指抬起
                        touchState = 1;
                        // The press counts as a tap when the up point stays within 35 px of the
                        // down point on both axes. ACTION_DOWN sets rawX and rawY to the down
                        // point, so a press with no move counts as a tap.
                        if (downRawX < (rawX + 35) && downRawX > (rawX - 35)
                                && downRawY < (rawY + 35) && downRawY > (rawY - 35)) {
                            Intent intent = new Intent(FloatWindowService.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            updateFloatPosition();
                        }
                        downX = downY = 0;
                        break;
                }
                // Returning true consumes every event, which keeps MOVE and UP coming to this
                // listener after DOWN.
                return true;
            }
        });
    }

    /****
     * 更新view的位置
     */
    private void updateFloatPosition() {
        // Places the window corner at the finger position minus the touch offset inside the view,
        // so the grabbed point stays under the finger. Example: a finger at (300, 500) after the
        // status bar offset, pressed 20 px right and 30 px down inside the view, gives x = 280 and
        // y = 470.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(floatView);
        super.onDestroy();
        // Restarts the service when it is destroyed, below API 26 only: later the system stops it
        // from the background, where a plain start throws and a foreground start needs
        // startForeground, which this service never calls.
        Intent localIntent = new Intent(this, FloatWindowService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(localIntent);
        }
    }

    /***
     * 获得 状态栏的高度
     */
    private int getStatusBarHeight() {
        // Reads the platform dimension com.android.internal.R.dimen.status_bar_height by
        // reflection and converts that resource id to pixels. On any failure the cache stays 0, so
        // the touch math then applies no offset.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    public IBinder onBind(Intent entity) {
        return null;
    }

    @Override
    public int onStartCommand(Intent entity, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, entity, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed,
        // calling onStartCommand again with a null intent.
        return START_STICKY;
    }
}
