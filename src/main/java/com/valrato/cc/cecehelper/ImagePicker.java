package com.valrato.cc.cecehelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Picks pictures from the gallery and uploads the one picked as the user's picture (avatar, profile
 * photo): select... opens the gallery with a request code, uploadImage handles that code's result.
 */
public class ImagePicker {

    /** Bucket of the users' pictures. */
    private static final String ICON_BUCKET = "xxicon";

    private static ImagePicker instance;
    /**
     * The code of the last select call, -1 before any. One shared value, so a newer select makes
     * results for older codes be ignored.
     */
    private int requestCode = -1;

    public static ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    public void selectImageForActivity(Activity activity, int maxCount, int requestCode) {
        this.requestCode = requestCode;
        try {
            activity.startActivityForResult(pickIntent(maxCount), requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "无法打开相册");
        }
    }

    public void selectImageForFragment(Fragment fragment, int maxCount, int requestCode) {
        this.requestCode = requestCode;
        try {
            fragment.startActivityForResult(pickIntent(maxCount), requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(fragment.getActivity(), "无法打开相册");
        }
    }

    private static Intent pickIntent(int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The multiple flag is set only when more than one picture is allowed.
        if (maxCount > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return intent;
    }

    /**
     * For the result of the last select call only: shows the picked picture round in view and
     * uploads it under keyPrefix + a new name + ".jpg"; the handler gets the key. Other results are
     * ignored, so every result may be passed here.
     */
    public void uploadImage(Activity activity, Fragment fragment, int requestCode, int resultCode, Intent data,
                            String keyPrefix, ImageView view, UpCompletionHandler handler) {
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Copied into the cache because the uploader takes a file path, and a content Uri has
        // none.
        File file = copyToCache(activity, data.getData());
        if (file == null) {
            ToastUtil.show(activity, "选择图片失败，请重试");
            return;
        }
        if (view != null) ImageLoader.showRoundImageNoStroke(view, file.getAbsolutePath());
        // The UUID without dashes is 32 hex characters, for example "avatar/" + 32 hex + ".jpg".
        String key = (keyPrefix == null ? "" : keyPrefix) + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        QiniuUploader.getInstance().uploadFile(ICON_BUCKET, file.getAbsolutePath(), key, handler);
    }

    private static File copyToCache(Context context, Uri uri) {
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        // The timestamp names a new file for each pick; these files are not deleted here.
        File file = new File(dir, "icon_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; that counts as a failed pick.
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
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
