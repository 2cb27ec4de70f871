/*
 * Lists DiceModle throws from a list that is never null, because null is replaced by an empty
 * LinkedList. getView fills the dice view from dataUrl, shows the shortened question and sets a
 * fresh click listener for the row. setRoom only changes which branch later taps take and does not
 * refresh the list.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.activity.astro.DiceDetailActivity;
import com.valrato.cc.model.DiceModle;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.DiceViewHistory;
import com.valrato.cc5.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Earlier astro-dice throws: the dice and the question (cut after questionLength characters). A tap
 * opens the throw's reading; in a live room it hands the throw back to the room instead (result
 * 10002 with "title" and "dataUrl").
 */
public class DiceHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final String fromPage;
    private final Activity activity;
    /**
     * Number of question characters shown before "…" is appended.
     */
    private final int questionLength;
    private final String masterId;
    private List<DiceModle> list;
    /**
     * Starts false, so taps open the detail screen until setRoom(true) is called.
     */
    private boolean room;

    public DiceHistoryAdapter(Context context, String fromPage, LinkedList<DiceModle> list, Activity activity,
                              int questionLength, String masterId) {
        this.context = context;
        this.fromPage = fromPage;
        // The constructor takes a LinkedList, while setListData accepts any List. Both replace
        // null with an empty list, so getCount never sees null.
        this.list = list == null ? new LinkedList<DiceModle>() : list;
        this.activity = activity;
        this.questionLength = questionLength;
        this.masterId = masterId;
    }

    public void setListData(List<DiceModle> list) {
        this.list = list == null ? new LinkedList<DiceModle>() : list;
        notifyDataSetChanged();
    }

    public void setRoom(boolean room) {
        this.room = room;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_dice_history, parent, false);
        }
        final DiceModle item = list.get(position);
        ((DiceViewHistory) view.findViewById(R.id.dv_dice_history)).setDataUrl(item.getDataUrl());
        // A null question is shown as empty text.
        String question = item.getDiceQuestion() == null ? "" : item.getDiceQuestion();
        // For example, with questionLength 10, a 14-character question shows its first 10
        // characters plus "…". A question of exactly 10 characters is shown whole.
        if (question.length() > questionLength) {
            question = question.substring(0, questionLength) + "…";
        }
        ((TextView) view.findViewById(R.id.tv_dice_history_question)).setText(question);
        // The listener is replaced on every bind so that a recycled row acts on the throw it now
        // shows. The captured final item carries that throw into the click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // room is read at tap time, so a setRoom call made after binding still decides
                // what the tap does.
                if (room) {
                    // The caller of this screen gets result 10002 with the full, unshortened
                    // question as "title". finish then closes the list.
                    Intent data = new Intent();
                    data.putExtra("title", item.getDiceQuestion());
                    data.putExtra("dataUrl", item.getDataUrl());
                    activity.setResult(10002, data);
                    activity.finish();
                } else {
                    // Outside a room, the tap opens the reading with dataUrl, title, the
                    // originating page and masterId, using the slide-in-from-right transition.
                    Intent intent = new Intent(activity, DiceDetailActivity.class);
                    intent.putExtra("dataUrl", item.getDataUrl());
                    intent.putExtra("title", item.getDiceQuestion());
                    intent.putExtra("from", fromPage);
                    intent.putExtra("masterId", masterId);
                    ActivityUtil.startActivitySlideInRight(activity, intent);
                }
            }
        });
        return view;
    }
}
