/*
 * Shows a name and today's withdrawable amount, taken from the "wxName" and "today" extras, and
 * keeps the typed amount within that limit and to two decimals. The button sends the amount in
 * cents through sendRedEnvelope while a progress dialog is shown. If "redStatus" is "1", the
 * screen closes itself and opens LiveOffersSuccessActivity with the name and the server's money
 * value; any other status gives a failure toast. The amount field is written only by the text
 * watcher, and the click handler parses the field text again instead of reading it.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class LiveOffersActivity extends BaseActivity implements
		View.OnClickListener {

	private Button bt_offers_money;
	private EditText et_offers_money;
	/**
	 * Last value parsed by the text watcher, after clamping and truncation; the click handler does
	 * not read it.
	 */
	private double amount;
	private String wxName;
	/**
	 * The upper limit, held as text and parsed again on every edit, so it must hold a number for
	 * clamping to take effect.
	 */
	private String todayMoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_offers);
		initViews();
		setListeners();
	}

	private void initViews() {
		bt_offers_money = (Button) findViewById(R.id.bt_offers_money);
		et_offers_money = (EditText) findViewById(R.id.et_offers_money);
		TextView today_money = (TextView) findViewById(R.id.tv_offers_money);
		TextView name = (TextView) findViewById(R.id.tv_offers_name);
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("提现");
		todayMoney = getIntent().getStringExtra("today");
		wxName = getIntent().getStringExtra("wxName");
		LogUtil.d("LiveOffersActivity", "todayMoney ----- " + todayMoney + " ----- wxName ----- " + wxName);
		name.setText(wxName);
		today_money.setText(todayMoney);
	}

	private void setListeners() {
		bt_offers_money.setOnClickListener(this);
		et_offers_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each setText below fires this watcher again, and the loop stops because the
				// rewritten value passes both checks. For example, with a limit of 5 and 6 typed,
				// the field becomes "5.0", which is not above 5 and has no third decimal.
				try {
					if (!TextUtils.isEmpty(s.toString())) {
						amount = Double.parseDouble(s.toString());
						double today = Double.parseDouble(todayMoney);
						if (amount > today) {
							amount = today;
							et_offers_money.setText(amount + "");

							//将光标移至文字末尾
							et_offers_money.setSelection(et_offers_money
									.getText().length());
						}
						//最多保留两位小数
						if (Math.abs(amount * 100 - Math.round(amount * 100)) > 1e-6) {
							// The amount is truncated, not rounded: 1.239 gives 123.9 plus 1e-6,
							// which the cast turns into 123, so 1.23. The 1e-6 lifts a product
							// that floating point leaves just below a whole number before the cast
							// drops the fraction.
							amount = ((int) (amount * 100 + 1e-6)) / 100.0;
							et_offers_money.setText(amount + "");
							//将光标移至文字末尾
							et_offers_money.setSelection(et_offers_money
									.getText().length());
						}
					}
				} catch (Exception e) {
					// Any parse failure, such as a lone "." or a missing "today" extra, is only
					// logged, and the field keeps what was typed.
					LogUtil.e("offers", "textChange", e);
				}

			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.bt_offers_money:
			// The field is parsed here instead of using amount, so the value sent is whatever text
			// the watcher left in the field.
			if (!TextUtils.isEmpty(et_offers_money.getText().toString())) {
				// The server takes the amount in cents, e.g. 12.34 is sent as 1234.0. Text like "."
				// cannot be parsed; the user is asked for an amount again.
				final double money;
				try {
					money = Math.round(Double.parseDouble(et_offers_money
							.getText().toString().trim()) * 100);
				} catch (NumberFormatException e) {
					ToastUtil.show(LiveOffersActivity.this, "请输入提现金额");
					return;
				}
				// Both success and fail dismiss this dialog before doing anything else.
				showDialog();
				ApiClient.getInstance().sendRedEnvelope(money,
						new ApiCallback() {
							@Override
							public void success(JSONObject json) {
								dismissDialog();
								LogUtil.d("sendRedEnvelope",
										"success: ----- " + json.toString());
								try {
									// A missing redStatus or money key throws JSONException, which
									// is only printed, so the user sees no message in that case.
									String flag = json.getString("redStatus");
									if (TextUtils.equals(flag, "1")) {
										Intent i = new Intent(
												LiveOffersActivity.this,
												LiveOffersSuccessActivity.class);
										i.putExtra("wxName", wxName);
										DecimalFormat df = new DecimalFormat(
												"0.00");
										// The money value is formatted as returned, without
										// dividing by 100, so 3.5 becomes "3.50".
										double number = json.getDouble("money");
										String money = df.format(number);
										i.putExtra("money", money);
										// Finishing before starting the success screen takes this
										// form off the back stack, so leaving the success screen
										// does not return to the filled-in form.
										finish();
										ActivityUtil
												.startActivitySlideInRight(
														LiveOffersActivity.this,
														i);
									} else {
										ToastUtil.show(LiveOffersActivity.this,
												"提现失败，请稍后再试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void fail(String message) {
								dismissDialog();
								ToastUtil.show(LiveOffersActivity.this, message);
							}

							@Override
							public void check(String message) {

							}
						});
			} else {
				ToastUtil.show(LiveOffersActivity.this, "请输入提现金额");
			}
			break;
		}
	}

}
