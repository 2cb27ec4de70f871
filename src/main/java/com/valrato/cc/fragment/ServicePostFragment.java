/*
 * Shows the service section's posts in a list with pull-to-refresh and load-more, and opens a
 * post's detail screen when tapped. loadPosts(0) fetches the first page and replaces the adapter
 * data. A non-zero value asks for items after the last shown post's server time and appends them.
 * The empty view starts visible and is hidden only when a refresh returns posts. The host can
 * remove a row through delete.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.community.CommunityDetailActivity;
import com.valrato.cc.adapter.PostAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.model.MyPost;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务 - 帖子界面
 */

public class ServicePostFragment extends BaseFragment  {
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView listView;
    private PostAdapter postAdapter;
    /**
     * The host activity is kept from onAttach and used to build the adapter and the detail Intent.
     */
    private Activity hostActivity;
    private RelativeLayout emptyView;
    private final static String TAG = "ServicePostFragment";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle s) {
        return inflater.inflate(R.layout.fragment_post_history, container, false);
    }

    @Override
    protected void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.history_listview);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) rootView.findViewById(R.id.refresh_view);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_mypost_empty);
        // The empty view is visible from the start; only a refresh (last == 0) that returns at
        // least one post hides it.
        emptyView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) emptyView, View.VISIBLE);
        postAdapter = new PostAdapter(hostActivity);
        // A blank footer view is added before setAdapter.
        View footerView = new View(activity);
        listView.addFooterView(footerView);
        listView.setAdapter(postAdapter);
        // The first page is requested as soon as the views exist.
        loadPosts(0);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPosts(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more pages from the server time of the adapter's last post. An empty
                // adapter falls back to a full refresh with 0.
                if (postAdapter.getLast() != null) {
                    loadPosts(postAdapter.getLast().getServerTime());
                } else {
                    loadPosts(0);
                }
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(hostActivity, CommunityDetailActivity.class);
                // The tapped position is used to get the post from the adapter and is also sent as
                // the "position" extra along with the "keyboard" flag.
                intent.putExtra("id", ((MyPost) postAdapter.getItem(position)).getId());
                Log.d(TAG, "传值过去的Id ----- " + ((MyPost) postAdapter.getItem(position)).getId());
                intent.putExtra("position", position);
                intent.putExtra("keyboard", true);
                // The detail screen starts from the fragment's activity with request code 2022.
                ActivityUtil.startActivityForResultSlideInRight(activity, intent, 2022);
            }
        });

    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }


    /**
     * last == 0 means a refresh that replaces the adapter data; any other value is the cursor for
     * appending the next page.
     */
    private void loadPosts(final long last) {
        Log.i("initData", "初始化数据传入时间 ----- " + last);
        ApiClient.getInstance().getServicePostList(last, new ApiCallback() {
            @Override
            public void success(JSONObject obj) {
                Log.d("getServicePostList", "success ----- " + obj.toString());
                List<MyPost> list = new ArrayList<MyPost>();
                try {
                    JSONArray jsonArray = obj.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(MyPost.parseJson(jsonArray.getJSONObject(i).toString()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty page leaves both the adapter and the empty view as they are.
                if (list.size() > 0) {
                    if (last == 0) {
                        //刷新过来的数据
                        emptyView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility((View) emptyView, View.GONE);
                        postAdapter.setData(list);
                    } else {
                        //加载更多过来的数据
                        postAdapter.addData(list);
                    }
                }

                // The layout receives the number of posts in this page, including 0.
                refreshLayout.setRefershingSuccess(list.size());
            }

            @Override
            public void fail(String msg) {
                // On failure the layout is told the refresh failed, and the list keeps its current
                // items.
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String cmd) {

            }
        });
    }

    /**
     * Before initView has built the adapter, this call does nothing.
     */
    public void delete(int position) {
        if (postAdapter != null) {
            postAdapter.removePost(position);
        }
    }
}
