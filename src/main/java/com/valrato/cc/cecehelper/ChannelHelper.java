/*
 * Asks PackageManager for the app's own info with GET_META_DATA, which is what fills metaData, and
 * returns the channel entry as text.
 */
package com.valrato.cc.cecehelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The app's distribution channel as given to Umeng: the manifest meta-data UMENG_CHANNEL ("" if none). */
public class ChannelHelper {

    public static String getChannelByUmeng(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf also covers values Android parses as numbers, e.g. a channel
                // written as 1001 becomes "1001".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when there is no meta-data, no such key, or the package lookup fails.
        return "";
    }
}
