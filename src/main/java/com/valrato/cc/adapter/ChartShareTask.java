package com.valrato.cc.adapter;

import android.os.AsyncTask;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.LogUtil;

import java.io.File;

/**
 * Uploads a saved share picture of a chart in the background with the Qiniu SDK, under the key
 * the shared page links to, with an upload token the backend gave. Uploads go to the backend's
 * host (ApiConfig). The result is only logged: the share itself does not wait for it.
 */
public class ChartShareTask extends AsyncTask<Void, Void, Boolean> {

    private final String path;
    private final String token;
    private final String key;

    public ChartShareTask(String path, String token, String key) {
        this.path = path;
        this.token = token;
        this.key = key;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without a file at path, nothing is uploaded and the task reports false.
        if (path == null || !new File(path).isFile()) {
            LogUtil.d("ChartShareTask", "no picture at " + path);
            return false;
        }
        // Only the leading scheme is removed to get the host. Whether to use HTTPS is decided
        // separately from the base URL.
        String host = ApiConfig.baseUrl.replaceFirst("^https?://", "");
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(ApiConfig.baseUrl.startsWith("https"))
                .build();
        // syncPut blocks until the upload ends, so it must stay in doInBackground. It is called
        // with no upload options.
        ResponseInfo info = new UploadManager(config).syncPut(path, key, token, null);
        LogUtil.d("ChartShareTask", key + " " + info);
        // A null response counts as a failure.
        return info != null && info.isOK();
    }
}
