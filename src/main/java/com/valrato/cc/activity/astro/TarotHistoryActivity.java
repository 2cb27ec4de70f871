/*
 * Lists the user's earlier tarot questions, loaded page by page from the server through
 * getAskList, with pull-to-refresh and scroll-to-load-more. The page field and historyList are
 * shared between the refresh and load-more listeners and the success and failure callbacks of
 * loadHistory: page 1 rebuilds the list, later pages append to it, and a failed later page rolls
 * the counter back. A long press offers deletion, which sends a delete request and removes the row
 * locally at once. Card events are handled only while the screen is in the foreground, and each
 * one opens TarotItemDetailActivity.
 */
package com.valrato.cc.activity.astro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.adapter.TarotHistoryAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.model.TarotHistoryModel;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史塔罗
 */

public class TarotHistoryActivity extends BaseActivity {
    private ListView historyListView;
    private RelativeLayout emptyLayout;
    private TarotHistoryAdapter adapter;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    /**
     * Stays null until the first successful response; list view positions index straight into it,
     * because the adapter is always handed this list.
     */
    private LinkedList<TarotHistoryModel> historyList;
    /**
     * Number of the most recently requested page, starting at 1; refresh resets it, load-more
     * increments it, and a failed later page rolls it back.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_history);
        initViews();
        initHistoryList();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.srf_history_tarot);
        refreshLayout.setColorSchemeResources(R.color.blue1_new_cece);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_tarot_history_empty);
        historyListView = (ListView) findViewById(R.id.lv_history_tarot);

        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("历史塔罗");
    }

    private void initHistoryList() {
        loadHistory(page);
        // The adapter takes its room flag, source and master id from the intent, which default to
        // false and null when absent.
        adapter = new TarotHistoryAdapter(
                this,
                getIntent().getBooleanExtra("isRoom", false),
                getIntent().getStringExtra("from"),
                getIntent().getStringExtra("masterId"));
        historyListView.setAdapter(adapter);
        registerForContextMenu(historyListView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, which makes the success callback build a
                // fresh list instead of appending.
                page = 1;
                loadHistory(page);

            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page number advances before the request and is rolled back on failure, so
                // a failed page is requested again on the next scroll.
                page++;
                loadHistory(page);
            }
        });
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(
                    AdapterView<?> parent,
                    final View view,
                    final int position,
                    long id) {
                showDeleteDialog(position);
                // Returning false leaves the long click unconsumed, so the context menu registered
                // for this list can also be built alongside the delete dialog.
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel tarot) {
        //这里接受的是 TarotModel 的对象
        EventBusHelper.whichRecive(getClass().toString());
        Intent intent = new Intent(this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", tarot);
        ActivityUtil.startActivitySlideScale(TarotHistoryActivity.this, intent);
    }

    private void showDeleteDialog(final int position) {
        String[] items = {"删除"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(TarotHistoryActivity.this);
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                // The dialog has one item, so index 0 is the delete choice.
                if (which == 0) {
                    // The request uses the id read from askid; all three callbacks are empty, so
                    // the server's answer, success or failure, has no effect on the screen.
                    ApiClient.getInstance()
                            .delAskPost(historyList.get(position).getId(), new ApiCallback() {
                                @Override
                                public void success(JSONObject jsonData) {
                                }

                                @Override
                                public void fail(String jsonMessage) {
                                }

                                @Override
                                public void check(String tokenMessage) {
                                }
                            });
                    // The row is removed locally without waiting for the request, and the empty
                    // view appears when the last row goes.
                    historyList.remove(position);
                    adapter.setListData(historyList);
                    if (historyList.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // setCancelable(false) is followed by setCanceledOnTouchOutside(true), so a tap outside
        // the dialog closes it without deleting.
        listDialog.setCancelable(false);
        AlertDialog mAlertDialog = listDialog.create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so card events are handled only while this
        // screen is in front; onDestroy unregisters once more.
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 10001 and 1002 is acted on: this screen then reports 2002 to its own
        // caller and closes, passing the outcome further back.
        if (requestCode == 10001 && resultCode == 1002) {
            setResult(2002);
            this.finish();
        }
    }

    private void loadHistory(final int page) {
        // On page 1 the list is replaced, once the response arrives, rather than cleared. The
        // adapter then receives a new list instance.
        ApiClient.getInstance()
                .getAskList("tarot", page, 1, new ApiCallback() {
                            @Override
                            public void success(JSONObject jsonData) {
                                // A null list also triggers creation, so a later page that arrives
                                // before any page-1 success still has a list to append to.
                                if (page == 1 || historyList == null) {
                                    historyList = new LinkedList<>();
                                }
                                // A missing list array adds nothing, so a page-1 response without
                                // it leaves the fresh empty list and shows the empty view.
                                JSONArray jsonArray = jsonData.optJSONArray("list");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        // Entries that are not objects are skipped, and missing
                                        // keys become empty strings through optString.
                                        if (jsonObject != null) {
                                            TarotHistoryModel tarotHistoryModel = new TarotHistoryModel();
                                            tarotHistoryModel.setTitle(jsonObject.optString("ask"));
                                            tarotHistoryModel.setDataUrl(jsonObject.optString("dataUrl"));
                                            tarotHistoryModel.setId(jsonObject.optString("askid"));
                                            historyList.add(tarotHistoryModel);
                                        }

                                    }
                                }
                                if (historyList.size() <= 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                                adapter.setListData(historyList);
                                // Reports the total number of rows held, not just this page's
                                // count.
                                refreshLayout.setRefershingSuccess(historyList.size());
                            }

                            @Override
                            public void fail(String jsonMessage) {
                                refreshLayout.setRefreshing(false);
                                // For example, a failed page 3 sets the field back to 2; a failed
                                // page 1 changes nothing and the rows already shown stay.
                                if (page > 1) {
                                    TarotHistoryActivity.this.page = page - 1;
                                }
                            }

                            @Override
                            public void check(String tokenMessage) {
                            }
                        }
                );
    }
}
