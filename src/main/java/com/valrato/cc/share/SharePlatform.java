package com.valrato.cc.share;

/**
 * Where a share or a third-party sign-in goes.
 */
public enum SharePlatform {
    /**
     * label is the sheet button text and appears in sign-in errors. packageName is the app a share
     * is aimed at.
     */
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("朋友圈", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QQ_ZONE("QQ空间", "com.tencent.mobileqq"),
    SINA("微博", "com.sina.weibo");

    final String label;
    final String packageName;

    SharePlatform(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    /** The platform's constant name, e.g. "WEIXIN_CIRCLE". */
    public String getMediaName() {
        // Renaming a constant changes the value sent with share events.
        return name();
    }
}
