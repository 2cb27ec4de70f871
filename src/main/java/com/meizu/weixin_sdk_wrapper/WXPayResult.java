/*
 * Holds the fields of a WeChat pay response and converts them to and from a Bundle so they can
 * ride in a broadcast Intent. toBundle and fromBundle share the same key constants, so a round
 * trip keeps every field.
 */
package com.meizu.weixin_sdk_wrapper;

import android.os.Bundle;

public class WXPayResult {

    /**
     * These keys differ from WXPayInfo's JSON keys. They only need to match between toBundle and
     * fromBundle.
     */
    private static final String KEY_EXT_DATA = "ext_data";
    private static final String KEY_PREPAY_ID = "prepay_id";
    private static final String KEY_RETURN_KEY = "return_key";
    private static final String KEY_TRANSACTION = "transaction";
    private static final String KEY_ERR_STR = "errStr";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_ERR_CODE = "err_code";

    /** 返回码 */
    public int errCode;

    /** 返回提示语 */
    public String errStr;

    public String openId;

    /** 交易标识 */
    public String transaction;

    /** 由商户传入 */
    public String extData;

    /** 预支付订单号 */
    public String prepayId;

    /** 微信返回的加密串 */
    public String returnKey;

    /**
     * The parameter order differs from the field order. BaseWXPayEntryActivity and fromBundle both
     * pass the values in this order.
     */
    public WXPayResult(String extData, String prepayId, String returnKey, String transaction, String errStr, String openId, int errCode) {
        this.extData = extData;
        this.prepayId = prepayId;
        this.returnKey = returnKey;
        this.transaction = transaction;
        this.errStr = errStr;
        this.openId = openId;
        this.errCode = errCode;
    }

    /**
     * A missing string key reads as null. A missing err_code reads as 0, the code TencentWXClient
     * treats as success.
     */
    public static WXPayResult fromBundle(Bundle bundle) {
        return new WXPayResult(bundle.getString(KEY_EXT_DATA), bundle.getString(KEY_PREPAY_ID), bundle.getString(KEY_RETURN_KEY),
                               bundle.getString(KEY_TRANSACTION), bundle.getString(KEY_ERR_STR), bundle.getString(KEY_OPEN_ID),
                               bundle.getInt(KEY_ERR_CODE));

    }
    
    /**
     * Every field is written, including null strings, so fromBundle finds each key.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EXT_DATA, extData);
        bundle.putString(KEY_PREPAY_ID, prepayId);
        bundle.putString(KEY_RETURN_KEY, returnKey);
        bundle.putString(KEY_TRANSACTION, transaction);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_OPEN_ID, openId);
        bundle.putInt(KEY_ERR_CODE, errCode);
        return bundle;
    }

}
