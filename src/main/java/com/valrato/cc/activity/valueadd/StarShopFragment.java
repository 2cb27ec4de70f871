/*
 * Shows a grid of goods that can be bought with stars. Each resume clears shopList and fetches the
 * list; on success every "list" entry becomes a SignInfo appended to shopList, the grid is shown,
 * and the list goes to the adapter. A failure shows a toast and the no-network view, and tapping
 * that view fetches again. Tapping an item whose can_click is 1 opens its id through
 * PageRouter.goUrl.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.SignInfo;
import com.valrato.cc.mvp.usersign.SignShopAdapter;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品兑换
 */

public class StarShopFragment extends BaseFragment {
    private GridViewInScroll gridView;
    private SignShopAdapter adapter;
    /**
     * One list reused by every load: cleared before each request and filled in its success
     * callback.
     */
    private List<SignInfo> shopList;
    private View noNetView;

    public static StarShopFragment getInstance() {
        return new StarShopFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadShopList();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_star, container, false);
    }

    @Override
    protected void initView(View view) {
        gridView = (GridViewInScroll) view.findViewById(R.id.gv_star_shop);
        noNetView = view.findViewById(R.id.shop_star_no_net);
        // Created here; loadShopList also creates it if it is still null.
        shopList = new ArrayList<>();
        adapter = new SignShopAdapter(activity);
        gridView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        noNetView.setOnClickListener(this);
        gridView.setOnItemClickListener((parent, view, position, id) -> onShopItemClick(parent,view,position,id));
    }

    private void onShopItemClick(AdapterView parent, View view, int position, long id) {
        VdsAgent.lambdaOnItemClick(parent, view, position, id);
        final SignInfo signInfo = (SignInfo) adapter.getItem(position);
        // The status holds the item's can_click value; only 1 leads anywhere, and any other value
        // makes the tap do nothing.
        if (signInfo.getStatus() == 1) {
            PageRouter.goUrl(activity,signInfo.getId());
        }
    }


    private void loadShopList() {
        if (shopList == null) {
            shopList = new ArrayList<>();
        } else {
            // Cleared before the request, so a reload replaces the grid's items instead of adding
            // to them.
            shopList.clear();
        }
        ApiClient.getInstance().getShopList(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                noNetView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(noNetView, View.GONE);
                gridView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(gridView, View.VISIBLE);
                // A missing "list" gives null; the adapter then receives the cleared, empty list,
                // and the grid shows nothing.
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null) {
                    for (int i=0;i<array.length();i++) {
                        // Each element has its own try, so a non-object element is skipped and the
                        // rest are still parsed.
                        try {
                            JSONObject itemJson = array.getJSONObject(i);
                            SignInfo signInfo = new SignInfo();
                            signInfo.setId(itemJson.optString("id"));
                            signInfo.setTitle(itemJson.optString("title"));
                            signInfo.setContext(itemJson.optString("sub_title"));
                            signInfo.setImageUrl(itemJson.optString("img"));
                            // The "btn" text is stored as the star field, and "sub_title" above as
                            // the context.
                            signInfo.setStar(itemJson.optString("btn"));
                            // A missing can_click reads as 0, so the item is not clickable.
                            signInfo.setStatus(itemJson.optInt("can_click"));
                            shopList.add(signInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                adapter.setData(shopList);
            }

            @Override
            public void fail(String responseStr) {
                ToastUtil.show(activity,responseStr);
                noNetView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(noNetView, View.VISIBLE);
                gridView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(gridView, View.GONE);
            }

            @Override
            public void check(String loginOrRegister) {

            }
        });
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            // The no-network view is the only view registered with this listener; tapping it
            // retries the load.
            case R.id.shop_star_no_net :
                loadShopList();
                break;
            default:
                break;
        }
    }
}
