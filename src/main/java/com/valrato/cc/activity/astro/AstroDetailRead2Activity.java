/*
 * Shows a person's astrology tag reading as a list with a résumé-style header, and offers sharing
 * and follow-up actions. The chart record (Item3) is resolved in initViews. It comes from a
 * serialized bundle, from a local lookup by id that falls back to the user's own record, or, when
 * opened from a message, from the server, which also refreshes every record into a local database.
 * fillChartData turns the record into interpretation items through ChartEngine and fills the
 * header. It builds one list model per item and then replaces each model's text with server
 * explanations matched by position. Click handlers post a question carrying chart data, open a
 * people-finder screen, or capture views as images to share. onActivityResult swaps in a record
 * returned by other screens and redraws.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import astro.engine.ChartConfig;
import astro.engine.DocLabel;
import astro.engine.ChartEngine;
import astro.engine.TrendItem;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.adapter.AstroDetailAdapter2;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.AstroDetailModel;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.find.FindPeopleNoVipLoadingActivity;
import com.valrato.cc.mvp.find.FindPeopleShowActivity;
import com.valrato.cc.mvp.responder.ResponderPostingActivity2;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.DocUtilBar;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick switch handles the buttons, the header share label and
 * the optional add view by view id.
 */
public class AstroDetailRead2Activity extends BaseActivity implements View.OnClickListener {

    private Button detailButton;
    private Button askButton;

    private ListView reportList;
    /**
     * Current chart record; initViews, the server callback, fillChartData and onActivityResult all
     * overwrite it, and onClick reads it to build the question payload.
     */
    private Item3 item;
    private DocUtilBar docUtilBar;

    private AstroDetailAdapter2 adapter;
    /**
     * One model per interpretation item except index 4, in list order; list row position p maps to
     * modelList index p - 1 because the header occupies position 0.
     */
    private List<AstroDetailModel> modelList;

    private String itemId;

    private TextView sunView1;
    private TextView sunView2;
    private TextView ascView1;
    private TextView ascView2;
    private TextView moonView1;
    private TextView moonView2;
    private TextView titleView;
    private TextView summaryView1;
    private TextView summaryView2;
    private TextView shareView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the base onCreate throws, finish() is requested, but the rest of onCreate still runs
        // afterwards.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
        }
        setContentView(R.layout.activity_astro_detail_read2);
        initViews();
        // Must run after initViews, which assigns detailButton, askButton and, via
        // initHeaderView, shareView.
        setListeners();
    }

    /**
     * Order matters here: the header is added by initHeaderView before fillChartData calls
     * setAdapter, and docUtilBar receives the record before any chart is drawn.
     */
    private void initViews() {

        detailButton = (Button) findViewById(R.id.iv_astro_detail);
        // Optional view; when present it is shown and routed to onClick, where it triggers
        // shareAsImage(true).
        LinearLayout addButton = (LinearLayout) findViewById(R.id.iv_app_add);
        if (addButton != null) {
            addButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) addButton, View.VISIBLE);
            addButton.setOnClickListener(this);
        }

        reportList = (ListView) findViewById(R.id.lv_astro_report);
        appTitleView = (TextView) findViewById(R.id.tv_app_title);
        docUtilBar = (DocUtilBar) findViewById(R.id.doc_util_bar);

        // In this path the intent must carry a "bundle" extra holding a serialized "item"; a
        // missing bundle or item throws when it is dereferenced.
        if (getIntent().getBooleanExtra("isFromChart", false)) {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("bundle");
            item = (Item3) bundle.getSerializable("item");
            itemId = item.itemId;
            LogUtil.d("detail", "item: " + item);
        } else {
            itemId = getIntent().getStringExtra("itemId");
            // A null result here is replaced by the user's own record, so item is non-null
            // afterwards as long as that record exists.
            item = ItemDbHelper.getItemFromDbUtils(itemId); // 加载初始图表
            if (item ==null){ // 本地未找到时使用自己的档案
                item = ItemDbHelper.getSelfDoc();
            }
        }

        docUtilBar.setItem(item);
        docUtilBar.setSwitchParams("ChartActivity",true);
        initHeaderView();
        askButton = (Button) findViewById(R.id.bt_astro_ask);

        String from = getIntent().getStringExtra("from");
        // From a message, the record is fetched from the server and the chart is drawn only in the
        // callback; loadAllDocs runs alongside and does not wait for it.
        if (TextUtils.equals(from, "message")) {
            loadAllDocs();
            ApiClient.getInstance().getTsp(getIntent().getStringExtra("itemId"), new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    JSONObject itemJson = response.optJSONObject("item");
                    if (itemJson != null) {
                        // When the response has no "item" object, the record resolved above is
                        // kept and drawn.
                        item = Item3.parseJson(itemJson.toString());
                    }
                    if (item != null) {
                        fillChartData(item);
                    } else {
                        fillChartData(ItemDbHelper.getSelfDoc());
                    }
                }

                @Override
                public void fail(String msg) {
                    // On failure the user's own record is shown, even when a local record for the
                    // id was found.
                    fillChartData(ItemDbHelper.getSelfDoc());
                }

                @Override
                public void check(String msg) {
                }
            });
        } else {
            fillChartData(item);
        }
    }

    private void initHeaderView() {
        // Inflated without a parent and added as a list header, so it scrolls with the rows and
        // counts as position 0 in item clicks.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_astro_table, null);
        sunView1 = (TextView) headerView.findViewById(R.id.tv_resume_sun1);
        sunView2 = (TextView) headerView.findViewById(R.id.tv_resume_sun2);
        ascView1 = (TextView) headerView.findViewById(R.id.tv_resume_asc1);
        ascView2 = (TextView) headerView.findViewById(R.id.tv_resume_asc2);
        moonView1 = (TextView) headerView.findViewById(R.id.tv_resume_moon1);
        moonView2 = (TextView) headerView.findViewById(R.id.tv_resume_moon2);
        titleView = (TextView) headerView.findViewById(R.id.tv_resume_title);
        summaryView1 = (TextView) headerView.findViewById(R.id.tv_resume_summary1);
        summaryView2 = (TextView) headerView.findViewById(R.id.tv_resume_summary2);
        shareView = (TextView) headerView.findViewById(R.id.tv_resume_share);
        reportList.addHeaderView(headerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading dialog left by the share flows when the activity returns to the
        // foreground.
        dismissDialog();
    }

    /**
     * 将具体包含星盘数据的Item对象输入，构建列表中的数据
     */
    private void fillChartData(Item3 item) {
        // A null record leaves the screen unchanged; otherwise this becomes the current record and
        // everything below is rebuilt from it.
        if (item != null) {
            this.item = item;
            itemId = item.itemId;
            appTitleView.setText(item.name + "星座标签解读");

            // The result is read by position below: entries 0, 1 and 2 feed the sun, ascendant and
            // moon header rows, so the list needs at least three entries.
            List<TrendItem> list = ChartEngine.getInterp(item.toJson(), null, 1002, 0L);

            // A new adapter is created each time, so old rows disappear; it receives modelList
            // only when the explanation request succeeds, and stays without data on failure or
            // malformed JSON.
            adapter = new AstroDetailAdapter2(this);
            reportList.setAdapter(adapter);
            reportList.setFocusable(false);

            modelList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                // Index 4 is left out here and in the id loop below, which keeps the models and
                // the requested ids aligned by position.
                if (i != 4) {
                    AstroDetailModel model = new AstroDetailModel();
                    // The title is a placeholder text; it is replaced when the server returns an
                    // explanation for this position.
                    model.setText(list.get(i).title);
                    model.setValue(list.get(i).value);
                    model.setTitle(list.get(i).title);
                    model.setUrl(ChartEngine.getTagUrl(list.get(i).tagKey, list.get(i).title, this.item.sex));
                    modelList.add(model);
                }
            }

            String idStrings = "";
            // Builds a slash-separated list from the third dash-separated segment of each tagKey,
            // so every tagKey needs at least three segments. With nine items (0 to 8) and keys
            // like "a-b-k0" … "a-b-k8", the result is "k0/k1/k2/k3/k5/k6/k7/k8", with no separator
            // after index 8.
            for (int i = 0; i < list.size(); i++) {
                if (i != 4) {
                    String idString[] = list.get(i).tagKey.split("-");
                    if (i == 8) {
                        idStrings += idString[2];
                    } else {
                        idStrings += idString[2] + "/";
                    }
                }
            }

            KLog.d("getChartExplain6", idStrings);
            ApiClient.getInstance().getChartExplain(idStrings, new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    try {
                        JSONArray array = response.getJSONArray("data");

                        // Explanations are matched to models by array position; entries beyond
                        // modelList are ignored, and models past the array's length keep their
                        // title text.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (i < modelList.size()) {
                                String explainText = object.optString("text");
                                if (!TextUtils.isEmpty(explainText)) {
                                    // Newlines and tabs are stripped so each explanation renders
                                    // as one run of text; a missing "text" key yields an empty
                                    // string, which still replaces the title placeholder.
                                    explainText = explainText.replaceAll("\n", "").replaceAll("\t", "");
                                }
                                modelList.get(i).setText(explainText);
                            }
                        }
                        adapter.setData(modelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void check(String msg) {
                }

                @Override
                public void fail(String msg) {
                }
            });

            LogUtil.d("tags", "detail: " + list.toString());
            titleView.setText(item.name + "的人格简历表");
            summaryView1.setText("一句话简单概括" + item.name + ":");
            // When no label is found, the summary line is cleared so text from a previously shown
            // record does not remain.
            DocLabel totalSummary = ChartEngine.getDocLabel(this.item.toJson(), "s3_summary^total_summary");
            if (totalSummary != null) {
                String summary = totalSummary.getString("total_summary");
                summaryView2.setText(summary);
            } else {
                summaryView2.setText("");
            }
            sunView1.setText(list.get(0).title);
            sunView2.setText(list.get(0).subtitle);
            ascView1.setText(list.get(1).title);
            ascView2.setText(list.get(1).subtitle);
            moonView1.setText(list.get(2).title);
            moonView2.setText(list.get(2).subtitle);
        }
    }

    /**
     * 将获取的文档信息放入item实体
     */
    private List<Item3> parseItemList(JSONObject response) {
        try {
            List<Item3> docList;
            JSONArray array = response.getJSONArray("item");
            docList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Item3 item = new Item3();

                item.sex = obj.optString("sex");
                item.moon = obj.optString("moon");
                item.createdTime = obj.optLong("createdTime");
                item.iconUrl = obj.optString("iconUrl");
                item.relation = obj.optString("relation");
                // An empty or missing relation defaults to "00self".
                if (TextUtils.isEmpty(item.relation)) {
                    item.relation = "00self";
                }
                item.cy = obj.optString("cy");
                item.permission = obj.optString("permission");
                item.cx = obj.optString("cx");
                // Both id fields are set to the same value.
                item.id = item.itemId = obj.optString("itemId");
                item.sun = obj.optString("sun");
                item.cplace = obj.optString("cplace");
                item.astrocmd = obj.optString("astrocmd");
                item.name = obj.optString("name");
                item.year = obj.optInt("year");
                item.place = obj.optString("place");
                item.h1 = obj.optString("h1");
                item.y = obj.optString("y");
                item.x = obj.optString("x");
                docList.add(item);
            }
            return docList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载所有的文档，并保存到本地数据库
     */
    private void loadAllDocs() {
        //加载所有文档请求
        ApiClient.getInstance().getAllDoc(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("getAllDoc", "success ----- " + response.toString());
                List<Item3> list = parseItemList(response);
                // The local database is named "all_item.db".
                DbUtils db = DbUtils.create(AstroDetailRead2Activity.this, "all_item.db");
                try {
                    // Deleting the same entities before saving replaces stored copies of these
                    // records instead of adding duplicates.
                    db.deleteAll(list);
                    db.saveAll(list);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
            }

            @Override
            public void check(String redirectUrl) {
                // The check callback sends the user to login or phone binding with the redirect
                // URL supplied by the server.
                PageRouter.startActivityToLoginOrBindPhone(AstroDetailRead2Activity.this, redirectUrl);
            }
        });
    }

    private void setListeners() {
        detailButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        shareView.setOnClickListener(this);

        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 is the header and has no model, so only rows at position 1 and above
                // navigate.
                if (position > 0) {
                    // "&menu=none" is appended with an ampersand, so the tag URL is treated as
                    // already having a query string.
                    PageRouter.go(AstroDetailRead2Activity.this, modelList.get(position - 1).getUrl() + "&menu=none", "");
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.bt_astro_ask:
                // Builds key^value pairs joined by "|", giving "cat^xp|ct^0|id^<itemId>"; the same
                // string configures ChartConfig and is passed to getChart.
                StringBuilder para = new StringBuilder();
                para.append("cat").append("^").append("xp").append("|");
                para.append("ct").append("^").append("0").append("|");
                para.append("id").append("^").append(item.itemId);

                // Parsed only to get its chartType for the default configuration passed to
                // getChart.
                ChartConfig config = new ChartConfig(para.toString());
                StringBuilder dataUrl = new StringBuilder();
                dataUrl.append("chart://");
                dataUrl.append(para.toString());
                dataUrl.append("==>>");
                dataUrl.append(ChartEngine.getChart(item.toJson(), null, ChartEngine.getDefaultConf(config.chartType), para.toString()));

                Intent intentAsk = new Intent(this, ResponderPostingActivity2.class);
                intentAsk.putExtra("groupId", "chart");
                intentAsk.putExtra("dataUrl", dataUrl.toString());
                intentAsk.putExtra("title", item.name);
                intentAsk.putExtra("isFromChart", true);
                ActivityUtil.startActivitySlideInRight(this, intentAsk);
                break;

            case R.id.iv_astro_detail:
                openFindPeople();
                break;

            case R.id.iv_astro_share:
                showDialog();
                ApiClient.getInstance().getShareType("app", new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        dismissDialog();
                        // A missing "qr" field reads as 0, which selects the app QR image in
                        // shareQrCode.
                        int qrType = response.optInt("qr");
                        // Captures the view with id rl_astro_tag together with the QR image.
                        shareQrCode(qrType, R.id.rl_astro_tag);
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        ToastUtil.show(AstroDetailRead2Activity.this, msg);
                    }

                    @Override
                    public void check(String msg) {
                    }
                });
                break;

            case R.id.tv_resume_share:
                showDialog();
                ApiClient.getInstance().getShareType("app", new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        // The label is turned white while the image is captured, then made
                        // transparent again once sharing has started.
                        shareView.setBackgroundColor(getResources().getColor(R.color.white));
                        dismissDialog();
                        int qrType = response.optInt("qr");
                        shareQrCode(qrType, R.id.rl_user_share);
                        shareView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        ToastUtil.show(AstroDetailRead2Activity.this, msg);
                    }

                    @Override
                    public void check(String msg) {
                    }
                });
                break;

            case R.id.iv_app_add:
                shareAsImage(true);
                break;
            default:
                break;
        }
    }

    private void openFindPeople() {
        // A stored value of exactly 1 opens the show screen; any other value opens the loading
        // screen. Both receive type "birthday".
        if (PrefsUtil.lvar("ac_vip_limited") == 1L) {
            Intent intent = new Intent(this, FindPeopleShowActivity.class);
            intent.putExtra("type", "birthday");
            ActivityUtil.startActivitySlideInRight(this, intent);
        } else {
            Intent intent = new Intent(this, FindPeopleNoVipLoadingActivity.class);
            intent.putExtra("type", "birthday");
            ActivityUtil.startActivitySlideInRight(this, intent);
        }
    }

    /**
     * 将当前列表截图与上下两张图片拼接后分享
     */
    private void shareAsImage(boolean withQr) {
        // Stacks a top image, a capture of the report list and a bottom image into one bitmap,
        // passing withQr through, then saves it under imageName and shares it.
        String savePath = BitmapUtil.saveBitmap(this, BitmapUtil.mergeBitmap(this,
                BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao),
                BitmapUtil.getRootBitmap(this, R.id.lv_astro_report),
                BitmapFactory.decodeResource(getResources(), R.drawable.download), withQr), imageName);
        new ShareBuilder(mActivity).setShareType(ShareType.IMAGE).setInternetCallbackContent("7").withImage(savePath).commonShare();
    }

    /**
     * 将二维码与View保存为图片并分享
     * @param qr 为0时使用应用二维码图片，否则使用微信二维码图片
     */
    private void shareQrCode(int qr,int rootId) {
        LogUtil.d("share_um", "toshare");
        int qrResId = qr == 0 ? R.drawable.biaoqian_app : R.drawable.biaoqian_weixin;
        // Saved under the fixed name "astro", so each QR share reuses the same file name.
        String savePath = BitmapUtil.saveBitmap(this, BitmapUtil.mergeBitmap(this, BitmapUtil.getRootBitmap(this, rootId),
                BitmapFactory.decodeResource(getResources(), qrResId)), "astro");
        new ShareBuilder(mActivity).setShareType(ShareType.IMAGE).setInternetCallbackContent("7").withImage(savePath).commonShare();
    }

    /**
     * Evaluated once when the class is initialized, so every instance in the process saves under
     * the same timestamped name.
     */
    private static final String imageName = "x27" + System.currentTimeMillis();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here itemId takes the old record's id before the record is replaced, and only the doc
        // bar is updated; the list and header are not redrawn.
        if (requestCode == 4001 && resultCode == 4003) {
            itemId = item.itemId;
            // Each branch expects a non-null result Intent; a missing intent or bundle throws.
            Bundle bundle = data.getBundleExtra("item");
            item = (Item3) bundle.getSerializable("item");
            docUtilBar.setItem(item);
        } else if (requestCode == 2001 && resultCode == 3002) {
            String itemId = data.getStringExtra("itemId");
            this.itemId = itemId;
            // A null lookup result is still passed to the doc bar, while fillChartData ignores it
            // and leaves the screen unchanged.
            item = ItemDbHelper.getItemFromDbUtils(itemId);
            docUtilBar.setItem(item);
            fillChartData(item);
        } else if (requestCode == 1001 && resultCode == 3001) {
            Bundle bundle = data.getBundleExtra("item");
            item = (Item3) bundle.getSerializable("item");
            docUtilBar.setItem(item);
            fillChartData(item);
            // Same as the next branch, plus a dialog confirming that the record was added.
            DialogHelper.showAddDocSuccessDialog(mActivity, item);
        } else if (requestCode == 3001 && resultCode == 3001) {
            Bundle bundle = data.getBundleExtra("item");
            item = (Item3) bundle.getSerializable("item");
            docUtilBar.setItem(item);
            fillChartData(item);
        }
    }
}
