package com.ixnefen.pi_iroom.nativelib.loader;

import android.content.Context;

import java.io.File;

/**
 * Second place a native library can come from: the app's installed native library directory.
 */
public class InstalledLibraryFinder {
    /**
     * The installed copy of mappedName, or null.
     */
    public File findInstalled(Context context, String mappedName) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        if (dir == null) {
            return null;
        }
        File file = new File(dir, mappedName);
        // A missing file, or a directory with that name, both give null.
        return file.isFile() ? file : null;
    }
}
