/*
 * Runs the dice divination screen: the user types a question and taps the shake button, and a
 * chain of animations slides the controls down, fades the dice in and rolls random faces before
 * settling on three numbers from 1 to 12. A background thread paces the rolling by posting
 * messages to a weak-referenced Handler. That Handler updates views on the main thread, stores the
 * result in diceDataUrl and question, and sends it to the server. After the roll, the buttons lead
 * to the consult, detail or history screens, or back to a room caller, passing the result along;
 * reset animates everything back. Result codes returned by those screens decide whether this
 * screen finishes and which code it hands to its own caller.
 */
package com.valrato.cc.activity.astro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.Md5Util;
import astro.engine.UuidUtil;

import com.lidroid.xutils.DbUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.community.CommunityPostingActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.model.DiceModle;
import com.valrato.cc.mvp.responder.ResponderDirectionPostingActivity;
import com.valrato.cc.mvp.responder.ResponderDirectionalActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.Base64Utils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.DiceViewHistory;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONObject;

public class DiceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Original layout params of the question input, captured in initViews so resetToInitialState
	 * can put them back after the shake animation replaces them.
	 */
	private RelativeLayout.LayoutParams inputLayoutParams;
	private RelativeLayout barrageLayout;
	private DiceViewHistory diceHistoryView;
	private TextView shakeButton, historyView, tutorialView, resetView;// 摇骰子按钮,历史按钮,提示按钮,重置按钮
	private TextView againView;

	private LinearLayout againLayout, diceLayout, detailLayout, otherShowLayout;
	private EditText questionInput;
	private boolean fromRoom;
	/**
	 * Natural height of diceLayout, measured at each shake; the slide down and the reset slide up
	 * both use it, so the views end at translationY 0 again.
	 */
	private int shakeOffset = 0;
	private DbUtils diceHelper;
	// 骰子参数
	private String diceDataUrl, question, fromType;
	/**
	 * Created on the main thread while the activity is constructed, so messages posted from the
	 * rolling thread are handled on the main thread, where views may be touched.
	 */
	private final Handler handler = new WeakHandler(this);
	/**
	 * Holds the activity only through a weak reference, so queued or delayed messages do not keep
	 * a finished activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class WeakHandler extends Handler {

		final WeakReference<DiceActivity> activityRef;

		WeakHandler(DiceActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final DiceActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// Sent once per shake, 2000 ms after the tap, independently of the rolling
				// thread's timing.
				case 0:
					// 淡出摇骰子按钮,显示结果按钮
					ObjectAnimator buttonAni = ObjectAnimator.ofFloat(activity.shakeButton, "alpha", 1f, 0f).setDuration(500);
					buttonAni.start();
					buttonAni.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							activity.againLayout.setVisibility(View.VISIBLE);
							VdsAgent.onSetViewVisibility((View) activity.againLayout, View.VISIBLE);
							activity.resetView.setVisibility(View.VISIBLE);
							VdsAgent.onSetViewVisibility((View) activity.resetView, View.VISIBLE);
							ObjectAnimator alpha = ObjectAnimator.ofFloat(activity.againLayout, "alpha", 0f, 1f).setDuration(500);
							alpha.start();
						}
					});
					break;
				// Sent 40 times, every 50 ms, by the rolling thread. Each face is
				// (int)((Math.random()*100)%12+1), so a draw of 0.47 gives 47 % 12 = 11, plus 1 =
				// 12, and every face lies in 1 to 12.
				case 1:
					// 滚动过程中随机显示点数
					activity.diceHistoryView.setDataUrl((int) ((Math.random()*100) %12 +1) + "x" + (int) ((Math.random()*100) %12 +1) + "x" + ((int) ((Math.random()*100) %12 +1)));
					break;
				// Matches the extra message the rolling thread sends right after its last message
				// 1, so this final face replaces the last random one; the string has a form such
				// as 3x12x7.
				case 39:
					// 最终结果:生成点数并保存
					activity.diceDataUrl = (int) ((Math.random()*100) %12 +1) + "x" + (int) ((Math.random()*100) %12 +1) + "x" + ((int) ((Math.random()*100) %12 +1));
					activity.diceHistoryView.setDataUrl(activity.diceDataUrl);
					// Stored with surrounding whitespace removed; the consult branches of onClick
					// send this value as the title.
					activity.question = activity.questionInput.getText().toString().trim();

					DiceModle dice = new DiceModle();
					dice.setId("amsg" + UuidUtil.randomUUID());
					dice.setDataUrl(activity.diceDataUrl);
					dice.setDiceQuestion(activity.question);
					dice.setTime(System.currentTimeMillis());

					Random r = new Random();

					// Sends the roll to the server under a fresh id: "ask" plus the MD5 of the
					// current time joined with a random int, along with the question text and
					// "dice:" plus the result. All three callbacks are empty, so the screen does
					// not react to the outcome.
					ApiClient.getInstance().saveTarotData("ask" + Md5Util.md5(System.currentTimeMillis() + "" + r.nextInt()), "dice", activity.questionInput.getText().toString(), "dice:" + activity.diceDataUrl, new ApiCallback() {
						@Override
						public void success(JSONObject msg) {

						}

						@Override
						public void fail(String msg) {

						}

						@Override
						public void check(String msg) {

						}
					});
					break;

			}
		}
	}

	/**
	 * 创建页面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dice);

		// Must be read before initViews, which picks the againView label from it.
		fromType = getIntent().getStringExtra("from");
		initViews();
		bindListeners();
		ServiceFactory.create(MemberService.class).openFunctionPage("骰子");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 修改标题
		TextView tv = findViewById(R.id.textView1);
		tv.setText("< 骰子 >");
		tv.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) tv, View.GONE);

		// 向骰子发问
		questionInput = findViewById(R.id.et_dice_say);
		// 摇骰子按钮
		shakeButton = findViewById(R.id.tv_dice_shake);
		// 再试一次按钮
		againView = findViewById(R.id.tv_dice_again);
		// 提示按钮
		tutorialView = findViewById(R.id.tv_tutorial_dice);
		// 咨询达人按钮
		findViewById(R.id.ll_dice_consult).setOnClickListener(this);
		// 详细解释button
		detailLayout = findViewById(R.id.ll_dice_detail);
		// 历史view
		diceHistoryView = findViewById(R.id.dv_dice_show);
		// 下面一排按钮文字View
		againLayout = findViewById(R.id.ll_dice_again);
		diceLayout = findViewById(R.id.ll_dice);
		resetView = findViewById(R.id.tv_reset);

		// The hint gets an 11 dip absolute size span (the true argument selects dip units) over
		// its whole length, so its size does not follow the input's text size.
		SpannableString ss = new SpannableString("每次限提一个具体问题");//定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString hint = new SpannedString(ss);

		questionInput.setHint(hint);
		// Prefills the question when the caller passed a non-empty "text" extra.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("text"))) {
			questionInput.setText(getIntent().getStringExtra("text")+"");
		}

		// 保存一下inputView的params
		inputLayoutParams = (RelativeLayout.LayoutParams) questionInput.getLayoutParams();

		// 显示新弹幕
		barrageLayout = findViewById(R.id.rl_dice_barrage);

		historyView = findViewById(R.id.tv_dice_history);

		diceHelper = DbUtils.create(this, "dice");

		otherShowLayout = findViewById(R.id.ll_oher_show);

		TextView titleTv = findViewById(R.id.tv_app_title);
		titleTv.setText("骰子");
		fromRoom = getIntent().getBooleanExtra("isRoom", false);
		// The label depends on the caller: room callers get the live-question label and others the
		// consult label. The "directional" check comes last, so it overrides both, using the
		// static authorName from ResponderDirectionalActivity.
		if (fromRoom) {
			againView.setText("直播提问");
		} else {
			againView.setText("咨询达人");
		}
		if (TextUtils.equals(fromType, "directional")) {
			againView.setText("向" + ResponderDirectionalActivity.authorName + "提问");
		}
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		resetView.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		shakeButton.setOnClickListener(this);
		historyView.setOnClickListener(this);
		tutorialView.setOnClickListener(this);
	}

	/**
	 * 监听回调
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.tv_reset:
				resetToInitialState();
				break;
			case R.id.tv_dice_shake:// 摇骰子
				// Only a non-empty question starts a shake; whitespace-only text passes this check
				// because it is not trimmed here.
				if (!questionInput.getText().toString().equals("")) {
					Analytics.sendEventEmptyBody(this, "骰子占卜");
					// Measuring with UNSPECIFIED specs gives diceLayout's own height even while it
					// is still hidden, and that height is how far otherShowLayout and tutorialView
					// slide down.
					shakeOffset = measureViewHeight(diceLayout);

					barrageLayout.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility((View) barrageLayout, View.GONE);

					final ObjectAnimator shakeTextAni = ObjectAnimator.ofFloat(otherShowLayout, "translationY", 0,
							shakeOffset).setDuration(500);
					ObjectAnimator tutorialAni = ObjectAnimator.ofFloat(tutorialView, "translationY", 0, shakeOffset)
							.setDuration(500);
					final ObjectAnimator diceAlpha = ObjectAnimator.ofFloat(diceLayout, "alpha", 0f, 1f).setDuration(500);
					tutorialAni.start();
					// Locks the question so the text read when message 39 arrives is the text that
					// was shaken.
					questionInput.setEnabled(false);

					shakeTextAni.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							// 调用动画后，构造一个新的param使输入框保持对齐状态
							RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							newParams.addRule(RelativeLayout.BELOW, R.id.view_dice);
							newParams.height = questionInput.getHeight();
							questionInput.setGravity(Gravity.TOP);
							questionInput.setLayoutParams(newParams);
							// Stays unclickable for the whole roll; only resetToInitialState makes
							// it clickable again, so a second shake cannot overlap a running one.
							shakeButton.setClickable(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							shakeButton.setBackgroundResource(R.drawable.dice_tv_click_stroke);
							shakeButton.setText("骰子正在启示中...");

							// 骰子淡入
							diceAlpha.start();
							diceLayout.setVisibility(View.VISIBLE);
							VdsAgent.onSetViewVisibility((View) diceLayout, View.VISIBLE);
						}
					});
					// The slide runs 500 ms, and its end starts diceAlpha, whose start launches
					// the rolling thread, so rolling begins about 500 ms after the tap.
					shakeTextAni.start();

					// 骰子淡入时开始滚动骰子
					diceAlpha.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 40 ticks of 50 ms give about two seconds of rolling. At i ==
									// 39 the thread also sends what = 39 after the last tick, and
									// both messages go through the same queue in order, so the
									// final result lands last.
									for (int i = 0; i < 40; i++) {
										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
											// An interrupted sleep is only logged; the loop goes
											// on and still delivers all 40 ticks and the final
											// message.
											e.printStackTrace();
										}
										DiceActivity.this.handler.sendEmptyMessage(1);
										if (i == 39) {
											DiceActivity.this.handler.sendEmptyMessage(i);
										}
									}
								}
							}).start();
						}
					});

					// 2秒后淡出摇骰子按钮,显示结果按钮
					DiceActivity.this.handler.sendEmptyMessageDelayed(0, 2000);

				} else {
					ToastUtil.show(this, "请输入你的问题");
				}
				break;
			case R.id.ll_dice_consult:

				// Room callers get the result returned directly: code 10002 with title and
				// dataUrl, the same code onActivityResult forwards from the history screen.
				if (fromRoom) {
					Intent intent = new Intent();
					intent.putExtra("title", question);
					intent.putExtra("dataUrl", diceDataUrl);
					setResult(10002, intent);
					finish();
				} else if (TextUtils.equals(fromType, "comm")) {

					UserEventTracker.getInstance(this).setUserEvent("clickDice_ask");
					EventTracker.getInstance().addUserEvent("click_dice_question");

					String diceDataString = Base64Utils.getDiceDataString(diceDataUrl);
					Intent intent = new Intent(this, CommunityPostingActivity.class);

					intent.putExtra("diceDataString", diceDataString);
					intent.putExtra("groupId", "dice");
					intent.putExtra("dataUrl", diceDataUrl);
					intent.putExtra("title", question);
					intent.putExtra("from", "community");
					intent.putExtra("minScore", 10);

					ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
				} else {

					UserEventTracker.getInstance(this).setUserEvent("clickDice_ask");
					EventTracker.getInstance().addUserEvent("click_dice_question");

					String diceDataString = Base64Utils.getDiceDataString(diceDataUrl);
					Intent intent = new Intent(this, ResponderDirectionPostingActivity.class);

					intent.putExtra("diceDataString", diceDataString);
					intent.putExtra("groupId", "dice");
					intent.putExtra("dataUrl", diceDataUrl);
					intent.putExtra("title", question);
					intent.putExtra("from", fromType);
					intent.putExtra("minScore", 10);
					intent.putExtra("masterId", getIntent().getStringExtra("masterId"));

					ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
				}
				break;
			case R.id.ll_dice_detail:

				UserEventTracker.getInstance(this).setUserEvent("clickDice_explain");

				// The detail screen receives the raw input text as its title, not the trimmed
				// question; its 3002 result ends this screen.
				Intent intent = new Intent(this, DiceDetailActivity.class);
				intent.putExtra("dataUrl", diceDataUrl);
				intent.putExtra("title", questionInput.getText().toString());
				intent.putExtra("from", fromType);
				ActivityUtil.startActivityForResultSlideInRight(this, intent, 3001);
				break;
			case R.id.tv_dice_history: {
				// History receives the room flag and masterId, so its own choices can send 2002 or
				// 10002 back here.
				Intent historyIntent = new Intent(this, DiceHistoryActivity.class);
				historyIntent.putExtra("from", fromType);
				historyIntent.putExtra("isRoom", fromRoom);
				historyIntent.putExtra("masterId", getIntent().getStringExtra("masterId"));
				ActivityUtil.startActivityForResultSlideInBottom(this, historyIntent, 2001);
				break;
			}
			case R.id.tv_tutorial_dice: {
				PageRouter.go(this, UrlBuilder.diceTutorialUrl, "");
				break;
			}
		}

	}

	/**
	 * Undoes a shake. It hides the result controls, restores the saved input params, re-enables
	 * and clears the input, then slides the views back from shakeOffset to 0. The shake button
	 * stayed VISIBLE at alpha 0 after message 0, so it is faded back in.
	 */
	private void resetToInitialState() {
		// 先还原动画到初始未投骰子状态
		againLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) againLayout, View.GONE);
		resetView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) resetView, View.GONE);
		shakeButton.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) shakeButton, View.VISIBLE);
		shakeButton.setClickable(true);
		diceLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) diceLayout, View.GONE);
		// 还原输入框的一些利于骰子的设定
		questionInput.setGravity(Gravity.TOP);
		questionInput.setLayoutParams(inputLayoutParams);
		shakeButton.setBackgroundResource(R.drawable.dice_tv_stroke);
		shakeButton.setText("向骰子发问");
		questionInput.setEnabled(true);
		questionInput.setText("");
		// 还原动画
		ObjectAnimator shakeButtonShowAni = ObjectAnimator.ofFloat(shakeButton, "alpha", 0f, 1f).setDuration(500);
		ObjectAnimator shakeTextAni = ObjectAnimator.ofFloat(otherShowLayout, "translationY", shakeOffset, 0)
				.setDuration(500);
		ObjectAnimator tutorialAni = ObjectAnimator.ofFloat(tutorialView, "translationY", shakeOffset, 0)
				.setDuration(500);
		tutorialAni.start();
		shakeButtonShowAni.start();
		shakeTextAni.start();
	}

	/**
	 * 手动测量高度
	 */
	private int measureViewHeight(View view) {
		// 宽高均不加限制,使用UNSPECIFIED测量
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 再调用getMeasuredHeight()返回的就是当前控件的真实高度
		return view.getMeasuredHeight();
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * 接收其他界面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("php", "接收到的请求码--->" + requestCode + "结果码--->" + resultCode);
		// Posting (1001/1002), history (2001/2002) and detail (3001/3002) success codes all become
		// 2016 for this screen's caller. A history result of 10002 is forwarded unchanged with its
		// data, matching the room branch of onClick. Any other pair leaves the screen open.
		if (requestCode == 1001 && resultCode == 1002) {
			setResult(2016);
			finish();
		} else if (requestCode == 2001 && resultCode == 2002) {
			setResult(2016);
			finish();
		} else if (requestCode == 3001 && resultCode == 3002) {
			setResult(2016);
			finish();
		}else if (requestCode == 2001 && resultCode == 10002) {
			setResult(10002, data);
			finish();
		}
	}
}
