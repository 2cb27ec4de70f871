// Stand-in for Rong Cloud's DiscussionNotificationMessage (io.rong.message, not served by any registry): the
// notice a discussion gets when it is created or its members change; the app does not show it.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {
    private final String extension;

    public DiscussionNotificationMessage(String extension) {
        this.extension = extension;
    }

    /** What happened, e.g. the name of the new discussion. */
    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "DiscussionNotificationMessage{" + extension + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extension);
    }

    public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
        @Override
        public DiscussionNotificationMessage createFromParcel(Parcel in) {
            return new DiscussionNotificationMessage(in.readString());
        }

        @Override
        public DiscussionNotificationMessage[] newArray(int size) {
            return new DiscussionNotificationMessage[size];
        }
    };
}
