package com.valrato.cc.mvp.web;

import android.content.Intent;
import android.net.Uri;

import com.valrato.cc.share.SharePlatform;

/**
 * The in-app web page: what the presenter switches on the screen.
 */
public interface WebContract {

    /**
     * Implemented by the web screen. WebPresenter also uses it as a Context when it is one, to
     * check the network and to build link intents.
     */
    interface WebViewCallback {
        void setShareVisible();

        void setShareInvisible();

        void setResponderVisible();

        void setResponderInvisible();

        void setWebTitle(String title);

        void setWebViewVisible();

        void setWebViewGone();

        void setWebErrorVisible();

        void setWebErrorGone();

        Intent getIntent(Class<?> cls);

        /** Shares the link of a "share" url (url, text, image query values); null platform = choose. */
        void webShare(Uri uri, SharePlatform sharePlatform);

        void oneClickLoginWeixin();
    }
}
