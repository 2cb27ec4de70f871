package com.valrato.cc.mvp.robot;

import java.util.List;

/**
 * A robot reply: its chat lines, and up to three choices (optionCount of options) for the user.
 */
public class RobotReplyModel {
    public List<RobotChatModel> messages;
    public List<Option> options;
    /**
     * Equals options.size(), at most 3; it is 0 when options is null.
     */
    public int optionCount;

    public static class Option {
        public String text;
        public String tag;
    }
}
