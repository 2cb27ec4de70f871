/*
 * Draws the live room's chat from a list that setData replaces whole. Each row shows an optional
 * fan badge and the sender's name, the text with smileys, and a mark from markOf chosen by the
 * message type. Taps go two ways. The name goes to openSender, which opens RoomUserInfoActivity
 * for a result. The row goes to showAttachment, which works only inside RoomChatActivity and
 * either hands the message to the room fragment or shows what it carries on the room screen.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.activity.live.RoomUserInfoActivity;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a live room: sender and text of each message, with a mark for what it carries (a
 * chart, picture, dice, tarot or a bazi/ziwei page). Tapping a message shows what it carries on
 * the room screen (the host shows it to the whole room); tapping the sender opens the sender's
 * card (answered on request 11111).
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Values compared with ChatRoomMessage.getType in getView, markOf, openSender and
     * showAttachment.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_CHART = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_DICE = 3;
    public static final int TYPE_TAROT = 4;
    public static final int TYPE_WEB = 5;
    public static final int TYPE_SYSTEM = 6;
    public static final int TYPE_GIFT = 7;

    private final Context context;
    private final String roomId;
    private final List<ChatRoomMessage> messages = new ArrayList<>();

    public ChatMessageAdapter(Context context, String roomId) {
        this.context = context;
        this.roomId = roomId;
    }

    /**
     * Copies the entries into the adapter's own list; null leaves it empty.
     */
    public void setData(List<ChatRoomMessage> list) {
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
        TextView name = (TextView) convertView.findViewById(R.id.tv_chat_msg_name);
        TextView body = (TextView) convertView.findViewById(R.id.tv_chat_msg_body);
        TextView mark = (TextView) convertView.findViewById(R.id.tv_chat_msg_mark);
        final ChatRoomMessage message = messages.get(position);

        // System messages hide the name, and openSender ignores them.
        if (message.getType() == TYPE_SYSTEM) {
            name.setVisibility(View.GONE);
        } else {
            name.setVisibility(View.VISIBLE);
            // A fan text "Lv3" gives a name line of "[Lv3] name："; an empty fan text gives no
            // brackets.
            String fans = TextUtils.isEmpty(message.getFansText()) ? "" : "[" + message.getFansText() + "] ";
            name.setText(fans + message.getUserName() + "：");
            // The fan color is used when it parses; an empty or unreadable color falls back to
            // #3DD1E0.
            name.setTextColor(parseColor(message.getFansColorText(), Color.parseColor("#3DD1E0")));
        }
        body.setText(SmileUtils.getSmiledText(context, message.getBody() == null ? "" : message.getBody()));
        String markText = markOf(message);
        // Types with no mark, text among them, hide the mark view.
        mark.setVisibility(markText == null ? View.GONE : View.VISIBLE);
        mark.setText(markText);

        // Both listeners are set again on each bind, holding that bind's message, so recycled rows
        // act on their current message.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSender(message);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(message);
            }
        });
        return convertView;
    }

    /**
     * Gives null for TYPE_TEXT, TYPE_SYSTEM and any unknown type; dice marks also carry the dice
     * description, and gifts name the gift.
     */
    private static String markOf(ChatRoomMessage message) {
        switch (message.getType()) {
            case TYPE_CHART:
                return "＃星盘＃";
            case TYPE_IMAGE:
                return "＃图片＃";
            case TYPE_DICE:
                return "＃骰子＃" + (message.getDiceDescription() == null ? "" : message.getDiceDescription());
            case TYPE_TAROT:
                return "＃塔罗＃";
            case TYPE_WEB:
                // A web message is marked ziwei when its chart description contains "ziwei";
                // otherwise, including a null description, it is marked bazi.
                return message.getChartDescription() != null && message.getChartDescription().contains("ziwei") ? "＃紫微＃" : "＃八字＃";
            case TYPE_GIFT:
                return "送出 " + message.getGiftName();
            default:
                return null;
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read; that is caught
     * and the fallback returned.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private void openSender(ChatRoomMessage message) {
        // startActivityForResult needs an Activity; messages with no sender id, and system
        // messages, open nothing.
        if (!(context instanceof Activity) || TextUtils.isEmpty(message.getFromId()) || message.getType() == TYPE_SYSTEM) {
            return;
        }
        Intent intent = new Intent(context, RoomUserInfoActivity.class);
        intent.putExtra("userId", message.getFromId());
        // The sender card is started with request code 11111, so its answer comes back to the
        // hosting activity's onActivityResult.
        intent.putExtra("roomId", roomId);
        ((Activity) context).startActivityForResult(intent, 11111);
    }

    private void showAttachment(ChatRoomMessage message) {
        // Any other host screen ignores row taps.
        if (!(context instanceof RoomChatActivity)) {
            return;
        }
        RoomChatActivity room = (RoomChatActivity) context;
        // The host shows a user's item to the whole room; a viewer only looks at it.
        if (TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId()) && room.roomChatFragment != null) {
            // On this path the fragment gets the whole message, and nothing is shown locally.
            room.roomChatFragment.setOwnerClick(message);
            return;
        }
        // Text, system and gift messages fall to default and show nothing.
        switch (message.getType()) {
            case TYPE_CHART:
                room.initChartData(message.getChartCmdData());
                break;
            case TYPE_IMAGE:
                room.showBgImage(message.getImageUrl());
                break;
            case TYPE_DICE:
                room.showDice(message.getDice(), message.getDiceDescription());
                break;
            case TYPE_TAROT:
                // Tarot reuses the dice value and the dice description fields.
                room.showTarot(message.getDice(), message.getDiceDescription());
                break;
            case TYPE_WEB:
                room.showWebData(message.getWebDate(), message.getChartDescription());
                break;
            default:
                break;
        }
    }
}
