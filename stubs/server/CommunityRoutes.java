// Stand-in for the app's backend (see ApiServer): the community's posts (threads), their comments
// and replies, likes, follows, groups, invitations, complaints and collected items.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Tables: "threads" (posts of the new community and of the groups; gid = type or group),
 * "replies" (comments; farpid "" = a comment on the post, else the comment a reply sits under),
 * "threadLikes" / "replyLikes" (id|userId), "follows" (fromId|toId), "groups", "invites",
 * "complaints", "serviceComments", "favourites" (rows with userId, createdTime, title, ...).
 */
public class CommunityRoutes {

    private static final int PAGE = 10;
    /** The new community's 交友 feed (content type "3") holds the posts of this type. */
    private static final String FRIEND_TYPE = "jiaoyou";

    public static void register(final ApiServer server) {
        seedGroups(server);

        // ----- the new community -----
        server.route("getCommunityList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String type = param(p, "contentType");
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject t : threads(server)) {
                    boolean friend = FRIEND_TYPE.equals(t.optString("gid"));
                    if ("1".equals(type) || ("3".equals(type) && friend) || ("2".equals(type) && !friend)) {
                        posts.add(listBean(server, t, s));
                    }
                }
                return new JSONObject().put("list", page(posts, p)).put("itemCount", posts.size());
            }
        });
        server.route("getCommunityDetails", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "tid"));
                List<JSONObject> comments = comments(server, thread.getString("id"));
                JSONArray list = new JSONArray();
                int hot = 0;
                if (intParam(p, "page", 1) <= 1) {
                    thread.put("readCount", thread.optInt("readCount") + 1);
                    List<JSONObject> hotOnes = hot(comments);
                    for (int i = 0; i < hotOnes.size() && i < 3; i++, hot++) {
                        list.put(replyItem(server, hotOnes.get(i), thread, s).put("groupTitle", "热门评论")
                                .put("showGroupTitle", i == 0).put("showHotComments", i == 2 && hotOnes.size() > 3));
                    }
                }
                JSONArray newest = page(new ArrayList<>(comments), p);
                for (int i = 0; i < newest.length(); i++) {
                    list.put(replyItem(server, newest.getJSONObject(i), thread, s).put("groupTitle", "最新评论")
                            .put("showGroupTitle", i == 0 && list.length() == hot).put("showLine", i == 0 && hot > 0));
                }
                return new JSONObject().put("thread", listBean(server, thread, s)).put("list", list)
                        .put("itemCount", comments.size()).put("firstNewCommentPosition", hot);
            }
        });
        server.route("getHotCommentList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "tid"));
                JSONArray hot = page(hot(comments(server, thread.getString("id"))), p);
                JSONArray list = new JSONArray();
                for (int i = 0; i < hot.length(); i++) {
                    list.put(replyItem(server, hot.getJSONObject(i), thread, s));
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("getChildReplyList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "tid"));
                JSONObject comment = server.table("replies").get(param(p, "rid"));
                if (comment == null) {
                    throw ApiServer.ApiError.fail("评论已删除");
                }
                JSONArray list = new JSONArray();
                JSONArray page = page(children(server, comment.getString("id")), p);
                for (int i = 0; i < page.length(); i++) {
                    list.put(zpost(server, page.getJSONObject(i), thread));
                }
                return new JSONObject().put("fpost", fpost(server, comment, s)).put("list", list)
                        .put("isano", thread.optString("anonymous")).put("threadAuthorId", thread.optString("authorId"));
            }
        });
        server.route("publishCommunity", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "title").isEmpty() || param(p, "content").isEmpty()) {
                    throw ApiServer.ApiError.fail("标题和内容不能为空");
                }
                JSONObject t = newThread(server, s, param(p, "type"), param(p, "title"), param(p, "content"));
                t.put("imgId", param(p, "imgId")).put("anonymous", param(p, "anonymous"))
                        .put("sourceType", param(p, "sourceType"));
                return new JSONObject().put("message", "发布成功").put("id", t.getString("id"));
            }
        });
        server.route("communityComment", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "tid"));
                if (param(p, "text").isEmpty()) {
                    throw ApiServer.ApiError.fail("回复内容不能为空");
                }
                JSONObject target = server.table("replies").get(param(p, "rid"));
                boolean child = "1".equals(param(p, "rtype")) && target != null;
                JSONObject reply = newReply(server, s, thread, param(p, "text"), target,
                        child ? (target.optString("farpid").isEmpty() ? target.getString("id") : target.getString("farpid")) : "");
                JSONObject item = child ? zpost(server, reply, thread) : replyItem(server, reply, thread, s);
                return new JSONObject().put("item", item);
            }
        });
        server.route("loveCommunity", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "tid"));
                boolean loved = toggle(server, "threadLikes", thread.getString("id") + "|" + s.userId);
                thread.put("loveCount", Math.max(thread.optInt("loveCount") + (loved ? 1 : -1), 0));
                if (loved) {
                    thread.put("lastLoveTime", System.currentTimeMillis());
                }
                return new JSONObject().put("loveIt", loved).put("loveCount", thread.optInt("loveCount"));
            }
        });
        server.route("loveCommunityReply", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject reply = server.table("replies").get(param(p, "rid"));
                if (reply == null) {
                    throw ApiServer.ApiError.fail("评论已删除");
                }
                boolean loved = toggle(server, "replyLikes", reply.getString("id") + "|" + s.userId);
                reply.put("loveCount", Math.max(reply.optInt("loveCount") + (loved ? 1 : -1), 0));
                return new JSONObject().put("loveIt", loved).put("loveCount", reply.optInt("loveCount"))
                        .put("tid", reply.optString("tid"));
            }
        });

        // ----- follows -----
        server.route("setFollow", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String to = param(p, "toUserId");
                if (to.isEmpty() || to.equals(s.userId)) {
                    throw ApiServer.ApiError.fail("不能关注自己");
                }
                boolean followed = !follows(server, s.userId, to);
                setFollow(server, s.userId, to, followed);
                return new JSONObject().put("isFollow", followed);
            }
        });
        server.route("getFollows", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "userId").equals(s.userId)) {
                    throw ApiServer.ApiError.fail("不能关注自己");
                }
                setFollow(server, s.userId, param(p, "userId"), true);
                return new JSONObject().put("isFollow", true);
            }
        });
        server.route("getUnfollows", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                setFollow(server, s.userId, param(p, "userId"), false);
                return new JSONObject().put("isFollow", false);
            }
        });
        ApiServer.Handler followList = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String userId = param(p, "userId").isEmpty() && s != null ? s.userId : param(p, "userId");
                boolean fans = p.containsKey("fans");
                JSONArray users = new JSONArray();
                for (JSONObject f : server.table("follows").values()) {
                    String other = fans ? f.optString("fromId") : f.optString("toId");
                    if (userId.equals(fans ? f.optString("toId") : f.optString("fromId"))) {
                        JSONObject u = user(server, other);
                        boolean both = fans ? follows(server, userId, other) : follows(server, other, userId);
                        users.put(new JSONObject().put("id", other).put("username", u.optString("userName"))
                                .put("icon", u.optString("iconId", "anonymous")).put("follow", both ? 1 : 0));
                    }
                }
                // the whole list comes at once: a next page ("lastTime" other than "0") is empty
                return new JSONObject().put("users", "0".equals(param(p, "lastTime")) || param(p, "lastTime").isEmpty()
                        ? users : new JSONArray()).put("time", System.currentTimeMillis());
            }
        };
        server.route("getFollow", false, followList);
        server.route("getFuns", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                p.put("fans", "1");
                return followList.handle(p, s);
            }
        });

        // The "me" page's counts: fans (fromId), follows (toId), stars, VIP, level and signs.
        server.route("getCert", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                int fans = 0;
                int follows = 0;
                for (JSONObject f : server.table("follows").values()) {
                    fans += s.userId.equals(f.optString("toId")) ? 1 : 0;
                    follows += s.userId.equals(f.optString("fromId")) ? 1 : 0;
                }
                return new JSONObject().put("fromId", fans).put("toId", follows).put("gold", s.user.optInt("golds"))
                        .put("lv", s.user.optString("user_lv", "1")).put("c_cert", s.user.optString("user_cert", "0"))
                        .put("vip_limited", s.user.optInt("ac_vip_limited")).put("sex", s.user.optString("sex"))
                        .put("sun", s.user.optString("sun")).put("labelName", s.user.optString("labelName"))
                        .put("influence", s.user.optString("influence", "0"));
            }
        });

        // ----- comments on a news page (the page's address is its id) -----
        ApiServer.Handler newsComments = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String newsId = param(p, "newsId");
                int before = intParam(p, "seq", 0);
                int rows = intParam(p, "rows", 20);
                JSONArray list = new JSONArray();
                int last = 0;
                for (JSONObject c : news(server, newsId)) {
                    if ((before == 0 || c.optInt("seq") < before) && list.length() < rows) {
                        JSONObject u = user(server, c.optString("authorId"));
                        list.put(new JSONObject(c.toString()).put("authorName", u.optString("userName"))
                                .put("authorIcon", icon(server, u)).put("sex", u.optString("sex")).put("sun", u.optString("sun")));
                        last = c.optInt("seq");
                    }
                }
                return new JSONObject().put("count", list.length()).put("list", list).put("last_seq", last);
            }
        };
        server.route("getNewsCommunity", false, newsComments);
        server.route("getAllNewsCommunity", false, newsComments);
        server.route("getAddNewsCommunity", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String newsId = p.containsKey("newsId") ? param(p, "newsId") : param(p, "url");
                String text = p.containsKey("comment") ? param(p, "comment") : param(p, "content");
                if (newsId.isEmpty() || text.isEmpty()) {
                    throw ApiServer.ApiError.fail("评论内容不能为空");
                }
                List<JSONObject> all = news(server, newsId);
                String id = server.newId();
                JSONObject c = new JSONObject().put("_id", id).put("newsId", newsId).put("tid", newsId).put("text", text)
                        .put("authorId", s.userId).put("serverTime", System.currentTimeMillis())
                        .put("seq", all.isEmpty() ? 1 : all.get(0).optInt("seq") + 1).put("title", param(p, "title"));
                JSONObject target = server.table("newsComments").get(param(p, "replyId"));
                if (target != null) {
                    c.put("rpid", target.getString("_id")).put("raid", target.optString("authorId"))
                            .put("rtext", target.optString("text")).put("rseq", target.optInt("seq"))
                            .put("rname", user(server, target.optString("authorId")).optString("userName"));
                }
                server.table("newsComments").put(id, c);
                return new JSONObject().put("id", id);
            }
        });
        server.route("deleteCommunityNews", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject c = server.table("newsComments").get(param(p, "id"));
                if (c == null || !s.userId.equals(c.optString("authorId"))) {
                    throw ApiServer.ApiError.fail("只能删除自己的评论");
                }
                server.table("newsComments").remove(param(p, "id"));
                return new JSONObject().put("msg", "删除成功");
            }
        });

        // ----- deleting and reporting -----
        server.route("deleteTheme", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "threadId"));
                if (!s.userId.equals(thread.optString("authorId"))) {
                    throw ApiServer.ApiError.fail("只能删除自己的帖子");
                }
                thread.put("deleted", 1).put("deleteTime", System.currentTimeMillis());
                return new JSONObject().put("tid", thread.getString("id"));
            }
        });
        server.route("deleteReply", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject reply = server.table("replies").get(param(p, "replyId"));
                if (reply == null) {
                    throw ApiServer.ApiError.fail("评论已删除");
                }
                if (!s.userId.equals(reply.optString("authorId"))) {
                    throw ApiServer.ApiError.fail("只能删除自己的评论");
                }
                int removed = 0;
                for (JSONObject child : children(server, reply.getString("id"))) {
                    server.table("replies").remove(child.getString("id"));
                    removed++;
                }
                server.table("replies").remove(reply.getString("id"));
                JSONObject thread = server.table("threads").get(reply.optString("tid"));
                if (thread != null) {
                    thread.put("replyCount", Math.max(thread.optInt("replyCount") - removed - 1, 0));
                }
                return new JSONObject().put("tid", reply.optString("tid"));
            }
        });
        ApiServer.Handler complaint = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = new JSONObject(p).put("fromId", s.userId).put("time", System.currentTimeMillis());
                server.table("complaints").put(server.newId(), row);
                return null;
            }
        };
        server.route("postComplaint", true, complaint);
        server.route("postReplyComplaint", true, complaint);

        // ----- the groups (the older community screens) -----
        server.route("getGroupsList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject g : server.table("groups").values()) {
                    list.put(new JSONObject(g.toString()));
                }
                return new JSONObject().put("itemCount", list.length()).put("list", list);
            }
        });
        server.route("getNewestTheme", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                long after = longParam(p, "maxServerTime");
                JSONArray list = new JSONArray();
                JSONObject suminfo = new JSONObject();
                for (JSONObject t : groupThreads(server, param(p, "groupId"), true)) {
                    boolean deleted = t.optInt("deleted") == 1;
                    if (!deleted) {
                        suminfo.put(t.getString("id"), new JSONObject().put("expCount", t.optInt("expCount"))
                                .put("replyCount", t.optInt("replyCount")).put("loveCount", t.optInt("loveCount"))
                                .put("deleted", 0).put("readCount", t.optInt("readCount")).put("loveIt", loves(server, t, s)));
                    }
                    if (t.optLong("serverTime") > after || (deleted && t.optLong("deleteTime") > after)) {
                        list.put(threadJson(server, t, s).put("operation", deleted ? "d" : "c"));
                    }
                }
                return new JSONObject().put("itemCount", list.length()).put("list", list)
                        .put("suminfo", suminfo.toString()).put("last_action_time", after == 0 ? System.currentTimeMillis() : 0);
            }
        });
        server.route("getMoreTheme", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                long before = longParam(p, "minServerTime");
                JSONArray list = new JSONArray();
                for (JSONObject t : groupThreads(server, param(p, "groupId"), false)) {
                    if ((before == 0 || t.optLong("serverTime") < before) && list.length() < 20) {
                        list.put(threadJson(server, t, s));
                    }
                }
                return new JSONObject().put("itemCount", list.length()).put("list", list);
            }
        });
        server.route("sendPosting", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                boolean feedback = p.containsKey("param");
                String title = param(p, "title");
                String text = feedback ? param(p, "player") : param(p, "content");
                if (title.isEmpty() && text.isEmpty()) {
                    throw ApiServer.ApiError.fail("内容不能为空");
                }
                JSONObject t = newThread(server, s, param(p, "groupId"), title, text);
                String dataUrl = param(p, "dataUrl");
                t.put("dataUrl", dataUrl).put("imgId", dataUrl.replaceAll("(^|,)img", "$1"))
                        .put("score", intParam(p, "counts", 0)).put("scoring", intParam(p, "scoreMode", 1))
                        .put("param", param(p, "param")).put("deviceInfo", param(p, "deviceInfo"));
                return new JSONObject().put("id", t.getString("id"));
            }
        });
        ApiServer.Handler replies = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = server.table("threads").get(param(p, "threadId"));
                if (thread == null || thread.optInt("deleted") == 1) {
                    return new JSONObject().put("list", new JSONArray()).put("list_hot", new JSONArray());
                }
                List<JSONObject> all = comments(server, thread.getString("id"));
                if (!"true".equals(param(p, "desc"))) {
                    Collections.reverse(all);
                }
                JSONArray list = new JSONArray();
                JSONArray rows = page(p.containsKey("hot") ? hot(all) : all, p);
                for (int i = 0; i < rows.length(); i++) {
                    list.put(fpost(server, rows.getJSONObject(i), s));
                }
                JSONArray hotList = new JSONArray();
                List<JSONObject> hot = hot(all);
                for (int i = 0; i < hot.size() && i < 3 && intParam(p, "page", 1) <= 1 && !p.containsKey("hot"); i++) {
                    hotList.put(fpost(server, hot.get(i), s));
                }
                if (intParam(p, "page", 1) <= 1) {
                    thread.put("readCount", thread.optInt("readCount") + 1);
                }
                return new JSONObject().put("thread", threadJson(server, thread, s)).put("list", list)
                        .put("list_hot", hotList).put("itemCount", all.size())
                        .put("inviteRecords", invites(server, thread.getString("id")).toString());
            }
        };
        server.route("getReply", false, replies);
        server.route("getHotReply", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                p.put("hot", "1");
                return replies.handle(p, s);
            }
        });
        server.route("postReply", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject thread = thread(server, param(p, "tid"));
                if (param(p, "content").isEmpty() && param(p, "dataUrl").isEmpty()) {
                    throw ApiServer.ApiError.fail("回复内容不能为空");
                }
                JSONObject target = server.table("replies").get(param(p, "replyId"));
                // the group screens list replies floor by floor: a reply quotes its target
                JSONObject reply = newReply(server, s, thread, param(p, "content"), target, "");
                reply.put("dataUrl", param(p, "dataUrl"));
                return new JSONObject().put("reply", fpost(server, reply, s));
            }
        });
        server.route("getRecommend", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray top = new JSONArray();
                for (JSONObject u : server.table("users").values()) {
                    if (!u.optString("userId").equals(s.userId)) {
                        top.put(new JSONObject().put("id", u.optString("userId")).put("username", u.optString("userName"))
                                .put("iconUrl", icon(server, u)).put("starNumber", "2"));
                    }
                }
                JSONArray follows = new JSONArray();
                for (JSONObject f : server.table("follows").values()) {
                    if (s.userId.equals(f.optString("fromId"))) {
                        JSONObject u = user(server, f.optString("toId"));
                        follows.put(new JSONObject().put("fromId", s.userId).put("toId", f.optString("toId"))
                                .put("userName", u.optString("userName")).put("userIcon", icon(server, u))
                                .put("startNumber", "2"));
                    }
                }
                return new JSONObject().put("topUsers", new JSONObject().put("itemCount", top.length()).put("list", top))
                        .put("snsFollows", follows).put("inviteRecords", invites(server, param(p, "threadId")).toString());
            }
        });
        server.route("inviteTalent", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray ids = new JSONArray(param(p, "userIds"));
                JSONArray names = new JSONArray(param(p, "userNames"));
                JSONArray scores = new JSONArray(param(p, "scores"));
                int total = 0;
                for (int i = 0; i < scores.length(); i++) {
                    total += Integer.parseInt(scores.getString(i));
                }
                if (total > s.user.optInt("ac_xscore")) {
                    throw ApiServer.ApiError.fail("小星星不足");
                }
                s.user.put("ac_xscore", s.user.optInt("ac_xscore") - total);
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject u = user(server, ids.getString(i));
                    server.table("invites").put(server.newId(), new JSONObject().put("gid", param(p, "groupId"))
                            .put("tid", param(p, "threadId")).put("fromId", s.userId).put("toId", ids.getString(i))
                            .put("userName", names.optString(i)).put("userIcon", icon(server, u))
                            .put("score", scores.getString(i)).put("status", "0")
                            .put("createdTime", new JSONObject().put("time", System.currentTimeMillis())));
                }
                return new JSONObject().put("ac_xscore", s.user.optInt("ac_xscore"));
            }
        });
        server.route("getRankList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String gid = param(p, "rankId");
                final Map<String, Integer> praise = new java.util.HashMap<>();
                long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
                for (JSONObject t : threads(server)) {
                    if (gid.equals(t.optString("gid")) && t.optLong("lastLoveTime") >= since && t.optInt("loveCount") > 0) {
                        Integer old = praise.get(t.optString("authorId"));
                        praise.put(t.optString("authorId"), (old == null ? 0 : old) + t.optInt("loveCount"));
                    }
                }
                List<String> ids = new ArrayList<>(praise.keySet());
                Collections.sort(ids, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return praise.get(b) - praise.get(a);
                    }
                });
                JSONArray users = new JSONArray();
                for (String id : ids) {
                    JSONObject u = user(server, id);
                    users.put(new JSONObject().put("id", id).put("username", u.optString("userName"))
                            .put("icon", icon(server, u)).put("praise", praise.get(id)).put("sex", u.optString("sex"))
                            .put("sun", u.optString("sun")).put("follow", s != null && follows(server, s.userId, id) ? 1 : 0));
                }
                JSONObject group = server.table("groups").get(gid);
                return new JSONObject().put("shortName", group == null ? "" : group.optString("name")).put("users", users);
            }
        });
        server.route("getSelfPostList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                // userId: "post" own posts, "dynamic" posts commented on, "dianzan" posts liked,
                // else that user's posts
                String kind = param(p, "userId");
                long before = longParam(p, "serverTime");
                JSONArray list = new JSONArray();
                for (JSONObject t : threads(server)) {
                    String id = t.getString("id");
                    boolean mine = "post".equals(kind) ? s.userId.equals(t.optString("authorId"))
                            : "dynamic".equals(kind) ? commented(server, id, s.userId)
                            : "dianzan".equals(kind) ? server.table("threadLikes").containsKey(id + "|" + s.userId)
                            : kind.equals(t.optString("authorId"));
                    if (mine && (before == 0 || t.optLong("serverTime") < before) && list.length() < 20) {
                        list.put(threadJson(server, t, s));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("getServicePostList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                long before = longParam(p, "lastId");
                JSONArray list = new JSONArray();
                for (JSONObject t : threads(server)) {
                    if ("service".equals(t.optString("gid")) && s.userId.equals(t.optString("authorId"))
                            && (before == 0 || t.optLong("serverTime") < before)) {
                        list.put(threadJson(server, t, s));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("commentService", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                int rating = intParam(p, "rating", 0);
                if (rating < 1 || rating > 5) {
                    throw ApiServer.ApiError.fail("请选择星级评价");
                }
                server.table("serviceComments").put(server.newId(), new JSONObject(p).put("userId", s.userId)
                        .put("time", System.currentTimeMillis()));
                return new JSONObject().put("message", "感谢您的评价");
            }
        });
        server.route("getNewsCollect", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                long before = "0".equals(param(p, "time")) ? Long.MAX_VALUE : longParam(p, "time");
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject f : server.table("favourites").values()) {
                    if (s.userId.equals(f.optString("userId")) && Long.parseLong(f.optString("createdTime")) < before) {
                        rows.add(f);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(Long.parseLong(b.optString("createdTime")), Long.parseLong(a.optString("createdTime")));
                    }
                });
                JSONArray list = new JSONArray();
                for (int i = 0; i < rows.size() && i < 20; i++) {
                    list.put(rows.get(i));
                }
                return new JSONObject().put("count", list.length()).put("list", list);
            }
        });
    }

    // ----- storage -----

    private static void seedGroups(ApiServer server) {
        Map<String, JSONObject> groups = server.table("groups");
        if (!groups.isEmpty()) {
            return;
        }
        String[][] seeds = {{"chart", "星盘解读", "/threads/create"}, {"love", "情感树洞", "/threads/create"},
                {"discuss", "聊聊", "/threads/create"}};
        try {
            for (String[] g : seeds) {
                groups.put(g[0], new JSONObject().put("id", g[0]).put("name", g[1]).put("description", g[2])
                        .put("notice", "").put("minScore", 0).put("count", "0"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject newThread(ApiServer server, ApiServer.Session s, String gid, String title, String text)
            throws Exception {
        String id = server.newId();
        JSONObject t = new JSONObject().put("id", id).put("gid", gid).put("title", title).put("text", text)
                .put("authorId", s.userId).put("serverTime", System.currentTimeMillis()).put("replyCount", 0)
                .put("loveCount", 0).put("readCount", 0).put("deleted", 0).put("anonymous", "1").put("imgId", "");
        server.table("threads").put(id, t);
        JSONObject group = server.table("groups").get(gid);
        if (group != null) {
            group.put("count", String.valueOf(Integer.parseInt(group.optString("count", "0")) + 1));
        }
        return t;
    }

    /** A comment on the thread (farpid ""), or a reply under comment farpid; target = the comment answered. */
    private static JSONObject newReply(ApiServer server, ApiServer.Session s, JSONObject thread, String text,
                                       JSONObject target, String farpid) throws Exception {
        String id = server.newId();
        int floor = 0;
        for (JSONObject r : server.table("replies").values()) {
            if (thread.getString("id").equals(r.optString("tid")) && r.optString("farpid").isEmpty()) {
                floor = Math.max(floor, r.optInt("seq"));
            }
        }
        JSONObject reply = new JSONObject().put("id", id).put("tid", thread.getString("id")).put("gid", thread.optString("gid"))
                .put("text", text).put("authorId", s.userId).put("serverTime", System.currentTimeMillis())
                .put("farpid", farpid).put("seq", farpid.isEmpty() ? floor + 1 : 0).put("loveCount", 0);
        if (target != null) {
            reply.put("rpid", target.getString("id")).put("raid", target.optString("authorId"))
                    .put("rtext", target.optString("text")).put("rtime", target.optLong("serverTime"))
                    .put("rseq", target.optInt("seq"));
        }
        server.table("replies").put(id, reply);
        thread.put("replyCount", thread.optInt("replyCount") + 1);
        return reply;
    }

    /** The live (not deleted) post, or a refusal. */
    private static JSONObject thread(ApiServer server, String id) throws ApiServer.ApiError {
        JSONObject t = server.table("threads").get(id);
        if (t == null || t.optInt("deleted") == 1) {
            throw ApiServer.ApiError.fail("帖子已删除");
        }
        return t;
    }

    /** Live posts, newest first. */
    private static List<JSONObject> threads(ApiServer server) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : server.table("threads").values()) {
            if (t.optInt("deleted") != 1) {
                list.add(t);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** A group's posts newest first ("recent": all groups, "hot": all by likes), deleted ones too if asked. */
    private static List<JSONObject> groupThreads(ApiServer server, String groupId, boolean withDeleted) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : server.table("threads").values()) {
            boolean inGroup = "recent".equals(groupId) || "hot".equals(groupId) || groupId.equals(t.optString("gid"));
            if (inGroup && (withDeleted || t.optInt("deleted") != 1)) {
                list.add(t);
            }
        }
        Collections.reverse(list);
        if ("hot".equals(groupId)) {
            sortByLoves(list);
        }
        return list;
    }

    /** Comments on the post (not replies), newest first. */
    private static List<JSONObject> comments(ApiServer server, String tid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : server.table("replies").values()) {
            if (tid.equals(r.optString("tid")) && r.optString("farpid").isEmpty()) {
                list.add(r);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** A news page's comments, newest first. */
    private static List<JSONObject> news(ApiServer server, String newsId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : server.table("newsComments").values()) {
            if (newsId.equals(c.optString("newsId"))) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Replies under a comment, oldest first. */
    private static List<JSONObject> children(ApiServer server, String commentId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : server.table("replies").values()) {
            if (commentId.equals(r.optString("farpid"))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The liked comments, most liked first. */
    private static List<JSONObject> hot(List<JSONObject> comments) {
        List<JSONObject> hot = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optInt("loveCount") > 0) {
                hot.add(c);
            }
        }
        sortByLoves(hot);
        return hot;
    }

    private static void sortByLoves(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("loveCount") - a.optInt("loveCount");
            }
        });
    }

    private static boolean commented(ApiServer server, String tid, String userId) {
        for (JSONObject r : server.table("replies").values()) {
            if (tid.equals(r.optString("tid")) && userId.equals(r.optString("authorId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray invites(ApiServer server, String tid) {
        JSONArray list = new JSONArray();
        for (JSONObject i : server.table("invites").values()) {
            if (tid.equals(i.optString("tid"))) {
                list.put(i);
            }
        }
        return list;
    }

    /** Adds or removes the key; true when it is there afterwards. */
    private static boolean toggle(ApiServer server, String table, String key) throws Exception {
        if (server.table(table).remove(key) != null) {
            return false;
        }
        server.table(table).put(key, new JSONObject().put("time", System.currentTimeMillis()));
        return true;
    }

    private static boolean follows(ApiServer server, String from, String to) {
        return server.table("follows").containsKey(from + "|" + to);
    }

    private static void setFollow(ApiServer server, String from, String to, boolean follow) throws Exception {
        if (to.isEmpty() || server.table("users").get(to) == null) {
            throw ApiServer.ApiError.fail("用户不存在");
        }
        if (follow) {
            server.table("follows").put(from + "|" + to, new JSONObject().put("fromId", from).put("toId", to)
                    .put("time", System.currentTimeMillis()));
        } else {
            server.table("follows").remove(from + "|" + to);
        }
    }

    private static boolean loves(ApiServer server, JSONObject thread, ApiServer.Session s) {
        return s != null && server.table("threadLikes").containsKey(thread.optString("id") + "|" + s.userId);
    }

    // ----- replies' shapes -----

    private static JSONObject user(ApiServer server, String id) {
        JSONObject u = server.table("users").get(id);
        return u == null ? new JSONObject() : u;
    }

    private static String icon(ApiServer server, JSONObject user) {
        return server.baseUrl() + "/img/" + user.optString("iconId", "anonymous") + "-200.png";
    }

    /** A post as the group screens read it, with the author and the viewer's like. */
    private static JSONObject threadJson(ApiServer server, JSONObject t, ApiServer.Session s) throws Exception {
        JSONObject u = user(server, t.optString("authorId"));
        return new JSONObject(t.toString()).put("authorName", u.optString("userName")).put("authorIconUrl", icon(server, u))
                .put("sex", u.optString("sex")).put("sun", u.optString("sun")).put("loveIt", loves(server, t, s));
    }

    /** A post as the new community reads it: threadJson plus whether the viewer follows the author. */
    private static JSONObject listBean(ApiServer server, JSONObject t, ApiServer.Session s) throws Exception {
        boolean followed = s != null && follows(server, s.userId, t.optString("authorId"));
        return threadJson(server, t, s).put("isFollow", followed ? "true" : "false");
    }

    /** A comment (or a group reply) with its author, the viewer's like and its reply count. */
    private static JSONObject fpost(ApiServer server, JSONObject r, ApiServer.Session s) throws Exception {
        JSONObject u = user(server, r.optString("authorId"));
        JSONObject json = new JSONObject(r.toString()).put("authorName", u.optString("userName"))
                .put("authorIconUrl", icon(server, u))
                .put("loveIt", s != null && server.table("replyLikes").containsKey(r.optString("id") + "|" + s.userId))
                .put("replyNum", children(server, r.optString("id")).size());
        if (r.has("raid")) {
            json.put("rname", user(server, r.optString("raid")).optString("userName"));
        }
        return json;
    }

    /** A reply under a comment. */
    private static JSONObject zpost(ApiServer server, JSONObject r, JSONObject thread) throws Exception {
        JSONObject json = fpost(server, r, null).put("threadAuthorId", thread.optString("authorId"))
                .put("isano", thread.optString("anonymous"));
        // a reply's rtime is read as an int: the time of the answered comment stays with the comment
        json.remove("loveIt");
        json.remove("rtime");
        return json;
    }

    /** One floor of the detail page: the comment and its first two replies. */
    private static JSONObject replyItem(ApiServer server, JSONObject r, JSONObject thread, ApiServer.Session s)
            throws Exception {
        JSONArray zpost = new JSONArray();
        List<JSONObject> children = children(server, r.getString("id"));
        for (int i = 0; i < children.size() && i < 2; i++) {
            zpost.put(zpost(server, children.get(i), thread));
        }
        return new JSONObject().put("fpost", fpost(server, r, s)).put("zpost", zpost);
    }

    // ----- parameters -----

    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int page = intParam(p, "page", 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
            list.put(rows.get(i));
        }
        return list;
    }

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(param(p, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longParam(Map<String, String> p, String name) {
        try {
            return Long.parseLong(param(p, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
