package com.meizu.statsapp.v3.lib.plugin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.meizu.statsapp.v3.lib.plugin.constants.UxipConstants;
import com.meizu.statsapp.v3.lib.plugin.net.HttpSecureRequester;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The umid is the id the statistics server gives this device. It is asked for once, from
 * UxipConstants.GET_UMID_URL, and then kept in the app's preferences.
 */
public class UmidFetcher {
    private static final String TAG = "UmidFetcher";
    private static final String PREFS = "com.meizu.statsapp.v3.umid";
    private static UmidFetcher instance;

    private Context context;
    private String umid;

    /**
     * The stored umid is read once here; it stays null until a request has succeeded.
     */
    private UmidFetcher(Context context) {
        this.context = context;
        umid = prefs().getString("umid", null);
    }

    public static synchronized UmidFetcher getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so this process-wide instance holds no
            // activity.
            instance = new UmidFetcher(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored umid, or null before the server has given one.
     */
    public synchronized String getUMID() {
        return umid;
    }

    /**
     * The stored umid, else asks the server (blocking). Returns null when the server gives none.
     * The request posts {"pkg","model","device"} and expects {"code":200,"value":{"umid":"..."}}.
     */
    public synchronized String fetchOrRequestUMID() {
        // An empty stored value counts as none, and the server is asked again.
        if (!TextUtils.isEmpty(umid)) {
            return umid;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("pkg", context.getPackageName());
            request.put("model", Build.MODEL);
            request.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            NetResponse response = HttpSecureRequester.getInstance(context)
                    .postMultipart(UxipConstants.GET_UMID_URL, null, request.toString().getBytes("UTF-8"));
            // A null response or body leaves umid as it was, so the stored value (null here) is
            // returned.
            if (response != null && response.getResponseBody() != null) {
                JSONObject res = new JSONObject(response.getResponseBody());
                // Any other code, or a missing or empty "umid", stores nothing. A missing "value"
                // throws a JSONException, which is only logged.
                if (res.optInt("code") == 200) {
                    String value = res.getJSONObject("value").optString("umid", null);
                    if (!TextUtils.isEmpty(value)) {
                        umid = value;
                        // apply() writes the preference in the background, but the field already
                        // holds the value for later calls.
                        prefs().edit().putString("umid", value).apply();
                    }
                }
            }
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            Logger.w(TAG, "umid request failed: " + e);
        }
        return umid;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
