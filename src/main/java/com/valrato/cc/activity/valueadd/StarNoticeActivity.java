/*
 * Shows the star notice layout; its view and listener setup methods have empty bodies, so the
 * screen shows only what the layout itself defines.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

public class StarNoticeActivity extends BaseActivity {

    private TextView noticeText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_notice);

        initViews();

        initListeners();

    }

    private void initViews() {
    }

    private void initListeners() {

    }

}
