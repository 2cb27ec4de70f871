/*
 * Shows a panel for choosing the current place of residence that slides up from the bottom on open
 * and slides away before the screen closes. The first two rows end the screen at once with result
 * code 8002 and an int type of 0 or 1. The third row opens AddPlaceActivity under request 5001 and
 * relays its 5002 result and data back to the caller unchanged. Back and cancel both run the exit
 * animation, whose end calls finish, which turns off the window transition so only the panel
 * animation is seen. screenHeight and locationInWindow are measured in animateIn and reused by
 * animateOut.
 */
package com.valrato.cc.activity.astro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

/**
 * 现居住地选择
 */
public class NowPlaceSelectActivity extends BaseActivity implements View.OnClickListener {
	public static String CLASS_NAME = "com.valrato.cc.activity.astro.NowPlaceSelectActivity";
	/**
	 * Both are set in animateIn and read in animateOut, so animateOut depends on animateIn having
	 * run, which onCreate ensures.
	 */
	private int screenHeight;
	private int[] locationInWindow;
	private LinearLayout moveUpLayout;

	private LinearLayout item1View;
	private TextView item2View;
	private TextView item3View;
	private TextView cancelView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the base title bar so only this layout's panel is shown.
		setTitleBarVisible(false);

		setContentView(R.layout.activity_now_place_select);
		initViews();
		setClickListeners();
		// Runs after initViews because it measures and animates moveUpLayout.
		animateIn();
	}

	private void initViews() {
		item1View = (LinearLayout) findViewById(R.id.item1);
		item2View = (TextView) findViewById(R.id.item2);
		item3View = (TextView) findViewById(R.id.item3);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		moveUpLayout = (LinearLayout) findViewById(R.id.move_up_ll);
	}

	private void setClickListeners() {
		item1View.setOnClickListener(this);
		item2View.setOnClickListener(this);
		item3View.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * The caller tells the rows apart through the type extra, which is 0 for item1 and 1 for
	 * item2.
	 */
	private void finishWithType(int type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(8002, intent);
		finish();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.item1:
				finishWithType(0);
				break;
			case R.id.item2:
				finishWithType(1);
				break;
			case R.id.item3:
				Intent intent = new Intent(NowPlaceSelectActivity.this, AddPlaceActivity.class);
				intent.putExtra("type", 1);
				// The request code 5001 is matched in onActivityResult to forward the added place.
				startActivityForResult(intent, 5001);
				break;
			case R.id.tv_cancel:
				back(v);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5001) {
			// Any other result from AddPlaceActivity leaves this chooser open; a 5002 result
			// closes it directly, without the slide-out animation.
			if (resultCode == 5002) {
				setResult(5002, data);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		animateOut();
	}

	@Override
	public void back(View view) {
		animateOut();
	}

	@Override
	public void finish() {
		super.finish();
		// Disabling the window transition leaves the panel's own translate animation as the only
		// visible motion.
		overridePendingTransition(0, 0);
	}

	private void animateOut() {
		// Worked example: with screenHeight 1920, locationInWindow[1] 1400 and a panel width of
		// 1080, the end offset is -(1400 - 1920 + 1080) = -560, so the panel moves 560 px up.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -(locationInWindow[1] - screenHeight
		                                                                 + moveUpLayout.getWidth()));
		animation.setDuration(400);
		animation.setInterpolator(new AccelerateInterpolator(1));
		// fillAfter keeps the panel at its end position until finish runs, instead of snapping
		// back for one frame.
		animation.setFillAfter(true);
		moveUpLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls the overridden finish, so the window also closes without a system
				// transition.
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});


	}

	private void animateIn() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		locationInWindow = new int[2];
		moveUpLayout.getLocationInWindow(locationInWindow);

		// The panel starts screenHeight - y pixels lower, which puts its top at the bottom of the
		// screen. For example, 1920 - 1400 = 520 px below, and it decelerates back to its laid-out
		// place over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, screenHeight - locationInWindow[1], 0);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator(1));
		animation.setFillAfter(true);
		moveUpLayout.startAnimation(animation);
	}
}
