package com.valrato.cc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrato.cc.util.ToastUtil;

public class ShareUtils {

    private static final String WEIXIN = "weixin";
    private static final String SINA = "sina";

    /**
     * The platform to share to: the one the server asked for ("weixin" or "sina", or several joined
     * by ",") whose app is installed, else the first one asked for.
     */
    public static String getSharePlateform(Context context, String platform) {
        if (platform == null || platform.length() == 0) return WEIXIN;
        String[] asked = platform.split(",");
        for (String p : asked) {
            String name = p.trim();
            if (WEIXIN.equals(name) && installed(context, "com.tencent.mm")) return WEIXIN;
            if (SINA.equals(name) && installed(context, "com.sina.weibo")) return SINA;
        }
        return asked[0].trim();
    }

    /** Opens the WeChat mini program of that user name ("gh_..."), if WeChat is installed. */
    public static void goToMiniApp(Context context, String applet) {
        if (!installed(context, "com.tencent.mm")) {
            ToastUtil.show(context, "请先安装微信");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = applet;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
