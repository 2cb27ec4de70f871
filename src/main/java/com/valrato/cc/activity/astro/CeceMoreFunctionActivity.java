/*
 * Menu of extra analysis tools; each public more0 to more5 handler opens one screen, using
 * slide-in transitions through ActivityUtil. A "new" badge on the first entry stays until that
 * entry is tapped once; a stored flag keeps it hidden from then on. The two people-finding entries
 * need the user's own profile from ItemDbHelper.getSelfDoc. Without one, they show a confirm
 * dialog that opens AddDocActivity in self mode for a result, with request code 1002 for nearby
 * people and 1001 for birthdays.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.mvp.chartscore.ScoreRelationHomeActivity;
import com.valrato.cc.mvp.find.FindPeopleNoVipLoadingActivity;
import com.valrato.cc.mvp.find.FindPeopleShowActivity;
import com.valrato.cc.mvp.find.FindPeopleWithAstroActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

/**
 * 更多命理分析工具的界面。
 */
public class CeceMoreFunctionActivity extends BaseActivity {

    /**
     * Kept as a field so the button listeners can dismiss the dialog; each showConfirmDialog call
     * replaces it.
     */
    private MessageDialog messageDialog;
    private ImageView newScoreIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_function);
        initViews();
    }

    private void initViews() {
        textView = findViewById(R.id.tv_app_title);
        textView.setText("测缘分");
        newScoreIcon = findViewById(R.id.iv_home_new_score);
        // The badge shows until "isClickNewScore2" is stored as true by more0.
        if (!PrefsUtil.getBoolean("isClickNewScore2")) {
            newScoreIcon.setVisibility(View.VISIBLE);
        } else {
            newScoreIcon.setVisibility(View.GONE);
        }
    }

    public void more0(View v) {
        ActivityUtil.startActivitySlideInRight(this, new Intent(this, ScoreRelationHomeActivity.class));
        // Records the start event with the entry route before the badge is cleared.
        Analytics.sendEvent(this, "开始合盘", "途径", "缘分标签");
        newScoreIcon.setVisibility(View.GONE);
        PrefsUtil.setBoolean("isClickNewScore2", true);
    }

    public void more1(View v) {
        ActivityUtil.startActivitySlideInRight(this, new Intent(this, DiscScoreActivity.class));
    }

    public void more2(View v) {
        Intent intent = new Intent(this, DecryptFriendTopActivity.class);
        // Type 3 is passed as-is to DecryptFriendTopActivity.
        intent.putExtra("type", 3);
        ActivityUtil.startActivitySlideInRight(this, intent);
    }

    public void more3(View v) {
        if (ItemDbHelper.getSelfDoc() != null) {
            Intent intent = new Intent(this, FindPeopleShowActivity.class);
            intent.putExtra("type", "nearby_people");
            ActivityUtil.startActivitySlideInRight(this, intent);
        } else {
            showConfirmDialog("添加档案后可立即查看", 1002);
        }
    }

    public void more4(View v) {
        if (ItemDbHelper.getSelfDoc() != null) {
            // Only a stored value of exactly 1 opens the birthday list directly; any other value
            // goes to the non-VIP loading screen with the same "birthday" type.
            if (PrefsUtil.lvar("ac_vip_limited") == 1L) {
                Intent intent = new Intent(this, FindPeopleShowActivity.class);
                intent.putExtra("type", "birthday");
                ActivityUtil.startActivitySlideInRight(this, intent);
            } else {
                Intent intent = new Intent(this, FindPeopleNoVipLoadingActivity.class);
                intent.putExtra("type", "birthday");
                ActivityUtil.startActivitySlideInRight(this, intent);
            }

        } else {
            showConfirmDialog("添加档案后可立即查看", 1001);
        }
    }

    public void more5(View v) {
        ActivityUtil.startActivitySlideInRight(this, FindPeopleWithAstroActivity.class);
    }

    /**
     * The positive button is labelled as cancel and only dismisses; the negative button confirms,
     * starting profile creation with the given request code before dismissing.
     */
    private void showConfirmDialog(String message, int requestCode) {
        messageDialog = new MessageDialog(this).setTitle(message).setMessage(null)
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        messageDialog.dismiss();
                    }
                }).setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        startAddDoc(requestCode);
                        messageDialog.dismiss();
                    }
                });
        messageDialog.show();
    }

    private void startAddDoc(int requestCode) {
        Intent intent = new Intent(this, AddDocActivity.class);
        // selfMode tells AddDocActivity to create the user's own profile, which more3 and more4
        // check for.
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(this, intent, requestCode);
    }

}
