/*
 * Shows a paged list of threads fetched through ApiClient.responderDictList, with a header row,
 * pull-to-refresh and load-more. Resuming the fragment or pulling to refresh resets the page
 * counter to zero and reloads, while load-more advances it. Each successful response rebuilds or
 * extends the messages list and hands it to the adapter. It also switches between the empty view
 * and the list, and shows or hides the host activity's unreadView. Tapping a row parses that row's
 * saved thread JSON into extras for ResponderDetailAnswerActivity. The host activity is cast to
 * MessageActivity, so the fragment must be attached to one.
 */
package com.valrato.cc.activity.rong;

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
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.model.MessageAsk;
import com.valrato.cc.mvp.responder.ResponderDetailAnswerActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAskFragment extends BaseFragment {
    private MessageAskAdapter adapter;
    private ListView listView;
    /**
     * Rows in display order; list position p maps to index p - 1 because the header takes position
     * 0. A fresh list replaces it whenever page 0 loads.
     */
    private List<MessageAsk> messages;
    private  SwipeRefreshWithLoadMoreLayout refreshLayout;
    private RelativeLayout emptyLayout;
    /**
     * Set only while a response's threads are being copied, so a response with no threads leaves
     * the earlier value in place; every row click sends it.
     */
    private String tips;
    /**
     * Page number of the latest request. The fail callback steps it back so a failed load-more
     * page is asked for again.
     */
    private int page = 0;

    public static MessageAskFragment getInstance() {
        return new MessageAskFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_ask, container, false);
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_message_ask);
        emptyLayout = (RelativeLayout)view.findViewById(R.id.rl_empty_ask);
        refreshLayout= (SwipeRefreshWithLoadMoreLayout)view.findViewById(R.id.ptrf_layout);
        // Inflated with no parent and added before setAdapter, so it sits at position 0 and shifts
        // every row down by one.
        View headerView=LayoutInflater.from(activity).inflate(R.layout.header_ask_title, null);
        listView.addHeaderView(headerView);
        messages = new ArrayList<>();
        adapter = new MessageAskAdapter(activity);
        listView.addFooterView(new View(activity));
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads from the first page, which drops any pages
        // appended by load-more.
        page=0;
        loadResponderList(0);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position 0 is the header view
                if (position>0){
                    Intent intent = new Intent(activity, ResponderDetailAnswerActivity.class);
                    // Converts the list position to a message index: the first row, at position 1,
                    // reads messages index 0.
                    String obj = messages.get(position-1).getThreadJson();
                    try {
                        JSONObject detailData = new JSONObject(obj);

                        // The opt getters return defaults for missing keys instead of throwing, so
                        // each extra is put even when the stored JSON lacks that field.
                        intent.putExtra("dataUrl",detailData.optString("dataUrl"));
                        intent.putExtra("gid",detailData.optString("gid"));
                        intent.putExtra("tid",detailData.optString("_id"));
                        intent.putExtra("authorId",detailData.optString("authorId"));
                        intent.putExtra("maxScore",detailData.optInt("maxScore"));
                        intent.putExtra("score",detailData.optInt("score"));
                        intent.putExtra("text",detailData.optString("text"));
                        intent.putExtra("serverTime",detailData.optLong("serverTime"));
                        intent.putExtra("req",detailData.optString("req"));
                        intent.putExtra("tips",tips);
                        intent.putExtra("type","directional");

                        ActivityUtil.startActivitySlideInRight(activity, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=0;
                loadResponderList(page);
            }
        });
        refreshLayout .setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The counter moves forward before the request goes out, and it is stepped back
                // if the request fails, so the next load-more asks for the same page again.
                page++;
                loadResponderList(page);
            }
        });

    }
    /**
     * 获取 定向抢答群组接口
     *
     * @param page 页数
     */
    private void loadResponderList(final int page) {
        ApiClient.getInstance().responderDictList(page,new ApiCallback() {
            @Override
            public void success(JSONObject obj) {
                LogUtil.d("responderDictList", "success ----- " + obj.toString());

                // This is the page captured for this request, not the field. Page 0 starts a new
                // list so a refresh does not duplicate rows; later pages append to the existing
                // list.
                if (page==0){

                    messages = new ArrayList<>();
                }

                try {
                    JSONArray threads = obj.getJSONArray("threads");
                    // The empty view appears only when the first page has no threads; an empty
                    // later page keeps the current list visible.
                    if(threads.length()<=0&&page==0){
                        emptyLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(refreshLayout, View.GONE);
                        // Guards against the callback arriving after the fragment has lost its
                        // activity.
                        if(activity!=null){
                            ((MessageActivity)activity).unreadView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(((MessageActivity)activity).unreadView, View.GONE);
                        }
                    }
                    else{
                        if(activity!=null){
                            ((MessageActivity)activity).unreadView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(((MessageActivity)activity).unreadView, View.VISIBLE);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(refreshLayout, View.VISIBLE);
                    }
                    for (int i = 0; i < threads.length(); i++) {
                        JSONObject objTmp = threads.getJSONObject(i);
                        MessageAsk message = new MessageAsk();
                        message.setTitle(objTmp.optString("text"));
                        message.setId(objTmp.optString("_id"));
                        message.setGid(objTmp.optString("gid"));
                        message.setMoney(objTmp.optInt("maxScore"));
                        message.setTime(objTmp.optLong("serverTime"));
                        message.setAuthorId(objTmp.optString("authorId"));
                        // The whole thread object is kept as a string so the click handler can
                        // read fields that MessageAsk does not store.
                        message.setThreadJson(objTmp.toString());
                        tips = obj.optString("tips");
                        messages.add(message);
                    }
                    // The adapter receives the full accumulated list, not just this page.
                    adapter.setData(messages);
                    // Passes the number of threads on this page to the refresh layout to end its
                    // refreshing state.
                    refreshLayout.setRefershingSuccess(threads.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
                if (page > 0) {
                    // Example: load-more from page 2 sets the field to 3 and requests page 3; if
                    // that fails the field returns to 2. A failed page 0 leaves it at 0.
                    MessageAskFragment.this.page = page - 1;
                }
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Only reports the click to VdsAgent; no view in this fragment is handled here.
        VdsAgent.onClick(this, view);
    }
}
