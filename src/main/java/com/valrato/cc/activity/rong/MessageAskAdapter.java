/*
 * Shows MessageAsk rows in a ListView, looking up each child view on every bind instead of caching
 * them; setData swaps in the caller's list and refreshes.
 */
package com.valrato.cc.activity.rong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.MessageAsk;
import com.valrato.cc5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the ask tab: a directed question, the stars it offers and when it was asked.
 */
public class MessageAskAdapter extends BaseAdapter {
    private final Context context;
    private List<MessageAsk> asks = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public MessageAskAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show on the next
     * refresh; the list must not be null, as getCount reads its size.
     */
    public void setData(List<MessageAsk> list) {
        asks = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return asks.size();
    }

    @Override
    public Object getItem(int position) {
        return asks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_ask, parent, false);
        }
        MessageAsk ask = asks.get(position);
        ((TextView) convertView.findViewById(R.id.tv_ask_title)).setText(ask.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_ask_money)).setText(ask.getMoney() + "星");
        ((TextView) convertView.findViewById(R.id.tv_ask_time)).setText(timeFormat.format(new Date(ask.getTime())));
        return convertView;
    }
}
