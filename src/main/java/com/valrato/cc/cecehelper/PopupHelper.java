package com.valrato.cc.cecehelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Drop-down menus under a title-bar button; the screen behind is dimmed while one is open.
 */
public class PopupHelper {

    /** A focusable popup of the given content that closes on a touch outside it. */
    public static PopupWindow getDefaultPopWindow(View content) {
        // Focusable, so the popup takes touches and the back key. A background is set because
        // older Android versions close a popup on an outside touch only when it has one.
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    public static void show(final Activity activity, PopupWindow popupWindow, View anchor) {
        // A second show on an open popup closes it, so the title-bar button toggles the menu.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        setAlpha(activity, 0.7f);
        // Full opacity is restored however the popup closes, whether by outside touch, back key or
        // toggle.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(activity, 1f);
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
