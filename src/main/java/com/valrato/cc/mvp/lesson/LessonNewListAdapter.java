/*
 * Binds the new lesson module's categories to item_lesson_single rows: picture, title, summary and
 * a passed label. setData swaps the list in and refreshes.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.LessonNewListModel;
import com.valrato.cc5.R;

import java.util.List;

/**
 * Rows of the new lesson module's categories: picture, title, summary and whether the exam was
 * passed.
 */
public class LessonNewListAdapter extends BaseAdapter {

    private final Context context;
    private List<LessonNewListModel> data;

    public LessonNewListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LessonNewListModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives zero rows until setData supplies a list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_lesson_single, parent, false);
        LessonNewListModel model = data.get(position);
        // A pass value of 1 shows 已通过; any other value sets an empty text, which also clears the
        // label left on a recycled row.
        ImageLoader.showImage((ImageView) row.findViewById(R.id.iv_lesson_img), model.getImageUrl());
        ((TextView) row.findViewById(R.id.tv_lesson_title)).setText(model.getTitle());
        ((TextView) row.findViewById(R.id.tv_lesson_summary)).setText(model.getSummary());
        ((TextView) row.findViewById(R.id.tv_lesson_price)).setText(model.getPass() == 1 ? "已通过" : "");
        return row;
    }
}
