/*
 * Shows the user's diamond balance and a list of diamond packages, and starts a payment when a
 * package is tapped. onCreate builds the views, attaches the tap handler and requests the goods of
 * category diamond. That request's success callback fills goodsItems and the adapter. Each
 * onResume then asks the server for the user's resources and overwrites the balance. Taps read
 * goodsItems by row position, and payment results come back through onActivityResult to
 * UserEventTracker.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.GoodsAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.GoodsItem;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyDiamondActivity extends BaseActivity {

    private TextView    diamondView;
    private ListView    goodsListView;
    private GoodsAdapter goodsAdapter;
    /**
     * Filled only by the goods-list success callback and handed to the adapter, so a row position
     * in the list view indexes directly into it.
     */
    private List<GoodsItem> goodsItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_diamond);

        initViews();
        setItemClickListener();
        loadGoodsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiClient.getInstance().getUserRes(new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("getUserRes", "success: ----- " + result.toString());

                // Overwrites the value seeded from the intent in initViews; optString yields an
                // empty string if the response has no diamond key, which blanks the label.
                diamondView.setText(result.optString("diamond"));

            }

            @Override
            public void fail(String error) {
                ToastUtil.show(BuyDiamondActivity.this, error);
            }

            @Override
            public void check(String msg) {

            }
        });

    }

    private void initViews() {
        diamondView = (TextView) this.findViewById(R.id.tv_buy_diamond);
        // Seeds the balance from the diamond extra so a value shows before the request started in
        // onResume answers.
        diamondView.setText(getIntent().getStringExtra("diamond"));
        goodsListView = (ListView) this.findViewById(R.id.lv_buy_diamond_list);
        goodsAdapter = new GoodsAdapter(this);

        // textView is not declared in this class, so it comes from BaseActivity.
        textView = (TextView) this.findViewById(R.id.tv_app_title);
        textView.setText("购买钻石");

        goodsListView.setAdapter(goodsAdapter);
    }

    private void setItemClickListener() {
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Logs the tap with the package's pay value before the charge starts; both calls
                // read the same row position.
                EventTracker.getInstance(BuyDiamondActivity.this).addUserEvent("click_salestar_pay_diamond", goodsItems.get(position).getPay());

                // The charge uses the item's type and pay values; its outcome returns through
                // onActivityResult below.
                UserEventTracker.getInstance(BuyDiamondActivity.this).getPingCharge(BuyDiamondActivity.this, goodsItems.get(position).getType(), goodsItems.get(position).getPay());
            }
        });
    }

    /**
     * 获取商品列表
     */
    private void loadGoodsList() {
        // The dialog shown here is dismissed in both callbacks, including after a parse failure,
        // so it closes once any reply arrives.
        showDialog();
        ApiClient.getInstance().getGoodsList("diamond", new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("getGoodsList", "success: ----- " + result.toString());
                // A fresh list per reply, so a repeated load replaces rows rather than appending
                // to them.
                goodsItems = new ArrayList<GoodsItem>();
                try {
                    // getJSONArray throws if goods is missing; the catch then skips setData,
                    // leaving the adapter with its earlier contents.
                    JSONArray goodsArr = result.getJSONArray("goods");
                    for (int i = 0; i < goodsArr.length(); i++) {
                        JSONObject goodsJson = goodsArr.getJSONObject(i);

                       // The opt getters turn missing string fields into empty strings and a
                       // missing pay or star into 0, instead of throwing.
                       GoodsItem item = new GoodsItem();
                        item.setCategory(goodsJson.optString("category"));
                        item.setDetail(goodsJson.optString("detail"));
                        item.setId(goodsJson.optString("id"));
                        item.setInfo(goodsJson.optString("info"));
                        item.setOriginPay(goodsJson.optString("origin_pay"));
                        item.setType(goodsJson.optString("type"));
                        item.setPay(goodsJson.optLong("pay"));
                        item.setStar(goodsJson.optLong("star"));
                        goodsItems.add(item);
                    }
                    goodsAdapter.setData(goodsItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(BuyDiamondActivity.this, error);
                dismissDialog();
            }

            @Override
            public void check(String msg) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result so UserEventTracker can match it to the charge started in the tap
        // handler.
        UserEventTracker.getInstance(this).handlePayResult(BuyDiamondActivity.this, requestCode, resultCode, data);
    }
}
