package com.valrato.cc.commuity.bean;

/**
 * Text typed in CommunityInputActivity, sent back to the screen named in "from"; reply is true
 * when the user pressed send (false: the input was closed and the text is only a draft).
 */
public class CommunityInputEvent {
    private String from;
    /**
     * False by default, so an event whose reply flag was never set counts as a draft.
     */
    private boolean reply;
    private String text;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
