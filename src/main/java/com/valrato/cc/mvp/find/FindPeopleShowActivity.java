/*
 * Result list of people found by birthday or nearby, chosen by the "type" extra. NearbyPresenter
 * loads data from the intent or from a location fix passed in through onReceiveLocation, then
 * calls setData, which updates the count, the header, the adapter and the empty-state text.
 * Load-more asks the presenter for the next batch using the same intent. Clicking a row hands its
 * FindUser to the presenter, which can call gotoUser to open a profile. The LocationClient is
 * created in initViews, reached by the presenter through getLocationClient, and stopped in onStop.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.FindUser;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.List;

public class FindPeopleShowActivity extends BasePresenterActivity
        implements BDLocationListener, NearbyContract.NearbyView {

    private TextView titleView, noDataView, shareView;
    private ListView listView;
    private FindUserAdapter adapter;
    private NearbyContract.Presenter presenter;
    private View headerView;
    private LocationClient locationClient;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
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
    public void setTvTitle(String value) {
        titleView.setText(value);
    }

    @Override
    public void setData(List<FindUser> userList, String subTitle, boolean isLoadmore) {
        // The loading dialog is closed here, so callers need not call dismissLoad first.
        dismissLoad();
        // The count passed on is the size of this batch, not the adapter total. The empty check
        // below uses the adapter after the merge, so a load-more that returns 0 users keeps the
        // earlier rows and hides the no-data text.
        showResultCount(userList.size());
        adapter.setData(userList, subTitle, isLoadmore);
        if (adapter.getCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    public LocationClient getLocationClient() {
        return locationClient;
    }

    protected NearbyPresenter newPresenter() {
        presenter = new NearbyPresenter(this);
        return (NearbyPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_people);
        initViews();
        setListeners();
        String type = getIntent().getStringExtra("type");
        // Only birthday mode gets the header, and only nearby mode starts location and shows the
        // share button. Any other type gets neither.
        if ("birthday".equals(type)) {
            listView.addHeaderView(headerView);
        } else if ("nearby_people".equals(type)) {
            presenter.initLocation();
            shareView.setVisibility(View.VISIBLE);
        }

        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        listView.addFooterView(new View(this));
        listView.setAdapter(adapter);
        ServiceFactory.create(MemberService.class).openFunctionPage("附近的人");
    }


    @Override
    public void gotoUser(String id) {
        dismissDialog();
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("id", id);
        ActivityUtil.startActivitySlideInRight(this, intent);
    }

    private void showResultCount(int count) {
        refreshLayout.setVisibility(View.VISIBLE);
        // The header is removed when the caller passed is_birth 1, or otherwise when the
        // presenter's getBirth returns 1. Any other value keeps it.
        if (getIntent().getIntExtra("is_birth", -1) == 1) {
            listView.removeHeaderView(headerView);
        } else {
            if (presenter.getBirth() == 1) {
                listView.removeHeaderView(headerView);
            }
        }
        refreshLayout.setRefershingSuccess(count);
        // An empty batch marks the adapter as having no more data to load.
        if (count == 0) {
            adapter.noMoreData = true;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        presenter.getLocation(bdLocation);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header view shifts positions by one
                if (listView.getHeaderViewsCount() > 0) {
                    // With a header present, a tap at position 0 becomes -1 and is ignored, and a
                    // tap at position 3 selects adapter item 2.
                    position--;
                }
                if (position >= 0) {
                    presenter.clickUser((FindUser) adapter.getItem(position));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; the data is not reloaded.
                refreshLayout.setRefreshing(false);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The launching intent is passed on each call, so the presenter can read the same
                // search extras again.
                presenter.loadMore(getIntent());
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFriends("测测星座：你的情感专家");
            }
        });
    }

    private void shareToFriends(String title) {
        String shareUrl = UrlBuilder.shareUrl;
        // Nothing is shared when no share URL is set.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        String iconUrl = UrlBuilder.getQiniuUserIcon("cecelogo");
        // The web-link share uses the given title, a fixed description and a thumbnail built from
        // the icon URL.
        new ShareBuilder(currentActivity).setShareType(ShareType.WEBURL)
                .setInternetCallbackContent("11")
                .withWeb(shareUrl)
                .setWebThumbImage(iconUrl)
                .setWebTitle(title)
                .setWebDescription("8000位占星师为你在线解答情感问题；每日精准个人运势+专业报告")
                .commonShare();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText("找人");
        listView = (ListView) findViewById(R.id.lv);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.fengexian));
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_no_more_item_show, null, false);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_header_no_same_day, null, false);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.group_refresh_view);
        shareView = (TextView) findViewById(R.id.tv_nearby_share);
        footerView.setVisibility(View.GONE);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        // The listener is only registered here; nothing in this class starts the client, and the
        // presenter reaches it through getLocationClient.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        presenter.initData(getIntent());
        adapter = new FindUserAdapter(this);
        shareView.setVisibility(View.GONE);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopping the client here ends location updates once the screen is no longer visible.
        locationClient.stop();
    }

    @Override
    protected void onDestroy() {
        // Reported before super.onDestroy, pairing with the openFunctionPage call in onCreate.
        ServiceFactory.create(MemberService.class).closeFunctionPage("附近的人");
        super.onDestroy();
    }
}
