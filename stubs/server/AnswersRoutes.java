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
                if (!today.equals(sign.optString("last"))) {
                    state = 1;
                    int days = day(-1).equals(sign.optString("last")) ? sign.optInt("days") % 7 + 1 : 1;
                    int stars = basic + vip + (days == 7 ? 2 : 0);
                    sign.put("days", days).put("total_days", sign.optInt("total_days") + 1).put("last", today);
                    s.user.put("ac_xscore", s.user.optLong("ac_xscore") + stars);
                    String id = server.newId();
                    server.table("sign_records").put(id, new JSONObject().put("id", id).put("userId", s.userId)
                            .put("Content", "签到获得" + stars + "颗星星").put("time", now()).put("signType", 1));
                }
                return new JSONObject().put("state", state).put("days", sign.optInt("days"))
                        .put("total_days", sign.optInt("total_days")).put("star", String.valueOf(s.user.optLong("ac_xscore")))
                        .put("basic_star", basic).put("vip_star", vip);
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
                String id = server.newId();
                boolean hidden = "1".equals(param(p, "hiddenName"));
                server.table("wishes").put(id, new JSONObject().put("id", id).put("authorId", s.userId)
                        .put("username", hidden ? "匿名" : s.user.optString("userName")).put("icon", s.user.optString("iconId"))
                        .put("text", content).put("time", now()).put("stamp", System.currentTimeMillis())
                        .put("replyCount", 0).put("star", 0).put("viewType", param(p, "viewType"))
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
        server.route("getExamList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject e : server.table("exams").values()) {
                    if (param(p, "gid").equals(e.optString("gid"))) {
                        list.put(e);
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("getExamDetail", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject exam = server.table("exams").get(param(p, "eid"));
                if (exam == null) {
                    throw ApiServer.ApiError.fail("题目不存在");
                }
                return new JSONObject().put("item", exam);
            }
        });
        server.route("postExamCheck", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                for (JSONObject e : server.table("exams").values()) {
                    if (param(p, "gid").equals(e.optString("gid")) && e.optInt("isRead") != 1) {
                        throw ApiServer.ApiError.fail("还有题目没有回答");
                    }
                }
                for (JSONObject e : server.table("exams").values()) {
                    if (param(p, "gid").equals(e.optString("gid"))) {
                        e.put("isPost", 1);
                    }
                }
                return new JSONObject().put("message", "已提交审核");
            }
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

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
