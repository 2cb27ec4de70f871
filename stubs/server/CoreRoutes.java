// Stand-in for the app's backend (see ApiServer): users, SMS codes and sessions, and the usage
// events that the home screen and Analytics send.
package server;

import astro.engine.ChartEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

import java.util.Map;
import java.util.Random;

/** Routes of the core part: register / log in by SMS code, log in by password, account, events. */
public class CoreRoutes {

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Random random = new Random();

    public static void register(final ApiServer server) {
        // Issues a 6-digit code for the phone (the "SMS"; tests read it with sentCode).
        server.route("getVerificationCode", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                if (!phone.matches("\\d{5,15}")) {
                    throw ApiServer.ApiError.fail("请输入正确的手机号");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                server.table("smsCodes").put(phone, new JSONObject().put("code", code)
                        .put("expires", System.currentTimeMillis() + CODE_LIFETIME_MS));
                boolean voice = "voice".equals(param(p, "type"));
                return status(0, voice ? "语音验证码将以电话形式通知您" : "验证码已发送");
            }
        });
        // Logs in with phone + code; a phone without an account gets a new one.
        server.route("smartLogin", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                if (!takeCode(server, phone, param(p, "code"))) {
                    return status(1, "验证码错误或已过期");
                }
                JSONObject user = findUser(server, phone);
                boolean newUser = user == null;
                if (newUser) {
                    user = newUser(server, phone, param(p, "countryCode"));
                }
                return account(server, user).put("status", 0).put("message", "登录成功").put("newUser", newUser);
            }
        });
        // Logs in with a user name, e-mail or phone and the password.
        server.route("log", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject user = findUser(server, param(p, "userName"));
                String password = param(p, "password");
                if (user == null || password.isEmpty() || !password.equals(user.optString("password"))) {
                    throw ApiServer.ApiError.fail("用户名或密码错误");
                }
                return account(server, user).put("status", 0);
            }
        });
        // Sets a new password for the phone's account, proven by an SMS code.
        server.route("setPassword", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                JSONObject user = findUser(server, phone);
                if (user == null) {
                    throw ApiServer.ApiError.fail("该手机号尚未注册");
                }
                if (param(p, "password").length() < 6) {
                    throw ApiServer.ApiError.fail("密码至少需要6位");
                }
                if (!takeCode(server, phone, param(p, "code"))) {
                    throw ApiServer.ApiError.fail("验证码错误或已过期");
                }
                user.put("password", param(p, "password"));
                return status(0, "密码设置成功");
            }
        });
        // The logged-in user's account data.
        server.route("getAppAccount", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject account = new JSONObject(s.user.toString());
                account.remove("password");
                return new JSONObject().put("status", 0).put("account", account);
            }
        });
        // Usage events: page/node clicks (relevance) and Analytics events, kept in "events".
        ApiServer.Handler event = new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject row = new JSONObject(p).put("time", System.currentTimeMillis());
                if (s != null) {
                    row.put("sessionUserId", s.userId);
                }
                server.table("events").put(server.newId(), row);
                return status(0, "");
            }
        };
        server.route("relevance", false, event);
        server.route("event", false, event);
        // The splash banner: the one stored under the ad id, else the last added to "startScreens"; none when empty.
        server.route("getHomeLuck", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return homeLuck(server, p, s);
            }
        });
        server.route("getStartScreen", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                Map<String, JSONObject> screens = server.table("startScreens");
                JSONObject screen = screens.get(param(p, "adId"));
                if (screen == null) {
                    for (JSONObject row : screens.values()) {
                        screen = row;
                    }
                }
                return status(0, "").put("screen", screen);
            }
        });
    }

    /**
     * The home fortune card: today's sky (a chart for now at the record's place) scored against the
     * record with the engine's synastry score; the user's sprite data, with the last sprite stored in
     * "homeSprites" ({icon: key of a stored file, served under /img/, txt, route}); the sign-in state from
     * AnswersRoutes' "signins" (signed today: a countdown to tomorrow's sign-in).
     */
    private static JSONObject homeLuck(ApiServer server, Map<String, String> p, ApiServer.Session s) throws Exception {
        JSONObject item = new JSONObject(param(p, "item"));
        JSONObject now = new JSONObject(item.toString());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.MINUTE, (int) Math.round(-item.optDouble("timezone", -8) * 60));
        now.put("name", "today").put("year", c.get(Calendar.YEAR)).put("month", c.get(Calendar.MONTH) + 1)
                .put("day", c.get(Calendar.DAY_OF_MONTH)).put("hour", c.get(Calendar.HOUR_OF_DAY))
                .put("minute", c.get(Calendar.MINUTE)).remove("astrocmd");
        JSONObject score = new JSONObject(ChartEngine.getScore(item.toString(), now.toString(), null));
        JSONArray list = score.optJSONArray("list");
        JSONObject luck = new JSONObject().put("dayAll", score.optInt("totalScore"))
                .put("dayLove", list.getJSONObject(0).optInt("score") * 5)
                .put("dayWork", list.getJSONObject(3).optInt("score") * 5)
                .put("dayMoney", list.getJSONObject(4).optInt("score") * 5)
                .put("luckContent", list.getJSONObject(0).optString("content") + "，" + list.getJSONObject(1).optString("content"));
        JSONObject reply = status(0, "").put("luck", luck);
        if (s != null) {
            JSONObject sprite = null;
            for (JSONObject row : server.table("homeSprites").values()) {
                sprite = new JSONObject().put("icon", server.baseUrl() + "/img/" + row.optString("icon"))
                        .put("txt", row.optString("txt")).put("route", row.optString("route"));
            }
            reply.put("fairy", new JSONObject().put("uinfo", new JSONObject()
                    .put("is_vip", String.valueOf(s.user.optInt("ac_vip_limited"))).put("icon", s.user.optString("iconId")))
                    .put("jlarr", sprite));
            JSONObject sign = server.table("signins").get(s.userId);
            boolean signed = sign != null && AnswersRoutes.day(0).equals(sign.optString("last"));
            reply.put("sign", signed ? new JSONObject().put("status", 1).put("second", AnswersRoutes.secondsToTomorrow())
                    : new JSONObject().put("status", 0));
        } else {
            reply.put("sign", new JSONObject().put("status", -1).put("txt", "登录后签到"));
        }
        return reply;
    }

    /** The code last issued for the phone and not used yet, or null (a test's SMS inbox). */
    public static String sentCode(ApiServer server, String phone) {
        JSONObject sent = server.table("smsCodes").get(phone);
        return sent == null ? null : sent.optString("code");
    }

    private static boolean takeCode(ApiServer server, String phone, String code) {
        JSONObject sent = server.table("smsCodes").get(phone);
        if (sent == null || sent.optLong("expires") < System.currentTimeMillis()
                || !sent.optString("code").equals(code)) {
            return false;
        }
        server.table("smsCodes").remove(phone);
        return true;
    }

    /** The user whose phone, user name or e-mail is the given name, or null. */
    private static JSONObject findUser(ApiServer server, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (JSONObject user : server.table("users").values()) {
            if (name.equals(user.optString("phone")) || name.equals(user.optString("userName"))
                    || name.equals(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject newUser(ApiServer server, String phone, String countryCode) throws Exception {
        String userId = server.newId();
        JSONObject user = new JSONObject().put("userId", userId).put("phone", phone)
                .put("countryCode", countryCode).put("userName", "测测用户" + userId)
                .put("password", "").put("iconId", "anonymous").put("email", "")
                .put("user_lv", "1").put("user_cert", "0").put("ac_xscore", 0).put("ac_vip_limited", 0);
        server.table("users").put(userId, user);
        return user;
    }

    /** A login reply: the user's account fields with a new session token, under "account". */
    private static JSONObject account(ApiServer server, JSONObject user) throws Exception {
        JSONObject account = new JSONObject(user.toString());
        account.remove("password");
        account.put("token", server.login(user.getString("userId")));
        return new JSONObject().put("account", account);
    }

    private static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }
}
