/*
 * Shows a two-column grid of live rooms fetched page by page from the server, plus an
 * auto-advancing banner carousel whose items arrive in the same response. loadRooms is the single
 * fetch path: initView, onResume and pull-to-refresh ask for page 0, which clears the room list
 * and the updatedTime cursor, while load-more advances pageIndex and appends. Tapping a room
 * stores pendingRoomIndex and checks camera and microphone permission through EasyPermissions;
 * only when both are held is an EnterRoom built from the chosen ChatRoom and handed to
 * UserEventTracker. The carousel is driven by AutoScrollHandler messages, which onResume starts
 * and onPause clears, with the static isResumed and isAutoScrollPaused flags checked before each
 * reschedule.
 */
package com.valrato.cc.live;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.cecehelper.ScreenHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ChatRoom;
import com.valrato.cc.model.EnterRoom;
import com.valrato.cc.model.HomeNews;
import com.valrato.cc.model.RoomUserAsk;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.RecyclerSwipeRefreshWithLoadMoreLayout;
import com.valrato.cc.view.viewpager.InfiniteLoopViewPager;
import com.valrato.cc.view.viewpager.InfiniteLoopViewPagerAdapter;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 直播间列表
 */
public class LiveListFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Handler message code that only stores msg.arg1 as the highlighted banner index; it sits
     * beside codes 0 and 1 in AutoScrollHandler, which move or schedule the pager.
     */
    private static final int MSG_SET_INDEX = 4;

    /**
     * Gap in milliseconds between automatic banner advances; each code-0 message queues the next
     * one after this delay.
     */
    private static final int BANNER_INTERVAL_MS = 4000;

    /**
     * Request code handed to EasyPermissions; onPermissionsGranted only goes on into a room when
     * the result carries this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 103;

    private RecyclerSwipeRefreshWithLoadMoreLayout refreshLayout;
    private RoomListAdapter roomAdapter;
    private RecyclerView roomRecyclerView;
    private LinearLayout guideContainer;
    /**
     * One dot view per banner, rebuilt by updateGuidePoints; BannerPageListener indexes it by
     * banner position, so its size must equal the banner count.
     */
    private ArrayList<View> guidePoints;
    private ArrayList<HomeNews> banners;
    /**
     * Wraps bannerDataAdapter for the looping pager; showBanners gives both adapters the same
     * list.
     */
    private InfiniteLoopViewPagerAdapter infiniteBannerAdapter;
    private BannerPagerAdapter bannerDataAdapter;
    private InfiniteLoopViewPager bannerPager;
    private AutoScrollHandler autoScrollHandler;
    /**
     * Position of the highlighted dot; reset to 0 by every showBanners call and moved by
     * onPageSelected.
     */
    private int bannerIndex;
    /**
     * 0=请求 hot 列表，其他=请求 test 列表
     */
    private int liveType;
    /**
     * Rooms gathered across loaded pages; replaced on page 0 and appended to on later pages, so
     * adapter positions, pendingRoomIndex and selectedRoomIndex all index into it.
     */
    private List<ChatRoom> rooms;
    /**
     * Forwarded as is into each EnterRoom built in this class.
     */
    private RoomUserAsk roomUserAsk;
    private int applyStatus;
    private String applyUrl;
    /**
     * Static, so shared by every instance; set true in onResume and showBanners, false in onPause,
     * and read by AutoScrollHandler before it queues another advance.
     */
    public static boolean isResumed;
    /**
     * 自动滚动的ViewPager是否处于暂停状态
     */
    public static boolean isAutoScrollPaused;
    /**
     * Static, so each getInstance call overwrites the value for all instances.
     */
    static boolean isFromHome;
    private RelativeLayout emptyLayout;
    private RelativeLayout bannerLayout;
    private ImageView askButton;

    private View fullScreenView;
    private View placeholderView;
    private View unusedView;
    private MessageDialog messageDialog;
    /**
     * Index into rooms of the last room passed to UserEventTracker; onActivityResult rebuilds its
     * entry from this index.
     */
    private int selectedRoomIndex = 0;

    // 权限需要
    private int pendingRoomIndex = 0;

    /**
     * pro becomes liveType, where 0 selects the hot list and anything else the test list;
     * isMeihaoliao goes into the static isFromHome.
     */
    public static LiveListFragment getInstance(int pro, boolean isMeihaoliao) {
        LiveListFragment recommendLiveFragment = new LiveListFragment();
        recommendLiveFragment.liveType = pro;
        LiveListFragment.isFromHome = isMeihaoliao;

        // Lazy loading is on only for pro == 1; every other value sets it false.
        recommendLiveFragment.lazyLoad = pro == 1;

        return recommendLiveFragment;
    }

    @Override
    protected View createView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the returned view is not yet in the container.
        View view = inflater.inflate(R.layout.fragment_live_room, container, false);
        return view;
    }

    @Override
    protected void initView(View inflate) {
        roomRecyclerView = (RecyclerView) inflate.findViewById(R.id.rv_live_room);
        emptyLayout = (RelativeLayout) inflate.findViewById(R.id.rl_room_empty);
        bannerLayout = (RelativeLayout) inflate.findViewById(R.id.rl_banner);
        guideContainer = (LinearLayout) inflate.findViewById(R.id.ll_home_postion);

        emptyLayout.setVisibility(View.GONE);
        refreshLayout = (RecyclerSwipeRefreshWithLoadMoreLayout) inflate.findViewById(R.id.ptrf_layout);
        roomAdapter = new RoomListAdapter(activity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        roomRecyclerView.setLayoutManager(gridLayoutManager);
        // Item clicks send their position through onRoomSelected, so the permission check runs
        // before any room is opened.
        roomAdapter.setListener(
                LiveListFragment.this::onRoomSelected
        );
        roomRecyclerView.setAdapter(roomAdapter);

        initBanner(inflate);
        // First fetch of page 0; onResume also requests page 0 on every resume.
        loadRooms(0);
        pageIndex = 0;
        // Full-screen layout is applied only when the arguments carry isFullScreen true; margin is
        // the top inset passed as statusBarHeight.
        if (getArguments() != null && getArguments().getBoolean("isFullScreen")) {
            setFullScreen(getArguments().getInt("margin"));
        }
        int screenHalfWidth = ScreenHelper.getScreenWidth() / 2;
    }

    /**
     * 处理选中房间的请求
     *
     * @param selectedRoomIndex 选中的房间位置
     */
    private void onRoomSelected(int selectedRoomIndex) {
        // Kept in a field because the permission result arrives later in a callback that carries
        // no position.
        this.pendingRoomIndex = selectedRoomIndex;
        openPendingRoom();
    }

    private void initBanner(View inflate) {
        askButton = (ImageView) inflate.findViewById(R.id.iv_live_ask);
        bannerPager = (InfiniteLoopViewPager) inflate.findViewById(R.id.vp_home_baner);
        bannerDataAdapter = new BannerPagerAdapter();
        infiniteBannerAdapter = new InfiniteLoopViewPagerAdapter(bannerDataAdapter);
        bannerPager.addOnPageChangeListener(new BannerPageListener());
        // The handler holds the fragment only weakly, so delayed messages still in the queue do
        // not keep it strongly reachable.
        autoScrollHandler = new AutoScrollHandler(new WeakReference<LiveListFragment>(this));
    }

    @Override
    protected void initData() {
        // The fragment is the click listener; onClick dispatches on the view id.
        askButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(
            () -> {
                refreshRooms();
            }
        );
        refreshLayout.setOnLoadMoreListener(
            () -> {
                loadMoreRooms();
            }
        );

    }

    /**
     * Last page requested, 0 being the first; loadMoreRooms raises it before fetching and fail()
     * steps it back down.
     */
    private int pageIndex = 0;

    private void refreshRooms() {
        // Example: after pages 0, 1 and 2 have loaded, a refresh sends page 0 and resets the
        // counter, so the next load-more asks for page 1 again.
        loadRooms(0);
        pageIndex = 0;
    }

    private void loadMoreRooms() {
        // The page counter is incremented before the request, and it is rolled back if the
        // request fails.
        pageIndex = pageIndex + 1;
        loadRooms(pageIndex);
    }

    /**
     * Cursor taken from the last response's updatedTime and sent with the next request; cleared
     * whenever page 0 is requested so a fresh load does not carry the old cursor.
     */
    private String updatedTime = "";

    // 加载直播间列表，page 为 0 时重新加载
    private void loadRooms(final int page) {
        // liveType 0 asks for "hot"; every other value, including 1, asks for "test".
        String type = null;
        if (liveType == 0) {
            type = "hot";
        } else {
            type = "test";
        }

        if (page == 0){
            updatedTime = "";
        }

        // Sends user id, page, list type, a fixed 0 and the cursor; the reply lands in success or
        // fail, and check does nothing.
        ApiClient.getInstance().getChatRoom(PrefsUtil.getUserId(), page, type, 0, updatedTime, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                LogUtil.d("getChatRoom", "success -----" + data.toString());

                // Page 0 starts a new list; later pages append, unless no list exists yet.
                if (page == 0 || rooms == null) {
                    rooms = new ArrayList<>();
                }
                ChatRoom room;

                // Banners are rebuilt from every response, load-more pages included, so each reply
                // that carries a banners array resets the carousel to index 0 through showBanners.
                banners = new ArrayList<>();
                JSONArray array = data.optJSONArray("banners");
                // A missing banners key hides the carousel; an empty array still calls
                // showBanners, which leaves zero dots.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        HomeNews homeNews = new HomeNews();
                        homeNews.setId(object.optString("id"));
                        homeNews.setComments(object.optString("comments"));
                        homeNews.setImageUrl(object.optString("imgUrl"));
                        homeNews.setShare(object.optString("share"));
                        homeNews.setSummary(object.optString("summary"));
                        homeNews.setTitle(object.optString("title"));
                        homeNews.setType(object.optString("type"));
                        homeNews.setViews(object.optString("views"));
                        homeNews.setUrl(object.optString("url"));
                        banners.add(homeNews);
                    }
                    showBanners(banners);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
                // optInt yields 0 when the key is absent, and optString yields an empty string, so
                // a reply without updatedTime clears the cursor.
                applyStatus = data.optInt("apply_status");
                updatedTime = data.optString("updatedTime");
                applyUrl = data.optString("apply_url");
                try {
                    // getJSONArray throws when rooms is absent or not an array; the catch then
                    // skips setData and setRefershingSuccess, but the empty-view check below still
                    // runs.
                    JSONArray roomArray = data.getJSONArray("rooms");
                    for (int j = 0; j < roomArray.length(); j++) {
                        JSONObject object = roomArray.getJSONObject(j);
                        room = new ChatRoom();
                        room.setId(object.optString("id"));
                        room.setStaffId(object.optString("staffId"));
                        room.setStatus(object.optString("status"));
                        room.setCreatedTime(object.optString("createdTime"));
                        room.setRoomName(object.optString("roomName"));
                        room.setRoomId(object.optString("roomId"));
                        room.setRoomIcon(object.optString("roomIcon"));
                        room.setUpdatedTime(object.optString("updatedTime"));
                        room.setLastLoginTime(object.optString("lastLoginTime"));
                        // The lastSessionId key feeds the room's session id, which jumpToLiveRoom
                        // later copies into EnterRoom.
                        room.setSessionId(object.optString("lastSessionId"));
                        // Numbers become strings by concatenation, e.g. num 12 becomes "12"; a
                        // missing number gives "0".
                        room.setRoomPerson(object.optInt("num") + "");
                        room.setTicket(object.optInt("score_u2") + "");
                        room.setStaffName(object.optString("staffName"));
                        room.setStaffIcon(object.optString("staffIcon"));
                        room.setCert(object.optString("c_cert"));
                        room.setCount(object.optInt("replycount"));
                        room.setUnlike(object.optInt("unlike"));
                        room.setLike(object.optInt("like"));
                        room.setLable(object.optString("label"));
                        room.setIsVideo(object.optInt("isVideo"));
                        room.setPreLiveId(object.optString("preLiveId"));
                        room.setDetail(object.optString("introduction"));
                        room.setLiveLevel(object.optString("liveLevel"));
                        room.setFansCount(object.optInt("fansCount"));
                        room.setHbStatus(object.optString("hb_status"));
                        room.setLableIcon(object.optString("label_icon"));
                        room.setLiveType(object.optString("live_type"));
                        room.setService(object.optString("service"));
                        room.setLiveTypeWord(object.optString("live_type_word"));
                        room.setIsLinking(object.optInt("is_linking"));
                        room.setIsFree(object.optInt("is_free"));
                        rooms.add(room);

                    }
                    // The whole accumulated list goes to the adapter each time, not just this
                    // page.
                    roomAdapter.setData(rooms);

                    // Receives this page's count only, e.g. 0 when the last page comes back empty.
                    refreshLayout.setRefershingSuccess(roomArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shows the empty view only when no rooms have been gathered across all pages;
                // rooms is non-null here because it is set above.
                if (rooms.size() <=0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void check(String message) {

            }

            @Override
            public void fail(String message) {
                // Example: pageIndex is 2 and page 2 fails, so it falls back to 1; if a refresh
                // reset pageIndex to 0 while page 2 was in flight, the values differ and nothing
                // changes. Page 0 failures never touch it.
                if (page > 0 && pageIndex == page) {
                    pageIndex = page - 1;
                }
                refreshLayout.setRefershingFail();
                ToastUtil.show(activity, message);
            }
        });

    }

    private void showBanners(List<HomeNews> banners) {
        // Sets isResumed before any onResume so the handler may keep rescheduling while banners
        // are shown.
        isResumed = true;
        bannerIndex = 0;
        updateGuidePoints(banners.size());
        bannerPager.setInfinateAdapter(this, autoScrollHandler, infiniteBannerAdapter);
        infiniteBannerAdapter.setData(banners);
        bannerDataAdapter.setData(banners);
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新ViewPage的引导
     */
    private void updateGuidePoints(int size) {
        // A new list each time, and the old dots are removed, so the dot count always equals size.
        guidePoints = new ArrayList<>();
        guideContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            View guidePoint = new View(activity);
            // Each dot is an x12-by-x12 square with an x10 left margin, read from dimension
            // resources.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.x12), (int) activity.getResources().getDimension(R.dimen.x12));
            layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.x10), 0, 0, 0);
            guidePoint.setLayoutParams(layoutParams);
            // The first dot is highlighted to match bannerIndex 0 set in showBanners.
            if (i == 0) {
                guidePoint.setBackgroundResource(R.drawable.guide_point_2);
            } else {
                guidePoint.setBackgroundResource(R.drawable.guide_point_1);
            }
            guidePoints.add(guidePoint);
            guideContainer.addView(guidePoint);
        }
    }

    // ---------------- 页面跳转 ----------------------
    public void jumpToLiveRoom(int pro) {
        // No list yet, or pro outside 0 to size minus 1, returns without doing anything.
        if (rooms == null) {
            return;
        }
        LogUtil.d("jumpToLiveRoom", "pro ----- " + pro);
        if (rooms.size() <= pro) return;
        if (pro < 0) return;
        EnterRoom enterRoom = new EnterRoom();
        ChatRoom chatRoom = rooms.get(pro);
        enterRoom.setStaffId(chatRoom.getStaffId());
        enterRoom.setSessionId(chatRoom.getSessionId());
        enterRoom.setRoomId(chatRoom.getRoomId());
        enterRoom.setStaffName(chatRoom.getStaffName());
        enterRoom.setStaffIcon(chatRoom.getStaffIcon());
        enterRoom.setRoomPerson(chatRoom.getRoomPerson());
        enterRoom.setTicket(chatRoom.getTicket());
        enterRoom.setRoomName(chatRoom.getRoomName());
        enterRoom.setPreLiveId(chatRoom.getPreLiveId());
        enterRoom.setIsVideo(chatRoom.getIsVideo());
        enterRoom.setRoomUserAsk(roomUserAsk);
        enterRoom.setPrivate(false);
        enterRoom.setIsFree(chatRoom.getIsFree());
        // An empty service field gives service type 1; otherwise the text is parsed, e.g. "3"
        // gives 3.
        enterRoom.setLiveServiceType(TextUtils.isEmpty(chatRoom.getService()) ? 1 : Integer.parseInt(chatRoom.getService()));

        String type = "";
        // Status "2" sends type "herald"; any other status sends an empty type.
        if (TextUtils.equals(chatRoom.getStatus(), "2")) {
            type = "herald";
        }
        // Recorded before handing off so onActivityResult can rebuild the entry for the same room.
        selectedRoomIndex = pro;
        UserEventTracker.getInstance(activity).enterRoom(activity, this, type, enterRoom, chatRoom);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the instrumentation agent before the switch on view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.iv_live_ask:
                // The response's apply_url is opened with "&menu=none" appended directly after it.
                PageRouter.go(activity, applyUrl + "&menu=none", "");

                break;

        }
    }


    private void showGoDarenDialog() {
        // Built once and reused; later calls only show it again. The positive button, labelled 取消,
        // dismisses; the negative one, labelled 前往, dismisses and calls PageRouter.startTargetApp.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(activity)
                    .setTitle(ResourceHelper.getString(R.string.go_to_cecedaren))
                    .setMessage(ResourceHelper.getString(R.string.go_to_zhibo))
                    .setPositiveButton("取消", view -> onDialogCancel(view))
                    .setNegativeButton("前往", view -> onDialogGo(view))
                    .setTitleVisible(true);
        }
        messageDialog.show();
    }

    private void onDialogCancel(View v) {
        messageDialog.dismiss();
    }

    private void onDialogGo(View v) {
        messageDialog.dismiss();
        PageRouter.startTargetApp(activity, "com.valrato.live", "/p_engine/apph5/daren/index.php", "下载测测达人");

    }

    // ---------------- ViewPager的点击以及自动换页 ---------------

    private static class AutoScrollHandler extends Handler {
        private WeakReference<LiveListFragment> fragmentReference;

        AutoScrollHandler(WeakReference<LiveListFragment> weakReference) {
            fragmentReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveListFragment fragment = fragmentReference.get();
            // Code MSG_SET_INDEX only stores arg1, code 1 queues the first advance without moving,
            // and code 0 moves one page and queues the next.
            switch (msg.what) {
                case MSG_SET_INDEX:
                    fragment.bannerIndex = msg.arg1;
                    break;
                case 1:
                    if (isResumed && !isAutoScrollPaused) {
                        sendEmptyMessageDelayed(0, BANNER_INTERVAL_MS);
                    }
                    break;
                case 0:
                    // Advances one page with animation; the page change then reaches
                    // BannerPageListener, which moves the highlighted dot.
                    fragment.bannerPager.setCurrentItem(fragment.bannerPager.getCurrentItem() + 1, true);
                    // The loop ends once isResumed is false or scrolling is paused, since no
                    // further message is queued.
                    if (isResumed && !isAutoScrollPaused) {
                        sendEmptyMessageDelayed(0, BANNER_INTERVAL_MS);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses the hosting activity's dialog first.
        activity.dismissDialog();
        isResumed = true;
        if (autoScrollHandler != null) {
            // Each resume queues a code-0 message, so the first automatic advance comes 4000 ms
            // later.
            autoScrollHandler.sendEmptyMessageDelayed(0, BANNER_INTERVAL_MS);
        }

        // Shows the refresh spinner and reloads from page 0 on every resume, dropping any pages
        // loaded earlier.
        refreshLayout.setRefreshing(true);
        loadRooms(0);
        pageIndex = 0;

    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (autoScrollHandler != null) {
            // Passing null clears every pending message and callback, and isResumed false stops
            // any message already handled from queueing another.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }


    private class BannerPageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // With no dots there is nothing to highlight, and the modulo below would divide by
            // zero.
            if (guidePoints.size() == 0) {
                return;
            }
            // Maps the looping pager position to a banner index, e.g. 3 banners and position 7
            // give 1; a negative remainder is shifted up, so -1 gives 2.
            int newIndex = position % guidePoints.size();
            if (newIndex < 0) {
                newIndex = newIndex + guidePoints.size();
            }
            // bannerIndex may point past the list when fewer dots exist than before; the update is
            // then skipped.
            if (bannerIndex < guidePoints.size()) {
                guidePoints.get(bannerIndex).setBackgroundResource(R.drawable.guide_point_1);
                guidePoints.get(newIndex).setBackgroundResource(R.drawable.guide_point_2);
                bannerIndex = newIndex;
                if (autoScrollHandler != null) {
                    // Also posts MSG_SET_INDEX, which the handler uses to store the same index
                    // again.
                    autoScrollHandler.sendMessage(Message.obtain(autoScrollHandler, MSG_SET_INDEX, bannerIndex, 0));
                }
            }
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        /**
         * A separate reference from the fragment's banners field, set only through setData.
         */
        private List<HomeNews> banners;

        public void setData(List<HomeNews> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (banners == null || banners.size() == 0) {
                return null;
            }
            // Same wrap as in BannerPageListener, e.g. 3 banners and position 4 give banner 1.
            int newPosition = position % banners.size();
            if (newPosition < 0) {
                newPosition = newPosition + banners.size();
            }
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_community_banner, container, false);
            // Items without a URL get no click listener; the index is copied into a final local so
            // the lambda can capture it.
            if (!TextUtils.isEmpty(banners.get(newPosition).getUrl())) {
                final int fixPosition = newPosition;
                itemView.setOnClickListener(view -> onBannerClick(fixPosition, view));
            }
            TextView title = (TextView) itemView.findViewById(R.id.tv_home_item_title);
            ImageView bannerImage = (ImageView) itemView.findViewById(R.id.iv_home_item_header);
            if (banners != null) {
                title.setText(banners.get(newPosition).getTitle());
                ImageLoader.showImage(bannerImage, banners.get(newPosition).getImageUrl());
            }

            // Detaches the view from any parent first, since a view can only be added to one
            // parent.
            ViewParent vp = itemView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(itemView);
            }
            container.addView(itemView);
            return itemView;
        }

        private void onBannerClick(int fixPosition, View view) {
            // Looks the URL up in the current list when clicked, using the captured index.
            PageRouter.go(activity, banners.get(fixPosition).getUrl(), "");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as instantiateItem returns the item view.
            return view == object;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("onActivityResult", "shareResult: ----- " + requestCode + " =====  " + resultCode);
        // Only request 1001 with result 1002 re-enters; the entry is rebuilt from the room at
        // selectedRoomIndex with the staff, session, room, ticket and pre-live fields and an empty
        // type.
        if (requestCode == 1001 && resultCode == 1002) {
            try {
                EnterRoom enterRoom = new EnterRoom();
                enterRoom.setStaffId(rooms.get(selectedRoomIndex).getStaffId());
                enterRoom.setSessionId(rooms.get(selectedRoomIndex).getSessionId());
                enterRoom.setRoomId(rooms.get(selectedRoomIndex).getRoomId());
                enterRoom.setStaffName(rooms.get(selectedRoomIndex).getStaffName());
                enterRoom.setStaffIcon(rooms.get(selectedRoomIndex).getStaffIcon());
                enterRoom.setRoomPerson(rooms.get(selectedRoomIndex).getRoomPerson());
                enterRoom.setTicket(rooms.get(selectedRoomIndex).getTicket());
                enterRoom.setRoomName(rooms.get(selectedRoomIndex).getRoomName());
                enterRoom.setPreLiveId(rooms.get(selectedRoomIndex).getPreLiveId());
                enterRoom.setRoomUserAsk(roomUserAsk);
                UserEventTracker.getInstance(activity).enterRoom(activity, this, "", enterRoom, rooms.get(selectedRoomIndex));
            } catch (Exception e) {
                LogUtil.i("okHttp", "异常抛出onActivityResult");
            }
        }
    }

    private void openPendingRoom() {
        // 权限判断
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Both camera and audio permission must already be held to go straight in.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // 已经获得了权限
            jumpToLiveRoom(pendingRoomIndex);
        } else {
            // 申请权限
            EasyPermissions.requestPermissions(this, "为正常使用测测星座,请允许音频及视频权限！",
                                               PERMISSION_REQUEST_CODE, perms);
        }
    }

    // 申请成功
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only this fragment's own request code continues into the room, and only once both
        // permissions are held. Results for other codes are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE
                && EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            jumpToLiveRoom(pendingRoomIndex);//跳转到直播间
        }
    }

    // 如果权限是勾选了，“不在提醒”
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 拒绝权限之后
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            // The settings dialog appears only when a permission was permanently denied; an
            // ordinary denial does nothing, so the next tap asks again.
            new AppSettingsDialog.Builder(activity)
                    .setTitle("提示")
                    .setRationale("测测星座需要音频及视频权限，否则无法正常使用该功能，是否打开设置")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build()
                    .show();
        }
    }

    /**
     * 设置全屏
     *
     * @param statusBarHeight 上面留白区域高度
     */
    public void setFullScreen(int statusBarHeight) {
        // fullScreenView stays null: fragment_live_room has no title header to move below the bar.
        if (fullScreenView == null) {
            return;
        }
        // 改变占位高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullScreenView.getLayoutParams();
        // Height is the x100 dimension plus the inset, and the top padding pushes content below
        // it; e.g. a 60 px inset adds 60 px to both.
        layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.x100) + statusBarHeight;
        fullScreenView.setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected String getPageName() {
        // Fixed page name reported to BaseFragment.
        return "Live";
    }

    @Override
    protected boolean isNeedLoad() {
        // Always true for this fragment.
        return true;
    }
}
