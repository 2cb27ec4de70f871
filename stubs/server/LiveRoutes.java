// Stand-in for the app's backend (see ApiServer): live rooms and who is in them, the mic queue,
// gifts and red packets (paid from the user's "balance"), super fans, mutes, evaluations, videos
// and the answer meeting.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Routes of the live part. */
public class LiveRoutes {

    /** Link price per minute (yuan) and the minutes the balance must cover to ask for the mic. */
    static final double LINK_PRICE = 1.0;
    static final int LINK_MIN_MINUTES = 5;
    /** A super fan costs this much for 30 days. */
    static final double FANS_PRICE = 30;
    private static final int PAGE = 10;

    public static void register(final ApiServer server) {
        // ---------------- room lists ----------------
        server.route("getChatRoom", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> open = openRooms(server, null);
                int page = intParam(p, "page");
                JSONArray rooms = new JSONArray();
                for (int i = page * PAGE; i < open.size() && i < (page + 1) * PAGE; i++) {
                    rooms.put(listed(open.get(i)));
                }
                JSONObject reply = new JSONObject().put("rooms", rooms).put("apply_status", 0)
                        .put("apply_url", server.baseUrl() + "/live/apply").put("updatedTime", String.valueOf(System.currentTimeMillis()));
                JSONArray banners = new JSONArray(server.table("liveBanners").values());
                if (banners.length() > 0) {
                    reply.put("banners", banners);
                }
                return reply;
            }
        });
        // Group 0: rooms of followed hosts; group 1: the other open rooms.
        server.route("requestMyFollowLiveList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray followed = new JSONArray();
                JSONArray others = new JSONArray();
                for (JSONObject room : openRooms(server, null)) {
                    boolean follows = server.table("follows").containsKey(s.userId + "|" + room.optString("staffId"));
                    (follows ? followed : others).put(listed(room));
                }
                JSONObject tags = server.table("liveInterestTags").get(s.userId);
                return new JSONObject().put("has_follow", followed.length() > 0 ? 1 : 0)
                        .put("selected_tags", tags == null ? new JSONArray() : tags.getJSONArray("tags"))
                        .put("list", new JSONArray().put(new JSONObject().put("title", "我的关注").put("data", followed))
                                .put(new JSONObject().put("title", "为你推荐").put("data", others)));
            }
        });
        server.route("commitInterestTag", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray tags = new JSONArray(param(p, "tags").isEmpty() ? "[]" : param(p, "tags"));
                server.table("liveInterestTags").put(s.userId, new JSONObject().put("tags", tags));
                return new JSONObject().put("message", "保存成功");
            }
        });

        // ---------------- entering and leaving ----------------
        server.route("enterRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject room = server.table("liveRooms").get(param(p, "roomId"));
                if (room == null || "0".equals(room.optString("status"))) {
                    throw ApiServer.ApiError.fail("直播已结束");
                }
                String owner = room.optString("staffId");
                String sessionId = server.newId();
                server.table("liveMembers").put(sessionId, new JSONObject().put("sessionId", sessionId)
                        .put("roomId", room.optString("roomId")).put("userId", s.userId));
                room.put("num", room.optInt("num") + 1);
                JSONObject reply = new JSONObject().put("sessionId", sessionId).put("liveId", room.optString("roomId"))
                        .put("liveToken", sessionId).put("moneyType", "rmb").put("status", 0)
                        .put("num", String.valueOf(room.optInt("num"))).put("score_u2", String.valueOf(room.optInt("score_u2")))
                        .put("liveAddress", room.optString("liveAddress")).put("ip_arr", new JSONArray().put(room.optString("liveAddress")).toString())
                        .put("service", room.optString("mode")).put("linkMike", room.optInt("linkMike", 1))
                        .put("provideService", 1).put("can_hb", 0).put("hbtime", 0).put("gear", 0).put("threshold", -1)
                        .put("free_live_time", room.optInt("free_live_time"))
                        .put("follow", server.table("follows").containsKey(s.userId + "|" + owner) ? 1 : 0)
                        .put("system_notice", notices());
                JSONObject fans = fansRow(server, owner, s.userId);
                if (fans != null) {
                    reply.put("fansT", fansType(fans));
                }
                return reply;
            }
        });
        server.route("userLeaveRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject member = server.table("liveMembers").remove(param(p, "sessionId"));
                if (member != null) {
                    JSONObject room = server.table("liveRooms").get(member.optString("roomId"));
                    if (room != null) {
                        room.put("num", Math.max(0, room.optInt("num") - 1));
                    }
                }
                return null;
            }
        });
        // The host ends the room; stars of red packets nobody took go back (score, 10 a yuan).
        server.route("hostLeaveRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject room = ownRoom(server, s.userId);
                int left = 0;
                if (room != null) {
                    JSONObject packet = server.table("liveRedPackets").remove(room.optString("roomId"));
                    left = packet == null ? 0 : packet.optInt("starsLeft");
                    addBalance(s.user, left / 10.0);
                }
                return new JSONObject().put("score", left);
            }
        });
        server.route("exitRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject room = server.table("liveRooms").get(param(p, "roomId"));
                if (room != null && s.userId.equals(room.optString("staffId"))) {
                    room.put("status", "0").put("num", 0);
                    server.table("liveMembers").values().removeIf(m -> room.optString("roomId").equals(m.optString("roomId")));
                } else {
                    server.table("liveMembers").remove(param(p, "sessionId"));
                }
                return null;
            }
        });
        // The 10 s heartbeat; while this user is linked (linkStatus 2) the link is billed.
        server.route("sendOnLive", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if ("2".equals(param(p, "linkStatus"))) {
                    addBalance(s.user, -Math.min(balance(s.user), LINK_PRICE / 6));
                }
                return new JSONObject().put("money", balance(s.user));
            }
        });

        // ---------------- creating rooms ----------------
        server.route("beforeCreateRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("canCreate", 1).put("is_alert", 1);
            }
        });
        server.route("roomCreatePriority", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject room = ownRoom(server, s.userId);
                return new JSONObject().put("room", room == null ? 0 : 1).put("data", new JSONObject().put("base", 1).put("other", 1))
                        .put("roomName", room == null ? "" : room.optString("roomName")).put("liveId", room == null ? "" : room.optString("roomId"));
            }
        });
        server.route("getVideoPermission", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (s.user.optInt("liveVideoForbidden") == 1) {
                    throw ApiServer.ApiError.fail("您的视频直播权限已被限制");
                }
                return null;
            }
        });
        ApiServer.Handler create = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String name = param(p, "roomName");
                if (name.isEmpty()) {
                    throw ApiServer.ApiError.fail("请给直播写个标题吧!");
                }
                JSONObject room = ownRoom(server, s.userId);
                if (room == null) {
                    String roomId = server.newId();
                    room = new JSONObject().put("id", roomId).put("roomId", roomId).put("staffId", s.userId)
                            .put("num", 0).put("score_u2", 0).put("linkMike", 1).put("createdTime", String.valueOf(System.currentTimeMillis()));
                    server.table("liveRooms").put(roomId, room);
                }
                String roomId = room.getString("roomId");
                room.put("roomName", name).put("status", "1").put("staffName", s.user.optString("userName"))
                        .put("staffIcon", s.user.optString("iconId")).put("isVideo", intParam(p, "roomType") == 1 ? 1 : 0)
                        .put("lastSessionId", server.newId()).put("liveAddress", server.baseUrl() + "/live/" + roomId)
                        .put("service", "1").put("mode", intParam(p, "roomType") == 2 ? "reddot" : "").put("live_type_word", "直播");
                return new JSONObject().put("status", 3).put("roomId", roomId).put("staffId", s.userId)
                        .put("sessionId", room.getString("lastSessionId")).put("staffIcon", room.optString("staffIcon"))
                        .put("score_u2", String.valueOf(room.optInt("score_u2"))).put("system_notice", notices())
                        .put("linkMike", 1).put("provideService", 1).put("can_hb", 1)
                        .put("videoData", room.optString("liveAddress")).put("ip_arr", new JSONArray().put(room.optString("liveAddress")).toString())
                        .put("service", room.optString("mode"));
            }
        };
        server.route("createVideoRoom", true, create);
        server.route("createLessonRoom", true, create);
        server.route("shareRoom", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject room = server.table("liveRooms").get(param(p, "roomId"));
                String name = room == null ? "" : room.optString("roomName");
                return new JSONObject().put("title", name).put("content", (room == null ? "" : room.optString("staffName")) + "正在直播，快来围观")
                        .put("url", server.baseUrl() + "/live/share/" + param(p, "roomId")).put("shareImage", server.baseUrl() + "/live/share.png");
            }
        });
        ApiServer.Handler shared = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String id = server.newId();
                server.table("liveShares").put(id, new JSONObject().put("userId", s.userId)
                        .put("room", param(p, "roomId") + param(p, "preLiveId")));
                return null;
            }
        };
        server.route("afterShareRoom", true, shared);
        server.route("liveShareCallback", true, shared);
        server.route("sendOwnerData", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                server.table("liveOwnerData").put(server.newId(), new JSONObject().put("userId", s.userId)
                        .put("dataType", param(p, "dataType")).put("data", param(p, "data")).put("sessionId", param(p, "sessionId")));
                return null;
            }
        });

        // ---------------- mic link ----------------
        server.route("getLinkUserList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject row : server.table("liveMikeQueue").values()) {
                    if (param(p, "roomOwnerId").equals(row.optString("ownerId"))) {
                        list.put(row);
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        // The queue's page (LiveMikeQueueActivity opens it): who waits, and a form whose POST puts
        // the user it names in the room's queue (once).
        server.page("/live/link_apply", new ApiServer.PageHandler() {
            @Override
            public ApiServer.Page handle(String method, String path, Map<String, String> p, String contentType,
                                         byte[] body) throws Exception {
                boolean post = "POST".equals(method);
                p.putAll(ApiServer.parseForm(new String(body, StandardCharsets.UTF_8)));
                JSONObject room = server.table("liveRooms").get(param(p, "roomId"));
                if (room == null) {
                    return ApiServer.Page.html("排队连麦", "直播间不存在");
                }
                String owner = room.optString("staffId");
                Map<String, JSONObject> queue = server.table("liveMikeQueue");
                if (post) {
                    JSONObject user = server.table("users").get(param(p, "userId"));
                    if (user == null) {
                        return ApiServer.Page.html("排队连麦", "用户不存在");
                    }
                    String key = owner + "|" + user.optString("userId");
                    if (!queue.containsKey(key)) {
                        queue.put(key, new JSONObject().put("ownerId", owner).put("userId", user.optString("userId"))
                                .put("username", user.optString("userName")).put("icon", user.optString("iconId")).put("status", 0));
                    }
                    return ApiServer.Page.html("排队连麦", "排队成功，请按照麦序进行连麦");
                }
                int waiting = 0;
                for (JSONObject row : queue.values()) {
                    waiting += owner.equals(row.optString("ownerId")) ? 1 : 0;
                }
                return ApiServer.Page.html("排队连麦", ApiServer.Page.escape(room.optString("staffName")) + "的麦序：" + waiting + "人排队"
                        + "<form method=\"post\"><input type=\"hidden\" name=\"roomId\" value=\"" + ApiServer.Page.escape(param(p, "roomId"))
                        + "\"><input name=\"userId\"><button type=\"submit\">排队</button></form>");
            }
        });
        // is_ok 1 when the balance covers LINK_MIN_MINUTES of link.
        server.route("hasMoney", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                double money = balance(s.user);
                return new JSONObject().put("money", money).put("price", LINK_PRICE).put("tip_time", 120)
                        .put("is_ok", money >= LINK_PRICE * LINK_MIN_MINUTES ? 1 : 0);
            }
        });
        server.route("isUsingCoupon", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject coupon = server.table("liveCoupons").get(s.userId);
                if (coupon == null || coupon.optInt("coupon_time") <= 0) {
                    return new JSONObject().put("is_using", 0).put("coupon_time", 0).put("coupon_name", "").put("coupon_id", "");
                }
                return new JSONObject(coupon.toString()).put("is_using", 1);
            }
        });
        server.route("freezeCouponTime", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject coupon = server.table("liveCoupons").get(s.userId);
                if (coupon != null && coupon.optString("coupon_id").equals(param(p, "couponId"))) {
                    coupon.put("coupon_time", 0);
                }
                return null;
            }
        });
        server.route("linkMikeEnd", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                server.table("liveMikeQueue").remove(param(p, "ownerId") + "|" + param(p, "userId"));
                return null;
            }
        });
        server.route("linkMikeEval", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                int star = Math.max(1, Math.min(5, intParam(p, "starLevel")));
                server.table("liveLinkEvals").put(server.newId(), new JSONObject().put("userId", s.userId)
                        .put("star", star).put("message", param(p, "message")).put("roomUser", param(p, "roomUser")));
                return new JSONObject().put("star_img", server.baseUrl() + "/live/star" + star + ".png")
                        .put("star_url", server.baseUrl() + "/live/eval").put("text_img", server.baseUrl() + "/live/thanks.png");
            }
        });

        // ---------------- gifts, red packets, fans ----------------
        server.route("getGiftList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("list", new JSONArray(gifts(server).values())).put("balance", s == null ? 0 : balance(s.user));
            }
        });
        // The gift's price comes off the balance; a balance too low gets status 0 and no gift.
        server.route("sendGift", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject gift = gifts(server).get(param(p, "giftId"));
                JSONObject room = server.table("liveRooms").get(param(p, "roomId"));
                if (gift == null || room == null) {
                    throw ApiServer.ApiError.fail("礼物不存在");
                }
                double price = gift.optDouble("price");
                if (balance(s.user) < price) {
                    return new JSONObject().put("status", 0).put("message", "您的余额不足，请充值后再送礼物").put("balance", balance(s.user));
                }
                addBalance(s.user, -price);
                room.put("score_u2", room.optInt("score_u2") + (int) Math.round(price * 10));
                JSONObject owner = server.table("users").get(room.optString("staffId"));
                if (owner != null) {
                    addBalance(owner, price / 2);
                }
                server.table("liveGiftRecords").put(server.newId(), new JSONObject().put("userId", s.userId)
                        .put("roomId", room.optString("roomId")).put("giftId", gift.optString("id")).put("price", price));
                return new JSONObject().put("status", 1).put("balance", balance(s.user));
            }
        });
        server.route("hostSendRed", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject room = ownRoom(server, s.userId);
                if (room == null) {
                    throw ApiServer.ApiError.fail("直播已结束");
                }
                JSONObject old = server.table("liveRedPackets").get(room.optString("roomId"));
                if (old != null && old.optInt("count") > 0) {
                    return new JSONObject().put("status", 2);
                }
                int stars = intParam(p, "starNum");
                int people = Math.max(1, intParam(p, "peopleNum"));
                if (stars <= 0 || s.user.optInt("ac_xscore") < stars) {
                    return new JSONObject().put("status", 0);
                }
                s.user.put("ac_xscore", s.user.optInt("ac_xscore") - stars);
                server.table("liveRedPackets").put(room.optString("roomId"), new JSONObject().put("starsLeft", stars)
                        .put("count", people).put("grabbed", new JSONArray()));
                return new JSONObject().put("status", 1);
            }
        });
        // status 2: stars won; 0: none left or already taken; last 1 when this was the last share.
        server.route("liveGrabRed", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject packet = server.table("liveRedPackets").get(param(p, "liveId"));
                if (packet == null || packet.optInt("count") <= 0 || packet.getJSONArray("grabbed").toString().contains("\"" + s.userId + "\"")) {
                    return new JSONObject().put("status", 0).put("last", 0);
                }
                int count = packet.optInt("count");
                int score = count == 1 ? packet.optInt("starsLeft") : packet.optInt("starsLeft") / count;
                packet.put("count", count - 1).put("starsLeft", packet.optInt("starsLeft") - score);
                packet.getJSONArray("grabbed").put(s.userId);
                s.user.put("ac_xscore", s.user.optInt("ac_xscore") + score);
                return new JSONObject().put("status", 2).put("score", score).put("last", count == 1 ? 1 : 0);
            }
        });
        server.route("getFansStatus", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject fans = fansRow(server, param(p, "userId"), s.userId);
                return new JSONObject().put("point", fans == null ? 0 : fans.optInt("point"))
                        .put("lv_url", fans == null ? "" : server.baseUrl() + "/live/fans_lv1.png");
            }
        });
        server.route("getFansType", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject fans = fansRow(server, param(p, "userId"), s.userId);
                return fans == null ? new JSONObject().put("fansType", 0) : fansType(fans);
            }
        });
        server.route("getLiveInfo", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject owner = server.table("users").get(param(p, "userId"));
                String name = owner == null ? "主播" : owner.optString("userName");
                return new JSONObject().put("accept", "成为" + name + "的超粉，30天内享有专属粉丝标识，费用" + (int) FANS_PRICE + "元，从余额中扣除。");
            }
        });
        // Becoming (or staying) a super fan for 30 days; the price comes off the balance.
        server.route("buyFans", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String owner = param(p, "userId");
                if (owner.isEmpty() || owner.equals(s.userId)) {
                    throw ApiServer.ApiError.fail("不能成为自己的超粉");
                }
                if (balance(s.user) < FANS_PRICE) {
                    return new JSONObject().put("status", 0).put("message", "您的余额不足，请充值");
                }
                addBalance(s.user, -FANS_PRICE);
                JSONObject fans = fansRow(server, owner, s.userId);
                long from = fans == null ? System.currentTimeMillis() : Math.max(System.currentTimeMillis(), fans.optLong("expireAt"));
                long expireAt = from + 30L * 24 * 3600 * 1000;
                server.table("liveFans").put(owner + "|" + s.userId, new JSONObject().put("ownerId", owner).put("fansId", s.userId)
                        .put("expireAt", expireAt).put("point", fans == null ? 1 : fans.optInt("point") + 1));
                return new JSONObject().put("status", 1).put("fansType", 1);
            }
        });
        // The user's super fans ("list") and, for the invite screen, the same users ("users").
        server.route("getMyFuns", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                JSONArray users = new JSONArray();
                for (JSONObject fans : server.table("liveFans").values()) {
                    if (!s.userId.equals(fans.optString("ownerId")) || fans.optLong("expireAt") < System.currentTimeMillis()) {
                        continue;
                    }
                    JSONObject user = server.table("users").get(fans.optString("fansId"));
                    String name = user == null ? "" : user.optString("userName");
                    String icon = user == null ? "" : user.optString("iconId");
                    list.put(new JSONObject().put("fansId", fans.optString("fansId")).put("username", name).put("iconId", icon)
                            .put("expire", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(fans.optLong("expireAt")))));
                    users.put(new JSONObject().put("id", fans.optString("fansId")).put("username", name).put("iconId", icon));
                }
                return new JSONObject().put("list", list).put("users", intParam(p, "page") > 0 ? new JSONArray() : users);
            }
        });

        // ---------------- users in a room: card, mute, report ----------------
        server.route("getRoomUserInfo", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject user = server.table("users").get(param(p, "userId"));
                if (user == null) {
                    throw ApiServer.ApiError.fail("用户不存在");
                }
                int[] votes = votes(server, user.optString("userId"));
                return new JSONObject().put("username", user.optString("userName")).put("iconUrl", user.optString("iconId"))
                        .put("sex", user.optString("sex")).put("c_cert", user.optString("user_cert")).put("lv", user.optString("user_lv"))
                        .put("vip_limited", String.valueOf(user.optInt("ac_vip_limited"))).put("like", votes[0]).put("unlike", votes[1])
                        .put("followed", String.valueOf(s != null && server.table("follows").containsKey(s.userId + "|" + user.optString("userId"))));
            }
        });
        server.route("judgeIfManager", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("is_cece_master", s.user.optInt("isMaster"));
            }
        });
        // Mutes the user in the room, or lifts the mute if there is one.
        server.route("roomGagUser", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String key = param(p, "roomId") + "|" + param(p, "userId");
                if (server.table("liveGags").remove(key) != null) {
                    return new JSONObject().put("message", "已解除禁言");
                }
                JSONObject user = server.table("users").get(param(p, "userId"));
                server.table("liveGags").put(key, new JSONObject().put("authorId", s.userId).put("roomId", param(p, "roomId"))
                        .put("sessionId", "").put("userId", param(p, "userId")).put("username", user == null ? "" : user.optString("userName"))
                        .put("icon", user == null ? "" : user.optString("iconId")));
                return new JSONObject().put("message", "已禁言");
            }
        });
        server.route("roomGagUserList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject gag : server.table("liveGags").values()) {
                    if (s.userId.equals(gag.optString("authorId"))) {
                        list.put(gag);
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("forbiddenLive", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (s.user.optInt("isMaster") != 1) {
                    throw ApiServer.ApiError.fail("没有权限");
                }
                JSONObject user = server.table("users").get(param(p, "targetUserId"));
                if (user != null) {
                    user.put("liveVideoForbidden", 1);
                }
                return null;
            }
        });

        // ---------------- evaluations ----------------
        server.route("getCheckEval", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "userId").equals(s.userId)) {
                    throw ApiServer.ApiError.fail("不能评价自己");
                }
                return null;
            }
        });
        server.route("addUserEvaluation", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "text").isEmpty()) {
                    return new JSONObject().put("status", 0).put("message", "请填写评价内容");
                }
                server.table("liveEvaluations").put(server.newId(), new JSONObject().put("targetId", param(p, "userId"))
                        .put("authorId", s.userId).put("text", param(p, "text")).put("vote", intParam(p, "vote"))
                        .put("anonymous", intParam(p, "anonymous")).put("time", System.currentTimeMillis() / 1000));
                return new JSONObject().put("status", 1);
            }
        });
        server.route("getUserEvaluation", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject e : server.table("liveEvaluations").values()) {
                    if (param(p, "userId").equals(e.optString("targetId"))) {
                        all.add(0, e);
                    }
                }
                int page = intParam(p, "page");
                JSONArray list = new JSONArray();
                for (int i = page * PAGE; i < all.size() && i < (page + 1) * PAGE; i++) {
                    JSONObject e = all.get(i);
                    JSONObject author = server.table("users").get(e.optString("authorId"));
                    list.put(new JSONObject().put("text", e.optString("text")).put("isLike", e.optInt("vote") == 1 ? 1 : 0)
                            .put("serverTime", e.optLong("time")).put("anonymous", e.optInt("anonymous")).put("reply", new JSONArray())
                            .put("user", new JSONObject().put("id", e.optString("authorId"))
                                    .put("username", author == null ? "" : author.optString("userName"))
                                    .put("icon", author == null ? "" : author.optString("iconId"))));
                }
                String userId = param(p, "userId");
                int[] votes = votes(server, userId);
                JSONObject target = server.table("users").get(userId);
                if (target == null) {
                    target = new JSONObject();
                }
                // "fromId": how many follow the user (fans), "toId": how many the user follows
                int fans = 0;
                int follows = 0;
                for (JSONObject f : server.table("follows").values()) {
                    fans += userId.equals(f.optString("toId")) ? 1 : 0;
                    follows += userId.equals(f.optString("fromId")) ? 1 : 0;
                }
                JSONObject user = new JSONObject().put("id", userId).put("username", target.optString("userName"))
                        .put("icon", target.optString("iconId")).put("sex", target.optString("sex"))
                        .put("vip_limited", target.optInt("ac_vip_limited"))
                        .put("followed", String.valueOf(s != null && server.table("follows").containsKey(s.userId + "|" + userId)));
                return new JSONObject().put("user", user).put("list", list).put("listCount", list.length()).put("like", votes[0])
                        .put("unlike", votes[1]).put("count", all.size()).put("status", all.isEmpty() ? -1 : 1)
                        .put("fromId", fans).put("toId", follows).put("isVideo", target.optString("videoUrl"));
            }
        });

        // ---------------- videos ----------------
        server.route("saveUserVideo", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                server.table("liveVideos").put(param(p, "fileId"), new JSONObject().put("id", param(p, "fileId")).put("userId", s.userId)
                        .put("title", "").put("video_url", server.baseUrl() + "/cece-video/ceceshow" + param(p, "fileId") + ".mp4")
                        .put("image_url", server.baseUrl() + "/cece-live/" + param(p, "fileId") + ".png").put("state", "uncheck1"));
                return null;
            }
        });
        server.route("videoList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject video : server.table("liveVideos").values()) {
                    int likes = 0;
                    boolean mine = false;
                    for (JSONObject like : server.table("liveVideoLikes").values()) {
                        if (video.optString("id").equals(like.optString("videoId"))) {
                            likes++;
                            mine |= s != null && s.userId.equals(like.optString("userId"));
                        }
                    }
                    list.put(new JSONObject(video.toString()).put("like_num", String.valueOf(likes)).put("has_zan", mine ? "1" : "0"));
                }
                return new JSONObject().put("list", list).put("update_info", "每周更新").put("ok_percent", "80");
            }
        });
        server.route("videoLike", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String key = param(p, "videoId") + "|" + s.userId;
                if ("like".equals(param(p, "action"))) {
                    server.table("liveVideoLikes").put(key, new JSONObject().put("videoId", param(p, "videoId")).put("userId", s.userId));
                } else {
                    server.table("liveVideoLikes").remove(key);
                }
                return null;
            }
        });
        server.route("getVideoTag", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject user = server.table("users").get(param(p, "userId"));
                return new JSONObject().put("summary", user == null ? "" : user.optString("videoSummary"));
            }
        });

        // ---------------- the answer meeting ----------------
        server.route("getMeetingInfo", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject meeting = meeting(server);
                JSONObject player = meetingPlayer(server, s.userId);
                JSONObject host = server.table("users").get(meeting.optString("staffId"));
                return new JSONObject(meeting.toString()).put("staffName", host == null ? "" : host.optString("userName"))
                        .put("staffIcon", host == null ? "" : host.optString("iconId")).put("get_money", player.optInt("money"))
                        .put("revive_code", player.optString("code")).put("revive_times", player.optInt("revive"))
                        .put("code_used", player.optInt("codeUsed")).put("ismaster", s.user.optInt("isMaster"))
                        .put("rule_url", server.baseUrl() + "/meeting/rule").put("tx_url", server.baseUrl() + "/meeting/withdraw");
            }
        });
        // The host goes live; status 1 asks to replace another host unless confirm is 1.
        server.route("createMeetingRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject meeting = meeting(server);
                String current = meeting.optString("staffId");
                if (!current.isEmpty() && !current.equals(s.userId) && intParam(p, "confirm") != 1) {
                    return new JSONObject().put("status", 1);
                }
                meeting.put("staffId", s.userId).put("roomId", "meeting" + meeting.optString("stage")).put("num", 0);
                return meetingRoom(server, meeting).put("status", 0).put("staffId", s.userId)
                        .put("staffName", s.user.optString("userName")).put("staffIcon", s.user.optString("iconId"))
                        .put("videoData", server.baseUrl() + "/live/" + meeting.optString("roomId"));
            }
        });
        server.route("enterMeetingRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject meeting = meeting(server);
                if (meeting.optString("staffId").isEmpty()) {
                    throw ApiServer.ApiError.fail("直播还没开始");
                }
                meeting.put("num", meeting.optInt("num") + 1);
                return meetingRoom(server, meeting).put("liveAddress", server.baseUrl() + "/live/" + meeting.optString("roomId")).put("isVideo", 1);
            }
        });
        server.route("exitMeetingRoom", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject meeting = meeting(server);
                if (s.userId.equals(meeting.optString("staffId"))) {
                    meeting.put("staffId", "");
                } else {
                    meeting.put("num", Math.max(0, meeting.optInt("num") - 1));
                }
                return null;
            }
        });
        server.route("getMeetingQuestions", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("list", meeting(server).getJSONArray("questions"));
            }
        });
        // status 1: right; 0: wrong (a player out of the game stays out). Choices and answers count from 0, as the app's.
        server.route("meetingCheckAnswer", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray questions = meeting(server).getJSONArray("questions");
                int no = intParam(p, "questionNo");
                JSONObject player = meetingPlayer(server, s.userId);
                boolean right = no >= 1 && no <= questions.length() && !player.optBoolean("out")
                        && questions.getJSONObject(no - 1).optInt("answer") == intParam(p, "choice");
                if (!right) {
                    player.put("out", true);
                }
                return new JSONObject().put("status", right ? 1 : 0);
            }
        });
        server.route("getMeetingAnswer", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray questions = meeting(server).getJSONArray("questions");
                int no = intParam(p, "questionNo");
                if (no < 1 || no > questions.length()) {
                    throw ApiServer.ApiError.fail("没有这道题");
                }
                return new JSONObject().put("answer", questions.getJSONObject(no - 1).optInt("answer"));
            }
        });
        // A player still in after the last question shares the prize.
        server.route("meetingSuccess", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject player = meetingPlayer(server, s.userId);
                if (player.optBoolean("out")) {
                    throw ApiServer.ApiError.fail("很遗憾，您已出局");
                }
                player.put("money", player.optInt("money") + meeting(server).optInt("money"));
                return new JSONObject().put("money", player.optInt("money"));
            }
        });
        server.route("meetingMoneyTransform", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject player = meetingPlayer(server, s.userId);
                addBalance(s.user, player.optInt("money"));
                player.put("money", 0);
                return new JSONObject().put("balance", balance(s.user));
            }
        });
        server.route("getShareImage", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                byte[] png = sharePoster(param(p, "staffName"), param(p, "code"));
                return new JSONObject().put("share_url", java.util.Base64.getEncoder().encodeToString(png));
            }
        });
        server.route("getGoodLiveUrl", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("ip_arr", new JSONArray().put(server.baseUrl() + "/live/" + param(p, "sessionId")).toString());
            }
        });
    }

    // ---------------- helpers ----------------

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(param(p, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double balance(JSONObject user) {
        return user.optDouble("balance", 0);
    }

    static void addBalance(JSONObject user, double amount) throws Exception {
        user.put("balance", Math.round((balance(user) + amount) * 100) / 100.0);
    }

    /** Rooms that are live or announced, newest first. */
    private static List<JSONObject> openRooms(ApiServer server, String staffId) {
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject room : server.table("liveRooms").values()) {
            if (!"0".equals(room.optString("status")) && (staffId == null || staffId.equals(room.optString("staffId")))) {
                rooms.add(0, room);
            }
        }
        return rooms;
    }

    private static JSONObject ownRoom(ApiServer server, String userId) {
        for (JSONObject room : server.table("liveRooms").values()) {
            if (userId.equals(room.optString("staffId"))) {
                return room;
            }
        }
        return null;
    }

    /** A room as the lists show it. */
    private static JSONObject listed(JSONObject room) throws Exception {
        return new JSONObject(room.toString()).put("lastSessionId", room.optString("lastSessionId"));
    }

    private static JSONArray notices() throws Exception {
        return new JSONArray().put(new JSONObject().put("name", "系统").put("content", "欢迎来到直播间，请文明发言"))
                .put(new JSONObject().put("name", "系统").put("content", "连麦咨询按分钟计费，礼物从余额中扣除"));
    }

    private static JSONObject fansRow(ApiServer server, String ownerId, String userId) {
        JSONObject fans = server.table("liveFans").get(ownerId + "|" + userId);
        return fans == null || fans.optLong("expireAt") < System.currentTimeMillis() ? null : fans;
    }

    private static JSONObject fansType(JSONObject fans) throws Exception {
        return new JSONObject().put("fansType", 1).put("bgColor", "#FF6A88").put("frontColor", "#FFFFFF")
                .put("fansTitle", "超粉").put("fansLv", Math.min(10, fans.optInt("point")));
    }

    private static Map<String, JSONObject> gifts(ApiServer server) throws Exception {
        Map<String, JSONObject> gifts = server.table("liveGifts");
        if (gifts.isEmpty()) {
            String[][] seed = {{"g1", "小星星", "1", "0"}, {"g2", "鲜花", "5", "0"}, {"g3", "水晶球", "20", "30"}, {"g4", "霸屏", "50", "60"}};
            for (String[] g : seed) {
                gifts.put(g[0], new JSONObject().put("id", g[0]).put("name", g[1]).put("price", Integer.parseInt(g[2]))
                        .put("time", Integer.parseInt(g[3])).put("icon", server.baseUrl() + "/live/gift/" + g[0] + ".png"));
            }
        }
        return gifts;
    }

    /** [likes, dislikes] of the user's evaluations. */
    private static int[] votes(ApiServer server, String userId) {
        int[] votes = new int[2];
        for (JSONObject e : server.table("liveEvaluations").values()) {
            if (userId.equals(e.optString("targetId"))) {
                votes[e.optInt("vote") == 1 ? 0 : 1]++;
            }
        }
        return votes;
    }

    private static JSONObject meeting(ApiServer server) throws Exception {
        JSONObject meeting = server.table("liveMeetings").get("current");
        if (meeting == null) {
            JSONArray questions = new JSONArray()
                    .put(new JSONObject().put("no", "1").put("mainTitle", "白羊座的守护星是？").put("choice", "火星&金星&水星").put("answer", 0))
                    .put(new JSONObject().put("no", "2").put("mainTitle", "十二星座中属于水象的是？").put("choice", "狮子座&天蝎座&处女座").put("answer", 1))
                    .put(new JSONObject().put("no", "3").put("mainTitle", "塔罗大阿卡纳共有几张？").put("choice", "22&56&78").put("answer", 0));
            meeting = new JSONObject().put("stage", "1").put("status", 1).put("start", System.currentTimeMillis() / 1000 + 3600)
                    .put("type", "money").put("money", 100).put("score", 0).put("staffId", "").put("max", 3).put("min", 1)
                    .put("snum", questions.length()).put("questions", questions).put("messageNum", 0)
                    .put("messageNames", "[\"小星\",\"月亮\"]").put("messageTexts", "[\"加油\",\"这题好难\"]");
            server.table("liveMeetings").put("current", meeting);
        }
        return meeting;
    }

    /** The meeting's invitation poster (PNG): the host's name and the player's revive code on a card. */
    private static byte[] sharePoster(String staffName, String code) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(360, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3E97F3));
        g.fillRect(0, 0, 360, 200);
        g.setColor(java.awt.Color.WHITE);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 22));
        g.drawString("答题大会", 24, 50);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 18));
        g.drawString("主播 " + staffName, 24, 110);
        g.drawString("复活码 " + code, 24, 150);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject meetingRoom(ApiServer server, JSONObject meeting) throws Exception {
        return new JSONObject().put("roomId", meeting.optString("roomId")).put("sessionId", meeting.optString("roomId"))
                .put("num", meeting.optInt("num")).put("is_join", 1).put("count_down", 0).put("linkMike", 0).put("msg", 1)
                .put("roomName", "答题直播").put("roomIcon", "").put("score_u2", 0).put("service", "anyrtc")
                .put("system_notice", notices().toString()).put("ip_arr", new JSONArray().put(server.baseUrl() + "/live/" + meeting.optString("roomId")).toString())
                .put("time1", 10).put("time2", 10).put("time3", 10).put("time4", 10).put("time5", 10);
    }

    private static JSONObject meetingPlayer(ApiServer server, String userId) throws Exception {
        JSONObject player = server.table("liveMeetingPlayers").get(userId);
        if (player == null) {
            player = new JSONObject().put("userId", userId).put("code", "R" + userId).put("revive", 0).put("money", 0);
            server.table("liveMeetingPlayers").put(userId, player);
        }
        return player;
    }
}
