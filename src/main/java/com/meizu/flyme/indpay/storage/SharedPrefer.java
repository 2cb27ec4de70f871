/*
 * Lazily opens one SharedPreferences file and one Editor for that file, and keeps both for the
 * life of this wrapper object.
 */
package com.meizu.flyme.indpay.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefer {
    private static final String logTag = "SharedPrefer";
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefName = "SharedPrefer";

    private SharedPrefer(Context context) {
        this.context = context;
    }

    public static SharedPrefer from(final Context context) {
        // Each call returns a new wrapper with its own cached preferences and editor.
        return new SharedPrefer(context);
    }

    public SharedPreferences read() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Must be called before the first read or edit. Once prefs is cached, changing the name no
     * longer switches the file.
     */
    public SharedPrefer open(String prefName) {
        this.prefName = prefName;
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor edit() {
        // The same editor is handed back on every call, so puts made through separate calls build
        // up until the caller commits or applies them.
        if (editor == null) {
            editor = read().edit();
        }
        return editor;
    }
}
