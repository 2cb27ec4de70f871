package com.valrato.cc.share;

import android.app.Activity;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.util.PrefsUtil;

/** WeChat shares of the birth-record screens. */
public class WeixinShareHelper {

    /**
     * Sends a WeChat friend the page where they enter their own birth data; the record then comes
     * back to the user's list. type tells the page where the invitation came from ("2" = the add
     * form, "" = a chart).
     */
    public static void addDocShareToWeixin(Activity activity, String type) {
        // The invitation carries the signed-in user's id; a null type becomes "".
        String url = UrlBuilder.getUrl("/p_engine/apph5/adddoc/index.html?userId=" + PrefsUtil.getUserId()
                + "&type=" + (type == null ? "" : type));
        // Aimed at the WeChat app when installed, otherwise the system chooser. No listener is
        // set, so failures are not reported.
        new ShareBuilder(activity).setShareType(ShareType.WEBURL)
                .setPlatform(SharePlatform.WEIXIN)
                .withWeb(url)
                .setWebTitle("来测测你的星盘")
                .setWebDescription("填写你的出生信息，和我一起看星盘合盘")
                .share();
    }
}
