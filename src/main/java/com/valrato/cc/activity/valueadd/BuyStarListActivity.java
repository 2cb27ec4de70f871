/*
 * Lists star packages for purchase, shows the user's current star count and starts a charge when a
 * package is tapped. onCreate sets up the views, requests the star goods list and attaches the tap
 * handler. The list reply fills starItems and the adapter. Each onResume fetches the account,
 * passes it to refereshAccountData and then shows the star count read from preferences. An
 * optional title extra turns on a link to MyStarActivity, and payment results are routed through
 * onActivityResult to UserEventTracker.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.StarGoodsAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.GoodsItem;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyStarListActivity extends BaseActivity implements View.OnClickListener {
    private ListViewInScroll starListView;
    private StarGoodsAdapter        starAdapter;
    /**
     * Set only by the goods reply; taps index it by row position, which matches the adapter rows
     * built from the same list.
     */
    private List<GoodsItem> starItems;
    private TextView selfStarView;
    private TextView starQuestionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_start);

        initViews();
        loadGoodsList();
        setItemClickListener();
    }

    private void initViews() {
        starListView = (ListViewInScroll) this.findViewById(R.id.gv_buy_start);
        TextView moreStarView =(TextView) this.findViewById(R.id.tv_more_star);
        textView = (TextView) this.findViewById(R.id.tv_app_title);
        // A non-empty title extra both replaces the default title and reveals the more-stars link;
        // without it the link is hidden and gets no listener.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            textView.setText(title);
            moreStarView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) moreStarView, View.VISIBLE);
            // Handled by this activity's own onClick, which opens MyStarActivity.
            moreStarView.setOnClickListener(this);
        }else{
            textView.setText("购买小星星");
            moreStarView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) moreStarView, View.GONE);
        }
        selfStarView = (TextView) this.findViewById(R.id.tv_self_star);
        starQuestionView = (TextView)this.findViewById(R.id.tv_star_question);
        starQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the star question page URL through PageRouter.
                PageRouter.go(BuyStarListActivity.this, UrlBuilder.STAR_QUESTION, "");
            }
        });
        starAdapter = new StarGoodsAdapter(this,1);
        starListView.setAdapter(starAdapter);
    }

    private void setItemClickListener() {
        starListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Tracks the tap with the package's pay value, then starts the charge with that
                // package's type and pay; both read the same position.
                EventTracker.getInstance(BuyStarListActivity.this).addUserEvent("click_salestar_pay_item", starItems.get(position).getPay());

                UserEventTracker.getInstance(BuyStarListActivity.this).getPingCharge(BuyStarListActivity.this, starItems.get(position).getType(), starItems.get(position).getPay());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the star count is refetched after returning from a payment
        // screen.
        ApiClient.getInstance().getAppAccount(AppUtils.getAppVersionCode(this), null, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("getAppAccount", "success: ----- " + result.toString());

                // The response goes to refereshAccountData before the count is read, so the label
                // shows the preference value as it stands after that call.
                ApiClient.getInstance().refereshAccountData(result);

                //refresh account and star num;
                long xscore = PrefsUtil.lvar("ac_xscore");
                // Shows the count followed by the 颗 unit; for example, 12 becomes 12颗.
                selfStarView.setText(xscore + "颗");
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(BuyStarListActivity.this, error);
            }

            @Override
            public void check(String msg) {

            }
        });

    }

    private void loadGoodsList() {
        // Dismissed in both callbacks and after a parse failure, so the dialog closes once a reply
        // arrives.
        showDialog();
        ApiClient.getInstance().getGoodsList("star", new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                Log.d("getGoodsList", "success: ----- " + result.toString());
                // Rebuilt per reply; a missing goods array throws JSONException, which skips
                // setData so the adapter keeps its previous rows.
                starItems = new ArrayList<GoodsItem>();
                try {
                    JSONArray goodsArr = result.getJSONArray("goods");
                    for (int i = 0; i < goodsArr.length(); i++) {
                        JSONObject goodsJson = goodsArr.getJSONObject(i);

                        // The opt getters give empty strings and 0 for absent fields instead of
                        // throwing.
                        GoodsItem item = new GoodsItem();
                        item.setCategory(goodsJson.optString("category"));
                        item.setDetail(goodsJson.optString("detail"));
                        item.setId(goodsJson.optString("id"));
                        item.setInfo(goodsJson.optString("info"));
                        item.setOriginPay(goodsJson.optString("origin_pay"));
                        item.setType(goodsJson.optString("type"));
                        item.setPay(goodsJson.optLong("pay"));
                        item.setStar(goodsJson.optLong("star"));
                        starItems.add(item);
                    }
                    starAdapter.setData(starItems);
                    LogUtil.d("goodsList","mList ----- " + starItems.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(BuyStarListActivity.this, error);
                dismissDialog();
            }

            @Override
            public void check(String msg) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, then hands the result to UserEventTracker to complete the charge
        // begun in the item tap handler.
        super.onActivityResult(requestCode, resultCode, data);
        UserEventTracker.getInstance(this).handlePayResult(BuyStarListActivity.this, requestCode, resultCode, data);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the more-stars link is registered with this listener, and only when a title extra
        // was given.
        switch (v.getId()) {
            case R.id.tv_more_star:
                // Opens MyStarActivity with the slide-in-from-right transition.
                ActivityUtil.startActivitySlideInRight(this, MyStarActivity.class);
                break;
        }
    }
}
