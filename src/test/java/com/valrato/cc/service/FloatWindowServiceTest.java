/*
 * Creates the float window service under Robolectric, finds the view it added through the shadow
 * WindowManager and feeds it synthetic touches, to check that a tap and a drag are told apart. The
 * second test destroys the service and checks that the window list is empty and that no service
 * start follows.
 */
package com.valrato.cc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrato.cc.mvp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float window: a tap opens the main screen, a drag moves the window. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    /**
     * Builds a MotionEvent at the current uptime with no meta state, dispatches it through the
     * view's touch handling, and recycles it back to the event pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapOpensMainAndDragMovesWindow() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FloatWindowService.class).create();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The service's window is the first view the shadow WindowManager records.
        View floatView = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews().get(0);

        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatView, MotionEvent.ACTION_UP, 10, 10);
        // A down and an up at the same spot count as a tap and start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 290 pixels right and 390 down between the down and the up makes this a drag.
        touch(floatView, MotionEvent.ACTION_MOVE, 300, 400);
        touch(floatView, MotionEvent.ACTION_UP, 300, 400);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        // The window's x must have moved by the drag's 300 − 10 = 290.
        assertEquals(290, params.x);
        // The drag started nothing; the tap's Intent was already taken above.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Destroying the service takes its window off the screen; on Android 8 or later it does not
     * start itself again, as a foreground service it never promotes or from the background.
     */
    @Test
    public void destroyRemovesWindow() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FloatWindowService.class).create().destroy();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().isEmpty());
        // Nothing was started again after destroy.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
