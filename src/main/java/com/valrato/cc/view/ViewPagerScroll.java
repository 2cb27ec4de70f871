/*
 * A ViewPager whose swiping can be turned off with setScrollble and which pauses an outside
 * Handler while the user touches it. onTouchEvent and onInterceptTouchEvent return false when
 * swiping is disabled. dispatchTouchEvent still runs its Handler steps first, so pausing and
 * resuming happen even when swiping is off.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valrato.cc.util.LogUtil;

public class ViewPagerScroll extends ViewPager {
	private Handler  handler;
	public ViewPagerScroll(Context context) {
		super(context);
	}

	public ViewPagerScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setHandler(Handler h){
		this.handler = h;
	}
	private boolean swipeEnabled = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 if (swipeEnabled) {
		return super.onTouchEvent(event);
		 }
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		LogUtil.d("homeBanner", "event: "+event.toString());
		 switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
        	 if(handler!=null){
        		 // Removes every pending message and callback on this Handler, not only what 0x1,
        		 // so anything else posted to it is dropped too.
        		 handler.removeCallbacksAndMessages(null);
        	 }
             break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
        	 if(handler!=null){
        		 // Auto-advance resumes 2 seconds after the finger lifts, using message what 0x1.
        		 // A cancelled gesture resumes auto-advance the same way.
        		 handler.sendEmptyMessageDelayed(0x1, 2000);
        	 }
             break;
         case MotionEvent.ACTION_MOVE:
        	if(handler!=null){
       		 // Clearing on each move also drops a resume message queued by an earlier lift, so
       		 // auto-advance cannot fire in the middle of a drag.
       		 handler.removeCallbacksAndMessages(null);
       	 }
             break;
     }
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
		return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	public boolean isScrollble() {
	return swipeEnabled;
	}

	public void setScrollble(boolean b) {
		this.swipeEnabled = b;
	}

}
