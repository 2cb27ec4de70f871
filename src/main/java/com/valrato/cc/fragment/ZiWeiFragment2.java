/*
 * Shows one chart item's Zi Wei reading in two forms: a native header and grid in a scroll view
 * (simple), and an engine-generated HTML page in a WebView (pro). The mode given to getInstance
 * picks the first visible form, and the two tab texts switch between them through onClick.
 * initData loads the item locally or from ApiClient, then calls both bindItem and loadWebPage, so
 * both forms are filled whichever one is shown. The fragment registers with EventBusHelper in
 * initView and unregisters in onDestroy, and each Item3 event posted meanwhile reloads both forms
 * for that event's item.
 */
package com.valrato.cc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.DocArray;
import astro.engine.DocLabel;
import astro.engine.ChartEngine;

import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.ChartGridAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ZiWeiModel;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ZiWeiFragment2 extends BaseFragment {

    /**
     * Set only by getInstance. Item-change events reload with their own id and leave this field
     * unchanged.
     */
    private String itemId;
    private Item3 item;
    private GridViewInScroll gridView;
    private TextView topText1, itemText, topText2, jsText;
    private TextView simpleTabText, proTabText;
    private ImageView iconImage;
    private ChartGridAdapter adapter;
    private ScrollView rootScrollView;
    private RelativeLayout webLayout;
    /**
     * Compared only with modeSimple. Any other value, including null or modePro, opens on the web
     * layout.
     */
    private String mode;
    private WebView webView;
    public static String modeSimple = "simple";
    public static String modePro = "pro";

    /**
     * isLazy is stored in the inherited lazyLoad flag.
     */
    public static ZiWeiFragment2 getInstance(String itemId, String mode, boolean isLazy) {
        ZiWeiFragment2 f = new ZiWeiFragment2();
        f.itemId = itemId;
        f.mode = mode;
        f.lazyLoad = isLazy;
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ziwei, container, false);
    }

    @Override
    protected void initView(View convertView) {
        // The loading stub is inflated first and hidden at the end of initView, once the views,
        // data and visible mode are set up.
        ViewStub viewStub = (ViewStub) convertView.findViewById(R.id.sb_loading);
        viewStub.inflate();

        convertView.findViewById(R.id.ll_header).requestFocus();
        View addView = convertView.findViewById(R.id.iv_app_add);
        addView.setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_app_right_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.astro_add_file));
        itemText = (TextView) convertView.findViewById(R.id.tv_item);
        iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
        topText1 = (TextView) convertView.findViewById(R.id.tv_top1);
        topText2 = (TextView) convertView.findViewById(R.id.tv_top2);
        topText1.setIncludeFontPadding(false);
        topText2.setIncludeFontPadding(false);
        jsText = (TextView) convertView.findViewById(R.id.tv_js);
        rootScrollView = (ScrollView) convertView.findViewById(R.id.root);
        gridView = (GridViewInScroll) convertView.findViewById(R.id.gridview);
        webLayout = (RelativeLayout) convertView.findViewById(R.id.rl_astro_web);
        // The WebView must be configured before initData, because loadWebPage writes into it.
        initWebView(convertView);
        proTabText = (TextView) convertView.findViewById(R.id.tv_astro_pro);
        simpleTabText = (TextView) convertView.findViewById(R.id.tv_astro_simple);

        gridView.setFocusable(false);
        // The adapter must exist before initData, because bindList fills it.
        adapter = new ChartGridAdapter(activity);
        gridView.setAdapter(adapter);
        initData(itemId);

        // Registered here and unregistered in onDestroy, so item-change events are only received
        // between those two calls.
        EventBusHelper.register(this);
        if (TextUtils.equals(mode, modeSimple)) {
            rootScrollView.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        } else {
            rootScrollView.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
        }
        viewStub.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.web_astro_ziwei);
        webView.loadUrl("javascript:window.location.reload(true)");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A download started from the page is handed to whatever activity handles ACTION_VIEW for
        // its URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Any exception from the engine leaves pro null, and then nothing is loaded, so the WebView
     * keeps its earlier page. The HTML is loaded with an empty base URL as UTF-8 text.
     */
    private void loadWebPage(Item3 item) {
        if (item != null) {
            String pro = null;
            try {
                pro = ChartEngine.getZiWeiPro(item.toJson());
            } catch (Exception e) {
            }
            if (pro != null) {
                if (webView != null) {
                    webView.loadDataWithBaseURL("", pro,
                            "text/html", "UTF-8", "");
                }
            }
        }
    }

    /**
     * Runs on the main thread for each Item3 posted while registered. It reloads both forms for
     * that item's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(Item3 item) {
        initData(item.itemId);
        KLog.d("mRecentView666","ZiWeiFragment2 ----- " + item.itemId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Same lookup order as in the local-or-network flow. After bindItem it also builds the pro
     * page. fail only logs and closes the dialog, without telling the user.
     */
    public void initData(String id) {
        Item3 item = ItemDbHelper.getItemFromDbUtils(id);
        if (item == null) {
            activity.showDialog();
            ApiClient.getInstance().getChartItem(id, null, new ApiCallback() {
                @Override
                public void success(JSONObject jsonBody) {
                    KLog.d("getChartItem","ziwei success ----- " + jsonBody.toString());
                    JSONObject jo = jsonBody.optJSONObject("item");
                    String myitem = AbstractChartActivity.itemToJson(jo);
                    if (null != myitem) {
                        Item3 item = Item3.parseJson(myitem);
                        if (null != item) {
                            // A fetched item is labelled "**" rather than with its own name.
                            bindItem(item, "**");
                            loadWebPage(item);
                        }
                    }
                    activity.dismissDialog();
                }

                @Override
                public void fail(String msg) {
                    KLog.d("getChartItem","ziwei fail ----- " + msg);
                    activity.dismissDialog();
                }

                @Override
                public void check(String msg) {
                    activity.dismissDialog();
                }
            });
        } else {
            // A locally stored item shows its stored name, and both forms are rebuilt from it.
            bindItem(item, item.name);
            loadWebPage(item);
        }
    }

    private void bindItem(Item3 item, String name) {
        this.item = item;
        // Shown only while the web layout is not visible, so a reload keeps the current tab.
        if (rootScrollView != null && (webLayout == null || webLayout.getVisibility() != View.VISIBLE)) {
            rootScrollView.setVisibility(View.VISIBLE);
        }
        // Any exception thrown while binding ends the method silently, and the views keep whatever
        // was set before it.
        if (null != item) {
            try {
                DocLabel doc = ChartEngine.getDocLabel(item.toJson(), "sun");
                if (doc != null) {
                    String sun = doc.getString("sun");

                    if (isAdded()) {
                        Resources resources = this.activity.getResources();
                        // For example, a sun value "Abc" becomes "drawable/abc_old".
                        // Resources.getIdentifier returns 0 when that drawable does not exist.
                        String sunDrawableName = sun.toLowerCase() + "_old";
                        int oldSunImageRes = resources.getIdentifier(
                                "drawable/" + sunDrawableName, null,
                                activity.getPackageName());

                        ItemDbHelper.showRoundResImage(activity, iconImage, item.iconUrl, oldSunImageRes);
                    }
                    if (null != itemText) {
                        // Only "m" is labelled 男. Every other value, including null, is labelled
                        // 女.
                        if ("m".equals(item.sex)) {
                            itemText.setText(name + "，男");
                        } else {
                            itemText.setText(name + "，女");
                        }
                    }
                    // A second engine call supplies the time label, the "gj" name and summary for
                    // the header, and the "list" for the grid.
                    DocLabel ziweiDoc = ChartEngine.getZiWei(item.toJson());
                    if (ziweiDoc != null) {
                        String timeLabel = ChartEngine
                                .getTimeLabel(ziweiDoc);
                        if (jsText != null && !TextUtils.isEmpty(timeLabel)) {
                            jsText.setText(timeLabel);
                        }
                        DocLabel ziwei = ziweiDoc.getObject("gj");
                        String rs = ziwei.getString("name");
                        String rsd = ziwei.getString("summary");
                        if (null != topText1) {
                            topText1.setText(rs);
                        }
                        if (null != topText2) {
                            topText2.setText(rsd);
                        }
                        DocArray list = ziweiDoc.getArray("list");
                        bindList(list);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies the cat, zt and code strings of each entry into the grid models. An empty array
     * leaves the adapter's earlier data untouched.
     */
    private void bindList(DocArray array) {
        List<ZiWeiModel> list = new ArrayList<ZiWeiModel>();
        for (int i = 0; i < array.length(); i++) {
            ZiWeiModel model = new ZiWeiModel();
            DocLabel dl = (DocLabel) array.get(i);
            model.cat = (String) dl.get("cat");
            model.zt = (String) dl.get("zt");
            model.code = (String) dl.get("code");
            list.add(model);
        }
        if (list.size() > 0) {
            if (null != adapter) {
                adapter.setData(list);
            }
        }

    }


    @Override
    protected void initEvents() {
        // Unlike the share-gated variant, a tap opens the tag page at once. The URL is built from
        // the entry's code and the bound item's sex and name.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ZiWeiModel model = (ZiWeiModel) adapter.getItem(position);
                final String url = ChartEngine.getTagUrl(model.code, item.sex, item.name);
                PageRouter.go(activity, UrlBuilder.getUrl(url), null, true);
            }
        });
        // Both tabs use this fragment's onClick.
        simpleTabText.setOnClickListener(this);
        proTabText.setOnClickListener(this);
    }

    /**
     * Only toggles which form is visible. Both were already filled by initData, so switching needs
     * no reload, and other view ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_astro_simple: {
                rootScrollView.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
            }
            break;
            case R.id.tv_astro_pro: {
                rootScrollView.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }
}
