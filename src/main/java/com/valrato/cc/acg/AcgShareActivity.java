/*
 * Fills a share card with a name, a city, six star rows and an optional image from the launching
 * Intent's data URI, snapshots the card's root view into a bitmap and opens an image share with
 * it, finishing the activity once the share UI is dismissed. initScreen queues a capture on the
 * root view. If a location image is being loaded, waitForLocationImage is already true when that
 * queued task runs, so the Glide listener takes the capture instead. Each capture stores the
 * bitmap in shareImage and messages shareHandler, which builds the share from that field.
 */
package com.valrato.cc.acg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.view.AcgStarView;
import com.valrato.cc5.R;

import java.io.IOException;

/**
 * 将布局截成图片后弹出分享
 */
public class AcgShareActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_city_name)
    TextView tvCityName;
    @BindView(R.id.iv_location)
    ImageView ivLocation;
    @BindView(R.id.star1)
    AcgStarView star1;
    @BindView(R.id.star2)
    AcgStarView star2;
    @BindView(R.id.star3)
    AcgStarView star3;
    @BindView(R.id.star4)
    AcgStarView star4;
    @BindView(R.id.star5)
    AcgStarView star5;
    @BindView(R.id.star6)
    AcgStarView star6;
    /**
     * Root of the card: it is the view turned into the bitmap, and its message queue orders the
     * capture after the setup in initScreen.
     */
    @BindView(R.id.acg_share_root)
    ConstraintLayout acgShareRoot;

    @Override
    protected int getLayoutId() {
        return R.layout.view_acg_share;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void initScreen() {
        super.initScreen();

        // Deferred with post so the capture runs after this method has filled in the texts and stars
        // and the root has been attached; when a location image is loading, its load triggers the capture.
        acgShareRoot.post(() -> {
            if (!waitForLocationImage) {
                captureShareImage();
            }
        });

        tvName.setText("丑的想整容");
        tvCityName.setText("桃花之城");
        // Runs after the post above is queued but before that task executes, so the flag set
        // inside is already visible to it.
        loadLocationImage();

        star1.setStarNumbers("婚恋", 3);
        star2.setStarNumbers("婚恋", 3);
        star3.setStarNumbers("婚恋", 3);
        star4.setStarNumbers("婚恋", 3);
        star5.setStarNumbers("婚恋", 3);
        star6.setStarNumbers("婚恋", 3);
    }

    /**
     * 截取分享图片
     */
    Bitmap shareImage;

    /**
     * Stays false when there is no image URI or decoding it fails, which lets the task posted in
     * initScreen take the snapshot itself.
     */
    private boolean waitForLocationImage;

    private void captureShareImage() {
        shareImage = convertViewToBitmap(acgShareRoot);
        // handleMessage does not check the message's what value, so any message starts the share.
        shareHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A Handler built without a Looper uses the thread that creates it; field initializers run
     * while the activity is constructed, so handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareBuilder builder = new ShareBuilder(currentActivity)
                    .setShareType(ShareType.IMAGE)
                    .withImage(shareImage)
                    .setDialogTransparent()
                    .setShareCallback(shareCallback);
            builder.commonShare();
        }
    };

    /**
     * Finishes the activity when the share UI reports that it was dismissed.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onShareUIDismiss() {
            super.onShareUIDismiss();
            currentActivity.finish();
        }
    };

    /**
     * 将Intent中传入的图片加载到ivLocation
     */
    private void loadLocationImage() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri mImageCaptureUri = intent.getData();
            Bitmap bitmap = null;
            try {
                // Decodes the whole image synchronously before Glide sees it; an IOException here
                // skips the rest, leaving waitForLocationImage false.
                bitmap = MediaStore.Images.Media.getBitmap(currentActivity.getContentResolver(), mImageCaptureUri);

                // Center-crops to the ImageView and rounds the corners by the x10 dimension in
                // pixels; the load times out after 60000 ms.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .timeout(60000)
                        .priority(Priority.HIGH)
                        .transforms(new CenterCrop(),
                                new RoundedCorners(currentActivity.getResources().getDimensionPixelOffset(R.dimen.x10)));

                // Set synchronously here so it is already true when initScreen's posted task runs.
                waitForLocationImage = true;
                Glide.with(currentActivity)
                        .load(bitmap)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Capturing on failure too means the share still opens without the
                                // image; posting runs the capture after this callback returns.
                                acgShareRoot.post(() -> captureShareImage());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable into ivLocation;
                                // posting the capture lets that happen first, so the snapshot
                                // includes the image.
                                acgShareRoot.post(() -> captureShareImage());
                                return false;
                            }
                        })
                        .into(ivLocation);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the root take its own preferred size, ignoring the parent's
        // bounds, and layout then places it at the origin with that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Builds the cache from the layout just computed; getDrawingCache then returns that cached
        // bitmap.
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

}
