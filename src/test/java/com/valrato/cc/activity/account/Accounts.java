package com.valrato.cc.activity.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.share.WeixinLogin;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.wxapi.WXEntryActivity;

import org.json.JSONObject;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

import server.ApiServer;
import server.CoreRoutes;
import weixin.SignInService;

/** Shared by the account tests: the server stand-in, waiting for replies, a logged-in user, WeChat's answer. */
final class Accounts {

    static ApiServer server;

    static void startServer() throws Exception {
        server = new ApiServer();
        // The port is taken from start(0); baseUrl is static, so every ApiClient request goes to
        // this server from here on.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
    }

    /** Taps the view; then lets the main looper run (ButterKnife takes no second tap before that). */
    static void tap(Activity activity, int id) throws Exception {
        // ButterKnife's debounce flag is static: a tap in an earlier test may have left it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // Sets the static field through reflection, because the library gives no way to set it
        // back on.
        enabled.setBoolean(null, true);
        activity.findViewById(id).performClick();
        // ButterKnife turns the flag back on through a post on the main looper, so idling here
        // lets the next tap through.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity opens (waits for it). */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Gives a readable failure if the wait ends without a started screen.
        assertNotNull("no screen opened", next[0]);
        return next[0];
    }

    /** Logs a new user in with phone + SMS code (as the login screen does) and returns the server's row. */
    static JSONObject loginAs(String phone) throws Exception {
        ApiClient.getInstance().getVerificationCode("86", phone, "msg", new Ignore());
        // The SMS code exists only once the server has handled the request, so it is read after
        // this wait.
        waitFor(() -> CoreRoutes.sentCode(server, phone) != null);
        final boolean[] done = new boolean[1];
        ApiClient.getInstance().smartLogin("86", phone, CoreRoutes.sentCode(server, phone), new Ignore() {
            @Override
            public void success(JSONObject reply) {
                // Stores the reply's account data as the login screen does; self() relies on the
                // user id saved here.
                ApiClient.getInstance().refereshAccountData(reply);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return self();
    }

    /** The server's row of the logged-in user. */
    static JSONObject self() {
        // Null while no user is logged in, or if the server has no row for the stored id.
        return server.table("users").get(PrefsUtil.getUserId());
    }

    /**
     * What the WeChat app sends back to the app after its user agreed to the sign-in request the
     * app sent (request = the intent the app started towards WeChat).
     */
    static Intent weChatAgrees(Context context, Intent request, String openId, String unionId, String nickname) {
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = SignInService.agree(WeixinLogin.APP_ID, openId, unionId, nickname, "1", "");
        // The request's state is echoed back, so the app can match the answer to the sign-in it
        // started.
        resp.state = req.state;
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + WeixinLogin.APP_ID;
        int sdkVersion = 0x27000D00;
        return new Intent(context, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1);
    }

    /** The view showing exactly this text (e.g. a dialog's button), or null. */
    static View withText(View view, String text) {
        // contentEquals, because getText() may return a styled CharSequence that equals() against
        // a String would reject.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Callbacks that do nothing; tests override only the one they wait on.
     */
    static class Ignore extends ApiCallback {
        @Override
        public void success(JSONObject reply) {
        }

        @Override
        public void fail(String message) {
        }

        @Override
        public void check(String check) {
        }
    }

    private Accounts() {
    }
}
