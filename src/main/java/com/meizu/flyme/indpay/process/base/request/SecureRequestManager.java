/*
 * Registers the device with the payment server to obtain a SecureInfo. initSignKey reads the imei,
 * sn and MAC and signs them with version "1.0" using the key from KeyManager.clientKey. It posts
 * them with the signature and delivers the parsed response to the listener.
 */
package com.meizu.flyme.indpay.process.base.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.meizu.flyme.indpay.process.base.request.data.SecureInfo;
import com.meizu.flyme.indpay.process.base.request.entry.IPayRequest;
import com.meizu.flyme.indpay.process.base.request.entry.IRequestBuilderFactory;
import com.meizu.flyme.indpay.process.base.request.response.IndPayResponseListener;
import com.meizu.flyme.indpay.process.base.util.DeviceInfo;
import com.meizu.flyme.indpay.secure.KeyManager;
import com.meizu.flyme.indpay.secure.Signer;
import com.meizu.flyme.indpay.sign.ParamBuilder;

public class SecureRequestManager extends BaseRequestManager {

    protected static final String BASE_URL = "https://pay.example";
    // 注册设备URL
    protected static final String REGISTER_DEVICE_URL = BASE_URL + "/api/device/register";

    public SecureRequestManager(Context context, IRequestBuilderFactory requestBuilderFactory) {
        super(context, requestBuilderFactory);
    }

    public IPayRequest initSignKey(IndPayResponseListener<SecureInfo> listener) {
        // Runs before any request is built, as in the other request managers.
        listener.initSecure(context);
        
        String imei = DeviceInfo.getPhoneImei(context);
        String sn = DeviceInfo.getPhoneSn(context);
        String mac = DeviceInfo.getPhoneMAC(context);
        String privSignKey = KeyManager.clientKey(context);
        // Unlike the trade requests, this one sends no sign_nonce or sign_type. The signed pairs
        // are exactly the posted params except sign.
        String sign = Signer.sign(context,
                ParamBuilder.getInstance().param("version", "1.0").param("imei", imei).param("sn", sn)
                        .param("mac", mac).build(), privSignKey);

        return createRequestBuilder()
                .setUrl(REGISTER_DEVICE_URL)
                .setHeader("x_req_k", privSignKey)
                .setTypeToken(new TypeToken<SecureInfo>() {})
                .setListener(listener)
                .addParam("version", "1.0")
                .addParam("imei", imei)
                .addParam("sn", sn)
                .addParam("mac", mac)
                .addParam("sign", sign)
                .build();
    }
}
