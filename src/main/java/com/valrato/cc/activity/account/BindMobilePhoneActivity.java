/*
 * Lets the user bind a phone number to the account, or replace the bound number with a new one,
 * through an SMS verification code. The launching intent's "isReBind" extra picks the mode once in
 * initViews: true shows only one number field, false also asks for the number already bound.
 * Tapping the code button validates the input, runs a server precheck, then requests an SMS code
 * and starts a 60-second countdown driven by countdownHandler and countdownTask. Tapping confirm
 * checks the entered code and then binds the number captured at the code step, so the code button
 * must be used first.
 */
package com.valrato.cc.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 绑定手机号
 * 
 */
public class BindMobilePhoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Starts the SMS request; made unclickable while the countdown runs and clickable again when
	 * it reaches zero.
	 */
	private TextView getCodeButton;
	private EditText oldPhoneInput, newPhoneInput, captchaInput;
	/**
	 * Read from the "isReBind" intent extra; when true the old-number field is hidden and every
	 * old-number check in onClick is skipped.
	 */
	private Boolean isRebind;
	private Button confirmButton;
	/**
	 * bindType is passed to bindMobilePhone and is set in initViews: -1 when isRebind is true, 1
	 * otherwise; countdownSeconds is reset to 60 each time a code is sent and drops by one per
	 * tick.
	 */
	private int bindType = 0, countdownSeconds = 60; // bindType
														// -1
														// 为绑定
														// 1
														// 为换绑
	private String phone;// 手机号
	private RelativeLayout selectPhoneLayout;
	private TextView phoneNoText;
	/**
	 * Sent with every verification request and replaced by whatever the area-code picker returns.
	 */
	private String areaCode = "86";// 地区号默认86号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile_phone);
		// initViews must run before initListeners, because the listeners are attached to the views
		// it looks up.
		initViews();
		initListeners();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("绑定手机号");
		getCodeButton = (TextView) findViewById(R.id.tv_bind_captchas);
		oldPhoneInput = (EditText) findViewById(R.id.et_bind_old);
		captchaInput = (EditText) findViewById(R.id.et_bind_captchas);
		newPhoneInput = (EditText) findViewById(R.id.et_bind_new);
		confirmButton = (Button) findViewById(R.id.bt_bind_phone);
		selectPhoneLayout = (RelativeLayout)findViewById(R.id.rl_select_phone);
		phoneNoText = (TextView)findViewById(R.id.tv_phone_no);
		// A missing extra gives false, so the screen then asks for both the old and the new
		// number.
		isRebind = getIntent().getBooleanExtra("isReBind", false);
		if (isRebind) {
			oldPhoneInput.setVisibility(View.GONE);
			newPhoneInput.setHint("请输入手机号");
			bindType = -1;
		} else {
			oldPhoneInput.setVisibility(View.VISIBLE);
			oldPhoneInput.setHint("输入已绑定的手机号");
			newPhoneInput.setHint("请输入新手机号");
			bindType = 1;
		}
		// An optional "toast" extra from the caller is shown once when the screen opens.
		String toast = getIntent().getStringExtra("toast");
		if (!StringUtil.isBlank(toast)) {
			ToastUtil.show(this, toast);
		}
	}

	/**
	 * 监听事件
	 */
	private void initListeners() {
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		selectPhoneLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8888 is the request code passed when opening the picker below; only result code 8889 is
		// accepted, and any other result keeps the previous area code.
		if (requestCode == 8888 && resultCode == 8889) {
			Log.d("city", data.getStringExtra("phoneNo"));
			phoneNoText.setText("+"+data.getStringExtra("phoneNo"));
			// The returned "phoneNo" value is shown with a "+" prefix and then used as the area
			// code for later code requests and checks.
			areaCode = data.getStringExtra("phoneNo");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bind_phone:// 确认验证码
			// Only a non-blank code is required here; the number sent is the one stored in phone
			// at the last tap of the code button.
			if (!StringUtil.isBlank(captchaInput.getText().toString().trim())) {
				showDialog();
				// Two chained calls: the code is verified first, and bindMobilePhone runs only
				// from that call's success callback, passing the same phone and the mode's
				// bindType.
				ApiClient.getInstance().setVerificationCode(areaCode, phone,
						captchaInput.getText().toString(),
						new ApiCallback() {

							@Override
							public void success(JSONObject result) {
								Log.d("setVerificationCode", "success ----- "
										+ result.toString());
								ApiClient.getInstance()
										.bindMobilePhone(phone, bindType,
												new ApiCallback() {

													@Override
													public void success(
															JSONObject result) {
														Log.d(("bindMobilePhone"),
																"success ----- "
																		+ result.toString());
														String state = result
																.optString("state");
														String info = result
																.optString("info");
														// Any state other than "success" (including an
														// absent one, for which optString returns an empty
														// string) shows the server's info text and leaves
														// the screen open.
														if (state
																.equals("success")) {
															ToastUtil.show(
																	BindMobilePhoneActivity.this,
																	info);
															// The two bind flags are stored before finish so the
															// next screen sees the number as bound.
															setUserBindMobile("true");
															setOnlyBindMobile("true");
															finish();
														} else {
															ToastUtil.show(
																	BindMobilePhoneActivity.this,
																	info);
														}
														dismissDialog();
													}

													@Override
													public void fail(
															String errorMsg) {
														// 网络请求错误
														dismissDialog();
														ToastUtil.show(
																BindMobilePhoneActivity.this,
																errorMsg);
													}

													@Override
													public void check(
															String data) {
														// Server check results are handed to PageRouter,
														// which decides whether to open login or phone
														// binding.
														PageRouter.startActivityToLoginOrBindPhone(BindMobilePhoneActivity.this, data);
													}
												});

							}

							@Override
							public void fail(String errorMsg) {
								// 网络请求错误
								dismissDialog();
								ToastUtil.show(BindMobilePhoneActivity.this,
										errorMsg);
							}

							@Override
							public void check(String data) {
							}
						});
			} else {
				ToastUtil.show(this, "验证码不能为空");
			}
			break;
		case R.id.tv_bind_captchas:// 获取验证码
			String oldPhoneNo = oldPhoneInput.getText().toString().trim();// 已绑定手机号
			// phone is assigned only here, so the confirm step always uses the number entered at
			// the most recent code request.
			phone = newPhoneInput.getText().toString().trim();
			// Both numbers must be non-blank and must differ, but these two checks apply only when
			// isRebind is false.
			if ((StringUtil.isBlank(oldPhoneNo) || StringUtil.isBlank(phone))
					&& !isRebind) {
				ToastUtil.show(this, "输入的手机号不能为空");
			} else if (oldPhoneNo.equals(phone) && !isRebind) {
				ToastUtil.show(this, "已绑定此手机号，请继续使用");
			} else {
				// 接口处理
				if (DensityUtil.isMobile(oldPhoneNo)
						&& DensityUtil.isMobile(phone) && !isRebind) {
					// 分为绑定和换绑两次接口请求
					showDialog();
					// 换绑
					ApiClient.getInstance().rebindMobilePhone(oldPhoneNo, phone,
							new ApiCallback() {

								@Override
								public void success(JSONObject result) {
									Log.d("rebindMobilePhone", "success ----- "
											+ result.toString());
									String state = result.optString("state");
									String info = result.optString("info");
									if (state.equals("success")) {
										// 发送验证码
										ApiClient.getInstance()
												.getVerificationCode(areaCode, phone,"msg",
														new ApiCallback() {

															@Override
															public void success(
																	JSONObject result) {
																Log.d("getVerificationCode",
																		"success ----- "
																				+ result.toString());
																dismissDialog();
																// Status 0 means the code was sent: the countdown
																// restarts from 60 and the button is locked until it
																// ends; any other status shows the server's message.
																if (result
																		.optInt("status") == 0) {
																	// 可以发送验证码
																	countdownSeconds = 60;
																	countdownHandler
																			.post(countdownTask);
																	getCodeButton
																			.setClickable(false);
																	// Result 2002 is set only on this two-number path,
																	// not on the single-number path below.
																	setResult(2002);
																	ToastUtil
																			.show(BindMobilePhoneActivity.this,
																					"验证码已发送");
																} else {
																	ToastUtil
																			.show(BindMobilePhoneActivity.this,
																					result.optString("message"));
																}
															}

															@Override
															public void fail(
																	String errorMsg) {
																// 网络请求错误
																dismissDialog();
																ToastUtil.show(
																		BindMobilePhoneActivity.this,
																		errorMsg);
															}

															@Override
															public void check(
																	String data) {
															}

														});

									} else {
										dismissDialog();
										ToastUtil.show(
												BindMobilePhoneActivity.this,
												info);
									}
								}

								@Override
								public void fail(String errorMsg) {
									// 网络请求错误
									dismissDialog();
									ToastUtil.show(BindMobilePhoneActivity.this,
											errorMsg);
								}

								@Override
								public void check(String data) {
									PageRouter.startActivityToLoginOrBindPhone(BindMobilePhoneActivity.this, data);
								}
							});

				} else if (DensityUtil.isMobile(phone) && isRebind) {
					showDialog();
					// 绑定 mobileuserRegisted
					ApiClient.getInstance().mobileuserRegisted(phone,
							new ApiCallback() {

								@Override
								public void success(JSONObject result) {
									Log.d("mobileuserRegisted", "success ----- "
											+ result.toString());
									String state = result.optString("state");
									String info = result.optString("info");
									// Same sequence as the rebind path: the code is requested only
									// after the precheck reports state "success".
									if (state.equals("success")) {
										// 发送验证码
										ApiClient.getInstance()
												.getVerificationCode(areaCode, phone, "msg",
														new ApiCallback() {

															@Override
															public void success(
																	JSONObject result) {
																Log.d("getVerificationCode",
																		"success ----- "
																				+ result.toString());
																dismissDialog();
																if (result
																		.optInt("status") == 0) {
																	// 可以发送验证码
																	countdownSeconds = 60;
																	countdownHandler
																			.post(countdownTask);
																	getCodeButton
																			.setClickable(false);
																	ToastUtil
																			.show(BindMobilePhoneActivity.this,
																					"验证码已发送");
																} else {
																	ToastUtil
																			.show(BindMobilePhoneActivity.this,
																					result.optString("message"));
																}
															}

															@Override
															public void fail(
																	String errorMsg) {
																// 网络请求错误
																dismissDialog();
																ToastUtil.show(
																		BindMobilePhoneActivity.this,
																		errorMsg);
															}

															@Override
															public void check(
																	String data) {
															}
														});

									} else {
										dismissDialog();
										ToastUtil.show(
												BindMobilePhoneActivity.this,
												info);
									}
								}

								@Override
								public void fail(String errorMsg) {
									// 网络请求错误
									dismissDialog();
								}

								@Override
								public void check(String data) {
									PageRouter.startActivityToLoginOrBindPhone(BindMobilePhoneActivity.this, data);
								}
							});
				} else {
					// 手机号码不正确
					ToastUtil.show(this, "请输入正确的手机号");
				}
			}
			break;
		case R.id.rl_select_phone:// 选择地区号
			// Opens the area-code picker for a result under request code 8888, which
			// onActivityResult matches.
			ActivityUtil.startActivityForResultSlideInRight(this, SortCityActivity.class, 8888);
			break;
		}
	}

	/**
	 * Created on the main thread, so it shares a queue with countdownTask; message 0 refreshes the
	 * button label.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The label reads the counter after countdownTask has already decremented it, so
				// the first tick shows 59; when the task runs at 0 it posts one more message,
				// leaves -1, and this branch stops the timer and restores the button.
				if (countdownSeconds <= 0) {
					countdownHandler.removeCallbacks(countdownTask);// 停止计时器
					getCodeButton.setText("重新获取");
					getCodeButton.setClickable(true);
				} else {
					getCodeButton.setText(countdownSeconds + "秒后重新获取");
				}
				break;
			default:
				break;
			}
		}

	};

	// 计时器
	private Runnable countdownTask = new Runnable() {
		// Reschedules itself every 1000 ms while the counter is at least 0, asking the handler to
		// redraw, then decrements; starting from 60 that gives 61 runs before it stops
		// rescheduling.
		public void run() {
			if (countdownSeconds >= 0) {
				countdownHandler.postDelayed(this, 1000);
				countdownHandler.sendEmptyMessage(0);
			}
			countdownSeconds--;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 避免计时器泄露
		countdownHandler.removeCallbacks(countdownTask);
	}

}
