/*
 * Asks the user to spend stars to open a chat with another user, for the star count passed in the
 * "star" extra. onResume compares that count with the stored "ac_xscore" value and switches the
 * texts between an earn-stars state and a chat-now state. The chat button repeats the same check
 * on click: it sends the user to MyStarActivity when the score is short and calls payStarChat
 * otherwise. A successful payment sets result code 29 and finishes.
 */
package com.valrato.cc.activity.rong;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 影响力 不足
 */
public class MessageInfluenceActivity extends BaseActivity implements View.OnClickListener {

	private int requiredStars;
	private TextView timeView;
	private ImageView timeIcon;
	private TextView chatButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		setContentView(R.layout.activity_message_influence);
		// -1 when the extra is absent; with that default the star check passes for any stored
		// score of -1 or more.
		requiredStars = this.getIntent().getIntExtra("star", -1);

		initViews();
		bindListeners();
	}

	private void bindListeners() {
		findViewById(R.id.tv_open_chat).setOnClickListener(this);
		findViewById(R.id.rl_sign_user).setOnClickListener(this);
		findViewById(R.id.close_all).setOnClickListener(this);
	}

	private void initViews() {
		TextView needStar = (TextView) findViewById(R.id.tv_need_start);
		needStar.setText("你需要" + requiredStars);
		findViewById(R.id.iv_close).setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.tv_time);
		timeIcon = (ImageView) findViewById(R.id.iv_time);
		chatButton = (TextView) findViewById(R.id.tv_open_chat);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.close_all:
			case R.id.iv_close:
				closeActivity();
				break;
			case R.id.rl_sign_user:
				// Registered for clicks but takes no action.
				break;
			case R.id.tv_open_chat:
				long xScore = PrefsUtil.lvar("ac_xscore");
				// With star 5 and a stored score of 3 the user is sent to earn stars; with a score
				// of 5 or more, payment starts.
				if (requiredStars > xScore) {
					ActivityUtil.startActivitySlideInRight(this, MyStarActivity.class);
				} else {
					// Disabled until the payment call answers, so repeated taps do not start a
					// second payment; each of the three callbacks enables it again.
					chatButton.setClickable(false);
					payForChat();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void back(View v) {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		// Zero animations make the close instant.
		overridePendingTransition(0, 0);
	}

	private void payForChat() {
		String toId = getIntent().getStringExtra("toId");
		ApiClient.getInstance().payStarChat(toId, requiredStars + "", new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				Log.d("payStarChat", "success ----- " + json.toString());
				chatButton.setClickable(true);
				ToastUtil.show(MessageInfluenceActivity.this, "聊天开启成功");
				setResult(29);
				finish();
			}

			@Override
			public void fail(String message) {
				chatButton.setClickable(true);
				ToastUtil.show(MessageInfluenceActivity.this, message);
			}

			@Override
			public void check(String message) {
				chatButton.setClickable(true);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked again on every resume, so coming back from MyStarActivity with more stars
		// updates the texts.
		long xScore = PrefsUtil.lvar("ac_xscore");
		if (requiredStars > xScore) {
			timeIcon.setVisibility(View.GONE);
			timeView.setText("你的小星星数量不足");
			chatButton.setText("赚取小星星");
		} else {
			timeIcon.setVisibility(View.VISIBLE);
			timeView.setText("有效时常为24小时");
			chatButton.setText("立即聊天");
		}
	}
}
