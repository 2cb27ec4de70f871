// Stand-in for ipaynow's WechatPayPlugin (ipaynow is not served by any registry): a billing channel that
// never takes money. Every pay() answers "01" (failed, not paid), unless a test set the next answer itself.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;

public class WechatPayPlugin {
    private static WechatPayPlugin instance;
    private static String testRespCode;

    private IpaynowLoading dialog;
    private ReceivePayResult receiver;

    public static synchronized WechatPayPlugin getInstance() {
        if (instance == null) {
            instance = new WechatPayPlugin();
        }
        return instance;
    }

    /**
     * For tests only: the respCode the next pay() answers (e.g. "00" paid, "02" canceled).
     */
    public static void setNextRespCodeForTest(String respCode) {
        testRespCode = respCode;
    }

    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCustomDialog(IpaynowLoading dialog) {
        this.dialog = dialog;
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Shows the loading dialog, then answers on the main thread.
     */
    public void pay(String orderInfo) {
        final IpaynowLoading loading = dialog;
        final ReceivePayResult target = receiver;
        final ResponseParams result = new ResponseParams();
        result.respCode = testRespCode != null ? testRespCode : "01";
        result.respMsg = "00".equals(result.respCode) ? "" : "[1, ipaynow is not available]";
        result.errorCode = "00".equals(result.respCode) ? null : "E001";
        testRespCode = null;
        if (loading != null) {
            loading.setLoadingMsg("...");
            loading.show();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                }
                if (target != null) {
                    target.onIpaynowTransResult(result);
                }
            }
        });
    }
}
