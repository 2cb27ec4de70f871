/*
 * Drives the reset or set-password screen. The phone number, a verification code requested by SMS
 * or voice call, and a new password are sent together through ApiClient.setPassword, along with a
 * dial code picked on a city list screen. The "from" extra selects the mode. In mode 1, reached
 * from AccountManagerActivity, the number is checked with checkMobilePhone before an SMS is sent;
 * in mode 0 the SMS is requested at once. A successful SMS request starts a once-a-second
 * countdown, which runs countdownTask on a weakly-referencing Handler that redraws the resend
 * button; voice requests are limited by a 60-second timestamp instead. Text watchers keep the
 * submit button grey and unclickable until the checked fields are filled.
 */
package com.valrato.cc.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回/设置密码
 *
 */
public class UserForgetPwdActivity extends BaseActivity {
    @BindView(R.id.tv_phone_no)
    TextView tvPhoneNo;
    @BindView(R.id.iv_password_arrow)
    ImageView ivPasswordArrow;
    @BindView(R.id.et_register_phone)
    EditText etPasswordPhone;
    @BindView(R.id.et_register_captchas)
    EditText etPasswordCaptchas;
    @BindView(R.id.tv_register_voice)
    TextView tvPasswordVoice;
    @BindView(R.id.tv_register_captchas)
    TextView tvPasswordCaptchas;
    @BindView(R.id.et_password_again)
    EditText etPasswordAgain;
    @BindView(R.id.iv_password_again_visible)
    ImageView ivPasswordAgainVisible;
    @BindView(R.id.tv_user_register_login)
    TextView tvPasswordNext;
    @BindView(R.id.tv_app_title)
    TextView tvAppTitle;
    @BindView(R.id.tv_password_tip)
    TextView tvPasswordTip;
    /**
     * Time in milliseconds of the last voice request that returned status 0. It starts at 0, so
     * the first voice request is never blocked.
     */
    private long lastVoiceTime;
    /**
     * Dial code without the "+". It is sent with every code request and with the password
     * submission, and is replaced by the value chosen on the city list.
     */
    private String countryCode = "86";
    /**
     * Set to 1 when opened from AccountManagerActivity, otherwise 0. It selects the SMS request
     * path and is also passed to checkMobilePhone.
     */
    private int mode = 0;
    /**
     * Seconds left before the SMS button is re-enabled. Each successful send resets it to 60, and
     * countdownTask decrements it.
     */
    private int countdownSeconds = 60;

    /**
     * Keeps only a weak reference to the activity, so queued countdown messages do not hold it in
     * memory. A message arriving after the activity is gone is ignored.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<UserForgetPwdActivity> activityRef;

        private CountdownHandler(UserForgetPwdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserForgetPwdActivity activity = this.activityRef.get();
            if (activity != null) {
                if (msg.what == 0) {
                    // countdownTask decrements after queuing the message, so this reads the
                    // already lowered value. Starting at 60, the first message shows 59, and the
                    // message sent as the count goes from 1 to 0 re-enables the button.
                    if (activity.countdownSeconds <= 0) {
                        // Removes the tick already posted one second ahead, so the countdown stops
                        // here.
                        this.removeCallbacks(activity.countdownTask);
                        activity.tvPasswordCaptchas.setTextColor(ContextCompat.getColor(activity, R.color.blue1_new_cece));
                        activity.tvPasswordCaptchas.setText("重新获取");
                        activity.tvPasswordCaptchas.setClickable(true);
                    } else {
                        activity.tvPasswordCaptchas.setTextColor(ContextCompat.getColor(activity, R.color.cece_cacaca));
                        activity.tvPasswordCaptchas.setText(TextUtils.concat(String.valueOf(activity.countdownSeconds), "s后重新获取"));
                    }
                }

            }
        }
    }

    /**
     * Built during field initialisation, so the implicit Handler() constructor binds it to the
     * Looper of the thread creating the activity. It carries the countdown ticks and the delayed
     * keyboard popup, and onDestroy clears both.
     */
    private CountdownHandler handler = new CountdownHandler(this);

    /**
     * Each run reposts itself one second later and queues a redraw message before lowering the
     * count. The loop therefore continues until the handler sees zero and removes the pending run.
     * Example: starting from 60, the button shows 59, 58 … 1, then resets to "重新获取" about 60
     * seconds after the send.
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds >= 0) {
                handler.postDelayed(this, 1000L);
                handler.sendEmptyMessage(0);
            }
            countdownSeconds--;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews reads the @BindView fields right after super.onCreate, so they must already be
        // bound by then. This class does not set the layout itself; it only returns it from
        // getLayoutId.
        initViews();
    }

    private void initViews() {

        // Only the exact string "AccountManagerActivity" selects mode 1; a missing or different
        // extra falls back to mode 0.
        String mForm = getIntent().getStringExtra("from");
        if (TextUtils.equals("AccountManagerActivity", mForm)) {//设置修改密码
            tvAppTitle.setText("设置/修改密码");
            tvPasswordTip.setText("使用注册时的手机号设置");
            mode = 1;
        } else {//忘记密码
            tvAppTitle.setText("找回密码");
            tvPasswordTip.setText("使用注册时的手机号找回");
            mode = 0;
        }

        // The visibility toggle compares against this bare variation value, so the toggle's first
        // tap switches to the combined TYPE_CLASS_TEXT form.
        etPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); //默认密码可见

        // The 500 ms delay is posted on the same handler, so onDestroy also cancels the popup if
        // the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusAndShowKeyboard(etPasswordPhone); // 延时0.5S弹出键盘
            }
        }, 500L);

        // Each of the three watchers passes the edited text to updateNextButton.
        etPasswordPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton(s);
            }
        });

        etPasswordCaptchas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton(s);
            }
        });

        etPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton(s);
            }
        });


    }

    /**
     * Checks the trimmed phone field, the trimmed password field and the trimmed text s of the
     * field whose watcher fired. If any of them is empty the button turns grey and unclickable;
     * otherwise it turns blue and clickable.
     */
    private void updateNextButton(Editable s) {
        if (TextUtils.isEmpty(etPasswordPhone.getText().toString().trim()) ||
                TextUtils.isEmpty(etPasswordAgain.getText().toString().trim()) ||
                TextUtils.isEmpty(s.toString().trim())) {
            tvPasswordNext.setBackgroundResource(R.drawable.login_btn_bg_grey);
            tvPasswordNext.setClickable(false);
        } else {
            tvPasswordNext.setBackgroundResource(R.drawable.login_btn_bg_blue);
            tvPasswordNext.setClickable(true);
        }
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, because requestFocus does
     * nothing on a view that cannot take focus. It then asks the input method to show; if the
     * service lookup returns null, no keyboard is shown.
     */
    private void focusAndShowKeyboard(EditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8888 is the request code used when opening SortCityActivity from the region views, and
        // 8889 is the result code that carries the chosen dial code in "phoneNo". Any other result
        // leaves countryCode unchanged.
        if (requestCode == 8888 && resultCode == 8889) {// 返回城市
            KLog.d("onActivityResult", data.getStringExtra("phoneNo"));
            tvPhoneNo.setText(TextUtils.concat("+", data.getStringExtra("phoneNo")));
            countryCode = data.getStringExtra("phoneNo");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes pending countdown ticks, redraw messages and the delayed keyboard popup, so
            // none of them run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_foget_psw;
    }

    @OnClick({R.id.tv_phone_no, R.id.tv_register_captchas, R.id.tv_register_voice
            , R.id.tv_user_register_login, R.id.iv_password_again_visible, R.id.iv_password_arrow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The arrow and the dial-code text both open the region list.
            case R.id.iv_password_arrow:
            case R.id.tv_phone_no://选择地区
                ActivityUtil.startActivityForResultSlideInRight(UserForgetPwdActivity.this, SortCityActivity.class, 8888);
                break;

            case R.id.tv_register_captchas: // 验证码一
                String phone = etPasswordPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showCenter(this, "请先输入手机号");
                    return;
                }


                // An empty field is rejected first with its own message. A non-empty number that
                // DensityUtil.isMobile rejects gets a different message, and no request or loading
                // dialog follows.
                if (DensityUtil.isMobile(phone)) {// 是手机号

                    showDialog(); // 菊花

                    // In mode 1 the SMS is requested only after checkMobilePhone returns state
                    // "success"; any other state shows the returned info and stops there. A failed
                    // check only hides the loading dialog and shows no message.
                    if (mode == 1) {//设置修改密码
                        //先校验手机号，校验通过后才发送验证码
                        ApiClient.getInstance().checkMobilePhone(phone, mode, new ApiCallback() {
                            @Override
                            public void success(JSONObject data) {
                                KLog.d("checkMobilePhone", "success ----- " + data.toString());
                                try {
                                    String state = data.getString("state");
                                    String info = data.getString("info");
                                    if (state.equals("success")) {//成功可以发送验证码
                                        ApiClient.getInstance().getVerificationCode(countryCode, phone, "msg", new ApiCallback() {
                                            @Override
                                            public void success(JSONObject object) {
                                                dismissDialog();
                                                if (object.optInt("status") == 0) { // 发送成功
                                                    dismissDialog();
                                                    // The SMS button stays unclickable until the
                                                    // countdown handler re-enables it at zero.
                                                    tvPasswordCaptchas.setClickable(false);
                                                    // 验证码已发送
                                                    ToastUtil.showCenter(UserForgetPwdActivity.this, "验证码已发送");
                                                    countdownSeconds = 60;
                                                    handler.post(countdownTask);
                                                } else {
                                                    // 发送失败
                                                    ToastUtil.showCenter(UserForgetPwdActivity.this, object.optString("message"));
                                                }
                                            }

                                            @Override
                                            public void fail(String error) {
                                                dismissDialog();
                                                ToastUtil.showCenter(UserForgetPwdActivity.this, error);
                                            }

                                            @Override
                                            public void check(String from) {
                                            }
                                        });
                                    } else { //提示不能发送验证码到该手机号
                                        dismissDialog();
                                        ToastUtil.showCenter(UserForgetPwdActivity.this, info);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(String error) {
                                dismissDialog();
                            }

                            @Override
                            public void check(String from) {
                            }
                        });

                    } else {//找回密码
                        // Mode 0 requests the SMS directly and handles success the same way as the
                        // mode 1 path.
                        ApiClient.getInstance().getVerificationCode(countryCode, phone, "msg", new ApiCallback() {
                            @Override
                            public void success(JSONObject object) {
                                dismissDialog();
                                if (object.optInt("status") == 0) { // 发送成功
                                    dismissDialog();
                                    tvPasswordCaptchas.setClickable(false);
                                    // 验证码已发送
                                    ToastUtil.showCenter(UserForgetPwdActivity.this, "验证码已发送");
                                    countdownSeconds = 60;
                                    handler.post(countdownTask);
                                } else {
                                    // 发送失败
                                    ToastUtil.showCenter(UserForgetPwdActivity.this, object.optString("message"));
                                }
                            }

                            @Override
                            public void fail(String error) {
                                dismissDialog();
                                ToastUtil.showCenter(UserForgetPwdActivity.this, error);
                            }

                            @Override
                            public void check(String from) {
                            }
                        });

                    }
                } else {
                    // 请输入正确的手机号
                    ToastUtil.showCenter(this, "请输入正确的手机号");
                }
                break;

            case R.id.tv_register_voice: // 验证码二
                String voicePhone = etPasswordPhone.getText().toString().trim();
                if (TextUtils.isEmpty(voicePhone)) {
                    ToastUtil.showCenter(this, "请先输入手机号");
                    return;
                }

                // Voice calls are gated by time rather than by the countdown. A request is allowed
                // only when more than 60000 ms have passed since the last successful one, and this
                // gate is checked before the number is validated.
                if (lastVoiceTime + 60000L < System.currentTimeMillis()) {
                    showDialog();  // 菊花

                    if (DensityUtil.isMobile(voicePhone)) {// 是手机号
                        ApiClient.getInstance().getVerificationCode(countryCode, voicePhone, "voice", new ApiCallback() {
                            @Override
                            public void success(JSONObject data) {
                                KLog.d("getVerificationCode", "success ----- " + data.toString());
                                dismissDialog();
                                // Only status 0 moves the gate forward, so a refused or failed
                                // call can be retried at once. The server's message is shown in
                                // both cases.
                                if (data.optInt("status") == 0) {
                                    lastVoiceTime = System.currentTimeMillis();
                                    // 验证码 发送成功
                                    ToastUtil.showCenter(UserForgetPwdActivity.this, data.optString("message"));
                                } else {
                                    // 发送失败
                                    ToastUtil.showCenter(UserForgetPwdActivity.this, data.optString("message"));
                                }
                            }

                            @Override
                            public void fail(String error) {
                                dismissDialog();

                                ToastUtil.showCenter(UserForgetPwdActivity.this, error);
                            }

                            @Override
                            public void check(String from) {
                            }
                        });
                    } else {
                        // 请输入正确的手机号码
                        ToastUtil.showCenter(this, "请输入正确的手机号码");
                        // The loading dialog was shown before the number check, so this branch has
                        // to hide it again.
                        dismissDialog();
                    }
                } else {
                    // 60秒后才能再次拨打
                    ToastUtil.showCenter(this, "60秒后才能再次拨打");
                }
                break;

            case R.id.tv_user_register_login://设置
                String phoneNo = etPasswordPhone.getText().toString().trim();
                String code = etPasswordCaptchas.getText().toString().trim();
                // All three values are trimmed, so spaces at either end of the password are
                // dropped before sending.
                String uPsw = etPasswordAgain.getText().toString().trim();
                // Nothing is validated here, and no loading dialog is shown. The server's message
                // is shown, and the screen closes only when the returned status is 0.
                ApiClient.getInstance().setPassword(phoneNo, code, countryCode, uPsw, new ApiCallback() {
                    @Override
                    public void success(JSONObject data) {
                        KLog.d("setPassword", "success ----- " + data.toString());
                        ToastUtil.showCenter(UserForgetPwdActivity.this, data.optString("message"));
                        // Status 0 closes the screen; any other status leaves the entered values
                        // in place for another try.
                        if (data.optInt("status") == 0) {
                            finish();
                        }
                    }

                    @Override
                    public void fail(String error) {
                        KLog.d("setPassword", "fail ----- " + error);
                        ToastUtil.showCenter(UserForgetPwdActivity.this, error);
                    }

                    @Override
                    public void check(String from) {
                    }
                });
                break;
            case R.id.iv_password_again_visible://显示隐藏密码
                // While the password field is empty, the toggle only asks for a password.
                if (!TextUtils.isEmpty(etPasswordAgain.getText().toString().trim())) {
                    // Compares the exact input type, flipping between the bare password variation
                    // set in initViews and that variation combined with TYPE_CLASS_TEXT. The eye
                    // icon is swapped to match.
                    if (etPasswordAgain.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                        etPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //设置密码不可见
                        ivPasswordAgainVisible.setImageResource(R.drawable.icon_password_not_visible);
                    } else {
                        etPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); //设置密码可见
                        ivPasswordAgainVisible.setImageResource(R.drawable.icon_password_visible);
                    }
                    // After the type change, the cursor is placed at the length of the trimmed
                    // text.
                    etPasswordAgain.setSelection(etPasswordAgain.getText().toString().trim().length());
                } else {
                    ToastUtil.showCenter(this, "请输入密码");
                }
                break;
            default:
                break;
        }
    }
}
