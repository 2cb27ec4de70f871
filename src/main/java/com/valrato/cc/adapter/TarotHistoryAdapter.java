/*
 * Lists earlier tarot readings and, on a tap, uses the room flag fixed at construction to choose
 * between handing the reading back to the activity that started this one and opening it in
 * TarotDetailActivity. In the room case the hosting activity sets result 10002 with an Intent
 * holding the title and data address, then finishes. Otherwise the from and masterId values given
 * at construction go to the detail page with the title and data address.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.activity.astro.TarotDetailActivity;
import com.valrato.cc.model.TarotHistoryModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.view.TarotView;
import com.valrato.cc5.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Earlier tarot readings: the cards, the question and the time. A tap opens the reading; in a live
 * room it hands the reading back instead (result 10002 with "title" and "dataUrl").
 */
public class TarotHistoryAdapter extends BaseAdapter {

    private final Activity activity;
    private final boolean room;
    private final String from;
    private final String masterId;
    /**
     * Never null, because setListData swaps null for an empty list.
     */
    private List<TarotHistoryModel> list = new LinkedList<>();

    public TarotHistoryAdapter(Activity activity, boolean room, String from, String masterId) {
        this.activity = activity;
        this.room = room;
        this.from = from;
        this.masterId = masterId;
    }

    public void setListData(List<TarotHistoryModel> list) {
        // The passed list is kept by reference, not copied, so the caller's later changes show
        // after the next redraw.
        this.list = list == null ? new LinkedList<TarotHistoryModel>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_tarot_history, parent, false);
        }
        final TarotHistoryModel item = list.get(position);
        ((TarotView) view.findViewById(R.id.tv_tarot_history_cards)).setDataUrl(item.getDataUrl());
        ((TextView) view.findViewById(R.id.tv_tarot_history_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_tarot_history_time)).setText(
                item.getTime() > 0 ? CalendarUtil.getTimeShowByDay(System.currentTimeMillis(), item.getTime()) : "");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a room, the result goes back to whichever activity started this one, and
                // finish closes the history page.
                if (room) {
                    Intent data = new Intent();
                    data.putExtra("title", item.getTitle());
                    data.putExtra("dataUrl", item.getDataUrl());
                    activity.setResult(10002, data);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, TarotDetailActivity.class);
                    intent.putExtra("dataUrl", item.getDataUrl());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("from", from);
                    intent.putExtra("masterId", masterId);
                    // from and masterId are passed on unchanged from the constructor.
                    ActivityUtil.startActivitySlideInRight(activity, intent);
                }
            }
        });
        return view;
    }
}
