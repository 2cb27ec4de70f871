/*
 * An ImageView that loads a round image from a URL only while it is attached to a window, and
 * darkens its picture while pressed. setImageUrl stores the URL and loads it at once if attached;
 * otherwise onAttachedToWindow loads it later. onDetachedFromWindow drops the bitmap.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valrato.cc.cecehelper.ImageLoader;

public class CustomImageView extends ImageView {

	private String imageUrl;
	private boolean attachedToWindow;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press applies a grey multiply filter, and release or cancel removes it. mutate() keeps
		// the tint off other views that share the same drawable state. The event still goes on to
		// ImageView, so normal click handling works.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Drawable drawable = this.getDrawable();
				if (drawable != null) {
					drawable.mutate().setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				drawable = this.getDrawable();
				if (drawable != null) {
					drawable.mutate().clearColorFilter();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onAttachedToWindow() {
		this.attachedToWindow = true;
		// Reloads the stored URL on every attach, because detaching cleared the bitmap. A URL that
		// was never set is ignored by setImageUrl.
		setImageUrl(imageUrl);
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		this.attachedToWindow = false;
		setImageBitmap(null);
		super.onDetachedFromWindow();
	}

	public void setImageUrl(String url) {
		// Null or empty URLs return early and keep the previous URL.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		this.imageUrl = url;
		if (attachedToWindow) {
			ImageLoader.showRoundImageNoStroke(this, imageUrl);
		}
	}
}
