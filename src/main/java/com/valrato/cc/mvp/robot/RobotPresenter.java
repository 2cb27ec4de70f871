/*
 * Makes the three robot calls through ApiClient and turns each JSON answer into a callback on the
 * attached view, dropping any result that arrives while no view is attached. chat parses the reply
 * lines and up to three options into a RobotReplyModel. history parses a page of earlier lines and
 * keeps the stamp of that page's last line in oldestStamp, which the next history call sends. A
 * check result always takes the same path as a failure.
 */
package com.valrato.cc.mvp.robot;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the answer robot: opens the chat (robotInit), sends a text or a chosen option
 * (robotChat, type "search" or "action") and pages back through the history (robotHistory, before
 * the oldest shown line).
 */
public class RobotPresenter extends BasePresenter<RobotReplyContract.View> {

    /**
     * 0 until the first non-empty history page arrives; after that, the stamp of the last line of
     * the latest page.
     */
    private long oldestStamp;

    public void init() {
        ApiClient.getInstance().robotInit(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // message holds the greeting text; a missing key gives an empty string, not
                    // null.
                    getView().onInitSuccess(response.optString("message"));
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onInitFail(message);
                }
            }

            @Override
            public void check(String message) {
                // check is handled exactly like a failure, so the view gets onInitFail.
                fail(message);
            }
        });
    }

    public void chat(String content, String type) {
        ApiClient.getInstance().robotChat(content, type, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() == null) {
                    return;
                }
                RobotReplyModel model = new RobotReplyModel();
                // Lines with mine = 1 become TYPE_INPUT and the rest TYPE_REPLY; a missing
                // messages array gives an empty list, not null.
                model.messages = parseLines(response.optJSONArray("messages"), RobotChatType.TYPE_REPLY);
                JSONArray options = response.optJSONArray("options");
                if (options != null && options.length() > 0) {
                    model.options = new ArrayList<>();
                    // At most three options are kept: if the answer holds five, the loop stops
                    // when i reaches 3, and optionCount becomes 3.
                    for (int i = 0; i < options.length() && i < 3; i++) {
                        JSONObject o = options.optJSONObject(i);
                        RobotReplyModel.Option option = new RobotReplyModel.Option();
                        option.text = o.optString("text");
                        option.tag = o.optString("id");
                        model.options.add(option);
                    }
                    // With no options in the answer, options stays null and optionCount stays 0.
                    model.optionCount = model.options.size();
                }
                getView().onChat(model);
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onChatFail(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }

    public void history() {
        ApiClient.getInstance().robotHistory(oldestStamp, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() == null) {
                    return;
                }
                List<RobotChatModel> records = parseLines(response.optJSONArray("list"), RobotChatType.TYPE_REPLY);
                // An empty page is reported as a failure with an empty message, and oldestStamp is
                // left unchanged, so a retry sends the same stamp.
                if (records.isEmpty()) {
                    getView().onHistoryFail("");
                    return;
                }
                // Pages come newest first, so the last record is the oldest: with stamps 900, 800
                // and 700, the next call sends 700.
                oldestStamp = records.get(records.size() - 1).stamp;
                RobotHistoryModel model = new RobotHistoryModel();
                model.records = records;
                getView().onHistory(model);
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onHistoryFail(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }

    /** Lines {content, stamp, mine}; mine = 1 for what the user said. */
    private List<RobotChatModel> parseLines(JSONArray array, int type) {
        List<RobotChatModel> lines = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Only mine decides between TYPE_INPUT and the given type; optLong gives 0 for a
            // missing stamp and optString gives "" for missing content.
            RobotChatModel line = new RobotChatModel(o.optInt("mine") == 1 ? RobotChatType.TYPE_INPUT : type);
            line.content = o.optString("content");
            line.stamp = o.optLong("stamp");
            lines.add(line);
        }
        return lines;
    }
}
