package com.valrato.cc.activity.rong;

import android.content.Context;

/**
 * Rows of the message centre's notice list: stored system notices and thread messages, shown as
 * ChatAdapter shows them (no reply button, as the screen is no ReplyListener).
 */
public class ThreadMessageAdapter extends ChatAdapter {

    /**
     * All binding comes from ChatAdapter; nothing here changes how rows look or act.
     */
    public ThreadMessageAdapter(Context context) {
        super(context);
    }
}
