/*
 * Hosts one DiscScoreFragment2 in a container and sets the screen title from the "clickType"
 * intent extra. Outside code can register an ItemChangeListener through the setter.
 * onActivityResult calls that listener when request 5050 returns result 3001. When request 7070
 * returns 7071, it passes that result on to its own caller and closes. Every finish plays a
 * slide-out-to-the-right exit animation.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.listener.ItemChangeListener;
import com.valrato.cc.fragment.DiscScoreFragment2;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

public class HepanConnectActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set through setmChangeListener; onActivityResult calls it for request 5050 with result 3001.
     */
    private ItemChangeListener changeListener;

    public ItemChangeListener getmChangeListener() {
        return changeListener;
    }

    public void setmChangeListener(ItemChangeListener mChangeListener) {
        this.changeListener = mChangeListener;
    }


    /**
     * 是哪个合盘类型的数值，
     */
    private int clickType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hepan_connect);
        // The extra defaults to 0 when absent, replacing the field's initial 1; 0 gets the same
        // title as 2.
        clickType = getIntent().getIntExtra("clickType", 0);
        initViews();
        initEmpty();
    }

    private void initViews() {
        // A fragment restored after recreation is already in the container and is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.ll_fragment_connection) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            DiscScoreFragment2 aspectScoreFragment = new DiscScoreFragment2();
            // The add runs while the argument is evaluated; VdsAgent gets the same transaction,
            // container id and fragment for tracking.
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.ll_fragment_connection, aspectScoreFragment,
                    transaction.add(R.id.ll_fragment_connection, aspectScoreFragment));
            // The back stack entry makes the first back press pop this fragment in
            // super.onBackPressed, before onBackPressed's finish runs.
            transaction.addToBackStack("fragment1");
            transaction.commit();
        }
        TextView actionTitle = (TextView) findViewById(R.id.tv_app_title);
        // Values other than 0, 1 or 2 leave the layout's own title text.
        if (clickType == 1) {
            actionTitle.setText("连线合盘");
        } else if (clickType == 2 || clickType == 0) {
            actionTitle.setText("缘分配对");
        }

        TextView shareTitle = (TextView) findViewById(R.id.tv_app_share);
        shareTitle.setVisibility(View.INVISIBLE);
        // Each visibility change is mirrored to VdsAgent with the same view and value.
        VdsAgent.onSetViewVisibility(shareTitle, View.INVISIBLE);
    }


    private void initEmpty() {

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    @Override
    public void onBackPressed() {
        // One press both pops the fragment entry added in initViews and closes the activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("singin", " DiscScore " + requestCode + " " + resultCode);
        // For request 7070, result 7071 is returned unchanged to this activity's caller, so a
        // chain of screens can close in turn.
        if (requestCode == 5050) {
            if (resultCode == 3001) {
                LogUtil.d("singin", " DiscScore " + requestCode + " " + resultCode);
                changeListener.itemChange();
            }
        } else if (requestCode == 7070) {
            if (resultCode == 7071) {
                setResult(7071);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish: no enter animation, and the closing screen slides to the right.
        overridePendingTransition(0, R.anim.activity_close_to_right);
    }
}
