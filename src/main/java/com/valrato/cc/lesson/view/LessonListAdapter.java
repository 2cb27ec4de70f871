/*
 * Shows each lesson as a row built in code, with a numbered title taking the free width and the
 * duration at the right end. Both texts of the row at currentPlayPosition get the highlight
 * colour. Both setters trigger a redraw, so a new list or a new playing position shows at once.
 */
package com.valrato.cc.lesson.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.model.lesson.LessonDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of a course in the classroom's list: number, title and length; the playing one is
 * highlighted.
 */
public class LessonListAdapter extends BaseAdapter {

    private final Context context;
    private List<LessonDetailBean.ListBean> data = new ArrayList<>();
    /**
     * -1 highlights no row until a position is set.
     */
    private int currentPlayPosition = -1;

    public LessonListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LessonDetailBean.ListBean> data) {
        // Null becomes an empty list so getCount never fails; a given list is kept as it is, not
        // copied.
        this.data = data == null ? new ArrayList<LessonDetailBean.ListBean>() : data;
        notifyDataSetChanged();
    }

    public void setCurrentPlayPosition(int position) {
        currentPlayPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LessonDetailBean.ListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are ones built below, so the cast and the two children read by index hold.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        LessonDetailBean.ListBean bean = data.get(position);
        TextView title = (TextView) row.getChildAt(0);
        TextView duration = (TextView) row.getChildAt(1);
        // Numbers count from 1, e.g. position 0 shows "1. " before the title.
        title.setText((position + 1) + ". " + bean.getTitle());
        duration.setText(bean.getDuration());
        // Every row sets its colour each time, so a reused row never keeps an old highlight.
        int color = position == currentPlayPosition ? Color.parseColor("#3dd1e0") : Color.parseColor("#333333");
        title.setTextColor(color);
        duration.setTextColor(color);
        return row;
    }
}
