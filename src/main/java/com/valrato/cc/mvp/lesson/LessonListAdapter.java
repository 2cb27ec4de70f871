/*
 * Binds lesson collections to item_lesson_single rows: picture, title, a summary line, and the
 * price. setDatas swaps in a new list and refreshes. getView recycles convertView and overwrites
 * every field on each bind.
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
import com.valrato.cc.model.LessonCollection;
import com.valrato.cc5.R;

import java.util.List;

/**
 * Rows of a lesson list: picture, title, author and length, and the price.
 */
public class LessonListAdapter extends BaseAdapter {

    private final Context context;
    private List<LessonCollection> mList;

    public LessonListAdapter(Context context) {
        this.context = context;
    }

    public List<LessonCollection> getmList() {
        return mList;
    }

    /**
     * Keeps the caller's list by reference; a caller that appends a page must call this again, or
     * notify, for the rows to update.
     */
    public void setDatas(List<LessonCollection> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives zero rows until a list is set.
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
        // A recycled row is safe to reuse because the image and all three texts are set below. The
        // summary joins author, length and listener count with two spaces and ends with 人收听.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_lesson_single, parent, false);
        LessonCollection lesson = mList.get(position);
        ImageLoader.showImage((ImageView) row.findViewById(R.id.iv_lesson_img), lesson.getIcon());
        ((TextView) row.findViewById(R.id.tv_lesson_title)).setText(lesson.getTitle());
        ((TextView) row.findViewById(R.id.tv_lesson_summary)).setText(lesson.getUsername() + "  " + lesson.getLessonTime()
                + "  " + lesson.getWatchNum() + "人收听");
        ((TextView) row.findViewById(R.id.tv_lesson_price)).setText(lesson.getMoney());
        return row;
    }
}
