/*
 * Draws the adapter's items as centered text rows around currentItem and lets the user change it
 * by dragging or tapping. Row height comes from the text size, and onMeasure asks for visibleItems
 * rows plus padding. onTouchEvent adds finger movement to scrollOffset, and onDraw shifts every
 * row by it. Each half row of drag moves currentItem one step through setCurrentItem, which keeps
 * the index in range, or wraps it when cyclic, and tells the listeners. Lifting the finger clears
 * scrollOffset, so the rows settle on the current item.
 */
package com.valrato.cc.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrato.cc.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows a few items of its adapter around the current one, which is dragged
 * up or down a whole item at a time; changes are reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * With no adapter the item count is 0, so onDraw draws no text and touches are consumed
     * without effect.
     */
    private WheelViewAdapter adapter;
    /**
     * onDraw draws visibleItems / 2 + 1 rows on each side of the middle, one more than fits, so a
     * row being dragged in shows: 5 gives rows -3 to 3.
     */
    private int visibleItems = 5;
    /**
     * setCurrentItem and setViewAdapter keep this within 0 to count - 1; it stays 0 while there
     * are no items.
     */
    private int currentItem = 0;
    private boolean cyclic = false;
    /**
     * setCurrentItem walks a copy of this list, so a listener may add or remove listeners while it
     * is being told.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private int textColor = 0xFF999999;
    private int centerColor = 0xFF333333;
    private int[] shadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private float lastY;
    /**
     * The number of pixels the rows are drawn shifted by during a drag. It drops by a whole row
     * each time the item steps, and down, up and cancel clear it.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // itemHeight is derived from this size, so the size also fixes the row spacing and the
        // measured height.
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // Pulls currentItem back into the new adapter's range without telling listeners: item 7
        // with a 3-item adapter becomes 2, and an empty adapter gives 0.
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        // A count below 1 becomes 1; layout is requested because the measured height depends on
        // this count.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /** Switches the texts to the dark-on-light scheme with a highlighted current item. */
    public void setColor() {
        textColor = 0xFFAAAAAA;
        centerColor = 0xFFE8475F;
        invalidate();
    }

    /** Colors of the top/bottom shade, from the edge to the middle. */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are ignored unless cyclic, and are then wrapped so that negatives
        // land in range: with 5 items, -1 becomes 4 and 7 becomes 2.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // Truncated to whole pixels: a text size of 32 px gives 70 px rows (70.4 cut down).
        return (int) (textPaint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 70 px rows and 5 visible items the wanted height is 350 plus padding, which
        // resolveSize then fits to the parent's constraint.
        int h = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int itemH = itemHeight();
        float centerY = getHeight() / 2f + scrollOffset;
        float x = getWidth() / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Wrapping needs count > 0 to avoid a modulo by zero. Without cyclic, rows past either
            // end are skipped just below.
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            if (index < 0 || index >= count) {
                continue;
            }
            textPaint.setColor(i == 0 ? centerColor : textColor);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // and centers the glyphs on the row's middle line.
            float y = centerY + i * itemH - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index).toString(), x, y, textPaint);
        }
        // shades over the top and bottom, lines around the current item
        int shadeH = getHeight() / 2 - itemH / 2;
        // shadeH is the space above the middle row: a height of 350 with 70 px rows gives 175 - 35
        // = 140. A view no taller than one row gets no shades or lines.
        if (shadeH > 0) {
            shadePaint.setShader(new LinearGradient(0, 0, 0, shadeH, shadowColors, null, Shader.TileMode.CLAMP));
            shadePaint.setAlpha(80);
            canvas.drawRect(0, 0, getWidth(), shadeH, shadePaint);
            // The bottom gradient runs from the bottom edge upward, so both shades take
            // shadowColors from edge to middle.
            shadePaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadeH, shadowColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - shadeH, getWidth(), getHeight(), shadePaint);
            shadePaint.setShader(null);
            // setColor also replaces the alpha of 80 set above, so the lines use the color's own
            // alpha.
            shadePaint.setColor(Color.LTGRAY);
            canvas.drawLine(0, shadeH, getWidth(), shadeH, shadePaint);
            canvas.drawLine(0, shadeH + itemH, getWidth(), shadeH + itemH, shadePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrollOffset = 0;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                int itemH = itemHeight();
                // Each time the drag passes half a row, the offset loses one row and the item
                // steps once: with 70 px rows an offset of 80 becomes 10 and the previous item is
                // chosen. Without cyclic the loop stops at the first item, and the offset keeps
                // growing until release.
                while (scrollOffset > itemH / 2f && (cyclic || currentItem > 0)) {
                    scrollOffset -= itemH;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemH / 2f && (cyclic || currentItem < getItemsCount() - 1)) {
                    scrollOffset += itemH;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an UP that moved less than a pixel counts as a tap; a CANCEL just resets.
                if (Math.abs(scrollOffset) < 1 && event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap above or below the middle moves one item that way
                    float dy = event.getY() - getHeight() / 2f;
                    // Counts rows from the middle. With a height of 350 and 70 px rows, a tap at y
                    // 250 gives 75 / 70, which rounds to 1 and selects the next item; a tap at y
                    // 160 rounds to 0 and does nothing. Without cyclic, a step past either end is
                    // dropped whole by setCurrentItem.
                    int steps = Math.round(dy / itemHeight());
                    if (steps != 0) {
                        setCurrentItem(currentItem + steps);
                    }
                }
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
