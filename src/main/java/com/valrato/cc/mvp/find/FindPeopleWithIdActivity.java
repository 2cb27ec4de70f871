/*
 * Shows a list of users found by nickname, in a screen driven by a presenter through the
 * FindPeopleView callbacks. At startup the presenter receives the launching intent to load the
 * first list, and later it gets each non-blank search key typed by the user. The intent's "type"
 * extra decides whether the post header is shown and is also handed to the list adapter. Tapping a
 * user opens that profile by id when the user is logged in, or the login page otherwise.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.listener.SearchTextListener;
import com.valrato.cc.model.FindUser;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SearchView;
import com.valrato.cc5.R;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.util.ActivityUtil;

public class FindPeopleWithIdActivity extends BasePresenterActivity implements FindPeopleContract.FindPeopleView {


    private ListView resultListView;

    private FindUserAdapter resultAdapter;
    private TextView postTitleText;

    private RelativeLayout postLayout;

    private SearchView searchView;

    /**
     * Set only in createFindPeoplePresenter; initViews and the search listener call through it.
     */
    private FindPeopleContract.FindPeoplePresenter findPeoplePresenter;

    @Override
    protected BasePresenter createPresenter() {
        // Called by the base class to build the presenter; it also stores it in findPeoplePresenter, which
        // initViews uses, so it must run before onCreate's initViews.
        return createFindPeoplePresenter();
    }

    @Override
    public FindUserAdapter getAdapter() {
        // Returns the adapter attached to resultListView; it is null until initViews has created
        // it.
        return resultAdapter;
    }

    @Override
    public void showLoading() {
        // Loading uses the base activity's dialog; dismissLoad hides it.
        showDialog();
    }

    @Override
    public void dismissLoad() {
        dismissDialog();
    }

    @Override
    public void showMessage(String msg) {
        /**
         * 显示居中的提示信息。
         */
        ToastUtil.showCenter(this, msg);
    }

    /**
     * Builds and keeps the presenter.
     */
    protected FindPeoplePresenterImpl createFindPeoplePresenter() {

        // The presenter gets this activity as its view, so it can call the methods above.
        findPeoplePresenter = new FindPeoplePresenterImpl(this);

        return (FindPeoplePresenterImpl) findPeoplePresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must finish before
        // setupListeners uses searchView and resultListView.
        setContentView(R.layout.find_people_with_id);

        initViews();

        setupListeners();

    }

    private void initViews() {
        searchView = (SearchView) findViewById(R.id.search_veiw);
        ((TextView) (findViewById(R.id.tv_app_title))).setText("按昵称查找");

        resultListView = (ListView) findViewById(R.id.listview);
        resultListView.setDividerHeight(1);
        resultListView.setDivider(getResources().getDrawable(R.drawable.fengexian));

        searchView = (SearchView) findViewById(R.id.search_veiw);

        postTitleText = (TextView) findViewById(R.id.tv_user_post);
        postLayout = (RelativeLayout) findViewById(R.id.rl_user_post);

        // Only a "type" of "fans" hides the post header; any other value, or no extra at all,
        // shows it.
        if (TextUtils.equals(getIntent().getStringExtra("type"), "fans")) {
            postLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(postLayout, View.GONE);
        } else {
            postLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(postLayout, View.VISIBLE);
        }
        //初始化适配器。
        resultAdapter = new FindUserAdapter(this, getIntent().getStringExtra("type"));
        resultListView.setAdapter(resultAdapter);

        // Asks the presenter for the first list using the launching intent. It runs after
        // resultAdapter exists, so getAdapter no longer returns null.
        findPeoplePresenter.getMorePost(getIntent());

    }

    //设置监听
    private void setupListeners() {
        //搜索的view
        searchView.setSearchListener(new SearchTextListener() {

            @Override
            public void searchListener(String key) {
                //提交key信息
                if (StringUtils.isBlank(key)) {
                    ToastUtil.show(FindPeopleWithIdActivity.this, "请输入具体内容");
                } else {
                    // The header reads "搜索结果" before the search starts, so it stays that way even
                    // if nothing is found.
                    postTitleText.setText("搜索结果");
                    findPeoplePresenter.searchPeople(key);
                }

            }
        });


        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                //判断登陆
                if (LoginChecker.checkIsLogin()) {
                    // The tapped row's FindUser supplies the id that UserInfoActivity receives as
                    // "id".
                    FindUser user = (FindUser) resultAdapter.getItem(position);
                    Intent itemDetail = new Intent(FindPeopleWithIdActivity.this, UserInfoActivity.class);
                    itemDetail.putExtra("id", user.getId());
                    ActivityUtil.startActivitySlideInRight(FindPeopleWithIdActivity.this, itemDetail);
                } else {
                    ActivityUtil.startActivitySlideInRight(FindPeopleWithIdActivity.this, UserLoginForWxActivity.class);
                }

            }
        });
    }

}
