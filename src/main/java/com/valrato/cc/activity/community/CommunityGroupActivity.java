/*
 * Hosts one community group list fragment in a container and adds a title-bar button that opens a
 * popup menu. The popup is built once in onCreate and reused by that button. Each of its two
 * entries dismisses the popup and starts MyTopActivity with a "type" extra of "post" or "dynamic",
 * which chooses the list that screen shows. The fragment is added only when there is no saved
 * state, so a recreated activity keeps the fragment the framework restored.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PopupHelper;
import com.valrato.cc.mvp.main.CommunityGroupFragment;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc5.R;

public class CommunityGroupActivity extends BaseActivity {


    /**
     * Built by initPopupWindow and shared by the title button, which shows it, and both menu
     * entries, which dismiss it before navigating.
     */
    private PopupWindow popupWindow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_group_list);
        // The fragment is added only on a fresh start; on recreation from saved state the
        // restored instance is already in the container.
        if (savedInstanceState == null) {
            addFragment(new CommunityGroupFragment(), "");
        }

        TextView title = (TextView) findViewById(R.id.tv_app_title);
        title.setText("社区");
        TextView tvTittleRight = (TextView) findViewById(R.id.tv_app_share);
        tvTittleRight.setText("更多");
        // Runs before the listener is attached, so popupWindow is already set when a tap reaches
        // PopupHelper.show.
        initPopupWindow();
        tvTittleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The popup is anchored to the title button that was tapped.
                PopupHelper.show(CommunityGroupActivity.this, popupWindow, tvTittleRight);

            }
        });
    }

    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
        TextView tvPostDel = (TextView) view.findViewById(R.id.tv_pop_del);
        TextView tvCommentRep = (TextView) view.findViewById(R.id.tv_pop_rep);
        tvPostDel.setText("我的帖子");
        tvCommentRep.setText("我的回帖");
        popupWindow = PopupHelper.getDefaultPopWindow(view);
        tvPostDel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismissed before the next screen starts so the popup does not stay attached to
                // this window.
                popupWindow.dismiss();
                Intent intent = new Intent(CommunityGroupActivity.this, MyTopActivity.class);
                // In MyTopActivity, "post" selects the post-history branch.
                intent.putExtra("type", "post");
                ActivityUtil.startActivitySlideInRight(CommunityGroupActivity.this, intent);
            }
        });


        tvCommentRep.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popupWindow.dismiss();
                Intent intent = new Intent(CommunityGroupActivity.this, MyTopActivity.class);
                // "dynamic" selects the reply-history branch in MyTopActivity.
                intent.putExtra("type", "dynamic");
                ActivityUtil.startActivitySlideInRight(CommunityGroupActivity.this, intent);

            }
        });
    }


    /**
     * The fragment is added without a back-stack entry, so Back never removes it on its own.
     */
    private void addFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // transaction.add runs first as an argument; its returned transaction is passed to the
        // analytics hook with the same container, fragment and tag, and commit follows.
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment_container, fragment, tag,
                transaction.add(R.id.fragment_container, fragment, tag));
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
