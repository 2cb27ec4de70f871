/*
 * Builds signed requests for the payment server: checking a prepay order, starting payment on a
 * channel, and querying order status. Each public method first initializes the listener's security
 * with the context and gathers device identifiers. It then signs a parameter map with the server
 * device info's client sign key through Signer. Finally it adds the same parameters, plus
 * sign_type and sign, to a builder from the factory. A method returns null before building
 * anything when device data, or stored server device info where it is loaded, is missing. Each
 * call draws a fresh random sign_nonce from one shared SecureRandom.
 */
package com.meizu.flyme.indpay.process.base.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.meizu.flyme.indpay.process.base.request.data.ChargeOrderStatus;
import com.meizu.flyme.indpay.process.base.request.data.IndPayInfo;
import com.meizu.flyme.indpay.process.base.request.data.OrderInfo;
import com.meizu.flyme.indpay.process.base.request.entry.IPayRequest;
import com.meizu.flyme.indpay.process.base.request.entry.IRequestBuilderFactory;
import com.meizu.flyme.indpay.process.base.request.response.IndPayResponseListener;
import com.meizu.flyme.indpay.process.base.util.DeviceInfo;
import com.meizu.flyme.indpay.process.base.util.DeviceInfoHelper;
import com.meizu.flyme.indpay.process.base.util.MD5Util;
import com.meizu.flyme.indpay.process.base.util.PackageHelper;
import com.meizu.flyme.indpay.secure.Signer;
import com.meizu.flyme.indpay.sign.ParamBuilder;
import com.meizu.flyme.indpay.storage.ServerDeviceInfo;
import com.meizu.flyme.indpay.storage.StorageManager;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class IndPayRequestManager extends BaseRequestManager {

    protected static final String BASE_URL = "https://pay.example";
    protected static final String CHECK_PREPAY_ID_URL = BASE_URL + "/api/trade/check_prepay_id";
    protected static final String DO_PAY_URL = BASE_URL + "/api/trade/do_pay";
    // 请求支付结果URL
    protected static final String GET_ORDER_STATUS_URL = BASE_URL + "/api/trade/get";

    /**
     * These are the keys of the nested JSON that checkOrder sends as sys_reserved.
     */
    public static final String APP_PREFS_JSON_KEY    = "app_prefs_json";
    public static final String SUPPORT_WX_PLUGIN_KEY = "support_wx_plugin";
    
    private static final String LOG_TAG = "IndPayRequestManager";

    /**
     * One SecureRandom is shared by all instances and calls; SecureRandom is usable from several
     * threads.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public IndPayRequestManager(Context context, IRequestBuilderFactory requestBuilderFactory) {
        super(context, requestBuilderFactory);
    }
    
    /**
     * The server device info comes from the caller instead of storage and is not null-checked
     * here. The version is "2.0", and no device headers are set, unlike pay and checkOrderStatus.
     */
    public IPayRequest checkOrder(String prepayIdData, ServerDeviceInfo deviceInfo, String deviceTicket,
                             String[] wxPayPlugins, IndPayResponseListener<OrderInfo> listener) {
        // This runs before the null check, so the listener is initialized even when null is
        // returned.
        listener.initSecure(context);
        
        DeviceInfoHelper.DeviceInfoData deviceInfoData = DeviceInfoHelper.getDeviceInfoData(context);
        if (deviceInfoData == null) {
            return null;
        }
        
        String signNonce = generateNonce();
        String sysReservedJson = buildSysReservedJson(wxPayPlugins);
        // The signed pairs match the posted params except sign_type and sign. Adding or changing a
        // param in only one of the two lists makes the signature no longer cover what is sent.
        String sign = Signer.sign(
                context,
                ParamBuilder.getInstance().param("version", "2.0").param("prepay_id_data", prepayIdData)
                        .param("device_ticket", deviceTicket).param("device_id", deviceInfo.getDid())
                        .param("imei", deviceInfoData.imei).param("sn", deviceInfoData.sn)
                        .param("mac", deviceInfoData.mac).param("sys_reserved", sysReservedJson)
                        .param("sign_nonce", signNonce).build(), deviceInfo.getClientSignKey());
        
        return createRequestBuilder()
                .setUrl(CHECK_PREPAY_ID_URL)
                .setTypeToken(new TypeToken<OrderInfo>() {})
                .setListener(listener)
                .addParam("version", "2.0")
                .addParam("prepay_id_data", prepayIdData)
                .addParam("device_ticket", deviceTicket)
                .addParam("device_id", deviceInfo.getDid())
                .addParam("imei", deviceInfoData.imei)
                .addParam("sn", deviceInfoData.sn)
                .addParam("mac", deviceInfoData.mac)
                .addParam("sys_reserved", sysReservedJson)
                .addParam("sign_nonce", signNonce)
                .addParam("sign_type", "md5")
                .addParam("sign", sign)
                .build();
    }
    
    /**
     * Starts payment of tradeSn on payChannel, signing with version "1.0". It sets headers for the
     * build display, app version, package, model and IMSI, and these headers are not part of the
     * signature.
     */
    public IPayRequest pay(String tradeSn, String payChannel, String deviceTicket, IndPayResponseListener<IndPayInfo> listener) {
        listener.initSecure(context);
        
        DeviceInfoHelper.DeviceInfoData deviceInfoData = DeviceInfoHelper.getDeviceInfoData(context);
        ServerDeviceInfo deviceInfo = StorageManager.getServerDeviceInfo(context);
        if (deviceInfo == null || deviceInfoData == null) {
            return null;
        }
        
        // Holds the random value from generateNonce, which is sent as sign_nonce and is covered by
        // the signature.
        String timestamp = generateNonce();
        String sign = Signer.sign(
                context,
                ParamBuilder.getInstance()
                        .param("version", "1.0")
                        .param("trade_no", tradeSn)
                        .param("pay_channel", payChannel)
                        .param("device_ticket", deviceTicket)
                        .param("device_id", deviceInfo.getDid())
                        .param("imei", deviceInfoData.imei)
                        .param("sn", deviceInfoData.sn)
                        .param("mac", deviceInfoData.mac)
                        .param("sign_nonce", timestamp)
                        .build(),
                deviceInfo.getClientSignKey());
        
        return createRequestBuilder()
                .setUrl(DO_PAY_URL)
                .setTypeToken(new TypeToken<IndPayInfo>() {})
                .setListener(listener)
                .setHeader("flyme_version", Build.DISPLAY)
                .setHeader("app_version", PackageHelper.getMyVersion(context))
                .setHeader("app_pkg", context.getPackageName())
                .setHeader("device_model", Build.MODEL)
                .setHeader("imsi", DeviceInfo.getPhoneIMSI(context))
                .addParam("version", "1.0")
                .addParam("trade_no", tradeSn)
                .addParam("pay_channel", payChannel)
                .addParam("device_ticket", deviceTicket)
                .addParam("device_id", deviceInfo.getDid())
                .addParam("imei", deviceInfoData.imei)
                .addParam("sn", deviceInfoData.sn)
                .addParam("mac", deviceInfoData.mac)
                .addParam("sign_nonce", timestamp)
                .addParam("sign_type", "md5")
                .addParam("sign", sign)
                .build();
    }
    
    /**
     * Queries the result for tradeSn. This request sends no version param, and sys_reserved is
     * {"query_third":true}. If buildQueryThirdJson returns null, that null goes into both the
     * signed and the posted lists.
     */
    public IPayRequest checkOrderStatus(String tradeSn, String deviceTicket, IndPayResponseListener<ChargeOrderStatus> listener) {
        listener.initSecure(context);
        
        DeviceInfoHelper.DeviceInfoData deviceInfoData = DeviceInfoHelper.getDeviceInfoData(context);
        ServerDeviceInfo deviceInfo = StorageManager.getServerDeviceInfo(context);
        if (deviceInfo == null || deviceInfoData == null) {
            return null;
        }
        
        String timestamp = generateNonce();
        String sysReservedJson = buildQueryThirdJson();
        String sign = Signer.sign(
                context,
                ParamBuilder.getInstance()
                        .param("trade_no", tradeSn)
                        .param("sys_reserved", sysReservedJson)
                        .param("device_ticket", deviceTicket)
                        .param("device_id", deviceInfo.getDid())
                        .param("imei", deviceInfoData.imei)
                        .param("sn", deviceInfoData.sn)
                        .param("mac", deviceInfoData.mac)
                        .param("sign_nonce", timestamp)
                        .build(),
                deviceInfo.getClientSignKey());
        
        return createRequestBuilder().setUrl(GET_ORDER_STATUS_URL)
                .setTypeToken(new TypeToken<ChargeOrderStatus>() {})
                .setListener(listener)
                .setHeader("flyme_version", Build.DISPLAY)
                .setHeader("app_version", PackageHelper.getMyVersion(context))
                .setHeader("app_pkg", context.getPackageName())
                .setHeader("device_model", Build.MODEL)
                .setHeader("imsi", DeviceInfo.getPhoneIMSI(context))
                .addParam("trade_no", tradeSn)
                .addParam("sys_reserved", sysReservedJson)
                .addParam("device_ticket", deviceTicket)
                .addParam("device_id", deviceInfo.getDid())
                .addParam("imei", deviceInfoData.imei)
                .addParam("sn", deviceInfoData.sn)
                .addParam("mac", deviceInfoData.mac)
                .addParam("sign_nonce", timestamp)
                .addParam("sign_type", "md5")
                .addParam("sign", sign)
                .build();
    }
    
    /**
     * Encodes the decimal text of a random 64-bit value with MD5Util, so the nonce does not depend
     * on the clock.
     */
    private String generateNonce() {
        return MD5Util.MD5Encode(String.valueOf(NONCE_RANDOM.nextLong()), "UTF-8");
    }
    
    /**
     * Produces {"query_third":true}, and returns null only if the put throws JSONException.
     */
    private String buildQueryThirdJson() {
        try {
            JSONObject queryThirdJson = new JSONObject();
            queryThirdJson.put("query_third", true);

            return queryThirdJson.toString();
            
        } catch (JSONException e) {
        }
        
        return null;
    }

    /**
     * Joins the plugin names with commas and nests them. For ["a","b"] the loop gives "a,b" and
     * the result is {"app_prefs_json":{"support_wx_plugin":"a,b"}}. An empty array gives an empty
     * string value, and a null array throws NullPointerException at length.
     */
    private String buildSysReservedJson(String[] wxPayPlugins) {
        String pluginStr = "";
        for (int i = 0, size = wxPayPlugins.length; i < size; ++i) {
            pluginStr += wxPayPlugins[i];

            // A comma follows every element except the last, so the single plugin "a" yields just
            // "a".
            if (i != (size - 1)) {
                pluginStr += ",";
            }
        }

        try {
            JSONObject pluginsJson = new JSONObject();
            pluginsJson.put(SUPPORT_WX_PLUGIN_KEY, pluginStr);
            JSONObject appPrefsJson = new JSONObject();
            appPrefsJson.put(APP_PREFS_JSON_KEY, pluginsJson);

            return appPrefsJson.toString();
            
        } catch (JSONException e) {
        }

        return null;
    }
}
