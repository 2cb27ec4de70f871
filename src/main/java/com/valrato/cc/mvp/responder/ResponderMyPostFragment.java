/*
 * Lists the current user's own responder posts in a paged list with pull-to-refresh and load-more,
 * and lets each post be opened or deleted. loadPosts is the single fetch path: a lastId of 0
 * replaces the adapter's rows, and any other value appends the page fetched after that cursor.
 * initView builds the adapter and starts the first load. initData uses the views initView binds,
 * and wires refresh, load-more, tap and long-press. A tap opens ResponderDetailActivity for a
 * result with request code 2022, and a long press offers a delete that removes the row only after
 * the server confirms.
 */
package com.valrato.cc.mvp.responder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.valrato.cc.adapter.PostAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.model.MyPost;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponderMyPostFragment extends BaseFragment {

    private static final String LOG_TAG = "Responder666";
    private ListView historyListView;
    PostAdapter adapter;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    /**
     * Set in onAttach and used as the Context for the adapter and the detail intent.
     */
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
        historyListView = (ListView) root.findViewById(R.id.history_listview);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) root.findViewById(R.id.refresh_view);
        emptyLayout = (RelativeLayout) root.findViewById(R.id.rl_mypost_empty);
        // The empty placeholder starts visible and is hidden only when a first-page load returns
        // at least one post; nothing here shows it again.
        this.emptyLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) this.emptyLayout, View.VISIBLE);
        this.adapter = new PostAdapter(attachedActivity);

        // The empty footer is added before setAdapter, which older ListView versions require for
        // footers.
        historyListView.addFooterView(new View(activity));
        historyListView.setAdapter(this.adapter);

        loadPosts(0);
    }

    /**
     * lastId is the server time of the last shown post, or 0 for a fresh first page. For example,
     * a refresh calls loadPosts(0) and three returned posts replace all rows, while a nonzero
     * lastId with the same three posts appends them after the current rows.
     */
    private void loadPosts(final long lastId) {
        ApiClient.getInstance().getSelfResponderPostList(lastId, new ApiCallback() {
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
                // An empty result leaves the adapter untouched, so a refresh that returns nothing
                // keeps the old rows on screen.
                if (posts.size() > 0) {
                    if (lastId == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility((View) emptyLayout, View.GONE);
                        adapter.setData(posts);
                    } else {
                        adapter.addData(posts);
                    }
                }

                // Runs for every successful response, with a count of zero too, so the refresh or
                // load-more state ends on success even when parsing stopped early.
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

                loadPosts(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // With no rows yet, load-more falls back to a first-page load, which replaces rows
                // instead of appending them.
                if (adapter.getLast() != null) {
                    loadPosts(adapter.getLast().getServerTime());
                } else {

                    loadPosts(0L);
                }
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(attachedActivity, ResponderDetailActivity.class);
                intent.putExtra("tid", ((MyPost) adapter.getItem(position)).getId());
                intent.putExtra("position", position);
                intent.putExtra("keyboard", true);
                ActivityUtil.startActivityForResultSlideInRight(activity, intent, 2022);
            }
        });

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * position is captured at the long press and used again when the server replies, so the row
     * removed is whichever sits at that index at that time.
     */
    private void showDeleteDialog(final int position) {
        final String[] items = {"删除"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int which) {
                VdsAgent.onClick(this, dialogInterface, which);
                if (which == 0) {
                    // The row is removed locally only in success; on fail the list is left
                    // unchanged and the message is shown.
                    ApiClient.getInstance().deleteResponder(((MyPost) adapter.getItem(position)).getId(), new ApiCallback() {
                        @Override
                        public void success(JSONObject obj) {
                            Log.d(LOG_TAG, "success: ----- " + obj.toString());
                            ToastUtil.show(activity, "删除成功");
                            adapter.removePost(position);
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(activity, msg);
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                }
            }
        });
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    /**
     * Removes a row locally with no server call; the null check makes it do nothing before
     * initView has created the adapter.
     */
    public void delete(int selfPostPosition) {
        if (adapter != null) {
            adapter.removePost(selfPostPosition);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Clicks are only reported to VdsAgent; nothing else happens.
        VdsAgent.onClick(this, v);
    }
}
