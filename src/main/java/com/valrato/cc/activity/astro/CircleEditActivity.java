/*
 * A slide-up action sheet whose two buttons change with the "isSelf" and "type" extras. Self mode
 * offers only editing, "add" offers picking an existing record or creating a new one, and "edit"
 * offers editing or unlinking. initData must run after initViews because it writes into the
 * buttons. Each forward action opens another screen for a result under one shared request code. A
 * 3001 reply from that screen, or the unlink action, is returned to the caller as 3001 before the
 * sheet closes.
 */
package com.valrato.cc.activity.astro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

public class CircleEditActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout moveUpLayout;
	private TextView primaryButton;//主按钮
	private TextView secondaryButton;//辅助按钮

	private int screenHeight;
	private int[] windowLocation;
	private DbUtils dbHelper;
	/**
	 * Shared request code for every screen launched from here; onActivityResult accepts only
	 * replies carrying it.
	 */
	private final int requestCode = 6060;
	private boolean selfMode;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		setContentView(R.layout.activity_circle_edit_item);
		initViews();
		initData();
		bindListeners();
		playEnterAnimation();
	}

	private void initData() {
		selfMode = getIntent().getBooleanExtra("isSelf", false);
		type = getIntent().getStringExtra("type");
		if (selfMode) {
			primaryButton.setText("编辑");
			secondaryButton.setVisibility(View.GONE);
		} else {
			// Outside self mode the caller must supply "type"; any value other than "add" or
			// "edit" keeps the layout's default labels.
			if (type.equals("add")) {
				primaryButton.setText("从档案里选");
				secondaryButton.setText("添加新档案");
			} else if (type.equals("edit")) {
				primaryButton.setText("编辑");
				secondaryButton.setText("删除");
			}
		}
	}

	private void initViews() {

		moveUpLayout = (LinearLayout) findViewById(R.id.move_up_ll);
		primaryButton = (TextView) findViewById(R.id.tv_circle_one);
		secondaryButton = (TextView) findViewById(R.id.tv_circle_two);
		dbHelper = DbUtils.create(this, "all_item.db");
	}

	private void bindListeners() {
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
	}

	private void playEnterAnimation() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenHeight = display.getHeight();
		windowLocation = new int[2];
		moveUpLayout.getLocationInWindow(windowLocation);
		// The layout starts shifted down by screen height minus its window top and eases back to
		// its laid-out place. With height 1920 and top 1200 it starts 720 px lower.
		TranslateAnimation anim = new TranslateAnimation(0, 0, screenHeight - windowLocation[1], 0);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator(1f));
		// Fill-after holds the final position so the layout does not snap back when the animation
		// ends.
		anim.setFillAfter(true);
		moveUpLayout.startAnimation(anim);
	}

	@Override
	public void onBackPressed() {
		playExitAnimation();
	}

	@Override
	public void back(View v) {
		playExitAnimation();
	}

	private void playExitAnimation() {
		// End offset is the negation of top minus screen height plus layout width. With top 1200,
		// height 1920 and width 1080 it is -360 px.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
				-(windowLocation[1] - screenHeight + moveUpLayout.getWidth()));
		anim.setDuration(400);
		anim.setInterpolator(new AccelerateInterpolator(1f));
		anim.setFillAfter(true);
		moveUpLayout.startAnimation(anim);
		// The activity closes only when the exit animation ends, so back and the back button first
		// play the slide.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations suppresses the system transition, since the sheet animates
		// itself.
		overridePendingTransition(0, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_circle_one:
				if (selfMode) {
					Intent intent = new Intent(this, AddDocActivity.class);
					intent.putExtra("selfMode", true);
					// The "item" extra received from the caller is passed through unchanged.
					intent.putExtra("item", (Item3) getIntent().getSerializableExtra("item"));
					ActivityUtil.startActivityForResultSlideInRight(this, intent, requestCode);
				} else {
					if (type.equals("add")) {
						Intent intent = new Intent(this, DocListActivity.class);
						intent.putExtra("type", "select_conntect");
						// The caller's "count" is forwarded, defaulting to 0 when absent.
						intent.putExtra("count", getIntent().getIntExtra("count", 0));
						ActivityUtil.startActivityForResultSlideInRight(this, intent, requestCode);
					} else if (type.equals("edit")) {
						Intent intent = new Intent(this, AddDocActivity.class);
						intent.putExtra("selfMode", false);
						intent.putExtra("item", (Item3) getIntent().getSerializableExtra("item"));
						ActivityUtil.startActivityForResultSlideInRight(this, intent, requestCode);
					}
				}
				break;

			// This button is hidden in self mode, so only the "add" and "edit" types reach here.
			case R.id.tv_circle_two:
				if (type.equals("add")) {
					Intent intent = new Intent(this, AddDocActivity.class);
					intent.putExtra("selfMode", false);
					intent.putExtra("isConnect", true);
					ActivityUtil.startActivityForResultSlideInRight(this, intent, requestCode);
				} else if (type.equals("edit")) {
					Item3 item = (Item3) getIntent().getSerializableExtra("item");
					// Unlinking clears isConnect and saves the record. A DbException is only
					// printed, and 3001 is still returned.
					item.isConnect = false;
					try {
						dbHelper.saveOrUpdate(item);
					} catch (DbException e) {
						e.printStackTrace();
					}
					setResult(3001);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("singin", requestCode + " " + resultCode);
		// Any other request or result code leaves the sheet open.
		if (requestCode == this.requestCode && resultCode == 3001) {
			LogUtil.d("singin", " Circle " + requestCode);
			setResult(3001);
			finish();
		}
	}
}
