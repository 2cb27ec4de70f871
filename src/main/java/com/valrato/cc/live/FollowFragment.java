/*
 * Shows the user's followed live rooms and recommended rooms in a two-column grid, with a
 * collapsible panel of fourteen interest tags above it. loadLiveList fetches one response: its
 * first list group fills followRooms and every later group is appended to recommendRooms, while
 * applySelectedTags restyles the tag panel from the server's selected tags. Each tag's selection
 * state lives in its view's tag as a Boolean and is mirrored in selectedTags, which
 * commitInterestTags posts before reloading. Tag index 4 only shows or hides the bottom tag row,
 * and its look follows whether any tag from index 5 up is selected. A room tap checks camera and
 * audio permissions, then jumpToLiveRoom hands the room to UserEventTracker; onActivityResult can
 * re-enter that same room later.
 */
package com.valrato.cc.live;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.entity.FollowLiveEntity;
import com.valrato.cc.model.ChatRoom;
import com.valrato.cc.model.EnterRoom;
import com.valrato.cc.model.RoomUserAsk;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.RecyclerSwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的关注，上方tag信息选择网络请求，返回list
 * 以及推荐直播间列表
 */

public class FollowFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Shown and hidden together with commitButton by toggleTagPanel.
     */
    private View tagPanelLayout;
    /**
     * Gray background while selectedTags is empty, blue once it holds at least one name; text
     * stays white in both cases.
     */
    private TextView commitButton;
    //点击弹出tag内容
    private LinearLayout tagToggleLayout;
    /**
     * Points down while the tag panel is collapsed and up while it is open.
     */
    private ImageView toggleArrowImage;
    /**
     * Arrow on tag 4: up while tagBottomLayout is visible and down otherwise, using the white
     * variant while any tag from index 5 up is selected.
     */
    private ImageView tag4ArrowImage;
    //更多标签 tag 点击后出现
    private LinearLayout tagBottomLayout;
    //接入tag标签
    private String[] tagNames = new String[]{"xingzuo", "xinli", "taluo", "touzi", "guoxue", "qizheng", "liuyao", "qimen", "meihua", "bazi", "ziwei", "fengshui", "mianxiang", "shouxiang"};
    /**
     * Names from tagNames in the order they were chosen; sent as a JSON array on commit and
     * rebuilt from each server response.
     */
    private List<String> selectedTags = new ArrayList<>();
    /**
     * Filled by initView in loop order, so entry i matches tagNames[i] only while every reflective
     * lookup succeeds; a failed lookup skips that index and shifts every later entry down.
     */
    private List<LinearLayout> tagLayouts = new ArrayList<>();
    private List<TextView> tagTextViews = new ArrayList<>();

    private RecyclerSwipeRefreshWithLoadMoreLayout refreshLayout;
    private RecyclerView followLiveList;
    private FollowLiveAdapter liveAdapter;

    /**
     * Cleared and refilled on each successful load, so it always holds only the latest response.
     */
    private List<ChatRoom> followRooms = new ArrayList<>();
    /**
     * Flattened rooms from every response group after the first, in group order.
     */
    private List<ChatRoom> recommendRooms = new ArrayList<>();

    /**
     * Chooses which list jumpToLiveRoom and onActivityResult read from; any value other than "1"
     * or "2" gives an empty list.
     */
    private String roomType = "1";//1 关注直播间， 2 推荐直播间
    /**
     * Kept so onPermissionsGranted can open the same room once the permission prompt returns.
     */
    private int selectedRoomIndex = 0;
    /**
     * Set only when a room is actually entered, and reused by onActivityResult to re-enter it.
     */
    private int enterRoomIndex = 0;

    private RoomUserAsk roomUserAsk;
    /**
     * Incremented on load-more and reset to 0 on refresh, resume and commit, but never sent with
     * the request.
     */
    private int pageNumber = 0;

    /**
     * Optional; the adapter's centre tap is dropped while this is null.
     */
    private ImageClickListener clickImageListener;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    protected void initView(View view) {
        tagToggleLayout = (LinearLayout) view.findViewById(R.id.ll_select_tag_content);
        tagPanelLayout = view.findViewById(R.id.include_follow_tag);
        commitButton = (TextView) view.findViewById(R.id.tv_tag_commit);
        toggleArrowImage = (ImageView) view.findViewById(R.id.iv_content_drop);
        tag4ArrowImage = (ImageView) view.findViewById(R.id.iv_tag_4);
        tagBottomLayout = (LinearLayout) view.findViewById(R.id.rl_tag_bottom);
        followLiveList = (RecyclerView) view.findViewById(R.id.rv_follow_live_list);
        refreshLayout = (RecyclerSwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.ptrf_layout);

        // A view tag of true means the panel is open; starting at false makes the first toggle
        // open it.
        tagToggleLayout.setTag(false);
        // The bound of 14 matches the length of tagNames, so loop index j is also the index of the
        // tag's name.
        for (int j = 0; j < 14; j++) {
            //ll_tag_0
            String layoutName = "ll_tag_" + j;
            //tv_tag_0
            String tvName = "tv_tag_" + j;
            try {
                // getField throws NoSuchFieldException when no R.id field has this name; the catch
                // below prints the trace, and that tag gets no listener and no list entry.
                Field layoutField = R.id.class.getField(layoutName);
                Field tvField = R.id.class.getField(tvName);
                // The R.id fields are static, so the instance passed to getInt is ignored and only
                // the resource id is read.
                int i = layoutField.getInt(new R.id());
                int tvI = tvField.getInt(new R.id());
                final LinearLayout tagLayout = (LinearLayout) view.findViewById(i);
                final TextView tvLayout = (TextView) view.findViewById(tvI);
                // Each tag's view tag records whether that tag is selected; the click listener
                // flips it.
                tagLayout.setTag(false);

                // Final copy of the loop index so the listener can tell which tag it belongs to.
                final int position = j;
                tagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag 4 acts only as a "more" switch for tagBottomLayout and never changes
                        // selectedTags.
                        if (position == 4) {
                            // Hiding the row turns the arrow down and showing it turns the arrow
                            // up; in both cases the white variant is used while a tag from index 5
                            // up is selected.
                            if (tagBottomLayout.getVisibility() == View.VISIBLE) {
                                if (isExtraTagSelected()) {
                                    tag4ArrowImage.setImageResource(R.drawable.follow_white_dropdown);
                                } else {
                                    tag4ArrowImage.setImageResource(R.drawable.follow_dropdown);
                                }
                                tagBottomLayout.setVisibility(View.GONE);
                            } else {
                                if (isExtraTagSelected()) {
                                    tag4ArrowImage.setImageResource(R.drawable.follow_white_dropup);
                                } else {
                                    tag4ArrowImage.setImageResource(R.drawable.follow_dropup);
                                }
                                tagBottomLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The tag was selected, so it reverts to the gray style and its name
                            // is removed.
                            if ((boolean) tagLayout.getTag()) {
                                tagLayout.setTag(false);
                                tagLayout.setBackgroundResource(R.drawable.shape_follow_not_select_tag);
                                tvLayout.setTextColor(activity.getResources().getColor(R.color.live_tab_default_color));
                                selectedTags.remove(tagNames[position]);
                                // Tags above index 4 belong to the extra set, and tag 4 stays
                                // highlighted while any of them is selected. For example, if
                                // "qimen" (index 7) was the only extra tag and is deselected,
                                // isExtraTagSelected becomes false and tag 4 turns gray again.
                                if (position > 4) {
                                    if (!isExtraTagSelected()) {
                                        tagLayouts.get(4).setBackgroundResource(R.drawable.shape_follow_not_select_tag);
                                        tagTextViews.get(4).setTextColor(activity.getResources().getColor(R.color.live_tab_default_color));
                                        tag4ArrowImage.setImageResource(R.drawable.follow_dropup);
                                    }
                                }
                            } else {
                                // Select branch; because the view tag flips to true here, a second
                                // tap takes the remove branch, so a click never adds the same name
                                // twice.
                                tagLayout.setBackgroundResource(R.drawable.shape_follow_select_tag);
                                tvLayout.setTextColor(activity.getResources().getColor(R.color.white));
                                selectedTags.add(tagNames[position]);
                                tagLayout.setTag(true);
                                // Selecting any extra tag lights up tag 4 as well, whether or not
                                // another extra tag was already selected.
                                if (position > 4) {
                                    tagLayouts.get(4).setBackgroundResource(R.drawable.shape_follow_select_tag);
                                    tagTextViews.get(4).setTextColor(activity.getResources().getColor(R.color.white));
                                    tag4ArrowImage.setImageResource(R.drawable.follow_white_dropup);
                                }
                            }
                            // Repeated after every toggle so the commit button always reflects
                            // whether anything is selected.
                            if (selectedTags.size() <= 0) {
                                commitButton.setBackgroundResource(R.drawable.shape_follow_text_gray);
                                commitButton.setTextColor(activity.getResources().getColor(R.color.white));
                            } else {
                                commitButton.setBackgroundResource(R.drawable.shape_follow_text_blue);
                                commitButton.setTextColor(activity.getResources().getColor(R.color.white));
                            }
                        }
                    }
                });
                tagLayouts.add(tagLayout);
                tagTextViews.add(tvLayout);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        // Two columns. The adapter reports room taps through onRoomClick and the square centre tap
        // through clickSquareCenter.
        liveAdapter = new FollowLiveAdapter(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        followLiveList.setLayoutManager(layoutManager);
        liveAdapter.setListener(new FollowLiveAdapter.OnAdapterActionListener() {
            @Override
            public void onRoomClick(String type, int index) {
                // The type string is compared with "1" and "2" by jumpToLiveRoom to choose the
                // list the index refers to.
                roomType = type;
                selectedRoomIndex = index;
                // Goes through the permission check first, so the room opens at once only when
                // camera and audio are already granted.
                openSelectedRoom();
            }

            @Override
            public void clickSquareCenter() {
                if (clickImageListener != null){
                    clickImageListener.clickImage();
                }
            }
        });
        followLiveList.setAdapter(liveAdapter);
        // pageNumber is reset after the call, which is harmless because loadLiveList takes the
        // page as an argument and does not read the field.
        loadLiveList(0);
        pageNumber = 0;
    }

    private void openSelectedRoom() {
        // Both camera and microphone are required. If either is missing the request is made under
        // PERMISSION_REQUEST_CODE, and the room opens later through onPermissionsGranted using
        // selectedRoomIndex.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            jumpToLiveRoom(selectedRoomIndex);
        } else {
            EasyPermissions.requestPermissions(this, "为正常使用示例应用,请允许音频及视频权限！", PERMISSION_REQUEST_CODE, perms);
        }
    }

    public void jumpToLiveRoom(int position) {
        // A new list is filled from the chosen source, so an unknown roomType leaves it empty and
        // nothing happens.
        List<ChatRoom> list = new ArrayList<>();
        if ("1".equals(roomType)) {
            list.addAll(followRooms);
        } else if ("2".equals(roomType)) {
            list.addAll(recommendRooms);
        }
        // Together with the negative check below, this limits position to 0 through size - 1; any
        // other value returns without entering a room.
        if (list.size() > 0 && list.size() > position) {
            if(position<0){
                return;
            }
            EnterRoom data = new EnterRoom();
            ChatRoom chatRoom = list.get(position);
            data.setStaffId(chatRoom.getStaffId());
            data.setSessionId(chatRoom.getSessionId());
            data.setRoomId(chatRoom.getRoomId());
            data.setStaffName(chatRoom.getStaffName());
            data.setStaffIcon(chatRoom.getStaffIcon());
            data.setRoomPerson(chatRoom.getRoomPerson());
            data.setTicket(chatRoom.getTicket());
            data.setRoomName(chatRoom.getRoomName());
            data.setPreLiveId(chatRoom.getPreLiveId());
            data.setIsVideo(chatRoom.getIsVideo());
            data.setIsFree(chatRoom.getIsFree());
            data.setRoomUserAsk(roomUserAsk);
            data.setPrivate(false);
            // An empty service string gives live service type 1; otherwise the string is parsed as
            // an int, so "3" gives 3.
            data.setLiveServiceType(TextUtils.isEmpty(chatRoom.getService())?1:Integer.parseInt(chatRoom.getService()));
            // Recorded just before entering, so onActivityResult can rebuild the same room's data.
            enterRoomIndex = position;
            // 状态为 "2" 的房间以 herald 方式进入
            String herald = "";
            if (TextUtils.equals(chatRoom.getStatus(), "2")) {
                herald = "herald";
            }
            /* 进入房间 */
            UserEventTracker.getInstance(activity).enterRoom(activity, this, herald, data, chatRoom);
        }
    }

    @Override
    protected void initData() {
        // Listeners are attached here rather than in initView; until then, performClick on
        // tagToggleLayout runs no toggle logic.
        tagToggleLayout.setOnClickListener(v -> toggleTagPanel(v));
        commitButton.setOnClickListener(v -> onCommitClick(v));

        refreshLayout.setOnRefreshListener(() -> onRefresh());
        refreshLayout.setOnLoadMoreListener(() -> onLoadMore());
    }

    /**
     * Reads the view tag as the current open state and flips the panel, the commit button, the
     * arrow and the flag all together.
     */
    private void toggleTagPanel(View v) {
        if ((boolean) tagToggleLayout.getTag()) {
            tagPanelLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            toggleArrowImage.setImageResource(R.drawable.follow_dropdown);
            tagToggleLayout.setTag(false);
        } else {
            tagPanelLayout.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.VISIBLE);
            toggleArrowImage.setImageResource(R.drawable.follow_dropup);
            tagToggleLayout.setTag(true);
        }
    }
    private void onCommitClick(View v) {
        // With nothing selected, only a prompt is shown and no request is sent.
        if (selectedTags.size() == 0) {
            ToastUtil.show(activity, "请选择您感兴趣的直播内容");
        } else {
            commitInterestTags();
            // Forcing the flag to true before the click makes toggleTagPanel collapse the panel after
            // a commit, whatever state it was in before.
            tagToggleLayout.setTag(true);
            tagToggleLayout.performClick();
        }
    }

    private void onRefresh() {
        // A refresh always restarts from page 0.
        loadLiveList(0);
        pageNumber = 0;
    }

    private void onLoadMore() {
        // The counter is incremented before the call, so the first load-more asks for page 1; that
        // number only changes what loadLiveList reports to the layout.
        pageNumber++;
        loadLiveList(pageNumber);
    }

    private void commitInterestTags() {
        //提交选中的兴趣标签
        String[] array = new String[selectedTags.size()];
        for (int i = 0; i < selectedTags.size(); i++) {
            array[i] = selectedTags.get(i);
        }
        ApiClient.getInstance().commitInterestTag(PrefsUtil.getUserId(), new Gson().toJson(array), new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                // The toast and the reload happen only when the response carries a "message" key;
                // reloading from page 0 re-applies the server's stored tags through
                // applySelectedTags.
                if (object.has("message")) {
                    ToastUtil.show(activity, object.optString("message"));
                    loadLiveList(0);
                    pageNumber = 0;
                }
            }

            @Override
            public void fail(String error) {
                // On failure selectedTags is kept, so the user can commit again without
                // reselecting.
                ToastUtil.show(activity, "保存失败");
            }

            @Override
            public void check(String json) {
            }
        });
    }

    /**
     * pindex is not part of the request; it only decides the count passed to setRefershingSuccess.
     */
    private void loadLiveList(int pindex) {
        ApiClient.getInstance().requestMyFollowLiveList(PrefsUtil.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d("okHttp", "requestMyFollowAndRecommendLive---success -----" + object.toString());
                //显示房间列表成功
                FollowLiveEntity entity = new Gson().fromJson(object.toString(), FollowLiveEntity.class);
                applySelectedTags(entity);
                try {
                    // pindex is not sent with the request, so every response holds the full list
                    // and replaces the rooms already shown.
                    followRooms.clear();
                    // The first group is re-serialized with Gson and parsed as a JSONObject so its
                    // "data" array can be read key by key; when "data" is missing the follow list
                    // is left empty.
                    JSONObject objectData = new JSONObject(new Gson().toJson(entity.getList().get(0)));
                    JSONArray array = objectData.has("data") ? objectData.getJSONArray("data") : new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objectItem = array.getJSONObject(i);
                        ChatRoom chatRoom = new ChatRoom();
                        // optString gives "" for a missing key, and optInt gives 0.
                        chatRoom.setId(objectItem.optString("id"));
                        chatRoom.setStaffId(objectItem.optString("staffId"));
                        chatRoom.setStatus(objectItem.optString("status"));
                        chatRoom.setCreatedTime(objectItem.optString("createdTime"));
                        chatRoom.setRoomName(objectItem.optString("roomName"));
                        chatRoom.setRoomId(objectItem.optString("roomId"));
                        chatRoom.setRoomIcon(objectItem.optString("roomIcon"));
                        chatRoom.setUpdatedTime(objectItem.optString("updatedTime"));
                        chatRoom.setLastLoginTime(objectItem.optString("lastLoginTime"));
                        chatRoom.setSessionId(objectItem.optString("lastSessionId"));
                        // Counts are read as ints and stored as strings, so a missing "num"
                        // becomes "0".
                        chatRoom.setRoomPerson(objectItem.optInt("num") + "");
                        chatRoom.setTicket(objectItem.optInt("score_u2") + "");
                        chatRoom.setStaffName(objectItem.optString("staffName"));
                        chatRoom.setStaffIcon(objectItem.optString("staffIcon"));
                        chatRoom.setCert(objectItem.optString("c_cert"));
                        chatRoom.setCount(objectItem.optInt("replycount"));
                        chatRoom.setUnlike(objectItem.optInt("unlike"));
                        chatRoom.setLike(objectItem.optInt("like"));
                        chatRoom.setLable(objectItem.optString("label"));
                        chatRoom.setIsVideo(objectItem.optInt("isVideo"));
                        chatRoom.setPreLiveId(objectItem.optString("preLiveId"));
                        chatRoom.setDetail(objectItem.optString("introduction"));
                        chatRoom.setLiveLevel(objectItem.optString("liveLevel"));
                        chatRoom.setFansCount(objectItem.optInt("fansCount"));
                        chatRoom.setHbStatus(objectItem.optString("hb_status"));
                        chatRoom.setLableIcon(objectItem.optString("label_icon"));
                        chatRoom.setLiveType(objectItem.optString("live_type"));
                        chatRoom.setService(objectItem.optString("service"));
                        chatRoom.setLiveTypeWord(objectItem.optString("live_type_word"));
                        chatRoom.setIsLinking(objectItem.optInt("is_linking"));
                        chatRoom.setIsFree(objectItem.optInt("is_free"));
                        followRooms.add(chatRoom);
                    }
                    // The adapter receives the parsed follow rooms together with the raw groups
                    // and the has_follow flag from the response.
                    liveAdapter.setData(followRooms, entity.getList(), entity.getHas_follow());
                    // The number of rooms in this page is passed back, so the layout can judge
                    // whether more pages remain. A later page adds nothing new, so it passes zero.
                    refreshLayout.setRefershingSuccess(pindex == 0 ? array.length() : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parsed in its own try, so a failure here leaves the already shown follow list
                // intact.
                try {
                    recommendRooms.clear();
                    // Starts at 1 because element 0 was the follow group; every later group's
                    // rooms are appended to one flat list. For example, groups of 3 and 2 rooms
                    // give indexes 0 to 4, and the second group's first room is index 3.
                    for (int i = 1; i < entity.getList().size(); i++) {
                        FollowLiveEntity.ListBean listBean = entity.getList().get(i);
                        JSONObject objectData = new JSONObject(new Gson().toJson(listBean));
                        // Unlike the follow group, a missing "data" here throws; the catch stops
                        // parsing and keeps the rooms added so far.
                        JSONArray array = objectData.getJSONArray("data");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject objectItem = array.getJSONObject(j);
                            ChatRoom chatRoom = new ChatRoom();
                            chatRoom.setId(objectItem.optString("id"));
                            chatRoom.setStaffId(objectItem.optString("staffId"));
                            chatRoom.setStatus(objectItem.optString("status"));
                            chatRoom.setCreatedTime(objectItem.optString("createdTime"));
                            chatRoom.setRoomName(objectItem.optString("roomName"));
                            chatRoom.setRoomId(objectItem.optString("roomId"));
                            chatRoom.setRoomIcon(objectItem.optString("roomIcon"));
                            chatRoom.setUpdatedTime(objectItem.optString("updatedTime"));
                            chatRoom.setLastLoginTime(objectItem.optString("lastLoginTime"));
                            chatRoom.setSessionId(objectItem.optString("lastSessionId"));
                            chatRoom.setRoomPerson(objectItem.optInt("num") + "");
                            chatRoom.setTicket(objectItem.optInt("score_u2") + "");
                            chatRoom.setStaffName(objectItem.optString("staffName"));
                            chatRoom.setStaffIcon(objectItem.optString("staffIcon"));
                            chatRoom.setCert(objectItem.optString("c_cert"));
                            chatRoom.setCount(objectItem.optInt("replycount"));
                            chatRoom.setUnlike(objectItem.optInt("unlike"));
                            chatRoom.setLike(objectItem.optInt("like"));
                            chatRoom.setLable(objectItem.optString("label"));
                            chatRoom.setIsVideo(objectItem.optInt("isVideo"));
                            chatRoom.setPreLiveId(objectItem.optString("preLiveId"));
                            chatRoom.setDetail(objectItem.optString("introduction"));
                            chatRoom.setLiveLevel(objectItem.optString("liveLevel"));
                            chatRoom.setFansCount(objectItem.optInt("fansCount"));
                            chatRoom.setHbStatus(objectItem.optString("hb_status"));
                            chatRoom.setLableIcon(objectItem.optString("label_icon"));
                            chatRoom.setLiveType(objectItem.optString("live_type"));
                            chatRoom.setService(objectItem.optString("service"));
                            chatRoom.setLiveTypeWord(objectItem.optString("live_type_word"));
                            chatRoom.setIsLinking(objectItem.optInt("is_linking"));
                            chatRoom.setIsFree(objectItem.optInt("is_free"));
                            recommendRooms.add(chatRoom);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {
                Log.d("okHttp", "requestMyFollowAndRecommendLive---fail -----");
                //刷新数据失败
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String json) {
            }
        });

    }

    /**
     * Re-syncs the whole tag panel with the server's selected_tags: it clears the styles, opens or
     * closes the panel, rebuilds selectedTags, then restyles tag 4 and the commit button.
     */
    private void applySelectedTags(FollowLiveEntity entity) {
        entity.getList().get(0).getData();
        //重置tag样式
        resetTagStyles();
        //获取选中的tag标签内容
        List<String> selected_tags = entity.getSelected_tags();
        if (selected_tags != null && selected_tags.size() > 0) {
            //已有选中标签时收起标签面板，否则展开
            tagToggleLayout.setTag(true);
            tagToggleLayout.performClick();
        } else {
            tagToggleLayout.setTag(false);
            tagToggleLayout.performClick();
        }

        //更新selectedTags列表
        if (selectedTags.size() > 0) {
            // Cleared so the server's list replaces the local selection instead of merging with
            // it.
            selectedTags.clear();
        }

        if (selected_tags != null) {
            for (String temp : selected_tags) {
                // Each server name is matched against tagNames by exact string; a name with no
                // match is ignored.
                for (int i = 0; i < tagNames.length; i++) {
                    if (tagNames[i].equals(temp)) {
                        tagLayouts.get(i).setBackgroundResource(R.drawable.shape_follow_select_tag);
                        tagTextViews.get(i).setTextColor(activity.getResources().getColor(R.color.white));
                        selectedTags.add(tagNames[i]);
                        tagLayouts.get(i).setTag(true);
                    }
                }
            }
        }
        // Tag 4 mirrors whether any extra tag is selected, and its arrow direction follows whether
        // the bottom row is currently visible.
        if (isExtraTagSelected()) {
            tagLayouts.get(4).setBackgroundResource(R.drawable.shape_follow_select_tag);
            tagTextViews.get(4).setTextColor(activity.getResources().getColor(R.color.white));
            if (tagBottomLayout.getVisibility() == View.VISIBLE) {
                tag4ArrowImage.setImageResource(R.drawable.follow_white_dropup);
            } else {
                tag4ArrowImage.setImageResource(R.drawable.follow_white_dropdown);
            }
        } else {
            tagLayouts.get(4).setBackgroundResource(R.drawable.shape_follow_not_select_tag);
            tagTextViews.get(4).setTextColor(activity.getResources().getColor(R.color.live_tab_default_color));
            if (tagBottomLayout.getVisibility() == View.VISIBLE) {
                tag4ArrowImage.setImageResource(R.drawable.follow_dropup);
            } else {
                tag4ArrowImage.setImageResource(R.drawable.follow_dropdown);
            }

        }
        // The commit button is restyled from the rebuilt selectedTags, just as after a click.
        if (selectedTags.size() <= 0) {
            commitButton.setBackgroundResource(R.drawable.shape_follow_text_gray);
            commitButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            commitButton.setBackgroundResource(R.drawable.shape_follow_text_blue);
            commitButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Resets only background and text colour; the Boolean view tags on the tag layouts are left as
     * they were.
     */
    private void resetTagStyles() {
        for (LinearLayout layout : tagLayouts) {
            layout.setBackgroundResource(R.drawable.shape_follow_not_select_tag);
        }
        for (TextView tv : tagTextViews) {
            tv.setTextColor(activity.getResources().getColor(R.color.live_tab_default_color));
        }
    }

    /**
     * Checks only indexes 5 and up; for example, ["taluo"] (index 2) gives false, and ["bazi"]
     * (index 9) gives true.
     */
    private boolean isExtraTagSelected() {
        boolean isAnySelected = false;
        for (int i = 5; i < tagNames.length; i++) {
            if (selectedTags.contains(tagNames[i])) {
                isAnySelected = true;
            }
        }
        return isAnySelected;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what causes onPermissionsGranted or onPermissionsDenied
        // below to be called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    /**
     * Shared by the request in openSelectedRoom and the check in onPermissionsGranted, so the two
     * must stay equal.
     */
    private static final int PERMISSION_REQUEST_CODE = 103;

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only this request code reopens a room, and it uses the index saved before the prompt.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            jumpToLiveRoom(selectedRoomIndex);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            // Shown only when a permission was denied permanently, because then the system will
            // not ask again and only the settings screen can grant it; after an ordinary denial
            // nothing happens and the user can tap again.
            new AppSettingsDialog.Builder(activity)
                    .setTitle("提示")
                    .setRationale("示例应用需要音频及视频权限，否则无法正常使用该功能，是否打开设置")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build()
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the spinner and reloads page 0, so the lists and tags are fresh after
        // returning from another screen.
        refreshLayout.setRefreshing(true);
        loadLiveList(0);
        pageNumber = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "shareResult: ----- "+requestCode+" =====  "+resultCode);
        // Only this exact request and result pair triggers a re-entry; the room is read from the
        // list chosen by roomType at enterRoomIndex.
        if (requestCode == 1001 && resultCode == 1002) {
            List<ChatRoom> list = new ArrayList<>();
            if ("1".equals(roomType)) {
                list.addAll(followRooms);
            } else if ("2".equals(roomType)) {
                list.addAll(recommendRooms);
            }
            // Fewer fields are copied than in jumpToLiveRoom, and the herald argument passed below
            // is empty.
            EnterRoom roomData = new EnterRoom();
            roomData.setStaffId(list.get(enterRoomIndex).getStaffId());
            roomData.setSessionId(list.get(enterRoomIndex).getSessionId());
            roomData.setRoomId(list.get(enterRoomIndex).getRoomId());
            roomData.setStaffName(list.get(enterRoomIndex).getStaffName());
            roomData.setStaffIcon(list.get(enterRoomIndex).getStaffIcon());
            roomData.setRoomPerson(list.get(enterRoomIndex).getRoomPerson());
            roomData.setTicket(list.get(enterRoomIndex).getTicket());
            roomData.setRoomName(list.get(enterRoomIndex).getRoomName());
            roomData.setPreLiveId(list.get(enterRoomIndex).getPreLiveId());
            roomData.setRoomUserAsk(roomUserAsk);
            UserEventTracker.getInstance(activity).enterRoom(activity, this, "", roomData, list.get(enterRoomIndex));
        }
    }

    public void setClickImageListener(ImageClickListener listener){
        // Replaces any earlier listener, and null turns the centre tap off.
        clickImageListener = listener;
    }

    @Override
    public void onClick(View view) {
        // 本页面不处理统一点击事件
    }

    /**
     * Callback a host implements to be told of the adapter's square centre tap.
     */
    public interface ImageClickListener{
        void clickImage();
    }
}
