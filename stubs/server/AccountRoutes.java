// Stand-in for the app's backend (see ApiServer): the account part's data — phone / e-mail /
// WeChat / Weibo bindings of the users, phones proven by an SMS code, passwords, real-name
// certification, privacy and call settings, log off.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import weixin.SignInService;

/** Routes of the account part. SMS codes are the ones CoreRoutes issued (table "smsCodes"). */
public class AccountRoutes {

    private static final long PROOF_LIFETIME_MS = 10 * 60 * 1000L;

    public static void register(final ApiServer server) {
        // Whether the phone may be bound to the current user (not bound to another account).
        server.route("mobileuserRegisted", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject owner = userBy(server, "phone", param(p, "phone"));
                if (owner != null && !owner.getString("userId").equals(s.userId)) {
                    return state(false, "该手机号已被其他账号绑定");
                }
                return state(true, "");
            }
        });
        // Checks the SMS code of the phone; the phone then counts as proven for a while (binding,
        // password change). With listenReply the proof itself is the goal: status 3.
        server.route("setVerificationCode", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                if (!takeCode(server, phone, param(p, "code"))) {
                    throw ApiServer.ApiError.fail("验证码错误或已过期");
                }
                server.table("provenPhones").put(phone, new JSONObject()
                        .put("expires", System.currentTimeMillis() + PROOF_LIFETIME_MS));
                boolean listen = !param(p, "listenReply").isEmpty();
                return new JSONObject().put("status", listen ? 3 : 0).put("message", "验证成功");
            }
        });
        // Binds a proven phone to the current user (bindType -1: first phone, 1: replaces it).
        server.route("bindMobilePhone", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                JSONObject owner = userBy(server, "phone", phone);
                if (owner != null && !owner.getString("userId").equals(s.userId)) {
                    return state(false, "该手机号已被其他账号绑定");
                }
                if (!takeProof(server, phone)) {
                    return state(false, "请先验证手机号");
                }
                s.user.put("phone", phone);
                return state(true, "绑定成功");
            }
        });
        // Before replacing the phone: the old one must be the user's, the new one free.
        server.route("rebindMobilePhone", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (!param(p, "oldPhone").equals(s.user.optString("phone"))) {
                    return state(false, "已绑定的手机号输入有误");
                }
                if (userBy(server, "phone", param(p, "phone")) != null) {
                    return state(false, "该手机号已被其他账号绑定");
                }
                return state(true, "");
            }
        });
        // Whether an SMS code may be sent for a password change: mode 1 = the logged-in user's own
        // phone (any registered phone without a session); else any registered phone.
        server.route("checkMobilePhone", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                if ("1".equals(param(p, "mode")) && s != null && !phone.equals(s.user.optString("phone"))) {
                    return state(false, "请输入当前账号绑定的手机号");
                }
                if (userBy(server, "phone", phone) == null) {
                    return state(false, "该手机号尚未注册");
                }
                return state(true, "");
            }
        });
        // New password for the account of a phone proven by setVerificationCode.
        server.route("changePwdByPhone", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String phone = param(p, "phone");
                JSONObject user = userBy(server, "phone", phone);
                if (user == null) {
                    throw ApiServer.ApiError.fail("该手机号尚未注册");
                }
                checkPassword(param(p, "password"));
                if (!takeProof(server, phone)) {
                    throw ApiServer.ApiError.fail("请先验证手机号");
                }
                user.put("password", param(p, "password"));
                return state(true, "密码修改成功");
            }
        });
        // Changes the current user's name and/or password (a missing field is kept); state 1 = done.
        server.route("setUserNameOrPwd", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String name = param(p, "userName");
                String password = param(p, "password");
                if (!name.isEmpty()) {
                    JSONObject owner = userBy(server, "userName", name);
                    if (owner != null && !owner.getString("userId").equals(s.userId)) {
                        throw ApiServer.ApiError.fail("该昵称已被使用");
                    }
                }
                if (!password.isEmpty()) {
                    checkPassword(password);
                    s.user.put("password", password);
                }
                if (!name.isEmpty()) {
                    s.user.put("userName", name);
                }
                return new JSONObject().put("state", 1).put("userName", s.user.optString("userName"));
            }
        });
        // Binds an e-mail address; it stays unconfirmed (emailActive 0) until the user follows the
        // mail's link (tests: confirmEmail).
        server.route("userBindEmail", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String email = param(p, "email");
                if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    throw ApiServer.ApiError.fail("邮箱格式不正确");
                }
                JSONObject owner = userBy(server, "email", email);
                if (owner != null && !owner.getString("userId").equals(s.userId)) {
                    throw ApiServer.ApiError.fail("该邮箱已被其他账号绑定");
                }
                s.user.put("email", email).put("emailActive", 0);
                return new JSONObject().put("message", "验证邮件已发送至" + email + "，请登录邮箱完成验证");
            }
        });
        // The current user's bindings.
        server.route("getBind", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject list = new JSONObject().put("mobile", s.user.optString("phone"))
                        .put("weixin", s.user.optString("weixin")).put("weibo", s.user.optString("weibo"))
                        .put("email", s.user.optString("email")).put("emailActive", s.user.optInt("emailActive"));
                return new JSONObject().put("list", list).put("videoUrl", s.user.optString("videoUrl"));
            }
        });
        // Binds a WeChat account; status 1 = it already belongs to another user (nothing bound).
        server.route("bindwx", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String wxUid = param(p, "wxUid");
                if (wxUid.isEmpty()) {
                    throw ApiServer.ApiError.fail("微信授权失败");
                }
                JSONObject owner = userBy(server, "weixin", wxUid);
                if (owner != null && !owner.getString("userId").equals(s.userId)) {
                    return new JSONObject().put("status", 1).put("message", "该微信已绑定其他账号");
                }
                s.user.put("weixin", wxUid);
                return new JSONObject().put("status", 0).put("message", "绑定成功");
            }
        });
        server.route("userBindWeibo", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String uid = param(p, "uid");
                JSONObject owner = userBy(server, "weibo", uid);
                if (uid.isEmpty() || param(p, "accessToken").isEmpty()) {
                    throw ApiServer.ApiError.fail("微博授权失败");
                }
                if (owner != null && !owner.getString("userId").equals(s.userId)) {
                    throw ApiServer.ApiError.fail("该微博已绑定其他账号");
                }
                s.user.put("weibo", uid);
                return new JSONObject().put("message", "绑定成功");
            }
        });
        // Logs in with what the WeChat / Weibo sign-in gave; an account seen the first time is created.
        // WeChat: the token and openid are checked at WeChat's sign-in service, which also gives
        // the unionid the account is bound by (as bindwx stores it) and the nickname.
        server.route("weixinlog", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                Map<String, String> info = SignInService.userInfo(param(p, "accessToken"), param(p, "openId"));
                if (info == null) {
                    throw ApiServer.ApiError.fail("微信授权失败，请重试");
                }
                return platformLogin(server, "weixin", info.get("unionid"), info.get("nickname"));
            }
        });
        server.route("weibolog", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "accessToken").isEmpty()) {
                    throw ApiServer.ApiError.fail("授权失败，请重试");
                }
                return platformLogin(server, "weibo", param(p, "uid"), "");
            }
        });
        // Deletes the current account (its session ends with it). appStatus 1 = the live app is
        // installed: the user has to sign out there first (status 1).
        server.route("userLogOff", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if ("1".equals(param(p, "appStatus"))) {
                    return new JSONObject().put("status", 1);
                }
                server.table("users").remove(s.userId);
                return new JSONObject().put("status", 0).put("message", "账号已注销");
            }
        });
        // Real-name certification: status 1 = done; 2 = refused (title + message shown).
        server.route("setRealName", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String name = param(p, "realName");
                String idNumber = param(p, "idNumber");
                if (name.isEmpty() || !idNumber.matches("\\d{17}[\\dXx]") || param(p, "alipay").isEmpty()) {
                    return new JSONObject().put("status", 2).put("title", "认证失败")
                            .put("message", "请填写真实姓名、18位身份证号和支付宝账号");
                }
                server.table("certifications").put(s.userId, new JSONObject().put("realName", name)
                        .put("idNumber", idNumber).put("alipay", param(p, "alipay")));
                s.user.put("user_cert", "1");
                return new JSONObject().put("status", 1);
            }
        });
        server.route("getPrivateMsgToggle", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("msgStatus", settings(server, s).optString("msgStatus", "on"));
            }
        });
        server.route("setPrivateMsgToggle", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String toggle = "off".equals(param(p, "toggle")) ? "off" : "on";
                settings(server, s).put("msgStatus", toggle);
                return new JSONObject().put("msgStatus", toggle);
            }
        });
        // Voice calls: status 1 on / -1 off; minSuppAmount (cents per hour) 0 = may not take calls.
        server.route("getVoipStatus", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject settings = settings(server, s);
                return new JSONObject().put("status", settings.optInt("voipStatus", -1))
                        .put("minSuppAmount", settings.optInt("minSuppAmount"));
            }
        });
        server.route("setVoipStatus", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                int status = "1".equals(param(p, "status")) ? 1 : -1;
                settings(server, s).put("voipStatus", status);
                return new JSONObject().put("status", status);
            }
        });
        // No feedback page here: the app then opens its service chat.
        server.route("getSuggestUrl", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                return new JSONObject().put("url", "");
            }
        });
        // The current user's new avatar (key of the uploaded picture).
        server.route("postXxiconImageData", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                if (param(p, "imageKey").isEmpty()) {
                    throw ApiServer.ApiError.fail("上传失败");
                }
                s.user.put("iconId", param(p, "imageKey"));
                return new JSONObject().put("iconId", param(p, "imageKey"));
            }
        });
        // Another picture of the current user (kept per type, e.g. certificate photos).
        server.route("postUseralbumImageData", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject album = server.table("albums").get(s.userId);
                if (album == null) {
                    album = new JSONObject();
                    server.table("albums").put(s.userId, album);
                }
                album.put(param(p, "imageType"), param(p, "imageKey"));
                return null;
            }
        });
        // The user's intro video: videoType "none" until one was recorded.
        server.route("getUserVideo", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject user = server.table("users").get(param(p, "userId"));
                if (user == null) {
                    user = s.user;
                }
                String url = user.optString("videoUrl");
                return new JSONObject().put("videoType", url.isEmpty() ? "none" : user.optString("videoType", "video"))
                        .put("videoUrl", url).put("gotoUrl", "");
            }
        });
        // A user's public page data; "fans" = the asking user follows them (CommunityRoutes' table
        // "follows", keyed fromId|toId).
        server.route("getSnsuser", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                JSONObject user = server.table("users").get(param(p, "userId"));
                if (user == null) {
                    throw ApiServer.ApiError.fail("该用户不存在");
                }
                JSONObject info = new JSONObject().put("userId", user.getString("userId"))
                        .put("userName", user.optString("userName")).put("iconId", user.optString("iconId"))
                        .put("user_lv", user.optString("user_lv")).put("user_cert", user.optString("user_cert"))
                        .put("fans", s != null && server.table("follows").containsKey(s.userId + "|" + user.getString("userId")));
                return new JSONObject().put("user", info).put("summary", user.optString("summary"))
                        .put("eval_tag", new JSONArray());
            }
        });
    }

    /** Marks the user's e-mail confirmed, as following the mail's link would (for tests). */
    public static void confirmEmail(ApiServer server, String userId) throws Exception {
        server.table("users").get(userId).put("emailActive", 1);
    }

    /** The user's settings row (private messages, voice calls), created empty. */
    private static JSONObject settings(ApiServer server, ApiServer.Session s) {
        JSONObject settings = server.table("settings").get(s.userId);
        if (settings == null) {
            settings = new JSONObject();
            server.table("settings").put(s.userId, settings);
        }
        return settings;
    }

    /** Logs in the user bound to the platform account uid; a new one (named nickname) is created. */
    private static JSONObject platformLogin(ApiServer server, String platform, String uid, String nickname)
            throws Exception {
        if (uid == null || uid.isEmpty() || "null".equals(uid)) {
            throw ApiServer.ApiError.fail("授权失败，请重试");
        }
        JSONObject user = userBy(server, platform, uid);
        if (user == null) {
            String userId = server.newId();
            boolean named = nickname != null && !nickname.isEmpty() && userBy(server, "userName", nickname) == null;
            user = new JSONObject().put("userId", userId).put("phone", "").put("countryCode", "86")
                    .put("userName", named ? nickname : "测测用户" + userId).put("password", "").put("iconId", "anonymous")
                    .put("email", "").put("user_lv", "1").put("user_cert", "0").put("ac_xscore", 0)
                    .put("ac_vip_limited", 0).put(platform, uid);
            server.table("users").put(userId, user);
        }
        JSONObject account = new JSONObject(user.toString());
        account.remove("password");
        account.put("token", server.login(user.getString("userId")));
        return new JSONObject().put("status", 0).put("account", account);
    }

    /** The user whose field has the value, or null for an empty value / no such user. */
    private static JSONObject userBy(ApiServer server, String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (JSONObject user : server.table("users").values()) {
            if (value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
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

    private static boolean takeProof(ApiServer server, String phone) {
        JSONObject proof = server.table("provenPhones").remove(phone);
        return proof != null && proof.optLong("expires") >= System.currentTimeMillis();
    }

    private static void checkPassword(String password) throws ApiServer.ApiError {
        if (password.length() < 6) {
            throw ApiServer.ApiError.fail("密码至少需要6位");
        }
    }

    private static JSONObject state(boolean ok, String info) throws Exception {
        return new JSONObject().put("status", 0).put("state", ok ? "success" : "fail").put("info", info);
    }

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }
}
