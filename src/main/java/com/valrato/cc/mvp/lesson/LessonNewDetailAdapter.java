/*
 * Binds the courses of a category in the new lesson module to item_lesson_single rows. The picture
 * is hidden, and the texts show the number with the title, a two-line summary with the key points,
 * and the learnt status. setData swaps the list in and refreshes.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.LessonNewDetailModel;
import com.valrato.cc5.R;

import java.util.List;

/**
 * Rows of a category's courses in the new lesson module: number, title, summary, key points and
 * whether the course was learnt.
 */
public class LessonNewDetailAdapter extends BaseAdapter {

    private final Context context;
    private List<LessonNewDetailModel> data;

    public LessonNewDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LessonNewDetailModel> data) {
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
        LessonNewDetailModel model = data.get(position);
        // The image is hidden on every bind, so no recycled row ever shows one. A learn status of
        // 1 shows 已学习 and any other value shows 未学习.
        row.findViewById(R.id.iv_lesson_img).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.tv_lesson_title)).setText(model.getOrders() + ". " + model.getTitle());
        ((TextView) row.findViewById(R.id.tv_lesson_summary)).setText(model.getSummary() + "\n" + model.getSpots());
        ((TextView) row.findViewById(R.id.tv_lesson_price)).setText(model.getLearnStatus() == 1 ? "已学习" : "未学习");
        return row;
    }
}
