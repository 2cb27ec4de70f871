/*
 * Lets the user pick one of six chart skins from a grid and returns the chosen id to the caller.
 * The current skin comes from the "themeId" extra and is marked as checked in the list that
 * buildSkinList builds. Tapping a tile stores its id and finishes with result code 8068 and a
 * "themeId" extra. The close button, back and the system back key finish without setting a result.
 * Every exit goes through the overridden finish, which plays a fade-out transition.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.ChartSkinAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.ChartSkinModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeChartSkin extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ChartSkinAdapter skinAdapter;
    /**
     * The -1 start is overwritten in onCreate and again on each tap before returnResult reads it.
     */
    private int selectedThemeId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_skin);
        // initViews must come before bindListeners, which puts a listener on gridView.
        initViews();
        bindListeners();

        // Defaults to 1 when the caller passes no theme, so the first skin shows as checked.
        selectedThemeId = getIntent().getIntExtra("themeId", 1);

        List<ChartSkinModel> list = buildSkinList(selectedThemeId);

        // The click listener reads skinAdapter, which is assigned only here, but no tap can arrive
        // before onCreate returns.
        skinAdapter = new ChartSkinAdapter(this);

        gridView.setAdapter(skinAdapter);

        skinAdapter.setData(list);

    }

    private void bindListeners() {
        findViewById(R.id.close_all).setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ChartSkinModel model = (ChartSkinModel) skinAdapter.getItem(position);

                selectedThemeId = model.getId();

                returnResult();

            }
        });
    }

    /**
     * Builds skins 1 to 6 in order, so a grid position p holds id p + 1; themeId 3 checks only the
     * third tile, and a themeId outside 1 to 6 checks none.
     */
    private List<ChartSkinModel> buildSkinList(int themeId) {
        List<ChartSkinModel> list = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            ChartSkinModel model = new ChartSkinModel();

            applySkinStyle(i, model);
            if (themeId == i) {
                model.setIsCheck(true);
            } else {
                model.setIsCheck(false);
            }
            list.add(model);
        }
        return list;
    }

    /**
     * Sets colour, background, name and description for indices 1 to 6; any other index only gets
     * its id.
     */
    private ChartSkinModel applySkinStyle(int index, ChartSkinModel model) {
        switch (index) {
            case 1:
                model.setTextColor(getResources().getColor(R.color.skin_wenzi_text_color));
                model.setTextBg(R.drawable.theme_wenzi_change_skin);
                model.setSkinName("文字");
                model.setDescription("简单最易懂");
                break;
            case 2:
                model.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
                model.setTextBg(R.drawable.theme_a32_change_skin);
                model.setSkinName("A32");
                model.setDescription("恒久经典");
                break;
            case 3:
                model.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
                model.setTextBg(R.drawable.theme_zhuanye_change_skin);
                model.setSkinName("专业");
                model.setDescription("有精确度数");
                break;
            case 4:
                model.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                model.setTextBg(R.drawable.theme_qingxin_change_skin);
                model.setSkinName("清新");
                model.setDescription("小清新专用");
                break;
            case 5:
                model.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));
                model.setTextBg(R.drawable.theme_wennuan_change_skin);
                model.setSkinName("温暖");
                model.setDescription("女生专用");
                break;
            case 6:
                model.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));
                model.setTextBg(R.drawable.theme_heiye_change_skin);
                model.setSkinName("黑夜");
                model.setDescription("治愈系专用");
                break;
        }
        // The id equals the index, which is the value returned to the caller on selection.
        model.setId(index);
        return model;
    }

    private void initViews() {
        gridView = findViewById(R.id.grid_view);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.close_all:
                finish();
                break;
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("themeId", selectedThemeId);
        // The selected id travels in the "themeId" extra with result code 8068.
        this.setResult(8068, intent);
        finish();
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.fade_out_no_effect, 0);
    }
}
