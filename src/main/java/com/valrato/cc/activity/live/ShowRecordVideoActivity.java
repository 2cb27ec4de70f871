/*
 * Offers two choices about a recording video and a "never show" toggle, and stores the outcome in
 * preferences. The click handler flips a local showVideo flag for the toggle, and both choices
 * write the negation of that flag to the "showVideo" preference before closing. Every exit goes
 * through the overridden finish, which records the current time under "showTime".
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.account.AccountManagerActivity2;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

public class ShowRecordVideoActivity extends BaseActivity implements View.OnClickListener {
    private TextView video1Text;
    private TextView video2Text;
    private LinearLayout neverShowLayout;
    private ImageView neverShowIcon;
    /**
     * Starts true and flips each time the never-show row is tapped; the saved preference is always
     * its negation.
     */
    private boolean showVideo = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_record);
        initViews();
        setListeners();
    }

    private void initViews() {
        video1Text = (TextView) findViewById(R.id.tv_video_1);
        video2Text = (TextView) findViewById(R.id.tv_video_2);
        neverShowLayout = (LinearLayout) findViewById(R.id.ll_never_show);
        neverShowIcon = (ImageView) findViewById(R.id.iv_never_show);
    }

    private void setListeners() {
        video1Text.setOnClickListener(this);
        video2Text.setOnClickListener(this);
        neverShowLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_video_1:
                // Opens the account screen, saves the toggle, then closes; with the never-show box
                // ticked, showVideo is false and "showVideo" is saved as true.
                ActivityUtil.startActivitySlideInRight(ShowRecordVideoActivity.this, AccountManagerActivity2.class);
                PrefsUtil.setBoolean("showVideo", !showVideo);
                finish();
                break;
            case R.id.tv_video_2:
                finish();
                // finish() has already written "showTime", so this write only replaces it with a
                // time a moment later.
                PrefsUtil.setlvar("showTime", System.currentTimeMillis());
                PrefsUtil.setBoolean("showVideo", !showVideo);
                break;
            case R.id.ll_never_show:
                if (showVideo) {
                    neverShowIcon.setImageResource(R.drawable.home_icon_state_on);
                    showVideo = false;
                } else {
                    neverShowIcon.setImageResource(R.drawable.home_icon_state_off);
                    showVideo = true;
                }
                break;
        }
    }

    /**
     * Ends without a transition animation and stamps "showTime" with the current time on every
     * close, including the back button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        PrefsUtil.setlvar("showTime", System.currentTimeMillis());
    }
}
