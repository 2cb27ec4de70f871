package com.valrato.cc.activity.rong;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Message;

import org.json.JSONObject;

/**
 * Rows of an anonymous discussion. The creator talks anonymously, so messages from the creator
 * show the icon their sender put in the message; the others show leftIcon.
 */
public class ChatMessageAdapter extends PrivateChatMessageAdapter {
    private final String creatorId;

    public ChatMessageAdapter(Context context, String leftIcon, String creatorId) {
        super(context, leftIcon);
        this.creatorId = creatorId;
    }

    @Override
    protected String peerIcon(Message message, JSONObject extra) {
        // The creator's rows always take fromIcon, and an empty one stays empty rather than
        // falling back to leftIcon. TextUtils.equals also matches when both ids are null.
        if (TextUtils.equals(creatorId, message.getSenderUserId())) {
            return extra.optString("fromIcon");
        }
        return super.peerIcon(message, extra);
    }
}
