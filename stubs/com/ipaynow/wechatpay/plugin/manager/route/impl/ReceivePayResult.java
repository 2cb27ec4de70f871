// Stand-in for ipaynow's ReceivePayResult (ipaynow is not served by any registry): receives the payment result.
package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams result);
}
