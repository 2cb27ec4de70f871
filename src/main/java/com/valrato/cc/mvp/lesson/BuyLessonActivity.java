/*
 * Shows the amount to pay for a purchase, lets the user pay through one of two channel rows, and
 * reacts to the payment result. Intent extras supply both the amount and the purchase target. The
 * label shows "money", or else the "total" field of "json". The request sent depends on
 * "lessonId", or else on the raw "json" string. UserEventTracker sends the charge request, and its
 * outcome returns through onActivityResult under REQUEST_PAY; a success ends this screen with
 * result code 8889 for the caller.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyLessonActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout alipayLayout;
    private LinearLayout weixinLayout;
    private TextView moneyText;
    private String money;
    private String lessonId;
    private String json;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_lesson);
        initViews();
        bindListeners();
    }

    private void initViews() {
        alipayLayout = (LinearLayout) findViewById(R.id.ll_recharge_alipay);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_recharge_weixin);

        moneyText = (TextView) findViewById(R.id.tv_recharge_money);
        // The three extras are cached once here. A non-empty "money" wins over the JSON, while
        // startPay reads the "json" extra from the intent again.
        money = getIntent().getStringExtra("money");
        lessonId = getIntent().getStringExtra("lessonId");
        json = getIntent().getStringExtra("json");
        if (TextUtils.isEmpty(money)) {
            try {
                // A malformed "json" throws JSONException and a null one lands in the
                // NullPointerException branch; either way the amount label is left without text.
                JSONObject obj = new JSONObject(json);
                // optString yields an empty string when "total" is missing; with {"total":"99"}
                // the label reads 需支付：99元.
                String d = obj.optString("total");
                moneyText.setText("需支付：" + d + "元");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            moneyText.setText("需支付：" + money + "元");
        }
    }

    private void bindListeners() {
        alipayLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        // Each row passes its own channel string, "alipay" or "wx", unchanged to startPay and then
        // logs a click event.
        if (id == R.id.ll_recharge_alipay) {
            startPay("alipay");
            EventTracker.getInstance().addUserEvent("click_me_alipayRecharge");
        } else if (id == R.id.ll_recharge_weixin) {
            startPay("wx");
            EventTracker.getInstance().addUserEvent("click_me_wechatRecharge");
        }
    }

    private void startPay(String type) {

        LogUtil.d("lesson", "lessonId: ----- " + lessonId);
        LogUtil.d("lesson", "json: ----- " + getIntent().getStringExtra("json"));
        // A lesson id selects the per-lesson charge; without one, the whole "json" extra is sent
        // as the purchase description instead.
        if (!TextUtils.isEmpty(lessonId)) {

            UserEventTracker.getInstance(BuyLessonActivity.this).getLessonCharge(this, type, lessonId);
        } else {
            String purchaseJson = getIntent().getStringExtra("json");
            UserEventTracker.getInstance(BuyLessonActivity.this).getWebBuyCharge(this, type, purchaseJson);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code REQUEST_PAY and RESULT_OK are handled; any other result leaves the screen
        // open with no message.
        if (requestCode == UserEventTracker.REQUEST_PAY) {

            if (RESULT_OK == resultCode) {
                // The progress dialog is dismissed for every RESULT_OK outcome; a pay_result other
                // than the three handled values shows no message.
                dismissDialog();
                String result = data.getExtras().getString("pay_result");
                if (TextUtils.equals(result, "cancel")) {
                    ToastUtil.show(BuyLessonActivity.this, "你已取消订单");
                } else if (TextUtils.equals(result, "success")) {
                    showDialog();
                    ToastUtil.show(BuyLessonActivity.this, "购买成功", 0);
                    // 8889 is the result code the opening screen receives on a successful
                    // purchase.
                    setResult(8889);
                    finish();
                    dismissDialog();

                } else if (TextUtils.equals(result, "fail")) {
                    ToastUtil.show(BuyLessonActivity.this, "支付失败请重试");
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the closing transition on every path that ends this
        // screen, close() included.
        overridePendingTransition(0, 0);
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute calls.
     */
    public void close(View view) {
        finish();
    }
}
