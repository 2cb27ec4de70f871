/*
 * Shows a screen with a fixed title and a text block the user can scroll. Static open starts it,
 * and onCreate writes to views that must already be bound when super.onCreate returns, or these
 * calls throw.
 */
package com.valrato.cc.acg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import butterknife.BindView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

public class AcgInfoActivity extends BaseActivity {
    @BindView(R.id.tv_app_title)
    TextView tvAppTitle;
    @BindView(R.id.tv_info)
    TextView tvInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acg_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvAppTitle.setText("幸运地图");
        tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, AcgInfoActivity.class);
        // No intent flags are set, so the context passed in should be an Activity.
        context.startActivity(intent);
    }

}
