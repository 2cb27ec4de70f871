/*
 * List view whose rows can be dragged left to reveal a fixed-width strip on their right. On touch
 * down it records the row under the finger as currentView and keeps the earlier one as
 * previousView. On move it decides once per gesture whether the drag is horizontal or vertical;
 * horizontal drags scroll the row's content directly. On release the row snaps open or closed
 * through a message-driven animation in ScrollHandler. isRightViewOpen is one flag for the whole
 * list, so a horizontal swipe on another row first closes the previous one.
 */
package com.valrato.cc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valrato.cc.util.LogUtil;

public class SwipeListView extends ListView {
    private float downX;
    private float downY;
    /**
     * Row under the latest touch down; previousView holds the row from the touch down before it,
     * which is the one that may still be open.
     */
    private View currentView;
    private View previousView;
    /**
     * One flag for the whole list rather than per row, so only one row is tracked as open at a
     * time.
     */
    private boolean isRightViewOpen;
    /**
     * Width in pixels of the revealed strip; it bounds the drag distance and is the scroll offset
     * of an open row.
     */
    private int rightViewWidth = 200;//单位px
    /**
     * 是否可以划动尾部
     */
    private boolean footerCanSwipe = false;
    /**
     * 是否可以划动头部
     */
    private boolean headerCanSwipe = false;
    /**
     * Tri-state per gesture: null until detectSwipeDirection decides, then true for horizontal and
     * false for vertical; cleared on each touch down.
     */
    private Boolean isHorizontalSwipe;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://记录按下时的位置坐标
                //重置
                isHorizontalSwipe = null;
                downX = x;
                downY = y;
                // pointToPosition gives a negative value when the point is over no row, and then
                // both row references keep their old values.
                int position = pointToPosition((int) downX, (int) downY);
                //获取点击位置
                if (position >= 0) {
                    previousView = currentView;
                    // Child indices count only the rows on screen, so the adapter position is
                    // offset by the first visible one; e.g. position 12 with first visible 10 is
                    // child 2.
                    currentView = getChildAt(position - getFirstVisiblePosition());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //已经划开时，点了其他条目或右侧区域以外的地方就闭合
                if (isRightViewOpen && (previousView != currentView || isInRightViewArea(x))) {
                    closeItem(previousView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dX = x - downX;
                float dY = y - downY;
                //横向和纵向位移都超过阈值时拦截事件
                if (Math.abs(dX) >= 5 && Math.abs(dY) >= 5) {
                    return true;//中断传递
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断触点x坐标是否在右侧展示区域的左边。
     */
    private boolean isInRightViewArea(float x) {
        // E.g. with width 1080 and rightViewWidth 200, any x below 880 counts.
        return x < getWidth() - rightViewWidth;
    }

    /**
     * 判断左右还是上下滑动
     */
    private boolean detectSwipeDirection(float dX, float dY) {
        //如果移动的位置大于一定范围就进行
        if (Math.abs(dX) > 30 && Math.abs(dX) > Math.abs(dY) * 2) {
            isHorizontalSwipe = true;
            return true;
        }
        if (Math.abs(dY) > 30 && Math.abs(dY) > Math.abs(dX) * 2) {
            isHorizontalSwipe = false;
            return true;
        }
        return false;
    }

    /**
     * 排除尾部视图
     */
    private boolean isNotFooterTouch(float x, float y) {
        if (footerCanSwipe) return true;
        // Positions from last onward are footer rows; e.g. 10 entries with one footer give last 9,
        // so only position 9 is excluded, and a touch on no row gives a negative position that
        // passes.
        int last = getCount() - getFooterViewsCount();
        int position = pointToPosition((int) x, (int) y);
        return position < last;
    }

    /**
     * 排除头部视图
     */
    private boolean isNotHeaderTouch(float x, float y) {
        if (headerCanSwipe) return true;
        int position = pointToPosition((int) x, (int) y);
        // A negative position means no row was hit, which counts as not a header.
        return position < 0 || position >= getHeaderViewsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float moveX = event.getX();
        float moveY = event.getY();
        LogUtil.i("php", "出点位置坐标是" + moveX + "---" + moveY);
        // Both checks use the touch-down point, so a gesture that starts on a header or footer is
        // handled wholly by ListView.
        if (!isNotFooterTouch(downX, downY))
            return super.onTouchEvent(event);//排除尾部视图
        if (!isNotHeaderTouch(downX, downY))
            return super.onTouchEvent(event);//排除头部视图
        // Any exception inside the switch is caught, and the event then falls through to
        // ListView's normal handling.
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://记录按下时的位置坐标
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    clearPressedState();//恢复背景色
                    //判断是否已经划开 如果已经划开先闭合前一个
                    if (isRightViewOpen && (previousView != currentView || isHorizontalSwipe == null || !isHorizontalSwipe)) {
                        closeItem(previousView);
                    }
                    //判断是否是左右滑动
                    if (isHorizontalSwipe == null || !isHorizontalSwipe) break;
                    //划动距离大于1/2右侧宽度 则展开右侧
                    if (downX - moveX > rightViewWidth / 2) {
                        openItem(currentView);
                    } else {
                        closeItem(currentView);
                    }
                    //模拟结束事件处理，状态恢复
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    //手指走过的位移
                    float dX = moveX - downX;
                    float dY = moveY - downY;
                    //首先判断是上下还是左右滑动
                    //传递一次去判断滑动方向
                    if (isHorizontalSwipe == null && !detectSwipeDirection(dX, dY))
                        break;
                    // Reaching this line means the flag is non-null, either from an earlier move
                    // or from the detection just above.
                    if (isHorizontalSwipe) {//左右滑动
                        //处理已经打开第二个，划动了第一个
                        if (isRightViewOpen && previousView != currentView) {
                            closeItem(previousView);
                        }
                        if (isRightViewOpen && previousView == currentView) {
                            // For the row already open, the drag is measured from the open offset;
                            // e.g. with width 200, a 50 px drag to the right gives dX -150, so the
                            // row scrolls to 150.
                            dX -= rightViewWidth;
                        }
                        if (dX < 0 && dX > -rightViewWidth) {//滑动范围
                            // A positive scroll x shifts the content left; drags outside the open
                            // range leave the row where it last was.
                            currentView.scrollTo((int) -dX, 0);
                        }
                        //返回true
                        return true;
                    } else {
                        //上下滑动
                        if (isRightViewOpen) {//如果已经展开
                            // A vertical drag closes the open row and then scrolls the list
                            // normally.
                            closeItem(previousView);//滑动时关闭前一个
                            //调用常规的事件处理
                            break;
                        }
                    }
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * 屏蔽系统点击背景改变
     */
    private void clearPressedState() {
        // Clears the row's and the list's pressed state so the tap highlight does not stay on
        // after a swipe.
        currentView.setPressed(false);
        setPressed(false);
        refreshDrawableState();
    }

    private void openItem(View view) {
        // Each call makes a new ScrollHandler on the calling thread's looper, so every animation
        // has its own state; arg1 carries the start scroll and arg2 the target.
        Message msg = new ScrollHandler().obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = rightViewWidth;
        msg.sendToTarget();
        // The flag is set at once, before the animation finishes.
        isRightViewOpen = true;
    }

    private void closeItem(View view) {
        // Does nothing until some row has been touched.
        if (currentView == null) return;
        Message msg = new ScrollHandler().obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = 0;
        msg.sendToTarget();
        isRightViewOpen = false;
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    public void setFooterViewCanSwipe(boolean can) {
        this.footerCanSwipe = can;
    }

    public void setHeaderViewCanSwipe(boolean can) {
        this.headerCanSwipe = can;
    }

    public void setFooterAndHeaderCanSwipe(boolean footer, boolean header) {
        this.headerCanSwipe = header;
        this.footerCanSwipe = footer;
    }

    /**
     * 闭合左滑展开的条目
     */
    public void resetView() {
        // When both references point at one row it is closed once; otherwise both are closed,
        // since either may be the open one.
        if (currentView == previousView) {
            closeItem(currentView);
            return;
        }
        if (currentView != null)
            closeItem(currentView);
        if (previousView != null)
            closeItem(previousView);
    }

    /**
     * Moves a row's horizontal scroll toward a target one step every 10 ms. The first message
     * carries the view and positions; later empty messages reuse the stored state, and a
     * scrollSpeed of 0 marks the handler as idle.
     */
    @SuppressLint("HandlerLeak")
    class ScrollHandler extends Handler {

        /**
         * While a run is in progress, a new start message is ignored.
         */
        private boolean isScrolling = false;//为true的时候不能滑动
        View scrollView;
        int currentScrollX;
        int targetScrollX;
        int scrollSpeed = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //慢慢的移动过去
            if (scrollSpeed == 0) {
                if (isScrolling) {
                    return;//正在滑动就不操作
                }
                isScrolling = true;
                scrollView = (View) msg.obj;
                currentScrollX = msg.arg1;
                targetScrollX = msg.arg2;
                // The step is a tenth of the distance, truncated; e.g. from 0 to 200 the step is
                // 20, and from 200 to 0 it is -20.
                scrollSpeed = (int) ((targetScrollX - currentScrollX) * 10 * 1.0 / 100);
                if (scrollSpeed < 0 && scrollSpeed > -1) scrollSpeed = -1;
                if (scrollSpeed > 0 && scrollSpeed < 1) scrollSpeed = 1;
                // Distances under 10 px jump straight to the target, which also keeps the
                // truncated step from being 0.
                if (Math.abs(targetScrollX - currentScrollX) < 10) {
                    scrollView.scrollTo(targetScrollX, 0);
                    resetScrollState();
                    return;
                }
            }
            currentScrollX += scrollSpeed;
            // Overshoot is clamped; e.g. from 0 to 195 the step is 19, and after 190 the next
            // value 209 is set back to 195, ending the run.
            boolean b = (scrollSpeed > 0 && currentScrollX > targetScrollX) || (scrollSpeed < 0 && currentScrollX < targetScrollX);
            if (b) {
                currentScrollX = targetScrollX;
            }
            scrollView.scrollTo(currentScrollX, 0);//移动到指定位置
            // This is the list's own invalidate, so the list redraws along with the row's scroll.
            invalidate();//刷新视图
            if (!b) {//如果没有到终点
                // The empty message is only a tick; handleMessage treats any message during a run
                // as the next step.
                this.sendEmptyMessageDelayed(0, 10);
            } else {
                resetScrollState();
            }

        }

        private void resetScrollState() {
            isScrolling = false;
            scrollSpeed = 0;
        }
    }
}
