/*
 * Shows a paged list of star spending records in a pull-to-refresh list that can load more. Page 0
 * loads in onCreate and on each refresh, which replaces recordList; load-more increments pageIndex
 * and appends that page. Every successful response with status 1 adds its records to the shared
 * recordList and gives the whole list to the adapter. A failed load-more moves pageIndex back so
 * the same page is asked for again.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.adapter.StarRecordAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.RechargeModle;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarRecordActivity extends BaseActivity {

    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView listView;
    /**
     * Holds the records of all loaded pages; it is replaced only when page 0 is requested.
     */
    private List<RechargeModle> recordList;
    private StarRecordAdapter adapter;
    /**
     * Page most recently asked for; load-more increments it before the request, and failure
     * handling may decrement it.
     */
    private int pageIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_record);

        //初始化界面控件
        initViews();

        //初始化监听事件
        initListeners();

        loadRecords(0);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.rtrl_star_record);
        listView = (ListView) findViewById(R.id.lv_star_record);
        adapter = new StarRecordAdapter(this);
        // An empty footer view, added before setAdapter, which is the order ListView requires for
        // footers on older Android versions.
        listView.addFooterView(new View(this));
        listView.setAdapter(adapter);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("记录");

    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadRecords(0);
            }
        });

        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                loadRecords(pageIndex);
            }
        });
    }

    /**
     * The parameter hides the field: it is the page this request asked for, while the field may
     * have moved on by the time the callback runs.
     */
    private void loadRecords(final int pageIndex) {
        if (pageIndex == 0) {
            // A fresh list on page 0 makes a refresh drop the old records instead of appending to
            // them.
            recordList = new ArrayList<>();
        }
        ApiClient.getInstance().starCostRecord(pageIndex, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("starCostRecord","success: ----- " + jsonObject.toString());
                if (jsonObject.optInt("status") == 1) {
                    // optJSONArray returns null when "record" is absent; that is treated as no records.
                    JSONArray array = jsonObject.optJSONArray("record");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        RechargeModle rechargeModle = new RechargeModle();
                        rechargeModle.setMoney(object.optString("money"));
                        rechargeModle.setStatus(object.optString("type"));
                        rechargeModle.setTime(object.optString("time"));
                        rechargeModle.setTitle(object.optString("content"));
                        recordList.add(rechargeModle);
                    }
                    adapter.setData(recordList);
                    // Given the total count of all loaded records, not just this page's count.
                    refreshLayout.setRefershingSuccess(recordList.size());
                } else {
                    // A status other than 1 keeps the list as it is; a failed load-more rolls
                    // pageIndex back so the page is requested again.
                    if (pageIndex > 0 && StarRecordActivity.this.pageIndex == pageIndex) {
                        StarRecordActivity.this.pageIndex = pageIndex - 1;
                    }
                    refreshLayout.setRefershingFail();
                }
            }

            @Override
            public void fail(String responseStr) {
                ToastUtil.show(StarRecordActivity.this, responseStr);
                // With the field at 3 and page 3 failing, the field goes back to 2, so the next
                // load-more asks for 3 again; if a refresh has reset the field to 0 in the
                // meantime, the values differ and nothing is rolled back.
                if (pageIndex > 0 && StarRecordActivity.this.pageIndex == pageIndex) {
                    StarRecordActivity.this.pageIndex = pageIndex - 1;
                }
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String loginOrRegister) {

            }
        });
    }
}
