/*
 * Connects the app to the RongIM service and moves chat data between that client, app-wide
 * broadcasts, an event bus and an xUtils chat database. loginRong uses a cached or freshly fetched
 * token to connect, and then installs a listener that routes each incoming message by conversation
 * type. Command messages become ChatMessage and ChatRecord rows; text messages are rebroadcast as
 * ordered broadcasts limited to this package. Outgoing text, command and chart messages carry JSON
 * extras describing the sender and recipient, built from stored preferences. RongIMClientInit must
 * run before any broadcast, because every broadcast uses the static appContext it stores; the
 * command handlers rely on the static chatDb that getInstance fills.
 */
package com.valrato.cc.cecehelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.activity.rong.MessageActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.model.ChatMessage;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.model.MessageData;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.mvp.web.WebActivity;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between the class and the instance: the client, database, unread copy and context
 * are static, while the token, notification manager and listener belong to the one instance that
 * getInstance returns.
 */
public class RongIMHelper {
    private static final String LOG_TAG = "RongIMHelper666";

    /**
     * Set only from the return value of RongIMClient.connect in connectRong; exitChatRoom does
     * nothing while it is still null.
     */
    private static RongIMClient rongClient;
    /**
     * Filled lazily by getInstance from ItemDbHelper, or by showSystemNotification with a per-user
     * file; the command handlers and saveMessage use it without checking it first.
     */
    private static DbUtils chatDb;

    /**
     * In-memory copy of the "systemUnread" preference, refreshed from the preference on each
     * increment or decrement.
     */
    private static int systemUnreadCount;
    /**
     * Assigned only in RongIMClientInit; every broadcast calls getPackageName on it, so the init
     * must come before any message arrives or any connect succeeds.
     */
    private static Context appContext;
    /**
     * Holds the token read from preferences or returned by the server, and is passed to
     * connectRong.
     */
    public String rongToken;

    /**
     * Created on the first system notification and reused for later ones.
     */
    private NotificationManager notificationManager;

    /**
     * Routes each incoming message by conversation type; connectRong installs it through
     * registerMessageListener once connect has been requested.
     */
    private final RongIMClient.OnReceiveMessageListener messageListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int i) {

            LogUtil.d(LOG_TAG, "onReceived type ----- " + message.getConversationType());

            // A PRIVATE message with CommandMessage content goes to the database-writing command
            // path; any other private content goes to the text path, which then drops non-text
            // content.
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {//私聊
                if (message.getContent() instanceof CommandMessage) {//命令式消息体
                    handleCommandMessage(message);
                } else {//普通消息体
                    handlePrivateMessage(message);
                }
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                // Only text content is relayed from chat rooms, and the broadcast carries just the
                // TextMessage, not the whole Message; its "type" extra repeats the action string.
                if (message.getContent() instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message.getContent();
                    LogUtil.d(LOG_TAG, "CHATROOM ----- " + textMessage.getContent() + " ----- getExtra: ----- " + textMessage.getExtra());

                    Intent intent = new Intent();
                    intent.setAction(ACTION_ROOM_MESSAGE);
                    // setPackage keeps the broadcast inside this app, and the ordered send lets
                    // receivers run one at a time by priority, any of which can abort it.
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra("type", ACTION_ROOM_MESSAGE);
                    intent.putExtra("message", textMessage);
                    appContext.sendOrderedBroadcast(intent, null);
                }
            } else if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                // SYSTEM messages share the private handler. A SYSTEM message whose content is not
                // a TextMessage is ignored there.
                handlePrivateMessage(message);//消息基本相同，放到同一方法中进行解析
            } else if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                LogUtil.d(LOG_TAG, "DISCUSSION: ----- " + message.getContent().toString());
                // Discussion notification messages are only logged; text messages are broadcast
                // whole under TYPE_DISCUSS_MESSAGE, and any other content class is dropped.
                if (message.getContent() instanceof DiscussionNotificationMessage) {
                    LogUtil.d(LOG_TAG, "DISCUSSION: ----- DiscussionNotificationMessage");
                } else if (message.getContent() instanceof TextMessage) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_NEW_MESSAGE);
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra("type", TYPE_DISCUSS_MESSAGE);
                    intent.putExtra("message", message);
                    appContext.sendOrderedBroadcast(intent, null);
                }

            } else if (message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
                LogUtil.d(LOG_TAG, "CUSTOMER_SERVICE: ----- " + message.getContent());
                if (message.getContent() instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message.getContent();
                    // Whatever extra the customer-service text arrived with is replaced by the
                    // fixed feedback extra, so receivers see the sender "建议反馈" with the anonymous
                    // icon; the content is changed in place and then set back on the message.
                    textMessage.setExtra(getFeedbackExtra());
                    message.setContent(textMessage);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_NEW_MESSAGE);
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra("type", TYPE_CUSTOMER_SERVICE);
                    intent.putExtra("message", message);
                    appContext.sendOrderedBroadcast(intent, null);
                }
            }

            // Every branch reaches this return, whichever conversation type arrived and whether or
            // not it was handled.
            return false;//返回 false, 表示使用默认的通知方式；返回 true, 自定义通知打开方式，SDK 不再有其他动作。
        }
    };


    /**
     * Receivers filter on these actions and switch on the "type" extra; besides the type constants
     * below, the code also sends the types "receive_message" and "LoginSucessRongYun".
     */
    public static final String ACTION_NEW_MESSAGE = "www.valrato.com.newmessage";
    public static final String ACTION_VOIP_MESSAGE = "www.valrato.com.voipmessage";
    public static final String ACTION_ROOM_MESSAGE = "www.valrato.com.roommessage";
    public static final String TYPE_DISCUSS_MESSAGE = "disscuss_message";
    public static final String TYPE_CUSTOMER_SERVICE = "customer_service";


    private void handlePrivateMessage(Message message) {

        // PRIVATE non-command and SYSTEM content is handled only when it is a TextMessage. Any
        // other content class is ignored.
        if (!(message.getContent() instanceof TextMessage)) {
            return;
        }
        TextMessage textMessage = (TextMessage) message.getContent();

        try {
            // A missing extra is parsed as an empty object, so optString("url") yields an empty
            // string; an extra that is not valid JSON throws, and then neither the event nor the
            // broadcast is sent.
            JSONObject jsonObject = new JSONObject(textMessage.getExtra() != null ? textMessage.getExtra() : "{}");
            LogUtil.d(LOG_TAG, "PRIVATE ----- " + jsonObject.toString() + " ===== content ===== " + textMessage.getContent());

            String url = jsonObject.optString("url");
            isContainUrl(url);
            // The event bus is notified before the ordered broadcast, so both kinds of listeners
            // learn of the message.
            EventBusHelper.eventBusPost(EventBusHelper.MESSAGE_RECEIVED);
            Intent intent = new Intent();
            intent.setAction(ACTION_NEW_MESSAGE);
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("type", "receive_message");
            intent.putExtra("message", message);
            appContext.sendOrderedBroadcast(intent, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call reopens chatDb while it is still null and then returns the holder's instance; the
     * JVM creates INSTANCE once, when RongIMHelperHolder is first loaded.
     */
    public static RongIMHelper getInstance() {
        if (chatDb == null) {
            chatDb = ItemDbHelper.getChatDb();
        }
        return RongIMHelperHolder.INSTANCE;
    }

    //静态内部类实现单例
    private static class RongIMHelperHolder {
        private static final RongIMHelper INSTANCE = new RongIMHelper();
    }

    /**
     * 使用application上下文初始化融云
     */
    public static void RongIMClientInit(Context context) {
        // The context is stored before init, so appContext is set even when init throws; such
        // exceptions are only logged.
        appContext = context;
        try {
            RongIMClient.init(context, AppConfig.RONG_APP_KEY);
        } catch (Exception e) {
            LogUtil.d("RongIMClientInit", e);
        }
    }

    public static boolean isContainUrl(String url) {

        boolean con = !TextUtils.isEmpty(url);
        if (con) con = (url.contains("/thread")
                || url.contains("http") && !url.contains("response_feedback")
                || url.contains("/LuckTogether")
                || url.contains("/ItemTolook")
                || url.contains("/responder")
                || url.contains("/otherpage")
                || url.contains("ceceapp://buyCourse")
                || url.contains("ceceapp://showListMainCourse")
                || url.contains("//showListCourse")
                || url.contains("/myFendaTie")
                || url.contains("//showCoursePlay"));
        return con;

    }

    /**
     * Does nothing without a network connection. A cached token connects directly; otherwise the
     * token is fetched from the server, cached under "rongToken" and then used to connect, and the
     * fail and check callbacks only log or ignore the result.
     */
    public void loginRong() {
        if (NetworkUtil.isNetworkConnected(appContext)) {
            rongToken = PrefsUtil.var("rongToken");
            if (TextUtils.isEmpty(rongToken)) {
                try {
                    ApiClient.getInstance().getRongToken(new ApiCallback() {
                        @Override
                        public void success(JSONObject json) {
                            LogUtil.d("getRongToken", "success ----- " + json.toString());
                            rongToken = json.optString("token");
                            PrefsUtil.setvar("rongToken", rongToken);
                            connectRong(rongToken);

                        }

                        @Override
                        public void fail(String error) {
                            LogUtil.d("getRongToken", "fail: ===== " + error);
                        }

                        @Override
                        public void check(String message) {
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the request land here; an asynchronous
                    // failure arrives in fail.
                    LogUtil.d("getRongToken", "Exception ----- " + e.toString());
                }
            } else {
                connectRong(rongToken);
            }
        }
    }


    //连接融云并且发送广播
    private void connectRong(final String token) {


        // Replaces any listener left from an earlier connection with a no-op; the real listener is
        // installed at the end of this method, right after connect is requested rather than after
        // onSuccess.
        RongIMClient.setOnReceiveMessageListener(new EmptyMessageListener());


        /**
         * 建立与服务器的连接
         */
        rongClient = RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误
             */
            @Override
            public void onTokenIncorrect() {
                LogUtil.d("registerRong", " connect--onTokenIncorrect-----");
                // Clearing the cached token makes the next loginRong fetch a fresh one from the
                // server instead of retrying the rejected one.
                PrefsUtil.setvar("rongToken", "");

            }

            /**
             * 连接融云成功
             *
             * @param userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                LogUtil.d("registerRong", " connect--onSuccess----userId----- " + userid);
                // The success broadcast carries only the "LoginSucessRongYun" type and no message
                // extra.
                Intent intent = new Intent();
                intent.setAction(ACTION_NEW_MESSAGE);
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("type", "LoginSucessRongYun");
                appContext.sendOrderedBroadcast(intent, null);

                //退出之前进入过的聊天室
                if (!TextUtils.isEmpty(PrefsUtil.var("roomId"))) {
                    LogUtil.d("registerRong", "mainActivity onResume exit before room");
                    RongIMClient.getInstance().quitChatRoom(PrefsUtil.var("roomId"), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d("registerRong", "mainActivity onResume exitChatRoom success: " + PrefsUtil.var("roomId"));
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            LogUtil.d("registerRong", "mainActivity onResume error:" + errorCode.toString() + " " + PrefsUtil.var("roomId"));
                        }

                    });
                }
            }

            /**
             * 连接融云失败
             *
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.d("registerRong", "connect--errorCode----- " + errorCode);
                // Connection errors are sent through ErrorReporter with the type "rong", the SDK
                // error code and its message; no retry happens here.
                new ErrorReporter.ErrorReportBuilder()
                        .setType("rong")
                        .setErrorCode(errorCode.getValue())
                        .setErrorMessage(errorCode.getMessage())
                        .setMethod("RongIMClient.connect")
                        .build().send();
            }
        });
        // Runs synchronously as soon as connect returns, before any of its callbacks fire.
        registerMessageListener();
    }

    /**
     * 发送聊天室消息
     *
     * @param roomId
     * @param messageContent
     * @param callback
     */
    public void setChatRoomMessage(String roomId, MessageContent messageContent, RongIMClient.ResultCallback<Message> callback) {
        // Chat room messages go out with null push content and null push data, unlike the private,
        // service and discussion senders, which pass a push text.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, roomId, messageContent, null, null, null, callback);
    }


    //发送私聊消息
    private void sendPrivateMessage(String userId, MessageContent messageContent, String pushContent, RongIMClient.ResultCallback<Message> callback) {
        // The three private senders differ only in conversation type; each passes pushContent
        // through and leaves the push data null.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userId, messageContent, pushContent, null, null, callback);
    }

    //发送客服消息
    private void sendCustomerServiceMessage(String userId, MessageContent messageContent, String pushContent, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CUSTOMER_SERVICE, userId, messageContent, pushContent, null, null, callback);
    }

    //发送讨论组消息
    private void sendDiscussionMessage(String threadId, MessageContent messageContent, String pushContent, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.DISCUSSION, threadId, messageContent, pushContent, null, null, callback);
    }

    /**
     * 发送命令性消息
     *
     * @param userId
     * @param commName     命令名称
     * @param extraData    命令需要传的数据
     * @param sendCallback
     */
    public void sendCommandMessage(String userId, String commName, JSONObject extraData, RongIMClient.ResultCallback<Message> sendCallback) {

        // extraData is serialized to a string as the command's data, so it must not be null; on
        // the receiving side handleCommandMessage parses that string and reads "link_type" and
        // "groupType" from it.
        sendPrivateMessage(userId, CommandMessage.obtain(commName, extraData.toString()), "您收到了一条新消息", sendCallback);
    }


    /**
     * 发送信息
     *
     * @param userId
     * @param txtMsgString
     * @param sendCallback
     */

    public void sendTxtMessage(String userId, String txtMsgString, String toIcon, String toName, RongIMClient.ResultCallback<Message> sendCallback) {

        TextMessage sendingMsg = TextMessage.obtain(txtMsgString);
        // If the extra cannot be built, the exception is only printed and the text is still sent,
        // with no extra set here.
        try {
            JSONObject jsonObject = buildTxtPayload("txt", userId, toIcon, toName);
            sendingMsg.setExtra(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPrivateMessage(userId, sendingMsg, "您收到了一条新消息", sendCallback);
    }

    public void sendCustomerMessage(String userId, String txtMsgString, String toIcon, String toName, RongIMClient.ResultCallback<Message> sendCallback) {

        // Same as sendTxtMessage, but sent in a CUSTOMER_SERVICE conversation.
        TextMessage sendingMsg = TextMessage.obtain(txtMsgString);
        try {
            JSONObject jsonObject = buildTxtPayload("txt", userId, toIcon, toName);
            sendingMsg.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCustomerServiceMessage(userId, sendingMsg, "您收到了一条新消息", sendCallback);
    }

    /**
     * 发给讨论消息
     *
     * @param threadId
     * @param txtMsgString
     * @param sendCallback
     */
    public void sendTxtDiscussMessage(String threadId, String txtMsgString, String toIcon, String toName, boolean anonJson, RongIMClient.ResultCallback<Message> sendCallback) {
        // threadId is both the discussion target and the payload's "toId"; anonJson selects the
        // sender identity in buildDiscussTxtPayload.
        TextMessage sendingMsg = TextMessage.obtain(txtMsgString);
        try {
            JSONObject jsonObject = buildDiscussTxtPayload("txt", threadId, toIcon, toName, anonJson);
            sendingMsg.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDiscussionMessage(threadId, sendingMsg, "您收到了一条新消息", sendCallback);
    }

    /**
     * 发送星座
     *
     * @param userId
     * @param txtMsgString
     * @param sendCallback
     */
    public void sendTextAstroItem(String userId, String txtMsgString, String toIcon, String toName, String itemId, String itemId2, String friendItemDescription, String friendItemName, String constellation, final RongIMClient.ResultCallback<Message> sendCallback) {
        // Sends the text as a private message whose extra has dataType "chart" plus the item and
        // constellation fields.
        TextMessage sendingMsg = TextMessage.obtain(txtMsgString);
        try {
            JSONObject jsonObject = buildAstroPayload("chart", userId, toIcon, toName, itemId, itemId2, friendItemDescription, friendItemName, constellation);
            sendingMsg.setExtra(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPrivateMessage(userId, sendingMsg, "您收到了一条新消息", sendCallback);
    }

    public void sendTextDiscussAstroItem(String userId, String txtMsgString, String toIcon, String toName, String itemId, String itemId2, String friendItemDescription, String friendItemName, String constellation, boolean anonJson, final RongIMClient.ResultCallback<Message> sendCallback) {
        // userId serves both as the discussion target id and as the payload's "toId".
        TextMessage sendingMsg = TextMessage.obtain(txtMsgString);
        try {
            JSONObject jsonObject = buildDiscussAstroPayload("chart", userId, toIcon, toName, itemId, itemId2, friendItemDescription, friendItemName, constellation, anonJson);
            sendingMsg.setExtra(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendDiscussionMessage(userId, sendingMsg, "您收到了一条新消息", sendCallback);
    }


    /**
     * The sender's name, id and icon come from stored preferences and the recipient's from the
     * arguments; a blank "iconId" falls back to "anonymous" before getQiniuUserIcon turns it into
     * a URL.
     */
    private JSONObject buildTxtPayload(String type, String friendId,
                                       String toIcon, String toName) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("dataType", type);
        String name = PrefsUtil.var("userName");
        payload.put("fromName", name);
        payload.put("toName", toName);
        String userId = PrefsUtil.getUserId();
        payload.put("fromId", userId);
        payload.put("toId", friendId);
        String iconId = PrefsUtil.var("iconId");
        if (StringUtil.isBlank(iconId)) {
            iconId = "anonymous";
        }
        payload.put("fromIcon", UrlBuilder.getQiniuUserIcon(iconId));
        payload.put("toIcon", toIcon);
        return payload;
    }

    /**
     * Builds the fixed sender extra attached to incoming customer-service text; if building fails
     * it returns an empty string, which is then set as the extra.
     */
    private String getFeedbackExtra() {
        JSONObject payload = null;
        try {
            payload = new JSONObject();
            payload.put("dataType", "txt");
            payload.put("fromName", "建议反馈");
            payload.put("toName", "");
            payload.put("fromId", "YOUR_KEFU_ID");
            payload.put("toId", "");
            payload.put("fromIcon", UrlBuilder.getQiniuUserIcon("anonymous"));
            payload.put("toIcon", "");
            return payload.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    //讨论消息的附加数据
    private JSONObject buildDiscussTxtPayload(String type,
                                              String friendId,
                                              String toIcon,
                                              String toName,
                                              boolean anonJson) throws JSONException {
        // With anonJson true, the sender name and icon come from getAnonName and getAnonIcon;
        // otherwise the user name gets the "(匿)" suffix and the personal icon, with a blank
        // "iconId" falling back to "anonymous".
        JSONObject payload = new JSONObject();
        payload.put("dataType", type);
        payload.put("toName", toName);
        String userId = PrefsUtil.getUserId();
        payload.put("fromId", userId);
        payload.put("toId", friendId);
        String fromName;
        String fromIcon;
        if (anonJson) {
            fromName = PrefsUtil.getAnonName();
            fromIcon = UrlBuilder.getAnonIcon();
        } else {
            fromName = PrefsUtil.getUserName() + "(匿)";

            String iconId = PrefsUtil.var("iconId");
            if (StringUtil.isBlank(iconId)) {
                iconId = "anonymous";
            }
            fromIcon = UrlBuilder.getQiniuUserIcon(iconId);
        }
        payload.put("fromName", fromName);
        payload.put("fromIcon", fromIcon);
        payload.put("toIcon", toIcon);
        return payload;
    }

    //星座消息的附加数据
    private JSONObject buildAstroPayload(String type, String friendId,
                                         String toIcon, String toName,
                                         String itemId, String itemId2, String friendItemDescription, String friendItemName, String constellation) throws JSONException {
        // The sender fields are built as in buildTxtPayload, and the dataType comes from the type
        // argument; the chart sender always reads "userName" directly.
        JSONObject payload = new JSONObject();
        payload.put("dataType", type);
        payload.put("toName", toName);
        String userId = PrefsUtil.getUserId();
        payload.put("fromId", userId);
        payload.put("toId", friendId);
        String iconId = PrefsUtil.var("iconId");
        String fromName;
        String fromIcon;
        if (StringUtil.isBlank(iconId)) {
            iconId = "anonymous";
        }
        fromName = PrefsUtil.var("userName");
        fromIcon = UrlBuilder.getQiniuUserIcon(iconId);
        payload.put("fromName", fromName);
        payload.put("fromIcon", fromIcon);
        payload.put("toIcon", toIcon);
        // Receivers read these keys.
        payload.put("itemId", itemId);
        payload.put("itemId2", itemId2);

        payload.put("description", friendItemDescription);
        payload.put("name", friendItemName);
        payload.put("constellation", constellation);
        return payload;
    }

    //讨论组星座消息的附加数据
    private JSONObject buildDiscussAstroPayload(String type, String friendId,
                                                String toIcon, String toName,
                                                String itemId, String itemId2, String friendItemDescription, String friendItemName, String constellation, boolean anonJson) throws JSONException {
        // Combines the anonJson sender choice of buildDiscussTxtPayload with the item and
        // constellation keys of buildAstroPayload.
        JSONObject payload = new JSONObject();
        payload.put("dataType", type);
        payload.put("toName", toName);
        String userId = PrefsUtil.getUserId();
        payload.put("fromId", userId);
        payload.put("toId", friendId);
        String fromName;
        String fromIcon;
        if (anonJson) {
            //指定为匿名
            fromName = PrefsUtil.getAnonName();
            fromIcon = UrlBuilder.getAnonIcon();
        } else {
            //如果指定不匿名
            fromName = PrefsUtil.getUserName() + "(匿)";
            String iconId = PrefsUtil.var("iconId");
            if (StringUtil.isBlank(iconId)) {
                iconId = "anonymous";
            }
            fromIcon = UrlBuilder.getQiniuUserIcon(iconId);
        }
        payload.put("fromName", fromName);
        payload.put("fromIcon", fromIcon);
        payload.put("toIcon", toIcon);


        payload.put("itemId", itemId);
        payload.put("itemId2", itemId2);

        payload.put("description", friendItemDescription);
        payload.put("name", friendItemName);
        payload.put("constellation", constellation);
        return payload;
    }


    private void registerMessageListener() {
        // Takes the place of the no-op listener that connectRong installed before connecting.
        RongIMClient.setOnReceiveMessageListener(messageListener);
    }

    /**
     * 调用本方法退出融云房间
     *
     * @param roomId   房间的标识
     * @param callback 回调成功的函数
     */
    public void exitChatRoom(final String roomId, RongIMClient.OperationCallback callback) {
        // Uses the client returned by connect rather than RongIMClient.getInstance, so before any
        // connect it returns silently and the callback is never invoked.
        if (rongClient != null) {
            rongClient.quitChatRoom(roomId, callback);
        }
    }


    /**
     * @param message 消息体
     * @param context
     */
    private void showSystemNotification(String message, JSONObject extra, final Context context) {


        // When chatDb is still null, it opens a per-user file named from the stored "userId" plus
        // "_chat.db".
        if (chatDb == null) {
            chatDb = DbUtils.create(context, PrefsUtil.var("userId") + "_chat.db");
        }

        ChatMessage realMessage = new ChatMessage();

        ChatRecord chatRecord = null;
        try {
            // System notices share one record, found by data_type "system"; a failed query leaves
            // it null, so a new record is created below.
            chatRecord = chatDb.findFirst(Selector.from(ChatRecord.class).where("data_type", "=", "system"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "";
        String imageUrl = "";
        String type = "";
        //根据类型组装消息
        String dataType = "";
        String headImgUrl = "";
        // A null extra leaves every field empty, so dataType matches no branch and the message
        // falls through to the "link" case.
        if (extra != null) {
            url = extra.optString("url");
            imageUrl = extra.optString("imageUrl");
            type = extra.optString("urlType");
            dataType = extra.optString("dataType");
            headImgUrl = extra.optString("headImgUrl");
        }
        // "otherpage" and "ItemTolook" keep their dataType and use the sender's headImgUrl;
        // "imgTxt" is stored as "system_activity" with its image and the notice icon; anything
        // else is stored as "link" with the notice icon. Every branch sets the sender "小测",
        // direction 0 and the current time.
        if (TextUtils.equals("otherpage", dataType)) {
            realMessage.setLinkUrl(url);
            realMessage.setComment(message);
            realMessage.setAskTime(System.currentTimeMillis());
            realMessage.setDirect(0);
            realMessage.setFromIcon(headImgUrl);
            realMessage.setData_type(dataType);
            realMessage.setGroupAppId(type);
            realMessage.setFromName("小测");

        } else if (TextUtils.equals("imgTxt", dataType)) {
            realMessage.setLinkUrl(url);
            realMessage.setThreadTitle(message);
            realMessage.setComment(message);
            realMessage.setAskTime(System.currentTimeMillis());
            realMessage.setDirect(0);
            realMessage.setImageUrl(imageUrl);
            realMessage.setFromIcon(UrlBuilder.getNoticeIcon());
            realMessage.setData_type("system_activity");
            realMessage.setFromName("小测");
            realMessage.setGroupAppId(type);
        } else if (TextUtils.equals("ItemTolook", dataType)) {
            realMessage.setLinkUrl(url);
            realMessage.setComment(message);
            realMessage.setAskTime(System.currentTimeMillis());
            realMessage.setDirect(0);
            realMessage.setFromIcon(headImgUrl);
            realMessage.setData_type(dataType);
            realMessage.setGroupAppId(type);
            realMessage.setFromName("小测");
        } else {
            realMessage.setLinkUrl(url);
            realMessage.setComment(message);
            realMessage.setAskTime(System.currentTimeMillis());
            realMessage.setDirect(0);
            realMessage.setFromIcon(UrlBuilder.getNoticeIcon());
            realMessage.setData_type("link");
            realMessage.setGroupAppId(type);
            realMessage.setFromName("小测");
        }
        LogUtil.d("getMessage", "message:extra: ----- " + realMessage.toString());

        // saveMessage also posts the message to the event bus when its link passes isContainUrl.
        saveMessage(realMessage);

        // The "unread" preference goes up once per record, not once per message. A new record adds
        // 1. An existing record adds 1 only when its unRead was 0, and unRead is then set to 1
        // rather than incremented. For example, a record at 1 that gets another notice leaves
        // "unread" unchanged.
        if (chatRecord == null) {
            chatRecord = new ChatRecord();
            chatRecord.setImageUrl(UrlBuilder.getNoticeIcon());
            chatRecord.setLastMessage(message);
            chatRecord.setLastTime(System.currentTimeMillis());
            chatRecord.setUnRead(1);
            chatRecord.setData_type("system");
            chatRecord.setThreadName("小测");
            try {
                chatDb.saveOrUpdate(chatRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 未读系统消息+1
            PrefsUtil.setlvar("unread", context.getSharedPreferences("setting", 0).getLong("unread", 0L) + 1L);
        } else {
            if (chatRecord.getUnRead() == 0) {
                PrefsUtil.setlvar("unread", PrefsUtil.lvar("unread") + 1L);
            }
            chatRecord.setLastMessage(message);

            chatRecord.setImageUrl(UrlBuilder.getNoticeIcon());
            chatRecord.setLastTime(System.currentTimeMillis());
            chatRecord.setUnRead(1);

            try {
                chatDb.update(chatRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent loadingIntent;
        if (!TextUtils.isEmpty(realMessage.getLinkUrl()) && realMessage.getLinkUrl().startsWith("http")) {

            loadingIntent = new Intent(context, WebActivity.class);
            loadingIntent.putExtra("url", realMessage.getLinkUrl());
        } else if (isContainUrl(realMessage.getLinkUrl())) {
            loadingIntent = new Intent(context, MainActivity.class);
        } else {
            loadingIntent = new Intent(context, MessageActivity.class);
        }
        // Marks the launch as coming from a notification tap.
        loadingIntent.putExtra("from", "background");

        try {
            Notification.Builder builder;
            // Android O and later require a channel; creating channel "cc" again with the same id
            // does not duplicate it. On those versions the builder takes
            // BaseApplication.appContext instead of the given context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "cc";
                NotificationChannel channel = new NotificationChannel(id, "cece", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(BaseApplication.appContext, id);
            } else {
                builder = new Notification.Builder(context);
            }


            // The VdsAgent calls wrap getActivity and notify with the same arguments. Request code
            // 0 with FLAG_UPDATE_CURRENT means each new notice overwrites the extras of the
            // previous pending intent.
            VdsAgent.onPendingIntentGetActivityShortBefore(context, 0, loadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loadingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            VdsAgent.onPendingIntentGetActivityShortAfter(context, 0, loadingIntent, PendingIntent.FLAG_UPDATE_CURRENT, contentIntent);
            builder.setSmallIcon(R.drawable.ic_launcher).setTicker("接收到一条新的消息")
                    .setContentInfo("测测星座").setContentTitle("测测星座").setContentText(message)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setVibrate(null)
                    .setContentIntent(contentIntent);
            Notification notification = builder.build();
            // The fixed id 2 makes each system notice replace the one before it rather than stack.
            notificationManager.notify(2, notification);
            VdsAgent.onNotify(notificationManager, 2, notification);

        } catch (Exception e) {

        }
    }

    /**
     * Builds a command body in the shape handleInviteMessage reads: a nested "json_data" object,
     * top-level "url", "title" and "link_type", and dataType "link". For threadId 42, url is
     * "/threads/42". It is dispatched as an invite only when getLink_type() returns "invite".
     */
    public JSONObject getInviteMessageData(MessageData messageData) {
        JSONObject data = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("groupType", "thread");
            dataJson.put("groupId", messageData.getGroupId());
            dataJson.put("fromId", messageData.getFromId());
            dataJson.put("fromIcon", messageData.getFromIcon());
            dataJson.put("fromSun", messageData.getFromSun());
            dataJson.put("threadId", messageData.getThreadId());
            dataJson.put("threadTitle", messageData.getThreadTitle());
            dataJson.put("askTime", messageData.getAskTime());
            dataJson.put("fromName", messageData.getFromName());
            dataJson.put("fromCert", messageData.getFromCert());
            dataJson.put("link_type", messageData.getLink_type());
            dataJson.put("fromSex", messageData.getFromSex());
            dataJson.put("fromLv", messageData.getFromLv());
            data.put("json_data", dataJson);
            data.put("link_type", messageData.getLink_type());
            data.put("dataType", "link");

            data.put("url", "/threads/" + messageData.getThreadId());
            data.put("groupType", "thread");
            data.put("title", messageData.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    // 处理CommandMessage
    private void handleCommandMessage(Message message) {
        // The cast relies on the listener having checked that the content is a CommandMessage.
        CommandMessage commandMessage = (CommandMessage) message.getContent();
        String messageData = commandMessage.getData();
        LogUtil.d(LOG_TAG, "saveCommandMessage: messageData - - - " + messageData);

        // Empty command data produces no event and no broadcast. If the JSON fails to parse, the
        // exception is caught inside this block, so the event and the broadcast still go out.
        if (!TextUtils.isEmpty(messageData)) {
            try {
                JSONObject commandObj = new JSONObject(messageData);
                // With a null fallback, a missing key gives null rather than an empty string;
                // dispatch maps a null link type to the default branch.
                String groupType = commandObj.optString("groupType", null);
                String linkType = commandObj.optString("link_type", null);
                dispatchCommandByLinkType(linkType, commandObj, groupType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            EventBusHelper.eventBusPost(EventBusHelper.MESSAGE_RECEIVED);
            Intent intent = new Intent();
            intent.setAction(ACTION_NEW_MESSAGE);
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("type", "receive_message");
            intent.putExtra("message", message);
            appContext.sendOrderedBroadcast(intent, null);
        }
    }
    // 根据link_type分发命令
    private void dispatchCommandByLinkType(String linkType, JSONObject commandObj, String groupType) throws JSONException {
        LogUtil.d(LOG_TAG, "processMessage: linkType ----- " + linkType + " ----- groupType ----- " + groupType);
        // Mapping null to an empty string keeps the String switch from throwing, and unknown or
        // missing link types are only logged.
        switch (linkType == null ? "" : linkType) {
            case "comment":
                handleCommentMessage(linkType, commandObj, groupType);
                break;
            case "invite":
                handleInviteMessage(commandObj, groupType);
                break;
            default:
                LogUtil.d("processMessage", "CommandMessage 未能解析");
                break;
        }
    }

    private void handleCommentMessage(String linkType, JSONObject commandObj, String groupType) throws JSONException {
        // The nested payload arrives as a string and is parsed a second time; if "json_data" is
        // missing, parsing an empty string throws JSONException, which returns to
        // handleCommandMessage, and its broadcast still goes out.
        String dataJson = commandObj.optString("json_data");
        JSONObject jsonObject = new JSONObject(dataJson);

        String url = commandObj.optString("url");
        //responder判断
        String group = jsonObject.optString("groupType");
        // A url containing "responder" only sets the flag and posts the event, with no database
        // write; a json_data groupType of "responder" also updates a record keyed by "tid";
        // anything else is stored as a thread comment keyed by "threadId".
        if (!TextUtils.isEmpty(url) && url.contains("responder")) {
            PrefsUtil.setBoolean("isNewResponder", true);
            EventBusHelper.eventBusPost(EventBusHelper.RESPONDER_UPDATED);
        } else if (TextUtils.equals(group, "responder")) {
            PrefsUtil.setBoolean("isNewResponder", true);
            EventBusHelper.eventBusPost(EventBusHelper.RESPONDER_UPDATED);
            ChatMessage chatMessage = new ChatMessage();
            ChatRecord chatRecord = null;

            chatMessage.setAskTime(jsonObject.optLong("serverTime"));
            chatMessage.setComment(jsonObject.optString("content"));
            // getString throws when "dataType" is missing from the command, unlike the opt reads
            // around it, and this stops the record update below.
            chatMessage.setData_type(commandObj.getString("dataType"));
            chatMessage.setFromIcon(jsonObject.optString("icon"));
            chatMessage.setFromId(jsonObject.optString("authorId"));
            chatMessage.setFromName(jsonObject.optString("username"));
            chatMessage.setGroupAppId(jsonObject.optString("evaluate"));
            chatMessage.setPostId(jsonObject.optString("id"));
            chatMessage.setThreadId(jsonObject.optString("tid"));
            chatMessage.setFromCert(jsonObject.optString("label"));
            chatMessage.setFromSex(jsonObject.optString("summary"));
            chatMessage.setFromSun(jsonObject.optString("money"));
            chatMessage.setFromUserLv(jsonObject.optString("audioTime"));
            chatMessage.setThreadTitle(jsonObject.optString("title"));
            chatMessage.setRaid(jsonObject.optString("gid"));
            chatMessage.setToIcon(jsonObject.optString("audioUrl"));
            try {
                // A failed lookup leaves the record null, so a new row is saved instead of
                // updating the existing one.
                chatRecord = chatDb.findFirst(Selector.from(ChatRecord.class).where("threadId", "=", jsonObject.optString("tid")));
            } catch (Exception e) {
                LogUtil.d(LOG_TAG, "ChatRecord save error ===== " + e.toString());
            }
            if (chatRecord == null) {
                LogUtil.d(LOG_TAG, "chatRecord == null");
                chatRecord = new ChatRecord();
                chatRecord.setData_type(linkType);
                chatRecord.setImageUrl(jsonObject.optString("icon"));
                chatRecord.setLastMessage(jsonObject.optString("content"));
                chatRecord.setLastTime(jsonObject.optLong("serverTime"));
                chatRecord.setThreadId(jsonObject.optString("tid"));
                chatRecord.setThreadUrl(url);
                chatRecord.setThreadName(jsonObject.optString("title"));
                chatRecord.setUnRead(1);
                chatRecord.setGroupType(group);
                // The record's last message id holds json_data's "dataType" value.
                chatRecord.setLastMsgId(jsonObject.optString("dataType"));
                try {
                    chatDb.save(chatRecord);
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "ChatRecord2 save error ===== " + e.toString());
                }
            } else {
                LogUtil.d(LOG_TAG, "chatRecord != null");
                chatRecord.setThreadUrl(url);
                chatRecord.setData_type(linkType);
                chatRecord.setImageUrl(jsonObject.optString("icon"));
                chatRecord.setLastTime(jsonObject.optLong("serverTime"));
                // Existing records count each message, for example 3 unread becomes 4, unlike the
                // system record, which stays at 1.
                chatRecord.setUnRead(chatRecord.unRead + 1);
                chatRecord.setGroupType(group);
                chatRecord.setLastMessage(jsonObject.optString("content"));
                chatRecord.setThreadId(jsonObject.optString("tid"));
                chatRecord.setThreadName(jsonObject.optString("title"));
                chatRecord.setLastMsgId(jsonObject.optString("dataType"));
                try {
                    chatDb.update(chatRecord);
                    LogUtil.d(LOG_TAG, "更新成功 ----- " + chatRecord.toString());
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "更新失败 -----" + chatRecord.toString() + " ----- " + e.toString());
                    e.printStackTrace();
                }

            }
        } else {
            String threadId = jsonObject.optString("threadId");

            ChatMessage chatMessage = new ChatMessage();
            ChatRecord chatRecord = null;
            try {
                // The lookup runs before the message is saved; a failed lookup leads to a new
                // record being created.
                chatRecord = chatDb.findFirst(Selector.from(ChatRecord.class).where("threadId", "=", threadId));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fromIcon = jsonObject.optString("fromIcon");
            String comment = jsonObject.optString("comment");
            String threadTitle = jsonObject.optString("threadTitle");
            long askTime = jsonObject.optLong("askTime");
            String fromId = jsonObject.optString("fromId");
            String raId = jsonObject.optString("raid");
            String raName = jsonObject.optString("raName");
            String rpid = jsonObject.optString("rpid");
            String postSeq = jsonObject.optString("postSeq");
            String groupAppId = jsonObject.optString("groupAppId");
            String threadAuthorId = jsonObject.optString("threadAuthorId");
            String postId = jsonObject.optString("postId");
            String toIcon = jsonObject.optString("toIcon");
            String rseq = jsonObject.optString("rseq");
            String rtext = jsonObject.optString("rtext");
            String fromName = jsonObject.optString("fromName");
            String fromSun = jsonObject.optString("fromSun");
            String fromSex = jsonObject.optString("fromSex");
            String fromCert = jsonObject.optString("fromCert");
            // "plove" and "tlove" default to false when they are absent.
            boolean pLove = jsonObject.optBoolean("plove");
            boolean tLove = jsonObject.optBoolean("tlove");
            String fromLv = jsonObject.optString("fromLv");


            chatMessage.setAskTime(askTime);
            chatMessage.setComment(comment);
            chatMessage.setData_type(linkType);
            chatMessage.setFromIcon(fromIcon);
            chatMessage.setFromId(fromId);
            chatMessage.setFromName(fromName);
            chatMessage.setGroupAppId(groupAppId);
            chatMessage.setPostId(postId);
            chatMessage.setPostSeq(postSeq);
            chatMessage.setRaid(raId);
            chatMessage.settLove(tLove);
            chatMessage.setpLove(pLove);
            chatMessage.setRaName(raName);
            chatMessage.setRpid(rpid);
            chatMessage.setRseq(rseq);
            chatMessage.setRtext(rtext);
            chatMessage.setThreadAuthorId(threadAuthorId);
            chatMessage.setThreadId(threadId);
            chatMessage.setThreadTitle(threadTitle);
            chatMessage.setToIcon(toIcon);
            chatMessage.setFromCert(fromCert);
            chatMessage.setFromSex(fromSex);
            chatMessage.setFromSun(fromSun);
            chatMessage.setFromUserLv(fromLv);
            //保存message
            saveMessage(chatMessage);

            // The stored group type is json_data's "groupType", not the command-level groupType
            // parameter; a new record starts with 1 unread.
            if (chatRecord == null) {
                LogUtil.d(LOG_TAG, " ===== chatRecord == null");
                chatRecord = new ChatRecord();
                chatRecord.setData_type(linkType);
                chatRecord.setImageUrl(fromIcon);
                chatRecord.setLastMessage(comment);
                chatRecord.setLastTime(askTime);
                chatRecord.setThreadId(threadId);
                chatRecord.setThreadUrl(url);
                chatRecord.setThreadName(threadTitle);
                chatRecord.setUnRead(1);
                chatRecord.settLove(tLove);
                chatRecord.setGroupType(group);
                chatRecord.setGroupAppId(groupAppId);

                try {
                    chatDb.save(chatRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(LOG_TAG, " ===== chatRecord != null");
                chatRecord.setThreadUrl(url);
                chatRecord.setImageUrl(fromIcon);
                chatRecord.setLastMessage(comment);
                chatRecord.setLastTime(askTime);
                chatRecord.setThreadName(threadTitle);
                chatRecord.setUnRead(chatRecord.unRead + 1);
                chatRecord.settLove(tLove);
                chatRecord.setGroupType(group);
                chatRecord.setData_type(linkType);
                chatRecord.setThreadId(threadId);

                try {
                    chatDb.update(chatRecord);
                    LogUtil.d(LOG_TAG, "chatRecord!=null 保存成功: ===== " + chatRecord.toString());
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "chatRecord!=null 保存失败: ===== " + chatRecord.toString() + " ===== " + e.toString());
                    e.printStackTrace();
                }
            }
        }

    }

    private void handleInviteMessage(JSONObject commandObj, String groupType) throws JSONException {
        // "url" and "title" are read from the top level of the command, while the sender and
        // thread fields come from the nested json_data.
        String jsonString = commandObj.optString("json_data", null);

        LogUtil.d("processInviteMessage", "邀请类型的消息json_data: ----- " + jsonString);

        String url = commandObj.optString("url", null);
        String title = commandObj.optString("title", null);

        JSONObject json_data = new JSONObject(jsonString);
        String groupId = json_data.optString("groupId");
        String fromId = json_data.optString("fromId");
        String fromIcon = json_data.optString("fromIcon");
        String threadId = json_data.optString("threadId");
        String threadTitle = json_data.optString("threadTitle");

        // opt returns the raw value, so these three keys must hold strings or be absent; any other
        // JSON type fails the cast.
        String fromSun = (String) json_data.opt("fromSun");
        String fromSex = (String) json_data.opt("fromSex");
        String fromCert = (String) json_data.opt("fromCert");
        String fromLv = json_data.optString("fromLv");

        long askTime = json_data.optLong("askTime");
        LogUtil.d("processInviteMessage", "从网络取出的时间是 ----- " + askTime);
        String fromName = json_data.optString("fromName");

        LogUtil.d("processInviteMessage", "接收到邀请的消息标题 ----- " + threadTitle);

        ChatRecord chatRecord = null;
        try {
            // If chatDb is null here, the exception is caught and the record stays null, so the
            // new-record path below reopens the database before saving.
            chatRecord = chatDb.findFirst(Selector.from(ChatRecord.class).where("threadId", "=", threadId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存最新的消息到数据库
        if (chatRecord == null) {
            // A new invite record is typed "comment", takes the command-level groupType, and uses
            // the invite title as its last message.
            chatRecord = new ChatRecord();
            chatRecord.setData_type("comment");
            chatRecord.setGroupType(groupType);
            chatRecord.setImageUrl(fromIcon);
            chatRecord.setThreadUrl(url);
            chatRecord.setLastMessage(title);
            chatRecord.setThreadId(threadId);
            chatRecord.setThreadName(threadTitle);
            chatRecord.setUnRead(1);
            chatRecord.setLastTime(askTime);

            try {
                if (chatDb == null) {
                    chatDb = ItemDbHelper.getChatDb();
                }
                chatDb.save(chatRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            chatRecord.setImageUrl(fromIcon);
            chatRecord.setLastMessage(title);
            // Each further invite on the same thread adds one to the existing unread count.
            chatRecord.setUnRead(chatRecord.unRead + 1);
            chatRecord.setLastTime(askTime);
            chatRecord.setGroupType(groupType);
            try {
                chatDb.update(chatRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // 保存邀请消息
        ChatMessage chatMessage = new ChatMessage();
        // Stored as "comment_link" with the invite url as its link; a url like "/threads/42"
        // contains "/thread", so saveMessage also posts it to the event bus.
        chatMessage.setAskTime(askTime);
        chatMessage.setComment(title);
        chatMessage.setThreadId(threadId);
        chatMessage.setData_type("comment_link");
        chatMessage.setFromName(fromName);
        chatMessage.setFromIcon(fromIcon);
        chatMessage.setLinkUrl(url);
        chatMessage.setFromId(fromId);
        chatMessage.setGroupAppId(groupId);

        chatMessage.setFromCert(fromCert);
        chatMessage.setFromSex(fromSex);
        chatMessage.setFromSun(fromSun);
        chatMessage.setFromUserLv(fromLv);
        saveMessage(chatMessage);

    }

    /**
     * Posts the ChatMessage object itself to the event bus before saving it, when its link passes
     * isContainUrl; a failed save is only printed.
     */
    private void saveMessage(ChatMessage chatMessage) {

        if (isContainUrl(chatMessage.getLinkUrl())) {
            EventBusHelper.eventBusPost(chatMessage);
        }
        try {
            chatDb.save(chatMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void incrementSystemUnread() {

        // Reads the preference first, so the count persists across restarts; there is no lower
        // bound, and decrementing from 0 stores -1.
        systemUnreadCount = PrefsUtil.getInt("systemUnread");
        systemUnreadCount++;
        PrefsUtil.setInt("systemUnread", systemUnreadCount);
    }

    private void decrementSystemUnread() {
        systemUnreadCount = PrefsUtil.getInt("systemUnread");
        systemUnreadCount--;
        PrefsUtil.setInt("systemUnread", systemUnreadCount);
    }

    /**
     * A zero in memory, which is also the value before any increment or decrement in this process,
     * falls back to the stored preference.
     */
    public int getSystemUnreadCount() {
        if(systemUnreadCount==0){
            return PrefsUtil.getInt("systemUnread");
        }else {
            return systemUnreadCount;
        }
    }

    public void clearSystemUnreadCount() {
        // Resets only the stored preference.
        PrefsUtil.setInt("systemUnread", 0);
    }

    public String getNewMessageBroadcastAction() {
        return ACTION_NEW_MESSAGE;
    }

    /**
     * Returns false for any message and looks at nothing in it.
     */
    private class EmptyMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int i) {
            return false;
        }
    }

    /**
     * Receives push notifications delivered through the RongIM push SDK. On arrival, false lets
     * the SDK show its default notice; a click opens MainActivity and clears all of the app's
     * notifications.
     */
    public static class NotificationReceiver extends PushMessageReceiver {

        @Override
        public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message) {
            // 返回 false，使用 SDK 默认的通知提示
            return false;
        }

        @Override
        public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message) {
            Intent intent = new Intent(context, MainActivity.class);
            // The context here is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // when starting an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // 在此处清空通知
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            // Returning true tells the SDK the click has been handled.
            return true;
        }

        @Override
        public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
            // The superclass runs first, and then the push type, action and result code are
            // logged.
            super.onThirdPartyPushState(pushType, action, resultCode);
            LogUtil.d("onThirdPartyPushState", "pushType ----- " + pushType);
            LogUtil.d("onThirdPartyPushState", "action ----- " + action);
            LogUtil.d("onThirdPartyPushState", "resultCode ----- " + resultCode);
        }
    }
}
