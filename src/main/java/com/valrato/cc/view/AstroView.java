/*
 * Shows a drawn chart bitmap for JSON chart data inside an inflated layout holding one ImageView.
 * setAstroData builds a cache key, lazily creates a placeholder bitmap and a reusable transparent
 * canvas bitmap, then shows one of three things: a cached bitmap, the placeholder, or the result
 * of AstroDrawTask. AstroDrawTask draws on a background thread onto the shared astroBitmap through
 * ChartPainter and the ChartLayout, scales the result, caches it, and sets it on the ImageView on
 * the UI thread. The context must be a BaseActivity for getSize and an Activity for ChartPainter.
 * The fields scale, screenWidth and astroBitmap are shared between the UI thread and the task.
 */
package com.valrato.cc.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import astro.engine.ChartData;
import astro.engine.ChartPainter;
import com.socks.library.KLog;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.data.CryptoUtil;
import com.valrato.cc.util.BitmapCache;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class AstroView extends LinearLayout {
    private Context context;
    private int screenWidth;
    private int screenHeight;

    private astro.engine.ChartLayout astrologer;
    private String astroId;
    /**
     * Keyed by the MD5 built in setAstroData; it holds scaled bitmaps, or the placeholder after a
     * failed scale.
     */
    public final BitmapCache bitmapCache = new BitmapCache();
    private Bitmap defaultBitmap;
    private Bitmap astroBitmap;
    //动态缩放
    private float scale = 1;
    private ImageView astroImage;
    private int astroType;
    private boolean highQuality = true;

    public AstroView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public AstroView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AstroView);
        // Only this constructor reads astroType (first attribute of the AstroView styleable); the
        // other constructors leave it at 0.
        astroType = typedArray.getInt(0, 0);
        typedArray.recycle();
        this.context = context;
        initView(context);
    }

    public AstroView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public String getAstroId() {
        return astroId;
    }

    public void setAstroId(String astroId) {
        this.astroId = astroId;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.astro_layout, this);
        astroImage = (ImageView) this.findViewById(R.id.iv_astro);
        // A single layout instance is reused by every draw; createTransparentBitmap resets its
        // size and corner.
        astrologer = new astro.engine.ChartLayout();
    }

    public void loadDefault() {
        try {
            astroImage.setImageBitmap(defaultBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个透明的正方形 bitmap，用作星盘的画布
     */
    private Bitmap createTransparentBitmap() {
        // getSize returns width at index 0 and height at index 1; the cast throws if the view is
        // not hosted in a BaseActivity.
        int[] arraySize = ((BaseActivity) context).getSize();

        screenWidth = arraySize[0];
        screenHeight = arraySize[1];

        double scaling = 1;
        // Example: width 1080 gives scale 1080/860 ≈ 1.256, and astroType 1 gives scaling 2, so
        // the canvas is 860x860; width 400 gives scale ≈ 0.93 and a 430x430 canvas.
        if (screenWidth < 430) {
            //小屏
            scale = screenWidth / 430f;
            scaling = 1;
        } else {
            scale = screenWidth / 860f;
            if (astroType == 1) {
                scaling = 2;//星盘放大两倍
            } else {
                scaling = 1.2;
            }
        }
        astrologer.width = 215;
        astrologer.height = 215;
        astrologer.corner = 0;

        double bsize = 430 * scaling;
        // ARGB_4444 keeps an alpha channel so the undrawn area stays see-through.
        Bitmap b = Bitmap.createBitmap((int) bsize, (int) bsize, Bitmap.Config.ARGB_4444);
        Paint p = new Paint();
        p.setColor(Color.TRANSPARENT);//设置透明
        Canvas canvas = new Canvas(b);
        canvas.drawRect(0, 0, b.getWidth(), b.getHeight(), p);
        KLog.d("chatRoom", "height:" + b.getWidth() + " " + b.getHeight());
        return b;
    }

    private Bitmap createLoadingBitmap() {

        int[] arraySize = ((BaseActivity) context).getSize();
        if (astroType == 1) {
            screenWidth = arraySize[0];
        } else {
            // Non-type-1 placeholders are narrower, e.g. 1080 / 1.65 = 654.5, truncated to 654 px
            // square.
            screenWidth = (int) (arraySize[0] / 1.65f);
        }

        Bitmap unloadTempBtp = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.RGB_565);
        KLog.d("bitmapsize", "2  " + unloadTempBtp.getByteCount());
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(unloadTempBtp);
        canvas.drawRect(0f, 0f, unloadTempBtp.getWidth(), unloadTempBtp.getHeight(), paint);

        paint.setColor(getResources().getColor(R.color.load_default));
        // The circle's radius is half the width, so it touches all four edges of the white square.
        canvas.drawCircle(unloadTempBtp.getWidth() / 2, unloadTempBtp.getHeight() / 2, unloadTempBtp.getWidth() / 2, paint);

        Bitmap json = BitmapFactory.decodeResource(getResources(), R.drawable.unload);
        Matrix matrix = new Matrix();
        // Centers the unload drawable with integer halves of both sizes.
        matrix.postTranslate(unloadTempBtp.getWidth() / 2 - json.getWidth() / 2, unloadTempBtp.getHeight() / 2 - json.getHeight() / 2);
        canvas.drawBitmap(json, matrix, null);
        return unloadTempBtp;
    }

    public void setAstroData(JSONObject json, boolean highQuality) {
        this.highQuality = highQuality;
        // Appending astroType keeps separate entries for the same data drawn as different chart
        // types.
        String cacheKey = CryptoUtil.md5(json.toString() + astroType);
        Bitmap cache = bitmapCache.get(cacheKey);
        if (defaultBitmap == null) {
            try {
                defaultBitmap = createLoadingBitmap();
                astroImage.setImageBitmap(defaultBitmap);
            } catch (OutOfMemoryError e) {
                // On failure the field stays null, so the next call tries again.
                System.gc();
                KLog.e("OutOfMemory", "created", e);
            }
        }
        if (astroBitmap == null) {
            try {
                astroBitmap = createTransparentBitmap();
            } catch (OutOfMemoryError e) {
                System.gc();
                KLog.e("OutOfMemory", "created", e);
            }
        }
        if (cache != null) {
            astroImage.setImageBitmap(cache);
            KLog.d("astro_img", "get cache");
        } else if (PrefsUtil.showDefault) {
            //不显示星盘图，只显示暖萌默认图
            astroImage.setImageBitmap(defaultBitmap);
        } else {
            KLog.d("astro_img", "get new");
            // A new task starts on every cache miss.
            new AstroDrawTask(json, cacheKey).execute();
        }
    }

    private class AstroDrawTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        private final String cacheKey;
        private final JSONObject astroData;

        public AstroDrawTask(JSONObject astroData, String cacheKey) {
            this.cacheKey = cacheKey;
            this.astroData = astroData;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return drawAstro(params);
        }

        /**
         * The scale is recomputed with the current highQuality flag. With low quality it is 1.5
         * times larger, e.g. width 1080 gives ≈ 1.884, so an 860 px canvas becomes about 1620 px.
         */
        protected Bitmap drawAstro(Void... voids) {
            KLog.d("Async", "AstroView start");

            double scaling = 1;
            if (screenWidth < 430) {
                //小屏
                scale = screenWidth / 430f;
                scaling = 1;
            } else {
                if (highQuality) {
                    scale = screenWidth / 860f;
                } else {
                    scale = screenWidth / 860f * 1.5f;
                }
                if (astroType == 1) {
                    scaling = 2;//星盘放大两倍
                } else {
                    scaling = 1.2;
                }
            }


            Bitmap abb = astroBitmap;
            // astroBitmap is reused across draws, so it is cleared before each new chart.
            abb.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(abb);

            ChartPainter astro = new ChartPainter((Activity) context, canvas);
            ChartData birth = new ChartData(astroData);
            astro.scale = scaling;
            // Ensures a theme object with a "cat" entry exists before astrolog reads it; existing
            // values are kept.
            if (birth.getJSONObject("theme") == null) {
                birth.put("theme", new JSONObject());
            }
            if (!birth.getJSONObject("theme").containsKey("cat")) {
                birth.getJSONObject("theme").put("cat", "4");
            }

            astrologer.astrolog(astro, birth, false);

            int corner = astrologer.corner;
            // The corner computed by astrolog is read back after drawing and handed to the
            // painter.
            astro.initCorner(corner);

            try {
                if (scale != 1) {
                    abb = Bitmap.createScaledBitmap(abb, (int) (abb.getWidth() * scale), (int) (abb.getHeight() * scale), true);
                }
            } catch (OutOfMemoryError e) {
                if (scale != 1) {
                    // If scaling runs out of memory, the placeholder is returned and cached under
                    // this key in place of the chart.
                    abb = defaultBitmap;
                }
                System.gc();
                KLog.d("OutOfMemory", "createScaledBitmap " + e.toString());
            }
            bitmapCache.put(cacheKey, abb);

            return abb;
        }

        protected void showBitmap(Bitmap bitmap) {
            // Called from onPostExecute, so it runs on the UI thread.
            super.onPostExecute(bitmap);
            try {
                astroImage.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                System.gc();
                KLog.d("OutOfMemory", "createScaledBitmap " + e.toString());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
