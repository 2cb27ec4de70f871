/*
 * Confirmation screen for a finished withdrawal: it shows the "wxName" and "money" extras exactly
 * as LiveOffersActivity put them, already formatted there. Its one button just closes it, and
 * because LiveOffersActivity finishes itself before opening this screen, closing it returns to the
 * screen that opened the withdrawal form.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

/**
 * 提现成功页面
 */
public class LiveOffersSuccessActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_success_money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_offers_success);
		initViews();
		setListeners();
	}

	private void initViews() {
		bt_success_money = (Button) findViewById(R.id.bt_success_money);
		TextView tv_money = (TextView) findViewById(R.id.tv_success_money);
		TextView tv_name = (TextView) findViewById(R.id.tv_success_name);
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("提现成功");
		tv_name.setText(getIntent().getStringExtra("wxName"));
		tv_money.setText(getIntent().getStringExtra("money"));
	}

	private void setListeners() {
		bt_success_money.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.bt_success_money:
			// This has the same effect as the back key, and nothing is returned to the caller.
			finish();
			break;
		}
	}
}
