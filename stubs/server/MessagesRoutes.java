// Stand-in for the app's backend (see ApiServer): the messages part. The app's chat routes (Rong token, chat
// permission and notice, private-letter text check and push, anonymous discussion ids, star-paid chats, directed
// questions) and the routes the Rong IM client stand-in (io.rong.imlib.RongIMClient) talks to: messages sent to
// a user / discussion / chat room, fetched by polling, and each user's conversations with unread counts.
package server;

import com.valrato.cc.api.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessagesRoutes {
    private static final long STAR_CHAT_MS = 24 * 3600 * 1000L;
    private static final int PAGE_SIZE = 20;

    public static void register(final ApiServer server) {
        // ---- the app's routes ----
        server.route("getRongToken", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                for (JSONObject row : server.table("rongTokens").values()) {
                    if (row.getString("userId").equals(s.userId)) {
                        return new JSONObject().put("token", row.getString("token"));
                    }
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                server.table("rongTokens").put(token, new JSONObject().put("token", token).put("userId", s.userId));
                return new JSONObject().put("token", token);
            }
        });
        // The user's public data, keyed by the user id asked for.
        server.route("getUserMsg", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject user = user(server, p.get("targetId"));
                return new JSONObject().put(user.getString("userId"), new JSONObject()
                        .put("userName", user.optString("userName"))
                        .put("userIconUrl", UrlBuilder.getQiniuUserIcon(user.optString("iconId", "anonymous"))));
            }
        });
        // status 3: the target turned private messages off; 0: they already talk (or a star chat is paid);
        // 1: first contact, the app shows the match score first.
        server.route("getPrivateLitter", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String targetId = user(server, p.get("targetId")).getString("userId");
                JSONObject settings = server.table("settings").get(targetId);
                if (settings != null && "off".equals(settings.optString("msgStatus"))) {
                    return new JSONObject().put("status", 3).put("message", "对方已关闭私信");
                }
                JSONObject paid = server.table("starChats").get(s.userId + "|" + targetId);
                boolean talked = server.table("rongConversations").containsKey(s.userId + "|PRIVATE|" + targetId)
                        || server.table("rongConversations").containsKey(targetId + "|PRIVATE|" + s.userId);
                if (talked || (paid != null && paid.getLong("until") > System.currentTimeMillis())) {
                    return new JSONObject().put("status", 0);
                }
                return new JSONObject().put("status", 1).put("title", "第一次聊天")
                        .put("message", "先看看你们的契合度吧");
            }
        });
        // status 1: no chat with this target (unknown user); notice 1: the chat notice is not confirmed yet.
        server.route("checkChatCert", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (server.table("users").get(p.get("targetId")) == null) {
                    return new JSONObject().put("status", 1).put("title", "无法聊天").put("message", "该用户不存在");
                }
                boolean read = s.user.optBoolean("chatNoticeRead");
                return new JSONObject().put("status", 0).put("notice", read ? 0 : 1);
            }
        });
        server.route("checkRead", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                s.user.put("chatNoticeRead", true);
                return new JSONObject().put("status", 0);
            }
        });
        // Contact numbers (7+ digits in a row) are masked: status 1 with the text to send instead.
        server.route("privateLetterText", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String text = p.get("text") == null ? "" : p.get("text");
                String masked = text.replaceAll("\\d{7,}", "***");
                return new JSONObject().put("status", masked.equals(text) ? 0 : 1).put("text", masked);
            }
        });
        server.route("privateMessagePush", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String id = server.newId();
                server.table("pushes").put(id, new JSONObject().put("toId", p.get("targetId"))
                        .put("fromId", s.userId).put("text", p.get("text")).put("time", System.currentTimeMillis()));
                return new JSONObject().put("status", 0);
            }
        });
        // Anonymous chat with userId is for VIP users: isVip 1 lets the app look up or create the discussion.
        server.route("checkVersion", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                user(server, p.get("userId"));
                return new JSONObject().put("isVip", s.user.optInt("ac_vip_limited") == 1 ? 1 : 0);
            }
        });
        server.route("getDiscussId", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = server.table("discussIds").get(s.userId + "|" + p.get("userId"));
                return row == null ? new JSONObject().put("status", -1)
                        : new JSONObject().put("status", 0).put("discussId", row.getString("discussId"));
            }
        });
        server.route("saveDiscussId", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                server.table("discussIds").put(s.userId + "|" + p.get("userId"),
                        new JSONObject().put("discussId", p.get("targetId")));
                return new JSONObject().put("status", 0);
            }
        });
        // Pays stars (ac_xscore) to open a chat with toId for 24 hours.
        server.route("payStarChat", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String toId = user(server, p.get("toId")).getString("userId");
                int stars = Math.max(0, Integer.parseInt(p.get("stars")));
                long have = s.user.optLong("ac_xscore");
                if (have < stars) {
                    throw ApiServer.ApiError.fail("小星星不足");
                }
                s.user.put("ac_xscore", have - stars);
                server.table("starChats").put(s.userId + "|" + toId,
                        new JSONObject().put("until", System.currentTimeMillis() + STAR_CHAT_MS));
                return new JSONObject().put("status", 0).put("ac_xscore", have - stars);
            }
        });
        // Questions put to this user (rows of "responderThreads" whose targetId is the user), newest first.
        server.route("responderDictList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject row : server.table("responderThreads").values()) {
                    if (s.userId.equals(row.optString("targetId"))) {
                        mine.add(0, row);
                    }
                }
                int page = p.get("page") == null ? 0 : Integer.parseInt(p.get("page"));
                JSONArray threads = new JSONArray();
                for (int i = page * PAGE_SIZE; i < mine.size() && i < (page + 1) * PAGE_SIZE; i++) {
                    threads.put(mine.get(i));
                }
                return new JSONObject().put("threads", threads).put("tips", "请在24小时内回答");
            }
        });

        // ---- the Rong IM client stand-in's routes (identified by its token, not the app's session) ----
        server.route("rongConnect", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("userId", rongUser(server, p));
            }
        });
        // Messages the user can see with an id above "after"; "delivered" is the id up to which they were
        // handed to this user before (so each message is announced as new once).
        server.route("rongPoll", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String me = rongUser(server, p);
                int after = p.get("after") == null ? 0 : Integer.parseInt(p.get("after"));
                JSONObject cursor = server.table("rongCursors").get(me);
                int delivered = cursor == null ? 0 : cursor.getInt("delivered");
                JSONArray list = new JSONArray();
                int last = delivered;
                for (JSONObject row : server.table("rongMessages").values()) {
                    int id = row.getInt("messageId");
                    if (id > after && visible(row, me)) {
                        list.put(view(row, me));
                        last = Math.max(last, id);
                    }
                }
                server.table("rongCursors").put(me, new JSONObject().put("delivered", last));
                return new JSONObject().put("messages", list).put("delivered", delivered);
            }
        });
        server.route("rongSend", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String me = rongUser(server, p);
                return new JSONObject().put("item", view(send(server, me, p.get("type"), p.get("targetId"),
                        new JSONObject(p.get("content"))), me));
            }
        });
        server.route("rongConversations", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String me = rongUser(server, p);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject row : server.table("rongConversations").values()) {
                    if (row.getString("userId").equals(me)) {
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("lastMessageId") - a.optInt("lastMessageId");
                    }
                });
                JSONArray list = new JSONArray();
                for (JSONObject row : rows) {
                    JSONObject latest = server.table("rongMessages").get(row.getString("lastMessageId"));
                    list.put(new JSONObject().put("unread", row.getInt("unread")).put("latest", view(latest, me)));
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("rongClearUnread", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = server.table("rongConversations")
                        .get(rongUser(server, p) + "|" + p.get("type") + "|" + p.get("targetId"));
                if (row != null) {
                    row.put("unread", 0);
                }
                return null;
            }
        });
        server.route("rongRemoveConversation", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                server.table("rongConversations").remove(rongUser(server, p) + "|" + p.get("type") + "|" + p.get("targetId"));
                return null;
            }
        });
        server.route("rongCreateDiscussion", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String me = rongUser(server, p);
                JSONArray members = new JSONArray();
                JSONArray asked = new JSONArray(p.get("userIds"));
                members.put(me);
                for (int i = 0; i < asked.length(); i++) {
                    String id = user(server, asked.getString(i)).getString("userId");
                    if (!contains(members, id)) {
                        members.put(id);
                    }
                }
                String id = "d" + server.newId();
                server.table("rongDiscussions").put(id, new JSONObject().put("id", id).put("name", p.get("name"))
                        .put("creatorId", me).put("memberIdList", members));
                send(server, me, "DISCUSSION", id, new JSONObject().put("type", "discussionNotice")
                        .put("extension", p.get("name")));
                return new JSONObject().put("discussionId", id);
            }
        });
        server.route("rongGetDiscussion", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("item", discussion(server, p.get("discussionId"), rongUser(server, p)));
            }
        });
        server.route("rongJoinChatRoom", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray members = room(server, p.get("roomId"));
                String me = rongUser(server, p);
                if (!contains(members, me)) {
                    members.put(me);
                }
                return null;
            }
        });
        server.route("rongQuitChatRoom", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray members = room(server, p.get("roomId"));
                String me = rongUser(server, p);
                for (int i = members.length() - 1; i >= 0; i--) {
                    if (members.getString(i).equals(me)) {
                        members.remove(i);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Stores a message from sender and returns its row. Receivers: the target user (private, system,
     * customer service), the other members (discussion) or those in the room (chat room). Each one's
     * conversation gets the message as its latest, and one more unread unless it is a discussion notice.
     */
    public static JSONObject send(ApiServer server, String sender, String type, String targetId, JSONObject content)
            throws Exception {
        JSONArray recipients = new JSONArray();
        if ("DISCUSSION".equals(type)) {
            addOthers(recipients, discussion(server, targetId, sender).getJSONArray("memberIdList"), sender);
        } else if ("CHATROOM".equals(type)) {
            addOthers(recipients, room(server, targetId), sender);
        } else if (!sender.equals(targetId)) {
            recipients.put(targetId);
        }
        int id = server.table("rongMessages").size() + 1;
        JSONObject row = new JSONObject().put("messageId", id).put("type", type).put("targetId", targetId)
                .put("senderId", sender).put("sentTime", System.currentTimeMillis()).put("content", content)
                .put("recipients", recipients);
        server.table("rongMessages").put(String.valueOf(id), row);
        if (!"CHATROOM".equals(type)) {
            touchConversation(server, sender, row, false);
            for (int i = 0; i < recipients.length(); i++) {
                touchConversation(server, recipients.getString(i), row,
                        !"discussionNotice".equals(content.optString("type")));
            }
        }
        return row;
    }

    private static void addOthers(JSONArray to, JSONArray members, String sender) throws Exception {
        for (int i = 0; i < members.length(); i++) {
            if (!sender.equals(members.getString(i))) {
                to.put(members.getString(i));
            }
        }
    }

    private static void touchConversation(ApiServer server, String userId, JSONObject row, boolean unread)
            throws Exception {
        JSONObject view = view(row, userId);
        String key = userId + "|" + view.getString("type") + "|" + view.getString("targetId");
        JSONObject conversation = server.table("rongConversations").get(key);
        if (conversation == null) {
            conversation = new JSONObject().put("userId", userId).put("type", view.getString("type"))
                    .put("targetId", view.getString("targetId")).put("unread", 0);
            server.table("rongConversations").put(key, conversation);
        }
        conversation.put("lastMessageId", String.valueOf(row.getInt("messageId")));
        if (unread) {
            conversation.put("unread", conversation.getInt("unread") + 1);
        }
    }

    private static boolean visible(JSONObject row, String userId) throws Exception {
        return row.getString("senderId").equals(userId) || contains(row.getJSONArray("recipients"), userId);
    }

    /** The message as userId sees it: a private / system message from someone else has its sender as target. */
    private static JSONObject view(JSONObject row, String userId) throws Exception {
        JSONObject view = new JSONObject(row.toString());
        view.remove("recipients");
        String type = row.getString("type");
        if (("PRIVATE".equals(type) || "SYSTEM".equals(type)) && !row.getString("senderId").equals(userId)) {
            view.put("targetId", row.getString("senderId"));
        }
        return view;
    }

    private static String rongUser(ApiServer server, Map<String, String> p) throws Exception {
        JSONObject row = p.get("token") == null ? null : server.table("rongTokens").get(p.get("token"));
        if (row == null) {
            throw ApiServer.ApiError.fail("token incorrect");
        }
        return row.getString("userId");
    }

    private static JSONObject discussion(ApiServer server, String id, String userId) throws Exception {
        JSONObject discussion = id == null ? null : server.table("rongDiscussions").get(id);
        if (discussion == null || !contains(discussion.getJSONArray("memberIdList"), userId)) {
            throw ApiServer.ApiError.fail("not in this discussion");
        }
        return discussion;
    }

    private static JSONArray room(ApiServer server, String roomId) throws Exception {
        if (roomId == null) {
            throw ApiServer.ApiError.fail("no room");
        }
        JSONObject room = server.table("rongChatRooms").get(roomId);
        if (room == null) {
            room = new JSONObject().put("members", new JSONArray());
            server.table("rongChatRooms").put(roomId, room);
        }
        return room.getJSONArray("members");
    }

    private static JSONObject user(ApiServer server, String userId) throws Exception {
        JSONObject user = userId == null ? null : server.table("users").get(userId);
        if (user == null) {
            throw ApiServer.ApiError.fail("用户不存在");
        }
        return user;
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
