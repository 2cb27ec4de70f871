/*
 * Shows ChatRecord conversation rows in a ListView, reusing inflated rows through a ViewHolder
 * kept in the view's tag. The owner pushes a complete list with setDataSelfDefine or drops one row
 * with removeObject, and both refresh the list at once.
 */
package com.valrato.cc.activity.rong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversation rows: icon, name, last message, its time and the unread count (hidden at 0,
 * "99+" above 99).
 */
public class ChatRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatRecord> records = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public ChatRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list into the adapter's own, so the caller may reuse or clear its list
     * afterwards; the list must not be null, since addAll would throw.
     */
    public void setDataSelfDefine(List<ChatRecord> list) {
        records.clear();
        records.addAll(list);
        notifyDataSetChanged();
    }

    public void removeObject(ChatRecord record) {
        // Removes by equals, so the first record equal to the given one goes; nothing changes if
        // none matches.
        records.remove(record);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null.
        return position < records.size() ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated once per new row; later binds read the holder back from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_record, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_record_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_record_name);
            holder.message = (TextView) convertView.findViewById(R.id.tv_record_message);
            holder.time = (TextView) convertView.findViewById(R.id.tv_record_time);
            holder.unread = (TextView) convertView.findViewById(R.id.tv_record_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatRecord record = records.get(position);
        ImageLoader.showRoundImageNoStroke(holder.icon, record.getImageUrl());
        holder.name.setText(record.getThreadName());
        holder.message.setText(SmileUtils.getSmiledText(context, record.getLastMessage() == null ? "" : record.getLastMessage()));
        // A last time of 0 or below means no known time and shows an empty text rather than a date
        // near the epoch.
        holder.time.setText(record.getLastTime() > 0 ? timeFormat.format(new Date(record.getLastTime())) : "");
        int unread = record.getUnRead();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The text is set even while hidden; counts above 99 are capped, e.g. 120 shows "99+",
        // while 7 shows "7".
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }
}
