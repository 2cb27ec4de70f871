// Stand-in for the app's backend (see ApiServer): birth records ("items", computed with the chart
// engine), chart settings, tarot and dice readings ("asks"), synastry records ("plays"), famous
// people's records ("stars"), share states, friend-circle decoding and the reading texts.
package server;

import astro.engine.ChartEngine;
import astro.engine.AstroTimeUtil;
import astro.engine.ChartTables;
import astro.engine.TrendItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AstroRoutes {

    static final int PAGE_SIZE = 20;

    public static void register(final ApiServer server) {

        // ---------------------------------------------------------------- birth records

        ApiServer.Handler save = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String itemId = p.get("itemId");
                JSONObject item;
                if (itemId == null) {
                    itemId = "tsp" + server.newId();
                    item = new JSONObject().put("itemId", itemId).put("owner", s.userId)
                            .put("createdTime", System.currentTimeMillis());
                } else {
                    item = ownItem(server, s, itemId);
                }
                fillItem(item, p);
                if ("00self".equals(item.optString("relation"))) {
                    for (JSONObject other : server.table("items").values()) {
                        if (s.userId.equals(other.optString("owner")) && "00self".equals(other.optString("relation"))
                                && !itemId.equals(other.optString("itemId"))) {
                            throw ApiServer.ApiError.fail("已经有自己的档案了");
                        }
                    }
                }
                server.table("items").put(itemId, item);
                return new JSONObject(item.toString()).put("item", item);
            }
        };
        server.route("save", true, save);
        server.route("updateitem", true, save);

        server.route("delitem", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject item = ownItem(server, s, p.get("itemId"));
                server.table("items").remove(item.getString("itemId"));
                return null;
            }
        });

        server.route("getAllDoc", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return items(userItems(server, s.userId, null, false));
            }
        });

        server.route("searchDoc", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return items(userItems(server, s.userId, p.get("name") == null ? "" : p.get("name"), true));
            }
        });

        server.route("getSelfItem", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                for (JSONObject item : server.table("items").values()) {
                    if (s.userId.equals(item.optString("owner")) && "00self".equals(item.optString("relation"))) {
                        return new JSONObject().put("item", item);
                    }
                }
                return new JSONObject();
            }
        });

        server.route("getChartItem", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return pair(server, p.get("itemId"), p.get("partnerItemId"));
            }
        });
        // Friend-circle decoding names the user (type "user") by their user id: their own record.
        server.route("getConnectItem3", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String id1 = p.get("itemId1");
                if (server.table("users").containsKey(id1)) {
                    for (JSONObject item : server.table("items").values()) {
                        if (id1.equals(item.optString("owner")) && "00self".equals(item.optString("relation"))) {
                            return pair(server, item.getString("itemId"), p.get("itemId2"));
                        }
                    }
                }
                return pair(server, id1, p.get("itemId2"));
            }
        });
        server.route("getTsp", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return pair(server, p.get("itemId"), null);
            }
        });

        server.route("getStarList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return items(new ArrayList<>(server.table("stars").values()));
            }
        });

        server.route("searchPlace", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String name = p.get("placeName") == null ? "" : p.get("placeName");
                JSONArray list = new JSONArray();
                for (JSONObject place : server.table("places").values()) {
                    if (!name.isEmpty() && place.optString("name").contains(name)) {
                        list.put(place);
                    }
                }
                return new JSONObject().put("listCount", list.length()).put("list", list);
            }
        });

        // ---------------------------------------------------------------- chart settings

        server.route("getOrSaveAstroConfig", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if ("save".equals(p.get("action"))) {
                    new JSONArray(p.get("config"));
                    server.table("astroConfigs").put(s.userId, new JSONObject().put("config", p.get("config")));
                    return null;
                }
                JSONObject saved = server.table("astroConfigs").get(s.userId);
                return new JSONObject().put("astro_config", saved == null ? "" : saved.getString("config"));
            }
        });

        // ---------------------------------------------------------------- tarot and dice

        server.route("saveTarotData", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String id = p.get("id") == null || p.get("id").isEmpty() ? server.newId() : p.get("id");
                server.table("asks").put(id, new JSONObject().put("askid", id).put("owner", s.userId)
                        .put("type", p.get("type")).put("ask", p.get("question") == null ? "" : p.get("question"))
                        .put("dataUrl", p.get("dataUrl")).put("time", System.currentTimeMillis()));
                return new JSONObject().put("askid", id);
            }
        });

        server.route("getAskList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> asks = new ArrayList<>();
                for (JSONObject ask : server.table("asks").values()) {
                    if (ask.optString("type").equals(p.get("type")) && s.userId.equals(ask.optString("owner"))) {
                        asks.add(0, ask);
                    }
                }
                int page = Math.max(1, Integer.parseInt(p.get("page") == null ? "1" : p.get("page")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(asks.size(), page * PAGE_SIZE); i++) {
                    list.put(asks.get(i));
                }
                return new JSONObject().put("list", list);
            }
        });

        server.route("delAskPost", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject ask = server.table("asks").get(p.get("id"));
                if (ask != null && s.userId.equals(ask.optString("owner"))) {
                    server.table("asks").remove(p.get("id"));
                }
                return null;
            }
        });

        server.route("diceDetail", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("section", diceText(p.get("dataUrl")));
            }
        });

        server.route("getCurrentTime", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("time", System.currentTimeMillis());
            }
        });

        // ---------------------------------------------------------------- readings

        server.route("getWeekFortune", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray summary = new JSONArray();
                for (String id : ids(p.get("tags"))) {
                    summary.put(new JSONObject().put("id", id).put("text", tagText(server, id)));
                }
                return new JSONObject().put("summary", summary).put("time", System.currentTimeMillis())
                        .put("report_url", server.baseUrl() + "/p_engine/apph5/report/index.html");
            }
        });

        server.route("getChartExplain", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray data = new JSONArray();
                for (String id : ids(p.get("ids"))) {
                    data.put(new JSONObject().put("id", id).put("text", tagText(server, id)));
                }
                return new JSONObject().put("data", data);
            }
        });

        server.route("getDoubleReport", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject item1 = server.table("items").get(p.get("itemId1"));
                JSONObject item2 = server.table("items").get(p.get("itemId2"));
                if (item1 == null || item2 == null) {
                    throw ApiServer.ApiError.fail("档案不存在");
                }
                JSONArray list = new JSONArray();
                for (TrendItem t : ChartEngine.getInterp(item1.toString(), item2.toString(), 6, 0L)) {
                    list.put(new JSONObject().put("title", t.title).put("text", t.content == null ? "" : t.content)
                            .put("url", server.baseUrl() + t.toUrl()).put("cat", t.type == null ? "" : t.type)
                            .put("locked", "0"));
                }
                return new JSONObject().put("list", list);
            }
        });

        server.route("getReportList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray(server.table("reports").values());
                JSONArray buyList = new JSONArray();
                if (s != null) {
                    for (JSONObject bought : server.table("boughtReports").values()) {
                        if (s.userId.equals(bought.optString("owner"))
                                && bought.optString("itemId").equals(p.get("itemId"))) {
                            buyList.put(bought);
                        }
                    }
                }
                return new JSONObject().put("list", list).put("buyList", buyList);
            }
        });

        server.route("getPsychology", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("list", new JSONArray(server.table("psychology").values()));
            }
        });

        server.route("getReportUrl", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("report_url", server.baseUrl() + "/p_engine/apph5/report/index.html");
            }
        });

        // ---------------------------------------------------------------- share states

        server.route("checkAppShare", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                boolean shared = server.table("appShares").containsKey(s.userId + "|" + p.get("shareKey"));
                return new JSONObject().put("share", shared ? 1 : 0).put("platform", "weixin").put("qr", 0);
            }
        });
        server.route("addAppShare", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                server.table("appShares").put(s.userId + "|" + p.get("shareKey"),
                        new JSONObject().put("time", System.currentTimeMillis()));
                return new JSONObject().put("qr", 0);
            }
        });
        server.route("getShareType", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("platform", "weixin").put("qr", 0);
            }
        });

        // ---------------------------------------------------------------- synastry

        server.route("getShareInfo", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String userId = s == null ? "" : s.userId;
                return new JSONObject().put("title", "来测测我们的缘分").put("content", "填写你的出生信息，和我合盘看看")
                        .put("img_url", server.baseUrl() + "/img/cecelogo-200.png")
                        .put("h5_url", server.baseUrl() + "/p_engine/apph5/adddoc/index.html?userId=" + userId);
            }
        });

        server.route("savePlayItem", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject item1 = server.table("items").get(p.get("itemId1"));
                JSONObject item2 = server.table("items").get(p.get("itemId2"));
                if (item1 == null) item1 = server.table("stars").get(p.get("itemId1"));
                if (item2 == null) item2 = server.table("stars").get(p.get("itemId2"));
                if (item1 == null || item2 == null) {
                    throw ApiServer.ApiError.fail("档案不存在");
                }
                String recordId = s.userId + "|" + p.get("itemId1") + "|" + p.get("itemId2");
                server.table("plays").remove(recordId);
                server.table("plays").put(recordId, new JSONObject().put("recordId", recordId).put("owner", s.userId)
                        .put("itemId1", p.get("itemId1")).put("itemId2", p.get("itemId2"))
                        .put("name1", item1.optString("name")).put("name2", item2.optString("name"))
                        .put("totalScore", Integer.parseInt(p.get("totalScore"))).put("time", System.currentTimeMillis()));
                return new JSONObject().put("recordId", recordId);
            }
        });

        server.route("getPlayList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> plays = new ArrayList<>();
                for (JSONObject play : server.table("plays").values()) {
                    if (s.userId.equals(play.optString("owner"))) {
                        plays.add(0, play);
                    }
                }
                int page = Math.max(0, Integer.parseInt(p.get("page") == null ? "0" : p.get("page")));
                JSONArray list = new JSONArray();
                for (int i = page * PAGE_SIZE; i < Math.min(plays.size(), (page + 1) * PAGE_SIZE); i++) {
                    list.put(plays.get(i));
                }
                return new JSONObject().put("list", list);
            }
        });

        server.route("deletePlayItem", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject play = server.table("plays").get(p.get("recordId"));
                if (play != null && s.userId.equals(play.optString("owner"))) {
                    server.table("plays").remove(p.get("recordId"));
                }
                return null;
            }
        });

        server.route("getScoreItem", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject play = server.table("plays").get(p.get("recordId"));
                if (play == null) {
                    throw ApiServer.ApiError.fail("合盘记录不存在");
                }
                JSONArray list = new JSONArray();
                for (String key : new String[]{"itemId1", "itemId2"}) {
                    JSONObject item = server.table("items").get(play.getString(key));
                    if (item == null) item = server.table("stars").get(play.getString(key));
                    if (item == null) {
                        throw ApiServer.ApiError.fail("档案已删除");
                    }
                    list.put(item);
                }
                return new JSONObject().put("list", list);
            }
        });

        // ---------------------------------------------------------------- friend-circle decoding

        // The page getDecrypt and getShareInfo share (?userId=): a friend's birth data, saved as a
        // "wtsp" record of that user, which getDecrypt then scores.
        server.page("/p_engine/apph5/adddoc/", new ApiServer.PageHandler() {
            @Override
            public ApiServer.Page handle(String method, String path, Map<String, String> query, String contentType, byte[] body)
                    throws Exception {
                String userId = query.get("userId") == null ? "" : query.get("userId");
                JSONObject user = server.table("users").get(userId);
                if (user == null) {
                    return null;
                }
                String note = "";
                if ("POST".equals(method)) {
                    Map<String, String> fields = ApiServer.parseForm(new String(body, java.nio.charset.StandardCharsets.UTF_8));
                    fields.put("relation", "05friend");
                    try {
                        addItem(server, userId, "wtsp" + server.newId(), fields);
                        return ApiServer.Page.html("测测", "<p>已发送给" + ApiServer.Page.escape(user.optString("userName")) + "</p>");
                    } catch (ApiServer.ApiError | NumberFormatException e) {
                        note = "<p>请填写名字和完整的出生时间</p>";
                    }
                }
                StringBuilder form = new StringBuilder("<h3>").append(ApiServer.Page.escape(user.optString("userName"))).append("想和你合盘</h3>").append(note)
                        .append("<form method=\"post\" action=\"index.html?userId=").append(java.net.URLEncoder.encode(userId, "UTF-8")).append("\">")
                        .append("<p>名字 <input name=\"name\"></p><p>性别 <select name=\"sex\"><option value=\"f\">女</option>")
                        .append("<option value=\"m\">男</option></select></p>");
                String[][] inputs = {{"year", "年"}, {"month", "月"}, {"day", "日"}, {"hour", "时"}, {"minute", "分"},
                        {"birthPlace", "出生地"}, {"x", "经度"}, {"y", "纬度"}};
                for (String[] input : inputs) {
                    form.append("<p>").append(input[1]).append(" <input name=\"").append(input[0]).append("\"></p>");
                }
                return ApiServer.Page.html("来测测我们的缘分", form.append("<p><button type=\"submit\">提交</button></p></form>").toString());
            }
        });

        server.route("getDecrypt", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject self = null;
                List<JSONObject> friends = new ArrayList<>();
                for (JSONObject item : server.table("items").values()) {
                    if (!s.userId.equals(item.optString("owner"))) continue;
                    if ("00self".equals(item.optString("relation"))) self = item;
                    else if (item.optString("itemId").startsWith("wtsp")) friends.add(item);
                }
                JSONArray sort = new JSONArray();
                if (self != null) {
                    List<JSONObject> rows = new ArrayList<>();
                    for (JSONObject friend : friends) {
                        JSONObject score = new JSONObject(ChartEngine.getScore(self.toString(), friend.toString(), null));
                        rows.add(new JSONObject().put("id", friend.getString("itemId")).put("name", friend.optString("name"))
                                .put("icon", friend.optString("iconUrl")).put("sex", friend.optString("sex"))
                                .put("score", String.valueOf(score.optInt("totalScore")))
                                .put("mark", score.optJSONArray("list") == null ? "" : score.getJSONArray("list").getJSONObject(0).optString("content")));
                    }
                    java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return Integer.parseInt(b.optString("score")) - Integer.parseInt(a.optString("score"));
                        }
                    });
                    for (JSONObject row : rows) sort.put(row);
                }
                return new JSONObject().put("username", s.user.optString("userName")).put("usericon", s.user.optString("iconId"))
                        .put("share_url", server.baseUrl() + "/p_engine/apph5/adddoc/index.html?userId=" + s.userId)
                        .put("share_title", "来测测你的星盘").put("share_text", "填写你的出生信息，看看我们的缘分")
                        .put("sort", sort);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Stores a birth record of the owner from the fields of a "save" request (a new itemId when
     * itemId is null); tests add records this way. Returns the stored record.
     */
    public static JSONObject addItem(ApiServer server, String owner, String itemId, Map<String, String> fields)
            throws Exception {
        JSONObject item = new JSONObject().put("itemId", itemId == null ? "tsp" + server.newId() : itemId)
                .put("owner", owner).put("createdTime", System.currentTimeMillis());
        fillItem(item, fields);
        server.table("items").put(item.getString("itemId"), item);
        return item;
    }

    /** The record of the user with that id, else a refusal. */
    static JSONObject ownItem(ApiServer server, ApiServer.Session s, String itemId) throws Exception {
        JSONObject item = itemId == null ? null : server.table("items").get(itemId);
        if (item == null || !s.userId.equals(item.optString("owner"))) {
            throw ApiServer.ApiError.fail("档案不存在");
        }
        return item;
    }

    /**
     * Sets the record's fields from a save / updateitem request and computes its astrocmd
     * (" -qb month day year hh:mm ST|DT zone x y") and its sun, moon and ascendant with the engine.
     */
    static void fillItem(JSONObject item, Map<String, String> p) throws Exception {
        String[] keys = {"name", "sex", "relation", "permission"};
        for (String key : keys) {
            if (p.get(key) != null) item.put(key, p.get(key));
        }
        if (p.get("appInfo") != null) item.put("itemAppInfo", p.get("appInfo"));
        if (p.get("birthPlace") != null) item.put("place", p.get("birthPlace"));
        if (p.get("cityName") != null) item.put("cplace", p.get("cityName"));
        if (item.optString("name").isEmpty()) {
            throw ApiServer.ApiError.fail("请填写名字");
        }
        int year = Integer.parseInt(p.get("year")), month = Integer.parseInt(p.get("month"));
        int day = Integer.parseInt(p.get("day")), hour = Integer.parseInt(p.get("hour"));
        int minute = Integer.parseInt(p.get("minute"));
        String x = place(p.get("x"), true), y = place(p.get("y"), false);
        String cx = p.get("chartX") == null || p.get("chartX").isEmpty() ? x : place(p.get("chartX"), true);
        String cy = p.get("chartY") == null || p.get("chartY").isEmpty() ? y : place(p.get("chartY"), false);
        String zone = p.get("timezoneId") == null || p.get("timezoneId").isEmpty() ? "-8" : p.get("timezoneId");
        boolean dt = "true".equals(p.get("daylightTime"));
        item.put("year", year).put("x", x).put("y", y).put("cx", cx).put("cy", cy)
                .put("astrocmd", " -qb " + month + " " + day + " " + year + " "
                        + String.format(Locale.US, "%02d:%02d", hour, minute) + " " + (dt ? "DT" : "ST") + " " + zone
                        + " " + x + " " + y)
                .put("actionTime", System.currentTimeMillis());
        String computed = ChartEngine.createItem(item.toString());
        if (computed != null) {
            JSONObject c = new JSONObject(computed);
            item.put("sun", c.optString("sun")).put("moon", c.optString("moon")).put("h1", c.optString("h1"));
            if (!item.optString("iconUrl").startsWith("http")) item.put("iconUrl", c.optString("iconUrl"));
        }
    }

    /** A decimal place ("116.38") in the engine's form ("116E23"); other forms are kept. */
    static String place(String value, boolean longitude) {
        if (value == null || value.isEmpty()) {
            return longitude ? "116E23" : "39N54";
        }
        try {
            double d = Double.parseDouble(value);
            return longitude ? AstroTimeUtil.d2x(d) : AstroTimeUtil.d2y(d);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** The user's records other than their own; with a name, only those whose name contains it. */
    static List<JSONObject> userItems(ApiServer server, String userId, String name, boolean withSelf) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : server.table("items").values()) {
            if (userId.equals(item.optString("owner")) && (withSelf || !"00self".equals(item.optString("relation")))
                    && (name == null || item.optString("name").contains(name))) {
                list.add(item);
            }
        }
        return list;
    }

    static JSONObject items(List<JSONObject> list) throws Exception {
        return new JSONObject().put("isItem", list.isEmpty() ? "false" : "true").put("item", new JSONArray(list));
    }

    /** {item, item2} of two record ids (a user's record or a famous person's); refused when the first is unknown. */
    static JSONObject pair(ApiServer server, String id1, String id2) throws Exception {
        JSONObject reply = new JSONObject();
        JSONObject item = find(server, id1);
        if (item == null) {
            throw ApiServer.ApiError.fail("档案不存在");
        }
        reply.put("item", item);
        JSONObject item2 = find(server, id2);
        if (item2 != null) {
            reply.put("item2", item2);
        }
        return reply;
    }

    static JSONObject find(ApiServer server, String id) {
        if (id == null) return null;
        JSONObject item = server.table("items").get(id);
        return item != null ? item : server.table("stars").get(id);
    }

    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text != null) {
            for (String id : text.split("[|/,]")) {
                if (!id.trim().isEmpty()) ids.add(id.trim());
            }
        }
        return ids;
    }

    private static final int[] ANGLES = {0, 30, 45, 60, 72, 90, 120, 135, 144, 150, 180};
    private static final String[] ASPECTS = {"合相", "十二分相", "八分相", "六分相", "五分相", "四分相", "三分相",
            "补八分相", "倍五分相", "梅花相", "对分相"};

    /**
     * The reading text of a tag id: a text stored in "tagTexts", else for an aspect id
     * (p1*100000 + angle*100 + p2, see the engine's TagUtil) a text naming the two bodies and the
     * aspect; "" for another id without a stored text.
     */
    static String tagText(ApiServer server, String id) {
        JSONObject stored = server.table("tagTexts").get(id);
        if (stored != null) {
            return stored.optString("text");
        }
        try {
            long n = Long.parseLong(id);
            int p1 = (int) (n / 100000), angle = (int) (n / 100 % 1000), p2 = (int) (n % 100);
            String b1 = body(p1), b2 = body(p2);
            for (int k = 0; k < ANGLES.length; k++) {
                if (ANGLES[k] == angle && b1 != null && b2 != null) {
                    String nature = angle == 0 || angle == 60 || angle == 120 ? "和谐顺畅" : angle == 90 || angle == 180 ? "紧张需要调和" : "微妙";
                    return b1 + "与" + b2 + "形成" + ASPECTS[k] + "，这段时间两者的能量" + nature + "。";
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }

    private static String body(int number) {
        if (number < 1 || number > ChartTables.planetCodes.length) return null;
        return ChartTables.planetTitles.get(ChartTables.planetCodes[number - 1]);
    }

    /** The reading of an astro-dice throw "planet:P|S|H" or "P|S|H" (numbers from 1). */
    static String diceText(String dataUrl) {
        String[] signs = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
        String[] planets = {"太阳", "月亮", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星", "冥王星", "北交点", "南交点"};
        String[] houses = {"自我", "财富", "沟通", "家庭", "恋爱", "工作", "伴侣", "共享", "远行", "事业", "朋友", "潜意识"};
        try {
            String data = dataUrl.substring(dataUrl.indexOf(':') + 1);
            String[] parts = data.split("[|xX]");
            int planet = Integer.parseInt(parts[0].trim()), sign = Integer.parseInt(parts[1].trim());
            int house = Integer.parseInt(parts[2].trim());
            return planets[planet - 1] + "落在" + signs[sign - 1] + "、第" + house + "宫：" + planets[planet - 1]
                    + "的力量将以" + signs[sign - 1] + "的方式出现在" + houses[house - 1] + "的领域。";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
