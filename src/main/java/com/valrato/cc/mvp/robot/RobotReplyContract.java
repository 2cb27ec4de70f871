package com.valrato.cc.mvp.robot;

/**
 * 机器人回复: a chat with the answer robot (greeting, replies with choices, history).
 */
public interface RobotReplyContract {

    interface View {
        void onInitSuccess(String message);

        void onInitFail(String message);

        void onChat(RobotReplyModel model);

        void onChatFail(String message);

        void onHistory(RobotHistoryModel model);

        /**
         * Gets an empty message when there are no older lines.
         */
        void onHistoryFail(String message);

        /**
         * Paired with dismissProgress.
         */
        void showProgress();

        void dismissProgress();
    }
}
