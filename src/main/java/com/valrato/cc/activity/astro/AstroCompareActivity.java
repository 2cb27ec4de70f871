/*
 * Shows the interpretation of one chart, or of two charts compared, and offers a combined report,
 * a question post and an image share. initViews reads the item JSON and chart type from the
 * intent, builds a chart string and a list of TrendItem interpretations with ChartEngine, and
 * binds that list to the adapter. loadSummary then sends the items' tag ids to the server and
 * writes the returned texts back into the same items, while also fetching a report URL. The
 * activity stays registered on the event bus between onCreate and onDestroy so young-mode changes
 * can hide the fate button.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.TagUtil;
import astro.engine.TrendItem;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.AstroDetailAdapter;
import com.valrato.cc.adapter.ChartShareTask;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.YoungLockModel;
import com.valrato.cc.mvp.responder.ResponderPostingActivity2;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc5.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstroCompareActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "AstroCompareActivity";
    private static final String PAGE_NAME = "astro_compare";
    /**
     * Produced once in initViews. The adapter displays it, loadSummary fills each item's summary
     * field, and row taps read urlKey from it.
     */
    private List<TrendItem> compareItems;
    private AstroDetailAdapter detailAdapter;
    private ImageView fateButton, askButton;
    private ListView detailList;
    /**
     * Chart data from the intent. item2Json is null when only one chart is shown; item1Json is the
     * first chart.
     */
    private String item1Json, item2Json;
    private String chartUrl;
    private String reportUrl;

    private LinearLayout shareContainer;
    /**
     * Optional ids from the intent. When both are non-empty, the fate button uses them ahead of
     * the ids inside the item JSON.
     */
    private String fromItemId, toItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asrto_compare);
        // Registration happens before initViews so the direct setYoungMode call and later events
        // reach the same subscriber; onDestroy unregisters it.
        EventBusHelper.register(this);
        initViews();
        initListeners();
        // initViews must come first, because loadSummary builds its tag string from compareItems,
        // which initViews fills.
        loadSummary();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setYoungMode(YoungLockModel msg) {
        // Runs on the main thread for each YoungLockModel event and once directly at the end of
        // initViews. The event's contents are ignored; only the global AppConfig.isYoungMode flag
        // decides visibility.
        fateButton.setVisibility(AppConfig.isYoungMode ? View.GONE : View.VISIBLE);
    }

    private void initViews() {
        fateButton = (ImageView) findViewById(R.id.iv_astro_compare_fate);
        askButton = (ImageView) findViewById(R.id.iv_astro_compare_ask);

        detailAdapter = new AstroDetailAdapter(this);
        detailList = (ListView) findViewById(R.id.lv_astro_detail);
        detailList.setDividerHeight(0);
        detailList.setAdapter(detailAdapter);

        if (getIntent().hasExtra("fromItemId")) {
            fromItemId = getIntent().getStringExtra("fromItemId");
        }
        if (getIntent().hasExtra("toItemId")) {
            toItemId = getIntent().getStringExtra("toItemId");
        }

        item1Json = getIntent().getStringExtra("item1");
        item2Json = getIntent().getStringExtra("item2");
        // -1 is used when the intent has no "type". The same value goes to getDefaultConf and
        // getInterp, so the chart and the interpretations use the same type.
        int type = getIntent().getIntExtra("type", -1);

        String conf = ChartEngine.getDefaultConf(type);
        String chart = ChartEngine.getChart(item1Json, item2Json, conf, getIntent().getStringExtra("cmdText"));
        /* chart URL */
        chartUrl = "chart://" + getIntent().getStringExtra("cmdText") + "==>>" + chart;

        String title = getIntent().getStringExtra("title");

        /* share */
        shareContainer = (LinearLayout) findViewById(R.id.iv_app_add);
        // Share is offered only when the title is exactly 比较盘. Any other title keeps the container
        // INVISIBLE, so its layout space is still reserved.
        if ("比较盘".equals(title)) {
            shareContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(shareContainer, View.VISIBLE);
        } else {
            shareContainer.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(shareContainer, View.INVISIBLE);
        }

        titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText(title + "解读");

        LogUtil.d("tags", item1Json + " " + item2Json + "  " + type);
        if (item2Json != null) {

            // In the single-chart case the second argument is null; both calls pass 0L as the last
            // argument.
            compareItems = ChartEngine.getInterp(item1Json, item2Json, type, 0L);
        }
        else {

            compareItems = ChartEngine.getInterp(item1Json, null, type, 0L);
        }
        LogUtil.d(LOG_TAG, "item1 ----- " + item1Json);
        LogUtil.d(LOG_TAG, "item2 ----- " + item2Json);
        LogUtil.d(LOG_TAG, "compare ----- " + compareItems);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.rl_load_empty);
        detailAdapter.setData(compareItems);
        // The empty view appears whenever the adapter has no rows, for example when getInterp
        // produced an empty list.
        detailList.setEmptyView(emptyView);

        // Applies the current young-mode flag right away, since no event may arrive while the
        // screen is open.
        setYoungMode(new YoungLockModel());
    }

    // 加载小结
    private void loadSummary() {
        // Builds a pipe-separated string of tag ids. If three items map to ids 11, 22 and 33, the
        // loop gives "11|22|33|" and the trim below gives "11|22|33". With zero or one item
        // nothing is appended, so an empty string is sent.
        String tagArr = "";
        if (compareItems != null) {
            for (int i = 0; i < compareItems.size(); i++) {
                // 如果想加所有标签则可变
                if (compareItems.size() > 1)
                    tagArr += TagUtil.code2id(compareItems.get(i).code) + "|";
            }
        }
        // Drops only the trailing pipe, and only when at least one id was appended.
        if (tagArr.length() > 1) {
            tagArr = tagArr.subSequence(0, tagArr.length() - 1).toString();
            LogUtil.d("interps", tagArr);
        }
        ApiClient.getInstance().getWeekFortune(tagArr, new ApiCallback() {

            @Override
            public void success(JSONObject json) {
                LogUtil.d("interps", "--------- " + json.toString());
                try {
                    // Summaries are matched to items by position, so the i-th text lands on the
                    // i-th item. setData afterwards redraws the list with the texts in place.
                    JSONArray summary = json.getJSONArray("summary");
                    for (int i = 0; i < summary.length(); i++) {
                        JSONObject object = summary.getJSONObject(i);
                        compareItems.get(i).summary = object.optString("text");
                    }
                    detailAdapter.setData(compareItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(AstroCompareActivity.this, message);
            }

            @Override
            public void check(String message) {

            }
        });

        ApiClient.getInstance().getReportUrl(new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // Kept for the fate button click, which only logs it.
                reportUrl = json.optString("report_url");
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(AstroCompareActivity.this, message);
            }

            @Override
            public void check(String message) {

            }
        });

    }

    private void initListeners() {
        fateButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        shareContainer.setOnClickListener(this);

        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Each row opens its own page: toUrl turns the item's urlKey into a tag id, and
                // UrlBuilder turns that into the URL PageRouter opens.
                String tagId = compareItems.get(position).toUrl(compareItems.get(position).urlKey);
                PageRouter.go(AstroCompareActivity.this, UrlBuilder.getUrl(tagId), null, true);
            }
        });
    }

    /**
     * Only logs a tracking event when sharing starts. WeChat and WeChat moments record the same
     * event, and so do QQ and QQ zone; other platforms record nothing.
     */
    private ShareCallback shareListener = new ShareCallback() {

        @Override
        public void onStart(SharePlatform platform) {
            super.onStart(platform);
            switch (platform) {
                case WEIXIN:
                    EventTracker.getInstance(AstroCompareActivity.this).addUserEvent("click_chart_shareWechat");
                    break;
                case QQ:
                    EventTracker.getInstance(AstroCompareActivity.this).addUserEvent("click_chart_shareQQ");
                    break;
                case WEIXIN_CIRCLE:
                    EventTracker.getInstance(AstroCompareActivity.this).addUserEvent("click_chart_shareWechat");
                    break;
                case SINA:
                    EventTracker.getInstance(AstroCompareActivity.this).addUserEvent("click_chart_shareWeibo");
                    break;
                case QQ_ZONE:
                    EventTracker.getInstance(AstroCompareActivity.this).addUserEvent("click_chart_shareQQ");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_astro_compare_fate:

                LogUtil.d("reportUrl666", "onClick: ----- " + reportUrl);

                // Ids from the intent take priority. Otherwise, for a two-chart view, both ids are
                // read from the "id" field of each item's JSON. A single chart without intent ids
                // opens nothing.
                if(!TextUtils.isEmpty(fromItemId)&&!TextUtils.isEmpty(toItemId)){
                    LogUtil.d("reportUrl666", "fromItemId: ----- " + fromItemId);
                    LogUtil.d("reportUrl666", "toItemId: ----- " + toItemId);
                    Intent intent = new Intent(AstroCompareActivity.this, DoubleReportActivity.class);
                    intent.putExtra("doubleFrom","AstroCompareActivity");
                    intent.putExtra("itemForListId",fromItemId);
                    intent.putExtra("itemForListId2",toItemId);
                    ActivityUtil.startActivitySlideInRight(AstroCompareActivity.this, intent);
                }else if (item2Json != null) {
                    try {
                        LogUtil.d("reportUrl666", "item1.id: ----- " + new JSONObject(item1Json).opt("id"));
                        LogUtil.d("reportUrl666", "item2.id: ----- " + new JSONObject(item2Json).opt("id"));
                        Intent intent = new Intent(AstroCompareActivity.this, DoubleReportActivity.class);
                        intent.putExtra("doubleFrom","AstroCompareActivity");
                        intent.putExtra("itemForListId",(String)new JSONObject(item1Json).opt("id"));
                        intent.putExtra("itemForListId2",(String)new JSONObject(item2Json).opt("id"));
                        ActivityUtil.startActivitySlideInRight(AstroCompareActivity.this, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_astro_compare_ask:
                // item2Json may be null for a single chart. The title extras are set only when
                // both items parse to non-null, so a single chart is posted without a title.
                Item3 item1 = Item3.parseJson(item1Json);
                Item3 item2 = Item3.parseJson(item2Json);

                Intent questionIntent = new Intent(this, ResponderPostingActivity2.class);
                questionIntent.putExtra("groupId", "chart2");
                questionIntent.putExtra("from", "community");
                questionIntent.putExtra("dataUrl", chartUrl);
                questionIntent.putExtra("chartUrl", chartUrl);
                if (item1 != null && item2 != null) {
                    questionIntent.putExtra("title", item1.name + " & " + item2.name);
                    questionIntent.putExtra("chartTitle", item1.name + " & " + item2.name);
                }
                questionIntent.putExtra("isFromChart", true);
                ActivityUtil.startActivitySlideInRight(this, questionIntent);
                break;
            case R.id.iv_app_add:
                // The argument is forwarded to mergeBitmap as needTimer.
                shareChart(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Captures the detail list as a bitmap, merges it with a header drawable and a QR drawable
     * through BitmapUtil.mergeBitmap, and shares the result as an image. A NullPointerException at
     * any step is logged, and nothing is shared.
     */
    private void shareChart(boolean needTimer) {
        try {
            Bitmap mBitmap = BitmapUtil.getRootBitmap(this, R.id.lv_astro_detail);
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
            /** 添加二维码 */
            Bitmap qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download);
            mBitmap = BitmapUtil.mergeBitmap(this, image, mBitmap, qrBitmap, needTimer);
            new ShareBuilder(currentActivity).setShareCallback(shareListener).setShareType(ShareType.IMAGE).withImage(mBitmap).commonShare();
        } catch (NullPointerException e) {
            LogUtil.e("TodayFortune", "null");
        }

    }


    /**
     * Fetches a "cece-share" token first, and ChartShareTask uploads the image only after that
     * token arrives. A failed request or a check message does nothing, and a response without
     * "token" is only printed.
     */
    private void uploadChart(final String imagePath, final String shareText) {
        ApiClient.getInstance().getToken("cece-share", new ApiCallback() {

            @Override
            public void success(JSONObject json) {
                try {
                    String token = json.getString("token");
                    Log.d("qinui", "token received");
                    new ChartShareTask(imagePath, token, shareText).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {

            }

            @Override
            public void check(String message) {

            }
        });
    }
}
