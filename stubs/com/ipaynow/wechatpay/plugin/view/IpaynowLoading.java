// Stand-in for ipaynow's IpaynowLoading (ipaynow is not served by any registry): the loading dialog the plugin shows.
package com.ipaynow.wechatpay.plugin.view;

public interface IpaynowLoading {
    void setLoadingMsg(String loadingMsg);

    Object show();

    boolean isShowing();

    void dismiss();
}
