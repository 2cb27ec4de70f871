/*
 * Feeds the room's picked questions into chat-message rows from an internal list that setData
 * empties and refills. Each row shows the asker's name followed by a full-width colon, and the
 * body with smiley codes turned into images by SmileUtils. The row's mark view is always hidden.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Room questions the host picked: who asked and the question.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Final and owned by the adapter: setData copies into it, so the caller's list is never held.
     */
    private final List<ChatRoomMessage> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChatRoomMessage> list) {
        // Clears first, so a null list empties the view instead of keeping old messages.
        messages.clear();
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
    public ChatRoomMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_chat_message, parent, false);
        }
        // A null body is shown as empty text before SmileUtils processes it; a null user name
        // would show as the text "null" before the colon.
        ChatRoomMessage message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_chat_msg_name)).setText(message.getUserName() + "：");
        ((TextView) convertView.findViewById(R.id.tv_chat_msg_body)).setText(
                SmileUtils.getSmiledText(context, message.getBody() == null ? "" : message.getBody()));
        // Hidden on every bind, so the mark never shows in this list, even on a recycled row.
        convertView.findViewById(R.id.tv_chat_msg_mark).setVisibility(View.GONE);
        return convertView;
    }
}
