/*
 * Holds the single pending request in a static field: forResult stores the builder there, and
 * obtainPathResult reads and clears it. Uris from the picker's reply are resolved to readable file
 * paths. When the reply has no uris but the request's camera file was written, that photo's path
 * is the only result. Otherwise each uri's path is kept until the request's limit is reached, and
 * only if it passes all of the request's filters.
 */
package com.valrato.cc.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.imageselector.filter.ImageSizeFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the picker: from(...) starts a request, obtainPathResult turns the picker's answer into
 * local file paths (the taken photo, or each picked item), keeping the request's limit and filters.
 */
public class ImagePicker {
    /**
     * Package-private and static, so a second forResult before the first result arrives replaces
     * the first request.
     */
    static ImagePickerBuilder lastRequest;

    protected ImagePicker() {
    }

    public static ImagePickerBuilder from(Activity activity) {
        return new ImagePickerBuilder(activity, null);
    }

    public static ImagePickerBuilder from(Fragment fragment) {
        return new ImagePickerBuilder(fragment.getActivity(), fragment);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        // the answer belongs to the last request opened here (none when another picker was used)
        ImagePickerBuilder request = lastRequest;
        // Cleared before use, so a second call for the same reply gets no limit, no filters and no
        // camera fallback.
        lastRequest = null;
        List<Uri> uris = new ArrayList<>();
        // A multi-select reply carries its items in ClipData. The single uri in getData is only
        // read when there is no clip.
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        // captureFile is set only when the camera was offered, and a length above zero means the
        // camera wrote to it. If the reply has any uri, the uris win.
        if (uris.isEmpty() && request != null && request.captureFile != null && request.captureFile.length() > 0) {
            paths.add(request.captureFile.getAbsolutePath());
            return paths;
        }
        // Only accepted paths count toward the limit. Example: max 3 with five uris where the
        // second fails a filter keeps the first, third and fourth.
        int max = request == null ? Integer.MAX_VALUE : request.maxSelectable;
        for (Uri uri : uris) {
            if (paths.size() >= max) {
                break;
            }
            // The number of paths accepted so far is the index that goes into a cache copy's file
            // name.
            String path = toPath(uri, paths.size());
            if (path != null && (request == null || accepted(request.filters, path))) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * An empty filter list accepts every path; the first filter that rejects ends the check.
     */
    private static boolean accepted(List<ImageSizeFilter> filters, String path) {
        for (ImageSizeFilter filter : filters) {
            if (!filter.accept(path)) {
                return false;
            }
        }
        return true;
    }

    /** A file uri's path; a content uri's file in the media store, else a copy in the cache. */
    private static String toPath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            // A file uri's path is returned without checking that it exists or can be read.
            return uri.getPath();
        }
        Context appContext = BaseApplication.appContext;
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A store path that cannot be read falls through to copying the stream, as does a
                // query with no rows.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // providers without a DATA column: copy the stream below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Copies are named millis_index in cache/picked; the index keeps apart copies made in the
        // same millisecond.
        File dir = new File(appContext.getCacheDir(), "picked");
        dir.mkdirs();
        File copy = new File(dir, System.currentTimeMillis() + "_" + index);
        try {
            InputStream in = appContext.getContentResolver().openInputStream(uri);
            // A provider that gives no stream yields null, so this uri is skipped.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any failure while copying gives null, and the caller drops that uri.
            e.printStackTrace();
            return null;
        }
    }
}
