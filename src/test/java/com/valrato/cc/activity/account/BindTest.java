/*
 * Drives the account manager and its three binding screens against the test server that Accounts
 * starts once per class. Each test signs in with its own phone number, builds the manager, taps a
 * binding row, and builds the next screen from the intent the manager started. Results are checked
 * both on screen and in the signed-in user returned by self().
 */
package com.valrato.cc.activity.account;

import static com.valrato.cc.activity.account.Accounts.nextStarted;
import static com.valrato.cc.activity.account.Accounts.self;
import static com.valrato.cc.activity.account.Accounts.server;
import static com.valrato.cc.activity.account.Accounts.tap;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrato.cc5.R;
import com.valrato.cc5.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;
import server.CoreRoutes;

/** Binding a phone, an e-mail and a WeChat account from the account manager. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /**
     * The server lives for the whole class, so tests share its tables; each test uses distinct
     * phone numbers to keep their users apart.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The account manager, once it shows the bindings (the user's own phone number). */
    private static AccountManagerActivity manager() throws Exception {
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        String phone = self().getString("phone");
        // Waits until the phone row shows the signed-in user's number, which shows the bindings
        // have loaded; callers act on the screen only after this.
        waitFor(() -> phone.contentEquals(((TextView) manager.findViewById(R.id.tv_bind_phone)).getText()));
        return manager;
    }

    @Test
    public void phoneIsReboundOnlyToAFreeNumber() throws Exception {
        // Signs in 13800000022 first only so that number already belongs to an account; the second
        // sign-in makes 13800000021 the current user.
        Accounts.loginAs("13800000022");
        Accounts.loginAs("13800000021");
        AccountManagerActivity manager = manager();
        tap(manager, R.id.rl_bind_phone);
        BindMobilePhoneActivity bind = Robolectric.buildActivity(BindMobilePhoneActivity.class, nextStarted(manager)).setup().get();
        ((EditText) bind.findViewById(R.id.et_bind_old)).setText("13800000021");
        ((EditText) bind.findViewById(R.id.et_bind_new)).setText("13800000022");
        tap(bind, R.id.tv_bind_captchas);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号已被其他账号绑定", ShadowToast.getTextOfLatestToast());
        // The refusal must come before any SMS: no code is recorded for the taken number.
        assertNull(CoreRoutes.sentCode(server, "13800000022"));

        ((EditText) bind.findViewById(R.id.et_bind_new)).setText("13900000023");
        tap(bind, R.id.tv_bind_captchas);
        // A free number gets a code, which the test reads from the server and types back;
        // submitting then finishes the screen and moves the server-side phone to 13900000023.
        waitFor(() -> CoreRoutes.sentCode(server, "13900000023") != null);
        ((EditText) bind.findViewById(R.id.et_bind_captchas)).setText(CoreRoutes.sentCode(server, "13900000023"));
        tap(bind, R.id.bt_bind_phone);
        waitFor(bind::isFinishing);
        assertEquals("13900000023", self().getString("phone"));
    }

    @Test
    public void emailShowsOnceConfirmed() throws Exception {
        Accounts.loginAs("13800000024");
        AccountManagerActivity manager = manager();
        tap(manager, R.id.rl_bind_email);
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, nextStarted(manager)).setup().get();
        ((EditText) bind.findViewById(R.id.et_bind_old)).setText("me@example.com");
        tap(bind, R.id.bt_email_confirm);
        waitFor(bind::isFinishing);
        assertEquals("me@example.com", self().getString("email"));
        // Builds a new manager rather than reading the first one, so the row reflects the bindings
        // at this point; an unconfirmed address shows the unverified label instead of the address.
        TextView email = manager().findViewById(R.id.tv_bind_email);
        waitFor(() -> "未验证".contentEquals(email.getText()));
        assertEquals("未验证", email.getText().toString());

        // Marks the address confirmed directly in the server by user id; a manager built
        // afterwards shows the address itself.
        AccountRoutes.confirmEmail(server, self().getString("userId"));
        TextView confirmed = manager().findViewById(R.id.tv_bind_email);
        waitFor(() -> "me@example.com".contentEquals(confirmed.getText()));
        assertEquals("me@example.com", confirmed.getText().toString());
    }

    @Test
    public void weChatIsBoundToTheUser() throws Exception {
        Accounts.loginAs("13800000025");
        AccountManagerActivity manager = manager();
        tap(manager, R.id.rl_bind_other);
        BindUnionAccountActivity bind = Robolectric.buildActivity(BindUnionAccountActivity.class, nextStarted(manager)).setup().get();
        tap(bind, R.id.rl_bind_weixin);
        Intent request = nextStarted(bind);
        // The WeChat row starts an intent aimed at the WeChat package rather than at a screen of
        // this app.
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        Robolectric.buildActivity(WXEntryActivity.class,
                Accounts.weChatAgrees(bind, request, "openid-25", "union-25", "小李")).setup();
        // The binding stores the union id, not the open id, in the user's weixin field.
        waitFor(() -> "union-25".equals(self().optString("weixin")));
        assertEquals("union-25", self().getString("weixin"));
    }
}
