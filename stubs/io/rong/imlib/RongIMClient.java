// Stand-in for Rong Cloud's IM client (io.rong.imlib, not served by any registry): a small working client of the
// server stand-in's "rong*" routes (server/MessagesRoutes) at ApiConfig.baseUrl. connect() checks the token and
// then polls for new messages every second; messages sent and fetched are kept here as the local history of each
// conversation, and new ones from others go to the receive listener. Callbacks run on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrato.cc.api.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.TextMessage;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RongIMClient {

    /**
     * Only four codes exist here, where Rong's ErrorCode has many more.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_CONN_NOT_CONNECTED(30011, "not connected"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        RC_REQUEST_REFUSED(40001, "refused by the server");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same fetch are still to come. */
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class CreateDiscussionCallback {
        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told when the server took (onSuccess) or refused (onError) a message, with its id. */
    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService poller;
    private String token;
    private String userId;
    /** The local history: every message fetched or sent, by id. */
    private final TreeMap<Integer, Message> history = new TreeMap<>();
    private int lastFetchedId;

    public static void init(Context context, String appKey) {
        // the server stand-in serves one app, so the key selects nothing
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Logs in with the token the app's server gave; from then on new messages are fetched. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = INSTANCE;
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply;
                try {
                    // Login goes by form POST to ApiConfig.baseUrl instead of Rong Cloud's
                    // servers, and the token is checked there.
                    reply = client.call("rongConnect", "token", token);
                } catch (IOException e) {
                    client.post(new Runnable() {
                        public void run() {
                            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    });
                    return;
                }
                // Any nonzero error, whatever its cause, is reported as onTokenIncorrect; Rong's
                // client reports its other connect failures through onError.
                if (reply.optInt("error") != 0) {
                    client.post(new Runnable() {
                        public void run() {
                            callback.onTokenIncorrect();
                        }
                    });
                    return;
                }
                final String userId = reply.optString("userId");
                client.startSession(token, userId);
                client.post(new Runnable() {
                    public void run() {
                        callback.onSuccess(userId);
                    }
                });
            }
        });
        return client;
    }

    private synchronized void startSession(String token, String userId) {
        if (!token.equals(this.token)) {
            history.clear();
            lastFetchedId = 0;
        }
        this.token = token;
        this.userId = userId;
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor();
            poller.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    fetchNewMessages();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    private void fetchNewMessages() {
        String token;
        int after;
        synchronized (this) {
            token = this.token;
            after = lastFetchedId;
        }
        JSONObject reply;
        try {
            reply = call("rongPoll", "token", token, "after", String.valueOf(after));
        } catch (Exception e) {
            return;
        }
        if (reply.optInt("error") != 0) {
            return;
        }
        int delivered = reply.optInt("delivered");
        JSONArray list = reply.optJSONArray("messages");
        final List<Message> received = new ArrayList<>();
        synchronized (this) {
            if (!token.equals(this.token)) {
                return;
            }
            for (int i = 0; list != null && i < list.length(); i++) {
                Message message = toMessage(list.optJSONObject(i));
                lastFetchedId = Math.max(lastFetchedId, message.getMessageId());
                if (message.getConversationType() != Conversation.ConversationType.CHATROOM) {
                    history.put(message.getMessageId(), message);
                }
                if (message.getMessageId() > delivered && !userId.equals(message.getSenderUserId())) {
                    received.add(message);
                }
            }
        }
        if (!received.isEmpty()) {
            post(new Runnable() {
                public void run() {
                    for (int i = 0; i < received.size(); i++) {
                        if (receiveListener != null) {
                            receiveListener.onReceived(received.get(i), received.size() - 1 - i);
                        }
                    }
                }
            });
        }
    }

    public void sendMessage(final Conversation.ConversationType type, final String targetId, final MessageContent content,
                            final String pushContent, String pushData, final SendMessageCallback sendCallback,
                            final ResultCallback<Message> callback) {
        request(new Call<Message>() {
            @Override
            Message run() throws Exception {
                JSONObject reply = checked(call("rongSend", "token", token, "type", type.name(), "targetId", targetId,
                        "content", encode(content).toString(), "pushContent", pushContent));
                Message message = toMessage(reply.getJSONObject("item"));
                synchronized (RongIMClient.this) {
                    if (type != Conversation.ConversationType.CHATROOM) {
                        history.put(message.getMessageId(), message);
                    }
                }
                return message;
            }
        }, new ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if (sendCallback != null) {
                    sendCallback.onSuccess(message.getMessageId());
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (sendCallback != null) {
                    // The failed message gets -1 here, where Rong's client passes the id of the
                    // message it stored locally before sending.
                    sendCallback.onError(-1, errorCode);
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /** The newest count messages of the conversation from the local history, newest first. */
    public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        return olderThan(type, targetId, Integer.MAX_VALUE, count);
    }

    /** Up to count messages older than the message oldestMessageId, newest first. */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
                                   final int oldestMessageId, final int count, ResultCallback<List<Message>> callback) {
        final List<Message> list;
        synchronized (this) {
            list = olderThan(type, targetId, oldestMessageId, count);
        }
        deliver(callback, list);
    }

    private List<Message> olderThan(Conversation.ConversationType type, String targetId, int beforeId, int count) {
        List<Message> list = new ArrayList<>();
        for (Message message : history.headMap(beforeId, false).descendingMap().values()) {
            if (list.size() >= count) {
                break;
            }
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                list.add(message);
            }
        }
        return list;
    }

    /** The user's conversations, the most recently active first, with their unread counts. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        request(new Call<List<Conversation>>() {
            @Override
            List<Conversation> run() throws Exception {
                JSONArray rows = checked(call("rongConversations", "token", token)).getJSONArray("list");
                List<Conversation> list = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Message latest = toMessage(row.getJSONObject("latest"));
                    list.add(new Conversation(latest.getConversationType(), latest.getTargetId(), row.optInt("unread"),
                            latest.getContent(), latest.getSenderUserId(), latest.getSentTime()));
                }
                return list;
            }
        }, callback);
    }

    /** Marks the conversation read on the server; true when the request could be queued. */
    public boolean clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId) {
        if (token == null) {
            return false;
        }
        request(new Call<Object>() {
            @Override
            Object run() throws Exception {
                return checked(call("rongClearUnread", "token", token, "type", type.name(), "targetId", targetId));
            }
        }, null);
        return true;
    }

    /** Takes the conversation off the user's list (its messages stay). */
    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   ResultCallback<Boolean> callback) {
        request(new Call<Boolean>() {
            @Override
            Boolean run() throws Exception {
                checked(call("rongRemoveConversation", "token", token, "type", type.name(), "targetId", targetId));
                return true;
            }
        }, callback);
    }

    public void createDiscussion(final String name, final List<String> userIds, final CreateDiscussionCallback callback) {
        request(new Call<String>() {
            @Override
            String run() throws Exception {
                return checked(call("rongCreateDiscussion", "token", token, "name", name,
                        "userIds", new JSONArray(userIds).toString())).getString("discussionId");
            }
        }, new ResultCallback<String>() {
            @Override
            public void onSuccess(String id) {
                callback.onSuccess(id);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    public void getDiscussion(final String discussionId, ResultCallback<Discussion> callback) {
        request(new Call<Discussion>() {
            @Override
            Discussion run() throws Exception {
                JSONObject item = checked(call("rongGetDiscussion", "token", token, "discussionId", discussionId))
                        .getJSONObject("item");
                JSONArray members = item.getJSONArray("memberIdList");
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < members.length(); i++) {
                    ids.add(members.getString(i));
                }
                return new Discussion(item.getString("id"), item.optString("name"), item.getString("creatorId"), ids);
            }
        }, callback);
    }

    /** Enters a chat room; its messages from others then reach the receive listener. */
    public void joinChatRoom(final String roomId, int defMessageCount, OperationCallback callback) {
        // defMessageCount is ignored here, where in Rong it sets how many of the room's recent
        // messages are fetched on joining.
        operation("rongJoinChatRoom", roomId, callback);
    }

    public void quitChatRoom(final String roomId, OperationCallback callback) {
        operation("rongQuitChatRoom", roomId, callback);
    }

    private void operation(final String route, final String roomId, final OperationCallback callback) {
        request(new Call<Object>() {
            @Override
            Object run() throws Exception {
                return checked(call(route, "token", token, "roomId", roomId));
            }
        }, callback == null ? null : new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    // ---- requests ----

    private abstract static class Call<T> {
        abstract T run() throws Exception;
    }

    private static class Refused extends Exception {
        final ErrorCode code;

        Refused(ErrorCode code) {
            this.code = code;
        }
    }

    /** Runs the call on the worker thread and hands its result or error to the callback on the main thread. */
    private <T> void request(final Call<T> call, final ResultCallback<T> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (token == null) {
                        throw new Refused(ErrorCode.RC_CONN_NOT_CONNECTED);
                    }
                    deliver(callback, call.run());
                } catch (final Exception e) {
                    if (callback != null) {
                        post(new Runnable() {
                            public void run() {
                                callback.onError(e instanceof Refused ? ((Refused) e).code : ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        });
                    }
                }
            }
        });
    }

    private <T> void deliver(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static JSONObject checked(JSONObject reply) throws Refused {
        if (reply.optInt("error") != 0) {
            throw new Refused(ErrorCode.RC_REQUEST_REFUSED);
        }
        return reply;
    }

    /** POSTs the fields to the server stand-in's route; null values are left out. */
    private JSONObject call(String route, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.add(fields[i], fields[i + 1]);
            }
        }
        Request request = new Request.Builder().url(ApiConfig.baseUrl + "/api/" + route).post(form.build()).build();
        Response response = http.newCall(request).execute();
        try {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new IOException("not json: " + route);
        } finally {
            response.close();
        }
    }

    // ---- message bodies as the server keeps them: {"type":"text"|"command"|"discussionNotice", ...} ----

    private static JSONObject encode(MessageContent content) throws Exception {
        JSONObject json = new JSONObject();
        if (content instanceof TextMessage) {
            TextMessage text = (TextMessage) content;
            json.put("type", "text").put("content", text.getContent()).put("extra", text.getExtra());
        } else if (content instanceof CommandMessage) {
            CommandMessage command = (CommandMessage) content;
            json.put("type", "command").put("name", command.getName()).put("data", command.getData());
        } else if (content instanceof DiscussionNotificationMessage) {
            json.put("type", "discussionNotice").put("extension", ((DiscussionNotificationMessage) content).getExtension());
        } else {
            // Only text, command and discussion notices can be sent here; any other content fails
            // with RC_REQUEST_REFUSED, while Rong's client also sends its other built-in and
            // registered message types.
            throw new Refused(ErrorCode.RC_REQUEST_REFUSED);
        }
        return json;
    }

    private static MessageContent decode(JSONObject json) {
        String type = json.optString("type");
        if ("command".equals(type)) {
            return CommandMessage.obtain(json.optString("name"), json.optString("data", null));
        } else if ("discussionNotice".equals(type)) {
            return new DiscussionNotificationMessage(json.optString("extension"));
        }
        TextMessage text = TextMessage.obtain(json.optString("content"));
        text.setExtra(json.optString("extra", null));
        return text;
    }

    private static Message toMessage(JSONObject json) {
        return new Message(json.optInt("messageId"), Conversation.ConversationType.valueOf(json.optString("type")),
                json.optString("targetId"), json.optString("senderId"), json.optLong("sentTime"),
                decode(json.optJSONObject("content")));
    }
}
