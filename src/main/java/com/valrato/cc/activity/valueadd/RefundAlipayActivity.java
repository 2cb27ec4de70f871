/*
 * Collects a refund amount for an Alipay account and moves on to the submitted screen once the
 * amount field is not empty. The account name comes from the name extra and is applied only when
 * the type extra equals alipay, which RefundWayActivity sends for a bound account.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

public class RefundAlipayActivity extends BaseActivity implements View.OnClickListener {
    private TextView alipayView, configView, moneyView;
    private EditText moneyInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_alipay);
        initViews();
        bindListeners();
    }

    private void initViews() {
        alipayView = (TextView) findViewById(R.id.tv_refund_alipay);
        configView = (TextView) findViewById(R.id.tv_refund_config);
        moneyView = (TextView) findViewById(R.id.tv_refund_money);
        moneyInput = (EditText) findViewById(R.id.et_refund_money);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("退款");
        // TextUtils.equals accepts a null extra, so opening this screen without a type simply
        // leaves the default account text.
        if (TextUtils.equals(getIntent().getStringExtra("type"), "alipay")) {
            alipayView.setText(getIntent().getStringExtra("name"));
        }
    }

    private void bindListeners() {
        configView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_refund_config:
                // Only an empty field is rejected; any other text, including 0, opens
                // RefundSuccessActivity.
                if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                    ToastUtil.show(this, "退款金额不能为空");
                } else {
                    ActivityUtil.startActivitySlideInRight(this, RefundSuccessActivity.class, true);
                }
                break;
        }
    }
}
