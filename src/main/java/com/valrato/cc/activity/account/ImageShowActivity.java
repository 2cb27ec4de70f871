/*
 * Shows one image named by the "imageUrl" intent extra. It removes size and quality suffixes from
 * that URL, loads it with xUtils BitmapUtils and scales the loaded bitmap to fit the screen. The
 * cleaned URL stays in a field, so a long press can offer a dialog that downloads the same file
 * through HttpUtils. showImage runs from onCreate, which sets that field before any long press can
 * read it.
 */
package com.valrato.cc.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import astro.engine.StringUtils;

import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.io.File;

public class ImageShowActivity extends BaseActivity {

    /**
     * Cleaned URL written by showImage and read by the save dialog, so the saved file is the same
     * one that was displayed.
     */
    private String imageUrl;

    /**
     * Scales by the smaller of the width and height ratios, keeping the aspect ratio so the whole
     * image fits; a null bitmap yields null.
     */
    private static Bitmap scaleToScreen(Context ctx, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int screenW = wm.getDefaultDisplay().getWidth();
        int screenH = wm.getDefaultDisplay().getHeight();
        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        float scale = (float) screenW / imageW;
        float heightScale = (float) screenH / imageH;
        // Example: screen 1080x1920 and image 2160x1000 give ratios 0.5 and 1.92, so scale 0.5 and
        // a 1080x500 result; a 540x960 image gets scale 2 and is enlarged to 1080x1920.
        if (scale > heightScale) {
            scale = heightScale;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The final true turns on filtering so the resized pixels are smoothed rather than
        // sampled.
        Bitmap sizeImage = Bitmap.createBitmap(bitmap, 0, 0, imageW, imageH, matrix, true);
        return sizeImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        showImage();
    }

    /**
     * 图片加载
     */
    private void showImage() {
        imageUrl = getIntent().getStringExtra("imageUrl");
        ImageView iv_image_show = (ImageView) findViewById(R.id.iv_image_show);
        BitmapUtils loader = new BitmapUtils(this);

        // Each suffix is cut back to the plain name, e.g. "a.png-m.png" becomes "a.png"; a blank
        // or null URL skips this and is handed to display as is.
        if (StringUtils.isNotBlank(imageUrl)) {
            imageUrl = imageUrl.replace(".png-m.png", ".png");
            imageUrl = imageUrl.replace(".png-l.png", ".png");
            imageUrl = imageUrl.replace(".png-s.png", ".png");
            imageUrl = imageUrl.replace("-reducequality", "");
        }

        loader.display(iv_image_show, imageUrl, new com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadFailed(ImageView imageView, String imageUrl, Drawable failDrawable) {

            }

            @Override
            public void onLoading(ImageView imageView, String imageUrl, BitmapDisplayConfig source,
                                  long length, long current) {
                super.onLoading(imageView, imageUrl, source, length, current);
            }

            @Override
            public void onLoadCompleted(ImageView imageView, String imageUrl, Bitmap loadedBitmap,
                                        BitmapDisplayConfig source, BitmapLoadFrom extras) {
                // The bitmap is set here after scaling, so the view shows the fitted copy rather
                // than the raw decoded size.
                imageView.setImageBitmap(scaleToScreen(ImageShowActivity.this, loadedBitmap));
            }
        });
        iv_image_show.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    /**
     * 保存
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageShowActivity.this);
        String[] items = new String[] { "保存到手机" };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);

                // Index 0 is the only dialog item; with no URL there is nothing to download, so
                // the dialog just closes.
                if (which == 0) {
                    if (TextUtils.isEmpty(imageUrl)) {
                        return;
                    }
                    com.lidroid.xutils.HttpUtils loader = new com.lidroid.xutils.HttpUtils();
                    // The millisecond timestamp in the file name keeps successive saves from
                    // sharing a name.
                    loader.download(imageUrl, PrefsUtil.getCeceFilePath(
                            "cece" + System.currentTimeMillis() + ".png"), false, false,
                            new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> result) {

                                    ToastUtil.show(ImageShowActivity.this, "图片已保存到手机的cece文件夹下");
                                }

                                @Override
                                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

                                }

                            });
                }

            }

        });
        // builder.show() runs first as the argument, and the shown dialog is then passed on to the
        // analytics agent.
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }
}
