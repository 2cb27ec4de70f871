// Stand-in for Tencent's upload SDK (com.tencent.upload, not served by any registry): what a finished upload answers: the file's address and extra info.
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
    public String extendInfo;

    public FileInfo(String url, String extendInfo) {
        this.url = url;
        this.extendInfo = extendInfo;
    }
}
