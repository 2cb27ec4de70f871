/*
 * Builds the message centre list from two sources: records in the local chat database, folded into
 * one row per group type plus the system rows, and chat rows made from the IM client's
 * conversation list. initData loads the stored rows synchronously, then asks the IM client for
 * conversations and merges both in its callback; if that call fails only the stored rows show.
 * show sorts newest first, hands the result to the adapter and keeps it in records for
 * deleteAllConversions. onResume and a broadcast receiver registered in initView and removed in
 * onDestroy trigger the reloads.
 */
package com.valrato.cc.activity.rong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;

/**
 * The message centre's "all" tab: the chats (one-to-one, anonymous discussions, feedback) from the
 * IM client, one row per stored message group (comments, questions, circle, quick answers) and the
 * system notices, newest first with their unread counts. Reloads on every new message.
 */
public class MessageAllFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Data types used on ChatRecord rows: person, discuss and customer mark chats from the IM
     * client, group marks the folded rows this fragment builds, and system marks stored notices.
     */
    private static final String TYPE_PERSON = "person";
    private static final String TYPE_DISCUSS = "discuss";
    private static final String TYPE_CUSTOMER = "customer";
    private static final String TYPE_GROUP = "group";
    private static final String TYPE_SYSTEM = "system";

    private ListView listView;
    private TextView emptyView;
    private ChatRecordAdapter adapter;
    private DbUtils chatDb;
    /**
     * Last list passed to show, in display order; deleteAllConversions walks it to find the chats
     * to remove.
     */
    private final List<ChatRecord> records = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static MessageAllFragment getInstance() {
        return new MessageAllFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_all, container, false);
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_message_all);
        emptyView = (TextView) view.findViewById(R.id.tv_message_all_empty);
        adapter = new ChatRecordAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Reloads without clearing unread counts, so a new message raises the counts shown.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData(false);
            }
        };
        // Below the chat screens (5), which stop a broadcast of the chat they show.
        IntentFilter filter = new IntentFilter(RongIMHelper.ACTION_NEW_MESSAGE);
        filter.setPriority(1);
        // Registered on the activity, so it has to be unregistered from the same activity in
        // onDestroy.
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made while another screen was on top
        // show here.
        initData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is cleared after unregistering so it is released only once.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Reloads the rows; ignoreUnread first marks everything read (the stored groups, the chats and
     * the app's unread counter).
     */
    public void initData(final boolean ignoreUnread) {
        // Opened lazily on the first load; onItemClick uses the same handle to write system rows
        // back.
        if (chatDb == null) {
            chatDb = ItemDbHelper.getChatDb();
        }
        // Stored rows are loaded, and with ignoreUnread written back as read, before the IM call,
        // and captured as final so both callbacks can use them.
        final List<ChatRecord> local = loadStoredRows(ignoreUnread);
        if (ignoreUnread) {
            // Resets the app-wide unread counter kept in preferences.
            PrefsUtil.setlvar("unread", 0L);
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Copies the stored rows so the chat rows go into a fresh list; conversation types
                // other than private, discussion and customer service give no row.
                List<ChatRecord> rows = new ArrayList<>(local);
                for (Conversation conversation : conversations) {
                    ChatRecord row = chatRow(conversation);
                    if (row == null) {
                        continue;
                    }
                    // Unread state is cleared on the IM side too, so a later load starts the row
                    // at 0.
                    if (ignoreUnread && row.getUnRead() > 0) {
                        RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(),
                                conversation.getTargetId());
                        row.setUnRead(0);
                    }
                    rows.add(row);
                }
                show(rows);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure only the stored rows show, so chats drop off the list until a later
                // load succeeds.
                show(local);
            }
        });
    }

    /** Takes every chat off the list (the stored groups are deleted by the screen). */
    public void deleteAllConversions() {
        // Only rows whose type maps to an IM conversation type are removed; group and system rows
        // map to null and are skipped, and no callback is passed.
        for (ChatRecord record : records) {
            Conversation.ConversationType type = conversationType(record.getData_type());
            if (type != null) {
                RongIMClient.getInstance().removeConversation(type, record.getFromId(), null);
            }
        }
        // Clears the list at once instead of reloading, so stored groups and notices also vanish
        // until the next load.
        show(new ArrayList<ChatRecord>());
    }

    private void show(List<ChatRecord> rows) {
        // The IM callback can arrive after the fragment has left its activity; this check keeps
        // the adapter and views from being updated then.
        if (!isAdded()) {
            return;
        }
        Collections.sort(rows, new Comparator<ChatRecord>() {
            @Override
            public int compare(ChatRecord a, ChatRecord b) {
                // b before a gives newest first, e.g. times 300 and 100 order as 300, 100; rows
                // with equal times keep their order, as Collections.sort is stable.
                return Long.compare(b.getLastTime(), a.getLastTime());
            }
        });
        records.clear();
        records.addAll(rows);
        adapter.setDataSelfDefine(records);
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The system notices row and one row per message group, summed over the group's records. */
    private List<ChatRecord> loadStoredRows(boolean ignoreUnread) {
        List<ChatRecord> stored = null;
        try {
            stored = chatDb.findAll(ChatRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Map<String, ChatRecord> groups = new LinkedHashMap<>();
        List<ChatRecord> rows = new ArrayList<>();
        // A failed read leaves stored null, which the loop condition turns into no rows.
        for (int i = 0; stored != null && i < stored.size(); i++) {
            ChatRecord record = stored.get(i);
            if (ignoreUnread && record.getUnRead() > 0) {
                record.setUnRead(0);
                try {
                    chatDb.update(record);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Each system record becomes its own row; a record with a group type that is not a
            // person record folds into that group's row; anything else, such as a record with no
            // group type, is dropped.
            if (TYPE_SYSTEM.equals(record.getData_type())) {
                rows.add(record);
            } else if (!TextUtils.isEmpty(record.getGroupType()) && !TYPE_PERSON.equals(record.getData_type())) {
                // Keyed by group type; a group row is added to rows once, when first created, so
                // later records of that group only update it and rows keep first-seen order.
                ChatRecord group = groups.get(record.getGroupType());
                if (group == null) {
                    group = new ChatRecord();
                    group.setData_type(TYPE_GROUP);
                    group.setGroupType(record.getGroupType());
                    group.setThreadName(groupName(record.getGroupType()));
                    // The group's icon comes from its first stored record and is not updated
                    // later.
                    group.setImageUrl(record.getImageUrl());
                    groups.put(record.getGroupType(), group);
                    rows.add(group);
                }
                // Unread counts add up, e.g. records with 2 and 3 unread give a group row with 5;
                // time and preview follow the newest record, and >= lets a later record with an
                // equal time win.
                group.setUnRead(group.getUnRead() + record.getUnRead());
                if (record.getLastTime() >= group.getLastTime()) {
                    group.setLastTime(record.getLastTime());
                    group.setLastMessage(record.getLastMessage());
                }
            }
        }
        return rows;
    }

    /** A row for a chat; the name and icon come from the sender data of its latest text. */
    private ChatRecord chatRow(Conversation conversation) {
        String type;
        switch (conversation.getConversationType()) {
            case PRIVATE:
                type = TYPE_PERSON;
                break;
            case DISCUSSION:
                type = TYPE_DISCUSS;
                break;
            case CUSTOMER_SERVICE:
                type = TYPE_CUSTOMER;
                break;
            default:
                return null;
        }
        ChatRecord row = new ChatRecord();
        row.setData_type(type);
        row.setFromId(conversation.getTargetId());
        row.setUnRead(conversation.getUnreadMessageCount());
        // The conversation's sent time is the key show sorts by.
        row.setLastTime(conversation.getSentTime());
        if (conversation.getLatestMessage() instanceof TextMessage) {
            TextMessage text = (TextMessage) conversation.getLatestMessage();
            row.setLastMessage(text.getContent());
            // When this user sent the latest text, the extra's "to" fields name the other party;
            // otherwise its "from" fields do.
            boolean mine = TextUtils.equals(conversation.getSenderUserId(), PrefsUtil.getUserId());
            try {
                // A null or non-JSON extra throws here and leaves the name and icon unset.
                JSONObject extra = new JSONObject(text.getExtra());
                row.setThreadName(extra.optString(mine ? "toName" : "fromName"));
                row.setImageUrl(extra.optString(mine ? "toIcon" : "fromIcon"));
            } catch (Exception e) {
                // a text without sender data keeps the row unnamed
            }
        }
        // Customer service rows always get the feedback title, overriding any name taken from the
        // extra.
        if (TYPE_CUSTOMER.equals(type)) {
            row.setThreadName(getString(R.string.feedback));
        }
        return row;
    }

    private static String groupName(String groupType) {
        if ("web".equals(groupType)) {
            return "评论消息";
        } else if ("thread".equals(groupType)) {
            return "问问消息";
        } else if ("circle".equals(groupType)) {
            return "测测圈";
        } else if ("responder".equals(groupType)) {
            return "抢答消息";
        }
        // Unknown group types show their raw value as the name.
        return groupType;
    }

    private static Conversation.ConversationType conversationType(String dataType) {
        if (TYPE_PERSON.equals(dataType)) {
            return Conversation.ConversationType.PRIVATE;
        } else if (TYPE_DISCUSS.equals(dataType)) {
            return Conversation.ConversationType.DISCUSSION;
        } else if (TYPE_CUSTOMER.equals(dataType)) {
            return Conversation.ConversationType.CUSTOMER_SERVICE;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null guard covers positions past the adapter's rows.
        ChatRecord record = (ChatRecord) adapter.getItem(position);
        if (record == null) {
            return;
        }
        Intent intent;
        String type = record.getData_type();
        if (TYPE_SYSTEM.equals(type)) {
            intent = new Intent(activity, MessageByActionDetailActivity.class);
            intent.putExtra("data_type", TYPE_SYSTEM);
            intent.putExtra("title", record.getThreadName());
            intent.putExtra("system", true);
            record.setUnRead(0);
            try {
                chatDb.update(record);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else if (TYPE_GROUP.equals(type)) {
            // Group rows open their list without changing any unread count here.
            intent = new Intent(activity, MessageByActionActivity.class);
            intent.putExtra("groupType", record.getGroupType());
        } else {
            intent = new Intent(activity, TYPE_DISCUSS.equals(type) ? ChatActivityDiscuss.class : ChatActivityR.class);
            intent.putExtra("targetId", record.getFromId());
            intent.putExtra("toName", record.getThreadName());
            intent.putExtra("toIcon", record.getImageUrl());
            // Chat rows clear unread on the IM side and in the row only; nothing goes to the
            // database, since these rows come from the IM client.
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType(type), record.getFromId());
            record.setUnRead(0);
        }
        // Refreshes the rows so the cleared count is hidden before the next screen opens.
        adapter.notifyDataSetChanged();
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    @Override
    public void onClick(View view) {
    }
}
