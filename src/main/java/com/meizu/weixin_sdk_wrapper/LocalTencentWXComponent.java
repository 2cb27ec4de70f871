package com.meizu.weixin_sdk_wrapper;

import android.app.Activity;

import com.meizu.pay.base.util.PackageHelper;

/**
 * Asks the package manager whether the WeChat app is installed; unlike TencentWXComponent it
 * needs no app id.
 */
public class LocalTencentWXComponent {
    private Activity activity;

    public LocalTencentWXComponent(Activity activity) {
        this.activity = activity;
    }

    public boolean isWeixinInstalled() {
        // Uses the package constant from TencentWXComponent, so both classes check the same
        // package.
        return PackageHelper.hasPackageInstalled(activity, TencentWXComponent.WEIXIN_PACKAGE);
    }
}
