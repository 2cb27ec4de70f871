/*
 * Backs a list view with the chat lines of a meeting room, each drawn as the sender's name plus a
 * full-width colon and then the body. setDatas replaces everything the adapter holds and redraws.
 * getView inflates a row only when no recycled one is given, and hides its mark view on every
 * bind.
 */
package com.valrato.cc.mvp.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.MeetingRoomModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat lines of a meeting room: "name：text".
 */
public class MeetingMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setDatas copies the caller's items into this list, so adding to or removing from the
     * caller's list changes nothing here until setDatas runs again.
     */
    private final List<MeetingRoomModel> messages = new ArrayList<>();

    public MeetingMessageAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<MeetingRoomModel> list) {
        messages.clear();
        // A null list simply empties the adapter.
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MeetingRoomModel getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across setDatas calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_chat_message, parent, false);
        }
        MeetingRoomModel message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_chat_msg_name)).setText(message.getName() + "：");
        ((TextView) convertView.findViewById(R.id.tv_chat_msg_body)).setText(message.getBody());
        // Hidden on every bind because recycled rows share this layout, and nothing here ever
        // shows it.
        convertView.findViewById(R.id.tv_chat_msg_mark).setVisibility(View.GONE);
        return convertView;
    }
}
