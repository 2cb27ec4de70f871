/*
 * Lets the user set a new password for the phone number passed in the "resetPhone" extra, entering
 * it twice before submitting. The annotated view fields are filled by
 * UserResetPasswordActivity_ViewBinding, and initViews reads them, so binding must be done before
 * initViews runs. Text watchers on both fields recolour the finish button. onViewClicked toggles
 * masking on either field, or validates the pair and calls changePwdByPhone. On success a
 * PasswordModel event is posted and the screen closes.
 */
package com.valrato.cc.activity.account;

import android.content.Context;
import android.os.Bundle;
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
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.PasswordModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPasswordActivity extends BaseActivity {

    @BindView(R.id.tv_app_title)
    TextView tvAppTitle;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_password_visible)
    ImageView ivPasswordVisible;
    @BindView(R.id.et_password_again)
    EditText etPasswordAgain;
    @BindView(R.id.iv_password_again_visible)
    ImageView ivPasswordAgainVisible;
    @BindView(R.id.tv_password_finish)
    TextView tvPasswordFinish;

    /**
     * Read once in initViews and passed unchanged to changePwdByPhone; it is null if the starting
     * intent lacks the extra.
     */
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        phone = getIntent().getStringExtra("resetPhone");
        KLog.d(phone);
        // Looks the title view up again by id, replacing the bound reference with the view found
        // in the current content.
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppTitle.setText("设置密码");
        // Runs focusPasswordInput 500 ms later through the field's message queue rather than
        // during onCreate.
        etPassword.postDelayed(() -> focusPasswordInput(), 500);
        // Both fields start masked with the combined class-plus-variation value. The toggle in
        // onViewClicked treats any value other than the bare variation flag as hidden, so this
        // counts as the hidden state.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour only signals that both trimmed fields are non-empty, so text such as
                // "   " keeps it grey. Clicks are not blocked, and the finish handler repeats the
                // checks itself.
                if (TextUtils.isEmpty(etPasswordAgain.getText().toString().trim()) ||
                        TextUtils.isEmpty(s.toString().trim())) {
                    tvPasswordFinish.setBackgroundResource(R.drawable.login_btn_bg_grey);
                } else {
                    tvPasswordFinish.setBackgroundResource(R.drawable.login_btn_bg_blue);
                }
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
                // Mirrors the first watcher with the roles swapped: here s is the confirm field
                // and the other field is the first password.
                if (TextUtils.isEmpty(etPassword.getText().toString().trim()) ||
                        TextUtils.isEmpty(s.toString().trim())) {
                    tvPasswordFinish.setBackgroundResource(R.drawable.login_btn_bg_grey);
                } else {
                    tvPasswordFinish.setBackgroundResource(R.drawable.login_btn_bg_blue);
                }
            }
        });

    }

    private void focusPasswordInput() {
        showKeyboard(etPassword);
    }

    /**
     * Makes the field focusable in both modes before requesting focus, then asks the input method
     * service to show the keyboard. If the service is unavailable (null), focus is still moved but
     * no keyboard is shown.
     */
    private void showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    /**
     * One handler serves three ids; the generated binding forwards clicks from each of these views
     * here.
     */
    @OnClick({R.id.iv_password_visible, R.id.iv_password_again_visible,R.id.tv_password_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_password_visible:      // 密码可视
                // An empty field only shows a toast and leaves the masking and icon unchanged.
                if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                    ToastUtil.showCenter(this, "请输入密码");
                } else {
                    // the visible state uses the bare variation flag without the text class
                    if (etPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                        // Trace: the field starts with the combined value, so the first click
                        // takes the else branch and sets the bare flag with the visible icon. The
                        // next click sees the bare flag and restores the combined value.
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ivPasswordVisible.setImageResource(R.drawable.icon_password_not_visible);
                    } else {
                        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ivPasswordVisible.setImageResource(R.drawable.icon_password_visible);
                    }
                    // Changing the input type can move the cursor, so it is put back at the end.
                    // The trimmed length never exceeds the real length, so the position stays in
                    // range, but trailing spaces end up after the cursor.
                    etPassword.setSelection(etPassword.getText().toString().trim().length());
                }
                break;
            case R.id.iv_password_again_visible:    // 确认密码可视
                if (TextUtils.isEmpty(etPasswordAgain.getText().toString().trim())) {
                    ToastUtil.showCenter(this, "请确认密码");
                } else {
                    if (etPasswordAgain.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                        etPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ivPasswordAgainVisible.setImageResource(R.drawable.icon_password_not_visible);
                    } else {
                        etPasswordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ivPasswordAgainVisible.setImageResource(R.drawable.icon_password_visible);
                    }
                    etPasswordAgain.setSelection(etPasswordAgain.getText().toString().trim().length());
                }
                break;
            case R.id.tv_password_finish:   // 完成
                // Both values are trimmed before comparing, so "abc " and "abc" count as equal.
                // The trimmed confirm value is what gets sent.
                String password = etPassword.getText().toString().trim();
                String passwordAgain = etPasswordAgain.getText().toString().trim();
                // Checks run in order: empty first field, empty confirm field, then mismatch. Only
                // the first failing check shows its toast.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showCenter(this, "请输入密码");
                } else if (TextUtils.isEmpty(passwordAgain)) {
                    ToastUtil.showCenter(this, "请确认密码");
                } else if (!TextUtils.equals(password, passwordAgain)) {
                    ToastUtil.showCenter(this, "密码输入不一致");
                } else {
                    ApiClient.getInstance().changePwdByPhone(phone, passwordAgain, new ApiCallback() {
                        @Override
                        public void success(JSONObject data) {
                            KLog.d("changePwdByPhone", "success ----- " + data.toString());
                            try {
                                // The event is posted before "info" is read. If the response lacks
                                // "info", the JSONException is caught after the event has gone
                                // out, and neither the toast nor finish runs.
                                EventBusHelper.eventBusPost(new PasswordModel());
                                String success = data.getString("info");
                                ToastUtil.showCenter(UserResetPasswordActivity.this, success);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String code) {
                            KLog.d("changePwdByPhone", "fail ----- " + code);
                            // The failure value is shown as the toast text exactly as received.
                            ToastUtil.showCenter(UserResetPasswordActivity.this, code);
                        }

                        @Override
                        public void check(String code) {
                            // The check callback hands its code to PageRouter, which chooses
                            // between the login and bind-phone flows.
                            PageRouter.startActivityToLoginOrBindPhone(UserResetPasswordActivity.this, code);
                        }
                    });
                }
                break;
        }
    }
}
