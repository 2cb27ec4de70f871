/*
 * A floating window view that shows an avatar with a circular progress ring and a collapsible bar
 * of play, next and close buttons. The owner must supply the WindowManager and LayoutParams
 * through setWindowManager and setParams before any touch or position call, because dragging, edge
 * snapping and refreshViewLocation all move the window through them. On the avatar, a drag moves
 * the window, a press longer than 100 ms slides it to the left edge on release, and a quick tap
 * toggles the bar. Play and next send broadcasts through the application context, and close
 * toggles the bar.
 */
package com.valrato.cc.lesson.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.view.CustomCircleProgressBar;
import com.valrato.cc5.R;

@SuppressLint("ClickableViewAccessibility")
public class KnowledgeFloatMenu extends RelativeLayout {


    /**
     * Public so the owner can update progress; initViews sets its stroke width and colours and
     * starts it at 30.
     */
    public CustomCircleProgressBar progressBar;
    private ImageView headImage;

    private boolean ready = false;
    private boolean expanded = false;

    private Context context;
    private RelativeLayout playLayout, nextLayout, shutdownLayout;
    private LinearLayout bgBottomLayout;
    private WindowManager windowManager;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Measures how long a press lasts; a release within 100 ms counts as a tap.
     */
    private long downTime, upTime;
    private boolean isClick;
    private ValueAnimator animator;

    public KnowledgeFloatMenu(Context context) {
        super(context);
        this.context = context;

        initViews();
        bindListeners();
    }

    /**
     * 查找布局
     */
    private void initViews() {
        // Inflated against this view without attaching, so the XML root gets layout params for
        // this RelativeLayout, and then it is added explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.back_play_service_popup_window, this, false);
        addView(view);

        shutdownLayout = (RelativeLayout) findViewById(R.id.rl_shutdown);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        playLayout = (RelativeLayout) findViewById(R.id.rl_play);
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        bgBottomLayout = (LinearLayout) findViewById(R.id.ll_bg_bottom);

        // 自定义圆形进度条
        progressBar = (CustomCircleProgressBar) findViewById(R.id.progress);
        progressBar.setCircleWidth(context.getResources().getDimensionPixelOffset(R.dimen.x2));
        int[] clors = new int[2];
        clors[0] = Color.parseColor("#FF536A");
        clors[1] = Color.parseColor("#FF536A");
        progressBar.setColorArray(clors);
        progressBar.setFirstColor(Color.WHITE);
        progressBar.setProgress(30);

        ready = true;
        expanded = false;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void bindListeners() {

        // 为头像设置触摸监听事件
        headImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Raw coordinates are screen positions for placing the window; getX and getY are
                // offsets inside the avatar, and subtracting the down offset keeps the finger on
                // the same point of the view while dragging.
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        isClick = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float mTouchCurrentX = event.getX();
                        float mTouchCurrentY = event.getY();
                        // A move counts as a drag only when both axes moved more than 3 px, so
                        // purely horizontal or vertical moves do nothing; returning false skips
                        // the tap check.
                        if (Math.abs(downX - mTouchCurrentX) > 3
                                && Math.abs(downY - mTouchCurrentY) > 3) {
                            layoutParams.x = (int) (x - downX);
                            layoutParams.y = (int) (y - downY);
                            // The params are still updated while expanded, but the window only
                            // moves when collapsed.
                            if (!expanded) {
                                windowManager.updateViewLayout(KnowledgeFloatMenu.this, layoutParams);
                            }
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        // A press held for 250 ms, drag or not, is not a tap and slides a
                        // collapsed menu to the edge; a release at 80 ms counts as a tap.
                        if (upTime - downTime > 100) {
                            isClick = false;
                            if (!expanded) {
                                animateToEdge((int) event.getRawX());
                            }
                        } else {
                            isClick = true;
                        }
                        break;
                    default:
                        break;
                }

                // isClick is cleared on DOWN, so only the UP event of a tap toggles the bar.
                if (isClick) {
                    toggleExpand();
                }
                return true;
            }
        });


        // Play and next do not control playback here; they broadcast actions through the
        // application context to whatever receiver is registered for them.
        playLayout.setOnClickListener(view -> sendPlayBroadcast(view));


        nextLayout.setOnClickListener(view -> sendNextBroadcast(view));

        // Close only toggles the bar, the same as tapping the avatar; it does not remove the
        // window.
        shutdownLayout.setOnClickListener(view -> onShutdownClick(view));
    }

    /**
     * 发送播放广播
     */
    private static void sendPlayBroadcast(View view) {
        VdsAgent.lambdaOnClick(view);
        Intent intent = new Intent("cece.audio.action.PLAY");
        BaseApplication.appContext.sendBroadcast(intent);
    }

    /**
     * 发送下一首广播
     */
    private static void sendNextBroadcast(View view) {
        VdsAgent.lambdaOnClick(view);
        Intent intent = new Intent("cece.audio.action.NEXT");
        BaseApplication.appContext.sendBroadcast(intent);
    }

    /**
     * 点击关闭按钮，切换展开状态
     */
    private void onShutdownClick(View view) {
        VdsAgent.lambdaOnClick(view);
        toggleExpand();
    }


    /**
     * 添加动画使View划入\划出边界的效果
     *
     * @param currentX 起始x坐标
     */
    private void animateToEdge(float currentX) {
        // Animates layoutParams.x from the release position to 0 over 300 ms and leaves y
        // unchanged. It uses a local animator, so it never blocks toggleExpand's running check.
        int startX = (int) currentX;
        ValueAnimator animator = ValueAnimator.ofFloat(startX, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float xValue = (float) animation.getAnimatedValue();
                layoutParams.x = Math.round(xValue);
                windowManager.updateViewLayout(KnowledgeFloatMenu.this, layoutParams);
            }
        });
        animator.start();
    }

    /**
     * 伸展
     */
    private void toggleExpand() {
        // These params are captured once and changed in place by the update listeners; the cast
        // requires the bar's parent to be a FrameLayout.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bgBottomLayout.getLayoutParams();
        Log.i("okHttp", "isExpand = " + expanded);

        // Toggles are ignored while a width animation runs, which keeps expanded in step with the
        // animation's direction.
        if ((animator != null) && animator.isRunning()) {
            return;
        }

        if (!expanded) {
            // To expand, the bar is shown at width x94 and grown linearly to x348 over 300 ms.
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.x94);
            bgBottomLayout.setLayoutParams(params);
            bgBottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) bgBottomLayout, View.VISIBLE);
            animator = ValueAnimator.ofInt(context.getResources().getDimensionPixelOffset(R.dimen.x94),
                    context.getResources().getDimensionPixelOffset(R.dimen.x348));
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                KLog.d("expend:" + (int) animation.getAnimatedValue());
                params.width = (int) animation.getAnimatedValue();
                bgBottomLayout.requestLayout();
            });
            animator.start();
        } else {
            // To collapse, the bar shrinks from x348 to x94 and is hidden once its width reaches
            // x94.
            animator = ValueAnimator.ofInt(context.getResources().getDimensionPixelOffset(R.dimen.x348),
                    context.getResources().getDimensionPixelOffset(R.dimen.x94));
            animator.setDuration(300);
            animator.addUpdateListener(animation -> {
                params.width = (int) animation.getAnimatedValue();
                bgBottomLayout.setLayoutParams(params);
                if (params.width <= context.getResources().getDimensionPixelOffset(R.dimen.x94)) {
                    bgBottomLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) bgBottomLayout, View.GONE);
                }
            });
            animator.start();
        }
        // Flipped right after the animation starts, so it already holds the target state; the drag
        // and edge-snap checks read it.
        expanded = !expanded;
    }


    public void refreshViewLocation(float x_in_screen, float y_in_screen) {
        // Moves the window to the given screen coordinates, truncated to whole pixels.
        layoutParams.x = (int) x_in_screen;
        layoutParams.y = (int) y_in_screen;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void removeWindowView() {
        // Detaches the view from the window at once; it does nothing if no WindowManager was set.
        if (null != windowManager) {
            windowManager.removeViewImmediate(this);
        }
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Window params shared with the owner; dragging and the edge animation change x and y in place
     * and push them with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
}
