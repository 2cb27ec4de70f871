package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import astro.engine.TrendItem;

import com.valrato.cc5.R;

/**
 * Fortune readings of a day, month or year: title, the period it is active in, its text, and a bar
 * as wide as the part of the period already passed (the full bar is the screen width).
 */
public class FortuneAdapter extends ListItemAdapter<TrendItem> {

    private final int screenWidth;

    public FortuneAdapter(Context context, int screenWidth) {
        super(context, R.layout.item_fortune);
        this.screenWidth = screenWidth;
    }

    @Override
    protected void bind(View view, TrendItem item, int position) {
        ((TextView) view.findViewById(R.id.tv_fortune_title)).setText(item.title);
        // "start ~ end" when both are set, "start" alone when there is no end, " ~ end" when there
        // is no start.
        String period = (item.startTime == null ? "" : item.startTime)
                + (item.endTime == null ? "" : " ~ " + item.endTime);
        ((TextView) view.findViewById(R.id.tv_fortune_time)).setText(period);
        ((TextView) view.findViewById(R.id.tv_fortune_summary)).setText(
                item.summary != null ? item.summary : item.content == null ? "" : item.content);
        View bar = view.findViewById(R.id.v_fortune_progress);
        float passed = 0;
        // A span of zero or less is skipped, which avoids dividing by zero; the bar then stays
        // empty.
        if (item.end > item.start) {
            // Example: start 0, end 1000 and now 250 give 0.25. With screenWidth 1080 the bar is
            // 270 px wide.
            passed = (System.currentTimeMillis() - item.start) / (float) (item.end - item.start);
            // Before the start the ratio is negative, and after the end it is above 1; both are
            // clamped into 0..1.
            passed = Math.max(0, Math.min(1, passed));
        }
        bar.getLayoutParams().width = (int) (screenWidth * passed);
        // Changing the width in the layout params alone does not re-measure the bar.
        bar.requestLayout();
    }
}
