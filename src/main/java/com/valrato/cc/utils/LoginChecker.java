package com.valrato.cc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;

public class LoginChecker {

    public static final int OK = 0;
    public static final int NOT_LOGGED_IN = 1;
    public static final int NO_PROFILE = 2;

    public static boolean checkIsLogin() {
        return !TextUtils.isEmpty(PrefsUtil.getUserId());
    }

    /** 0 when a user is logged in and has a profile, 1 when nobody is logged in, 2 when the profile is missing. */
    public static int checkLoginAndItem() {
        if (!checkIsLogin()) return NOT_LOGGED_IN;
        return ItemDbHelper.getSelfDoc() == null ? NO_PROFILE : OK;
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Limits the input to max characters; typing past it shows the toast. */
    public static void lengthFilter(final Context context, EditText editText, final int max, final String toast) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int keep = max - (dest.length() - (dend - dstart));
                if (keep >= end - start) return null;
                ToastUtil.show(context, toast);
                return keep <= 0 ? "" : source.subSequence(start, start + keep);
            }
        }});
    }
}
