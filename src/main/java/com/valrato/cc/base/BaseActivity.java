package com.valrato.cc.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen. A subclass either calls setContentView itself after super.onCreate, or
 * returns its layout from getLayoutId(); then onCreate sets the layout, binds the ButterKnife
 * fields, runs initView() and initScreen(), and applies the status bar (getStatusBarMode,
 * getStatusBarColor, isLightStatusBar) before calling onStatusBarReady().
 * It also holds the shared loading dialog (showDialog / dismissDialog).
 */
public class BaseActivity extends AppCompatActivity {

    /** Status bar mode in which the layout is drawn under a transparent status bar. */
    protected static final int STATUS_BAR_TRANSLUCENT = 2;

    /**
     * Both keys get the user id appended, so each account on the device keeps its own flags.
     */
    private static final String KEY_USER_BIND = "userBindMobile";
    private static final String KEY_ONLY_BIND_MOBILE = "onlyBindMobile";

    /** Screens of one switchable chain (chart, constellation, ziwei, ...), oldest first. */
    private static final List<Activity> chainActivities = new ArrayList<>();

    // The same activity under the names its subclasses use.
    protected BaseActivity currentActivity;
    protected BaseActivity mActivity;
    protected BaseActivity activity;
    protected Context context;
    protected Context appContext;

    // The title view (R.id.tv_app_title) as the subclasses name it; each assigns its own.
    protected TextView textView;
    protected TextView titleView;
    protected TextView titleText;
    protected TextView tvAppTitle;
    protected TextView appTitleView;

    /** The loading dialog of showDialog / dismissDialog. */
    protected Dialog dialog;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All five names point to this activity; appContext is the activity too, not the
        // application context.
        currentActivity = this;
        mActivity = this;
        activity = this;
        context = this;
        appContext = this;
        // The dialog is created before any layout, so showDialog works from initView onwards and
        // in subclasses that set their own layout.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        int layoutId = getLayoutId();
        // With 0, nothing below runs: no ButterKnife binding, no initView or initScreen, no status
        // bar setup and no keyboard handling. A subclass taking this path does what it needs
        // itself.
        if (layoutId != 0) {
            setContentView(layoutId);
            // Binding must follow setContentView, because the bound fields look up views in that
            // layout.
            unbinder = ButterKnife.bind(this);
            initView();
            initScreen();
            // This runs after initView and initScreen, so the status bar overrides can depend on
            // what those set up.
            applyStatusBar();
            if (shouldAssistActivity()) {
                // This needs the content's child, which exists only after setContentView.
                assistActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes, since a dialog still showing on a
        // destroyed activity leaks its window.
        dismissDialog();
        // The screen is removed so the static list does not keep a destroyed activity.
        chainActivities.remove(this);
        // unbinder is set only on the getLayoutId() path.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    /** The layout set by onCreate; 0 means the subclass sets its own. */
    protected int getLayoutId() {
        return 0;
    }

    /** Looks up views; runs in onCreate right after the layout of getLayoutId() is bound. */
    protected void initView() {
    }

    /** Sets up the screen; runs in onCreate after initView(). */
    protected void initScreen() {
    }

    /** 1 colours the status bar with getStatusBarColor(); 2 draws the layout under it. */
    protected int getStatusBarMode() {
        // Any value other than STATUS_BAR_TRANSLUCENT behaves like 1.
        return 1;
    }

    /** The status bar colour of mode 1; the theme's by default. */
    protected int getStatusBarColor() {
        return getWindow().getStatusBarColor();
    }

    /** True gives dark status bar icons, for light backgrounds. */
    protected boolean isLightStatusBar() {
        return false;
    }

    /** Called once the status bar is set, e.g. to pad a layout drawn under it. */
    protected void onStatusBarReady() {
    }

    /** True makes the content follow the keyboard even though it is drawn under the status bar. */
    protected boolean shouldAssistActivity() {
        return false;
    }

    /**
     * Called with false before the layout is set (before or after super.onCreate): the window
     * then has no title bar.
     */
    protected void setTitleBarVisible(boolean titleVisible) {
        // Once the layout is set (chart screens call this again after it) a window feature can no
        // longer be requested.
        if (!titleVisible && getWindow().peekDecorView() == null) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void applyStatusBar() {
        Window window = getWindow();
        // The flags start from the current ones, so flags set elsewhere are kept.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (getStatusBarMode() == STATUS_BAR_TRANSLUCENT) {
            // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lays the content out under the status bar; LAYOUT_STABLE keeps its
            // insets from changing as bars show and hide.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
        if (isLightStatusBar()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // The flag is cleared explicitly, so a flag set earlier does not leave dark icons on a
            // dark bar.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        onStatusBarReady();
    }

    /**
     * With the layout under the status bar adjustResize does not shrink the content for the
     * keyboard, so the content's height is set to the visible frame on each layout pass.
     */
    private void assistActivity() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        // With no content or no child there is nothing to resize.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This starts at 0, so the first pass with a positive height always adjusts.
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                child.getWindowVisibleDisplayFrame(frame);
                // This is the bottom of the visible area in screen coordinates, i.e. the height
                // available down to the keyboard.
                int visible = frame.bottom;
                if (visible != lastHeight && visible > 0) {
                    int full = child.getRootView().getHeight();
                    // The keyboard counts as shown only when over a quarter of the root is hidden.
                    // With full 1920: visible 1100 hides 820 > 480, so the height becomes 1100.
                    // Visible 1800 hides 120, so the content returns to MATCH_PARENT.
                    params.height = full - visible > full / 4 ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
                    child.requestLayout();
                    lastHeight = visible;
                }
            }
        });
    }

    /** Click handler of the layouts' back buttons (android:onClick="back"). */
    public void back(View view) {
        finish();
    }

    /** Screens that open panels over their content close them here; the base has none. */
    public void backPress() {
    }

    /** Shows the loading dialog with its default text. */
    public void showDialog() {
        showDialogWithText("加载中,请稍后...");
    }

    public void showDialogWithText(String text) {
        // No dialog is shown on a finishing activity, since its window may already be going and
        // show() can fail.
        if (dialog == null || isFinishing()) {
            return;
        }
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(text);
        }
        // The message is updated even while the dialog is showing; show() is only called when it
        // is hidden.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showLoadingDialog(String text) {
        showDialogWithText(text);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The view's y position on the screen, for placing a popup level with it. */
    public int getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Index 1 is y; index 0 would be x.
        return location[1];
    }

    /** The screen size in pixels: {width, height}. */
    public int[] getSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Adds a screen to the chain that finishPreviousActivities closes. */
    public void addActivity(Activity screen) {
        // A screen is never listed twice.
        if (!chainActivities.contains(screen)) {
            chainActivities.add(screen);
        }
    }

    /** Finishes the chain's earlier screens, so switching between them does not stack them up. */
    public void finishPreviousActivities() {
        // The loop iterates over a copy, because the list is changed inside it.
        for (Activity screen : new ArrayList<>(chainActivities)) {
            // The calling screen stays, along with its own entry in the list.
            if (screen != this) {
                screen.finish();
                chainActivities.remove(screen);
            }
        }
    }

    /** Whether the user is known to have bound a phone, Weibo or WeChat account. */
    public boolean isBindMobile() {
        // Only the exact text "true" counts; a missing or any other value gives false.
        return "true".equals(PrefsUtil.var(KEY_USER_BIND + PrefsUtil.getUserId()));
    }

    public void setUserBindMobile(String bound) {
        PrefsUtil.setvar(KEY_USER_BIND + PrefsUtil.getUserId(), bound);
    }

    /** Whether the user is known to have bound a phone number. */
    public boolean isOnlyBindMobile() {
        return "true".equals(PrefsUtil.var(KEY_ONLY_BIND_MOBILE + PrefsUtil.getUserId()));
    }

    public void setOnlyBindMobile(String bound) {
        PrefsUtil.setvar(KEY_ONLY_BIND_MOBILE + PrefsUtil.getUserId(), bound);
    }

    /** The key's value as text; "" when it is missing or null. */
    public String jvar(JSONObject json, String key) {
        // isNull covers both a missing key and JSON null, so the text "null" that optString gives
        // for JSON null is never returned.
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }

    /** The key's value as a number; 0 when it is missing or not a number. */
    public int jint(JSONObject json, String key) {
        // optInt also reads a numeric string, e.g. "12" as 12.
        return json == null ? 0 : json.optInt(key);
    }

    /** Records which action of this screen the user took ("Add", "Share", ...), as a usage event. */
    protected void trackAction(String action) {
        // The event is labelled with the class's simple name, so renaming a screen changes its
        // label.
        com.valrato.cc.api.Analytics.sendEvent(this, "action", getClass().getSimpleName(), action);
    }
}
