/*
 * Shows a chart for one stored item inside a WebView. The item is looked up in the local database
 * by its key, fetched from the server when it is missing, and then turned into HTML by ChartEngine
 * according to the chart type. The factory puts chartType and itemKey both in fields and in the
 * arguments, and createView restores them when the fields are empty. initView then configures the
 * WebView before initData loads and renders the item, so rendering shows output only after the
 * view exists.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import astro.engine.ChartEngine;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class ProPaiPanFragmrnt extends BaseFragment {

    private String chartType;
    private String itemKey;
    /**
     * Set in onAttach and used to show and dismiss the loading dialog and as the toast context;
     * the cast there requires the host to be a BaseActivity.
     */
    private BaseActivity hostActivity;
    private WebView webView;

    /**
     * Fields are set directly and also kept in the arguments, so a fragment recreated by the
     * system restores itemKey and chartType.
     */
    public static ProPaiPanFragmrnt getInstance(String chartType, String itemKey) {
        ProPaiPanFragmrnt result = new ProPaiPanFragmrnt();
        result.chartType = chartType;
        result.itemKey = itemKey;
        Bundle args = new Bundle();
        args.putString("chartType", chartType);
        args.putString("itemKey", itemKey);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (BaseActivity) activity;
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the factory did not set the fields, as on a fragment recreated by the system, both
        // values are read back from the arguments bundle.
        if (chartType == null && getArguments() != null) {
            chartType = getArguments().getString("chartType");
            itemKey = getArguments().getString("itemKey");
        }
        return inflater.inflate(R.layout.web_normal_layout, container, false);
    }

    @Override
    protected void initView(View v) {
        webView = (WebView) v.findViewById(R.id.webview);
        webView.loadUrl("javascript:window.location.reload(true)");
        initWebView();
        // Runs after initWebView, so the settings are in place and webView is non-null when
        // renderChart loads the HTML.
        initData(itemKey);
    }

    private void initWebView() {
        //UA
        String value = "valrato_browser_android threadable Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF50) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        webView.getSettings().setUserAgentString(value);

        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 是否允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        // 关闭内置缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Limits the app cache to 1024 * 1024 * 8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAppCacheEnabled(true);

        // 先阻止加载网络图片
        webView.getSettings().setBlockNetworkImage(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        // 设置优先级，提高网页渲染
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // A download the page triggers is not handled in the WebView; its URL is handed to an
        // ACTION_VIEW intent for another activity to open.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    /**
     * Left empty; loading happens in the overload taking a key, which initView calls.
     */
    @Override
    protected void initData() {

    }


    /**
     * A server request is made only on a database miss while the fragment is added and
     * hostActivity is set. In every other case, including a miss while detached, renderChart
     * receives the lookup result directly and does nothing when it is null.
     */
    public void initData(String key) {
        Item3 item = ItemDbHelper.getItemFromDbUtils(key);
        if (item == null && this.isAdded() && hostActivity != null) {
            hostActivity.showDialog();
            ApiClient.getInstance().getChartItem(key, null, new ApiCallback() {
                @Override
                public void success(JSONObject result) {
                    // The response's "item" object is converted by itemToJson; a null result skips
                    // rendering, but the dialog is still dismissed.
                    String json = AbstractChartActivity.itemToJson(result.optJSONObject("item"));
                    if (json != null) {
                        Item3 item = Item3.parseJson(json);
                        renderChart(item);
                    }
                    hostActivity.dismissDialog();
                }

                @Override
                public void check(String msg) {
                    hostActivity.dismissDialog();
                }

                @Override
                public void fail(String msg) {
                    hostActivity.dismissDialog();
                    ToastUtil.show(hostActivity, msg);
                }
            });
        } else {
            renderChart(item);
        }

    }

    /**
     * "bazi" and "ziwei" select a ChartEngine generator, and any other chartType leaves result
     * null so nothing is shown. The HTML is loaded as UTF-8 text/html with an empty base URL, and
     * is dropped if webView has not been created yet.
     */
    private void renderChart(Item3 item) {
        if (item != null) {
            String result = null;
            if ("bazi".equals(chartType)) {
                result = ChartEngine.getBaziPro(item.toJson());
            } else if ("ziwei".equals(chartType)) {
                result = ChartEngine.getZiWeiPro(item.toJson());
            }
            if (result != null && webView != null) {
                webView.loadDataWithBaseURL("", result, "text/html", "UTF-8", "");
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
