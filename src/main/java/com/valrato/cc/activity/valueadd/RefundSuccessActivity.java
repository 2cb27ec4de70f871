/*
 * Shows a fixed confirmation page for a submitted refund request, setting only the toolbar title;
 * it keeps no state and makes no requests.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

public class RefundSuccessActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_success);
        initViews();
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("申请已提交");
    }
}
