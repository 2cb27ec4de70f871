/*
 * Shows another user's courses. The title is the userName extra followed by a suffix, and a
 * LessonListFragment built from the userId extra is placed in the fragment container. The fragment
 * is added only on first creation, because after recreation the FragmentManager restores it and
 * adding it again would stack a second copy.
 */
package com.valrato.cc.mvp.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

/**
 *  个人页查看用户的课程
 *
 */

public class LessonSelfListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_self);
        // titleText is not declared in this class and is assigned here before use.
        titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText(getIntent().getStringExtra("userName")+"的课程");
        LogUtil.d("LessonSelfListActivity","userId: ----- "+getIntent().getStringExtra("userId"));
        if (savedInstanceState == null) {
            addFragment(LessonListFragment.getInstance("", getIntent().getStringExtra("userId")), "user");
        }
    }

    /**
     * 添加fragment
     *
     * @param fragment   添加的fragment
     * @param transition fragment 的 tag
     */
    private void addFragment(Fragment fragment, String transition) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // VdsAgent receives the transaction together with the result of transaction.add, so the
        // add itself runs once, while the call's arguments are evaluated.
        VdsAgent.onFragmentTransactionAdd(transaction,R.id.fragment_container,fragment,transition,transaction.add(R.id.fragment_container, fragment, transition));
        transaction.commit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called explicitly after the default back handling.
        finish();
    }

}
