// Stand-in for the app's backend (see ApiServer): finding people (by nickname or id, recent
// posters, same birthday and same signs from the users' own birth records in "items", nearby from
// the locations users sent) and the pet home (the users' pets in "pets", the backpack's fruit count
// "petFood" on the user row, the collectable foods in "pet_foods" and who collected which today).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FindPetRoutes {

    static final int PAGE_SIZE = 20;
    static final int NUM_EVERY_FEED = 2;
    static final int MAX_COUNT_FEED = 10;
    static final int MAX_STARS = 4;

    public static void register(final ApiServer server) {
        // ----- find people -----
        server.route("searchPeople", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String key = param(p, "keyword").toLowerCase(Locale.ROOT);
                if (key.isEmpty()) {
                    throw ApiServer.ApiError.fail("请输入具体内容");
                }
                JSONArray list = new JSONArray();
                for (JSONObject u : server.table("users").values()) {
                    if (key.equals(u.optString("userId")) || u.optString("userName").toLowerCase(Locale.ROOT).contains(key)) {
                        list.put(userJson(server, u));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("getPostUsers", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> threads = new ArrayList<>(server.table("threads").values());
                Collections.reverse(threads);
                List<String> seen = new ArrayList<>();
                JSONArray list = new JSONArray();
                for (JSONObject t : threads) {
                    String id = t.optString("authorId");
                    JSONObject u = server.table("users").get(id);
                    if (u != null && !seen.contains(id) && seen.size() < PAGE_SIZE) {
                        seen.add(id);
                        list.put(userJson(server, u));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        server.route("findSameBirthday", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                int year = Integer.parseInt(param(p, "year", "0"));
                int month = Integer.parseInt(param(p, "month", "0"));
                int day = Integer.parseInt(param(p, "day", "0"));
                List<JSONObject> sameDate = new ArrayList<>();
                List<JSONObject> sameDay = new ArrayList<>();
                for (JSONObject item : selfItems(server, s)) {
                    // astrocmd: " -qb month day year hh:mm ..."
                    String[] cmd = item.optString("astrocmd").trim().split("\\s+");
                    if (cmd.length < 4 || !String.valueOf(month).equals(cmd[1]) || !String.valueOf(day).equals(cmd[2])) {
                        continue;
                    }
                    JSONObject u = userJson(server, server.table("users").get(item.optString("owner")));
                    sameDay.add(u);
                    if (String.valueOf(year).equals(cmd[3])) {
                        sameDate.add(u);
                    }
                }
                boolean exact = !sameDate.isEmpty();
                List<JSONObject> found = exact ? sameDate : sameDay;
                return new JSONObject().put("birth", exact ? 1 : 0).put("subTitle", exact ? "同年同月同日生" : "同月同日生")
                        .put("total", found.size()).put("list", new JSONArray(page(found, p)));
            }
        });
        server.route("findByAstro", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject star = new JSONObject(param(p, "star", "{}"));
                if (star.length() == 0) {
                    throw ApiServer.ApiError.fail("请输入查询的条件");
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject item : selfItems(server, s)) {
                    boolean match = true;
                    for (String key : new String[]{"sun", "moon", "asc", "venus", "mars"}) {
                        String field = "asc".equals(key) ? "h1" : key;
                        if (star.has(key) && !star.optString(key).equalsIgnoreCase(item.optString(field))) {
                            match = false;
                        }
                    }
                    if (match) {
                        found.add(userJson(server, server.table("users").get(item.optString("owner"))));
                    }
                }
                return new JSONObject().put("subTitle", "星座组合相同").put("total", found.size())
                        .put("list", new JSONArray(page(found, p)));
            }
        });
        server.route("findNearby", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                final double lat = Double.parseDouble(param(p, "latitude", "0"));
                final double lng = Double.parseDouble(param(p, "longitude", "0"));
                if (s != null) {
                    s.user.put("latitude", lat).put("longitude", lng).put("locTime", System.currentTimeMillis());
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject u : server.table("users").values()) {
                    if ((s == null || !s.userId.equals(u.optString("userId"))) && u.has("latitude")) {
                        double km = distance(lat, lng, u.optDouble("latitude"), u.optDouble("longitude"));
                        found.add(userJson(server, u).put("km", km)
                                .put("distance", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km)));
                    }
                }
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(a.optDouble("km"), b.optDouble("km"));
                    }
                });
                return new JSONObject().put("subTitle", "附近的人").put("total", found.size())
                        .put("list", new JSONArray(page(found, p)));
            }
        });

        // ----- pet home -----
        server.route("getPetMainInfo", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject pet : server.table("pets").values()) {
                    if (s.userId.equals(pet.optString("owner"))) {
                        list.put(petJson(pet));
                    }
                }
                JSONObject reply = new JSONObject().put("list", list)
                        .put("luckCityUrl", server.baseUrl() + "/p_engine/apph5/pet/store.html");
                if (list.length() > 0 && !s.user.optBoolean("petLeadSeen")) {
                    s.user.put("petLeadSeen", true);
                    reply.put("newLead", 1);
                }
                return reply;
            }
        });
        server.route("editPetName", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject pet = ownPet(server, s, param(p, "elfId"));
                String name = param(p, "name");
                if (name.isEmpty() || name.length() > 10) {
                    throw ApiServer.ApiError.fail("精灵名字需为1到10个字");
                }
                pet.put("elfName", name);
                return new JSONObject().put("message", "修改成功");
            }
        });
        server.route("petFeed", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject pet = petJson(ownPet(server, s, param(p, "elfId")));
                String today = AnswersRoutes.day(0);
                int feeds = today.equals(pet.optString("feedDay")) ? pet.optInt("feedCount") : 0;
                JSONObject reply = new JSONObject().put("numEveryFeed", NUM_EVERY_FEED).put("maxCountFeed", MAX_COUNT_FEED);
                if (feeds >= MAX_COUNT_FEED) {
                    return reply.put("status", 1).put("upgrade", 0).put("showVal", pet.optInt("showVal"))
                            .put("maxVal", pet.optInt("maxVal")).put("maxLv", pet.optInt("lv"));
                }
                int food = s.user.optInt("petFood");
                if (food < NUM_EVERY_FEED) {
                    throw ApiServer.ApiError.fail("仙果数量不足");
                }
                s.user.put("petFood", food - NUM_EVERY_FEED);
                int exp = pet.optInt("showVal") + NUM_EVERY_FEED;
                int lv = pet.optInt("lv");
                int upgrade = 0;
                if (exp >= pet.optInt("maxVal")) {
                    exp -= pet.optInt("maxVal");
                    lv++;
                    upgrade = 1;
                    JSONArray stars = pet.getJSONArray("starArr");
                    if (stars.length() < MAX_STARS) {
                        stars.put(new JSONObject().put("starId", server.newId()).put("starNum", lv));
                    }
                }
                pet.put("feedDay", today).put("feedCount", feeds + 1).put("showVal", exp).put("lv", lv)
                        .put("maxVal", 20 * lv).put("elfChLv", "Lv." + lv);
                return reply.put("status", 0).put("upgrade", upgrade).put("showVal", exp).put("maxVal", 20 * lv)
                        .put("maxLv", lv).put("feedNotice", upgrade == 1 ? "我升到Lv." + lv + "啦！" : "好吃，谢谢主人～");
            }
        });
        server.route("getPetFoodList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject food : server.table("pet_foods").values()) {
                    JSONObject collect = server.table("pet_food_collects").get(s.userId + "/" + food.optString("foodType"));
                    boolean done = collect != null && AnswersRoutes.day(0).equals(collect.optString("day"));
                    list.put(new JSONObject(food.toString()).put("status", done ? 2 : 1));
                }
                return new JSONObject().put("list", list).put("foodNum", s.user.optInt("petFood"));
            }
        });
        server.route("collectPetFood", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject food = null;
                for (JSONObject f : server.table("pet_foods").values()) {
                    if (param(p, "foodType").equals(f.optString("foodType"))) {
                        food = f;
                    }
                }
                if (food == null) {
                    throw ApiServer.ApiError.fail("没有这种食物");
                }
                String key = s.userId + "/" + food.optString("foodType");
                JSONObject collect = server.table("pet_food_collects").get(key);
                if (collect != null && AnswersRoutes.day(0).equals(collect.optString("day"))) {
                    throw ApiServer.ApiError.fail("今天已经采集过了");
                }
                server.table("pet_food_collects").put(key, new JSONObject().put("day", AnswersRoutes.day(0)));
                s.user.put("petFood", s.user.optInt("petFood") + food.optInt("numVal"));
                return new JSONObject().put("message", "采集成功，获得" + food.optInt("numVal") + "颗仙果");
            }
        });
        server.route("collectPetStar", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray stars = petJson(ownPet(server, s, param(p, "elfId"))).getJSONArray("starArr");
                for (int i = 0; i < stars.length(); i++) {
                    JSONObject star = stars.getJSONObject(i);
                    if (param(p, "starId").equals(star.optString("starId"))) {
                        stars.remove(i);
                        s.user.put("ac_xscore", s.user.optLong("ac_xscore") + star.optInt("starNum"));
                        return new JSONObject().put("message", "收获" + star.optInt("starNum") + "颗星星");
                    }
                }
                throw ApiServer.ApiError.fail("星星已经被收走了");
            }
        });
    }

    /** The own birth records ("00self") of the users other than the caller. */
    static List<JSONObject> selfItems(ApiServer server, ApiServer.Session s) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : server.table("items").values()) {
            String owner = item.optString("owner");
            if ("00self".equals(item.optString("relation")) && (s == null || !s.userId.equals(owner))
                    && server.table("users").get(owner) != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** A user as the find lists show it, with the signs and city of the user's own record. */
    static JSONObject userJson(ApiServer server, JSONObject u) throws Exception {
        JSONObject self = new JSONObject();
        for (JSONObject item : server.table("items").values()) {
            if (u.optString("userId").equals(item.optString("owner")) && "00self".equals(item.optString("relation"))) {
                self = item;
            }
        }
        return new JSONObject().put("id", u.optString("userId")).put("name", u.optString("userName"))
                .put("icon", server.baseUrl() + "/img/" + u.optString("iconId", "anonymous") + "-200.png")
                .put("sex", u.optString("sex", self.optString("sex"))).put("sun", self.optString("sun"))
                .put("moon", self.optString("moon")).put("asc", self.optString("h1"))
                .put("city", self.optString("cplace", u.optString("city")));
    }

    /** The caller's pet elfId, else a refusal. */
    static JSONObject ownPet(ApiServer server, ApiServer.Session s, String elfId) throws ApiServer.ApiError {
        JSONObject pet = server.table("pets").get(elfId);
        if (pet == null || !s.userId.equals(pet.optString("owner"))) {
            throw ApiServer.ApiError.fail("没有找到这只精灵");
        }
        return pet;
    }

    /** The stored pet with its level fields filled in (level 1, 20 points a level, no stars). */
    static JSONObject petJson(JSONObject pet) throws Exception {
        if (!pet.has("lv")) pet.put("lv", 1);
        if (!pet.has("showVal")) pet.put("showVal", 0);
        if (!pet.has("maxVal")) pet.put("maxVal", 20 * pet.optInt("lv"));
        if (!pet.has("starArr")) pet.put("starArr", new JSONArray());
        if (!pet.has("clickMe")) pet.put("clickMe", new JSONArray());
        pet.put("elfChLv", "Lv." + pet.optInt("lv"));
        return pet;
    }

    /** Kilometres between two places (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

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
}
