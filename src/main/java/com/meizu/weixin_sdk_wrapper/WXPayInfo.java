/*
 * Parses the JSON payment data for a WeChat pay request into public fields, which
 * TencentWXComponent copies into a PayReq.
 */
package com.meizu.weixin_sdk_wrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayInfo {

    private static final String KEY_APP_ID = "appid";
    private static final String KEY_PARTNER_ID = "partnerid";
    private static final String KEY_PREPAY_ID = "prepayid";
    private static final String KEY_NONCE_STR = "noncestr";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_EXT_DATA = "extData";
    
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
    /**
     * appKey is kept as passed in and is not read from the JSON.
     */
    public String appKey;

    public WXPayInfo(String appKey, String extInfo) throws JSONException {
        // Throws JSONException when extInfo is not a JSON object or any required key is missing.
        // Only extData is optional, and it becomes null when absent.
        JSONObject jsonObj = new JSONObject(extInfo);
        appId = jsonObj.getString(KEY_APP_ID);
        partnerId = jsonObj.getString(KEY_PARTNER_ID);
        prepayId = jsonObj.getString(KEY_PREPAY_ID);
        nonceStr = jsonObj.getString(KEY_NONCE_STR);
        timeStamp = jsonObj.getString(KEY_TIMESTAMP);
        packageValue = jsonObj.getString(KEY_PACKAGE);
        sign = jsonObj.getString(KEY_SIGN);
        // has is checked first because getString would throw on a missing key.
        extData = jsonObj.has(KEY_EXT_DATA) ? jsonObj.getString(KEY_EXT_DATA) : null;
        this.appKey = appKey;
    }
}
