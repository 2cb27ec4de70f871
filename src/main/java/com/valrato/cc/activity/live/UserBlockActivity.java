/*
 * Fetches the room's gagged-user list from the server and shows it in a list under the title 黑名单.
 * onCreate must run initViews before loadBlockedUsers, because the request callback appends to the
 * blocks list and hands it to the adapter that initViews creates. A progress dialog covers the
 * request and is dismissed in both the success and fail callbacks.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.UserBlockAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.UserBlock;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单
 */

public class UserBlockActivity extends BaseActivity {
    /**
     * Rows are appended in the request callback, so this adapter must be created in initViews
     * before loadBlockedUsers issues the request.
     */
    private UserBlockAdapter adapter;
    /**
     * Parsed rows in server order; this same list instance is passed to adapter.setData once every
     * entry has parsed.
     */
    private List<UserBlock> blocks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_block);

        // Order matters: initViews creates blocks and the adapter that the loadBlockedUsers callback
        // writes to.
        initViews();
        loadBlockedUsers();
        initData();
    }

    private void loadBlockedUsers() {
        showDialog();
        ApiClient.getInstance().roomGagUserList(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                dismissDialog();
                LogUtil.d("chatRoom", "roomGag: " + jsonObject.toString());
                try {
                    // Each entry must carry all six string fields; a missing "list" or field
                    // throws JSONException, which jumps to the catch below, so setData is skipped
                    // and rows already added to blocks are not shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        UserBlock block = new UserBlock();
                        block.setAuthorId(object.getString("authorId"));
                        block.setRoomId(object.getString("roomId"));
                        block.setSessionId(object.getString("sessionId"));
                        block.setUserIcon(object.getString("icon"));
                        block.setUserId(object.getString("userId"));
                        block.setUserName(object.getString("username"));
                        blocks.add(block);
                    }
                    adapter.setData(blocks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
                ToastUtil.show(UserBlockActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("黑名单");

        ListView listView = (ListView) findViewById(R.id.lv_user_block);
        // Created before the request is issued so the success callback never sees a null list.
        blocks = new ArrayList<>();
        adapter = new UserBlockAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initData() {

    }

}
