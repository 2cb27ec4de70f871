package com.meizu.flyme.indpay.process.base.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The device fields every pay request carries, read once and kept.
 */
public class DeviceInfoHelper {

    public static class DeviceInfoData {
        public String imei;
        public String sn;
        public String mac;
    }

    private static DeviceInfoData data;

    /**
     * Null while the IMEI cannot be read; the pay server needs it.
     */
    public static synchronized DeviceInfoData getDeviceInfoData(Context context) {
        // Synchronized, so the fields are read and cached at most once.
        if (data == null) {
            String imei = DeviceInfo.getPhoneImei(context);
            if (TextUtils.isEmpty(imei)) {
                // Not cached on failure, so a later call tries again, e.g. after the permission is
                // granted.
                return null;
            }
            DeviceInfoData d = new DeviceInfoData();
            d.imei = imei;
            // sn and mac may stay null; they are cached with the IMEI all the same.
            d.sn = DeviceInfo.getPhoneSn(context);
            d.mac = DeviceInfo.getPhoneMAC(context);
            data = d;
        }
        return data;
    }
}
