/*
 * Shows one community group's thread list with an optional auto-scrolling banner header, backed by
 * a local database cache of threads. initView builds the banner header and the list, then
 * loadNewestThemes asks the server for threads newer than maxServerTime. Its response fills the
 * banners, merges new threads, refreshes the counters of threads already shown from the suminfo
 * string, and adds pinned threads. Pull-to-refresh repeats that request, while load-more pages
 * backwards from minServerTime, and parseThreads turns each JSON array into ThreadModel rows,
 * tracking server-side deletions on refresh. A Handler drives banner auto-scroll between onResume
 * and onPause, and the page listener keeps the dot indicator in step with the pager.
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.astro.TarotItemDetailActivity;
import com.valrato.cc.adapter.ThreadListAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.HomeNews;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc.view.viewpager.InfiniteLoopViewPager;
import com.valrato.cc.view.viewpager.InfiniteLoopViewPagerAdapter;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区展示列表
 */
public class CommunityListFragment extends BaseFragment {

    /**
     * Message code the page listener posts to the handler to record the selected dot, kept apart
     * from code 0 (advance the banner) and code 1 (reschedule only).
     */
    private static final int MSG_SET_DOT = 4;
    /**
     * Set in onResume and showBanners and cleared in onPause; the handler reposts auto-scroll only
     * while this is true and autoScrollDisabled is false.
     */
    public boolean resumed = false;
    public boolean autoScrollDisabled = false;
    private TextView titleView;
    private com.lidroid.xutils.DbUtils database;
    /**
     * Newest serverTime seen for this group, sent to getNewestTheme as the lower bound of the
     * request and raised after each refresh; 0 means nothing is known yet.
     */
    private long maxServerTime = 0;
    private long minServerTime = 0;//自己本地缓存数据里serverTime  的最小值。
    private SwipeRefreshWithLoadMoreLayout refreshLayout;

    private ThreadListAdapter adapter;

    private ListView listView;

    private String groupId;//当前展示的 圈子的id
    /**
     * Thread ids, each with value "true", that the current refresh reported with operation "d";
     * reset at the start of every refreshing parseThreads call and consulted again when counters
     * are refreshed.
     */
    private Map<String, String> deletedThreads;

    private View headerView;
    private InfiniteLoopViewPager bannerPager;
    private ArrayList<HomeNews> bannerList;
    private InfiniteLoopViewPagerAdapter infiniteAdapter;
    private Handler handler;
    private BannerAdapter bannerAdapter;
    /**
     * One indicator view per banner, rebuilt by initDots; onPageSelected indexes into it modulo
     * its size.
     */
    private ArrayList<View> dotViews;
    /**
     * Index of the highlighted dot, reset to 0 whenever banners are shown.
     */
    private int currentDot;
    /**
     * Delay in milliseconds between automatic banner advances.
     */
    private int autoScrollInterval = 3000;

    /**
     * Timestamps of the last two title taps, compared in initData to detect a double tap.
     */
    private long lastClickTime;
    private long previousClickTime;


    /**
     * Stores groupId both on the field and in the arguments bundle, so createView can restore it
     * when the fragment is recreated from its arguments alone.
     */
    public static CommunityListFragment getInstance(String groupId) {

        LogUtil.d("CommunityListFragment6", "getInstance: ----- " +groupId);
        CommunityListFragment communityListFragment = new CommunityListFragment();
        communityListFragment.groupId = groupId;
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        communityListFragment.setArguments(args);
        return communityListFragment;
    }


    @Override
    protected View createView(LayoutInflater container, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The arguments take precedence over the field, so a recreated instance still knows its
        // group.
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
        }
        View view = container.inflate(R.layout.activity_community, viewGroup, false);

        return view;
    }

    @Override
    protected void initView(View mRootView) {
        // Must run before the list is set up, because it creates headerView, which is attached as
        // the list header below.
        initBanner();
        LinearLayout titleHeaderLl = (LinearLayout) mRootView.findViewById(R.id.title_header);
        titleView = (TextView) titleHeaderLl.findViewById(R.id.tv_app_title);
        LinearLayout addLayout = (LinearLayout) titleHeaderLl.findViewById(R.id.iv_app_add);
        addLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(addLayout, View.VISIBLE);
        ImageView rightImage = (ImageView) mRootView.findViewById(R.id.iv_app_right_icon);
        rightImage.setImageDrawable(getResources().getDrawable(R.drawable.group_add));

        listView = (ListView) mRootView.findViewById(R.id.fragment_test_group_lv);
        database = ItemDbHelper.getSelfItemDb();
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) mRootView.findViewById(R.id.group_refresh_view);

        // The groups "recent" and "hot" get the adapter with its last flag set to true; every
        // other group id gets false.
        if("recent".equals(groupId)||"hot".equals(groupId)){
            adapter = new ThreadListAdapter(activity,database,true, this,true);

        }else{
            adapter = new ThreadListAdapter(activity,database,true, this,false);

        }
        // The header is added before setAdapter and stays hidden until showBanners has data; if a
        // response carries no banners, it is removed instead.
        listView.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerView, View.GONE);
        // An empty view is attached as the list footer.
        View footerView = new View(activity);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // Starts the first server load; the try/catch keeps an exception thrown while issuing the
        // request from breaking view setup.
        try {
            loadNewestThemes();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the indicator to the first dot and binds the banner list to both the page adapter and
     * its infinite wrapper before showing the header. Setting resumed here lets the handler keep
     * rescheduling auto-scroll once banners exist.
     */
    private void showBanners(List<HomeNews> banners) {
        resumed = true;
        currentDot = 0;
        // Dots are built first, so dotViews matches banners.size() before the pager adapter is
        // bound.
        initDots(banners.size());
        bannerPager.setInfinateAdapter(this, handler, infiniteAdapter);
        infiniteAdapter.setData(banners);
        bannerAdapter.setData(banners);
        headerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(headerView, View.VISIBLE);
    }

    private void initBanner() {
        // Inflated without a parent because it becomes a ListView header rather than a child of
        // the fragment layout.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_connunity_banner, null);
        bannerPager = (InfiniteLoopViewPager) headerView.findViewById(R.id.vp_home_baner);
        bannerAdapter = new BannerAdapter();
        infiniteAdapter = new InfiniteLoopViewPagerAdapter(bannerAdapter);
        // Keeps the dot indicator in step with the selected pager page.
        bannerPager.setOnPageChangeListener(new PageChangeListener());
        initHandler();
    }

    /**
     * Receives TarotModel events on the main thread and opens the detail screen with the model as
     * the "tarot" extra. The fragment is registered only between onResume and onPause, so events
     * posted while it is paused are not handled here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel item) {
        EventBusHelper.whichRecive(this.getClass().toString());
        Intent intent = new Intent(activity, TarotItemDetailActivity.class);
        intent.putExtra("tarot", item);
        ActivityUtil.startActivitySlideScale(activity, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (handler != null) {
            // Restarts auto-scroll: message 0 advances the banner after 3000 ms and then reposts
            // itself while resumed.
            handler.sendEmptyMessageDelayed(0, autoScrollInterval);
        }
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (handler != null) {
            // Removing every pending message stops the auto-scroll loop, because each advance is
            // only reposted from inside the handler.
            handler.removeCallbacksAndMessages(null);
        }
        EventBusHelper.unregister(this);
    }


    @Override
    protected void initData() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                // Example: taps at 10000 and 10250 ms give a delay of 250, which jumps to the top;
                // the first tap after launch is compared with 0 and never does.
                long delay = lastClickTime - previousClickTime;
                // a quick double tap on the title scrolls the list back to the top
                if (delay < 300) {
                    listView.setSelection(0);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Pull-to-refresh reuses the same newest-threads request as the initial load,
                    // keyed on maxServerTime.
                    loadNewestThemes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Finds this group's oldest cached thread, with the rows sorted by serverTime in
                // ascending order, to decide where the next older page starts.
                ThreadModel first = null;
                try {
                    first = database.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ThreadModel.class).where("groupId", "=", groupId).orderBy("serverTime", false));
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                }
                if (first != null) {
                    // minServerTime only moves down: it takes the cached value when it is still 0
                    // or when the cached row is older. Example: minServerTime 500 and an oldest
                    // cached row at 420 give 420, while a row at 600 leaves 500.
                    if (minServerTime != 0 && first.getServerTime() < minServerTime) {
                        minServerTime = first.getServerTime();
                    } else if (minServerTime == 0) {
                        minServerTime = first.getServerTime();
                    }
                }
                // Asks for threads older than minServerTime; the page is parsed without deletion
                // handling and appended to the list.
                ApiClient.getInstance().getMoreTheme(groupId , minServerTime, new ApiCallback() {
                    @Override
                    public void success(JSONObject ret) {
                        LogUtil.d("getMoreTheme", "success: ----- " +ret.toString());
                        try {
                            int itemCount = ret.getInt("itemCount");
                            if (itemCount > 0) {
                                JSONArray list = ret.getJSONArray("list");
                                // Non-refresh parsing keeps every entry and writes nothing to the
                                // database itself, so the rows are updated one by one below.
                                List<ThreadModel> threadModels = parseThreads(list, 0l, false, false);
                                // The last parsed item is taken as the oldest on the page and
                                // lowers minServerTime by the same rule as above, so the next
                                // load-more continues from there.
                                if (minServerTime != 0 && threadModels.get(threadModels.size() - 1).getServerTime() < minServerTime) {
                                    minServerTime = threadModels.get(threadModels.size() - 1).getServerTime();
                                } else if (minServerTime == 0) {
                                    minServerTime = threadModels.get(threadModels.size() - 1).getServerTime();
                                }

                                adapter.addData(threadModels, false);
                                for (int i = 0; i < threadModels.size(); i++) {
                                    try {
                                        // Each row is updated separately, so an error on one row
                                        // does not stop the others.
                                        database.update(threadModels.get(i));
                                    } catch (com.lidroid.xutils.exception.DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The load-more spinner is marked successful only after parsing; a
                            // JSON error skips this and lands in the catch below.
                            refreshLayout.setRefershingSuccess(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        // Shows the server message and ends the loading state as failed.
                        ToastUtil.show(activity, msg);
                        refreshLayout.setRefershingFail();
                    }

                    @Override
                    public void check(String selectedItem) {
                    }
                });

            }
        });

    }


    /**
     * Shows this group's cached threads and raises maxServerTime to the newest cached serverTime.
     * The second orderBy argument true asks for descending order, so index 0 is the newest row.
     */
    private void loadCachedThreads() {
        try {
            if (database != null) {
                List<ThreadModel> all = database.findAll(com.lidroid.xutils.db.sqlite.Selector.from(ThreadModel.class).where("groupId", "=", groupId).orderBy("servertime", true));
                if (all != null && all.size() > 0) {
                    ThreadModel threadModel = all.get(0);
                    if (threadModel.getServerTime() > maxServerTime) {
                        maxServerTime = threadModel.getServerTime();
                    }
                }
                // A null or empty result is still passed to the adapter.
                if (adapter != null) {
                    adapter.setData(all);
                }
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests threads newer than maxServerTime and applies the whole response: banners, new
     * threads, counter updates for threads already shown, and pinned threads. Used for the first
     * load, for pull-to-refresh and after returning from screens with request code 2015.
     */
    private void loadNewestThemes() {
        LogUtil.d("getNewestTheme", "maxTime ----- " + maxServerTime);
        ApiClient.getInstance().getNewestTheme(groupId, maxServerTime, new ApiCallback() {
            @Override
            public void success(JSONObject ret) {
                LogUtil.d("getNewestTheme", "success: ----- " + ret.toString());
                // A new banner list is built for every response; each field is read with
                // optString, so a missing key gives an empty string rather than an exception.
                bannerList = new ArrayList<HomeNews>();
                JSONArray banners =ret.optJSONArray("banners");
                if (banners != null) {
                    for (int i = 0; i < banners.length(); i++) {
                        JSONObject bannerObj = banners.optJSONObject(i);
                        HomeNews banner = new HomeNews();
                        banner.setId(bannerObj.optString("id"));
                        banner.setComments(bannerObj.optString("comments"));
                        banner.setImageUrl(bannerObj.optString("imgUrl"));
                        banner.setShare(bannerObj.optString("share"));
                        banner.setSummary(bannerObj.optString("summary"));
                        banner.setTitle(bannerObj.optString("title"));
                        banner.setType(bannerObj.optString("type"));
                        banner.setViews(bannerObj.optString("views"));
                        banner.setUrl(bannerObj.optString("url"));
                        bannerList.add(banner);
                    }
                    LogUtil.d("getNewestTheme", "mHomeBannerList: ----- " + bannerList.toString());
                    showBanners(bannerList);
                } else {
                    // Without a banners array the header is detached from the list.
                    listView.removeHeaderView(headerView);
                }

                try {
                    // getInt throws if itemCount is missing, which skips everything below,
                    // including ending the refresh state.
                    int itemCount = ret.getInt("itemCount");
                    if (itemCount > 0) {
                        JSONArray list = ret.getJSONArray("list");
                        // Refresh parsing drops entries marked deleted, deletes older deleted ones
                        // from the database, and saves the rest.
                        List<ThreadModel> threadModels = parseThreads(list, maxServerTime, true, false);
                        long last_action_time = ret.optLong("last_action_time");
                        // A last_action_time newer than the cached maximum replaces the whole list
                        // with the new page; otherwise the new threads are merged into the
                        // existing list through addData.
                        if (last_action_time > maxServerTime) {
                            adapter.setData(threadModels);
                        } else {
                            adapter.addData(threadModels, true);
                        }
                        if (threadModels.size() > 0) {
                            // The first parsed thread is treated as the newest; maxServerTime is
                            // never lowered here.
                            long lastServerTime = threadModels.get(0).getServerTime();
                            if (lastServerTime > maxServerTime) {
                                maxServerTime = lastServerTime;
                            }
                        }
                    }
                    refreshLayout.setRefershingSuccess(1);
                    // suminfo holds the current counters of each thread, keyed by thread id
                    String threadCount = ret.getString("suminfo");
                    // Collects threads whose counters changed, so they can be written back in one
                    // batch.
                    List<ThreadModel> updateList = new ArrayList<ThreadModel>();
                    List<ThreadModel> oldList = adapter.getList();
                    if (oldList != null) {
                        // Scans at most max(itemCount, 25) items from the top of the current list.
                        // Example: itemCount 10 with 40 threads shown scans 25, while itemCount 30
                        // with 20 shown scans 20.
                        for (int i = 0; i < (oldList.size() > (itemCount < 25 ? 25 : itemCount) ? (itemCount < 25 ? 25 : itemCount) : oldList.size()); i++) {
                            ThreadModel oldItem = oldList.get(i);
                            // Threads that this refresh reported as deleted are taken out of the
                            // displayed list instead of being updated.
                            if (deletedThreads != null && "true".equals(deletedThreads.get(oldItem.getThreadId()))) {
                                oldList.remove(oldItem);
                                continue;
                            }
                            String threadId = oldItem.getThreadId();
                            // suminfo is scanned as text rather than parsed: the id is located,
                            // the next "{" starts its counter object and the next "}" after it
                            // ends that object.
                            int index = threadCount.indexOf(threadId);
                            if (index != -1) {
                                int blockStart = threadCount.indexOf("{", index);
                                // The key runs from the match to two characters before the brace,
                                // which drops the closing quote and colon. Example: in
                                // {"42":{...}}, "42" starts at 2 and the brace is at 6, so keyStr
                                // is substring(2, 4) = "42"; searching for "4" would give "42" and
                                // fail the check below.
                                String keyStr = threadCount.substring(index, blockStart - 2);
                                if (threadId.equals(keyStr)) {
                                    int blockEnd = threadCount.indexOf("}", blockStart);
                                    String dataStr = threadCount.substring(blockStart, blockEnd + 1);
                                    JSONObject dataJson = new JSONObject(dataStr);
                                    int expCount = dataJson.getInt("expCount");
                                    int replyCount = dataJson.getInt("replyCount");
                                    int loveCount = dataJson.getInt("loveCount");
                                    int deleted = dataJson.getInt("deleted");
                                    int readCount = dataJson.getInt("readCount");
                                    boolean loveIt = dataJson.getBoolean("loveIt");
                                    // The row is rewritten when the reply, exp, deleted or read
                                    // count differs, or when loveIt flipped together with a
                                    // changed loveCount; a loveIt change with an unchanged
                                    // loveCount alone does not trigger an update.
                                    if ((loveIt != oldItem.isLoveIt() && oldItem.getLoveCount() != loveCount) || oldItem.getReplyCount() != replyCount || oldItem.getExpCount() != expCount || oldItem.getDeleted() != deleted || oldItem.getReadCount() != readCount) {
                                        oldItem.setLoveCount(loveCount);
                                        oldItem.setReplyCount(replyCount);
                                        oldItem.setExpCount(expCount);
                                        oldItem.setDeleted(deleted);
                                        oldItem.setReadCount(readCount);
                                        oldItem.setLoveIt(loveIt);
                                        oldList.set(i, oldItem);
                                        updateList.add(oldItem);
                                    }
                                }
                            }
                        }
                        if (updateList.size() != 0) {
                            // Changed counters are saved, so the cache matches what is displayed.
                            database.saveOrUpdateAll(updateList);
                        }
                    }
                    // Rebinding the adapter shows both the removals and the counter changes.
                    adapter.setData(oldList);
                    // Pinned threads from up_list are parsed with isTop set and no deletion
                    // handling, then handed to the adapter separately from the main list.
                    if (ret.has("up_list")) {
                        JSONArray upList = ret.getJSONArray("up_list");
                        List<ThreadModel> topThreadModels = parseThreads(upList, 0l, false, true);
                        adapter.addTopThreads(topThreadModels);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                // Only ends the refresh state; unlike a load-more failure, no message is shown.
                refreshLayout.setRefershingFail();
            }

            @Override
            public void check(String selectedItem) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                int position;
                LogUtil.d("CommunityListFrag", "接收到了 ----- " + requestCode + "---" + resultCode);
                switch (resultCode) {
                    case 1002:
                        LogUtil.d("php", "删除了" + data.getIntExtra("position", -1));
                        position = data.getIntExtra("position", -1);
                        if (position != -1) {
                            adapter.deleteTheme(position);
                        }
                        break;
                    case 1003:
                        position = data.getIntExtra("position", -1);
                        int readCount = data.getIntExtra("read", -1);
                        int replyCount = data.getIntExtra("reply", -1);
                        // All three extras must be present; -1 is the default that stands for a
                        // missing extra.
                        if (position != -1 && replyCount != -1 && readCount != -1) {
                            if (adapter != null) {
                                ThreadModel item = (ThreadModel) adapter.getItem(position);
                                if (item != null) {
                                    item.setReadCount(readCount);
                                    item.setReplyCount(replyCount);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }

                break;

            case 2015:
                switch (resultCode) {
                    case 2016:
                    case 1002:
                        loadNewestThemes();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Converts a JSON array of threads into ThreadModel objects. With isRefresh false every entry
     * is returned and nothing is stored. With isRefresh true, entries newer than maxTime are
     * returned unless marked deleted, entries at or below maxTime are used only to delete cached
     * rows, and the returned list is saved to the database.
     */
    private List<ThreadModel> parseThreads(JSONArray list, long maxTime, boolean isRefresh, boolean isTop) {
        // Deletion marks apply to a single refresh, so they are reset before parsing.
        if (isRefresh) {
            if (deletedThreads == null) {
                deletedThreads = new HashMap<String, String>();
            } else {
                deletedThreads.clear();
            }
        }
        List<ThreadModel> result = new ArrayList<ThreadModel>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // A malformed entry is skipped on its own while the others are still parsed.
                try {
                    ThreadModel threadModel = new ThreadModel();
                    JSONObject item = list.getJSONObject(i);
                    boolean loveIt = item.optBoolean("loveIt");
                    String text = item.optString("text");
                    int replyCount = item.optInt("replyCount");
                    String imgId = item.optString("imgId");
                    String authorIconUrl = item.optString("authorIconUrl");
                    int score = item.optInt("score");
                    int deleted = item.optInt("deleted");
                    String authorId = item.optString("authorId");
                    String threadId = item.optString("id");
                    String title = item.optString("title");
                    int level = item.optInt("level");
                    int loveCount = item.optInt("loveCount");
                    String dataUrl = item.optString("dataUrl");
                    String authorName = item.optString("authorName");
                    long serverTime = item.optLong("serverTime");
                    int seq = item.optInt("seq");
                    String gid = item.optString("gid");
                    int closed = item.optInt("closed");
                    int readCount = item.optInt("readCount");
                    int expCount = item.optInt("expCount");
                    String operation = item.optString("operation");
                    String sun = item.optString("sun");
                    String sex = item.optString("sex");
                    // A missing or blank operation counts as "c", so only an explicit "d" is
                    // treated as a deletion below.
                    if (StringUtil.isBlank(operation)) {
                        operation = "c";
                    }
                    String bestAnswId = item.optString("bestAnswId");
                    threadModel.setLoveIt(loveIt);
                    threadModel.setText(text);
                    threadModel.setReplyCount(replyCount);
                    threadModel.setImageUrl(imgId);
                    threadModel.setAuthorIconUrl(authorIconUrl);
                    threadModel.setScore(score);
                    threadModel.setDeleted(deleted);
                    threadModel.setAuthorId(authorId);
                    // The stored id combines thread id and group id, so the same thread cached
                    // under two groups gives two rows. Example: thread 42 in group hot gets the id
                    // 42_hot.
                    threadModel.setId(threadId + "_" + groupId);
                    threadModel.setThreadId("" + threadId);
                    threadModel.setTitle(title);
                    threadModel.setLevel(level);
                    threadModel.setLoveCount(loveCount);
                    threadModel.setDataUrl(dataUrl);
                    threadModel.setAuthorName(authorName);
                    threadModel.setServerTime(serverTime);
                    threadModel.setSeq(seq);
                    threadModel.setGid(gid);
                    threadModel.setClosed(closed);
                    threadModel.setReadCount(readCount);
                    threadModel.setExpCount(expCount);
                    threadModel.setGroupId(groupId);
                    threadModel.setBestAnswId(bestAnswId);
                    threadModel.setIsTop(isTop);
                    threadModel.setSun(sun);
                    threadModel.setSex(sex);
                    if (isRefresh) {
                        // operation "d" marks a thread deleted on the server
                        if (threadModel.getServerTime() > maxTime) {
                            if ("d".equals(operation)) {
                                deletedThreads.put(threadId, "true");
                                continue;
                            }
                            // A thread marked deleted earlier in the same array stays hidden, even
                            // if a later entry lists it again.
                            String deletedFlag = deletedThreads.get(threadId);
                            if (!"true".equals(deletedFlag)) {
                                result.add(threadModel);
                            }
                        } else {
                            // Older entries are not returned. A deletion here removes every cached
                            // row with that threadId, in all groups, because the where clause
                            // tests only threadId.
                            if ("d".equals(operation)) {
                                deletedThreads.put(threadId, "true");
                                try {
                                    database.delete(ThreadModel.class, com.lidroid.xutils.db.sqlite.WhereBuilder.b("threadId", "=", threadModel.getThreadId()));
                                } catch (com.lidroid.xutils.exception.DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } else {
                        result.add(threadModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Only refresh results are stored here; the load-more caller updates its rows one at a
        // time.
        if (database != null && isRefresh) {
            try {
                database.saveOrUpdateAll(result);
            } catch (com.lidroid.xutils.exception.DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    public void onDestroy() {
        // When the group has more than 150 cached threads, all of them are deleted rather than
        // trimmed, so the next visit starts with an empty cache. Example: 151 rows are all
        // removed, while 150 are kept.
        super.onDestroy();
        if (groupId != null) {
            try {
                List<ThreadModel> all = database.findAll(com.lidroid.xutils.db.sqlite.Selector.from(ThreadModel.class).where(com.lidroid.xutils.db.sqlite.WhereBuilder.b("groupId", "==", groupId)));
                if (all != null && all.size() > 150) {
                    database.delete(ThreadModel.class, com.lidroid.xutils.db.sqlite.WhereBuilder.b("groupId", "==", groupId));
                }
            } catch (com.lidroid.xutils.exception.DbException e) {
                e.printStackTrace();
            }
        }
        EventBusHelper.unregister(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * Builds one equal-sized dot per banner, with the first one highlighted, and replaces any dots
     * from a previous response; a size of 0 leaves the indicator empty.
     */
    private void initDots(int size) {
        dotViews = new ArrayList<View>();
        LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.ll_home_postion);
        linearLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.x12), (int) activity.getResources().getDimension(R.dimen.x12));
            params.setMargins((int) activity.getResources().getDimension(R.dimen.x10), 0, 0, 0);
            view.setLayoutParams(params);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.guide_point_2);
            } else {
                view.setBackgroundResource(R.drawable.guide_point_1);
            }
            dotViews.add(view);
            linearLayout.addView(view);
        }
    }

    private void initHandler() {
        // Code 0 advances the pager by one page and reposts itself after autoScrollInterval, code
        // 1 only reposts 0, and MSG_SET_DOT stores arg1 as currentDot. Reposting stops once
        // resumed becomes false or autoScrollDisabled is set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SET_DOT:
                        currentDot = msg.arg1;
                        break;
                    case 1:
                        if (resumed && !autoScrollDisabled) {
                            this.sendEmptyMessageDelayed(0, autoScrollInterval);
                        }
                        break;
                    case 0: {
                        // Moves forward one page from wherever the pager currently is, with
                        // animation.
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                        if (resumed && !autoScrollDisabled) {
                            this.sendEmptyMessageDelayed(0, autoScrollInterval);
                        }
                        break;
                    }

                }
            }
        };
    }


    /**
     * Keeps the dot indicator aligned with the selected page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public static final int STATE_IDLE = 0;
        public static final int STATE_DRAGGING = 1;
        public static final int STATE_SETTLING = 2;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
            }
        }

        @Override
        public void onPageSelected(int position) {
            // With no dots there is nothing to highlight.
            if (dotViews.size() == 0)
                return;
            // Maps any pager position onto a dot index. Example: with 3 dots, position 7 gives 1,
            // and position -1 gives -1, then 2 after the correction below.
            position = position % dotViews.size();
            if (position < 0) {
                position = position + dotViews.size();
            }
            // Guards against a currentDot left over from a larger earlier set of dots; in that
            // case nothing is repainted.
            if (currentDot < dotViews.size()) {

                dotViews.get(currentDot).setBackgroundResource(R.drawable.guide_point_1);
                dotViews.get(position).setBackgroundResource(R.drawable.guide_point_2);
                currentDot = position;
                if (handler != null)
                    handler.sendMessage(Message.obtain(handler, MSG_SET_DOT, currentDot, 0));
            }
        }
    }

    /**
     * Creates one banner page per pager position, taking the banner at that position modulo the
     * list size.
     */
    private class BannerAdapter extends PagerAdapter {

        private List<HomeNews> banners;

        /**
         * Replaces the list reference and asks the pager to rebuild its pages.
         */
        public void setData(List<HomeNews> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return banners != null ? banners.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (banners != null && (banners.size() != 0)) {
                // Example: position 5 with 3 banners shows banner 2; negative positions are
                // shifted into range in the same way.
                int pos = position % banners.size();
                if (pos < 0) {
                    pos = pos + banners.size();
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.item_community_banner, container, false);
                // A page whose banner has an empty url gets no click handler; the others open the
                // url through PageRouter.
                if (!TextUtils.isEmpty(banners.get(pos).getUrl())) {
                    final int finalPos = pos;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            PageRouter.go(activity, banners.get(finalPos).getUrl(), "");
                        }
                    });
                }
                TextView textView = (TextView) view.findViewById(R.id.tv_home_item_title);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_home_item_header);
                if (banners != null) {
                    textView.setText(banners.get(pos).getTitle());
                    ImageLoader.showImage(imageView, banners.get(pos).getImageUrl());
                }
                LogUtil.d("bannerList", "banner: " + banners.get(pos).getImageUrl());
                // A freshly inflated view has no parent, but any existing parent is detached so
                // that addView does not throw.
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                container.addView(view);
                return view;
            }
            // No page is produced when the banner list is null or empty.
            return null;
        }
    }

}
