/*
 * Shows a menu of chart kinds that the user can switch to from the one on screen. Callers open it
 * through startMenuActitivity, which puts currentType, firstType and itemId into the intent. On
 * creation the activity reads those extras and hides the row that matches currentType. Each tap on
 * a row opens the matching activity and passes itemId along. getName is a static lookup that maps
 * a current type and a position to the label of one of the other kinds.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc5.R;

public class SwitchAstroActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout x28Layout;
    private LinearLayout lingshuLayout;
    private LinearLayout baziLayout;
    private LinearLayout ziweiLayout;
    private LinearLayout chartLayout;
    private String currentType;
    private String firstType;
    private String itemId;
    /**
     * Each array lists the four kinds other than the type it is keyed to in getName, in a fixed
     * order. For example, ziweiTypes is used when currentType is "紫微" and leaves that value out.
     */
    public final static String[] ziweiTypes = {"28宿", "灵数", "八字", "星盘"};
    public final static String[] x28Types = {"灵数", "八字", "紫微", "星盘"};
    public final static String[] lingshuTypes = {"28宿", "八字", "紫微", "星盘"};
    public final static String[] baziTypes = {"28宿", "灵数", "紫微", "星盘"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swicth_astro);
        initViews();
        bindListeners();
        addActivity(this);
    }

    private void initViews() {
        x28Layout = (LinearLayout) findViewById(R.id.ll_go_x28);
        lingshuLayout = (LinearLayout) findViewById(R.id.ll_go_lingshu);
        baziLayout = (LinearLayout) findViewById(R.id.ll_go_bazi);
        ziweiLayout = (LinearLayout) findViewById(R.id.ll_go_ziwei);
        chartLayout = (LinearLayout) findViewById(R.id.ll_go_chart);

        // The extras come from startMenuActitivity. A currentType that matches none of the four
        // branches, such as null or "星盘", hides no row. The chart row is never hidden.
        currentType = getIntent().getStringExtra("currentType");
        firstType = getIntent().getStringExtra("firstType");
        itemId = getIntent().getStringExtra("itemId");
        if (TextUtils.equals("紫微", currentType)) {
            ziweiLayout.setVisibility(View.GONE);
            // This mirrors the visibility change to the GrowingIO SDK, so it must follow every
            // setVisibility made in this class.
            VdsAgent.onSetViewVisibility(ziweiLayout, View.GONE);
        } else if (TextUtils.equals("28宿", currentType)) {
            x28Layout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(x28Layout, View.GONE);
        } else if (TextUtils.equals("灵数", currentType)) {
            lingshuLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lingshuLayout, View.GONE);
        } else if (TextUtils.equals("八字", currentType)) {
            baziLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(baziLayout, View.GONE);
        }
    }

    private void bindListeners() {
        x28Layout.setOnClickListener(this);
        lingshuLayout.setOnClickListener(this);
        baziLayout.setOnClickListener(this);
        ziweiLayout.setOnClickListener(this);
        chartLayout.setOnClickListener(this);
    }

    /**
     * The lookup picks the array for currentType and indexes it by position. For example,
     * getName("八字", 2) returns baziTypes[2], which is "紫微". A position of 4 or more, or an unknown
     * type, leaves the result as "".
     */
    public static String getName(String currentType, int position) {
        String hintTitle = "";
        if (position < 4) {
            if (TextUtils.equals("紫微", currentType)) {
                hintTitle = ziweiTypes[position];
            } else if (TextUtils.equals("28宿", currentType)) {
                hintTitle = x28Types[position];
            } else if (TextUtils.equals("灵数", currentType)) {
                hintTitle = lingshuTypes[position];
            } else if (TextUtils.equals("八字", currentType)) {
                hintTitle = baziTypes[position];
            }
        }
        return hintTitle;
    }

    /**
     * Takes a View so it matches the click-handler signature. It only finishes the activity.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 after super.finish() removes the exit animation. This matches the
        // FLAG_ACTIVITY_NO_ANIMATION set on entry, so the menu appears and disappears with no
        // transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Every screen that opens this menu must go through here, so that the three extras read in
     * initViews are present.
     */
    public static void startMenuActitivity(BaseActivity activity, String currentType, String firstType, String itemId) {
        Intent intent = new Intent(activity, SwitchAstroActivity.class);
        intent.putExtra("currentType", currentType);
        intent.putExtra("firstType", firstType);
        intent.putExtra("itemId", itemId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * Every target gets itemId. The chart row also sets "original" to true. This activity is not
     * finished on a tap, so it stays in the back stack behind the target.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_go_bazi:
                //八字
                intent = new Intent(SwitchAstroActivity.this, EightCharactersActivityAllActivity.class);
                intent.putExtra("itemId", itemId);
                ActivityUtil.startActivitySlideInRight(SwitchAstroActivity.this, intent);
                break;
            case R.id.ll_go_ziwei:
                //紫微
                intent = new Intent(SwitchAstroActivity.this, ZiWeiAllActivity.class);
                intent.putExtra("itemId", itemId);
                ActivityUtil.startActivitySlideInRight(SwitchAstroActivity.this, intent);
                break;
            case R.id.ll_go_lingshu:
                intent = new Intent(SwitchAstroActivity.this, LifeNumberActivity.class);
                intent.putExtra("itemId", itemId);
                ActivityUtil.startActivitySlideInRight(SwitchAstroActivity.this, intent);
                //灵数
                break;
            case R.id.ll_go_x28:
                //28宿
                intent = new Intent(SwitchAstroActivity.this, ConstellationActivity.class);
                intent.putExtra("itemId", itemId);
                ActivityUtil.startActivitySlideInRight(SwitchAstroActivity.this, intent);
                break;
            case R.id.ll_go_chart:
                //原盘
                intent = new Intent(SwitchAstroActivity.this, ChartActivity.class);
                intent.putExtra("itemId", itemId);
                intent.putExtra("original", true);
                ActivityUtil.startActivitySlideInRight(SwitchAstroActivity.this, intent);
                break;
            default:
                break;
        }
    }

}
