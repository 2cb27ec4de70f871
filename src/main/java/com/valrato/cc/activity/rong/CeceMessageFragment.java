/*
 * Lists locally stored chat messages for the most recent system or responder conversation and lets
 * the user delete them one at a time. init reads that latest ChatRecord from the xUtils chat
 * database, marks it read and keeps its thread name, id and url; loadMessages then queries
 * ChatMessage rows according to messageType, which init sets to system, and hands them to
 * ThreadMessageAdapter while toggling the empty-state view. initView calls init before anything
 * touches the views, and initData relies on the fields init fills. A long press opens a one-item
 * delete dialog that removes the row and reloads the list.
 */
package com.valrato.cc.activity.rong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.activity.community.CommunityServiceActivity;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.ChatMessage;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息Fragment
 */
public class CeceMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private LinearLayout titleLayout;
    private TextView noMessageView;
    private TextView threadTitleView;
    private Button chartButton;
    private Button diceButton;
    private DbUtils chatDb;
    private DbUtils db;
    private ChatRecord chatRecord;
    private ListView listView;
    private View headerView;
    /**
     * Chooses the query in loadMessages: comment loads one thread's messages, system loads those
     * without a thread id.
     */
    private String messageType;
    private String threadId;
    private String threadName;
    private String threadUrl;
    /**
     * Shared between showActionDialog and its click listener, which checks the label at index 0
     * before deleting.
     */
    private String[] dialogItems;
    private List<ChatMessage> messages;
    public ThreadMessageAdapter adapter;

    public static CeceMessageFragment getInstance() {
        CeceMessageFragment fragment = new CeceMessageFragment();
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chat_new2, container, false);
    }

    @Override
    protected void initView(View view) {
        init(view);
        if ("comment".equals(messageType)) {
            // The header is added before setAdapter, which older Android versions require; with
            // the system value set by init it is not added.
            listView.addHeaderView(headerView);
        }
        listView.setAdapter(adapter);
        Button questionButton = (Button) view.findViewById(R.id.bt_chat_question);
        Button askButton = (Button) view.findViewById(R.id.bt_chat_ask);
        questionButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        loadMessages();
    }

    @Override
    protected void initData() {
        titleLayout.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
        diceButton.setOnClickListener(this);
        chartButton.setOnClickListener(this);
        // Tapping any item opens the same thread url from the ChatRecord, whatever the position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                openThread();
            }
        });
    }

    private void init(View view) {
        chatDb = ItemDbHelper.getChatDb();
        adapter = new ThreadMessageAdapter(activity);
        db = ItemDbHelper.getChatDb();
        try {
            // orderBy with true sorts lastTime descending, so findFirst returns the newest system
            // or responder record; chatRecord stays null when there is none or the query throws.
            chatRecord = db.findFirst(Selector.from(ChatRecord.class)
                    .where("data_type", "=", "system").or("data_type", "=", "responder")
                    .orderBy("lastTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        messageType = "system";
        if (chatRecord != null) {
            threadName = chatRecord.getThreadName();
            threadId = chatRecord.getThreadId();
            threadUrl = chatRecord.getThreadUrl();
            // The unread count is zeroed and written back at once, so opening this screen clears
            // the stored unread count for that record.
            chatRecord.setUnRead(0);
            try {
                db.update(chatRecord);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        messages = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.list);
        headerView = LayoutInflater.from(activity).inflate(R.layout.head_message_thread, null);
        titleLayout = (LinearLayout) headerView.findViewById(R.id.ll_title);
        threadTitleView = (TextView) headerView.findViewById(R.id.thread_title);
        noMessageView = (TextView) view.findViewById(R.id.no_message);
        chartButton = (Button) view.findViewById(R.id.bt_chat_chart);
        diceButton = (Button) view.findViewById(R.id.bt_chat_dice);
        // The empty-state view starts visible and is hidden only by loadMessages when rows are
        // found.
        noMessageView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) noMessageView, View.VISIBLE);
    }

    private void loadMessages() {
        if (messageType != null) {
            if (messageType.equals("comment")) {
                try {
                    // At most 50 rows, newest askTime first; they are reversed further down.
                    messages = chatDb.findAll(Selector.from(ChatMessage.class).where("threadId", "=", threadId).orderBy("askTime", true).limit(50));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                Log.d("initData ----- ", messages.toString());
                //消息列表title
                threadTitleView.setText(threadName);
            } else if (messageType.equals("system")) {
                try {
                    // System messages are the rows whose threadId matches null; any row whose link
                    // url makes RongIMHelper.isContainUrl return true is then dropped from the
                    // list.
                    messages = chatDb.findAll(Selector.from(ChatMessage.class).where("threadId", "=", null).orderBy("askTime", true).limit(50));
                    if (messages != null) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (RongIMHelper.isContainUrl(messages.get(i).getLinkUrl())) {
                                messages.remove(i);
                                // Stepping i back after a removal keeps the element that shifted
                                // into slot i from being skipped; with matches at 0 and 1,
                                // removing 0 sets i to -1, the loop raises it to 0 and the former
                                // item 1 is checked.
                                i--;
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        // When nothing is left, such as after deleting the last message, the adapter is cleared
        // and the empty-state view is shown again.
        if (messages != null && messages.size() > 0) {
            noMessageView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) noMessageView, View.GONE);
            // The query returned newest first, so reversing puts the oldest on top, e.g. askTimes
            // 9, 7, 4 become 4, 7, 9, and setSelection then scrolls to the newest at the bottom.
            Collections.reverse(messages);
            adapter.setData(this.messageType, messages);
            listView.setSelection(messages.size());
        } else {
            noMessageView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) noMessageView, View.VISIBLE);
            adapter.setData(this.messageType, new ArrayList<ChatMessage>());
        }
    }

    private void openThread() {
        // threadUrl stays null when init found no ChatRecord.
        PageRouter.goUrl(activity, threadUrl);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_title:
                openThread();
                break;
            case R.id.bt_chat_ask:
                Intent intent = new Intent(activity, CommunityServiceActivity.class);
                intent.putExtra("groupId", "service");
                ActivityUtil.startActivitySlideInRight(activity, intent);
                break;
            case R.id.bt_chat_chart:
                PageRouter.go(activity, UrlBuilder.CHART_PAGE, "");
                break;
            case R.id.bt_chat_dice:
                PageRouter.go(activity, UrlBuilder.DICE_PAGE, null);
                break;
            case R.id.bt_chat_question:
                // The question button routes to the same dice page as the dice button.
                PageRouter.go(activity, UrlBuilder.DICE_PAGE, null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long l) {
        final ChatMessage chatMessage = (ChatMessage) adapter.getItem(position);
        Log.d("ceceMessage", "chatMessage ----- " + chatMessage);
        if (chatMessage != null) {
            showActionDialog(chatMessage, "delete_message");
        }
        // Returning true consumes the long press so the item click listener does not also open the
        // thread.
        return true;
    }

    private void showActionDialog(final ChatMessage message, String action) {
        if ("delete_message".equals(action)) {
            // Only one entry, so the delete action is index 0.
            dialogItems = new String[]{"删除"};
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(dialogItems, new AlertDialog.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                if (i == 0 && "删除".equals(dialogItems[0])) {
                    try {
                        chatDb.delete(message);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Reloading from the database afterwards refreshes both the list and the
                    // empty-state view; a failed delete still reloads, leaving the row shown.
                    loadMessages();
                }
            }
        });
        builder.setCancelable(false);
        final AlertDialog mDialog = builder.create();
        // Android's Dialog.setCanceledOnTouchOutside(true) also turns cancelable back on, so the
        // dialog can be dismissed by an outside tap or back despite setCancelable(false) above.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        VdsAgent.showDialog((Dialog) mDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any playback on the shared AudioPlayer instance when the fragment is destroyed.
        AudioPlayer.getInstance().stopPlay();
    }
}
