// Stand-in for the app's backend (see ApiServer): the answers part's data - daily sign-in and its
// records, the star shop, the answer robot, wishes, masters, answerer tests, appeals, the ask home
// page, consult tickets and service categories. Content rows (shop goods, masters, tests, ...) are
// what the server holds in its tables ("shop", "masters", "exams", "wenwen", "services", ...).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnswersRoutes {

    static final int PAGE_SIZE = 10;

    public static void register(final ApiServer server) {
        registerResponder(server);
        registerMore(server);
        // ----- daily sign-in -----
        server.route("userSingin", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                Map<String, JSONObject> signs = server.table("signins");
                JSONObject sign = signs.get(s.userId);
                if (sign == null) {
                    sign = new JSONObject().put("days", 0).put("total_days", 0).put("last", "");
                    signs.put(s.userId, sign);
                }
                String today = day(0);
                int basic = 1;
                int vip = s.user.optLong("ac_vip_limited") == 1 ? 1 : 0;
                int state = -1;
                String msg = "今天签过啦,明天等你哦";
                if (!today.equals(sign.optString("last"))) {
                    state = 1;
                    int days = day(-1).equals(sign.optString("last")) ? sign.optInt("days") % 7 + 1 : 1;
                    int stars = basic + vip + (days == 7 ? 2 : 0);
                    sign.put("days", days).put("total_days", sign.optInt("total_days") + 1).put("last", today);
                    s.user.put("ac_xscore", s.user.optLong("ac_xscore") + stars);
                    String id = server.newId();
                    msg = "签到获得" + stars + "颗星星";
                    server.table("sign_records").put(id, new JSONObject().put("id", id).put("userId", s.userId)
                            .put("Content", msg).put("time", now()).put("signType", 1));
                    prizePicture(server, "sign-" + s.userId + ".png", stars);
                }
                // the home card's fields (LuckSignModel): one sign-in a day, the next one tomorrow
                int wait = secondsToTomorrow();
                return new JSONObject().put("state", state).put("days", sign.optInt("days"))
                        .put("total_days", sign.optInt("total_days")).put("star", String.valueOf(s.user.optLong("ac_xscore")))
                        .put("basic_star", basic).put("vip_star", vip).put("signnum", 1).put("second", wait).put("msg", msg)
                        .put("data", new JSONObject().put("nextSign", wait).put("type", 0).put("text", msg)
                                .put("img", server.baseUrl() + "/img/sign-" + s.userId + ".png"));
            }
        });
        server.route("getUserSignRecord", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject row : server.table("sign_records").values()) {
                    if (s.userId.equals(row.optString("userId"))) {
                        mine.add(0, row);
                    }
                }
                return new JSONObject().put("list", new JSONArray(mine));
            }
        });
        server.route("getShopList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject reply = new JSONObject().put("list", new JSONArray(server.table("shop").values()));
                if (s != null) {
                    JSONObject sign = server.table("signins").get(s.userId);
                    reply.put("star", s.user.optLong("ac_xscore")).put("days", sign == null ? 0 : sign.optInt("days"));
                }
                return reply;
            }
        });

        // ----- answer robot -----
        server.route("robotInit", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("message", "ok");
            }
        });
        server.route("robotChat", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String content = param(p, "content");
                if (content.isEmpty()) {
                    throw ApiServer.ApiError.fail("说点什么吧");
                }
                boolean action = "action".equals(param(p, "type"));
                if (!action) {
                    robotLine(server, s.userId, content, 1);
                }
                JSONArray messages = new JSONArray();
                JSONArray options = new JSONArray();
                JSONObject topic = null;
                for (JSONObject row : server.table("robot_topics").values()) {
                    if (content.contains(row.optString("keyword")) || content.equals(row.optString("id"))) {
                        topic = row;
                        break;
                    }
                }
                String answer = topic != null ? topic.optString("answer") : "这个问题我还在学习，换个问法试试吧";
                messages.put(robotLine(server, s.userId, answer, 0));
                if (topic != null && topic.optJSONArray("options") != null) {
                    options = topic.optJSONArray("options");
                }
                return new JSONObject().put("messages", messages).put("options", options);
            }
        });
        server.route("robotHistory", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                long before = Long.parseLong(param(p, "stamp", "0"));
                List<JSONObject> lines = new ArrayList<>();
                for (JSONObject row : server.table("robot_lines").values()) {
                    if (s.userId.equals(row.optString("userId")) && (before == 0 || row.optLong("stamp") < before)) {
                        lines.add(0, row);
                    }
                }
                return new JSONObject().put("list", new JSONArray(lines.subList(0, Math.min(PAGE_SIZE, lines.size()))));
            }
        });

        // ----- wishes -----
        server.route("publishWish", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String content = param(p, "content");
                if (content.isEmpty()) {
                    throw ApiServer.ApiError.fail("请写下你的心愿");
                }
                int stars = wishStars(param(p, "chooseType"), Integer.parseInt(param(p, "chooseNum", "0")));
                chargeWishCard(server, s, param(p, "chooseType"), Integer.parseInt(param(p, "chooseNum", "0")));
                String id = server.newId();
                boolean hidden = "1".equals(param(p, "hiddenName"));
                server.table("wishes").put(id, new JSONObject().put("id", id).put("authorId", s.userId)
                        .put("username", hidden ? "匿名" : s.user.optString("userName")).put("icon", s.user.optString("iconId"))
                        .put("text", content).put("time", now()).put("stamp", System.currentTimeMillis())
                        .put("replyCount", 0).put("star", 0).put("score", stars).put("viewType", param(p, "viewType"))
                        .put("chooseType", param(p, "chooseType")).put("chooseNum", param(p, "chooseNum")));
                return new JSONObject().put("status", 1).put("id", id);
            }
        });
        server.route("getWishList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> wishes = new ArrayList<>(server.table("wishes").values());
                final boolean top = "top".equals(param(p, "type"));
                Collections.sort(wishes, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        long x = top ? a.optLong("replyCount") : a.optLong("stamp");
                        long y = top ? b.optLong("replyCount") : b.optLong("stamp");
                        return Long.compare(y, x);
                    }
                });
                return new JSONObject().put("list", new JSONArray(page(wishes, p)));
            }
        });
        server.route("getMyWishList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject row : server.table("wishes").values()) {
                    if (s.userId.equals(row.optString("authorId"))) {
                        mine.add(0, row);
                    }
                }
                return new JSONObject().put("status", 1).put("record", new JSONArray(page(mine, p)));
            }
        });
        server.route("deleteWish", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject wish = server.table("wishes").get(param(p, "wishId"));
                if (wish == null || !s.userId.equals(wish.optString("authorId"))) {
                    throw ApiServer.ApiError.fail("只能删除自己的心愿");
                }
                server.table("wishes").remove(param(p, "wishId"));
                return new JSONObject().put("status", 1);
            }
        });
        server.route("wishHomeIndex", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> wishes = new ArrayList<>(server.table("wishes").values());
                Collections.reverse(wishes);
                wishes = wishes.subList(0, Math.min(16, wishes.size()));
                return new JSONObject().put("status", 1).put("record", new JSONArray(wishes)).put("total", wishes.size());
            }
        });

        // ----- masters, answerer tests, appeals -----
        server.route("getHotFollowMaster", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> masters = new ArrayList<>();
                boolean follow = "follow".equals(param(p, "type"));
                JSONArray followed = s == null ? null : s.user.optJSONArray("followMasters");
                for (JSONObject m : server.table("masters").values()) {
                    if (!follow || (followed != null && followed.toString().contains("\"" + m.optString("uid") + "\""))) {
                        masters.add(m);
                    }
                }
                return new JSONObject().put("list", new JSONArray(masters)).put("total", masters.size());
            }
        });
        server.route("getSearchMaster", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String keyword = param(p, "keyword");
                JSONArray info = new JSONArray();
                for (JSONObject m : server.table("masters").values()) {
                    if (!keyword.isEmpty() && (m.optString("uname").contains(keyword) || m.optString("uid").equals(keyword))) {
                        info.put(m);
                    }
                }
                return new JSONObject().put("info", info);
            }
        });
        // Answerer tests: "exams" rows {eid, gid, text, dataUrl, tips} are the questions; each user's
        // recorded answers are in "exam_answers" (userId|eid) and handed-in tests in "exam_posts"
        // (userId|gid); "responderCerts" on the user's row holds the categories they passed.
        server.route("getExamList", true, (p, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject e : server.table("exams").values()) {
                if (param(p, "gid").equals(e.optString("gid"))) {
                    list.put(examOf(server, s, e));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("getExamDetail", true, (p, s) -> {
            JSONObject exam = server.table("exams").get(param(p, "eid"));
            if (exam == null) {
                throw ApiServer.ApiError.fail("题目不存在");
            }
            return new JSONObject().put("item", examOf(server, s, exam));
        });
        server.route("addResponderExam", true, (p, s) -> {
            JSONObject exam = server.table("exams").get(param(p, "tid"));
            if (exam == null) {
                throw ApiServer.ApiError.fail("题目不存在");
            }
            if (server.table("exam_posts").containsKey(s.userId + "|" + exam.optString("gid"))) {
                throw ApiServer.ApiError.fail("测试已提交审核,不能再修改");
            }
            if (Integer.parseInt(param(p, "seconds", "0")) < MIN_SECONDS || param(p, "audioKey").isEmpty()) {
                throw ApiServer.ApiError.fail("最短需录制" + MIN_SECONDS + "秒");
            }
            server.table("exam_answers").put(s.userId + "|" + exam.optString("eid"), new JSONObject().put("isRead", 1)
                    .put("audio", param(p, "audioKey")).put("audioTime", Integer.parseInt(param(p, "seconds"))));
            return new JSONObject().put("status", 1);
        });
        server.route("postExamCheck", true, (p, s) -> {
            for (JSONObject e : server.table("exams").values()) {
                if (param(p, "gid").equals(e.optString("gid")) && !server.table("exam_answers").containsKey(s.userId + "|" + e.optString("eid"))) {
                    throw ApiServer.ApiError.fail("还有题目没有回答");
                }
            }
            server.table("exam_posts").put(s.userId + "|" + param(p, "gid"), new JSONObject().put("time", now()));
            return new JSONObject().put("message", "已提交审核");
        });
        server.route("getAppealInfo", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject rules = server.table("appeal_rules").get("rules");
                if (rules == null) {
                    return new JSONObject().put("can", 0).put("message", "暂时无法申诉");
                }
                for (JSONObject a : server.table("appeals").values()) {
                    if (param(p, "pid").equals(a.optString("pid"))) {
                        return new JSONObject().put("can", 0).put("message", "该回答已经申诉过了");
                    }
                }
                return new JSONObject().put("can", 1).put("info", rules);
            }
        });
        server.route("postAppeal", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "content").isEmpty()) {
                    throw ApiServer.ApiError.fail("请填写申诉理由");
                }
                String id = server.newId();
                server.table("appeals").put(id, new JSONObject().put("id", id).put("userId", s.userId)
                        .put("tid", param(p, "tid")).put("pid", param(p, "pid")).put("content", param(p, "content")));
                return new JSONObject().put("message", "申诉已提交");
            }
        });

        // ----- ask home, consult tickets, services -----
        server.route("getWenwenIndex", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject data = server.table("wenwen").get("index");
                data = data == null ? new JSONObject() : new JSONObject(data.toString());
                data.put("freeAskNum", s == null ? 0 : s.user.optInt("freeAskNum"));
                return new JSONObject().put("data", data);
            }
        });
        server.route("getConsultTicketList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject t : server.table("consult_tickets").values()) {
                    if (s.userId.equals(t.optString("userId"))) {
                        mine.add(t);
                    }
                }
                int pages = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                return new JSONObject().put("list", new JSONArray(page(mine, p))).put("total_page", pages)
                        .put("current_page", param(p, "page", "1"));
            }
        });
        server.route("getSubscribeDocList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject row : server.table("services").values()) {
                    if (param(p, "mainCategory").equals(row.optString("mainCategory", ""))) {
                        list.put(row);
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
    }

    // ----- wish cards, blessings; the in-app web page; service subscriptions -----
    // A wish's "score" is the stars its card still holds for blessers (a gold card: 10 stars a
    // gold); "wish_replies": {_id, wishId, authorId, username, icon, audioUrl, audioTime, is_read,
    // strEval (the wisher's answer: 1 no feelings, 2 thanks, 3 report)}. "wish_envelopes" (by
    // view_type) and "services" (by category, with "items") are content the server holds.
    static final int BLESS_STARS = 2;

    static void registerMore(final ApiServer server) {
        server.route("judgeIfVIP", true, (p, s) -> new JSONObject().put("status", 1)
                .put("is_vip", s.user.optLong("vip_time") > System.currentTimeMillis() || s.user.optInt("ac_vip_limited") == 1 ? 1 : 0));
        server.route("chooseEnvelope", false, (p, s) -> new JSONObject().put("status", 1)
                .put("views", new JSONArray(server.table("wish_envelopes").values())));
        server.route("getGoldsAndStars", true, (p, s) -> {
            JSONArray stars = new JSONArray();
            for (int n : new int[]{10, 20, 50}) {
                stars.put(new JSONObject().put("score", n).put("score_type", "star").put("url", ""));
            }
            JSONArray golds = new JSONArray();
            for (int n : new int[]{5, 10, 20}) {
                golds.put(new JSONObject().put("score", n).put("score_type", "gold").put("url", ""));
            }
            return new JSONObject().put("data", new JSONArray()
                    .put(new JSONObject().put("title", "小星星许愿卡").put("url", "").put("name", "小星星")
                            .put("num", s.user.optLong("ac_xscore")).put("list", stars))
                    .put(new JSONObject().put("title", "金币许愿卡").put("url", "").put("name", "金币")
                            .put("num", s.user.optDouble("balance", 0)).put("list", golds)));
        });
        server.route("wishDetail", false, (p, s) -> {
            JSONObject wish = server.table("wishes").get(param(p, "wishId"));
            if (wish == null) {
                throw ApiServer.ApiError.fail("心愿不存在");
            }
            String viewer = s == null ? "" : s.userId;
            JSONObject envelope = server.table("wish_envelopes").get(wish.optString("viewType"));
            JSONObject detail = new JSONObject(wish.toString()).put("view_type_url", envelope == null ? "" : envelope.optString("view_typebig_url"))
                    .put("tip", wish.optInt("score") > 0 ? "" : "许愿卡的小星星已被领完,再添加一些吧");
            JSONArray replies = new JSONArray();
            boolean blessed = false;
            for (JSONObject r : server.table("wish_replies").values()) {
                if (wish.getString("id").equals(r.optString("wishId"))) {
                    blessed |= viewer.equals(r.optString("authorId"));
                    if (viewer.equals(wish.optString("authorId"))) {
                        replies.put(r);
                    }
                }
            }
            boolean own = viewer.equals(wish.optString("authorId"));
            return new JSONObject().put("status", 1).put("wish_detail", detail).put("wish_reply", replies)
                    .put("wish_can", own || blessed ? 0 : 1).put("forbidden", s == null ? 0 : s.user.optInt("forbidden"));
        });
        server.route("sendWishAudio", true, (p, s) -> {
            JSONObject wish = server.table("wishes").get(param(p, "wishId"));
            if (wish == null) {
                throw ApiServer.ApiError.fail("心愿不存在");
            }
            if (s.userId.equals(wish.optString("authorId"))) {
                throw ApiServer.ApiError.fail("不能祝福自己的心愿");
            }
            for (JSONObject r : server.table("wish_replies").values()) {
                if (wish.getString("id").equals(r.optString("wishId")) && s.userId.equals(r.optString("authorId"))) {
                    throw ApiServer.ApiError.fail("您已经祝福过了哟~");
                }
            }
            if (wish.optInt("score") <= 0) {
                throw ApiServer.ApiError.fail("来晚了,祝福已经收集完了哟~");
            }
            if (param(p, "audioKey").isEmpty()) {
                throw ApiServer.ApiError.fail("语音上传失败,请重新录制");
            }
            int stars = Math.min(BLESS_STARS, wish.optInt("score"));
            wish.put("score", wish.optInt("score") - stars).put("replyCount", wish.optInt("replyCount") + 1);
            PaymentsRoutes.addStars(server, s.user, stars, "wish", "心愿祝福");
            String id = server.newId();
            server.table("wish_replies").put(id, new JSONObject().put("_id", id).put("wishId", wish.getString("id"))
                    .put("authorId", s.userId).put("username", s.user.optString("userName")).put("icon", s.user.optString("iconId"))
                    .put("audioUrl", param(p, "audioKey")).put("audioTime", Integer.parseInt(param(p, "seconds", "0")))
                    .put("is_read", 0).put("strEval", 0));
            return new JSONObject().put("status", 1).put("star", stars);
        });
        server.route("setWishRead", true, (p, s) -> {
            wishReplyOfMine(server, s, param(p, "wishId")).put("is_read", 1);
            return new JSONObject().put("status", 1);
        });
        server.route("wishResponder", true, (p, s) -> {
            int type = Integer.parseInt(param(p, "type", "0"));
            if (type < 1 || type > 3) {
                throw ApiServer.ApiError.fail("未知的操作");
            }
            wishReplyOfMine(server, s, param(p, "replyId")).put("strEval", type).put("is_read", 1);
            return new JSONObject().put("status", 1);
        });
        server.route("wishAddStarGold", true, (p, s) -> {
            JSONObject wish = server.table("wishes").get(param(p, "wishId"));
            if (wish == null || !s.userId.equals(wish.optString("authorId"))) {
                throw ApiServer.ApiError.fail("只能给自己的心愿添加");
            }
            int num = Integer.parseInt(param(p, "num", "0"));
            chargeWishCard(server, s, param(p, "chooseType"), num);
            wish.put("score", wish.optInt("score") + wishStars(param(p, "chooseType"), num));
            return new JSONObject().put("status", 1).put("message", "添加成功").put("score", wish.optInt("score"));
        });

        // in-app web page: comments on a page (by its address), likes, shares, the star shop
        server.route("getAddNewsCommunity", true, (p, s) -> {
            String url = param(p, "url", param(p, "newsId"));
            String text = param(p, "content", param(p, "comment"));
            if (url.isEmpty() || text.isEmpty()) {
                throw ApiServer.ApiError.fail("回复不能为空");
            }
            String id = server.newId();
            int seq = 0;
            for (JSONObject c : server.table("news_comments").values()) {
                seq += url.equals(c.optString("url")) ? 1 : 0;
            }
            server.table("news_comments").put(id, new JSONObject().put("id", id).put("url", url).put("title", param(p, "title"))
                    .put("content", text).put("replyId", param(p, "replyId")).put("location", param(p, "location"))
                    .put("quote", param(p, "quote")).put("authorId", s.userId).put("username", s.user.optString("userName"))
                    .put("icon", s.user.optString("iconId")).put("seq", seq + 1).put("time", System.currentTimeMillis()));
            return new JSONObject().put("status", 1).put("id", id);
        });
        server.route("priseNews", true, (p, s) -> {
            String key = s.userId + "|" + param(p, "url");
            boolean liked = server.table("news_likes").remove(key) == null;
            if (liked) {
                server.table("news_likes").put(key, new JSONObject().put("url", param(p, "url")).put("title", param(p, "title"))
                        .put("userId", s.userId));
            }
            return new JSONObject().put("praise", liked ? 1 : 0).put("msg", liked ? "点赞成功" : "已取消点赞");
        });
        server.route("webShareCallBack", true, (p, s) -> {
            String id = server.newId();
            server.table("web_shares").put(id, new JSONObject().put("userId", s.userId).put("url", param(p, "url"))
                    .put("platform", param(p, "platform")).put("time", now()));
            return new JSONObject().put("status", 1);
        });
        server.route("getYouzanToken", true, (p, s) -> {
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            server.table("shop_tokens").put(token, new JSONObject().put("userId", s.userId).put("time", System.currentTimeMillis()));
            return new JSONObject().put("token", token).put("shop_url", server.baseUrl() + "/shop?token=" + token);
        });

        // service subscriptions: a category's services with the user's state ("1" on, "0" off)
        server.route("getSubscribeDetailInfo", true, (p, s) -> {
            JSONObject category = server.table("services").get(param(p, "category"));
            if (category == null) {
                throw ApiServer.ApiError.fail("该服务不存在");
            }
            JSONArray list = new JSONArray();
            JSONArray items = category.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                JSONObject sub = server.table("subscriptions").get(s.userId + "|" + item.optString("category"));
                list.put(item.put("status", sub == null ? "0" : sub.optString("status")));
            }
            return new JSONObject().put("title", category.optString("title")).put("text", category.optString("text"))
                    .put("icon", category.optString("icon")).put("tip", category.optString("tip"))
                    .put("category", param(p, "category")).put("list", list);
        });
        server.route("subscribeDetailEdit", true, (p, s) -> {
            String status = param(p, "status");
            if (!"0".equals(status) && !"1".equals(status)) {
                throw ApiServer.ApiError.fail("订阅状态不正确");
            }
            String docs = param(p, "docIds").replaceAll("[\\[\\] ]", "");
            server.table("subscriptions").put(s.userId + "|" + param(p, "category"), new JSONObject().put("userId", s.userId)
                    .put("mainCategory", param(p, "mainCategory")).put("category", param(p, "category")).put("status", status)
                    .put("docIds", new JSONArray(docs.isEmpty() ? new String[0] : docs.split(","))));
            return new JSONObject().put("status", 1);
        });
    }

    /** Stars a wish card puts on a wish: a star card its stars, a gold card 10 stars a gold. */
    private static int wishStars(String type, int num) {
        return "gold".equals(type) ? num * 10 : num;
    }

    /** Takes the card's price: stars for a star card, the balance (yuan) for a gold card. */
    private static void chargeWishCard(ApiServer server, ApiServer.Session s, String type, int num) throws Exception {
        if (num <= 0 || (!"star".equals(type) && !"gold".equals(type))) {
            throw ApiServer.ApiError.fail("请选择许愿卡");
        }
        if ("star".equals(type)) {
            if (s.user.optLong("ac_xscore") < num) {
                throw ApiServer.ApiError.fail("小星星不足");
            }
            PaymentsRoutes.addStars(server, s.user, -num, "wish", "许愿卡");
        } else {
            if (cents(s.user) < num * 100L) {
                throw ApiServer.ApiError.fail("余额不足");
            }
            pay(server, s.user, -num * 100L, "许愿卡");
        }
    }

    /** A blessing on one of the user's own wishes. */
    private static JSONObject wishReplyOfMine(ApiServer server, ApiServer.Session s, String replyId) throws Exception {
        JSONObject r = server.table("wish_replies").get(replyId);
        JSONObject wish = r == null ? null : server.table("wishes").get(r.optString("wishId"));
        if (wish == null || !s.userId.equals(wish.optString("authorId"))) {
            throw ApiServer.ApiError.fail("祝福不存在");
        }
        return r;
    }

    // ----- ask and answer -----
    // "responder_threads": {id, gid, authorId, username, icon, text, dataUrl, extraParam, ask_type
    // (normal / quality / directional), maxScore and score (reward in cents: put up / still to
    // earn), cash (what one answer earns), personNum, masters (directional: [{uid, coin, state}]),
    // replyCount, readCount, closed, deleted, seq, serverTime, time}. "responder_replies": {id, tid,
    // gid, authorId, username, icon, audioUrl, audioTime, money, evaluate, label, seq, serverTime}.
    // "responder_claims": queue -> {queue, userId, tid, timestamp, state}. On the user's row:
    // "responderLikes" (categories one answers), "responderTimes" (paid answers left), "freeAskNum"
    // (free question tickets), "responderScores" ({gid: stars earned by ratings}), "balance" (yuan).
    static final long CLAIM_MS = 15 * 60 * 1000L;
    static final int ANSWER_TIMES = 5;
    static final int GIVE_UPS_PER_DAY = 3;
    static final int MIN_SECONDS = 20;
    static final String[] EXAM_GROUPS = {"chart", "dice", "chart2", "tarot"};

    static void registerResponder(final ApiServer server) {
        server.route("getResponderTimes", true, (p, s) -> {
            int times = s.user.optInt("freeAskNum");
            boolean asked = false;
            for (JSONObject t : server.table("responder_threads").values()) {
                asked |= s.userId.equals(t.optString("authorId"));
            }
            return new JSONObject().put("times", times).put("free_ask", 0).put("first_ask", times > 0 && !asked ? 1 : 0)
                    .put("lottery_url", "").put("ask_url", "");
        });
        server.route("sendResponderPosting", true, (p, s) -> {
            JSONObject refused = refuseQuestion(server, p);
            if (refused != null) {
                return refused;
            }
            long price = Long.parseLong(param(p, "price", "0"));
            if (price < 0 || (price == 0 && s.user.optInt("freeAskNum") <= 0) || (price > 0 && cents(s.user) < price)) {
                return new JSONObject().put("status", 2).put("message", "余额不足");
            }
            if (price == 0) {
                s.user.put("freeAskNum", s.user.optInt("freeAskNum") - 1);
            } else {
                pay(server, s.user, -price, "提问悬赏");
            }
            int persons = Math.max(1, Integer.parseInt(param(p, "quality", "3")));
            JSONObject t = newThread(server, s, p, param(p, "sourceId").isEmpty() ? "normal" : "quality", price)
                    .put("personNum", persons).put("cash", price / persons);
            return new JSONObject().put("status", 1).put("tid", t.getString("id"));
        });
        server.route("responderDirection", true, (p, s) -> {
            JSONObject refused = refuseQuestion(server, p);
            if (refused != null) {
                return refused;
            }
            String[] uids = param(p, "masterIds").split(",");
            String[] coins = param(p, "coin").split(",");
            JSONArray masters = new JSONArray();
            long sum = 0;
            for (int i = 0; i < uids.length; i++) {
                JSONObject m = master(server, uids[i].trim());
                if (m == null) {
                    throw ApiServer.ApiError.fail("请选择要提问的占星师");
                }
                long coin = i < coins.length && !coins[i].trim().isEmpty() ? Long.parseLong(coins[i].trim()) : 0;
                if (coin <= 0) {
                    coin = m.optLong("money") * 100;
                }
                sum += coin;
                masters.put(new JSONObject().put("uid", m.optString("uid")).put("coin", coin).put("state", "wait"));
            }
            if (cents(s.user) < sum) {
                return new JSONObject().put("status", 2).put("message", "余额不足");
            }
            pay(server, s.user, -sum, "定向提问");
            JSONObject t = newThread(server, s, p, "directional", sum).put("masters", masters)
                    .put("personNum", masters.length()).put("cash", 0);
            return new JSONObject().put("status", 1).put("tid", t.getString("id"));
        });
        server.route("getResponderList", false, (p, s) -> {
            List<JSONObject> open = new ArrayList<>();
            long sum = 0;
            for (JSONObject t : server.table("responder_threads").values()) {
                if (isOpen(t) && !"directional".equals(t.optString("ask_type"))) {
                    open.add(0, t);
                    sum += t.optLong("score");
                }
            }
            Map<String, String> paging = new java.util.HashMap<>(p);
            paging.put("page", param(p, "num", "1"));
            JSONObject reply = new JSONObject().put("list", new JSONArray(page(open, paging)))
                    .put("number", s == null ? 0 : s.user.optInt("responderTimes", ANSWER_TIMES)).put("sum", sum / 100);
            if (s != null && s.user.optJSONObject("responderScores") != null) {
                reply.put("scores", s.user.getJSONObject("responderScores"));
            }
            return reply;
        });
        server.route("getResponderLikes", true, (p, s) -> {
            if (s.user.optString("phone").isEmpty()) {
                return new JSONObject().put("status", 3);
            }
            JSONArray likes = s.user.optJSONArray("responderLikes");
            JSONObject certs = s.user.optJSONObject("responderCerts");
            JSONObject exam = new JSONObject();
            for (String gid : EXAM_GROUPS) {
                exam.put(gid, certs != null && certs.optInt(gid) == 1 ? 1 : 0);
            }
            return new JSONObject().put("status", 1).put("likes", likes == null ? new JSONArray() : likes).put("exam", exam);
        });
        // Categories with a test can only be chosen once the user passed it.
        server.route("setResponderLikes", true, (p, s) -> {
            JSONArray asked = new JSONArray(param(p, "likes", "[]"));
            JSONObject certs = s.user.optJSONObject("responderCerts");
            JSONArray likes = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String gid = asked.optString(i);
                if (!java.util.Arrays.asList(EXAM_GROUPS).contains(gid) || (certs != null && certs.optInt(gid) == 1)) {
                    likes.put(gid);
                }
            }
            s.user.put("responderLikes", likes);
            return new JSONObject().put("status", 1).put("likes", likes);
        });
        // Hands the user the oldest open question of a category they answer (status 1), held for
        // them under a queue id; 2 = no categories chosen yet, 3 = no bound phone.
        server.route("getResponderThread", true, (p, s) -> {
            if (s.user.optString("phone").isEmpty()) {
                return new JSONObject().put("status", 3).put("msg", "绑定手机号后才能回答问题");
            }
            JSONArray likes = s.user.optJSONArray("responderLikes");
            if (likes == null || likes.length() == 0) {
                return new JSONObject().put("status", 2);
            }
            if (s.user.optInt("responderTimes", ANSWER_TIMES) <= 0) {
                throw ApiServer.ApiError.fail("你的抢答次数已用完");
            }
            long now = System.currentTimeMillis();
            JSONObject claim = null;
            for (JSONObject c : server.table("responder_claims").values()) {
                if (s.userId.equals(c.optString("userId")) && "open".equals(c.optString("state"))
                        && now - c.optLong("timestamp") < CLAIM_MS && isOpen(thread(server, c.optString("tid")))) {
                    claim = c;
                }
            }
            if (claim == null) {
                JSONObject found = null;
                for (JSONObject t : server.table("responder_threads").values()) {
                    if (found == null && isOpen(t) && !"directional".equals(t.optString("ask_type"))
                            && likes.toString().contains("\"" + t.optString("gid") + "\"")
                            && !s.userId.equals(t.optString("authorId")) && !touched(server, s.userId, t.optString("id"))) {
                        found = t;
                    }
                }
                if (found == null) {
                    throw ApiServer.ApiError.fail("暂时没有可以抢答的问题,稍后再来吧");
                }
                String queue = server.newId();
                claim = new JSONObject().put("queue", queue).put("userId", s.userId).put("tid", found.getString("id"))
                        .put("timestamp", now).put("state", "open");
                server.table("responder_claims").put(queue, claim);
            }
            JSONObject t = new JSONObject(thread(server, claim.getString("tid")).toString()).put("serverTime", now);
            return new JSONObject().put("status", 1).put("thread", t).put("queue", claim.getString("queue")).put("from", "list")
                    .put("tips", "回答需录制" + MIN_SECONDS + "秒以上的语音").put("give_up", GIVE_UPS_PER_DAY - giveUpsToday(s.user))
                    .put("user_level", s.user.optInt("user_lv")).put("user_score", 0).put("timestamp", claim.getLong("timestamp"));
        });
        server.route("getResponderMoney", true, (p, s) -> {
            JSONObject t = openThread(server, param(p, "tid"));
            long taken = Long.parseLong(param(p, "timestamp", "0"));
            boolean expired = taken > 0 && System.currentTimeMillis() - taken > CLAIM_MS;
            return new JSONObject().put("expire", expired ? "yes" : "not").put("score", t.optLong("score"))
                    .put("maxScore", t.optLong("maxScore"));
        });
        server.route("addResponderReply", true, (p, s) -> {
            JSONObject t = openThread(server, param(p, "tid"));
            if (s.userId.equals(t.optString("authorId"))) {
                throw ApiServer.ApiError.fail("不能回答自己的问题");
            }
            if ("directional".equals(t.optString("ask_type"))) {
                throw ApiServer.ApiError.fail("这是向占星师的定向提问");
            }
            checkAnswer(server, s, t, p);
            long money = "yes".equals(param(p, "expire")) ? 0 : Math.min(t.optLong("cash"), t.optLong("score"));
            for (JSONObject c : server.table("responder_claims").values()) {
                if (s.userId.equals(c.optString("userId")) && t.getString("id").equals(c.optString("tid"))) {
                    c.put("state", "answered");
                }
            }
            if (money > 0) {
                t.put("score", t.optLong("score") - money);
                pay(server, s.user, money, "回答问题的赏金");
                s.user.put("responderTimes", s.user.optInt("responderTimes", ANSWER_TIMES) - 1);
            }
            addReply(server, s, t, p, money);
            return new JSONObject().put("status", 1).put("money", money);
        });
        server.route("addDirectlyReply", true, (p, s) -> {
            JSONObject t = openThread(server, param(p, "tid"));
            JSONObject slot = masterSlot(t, s.userId);
            checkAnswer(server, s, t, p);
            long money = slot.optLong("coin");
            slot.put("state", "answered");
            t.put("score", t.optLong("score") - money);
            pay(server, s.user, money, "定向提问的回答");
            addReply(server, s, t, p, money);
            closeIfDone(t);
            return new JSONObject().put("status", 1).put("money", money);
        });
        server.route("getDirectlyGiveup", true, (p, s) -> {
            JSONObject t = openThread(server, param(p, "tid"));
            JSONObject slot = masterSlot(t, s.userId);
            long coin = slot.optLong("coin");
            slot.put("state", "given_up").put("reason", param(p, "reason"));
            t.put("score", t.optLong("score") - coin);
            JSONObject asker = server.table("users").get(t.optString("authorId"));
            if (asker != null && coin > 0) {
                pay(server, asker, coin, "定向提问弃答退还");
            }
            closeIfDone(t);
            return new JSONObject().put("status", 1);
        });
        server.route("getGiveUp", true, (p, s) -> {
            JSONObject c = server.table("responder_claims").get(param(p, "queue"));
            if (c == null || !s.userId.equals(c.optString("userId")) || !"open".equals(c.optString("state"))) {
                throw ApiServer.ApiError.fail("该问题已不在你的抢答中");
            }
            c.put("state", "given_up").put("reason", param(p, "reason"));
            int used = giveUpsToday(s.user) + 1;
            s.user.put("giveUpDay", day(0)).put("giveUps", used);
            if (used > GIVE_UPS_PER_DAY) {
                s.user.put("responderTimes", Math.max(0, s.user.optInt("responderTimes", ANSWER_TIMES) - 1));
            }
            return new JSONObject().put("status", 1).put("give_up", Math.max(0, GIVE_UPS_PER_DAY - used));
        });
        // A question with its answers. status: -1 gone; for the one who would answer, 2 = already
        // answered, 3 = closed or given up, else 1.
        server.route("getResponderReplyList", false, (p, s) -> {
            JSONObject t = thread(server, param(p, "tid"));
            if (t == null || "1".equals(t.optString("deleted"))) {
                return new JSONObject().put("status", -1).put("msg", "该问题已被删除");
            }
            String viewer = s != null ? s.userId : param(p, "userId");
            JSONArray list = new JSONArray();
            int status = "1".equals(t.optString("closed")) ? 3 : 1;
            for (JSONObject r : server.table("responder_replies").values()) {
                if (t.getString("id").equals(r.optString("tid"))) {
                    list.put(r);
                    if (viewer.equals(r.optString("authorId"))) {
                        status = 2;
                    }
                }
            }
            JSONObject slot = "directional".equals(t.optString("ask_type")) ? masterSlotOrNull(t, viewer) : null;
            if (slot != null && "given_up".equals(slot.optString("state"))) {
                status = 3;
            }
            boolean mine = viewer.equals(t.optString("authorId"));
            if (!mine) {
                t.put("readCount", t.optInt("readCount") + 1);
            }
            return new JSONObject().put("status", status).put("thread", t).put("list", list).put("count", list.length())
                    .put("cash", t.optLong("cash")).put("rank_score", "")
                    .put("append", mine && isOpen(t) && !"directional".equals(t.optString("ask_type")) ? 1 : 0);
        });
        server.route("appendMoney", true, (p, s) -> {
            JSONObject t = openThread(server, param(p, "threadId"));
            if (!s.userId.equals(t.optString("authorId"))) {
                throw ApiServer.ApiError.fail("只能给自己的问题追加赏金");
            }
            long amount = Long.parseLong(param(p, "amount", "0"));
            if (amount < 300) {
                throw ApiServer.ApiError.fail("最少追加3元赏金");
            }
            if (cents(s.user) < amount) {
                return new JSONObject().put("status", 2).put("title", "余额不足").put("message", "你的余额不足,充值后再追加吧");
            }
            pay(server, s.user, -amount, "追加悬赏");
            t.put("maxScore", t.optLong("maxScore") + amount).put("score", t.optLong("score") + amount)
                    .put("cash", (t.optLong("maxScore") + amount) / Math.max(1, t.optInt("personNum", 1)));
            return new JSONObject().put("status", 1).put("maxScore", t.optLong("maxScore")).put("score", t.optLong("score"))
                    .put("message", "追加成功");
        });
        server.route("deleteResponder", true, (p, s) -> {
            JSONObject t = thread(server, param(p, "threadId"));
            if (t == null || !s.userId.equals(t.optString("authorId"))) {
                throw ApiServer.ApiError.fail("只能删除自己的提问");
            }
            if (t.optLong("score") > 0) {
                pay(server, s.user, t.optLong("score"), "删除提问退还赏金");
                t.put("score", 0);
            }
            t.put("deleted", "1").put("closed", "1");
            return new JSONObject().put("status", 1);
        });
        server.route("getSelfResponderPostList", true, (p, s) -> {
            long before = Long.parseLong(param(p, "lastId", "0"));
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : server.table("responder_threads").values()) {
                if (s.userId.equals(t.optString("authorId")) && !"1".equals(t.optString("deleted"))
                        && (before == 0 || t.optLong("serverTime") < before)) {
                    mine.add(0, post(t));
                }
            }
            return new JSONObject().put("list", new JSONArray(mine.subList(0, Math.min(PAGE_SIZE, mine.size()))));
        });
        server.route("getMyResponderThread", true, (p, s) -> {
            List<JSONObject> answered = new ArrayList<>();
            for (JSONObject r : server.table("responder_replies").values()) {
                JSONObject t = thread(server, r.optString("tid"));
                if (s.userId.equals(r.optString("authorId")) && t != null && !"1".equals(t.optString("deleted"))) {
                    answered.add(0, post(t));
                }
            }
            return new JSONObject().put("list", new JSONArray(answered));
        });
        // The asker rates an answer once: status 1 (score = the stars given) or 3 (already rated).
        server.route("setResponderReply", true, (p, s) -> {
            JSONObject r = server.table("responder_replies").get(param(p, "rid"));
            JSONObject t = r == null ? null : thread(server, r.optString("tid"));
            if (t == null || !s.userId.equals(t.optString("authorId"))) {
                throw ApiServer.ApiError.fail("只有提问者可以评价回答");
            }
            if (r.optInt("evaluate") != 0) {
                return new JSONObject().put("status", 3);
            }
            int star = Integer.parseInt(param(p, "star", "0"));
            if (star < 1 || star > 5) {
                throw ApiServer.ApiError.fail("请选择评分");
            }
            r.put("evaluate", star).put("label", param(p, "labels")).put("evaluation", param(p, "evaluation"));
            JSONObject answerer = server.table("users").get(r.optString("authorId"));
            if (answerer != null) {
                JSONObject scores = answerer.optJSONObject("responderScores");
                scores = scores == null ? new JSONObject() : scores;
                scores.put(r.optString("gid"), scores.optInt(r.optString("gid")) + star);
                answerer.put("responderScores", scores);
            }
            return new JSONObject().put("status", 1).put("score", star);
        });
        server.route("getMasterInfo", false, (p, s) -> {
            JSONObject m = master(server, param(p, "masterId"));
            if (m == null) {
                throw ApiServer.ApiError.fail("该占星师不存在");
            }
            return new JSONObject().put("info", m);
        });
        server.route("checkMasterIsban", true, (p, s) -> {
            for (String uid : param(p, "uids").split(",")) {
                JSONObject m = master(server, uid.trim());
                if (m == null || m.optInt("ban") == 1) {
                    throw ApiServer.ApiError.fail((m == null ? "该占星师" : m.optString("uname")) + "暂时不能接受提问");
                }
            }
            return new JSONObject().put("status", 1);
        });

        // ----- free question tickets: invite codes, star exchange -----
        server.route("getInviteCode", true, (p, s) -> {
            String code = s.user.optString("inviteCode");
            if (code.isEmpty()) {
                code = Long.toString(Long.parseLong(server.newId()) * 7919 % 2176782336L, 36).toUpperCase(Locale.US);
                s.user.put("inviteCode", code);
                server.table("invite_codes").put(code, new JSONObject().put("code", code).put("userId", s.userId));
            }
            return new JSONObject().put("my_code", code).put("times", s.user.optInt("freeAskNum"))
                    .put("ask_tips", new JSONArray(server.table("ask_tips").values()));
        });
        server.route("setInviteCode", true, (p, s) -> {
            JSONObject code = server.table("invite_codes").get(param(p, "code").toUpperCase(Locale.US));
            if (code == null) {
                throw ApiServer.ApiError.fail("邀请码不存在");
            }
            if (s.userId.equals(code.optString("userId"))) {
                throw ApiServer.ApiError.fail("不能填写自己的邀请码");
            }
            if (!s.user.optString("invitedBy").isEmpty()) {
                throw ApiServer.ApiError.fail("你已经填写过邀请码了");
            }
            JSONObject inviter = server.table("users").get(code.optString("userId"));
            s.user.put("invitedBy", code.optString("userId")).put("freeAskNum", s.user.optInt("freeAskNum") + 1);
            if (inviter != null) {
                inviter.put("freeAskNum", inviter.optInt("freeAskNum") + 1);
            }
            String phone = s.user.optString("phone");
            String shown = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)
                    : s.user.optString("userName");
            server.table("invite_records").put(server.newId(), new JSONObject().put("inviterId", code.optString("userId"))
                    .put("inviteeId", s.userId).put("phone", shown).put("date", now()));
            return new JSONObject().put("status", 1).put("times", s.user.optInt("freeAskNum"));
        });
        server.route("getInviteRecord", true, (p, s) -> {
            JSONArray records = new JSONArray();
            for (JSONObject r : server.table("invite_records").values()) {
                if (s.userId.equals(r.optString("inviterId"))) {
                    records.put(r);
                }
            }
            return new JSONObject().put("records", records);
        });
        Map<String, JSONObject> levels = server.table("star_levels");
        if (levels.isEmpty()) {
            try {
                levels.put("ask1", new JSONObject().put("id", "ask1").put("description", "1张提问券").put("stars", "100").put("count", 1));
                levels.put("ask5", new JSONObject().put("id", "ask5").put("description", "5张提问券").put("stars", "450").put("count", 5));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        server.route("getStarLevel", true, (p, s) -> new JSONObject().put("star", s.user.optLong("ac_xscore"))
                .put("level", s.user.optInt("freeAskNum")).put("goods", new JSONArray(server.table("star_levels").values())));
        server.route("getChangeLevel", true, (p, s) -> {
            JSONObject good = server.table("star_levels").get(param(p, "levelId"));
            if (good == null) {
                throw ApiServer.ApiError.fail("兑换项不存在");
            }
            int stars = Integer.parseInt(good.getString("stars"));
            if (s.user.optLong("ac_xscore") < stars) {
                throw ApiServer.ApiError.fail("小星星不足");
            }
            PaymentsRoutes.addStars(server, s.user, -stars, "exchange", "兑换" + good.optString("description"));
            s.user.put("freeAskNum", s.user.optInt("freeAskNum") + good.optInt("count"));
            return new JSONObject().put("message", "兑换成功").put("star", s.user.optLong("ac_xscore"))
                    .put("level", s.user.optInt("freeAskNum"));
        });
    }

    private static JSONObject examOf(ApiServer server, ApiServer.Session s, JSONObject exam) throws Exception {
        JSONObject row = new JSONObject(exam.toString()).put("isRead", 0)
                .put("isPost", server.table("exam_posts").containsKey(s.userId + "|" + exam.optString("gid")) ? 1 : 0);
        JSONObject answer = server.table("exam_answers").get(s.userId + "|" + exam.optString("eid"));
        if (answer != null) {
            row.put("isRead", 1).put("audio", answer.optString("audio")).put("audioTime", answer.optInt("audioTime"));
        }
        return row;
    }

    /** A reply for a question that may not be posted: status 4 (a word the server refuses), else null. */
    private static JSONObject refuseQuestion(ApiServer server, Map<String, String> p) throws Exception {
        String content = param(p, "content");
        if (content.isEmpty()) {
            throw ApiServer.ApiError.fail("还没有描述你的问题哦~");
        }
        for (String word : server.table("sensitive_words").keySet()) {
            if (content.contains(word)) {
                return new JSONObject().put("status", 4).put("message", "你的提问含有敏感词“" + word + "”,请修改后再发布");
            }
        }
        return null;
    }

    private static JSONObject newThread(ApiServer server, ApiServer.Session s, Map<String, String> p, String type, long reward)
            throws Exception {
        String id = server.newId();
        long now = System.currentTimeMillis();
        JSONObject t = new JSONObject().put("id", id).put("gid", param(p, "category")).put("authorId", s.userId)
                .put("username", s.user.optString("userName")).put("icon", s.user.optString("iconId"))
                .put("text", param(p, "content")).put("dataUrl", param(p, "dataUrl")).put("extraParam", param(p, "extraParam"))
                .put("ask_type", type).put("maxScore", reward).put("score", reward).put("replyCount", 0).put("readCount", 0)
                .put("closed", "0").put("deleted", "0").put("seq", id).put("serverTime", now).put("time", now());
        server.table("responder_threads").put(id, t);
        return t;
    }

    private static void checkAnswer(ApiServer server, ApiServer.Session s, JSONObject t, Map<String, String> p) throws Exception {
        if (Integer.parseInt(param(p, "seconds", "0")) < MIN_SECONDS) {
            throw ApiServer.ApiError.fail("最短需录制" + MIN_SECONDS + "秒");
        }
        if (param(p, "audioKey").isEmpty()) {
            throw ApiServer.ApiError.fail("语音上传失败,请重新录制");
        }
        for (JSONObject r : server.table("responder_replies").values()) {
            if (s.userId.equals(r.optString("authorId")) && t.getString("id").equals(r.optString("tid"))) {
                throw ApiServer.ApiError.fail("你已经回答过这个问题了");
            }
        }
    }

    private static void addReply(ApiServer server, ApiServer.Session s, JSONObject t, Map<String, String> p, long money)
            throws Exception {
        String id = server.newId();
        server.table("responder_replies").put(id, new JSONObject().put("id", id).put("tid", t.getString("id"))
                .put("gid", t.optString("gid")).put("authorId", s.userId).put("username", s.user.optString("userName"))
                .put("icon", s.user.optString("iconId")).put("audioUrl", param(p, "audioKey"))
                .put("audioTime", Integer.parseInt(param(p, "seconds", "0"))).put("money", money).put("evaluate", 0)
                .put("seq", t.optInt("replyCount") + 1).put("serverTime", System.currentTimeMillis()).put("post_type", "audio"));
        t.put("replyCount", t.optInt("replyCount") + 1);
    }

    private static JSONObject thread(ApiServer server, String id) {
        return server.table("responder_threads").get(id);
    }

    private static JSONObject openThread(ApiServer server, String id) throws Exception {
        JSONObject t = thread(server, id);
        if (t == null || "1".equals(t.optString("deleted"))) {
            throw ApiServer.ApiError.fail("该问题已被删除");
        }
        if ("1".equals(t.optString("closed"))) {
            throw ApiServer.ApiError.fail("该问题已关闭");
        }
        return t;
    }

    private static boolean isOpen(JSONObject t) {
        return t != null && !"1".equals(t.optString("closed")) && !"1".equals(t.optString("deleted"));
    }

    /** Whether the user already answered the question or gave it up. */
    private static boolean touched(ApiServer server, String userId, String tid) {
        for (JSONObject c : server.table("responder_claims").values()) {
            if (userId.equals(c.optString("userId")) && tid.equals(c.optString("tid")) && !"open".equals(c.optString("state"))) {
                return true;
            }
        }
        for (JSONObject r : server.table("responder_replies").values()) {
            if (userId.equals(r.optString("authorId")) && tid.equals(r.optString("tid"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject masterSlotOrNull(JSONObject t, String userId) {
        JSONArray masters = t.optJSONArray("masters");
        for (int i = 0; masters != null && i < masters.length(); i++) {
            if (userId.equals(masters.optJSONObject(i).optString("uid"))) {
                return masters.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user's still waiting place among the masters a directional question was put to. */
    private static JSONObject masterSlot(JSONObject t, String userId) throws Exception {
        JSONObject slot = masterSlotOrNull(t, userId);
        if (slot == null) {
            throw ApiServer.ApiError.fail("这个问题不是向你提问的");
        }
        if (!"wait".equals(slot.optString("state"))) {
            throw ApiServer.ApiError.fail("你已经处理过这个问题了");
        }
        return slot;
    }

    private static void closeIfDone(JSONObject t) {
        JSONArray masters = t.optJSONArray("masters");
        for (int i = 0; masters != null && i < masters.length(); i++) {
            if ("wait".equals(masters.optJSONObject(i).optString("state"))) {
                return;
            }
        }
        try {
            t.put("closed", "1");
        } catch (Exception ignored) {
            // a plain string value
        }
    }

    private static JSONObject master(ApiServer server, String uid) {
        for (JSONObject m : server.table("masters").values()) {
            if (uid.equals(m.optString("uid"))) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject post(JSONObject t) throws Exception {
        return new JSONObject().put("id", t.getString("id")).put("title", t.optString("text")).put("text", t.optString("text"))
                .put("serverTime", t.optLong("serverTime")).put("replyCount", t.optInt("replyCount"))
                .put("readCount", t.optInt("readCount"));
    }

    private static int giveUpsToday(JSONObject user) {
        return day(0).equals(user.optString("giveUpDay")) ? user.optInt("giveUps") : 0;
    }

    /** The user's balance in cents. */
    static long cents(JSONObject user) {
        return Math.round(user.optDouble("balance", 0) * 100);
    }

    /** Adds (or with a negative amount takes) cents to the user's balance, with a wallet record. */
    static void pay(ApiServer server, JSONObject user, long cents, String content) throws Exception {
        user.put("balance", (cents(user) + cents) / 100.0);
        PaymentsRoutes.addWalletRecord(server, user.getString("userId"), cents >= 0 ? "income" : "pay", content, cents / 100.0);
    }

    private static JSONObject robotLine(ApiServer server, String userId, String content, int mine) throws Exception {
        String id = server.newId();
        JSONObject line = new JSONObject().put("id", id).put("userId", userId).put("content", content)
                .put("mine", mine).put("stamp", System.currentTimeMillis());
        server.table("robot_lines").put(id, line);
        return line;
    }

    /** Page "page" (from 1) of the rows. */
    static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(param(p, "page", "1")));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    /** The prize picture of a sign-in (PNG, a star for each star won), kept among the files that /img/ serves. */
    private static void prizePicture(ApiServer server, String key, int stars) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x6A5ACD));
        g.fillRect(0, 0, 300, 120);
        g.setColor(new java.awt.Color(0xFFD54F));
        for (int i = 0; i < stars; i++) {
            java.awt.Polygon star = new java.awt.Polygon();
            for (int k = 0; k < 10; k++) {
                double r = k % 2 == 0 ? 30 : 12, a = Math.PI * k / 5 - Math.PI / 2;
                star.addPoint(150 + (2 * i - stars + 1) * 35 + (int) (r * Math.cos(a)), 60 + (int) (r * Math.sin(a)));
            }
            g.fillPolygon(star);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        server.table("files").put(key, new JSONObject().put("key", key).put("fsize", out.size())
                .put("data", java.util.Base64.getEncoder().encodeToString(out.toByteArray())));
    }

    static String param(Map<String, String> p, String name) {
        return param(p, name, "");
    }

    static String param(Map<String, String> p, String name, String fallback) {
        String value = p.get(name);
        return value == null ? fallback : value.trim();
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Seconds until the next day (of day()) starts. */
    static int secondsToTomorrow() {
        long now = System.currentTimeMillis();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(java.util.Calendar.HOUR_OF_DAY, 24);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return (int) Math.max(1, (c.getTimeInMillis() - now + 999) / 1000);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
