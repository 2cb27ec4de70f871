// Stand-in for WeChat's sign-in service (the open platform's sns/oauth2/access_token and
// sns/userinfo web calls, not reachable from here): a plain in-memory service. The WeChat user who
// agrees in the WeChat app gets a one-time code for the app; the code buys an access token; the
// token with the openid gives the user's profile.
package weixin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInService {

    private static final Map<String, Map<String, String>> codes = new HashMap<>();
    private static final Map<String, Map<String, String>> tokens = new HashMap<>();

    /**
     * What the WeChat app does when its user agrees to sign in to the app appId: returns the
     * one-time code it hands back to the app. sex: "1" male, "2" female, "0" unknown.
     */
    public static synchronized String agree(String appId, String openId, String unionId, String nickname,
                                            String sex, String headImgUrl) {
        Map<String, String> user = new HashMap<>();
        user.put("appid", appId);
        user.put("openid", openId);
        user.put("unionid", unionId);
        user.put("nickname", nickname);
        user.put("sex", sex);
        user.put("headimgurl", headImgUrl);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, user);
        return code;
    }

    /** access_token call: a code of this app, once → "access_token", "openid", "unionid"; else null. */
    public static synchronized Map<String, String> accessToken(String appId, String code) {
        // Codes and tokens never expire here and no app secret is asked for, unlike WeChat, where
        // codes lapse after five minutes.
        Map<String, String> user = codes.remove(code);
        if (user == null || !user.get("appid").equals(appId)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, String> answer = new HashMap<>();
        answer.put("access_token", token);
        answer.put("openid", user.get("openid"));
        answer.put("unionid", user.get("unionid"));
        return answer;
    }

    /** userinfo call: the profile for a token and its openid ("nickname", "sex", ...); else null. */
    public static synchronized Map<String, String> userInfo(String accessToken, String openId) {
        Map<String, String> user = accessToken == null ? null : tokens.get(accessToken);
        if (user == null || !user.get("openid").equals(openId)) {
            return null;
        }
        return new HashMap<>(user);
    }
}
