/*
 * Shows a list of chart interpretation items built from the chart data passed in the launching
 * intent, plus links to a fuller fortune page and a VIP offer. onCreate first asks the API for the
 * server time, then reads the extras, picks the bottom-bar label from the trend type and starts
 * InterpsLoadTask, which calls ChartEngine.getInterp off the main thread. When the task finishes,
 * its result becomes the shared interps list: it is bound to the ListView, and loadWeekSummaries
 * then fetches a summary text for each item and rebinds the list. A tap on an item opens its URL
 * directly, or shows the VIP banner when the item's time is later than serverTime.
 */
package com.valrato.cc.activity.astro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.TrendItem;
import astro.engine.TagUtil;
import astro.engine.ChartEngine;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.adapter.FortuneAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.mvp.fortune.UserFortuneActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstroInterpsActivity extends BaseActivity {

    private FortuneAdapter adapter;
    private ListView listView;
    private TextView bottomTextView;
    private RelativeLayout emptyLayout;
    /**
     * Set only by InterpsLoadTask.showInterps; positions match the ListView rows, so item clicks
     * and the summary callback index it by row.
     */
    private List<TrendItem> interps;
    private Button buyStarButton;
    private ImageView closeButton;
    private RelativeLayout vipLayout;
    /**
     * Result of ChartEngine.getTrendType: -1 hides the bottom bar, 1 to 3 pick its label, and the
     * value is forwarded as the "type" extra to UserFortuneActivity.
     */
    private int trendType;
    /**
     * Starts at the device clock and is replaced by the server's value when getCurrentTime
     * succeeds; item clicks compare itemTime against it.
     */
    private long serverTime;
    private long itemTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interps);
        // The time request is started first so serverTime is set before any click can read it;
        // initViews must run before bindListeners, which attaches listeners to the views it looks
        // up.
        fetchServerTime();
        initViews();
        bindListeners();
    }

    /**
     * Joins the items' ids with "|" and drops the trailing pipe, so ids 12 and 30 become "12|30|"
     * and then "12|30". Ids are only added when there is more than one item, so a single item
     * leaves ids empty and skips the trim.
     */
    private void loadWeekSummaries(List<TrendItem> interps) {
        String ids = "";
        if (interps != null) {
            for (int i = 0; i < interps.size(); i++) {
                if (interps.size() > 1) {
                    ids += TagUtil.code2id(interps.get(i).code) + "|";
                }
            }
        }
        if (ids.length() > 0) {
            ids = ids.subSequence(0, ids.length() - 1).toString();
        }
        LogUtil.d("interps", ids);
        ApiClient.getInstance().getWeekFortune(ids, new ApiCallback() {

            @Override
            public void success(JSONObject result) {
                LogUtil.d("interps", result.toString());
                try {
                    JSONArray array = result.getJSONArray("summary");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Summaries are matched to items by array position, so the i-th summary
                        // goes to the i-th item.
                        if (interps.get(i) != null) {
                            interps.get(i).summary = object.optString("text");
                        }
                    }
                    // Rebinds the list so rows show the new summary text; if "summary" is missing,
                    // the JSONException skips this rebind.
                    adapter.setData(interps);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the items keep whatever summary they had and the list is not redrawn.
            @Override
            public void fail(String error) {

            }

            @Override
            public void check(String error) {

            }
        });
    }

    private void initViews() {
        // parse param
        String item1 = getIntent().getStringExtra("item1");
        String item2 = getIntent().getStringExtra("item2");
        // Defaults to 0 when the extra is absent, and 0 is never later than serverTime, so such
        // items open without the VIP banner.
        itemTime = getIntent().getLongExtra("time", 0);
        int type = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        // app title
        textView = findViewById(R.id.tv_app_title);
        bottomTextView = findViewById(R.id.tv_bottom);
        // buy highlight
        vipLayout = findViewById(R.id.rl_top_vip);
        buyStarButton = findViewById(R.id.bt_buy_star);
        closeButton = findViewById(R.id.iv_close);
        // get chart trend, for show bottom bar title
        // 获取单项运势的分析周期，来显示底栏的标题
        trendType = ChartEngine.getTrendType(type);

        // -1 hides the bottom bar entirely; values other than 1 to 3 leave it visible with the
        // layout's own text.
        if (trendType == -1) {
            bottomTextView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomTextView, View.GONE);
        } else {
            switch (trendType) {
                case 1:
                    bottomTextView.setText("查看更多周运解读");
                    break;
                case 2:
                    bottomTextView.setText("查看更多月运解读");
                    break;
                case 3:
                    bottomTextView.setText("查看更多年运解读");
                    break;
                default:
                    break;
            }
        }
        // Type -1 means the weekly view, which always computes from the current device time as
        // trend type 1 and shows a waiting dialog that showInterps dismisses.
        if (type == -1) {
            textView.setText("一周行运");
            // calculate
            if (!TextUtils.isEmpty(item1)) {
                // 显示等待Dialog
                showDialog();
                new InterpsLoadTask(item1, null, 1, System.currentTimeMillis()).execute();
            }
        } else {
            textView.setText(title + "解读");
            LogUtil.d("interps", "type: " + type + " " + title);
            // calculate
            if (!TextUtils.isEmpty(item2)) {
                // Two-item charts pass both strings; with only item1 the second argument is null,
                // and with neither extra no task starts and the list stays without an adapter.
                new InterpsLoadTask(item1, item2, type, itemTime).execute();
            } else if (!TextUtils.isEmpty(item1)) {
                new InterpsLoadTask(item1, null, type, itemTime).execute();
            }
        }

        // The ListView and adapter are assigned after the task starts, but onPostExecute runs on
        // the main thread only after onCreate returns, so both are ready by then.
        listView = findViewById(R.id.lv_interps);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int phoneWidth = manager.getDefaultDisplay().getWidth();
        // The adapter gets the screen width in pixels from getScreenWidth.
        adapter = new FortuneAdapter(this, getScreenWidth(this));
        emptyLayout = findViewById(R.id.rl_load_empty);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                vipLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vipLayout, View.GONE);
            }
        });

        buyStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ServiceFactory.create(MemberService.class).viewMemberDetail("我的运势");
                ActivityUtil.startActivitySlideInRight(AstroInterpsActivity.this,
                        CeceVipActivity.class);
                vipLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vipLayout, View.GONE);
            }
        });

        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(AstroInterpsActivity.this, UserFortuneActivity.class);
                intent.putExtra("item1", getIntent().getStringExtra("item1"));
                intent.putExtra("item2", getIntent().getStringExtra("item2"));
                // Forwards the original extras unchanged except "type", which is replaced by the
                // trend type.
                intent.putExtra("type", trendType);
                intent.putExtra("time", getIntent().getLongExtra("time", 0));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                ActivityUtil.startActivityBottmoToTop(AstroInterpsActivity.this, intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                String url = interps.get(position).toUrl();

                // A positive value of this preference skips the time check and always opens the
                // item.
                if (PrefsUtil.lvar("ac_vip_limited") > 0) {
                    // go to url
                    PageRouter.go(AstroInterpsActivity.this, UrlBuilder.getUrl(url), null, true);
                } else {
                    // Otherwise an item dated after the server time shows the VIP banner instead;
                    // for example, an itemTime one day ahead of serverTime shows the banner, and
                    // an earlier one opens the URL.
                    if (itemTime > serverTime) {
                        vipLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(vipLayout, View.VISIBLE);
                    } else {
                        // go to url
                        PageRouter.go(AstroInterpsActivity.this, UrlBuilder.getUrl(url), null, true);
                    }
                }
            }
        });
    }

    /**
     * Computes interpretation items in the background and shows them on the main thread; the
     * fields hold the constructor arguments for doInBackground.
     */
    private class InterpsLoadTask extends AsyncTask<Void, Void, List<TrendItem>> {

        private final String item1, item2;
        private final int type;
        private final long time;

        public InterpsLoadTask(String item1, String item2, int type, long time) {
            this.item1 = item1;
            this.item2 = item2;
            this.type = type;
            this.time = time;
        }

        @Override
        protected List<TrendItem> doInBackground(Void... params) {
            return ChartEngine.getInterp(item1, item2, type, time);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<TrendItem> interpItems) {
            super.onPostExecute(interpItems);
            showInterps(interpItems);
        }

        protected void showInterps(List<TrendItem> interpItems) {
            dismissDialog();
            interps = interpItems;
            // The adapter is attached here rather than in initViews, and the empty view is set so
            // emptyLayout appears when the result has no items.
            listView.setAdapter(adapter);
            adapter.setData(interps);
            listView.setEmptyView(emptyLayout);
            // Summaries are requested only after the items are shown, because the callback writes
            // into this same list.
            loadWeekSummaries(interps);
        }
    }

    private void fetchServerTime() {
        // Gives serverTime a value before the response arrives; if the response lacks "time",
        // optLong sets it to 0, and any positive itemTime then shows the banner.
        serverTime = System.currentTimeMillis();

        ApiClient.getInstance().getCurrentTime(new ApiCallback() {

            @Override
            public void success(JSONObject result) {
                dismissDialog();
                // The dialog dismissals in these callbacks can also close the waiting dialog
                // opened in initViews.
                serverTime = result.optLong("time");
            }

            @Override
            public void fail(String error) {
                dismissDialog();
                ToastUtil.show(AstroInterpsActivity.this, error);
            }

            @Override
            public void check(String error) {
                dismissDialog();
            }
        });
    }

    private int getScreenWidth(Activity context) {
        // Fills the metrics from the default display and returns their pixel width.
        DisplayMetrics dm = new DisplayMetrics();
        Display mDisplay = context.getWindowManager().getDefaultDisplay();
        mDisplay.getMetrics(dm);
        return dm.widthPixels;
    }

}
