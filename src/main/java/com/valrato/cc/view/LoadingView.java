/*
 * An ImageView that plays the data_loading frame animation; only the layout constructor starts it.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrato.cc5.R;

public class LoadingView extends ImageView {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        setImageResource(R.drawable.data_loading);
        // The cast needs data_loading to be an animation drawable, or it throws
        // ClassCastException.
        AnimationDrawable animationDrawable= (AnimationDrawable) getDrawable();
        animationDrawable.start();
    }
}
