/*
 * Publishes a community post after uploading its pictures. publish copies the path list,
 * uploadNext uploads one picture and calls itself from the completion handler, and once no path is
 * left send posts the text fields with the collected keys. Because the uploads run strictly in
 * sequence, the keys keep the order of the paths. The view hears either one success carrying the
 * server's message or one failure, from the first failed upload or from the post request.
 */
package com.valrato.cc.commuity.c;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.commuity.a.PublishContract;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a post: uploads its pictures one after the other, then sends the post with the
 * uploaded keys joined by commas.
 */
public class PublishPresenter extends BasePresenter<PublishContract.PublishViewCallback> {

    public void publish(final String content, final String sourceType, final String title, final List<String> picPaths,
                        final String anonymous, final String type) {
        // The copy is consumed by remove(0) in uploadNext, so the caller's list is left as it was;
        // a null list counts as no pictures.
        uploadNext(new ArrayList<>(picPaths == null ? new ArrayList<String>() : picPaths), new ArrayList<String>(),
                content, sourceType, title, anonymous, type);
    }

    private void uploadNext(final List<String> paths, final List<String> keys, final String content, final String sourceType,
                            final String title, final String anonymous, final String type) {
        if (paths.isEmpty()) {
            // Joins the keys in upload order, so keys k1, k2 and k3 become "k1,k2,k3"; with no
            // pictures the join is the empty string.
            send(content, sourceType, title, TextUtils.join(",", keys), anonymous, type);
            return;
        }
        String path = paths.remove(0);
        QiniuUploader.getInstance().uploadImageWithImagePath(null, path, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload ends the chain: the remaining paths are not uploaded, the keys
                // collected so far are dropped and the post is not sent.
                if (info == null || !info.isOK()) {
                    if (getView() != null) {
                        getView().onpublishFailed("图片上传失败，请稍后再试");
                    }
                    return;
                }
                keys.add(key);
                uploadNext(paths, keys, content, sourceType, title, anonymous, type);
            }
        });
    }

    private void send(String content, String sourceType, String title, String imgId, String anonymous, String type) {
        ApiClient.getInstance().publishCommunity(content, sourceType, title, imgId, anonymous, type, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // Falls back to the fixed default text when the response has no message key.
                    getView().onPublishSuccess(response.optString("message", "发布成功"));
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onpublishFailed(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
