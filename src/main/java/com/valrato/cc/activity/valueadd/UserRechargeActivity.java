/*
 * Lets the user top up their balance: it reads a minimum from the launching Intent, prefills the
 * amount field, and shows either the channel rows or the MeizuPayUtil rows depending on the
 * device. checkAmount validates the typed amount before payment starts. Every pay path multiplies
 * the whole-unit text by 100 to get hundredths. checkAmount must run before any code reads
 * amountText, because it is the only place that fills it. A result with request code 10000 swaps
 * the form for the success panel, whose done button hands the amount back to the caller.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.MeizuPayUtil;
import com.valrato.cc5.R;

/**
 * 用户充值界面
 */

public class UserRechargeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutAlipay;
    private LinearLayout layoutWeixin;
    private LinearLayout layoutRecharge;
    private LinearLayout layoutRechargeSuccess;
    private TextView textRechargeMoney;
    private TextView textRechargeDone;
    private LinearLayout layoutMeizu;
    private TextView textBalanceRecharge;
    private TextView textBalanceTransform;
    private EditText amountInput;   // 金额输入
    /**
     * Minimum in whole units. It stays 0 when the caller sent no "minMoney", and then checkAmount
     * only requires a value above zero.
     */
    private int minAmount;          // 最小充值金额
    /**
     * Filled only by checkAmount. The pay methods, the done button and the success panel all read
     * this last validated text.
     */
    private String amountText;      // 输入的充值金额
    private LinearLayout layoutCmbWallet;/*一网通支付*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);

        // initViews must run first, because setListeners attaches listeners to the views it looks
        // up.
        initViews();
        setListeners();
    }

    private void initViews() {
        amountInput = (EditText) findViewById(R.id.et_recharge_money);
        layoutAlipay = (LinearLayout) findViewById(R.id.ll_recharge_alipay);
        layoutWeixin = (LinearLayout) findViewById(R.id.ll_recharge_weixin);
        layoutCmbWallet = (LinearLayout) findViewById(R.id.ll_recharge_cmbwallet);
        textView = (TextView) findViewById(R.id.tv_app_title);
        layoutRecharge = (LinearLayout) findViewById(R.id.ll_recharge);
        layoutRechargeSuccess = (LinearLayout) findViewById(R.id.ll_recharge_success);
        textRechargeDone = (TextView) findViewById(R.id.tv_recharge_done);
        textRechargeMoney = (TextView) findViewById(R.id.tv_recharge_money);
        textBalanceTransform = (TextView) findViewById(R.id.tv_balance_transform);
        layoutMeizu = (LinearLayout) findViewById(R.id.ll_recharge_meizu);
        textBalanceRecharge = (TextView) findViewById(R.id.tv_balance_recharge);

        textView.setText("余额充值");
        textBalanceTransform.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(textBalanceTransform, View.VISIBLE);
        showPayWays();
        // The prefill starts from "amount" (default 10) and is raised to at least 10. It only sets
        // the field's text and is not enforced by checkAmount.
        int minAmountRes = getIntent().getIntExtra("amount", 10);
        if(minAmountRes < 10) {
            minAmountRes = 10;
        }
        // "minMoney" is in hundredths and is rounded up to whole units, so 1050 gives ceil(10.5) =
        // 11. When it is positive it both replaces the prefill and becomes the enforced minimum,
        // so it can prefill below 10: 500 gives 5.
        minAmount = getIntent().getIntExtra("minMoney", 0);
        if(minAmount > 0) {
            minAmount = (int) Math.ceil(minAmount /100.0);
            minAmountRes = minAmount;
        }
        LogUtil.d("UserRechargeActivity", "minMoney: ----- " + minAmount + " ----- minAmount: ----- " + minAmountRes);
        amountInput.setText(String.valueOf(minAmountRes));

    }

    private void setListeners() {
        layoutAlipay.setOnClickListener(this);
        textRechargeDone.setOnClickListener(this);
        layoutWeixin.setOnClickListener(this);
        layoutCmbWallet.setOnClickListener(this);
        layoutMeizu.setOnClickListener(this);
        textBalanceRecharge.setOnClickListener(this);
    }

    private void showPayWays() {
        // The first TextUtils.equals compares two equal literals, so AppUtils.isDeviceSym alone
        // decides the branch. On a matching device only the MeizuPayUtil row and its balance
        // button show; on others the "alipay" and "wx" rows show. The ll_recharge_cmbwallet row is
        // hidden in both branches.
        if(TextUtils.equals("true", "true") && AppUtils.isDeviceSym("meizu")) {
            layoutAlipay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layoutAlipay, View.GONE);
            layoutWeixin.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layoutWeixin, View.GONE);
            layoutCmbWallet.setVisibility(View.GONE);/*一网通支付*/
            VdsAgent.onSetViewVisibility(layoutCmbWallet, View.GONE);
            layoutMeizu.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layoutMeizu, View.VISIBLE);
            textBalanceRecharge.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textBalanceRecharge, View.VISIBLE);
        } else {
            layoutAlipay.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layoutAlipay, View.VISIBLE);
            layoutWeixin.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layoutWeixin, View.VISIBLE);
            layoutCmbWallet.setVisibility(View.GONE);/*一网通支付*/
            VdsAgent.onSetViewVisibility(layoutCmbWallet, View.GONE);
            layoutMeizu.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layoutMeizu, View.GONE);
            textBalanceRecharge.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textBalanceRecharge, View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to the VdsAgent instrumentation before the switch runs. The paired
        // VdsAgent.onSetViewVisibility calls after each setVisibility do the same for visibility
        // changes.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_recharge_alipay:
                // The tracking event is added only after checkAmount passes and startPay has been
                // called.
                if(checkAmount()) {
                    startPay("alipay");
                    EventTracker.getInstance().addUserEvent("click_me_alipayRecharge");
                }
                break;
            case R.id.ll_recharge_cmbwallet:/*一网通支付已取消UserRechargeActivity*/
                // showPayWays hides this row; if it is reached anyway, it only shows a toast.
                ToastUtil.show(this, "一网通支付");
                break;
            case R.id.tv_recharge_done:
                // This button sits in the success panel, so amountText holds the paid amount here.
                // It goes back in hundredths under "money" with result code 8888; for example "25"
                // returns 2500L.
                Intent intent = new Intent();
                intent.putExtra("money", Long.parseLong(amountText) * 100);
                setResult(8888, intent);
                finish();
                break;
            case R.id.ll_recharge_weixin:
                if(checkAmount()) {
                    startPay("wx");
                    EventTracker.getInstance().addUserEvent("click_me_wechatRecharge");
                }
                break;
            // The row and the balance button both start the same MeizuPayUtil flow.
            case R.id.ll_recharge_meizu:
                payWithMeizu();
                break;
            case R.id.tv_balance_recharge:
                payWithMeizu();
                break;
        }
    }

    /**
     * 检查输入的金额是否合法
     *
     * @return true为合法
     */
    private boolean checkAmount() {
        // The checks run in order: empty text, then a value of zero or less (which also clears the
        // field), then the minimum. Each failure shows a toast and returns false. With minAmount
        // 11, "10" fails the third check and "11" passes.
        amountText = amountInput.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            ToastUtil.show(this, "请输入你要充值的金额.");
            return false;
        }
        if (Long.parseLong(amountText) <= 0) {
            ToastUtil.show(this, "请输入你要充值的金额.");
            amountInput.setText("");
            return false;
        }
        if (Integer.parseInt(amountText) < minAmount) {
            ToastUtil.show(this, "最少充值金额为：" + minAmount);
            return false;
        }

        return true;
    }

    private void payWithMeizu() {
        if (checkAmount()) {
            // The amount is sent as a string in hundredths, so "25" becomes "2500". Success closes
            // the screen; the failure callback leaves it open with the typed amount.
            MeizuPayUtil.startMeizuPay(UserRechargeActivity.this, String.valueOf(Long.parseLong(amountText) * 100), "recharge_andr", "recharge", new MeizuPayUtil.MeizuPayCallback() {
                @Override
                public void success() {
                    finish();
                }

                @Override
                public void failed(int orderStatus, String message) {

                }
            });
        }
    }
    /**
     * 开始支付
     *
     * @param channel 支付渠道
     */
    private void startPay(String channel) {
        // The charge request carries the same "recharge_andr" tag as the MeizuPayUtil path, the
        // amount in hundredths as a string, the channel ("alipay" or "wx") and an empty final
        // argument.
        UserEventTracker.getInstance(UserRechargeActivity.this).getPingCharge(UserRechargeActivity.this, "recharge_andr"
                , Long.parseLong(amountText) * 100 + "", channel, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 with RESULT_OK is handled. A "pay_result" other than "cancel",
        // "success" or "fail" changes nothing beyond dismissing the dialog.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            /**
             * 处理ping++返回的支付内容
             * @param  requestCode 请求码
             * @param  resultCode 返回码
             * @param data  数据
             */
            //关闭支付控件
            dismissDialog();

            //支付结果信息
            String result = data.getExtras().getString("pay_result");

            if (TextUtils.equals(result, "cancel")) {
                //取消支付
                ToastUtil.show(this, "你已取消订单");
            } else if (TextUtils.equals(result, "success")) {
                //支付成功
                textView.setText("充值");
                // Success swaps the form panel for the success panel and shows amountText, the
                // whole-unit amount validated before paying. The done button there returns it to
                // the caller.
                layoutRecharge.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(layoutRecharge, View.GONE);
                layoutRechargeSuccess.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(layoutRechargeSuccess, View.VISIBLE);
                textRechargeMoney.setText(amountText);
            } else if (TextUtils.equals(result, "fail")) {
                //支付失败
                ToastUtil.show(this, "支付失败请重试");
            }
        }
    }
}
