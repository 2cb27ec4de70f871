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

import b.a.a.c.a.a.bs;

import com.a.a.a.a.b_2;
import com.a.a.a.c_2;
import com.a.a.a_2;
import com.a.a.e.a.d_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.io.File;

public class ImageShowActivity extends BaseActivity {

    private String imageUrl;

    /**
     * Scales uniformly by the smaller of the two screen/image ratios, so the whole image fits the
     * screen and keeps its aspect. Smaller images are enlarged. E.g. screen 1080x1920, image
     * 2160x1080: ratios 0.5 and 1.78, so 0.5 gives 1080x540. Null input returns null.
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
        float v = (float) screenW / imageW;
        float v2 = (float) screenH / imageH;
        // Keep the smaller ratio so neither side exceeds the screen.
        if (v > v2) {
            v = v2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(v, v);
        Bitmap sizeImage = Bitmap.createBitmap(bitmap, 0, 0, imageW, imageH, matrix, true);
        return sizeImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        initDialog();
    }

    /**
     * 图片加载
     */
    private void initDialog() {
        imageUrl = getIntent().getStringExtra("imageUrl");
        ImageView iv_image_show = (ImageView) findViewById(R.id.iv_image_show);
        a_2 loader = new a_2(this);

        // Strips size suffixes so the full-size image loads, e.g. "a.png-m.png" becomes "a.png". A
        // blank URL is passed to the loader unchanged.
        if (bs.isNotBlank(imageUrl)) {
            imageUrl = imageUrl.replace(".png-m.png", ".png");
            imageUrl = imageUrl.replace(".png-l.png", ".png");
            imageUrl = imageUrl.replace(".png-s.png", ".png");
            imageUrl = imageUrl.replace("-reducequality", "");
        }

        loader.display(iv_image_show, imageUrl, new com.a.a.a.a.a_2<ImageView>() {
            @Override
            public void onLoadFailed(ImageView imageView, String imageUrl, Drawable failDrawable) {

            }

            @Override
            public void onLoading(ImageView imageView, String imageUrl, c_2 source,
                                  long length, long current) {
                super.onLoading(imageView, imageUrl, source, length, current);
            }

            @Override
            public void onLoadCompleted(ImageView imageView, String imageUrl, Bitmap loadedBitmap,
                                        c_2 source, b_2 extras) {
                // The loaded bitmap is rescaled to the screen before it is shown.
                imageView.setImageBitmap(scaleToScreen(ImageShowActivity.this, loadedBitmap));
            }
        });
        iv_image_show.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returns false, so the long press is not reported as consumed.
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

                // "保存到手机" is the only item, at index 0. With no URL the save is silently skipped.
                if (which == 0) {
                    if (TextUtils.isEmpty(imageUrl)) {
                        return;
                    }
                    com.a.a.c_2 loader = new com.a.a.c_2();
                    // The timestamp gives each save its own file name. A failed download shows
                    // nothing.
                    loader.download(imageUrl, PrefsUtil.getCeceFilePath(
                            "cece" + System.currentTimeMillis() + ".png"), false, false,
                            new d_2<File>() {
                                @Override
                                public void onSuccess(com.a.a.e.d_2<File> result) {

                                    ToastUtil.show(ImageShowActivity.this, "图片已保存到手机的cece文件夹下");
                                }

                                @Override
                                public void onFailure(com.a.a.d.c_2 error, String msg) {

                                }

                            });
                }

            }

        });
        // show() builds and displays the dialog. VdsAgent is given both the builder and the
        // dialog.
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }
}
