/*
 * Lets the user choose Alipay or WeChat as the refund route, asks the server about the account,
 * and opens whichever screen that account state allows. The Alipay path calls getUserAlipay and
 * branches on its status. The WeChat path calls getProfit, caches the binding flags and today's
 * profit in fields, and then either opens RefundWxActivity or starts platform login through
 * bindWeixin. The login listener sends the platform profile to bindwx, and on one outcome sets
 * bindWxState to 1 so a later tap skips login. A progress dialog stays open during each request
 * and is closed in the callbacks or, at the latest, in onResume.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.model.WxBindModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundWayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout alipayLayout, weixinLayout;
    /**
     * loadProfit acts only on the values -1 and 1; 0 is the value before any response, and any
     * other value leads nowhere.
     */
    private int          bindWxState     = 0;
    private int          bindPhoneState  = 0;
    private int          numbersStatus   = 0;
    private double       todayProfit;
    private String       wxName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_way);
        initViews();
        bindListeners();
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("选择退款方式");
        alipayLayout = (LinearLayout) findViewById(R.id.ll_recharge_alipay);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_recharge_weixin);
    }

    private void bindListeners() {
        alipayLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.ll_recharge_alipay:
                showDialog();
                ApiClient.getInstance().getUserAlipay(new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.d("getUserAlipay", "success: ----- " + jsonObject.toString());
                        dismissDialog();
                        // Status 1 opens the refund form with the stored Alipay account, 2 opens
                        // WithdrawAlipayActivity with the real name, and 3 requires identity
                        // verification first. Any other status only closes the dialog.
                        if (jsonObject.optInt("status") == 1) {
                            Intent intent = new Intent(RefundWayActivity.this, RefundAlipayActivity.class);
                            intent.putExtra("status", 1);
                            intent.putExtra("type", "alipay");
                            intent.putExtra("name", jsonObject.optString("aliPayAccount"));
                            ActivityUtil.startActivitySlideInRight(RefundWayActivity.this, intent);
                        } else if (jsonObject.optInt("status") == 2) {
                            Intent intent = new Intent(RefundWayActivity.this, WithdrawAlipayActivity.class);
                            intent.putExtra("status", 2);
                            intent.putExtra("name", jsonObject.optString("realName"));
                            ActivityUtil.startActivitySlideInRight(RefundWayActivity.this, intent);
                        } else if (jsonObject.optInt("status") == 3) {
                            ToastUtil.show(RefundWayActivity.this, "需实名认证后才能提现");
                            // The verification page is opened by URL for the current user id, with
                            // the title text passed alongside.
                            PageRouter.go(RefundWayActivity.this,
                                    UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                        }
                    }

                    @Override
                    public void fail(String string) {
                        dismissDialog();
                        ToastUtil.show(RefundWayActivity.this, string);
                    }

                    @Override
                    public void check(String errorname) {

                    }
                });
                break;
            case R.id.ll_recharge_weixin:
                loadProfit();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog still open when the screen returns to the front, such as the
        // one shown before bindWeixin hands over to platform login.
        dismissDialog();
    }

    private void loadProfit() {
        showDialog();
        ApiClient.getInstance().getProfit(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getProfit", "success: ----- " + jsonObject.toString());
                dismissDialog();
                JSONObject moneyObject;
                try {
                    // The money object is read first and throws if it is absent, so a response
                    // without it changes none of the cached fields and opens nothing.
                    moneyObject = jsonObject.getJSONObject("money");
                    bindWxState = jsonObject.optInt("isBindWx");
                    bindPhoneState = jsonObject.optInt("isBindPhone");
                    wxName = jsonObject.optString("wxname");
                    numbersStatus = jsonObject.optInt("isNumbers");
                    todayProfit = moneyObject.optDouble("today");

                    // Phone binding is checked before WeChat binding; a phone state other than -1
                    // or 1 leads nowhere.
                    if (bindPhoneState == -1) {
                        ToastUtil.show(RefundWayActivity.this, "您还没有绑定手机");
                    } else if (bindPhoneState == 1) {
                        if (bindWxState == -1) {
                            // The dialog is opened again because the one for getProfit was just
                            // closed; the login listener closes it.
                            showDialog();
                            bindWeixin();
                        } else if (bindWxState == 1) {
                            Intent intent = new Intent(RefundWayActivity.this, RefundWxActivity.class);
                            // Today's profit is sent as text with two decimals; for example, 3.5
                            // becomes 3.50.
                            intent.putExtra("today", new DecimalFormat("0.00").format(todayProfit));
                            intent.putExtra("wxName", wxName);
                            ActivityUtil.startActivitySlideInRight(RefundWayActivity.this, intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String string) {
                dismissDialog();
                ToastUtil.show(RefundWayActivity.this, string);
            }

            @Override
            public void check(String errorname) {

            }
        });
    }

    private void bindWeixin() {
        // Records a weixinlog analytics event, then asks the platform login manager for the WeChat
        // profile; the result arrives in wxLoginListener.
        MobclickAgent.onEvent(this, "weixinlog");
        PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.WEIXIN, wxLoginListener);
    }

    /**
     * Created together with the activity, so each login result is handled against this screen's
     * fields and dialog.
     */
    LoginListener wxLoginListener = new LoginListener() {
        @Override
        public void onComplete(SharePlatform platform, Map<String, String> info) {
            dismissDialog();
            for (String key : info.keySet()) {
                Log.d("bindwx", "key: " + key + " value: " + info.get(key));
            }
            String screenName = info.get("screen_name");// 姓名
            String gender = info.get("gender");
            String imageUrl = info.get("profile_image_url");
            // The unionid is sent as the WeChat user id, and the access token is sent in the
            // openId slot of bindwx.
            String wxUid = info.get("unionid");
            String openId = info.get("access_token");
            ApiClient.getInstance().bindwx(PrefsUtil.var("userId"), wxUid, screenName, gender, imageUrl, openId,
                    new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            // Status 1 posts a WxBindModel built from the same profile values
                            // through the event bus. Any other status shows a toast, stores bindWX
                            // as true and sets bindWxState to 1, so the next WeChat tap goes to
                            // RefundWxActivity without logging in again.
                            if (jsonObject.optInt("status") == 1) {
                                WxBindModel model = new WxBindModel();
                                model.setWxUid(wxUid);
                                model.setImageUrl(imageUrl);
                                model.setSex(gender);
                                model.setName(screenName);
                                model.setOpenId(openId);
                                EventBusHelper.eventBusPost(model);
                            } else {
                                ToastUtil.show(RefundWayActivity.this, "绑定成功");
                                PrefsUtil.setvar("bindWX", "true");
                                bindWxState = 1;
                            }
                        }

                        @Override
                        public void fail(String string) {
                            // This callback and the error and cancel handlers close the progress
                            // dialog.
                            dismissDialog();
                            ToastUtil.show(RefundWayActivity.this, string);
                        }

                        @Override
                        public void check(String errorname) {
                        }
                    });
        }

        @Override
        public void onError(SharePlatform platform, Throwable t) {
            // The base handler runs first, then the dialog opened before bindWeixin is closed;
            // onCancel does the same.
            super.onError(platform, t);
            dismissDialog();
        }

        @Override
        public void onCancel(SharePlatform platform) {
            super.onCancel(platform);
            dismissDialog();
        }
    };
}
