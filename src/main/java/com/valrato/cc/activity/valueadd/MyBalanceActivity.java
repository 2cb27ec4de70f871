/*
 * Wallet screen: shows total, usable and frozen balance and the latest recharge records, and
 * routes taps to recharge, recharge history, the wallet agreement, help pages and withdrawal. Both
 * requests in loadData run on every onResume, so the figures refresh when the user comes back from
 * another screen. Before withdrawing, a getUserAlipay call decides between an external page,
 * WithdrawAlipayActivity with a status and a name, and a prompt to get verified. A frozen-balance
 * layer is opened and closed by taps, and the back key hides it before it leaves the screen.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.RechargeRecordAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.RechargeModle;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc5.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额activity
 */
public class MyBalanceActivity extends BaseActivity implements View.OnClickListener {

	private TextView textView_balance_detail;    //提现
	private TextView tv_my_balance;//我的余额
	private TextView tv_balance_recharge;//充值
	private TextView tv_money_use;    //可用余额
	private TextView tv_money_freeze;          //冻结余额
	private ListView lv_balance_top3;          //最近充值列表
	private LinearLayout ll_money_freeze;         //打开冻结层
	private RelativeLayout rl_money_freeze;        //冻结层
	private TextView tv_record_more;              //更多充值记录
	private TextView tv_balance_question;//常见问题
	private LinearLayout ll_app_add;    //充值记录
	private String aliPayAccount;
	/**
	 * Backing list for the adapter; it is cleared and refilled on each successful recharge-record
	 * response.
	 */
	private List<RechargeModle> list;
	private RechargeRecordAdapter adapter;
	private int page = 0;
	private TextView tv_reg_money_agreement;  //钱包协议

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		initViews();
		bindListeners();
	}

	private void initViews() {
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("钱包");
		tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
		tv_balance_recharge = (TextView) findViewById(R.id.tv_balance_recharge);
		ll_app_add = (LinearLayout) findViewById(R.id.ll_app_add);
		tv_money_freeze = (TextView) findViewById(R.id.tv_money_freeze);
		tv_money_use = (TextView) findViewById(R.id.tv_money_use);
		ll_money_freeze = (LinearLayout) findViewById(R.id.ll_money_freeze);
		rl_money_freeze = (RelativeLayout) findViewById(R.id.rl_money_freeze);
		lv_balance_top3 = (ListView) findViewById(R.id.lv_balance_top3);
		tv_record_more = (TextView) findViewById(R.id.tv_record_more);
		tv_balance_question = (TextView) findViewById(R.id.tv_balance_question);
		textView_balance_detail = (TextView) findViewById(R.id.tv_balance_detail);
		tv_reg_money_agreement = (TextView) findViewById(R.id.tv_reg_money_agreement);
		list = new ArrayList<>();
		adapter = new RechargeRecordAdapter(this);
		lv_balance_top3.setAdapter(adapter);
	}

	private void bindListeners() {
		ll_app_add.setOnClickListener(this);
		tv_balance_question.setOnClickListener(this);
		tv_balance_recharge.setOnClickListener(this);
		ll_money_freeze.setOnClickListener(this);
		rl_money_freeze.setOnClickListener(this);
		tv_record_more.setOnClickListener(this);
		textView_balance_detail.setOnClickListener(this);
		tv_balance_question.setOnClickListener(this);
		tv_reg_money_agreement.setOnClickListener(this);
	}


	/**
	 * Loading happens here and not in onCreate, so it runs on the first resume and again on every
	 * return to this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}


	private void loadData() {
		//查询余额相关信息
		ApiClient.getInstance().getAmount(new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				LogUtil.d("getAmount", "success: ----- " + json.toString());
				DecimalFormat df = new DecimalFormat("0.00");

				// Amounts arrive in cents, so 12345 shows as "123.45 元". optDouble does not throw
				// on a missing key, so one absent field does not stop the other two from being
				// set.
				double amount = json.optDouble("amount");
				String total = df.format(amount / 100);
				tv_my_balance.setText(total + " 元");

				double amount_freeze = json.optDouble("amount_disable");
				String freeze_total = df.format(amount_freeze / 100);
				tv_money_freeze.setText(freeze_total + " 元");

				double amount_use = json.optDouble("amount_usable");
				String use_total = df.format(amount_use / 100);
				tv_money_use.setText(use_total + " 元");
			}

			@Override
			public void fail(String message) {
				ToastUtil.show(MyBalanceActivity.this, message);
			}

			@Override
			public void check(String message) {
			}
		});

		//获取充值记录
		ApiClient.getInstance().getRechargeRecord(1, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				LogUtil.d("getRechargeRecord", "success ------- " + json.toString());
				// Only page 1 is requested, and records are read only when status is 1; any other
				// status leaves the previous list on screen.
				int status = json.optInt("status");
				if (status == 1) {
					JSONArray jsonArray = null;
					try {
						// If "record" is missing, the exception is thrown before clear, so the old
						// entries stay.
						jsonArray = json.getJSONArray("record");
						// Clearing first stops repeated resumes from adding the same records
						// again.
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							RechargeModle modle = new RechargeModle();
							String money = object.optString("money");
							modle.setMoney(money);
							String type = object.optString("type");
							// The record's type is stored as the model's status, and its content
							// as its title.
							modle.setStatus(type);
							String time = object.optString("time");
							modle.setTime(time);
							String content = object.optString("content");
							modle.setTitle(content);
							String amount = object.optString("amount");
							modle.setAmount(amount);
							list.add(modle);
						}
						adapter.setData(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void fail(String message) {
				ToastUtil.show(MyBalanceActivity.this, message);
			}

			@Override
			public void check(String message) {
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.tv_balance_recharge: //充值
			EventTracker.getInstance().addUserEvent("click_me_purseRecharge");
			ActivityUtil.startActivitySlideInRight(MyBalanceActivity.this, UserRechargeActivity.class);
			break;
		case R.id.ll_app_add:
			ActivityUtil.startActivitySlideInRight(MyBalanceActivity.this, RechargeRecordActivity.class);
			break;
		case R.id.ll_money_freeze:
			// ll_money_freeze opens the frozen-balance layer and a tap anywhere on the layer
			// closes it; each visibility change is also reported to VdsAgent.
			rl_money_freeze.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(rl_money_freeze, View.VISIBLE);
			break;
		case R.id.rl_money_freeze:
			rl_money_freeze.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(rl_money_freeze, View.GONE);
			break;
		case R.id.tv_record_more:
			ActivityUtil.startActivitySlideInRight(MyBalanceActivity.this, RechargeRecordActivity.class);
			break;

		case R.id.tv_reg_money_agreement:
			//钱包协议
			PageRouter.goUrl(currentActivity, AppConfig.WALLET_AGREEMENT_URL);
			break;
		case R.id.tv_balance_detail: //提现
			EventTracker.getInstance().addUserEvent("click_me_alipayRollout");
			// Both success and fail dismiss this dialog before any navigation or toast.
			showDialog();
			ApiClient.getInstance().getUserAlipay(new ApiCallback() {
				@Override
				public void success(JSONObject json) {
					LogUtil.d("getUserAlipay", "success ----- " + json.toString());
					dismissDialog();
					//status:1为显示支付宝账户，2为显示实名认证姓名，3为未实名认证
					Intent intent = new Intent(MyBalanceActivity.this, WithdrawAlipayActivity.class);
					// Status 1 with a non-empty url opens that page instead of the form. Without a
					// url, the form gets status 1 and the Alipay account under the "name" key.
					if (json.optInt("status") == 1) {
						if (!TextUtils.isEmpty(json.optString("url"))) {
							PageRouter.goUrl(MyBalanceActivity.this, json.optString("url"));
						} else {
							intent.putExtra("status", 1);
							aliPayAccount = json.optString("aliPayAccount");
							intent.putExtra("name", json.optString("aliPayAccount"));
							ActivityUtil.startActivitySlideInRight(MyBalanceActivity.this, intent);
						}
					} else if (json.optInt("status") == 2) {
						// Status 2 uses the same "name" key but fills it with the real name; only
						// the status extra tells the two cases apart.
						intent.putExtra("status", 2);
						intent.putExtra("name", json.optString("realName"));
						ActivityUtil.startActivitySlideInRight(MyBalanceActivity.this, intent);
					} else if (json.optInt("status") == 3) {
						// Any status other than 1, 2 or 3 only dismisses the dialog and shows
						// nothing.
						ToastUtil.show(MyBalanceActivity.this, "需实名认证后才能提现");
						PageRouter.go(MyBalanceActivity.this, UrlBuilder.MY_MEDAL_URL, "我的勋章");
					}
				}

				@Override
				public void fail(String message) {
					dismissDialog();
					ToastUtil.show(MyBalanceActivity.this, message);
				}

				@Override
				public void check(String message) {
				}
			});
			break;
		case R.id.tv_balance_transform:    //转入钱包
			PageRouter.goUrl(MyBalanceActivity.this, "http://www6.wallet.example/p_engine/apph5/income/income_transfer.php");
			break;
		case R.id.tv_balance_question:    //常见问题
			PageRouter.go(MyBalanceActivity.this, UrlBuilder.BALANCE_QUESTION_URL,"");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first hides the frozen-balance layer if it is open, so only a second press leaves
		// the screen.
		if (rl_money_freeze.getVisibility() == View.VISIBLE) {
			rl_money_freeze.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(rl_money_freeze, View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
