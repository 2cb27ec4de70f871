/*
 * Swaps single-line, ellipsized text with a 3D flip around the X axis as each TextView turns and
 * slides through the view's vertical centre. Four FlipAnimation instances are built once. next()
 * and previous() install the matching in/out pair, so the flip direction must be chosen before the
 * text is changed. The text size is read from attributes in pixels and converted to sp for each
 * TextView the factory makes.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valrato.cc5.R;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private FlipAnimation nextInAnimation;
    private FlipAnimation nextOutAnimation;
    private FlipAnimation previousInAnimation;
    private FlipAnimation previousOutAnimation;
    /**
     * Pixel value from the auto3d dimension at index 1, or 13 px if it is unset.
     */
    private final float textSize;
    private int textColor = 0xFFFFFFFF;
    private final Context context;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
        textSize = ta.getDimension(1, 13.0f);
        textColor = ta.getColor(0, getResources().getColor(R.color.blue1_new_cece));
        ta.recycle();
        // context must be set before initAnimations, because setFactory immediately asks makeView
        // for the switcher's views, and makeView uses this field.
        this.context = context;
        initAnimations();

    }

    @Override
    public View makeView() {
        TextView view = new TextView(context);
        view.setText("热门动态正在赶来的路上~~~");
        // setTextSize treats its argument as sp, so the pixel dimension is converted first.
        view.setTextSize(com.valrato.cc.util.DensityUtil.pxTosp( context, textSize));
        view.setMaxLines(1);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(textColor);
        return view;
    }

    private void initAnimations() {
        setFactory(this);
        // The entering halves rotate from ±90 to 0 and the leaving halves rotate from 0 to ±90;
        // isNext selects the slide direction through isUpward.
        nextInAnimation = createAnimation(-90, 0, true, true);
        nextOutAnimation = createAnimation(0, 90, false, true);
        previousInAnimation = createAnimation(90, 0, true, false);
        previousOutAnimation = createAnimation(0, -90, false, false);
        setInAnimation(nextInAnimation);
        setOutAnimation(nextOutAnimation);
    }

    private FlipAnimation createAnimation(float start, float end, boolean isFirstHalf, boolean isNext) {
        FlipAnimation rotation = new FlipAnimation(start, end, isFirstHalf, isNext);
        rotation.setDuration(800);
        // fillAfter false drops the final transform once the animation ends, leaving the view
        // untransformed.
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    public void previous() {
        // Only replaces an animation that differs, so repeated calls in the same direction change
        // nothing.
        if (getInAnimation() != previousInAnimation)
            setInAnimation(previousInAnimation);
        if (getOutAnimation() != previousOutAnimation)
            setOutAnimation(previousOutAnimation);
    }

    public void next() {
        if (getInAnimation() != nextInAnimation)
            setInAnimation(nextInAnimation);
        if (getOutAnimation() != nextOutAnimation)
            setOutAnimation(nextOutAnimation);
    }

    /**
     * 根据当前旋转的进度，来设置需要移动的位置。
     */
    class FlipAnimation extends Animation {

        private final float fromDegrees;
        private final float toDegrees;
        private float centerX;
        private float centerY;
        private final boolean isEntering;
        private final boolean isUpward;
        private Camera camera;

        public FlipAnimation(float from, float to, boolean isEntering, boolean isUpward) {
            fromDegrees = from;
            toDegrees = to;
            this.isEntering = isEntering;
            this.isUpward = isUpward;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // 创建Camera对象
            camera = new Camera();
            // 记录view的中心点
            centerY = getHeight() / 2;
            // Animation has no getWidth/getHeight, so these resolve to the enclosing AutoTextView
            // and use the switcher's size with integer halving, e.g. a height of 41 gives centerY
            // 20.
            centerX = getWidth() / 2;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // 根据旋转进度，获取view的旋转角度
            final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            // 以view中点作为旋转中心
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;
            // isUpward flips the sign of the vertical slide, so next and previous move in opposite
            // directions.
            int sign = isUpward ? 1 : -1;
            final Matrix matrix = t.getMatrix();
            // save and restore keep each frame's translate and rotate from piling up on the shared
            // Camera.
            camera.save();
            if (isEntering) {
                // Entering views slide from an offset of -sign·centerY at time 0 to 0 at time 1,
                // e.g. from -20 to 0 when centerY is 20.
                camera.translate(0, sign * this.centerY * (interpolatedTime - 1), 0);
            } else {
                // Leaving views slide from 0 to sign·centerY over the animation.
                camera.translate(0, sign * this.centerY * (interpolatedTime), 0);
            }
            // 围绕x轴旋转
            camera.rotateX(degrees);

            // 将旋转变换作用到matrix上
            camera.getMatrix(matrix);
            camera.restore();
            // Shifting to the origin before, and back after, the camera matrix makes the rotation
            // pivot on the view's centre.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
