/*
 * Provides the name-and-password login form. The button background turns blue only while both
 * trimmed fields are non-empty, and a tap validates the fields and calls ApiClient.log. Views are
 * bound in onCreateView through UserPasswordLoginFragment_ViewBinding and released in
 * onDestroyView. The login and find-password buttons are disabled while their action runs and
 * re-enabled in the callbacks or in onResume. On success the account data and analytics login ID
 * are refreshed, flags are set and MainActivity is opened.
 */
package com.valrato.cc.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class UserPasswordLoginFragment extends BaseFragment {

    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_user_password)
    EditText etUserPassword;
    @BindView(R.id.tv_find_password)
    TextView tvFindPassword;
    @BindView(R.id.tv_user_password_login)
    TextView tvUserPasswordLogin;
    Unbinder viewUnbinder;

    /**
     * The lazy flag is stored in BaseFragment's lazyLoad field before the fragment is returned.
     */
    public static UserPasswordLoginFragment getInstance(boolean lazy) {
        UserPasswordLoginFragment mFragment = new UserPasswordLoginFragment();
        mFragment.lazyLoad = lazy;
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_password_login, container, false);
        // The Unbinder returned here is kept so onDestroyView can clear the bound fields and click
        // listeners.
        viewUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initView(View view) {
        focusAndShowKeyboard(etUserName);
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Both watchers apply the same rule from opposite sides. For example, name "  a " with
            // password "   " stays grey because the trimmed password is empty. This only changes
            // the background; onViewClicked still validates the fields itself.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(etUserPassword.getText().toString().trim()) || TextUtils.isEmpty(s.toString().trim())) {
                    tvUserPasswordLogin.setBackgroundResource(R.drawable.login_btn_bg_grey);
                } else {
                    tvUserPasswordLogin.setBackgroundResource(R.drawable.login_btn_bg_blue);
                }
            }
        });
        etUserPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(etUserName.getText().toString().trim()) || TextUtils.isEmpty(s.toString().trim())) {
                    tvUserPasswordLogin.setBackgroundResource(R.drawable.login_btn_bg_grey);
                } else {
                    tvUserPasswordLogin.setBackgroundResource(R.drawable.login_btn_bg_blue);
                }
            }
        });

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null; this fragment's view comes from onCreateView instead.
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (tvFindPassword != null) {
            // Re-enables the find-password link, which onViewClicked disables to stop a second tap
            // opening the page twice. The null check covers onResume running when no view is
            // bound.
            tvFindPassword.setClickable(true);
        }
    }

    /**
     * 请求焦点并显示软键盘
     */
    private void focusAndShowKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewUnbinder.unbind();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @OnClick({R.id.tv_find_password, R.id.tv_user_password_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_find_password:
                // Stays disabled until onResume runs again after the forgot-password page is left.
                tvFindPassword.setClickable(false);
                Intent intent = new Intent(activity, UserForgetPwdActivity.class);
                intent.putExtra("from", "UserLoginNewActivity");
                ActivityUtil.startActivitySlideInRight(activity, intent);
                break;
            case R.id.tv_user_password_login:
                // Both values are trimmed, so a password with leading or trailing spaces is sent
                // without them.
                String userName = etUserName.getText().toString().trim();
                String userPwd = etUserPassword.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showCenter(activity, "请提供昵称或邮件地址");
                    return;
                } else if (TextUtils.isEmpty(userPwd)) {
                    ToastUtil.showCenter(activity, "请填写密码");
                    return;
                } else {
                    // The button stays disabled and the dialog stays shown until one of the three
                    // callbacks below runs. Each callback restores both.
                    tvUserPasswordLogin.setClickable(false);
                    activity.showDialog();
                    Intent intentLogout = new Intent();
                    // A "logoutSuccess" broadcast is sent before the login request is made.
                    intentLogout.setAction("logoutSuccess");
                    activity.sendBroadcast(intentLogout);
                    ApiClient.getInstance().log(userName, userPwd, new ApiCallback() {
                        @Override
                        public void success(final JSONObject data) {
                            //解析数据接口返回的用户信息
                            KLog.d("UserLoginNewActivity", "log success ----- ");
                            //邮箱登录,点击登陆
                            EventTracker.getInstance(activity).addUserEvent("click_login_success");
                            // PASSWORD_LOGIN_SUCCESS is posted before the account data is
                            // refreshed from the response.
                            EventBusHelper.eventBusPost(EventBusHelper.PASSWORD_LOGIN_SUCCESS);
                            ApiClient.getInstance().refereshAccountData(data);
                            //设置神策的登录ID
                            SensorsDataAPI.sharedInstance().login(PrefsUtil.getUserId());
                            PrefsUtil.setvar("get_astro_config_from_internet", "true");
                            PrefsUtil.setvar("doc_refresh", "true");
                            // The null check is needed because unbind sets this field to null once
                            // the view is destroyed, and the callback can arrive after that.
                            if (tvUserPasswordLogin != null) tvUserPasswordLogin.setClickable(true);
                            activity.dismissDialog();
                            activity.startActivity(new Intent(activity, MainActivity.class));
                        }

                        @Override
                        public void check(String msg) {
                            PageRouter.startActivityToLoginOrBindPhone(activity,msg);
                            if (tvUserPasswordLogin != null) tvUserPasswordLogin.setClickable(true);
                            activity.dismissDialog();
                        }

                        @Override
                        public void fail(String msg) {
                            EventTracker.getInstance(activity).addUserEvent("click_login_fail");
                            ToastUtil.showCenter(activity, msg);
                            if (tvUserPasswordLogin != null) tvUserPasswordLogin.setClickable(true);
                            activity.dismissDialog();
                        }
                    });
                    // Hides the keyboard right after the request is sent, without waiting for its
                    // result.
                    activity.hideSoftKeyboard(view);
                }
                break;
        }
    }
}
