/*
 * Shows a static version page: it sets its own layout and title, then displays a fixed app label
 * followed by the version name from AppUtils.getAppVersionName.
 */
package com.valrato.cc.activity.account;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc5.R;

public class VersionHistoryActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_history);
        TextView tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppTitle.setText("版本记录");

        TextView tvView = (TextView) findViewById(R.id.tv_version);
        tvView.setText("测测星座 "+ AppUtils.getAppVersionName(this));
    }
}
