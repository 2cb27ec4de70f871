/*
 * Gate screen shown before the same-birthday people search. It finds its views and hands the
 * launching intent to SameDayPresenter, which drives the screen back through the SameDayView
 * methods: title, page visibility, loading dialog, images, messages and the search-count text.
 * Tapping the open-VIP button either moves on to FindPeopleShowActivity with the search parameters
 * or opens the VIP screen, depending on a stored preference value. MemberService is told when the
 * function page opens and closes, with the same label in onCreate and onDestroy.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

public class FindPeopleNoVipLoadingActivity extends BasePresenterActivity
        implements View.OnClickListener, SameDayContract.SameDayView {

    private TextView searchCountView, openVipView;
    private SameDayContract.Presenter presenter;
    private RelativeLayout rootLayout;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected SameDayPresenter newPresenter() {
        // The presenter is kept in a contract-typed field for later calls and also returned to the
        // base class. It is assigned only here, so initViews needs createPresenter to have run
        // first.
        presenter = new SameDayPresenter(this);
        return (SameDayPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sameday_people_loading);
        initViews();
        bindListeners();
        ServiceFactory.create(MemberService.class).openFunctionPage("同年月日生");
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_all);
        textView = (TextView) findViewById(R.id.tv_app_title);
        searchCountView = (TextView) findViewById(R.id.tv_search_count);
        openVipView = (TextView) findViewById(R.id.tv_open_vip);

        // The presenter gets the intent only after the views are found, because its callbacks,
        // such as setTitle and setTvSearchText, write into them.
        presenter.getExcessiveData(getIntent());

    }

    private void bindListeners() {
        openVipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_vip:
                // A value above 0 sends the user straight to the results. A value of 0 or less
                // records a member-detail view and opens the VIP screen instead.
                if (PrefsUtil.lvar("ac_vip_limited") > 0) {
                    Intent showIntent = new Intent(this, FindPeopleShowActivity.class);
                    // star and type are copied unchanged from this screen's intent. is_birth comes
                    // from the presenter, and FindPeopleShowActivity reads it with getIntExtra,
                    // where a value of 1 removes its list header.
                    showIntent.putExtra("star", getIntent().getStringExtra("star"));
                    showIntent.putExtra("type", getIntent().getStringExtra("type"));
                    showIntent.putExtra("is_birth", presenter.getBirthday());
                    ActivityUtil.startActivitySlideInRight(this, showIntent);
                } else {
                    ServiceFactory.create(MemberService.class).viewMemberDetail("找同龄人");
                    ActivityUtil.startActivitySlideInRight(this, CeceVipActivity.class);
                }
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        textView.setText(title);
    }

    @Override
    public void setAllViewVisible() {
        // rootLayout is the page container, and the presenter decides when it becomes visible.
        rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoad() {
        dismissDialog();
    }

    @Override
    public void loadImage(int viewId, String url) {
        // The view is looked up on every call.
        ImageView imageView = (ImageView) findViewById(viewId);
        ImageLoader.showImage(imageView, url, 2, null);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    public void setTvSearchText(SpannableString ss) {
        searchCountView.setText(ss);
    }

    @Override
    public Resources getRes() {
        return getResources();
    }


    @Override
    protected void onDestroy() {
        // Reported before super.onDestroy, pairing with the openFunctionPage call in onCreate.
        ServiceFactory.create(MemberService.class).closeFunctionPage("同年月日生");
        super.onDestroy();
    }
}
