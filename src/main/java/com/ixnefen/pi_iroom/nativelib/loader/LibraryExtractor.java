/*
 * Writes a native library file to dest. The first ABI in the given order whose APK entry exists
 * wins. When the APK is missing, has no such entry, or fails to read, the installed copy is tried
 * instead. Each failed copy deletes dest, so a partial file is never left behind.
 */
package com.ixnefen.pi_iroom.nativelib.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a native library from the app's APK (lib/ABI/name, trying the ABIs in order) or, when
 * the APK has none, copies the installed one. The destination is left absent when neither exists.
 */
public class LibraryExtractor {
    public void extract(Context context, String[] abis, String mappedName, File dest, InstalledLibraryFinder fallback) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk != null && new File(apk).isFile()) {
            try (ZipFile zip = new ZipFile(apk)) {
                for (String abi : abis) {
                    ZipEntry entry = zip.getEntry("lib/" + abi + "/" + mappedName);
                    if (entry != null) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            copy(in, dest);
                        }
                        // Returns after the first match, so the order of abis decides which build
                        // is used.
                        return;
                    }
                }
            } catch (IOException e) {
                // Removes any partly written file before falling through to the installed copy.
                dest.delete();
            }
        }
        // Reached when there is no APK file, no ABI had an entry, or reading the APK failed.
        File installed = fallback.findInstalled(context, mappedName);
        if (installed != null) {
            try (InputStream in = new FileInputStream(installed)) {
                copy(in, dest);
            } catch (IOException e) {
                dest.delete();
            }
        }
    }

    /**
     * Overwrites dest, copying in 64 KiB chunks until the input stream is exhausted.
     */
    private static void copy(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
