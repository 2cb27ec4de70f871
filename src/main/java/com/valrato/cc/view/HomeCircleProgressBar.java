/*
 * Draws a square ring gauge: a full base ring, a gradient progress arc starting at the top, an
 * inner dotted ring, and the percentage above a fixed label in the centre. Colours and ring width
 * come from styled attributes or setters. onDraw rebuilds the gradients and the arc angle from the
 * fields every frame, so the setters only store values and invalidate. setProgress scales and
 * clamps the value and can animate it up from 0.
 */
package com.valrato.cc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc5.R;

public class HomeCircleProgressBar extends View {

    // 最大进度
    private int maxProgress = 100;
    // 当前进度
    private int progress = 0;
    // 圆环颜色
    private int firstColor;
    // 圆弧颜色
    private int secondColor;
    // 圆环宽度
    private int circleWidth;

    /**
     * Paint for the inner dotted ring; it gets a new gradient and path effect on every draw.
     */
    private Paint dashPaint;

    // 圆环渐变色颜色数组
    private int[] dashGradientColors = {ResourceHelper.getColor(R.color.cece_38CBE9), ResourceHelper.getColor(R.color.cece_4EE9C9)};
    // 渐变色颜色数组
    private int[] arcGradientColors = {ResourceHelper.getColor(R.color.cece_4EE9C9), ResourceHelper.getColor(R.color.cece_38CBE9)};

    // 圆环画笔
    private Paint arcPaint;
    private Paint textPaint, labelPaint;

    // 扫过的角度
    private float sweepAngle;

    private Context context;

    public HomeCircleProgressBar(Context context) {
        this(context, null);
    }

    public HomeCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes are read by raw index (1 width, 2 first colour, 3 second colour), so these
        // indices must match positions in the R.styleable.HomeCircleProgressBar array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HomeCircleProgressBar, defStyle, 0);
        //获取自定义属性和默认值
        firstColor = a.getColor(2, Color.parseColor("#7fffffff"));
        secondColor = a.getColor(3, Color.BLUE);
        // 获取圆形的宽度
        circleWidth = a.getDimensionPixelSize(1, context.getResources()
                        .getDimensionPixelOffset(R.dimen.x10));

        // 设置画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(circleWidth);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setStrokeWidth(circleWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dpToPx(context, 20));
        textPaint.setStrokeWidth(0);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextSize(dpToPx(context, 10));
        labelPaint.setStrokeWidth(0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller spec size for both sides whatever the spec mode, so the view is square
        // and onDraw can take the centre from the width alone.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = getWidth() / 2;
        // Insets the radius by half the stroke so the ring's outer edge meets the bounds: a width
        // of 300 and circleWidth 20 give centre 150 and radius 140.
        int radius = center - circleWidth / 2;

        // 绘制进度环
        drawProgressArc(canvas, center, radius);
        // 绘制虚线环
        drawDashRing(canvas, center, radius - circleWidth - dpToPx(context, 2));
        // 绘制环中进度值
        drawProgressLabel(canvas, center);
        // 绘制环中标题
        drawLabel(canvas, center);
    }

    /**
     * 绘制环中标题
     *
     * @param canvas
     * @param center
     */
    private void drawLabel(Canvas canvas, int center) {
        String text = "今日总运";
        Rect bounds = new Rect();
        labelPaint.getTextBounds(text, 0, text.length(), bounds);
        int tw = bounds.width();
        int th = bounds.height();
        // Centred horizontally by half the measured text width; the baseline sits one text height
        // plus 2 dp below the centre, so the label lies under the number.
        canvas.drawText(text, center - (tw / 2), center + th + dpToPx(context, 2), labelPaint);
    }

    /**
     * 绘制环中进度值
     *
     * @param canvas
     * @param center
     */
    private void drawProgressLabel(Canvas canvas, int center) {
        // Percentage truncated to an integer: progress 37 with maxProgress 50 gives 74.
        String progressString = String.valueOf((int) ((float) progress * 100 / (float) maxProgress * 1.0f));
        Rect bounds = new Rect();
        textPaint.getTextBounds(progressString, 0, progressString.length(), bounds);
        // The baseline sits 2 dp above the centre, so the number rests just over the label.
        canvas.drawText(progressString, center - (bounds.width() / 2), center - (dpToPx(context, 2)), textPaint);
    }

    /**
     * 绘制进度环
     *
     * @param canvas
     * @param center
     * @param radius
     */
    private void drawProgressArc(Canvas canvas, int center, int radius) {
        // 清除渐变
        arcPaint.setShader(null);
        // 颜色选择
        arcPaint.setColor(firstColor);
        // 空心描边
        arcPaint.setStyle(Paint.Style.STROKE);
        // 绘制底环
        canvas.drawCircle(center, center, radius, arcPaint);
        // 用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        // 设置渐变色
        Shader shader = new LinearGradient(circleWidth, circleWidth, getMeasuredWidth() - circleWidth,
                getMeasuredHeight() - circleWidth, arcGradientColors, null, Shader.TileMode.MIRROR);
        // Once a shader is set, the gradient supplies the arc's colour and secondColor counts only
        // for its alpha.
        arcPaint.setShader(shader);
        arcPaint.setColor(secondColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 根据进度画圆弧
        sweepAngle = (float) progress * 360 / (float) maxProgress * 1;
        // Starts at -90 degrees, the top, and sweeps clockwise: progress 25 of 100 gives 90
        // degrees, a quarter ring.
        canvas.drawArc(oval, -90, sweepAngle, false, arcPaint);
    }

    /**
     * 虚线环
     *
     * @param canvas
     * @param center
     * @param radius
     */
    private void drawDashRing(Canvas canvas, int center, int radius) {
        // 清除渐变
        dashPaint.setShader(null);
        // 颜色选择
        dashPaint.setColor(firstColor);
        // 空心描边
        dashPaint.setStyle(Paint.Style.STROKE);
        // 设置渐变色
        Shader shader = new LinearGradient(circleWidth + 3, circleWidth + 3, getMeasuredWidth() - circleWidth - 3,
                getMeasuredHeight() - circleWidth - 3, dashGradientColors, null, Shader.TileMode.MIRROR);
        // This gradient line runs 3 px inside the one used for the arc, from near the top-left to
        // near the bottom-right.
        dashPaint.setShader(shader);
        Path circlePath = new Path();
        // create a circle
        circlePath.addCircle(0, 0, dpToPx(context, 1), Path.Direction.CW);
        // create a PathDashPathEffect
        PathDashPathEffect pathEffect = new PathDashPathEffect(circlePath, 15, 0, PathDashPathEffect.Style.ROTATE);
        // Stamps a 1 dp dot every 15 px along the ring, each rotated to follow the path, which
        // turns the solid circle into a dotted one.
        dashPaint.setPathEffect(pathEffect);
        // 绘制虚线环
        canvas.drawCircle(center, center, radius, dashPaint);
    }

    /**
     * 绘制环中百分比字体
     *
     * @param canvas
     * @param centerX
     * @param centerY
     */
    private void drawPercentText(Canvas canvas, int centerX, int centerY) {
        // Formats with one decimal place, so 37 of 50 gives 74.0%.
        float percent = ((float) progress * 100 / (float) maxProgress);
        String str = String.format("%.1f", percent * 1) + "%";
        // These settings stay on textPaint, which drawProgressLabel also uses.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(40f);
        textPaint.setStrokeWidth(0);
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Shifts the baseline so the text's vertical middle lands on the given coordinate.
        int baseline = centerX + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(str, centerX, baseline, textPaint);
    }


    /**
     * 设置圆环宽度
     *
     * @param dips 宽度
     */
    public void setCircleWidth(int dips) {
        // 获取圆形的宽度
        circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources()
                .getDisplayMetrics());
        // Converts dips to pixels for the arc stroke; the next onDraw also uses the new width to
        // compute the radius.
        arcPaint.setStrokeWidth(circleWidth);
        invalidate();
    }

    /**
     * 设置第一层环的颜色
     *
     * @param color
     */
    public void setFirstColor(int color) {
        this.firstColor = color;
        // onDraw sets arcPaint's colour from the fields every frame, so the stored field is what
        // takes effect.
        arcPaint.setColor(firstColor);
        invalidate();
    }

    /**
     * 设置第二层环的颜色
     *
     * @param color
     */
    public void setSecondColor(int color) {
        this.secondColor = color;
        arcPaint.setColor(secondColor);
        invalidate();
    }

    /**
     * 设置进度圆弧渐变色颜色数组
     *
     * @param colors 颜色数组
     */
    public void setColorArray(int[] colors) {
        // The array is stored by reference and read when the arc gradient is rebuilt on the next
        // draw.
        this.arcGradientColors = colors;
        invalidate();
    }

    /**
     * 设置进度
     *
     * @param progress 设置彩活圈的进度
     */
    public void setProgress(int progress) {
        // Scales by maxProgress/100 in integer arithmetic, then clamps to 0..100: with maxProgress
        // 100, 150 becomes 100 and -5 becomes 0.
        progress = progress * maxProgress / 100;
        this.progress = (progress < 0) ? 0 : ((progress > 100) ? 100 : progress);
        invalidate();
    }

    /**
     * 设置进度
     *
     * @param progress 设置彩活圈的进度
     * @param isAnim   是否使用动画
     */
    public void setProgress(int progress, boolean isAnim) {
        // Resetting to 0 first means an animation starts from an empty ring.
        this.progress = 0;

        // Same scaling and clamp as setProgress(int); the non-animated path passes this result
        // there to be scaled and clamped again, which changes nothing when maxProgress is 100.
        progress = maxProgress * progress / 100;
        progress = (progress < 0) ? 0 : progress;
        progress = (progress > 100) ? 100 : progress;

        if (isAnim) {
            ValueAnimator va = ValueAnimator.ofInt(0, progress);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value straight to the field, skipping the
                    // clamp, and redraws; the run goes from 0 to the target over 3000 ms and slows
                    // toward the end.
                    HomeCircleProgressBar.this.progress = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            va.setInterpolator(new DecelerateInterpolator());
            va.setDuration(3000);
            va.start();
        } else {
            setProgress(progress);
        }
    }

    /**
     * 转换dp为px
     *
     * @param context 上下文
     * @param dpValue dp的值
     * @return 可以对应的px值
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds: 2 dp at density 2.75 gives 5.5 + 0.5 =
        // 6 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
