/*
 * Shows a list of services that HomeServicePresenter supplies. Each onResume asks the presenter
 * for the list, and the presenter answers through setServiceList, which hands the items to
 * HomeServiceAdapter, or through showMessage, which shows a toast. Tapping a row opens
 * ServiceDetailActivity with that item's title and category. The item-click handler reads
 * serviceItems, so rows only respond as expected once a list has arrived.
 */
package com.valrato.cc.mvp.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.model.HomeServiceItemModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class HomeServiceActivity extends BasePresenterActivity implements HomeServiceContract.ServiceListView {
    private ListView serviceListView;
    private HomeServiceAdapter serviceAdapter;
    private HomeServicePresenter homeServicePresenter;
    private List<HomeServiceItemModel> serviceItems;

    /**
     * The presenter is created here and also kept in homeServicePresenter, which onResume uses to request
     * the list.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createHomeServicePresenter();
    }

    protected HomeServicePresenter createHomeServicePresenter() {
        // Assigns the field and returns the same instance, so the base class and onResume share
        // one presenter.
        return homeServicePresenter = new HomeServicePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service);
        initViews();
        bindEvents();
    }

    private void initViews() {


        TextView titleTv = (TextView) findViewById(R.id.tv_app_title);
        titleTv.setText("服务列表");
        serviceListView = (ListView) findViewById(R.id.lv_home_service);
        serviceAdapter = new HomeServiceAdapter(this);
        serviceListView.setAdapter(serviceAdapter);
    }

    private void bindEvents() {
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(HomeServiceActivity.this, ServiceDetailActivity.class);
                // Positions map straight to serviceItems indexes, since this list has no header
                // row.
                intent.putExtra("serviceDetailTitle",serviceItems.get(position).getTitle());
                intent.putExtra("serviceDetailCategory",serviceItems.get(position).getCategory());
                ActivityUtil.startActivitySlideInRight(HomeServiceActivity.this, intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again every time the activity resumes, so it is refreshed after
        // returning from the detail screen.
        homeServicePresenter.getServiceList();
    }

    @Override
    public void setServiceList(List<HomeServiceItemModel> items) {
        if (null == serviceItems) {
            serviceItems = new ArrayList<>();
        } else {
            serviceItems.clear();
        }
        // The field now refers to the caller's list, and the adapter is given that same list.
        serviceItems = items;
        serviceAdapter.setList(serviceItems);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.show(this,msg);
    }
}
