package com.valrato.cc.activity.rong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.Arrays;
import java.util.List;

/**
 * Lists locally stored chat records for one group type, newest first. A click opens a record and
 * clears its unread count; a long press offers deletion.
 */
public class MessageByActionActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MessageByAction666";
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private com.lidroid.xutils.DbUtils chatDb;
    private String groupType;
    private List<ChatRecord> chatRecords;
    private NewMessageReceiver receiver;
    private ListView listView;
    private LinearLayout loadingMore;
    private ChatRecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_list2);
        // Receiver registration comes first and is undone in onDestroy. Its handler only reports
        // to analytics, so it does not reload the list.
        registerNewMessageReceiver();
        initData();
        initViews();
        bindListeners();
        initAdapter();
        // Reads the database straight away, so the first screen comes from local storage with no
        // network request.
        loadChatRecords();
    }

    private void initData() {
        groupType = getIntent().getStringExtra("groupType");
        chatDb = ItemDbHelper.getChatDb();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.xlv_contact);
        Drawable drawable = getResources().getDrawable(R.drawable.fengexian);
        listView.setDivider(drawable);
        TextView title = (TextView) findViewById(R.id.tv_app_title);

        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.message_refresh_view);
        loadingMore = (LinearLayout) findViewById(R.id.loading_more);
        loadingMore.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(loadingMore, View.VISIBLE);
        if ("web".equals(groupType)) {
            title.setText("评论消息");
        } else if ("thread".equals(groupType)) {
            title.setText("问问消息");
        } else if ("circle".equals(groupType)) {
            title.setText("测测圈");
        }else if(TextUtils.equals("responder",groupType)){
            title.setText("抢答消息");
        }
    }

    private void registerNewMessageReceiver() {
        receiver = new NewMessageReceiver();
        String action = RongIMHelper.getInstance().getNewMessageBroadcastAction();
        IntentFilter mFilter = new IntentFilter(action);
        // The priority matters only for ordered broadcasts, where it places this receiver relative
        // to other receivers of the same action.
        mFilter.setPriority(5);
        registerReceiver(receiver, mFilter);
    }

    private void bindListeners() {
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void initAdapter() {
        // 创建对象
        adapter = new ChatRecordAdapter(this);
        listView.addFooterView(new View(this));
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChatRecords();
                // Refresh reloads synchronously from the database, then ends the spinner, passing
                // zero as the count of new items.
                refreshLayout.setRefershingSuccess(0);
            }
        });
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        ChatRecord chatRecord = (ChatRecord) adapter.getItem(position);
        Log.d(TAG, "onItemClick: ----------- " + chatRecord.toString());
        Intent intent = new Intent(this, MessageByActionDetailActivity.class);
        intent.putExtra("data_type", chatRecord.getData_type());
        intent.putExtra("threadId", chatRecord.getThreadId());
        intent.putExtra("threadUrl", chatRecord.getThreadUrl());
        intent.putExtra("title", chatRecord.getThreadName());
        intent.putExtra("tLove", chatRecord.istLove());
        intent.putExtra("groupAppId", chatRecord.getGroupAppId());
        ActivityUtil.startActivitySlideInRight(this, intent);

        if (chatRecord.getUnRead() > 0) {
            chatRecord.setUnRead(0);
        }
        // The size check stops the footer position, or a stale list, from going out of range. The
        // record is the same object the adapter returned, so set() mainly ensures the list holds
        // it before the notify, event post and database update.
        if (chatRecords != null && chatRecords.size() > position) {
            chatRecords.set(position, chatRecord);
            adapter.notifyDataSetChanged();

            EventBusHelper.eventBusPost(EventBusHelper.eventType);
            try {
                chatDb.update(chatRecord);
            } catch (com.lidroid.xutils.exception.DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ChatRecord  chatRecord = (ChatRecord) adapter.getItem(position);
        showOperationDialog(chatRecord, "delete_message");
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in a try because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOperationDialog(final ChatRecord record, String extra) {
        final String[] items = {"删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (which == 0) {
                    // Only one menu entry exists, so this string check always passes when which is
                    // 0.
                    if ("删除".equals(items[0])) {
                        try {
                            // The database row is deleted first; the adapter entry is removed only
                            // if that delete does not throw, which keeps the list and the store in
                            // step.
                            chatDb.delete(record);
                            adapter.removeObject(record);
                        } catch (com.lidroid.xutils.exception.DbException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // The Back key cannot dismiss the dialog, but a touch outside it can.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

    }

    private void loadChatRecords() {
        if (chatDb == null) {
            chatDb = ItemDbHelper.getChatDb();
        }
        try {
            if (chatDb != null) {
                    // Sorted by lastTime with the descending flag set, so the most recent
                    // conversation comes first.
                    chatRecords = chatDb.findAll(com.lidroid.xutils.db.sqlite.Selector.from(ChatRecord.class).where("groupType", "=", groupType).orderBy("lastTime",true));
                // When the query returns nothing, the adapter keeps its old data and the loading
                // row stays visible, so deleting the last record does not clear the list here.
                if (chatRecords != null && chatRecords.size() > 0) {
                    Log.d(TAG, "getContactList: ===== "+ Arrays.toString(chatRecords.toArray()));
                    adapter.setDataSelfDefine(chatRecords);
                    loadingMore.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(loadingMore, View.GONE);
                }
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
        }
    }
}
