/*
 * Shows past dice questions in a paged list with pull-to-refresh, scroll-to-load-more and delete
 * on long press. onCreate reads the "from" and "masterId" extras and builds the views. setupList
 * then sends the first page request and wires the adapter and listeners. Every page goes through
 * loadHistory, whose success callback either replaces dataList (page 1) or appends to it, hands it
 * to the adapter and shows or hides the empty layout. The page field is shared by the refresh
 * listener, the load-more listener and the failure rollback.
 */
package com.valrato.cc.activity.astro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.DiceHistoryAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.DiceModle;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiceHistoryActivity extends BaseActivity {

    /**
     * Rows shown by the adapter. The list is created in loadHistory when it is still null, and a
     * new one replaces it on each successful page 1, so it is passed to the adapter again through
     * setListData after every load.
     */
    private LinkedList<DiceModle> dataList ;
    /**
     * Page number to request next. Refresh resets it to 1, load-more increments it and a failed
     * later page decrements it again.
     */
    private int page = 1;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView listView;
    private String fromPage;
    private String masterId;
    private RelativeLayout emptyLayout;
    /**
     * Read from the "isRoom" extra in initViews and passed to the adapter through setRoom.
     */
    private boolean roomMode;

    private DiceHistoryAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dice_history);
        // Both extras go unchanged to the adapter constructor in setupList and are null when the
        // caller left them out.
        fromPage = this.getIntent().getStringExtra("from");
        masterId = this.getIntent().getStringExtra("masterId");
        initViews();
        setupList();

    }

    private void initViews() {
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.srf_history_dice);
        refreshLayout.setColorSchemeResources(R.color.blue1_new_cece);
        // 初始化ListView
        listView = (ListView) findViewById(R.id.lv_history_dice);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_dice_history_empty);

        ((TextView)findViewById(R.id.tv_app_title)).setText("占星骰子");

        this.roomMode = getIntent().getBooleanExtra("isRoom",false);
    }

    private void setupList() {
        // 初始化Adapter
        loadHistory(page);
        // loadHistory runs first so that dataList already exists when it is given to the adapter;
        // the parsed rows reach the adapter later through setListData in the callback.
        adapter = new DiceHistoryAdapter(this,  fromPage, dataList, DiceHistoryActivity.this, 10, masterId);
        listView.setAdapter(adapter);
        adapter.setRoom(this.roomMode);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, which makes the success handler replace the old rows
                // instead of appending to them.
                page = 1;
                loadHistory(page);
            }
        });

        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The counter is advanced before the request and is rolled back if the request
                // fails, so a failed page is requested again on the next scroll.
                page++;

                loadHistory(page);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the delete dialog for that row; returning false leaves the
                // event unconsumed.
                deleteItem(position);
                return false;
            }
        });
    }

    /**
     * Shows a dialog with one entry. Choosing it sends the delete request for the row's id and
     * removes the row locally at once, without waiting for the server, whose callbacks do nothing.
     */
    private void deleteItem(final int position){
        final String[] items = {"删除"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (which == 0) {

                    ApiClient.getInstance().delAskPost(dataList.get(position).getId(), new ApiCallback() {
                        @Override
                        public void check(String result) {
                        }

                        @Override
                        public void success(JSONObject data) {
                        }

                        @Override
                        public void fail(String result) {
                        }
                    });
                    dataList.remove(position);
                    adapter.setListData(dataList);
                    // Example: deleting the only row of a one-row list leaves size 0, so the empty
                    // layout becomes visible.
                    if (dataList.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                    }
                }

            }
        });
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // A touch outside the dialog dismisses it without deleting anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including back(), plays the top_to_bottom exit animation and no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.top_to_bottom);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either of two child results (2003 with 1002, or 3001 with 3002) closes this screen and
        // reports 2002 to its own caller; other results are ignored.
        if (requestCode == 2003 && resultCode == 1002) {
            setResult(2002);
            finish();
        }else if(requestCode == 3001 && resultCode == 3002){
            setResult(2002);
            finish();
        }
    }

    /**
     * The page parameter is captured by the callback, so a later change to the field does not
     * change how this response is merged.
     */
    private void loadHistory(final int page) {
        // Page 1 starts a new list once its request succeeds. Any later page appends to the current one.
        if(dataList==null){
            dataList  = new LinkedList<>();
        }
        ApiClient.getInstance().getAskList("dice", page, 1, new ApiCallback() {
            @Override
            public void check(String result) {

            }

            @Override
            public void success(JSONObject data) {
                if(page==1){
                    // Only a successful page 1 replaces the rows; a failed refresh keeps the old
                    // ones.
                    dataList  = new LinkedList<>();
                }
                JSONArray dataArr = data.optJSONArray("list");
                if (dataArr != null) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject item = dataArr.optJSONObject(i);
                        if (item != null) {
                            DiceModle MInfo = new DiceModle();
                            MInfo.setDiceQuestion(item.optString("ask"));
                            // Keeps dataUrl from its sixth character on: a 12-character value
                            // becomes 7 characters. A missing key gives an empty string, and a
                            // value shorter than five characters makes substring throw.
                            MInfo.setDataUrl(item.optString("dataUrl").substring(5));

                            MInfo.setId(item.optString("askid"));
                            dataList.add(MInfo);
                        }
                    }
                }
                // The check covers the whole list, so an empty later page still shows the earlier
                // rows.
                if (dataList.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                }else {
                    emptyLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                }
                adapter.setListData(dataList);
                // Receives the total row count after the merge, not the size of this page.
                refreshLayout.setRefershingSuccess(dataList.size());
            }

            @Override
            public void fail(String result) {
                // On failure the spinner stops and existing rows stay as they are. A later page's
                // number is rolled back.
                refreshLayout.setRefreshing(false);
                if (page > 1) {
                    // The parameter shadows the field, so the qualified name is needed to roll the
                    // shared counter back. For example, a failed page 3 sets the counter to 2, so
                    // the next load asks for page 3 again.
                    DiceHistoryActivity.this.page = page - 1;
                }
            }
        });
    }

}
