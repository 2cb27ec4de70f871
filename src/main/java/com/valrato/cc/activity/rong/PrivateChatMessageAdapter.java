/*
 * Keeps the chat's Rong messages in one list and draws each as a row through getView. A row gets a
 * time line when its sent time is at least TIME_GAP_MS after the row above. Its text, with
 * smileys, goes in the right bubble when the sender id equals the stored user id, and in the left
 * bubble otherwise. Sender name and icon come from the JSON in the TextMessage extra. peerIcon
 * chooses the left icon and can be overridden. Pages of history reach the list through
 * setMessageDataList, and each change redraws the list.
 */
package com.valrato.cc.activity.rong;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;

/**
 * Rows of a one-to-one chat, oldest first: the peer's messages on the left with leftIcon, the
 * user's own on the right. A time line shows above a message sent 5 minutes or more after the one
 * before it.
 */
public class PrivateChatMessageAdapter extends BaseAdapter {
    /**
     * Five minutes in milliseconds, compared against the difference of two getSentTime values.
     */
    private static final long TIME_GAP_MS = 5 * 60 * 1000L;

    protected final Context context;
    protected String leftIcon;
    private final List<Message> messages = new ArrayList<>();
    /**
     * Formats the time line as month-day hour:minute, using the phone's clock zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public PrivateChatMessageAdapter(Context context, String leftIcon) {
        this.context = context;
        this.leftIcon = leftIcon;
    }

    /**
     * Redraws so every peer row picks up the new icon through peerIcon.
     */
    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
        notifyDataSetChanged();
    }

    /** prepend: put the page before the messages shown (older history); else replace them. */
    public void setMessageDataList(List<Message> list, boolean prepend) {
        // When replacing, the clear leaves the list empty, so the addAll below simply fills it.
        if (!prepend) {
            messages.clear();
        }
        // When prepending, the page goes in at index 0, so it must already be ordered oldest
        // first, and the rows shown before move down by list.size(). The list must not be null, or
        // addAll throws.
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /** -1 past the last message (setSelection(size) scrolls there), as a list with a footer answers. */
    @Override
    public long getItemId(int position) {
        // Ids are message ids rather than positions, so an id stays with its message when older
        // pages are put before it.
        return position < messages.size() ? messages.get(position).getMessageId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the layout and looks up the views once per new row; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_chat_time);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_left);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_chat_left_icon);
            holder.leftName = (TextView) convertView.findViewById(R.id.tv_chat_left_name);
            holder.leftText = (TextView) convertView.findViewById(R.id.tv_chat_left_text);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_right);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_chat_right_icon);
            holder.rightText = (TextView) convertView.findViewById(R.id.tv_chat_right_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = messages.get(position);
        // The first row compares against 0, so for any real timestamp the gap exceeds five minutes
        // and the first row always shows its time.
        long previous = position > 0 ? messages.get(position - 1).getSentTime() : 0;
        // Example: the row above was sent at 10:00:00 and this one at 10:04:59, a gap of 299000
        // ms, so the time is hidden; a send at 10:05:00 gives exactly 300000 ms and shows it.
        boolean showTime = message.getSentTime() - previous >= TIME_GAP_MS;
        holder.timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // Text is set even when hidden, so a recycled row never keeps an old time.
        holder.timeText.setText(timeFormat.format(new Date(message.getSentTime())));

        String text = "";
        // Starts as an empty object, so optString gives "" for non-text messages and for an extra
        // that fails to parse.
        JSONObject extra = new JSONObject();
        if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            text = textMessage.getContent();
            try {
                // A missing or non-JSON extra throws here; the catch below keeps the empty object.
                extra = new JSONObject(textMessage.getExtra());
            } catch (Exception e) {
                // a text without sender data
            }
        }
        boolean mine = TextUtils.equals(message.getSenderUserId(), PrefsUtil.getUserId());
        // Both layouts are set on every bind, because a recycled row may last have shown the other
        // side.
        holder.leftLayout.setVisibility(mine ? View.GONE : View.VISIBLE);
        holder.rightLayout.setVisibility(mine ? View.VISIBLE : View.GONE);
        if (mine) {
            holder.rightText.setText(SmileUtils.getSmiledText(context, text));
            // The user's own icon is read from the message's fromIcon, not from leftIcon.
            ImageLoader.showRoundImageNoStroke(holder.rightIcon, extra.optString("fromIcon"));
        } else {
            holder.leftText.setText(SmileUtils.getSmiledText(context, text));
            holder.leftName.setText(extra.optString("fromName"));
            ImageLoader.showRoundImageNoStroke(holder.leftIcon, peerIcon(message, extra));
        }
        return convertView;
    }

    /** The icon of a message from the other side. */
    protected String peerIcon(Message message, JSONObject extra) {
        // A non-empty leftIcon wins for every peer message; otherwise fromIcon is used, or "" if
        // the extra has none.
        return TextUtils.isEmpty(leftIcon) ? extra.optString("fromIcon") : leftIcon;
    }

    private static class ViewHolder {
        TextView timeText;
        LinearLayout leftLayout;
        ImageView leftIcon;
        TextView leftName;
        TextView leftText;
        LinearLayout rightLayout;
        ImageView rightIcon;
        TextView rightText;
    }
}
