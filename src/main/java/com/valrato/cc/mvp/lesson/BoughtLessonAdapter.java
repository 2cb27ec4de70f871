/*
 * Binds bought lessons to rows of the shared item_lesson_single layout and reuses its price field
 * for the purchase time. setData swaps in a new list and refreshes. getView recycles convertView
 * and sets the image and all three texts on each bind.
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
import com.valrato.cc.model.BoughtLesson;
import com.valrato.cc5.R;

import java.util.List;

/**
 * Rows of the bought lessons: picture, title, author and when it was bought.
 */
public class BoughtLessonAdapter extends BaseAdapter {

    private final Context context;
    private List<BoughtLesson> mList;

    public BoughtLessonAdapter(Context context) {
        this.context = context;
    }

    public List<BoughtLesson> getmList() {
        return mList;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    public void setData(List<BoughtLesson> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives zero rows until setData supplies a list, so no row of a null list is asked for.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps none of its old content, because each of its four views is
        // overwritten below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_lesson_single, parent, false);
        BoughtLesson lesson = mList.get(position);
        ImageLoader.showImage((ImageView) row.findViewById(R.id.iv_lesson_img), lesson.getIcon());
        ((TextView) row.findViewById(R.id.tv_lesson_title)).setText(lesson.getTitle());
        ((TextView) row.findViewById(R.id.tv_lesson_summary)).setText(lesson.getUsername());
        ((TextView) row.findViewById(R.id.tv_lesson_price)).setText("购买于 " + lesson.getBuyTime());
        return row;
    }
}
