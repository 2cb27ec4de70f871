package com.valrato.cc.mvp.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.NetworkUtil;

/**
 * State of the in-app web page: whether the network was reached, the title, the error page, and
 * which screen a non-web link opens.
 */
public class WebPresenter extends BasePresenter<WebContract.WebViewCallback> {

    /**
     * Starts true. Only setErrorPage() and setConnected() change it; loadUrl() never sets it back
     * to true.
     */
    private boolean connected = true;
    /**
     * The WebView last passed to setWebTitle(). Until then isBack() is false.
     */
    private WebView lastView;

    public WebPresenter(WebContract.WebViewCallback view) {
        attachView(view);
    }

    /** Prepares the screen for the url: the error page without network, else the page. */
    public void loadUrl(String url) {
        WebContract.WebViewCallback view = getView();
        if (view == null) {
            return;
        }
        // The network is only checked when the view is a Context. Otherwise the page is always
        // shown.
        if (view instanceof Context && !NetworkUtil.isNetworkConnected((Context) view)) {
            setErrorPage();
            return;
        }
        view.setWebErrorGone();
        view.setWebViewVisible();
        view.setResponderInvisible();
        // Sharing is offered only for http(s) urls, so a file: or javascript: url hides it.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            view.setShareVisible();
        } else {
            view.setShareInvisible();
        }
    }

    /** True when the page has an earlier page to go back to. */
    public boolean isBack() {
        return lastView != null && lastView.canGoBack();
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setErrorPage() {
        connected = false;
        WebContract.WebViewCallback view = getView();
        if (view != null) {
            view.setWebViewGone();
            view.setWebErrorVisible();
        }
    }

    /** The "title" extra when the screen was given one, else the page's own title. */
    public void setWebTitle(WebView webView, Intent intent, String url) {
        lastView = webView;
        WebContract.WebViewCallback view = getView();
        if (view == null) {
            return;
        }
        String title = intent == null ? null : intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = webView.getTitle();
        }
        // A title equal to the url is skipped, so the bar never shows the bare address.
        if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, url)) {
            view.setWebTitle(title);
        }
    }

    /** Makes the page's pictures open full screen on a tap (through ceceapp.openImage). */
    public void reloadUrlWithImageClick(WebView webView) {
        // Sets onclick only on the img elements that exist now. Pictures added later get no
        // handler unless this runs again.
        webView.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
                + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.ceceapp.openImage(this.src);};}})()");
    }

    /**
     * The screen a link of the page opens; null for "ceceapp://close" (the page asks to be closed).
     * The query value "result" > 0 asks for the screen's result, "isFinish=1" closes the page after.
     */
    public Intent getUrlIntent(String url) {
        WebContract.WebViewCallback view = getView();
        if (view == null || TextUtils.isEmpty(url) || url.startsWith("ceceapp://close")) {
            return null;
        }
        Intent intent = view instanceof Context ? PageRouter.intentFor((Context) view, url) : null;
        if (intent == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Opaque urls such as "mailto:a" have no query, so no extras are added.
        if (uri.isHierarchical()) {
            String result = uri.getQueryParameter("result");
            // Only digits pass, so "-1" and "2.5" are ignored. A digit string too long for an int
            // makes parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
                intent.putExtra("result", Integer.parseInt(result));
            }
            // Always set; it is false when absent or anything other than "1".
            intent.putExtra("isFinish", "1".equals(uri.getQueryParameter("isFinish")));
        }
        return intent;
    }
}
