/*
 * Shows a panel about one user in a live room, with counts, rating, follow state and actions, and
 * hands most choices back to the calling screen through result codes. onCreate binds the views and
 * starts a manager check, wires one shared click handler, then requests the user's data; both
 * requests answer asynchronously and fill roomUserInfo, followed and isManager. Until those
 * replies arrive, the fields keep their defaults, so early clicks see an empty RoomUserInfo and a
 * non-manager. Follow, reply, report and close either call the API or set a result code and
 * finish, while chat, profile, rating and fans open other screens.
 */
package com.valrato.cc.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.community.UserFollowAndFansActivity;
import com.valrato.cc.activity.rong.ChatActivityR;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.model.RoomUserInfo;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_user_room_info;
    private RelativeLayout rl_share_in;
    private TextView tv_user_room_report;
    private TextView tv_room_user_chat;
    private TextView tv_room_user_reply;
    private TextView tv_room_user_follow;
    private TextView tv_room_user_funs;
    private TextView tv_room_user_notice;
    private TextView tv_room_ticket;
    private TextView tv_room_user_info;
    private ImageView iv_user_room_close;
    private TextView tv_myself_name;
    private ImageView iv_myself_icon;
    private LinearLayout ll_room_report;
    private TextView tv_add_report;
    private TextView tv_add_block;
    private TextView tv_add_cancel;
    private TextView tv_user_like;
    private TextView tv_user_unlike;
    private TextView tv_user_rate;
    private ImageView iv_user_click;
    private LinearLayout ll_room_user_fans;
    private LinearLayout ll_room_user_percent;

    /**
     * Set only by checkManager's reply, so it stays false until that request succeeds and the
     * report button takes the plain report path before then.
     */
    private boolean isManager = false;
    private String userId;
    /**
     * Filled in showReportAnimation from the default display; if no WindowManager is returned it
     * keeps its last value, 0 at first.
     */
    private int screenHeight;

    private DbUtils chatDb;
    /**
     * Drives whether a click on the follow button calls unfollow or follow; set from the loaded
     * data and again by each follow reply.
     */
    private boolean followed = false;

    /**
     * Holds an empty object from initViews until loadUserInfo replaces it, so chat and reply
     * clicks before the reply read empty name and icon values.
     */
    private RoomUserInfo roomUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_user_info);
        initViews();

        setClickListeners();

        loadUserInfo();

    }

    /**
     * Reads the target user id from the "userId" extra, binds every view, and sets the visibility
     * rules that depend on PrefsUtil ids; it must run before setClickListeners, which uses the
     * bound views.
     */
    private void initViews() {

        userId = getIntent().getStringExtra("userId");

        tv_myself_name = (TextView) findViewById(R.id.tv_myself_name);
        iv_myself_icon = (ImageView) findViewById(R.id.iv_myself_icon);

        rl_user_room_info = (RelativeLayout) findViewById(R.id.rl_user_room_info);
        rl_user_room_info.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rl_user_room_info, View.VISIBLE);

        tv_user_room_report = (TextView) findViewById(R.id.tv_user_room_report);
        tv_room_user_chat = (TextView) findViewById(R.id.tv_room_user_chat);

        tv_room_user_follow = (TextView) findViewById(R.id.tv_room_user_follow);
        tv_add_report = (TextView) findViewById(R.id.tv_add_report);

        tv_room_user_reply = (TextView) findViewById(R.id.tv_room_user_reply);
        tv_room_user_funs = (TextView) findViewById(R.id.tv_room_user_funs);
        tv_room_ticket = (TextView) findViewById(R.id.tv_room_ticket);
        tv_room_user_notice = (TextView) findViewById(R.id.tv_room_user_notice);
        tv_room_user_info = (TextView) findViewById(R.id.tv_room_user_info);
        iv_user_room_close = (ImageView) findViewById(R.id.iv_user_room_close);

        ll_room_report = (LinearLayout) findViewById(R.id.ll_room_report);
        tv_add_block = (TextView) findViewById(R.id.tv_add_block);
        tv_add_cancel = (TextView) findViewById(R.id.tv_add_cancel);

        rl_share_in = (RelativeLayout) findViewById(R.id.rl_share_in);

        tv_user_like = (TextView) findViewById(R.id.tv_user_like);
        tv_user_unlike = (TextView) findViewById(R.id.tv_user_unlike);
        tv_user_rate = (TextView) findViewById(R.id.tv_user_rate);

        iv_user_click = (ImageView) findViewById(R.id.iv_user_click);

        ll_room_user_fans = (LinearLayout) findViewById(R.id.ll_room_user_fans);
        ll_room_user_percent = (LinearLayout) findViewById(R.id.ll_room_user_percent);

        chatDb = ItemDbHelper.getChatDb();
        // Placeholder so click handlers never read a null field before the server data arrives.
        roomUserInfo = new RoomUserInfo();

        // The block (gag) action is offered only when PrefsUtil.currentUserId matches
        // PrefsUtil.getUserId().
        if (!TextUtils.equals(PrefsUtil.currentUserId, PrefsUtil.getUserId())) {
            tv_add_block.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_add_block, View.GONE);
        }
        // When the shown user is PrefsUtil.currentUserId, the click hint fades in and out over
        // 3000 ms using the given alpha steps; otherwise it stays hidden.
        if (TextUtils.equals(PrefsUtil.currentUserId, userId)) {
            iv_user_click.setVisibility(View.VISIBLE);
            AnimUtil.startSimpleAlpha(iv_user_click, 3000L, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
        } else {
            iv_user_click.setVisibility(View.GONE);
        }

        // Started here so the manager flag and button labels can be ready by the time the user
        // opens the report panel.
        checkManager();
    }

    /**
     * Requests this user's room profile and, on success, fills the counts, ticket, like and
     * dislike totals, rating, name and avatar, then sets the follow button from the reply's
     * "followed" field.
     */
    private void loadUserInfo() {
        ApiClient.getInstance().getRoomUserInfo(userId, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getRoomUserInfo", "success ----- " + jsonObject.toString());
                // The parsed object replaces the placeholder; if parsing yields null the text
                // fields are left as laid out, but the follow state below is still applied.
                roomUserInfo = RoomUserInfo.setUserInfoData(jsonObject);
                if (roomUserInfo != null) {
                    UserEventTracker.getInstance(RoomUserInfoActivity.this).showUserInfo(getWindow().getDecorView(), roomUserInfo.getSex(), roomUserInfo.getSun());
                    tv_room_user_funs.setText(String.valueOf(roomUserInfo.getFromId()));
                    tv_room_user_notice.setText(String.valueOf(roomUserInfo.getToId()));
                    tv_room_ticket.setText("星票：" + roomUserInfo.getTicket());
                    tv_user_like.setText("赞:" + roomUserInfo.getLike());
                    tv_user_unlike.setText("踩:" + roomUserInfo.getUnlike());
                    // Rating is likes over likes plus dislikes, times 100, truncated by the int
                    // cast: 2 likes and 1 dislike give 66.66, shown as 66%. With both at 0 the
                    // division is 0/0.0, which is NaN, and the cast turns NaN into 0.
                    int rate = (int) (roomUserInfo.getLike() / ((double) roomUserInfo.getLike() + roomUserInfo.getUnlike()) * 100);
                    tv_user_rate.setText("支持率：" + rate + "%");
                    tv_myself_name.setText(roomUserInfo.getUserName());
                    ImageLoader.showRoundImageNoStroke(iv_myself_icon, roomUserInfo.getUserIcon());
                }
                // optString turns a JSON boolean true or the string "true" into "true"; a missing
                // field gives an empty string and counts as not followed.
                if (TextUtils.equals("true", jsonObject.optString("followed"))) {
                    tv_room_user_follow.setText(getString(R.string.have_focused));
                    tv_room_user_follow.setTextColor(getResources().getColor(R.color.cece_room_info_focused));
                    followed = true;
                } else {
                    tv_room_user_follow.setText(getString(R.string.friend_info_attention_jia));
                    tv_room_user_follow.setTextColor(getResources().getColor(R.color.cece_room_info_not_focus));
                    followed = false;
                }
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(RoomUserInfoActivity.this, message);
            }

            @Override
            public void check(String jsonStr) {

            }
        });
    }

    private void setClickListeners() {
        rl_user_room_info.setOnClickListener(this);
        tv_user_room_report.setOnClickListener(this);
        tv_room_user_chat.setOnClickListener(this);
        tv_room_user_reply.setOnClickListener(this);
        tv_room_user_follow.setOnClickListener(this);
        iv_user_room_close.setOnClickListener(this);
        tv_add_block.setOnClickListener(this);
        tv_add_report.setOnClickListener(this);
        tv_add_cancel.setOnClickListener(this);
        iv_myself_icon.setOnClickListener(this);
        tv_room_user_info.setOnClickListener(this);
        ll_room_user_percent.setOnClickListener(this);
        ll_room_user_fans.setOnClickListener(this);
    }

    /**
     * Slides the report panel up from the bottom of the screen into its laid-out spot over 500 ms,
     * slowing as it arrives. The start offset is screen height minus the panel's top in the
     * window; for a 1920 px screen and a panel top at 1400 the panel starts 520 px lower.
     * fillAfter keeps it at its end position until clearReportAnimation removes the animation.
     */
    private void showReportAnimation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        int[] location = new int[2];
        ll_room_report.getLocationInWindow(location);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, screenHeight - location[1], 0);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new DecelerateInterpolator(1));
        translateAnimation.setFillAfter(true);
        ll_room_report.startAnimation(translateAnimation);
    }

    /**
     * Called whenever the panel is hidden, so the kept end state of the slide does not linger on
     * the view.
     */
    private void clearReportAnimation() {
        ll_room_report.clearAnimation();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Opens the report panel in place of the share area and hides the click hint; cancel
            // and both block replies undo this swap.
            case R.id.tv_user_room_report:
                iv_user_click.setVisibility(View.GONE);
                ll_room_report.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(ll_room_report, View.VISIBLE);
                showReportAnimation();
                rl_share_in.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(rl_share_in, View.GONE);
                break;
            case R.id.tv_room_user_chat:

                // The chat screen is started first, then the local conversation record for this
                // user is created or reset so the conversation list matches.
                Intent intent = new Intent(RoomUserInfoActivity.this, ChatActivityR.class);
                intent.putExtra("toName", roomUserInfo.getUserName());
                intent.putExtra("targetId", userId);
                intent.putExtra("toIcon", roomUserInfo.getUserIcon());
                ActivityUtil.startActivitySlideInRight(RoomUserInfoActivity.this, intent);
                ChatRecord chatRecord = null;
                try {
                    // Looks up the one-to-one conversation whose data_type is "person" and whose
                    // fromId is this user; a lookup error leaves chatRecord null, so a new record
                    // is made.
                    chatRecord = chatDb.findFirst(Selector.from(ChatRecord.class)
                            .where("data_type", "=", "person")
                            .and(WhereBuilder.b("fromId", "=", userId)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (chatRecord == null) {
                    // A new conversation starts with no unread messages, the current time, and the
                    // name and icon from roomUserInfo.
                    chatRecord = new ChatRecord();
                    chatRecord.setUnRead(0);
                    chatRecord.setData_type("person");
                    chatRecord.setLastTime(System.currentTimeMillis());
                    chatRecord.setFromId(userId);
                    chatRecord.setImageUrl(roomUserInfo.getUserIcon());
                    chatRecord.setThreadName(roomUserInfo.getUserName());
                    chatRecord.setLastMessage("");
                    try {
                        chatDb.save(chatRecord);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Remove this conversation's unread messages from the total unread count
                    int temp = chatRecord.getUnRead();
                    // Example: a stored total of 10 with 3 unread here leaves 7, and the record's
                    // own count drops to 0 so the same messages are not subtracted twice.
                    long allUnRead = PrefsUtil.lvar("unread");
                    allUnRead = allUnRead - temp;
                    PrefsUtil.setlvar("unread", allUnRead);
                    chatRecord.setUnRead(0);
                    chatRecord.setLastTime(System.currentTimeMillis());
                    try {
                        chatDb.update(chatRecord);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_room_user_reply:
                // Hands the user's name back with a trailing space under result code 1002, then
                // closes.
                Intent intentReply = new Intent();
                intentReply.putExtra("userName", roomUserInfo.getUserName() + " ");
                setResult(1002, intentReply);
                finish();
                break;
            case R.id.tv_room_user_follow:
                // Both follow calls report back the same way: result 2019 with an "isMark" flag
                // when userId equals PrefsUtil.currentUserId, otherwise 2020 with no extras.
                if (followed) {
                    // 取消关注
                    ApiClient.getInstance().getUnfollows(userId, new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            followed = false;
                            tv_room_user_follow.setText(getString(R.string.friend_info_attention_jia));
                            tv_room_user_follow.setTextColor(getResources().getColor(R.color.cece_room_info_not_focus));

                            Intent intent = new Intent();
                            if (userId.equals(PrefsUtil.currentUserId)) {
                                intent.putExtra("isMark", followed);
                                setResult(2019, intent);
                            } else {
                                setResult(2020, intent);
                            }

                        }

                        @Override
                        public void fail(String message) {
                            ToastUtil.show(RoomUserInfoActivity.this, message);
                            // A failed unfollow is still shown as not followed and reported back
                            // just like a success.
                            followed = false;
                            tv_room_user_follow.setText(getString(R.string.friend_info_attention_jia));
                            tv_room_user_follow.setTextColor(getResources().getColor(R.color.cece_room_info_not_focus));

                            Intent intent = new Intent();
                            if (userId.equals(PrefsUtil.currentUserId)) {
                                intent.putExtra("isMark", followed);
                                setResult(2019, intent);
                            } else {
                                setResult(2020, intent);
                            }
                        }

                        @Override
                        public void check(String jsonStr) {
                            // check replies are passed to PageRouter, which decides between the
                            // login and phone binding screens.
                            PageRouter.startActivityToLoginOrBindPhone(RoomUserInfoActivity.this, jsonStr);
                        }
                    });

                } else {
                    // 关注
                    ApiClient.getInstance().getFollows(userId, new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            KLog.d("getFollows", "success ----- " + jsonObject.toString());
                            followed = true;
                            tv_room_user_follow.setText(getString(R.string.have_focused));
                            tv_room_user_follow.setTextColor(getResources().getColor(R.color.cece_room_info_focused));

                            Intent intent = new Intent();
                            if (userId.equals(PrefsUtil.currentUserId)) {
                                intent.putExtra("isMark", followed);
                                setResult(2019, intent);
                            } else {
                                setResult(2020, intent);
                            }
                        }

                        @Override
                        public void fail(String message) {
                            KLog.d("getFollows", "fail ----- " + message);
                            ToastUtil.show(RoomUserInfoActivity.this, message);
                            // Only a failure message that equals this exact text is treated as
                            // followed; any other failure only shows the toast and leaves the
                            // state as it was.
                            if (message.equals("已成功关注")) {
                                followed = true;
                                tv_room_user_follow.setText(getString(R.string.have_focused));
                                tv_room_user_follow.setTextColor(getResources().getColor(R.color.cece_room_info_focused));

                                Intent intent = new Intent();
                                if (userId.equals(PrefsUtil.currentUserId)) {
                                    intent.putExtra("isMark", followed);
                                    setResult(2019, intent);
                                } else {
                                    setResult(2020, intent);
                                }
                            }
                        }

                        @Override
                        public void check(String jsonStr) {
                            PageRouter.startActivityToLoginOrBindPhone(RoomUserInfoActivity.this, jsonStr);
                        }
                    });
                }
                break;
            case R.id.tv_add_report:
                // The live ban is used only when the manager flag is set and the shown user is
                // PrefsUtil.currentUserId; every other case hands the user id back under result
                // 2003 and closes.
                if (isManager) {
                    if (TextUtils.equals(PrefsUtil.currentUserId, userId)) {
                        // 禁止主播直播
                        forbidLive();
                    } else {
                        Intent intentReport = new Intent();
                        intentReport.putExtra("reportUserId", userId);
                        setResult(2003, intentReport);
                        finish();
                    }
                } else {
                    Intent intentReport = new Intent();
                    intentReport.putExtra("reportUserId", userId);
                    setResult(2003, intentReport);
                    finish();
                }
                break;
            case R.id.tv_add_block:
                // 禁言
                ApiClient.getInstance().roomGagUser(getIntent().getStringExtra("roomId"), PrefsUtil.operatorId, userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        KLog.d("roomGagUser", "success ----- " + jsonObject.toString());
                        ll_room_report.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(ll_room_report, View.GONE);
                        clearReportAnimation();
                        rl_share_in.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(rl_share_in, View.VISIBLE);
                        try {
                            // If the reply has no "message" field, getString throws, the exception
                            // is logged, and no toast is shown.
                            String msg = jsonObject.getString("message");
                            ToastUtil.show(RoomUserInfoActivity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String message) {
                        KLog.d("roomGagUser", "fail ----- " + message);
                        ll_room_report.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(ll_room_report, View.GONE);
                        clearReportAnimation();
                        rl_share_in.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(rl_share_in, View.VISIBLE);
                        ToastUtil.show(RoomUserInfoActivity.this, message);
                    }

                    @Override
                    public void check(String jsonStr) {

                    }
                });

                break;
            case R.id.tv_add_cancel:
                ll_room_report.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ll_room_report, View.GONE);
                clearReportAnimation();
                rl_share_in.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(rl_share_in, View.VISIBLE);
                break;
            case R.id.iv_user_room_close:
                finish();
                break;
            // The avatar and the info label both open the full profile with "isNotShow" set.
            case R.id.iv_myself_icon:
            case R.id.tv_room_user_info:
                Intent pesonal = new Intent(RoomUserInfoActivity.this, UserInfoActivity.class);
                pesonal.putExtra("id", userId);
                pesonal.putExtra("isNotShow", true);
                ActivityUtil.startActivitySlideInRight(RoomUserInfoActivity.this, pesonal);
                break;
            case R.id.ll_room_user_percent:
                // UserEvalListActivity is in this package, so it needs no import.
                Intent user = new Intent(this, UserEvalListActivity.class);
                user.putExtra("userId", userId);
                ActivityUtil.startActivitySlideInRight(RoomUserInfoActivity.this, user);
                break;
            case R.id.ll_room_user_fans:
                Intent follow = new Intent(this, UserFollowAndFansActivity.class);
                // The fans list is opened with type "funs" and this user as "otherUserId".
                follow.putExtra("type", "funs");
                follow.putExtra("otherUserId", userId);
                ActivityUtil.startActivitySlideInRight(RoomUserInfoActivity.this, follow);
                break;
        }
    }


    /**
     * Asks whether PrefsUtil.getUserId() is a manager and stores the optBoolean result, which is
     * false when "is_cece_master" is missing. When that flag is true and the shown user is
     * PrefsUtil.currentUserId, both report labels change to the live ban text, matching the branch
     * onClick takes for tv_add_report.
     */
    private void checkManager() {
        ApiClient.getInstance().judgeIfManager(PrefsUtil.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                KLog.d("judgeIfManager", "success ----- " + jsonObject.toString());
                isManager = jsonObject.optBoolean("is_cece_master");
                if (isManager && TextUtils.equals(PrefsUtil.currentUserId, userId)) {
                    tv_user_room_report.setText("禁播");
                    tv_add_report.setText("禁播");
                }
            }

            @Override
            public void fail(String message) {
                KLog.d("judgeIfManager", "fail ----- " + message);
                ToastUtil.show(RoomUserInfoActivity.this, message);
            }

            @Override
            public void check(String jsonStr) {

            }
        });
    }

    /**
     * Asks the server to stop the shown user's live session on behalf of PrefsUtil.getUserId();
     * the screen closes on success and on failure, showing the message only on failure.
     */
    private void forbidLive() {
        ApiClient.getInstance().forbiddenLive(PrefsUtil.getUserId(), userId, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                KLog.d("forbiddenLive", "success ----- " + jsonObject.toString());
                finish();
            }

            @Override
            public void fail(String message) {
                KLog.d("forbiddenLive", "fail ----- " + message);
                ToastUtil.show(RoomUserInfoActivity.this, message);
                finish();
            }

            @Override
            public void check(String jsonStr) {

            }
        });
    }

    /**
     * Passing 0 and 0 right after super.finish() turns off the exit transition, so every path that
     * closes this panel does so without animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getStatusBarMode() {
        // Gives BaseActivity a translucent status bar with color 0.
        return STATUS_BAR_TRANSLUCENT;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }
}
