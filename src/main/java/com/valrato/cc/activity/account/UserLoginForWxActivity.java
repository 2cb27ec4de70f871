/*
 * Shows the agreement-gated login screen offering the WEIXIN platform login and a link to other
 * login options. onCreate subscribes the activity to EventBus, wires both buttons to onClick, and
 * turns the two bracketed titles in the agreement text into clickable links. A tap on the WEIXIN
 * button, once the checkbox is ticked and the package check passes, goes startWxLogin →
 * loginWithWxToken → server login → MainActivity. String events toggle whether the other-login
 * link is clickable. A LoginModel event closes the screen.
 */
package com.valrato.cc.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.LoginModel;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.push.PushTokenManager;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserLoginForWxActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView otherLoginText;
    private TextView wxLoginText;

    /**
     * The subscription made here is released in onDestroy, so the String and LoginModel
     * subscribers below only receive events between those two calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_wx);
        // Stores the current app version name under the "first_installation" preference key each
        // time this screen is created.
        PrefsUtil.setvar("first_installation", AppUtils.getAppVersionName(this));
        EventBusHelper.register(this);
        PushTokenManager.INSTANCE.deleteToken(currentActivity);
        initViews();
        bindListeners();
        ApiClient.getInstance().getToken("111", new ApiCallback() {
            @Override
            public void check(String msg) {
            }

            @Override
            public void success(JSONObject object) {
                Log.i("getToken", "token received");
            }

            @Override
            public void fail(String msr) {
            }
        });
        // The agreement text must contain at least one 《…》 pair, or setSpan gets a start of -1.
        // For example, in "同意《A》和《B》" the first span covers indices 2 to 5, including both
        // brackets because the end is endIndex + 1. The second span covers 6 to 9.
        String linkedStr = agreementText.getText().toString();
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(linkedStr);
        int startIndex = linkedStr.indexOf("《");
        int endIndex = linkedStr.indexOf("》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                PageRouter.go(UserLoginForWxActivity.this, ApiConfig.BASE_URL + "/p_engine/apph5/protocol/service.html?menu=none", "用户服务协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_59d4e2));
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex + 1, 0);
        // lastIndexOf finds the final bracket pair. If the text holds only one pair, this second
        // span covers the same range as the first.
        startIndex = linkedStr.lastIndexOf("《");
        endIndex = linkedStr.lastIndexOf("》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                PageRouter.go(UserLoginForWxActivity.this, ApiConfig.BASE_URL + "/p_engine/apph5/protocol/privacy.html?menu=none", "隐私条款");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_59d4e2));
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex + 1, 0);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod. Without this
        // line the two links would render but do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableString, TextView.BufferType.SPANNABLE);


        sensorsAnonymousId();
    }

    private void initViews() {
        otherLoginText = findViewById(R.id.tv_user_login_other);
        wxLoginText = findViewById(R.id.tv_user_login_wx);
        agreementCheckBox = findViewById(R.id.cb_user_login);
        agreementText = findViewById(R.id.tv_reg_user_agreement);
    }

    private void bindListeners() {
        otherLoginText.setOnClickListener(this);
        wxLoginText.setOnClickListener(this);
    }

    public void sensorsAnonymousId() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog left open by showDialog in onClick when the user comes back
        // to this screen.
        dismissDialog();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation when this activity closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Delivered on the main thread, so the setClickable calls below touch views safely.
     * WX_LOGIN_SUCCESS is also posted by loginWithWxToken, so this screen disables its own
     * other-login link after a successful login. Strings not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(String eventBusString) {
        EventBusHelper.whichRecive(this.getClass().toString());
        if (TextUtils.equals(EventBusHelper.WX_LOGIN_SUCCESS, eventBusString)) {
            otherLoginText.setClickable(false);
        } else if (TextUtils.equals(EventBusHelper.LOGIN_CLICK_ENABLE, eventBusString)) {
            otherLoginText.setClickable(true);
        } else if (TextUtils.equals(EventBusHelper.LOGIN_CLICK_DISABLE, eventBusString)) {
            otherLoginText.setClickable(false);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Both login buttons require the agreement checkbox to be ticked. If it is not, they only
        // show a centred toast and start nothing.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_user_login_other: {
                if (agreementCheckBox.isChecked()) {
                    ActivityUtil.startActivitySlideInRight(this, UserGuideActivity.class);
                } else {
                    ToastUtil.showCenter(UserLoginForWxActivity.this, "请先阅读并同意相关协议和政策");
                }
                break;
            }
            case R.id.tv_user_login_wx: {
                if (agreementCheckBox.isChecked()) {
                    // When the package check fails, the user is told and sent straight to
                    // UserGuideActivity, the same page as the other-login link.
                    if (isWeiXinAvailable(UserLoginForWxActivity.this)) {
                        showDialog();
                        startWxLogin();
                    } else {
                        ToastUtil.show(UserLoginForWxActivity.this, "请先安装微信或选择其它方式登录");
                        ActivityUtil.startActivitySlideInRight(this, UserGuideActivity.class);
                    }
                } else {
                    ToastUtil.showCenter(UserLoginForWxActivity.this, "请先阅读并同意相关协议和政策");
                }
                break;
            }
            // This id is never given this listener in bindListeners, so this case only runs if the
            // view is wired elsewhere.
            case R.id.tv_reg_user_agreement:
                PageRouter.go(this, UrlBuilder.AGREEMENT_URL + "?menu=none", "用户协议");
                break;
        }
    }

    /**
     * 判断微信是否安装
     *
     * @return true 已安装  false 未安装
     */
    public static boolean isWeiXinAvailable(Context context) {
        // Scans every installed package linearly for an exact name match. Returns false when the
        // package manager or the package list is null.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        if (packageManager == null) {
            return false;
        }
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); // 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 开始微信登录
     */
    private void startWxLogin() {
        // Records the "weixinlog" analytics event before requesting authorisation.
        MobclickAgent.onEvent(this, "weixinlog");
        PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.WEIXIN, new LoginListener() {
            @Override
            public void onComplete(SharePlatform platform, final Map<String, String> map) {
                dismissDialog();
                ToastUtil.show(UserLoginForWxActivity.this, "授权成功");
                PrefsUtil.setvar("doc_refresh", "true");
                // The server login is posted to the UI thread because loginWithWxToken's callbacks
                // update views and start activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        loginWithWxToken(map);
                    }
                });
            }


            @Override
            public void onError(SharePlatform platform, Throwable throwable) {
                // On error or cancel the other-login link is made clickable again, so the user can
                // switch to another method.
                super.onError(platform, throwable);
                UserLoginForWxActivity.this.otherLoginText.setClickable(true);
            }

            @Override
            public void onCancel(SharePlatform platform) {
                super.onCancel(platform);
                UserLoginForWxActivity.this.otherLoginText.setClickable(true);
            }
        });
    }

    /*
     * map 中的 access_token 为授权凭证，openid 为 OpenID
     * */
    private void loginWithWxToken(Map<String, String> map) {
        // The two map keys are read as they are. A missing key passes null to weixinlog.
        ApiClient.getInstance().weixinlog(map.get("access_token"), map.get("openid"), new ApiCallback() {
            @Override
            public void check(String msg) {
                // check hands the server message to PageRouter, which routes to the login or
                // phone-binding flow.
                PageRouter.startActivityToLoginOrBindPhone(UserLoginForWxActivity.this,msg);
            }
            @Override
            public void success(JSONObject data) {
                //解析数据接口返回的用户信息
                KLog.d("weixinlog", "login ----- success");
                // SensorsDataAPI login reads the user ID from prefs after refereshAccountData has
                // processed the response.
                ApiClient.getInstance().refereshAccountData(data);
                //设置神策的登录ID
                SensorsDataAPI.sharedInstance().login(PrefsUtil.getUserId());

                PrefsUtil.setvar("doc_refresh", "true");
                PrefsUtil.setvar("get_astro_config_from_internet", "true");
                EventBusHelper.eventBusPost(EventBusHelper.WX_LOGIN_SUCCESS);
                Intent intent = new Intent(UserLoginForWxActivity.this, MainActivity.class);
                intent.putExtra("type", "login");
                // Starts MainActivity with type "login" but does not finish this screen. It closes
                // only when receiveLoginSuccess gets a LoginModel event.
                ActivityUtil.startActivitySlideInRight(UserLoginForWxActivity.this, intent);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(UserLoginForWxActivity.this, msg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginSuccess(LoginModel model) {
        finish();
    }

}
