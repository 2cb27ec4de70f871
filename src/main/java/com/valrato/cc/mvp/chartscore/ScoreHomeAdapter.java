/*
 * BaseAdapter over a LinkedList of ScoreHomeList rows: setData swaps in a list and refreshes,
 * getCount treats a null list as empty, and getView fills the item_score_home row.
 */
package com.valrato.cc.mvp.chartscore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.ScoreHomeList;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc5.R;

import java.util.LinkedList;

/** The user's earlier synastries: the two names, the score and when. */
public class ScoreHomeAdapter extends BaseAdapter {

    private final Context context;
    private LinkedList<ScoreHomeList> mList;

    public ScoreHomeAdapter(Context context) {
        this.context = context;
    }

    public void setData(LinkedList<ScoreHomeList> list) {
        // The list is kept by reference, so a caller that later appends to it must call setData or
        // notifyDataSetChanged again for the rows to update.
        this.mList = list;
        notifyDataSetChanged();
    }

    /** The list shown; null before the first setData. */
    public LinkedList<ScoreHomeList> getmList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // LinkedList.get walks the list, so lookup cost grows with position.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_score_home, parent, false);
        }
        // Every text view is set again below, so a recycled row shows no stale values; a time of 0
        // or less shows an empty date.
        ScoreHomeList item = mList.get(position);
        ((TextView) view.findViewById(R.id.tv_score_home_names)).setText(item.getName1() + " & " + item.getName2());
        ((TextView) view.findViewById(R.id.tv_score_home_score)).setText(item.getTotalScore() + "分");
        ((TextView) view.findViewById(R.id.tv_score_home_time)).setText(
                item.getTime() > 0 ? CalendarUtil.getTimeShowByDay(System.currentTimeMillis(), item.getTime()) : "");
        return view;
    }
}
