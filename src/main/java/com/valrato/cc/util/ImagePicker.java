package com.valrato.cc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery. Results come back to the activity with request code
 * REQUEST_CAMERA (then call afterOpenCamera) or REQUEST_GALLERY (then call afterChosePic).
 */
public class ImagePicker {

    /**
     * Compare these with the request code in the activity's result handler to tell which follow-up
     * to call.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_GALLERY = 3;

    /** File of the last photo, after afterOpenCamera. */
    public static String photoPath;
    /** Where the camera writes the last photo. */
    public static Uri cameraUri;

    public static void selectImage(Activity activity) {
        selectImage(activity, null);
    }

    /** Asks camera or gallery; a web page's file request gets null when the choice is cancelled. */
    public static void selectImage(final Activity activity, final ValueCallback<Uri> webCallback) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) openCamera(activity);
                        else openGallery(activity);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A web page's file request must always be answered; null reports the
                        // cancel so the page can ask again.
                        if (webCallback != null) webCallback.onReceiveValue(null);
                    }
                })
                .show();
    }

    private static void openCamera(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The photo's place is made in the media store before the camera starts, and kept so
        // afterOpenCamera can read it after the camera returns.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // No camera app: the user sees a message and no result comes back.
            ToastUtil.show(activity, "无法打开相机");
        }
    }

    private static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "无法打开相册");
        }
    }

    /** Copies the photo just taken into the app's cache; its path is then in photoPath. */
    public static void afterOpenCamera(Context context) {
        // The photo is copied, so later code works on a plain file in the app's cache. photoPath
        // is null if the copy failed.
        File file = copyToCache(context, cameraUri);
        photoPath = file == null ? null : file.getAbsolutePath();
    }

    /** The picked picture as a file Uri in the app's cache (its getPath() is the file), or null. */
    public static Uri afterChosePic(Intent data, Context context) {
        // A cancelled pick comes back with no data, or with no Uri in it.
        if (data == null || data.getData() == null) return null;
        File file = copyToCache(context, data.getData());
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Gallery results are content Uris and may not be files, so they are read through the content
     * resolver and written to a new file.
     */
    private static File copyToCache(Context context, Uri uri) {
        if (uri == null) return null;
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        // The time in milliseconds in the name keeps successive picks from overwriting each other.
        File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
            return file;
        } catch (IOException | SecurityException e) {
            LogUtil.e("ImagePicker", "copy " + uri, e);
            return null;
        } finally {
            // Both streams are closed on every path, even when opening one of them failed.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
