package com.valrato.cc.activity.valueadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;
import server.PaymentsRoutes;

/**
 * The wallet and purchase jobs against the server stand-in. Orders for the pay SDK stay unpaid
 * until the test itself tells the server they were paid (PaymentsRoutes.markPaid).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private final ApiServer server = new ApiServer();
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        user = new JSONObject().put("userId", "u1").put("userName", "我").put("phone", "13800000000")
                .put("ac_xscore", 5);
        server.table("users").put("u1", user);
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Balance and recharge: a Meizu-pay recharge makes an unpaid order; only once paid does the balance grow. */
    @Test
    public void rechargeCountsOnlyOncePaid() throws Exception {
        ShadowBuild.setManufacturer("Meizu");
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        final TextView shown = balance.findViewById(R.id.tv_my_balance);
        waitFor(() -> "0.00 元".contentEquals(shown.getText()));
        balance.findViewById(R.id.tv_balance_recharge).performClick();
        Intent next = shadowOf(balance).getNextStartedActivity();
        assertEquals(UserRechargeActivity.class.getName(), next.getComponent().getClassName());

        UserRechargeActivity recharge = Robolectric.buildActivity(UserRechargeActivity.class, next).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge_money)).setText("25");
        recharge.findViewById(R.id.ll_recharge_meizu).performClick();
        waitFor(() -> !server.table("payOrders").isEmpty());
        JSONObject order = server.table("payOrders").values().iterator().next();
        assertEquals(2500, order.getLong("amount"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unpaid", order.getString("status"));
        assertFalse(recharge.isFinishing());
        assertEquals(0, user.optDouble("balance", 0), 0);

        assertTrue(PaymentsRoutes.markPaid(server, order.getString("orderId")));
        assertFalse(PaymentsRoutes.markPaid(server, order.getString("orderId")));
        MyBalanceActivity after = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        final TextView shownAfter = after.findViewById(R.id.tv_my_balance);
        final ListView records = after.findViewById(R.id.lv_balance_top3);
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
        assertEquals("立即开通会员", next.getStringExtra("type"));

        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, next).setup().get();
        final ListView terms = buy.findViewById(R.id.lv_buy_vip);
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
        assertEquals(1, PrefsUtil.lvar("ac_vip_limited"));
    }

    /** Buy stars: the goods are listed with the stars held, and without a pay channel nothing is ordered or given. */
    @Test
    public void starGoodsWithoutChannelGiveNothing() throws Exception {
        BuyStarListActivity buy = Robolectric.buildActivity(BuyStarListActivity.class).setup().get();
        final ListView goods = buy.findViewById(R.id.gv_buy_start);
        final TextView held = buy.findViewById(R.id.tv_self_star);
        waitFor(() -> goods.getAdapter().getCount() == 2 && "5颗".contentEquals(held.getText()));
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂不支持支付", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("payOrders").isEmpty());
        assertEquals(5, user.getInt("ac_xscore"));
    }

    /** Stars: a done task's reward is claimed once from its guide page and shows in the star records. */
    @Test
    public void taskRewardClaimedOnce() throws Exception {
        MyStartActivity tasks = Robolectric.buildActivity(MyStartActivity.class).setup().get();
        final ListView list = tasks.findViewById(R.id.activity_list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals("mobile", next.getStringExtra("type"));

        GetStarLeadingActivity guide = Robolectric.buildActivity(GetStarLeadingActivity.class, next).setup().get();
        TextView claim = guide.findViewById(R.id.tv_bottom);
        assertEquals("去领取", claim.getText().toString());
        claim.performClick();
        waitFor(guide::isFinishing);
        assertEquals(15, user.getInt("ac_xscore"));

        GetStarLeadingActivity again = Robolectric.buildActivity(GetStarLeadingActivity.class, next).setup().get();
        again.findViewById(R.id.tv_bottom).performClick();
        waitFor(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, user.getInt("ac_xscore"));

        StarRecordActivity records = Robolectric.buildActivity(StarRecordActivity.class).setup().get();
        final ListView rows = records.findViewById(R.id.lv_star_record);
        waitFor(() -> rows.getAdapter().getCount() == 2); // the record and the list's footer
    }

    /** Profit and live offers: today's profit is withdrawn to WeChat once a day and listed. */
    @Test
    public void profitWithdrawnOnceADay() throws Exception {
        user.put("weixin", "wx-u1").put("profit_today", 5.0).put("profit_total", 12.5);
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        final TextView today = profit.findViewById(R.id.tv_now);
        waitFor(() -> "5.00 元".equals(today.getText().toString()));
        profit.findViewById(R.id.bt_wx_offers).performClick();
        Intent next = shadowOf(profit).getNextStartedActivity();
        assertEquals("5.00", next.getStringExtra("today"));

        LiveOffersActivity offers = Robolectric.buildActivity(LiveOffersActivity.class, next).setup().get();
        ((EditText) offers.findViewById(R.id.et_offers_money)).setText("3");
        offers.findViewById(R.id.bt_offers_money).performClick();
        Intent success = nextStarted(offers);
        assertEquals(LiveOffersSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("3.00", success.getStringExtra("money"));
        assertEquals(2.0, user.getDouble("profit_today"), 0.001);

        LiveOffersActivity second = Robolectric.buildActivity(LiveOffersActivity.class, next).setup().get();
        ((EditText) second.findViewById(R.id.et_offers_money)).setText("1");
        second.findViewById(R.id.bt_offers_money).performClick();
        waitFor(() -> "今天已经提现过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2.0, user.getDouble("profit_today"), 0.001);

        LiveOffersRecordActivity record = Robolectric.buildActivity(LiveOffersRecordActivity.class).setup().get();
        final ListView rows = record.findViewById(R.id.lv_offers_record);
        waitFor(() -> rows.getAdapter().getCount() == 2); // header and one withdrawal
        assertEquals("¥3.00", ((TextView) record.findViewById(R.id.tv_header_offers_total)).getText().toString());
    }

    /** Refunds: a certified user binds the withdrawal account first, then refunds to it. */
    @Test
    public void refundToBoundAccount() throws Exception {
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

    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
