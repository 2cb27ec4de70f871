/*
 * Binds ChatMessage rows for a ListView with the view-holder pattern: setData replaces the whole
 * list and records which data type the list shows, and getView reuses an inflated row, fills icon,
 * name, time, smiley-parsed comment and a quote, and wires the reply and link taps. The list's
 * data type together with each message's own type decides whether the reply button shows.
 */
package com.valrato.cc.activity.rong;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.listener.ReplyListener;
import com.valrato.cc.model.ChatMessage;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of stored messages (comments on the user's posts, system notices): sender icon and name,
 * time, text and the post or reply it refers to. Comment rows have a reply button that hands the
 * message to the screen (a ReplyListener); rows with a link open it.
 */
public class ChatAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * Type of the list as a whole, set with each setData; reply buttons can appear only while it
     * is "comment".
     */
    private String dataType;
    private final List<ChatMessage> messages = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given list rather than keeping it, so later changes to the caller's list don't
     * reach the rows until setData runs again; a null list empties the rows.
     */
    public void setData(String dataType, List<ChatMessage> list) {
        this.dataType = dataType;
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
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_action, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_action_time);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_action_comment);
            holder.quote = (TextView) convertView.findViewById(R.id.tv_action_quote);
            holder.reply = (TextView) convertView.findViewById(R.id.tv_action_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatMessage message = messages.get(position);
        ImageLoader.showRoundImageNoStroke(holder.icon, message.getFromIcon());
        holder.name.setText(message.getFromName());
        // The ask time is read as epoch milliseconds and shown as month-day hour:minute, with no
        // year.
        holder.time.setText(timeFormat.format(new Date(message.getAskTime())));
        holder.comment.setText(SmileUtils.getSmiledText(context, message.getComment() == null ? "" : message.getComment()));
        // The reply text wins over the post title; when both are empty the quote line is hidden.
        String quote = !TextUtils.isEmpty(message.getRtext()) ? message.getRtext() : message.getThreadTitle();
        holder.quote.setVisibility(TextUtils.isEmpty(quote) ? View.GONE : View.VISIBLE);
        holder.quote.setText(quote);

        // All three must hold: the list is a comment list, this message is a comment, and the
        // hosting context implements ReplyListener, which the click handler casts to.
        boolean canReply = "comment".equals(dataType) && "comment".equals(message.getData_type())
                && context instanceof ReplyListener;
        holder.reply.setVisibility(canReply ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, but the button only takes taps while it is visible.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReplyListener) context).replyListener(message);
            }
        });
        // A recycled row may still carry the link listener of an earlier message, so the else
        // branch must drop it and also undo the clickable flag that setOnClickListener turned on.
        if (!TextUtils.isEmpty(message.getLinkUrl())) {
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.goUrl(context, message.getLinkUrl(), message.getGroupAppId());
                }
            });
        } else {
            holder.comment.setOnClickListener(null);
            holder.comment.setClickable(false);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView comment;
        TextView quote;
        TextView reply;
    }
}
