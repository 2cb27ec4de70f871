/*
 * Shows the wallet record history as a paged list with pull-to-refresh and load-more. pageNumber
 * tracks the last page requested: a refresh resets it to 1, a load-more advances it, and
 * rollBackPage steps it back when a page fails. Each page's rows are appended to the shared
 * records list, which is replaced only when page 1 is requested. The whole list is pushed to the
 * adapter every time.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.RechargeRecordAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.RechargeModle;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordActivity extends BaseActivity {
    /**
     * Counting starts at 1, and a request for page 1 always starts over with an empty record list.
     */
    private int                              pageNumber = 1;
    private SwipeRefreshWithLoadMoreLayout    refreshLayout;
    private ListView                             recordList;
    private RechargeRecordAdapter              adapter;
    private List<RechargeModle>               records;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        initViews();
        bindListeners();
        loadRecords(1);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.rtrl_follow_layout);
        recordList = (ListView) findViewById(R.id.lv_recharge_record);
        adapter = new RechargeRecordAdapter(this);
        // An empty footer is added before setAdapter, because older Android versions accept
        // footers only when they are added before the adapter is set.
        recordList.addFooterView(new View(this));
        recordList.setAdapter(adapter);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("钱包记录");
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageNumber = 1;
                loadRecords(1);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The page number advances before the request and is rolled back on failure,
                // so a failed page is requested again on the next load-more.
                loadRecords(++pageNumber);
            }
        });
    }

    private void loadRecords(final int page) {
        // A first-page load discards the earlier rows before the request goes out, so both the
        // initial load and a refresh rebuild the list from scratch.
        if (page == 1) {
            records = new ArrayList<RechargeModle>();
        }
        ApiClient.getInstance().getRechargeRecord(page, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getRechargeRecord", "success: ----- " + jsonObject.toString());
                // Only status 1 is parsed; any other status is handled like a network failure.
                if (jsonObject.optInt("status") == 1) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("record");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            RechargeModle recharge = new RechargeModle();
                            recharge.setMoney(object.optString("money"));
                            recharge.setStatus(object.optString("type"));
                            recharge.setTime(object.optString("time"));
                            recharge.setTitle(object.optString("content"));
                            records.add(recharge);
                        }
                        adapter.setData(records);
                        // The loading layout gets the cumulative row count, not the count for this
                        // page; for example, after pages 1 and 2 of 20 rows each it receives 40.
                        refreshLayout.setRefershingSuccess(records.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    rollBackPage(page);
                    refreshLayout.setRefershingFail();
                }
            }

            @Override
            public void fail(String errorMsg) {
                ToastUtil.show(RechargeRecordActivity.this, errorMsg);
                rollBackPage(page);
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String errorname) {
            }
        });
    }

    /**
     * Steps the counter back only for a page above 1 that is still the latest one requested. For
     * example, if load-more raised pageNumber to 3 and page 3 fails, it goes back to 2. If a
     * refresh has reset it to 1 in the meantime, the late failure leaves it at 1.
     */
    private void rollBackPage(int page) {
        if (page > 1 && pageNumber == page) {
            pageNumber = page - 1;
        }
    }
}
