/*
 * Adapts a Qiniu file upload to the Tencent upload listener. uploadVideo checks the local file,
 * strips the leading slash from the remote path to get the storage key, and reports SENDING with
 * zero progress. It then maps the single completion callback to SUCCEED with full progress and the
 * file's URL, or to FAILED with a status code and message. The listener must be non-null, since it
 * is called without a check.
 */
package com.valrato.cc.upload;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.QiniuUploader;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads recorded videos to the video bucket under the given remote path (e.g.
 * "/ceceshow<id>.mp4") and reports to a Tencent-style upload listener.
 */
public class VideoUploader {

    public static final String VIDEO_BUCKET = "cece-video";

    private static VideoUploader instance;
    private Context context;

    public static synchronized VideoUploader getInstance() {
        if (instance == null) {
            instance = new VideoUploader();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void uploadVideo(String localPath, final String remotePath, final IUploadTaskListener listener) {
        final File file = new File(localPath);
        // A missing path or a directory fails at once with code -1, before any state change.
        if (!file.isFile()) {
            listener.onUploadFailed(-1, "视频文件不存在");
            return;
        }
        // The key is the path minus one leading slash, e.g. "/ceceshow12.mp4" becomes
        // "ceceshow12.mp4".
        final String key = remotePath.startsWith("/") ? remotePath.substring(1) : remotePath;
        listener.onUploadStateChange(ITask.TaskState.SENDING);
        // Only the start (0) and, on success, the full size are reported; there is no progress in
        // between.
        listener.onUploadProgress(file.length(), 0);
        QiniuUploader.getInstance().uploadFile(VIDEO_BUCKET, localPath, key, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                if (info != null && info.isOK()) {
                    listener.onUploadProgress(file.length(), file.length());
                    listener.onUploadStateChange(ITask.TaskState.SUCCEED);
                    // The URL is ApiConfig.baseUrl + "/cece-video/" + key; the server's JSON
                    // reply, or "" without one, goes along as the second value.
                    listener.onUploadSucceed(new FileInfo(ApiConfig.baseUrl + "/" + VIDEO_BUCKET + "/" + key,
                            response == null ? "" : response.toString()));
                } else {
                    listener.onUploadStateChange(ITask.TaskState.FAILED);
                    // A null info is reported as -1 with a generic message.
                    listener.onUploadFailed(info == null ? -1 : info.statusCode, info == null ? "上传失败" : info.error);
                }
            }
        });
    }
}
