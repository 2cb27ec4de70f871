package com.valrato.cc.cecehelper;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.util.PrefsUtil;

/**
 * Where uploads go: the bucket names the backend hands out upload tokens for, the keys of new files
 * and the addresses they are read back from (the backend's image host).
 */
public class UploadConfig {

    /** Pictures of community posts. */
    public static final String IMAGE_BUCKET = "cece-sns-t";
    /**
     * Alias of IMAGE_BUCKET; both name the same bucket.
     */
    public static final String POSTING = IMAGE_BUCKET;
    /** Recorded answers and wishes. */
    public static final String AUDIO_BUCKET = "cece-audio";
    /**
     * Alias of AUDIO_BUCKET.
     */
    public static final String UPLOAD_AUDIO = AUDIO_BUCKET;
    /** Bucket of the pictures sent in live rooms (passed where an upload names its bucket). */
    public static String uploadToken = "cece-live";

    private static UploadConfig instance;

    public static UploadConfig getInstance() {
        if (instance == null) instance = new UploadConfig();
        return instance;
    }

    /** A new key for an upload, e.g. "share_12_1554000000000.png". */
    public String getQiniuKey(String prefix) {
        String user = PrefsUtil.getUserId();
        // With no user id the part is left out, e.g. "share_1554000000000.png"; two keys for one
        // prefix and user in the same millisecond are equal.
        return prefix + "_" + (user.length() > 0 ? user + "_" : "") + System.currentTimeMillis() + ".png";
    }

    /** Address of an uploaded share picture. */
    public String getShareImageUrl(String key) {
        // The key goes after /img/ unchanged; getUploadImageUrl builds the same address.
        return UrlBuilder.getUrl("/img/" + key);
    }

    /** Address of an uploaded picture. */
    public String getUploadImageUrl(String key) {
        return UrlBuilder.getUrl("/img/" + key);
    }
}
