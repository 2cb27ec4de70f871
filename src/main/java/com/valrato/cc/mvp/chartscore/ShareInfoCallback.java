/*
 * Base ApiCallback for share replies: success copies the reply's four fields into a new ShareInfo
 * and hands it to the subclass's onShareInfo.
 */
package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.model.ShareInfo;

import org.json.JSONObject;

/** Turns the "getShareInfo" reply (title, content, img_url, h5_url) into a ShareInfo. */
abstract class ShareInfoCallback extends ApiCallback {

    abstract void onShareInfo(ShareInfo info);

    @Override
    public void success(JSONObject response) {
        ShareInfo info = new ShareInfo();
        info.setTitle(response.optString("title"));
        info.setContent(response.optString("content"));
        info.setShareIcon(response.optString("img_url"));
        info.setShareUrl(response.optString("h5_url"));
        // optString turns a missing key into an empty string, so onShareInfo always receives a
        // ShareInfo.
        onShareInfo(info);
    }
}
