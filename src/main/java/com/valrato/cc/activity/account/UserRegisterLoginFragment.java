package com.valrato.cc.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Login screen that signs the user in with a phone number and an SMS or voice verification code.
 * The same "status" of 0 in a reply means success for both sending a code and logging in.
 */
public class UserRegisterLoginFragment extends BaseFragment {

	Unbinder	viewUnbinder;
	@BindView(R.id.tv_user_register_login)
	TextView	tvUserRegisterLogin;
	@BindView(R.id.tv_phone_no)
	TextView	tvPhoneNo;
	@BindView(R.id.imageView9)
	ImageView	ivPhoneNo;
	@BindView(R.id.et_register_phone)
	EditText	etRegisterPhone;
	@BindView(R.id.et_register_captchas)
	EditText	etRegisterCaptchas;
	@BindView(R.id.tv_register_captchas)
	TextView	tvRegisterCaptchas;

	private String				phoneNumber;
	@BindView(R.id.tv_register_voice)
	TextView	tvRegisterVoice;
	/**
	 * Time of the last voice code request that succeeded; zero lets the first request through at
	 * once.
	 */
	private long lastVoiceTime = 0;
	/**
	 * Seconds left before an SMS code can be requested again. The countdown task decrements it,
	 * and a successful send resets it to 60.
	 */
	private int  countdown     = 60;
	/**
	 * Dialling prefix sent with every request. It starts as "86" and is replaced by the value
	 * returned from SortCityActivity.
	 */
	private String countryCode = "86";

	/**
	 * Updates the resend button on the main thread. It holds the fragment only weakly, so a queued
	 * message does not keep a closed screen alive.
	 */
	private static class CountdownHandler extends Handler {
		private WeakReference<UserRegisterLoginFragment> fragmentRef;

		private CountdownHandler(UserRegisterLoginFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		/**
		 * Subclasses must implement this to receive messages.
		 *
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, the message is dropped.
			UserRegisterLoginFragment userRegisterLoginFragment = fragmentRef.get();
			if (userRegisterLoginFragment == null) {
				return;
			}
			// Message 0 is the only kind sent, once per countdown tick.
			if (msg.what == 0) {
				if (userRegisterLoginFragment.countdown <= 0) {
					// Once the count reaches zero, the pending tick is removed and the button
					// turns clickable again, labelled for resending.
					removeCallbacks(userRegisterLoginFragment.countdownTask);
					userRegisterLoginFragment.tvRegisterCaptchas.setTextColor(ContextCompat.getColor(
							userRegisterLoginFragment.activity, R.color.blue1_new_cece));
					userRegisterLoginFragment.tvRegisterCaptchas.setText("重新获取");
					userRegisterLoginFragment.tvRegisterCaptchas.setClickable(true);
				} else {
					userRegisterLoginFragment.tvRegisterCaptchas.setTextColor(ContextCompat.getColor(
							userRegisterLoginFragment.activity, R.color.cece_cacaca));
					userRegisterLoginFragment.tvRegisterCaptchas.setText(TextUtils.concat(
							String.valueOf(userRegisterLoginFragment.countdown), "s后重新获取"));
				}
			}
		}
	}

	/**
	 * This handler runs the focus, keyboard and countdown posts, so clearing it in onDestroyView
	 * cancels all of them.
	 */
	private CountdownHandler handler = new CountdownHandler(this);

	/**
	 * Each tick reschedules itself one second later and then repaints the button. Starting from
	 * 60, ticks show 60 down to 1. At 0 the handler restores the button, and the check then fails
	 * at -1, so the chain stops.
	 */
	private final Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdown >= 0) {
				handler.postDelayed(this, 1000);
				handler.sendEmptyMessage(0);
			}
			// This decrement runs even after the chain stops, so countdown can end below zero.
			countdown--;
		}
	};

	public UserRegisterLoginFragment() {
	}

	/**
	 * Creates the fragment and sets lazyLoad directly on the new instance.
	 */
	public static UserRegisterLoginFragment getInstance(boolean isLazyLoad) {
		UserRegisterLoginFragment fragment = new UserRegisterLoginFragment();
		fragment.lazyLoad = isLazyLoad;
		return fragment;
	}

	/**
	 * The view is built in onCreateView instead, so this hook returns null.
	 */
	@Override protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * The inflated view is bound here, and the unbinder is kept so the bindings can be released in
	 * onDestroyView.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_register_login, container, false);
		viewUnbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override protected void initData() {

	}

	@Override protected void initView(View view) {
		// Focus is requested after one second, while the keyboard is shown after half a second.
		// showKeyboard requests focus itself too, so the later call only focuses again.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				etRegisterPhone.requestFocus();
			}
		},1000);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(etRegisterPhone);
			}
		}, 500);

		etRegisterPhone.addTextChangedListener(new TextWatcher() {
			/**
			 * This method is called to notify you that, somewhere within
			 * <code>s</code>, the text has been changed.
			 * It is legitimate to make further changes to <code>s</code> from
			 * this callback, but be careful not to get yourself into an infinite
			 * loop, because any changes you make will cause this method to be
			 * called again recursively.
			 * (You are not told where the change took place because other
			 * afterTextChanged() methods may already have made other changes
			 * and invalidated the offsets.  But if you need to know here,
			 * you can use {@link Spanned#setSpan} in {@link #onTextChanged}
			 * to mark your place and then look up from here where the span
			 * ended up.
			 *
			 * @param s
			 */
			@Override public void afterTextChanged(Editable s) {
				// Both watchers repeat the same rule: the login button shows blue only when
				// neither field is blank after trimming. The button stays clickable either way,
				// and the click handler checks the fields again.
				if (TextUtils.isEmpty(etRegisterCaptchas.getText().toString().trim())
						|| TextUtils.isEmpty(s.toString().trim())) {
					tvUserRegisterLogin.setBackgroundResource(R.drawable.login_btn_bg_grey);
				} else {
					tvUserRegisterLogin.setBackgroundResource(R.drawable.login_btn_bg_blue);
				}

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * are about to be replaced by new text with length <code>after</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param count
			 * @param after
			 */
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * have just replaced old text that had length <code>before</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param before
			 * @param count
			 */
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		etRegisterCaptchas.addTextChangedListener(new TextWatcher() {
			/**
			 * This method is called to notify you that, somewhere within
			 * <code>s</code>, the text has been changed.
			 * It is legitimate to make further changes to <code>s</code> from
			 * this callback, but be careful not to get yourself into an infinite
			 * loop, because any changes you make will cause this method to be
			 * called again recursively.
			 * (You are not told where the change took place because other
			 * afterTextChanged() methods may already have made other changes
			 * and invalidated the offsets.  But if you need to know here,
			 * you can use {@link Spanned#setSpan} in {@link #onTextChanged}
			 * to mark your place and then look up from here where the span
			 * ended up.
			 *
			 * @param s
			 */
			@Override public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(etRegisterPhone.getText().toString().trim())
						|| TextUtils.isEmpty(s.toString().trim())) {
					tvUserRegisterLogin.setBackgroundResource(R.drawable.login_btn_bg_grey);
				} else {
					tvUserRegisterLogin.setBackgroundResource(R.drawable.login_btn_bg_blue);
				}

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * are about to be replaced by new text with length <code>after</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param count
			 * @param after
			 */
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * have just replaced old text that had length <code>before</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param before
			 * @param count
			 */
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}


	/**
	 * Makes the field focusable in touch mode before requesting focus, because without that focus
	 * can fail and the soft keyboard will not open.
	 */
	private void showKeyboard(EditText editText) {
		//设置可获得焦点
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		//请求获得焦点
		editText.requestFocus();
		//调用系统输入法
		InputMethodManager inputManager = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.showSoftInput(editText, 0);
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// The bound views become null after this, so any post still queued must not run. The
		// handler is cleared right after.
		viewUnbinder.unbind();
		if (handler != null) {
			/**
			 * 消息现在立即从队列中删除，并且预计不再被传递。将不再通过调用回收消息在Android的消息池 {@link Message#recycle }。
			 * 但是，传递任何未删除的Messages即将进行或已经被分派给目标Handler，用空来电 {@link Message#recycle }，这是他们在进行处理之前入队。
			 * 该Handler不应该在这个通话之后使用。
			 */
			handler.removeCallbacksAndMessages(null);
		}
	}


	@OnClick({
			R.id.imageView9, R.id.tv_phone_no, R.id.tv_user_register_login, R.id.tv_register_voice,
			R.id.tv_register_captchas
	})
	public void onViewClicked(View view) {
		// The flag icon and the prefix text both open the country picker. Request code 8888 is
		// matched in onActivityResult.
		switch (view.getId()) {
			case R.id.imageView9:
			case R.id.tv_phone_no:
				startActivityForResult(new Intent(activity, SortCityActivity.class), 8888);
				break;
			case R.id.tv_user_register_login:
				final String verificationCode = etRegisterCaptchas.getText().toString().trim();
				if (TextUtils.isEmpty(verificationCode)
						|| TextUtils.isEmpty(etRegisterPhone.getText().toString().trim())) {
					ToastUtil.showCenter(activity, "请输入您的手机号及验证码");
				} else {
					// This check is always true here, since the outer branch already rejected an
					// empty code.
					if (!TextUtils.isEmpty(verificationCode)) {
						activity.showDialog();
						phoneNumber = etRegisterPhone.getText().toString().trim();
						ApiClient.getInstance().smartLogin(countryCode, phoneNumber, verificationCode, new ApiCallback() {
							@Override public void success(JSONObject result) {
								activity.dismissDialog();
								KLog.d("setVerificationCode", "success ----- " + result.toString());
								// On success the account data is stored, the refresh flags are set
								// in prefs, analytics is tied to the user id, and the main screen
								// opens.
								if (result.optInt("status") == 0) {

									EventTracker.getInstance(activity).addUserEvent("click_login_success");
									EventBusHelper.eventBusPost(EventBusHelper.EVENT_LOGIN_SUCCESS);
									ApiClient.getInstance().refereshAccountData(result);
									PrefsUtil.setvar("get_astro_config_from_internet", "true");
									PrefsUtil.setvar("doc_refresh", "true");
									SensorsDataAPI.sharedInstance().login(PrefsUtil.getUserId());
									ActivityUtil.startActivitySlideInRight(activity, MainActivity.class);
								} else {
									ToastUtil.showCenter(activity, result.optString("message"));
								}
							}

							@Override public void fail(String msg) {
								activity.dismissDialog();
								ToastUtil.showCenter(activity, msg);
							}

							@Override public void check(String ciphertext) {

							}
						});
					} else {
						ToastUtil.showCenter(activity, "验证码不能为空");
					}
				}
				break;
			case R.id.tv_register_captchas:
				// 发送验证码至手机
				phoneNumber = etRegisterPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					ToastUtil.showCenter(activity, "请先输入手机号");
				} else {
					activity.showDialog();
					ApiClient.getInstance().getVerificationCode(countryCode, phoneNumber, "msg", new ApiCallback() {
						@Override public void success(JSONObject result) {
							KLog.d("getVerificationCode", "success ----- " + result.toString());
							activity.dismissDialog();
							// The button is disabled and the countdown starts only after the
							// server accepts the SMS request. A failure leaves the button
							// clickable.
							if (result.optInt("status") == 0 && tvRegisterCaptchas != null) {
								tvRegisterCaptchas.setClickable(false);
								ToastUtil.showCenter(activity, result.optString("message"));
								countdown = 60;
								handler.post(countdownTask);
							} else {
								ToastUtil.showCenter(activity, result.optString("message"));
							}
						}

						@Override public void fail(String msg) {
							activity.dismissDialog();
							ToastUtil.showCenter(activity, msg);
						}

						@Override public void check(String ciphertext) {

						}
					});
				}
				break;
			case R.id.tv_register_voice:
				// 发送验证码至手机
				phoneNumber = etRegisterPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					ToastUtil.showCenter(activity, "请先输入手机号");
				} else if (lastVoiceTime + 60 * 1000 < System.currentTimeMillis()) {
					activity.showDialog();
					// The dialog is shown before this check, so the invalid-number branch must
					// dismiss it itself.
					if (DensityUtil.isMobile(phoneNumber)) {
						ApiClient.getInstance().getVerificationCode(countryCode, phoneNumber, "voice", new ApiCallback() {
							@Override public void success(JSONObject result) {
								KLog.d("getVerificationCode", "success ----- " + result.toString());
								activity.dismissDialog();
								if (result.optInt("status") == 0) {
									lastVoiceTime = System.currentTimeMillis();
									ToastUtil.showCenter(activity, result.optString("message"));
								} else {
									ToastUtil.showCenter(activity, result.optString("message"));
								}
							}

							@Override public void fail(String msg) {
								activity.dismissDialog();
								ToastUtil.showCenter(activity, msg);
							}

							@Override public void check(String ciphertext) {

							}
						});
					} else {
						ToastUtil.showCenter(activity, "请输入正确的手机号码");
						activity.dismissDialog();
					}
				} else {
					ToastUtil.showCenter(activity, "60秒后才能再次拨打");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receive the result from a previous call to
	 * {@link #startActivityForResult(Intent, int)}.  This follows the
	 * related Activity API as described there in
	 * {@link Activity#onActivityResult(int, int, Intent)}.
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KLog.d("onActivityResult", requestCode + " ----- " + resultCode);
		// Only result code 8889 from the picker carries the "phoneNo" extra. Any other result
		// leaves the country code unchanged.
		if (requestCode == 8888 && resultCode == 8889) {
			KLog.d("onActivityResult", data.getStringExtra("phoneNo"));
			tvPhoneNo.setText(TextUtils.concat("+", data.getStringExtra("phoneNo")));
			countryCode = data.getStringExtra("phoneNo");
		}
	}

	@Override public void onResume() {
		super.onResume();
		// Dismisses any progress dialog still showing when the screen returns.
		activity.dismissDialog();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Removes any countdown tick still posted.
		handler.removeCallbacks(countdownTask);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
	}
}
