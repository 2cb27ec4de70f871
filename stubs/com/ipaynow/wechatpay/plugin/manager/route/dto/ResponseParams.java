// Stand-in for ipaynow's ResponseParams (ipaynow is not served by any registry): the result of one payment.
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
    /**
     * "00" paid, "01" failed, "02" canceled, "03" unknown/pending.
     */
    public String respCode;
    public String respMsg;
    public String errorCode;
}
