/*
 * Displays the user's gold count, fetching it from the server with getGoldList every time the
 * screen resumes, behind a progress dialog that either callback closes.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class BuyGoldListActivity extends BaseActivity{
    private TextView goldCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_gold);
        initViews();

    }

    private void initViews() {
        textView = (TextView) this.findViewById(R.id.tv_app_title);
        textView.setText("我的金币");
        // Stays empty until the first getGoldList reply arrives from onResume.
        goldCountView = (TextView)this.findViewById(R.id.tv_self_star);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not just at creation, so the count updates after returning from
        // another screen.
        loadGoldList();
    }

    private void loadGoldList() {
        showDialog();
        ApiClient.getInstance().getGoldList(new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("getGoldList","success ----- " + result.toString());

                // optString turns a missing golds key into an empty label rather than an error.
                goldCountView.setText(result.optString("golds"));
                dismissDialog();
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(BuyGoldListActivity.this, error);
                dismissDialog();
            }

            @Override
            public void check(String msg) {

            }
        });

    }
}
