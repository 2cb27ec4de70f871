/*
 * Shows a vertical list of chart interpretation rows for one subject (an Item3). The subject comes
 * from the launching intent's "bundle" extra when the chart screen started this page; otherwise it
 * is looked up in the item database by the "itemId" extra, falling back to the self document.
 * loadChartExplain builds rows locally from ChartEngine.getInterp, then sends the keys' third
 * segments to getChartExplain. The "data" texts that come back overwrite the row texts by position
 * before the adapter receives the list. An Item3 posted on EventBus reruns the same load on the
 * main thread while the fragment is registered, from initView until onDestroy.
 */
package com.valrato.cc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import astro.engine.ChartEngine;
import astro.engine.TrendItem;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.adapter.AstroExplainAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.AstroDetailModel;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 占星tab页面6--解读 fragment
 */
public class AstroTagExplainFragment extends BaseFragment {

    private static final String TAG = "AstroTagExplainFragment6";

    private AstroExplainAdapter adapter;

    /**
     * Subject currently shown; replaced by each change event and again inside loadChartExplain.
     */
    private Item3 item;
    /**
     * Rebuilt on every load, and the network callback reads this field rather than a local, so it
     * writes into whichever list the latest load created.
     */
    private List<AstroDetailModel> detailList;

    /**
     * lazyLoad is inherited from BaseFragment and is set here instead of through arguments.
     */
    public static AstroTagExplainFragment getInstance(boolean lazyLoad) {
        AstroTagExplainFragment fragment = new AstroTagExplainFragment();
        fragment.lazyLoad = lazyLoad;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_astro_tag_explain, container, false);
    }

    @Override
    protected void initView(View view) {

        RecyclerView recyclerViewAstro = (RecyclerView) view.findViewById(R.id.rv_astro_explain);

        adapter = new AstroExplainAdapter(activity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewAstro.setLayoutManager(linearLayoutManager);
        recyclerViewAstro.setAdapter(adapter);

        EventBusHelper.register(this);

        // Chart-launched intents carry the whole serialized subject; other intents pass only an id
        // to look up.
        boolean isFromChart = activity.getIntent().getBooleanExtra("isFromChart", false);
        if (isFromChart) {
            Bundle bundle = activity.getIntent().getBundleExtra("bundle");
            item = (Item3) bundle.getSerializable("item");
            if (item != null) {
                KLog.d("AstroTagExplainFragment6", "item ----- " + item.toString());
            }
        } else {
            item = ItemDbHelper.getItemFromDbUtils(activity.getIntent().getStringExtra("itemId"));
            if (item == null) {
                // Used both when no id was passed and when the id matches nothing in the database.
                item = ItemDbHelper.getSelfDoc();
                if (item != null) {
                    KLog.d("AstroTagExplainFragment6", "getSelfDoc ===== " + item.toString());
                }
            } else {
                KLog.d("AstroTagExplainFragment6", "item ===== " + item.toString());
            }
        }

        // A null subject is accepted here: loadChartExplain does nothing and the list stays empty.
        loadChartExplain(item);
    }

    @Override
    protected void initData() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only reports the click to VdsAgent; this class sets no click listeners in the code
        // shown.
        VdsAgent.onClick(this, v);
    }


    /**
     * 当Item切换时：EventBusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(Item3 itemChange) {
        item = itemChange;
        // loadChartExplain also assigns this.item, so the assignment above is repeated there.
        loadChartExplain(item);
    }

    /**
     * 读取解读
     */
    private void loadChartExplain(final Item3 item) {
        if (item != null) {
            this.item = item;
            // Every row and every key segment below is derived from this list, in this order.
            List<TrendItem> baseList = ChartEngine.getInterp(item.toJson(), null, 1002, 0L);
            detailList = new ArrayList<>();
            for (int i = 0; i < baseList.size(); i++) {
                // Entry 4 is skipped, so later rows shift down by one: base entry 5 becomes row 4.
                // A base list of 9 gives 8 rows.
                if (i == 4) {
                    continue;
                }
                AstroDetailModel astroDetailModel = new AstroDetailModel();
                astroDetailModel.setText(baseList.get(i).title);
                astroDetailModel.setValue(baseList.get(i).value);
                astroDetailModel.setTitle(baseList.get(i).title);
                // The tag URL depends on the entry's key and title and on the subject's sex.
                astroDetailModel.setUrl(ChartEngine.getTagUrl(baseList.get(i).key, baseList.get(i).title, this.item.sex));
                detailList.add(astroDetailModel);
            }

            StringBuilder sunString = new StringBuilder();
            for (int i = 0; i < baseList.size(); i++) {
                if (i == 4) {
                    continue;
                }
                // Keys are split on "-" and segment index 2 is used, so a key "a-b-c" contributes
                // "c".
                String[] xx = baseList.get(i).key.split("-");
                // Index 8 is appended without a trailing "/". For 9 entries this gives
                // "c0/c1/c2/c3/c5/c6/c7/c8", skipping entry 4 to match detailList.
                if (i == 8) {
                    sunString.append(xx[2]);
                } else {
                    sunString.append(xx[2]).append("/");
                }
            }
            KLog.d("getChartExplain6", sunString.toString());
            ApiClient.getInstance().getChartExplain(sunString.toString(), new ApiCallback() {

                @Override
                public void success(JSONObject result) {
                    KLog.d("getChartExplain", "success: ----- " + result.toString());
                    JSONArray jsonArray = result.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // Matching is by position only: entries beyond detailList are ignored.
                            // A missing "text" becomes "" via optString and still overwrites the
                            // row text.
                            if (i < detailList.size()) {
                                String text = object.optString("text");
                                if (!TextUtils.isEmpty(text)) {
                                    text = text.replaceAll("\n", "").replaceAll("\t", "");
                                }
                                detailList.get(i).setText(text);
                            }
                        }
                    }
                    // Runs even without "data", in which case rows keep the text set from the
                    // title.
                    adapter.setData(detailList);
                }

                @Override
                public void check(String msg) {
                }

                @Override
                public void fail(String msg) {
                    KLog.d("getChartExplain", "fail: ----- " + msg);
                    // On failure the adapter is not updated, so rows from an earlier load stay
                    // visible.
                    ToastUtil.show(activity, msg);
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so events stop reaching a destroyed fragment.
        EventBusHelper.unregister(this);
    }
}
