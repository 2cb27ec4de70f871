/*
 * Loads the user's favourites from ApiClient.getNewsCollect and shows them in a list with
 * pull-to-refresh and load-more. The time argument "0" requests the first page and replaces the
 * list. Any other value is the last item's createdTime and appends to the current list. The
 * response's count decides between showing the list and, on the first page, the empty layout.
 * Tapping a row passes its refUrl to PageRouter.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.FavouriteAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.MyFavourite;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavouriteFragment extends BaseFragment {

    private FavouriteAdapter favouriteAdapter;
    private RelativeLayout emptyLayout;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView favouriteList;
    /**
     * The list handed to the adapter; it is replaced after every successful first-page load and
     * grows in place on load-more.
     */
    private LinkedList<MyFavourite> favourites;
    private Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as a plain Activity and cast to BaseActivity wherever the dialog is shown or
        // dismissed.
        this.hostActivity = activity;
    }

    /**
     * 加载收藏列表
     */
    private void loadFavourites(String time) {
        // A first-page load collects into a new list so stale items are dropped. Load-more appends
        // to the current favourites list, which the adapter already holds.
        final LinkedList<MyFavourite> target;
        if (TextUtils.equals(time, "0")) {
            target = new LinkedList<>();
        } else {
            target = favourites;
        }
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(JSONObject jsonResult) {
                LogUtil.d("getNewsCollect", "success ----- " + jsonResult.toString());
                try {
                    // count > 0 shows the list and hides the empty layout. A zero count switches
                    // to the empty layout only on the first page, so an exhausted load-more leaves
                    // the list visible.
                    int count = jsonResult.getInt("count");
                    if (count > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(refreshLayout, View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);

                        JSONArray favouriteArr = jsonResult.getJSONArray("list");
                        for (int i = 0; i < favouriteArr.length(); i++) {
                            MyFavourite favourite = new MyFavourite();
                            JSONObject tempJson = favouriteArr.getJSONObject(i);
                            favourite.setCreatedTime(tempJson.optString("createdTime"));
                            favourite.setTitle(tempJson.optString("title"));
                            favourite.setType(tempJson.optString("type"));
                            favourite.setRefUrl(tempJson.optString("refUrl"));
                            favourite.setRefSource(tempJson.optString("refSource"));

                            // Both branches add the item to target in the same way.
                            if (TextUtils.equals(time, "0")) {
                                target.add(favourite);
                            } else {
                                target.add(favourite);
                            }
                        }

                        // On the first page this swaps in the new list; on load-more target is
                        // already favourites.
                        favourites = target;
                        favouriteAdapter.setData(favourites);
                    } else {
                        if (TextUtils.equals("0", time)) {
                            refreshLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(refreshLayout, View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                        }
                    }
                    // Called for both counts so the layout can end its refresh or load-more state.
                    // It is skipped if parsing throws, although the dialog below is still
                    // dismissed.
                    refreshLayout.setRefershingSuccess(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((BaseActivity) hostActivity).dismissDialog();
            }

            @Override
            public void fail(String desc) {
                ((BaseActivity) hostActivity).dismissDialog();
                refreshLayout.setRefershingFail();
                ToastUtil.show(hostActivity, desc);
            }

            @Override
            public void check(String location) {

            }
        };
        ApiClient.getInstance().getNewsCollect(time, callback);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activtiy_myfavourite, container, false);
    }

    @Override
    protected void initView(View view) {
        // The list and adapter exist before any request, so the callbacks and item clicks never
        // see a null list.
        favourites = new LinkedList<>();
        favouriteAdapter = new FavouriteAdapter(hostActivity);

        favouriteList = (ListView) view.findViewById(R.id.lv_favourite);//列表
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_favourite_empty);//空视图
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.rtrl_favourite_layout);

        // Adds an empty footer view to the list.
        favouriteList.addFooterView(new View(activity));
        favouriteList.setAdapter(favouriteAdapter);
        ((BaseActivity) hostActivity).showDialog();
        loadFavourites("0");
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page.
                loadFavourites("0");
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The last item's createdTime is the cursor for the next page. With no items,
                // nothing is requested.
                if (favourites != null && favourites.size() > 0) {
                    loadFavourites(favourites.getLast().getCreatedTime());
                }
            }
        });
        favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The row position indexes favourites directly, and its refUrl is what
                // PageRouter.go receives.
                String type = favourites.get(position).getRefUrl();
                PageRouter.go(hostActivity, type, "");
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }
}
