/*
 * Lets the user cut a square out of an image and hands the result back as a PNG in the cache
 * directory. onCreate decodes the image once at reduced size. CropView holds it under one matrix
 * that both dragging and pinching change, and keepFrameCovered runs after each change so the frame
 * never shows empty space. On OK, crop inverts that matrix to find which bitmap pixels lie under
 * the frame and copies them out.
 */
package com.valrato.cc.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Square crop of the image given by the "uri" extra. The user moves and pinch-zooms the image
 * under a square frame; "OK" saves the framed part (at most 640x640) to a file and returns
 * RESULT_OK with its file uri in the "uri" extra. An image that cannot be read closes the screen
 * with RESULT_CANCELED.
 */
public class CustomCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Limit on the longer side of the decoded bitmap, which bounds memory before any cropping.
     */
    private static final int MAX_INPUT = 1600;
    private static final int MAX_OUTPUT = 640;

    private CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_crop);
        // A missing or unreadable uri ends the screen here, before cropView exists, so onClick can
        // rely on it being set.
        Bitmap bitmap = decode(getIntent().getStringExtra("uri"));
        if (bitmap == null) {
            ToastUtil.show(this, "图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.fl_crop_container)).addView(cropView);
        findViewById(R.id.tv_crop_cancel).setOnClickListener(this);
        findViewById(R.id.tv_crop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_crop_ok) {
            // A timestamped name keeps each crop in its own file instead of overwriting an earlier
            // one.
            File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
            try {
                FileOutputStream fos = new FileOutputStream(out);
                // PNG is lossless, so the quality of 100 is ignored; the whole bitmap is written
                // before the stream is closed.
                cropView.crop().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                Intent data = new Intent();
                data.putExtra("uri", Uri.fromFile(out).toString());
                setResult(RESULT_OK, data);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show(this, "图片保存失败");
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Reads the image, scaled down by a power of two so that no side exceeds MAX_INPUT. */
    private Bitmap decode(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For a 5000 px side: 5000/1=5000,
            // 5000/2=2500, 5000/4=1250 <= 1600, so inSampleSize is 4 and the decoded side is about
            // 1250 px.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_INPUT) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows the image under a centred square frame; dragging moves it, pinching zooms it. */
    private static class CropView extends View {
        private final Bitmap bitmap;
        /**
         * Maps bitmap coordinates to view coordinates; drawing, gesture handling and crop all read
         * this one matrix.
         */
        private final Matrix matrix = new Matrix();
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF frame = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            shade.setColor(Color.argb(150, 0, 0, 0));
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame is a centred square whose side is 80% of the shorter view side. A
            // 1000x1600 view gives side 800 and a frame from (100,400) to (900,1200).
            float side = Math.min(w, h) * 0.8f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // The shorter side of the image fills the frame, centred.
            float scale = side / Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            // Example: a 1200x800 bitmap with side 800 gets scale 1 and x offset 500-600=-100, so
            // the image spans x -100 to 1100 and exactly fills the frame vertically.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                    frame.centerY() - bitmap.getHeight() * scale / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first so it can track the pinch state;
            // one-finger moves below are skipped while it is scaling.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastX and lastY update even when a move is ignored, so the image does not
                    // jump when a pinch ends and dragging resumes.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                default:
                    break;
            }
            return true;
        }

        /** Scales up and moves the image back so that it always covers the whole frame. */
        private void keepFrameCovered() {
            RectF image = imageRect();
            // If the image shrank below the frame, it is scaled about the frame centre by the
            // larger needed ratio. For example, a 600x900 image in an 800 frame gets s = max(1.33,
            // 0.89) = 1.33.
            if (image.width() < frame.width() || image.height() < frame.height()) {
                float s = Math.max(frame.width() / image.width(), frame.height() / image.height());
                matrix.postScale(s, s, frame.centerX(), frame.centerY());
                image = imageRect();
            }
            float dx = 0, dy = 0;
            // Then any side that left the frame is shifted back. The image is now at least
            // frame-sized, so at most one of left/right and one of top/bottom can need a shift.
            if (image.left > frame.left) dx = frame.left - image.left;
            if (image.right < frame.right) dx = frame.right - image.right;
            if (image.top > frame.top) dy = frame.top - image.top;
            if (image.bottom < frame.bottom) dy = frame.bottom - image.bottom;
            matrix.postTranslate(dx, dy);
        }

        private RectF imageRect() {
            RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(r);
            return r;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            // Even-odd filling of the view rectangle plus the frame shades everything except the
            // frame itself.
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, shade);
            canvas.drawRect(frame, border);
        }

        /** The part of the image under the frame, at most MAX_OUTPUT pixels wide. */
        Bitmap crop() {
            Matrix inverse = new Matrix();
            // The inverse maps the frame from view coordinates back to bitmap pixels.
            matrix.invert(inverse);
            RectF src = new RectF(frame);
            inverse.mapRect(src);
            // Rounding and clamping keep the rectangle inside the bitmap. size is the smaller of
            // the frame's width in bitmap pixels and the room left to the right and below.
            int left = Math.max(0, Math.round(src.left));
            int top = Math.max(0, Math.round(src.top));
            int size = Math.min(Math.round(src.width()),
                    Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
            Bitmap square = Bitmap.createBitmap(bitmap, left, top, size, size);
            if (size > MAX_OUTPUT) {
                square = Bitmap.createScaledBitmap(square, MAX_OUTPUT, MAX_OUTPUT, true);
            }
            return square;
        }
    }
}
