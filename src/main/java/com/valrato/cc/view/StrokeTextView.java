/*
 * Text view that draws an outline around its text. It keeps a second TextView, built from the same
 * constructor arguments, and gives that copy a stroke-style paint. Text, layout params, measuring
 * and layout are all mirrored onto the copy. Each draw paints the copy first and the normal filled
 * text over it.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.cc5.R;

/**
 * 一个可描边的TextView
 */
public class StrokeTextView extends TextView {
    /**
     * Outline copy, not added to any parent here; it is measured, laid out and drawn through this
     * view's overridden callbacks below.
     */
    private TextView strokeTextView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeTextView = new TextView(context);
        setupStrokePaint();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new TextView(context, attrs);
        setupStrokePaint();

    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeTextView = new TextView(context, attrs, defStyle);
        setupStrokePaint();
    }

    private void setupStrokePaint() {
        TextPaint tp = strokeTextView.getPaint();
        // Stroke width is in pixels, and STROKE style makes the paint trace glyph edges instead of
        // filling them.
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        strokeTextView.setTextColor(getResources().getColor(R.color.black));
        // Gravity is copied once at construction, so later setGravity calls on this view do not
        // reach the outline.
        strokeTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tvText = strokeTextView.getText();
        // Text is synced here rather than in setText, so the outline picks up a text change on the
        // next measure pass.
        if (tvText == null || !tvText.equals(getText())) {
            strokeTextView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    protected void onDraw(Canvas canvas) {
        // Drawing the outline before super lets the filled text cover the inner half of the
        // stroke, leaving a border around each glyph.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
