package com.valrato.cc.cecehelper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.LogUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Uploads files with the Qiniu SDK: an upload token for the bucket is asked from the backend
 * (getToken), then the file is put under its key. Uploads go to the backend's host (ApiConfig).
 */
public class QiniuUploader {

    private static QiniuUploader instance;
    private UploadManager uploadManager;
    private String uploadHost;

    public static QiniuUploader getInstance() {
        if (instance == null) instance = new QiniuUploader();
        return instance;
    }

    /** Uploads the picture under the given key; the result is only logged. */
    public void uploadImage(String bucket, String path, String key) {
        uploadFile(bucket, path, key, null);
    }

    /** Uploads the picture under a new key (name.jpg) and reports to the handler. */
    public void uploadImageWithImagePath(String bucket, String path, UpCompletionHandler handler) {
        // The new key is a random UUID without dashes (32 hex digits) plus ".jpg".
        uploadFile(bucket, path, UUID.randomUUID().toString().replace("-", "") + ".jpg", handler);
    }

    /** Uploads the file to the bucket (the post pictures' bucket when null) under the key. */
    public void uploadFile(String bucket, final String path, final String key, final UpCompletionHandler handler) {
        // A fresh token is requested for every upload; a null bucket means
        // UploadConfig.IMAGE_BUCKET.
        ApiClient.getInstance().getToken(bucket == null ? UploadConfig.IMAGE_BUCKET : bucket, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                String token = response.optString("token");
                manager().put(path, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String k, ResponseInfo info, JSONObject res) {
                        LogUtil.d("QiniuUploader", k + " " + info);
                        // The handler is optional; on both success and failure it gets exactly one
                        // completion call.
                        if (handler != null) handler.complete(k, info, res);
                    }
                }, null);
            }

            @Override
            public void fail(String message) {
                LogUtil.d("QiniuUploader", "no token: " + message);
                // A failed token request is reported with the intended key and an invalid-token
                // response, so callers handle it like a failed upload.
                if (handler != null) handler.complete(key, ResponseInfo.invalidToken(message), null);
            }

            @Override
            public void check(String message) {
                // A "check" answer from the backend counts as a token failure.
                fail(message);
            }
        });
    }

    private synchronized UploadManager manager() {
        // The upload host is the backend host without its scheme; https is used only when baseUrl
        // is https.
        String host = ApiConfig.baseUrl.replaceFirst("^https?://", "");
        // The manager is rebuilt whenever baseUrl points at another host, so uploads follow a
        // switched backend. synchronized keeps two uploads from building it at once.
        if (uploadManager == null || !host.equals(uploadHost)) {
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps(ApiConfig.baseUrl.startsWith("https"))
                    .build();
            uploadManager = new UploadManager(config);
            uploadHost = host;
        }
        return uploadManager;
    }
}
