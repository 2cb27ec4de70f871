/*
 * A RelativeLayout that passes each size change to one optional listener after the superclass has
 * handled it. Measuring and layout only delegate to RelativeLayout.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
	private OnSizeChangedListener sizeChangedListener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the callback is skipped. A new listener replaces the old one, and
		// null turns the callback off.
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	/**
	 * Receives the new and the previous width and height, in the pixel values that onSizeChanged
	 * was given.
	 */
	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

}
