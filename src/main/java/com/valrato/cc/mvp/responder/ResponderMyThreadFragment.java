/*
 * Shows the user's responder threads in a list with pull-to-refresh, and opens a thread's detail
 * screen for a result on tap. loadThreads fetches through getMyResponderThread, which takes no
 * cursor. lastId only chooses whether rows are replaced or appended, and every caller here passes
 * 0, so each load replaces the rows. Unlike ResponderMyPostFragment, which shares this layout,
 * this fragment sets no load-more listener and no long-press delete.
 */
package com.valrato.cc.mvp.responder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.PostAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.model.MyPost;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponderMyThreadFragment extends BaseFragment {

    private ListView listView;
    private PostAdapter adapter;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private Activity attachedActivity;
    private RelativeLayout emptyLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_history, container, false);
    }

    @Override
    protected void initView(View root) {
        listView = (ListView) root.findViewById(R.id.history_listview);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) root.findViewById(R.id.refresh_view);
        // Starts visible and is hidden only once a load returns at least one thread.
        emptyLayout = (RelativeLayout) root.findViewById(R.id.rl_mypost_empty);
        this.emptyLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) this.emptyLayout, View.VISIBLE);

        this.adapter = new PostAdapter(attachedActivity);

        // The footer is added before setAdapter, as older ListView versions require.
        listView.addFooterView(new View(activity));
        listView.setAdapter(this.adapter);

        loadThreads(0);
    }

    private void loadThreads(final long lastId) {
        ApiClient.getInstance().getMyResponderThread(new ApiCallback() {
            @Override
            public void success(JSONObject obj) {
                List<MyPost> posts = new ArrayList<>();
                try {
                    JSONArray array = obj.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        posts.add(MyPost.parseJson(array.getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty result keeps the current rows; if an entry fails to parse, the entries
                // read before it are still shown.
                if (posts.size() > 0) {
                    if (lastId == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility((View) emptyLayout, View.GONE);
                        adapter.setData(posts);
                    } else {
                        adapter.addData(posts);
                    }
                }

                // Ends the refresh state with the parsed count, zero included.
                refreshLayout.setRefershingSuccess(posts.size());
            }

            @Override
            public void fail(String msg) {
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    @Override
    protected void initData() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadThreads(0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(attachedActivity, ResponderDetailActivity.class);
                intent.putExtra("tid", ((MyPost) adapter.getItem(position)).getId());
                intent.putExtra("position", position);
                intent.putExtra("keyboard", true);
                // Request code 2022 and the extras tid, position and keyboard match the tap
                // handler of ResponderMyPostFragment.
                ActivityUtil.startActivityForResultSlideInRight(activity, intent, 2022);
            }
        });
    }

    /**
     * Removes a row locally with no server call, and does nothing before initView has created the
     * adapter.
     */
    public void delete(int selfPostPosition) {
        if (adapter != null) {
            adapter.removePost(selfPostPosition);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }
}
