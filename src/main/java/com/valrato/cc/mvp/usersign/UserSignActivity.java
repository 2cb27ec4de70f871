/*
 * Runs a daily sign-in request as soon as the screen opens and shows its outcome. onCreate reads a
 * stored VIP flag to pick one of two layouts and log an analytics category, binds views, shows a
 * progress dialog and calls the sign-in API. The callback fills the reward texts, stores the star
 * balance and counters in preferences, marks the streak on seven day icons and finally reveals the
 * sign layout, which stays hidden until then. A new sign-in also plays a falling-flake animation
 * for five seconds. The close button and star label finish the screen; the star label also opens
 * the VIP page.
 */
package com.valrato.cc.mvp.usersign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.view.FlakeView;
import com.valrato.cc5.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback writes signDays, signState and totalDays from the response and reads them later in
 * the same callback; all three start at zero, which matches none of its branches.
 */
public class UserSignActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton,jumpVipImage;
    private TextView getStarText;
    private TextView leftText1;
    private TextView leftText2;
    private TextView startQuantityText;
    private TextView stateText;
    private RelativeLayout flakeContainer;
    private RelativeLayout userSignLayout;
    private RelativeLayout signLayout;
    private ImageView dayImage1;
    private ImageView dayImage2;
    private ImageView dayImage3;
    private ImageView dayImage4;
    private ImageView dayImage5;
    private ImageView dayImage6;
    private ImageView dayImage7;
    private int signDays;
    private int signState;
    private int totalDays;

    /**
     * Read once in onCreate; only the value 1 counts as VIP, which selects the first layout here
     * and the renewal label in initViews.
     */
    private long vipLimited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);

        // Must be read before initViews runs, because initViews checks it to relabel the star
        // button.
        vipLimited = PrefsUtil.lvar("ac_vip_limited");
        if(vipLimited==1) {
            setContentView(R.layout.activity_vip_user_sign1);
            Analytics.sendEvent(this, "签到", "类别", "VIP");
        }else {
            setContentView(R.layout.activity_vip_user_sign2);
            Analytics.sendEvent(this, "签到", "类别", "普通用户");
        }

        // Views are bound and listeners set before the request starts, since the callback writes
        // straight into these fields.
        initViews();
        initListeners();
        // Shown before the request; both success and fail dismiss it.
        showDialog();
        ApiClient.getInstance().userSingin(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                dismissDialog();
                Log.d("userSingin", "success ----- " + jsonObject.toString());
                try {
                    // getInt throws if a key is missing or not an int, and the catch then skips
                    // every later assignment. For example, a missing "state" leaves signState at
                    // zero, so neither state branch runs, yet the icons and layout below are still
                    // updated.
                    signDays = jsonObject.getInt("days");
                    signState = jsonObject.getInt("state");
                    totalDays = jsonObject.getInt("total_days");
                    PrefsUtil.setInt("total_days",totalDays);
                    PrefsUtil.setlvar("ac_xscore", Long.parseLong(jsonObject.getString("star")));
                    PrefsUtil.setInt("total_days",totalDays);

                    // optInt yields 0 for an absent key, so these two labels show 0 instead of
                    // aborting the parse.
                    int basicStar=jsonObject.optInt("basic_star");
                    int vipStar=jsonObject.optInt("vip_star");
                    leftText1.setText("今日签到奖励 "+ basicStar+" +");
                    leftText2.setText(""+vipStar);
                    startQuantityText.setText("您目前已经拥有"+jsonObject.getString("star")+"颗");
                    // The caller gets result code 3002 only when every required field above parsed
                    // without an exception.
                    setResult(3002);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // State 1 means this request performed today's sign-in and -1 means it was already
                // done. With any other value stateText keeps the text the layout gives it.
                if(signState == 1){
                    userSignLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(userSignLayout, View.VISIBLE);
                    stateText.setText("签到成功");

                    // Each new sign-in adds one to both stored counters.
                    int rpInc = PrefsUtil.getInt("rpInc")+1;
                    int healthInc = PrefsUtil.getInt("healthInc")+1;
                    PrefsUtil.setInt("rpInc",rpInc);
                    PrefsUtil.setInt("healthInc",healthInc);
                    Calendar calendar=Calendar.getInstance();
                    // Stores the sum of the year, the zero-based month and the day of month as a
                    // string under "fortunt_data".
                    int vars=calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH)+calendar.get(Calendar.DATE);
                    PrefsUtil.setvar("fortunt_data", vars+"");
                    flakeContainer.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(flakeContainer, View.VISIBLE);
                    // A new FlakeView is added on each new sign-in. After 5000 ms it is paused and
                    // its container hidden, but the view stays attached to the container.
                    final FlakeView flakeView = new FlakeView(UserSignActivity.this);
                    flakeContainer.addView(flakeView);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flakeView.pause();
                            flakeContainer.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(flakeContainer, View.GONE);
                        }
                    },5000);
                }else if(signState == -1){
                    stateText.setText("今天签过啦,明天等你哦");
                }

                // Saved after every success response, whether the state was 1, -1 or anything
                // else.
                PrefsUtil.setlvar("signTime", System.currentTimeMillis());

                // The icons fill up to signDays: with signDays 3, the first three get the plus-one
                // star, and only at 7 does the seventh get the plus-three star. Values outside 1
                // to 7 leave every icon as the layout draws it.
                Drawable normalDrawableOne = getResources().getDrawable(R.drawable.qiandao_star_plus1);
                Drawable normalDrawableTwo = getResources().getDrawable(R.drawable.qiandao_star_plus3);
                if(signDays == 1){
                    dayImage1.setImageDrawable(normalDrawableOne);
                }else if(signDays == 2){
                    dayImage1.setImageDrawable(normalDrawableOne);
                    dayImage2.setImageDrawable(normalDrawableOne);
                }else if(signDays == 3){
                    dayImage1.setImageDrawable(normalDrawableOne);
                    dayImage2.setImageDrawable(normalDrawableOne);
                    dayImage3.setImageDrawable(normalDrawableOne);
                }else if(signDays == 4){
                    dayImage1.setImageDrawable(normalDrawableOne);
                    dayImage2.setImageDrawable(normalDrawableOne);
                    dayImage3.setImageDrawable(normalDrawableOne);
                    dayImage4.setImageDrawable(normalDrawableOne);
                }else if(signDays == 5){
                    dayImage1.setImageDrawable(normalDrawableOne);
                    dayImage2.setImageDrawable(normalDrawableOne);
                    dayImage3.setImageDrawable(normalDrawableOne);
                    dayImage4.setImageDrawable(normalDrawableOne);
                    dayImage5.setImageDrawable(normalDrawableOne);
                }else if(signDays == 6){
                    dayImage1.setImageDrawable(normalDrawableOne);
                    dayImage2.setImageDrawable(normalDrawableOne);
                    dayImage3.setImageDrawable(normalDrawableOne);
                    dayImage4.setImageDrawable(normalDrawableOne);
                    dayImage5.setImageDrawable(normalDrawableOne);
                    dayImage6.setImageDrawable(normalDrawableOne);
                }else if(signDays == 7){
                    dayImage1.setImageDrawable(normalDrawableOne);
                    dayImage2.setImageDrawable(normalDrawableOne);
                    dayImage3.setImageDrawable(normalDrawableOne);
                    dayImage4.setImageDrawable(normalDrawableOne);
                    dayImage5.setImageDrawable(normalDrawableOne);
                    dayImage6.setImageDrawable(normalDrawableOne);
                    dayImage7.setImageDrawable(normalDrawableTwo);
                }

                // The layout was hidden in initViews and is revealed only here or in fail, so
                // it stays invisible until the request finishes.
                AnimUtil.startBaseAlpha(signLayout);
                signLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(signLayout, View.VISIBLE);
            }

            // The error string goes to the router, which opens either the login page or phone
            // binding.
            @Override
            public void check(String errString) {
                //跳默认登陆页
                PageRouter.startActivityToLoginOrBindPhone(UserSignActivity.this,errString);
            }

            @Override
            public void fail(String errString) {
                // The progress dialog is dismissed here too, and the failure text appears
                // whichever layout was chosen.
                dismissDialog();
                stateText.setText("签到失败请重试");
                signLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(signLayout, View.VISIBLE);
                Log.d("singin", "error "+ errString);
            }
        });
    }

    private void initViews() {
        leftText1 = (TextView) findViewById(R.id.tv_sign_left1);
        leftText2 = (TextView) findViewById(R.id.tv_sign_left2);
        startQuantityText  = (TextView) findViewById(R.id.tv_start_quantity);
        stateText = (TextView) findViewById(R.id.tv_sign_state);
        flakeContainer = (RelativeLayout) findViewById(R.id.rl_container);
        userSignLayout = (RelativeLayout) findViewById(R.id.rl_user_sign);
        signLayout = (RelativeLayout) findViewById(R.id.rl_sign);
        // Hidden right after lookup, so no part of the result area shows until a callback reveals
        // it.
        signLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(signLayout, View.GONE);
        dayImage1 = (ImageView) findViewById(R.id.iv_day1);
        dayImage2 = (ImageView) findViewById(R.id.iv_day2);
        dayImage3 = (ImageView) findViewById(R.id.iv_day3);
        dayImage4 = (ImageView) findViewById(R.id.iv_day4);
        dayImage5 = (ImageView) findViewById(R.id.iv_day5);
        dayImage6 = (ImageView) findViewById(R.id.iv_day6);
        dayImage7 = (ImageView) findViewById(R.id.iv_day7);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        getStarText = (TextView) findViewById(R.id.tv_get_star);
        jumpVipImage=findViewById(R.id.jum_vip);

        // Relabels the button only when the flag is 1; otherwise the layout's own text stays.
        if(vipLimited==1){
            getStarText.setText("续费VIP");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids suppress the exit transition when the screen closes.
        overridePendingTransition(0, 0);
    }

    private void initListeners(){
        closeButton.setOnClickListener(this);
        getStarText.setOnClickListener(this);
        jumpVipImage.setOnClickListener(this);
    }

    /**
     * Both handled ids finish the screen. The star label also records a member-detail view tagged
     * with the sign-in source and slides in the VIP page. Starting that activity after finish
     * still works, because finish only schedules the close.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int resId = v.getId();

        switch (resId){
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_get_star:
                finish();
                MemberService serviceMember = ServiceFactory.create(MemberService.class);
                serviceMember.viewMemberDetail("签到");
                ActivityUtil.startActivitySlideInRight(this, CeceVipActivity.class);
                break;
        }
    }
}
