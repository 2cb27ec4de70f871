/*
 * Creates the API with WeixinLogin.APP_ID and passes both the launching intent and any later
 * intent to handleIntent, which calls back onReq or onResp. The screen closes after any request,
 * after any response, and whenever handleIntent returns false. Sign-in responses go to
 * WeixinLogin.onResp before closing.
 */
package com.valrato.cc5.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrato.cc.share.WeixinLogin;

/**
 * Where the WeChat app answers the app's requests (WeChat looks for PACKAGE.wxapi.WXEntryActivity):
 * a sign-in answer goes to WeixinLogin. Shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeixinLogin.APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so getIntent returns the latest one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type only close the screen.
        if (resp instanceof SendAuth.Resp) {
            WeixinLogin.onResp((SendAuth.Resp) resp);
        }
        finish();
    }
}
