/*
 * Shows the discussion threads of one community group in a list with pull-to-refresh and
 * load-more. ApiClient returns threads as JSON, and parseThreads turns each array element into a
 * ThreadModel tagged with this fragment's groupId. The callbacks then hand that list to
 * ThreadAdapter, which either replaces its rows or adds to them depending on the response. The
 * first load and every refresh go through loadNewestThemes, which asks from time 0, while
 * load-more passes the serverTime of the last row as a cursor. Results from the detail and publish
 * screens come back through onActivityResult to delete, update or reload rows.
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.astro.TarotItemDetailActivity;
import com.valrato.cc.adapter.ThreadAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区小组讨论主题列表Fragment
 */
public class CommunityDiscussFragment extends BaseFragment {

    /**
     * Filled by getInstance and read back from the arguments in createView, so it survives the
     * fragment being recreated from its arguments.
     */
    private String groupId;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView listView;
    private ThreadAdapter adapter;

    /**
     * The group id goes into both the field and the Bundle; the field works for the first view,
     * and the argument restores it after recreation.
     */
    public static CommunityDiscussFragment getInstance(String groupId) {
        LogUtil.d("CommunityDiscussFragment6", "getInstance: ----- " + groupId);
        CommunityDiscussFragment communityDiscussFragment = new CommunityDiscussFragment();
        communityDiscussFragment.groupId = groupId;
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        communityDiscussFragment.setArguments(args);
        return communityDiscussFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, the value set directly by getInstance stays in place.
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
        }
        return inflater.inflate(R.layout.fragment_group_discuss, container, false);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.srlm_group_discuss);
        listView = (ListView) view.findViewById(R.id.lv_group_discuss);
        // The adapter must exist before loadNewestThemes runs, because its success callback writes
        // into it.
        adapter = new ThreadAdapter(this.activity, true, this,false);
        listView.setAdapter(adapter);
        try {
            loadNewestThemes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadNewestThemes() {
        // The 0L time asks for the newest page. The same call serves both the first load and each
        // pull-to-refresh.
        ApiClient.getInstance().getNewestTheme(groupId, 0L, new ApiCallback() {

            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getNewestTheme", "success ----- " + jsonObject.toString());
                // When itemCount is 0 or missing, optInt gives 0 and the list is left as it was;
                // the refresh indicator is still marked as finished below.
                if (jsonObject.optInt("itemCount") > 0) {
                    List<ThreadModel> model = parseThreads(jsonObject.optJSONArray("list"));
                    // A positive last_action_time replaces every row with this page; otherwise the
                    // page goes through addData with true, the flag that the load-more path never
                    // passes.
                    if (jsonObject.optLong("last_action_time") > 0) {
                        adapter.setData(model);
                    } else {
                        adapter.addData(model, true);
                    }
                }
                // This runs whether or not any threads arrived, so the spinner stops even on an
                // empty page.
                refreshLayout.setRefershingSuccess(1);
            }

            // A check response leaves both the list and the refresh indicator unchanged.
            @Override
            public void check(String msg) {
            }

            @Override
            public void fail(String msg) {
                LogUtil.d("getNewestTheme", "fail ----- " + msg);
                refreshLayout.setRefershingFail();
            }

        });
    }

    /**
     * Uses refreshLayout, which is assigned in initView, so initView must already have run.
     */
    @Override
    protected void initData() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    loadNewestThemes();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        // Load-more asks for the threads older than the last one shown (the oldest, as the server
        // returns newest first) and always passes false to addData, keeping it distinct from the
        // refresh path.
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // With an empty adapter the cursor is 0L. Otherwise it is the last row's
                // serverTime; for example, a last row with serverTime 1500 asks for threads after
                // that cursor.
                ApiClient.getInstance().getMoreTheme(groupId, adapter.getCount() > 0
                                ? ((ThreadModel) adapter.getItem(adapter.getCount() - 1)).getServerTime() : 0L,
                        new ApiCallback() {

                            @Override
                            public void success(JSONObject jsonObject) {
                                List<ThreadModel> model;
                                LogUtil.d("getMoreTheme", "success: ----- " + jsonObject.toString());
                                try {
                                    // getInt and getJSONArray throw when a key is missing, unlike
                                    // the opt calls in loadNewestThemes. That exception lands in the
                                    // catch below.
                                    if (jsonObject.getInt("itemCount") > 0) {
                                        JSONArray array = jsonObject
                                                .getJSONArray("list");
                                        model = parseThreads(array);
                                        // False tells addData that these rows come from load-more,
                                        // as opposed to the refresh path's true.
                                        adapter.addData(model, false);
                                    }
                                    // If itemCount or list is missing, the exception skips this
                                    // call and only the stack trace is printed.
                                    refreshLayout.setRefershingSuccess(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void check(String msg) {

                            }

                            @Override
                            public void fail(String msg) {
                                // Unlike loadNewestThemes, a load-more failure also shows the
                                // server message as a toast.
                                ToastUtil.show(activity, msg);
                                refreshLayout.setRefershingFail();
                            }
                        });
            }
        });
    }


    /**
     * Runs on the main thread. It is only delivered while the fragment is registered between
     * onResume and onPause, so events posted while it is paused do not reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel event) {
        EventBusHelper.whichRecive(this.getClass().toString());
        Intent intent = new Intent(activity, TarotItemDetailActivity.class);
        // The whole TarotModel travels as an Intent extra under the key tarot, so it has to be a
        // type an Intent can carry.
        intent.putExtra("tarot", event);
        ActivityUtil.startActivitySlideScale(activity,intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so only a resumed fragment
        // receives events.
        EventBusHelper.register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    /**
     * 解析主题列表数据
     */
    private List<ThreadModel> parseThreads(JSONArray array) {
        // A null array gives an empty list rather than null, so callers can pass the result
        // straight to the adapter.
        List<ThreadModel> list = new ArrayList<ThreadModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Throws JSONException when an element is not an object. The catch below skips
                    // just that element and the loop goes on with the rest.
                    JSONObject json = array.getJSONObject(i);
                    ThreadModel model = new ThreadModel();
                    // Each opt call falls back to false, an empty string or 0 when a key is
                    // missing, so a sparse element still yields a ThreadModel.
                    boolean loveIt = json.optBoolean("loveIt");
                    String text = json.optString("text");
                    int replyCount = json.optInt("replyCount");
                    String imgId = json.optString("imgId");
                    String authorIconUrl = json.optString("authorIconUrl");
                    int score = json.optInt("score");
                    int deleted = json.optInt("deleted");
                    String authorId = json.optString("authorId");
                    String id = json.optString("id");
                    String title = json.optString("title");
                    int level = json.optInt("level");
                    int loveCount = json.optInt("loveCount");
                    String dataUrl = json.optString("dataUrl");
                    String authorName = json.optString("authorName");
                    long serverTime = json.optLong("serverTime");
                    int seq = json.optInt("seq");
                    String gid = json.optString("gid");
                    int closed = json.optInt("closed");
                    int readCount = json.optInt("readCount");
                    int expCount = json.optInt("expCount");
                    String sun = json.optString("sun");
                    String sex = json.optString("sex");
                    String bestAnswId = json.optString("bestAnswId");

                    model.setLoveIt(loveIt);
                    model.setText(text);
                    model.setReplyCount(replyCount);
                    // The imgId value is stored through setImageUrl.
                    model.setImageUrl(imgId);
                    model.setAuthorIconUrl(authorIconUrl);
                    model.setScore(score);
                    model.setDeleted(deleted);
                    model.setAuthorId(authorId);
                    // The model id joins the thread id and the group id; for example, thread 42 in
                    // group 7 becomes 42_7. The raw id is kept separately as threadId.
                    model.setId(id + "_" + groupId);
                    model.setThreadId(id);
                    model.setTitle(title);
                    model.setLevel(level);
                    model.setLoveCount(loveCount);
                    model.setDataUrl(dataUrl);
                    model.setAuthorName(authorName);
                    model.setServerTime(serverTime);
                    model.setSeq(seq);
                    model.setGid(gid);
                    model.setClosed(closed);
                    model.setReadCount(readCount);
                    model.setExpCount(expCount);
                    model.setGroupId(groupId);
                    model.setBestAnswId(bestAnswId);
                    model.setSun(sun);
                    model.setSex(sex);
                    list.add(model);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only hands the click to the GrowingIO agent; the fragment itself does nothing on a
        // click.
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("CommunityDiscussFragment6", "接收到了 ----- " + requestCode + "---" + resultCode);
        switch (requestCode) {
            // Result from a thread screen: 1002 removes the row at the returned position, and 1003
            // writes back the new read and reply counts.
            case 1001:
                //主题相关
                switch (resultCode) {
                    case 1002:
                        LogUtil.d("php", "删除了" + data.getIntExtra("position", -1));
                        int position = data.getIntExtra("position", -1);
                        // A missing position gives -1 from getIntExtra, so nothing is removed.
                        if (position != -1) {
                            adapter.deleteTheme(position);
                        }
                        break;
                    case 1003:
                        int threadPosition = data.getIntExtra("position", -1);
                        int readCount = data.getIntExtra("read", -1);
                        int replyCount = data.getIntExtra("reply", -1);
                        // The row is only updated when all three extras are present, because each
                        // one falls back to -1.
                        if (threadPosition != -1 && replyCount != -1 && readCount != -1) {
                            if (adapter != null) {
                                ThreadModel threadModel = (ThreadModel) adapter.getItem(threadPosition);
                                if (threadModel != null) {
                                    threadModel.setReadCount(readCount);
                                    threadModel.setReplyCount(replyCount);
                                    // The row object is changed in place, so the list has to be
                                    // told to redraw.
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                        break;
                }
                break;
            // Result from publishing or deleting a thread: either code reloads the newest page
            // instead of editing a single row.
            case 2015:
                //发布修改删除主题
                switch (resultCode) {
                    case 2016://主题发布成功
                    case 1002://主题删除成功
                        loadNewestThemes();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
