package com.valrato.cc.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrato.cc.share.listener.PlatformAuthListener;

import java.util.HashMap;
import java.util.Map;

import weixin.SignInService;

/**
 * Sign-in with WeChat through the WeChat SDK: the WeChat app is asked for a code, its answer
 * comes back through WXEntryActivity, and the code is exchanged at WeChat's sign-in service for
 * the user's values, which the listener gets as "openid", "unionid" (also "uid"), "access_token",
 * "screen_name", "gender", "profile_image_url".
 */
public class WeixinLogin {

    /** The app's AppID on WeChat's open platform. */
    public static final String APP_ID = "wx5c0b3e7d9a2f4e61";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one sign-in waits at a time. A new start() replaces the earlier listener, which then
     * hears nothing.
     */
    private static PlatformAuthListener pending;
    private static String pendingState;

    /** Asks the WeChat app to sign the user in; false when the request could not be sent. */
    public static synchronized boolean start(Activity activity, PlatformAuthListener listener) {
        // As in WeChat's own sample, the WeChat app's signature is not checked.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The answer must carry this state, or onResp drops it as belonging to another request.
        req.state = "cece" + System.currentTimeMillis();
        // Set before sending, so the listener is in place when the answer comes back.
        pending = listener;
        pendingState = req.state;
        if (!api.sendReq(req)) {
            // The caller gets false and reports the failure itself.
            pending = null;
            return false;
        }
        return true;
    }

    /** The WeChat app's answer to start(): reaches the waiting listener on the main thread. */
    public static void onResp(final SendAuth.Resp resp) {
        final PlatformAuthListener listener;
        synchronized (WeixinLogin.class) {
            // A stale or unexpected answer is ignored. Clearing pending under the lock means a
            // repeated answer reaches the listener at most once.
            if (pending == null || !TextUtils.equals(resp.state, pendingState)) {
                return;
            }
            listener = pending;
            pending = null;
        }
        // Cancel and error are called on the thread that called onResp; only the exchange result
        // is posted.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(SharePlatform.WEIXIN);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            listener.onError(SharePlatform.WEIXIN, new Exception("微信授权失败: " + resp.errCode + " " + resp.errStr));
        } else {
            // The exchange is a web call, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> data = exchange(resp.code);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (data == null) {
                                listener.onError(SharePlatform.WEIXIN, new Exception("微信授权失败"));
                            } else {
                                listener.onComplete(SharePlatform.WEIXIN, data);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Null when either service call gives null. Values the user data lacks are put as null.
     */
    private static Map<String, String> exchange(String code) {
        Map<String, String> token = SignInService.accessToken(APP_ID, code);
        Map<String, String> user = token == null ? null : SignInService.userInfo(token.get("access_token"), token.get("openid"));
        if (user == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        data.put("access_token", token.get("access_token"));
        data.put("openid", user.get("openid"));
        data.put("unionid", user.get("unionid"));
        data.put("uid", user.get("unionid"));
        data.put("screen_name", user.get("nickname"));
        // "1" becomes 男 and "2" becomes 女; any other value or none gives "".
        data.put("gender", "1".equals(user.get("sex")) ? "男" : "2".equals(user.get("sex")) ? "女" : "");
        data.put("profile_image_url", user.get("headimgurl"));
        return data;
    }
}
