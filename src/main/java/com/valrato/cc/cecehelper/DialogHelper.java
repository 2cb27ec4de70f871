package com.valrato.cc.cecehelper;

import android.app.Activity;

import com.valrato.cc.model.Item3;
import com.valrato.cc.view.AddDocSuccessDialog;

public class DialogHelper {

    /** Shows the "profile added" dialog for the item, unless the screen is already closing. */
    public static void showAddDocSuccessDialog(Activity activity, Item3 item) {
        // Showing a dialog on a finishing Activity can fail with a bad window token, so nothing is
        // shown then.
        if (activity == null || activity.isFinishing() || item == null) return;
        new AddDocSuccessDialog(activity, item).show();
    }
}
