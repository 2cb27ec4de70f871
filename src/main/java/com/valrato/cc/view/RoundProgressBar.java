/*
 * Draws a circular progress indicator: a background ring, an optional bold percentage in the
 * middle, and the progress itself, either as a stroked arc sweeping counter-clockwise from the top
 * or as a filled wedge sweeping clockwise. Colours, widths, max, style and the luck option come
 * from XML attributes read in the constructor, and setters cover most of them. setProgress clamps
 * its value and requests a redraw with postInvalidate, while the other setters only store values
 * that onDraw uses on its next pass. With the luck option on, the ring is drawn smaller and bitmap
 * markers are drawn over it.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.valrato.cc5.R;

/**
 * 自定义的圆形进度条，中间可以显示百分比，可以设置个进度条的颜色，进度条风格(空心/实心),进度条的宽度
 *
 */
public class RoundProgressBar extends View {

    private int progress;//进度
    private int cricleColor;//圆的颜色
    private int cricleProgressColor;//进度圆的颜色
    private int textColor;//进度显示文字颜色
    private float textSize;//进度文字字体大小
    private float roundWidth;//进度条宽度
    private int max;//最大进度
    private final boolean textVisible;//是否显示中间的进度
    private final int progressStyle;//进度的风格，实心或者空心
    /**
     * 0 means unset: onDraw replaces it with blue_58d6e2 the first time it draws the stroke style,
     * and that value is kept afterwards.
     */
    private int shapeColor = 0;//进度条渐变颜色
    private final float strokeWidth;
    /**
     * One Paint is shared by the ring, the text and the arc, so each section of onDraw resets the
     * style, width, colour and shader it needs.
     */
    private final Paint paint = new Paint();
    /**
     * Drawable id for the marker bitmap; when it is 0, onDraw falls back to lucky_circle and
     * stores that id.
     */
    private int luckCircle;
    private boolean luckEnabled;

    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // The indices are positions in the RoundProgressBar styleable, and the second argument of
        // each call is the default when the attribute is absent, for example max 100 and the
        // stroke style.
        cricleColor = mTypedArray.getColor(4, 0xFFFF0000);
        cricleProgressColor = mTypedArray.getColor(5, 0xFF00FF00);
        textColor = mTypedArray.getColor(8, 0xFF00FF00);
        textSize = mTypedArray.getDimension(3, 15);
        roundWidth = mTypedArray.getDimension(7, 5);
        strokeWidth = mTypedArray.getDimension(6, 5);
        max = mTypedArray.getInteger(1, 100);
        textVisible = mTypedArray.getBoolean(9, true);
        progressStyle = mTypedArray.getInt(2, STYLE_STROKE);
        luckEnabled = mTypedArray.getBoolean(0, false);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; //获取圆心的x坐标
        // The width is used for both centre coordinates, so the view is drawn as if it were
        // square. With width 200 and roundWidth 10, centre is 100 and radius is 95; with the luck
        // option the x7 dimension is subtracted as well.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        if (luckEnabled) {
            radius = radius - (int) getResources().getDimension(R.dimen.x7);
        }
        paint.setColor(cricleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The shader is cleared because an earlier stroke-style draw leaves the sweep gradient on
        // the shared paint.
        paint.setShader(null);
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        /**
         * 画进度百分比
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // With progress 37 and max 150, the ratio 0.2466 times 100 truncates to 24. The text is
        // skipped when textVisible is false, at 0 percent, and in fill style.
        if (textVisible && percent != 0 && progressStyle == STYLE_STROKE) {
            // Placing the baseline half a text size below the centre puts the text roughly in the
            // vertical middle.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //画出进度百分比
        }

        /**
         * 画圆弧 ，画圆环的进度
         */
        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(cricleProgressColor);  //设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        switch (progressStyle) {
            case STYLE_STROKE:{
                paint.setStyle(Paint.Style.STROKE);
                if (shapeColor == 0)
                    shapeColor = getResources().getColor(R.color.blue_58d6e2);
                //渐变
                int[] colors = {shapeColor,shapeColor,shapeColor,shapeColor,shapeColor};
                float[] position = null;
                // All five stops share one colour, so the arc is painted in a single colour. The
                // gradient is centred at the x125 dimension and rotated by 275 degrees.
                SweepGradient sweepGradient = new SweepGradient(getResources().getDimension(R.dimen.x125), getResources().getDimension(R.dimen.x125), colors, position);
                Matrix matrix = new Matrix();
                matrix.setRotate(275, getResources().getDimension(R.dimen.x125), getResources().getDimension(R.dimen.x125));
                sweepGradient.setLocalMatrix(matrix);
                paint.setShader(sweepGradient);
                // Start angle 270 is the top in Android's clockwise angle system, and the negative
                // sweep runs counter-clockwise. The sweep uses integer math: progress 25 of max
                // 100 gives -90 degrees. Max must be above zero here, because integer division by
                // zero throws ArithmeticException.
                canvas.drawArc(oval, 270, -(360 * progress / max), false, paint);  //根据进度画圆弧

                if(luckEnabled){
                    Resources r = getResources();
                    if(luckCircle == 0)
                        luckCircle  = R.drawable.lucky_circle;
                    // The bitmap is decoded from resources on each draw; if decoding yields null,
                    // no marker is drawn.
                    Bitmap bmp = BitmapFactory.decodeResource(r, luckCircle);

                    // The source rectangle takes the top-left x14 square of the bitmap, and
                    // frameRect draws a fixed marker at a position built from the x68, x3, x82 and
                    // x17 dimensions.
                    Rect rect = new Rect(0,0,(int)getResources().getDimension(R.dimen.x14),(int)getResources().getDimension(R.dimen.x14));

                    Rect frameRect = new Rect((int)(getResources().getDimension(R.dimen.x68))
                            ,(int)getResources().getDimension(R.dimen.x3)
                            ,(int)getResources().getDimension(R.dimen.x82)
                            ,(int)getResources().getDimension(R.dimen.x17));//圆环位置


                    if(bmp!=null){

                        if(paint != null){
                            canvas.drawBitmap(bmp, rect, frameRect , paint);

                            // A second marker follows the end of the arc. The angle 270 minus
                            // 360*progress/max degrees is converted to radians, a point is placed
                            // at distance x68 from x75 on each axis, and that point is shifted
                            // left by x7. Progress strictly between 30 and 70 uses an x9 upward
                            // offset, other values below 98 use x5, and from 98 up only the fixed
                            // marker is drawn. These thresholds compare the raw progress, not the
                            // percentage.
                            if(progress > 30 && progress < 70){
                                float startX = (float) ((getResources().getDimension(R.dimen.x75) + getResources().getDimension(R.dimen.x68) * Math.cos(((double)270 - (double)360 * progress / max) * 3.14 / 180))- getResources().getDimension(R.dimen.x7));
                                float startY = (float) ((getResources().getDimension(R.dimen.x75) + getResources().getDimension(R.dimen.x68) * Math.sin(((double)270 - (double)360 * progress / max) * 3.14 / 180))- getResources().getDimension(R.dimen.x9));
                                float endX = getResources().getDimension(R.dimen.x14) + startX;
                                float endY = getResources().getDimension(R.dimen.x14) + startY;
                                canvas.drawBitmap(bmp, rect, new Rect((int)startX, (int)startY, (int)endX, (int)endY), paint);
                            }else if(progress < 98){
                                float startX = (float) ((getResources().getDimension(R.dimen.x75) + getResources().getDimension(R.dimen.x68) * Math.cos(((double)270 - (double)360 * progress / max) * 3.14 / 180))- getResources().getDimension(R.dimen.x7));
                                float startY = (float) ((getResources().getDimension(R.dimen.x75) + getResources().getDimension(R.dimen.x68) * Math.sin(((double)270 - (double)360 * progress / max) * 3.14 / 180))- getResources().getDimension(R.dimen.x5));
                                float endX = getResources().getDimension(R.dimen.x14) + startX;
                                float endY = getResources().getDimension(R.dimen.x14) + startY;
                                canvas.drawBitmap(bmp, rect, new Rect((int)startX, (int)startY, (int)endX, (int)endY), paint);
                            }
                        }
                    }
                }
                break;
            }
            case STYLE_FILL: {
                // Fill style draws a wedge through the centre (useCenter true) sweeping clockwise
                // from the top; at progress 0 nothing is drawn.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                	canvas.drawArc(oval, 270, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
            }
        }

    }

    public int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     * @param max
     */
    public void setMax(int max) {
        // Zero is accepted here, although onDraw divides by max; the current progress is neither
        // clamped to the new max nor redrawn.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度
     * @return
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     * @param progress
     */
    public void setProgress(int progress) {
        // Negative values throw, and values above max are clamped: with max 100, setProgress(130)
        // stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 0 falls back to blue_58d6e2 at the next stroke-style draw; other values take effect on the
     * next redraw.
     */
    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
    }

    public int getLuckCircle() {
        return luckCircle;
    }

    /**
     * Takes a drawable resource id; 0 restores the lucky_circle default at the next draw.
     */
    public void setLuckCircle(int luckCircle) {
        this.luckCircle = luckCircle;
    }
}
