// Stand-in for Rong Cloud's TextMessage (io.rong.message, not served by any registry): a text with an
// optional extra (the app puts sender data as JSON there).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    private TextMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text, null);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "TextMessage{" + content + ", extra=" + extra + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(extra);
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel in) {
            return new TextMessage(in.readString(), in.readString());
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
