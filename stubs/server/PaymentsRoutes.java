// Stand-in for the app's backend (see ApiServer): the wallet and purchases of the payments part.
// On the user's row: "balance" (yuan, shared with the live part's gifts), "balance_frozen", stars
// "ac_xscore", "diamond", "golds", "vip_time" (ms) with "ac_vip_limited", the withdrawal account
// "withdrawAccount", and the profit that other services credit: "profit_today", "profit_total"
// (yuan) and "ticket". Tables: "goods" (the shop's catalog), "payOrders" (orders made for the pay
// SDK or as Ping++ charges; created unpaid, only markPaid - the pay server's word, a test's own call
// here - pays them),
// "walletRecords", "starRecords", "starTaskClaims".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaymentsRoutes {

    static final long DAY_MS = 24 * 3600 * 1000L;
    /** Ways to earn stars: type, tip, stars, steps, and the user field whose being set means done. */
    static final String[][] STAR_TASKS = {
            {"mobile", "绑定手机号", "10", "进入账号管理|绑定手机号", "phone"},
            {"email", "绑定邮箱", "10", "进入账号管理|绑定邮箱并激活", "email"},
            {"weixin", "绑定微信", "10", "进入账号管理|绑定微信", "weixin"},
            {"weibo", "绑定微博", "10", "进入账号管理|绑定微博", "weibo"},
    };

    public static void register(final ApiServer server) {
        Map<String, JSONObject> goods = server.table("goods");
        if (goods.isEmpty()) {
            // what a goods gives: stars ("star"), diamonds ("count") or VIP days ("days")
            goods(server, "star", "star_60", "60颗小星星", 600, 600, "star", 60);
            goods(server, "star", "star_300", "300颗小星星", 3000, 2800, "star", 300);
            goods(server, "diamond", "diamond_60", "60钻石", 600, 600, "count", 60);
            goods(server, "diamond", "diamond_300", "300钻石", 3000, 3000, "count", 300);
            goods(server, "vip", "vip1m", "1个月会员", 3000, 1800, "days", 30);
            goods(server, "vip", "vip3m", "3个月会员", 9000, 4800, "days", 90);
            goods(server, "vip", "vip12m", "12个月会员", 36000, 16800, "days", 365);
        }

        // ----- wallet -----
        server.route("getAmount", true, (p, s) -> {
            double usable = s.user.optDouble("balance", 0);
            double frozen = s.user.optDouble("balance_frozen", 0);
            return new JSONObject().put("amount", cents(usable + frozen)).put("amount_disable", cents(frozen))
                    .put("amount_usable", cents(usable));
        });
        // Newest first, 10 a page from page 1.
        server.route("getRechargeRecord", true, (p, s) -> {
            JSONArray record = new JSONArray();
            for (JSONObject r : page(mine(server, "walletRecords", s.userId, null), intParam(p, "page") - 1, 10)) {
                record.put(new JSONObject().put("money", r.getString("money")).put("type", r.getString("type"))
                        .put("time", time(r.getLong("time"))).put("content", r.getString("content"))
                        .put("amount", r.getString("amount")));
            }
            return new JSONObject().put("status", 1).put("record", record);
        });
        // The same records as bills; page/time -1 is the first page, the reply gives the next cursor.
        server.route("getAccountList", true, (p, s) -> {
            int page = Math.max(0, intParam(p, "page"));
            JSONArray list = new JSONArray();
            long last = 0;
            for (JSONObject r : page(mine(server, "walletRecords", s.userId, null), page, 10)) {
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(r.getLong("time")));
                last = r.getLong("time") / 1000;
                list.put(new JSONObject().put("year", day.substring(0, 4)).put("month", day.substring(5, 7))
                        .put("date", day).put("status", "已完成").put("profit", r.getString("money"))
                        .put("realProfit", r.getString("money")).put("bill", r.getString("content")).put("time", last));
            }
            return new JSONObject().put("page", page + 1).put("time", last).put("list", list);
        });
        // 1: account bound; 2: certified (real name) but no account yet; 3: not certified.
        server.route("getUserAlipay", true, (p, s) -> {
            JSONObject cert = server.table("certifications").get(s.userId);
            if (!s.user.optString("withdrawAccount").isEmpty()) {
                return new JSONObject().put("status", 1).put("aliPayAccount", s.user.getString("withdrawAccount"));
            }
            if (cert != null) {
                return new JSONObject().put("status", 2).put("realName", cert.optString("realName"));
            }
            return new JSONObject().put("status", 3);
        });
        server.route("saveUserAlipay", true, (p, s) -> {
            String account = param(p, "account");
            if (server.table("certifications").get(s.userId) == null) {
                throw ApiServer.ApiError.fail("需实名认证后才能绑定");
            }
            if (account.isEmpty()) {
                throw ApiServer.ApiError.fail("请输入银行卡账号");
            }
            s.user.put("withdrawAccount", account);
            return new JSONObject().put("status", 1);
        });

        // ----- orders for the pay SDK -----
        // A recharge takes any whole amount of cents from 1 yuan; goods must be asked at their price.
        server.route("createMeizuOrder", true, (p, s) -> {
            String goodsType = param(p, "goodsType");
            long amount = longParam(p, "amount");
            if ("recharge_andr".equals(goodsType)) {
                if (amount < 100) {
                    throw ApiServer.ApiError.fail("最少充值1元");
                }
            } else {
                JSONObject item = goodsByType(server, goodsType);
                if (item == null || item.getLong("pay") != amount) {
                    throw ApiServer.ApiError.fail("商品价格有误");
                }
            }
            JSONObject order = newOrder(server, s, goodsType, amount, param(p, "subject"));
            String orderId = order.getString("orderId");
            String prepay = new JSONObject().put("trade_no", orderId).put("total_fee", amount)
                    .put("subject", order.getString("subject")).toString();
            return new JSONObject().put("orderId", orderId).put("order", prepay);
        });
        server.route("getMeizuOrder", true, (p, s) -> {
            JSONObject order = server.table("payOrders").get(param(p, "orderId"));
            if (order == null || !s.userId.equals(order.getString("userId"))) {
                throw ApiServer.ApiError.fail("订单不存在");
            }
            return new JSONObject().put("status", order.getString("status"));
        });

        // ----- Ping++ charges: the same unpaid orders, at the catalog's price (a recharge from 1 yuan) -----
        server.route("getPingCharge", true, (p, s) -> {
            String goodsType = param(p, "goodsType");
            JSONObject item = goodsByType(server, goodsType);
            long amount = item != null ? item.getLong("pay") : longParam(p, "amount");
            if (item == null && !"recharge_andr".equals(goodsType)) {
                throw ApiServer.ApiError.fail("商品不存在");
            }
            if (item == null && amount < 100) {
                throw ApiServer.ApiError.fail("最少充值1元");
            }
            return charge(newOrder(server, s, goodsType, amount, item == null ? "余额充值" : item.getString("info")),
                    param(p, "channel"));
        });
        server.route("getLessonCharge", true, (p, s) ->
                lessonCharge(server, s, new JSONArray().put(param(p, "lessonId")), param(p, "channel")));
        // json: the web page's order, {"ids":[course ids], ...}; its "total" is not trusted.
        server.route("getWebBuyCharge", true, (p, s) ->
                lessonCharge(server, s, new JSONObject(param(p, "json")).getJSONArray("ids"), param(p, "channel")));

        // ----- shop and holdings -----
        server.route("getGoodsList", false, (p, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject item : server.table("goods").values()) {
                if (item.getString("category").equals(param(p, "type"))) {
                    list.put(item);
                }
            }
            return new JSONObject().put("goods", list);
        });
        server.route("getUserRes", true, (p, s) -> new JSONObject().put("diamond", s.user.optInt("diamond")));
        server.route("getGoldList", true, (p, s) -> new JSONObject().put("golds", s.user.optInt("golds")));
        server.route("checkVip", true, (p, s) -> {
            long vipTime = s.user.optLong("vip_time");
            s.user.put("ac_vip_limited", vipTime > System.currentTimeMillis() ? 1 : 0);
            return new JSONObject().put("vip_limited", s.user.getInt("ac_vip_limited")).put("vip_time", vipTime);
        });

        // ----- stars -----
        // The tasks with the user's progress (get 0: done and not claimed yet). Golds left from
        // before the gold shop closed turn into stars (1:10) here, with a notice (is_alert 0).
        server.route("getStartActivityList", true, (p, s) -> {
            JSONObject reply = new JSONObject().put("is_alert", 1);
            int golds = s.user.optInt("golds");
            if (golds > 0) {
                s.user.put("golds", 0);
                addStars(server, s.user, golds * 10, "gold", "金币转化");
                reply.put("is_alert", 0).put("alert_txt", "您的" + golds + "金币已转化为" + golds * 10 + "小星星");
            }
            JSONArray list = new JSONArray();
            for (String[] task : STAR_TASKS) {
                int num = s.user.optString(task[4]).isEmpty() ? 0 : 1;
                boolean claimed = server.table("starTaskClaims").containsKey(s.userId + ":" + task[0]);
                list.put(new JSONObject().put("type", task[0]).put("tip", task[1]).put("star", Integer.parseInt(task[2]))
                        .put("step", task[3]).put("addition", "完成后领取" + task[2] + "颗小星星").put("total", 1)
                        .put("num", num).put("get", num == 1 && !claimed ? 0 : 1));
            }
            return reply.put("list", list);
        });
        // Claims a done task's stars once; the stars are the task's own, not the asked number.
        server.route("getOLdMyStart", true, (p, s) -> {
            String type = param(p, "taskType");
            for (String[] task : STAR_TASKS) {
                if (task[0].equals(type)) {
                    if (s.user.optString(task[4]).isEmpty()) {
                        throw ApiServer.ApiError.fail("任务还未完成");
                    }
                    if (server.table("starTaskClaims").containsKey(s.userId + ":" + type)) {
                        throw ApiServer.ApiError.fail("奖励已领取");
                    }
                    server.table("starTaskClaims").put(s.userId + ":" + type, new JSONObject().put("time", System.currentTimeMillis()));
                    addStars(server, s.user, Integer.parseInt(task[2]), type, task[1]);
                    return new JSONObject().put("status", 1).put("ac_xscore", s.user.optLong("ac_xscore"));
                }
            }
            throw ApiServer.ApiError.fail("任务不存在");
        });
        // Newest first, 20 a page from page 0.
        server.route("starCostRecord", true, (p, s) -> {
            JSONArray record = new JSONArray();
            for (JSONObject r : page(mine(server, "starRecords", s.userId, null), intParam(p, "page"), 20)) {
                record.put(new JSONObject().put("money", r.getString("money")).put("type", r.getString("type"))
                        .put("time", time(r.getLong("time"))).put("content", r.getString("content")));
            }
            return new JSONObject().put("status", 1).put("record", record);
        });

        // ----- profit and withdrawal to WeChat -----
        server.route("getProfit", true, (p, s) -> new JSONObject().put("ticket", s.user.optString("ticket"))
                .put("money", new JSONObject().put("today", s.user.optDouble("profit_today", 0))
                        .put("total", s.user.optDouble("profit_total", 0)))
                .put("isBindWx", s.user.optString("weixin").isEmpty() ? -1 : 1)
                .put("isBindPhone", s.user.optString("phone").isEmpty() ? -1 : 1)
                .put("wxname", s.user.optString("userName"))
                .put("isNumbers", withdrawnToday(server, s.userId) ? 0 : 1));
        // One withdrawal a day, from 1 yuan up to today's profit, to a bound WeChat; money in cents.
        server.route("sendRedEnvelope", true, (p, s) -> {
            double yuan = Math.floor(Double.parseDouble(param(p, "money", "0"))) / 100;
            double today = s.user.optDouble("profit_today", 0);
            if (s.user.optString("phone").isEmpty() || s.user.optString("weixin").isEmpty()) {
                throw ApiServer.ApiError.fail("请先绑定手机和微信");
            }
            if (withdrawnToday(server, s.userId)) {
                throw ApiServer.ApiError.fail("今天已经提现过了，明天再来吧");
            }
            if (yuan < 1 || yuan > today) {
                throw ApiServer.ApiError.fail("提现金额需在1元到今日收益之间");
            }
            s.user.put("profit_today", Math.round((today - yuan) * 100) / 100.0);
            addWalletRecord(server, s.userId, "withdraw", "提现到微信", -yuan);
            return new JSONObject().put("redStatus", "1").put("money", yuan);
        });
        server.route("getRedEnvelope", true, (p, s) -> {
            JSONArray list = new JSONArray();
            long total = 0;
            for (JSONObject r : mine(server, "walletRecords", s.userId, "withdraw")) {
                list.put(new JSONObject().put("amount", r.getString("amount")).put("updatedTime", time(r.getLong("time"))));
                total -= cents(r.getDouble("yuan")); // withdrawals are stored negative
            }
            return new JSONObject().put("list", list).put("total", String.valueOf(total));
        });
    }

    /**
     * The pay server's notice that an order was paid (a test's own call: no stand-in pays). Gives
     * the goods once: a recharge to the balance, stars, diamonds, VIP time or lessons. False if the
     * order is unknown or was paid already.
     */
    public static boolean markPaid(ApiServer server, String orderId) throws Exception {
        synchronized (server) {
            JSONObject order = server.table("payOrders").get(orderId);
            if (order == null || "paid".equals(order.getString("status"))) {
                return false;
            }
            order.put("status", "paid");
            JSONObject user = server.table("users").get(order.getString("userId"));
            long amount = order.getLong("amount");
            JSONObject item = goodsByType(server, order.getString("goodsType"));
            JSONArray lessons = order.optJSONArray("lessonIds");
            if (lessons != null) {
                for (int i = 0; i < lessons.length(); i++) {
                    LessonsRoutes.markBought(server, user.getString("userId"), lessons.getString(i));
                }
            } else if (item == null) {
                user.put("balance", Math.round(user.optDouble("balance", 0) * 100 + amount) / 100.0);
                addWalletRecord(server, user.getString("userId"), "recharge", "余额充值", amount / 100.0);
            } else if ("star".equals(item.getString("category"))) {
                addStars(server, user, item.getInt("star"), "buy", "购买小星星");
            } else if ("diamond".equals(item.getString("category"))) {
                user.put("diamond", user.optInt("diamond") + item.getInt("count"));
            } else if ("vip".equals(item.getString("category"))) {
                long from = Math.max(System.currentTimeMillis(), user.optLong("vip_time"));
                user.put("vip_time", from + item.getInt("days") * DAY_MS).put("ac_vip_limited", 1);
            }
            return true;
        }
    }

    private static JSONObject newOrder(ApiServer server, ApiServer.Session s, String goodsType, long amount,
                                       String subject) throws Exception {
        String orderId = server.newId();
        JSONObject order = new JSONObject().put("orderId", orderId).put("userId", s.userId)
                .put("goodsType", goodsType).put("amount", amount).put("subject", subject)
                .put("status", "unpaid").put("time", System.currentTimeMillis());
        server.table("payOrders").put(orderId, order);
        return order;
    }

    /** An order of lessons (courses or recorded lessons) at their prices in yuan; free ones can't be bought. */
    private static JSONObject lessonCharge(ApiServer server, ApiServer.Session s, JSONArray ids, String channel)
            throws Exception {
        long amount = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject course = server.table("lessonCourses").get(ids.getString(i));
            JSONObject recorded = server.table("recordedLessons").get(ids.getString(i));
            String price = course != null ? course.optString("price") : recorded != null ? recorded.optString("money") : "";
            if (!price.matches("\\d+(\\.\\d+)?")) {
                throw ApiServer.ApiError.fail("课程不可购买");
            }
            amount += Math.round(Double.parseDouble(price) * 100);
        }
        if (amount <= 0) {
            throw ApiServer.ApiError.fail("课程不可购买");
        }
        return charge(newOrder(server, s, "lesson", amount, "购买课程").put("lessonIds", ids), channel);
    }

    /** The order as a Ping++ charge: {"charge": {id, order_no, amount (cents), channel, subject, paid}}. */
    private static JSONObject charge(JSONObject order, String channel) throws Exception {
        // A charge from the public Ping++ service also carries fields such as currency, livemode,
        // created and the credential that its client SDK needs in order to start a payment. This
        // stub's charge has none of these fields, and it always reports paid as false.
        return new JSONObject().put("charge", new JSONObject().put("id", "ch_" + order.getString("orderId"))
                .put("object", "charge").put("order_no", order.getString("orderId"))
                .put("amount", order.getLong("amount")).put("channel", channel)
                .put("subject", order.getString("subject")).put("paid", false));
    }

    private static void goods(ApiServer server, String category, String type, String info, long originPay, long pay,
                              String gives, int amount) {
        String id = server.newId();
        try {
            server.table("goods").put(id, new JSONObject().put("id", id).put("category", category).put("type", type)
                    .put("info", info).put("detail", info).put("origin_pay", originPay).put("pay", pay).put(gives, amount)
                    .put("color", 0).put("show", 1).put("createdTime", "2020-01-01"));
        } catch (JSONException e) {
            throw new IllegalStateException(e); // plain names and numbers: never thrown
        }
    }

    private static JSONObject goodsByType(ApiServer server, String type) throws Exception {
        for (JSONObject item : server.table("goods").values()) {
            if (item.getString("type").equals(type)) {
                return item;
            }
        }
        return null;
    }

    static void addStars(ApiServer server, JSONObject user, int stars, String type, String content) throws Exception {
        user.put("ac_xscore", user.optLong("ac_xscore") + stars);
        server.table("starRecords").put(server.newId(), new JSONObject().put("userId", user.getString("userId"))
                .put("type", type).put("content", content).put("money", (stars >= 0 ? "+" : "") + stars)
                .put("time", System.currentTimeMillis()));
    }

    static void addWalletRecord(ApiServer server, String userId, String type, String content, double yuan) throws Exception {
        server.table("walletRecords").put(server.newId(), new JSONObject().put("userId", userId).put("type", type)
                .put("content", content).put("yuan", yuan).put("amount", String.format(Locale.US, "%.2f", Math.abs(yuan)))
                .put("money", String.format(Locale.US, "%+.2f", yuan)).put("time", System.currentTimeMillis()));
    }

    private static boolean withdrawnToday(ApiServer server, String userId) throws Exception {
        String today = time(System.currentTimeMillis()).substring(0, 10);
        for (JSONObject r : mine(server, "walletRecords", userId, "withdraw")) {
            if (time(r.getLong("time")).startsWith(today)) {
                return true;
            }
        }
        return false;
    }

    /** The user's rows of the table (of the type, if given), newest first. */
    private static List<JSONObject> mine(ApiServer server, String table, String userId, String type) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : server.table(table).values()) {
            if (userId.equals(r.getString("userId")) && (type == null || type.equals(r.getString("type")))) {
                rows.add(0, r);
            }
        }
        return rows;
    }

    private static List<JSONObject> page(List<JSONObject> rows, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    private static String param(Map<String, String> p, String name) {
        return param(p, name, "");
    }

    private static String param(Map<String, String> p, String name, String fallback) {
        String value = p.get(name);
        return value == null ? fallback : value.trim();
    }

    private static int intParam(Map<String, String> p, String name) {
        return (int) longParam(p, name);
    }

    private static long longParam(Map<String, String> p, String name) {
        try {
            return Long.parseLong(param(p, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
