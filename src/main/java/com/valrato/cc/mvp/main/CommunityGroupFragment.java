/*
 * Shows the community tab: a list of groups under a header of feature entries (live rooms, wish,
 * meeting, course, pet), each opening its own screen. loadGroups checks the network, binds any
 * cached response from PrefsUtil at once, then asks ApiClient for fresh data, which it caches and
 * binds again. bindGroupData fills the shared groups list that the adapter draws and the
 * item-click handler reads, and shows header rows by the titles the server sends. The meeting
 * entry needs RECORD_AUDIO, so it goes through EasyPermissions and comes back through the
 * permission callbacks or onActivityResult. initView must run before initData, which attaches
 * listeners to views that initView looks up.
 */
package com.valrato.cc.mvp.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.community.CommunityActivity;
import com.valrato.cc.activity.community.MyTopActivity;
import com.valrato.cc.activity.live.LiveRoomActivity;
import com.valrato.cc.adapter.GroupListAdapter;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.cecehelper.PopupHelper;
import com.valrato.cc.model.GroupItem;
import com.valrato.cc.mvp.lesson.LessonNewListActivity;
import com.valrato.cc.mvp.meeting.MeetingActivity;
import com.valrato.cc.mvp.pet.PetHomeActivity;
import com.valrato.cc.mvp.wish.VowActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report the audio grant or denial back to this fragment.
 */
public class CommunityGroupFragment extends BaseFragment implements EasyPermissions
        .PermissionCallbacks {

    /** 音频权限请求码 */
    private final static int REQUEST_PERMISSION_CODE = 12221;

    private ListView groupListView;
    private LinearLayout addButton;
    private PopupWindow popupWindow;

    private GroupListAdapter groupAdapter;
    /**
     * Stays null until a bind with itemCount above zero, and is then replaced by a new list on
     * every such bind; the adapter and the item-click handler both read this same list.
     */
    List<GroupItem> groups;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;

    /**
     * Set on the first successful network response, so the fade-in layout animation is installed
     * only once per fragment instance.
     */
    private boolean hasLoaded = false;
    private View headerView;
    private RelativeLayout livingLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout starLayout;
    private RelativeLayout newsLayout;
    private RelativeLayout petLayout;
    private ImageView groupIcon;
    private ImageView videoIcon;
    private ImageView starIcon;
    private ImageView petIcon;
    private TextView commentCountText;
    private LinearLayout liveIconContainer;
    private TextView unreadCountText;
    private ImageView newLessonIcon;
    private ImageView newWishIcon;
    private TextView groupNameText;
    private TextView courseNameText;
    private TextView wishNameText;
    private RelativeLayout noNetLayout;
    private TextView petNameText;
    private LinearLayout groupRefreshLayout;
    private View wishView;
    private View meetingView;
    private View courseView;
    private View liveView;
    private View petView;

    /**
     * Sets the lazyLoad flag inherited from BaseFragment before returning the new instance.
     */
    public static CommunityGroupFragment getInstance() {
        CommunityGroupFragment fragment = new CommunityGroupFragment();
        fragment.lazyLoad = true;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false so that the fragment host, not the inflater, adds the view to the
        // container.
        return inflater.inflate(R.layout.fragment_test_group, container, false);
    }

    /**
     * Order matters here. initPopupWindow builds the popup that addButton opens. refreshLayout and
     * noNetLayout must be looked up before loadGroups, which toggles them. The header is added
     * before setAdapter, because older ListView versions reject addHeaderView once an adapter is
     * set.
     */
    @Override
    protected void initView(View v) {
        groupListView = (ListView) v.findViewById(R.id
                .fragment_test_group_lv);
        LinearLayout leftImage = (LinearLayout) v.findViewById(R.id.ll_app_back);
        // INVISIBLE rather than GONE keeps the back area's space in the title bar. Each
        // setVisibility in this class is followed by a VdsAgent call with the same view and value,
        // and the two should be kept in step when edited.
        leftImage.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(leftImage, View.INVISIBLE);
        TextView centerText = (TextView) v.findViewById(R.id.tv_app_title);
        centerText.setText("社区");
        ImageView rightImage = (ImageView) v.findViewById(R.id.iv_app_right_icon);
        rightImage.setImageResource(R.drawable.canshu);

        noNetLayout = (RelativeLayout) v.findViewById(R.id.rl_community_no_net);

        groupRefreshLayout = (LinearLayout) v.findViewById(R.id
                .ll_community_group_refresh);

        addButton = (LinearLayout) v.findViewById(R.id.iv_app_add);
        addButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(addButton, View.VISIBLE);
        initPopupWindow();
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) v.findViewById(R.id
                .group_refresh_view);
        groupAdapter = new GroupListAdapter(activity);

        // Inflated without a parent, so the ListView supplies the layout params when the header is
        // added.
        headerView = LayoutInflater.from(activity).inflate(R.layout
                .header_group_list, null);
        livingLayout = (RelativeLayout) headerView.findViewById(R.id.rl_group_living);
        videoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_group_video);
        starLayout = (RelativeLayout) headerView.findViewById(R.id.rl_group_star);
        newsLayout = (RelativeLayout) headerView.findViewById(R.id.rl_group_news);
        petLayout = (RelativeLayout) headerView.findViewById(R.id.rl_group_pet);
        petIcon = (ImageView) headerView.findViewById(R.id.iv_group_pet);
        petNameText = (TextView) headerView.findViewById(R.id.tv_group_name_pet);
        groupNameText = (TextView) headerView.findViewById(R.id.tv_group_name);
        courseNameText = (TextView) headerView.findViewById(R.id.tv_group_course);
        wishNameText = (TextView) headerView.findViewById(R.id.tv_group_wish);
        groupIcon = (ImageView) headerView.findViewById(R.id.iv_group);
        videoIcon = (ImageView) headerView.findViewById(R.id.iv_video);
        starIcon = (ImageView) headerView.findViewById(R.id.iv_star);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_header_com_count);
        liveIconContainer = (LinearLayout) headerView.findViewById(R.id.ll_header_live_icon);
        unreadCountText = (TextView) headerView.findViewById(R.id.tv_unread_count);
        newLessonIcon = (ImageView) headerView.findViewById(R.id.iv_new_lesson);
        newWishIcon = (ImageView) headerView.findViewById(R.id.iv_new_wish);
        liveView = headerView.findViewById(R.id.view_live);
        wishView = headerView.findViewById(R.id.view_wish);
        meetingView = headerView.findViewById(R.id.view_meeting);
        courseView = headerView.findViewById(R.id.view_course);
        petView = headerView.findViewById(R.id.view_pet);
        headerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(headerView, View.VISIBLE);
        groupListView.addHeaderView(headerView);
        groupListView.setAdapter(groupAdapter);
        loadGroups();
        if (PrefsUtil.getBoolean("lesson")) {
            newLessonIcon.setVisibility(View.GONE);
        } else {
            newLessonIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the popup behind addButton. Both of its entries dismiss the popup and open
     * MyTopActivity, and they differ only in the "type" extra ("post" or "dynamic").
     */
    private void initPopupWindow() {
        View popupView = LayoutInflater.from(activity).inflate(R
                .layout.popwindow_community_group, null);

        TextView delText = (TextView) popupView.findViewById(R.id.tv_pop_del);
        TextView repText = (TextView) popupView.findViewById(R.id.tv_pop_rep);
        popupWindow = PopupHelper.getDefaultPopWindow(popupView);

        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The popup is dismissed before the new activity starts, so it is not left showing
                // when the user returns.
                popupWindow.dismiss();
                Intent intent = new Intent(activity, MyTopActivity.class);
                intent.putExtra("type", "post");
                ActivityUtil.startActivitySlideInRight(activity, intent);
            }
        });

        repText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popupWindow.dismiss();
                Intent intent = new Intent(activity, MyTopActivity.class);
                intent.putExtra("type", "dynamic");
                ActivityUtil.startActivitySlideInRight(activity, intent);
            }
        });
    }


    /**
     * Without a network only the no-net layout shows and no request is made; its refresh button
     * calls this method again. With a network the cached response is bound first, so the list
     * fills before the request returns, and the callback then overwrites it.
     */
    private void loadGroups() {
        if (!NetworkUtil.isNetworkConnected(activity)) {
            noNetLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noNetLayout, View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(refreshLayout, View.GONE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noNetLayout, View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(refreshLayout, View.VISIBLE);
            // An empty or missing cache skips the first bind. Bad cached JSON is only printed, and
            // the network request still goes out.
            String result = PrefsUtil.var("communityGroup");
            if (!TextUtils.isEmpty(result)){
                try {
                    bindGroupData(new JSONObject(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            final ApiCallback groupsCallback = new ApiCallback() {

                @Override
                public void fail(String error) {
                    // On failure only the refresh indicator is ended; whatever the cache bound
                    // stays on screen.
                    refreshLayout.setRefershingFail();
                }

                @Override
                public void success(JSONObject response) {
                    Log.d("getGroupsList", "success ----- " + response.toString());
                    try {
                        if (!hasLoaded) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(200);
                            LayoutAnimationController lac = new LayoutAnimationController(
                                    alphaAnimation, 1.0f);
                            lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
                            groupListView.setLayoutAnimation(lac);
                            headerView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(headerView, View.VISIBLE);
                            hasLoaded = true;
                        }
                        // The raw response is cached before binding, so the next loadGroups shows
                        // it at once, even before a new request returns.
                        PrefsUtil.setvar("communityGroup",response.toString());
                        bindGroupData(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the refresh indicator ends as a success even
                    // when binding threw a JSONException.
                    refreshLayout.setRefershingSuccess(0);
                }

                // The check callback is left empty, so its message has no effect here.
                @Override
                public void check(String msg) {

                }

            };
            ApiClient.getInstance().getGroupsList(groupsCallback);

        }
    }

    /**
     * getInt throws when "itemCount" is missing, and both callers catch the JSONException. A count
     * of zero or less returns without touching the list, the adapter or the header, so the
     * previous data stays shown.
     */
    private void bindGroupData(JSONObject response) throws JSONException {
        int count = response.getInt("itemCount");
        if (count > 0) {
            groups = new ArrayList<>();
            JSONArray array = response.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.optJSONObject(i);
                // Each entry goes through its string form into GroupItem.parseJson, so that parser
                // decides which fields a GroupItem carries.
                groups.add(GroupItem.parseJson(result.toString()));
            }
            groupAdapter.setData(groups);
            // The live row shows only when the response has a "room" object and is hidden when it
            // does not. Its count text comes from "roomCountStr", and "roomList" gives the icons.
            if (response.has("room")) {
                livingLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(livingLayout, View.VISIBLE);
                JSONObject roomObj = response.getJSONObject("room");
                String commentCount = roomObj.optString("roomCountStr");
                JSONArray roomList = roomObj.optJSONArray("roomList");
                // The icon strip is cleared first, because binding runs twice per load (cache,
                // then network) and would otherwise add the icons twice.
                liveIconContainer.removeAllViews();
                if (null != roomList) {
                    for (int i = 0; i < roomList.length(); i++) {
                        JSONObject room = roomList.optJSONObject(i);
                        // Non-object entries in roomList are skipped instead of adding an empty
                        // icon.
                        if (null == room) {
                            continue;
                        }
                        String roomIcon = room.optString("roomIcon");
                        // Each room icon is an x60-by-x60 square with an x18 right margin, read
                        // from dimension resources in pixels and truncated to int.
                        LinearLayout.LayoutParams params = new
                                LinearLayout.LayoutParams((int) activity.getResources()
                                .getDimension(R.dimen.x60), (int) activity.getResources()
                                .getDimension(R.dimen.x60));
                        params.setMargins(0, 0, (int) activity.getResources().getDimension(R.dimen
                                .x18), 0);
                        ImageView roomIconIv = new ImageView(activity);
                        roomIconIv.setLayoutParams(params);
                        ImageLoader.showImage(roomIconIv, roomIcon, 2, null);
                        liveIconContainer.addView(roomIconIv);
                    }
                }
                commentCountText.setText(commentCount);
            } else {
                livingLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(livingLayout, View.GONE);
            }
            // Header rows are matched by exact title: the four titles turn on the star, news,
            // video and pet rows, which onClick opens as wish, meeting, course and pet. A match
            // shows the row and its divider, sets the title and loads "roomIcon". Rows are never
            // hidden here, so a row shown once stays visible after later reloads, and titles that
            // match nothing are ignored.
            JSONArray broadcastList = response.optJSONArray("new_float");
            if (null != broadcastList) {
                for (int i = 0; i < broadcastList.length(); i++) {
                    JSONObject broadcastItem = broadcastList.optJSONObject(i);
                    if (TextUtils.equals("测测许愿", broadcastItem.optString
                            ("title"))) {
                        starLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(starLayout, View.VISIBLE);
                        wishView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(wishView, View.VISIBLE);
                        wishNameText.setText(broadcastItem.optString("title"));
                        ImageLoader.showImage(starIcon, broadcastItem.optString
                                ("roomIcon"));
                    } else if (TextUtils.equals("星座大会", broadcastItem.optString
                            ("title"))) {
                        newsLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(newsLayout, View.VISIBLE);
                        meetingView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(meetingView, View.VISIBLE);
                        groupNameText.setText(broadcastItem.optString("title"));
                        ImageLoader.showImage(groupIcon, broadcastItem.optString
                                ("roomIcon"));
                    } else if (TextUtils.equals("测测课程", broadcastItem.optString
                            ("title"))) {
                        videoLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(videoLayout, View.VISIBLE);
                        courseView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(courseView, View.VISIBLE);
                        courseNameText.setText(broadcastItem.optString("title"));
                        ImageLoader.showImage(videoIcon, broadcastItem.optString
                                ("roomIcon"));
                    } else if (TextUtils.equals("测测精灵", broadcastItem.optString("title"))) {
                        petLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(petLayout, View.VISIBLE);
                        petView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(petView, View.VISIBLE);
                        petNameText.setText(broadcastItem.optString("title"));
                        ImageLoader.showImage(petIcon, broadcastItem.optString
                                ("roomIcon"));
                    }
                }
            }

        }
    }

    @Override
    protected void initData() {
        // All five header rows, the no-net refresh button and addButton are sent to this
        // fragment's onClick, which switches on the view id.
        newsLayout.setOnClickListener(this);
        livingLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        starLayout.setOnClickListener(this);
        petLayout.setOnClickListener(this);
        groupRefreshLayout.setOnClickListener(this);

        addButton.setOnClickListener(this);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position 0 is the header view
                if (position > 0) {
                    // ListView positions count the header as row 0, so group n sits at position n
                    // + 1. For example, a tap at position 3 opens groups.get(2).
                    GroupItem item = groups.get(position - 1);
                    Intent intent = new Intent(activity, CommunityActivity.class);
                    intent.putExtra("groupId", item.getId());
                    intent.putExtra("name", item.getName());
                    intent.putExtra("description", item.getDescription());
                    intent.putExtra("notice", item.getNotice());
                    intent.putExtra("minScore", item.getMinScore());

                    // The group's count is set to "0" and the data re-set before leaving, so its
                    // unread badge is already cleared when the user comes back.
                    groups.get(position - 1).setCount("0");
                    groupAdapter.setData(groups);
                    Analytics.sendEvent(activity, "进入社区", "类别", item.getId());
                    ActivityUtil.startActivitySlideInRight(activity, intent);
                }
            }
        });

        // Pull-to-refresh runs the full loadGroups, including the network check and the cached
        // bind.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_app_add:
                // Opens the popup built in initPopupWindow, anchored to addButton.
                PopupHelper.show(activity, popupWindow, addButton);
                break;
            case R.id.rl_group_news:
                // go to meeting
                openMeetingWithPermission();
                break;
            case R.id.rl_group_living:
                ActivityUtil.startActivitySlideInRight(activity, LiveRoomActivity.class);
                break;
            case R.id.rl_group_video:
                // go to video
                ActivityUtil.startActivitySlideInRight(activity, LessonNewListActivity.class);
                // Records that the course list was visited and hides the new-lesson marker at
                // once.
                PrefsUtil.setBoolean("lesson", true);
                newLessonIcon.setVisibility(View.GONE);
                break;
            case R.id.rl_group_star:
                // go to wish
                ActivityUtil.startActivitySlideInRight(activity, VowActivity.class);
                // Records that the wish page was visited; this class does not read the
                // "group_wish" flag.
                PrefsUtil.setBoolean("group_wish", true);
                break;
            case R.id.rl_group_pet:
                ActivityUtil.startActivitySlideInRight(activity,PetHomeActivity.class);
                break;
            case R.id.ll_community_group_refresh:
                loadGroups();
                break;
            default:
                break;
        }
    }

    /**
     * If RECORD_AUDIO is already granted, clears the unread text and opens the meeting screen
     * directly. Otherwise it asks for it, and the answer arrives through
     * onRequestPermissionsResult, then onPermissionsGranted or onPermissionsDenied.
     */
    private void openMeetingWithPermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this.activity, perms)) {
            unreadCountText.setText("");
            ActivityUtil.startActivitySlideInRight(activity, MeetingActivity.class);
        } else {
            EasyPermissions.requestPermissions(activity, "为正常使用测测星座,请允许音频权限！",
                    REQUEST_PERMISSION_CODE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        unreadCountText.setText("");
        ActivityUtil.startActivitySlideInRight(activity, MeetingActivity.class);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial leads anywhere, to a dialog offering the app's system settings.
        // An ordinary denial does nothing, so the user can tap the row again to be asked again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("提示")
                    .setRationale("测测星座需要音频权限，否则无法正常使用该功能，是否打开设置")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 16061 opens the meeting screen the same way a permission
        // grant does, without checking resultCode.
        if (requestCode == 16061) {
            unreadCountText.setText("");
            ActivityUtil.startActivitySlideInRight(activity, MeetingActivity.class);
        }
    }
}
