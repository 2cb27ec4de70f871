package com.valrato.cc.util;

import android.content.Context;

import java.io.File;

/**
 * The app's private files folder (/data/data/PACKAGE/files).
 */
public class FileUtil {

    /** Deletes everything inside the files folder; the caller recreates the files it needs. */
    public static void cleanFiles(Context context) {
        // The false flag keeps the files folder itself and removes only what is inside it.
        delete(context.getFilesDir(), false);
    }

    /**
     * Children are removed before their folder because File.delete removes only an empty
     * directory.
     */
    private static void delete(File file, boolean self) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file or an unreadable folder, so that entry is only
        // deleted itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
