package com.meizu.flyme.indpay.process.base.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meizu.pay.base.util.ReflectHelper;

/**
 * Identity of the phone as the pay server knows it. Every getter answers null when the value is
 * not available or not permitted.
 */
public class DeviceInfo {

    /**
     * The IMEI Flyme publishes in android.os.BuildExt.MZ_IMEI; null on other systems.
     */
    public static String getMeizuImei() {
        try {
            // Read by reflection; where the class or field is absent, the exception becomes null.
            Object imei = ReflectHelper.getStaticField("android.os.BuildExt", "MZ_IMEI");
            return imei == null ? null : imei.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The IMEI from TelephonyManager; needs READ_PHONE_STATE (and a privileged app on newer
     * systems).
     */
    public static String getDefaultImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26; only a SecurityException is turned into null here.
            return tm == null ? null : tm.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getPhoneImei(Context context) {
        String imei = getMeizuImei();
        // An empty Flyme value also falls back to TelephonyManager.
        return imei != null && imei.length() > 0 ? imei : getDefaultImei(context);
    }

    public static String getPhoneSn(Context context) {
        try {
            // Needs READ_PHONE_STATE; without it the SecurityException becomes null.
            return Build.getSerial();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getPhoneMAC(Context context) {
        // Application context, so WifiManager holds no Activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // On newer Android versions apps get a fixed placeholder address here, not the real MAC.
        return info == null ? null : info.getMacAddress();
    }

    public static String getPhoneIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Needs READ_PHONE_STATE; without it the answer is null.
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
