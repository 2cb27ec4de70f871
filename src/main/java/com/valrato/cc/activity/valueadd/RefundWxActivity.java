/*
 * Shows a refund screen with the day's amount and the account name, both read from the launching
 * intent, and an amount field. A text watcher keeps the typed value at or below the day's amount
 * and cuts it to two decimals, writing the corrected value back into the field. Pressing submit
 * with a parsable amount shows the dialog and opens RefundSuccessActivity.
 */
package com.valrato.cc.activity.valueadd;

import java.math.BigDecimal;
import java.math.RoundingMode;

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
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

public class RefundWxActivity extends BaseActivity implements View.OnClickListener {

	private Button submitButton;
	private EditText amountInput;

	/**
	 * Upper bound for the amount, kept as the raw "today" string and parsed on every edit; if it
	 * is absent or not numeric, parseDouble throws and the catch skips both corrections.
	 */
	private String todayMoney;
	private String wxName;
	/**
	 * Last value the watcher parsed, after clamping and truncation.
	 */
	private double inputMoney;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_wx);

		//初始化界面控件
		initViews();

		//初始化监听事件
		initListeners();

	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		submitButton = (Button) findViewById(R.id.bt_offers_money);
		amountInput = (EditText) findViewById(R.id.et_offers_money);

		final TextView money = (TextView) findViewById(R.id.tv_offers_money);
		TextView name = (TextView) findViewById(R.id.tv_offers_name);


		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("退款");

		//获取今日金额和微信号
		todayMoney = getIntent().getStringExtra("today");
		wxName = getIntent().getStringExtra("wxName");
		LogUtil.d("RefundWxActivity","todayMoney ----- " + todayMoney + " ----- " + "wxName ----- " + wxName);
		name.setText(wxName);
		money.setText(todayMoney);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		// The button's click is handled by onClick below, which checks for this button's id.
		submitButton.setOnClickListener(this);

		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any parse failure, such as the text "." or "-", only prints the stack trace and
				// leaves the field as typed.
				try {
					if (!TextUtils.isEmpty(editable.toString())) {
						inputMoney = Double.parseDouble(editable.toString());
						double todayMon = Double.parseDouble(todayMoney);
						// With today "50" and input "60", inputMoney becomes 50.0 and the field
						// shows "50.0"; that setText runs this watcher again, where 50.0 is not
						// above 50 and has scale 1, so the nested pass changes nothing.
						if (inputMoney > todayMon) {
							inputMoney = todayMon;
							amountInput.setText(inputMoney + "");
							// setText puts the cursor at the start, so it is moved back to the end
							// for further typing.
							amountInput.setSelection(amountInput.getText().length());
						}
						// True only when the value has more than two decimals; the value is truncated,
						// so 12.345 becomes 12.34, never rounded up.
						if (BigDecimal.valueOf(inputMoney).scale() > 2) {
							// The decimal form of the double is used, so two-decimal inputs
							// are left as typed.
							inputMoney = BigDecimal.valueOf(inputMoney).setScale(2, RoundingMode.DOWN).doubleValue();
							amountInput.setText(inputMoney + "");
							amountInput.setSelection(amountInput.getText().length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this,v);
		if (v.getId() == R.id.bt_offers_money) {
			if (!TextUtils.isEmpty(amountInput.getText().toString())) {
				// Text like "." cannot be parsed; the user is asked for an amount again.
				final double money;
				try {
					money = Double.parseDouble(amountInput.getText().toString().trim());
				} catch (NumberFormatException e) {
					ToastUtil.show(RefundWxActivity.this, "请输入提现金额");
					return;
				}
				// Only reached after the text parses as a double; empty text takes the else branch
				// instead.
				showDialog();
				ActivityUtil.startActivitySlideInRight(this,RefundSuccessActivity.class,true);
			} else {
				ToastUtil.show(RefundWxActivity.this, "请输入提现金额");
			}
		}
	}

}
