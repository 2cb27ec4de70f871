/*
 * Tests the wallet, recharge, VIP, stars, diamonds, lesson, withdrawal and refund screens against
 * an ApiServer started on a free port for each test. setUp stores user u1 with 5 stars in the
 * users table and logs the client in before any screen is built. Payment is always two steps here:
 * PaymentsRoutes.markPaid changes the server's order, and for Ping++ the test then hands
 * PaymentActivity's result back to the buying screen. Checks read the server tables and the shared
 * user object, so credits show up only after a paid order. payOnPingpp runs the Ping++ round trip
 * and nextStarted waits for the next started screen.
 */
package com.valrato.cc.activity.valueadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.lesson.view.activity.LessonPurchaseActivity;
import com.valrato.cc.mvp.lesson.BuyLessonActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.PaymentsRoutes;

/**
 * The wallet and purchase jobs against the server stand-in. Orders for the pay SDK and Ping++ stay unpaid
 * until the test itself tells the server they were paid (PaymentsRoutes.markPaid).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own server and
     * empty tables.
     */
    private final ApiServer server = new ApiServer();
    /**
     * The tests read server-side changes such as balance, stars and profit through this object and
     * also change it directly, so they rely on the users table holding this same object.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // start(0) picks a free port and returns it; baseUrl must point there before any activity
        // makes a request.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        user = new JSONObject().put("userId", "u1").put("userName", "我").put("phone", "13800000000")
                .put("ac_xscore", 5);
        server.table("users").put("u1", user);
        PrefsUtil.setvar("userId", "u1");
        // The token comes from the server's own login, so requests the screens make are accepted
        // as u1.
        PrefsUtil.setvar("token", server.login("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Balance and recharge: a Meizu-pay recharge makes an unpaid order; only once paid does the balance grow. */
    @Test
    public void rechargeCountsOnlyOncePaid() throws Exception {
        // The manufacturer is set before the screens are built, so the recharge goes through a
        // pay-SDK order in payOrders and not through Ping++.
        ShadowBuild.setManufacturer("Meizu");
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        final TextView shown = balance.findViewById(R.id.tv_my_balance);
        // The first balance is 0.00 because the seeded user has no balance field.
        waitFor(() -> "0.00 元".contentEquals(shown.getText()));
        // the frozen-balance layer opens from its row and closes on its own tap
        View freeze = balance.findViewById(R.id.rl_money_freeze);
        assertEquals(View.GONE, freeze.getVisibility());
        balance.findViewById(R.id.ll_money_freeze).performClick();
        assertEquals(View.VISIBLE, freeze.getVisibility());
        freeze.performClick();
        assertEquals(View.GONE, freeze.getVisibility());
        balance.findViewById(R.id.tv_balance_recharge).performClick();
        Intent next = shadowOf(balance).getNextStartedActivity();
        assertEquals(UserRechargeActivity.class.getName(), next.getComponent().getClassName());

        UserRechargeActivity recharge = Robolectric.buildActivity(UserRechargeActivity.class, next).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge_money)).setText("25");
        recharge.findViewById(R.id.ll_recharge_meizu).performClick();
        // The order is created by an async request, so the test waits for the table to fill.
        waitFor(() -> !server.table("payOrders").isEmpty());
        JSONObject order = server.table("payOrders").values().iterator().next();
        // The amount is in cents: 25 typed gives 25 * 100 = 2500.
        assertEquals(2500, order.getLong("amount"));
        // Once the toast appears the SDK call has returned, yet the order is still unpaid, the
        // screen stays open and the balance is still 0.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unpaid", order.getString("status"));
        assertFalse(recharge.isFinishing());
        assertEquals(0, user.optDouble("balance", 0), 0);

        assertTrue(PaymentsRoutes.markPaid(server, order.getString("orderId")));
        // A second markPaid on the same order returns false, so one order cannot credit the
        // balance twice.
        assertFalse(PaymentsRoutes.markPaid(server, order.getString("orderId")));
        MyBalanceActivity after = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        final TextView shownAfter = after.findViewById(R.id.tv_my_balance);
        final ListView records = after.findViewById(R.id.lv_balance_top3);
        // A fresh balance screen has to load the new state: 25.00 and exactly one record row.
        waitFor(() -> "25.00 元".contentEquals(shownAfter.getText()) && records.getAdapter().getCount() == 1);
    }

    /** Buy VIP: the chosen term is ordered at its price, and the membership starts once the order is paid. */
    @Test
    public void vipStartsOncePaid() throws Exception {
        ShadowBuild.setManufacturer("Meizu");
        CeceVipActivity vip = Robolectric.buildActivity(CeceVipActivity.class).setup().get();
        final TextView button = vip.findViewById(R.id.bt_buy_vip);
        waitFor(() -> "立即开通会员".contentEquals(button.getText()));
        button.performClick();
        Intent next = shadowOf(vip).getNextStartedActivity();
        // The next screen receives the button's text as its type extra.
        assertEquals("立即开通会员", next.getStringExtra("type"));

        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, next).setup().get();
        final ListView terms = buy.findViewById(R.id.lv_buy_vip);
        // The three terms come from the server; item 0 orders goodsType vip1m at 1800 cents.
        waitFor(() -> terms.getAdapter().getCount() == 3);
        terms.performItemClick(terms.getAdapter().getView(0, null, terms), 0, 0);
        waitFor(() -> !server.table("payOrders").isEmpty());
        JSONObject order = server.table("payOrders").values().iterator().next();
        assertEquals("vip1m", order.getString("goodsType"));
        assertEquals(1800, order.getLong("amount"));

        PaymentsRoutes.markPaid(server, order.getString("orderId"));
        CeceVipActivity after = Robolectric.buildActivity(CeceVipActivity.class).setup().get();
        final TextView buttonAfter = after.findViewById(R.id.bt_buy_vip);
        waitFor(() -> "延长会员时长".contentEquals(buttonAfter.getText()));
        // After the order is paid, visiting the VIP screen stores ac_vip_limited as 1.
        assertEquals(1, PrefsUtil.lvar("ac_vip_limited"));
    }

    /** Recharge through Ping++: an unpaid charge leaves the balance as it was; a paid one shows on the balance screen. */
    @Test
    public void pingppRechargeCountsOnlyOncePaid() throws Exception {
        ActivityController<MyBalanceActivity> balance = Robolectric.buildActivity(MyBalanceActivity.class).setup();
        final TextView shown = balance.get().findViewById(R.id.tv_my_balance);
        waitFor(() -> "0.00 元".contentEquals(shown.getText()));
        ActivityController<UserRechargeActivity> recharge = Robolectric.buildActivity(UserRechargeActivity.class).setup();
        ((EditText) recharge.get().findViewById(R.id.et_recharge_money)).setText("25");
        recharge.get().findViewById(R.id.ll_recharge_alipay).performClick();
        // The first charge is not paid: 25 becomes 2500 cents on the alipay channel, a failure
        // toast shows and the balance stays 0.
        JSONObject charge = payOnPingpp(recharge, false);
        assertEquals(2500, charge.getLong("amount"));
        assertEquals("alipay", charge.getString("channel"));
        assertEquals("支付失败请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.optDouble("balance", 0), 0);

        ((EditText) recharge.get().findViewById(R.id.et_recharge_money)).setText("30");
        recharge.get().findViewById(R.id.ll_recharge_weixin).performClick();
        assertEquals(3000, payOnPingpp(recharge, true).getLong("amount"));
        // The amount field shows the 30 typed for the second, paid charge of 3000 cents.
        assertEquals("30", ((TextView) recharge.get().findViewById(R.id.tv_recharge_money)).getText().toString());
        // Resuming reloads the balance, which shows 30.00 and not 55.00, because the unpaid 25 was
        // never credited.
        balance.pause().resume();
        waitFor(() -> "30.00 元".contentEquals(shown.getText()));
    }

    /** Buy VIP through Ping++: an unpaid term starts nothing; a paid one shows on the VIP screen. */
    @Test
    public void pingppVipStartsOnlyOncePaid() throws Exception {
        ActivityController<CeceVipActivity> vip = Robolectric.buildActivity(CeceVipActivity.class).setup();
        final TextView button = vip.get().findViewById(R.id.bt_buy_vip);
        waitFor(() -> "立即开通会员".contentEquals(button.getText()));
        button.performClick();
        ActivityController<BuyVipActivity> buy = Robolectric.buildActivity(BuyVipActivity.class,
                shadowOf(vip.get()).getNextStartedActivityForResult().intent).setup();
        final ListView terms = buy.get().findViewById(R.id.lv_buy_vip);
        waitFor(() -> terms.getAdapter().getCount() == 3);
        terms.performItemClick(terms.getAdapter().getView(0, null, terms), 0, 0);
        assertEquals(1800, payOnPingpp(buy, false).getLong("amount"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.optLong("vip_time"));

        // The second term, at 4800 cents, is the one paid; the unpaid first term left vip_time at
        // 0.
        terms.performItemClick(terms.getAdapter().getView(1, null, terms), 1, 1);
        assertEquals(4800, payOnPingpp(buy, true).getLong("amount"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        vip.pause().resume();
        waitFor(() -> "延长会员时长".contentEquals(button.getText()));
    }

    /** Buy stars through Ping++: an unpaid charge gives nothing; a paid one shows in the stars held. */
    @Test
    public void pingppStarsGivenOnlyOncePaid() throws Exception {
        ActivityController<BuyStarListActivity> buy = Robolectric.buildActivity(BuyStarListActivity.class).setup();
        final ListView goods = buy.get().findViewById(R.id.gv_buy_start);
        final TextView held = buy.get().findViewById(R.id.tv_self_star);
        // The wait covers both the two goods and the 5 stars seeded in setUp, so the later count
        // starts from a known value.
        waitFor(() -> goods.getAdapter().getCount() == 2 && "5颗".contentEquals(held.getText()));
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        assertEquals(600, payOnPingpp(buy, false).getLong("amount"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(5, user.getInt("ac_xscore"));

        goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
        assertEquals(2800, payOnPingpp(buy, true).getLong("amount"));
        // Only the paid second good counts: 5 held + 300 = 305; the unpaid 600-cent charge left
        // ac_xscore at 5.
        waitFor(() -> "305颗".contentEquals(held.getText()));
    }

    /** Buy diamonds through Ping++: an unpaid charge gives nothing; a paid one shows in the diamonds held. */
    @Test
    public void pingppDiamondsGivenOnlyOncePaid() throws Exception {
        ActivityController<BuyDiamondActivity> buy = Robolectric.buildActivity(BuyDiamondActivity.class).setup();
        final ListView goods = buy.get().findViewById(R.id.lv_buy_diamond_list);
        final TextView held = buy.get().findViewById(R.id.tv_buy_diamond);
        waitFor(() -> goods.getAdapter().getCount() == 2 && "0".contentEquals(held.getText()));
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        assertEquals(600, payOnPingpp(buy, false).getLong("amount"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.optInt("diamond"));

        goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
        assertEquals(3000, payOnPingpp(buy, true).getLong("amount"));
        // Only the paid 3000-cent good adds diamonds, taking the count from 0 to 300.
        waitFor(() -> "300".contentEquals(held.getText()));
    }

    /** Buy lessons through Ping++: an unpaid recorded lesson is not bought; a paid course is, and is listed. */
    @Test
    public void pingppLessonBoughtOnlyOncePaid() throws Exception {
        // Two kinds of lesson: a recorded lesson r1 at 9.9 and a course k1 at 19.9, each charged
        // in cents (990 and 1990).
        server.table("recordedLessons").put("r1", new JSONObject().put("id", "r1").put("money", "9.9"));
        server.table("lessonCourses").put("k1", new JSONObject().put("id", "k1").put("title", "塔罗入门").put("price", "19.9"));
        // A recorded lesson is bought by passing money and lessonId as extras; a course is passed
        // further down as a JSON string of ids, count, type and total.
        Intent lesson = new Intent().putExtra("money", "9.9").putExtra("lessonId", "r1");
        ActivityController<BuyLessonActivity> buy = Robolectric.buildActivity(BuyLessonActivity.class, lesson).setup();
        buy.get().findViewById(R.id.ll_recharge_alipay).performClick();
        assertEquals(990, payOnPingpp(buy, false).getLong("amount"));
        assertEquals("支付失败请重试", ShadowToast.getTextOfLatestToast());
        // No row in lessonOrders and a screen that stays open show that the unpaid charge bought
        // nothing.
        assertTrue(server.table("lessonOrders").isEmpty());
        assertFalse(buy.get().isFinishing());

        Intent course = new Intent().putExtra("json", "{\"ids\":[\"k1\"],\"num\":1,\"type\":\"1\",\"total\":\"19.9\"}");
        buy = Robolectric.buildActivity(BuyLessonActivity.class, course).setup();
        buy.get().findViewById(R.id.ll_recharge_weixin).performClick();
        assertEquals(1990, payOnPingpp(buy, true).getLong("amount"));
        // After a paid course the screen finishes with result code 8889, and the purchases screen
        // lists the one course.
        assertEquals(8889, shadowOf(buy.get()).getResultCode());
        assertTrue(buy.get().isFinishing());
        LessonPurchaseActivity bought = Robolectric.buildActivity(LessonPurchaseActivity.class).setup().get();
        waitFor(() -> bought.getAdapter().getData().size() == 1);
    }

    /** A bare buy-course link opens the purchase screen, which charges the lesson at the server's price, unpaid. */
    @Test
    public void bareBuyCourseLinkChargesTheLessonUnpaid() throws Exception {
        server.table("recordedLessons").put("r1", new JSONObject().put("id", "r1").put("money", "9.9"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The link carries only the lesson id, so the charge of 990 comes from the server row's
        // 9.9, not from any extra.
        PageRouter.goUrl(from, "ceceapp://buyCourse/r1");
        Intent link = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(BuyLessonActivity.class.getName(), link.getComponent().getClassName());
        ActivityController<BuyLessonActivity> buy = Robolectric.buildActivity(BuyLessonActivity.class, link).setup();
        buy.get().findViewById(R.id.ll_recharge_alipay).performClick();
        assertEquals(990, payOnPingpp(buy, false).getLong("amount"));
        assertTrue(server.table("lessonOrders").isEmpty());
        assertFalse(buy.get().isFinishing());
    }

    /** Stars: a done task's reward is claimed once from its guide page and shows in the star records. */
    @Test
    public void taskRewardClaimedOnce() throws Exception {
        MyStartActivity tasks = Robolectric.buildActivity(MyStartActivity.class).setup().get();
        final ListView list = tasks.findViewById(R.id.activity_list);
        // The task list has four entries; the first opens a guide with type "mobile".
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals("mobile", next.getStringExtra("type"));

        GetStarLeadingActivity guide = Robolectric.buildActivity(GetStarLeadingActivity.class, next).setup().get();
        TextView claim = guide.findViewById(R.id.tv_bottom);
        assertEquals("去领取", claim.getText().toString());
        claim.performClick();
        // The guide finishes after a successful claim, which takes stars from 5 to 15.
        waitFor(guide::isFinishing);
        assertEquals(15, user.getInt("ac_xscore"));

        GetStarLeadingActivity again = Robolectric.buildActivity(GetStarLeadingActivity.class, next).setup().get();
        again.findViewById(R.id.tv_bottom).performClick();
        // A second claim of the same task is refused with a toast and the count stays at 15.
        waitFor(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, user.getInt("ac_xscore"));

        StarRecordActivity records = Robolectric.buildActivity(StarRecordActivity.class).setup().get();
        final ListView rows = records.findViewById(R.id.lv_star_record);
        waitFor(() -> rows.getAdapter().getCount() == 2); // the record and the list's footer
    }

    /** My stars and the star tasks: each visit shows the score the account request brings, not the one stored before it. */
    @Test
    public void myStarsShowsTheFetchedScore() throws Exception {
        // The stored 3 differs from the server's 5, so showing 5 proves that the screen uses the
        // fetched score.
        PrefsUtil.setlvar("ac_xscore", 3);
        ActivityController<MyStarActivity> stars = Robolectric.buildActivity(MyStarActivity.class).setup();
        final TextView count = stars.get().findViewById(R.id.tv_star_count);
        waitFor(() -> "5".contentEquals(count.getText()));
        user.put("ac_xscore", 8);
        stars.pause().resume();
        waitFor(() -> "8".contentEquals(count.getText()));
        user.put("ac_xscore", 9);
        // The task list screen also fetches on its own visit, so it shows the 9 set just before it
        // opens.
        final TextView tasksCount = Robolectric.buildActivity(MyStartActivity.class).setup().get().findViewById(R.id.tv_self_star);
        waitFor(() -> "9".contentEquals(tasksCount.getText()));
    }

    /** Profit and live offers: today's profit is withdrawn to WeChat once a day; withdrawals are listed and added up. */
    @Test
    public void profitWithdrawnOnceADay() throws Exception {
        user.put("weixin", "wx-u1").put("profit_today", 5.0).put("profit_total", 12.5);
        // This withdrawal is dated one day back, so it does not block today's and it adds 1.25 to
        // the total.
        server.table("walletRecords").put("w0", new JSONObject().put("userId", user.getString("userId")).put("type", "withdraw")
                .put("content", "提现到微信").put("yuan", -1.25).put("amount", "1.25").put("time", System.currentTimeMillis() - 86400000L));
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        final TextView today = profit.findViewById(R.id.tv_now);
        waitFor(() -> "5.00 元".equals(today.getText().toString()));
        profit.findViewById(R.id.bt_wx_offers).performClick();
        Intent next = shadowOf(profit).getNextStartedActivity();
        // Today's profit is handed on as a string with two decimals, "5.00".
        assertEquals("5.00", next.getStringExtra("today"));

        LiveOffersActivity offers = Robolectric.buildActivity(LiveOffersActivity.class, next).setup().get();
        ((EditText) offers.findViewById(R.id.et_offers_money)).setText("3");
        offers.findViewById(R.id.bt_offers_money).performClick();
        Intent success = nextStarted(offers);
        assertEquals(LiveOffersSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("3.00", success.getStringExtra("money"));
        // 5.00 - 3 = 2.0 left in today's profit after the first withdrawal.
        assertEquals(2.0, user.getDouble("profit_today"), 0.001);

        LiveOffersActivity second = Robolectric.buildActivity(LiveOffersActivity.class, next).setup().get();
        ((EditText) second.findViewById(R.id.et_offers_money)).setText("1");
        second.findViewById(R.id.bt_offers_money).performClick();
        // The second withdrawal on the same day is refused by the server and the profit stays at
        // 2.0.
        waitFor(() -> "今天已经提现过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2.0, user.getDouble("profit_today"), 0.001);

        LiveOffersRecordActivity record = Robolectric.buildActivity(LiveOffersRecordActivity.class).setup().get();
        final ListView rows = record.findViewById(R.id.lv_offers_record);
        waitFor(() -> rows.getAdapter().getCount() == 3); // header, yesterday's and today's withdrawal
        // The total adds both withdrawals: 1.25 + 3.00 = 4.25.
        assertEquals("¥4.25", ((TextView) record.findViewById(R.id.tv_header_offers_total)).getText().toString());
    }

    /** Live offers: the amount typed is withdrawn to the cent (1.13 stays 1.13, not 1.12). */
    @Test
    public void withdrawsTheAmountTyped() throws Exception {
        user.put("weixin", "wx-u1").put("profit_today", 5.0);
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        final TextView today = profit.findViewById(R.id.tv_now);
        waitFor(() -> "5.00 元".equals(today.getText().toString()));
        profit.findViewById(R.id.bt_wx_offers).performClick();

        LiveOffersActivity offers = Robolectric.buildActivity(LiveOffersActivity.class,
                shadowOf(profit).getNextStartedActivity()).setup().get();
        ((EditText) offers.findViewById(R.id.et_offers_money)).setText("1.13");
        offers.findViewById(R.id.bt_offers_money).performClick();
        assertEquals("1.13", nextStarted(offers).getStringExtra("money"));
        // 5.00 - 1.13 = 3.87, which shows the typed cents reached the server as they were.
        assertEquals(3.87, user.getDouble("profit_today"), 0.001);
    }

    /** Refunds: a certified user binds the withdrawal account first, then refunds to it. */
    @Test
    public void refundToBoundAccount() throws Exception {
        // The certification row supplies the real name that the bind screen shows.
        server.table("certifications").put("u1", new JSONObject().put("realName", "张三"));
        RefundWayActivity way = Robolectric.buildActivity(RefundWayActivity.class).setup().get();
        way.findViewById(R.id.ll_recharge_alipay).performClick();
        Intent bind = nextStarted(way);
        assertEquals(WithdrawAlipayActivity.class.getName(), bind.getComponent().getClassName());

        WithdrawAlipayActivity account = Robolectric.buildActivity(WithdrawAlipayActivity.class, bind).setup().get();
        assertEquals("张三", ((TextView) account.findViewById(R.id.tv_user_name)).getText().toString());
        ((EditText) account.findViewById(R.id.et_bind_alipay)).setText("6222000011112222");
        account.findViewById(R.id.tv_bind_next).performClick();
        final TextView bound = account.findViewById(R.id.tv_user_alipay);
        waitFor(() -> "6222000011112222".contentEquals(bound.getText()));

        // Once the account is bound, the same row opens the refund form instead of the bind
        // screen.
        way.findViewById(R.id.ll_recharge_alipay).performClick();
        Intent refund = nextStarted(way);
        assertEquals(RefundAlipayActivity.class.getName(), refund.getComponent().getClassName());
        RefundAlipayActivity form = Robolectric.buildActivity(RefundAlipayActivity.class, refund).setup().get();
        assertEquals("6222000011112222", ((TextView) form.findViewById(R.id.tv_refund_alipay)).getText().toString());
        ((EditText) form.findViewById(R.id.et_refund_money)).setText("10");
        form.findViewById(R.id.tv_refund_config).performClick();
        assertEquals(RefundSuccessActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs Ping++'s screen on the charge the screen opened it with (request 10000) and hands its answer
     * back as Android does. When the buyer pays, the test itself marks the order paid on the server and
     * sets Ping++'s answer. Returns the charge.
     */
    private JSONObject payOnPingpp(ActivityController<? extends Activity> from, boolean buyerPays) throws Exception {
        // The lambda cannot assign a local variable, so a one-element array carries out the intent
        // it polled for.
        final ShadowActivity.IntentForResult[] open = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (open[0] = shadowOf(from.get()).getNextStartedActivityForResult()) != null);
        // The screen must open Ping++ with request code 10000 for the result passed back below to
        // be taken as the payment answer.
        assertEquals(10000, open[0].requestCode);
        JSONObject charge = new JSONObject(open[0].intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        // The charge's order_no is the key of the payOrders row, which must still be unpaid before
        // the buyer acts.
        assertEquals("unpaid", server.table("payOrders").get(charge.getString("order_no")).getString("status"));
        if (buyerPays) {
            assertTrue(PaymentsRoutes.markPaid(server, charge.getString("order_no")));
            // The result is set before PaymentActivity is built, since building it is what
            // produces the result code and intent read below.
            PaymentActivity.setNextResultForTest("success");
        }
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, open[0].intent).setup().get();
        from.pause();
        // Pausing, delivering the result and resuming copies what Android does when a started
        // activity returns to its caller.
        shadowOf(from.get()).receiveResult(open[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        from.resume();
        return charge;
    }

    /**
     * Polls until the activity has started another screen and returns that intent, for starts that
     * follow an async server reply.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
