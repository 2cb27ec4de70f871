/*
 * Shows a progress bar with a value label that slides along above it. The view's width is captured
 * once at the first global layout. setProgress then updates the bar and moves the label's left
 * margin to follow the progress, clamped to the view's edges. Calls before that first layout see a
 * width of 0 and pin the label at the left edge.
 */
package com.valrato.cc.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc5.R;

public class ExamProgressView extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView valueText;
    /**
     * 0 until the first global layout; it is not updated if the view is resized later.
     */
    private int viewWidth;//控件宽度
    /**
     * Treated as a percentage of viewWidth by setPos.
     */
    private int progress;
    public ExamProgressView(Context context) {
        super(context);
        init(context);

    }

    public ExamProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int resId = R.layout.exam_progress_view;
        View v = inflate(context, resId, this);
        progressBar = (ProgressBar) v.findViewById(R.id.progesss1);
        valueText = (TextView) v.findViewById(R.id.progesss_value1);
        progressBar.setProgress(0);
        //监听view宽度变化
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener needs API 16, hence the target annotation.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Stores the value first, since setPos reads the field rather than the bar.
     */
    public void setProgress(int pro) {
        this.progress = pro;
        progressBar.setProgress(pro);
        setPos();
    }

    /**
     * Centres the label over the progress point and clamps it to the view. With viewWidth 600 and
     * a 60 px label, 50 gives 300 - 30 = 270, 98 gives 588 + 30 > 600 so 540, and 3 gives 18 < 30
     * so 0.
     */
    public void setPos() {
        Log.e("w=====", viewWidth + "");
        int w = valueText.getWidth();
        MarginLayoutParams params = (MarginLayoutParams) valueText.getLayoutParams();
        // viewWidth * progress / 100 uses integer division, so the point is truncated before the
        // half-width is added.
        if (viewWidth * progress / 100 + 0.5 * w > viewWidth) {
            params.leftMargin = viewWidth - w;
        } else {
            if (viewWidth * progress / 100 < 0.5 * w) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = (int) (viewWidth * progress / 100 - 0.5 * w);
            }
        }
        // The margin change takes effect only once the layout params are set back on the label.
        valueText.setLayoutParams(params);
    }
}
