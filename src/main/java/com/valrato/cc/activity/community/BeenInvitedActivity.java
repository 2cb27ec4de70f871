/*
 * Shows the users already invited for one thread in a group. onCreate reads the group, thread,
 * title and author from the extras, sets an empty adapter on the list and calls requestRecommend.
 * Its success callback passes the "inviteRecords" JSON text to parseInviteRecords, which turns
 * each record into a BeenInvitedUser and hands the whole list to the adapter. Tapping the "invite
 * more" text forwards the same six extras to InvitedTalentActivity and closes this screen. Tapping
 * a row acts as a click on that row's invite icon.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.InviteUserAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.BeenInvitedUser;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeenInvitedActivity extends BaseActivity implements View.OnClickListener {
    private ListView inviteListView;
    private TextView inviteMoreView;
    private InviteUserAdapter adapter;
    /**
     * Filled only by parseInviteRecords. It is created before requestRecommend is called, so the
     * callback always has a list to append to.
     */
    private List<BeenInvitedUser> invitedUsers;
    private String groupId;         //群组id
    private String threadId;        //用户发的帖子id
    /**
     * threadTitle and authorIcon, like the author id and name, are read from the extras only to be
     * passed on unchanged when the user asks to invite more.
     */
    private String threadTitle;
    private String authorId;        //用户id
    private String authorName;      //用户名
    private String authorIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_been_invited);
        // The progress dialog opened here is closed in the success and fail callbacks of
        // requestRecommend.
        showDialog();

        // With no extras every id stays null, and the nulls are passed to getRecommend and
        // forwarded by onClick as they are.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            groupId = bundle.getString("gid");
            threadId = bundle.getString("tid");
            threadTitle = bundle.getString("threadTitle");
            authorId = bundle.getString("authorId");
            authorName = bundle.getString("authorName");
            authorIcon = bundle.getString("authorIcon");
        }

        // initViews must run before the list is configured below, because it is where
        // inviteListView is looked up; rows appear only after parseInviteRecords calls setData.
        adapter = new InviteUserAdapter(this);
        initViews();

        inviteListView.setDividerHeight(0);
        inviteListView.setAdapter(adapter);

        invitedUsers = new ArrayList<BeenInvitedUser>();
        requestRecommend();

        bindListeners();
    }

    private void bindListeners() {
        inviteMoreView.setOnClickListener(this);

        // A tap anywhere on a row is turned into a click on that row's invite icon, so the row
        // reacts in the same way as any click listener set on that icon.
        inviteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ImageView btn_invite = (ImageView) view.findViewById(R.id.iv_invited_icon);
                btn_invite.performClick();
            }
        });
    }

    private void requestRecommend() {
        // Asks for the invite records of this group and thread. A success parses them, a fail
        // shows the message, and a check hands the check string to PageRouter to open login or
        // phone binding.
        ApiClient.getInstance().getRecommend(groupId,threadId,new ApiCallback(){

            @Override
            public void success(JSONObject response) {
                Log.d("getRecommend", "success ----- " + response.toString());
                dismissDialog();
                try {
                    // If "inviteRecords" is missing, the JSONException is caught and logged and
                    // the list stays empty; by then the dialog is already dismissed.
                    String invitedRecords = response.getString("inviteRecords");
                    parseInviteRecords(invitedRecords);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String errorMsg) {
                // The progress dialog is dismissed and the error message is shown.
                dismissDialog();
                ToastUtil.show(BeenInvitedActivity.this, errorMsg);
            }

            @Override
            public void check(String checkStr) {
                PageRouter.startActivityToLoginOrBindPhone(BeenInvitedActivity.this,checkStr);
            }
        });
    }

    private void initViews() {
        inviteMoreView = (TextView) findViewById(R.id.tv_invite_more);
        inviteListView = (ListView) findViewById(R.id.have_invite);
        TextView titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText("已邀请");

    }

    /**
     * Parses a JSON array string of invite records. Each record must hold every key read below,
     * and createdTime must be an object with a numeric time. The first record that breaks this
     * throws and ends the loop: records parsed before it stay in invitedUsers, but setData is
     * skipped, so the list shows nothing. An empty array gives setData an empty list.
     */
    private void parseInviteRecords(String records) {
        try {
            JSONArray jsonArray = new JSONArray(records);
            for (int i =0; i < jsonArray.length(); i++) {
                BeenInvitedUser user = new BeenInvitedUser();
                JSONObject objItem = jsonArray.getJSONObject(i);
                String score = objItem.getString("score");
                String gid = objItem.getString("gid");
                String fromId = objItem.getString("fromId");
                String tid = objItem.getString("tid");
                String status = objItem.getString("status");
                String toId = objItem.getString("toId");
                String userIcon = objItem.getString("userIcon");
                String userName = objItem.getString("userName");
                JSONObject createdTime = objItem.getJSONObject("createdTime");
                // Only the numeric time inside createdTime is kept, e.g. {"time": 1500000000000}
                // stores 1500000000000.
                long time = createdTime.getLong("time");

                user.setScore(score);
                user.setGid(gid);
                user.setTid(tid);
                user.setFromId(fromId);
                user.setStatus(status);
                user.setToId(toId);
                user.setTime(time);
                user.setUserIcon(userIcon);
                user.setUserName(userName);

                invitedUsers.add(user);
            }

            // The adapter receives invitedUsers itself, once all records are added; no copy is
            // made here.
            adapter.setData(invitedUsers);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the "invite more" view is bound to this listener, so any other id falls through and
        // nothing happens.
        if (v.getId() == R.id.tv_invite_more){
            Intent intent = new Intent(this,InvitedTalentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("gid", groupId);
            bundle.putString("tid", threadId);
            bundle.putString("threadTitle", threadTitle);
            bundle.putString("authorId", authorId);
            bundle.putString("authorName", authorName);
            bundle.putString("authorIcon", authorIcon);
            intent.putExtras(bundle);
            ActivityUtil.startActivitySlideInRight(this, intent);
            // This screen is finished after the invite page starts, so going back from there skips
            // this list.
            finish();
        }
    }
}
