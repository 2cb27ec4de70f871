package com.valrato.cc.utils;

import android.app.Activity;

import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;

public class UserUtils {

    /** Whether the name or itemId is the one of the user's own profile. */
    public static boolean isSelf(Activity activity, String nameOrItemId) {
        if (nameOrItemId == null) return false;
        Item3 self = ItemDbHelper.getSelfDoc();
        return self != null && (nameOrItemId.equals(self.itemId) || nameOrItemId.equals(self.name));
    }

    /** A relation id without its ordering digits, e.g. "00self" becomes "self"; null becomes "". */
    public static String formatRelation(String relation) {
        return relation == null ? "" : relation.replaceFirst("^\\d+", "");
    }
}
