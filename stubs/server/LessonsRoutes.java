// Stand-in for the app's backend (see ApiServer): the lessons part's data — courses and their lessons
// (knowledge classes), the home banner and blocks, recorded lessons and their lists (old lesson
// module), the new lesson module's categories and cards, bought lessons, shares, and exams with
// their answers and results.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes of the lessons part. Tables (id → row):
 * <ul>
 * <li>"lessonCourses": {id, title, little_summary, price, disprice, list_img, category, username, good (1 = in
 * the good list), created}; "lessonItems" (a course's lessons): {id, course_id, orders, title, duration, audio
 * (the playable address), show_text, imgs_file [...], max_free_time (minutes), share_url, share_img,
 * share_title, share_content}; "lessonBanners": {img_url, jump_url, asccid, title, username, price};
 * "lessonOperations": {tips, tips_color, img, ids [course ids]};</li>
 * <li>"lessonCollections": {id, title, username, userId, icon, money, lessonTime, watchNum, hejiUrl, created};
 * "recordedLessons": {id, collectionId, title, username, userId, icon, audioUrl, courseMsg, lessonTime, money
 * (price text or "免费"), content, minTime};</li>
 * <li>"newLessonCategories": {category, title, summary, img_url, orders}; "newLessonCourses": {id, category,
 * title, summary, spots, orders}; "newLessonCards": {id, title, content, down};</li>
 * <li>"exams" (id = exam type): {title, instructions, category, list [{id, num, title, choice [{choice}],
 * answer ("13": options 1 and 3)}]}; "examResults" (userId:type);</li>
 * <li>"lessonOrders" (userId:id, id = course, recorded lesson or collection): {paid}; "lessonShares"
 * (userId:lessonId).</li>
 * </ul>
 * Nothing is bought until paid is set (markBought). Exams use error 3 for success, as the app expects.
 * The web page /heji/&lt;collection id&gt; (a collection's hejiUrl) lists its recorded lessons, each a link
 * "ceceapp://showCoursePlay?id=&lt;lesson id&gt;" that the app opens in its player.
 */
public class LessonsRoutes {

    private static final int EXAM_OK = 3;
    private static final int PASS_SCORE = 60;
    private static final long FREEZE_MS = 24 * 3600 * 1000L;
    private static final int HOME_PAGE_OPERATIONS = 2;
    private static final int PAGE_SIZE = 10;

    public static void register(final ApiServer server) {
        // Lesson home, page from 1: page 1 carries banner, latest and good; every page a slice of operations.
        server.route("getLessonHome", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                int page = Math.max(1, intParam(p, "page"));
                List<JSONObject> operations = new ArrayList<>(server.table("lessonOperations").values());
                int total = Math.max(1, (operations.size() + HOME_PAGE_OPERATIONS - 1) / HOME_PAGE_OPERATIONS);
                JSONArray ops = new JSONArray();
                for (JSONObject op : slice(operations, (page - 1) * HOME_PAGE_OPERATIONS, HOME_PAGE_OPERATIONS)) {
                    JSONArray lessons = new JSONArray();
                    JSONArray ids = op.optJSONArray("ids");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject course = server.table("lessonCourses").get(ids.optString(i));
                        if (course != null) {
                            lessons.put(course);
                        }
                    }
                    ops.put(new JSONObject().put("tips", op.optString("tips")).put("tips_color", op.optString("tips_color"))
                            .put("img", op.optString("img")).put("list", lessons));
                }
                JSONObject reply = new JSONObject().put("current_page", page).put("total_page", total).put("operations", ops);
                if (page == 1) {
                    List<JSONObject> latest = newestFirst(server.table("lessonCourses").values());
                    reply.put("banner", new JSONArray(server.table("lessonBanners").values()))
                            .put("latest", new JSONArray(slice(latest, 0, 3)))
                            .put("good", new JSONArray(courses(server, "good")));
                }
                return reply;
            }
        });
        // Courses of a category ("whole", "good", or a category key), page from 1.
        server.route("getLessonCategoryList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return page(courses(server, param(p, "category")), Math.max(1, intParam(p, "page")), 1);
            }
        });
        // The courses the user bought, page from 1; has_old_course when recorded lessons were bought too.
        server.route("getLessonPurchaseList", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> bought = new ArrayList<>();
                for (JSONObject course : server.table("lessonCourses").values()) {
                    if (isBought(server, s.userId, course.optString("id"))) {
                        bought.add(course);
                    }
                }
                return page(bought, Math.max(1, intParam(p, "page")), 1)
                        .put("has_old_course", boughtCollections(server, s.userId).isEmpty() ? 0 : 1);
            }
        });
        // A course's lessons for the classroom. apikey is the playable address encrypted with the first 8
        // hex digits of md5(userId + audio_url); buy_status says whether the whole lesson may be heard.
        server.route("getLessonDetail", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject course = server.table("lessonCourses").get(param(p, "courseId"));
                if (course == null) {
                    throw ApiServer.ApiError.fail("课程不存在");
                }
                String courseId = course.optString("id");
                int bought = s != null && isBought(server, s.userId, courseId) ? 1 : 0;
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject item : server.table("lessonItems").values()) {
                    if (courseId.equals(item.optString("course_id"))) {
                        items.add(item);
                    }
                }
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optInt("orders") - b.optInt("orders");
                    }
                });
                JSONArray list = new JSONArray();
                for (JSONObject item : items) {
                    JSONObject lesson = new JSONObject(item.toString());
                    lesson.remove("audio");
                    String publicUrl = "/lesson/audio/" + item.optString("id");
                    lesson.put("audio_url", publicUrl).put("asccId", courseId).put("price", course.optString("price"))
                            .put("category", course.optString("category")).put("username", course.optString("username"))
                            .put("buy_status", bought)
                            .put("share_status", s != null && server.table("lessonShares").containsKey(s.userId + ":" + item.optString("id")) ? 1 : 0)
                            .put("apikey", encrypt(md5(param(p, "userId") + publicUrl).substring(0, 8), item.optString("audio")));
                    list.put(lesson);
                }
                JSONObject record = new JSONObject().put("course_id", courseId).put("title", course.optString("title"))
                        .put("username", course.optString("username")).put("price", course.optString("price"));
                if (!items.isEmpty()) {
                    record.put("id", items.get(0).optString("id"));
                }
                return new JSONObject().put("list", list).put("record", record).put("total_num", items.size())
                        .put("total_price", course.optString("price")).put("com_buy_status", bought);
            }
        });
        // Lesson collections of the old module, page from 0: "hot" (most heard), "latest", or with an
        // empty type those of the user whose id is given as category.
        server.route("getLessonList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> rows = new ArrayList<>();
                String type = param(p, "type");
                for (JSONObject row : server.table("lessonCollections").values()) {
                    if (!type.isEmpty() || row.optString("userId").equals(param(p, "category"))) {
                        rows.add(row);
                    }
                }
                if ("hot".equals(type)) {
                    Collections.sort(rows, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return b.optInt("watchNum") - a.optInt("watchNum");
                        }
                    });
                } else {
                    rows = newestFirst(rows);
                }
                return new JSONObject().put("list", new JSONArray(slice(rows, intParam(p, "page") * PAGE_SIZE, PAGE_SIZE)));
            }
        });
        // The old module's collections the user bought, page from 0.
        server.route("getBoughtLessons", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject row : slice(boughtCollections(server, s.userId), intParam(p, "page") * PAGE_SIZE, PAGE_SIZE)) {
                    list.put(new JSONObject(row.toString()).put("buyTime",
                            server.table("lessonOrders").get(s.userId + ":" + row.optString("id")).optString("time")));
                }
                return new JSONObject().put("list", list);
            }
        });
        // A recorded lesson for the player, with this user's buy / share state and whether the user
        // follows its author (the community's "follows" table, fromId|toId).
        server.route("getLesson", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = recorded(server, param(p, "lessonId"));
                JSONObject lesson = new JSONObject(row.toString());
                lesson.put("buyStatus", isRecordedBought(server, s, row) ? 1 : 0)
                        .put("shareStatus", s != null && server.table("lessonShares").containsKey(s.userId + ":" + row.optString("id")) ? 1 : 0)
                        .put("followStatus", s != null && server.table("follows").containsKey(s.userId + "|" + row.optString("userId")) ? 1 : 0);
                return new JSONObject().put("lesson", lesson);
            }
        });
        server.page("/heji/", new ApiServer.PageHandler() {
            @Override
            public ApiServer.Page handle(String method, String path, Map<String, String> query, String contentType,
                                         byte[] body) throws Exception {
                JSONObject collection = server.table("lessonCollections").get(path.substring("/heji/".length()));
                if (collection == null) {
                    return null;
                }
                StringBuilder html = new StringBuilder("<ul>");
                for (JSONObject row : server.table("recordedLessons").values()) {
                    if (collection.optString("id").equals(row.optString("collectionId"))) {
                        html.append("<li><a href=\"ceceapp://showCoursePlay?id=")
                                .append(URLEncoder.encode(row.optString("id"), "UTF-8")).append("\">")
                                .append(ApiServer.Page.escape(row.optString("title"))).append("</a></li>");
                    }
                }
                return ApiServer.Page.html(collection.optString("title"), html.append("</ul>").toString());
            }
        });
        // How a recorded lesson is bought: status 2 = in the app (BuyLessonActivity); 0 when already bought.
        server.route("getAscUrl", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = recorded(server, param(p, "lessonId"));
                if (isRecordedBought(server, s, row)) {
                    return new JSONObject().put("status", 0).put("message", "已购买");
                }
                return new JSONObject().put("status", 2).put("money", row.optString("money"));
            }
        });
        server.route("getCourseShare", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = recorded(server, param(p, "lessonId"));
                return new JSONObject().put("title", row.optString("title")).put("content", row.optString("content"))
                        .put("url", "/lesson/share/" + row.optString("id")).put("img", row.optString("icon"))
                        .put("big_img", row.optString("shareImage"));
            }
        });
        // A shared lesson doubles its free trial for this user.
        server.route("getCourseShareSuccess", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = recorded(server, param(p, "lessonId"));
                server.table("lessonShares").put(s.userId + ":" + row.optString("id"), new JSONObject());
                return new JSONObject().put("status", 0);
            }
        });
        // Whether the user may record courses (the "recordCourse" flag of the user).
        server.route("canRecord", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("record_course", s.user.optInt("recordCourse"));
            }
        });
        // New lesson module: the categories with the share of them whose exam the user passed.
        server.route("getNewLessonList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONArray list = new JSONArray();
                int passed = 0;
                List<JSONObject> categories = byOrders(server.table("newLessonCategories").values());
                for (JSONObject row : categories) {
                    int pass = passState(server, s, row.optString("category")) == 1 ? 1 : 0;
                    passed += pass;
                    list.put(new JSONObject(row.toString()).put("pass", pass));
                }
                return new JSONObject().put("title", "星座必修课").put("list", list)
                        .put("pass_per", categories.isEmpty() ? 0 : passed * 100 / categories.size());
            }
        });
        // A category's courses; has_pass: 2 exam not taken, 1 passed, 0 failed.
        server.route("getNewLessonDetailList", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String category = param(p, "category");
                JSONObject row = null;
                for (JSONObject c : server.table("newLessonCategories").values()) {
                    if (c.optString("category").equals(category)) {
                        row = c;
                    }
                }
                if (row == null) {
                    throw ApiServer.ApiError.fail("课程不存在");
                }
                JSONArray list = new JSONArray();
                for (JSONObject course : byOrders(server.table("newLessonCourses").values())) {
                    if (category.equals(course.optString("category"))) {
                        list.put(new JSONObject(course.toString()).put("has_learn",
                                s != null && server.table("newLessonLearnt").containsKey(s.userId + ":" + course.optString("id")) ? 1 : 0));
                    }
                }
                return new JSONObject().put("coursecom", new JSONObject().put("title", row.optString("title")))
                        .put("has_pass", passState(server, s, category)).put("list", list);
            }
        });
        // A random knowledge card, another one than the content shown last when there are several.
        server.route("newLessonLook", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                List<JSONObject> cards = new ArrayList<>();
                for (JSONObject card : server.table("newLessonCards").values()) {
                    if (!card.optString("content").equals(param(p, "content"))) {
                        cards.add(card);
                    }
                }
                if (cards.isEmpty()) {
                    cards.addAll(server.table("newLessonCards").values());
                }
                if (cards.isEmpty()) {
                    throw ApiServer.ApiError.fail("暂无卡片");
                }
                return new JSONObject(cards.get(new Random().nextInt(cards.size())).toString());
            }
        });
        // The questions of an exam (without answers), unless a failed try still freezes it.
        server.route("getExamContent", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject exam = exam(server, param(p, "type"));
                JSONObject last = server.table("examResults").get(s.userId + ":" + param(p, "type"));
                if (last != null && last.optInt("pass") != 1 && freezeLeft(last) > 0) {
                    return new JSONObject().put("error", 4).put("message", "考试未通过，请" + (freezeLeft(last) / 3600000 + 1) + "小时后再试");
                }
                JSONArray list = new JSONArray();
                JSONArray questions = exam.optJSONArray("list");
                for (int i = 0; questions != null && i < questions.length(); i++) {
                    JSONObject q = new JSONObject(questions.getJSONObject(i).toString());
                    q.remove("answer");
                    list.put(q);
                }
                return new JSONObject().put("error", EXAM_OK).put("title", exam.optString("title"))
                        .put("instructions", exam.optString("instructions")).put("list", list);
            }
        });
        // Grades the answers ({question id: picked option numbers}); every question weighs the same.
        server.route("commitExamAnswer", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String type = param(p, "type");
                JSONObject exam = exam(server, type);
                JSONObject answers = new JSONObject(p.containsKey("answers") ? p.get("answers") : "{}");
                JSONArray questions = exam.optJSONArray("list");
                int count = questions == null ? 0 : questions.length();
                int right = 0;
                for (int i = 0; i < count; i++) {
                    JSONObject q = questions.getJSONObject(i);
                    if (sameOptions(q.optString("answer"), answers.optString(q.optString("id")))) {
                        right++;
                    }
                }
                int score = count == 0 ? 0 : right * 100 / count;
                long now = System.currentTimeMillis();
                JSONObject old = server.table("examResults").get(s.userId + ":" + type);
                JSONObject result = new JSONObject().put("username", s.user.optString("userName"))
                        .put("icon", s.user.optString("iconId")).put("title", exam.optString("title"))
                        .put("category", exam.optString("category", type)).put("score", score)
                        .put("pass", score >= PASS_SCORE ? 1 : 0).put("time", now)
                        .put("tips", old == null ? "0" : old.optString("tips", "0"))
                        .put("test_time", format(now)).put("next_time", score >= PASS_SCORE ? "" : format(now + FREEZE_MS));
                server.table("examResults").put(s.userId + ":" + type, result);
                return resultReply(result);
            }
        });
        server.route("getExamResult", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject result = server.table("examResults").get(s.userId + ":" + param(p, "type"));
                if (result == null) {
                    throw ApiServer.ApiError.fail("还没有考试记录");
                }
                return resultReply(result);
            }
        });
        // The reminder of the next exam: tipsType "tips" on, "cancel" off.
        server.route("setExamTips", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject result = server.table("examResults").get(s.userId + ":" + param(p, "type"));
                if (result == null) {
                    throw ApiServer.ApiError.fail("还没有考试记录");
                }
                result.put("tips", "tips".equals(param(p, "tipsType")) ? "1" : "0");
                return new JSONObject().put("error", EXAM_OK).put("tips", result.optString("tips"));
            }
        });
    }

    /** Records that the user paid for a course, recorded lesson or collection (the payment's outcome). */
    public static void markBought(ApiServer server, String userId, String id) throws Exception {
        server.table("lessonOrders").put(userId + ":" + id, new JSONObject().put("paid", true)
                .put("time", format(System.currentTimeMillis())));
    }

    private static boolean isBought(ApiServer server, String userId, String id) {
        JSONObject order = server.table("lessonOrders").get(userId + ":" + id);
        return order != null && order.optBoolean("paid");
    }

    /** A free recorded lesson counts as bought; else the lesson or its collection must be paid. */
    private static boolean isRecordedBought(ApiServer server, ApiServer.Session s, JSONObject row) {
        if ("免费".equals(row.optString("money"))) {
            return true;
        }
        return s != null && (isBought(server, s.userId, row.optString("id"))
                || isBought(server, s.userId, row.optString("collectionId")));
    }

    private static JSONObject recorded(ApiServer server, String id) throws ApiServer.ApiError {
        JSONObject row = server.table("recordedLessons").get(id);
        if (row == null) {
            throw ApiServer.ApiError.fail("课程不存在");
        }
        return row;
    }

    private static List<JSONObject> boughtCollections(ApiServer server, String userId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : server.table("lessonCollections").values()) {
            if (isBought(server, userId, row.optString("id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JSONObject> courses(ApiServer server, String category) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : server.table("lessonCourses").values()) {
            if ("whole".equals(category) || ("good".equals(category) && course.optInt("good") == 1)
                    || category.equals(course.optString("category"))) {
                rows.add(course);
            }
        }
        return rows;
    }

    private static JSONObject exam(ApiServer server, String type) throws ApiServer.ApiError {
        JSONObject exam = server.table("exams").get(type);
        if (exam == null) {
            throw ApiServer.ApiError.fail("暂无考试");
        }
        return exam;
    }

    /** 2 no exam result of that category, 1 passed, 0 failed. */
    private static int passState(ApiServer server, ApiServer.Session s, String category) {
        if (s == null) {
            return 2;
        }
        for (Map.Entry<String, JSONObject> e : server.table("examResults").entrySet()) {
            if (e.getKey().startsWith(s.userId + ":") && category.equals(e.getValue().optString("category"))) {
                return e.getValue().optInt("pass");
            }
        }
        return 2;
    }

    private static long freezeLeft(JSONObject result) {
        return result.optInt("pass") == 1 ? 0 : Math.max(0, result.optLong("time") + FREEZE_MS - System.currentTimeMillis());
    }

    private static JSONObject resultReply(JSONObject result) throws Exception {
        JSONObject reply = new JSONObject(result.toString()).put("error", EXAM_OK).put("freeze_time", freezeLeft(result));
        reply.remove("time");
        return reply;
    }

    /** Same picked options whatever their order ("31" = "13"); nothing picked is never right. */
    private static boolean sameOptions(String answer, String picked) {
        char[] a = answer.toCharArray();
        char[] b = picked.toCharArray();
        Arrays.sort(a);
        Arrays.sort(b);
        return b.length > 0 && Arrays.equals(a, b);
    }

    private static JSONObject page(List<JSONObject> rows, int page, int first) throws Exception {
        int total = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return new JSONObject().put("current_page", page).put("total_page", total)
                .put("list", new JSONArray(slice(rows, (page - first) * PAGE_SIZE, PAGE_SIZE)));
    }

    private static List<JSONObject> slice(List<JSONObject> rows, int from, int count) {
        if (from < 0 || from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }

    private static List<JSONObject> newestFirst(Iterable<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            list.add(row);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("created"), a.optLong("created"));
            }
        });
        return list;
    }

    private static List<JSONObject> byOrders(Iterable<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            list.add(row);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("orders") - b.optInt("orders");
            }
        });
        return list;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** DES/CBC/PKCS5 with the 8-character key as key and IV, as Base64 (what the app's CipherUtil opens). */
    private static String encrypt(String key, String text) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text as HTML. */
    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(param(p, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
