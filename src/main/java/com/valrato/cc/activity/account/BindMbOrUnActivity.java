/*
 * Links a phone number to the account on Android by sending an SMS or voice code and then checking
 * the code the user types. The code and voice links call mobileuserRegisted first, and ask for a
 * code for the chosen country only when that call returns state "success". The bind button checks
 * the typed code with setVerificationCode and, on status 0, calls bindMobilePhone, stores the
 * binding flags and closes. A Handler and Runnable share the countdown field to relabel the SMS
 * link every second. A "LoginSucess" broadcast closes the screen; its receiver is registered in
 * initViews and unregistered in onDestroy.
 */
package com.valrato.cc.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class BindMbOrUnActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneInput;
	private EditText captchaInput;
	private TextView captchaText;
	private Button submitButton;
	private String phone;
	/**
	 * Stays "86" until the number picker returns a code in onActivityResult; it is sent with every
	 * code request and with the verification.
	 */
	private String countryCode = "86";
	private RelativeLayout phoneSelectLayout;
	private LoginReceiver receiver;
	private TextView phoneNoText;
	private LinearLayout addButtonLayout;
	/**
	 * Taken from the launching intent and set to "" when missing, so the API calls never get null.
	 */
	private String listenReply;
	private TextView voiceCodeText; // 语音验证码
	/**
	 * Time in milliseconds of the last voice code the server accepted. It starts at 0, so the
	 * first voice request always passes the 60-second check.
	 */
	private long lastVoiceTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBarVisible(false);
		// 设置布局
		setContentView(R.layout.activity_bind_mb_or_un_phone);
		initViews();
		bindListeners();

	}

	// 初始化控件
	private void initViews() {
		// 标题
		titleView = (TextView) findViewById(R.id.tv_app_title);
		titleView.setText("关联手机号");
		captchaText = (TextView) findViewById(R.id.tv_bind_captchas);
		phoneInput = (EditText) findViewById(R.id.et_bind_new);
		captchaInput = (EditText) findViewById(R.id.et_bind_captchas);
		submitButton = (Button) findViewById(R.id.bt_bind_phone);
		addButtonLayout = (LinearLayout) findViewById(R.id.iv_app_add);
		addButtonLayout.setVisibility(View.INVISIBLE);
		// Reports the visibility change to the GrowingIO SDK, in step with the setVisibility call
		// above.
		VdsAgent.onSetViewVisibility((View) addButtonLayout, View.INVISIBLE);
		((ImageView) findViewById(R.id.iv_app_right_icon)).setImageResource(R.drawable.close);
		phoneSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_phone);
		phoneNoText = (TextView) findViewById(R.id.tv_phone_no);
		listenReply = getIntent().getStringExtra("listenReply");
		voiceCodeText = (TextView) findViewById(R.id.tv_register_voice);
		if (TextUtils.isEmpty(listenReply)) {
			listenReply = "";
		}
		String toast = getIntent().getStringExtra("toast");
		if (!StringUtil.isBlank(toast)) {
			ToastUtil.show(this, toast);
		}
		// Registered once for each creation and unregistered in onDestroy; the two calls must stay
		// paired or the receiver leaks.
		receiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter("LoginSucess");
		registerReceiver(receiver, filter);
	}

	// 添加监听
	private void bindListeners() {
		addButtonLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		captchaText.setOnClickListener(this);
		phoneSelectLayout.setOnClickListener(this);
		voiceCodeText.setOnClickListener(this);
	}

	// 监听事件
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_app_add://关闭
				finish();
				break;
			case R.id.rl_select_phone://选择号码
				// Request code 8888 is checked in onActivityResult, together with result code
				// 8889.
				ActivityUtil.startActivityForResultSlideInRight(BindMbOrUnActivity.this, SortCityActivity.class,
						8888);
				break;
			case R.id.tv_bind_captchas://获取验证码
				// Stored in a field because the nested callbacks read phone after this method has
				// returned.
				phone = phoneInput.getText().toString().trim();
				if (StringUtil.isBlank(phone)) {
					ToastUtil.show(this, "输入的手机号不能为空");
					break;
				}
				if (DensityUtil.isMobile(phone)) {
					showDialog();
					ApiClient.getInstance().mobileuserRegisted(phone, listenReply, new ApiCallback() {
						@Override
						public void success(JSONObject result) {
							Log.d("mobileuserRegisted", "success ----- " + result.toString());
							String state = result.optString("state");
							String info = result.optString("info");
							// optString returns "" for a missing key, so equals cannot throw here;
							// any state other than "success" shows info instead.
							if (state.equals("success")) {
								ApiClient.getInstance().getVerificationCode(countryCode, phone, "msg", new ApiCallback() {
									@Override
									public void success(JSONObject result) {
										dismissDialog();
										if (result.optInt("status") == 0) {
											// The link stays unclickable until the handler sees
											// the countdown reach zero and turns it back on.
											captchaText.setClickable(false);
											ToastUtil.show(BindMbOrUnActivity.this, result.optString("message"));
											countdown = 60;
											timerHandler.post(countdownTask);
										} else {
											ToastUtil.show(BindMbOrUnActivity.this, result.optString("message"));
										}
									}

									@Override
									public void fail(String status) {
										dismissDialog();
										ToastUtil.show(BindMbOrUnActivity.this, status);
									}

									@Override
									public void check(String status) {
									}
								});
							} else {
								dismissDialog();
								ToastUtil.show(BindMbOrUnActivity.this, info);
							}
						}

						@Override
						public void fail(String status) {
							// Only closes the progress dialog; no message is shown for this
							// failure.
							dismissDialog();
						}

						@Override
						public void check(String result) {
							// Hands the server result to PageRouter, which opens the login or
							// bind-phone page.
							PageRouter.startActivityToLoginOrBindPhone(BindMbOrUnActivity.this, result);
						}
					});
				} else {
					ToastUtil.show(this, "请输入正确的手机号");
				}
				break;
			case R.id.tv_register_voice:// 语音验证码
				// A rolling 60-second gate, separate from the SMS countdown. Example: last voice
				// at 100000 ms and now 150000 ms gives 160000 < 150000, which is false, so the
				// wait toast is shown.
				if (lastVoiceTime + 60 * 1000 < System.currentTimeMillis()) {
					phone = phoneInput.getText().toString().trim();
					if (StringUtil.isBlank(phone)) {
						ToastUtil.show(this, "输入的手机号不能为空");
						break;
					}
					if (DensityUtil.isMobile(phone)) {
						showDialog();
						ApiClient.getInstance().mobileuserRegisted(phone, listenReply, new ApiCallback() {
							@Override
							public void success(JSONObject result) {
								Log.d("mobileuserRegisted", "success ----- " + result.toString());
								String state = result.optString("state");
								String info = result.optString("info");
								if (state.equals("success")) {
									ApiClient.getInstance().getVerificationCode(countryCode, phone, "voice", new ApiCallback() {
										@Override
										public void success(JSONObject result) {
											Log.d("getVerificationCode", "success ----- " + result.toString());
											dismissDialog();
											if (result.optInt("status") == 0) {
												// The time is stored only on status 0, so a refused
												// request does not start the 60-second wait.
												lastVoiceTime = System.currentTimeMillis();
												ToastUtil.show(BindMbOrUnActivity.this, result.optString("message"));
											} else {
												ToastUtil.show(BindMbOrUnActivity.this, result.optString("message"));
											}
										}

										@Override
										public void fail(String status) {
											dismissDialog();
											ToastUtil.show(BindMbOrUnActivity.this, status);
										}

										@Override
										public void check(String status) {
										}
									});
								} else {
									dismissDialog();
									ToastUtil.show(BindMbOrUnActivity.this, info);
								}
							}

							@Override
							public void fail(String status) {
								dismissDialog();
							}

							@Override
							public void check(String result) {
								PageRouter.startActivityToLoginOrBindPhone(BindMbOrUnActivity.this, result);
							}
						});
					} else {
						ToastUtil.show(this, "请输入正确的手机号");
					}
				} else {
					ToastUtil.show(this, "60秒后才能再次发送语音验证码");
				}
				break;
			case R.id.bt_bind_phone://关联手机号
				// Only the code field is checked for blank here. The phone is read again from the
				// input but is not validated on this path.
				if (!StringUtil.isBlank(captchaInput.getText().toString().trim())) {
					phone = phoneInput.getText().toString().trim();
					showDialog();
					ApiClient.getInstance().setVerificationCode(countryCode, phone, captchaInput.getText().toString(),
							listenReply, new ApiCallback() {
								@Override
								public void success(JSONObject result) {
									Log.d("setVerificationCode", "success ----- " + result.toString());
									// Status 0 continues to bindMobilePhone. Status 1 shows the
									// server message. Status 3 counts as a finished verification:
									// it sets the listenReply preference and closes without
									// binding. Any other status also dismisses the dialog and
									// shows the server message.
									if (result.optInt("status") == 0) {
										showDialog();
										ApiClient.getInstance().bindMobilePhone(phone, -1, new ApiCallback() {
											@Override
											public void success(JSONObject result) {
												// Success needs both status 0 and state "success";
												// only then are the bind flags set and the screen
												// closed.
												if (result.optInt("status") == 0) {
													String messageStatus = result.optString("state");
													String messageInfo = result.optString("info");
													if (messageStatus.equals("success")) {
														ToastUtil.show(BindMbOrUnActivity.this, messageInfo);
														// 修改是否关联手机
														setOnlyBindMobile("true");
														setUserBindMobile("true");
														finish();
													} else {
														ToastUtil.show(BindMbOrUnActivity.this, messageInfo);
													}
												} else {
													ToastUtil.show(BindMbOrUnActivity.this, result.optString("message"));
												}
												dismissDialog();
											}

											@Override
											public void fail(String status) {
												dismissDialog();
												ToastUtil.show(BindMbOrUnActivity.this, "绑定失败请重试");
											}

											@Override
											public void check(String result) {
												PageRouter.startActivityToLoginOrBindPhone(BindMbOrUnActivity.this, result);
											}
										});
									} else if (result.optInt("status") != 3) {
										dismissDialog();
										ToastUtil.show(BindMbOrUnActivity.this, result.optString("message"));
									} else if (result.optInt("status") == 3) {
										dismissDialog();
										// Status 3 stores this preference and closes the screen;
										// bindMobilePhone is never called on this path.
										PrefsUtil.setBoolean("listenReply", true);
										ToastUtil.show(BindMbOrUnActivity.this, "验证成功");
										finish();
									}
								}

								@Override
								public void fail(String status) {
									dismissDialog();
									ToastUtil.show(BindMbOrUnActivity.this, status);
								}

								@Override
								public void check(String status) {
								}
							});
				} else {
					ToastUtil.show(this, "验证码不能为空");
				}
				break;
		}
	}

	// 验证码倒数计时
	private int countdown = 60;

	/**
	 * Built with the no-argument Handler, so it uses the looper of the thread that creates the
	 * activity.
	 */
	private final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// At zero or below, removeCallbacks cancels the run that countdownTask has already
				// posted, which stops the loop and restores the label.
				if (countdown <= 0) {
					removeCallbacks(countdownTask);
					captchaText.setText("重新获取");
					captchaText.setClickable(true);
				} else {
					captchaText.setText(countdown + "秒后重新获取");
				}
			}
		}
	};
	private final Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// The message is queued before the decrement, but the handler runs only after this
			// method returns, so it sees the lower value. Example: starting from 60, the first
			// label reads 59, and when countdown goes from 1 to 0 the handler resets the link.
			if (countdown >= 0) {
				timerHandler.postDelayed(this, 1000);
				timerHandler.sendEmptyMessage(0);
			}
			countdown--;
		}
	};

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match; the "phoneNo" extra holds the dialing code, which is shown with a
		// "+" and used as countryCode.
		if (requestCode == 8888 && resultCode == 8889) {
			Log.d("city", data.getStringExtra("phoneNo"));
			phoneNoText.setText("+" + data.getStringExtra("phoneNo"));
			countryCode = data.getStringExtra("phoneNo");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 设置退出动画
		overridePendingTransition(android.R.anim.fade_in, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown run so it cannot update views after the activity is
		// destroyed.
		timerHandler.removeCallbacks(countdownTask);
		unregisterReceiver(receiver);
	}

	@Override
	public void back(View v) {
		// finish() already applies the same exit transition, and the call below sets it once more.
		finish();
		// 设置退出动画
		overridePendingTransition(android.R.anim.fade_in, R.anim.top_to_bottom);
	}

	// 收到登录成功广播后关闭当前页面
	public class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			VdsAgent.onBroadcastReceiver(this, context, intent);
			// Closes any progress dialog that a request left open before the screen finishes.
			dismissDialog();
			finish();
		}
	}
}
