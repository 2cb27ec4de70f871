package com.valrato.cc5.wxapi;

import com.meizu.weixin_sdk_wrapper.BaseWXPayEntryActivity;
import com.valrato.cc.share.WeixinLogin;

/**
 * Where the WeChat app answers a WeChat payment (WeChat looks for PACKAGE.wxapi.WXPayEntryActivity):
 * the base hands the answer on to the pay SDK's WEIXIN channel.
 */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {

    @Override
    protected String getAppId() {
        return WeixinLogin.APP_ID;
    }
}
