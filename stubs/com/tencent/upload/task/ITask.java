// Stand-in for Tencent's upload SDK (com.tencent.upload, not served by any registry): an upload task and its states.
package com.tencent.upload.task;

public interface ITask {
    enum TaskState {
        WAITING,
        SENDING,
        SUCCEED,
        FAILED,
        CANCEL
    }
}
