/*
 * Checks three password flows (forgotten, reset and changed) against the class-wide test server,
 * reading the result from the password field of the user object that Accounts.loginAs returned.
 * Each test first makes a request that must be refused and confirms the password is unchanged. It
 * then repeats the request correctly and waits for the screen to finish.
 */
package com.valrato.cc.activity.account;

import static com.valrato.cc.activity.account.Accounts.nextStarted;
import static com.valrato.cc.activity.account.Accounts.server;
import static com.valrato.cc.activity.account.Accounts.tap;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valrato.cc.api.ApiClient;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CoreRoutes;

/** Forgetting, resetting and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sets text on a view looked up by id; the view must be an EditText or the cast fails.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsSetOnlyWithTheSmsCode() throws Exception {
        JSONObject user = Accounts.loginAs("13800000011").put("password", "oldpass1");
        // Clears the stored ids so the guide opens as for a signed-out user; the
        // forgotten-password screen is then reached through the guide's password form.
        PrefsUtil.setvar("userId", "");
        PrefsUtil.setvar("token", "");
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        tap(guide, R.id.tv_password_login);
        tap(guide, R.id.tv_find_password);
        Intent next = nextStarted(guide);
        assertEquals(UserForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        UserForgetPwdActivity forget = Robolectric.buildActivity(UserForgetPwdActivity.class, next).setup().get();
        type(forget, R.id.et_register_phone, "13800000011");
        tap(forget, R.id.tv_register_captchas);
        waitFor(() -> CoreRoutes.sentCode(server, "13800000011") != null);
        String code = CoreRoutes.sentCode(server, "13800000011");

        // A wrong code, chosen to differ from the sent one, together with a new password: the
        // screen must show the expired-code toast and stay open, and the old password must
        // survive.
        type(forget, R.id.et_register_captchas, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.et_password_again, "newpass2");
        tap(forget, R.id.tv_user_register_login);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        assertEquals("oldpass1", user.getString("password"));

        type(forget, R.id.et_register_captchas, code);
        tap(forget, R.id.tv_user_register_login);
        waitFor(forget::isFinishing);
        assertEquals("newpass2", user.getString("password"));
    }

    @Test
    public void resetNeedsAProvenPhone() throws Exception {
        JSONObject user = Accounts.loginAs("13800000012").put("password", "oldpass1");
        // Opens the reset screen directly with the phone as the resetPhone extra and no prior
        // verification, so the server must refuse the first attempt with the verify-phone-first
        // toast.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserResetPasswordActivity.class)
                .putExtra("resetPhone", "13800000012");
        UserResetPasswordActivity reset = Robolectric.buildActivity(UserResetPasswordActivity.class, open).setup().get();
        type(reset, R.id.et_password, "newpass3");
        type(reset, R.id.et_password_again, "newpass3");
        tap(reset, R.id.tv_password_finish);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先验证手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpass1", user.getString("password"));

        // Proves the phone through ApiClient itself, with country code 86 and the msg purpose,
        // ignoring both callbacks. The wait on provenPhones makes sure the server has recorded the
        // proof before the same screen tries again.
        ApiClient.getInstance().getVerificationCode("86", "13800000012", "msg", new Accounts.Ignore());
        waitFor(() -> CoreRoutes.sentCode(server, "13800000012") != null);
        ApiClient.getInstance().setVerificationCode("86", "13800000012",
                CoreRoutes.sentCode(server, "13800000012"), new Accounts.Ignore());
        waitFor(() -> server.table("provenPhones").containsKey("13800000012"));
        tap(reset, R.id.tv_password_finish);
        waitFor(reset::isFinishing);
        assertEquals("newpass3", user.getString("password"));
    }

    @Test
    public void changeNeedsTheSamePasswordTwice() throws Exception {
        JSONObject user = Accounts.loginAs("13800000013").put("password", "oldpass1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_change_one, "newpass4");
        type(change, R.id.et_change_two, "newpass5");
        tap(change, R.id.bt_change_confirm);
        // Mismatched entries are checked right after the tap with no wait: the first field is
        // emptied and the server password stays as before.
        assertEquals("", ((EditText) change.findViewById(R.id.et_change_one)).getText().toString());
        assertEquals("oldpass1", user.getString("password"));

        type(change, R.id.et_change_one, "newpass4");
        type(change, R.id.et_change_two, "newpass4");
        tap(change, R.id.bt_change_confirm);
        // Matching entries are sent, and the screen finishing is the sign that the server accepted
        // them.
        waitFor(change::isFinishing);
        assertTrue(change.isFinishing());
        assertEquals("newpass4", user.getString("password"));
    }
}
