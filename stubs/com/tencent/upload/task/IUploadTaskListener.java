// Stand-in for Tencent's upload SDK (com.tencent.upload, not served by any registry): the callbacks of an upload (called on a worker thread).
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadStateChange(ITask.TaskState state);

    void onUploadProgress(long totalSize, long uploadedSize);

    void onUploadSucceed(FileInfo result);

    void onUploadFailed(int ret, String msg);
}
