/*
 * Shows the room owner's question history. The "question" extra, a serialized list of
 * ChatRoomMessage, is filtered down to the messages whose isOwnerClick() is true, and these are
 * given to a MessageAdapter on the list, which shows an empty view when none remain. Tapping a row
 * sends that message back to the caller as "chatMsg" with result code 2002 and closes the screen.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.MessageAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc5.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 房主点选过的问题历史记录页面
 */

public class RoomOwnerQuestionActivity extends BaseActivity {

    private ListView questionList;
    /**
     * Holds the filtered messages in their original order. Click positions index straight into it,
     * so it must match the rows given to the adapter in initViews.
     */
    private LinkedList<ChatRoomMessage> questions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_question);
        initViews();
        bindListeners();
        placeholder();
    }

    private void initViews() {
        questionList = (ListView) findViewById(R.id.lv_room_question);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty_view);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("问题历史记录");
        MessageAdapter messageAdapter = new MessageAdapter(this);
        questionList.setAdapter(messageAdapter);
        questions = new LinkedList<>();
        questionList.setEmptyView(emptyView);

        @SuppressWarnings("unchecked")
        List<ChatRoomMessage> array = (List<ChatRoomMessage>) getIntent().getSerializableExtra("question");
        // A missing extra leaves the list empty, so only the empty view is shown. For example, a
        // list of three messages where only the second was owner-clicked gives a single row.
        if (array != null)
            for (int i = 0; i < array.size(); i++)
                if (array.get(i).isOwnerClick())
                    questions.add(array.get(i));
        messageAdapter.setData(questions);
    }

    private void bindListeners() {
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent();
                // The cast selects the Serializable overload of putExtra for the chosen message.
                intent.putExtra("chatMsg", (Serializable) questions.get(position));
                setResult(2002, intent);
                finish();
            }
        });
    }

    private void placeholder() {

    }
}
