/*
 * Shows a subject's astrology report list under a header that holds the reports already bought and
 * a buy entry. initView inflates that header separately, adds it to the adapter, and resolves the
 * subject. It first reads the intent's serialized "bundle" item, then looks up the "itemId" in the
 * database, then falls back to the self document. loadReports sends the subject's id, name, sex
 * and sun to getReportList. Its success callback fills boughtReports, buyUrl and the list rows,
 * and shows the header or collapses it to zero height. onClick later reads buyUrl and
 * boughtReports, so those clicks depend on a response having arrived. EventBus item changes rerun
 * loadReports on the main thread until onDestroy unregisters.
 */
package com.valrato.cc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.adapter.AstroReportAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.AstroDetail;
import com.valrato.cc.model.BoughtReport;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 占星报告 fragment
 */
public class AstroTagReportFragment extends BaseFragment {

    private static final String TAG = "AstroTagReportFragment6";

    private RelativeLayout boughtReportLayout;
    private TextView firstReportView;
    private TextView secondReportView;
    /**
     * Kept as a field because success changes its layout params height to show or hide the
     * bought-reports row.
     */
    private View headerView;
    private AstroReportAdapter adapter;

    /**
     * Stays "" until the first successful response; a click before then passes "" to
     * PageRouter.goUrl.
     */
    private String buyUrl = "";
    /**
     * Null until the first success; the report-text clicks index into it.
     */
    private List<BoughtReport> boughtReports;

    private Item3 item;

    public static AstroTagReportFragment getInstance(boolean lazyLoad) {
        AstroTagReportFragment fragment = new AstroTagReportFragment();
        fragment.lazyLoad = lazyLoad;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_astro_tag_report, container, false);
    }

    @Override
    protected void initView(View view) {

        // Inflated without a parent. Its layout params are read later in success and cast to
        // RecyclerView.LayoutParams, so by then it must be attached as a RecyclerView item.
        headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_astro_tag_report_bought, null);
        boughtReportLayout = (RelativeLayout) headerView.findViewById(R.id.rl_astro_buy_report);
        firstReportView = (TextView) headerView.findViewById(R.id.tv_astro_report1);
        secondReportView = (TextView) headerView.findViewById(R.id.tv_astro_report2);

        RecyclerView recyclerViewReport = (RecyclerView) view.findViewById(R.id.rv_astro_report);

        adapter = new AstroReportAdapter(activity);
        // Added before the adapter is attached, so the header sits above every report row.
        adapter.addHeaderView(headerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewReport.setLayoutManager(linearLayoutManager);
        recyclerViewReport.setAdapter(adapter);

        EventBusHelper.register(this);

        boolean isFromChart = activity.getIntent().getBooleanExtra("isFromChart", false);
        if (isFromChart) {
            Bundle bundle = activity.getIntent().getBundleExtra("bundle");
            item = (Item3) bundle.getSerializable("item");
            if (item != null) {
                KLog.d("AstroTagReportFragment6", "item ----- " + item.toString());
            }
        } else {
            item = ItemDbHelper.getItemFromDbUtils(activity.getIntent().getStringExtra("itemId"));
            if (item == null) {
                item = ItemDbHelper.getSelfDoc();
                if (item != null) {
                    KLog.d("AstroTagReportFragment6", "getSelfDoc ===== " + item.toString());
                }
            } else {
                KLog.d("AstroTagReportFragment6", "item ===== " + item.toString());
            }
        }

        // Does nothing for a null subject, leaving only the header in the list.
        loadReports(item);
    }


    @Override
    protected void initData() {
        // These views are the ones initView looked up, so this must run after initView.
        boughtReportLayout.setOnClickListener(this);
        firstReportView.setOnClickListener(this);
        secondReportView.setOnClickListener(this);
    }

    /**
     * 当Item切换时：EventBusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(Item3 itemChange) {
        item = itemChange;
        loadReports(item);
    }

    /**
     * 读取占星报告
     */
    private void loadReports(Item3 item) {
        if (item != null) {
            // The request is keyed by the subject's id, name, sex and sun fields.
            ApiClient.getInstance().getReportList(item.itemId, item.name, item.sex, item.sun, new ApiCallback() {
                @Override
                public void check(String msg) {
                }

                @Override
                public void success(JSONObject result) {
                    List<AstroDetail> list = new ArrayList<AstroDetail>();
                    LogUtil.d("getReportList666", "success: ----- " + result.toString());
                    // Replaced on each response, so clicks always use the latest buy list.
                    boughtReports = new ArrayList<>();
                    JSONArray buyArray = result.optJSONArray("buyList");
                    if (buyArray != null) {
                        for (int i = 0; i < buyArray.length(); i++) {
                            BoughtReport report = new BoughtReport();
                            JSONObject buyReport = buyArray.optJSONObject(i);
                            report.setTitle(buyReport.optString("text"));
                            report.setUrl(buyReport.optString("url"));
                            boughtReports.add(report);
                        }
                        // Only the first bought title is shown, and the second text view is
                        // hidden, even when more entries exist.
                        if (buyArray.length() != 0) {
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                            firstReportView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(firstReportView, View.VISIBLE);
                            firstReportView.setText(boughtReports.get(0).getTitle());
                            secondReportView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(secondReportView, View.GONE);
                        } else {
                            // Height 0 hides the header while it stays in the adapter, so row
                            // positions do not change.
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                            params.height = 0;
                        }
                    } else {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                        params.height = 0;
                    }
                    JSONArray listArray = result.optJSONArray("list");
                    // Read even when "list" is absent; optString gives "" if the key is missing.
                    buyUrl = result.optString("buyUrl");
                    if (listArray != null) {
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject object = listArray.optJSONObject(i);
                            AstroDetail astroDetail = new AstroDetail();
                            astroDetail.setTitle(object.optString("title"));
                            astroDetail.setImageUrl(object.optString("icon"));
                            astroDetail.setUrl(object.optString("url"));
                            astroDetail.setDetail(object.optString("text"));
                            astroDetail.setColor(object.optString("color"));
                            astroDetail.setCat(object.optString("cat"));
                            astroDetail.setDoubleicon(object.optString("doubleicon"));
                            astroDetail.setLocked(object.optString("locked"));
                            list.add(astroDetail);
                        }
                        // Only called when "list" exists; otherwise the previous rows stay
                        // visible.
                        adapter.setData(list);
                    }
                }

                @Override
                public void fail(String msg) {
                    LogUtil.d("getReportList666", "fail: ----- " + msg);
                    // A failed request leaves the header, buyUrl and rows as they were.
                    ToastUtil.show(activity, msg);
                }
            });
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches on the ids of the three header views that initData wired to this fragment.
        switch (v.getId()) {

            case R.id.rl_astro_buy_report:
                PageRouter.goUrl(activity, buyUrl);
                break;

            case R.id.tv_astro_report1:
                // Opens the first bought report; this text view is made visible only when buyList
                // had entries.
                PageRouter.go(activity, boughtReports.get(0).getUrl(), "");
                break;

            case R.id.tv_astro_report2:
                // Uses the second bought report's URL; success sets this view to GONE whenever it
                // shows the header.
                PageRouter.go(activity, boughtReports.get(1).getUrl(), "");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        EventBusHelper.unregister(this);
    }
}
