/*
 * Shows five host rules that must each be acknowledged before hosting is enabled. ruleAgreed holds
 * one flag per rule, in order rule1 to rule5. Tapping a rule row sets its flag and ticks its
 * image, and the confirm button checks all flags. When every flag is set, confirm stores the
 * "roomRule" preference as true and closes. That stored preference makes later visits start with
 * every rule already ticked.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

public class RoomCeceRuleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView rule1Image, rule2Image, rule3Image, rule4Image, rule5Image;
    private RelativeLayout rule1Layout, rule2Layout, rule3Layout, rule4Layout, rule5Layout;
    private Button confirmButton;
    /**
     * 1 means acknowledged and 0 means not yet; the index is the rule number minus one. Flags are
     * only ever set to 1 here, never cleared.
     */
    private final int[] ruleAgreed = new int[]{0, 0, 0, 0, 0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rule);
        initViews();
        initListeners();
    }

    private void initViews() {
        rule1Image = (ImageView) findViewById(R.id.iv_room_rule1);
        rule2Image = (ImageView) findViewById(R.id.iv_room_rule2);
        rule3Image = (ImageView) findViewById(R.id.iv_room_rule3);
        rule4Image = (ImageView) findViewById(R.id.iv_room_rule4);
        rule5Image = (ImageView) findViewById(R.id.iv_room_rule5);
        rule1Layout = (RelativeLayout) findViewById(R.id.rl_room_rule1);
        rule2Layout = (RelativeLayout) findViewById(R.id.rl_room_rule2);
        rule3Layout = (RelativeLayout) findViewById(R.id.rl_room_rule3);
        rule4Layout = (RelativeLayout) findViewById(R.id.rl_room_rule4);
        rule5Layout = (RelativeLayout) findViewById(R.id.rl_room_rule5);
        confirmButton = (Button) findViewById(R.id.bt_room_rule);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("测测主播必读");
        // Restores a previous full acknowledgement so the user can confirm again without
        // re-tapping every row.
        if (PrefsUtil.getBoolean("roomRule")) {
            for (int i = 0; i < ruleAgreed.length; i++) {
                ruleAgreed[i] = 1;
            }
            rule1Image.setImageResource(R.drawable.room_rule_ok2);
            rule2Image.setImageResource(R.drawable.room_rule_ok2);
            rule3Image.setImageResource(R.drawable.room_rule_ok2);
            rule4Image.setImageResource(R.drawable.room_rule_ok2);
            rule5Image.setImageResource(R.drawable.room_rule_ok2);
        }
    }

    private void initListeners() {
        rule1Layout.setOnClickListener(this);
        rule2Layout.setOnClickListener(this);
        rule3Layout.setOnClickListener(this);
        rule4Layout.setOnClickListener(this);
        rule5Layout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_room_rule1:
                // Tapping an already ticked rule only reapplies the same image and flag.
                rule1Image.setImageResource(R.drawable.room_rule_ok2);
                ruleAgreed[0] = 1;
                break;
            case R.id.rl_room_rule2:
                rule2Image.setImageResource(R.drawable.room_rule_ok2);
                ruleAgreed[1] = 1;
                break;
            case R.id.rl_room_rule3:
                rule3Image.setImageResource(R.drawable.room_rule_ok2);
                ruleAgreed[2] = 1;
                break;
            case R.id.rl_room_rule4:
                rule4Image.setImageResource(R.drawable.room_rule_ok2);
                ruleAgreed[3] = 1;
                break;
            case R.id.rl_room_rule5:
                rule5Image.setImageResource(R.drawable.room_rule_ok2);
                ruleAgreed[4] = 1;
                break;
            case R.id.bt_room_rule:
                // The toast-and-break fires at the first flag that is 0, so the last-index branch
                // is reached only when every flag, including the last, is 1. Example: {1,1,0,1,1}
                // shows the toast at i = 2. {1,1,1,1,1} reaches i = 4, saves the preference and
                // finishes.
                for (int i = 0; i < ruleAgreed.length; i++) {
                    if (ruleAgreed[i] == 0) {
                        ToastUtil.show(this, "必须同意全部准则才能开通");
                        break;
                    }
                    if (i == ruleAgreed.length - 1) {
                        PrefsUtil.setBoolean("roomRule", true);
                        finish();
                    }
                }
                break;
        }
    }
}
