package com.valrato.cc.utils;

import android.app.Activity;
import android.content.Intent;

import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;

/**
 * Ends the session on this device: the stored account fields (those a login reply stores, see
 * ApiClient.refereshAccountData) are cleared and the app restarts at the login screen.
 */
public class AccountManager {

    /**
     * Must list every string key a login stores; a key left out survives logout.
     */
    private static final String[] ACCOUNT_KEYS = {"userId", "token", "userName", "iconId", "phone",
            "countryCode", "email", "weixin", "weibo", "user_lv", "user_cert", "rongToken", "bindWX"};
    /**
     * These keys are stored as longs, so they are cleared with setlvar. Writing strings would make
     * later lvar reads throw.
     */
    private static final String[] ACCOUNT_NUMBERS = {"ac_xscore", "ac_vip_limited"};

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** Logs out and opens the login screen. */
    public void resetAccount(Activity activity) {
        resetAccount(activity, false);
    }

    /** Logs out; loggedOff = the account itself was deleted (log off), which is told to the user. */
    public void resetAccount(Activity activity, boolean loggedOff) {
        for (String key : ACCOUNT_KEYS) {
            // Keys are set to "" rather than removed; var reads both the same way.
            PrefsUtil.setvar(key, "");
        }
        for (String key : ACCOUNT_NUMBERS) {
            PrefsUtil.setlvar(key, 0);
        }
        if (loggedOff) {
            // ToastUtil uses the application context, so the toast outlives this activity.
            ToastUtil.show(activity, "账号已注销");
        }
        Intent intent = new Intent(activity, UserLoginForWxActivity.class);
        // CLEAR_TASK removes every activity of the task, so Back can't return to screens of the
        // old account.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
