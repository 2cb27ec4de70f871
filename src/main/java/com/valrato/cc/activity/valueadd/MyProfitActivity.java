/*
 * Shows the user's star-ticket count and today's and total earnings, and runs the flow for
 * withdrawing to the WEIXIN account. Each onResume calls loadProfit, which fills the texts and
 * stores the phone-bind, WEIXIN-bind, name and eligibility values in fields. onClick reads those
 * fields to pick a path. With no phone it shows a toast. With a phone but no WEIXIN binding it
 * starts platform login, and bindListener sends the result to the bindwx API and reloads. With
 * both bound it opens LiveOffersActivity with today's amount. The withdraw button gets its
 * listener only after the first successful load.
 */
package com.valrato.cc.activity.valueadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益
 */
public class MyProfitActivity extends BaseActivity implements View.OnClickListener {

    private TextView nowText;//当日收益
    private TextView totalText;//累计收益
    private TextView ticketText;//星票数量
    private Button wxButton;//提取到微信
    private LinearLayout redLayout;//有资格下红包
    private LinearLayout tomorrowLayout;//没有资格下红包
    /**
     * Set from isBindWx on each successful load and set to 1 after a bind. onClick treats -1 as
     * unbound and 1 as bound; any other value, including the initial 0, makes the withdraw tap do
     * nothing.
     */
    private int bindWxState = 0;//微信绑定状态
    /**
     * Set from isBindPhone on each load. As with bindWxState, only -1 and 1 lead anywhere in
     * onClick.
     */
    private int bindPhoneState = 0;//手机绑定状态
    private String wxName;//微信名称
    /**
     * Kept from the last load so onClick can pass it, formatted, to the withdraw page.
     */
    private double todayProfit;//当天的收益
    private int numbersState = 0;//1有红包资格 //0 没有红包资格

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_app_title);
        title.setText("星票收益");

        nowText = (TextView) findViewById(R.id.tv_now);
        totalText = (TextView) findViewById(R.id.tv_total);
        ticketText = (TextView) findViewById(R.id.tv_xp);
        wxButton = (Button) findViewById(R.id.bt_wx_offers);
        TextView questionText = (TextView) findViewById(R.id.tv_offers_question);//问号
        redLayout = (LinearLayout) findViewById(R.id.ll_offers_red);
        tomorrowLayout = (LinearLayout) findViewById(R.id.ll_offers_tomorrow);
        LinearLayout appAddLayout = (LinearLayout) findViewById(R.id.ll_app_add);

        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on afterwards.
        questionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        questionText.getPaint().setAntiAlias(true);//抗锯齿
        questionText.setOnClickListener(this);

        appAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ActivityUtil.startActivitySlideInRight(MyProfitActivity.this, LiveOffersRecordActivity.class);
            }
        });

    }


    /**
     * Receives the outcome of the platform login started by bindWeixin. Every outcome dismisses
     * the dialog that onClick showed before the login. On completion the profile map is forwarded
     * to the bindwx API together with the stored userId.
     */
    LoginListener bindListener = new LoginListener() {
        @Override
        public void onComplete(SharePlatform platform, Map<String, String> map) {
            dismissDialog();
            // Logs every key and value the platform returned, to help trace which fields came
            // back.
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Log.d("bindwx", "key: " + key + " value: " + map.get(key));
            }
            String token = map.get("access_token");
            String screenName = map.get("screen_name");
            String gender = map.get("gender");
            String image_url = map.get("profile_image_url");
            String unionid = map.get("unionid");

            // The platform's unionid serves as the account's WEIXIN uid, and the same values are
            // reused inside the callback below.
            String wxUid = unionid;
            String imageUrl = image_url;
            ApiClient.getInstance().bindwx(PrefsUtil.var("userId"), wxUid, screenName, gender, image_url, token, new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    // Status 1 posts a WxBindModel built from the profile fields on the event bus.
                    // Any other status shows the toast, stores the bindWX flag, marks the state
                    // bound and reloads the page data.
                    if (jsonObject.optInt("status") == 1) {
                        WxBindModel wxBindModel = new WxBindModel();
                        wxBindModel.setWxUid(wxUid);
                        wxBindModel.setImageUrl(imageUrl);
                        wxBindModel.setSex(gender);
                        wxBindModel.setName(screenName);
                        wxBindModel.setOpenId(token);
                        EventBusHelper.eventBusPost(wxBindModel);
                    } else {
                        ToastUtil.show(MyProfitActivity.this, "绑定成功");
                        PrefsUtil.setvar("bindWX", "true");
                        bindWxState = 1;
                        loadProfit();


                    }
                }

                @Override
                public void fail(String error) {
                    // On failure the loading dialog is dismissed.
                    dismissDialog();
                    ToastUtil.show(MyProfitActivity.this, error);
                }

                @Override
                public void check(String msg) {

                }
            });
        }

        @Override
        public void onCancel(SharePlatform platform) {
            super.onCancel(platform);
            dismissDialog();
        }

        @Override
        public void onError(SharePlatform platform, Throwable throwable) {
            super.onError(platform, throwable);
            dismissDialog();
        }
    };

    /**
     * Reloads whenever the activity comes back to the foreground, so amounts and bind states
     * refresh after returning from the withdraw page.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProfit();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.bt_wx_offers://提取微信红包
                EventTracker.getInstance().addUserEvent("click_me_wechatwithdraw");
                // Only -1 and 1 are handled for each state. Any other phone or WEIXIN state leaves
                // the tap without effect.
                if (bindPhoneState == -1) {
                    ToastUtil.show(this, "您还没有绑定手机");
                } else if (bindPhoneState == 1) {
                    if (bindWxState == -1) {
                        // The dialog stays up during platform login. bindListener dismisses it on
                        // complete, cancel or error.
                        showDialog();
                        bindWeixin();
                    } else if (bindWxState == 1) {
                        Intent offersIntent=new Intent(MyProfitActivity.this, LiveOffersActivity.class);
                        // Formats with two decimals, so a todayProfit of 1.2 is passed as "1.20".
                        DecimalFormat df=new DecimalFormat("0.00");
                        offersIntent.putExtra("today", df.format(todayProfit));
                        offersIntent.putExtra("wxName", wxName);
                        ActivityUtil.startActivitySlideInRight(this,offersIntent);

                    }
                }
                break;

            case R.id.tv_offers_question:
                PageRouter.go(this, UrlBuilder.OFFERS_QUESTION_URL, "");
                break;
        }
    }


    /**
     * Records an analytics event, then asks the login manager for the WEIXIN user info. The result
     * arrives in bindListener.
     */
    private void bindWeixin() {
        MobclickAgent.onEvent(MyProfitActivity.this, "weixinlog");
        PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.WEIXIN, bindListener);
    }

    /**
     * Fetches the profit data behind a loading dialog. It fills the ticket, today and total texts
     * and refreshes the state fields that onClick depends on.
     */
    private void loadProfit() {
        showDialog();
        ApiClient.getInstance().getProfit(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getProfit", "我的报酬: ----- " + jsonObject.toString());
                dismissDialog();
                // The click listener is attached here, so taps before the first successful
                // response are not handled.
                wxButton.setOnClickListener(MyProfitActivity.this);
                String ticket = jsonObject.optString("ticket");
                // A missing or blank ticket value shows as "0".
                if (StringUtils.isNotBlank(ticket)) {
                    ticketText.setText(ticket);
                }else {
                    ticketText.setText("0");
                }

                try {
                    // Throws if "money" is absent. The catch then skips everything below, so the
                    // state fields keep their previous values and the amounts are not redrawn.
                    JSONObject money = jsonObject.getJSONObject("money");
                    bindWxState = jsonObject.optInt("isBindWx");
                    bindPhoneState = jsonObject.optInt("isBindPhone");
                    wxName = jsonObject.optString("wxname");
                    numbersState = jsonObject.optInt("isNumbers");//1有红包资格 //0 没有红包资格
                   // Only 1 shows the red-packet layout and lets the withdraw button be clicked.
                   // Any other value shows the tomorrow layout and makes the button unclickable.
                   if (numbersState==1){//有资格
                       redLayout.setVisibility(View.VISIBLE);
                       VdsAgent.onSetViewVisibility((View) redLayout, View.VISIBLE);
                       tomorrowLayout.setVisibility(View.GONE);
                       VdsAgent.onSetViewVisibility((View) tomorrowLayout, View.GONE);
                       wxButton.setClickable(true);
                   }else {//没有资格
                       redLayout.setVisibility(View.GONE);
                       VdsAgent.onSetViewVisibility((View) redLayout, View.GONE);
                       tomorrowLayout.setVisibility(View.VISIBLE);
                       VdsAgent.onSetViewVisibility((View) tomorrowLayout, View.VISIBLE);
                       wxButton.setClickable(false);
                   }
                    // optDouble yields NaN when the key is missing, and that NaN is what gets
                    // formatted.
                    double totalProfit = money.optDouble("total");
                    todayProfit = money.optDouble("today");


                    // For a total of 3.5 the text is "3.50 元", 6 characters long. The whole range
                    // gets the x38 size and the blue color, and the last character [5,6), the
                    // unit, gets the x28 size and the main text color set after them.
                    String total = new DecimalFormat("0.00").format(totalProfit) + " 元";
                    SpannableStringBuilder totalStyled = new SpannableStringBuilder(total);
                    totalStyled.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x38)), 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    totalStyled.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x28)), total.length() - 1, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    totalStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_58d6e2)), 0, total.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    totalStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cece_main_text_color)), total.length() - 1, total.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    totalText.setText(totalStyled);

                    // Same styling as the total: the digits are large and blue, the trailing unit
                    // smaller and in the main text color.
                    String now = new DecimalFormat("0.00").format(todayProfit) + " 元";
                    SpannableStringBuilder nowStyled = new SpannableStringBuilder(now);
                    nowStyled.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x38)), 0, now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nowStyled.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x28)), now.length() - 1, now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nowStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_58d6e2)), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    nowStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cece_main_text_color)), now.length() - 1, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    nowText.setText(nowStyled);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The fields and texts keep their values from the last successful load.
            @Override
            public void fail(String error) {
                dismissDialog();
                ToastUtil.show(MyProfitActivity.this, error);

            }

            @Override
            public void check(String msg) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * On any broadcast it dismisses the dialog and marks WEIXIN as bound. It does not reload the
     * amounts.
     */
    public class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            dismissDialog();
            bindWxState = 1;

        }
    }
}
