package com.valrato.cc.listener;

import com.valrato.cc.model.ChatMessage;

/**
 * A screen that can answer a stored message: its list rows call this when the user taps "reply".
 */
public interface ReplyListener {
    /**
     * Gets the tapped row's message; the screen decides how to answer it.
     */
    void replyListener(ChatMessage chatMessage);
}
