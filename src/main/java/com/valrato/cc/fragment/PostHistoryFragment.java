/*
 * Lists a user's posts, optionally filtered by keyword, using the server time of the last shown
 * post as the paging cursor. loadPosts(0) fetches the first page and replaces the adapter data,
 * while later calls pass getServerTime of the adapter's last post and append. currentPage and
 * totalPages are updated after each response and gate load-more. Tapping a post opens one of two
 * detail activities, chosen by sourceName, for result. delete removes a row by position from the
 * adapter.
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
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
import com.valrato.cc.activity.community.CommunityDetailActivity;
import com.valrato.cc.adapter.PostAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.commuity.activity.NewCommunityDetailActivity;
import com.valrato.cc.model.MyPost;
import com.valrato.cc.mvp.wenwen.NewWenwenFragment;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostHistoryFragment extends BaseFragment {

    private static final String TAG = "PostHistoryFragment";
    private ListView historyList;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private PostAdapter postAdapter;
    private RelativeLayout emptyLayout;
    private String userId;
    private String sourceName;
    /**
     * Passed unchanged to getSelfPostList on every page request; null when the one-argument
     * factory is used.
     */
    String keyword;
    /**
     * Set only in the success callback and the refresh listener; see the worked example where they
     * are computed.
     */
    private int currentPage, totalPages;


    /**
     * Sets only the field and writes no arguments bundle; keyword and sourceName stay null.
     */
    public static PostHistoryFragment getInstance(String userId) {
        PostHistoryFragment fragment = new PostHistoryFragment();
        fragment.userId = userId;
        return fragment;
    }

    /**
     * sourceName decides which detail activity a tapped post opens.
     */
    public static PostHistoryFragment getInstance(String userId, String keyword, String sourceName) {
        PostHistoryFragment fragment = new PostHistoryFragment();
        fragment.userId = userId;
        fragment.sourceName = sourceName;
        fragment.keyword = keyword;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_history, container, false);
    }

    @Override
    protected void initView(View view) {
        historyList = (ListView) view.findViewById(R.id.history_listview);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.refresh_view);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_mypost_empty);
        // Starts visible and is hidden only when a first-page response contains posts.
        emptyLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);

        postAdapter = new PostAdapter(activity);

        historyList.addFooterView(new View(activity));
        historyList.setAdapter(postAdapter);

        loadPosts(0);
    }

    private void loadPosts(long serverTime) {
        Log.d(TAG, "初始化数据传入时间 ----- " + serverTime);
        ApiClient.getInstance().getSelfPostList(serverTime, userId, keyword, new ApiCallback() {
            @Override
            public void success(JSONObject jsonResult) {
                Log.d("getSelfPostList", "success ----- " + jsonResult.toString());
                // Items parsed before a JSONException are still shown; the rest of that page is
                // dropped.
                List<MyPost> posts = new ArrayList<>();
                try {
                    JSONArray jsnoArrs = jsonResult.getJSONArray("list");
                    for (int i = 0; i < jsnoArrs.length(); i++) {
                        JSONObject jsonObject = jsnoArrs.getJSONObject(i);
                        String jsonObjectString = jsonObject.toString();
                        MyPost myPost = MyPost.parseJson(jsonObjectString);
                        posts.add(myPost);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty response changes neither the adapter nor the empty layout, so a refresh
                // that returns nothing keeps the old rows on screen.
                if (posts.size() > 0) {
                    if (serverTime == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                        postAdapter.setData(posts);
                    } else {
                        postAdapter.addData(posts);
                    }
                }
                // Example: the first load gives currentPage 1, and 10 posts set totalPages to 2. A
                // load-more then gives currentPage 2, and if it returns 0 posts totalPages stays
                // 2, so onLoad stops requesting.
                currentPage = serverTime == 0 ? 1 : currentPage + 1;
                totalPages = posts.size() > 0 ? currentPage + 1 : currentPage;
                refreshLayout.setRefershingSuccess(posts.size());
            }

            @Override
            public void fail(String desc) {
                refreshLayout.setRefershingFail();
                ToastUtil.show(activity, desc);
            }

            @Override
            public void check(String location) {

            }
        });
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset here, but loadPosts(0) sets it to 1 again on success.
                currentPage = 0;
                loadPosts(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // totalPages stays one ahead of currentPage while the last page returned posts, so
                // load-more requests until an empty page arrives.
                if (currentPage < totalPages) {
                    // Falls back to a first-page request when the adapter holds no posts.
                    if (postAdapter.getLast() != null) {
                        loadPosts(postAdapter.getLast().getServerTime());
                    } else {
                        loadPosts(0);
                    }
                }
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // With sourceName equal to NewWenwenFragment's simple name, the post id goes under
                // "id" with "keyboard" true. Otherwise it goes to NewCommunityDetailActivity under
                // "tid" with "keyboard_up" false. Both pass the row position and request code
                // 2022.
                if (TextUtils.equals(sourceName, NewWenwenFragment.class.getSimpleName())) {
                    Intent intent = new Intent(activity, CommunityDetailActivity.class);
                    intent.putExtra("id", ((MyPost) postAdapter.getItem(position)).getId());
                    Log.d(TAG, "传值过去的Id ----- " + ((MyPost) postAdapter.getItem(position)).getId());
                    intent.putExtra("position", position);
                    intent.putExtra("keyboard", true);
                    ActivityUtil.startActivityForResultSlideInRight(activity, intent, 2022);
                } else {
                    Intent intent = new Intent(activity, NewCommunityDetailActivity.class);
                    intent.putExtra("tid", ((MyPost) postAdapter.getItem(position)).getId());
                    Log.d(TAG, "传值过去的Id ----- " + ((MyPost) postAdapter.getItem(position)).getId());
                    intent.putExtra("position", position);
                    intent.putExtra("keyboard_up", false);
                    ActivityUtil.startActivityForResultSlideInRight(activity, intent, 2022);
                }
            }
        });
    }

    /**
     * Does nothing if called before initView has created the adapter.
     */
    public void delete(int position) {
        if (postAdapter != null)
            postAdapter.removePost(position);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwards the click to VdsAgent only; no view in this fragment is handled here.
        VdsAgent.onClick(this, v);
    }
}
