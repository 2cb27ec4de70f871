package com.valrato.cc.mvp.robot;

/**
 * One line of the robot chat: its type (RobotChatType.TYPE_*), the text, the time label and
 * the server time stamp.
 */
public class RobotChatModel {
    public int type;
    public String content;
    public String time;
    /**
     * The server's "stamp"; the oldest shown one bounds the next history page.
     */
    public long stamp;

    public RobotChatModel(int type) {
        this.type = type;
    }
}
