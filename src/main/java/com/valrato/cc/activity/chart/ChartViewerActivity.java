/*
 * Shows the page or image at the "imgpath" extra in a WebView with the built-in zoom controls
 * turned on.
 */
package com.valrato.cc.activity.chart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.smtt.sdk.WebView;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

/**
 * 展示星盘
 */

public class ChartViewerActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("imgpath");
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.zoom_model);
        }

        setContentView(R.layout.activity_webview);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(url);
        // The same view and URL given to loadUrl are passed to VdsAgent right after the load is
        // started.
        VdsAgent.loadUrl((View) webView, url);
    }
}
