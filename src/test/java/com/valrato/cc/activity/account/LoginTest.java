/*
 * Exercises three sign-in paths from the login screen against the class-wide test server: an SMS
 * code, a password, and WeChat. Each path starts from a freshly built screen and taps through it
 * with the Accounts helpers. It then reads the outcome from the next activity started (the main
 * screen on success, none on refusal), the toast text, and the server's users table or the ids
 * kept in PrefsUtil. Tests that need a signed-out start clear the stored userId, and the token
 * where used, before building the screen.
 */
package com.valrato.cc.activity.account;

import static com.valrato.cc.activity.account.Accounts.nextStarted;
import static com.valrato.cc.activity.account.Accounts.server;
import static com.valrato.cc.activity.account.Accounts.tap;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;
import com.valrato.cc5.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.CoreRoutes;

/** Signing in from the login screen: phone + SMS code, password, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The guide, as the login screen opens it ("other ways" after accepting the agreement). */
    private static UserGuideActivity openGuide() throws Exception {
        // The agreement checkbox is ticked first; the other-ways link is then expected to start
        // the guide, which is checked before the guide is built from that same intent.
        UserLoginForWxActivity login = Robolectric.buildActivity(UserLoginForWxActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_user_login)).setChecked(true);
        tap(login, R.id.tv_user_login_other);
        Intent guide = nextStarted(login);
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
        // Advances the main looper's clock by one second so work the guide schedules within that
        // delay runs before the caller starts tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Switches the guide to the code form, types the phone and requests a code, returning only
     * once the server has recorded a code for that number.
     */
    private static void askCode(UserGuideActivity guide, String phone) throws Exception {
        tap(guide, R.id.tv_register_login);
        ((EditText) guide.findViewById(R.id.et_register_phone)).setText(phone);
        tap(guide, R.id.tv_register_captchas);
        waitFor(() -> CoreRoutes.sentCode(server, phone) != null);
    }

    /**
     * Types a code and submits without waiting, so callers check the toast or the next started
     * activity themselves.
     */
    private static void enterCode(UserGuideActivity guide, String code) throws Exception {
        ((EditText) guide.findViewById(R.id.et_register_captchas)).setText(code);
        tap(guide, R.id.tv_user_register_login);
    }

    @Test
    public void smsCodeRegistersNewPhoneWithPickedCountry() throws Exception {
        UserGuideActivity guide = openGuide();
        tap(guide, R.id.tv_register_login);
        tap(guide, R.id.tv_phone_no);
        Intent pick = shadowOf(guide).getNextStartedActivity();
        SortCityActivity picker = Robolectric.buildActivity(SortCityActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.country_lvcountry);
        // The country list may fill in after setup, so the test waits until it holds more than 50
        // entries before filtering it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 50);
        ((EditText) picker.findViewById(R.id.et_city_list)).setText("zhongguox");
        // After filtering, position 0 is the wanted country; its result is fed back into the guide
        // by hand, which is how the code 852 asserted at the end reaches the registration.
        shadowOf(list).performItemClick(0);
        shadowOf(guide).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        askCode(guide, "13800000001");
        enterCode(guide, CoreRoutes.sentCode(server, "13800000001"));
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        JSONObject user = server.table("users").get(PrefsUtil.getUserId());
        assertEquals("13800000001", user.getString("phone"));
        assertEquals("852", user.getString("countryCode"));
    }

    @Test
    public void wrongOrUsedSmsCodeIsRefused() throws Exception {
        UserGuideActivity guide = openGuide();
        askCode(guide, "13800000002");
        String code = CoreRoutes.sentCode(server, "13800000002");
        // Picks a code sure to differ from the sent one: 111111 if the server sent 000000,
        // otherwise 000000.
        enterCode(guide, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        enterCode(guide, code);
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        // Counts users after the first successful use, so the replay below can be shown to create
        // no new account.
        int users = server.table("users").size();
        PrefsUtil.setvar("userId", "");
        // Clearing the earlier toast and userId lets the wait below see only what the replayed
        // code produces.
        ShadowToast.reset();
        enterCode(guide, code);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals(users, server.table("users").size());
        assertEquals("", PrefsUtil.getUserId());
    }

    @Test
    public void passwordLogsInOnlyWithRightPassword() throws Exception {
        // Sets the password on the object returned for the user, then clears userId and token so
        // the guide opens as for a signed-out user.
        String userId = Accounts.loginAs("13800000003").put("password", "secret66").getString("userId");
        PrefsUtil.setvar("userId", "");
        PrefsUtil.setvar("token", "");
        UserGuideActivity guide = openGuide();
        tap(guide, R.id.tv_password_login);
        ((EditText) guide.findViewById(R.id.et_user_name)).setText("13800000003");
        ((EditText) guide.findViewById(R.id.et_user_password)).setText("secret67");
        tap(guide, R.id.tv_user_password_login);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        ((EditText) guide.findViewById(R.id.et_user_password)).setText("secret66");
        tap(guide, R.id.tv_user_password_login);
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertEquals(userId, PrefsUtil.getUserId());
    }

    @Test
    public void passwordLoginEndsWellAfterTheUserLeaves() throws Exception {
        String userId = Accounts.loginAs("13800000004").put("password", "secret44").getString("userId");
        PrefsUtil.setvar("userId", "");
        PrefsUtil.setvar("token", "");
        ActivityController<UserGuideActivity> screen = Robolectric.buildActivity(UserGuideActivity.class).setup();
        UserGuideActivity guide = screen.get();
        tap(guide, R.id.tv_password_login);
        ((EditText) guide.findViewById(R.id.et_user_name)).setText("13800000004");
        ((EditText) guide.findViewById(R.id.et_user_password)).setText("secret44");
        // Clicks the button directly and destroys the screen at once, so the reply arrives with no
        // live activity; the wait passes only if the login result is still written to PrefsUtil.
        guide.findViewById(R.id.tv_user_password_login).performClick();
        screen.pause().stop().destroy(); // the user leaves before the reply comes
        waitFor(() -> userId.equals(PrefsUtil.getUserId()));
    }

    @Test
    public void weChatSignInCreatesAccountOnce() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        // Registers a package under the WeChat name with the package manager, so the app sees
        // WeChat as installed before its login button is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        String userId = null;
        // Runs two rounds with the same open id and union id: the first creates the account and
        // records its id, and the second must get that same id back.
        for (int round = 0; round < 2; round++) {
            // Cleared every round so the second sign-in starts signed out rather than reusing the
            // first round's session.
            PrefsUtil.setvar("userId", "");
            UserLoginForWxActivity login = Robolectric.buildActivity(UserLoginForWxActivity.class).setup().get();
            ((CheckBox) login.findViewById(R.id.cb_user_login)).setChecked(true);
            tap(login, R.id.tv_user_login_wx);
            Intent request = nextStarted(login);
            assertEquals("com.tencent.mm", request.getComponent().getPackageName());
            // Replays WeChat's answer into WXEntryActivity, using the intent Accounts.weChatAgrees
            // builds from the request plus the given open id, union id and nickname.
            Robolectric.buildActivity(WXEntryActivity.class,
                    Accounts.weChatAgrees(login, request, "openid-7", "union-7", "微信小王")).setup();
            Intent main = nextStarted(login);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("微信小王", PrefsUtil.getUserName());
            if (userId != null) {
                assertEquals("the same WeChat user gets the same account", userId, PrefsUtil.getUserId());
            }
            userId = PrefsUtil.getUserId();
        }
        // The account keeps the union id, not the open id, in its weixin field.
        assertEquals("union-7", server.table("users").get(userId).getString("weixin"));
    }
}
