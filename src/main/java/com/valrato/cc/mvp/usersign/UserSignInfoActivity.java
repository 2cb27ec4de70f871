/*
 * Runs the star-shop sign-in home screen: it finds the views, attaches a SignShopAdapter to the
 * grid and asks the presenter to load data, which comes back through the contract's View callbacks
 * such as setAllStar, setAdapterDate and setShareInfo. Taps on the four header views open other
 * screens, or, for the coupon entry, fetch a shop URL from the API behind a loading dialog. Grid
 * taps open a page only for items whose status is 1. The presenter field is only assigned inside
 * createUserSignInfoPresenter, and initViews must find every view before bindListeners attaches
 * handlers to them.
 */
package com.valrato.cc.mvp.usersign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.model.SignInfo;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.mvp.chartscore.ScoreRelationHomeActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.FlakeView;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc5.R;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class UserSignInfoActivity extends BasePresenterActivity implements View.OnClickListener, UserSignInfoContract.View {

    private ImageView          moreStarImage;//更多星星入口

    private ImageView          scoreImage;//开始合盘

    private TextView           shareText;//签到战果

    private ImageView          couponImage;//优惠券入口

    private TextView           allStarText;//所有的星星数

    private GridViewInScroll   signList;//商品列表

    private SignShopAdapter    signAdapter;//商品列表adapter

    /**
     * Typed as the contract interface so the view talks to the presenter only through
     * UserSignInfoContract, while createPresenter hands the concrete type to the base class.
     */
    private UserSignInfoContract.Presenter    presenter;//签到首页presenter

    private ShareInfo          shareInfo;//分享内容

    @Override protected BasePresenter createPresenter() {
        return createUserSignInfoPresenter();
    }

    /**
     * This only builds the presenter; it must run before initViews, which calls
     * presenter.setDatas().
     */
    protected UserSignInfoPresenter createUserSignInfoPresenter() {
        presenter = new UserSignInfoPresenter(this);
        // The cast cannot fail because the field was just assigned a UserSignInfoPresenter on the
        // line above.
        return (UserSignInfoPresenter) this.presenter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_info);
        initViews();
        bindListeners();
    }

    private void initViews() {
        moreStarImage = findViewById(R.id.iv_sign_more_star);
        scoreImage = findViewById(R.id.iv_sign_score);
        couponImage = findViewById(R.id.iv_sign_coupon);
        allStarText = findViewById(R.id.tv_sign_all_star);
        signList = findViewById(R.id.gv_sign_list);
        // textView is inherited from the base activity rather than declared here.
        textView = findViewById(R.id.tv_app_title);
        textView.setText("星星商城");
        shareText = findViewById(R.id.tv_app_share);
        shareText.setText("签到战果");
        signAdapter = new SignShopAdapter(this);
        signList.setAdapter(signAdapter);
        // Called after the adapter is attached because the data callbacks write into signAdapter,
        // and a reply arriving before that would hit a null adapter.
        presenter.setDatas();
    }

    @Override public void setAllStar(String allStars) {
        allStarText.setText(allStars);
    }

    @Override public void setAdapterDate(List<SignInfo> adapterData) {
        signAdapter.setData(adapterData);
    }

    @Override public void showSignInfo() {

    }

    @Override public void setSignDays(int signDays, int addStars) {

    }

    @Override public void showFailView() {

    }

    @Override public void showVipView() {
        pickRandom();
    }

    @Override public void showNormalView() {
        pickRandom();
    }

    private void pickRandom() {
        new Random().nextInt(3);
    }

    private void bindListeners() {
        moreStarImage.setOnClickListener(this);
        scoreImage.setOnClickListener(this);
        shareText.setOnClickListener(this);
        couponImage.setOnClickListener(this);
        signList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override @Instrumented public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The grid has no header, so position maps straight to the adapter item with no
                // offset.
                SignInfo signInfo = (SignInfo) signAdapter.getItem(position);
                // Only items with status 1 navigate, and other statuses ignore the tap; the third
                // argument passed to the router is always an empty string.
                if (signInfo.getStatus() == 1) PageRouter.go(UserSignInfoActivity.this,
                        signInfo.getId(), "");
            }
        });
    }

    @Override @Instrumented public void onClick(View v) {
        // Reports the click to the analytics agent before the switch handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_sign_more_star:
                ActivityUtil.startActivitySlideInRight(this, MyStarActivity.class);
                break;
            case R.id.iv_sign_score:
                // Records an analytics event with the name "start chart", the key "route" and the
                // value "sign page", so the source of the chart entry can be counted.
                Analytics.sendEvent(UserSignInfoActivity.this, "开始合盘", "途径", "签到页");
                Intent intentBang = new Intent(this, ScoreRelationHomeActivity.class);
                // The "type" extra set to "sign" tells the target screen which entry point opened
                // it.
                intentBang.putExtra("type", "sign");
                ActivityUtil.startActivitySlideInRight(this, intentBang);
                break;
            case R.id.iv_sign_coupon:
                // The dialog stays up until success or fail dismisses it.
                showDialog();
                ApiClient.getInstance().getYouzanToken(new ApiCallback() {
                    @Override public void check(String message) {
                    }

                    @Override public void success(JSONObject message) {
                        Log.d("getYouzanToken", "success ----- " + message.toString());
                        dismissDialog();
                        // optString returns an empty string when "shop_url" is absent, so the
                        // router receives "" rather than null.
                        PageRouter.goUrl(UserSignInfoActivity.this, message.optString("shop_url"));
                    }

                    @Override public void fail(String message) {
                        dismissDialog();
                        ToastUtil.show(UserSignInfoActivity.this, message);
                    }
                });
                break;
            case R.id.tv_app_share:
                ActivityUtil.startActivitySlideInRight(this, UserSignRecordActivity.class);
                break;
        }
    }

    @Override
    public void setShareInfo(ShareInfo info) {
        shareInfo = info;
    }

    @Override
    public void setSignImage(String url) {
        // Declared final so the anonymous Runnable below can capture it.
        final FlakeView flakeView=new FlakeView(this);
        flakeView.setImageUrl(url);
        // After 5000 ms the Runnable pauses the flake animation; new Handler() binds to the
        // calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flakeView.pause();
            }
        },5000);
    }
}
