/*
 * Drives the ask home screen: it asks WenwenPresenter for data in initEvents, on every onResume
 * and on pull-to-refresh, and the presenter answers through setView or onFailure. setView keeps
 * the result in wenwenData and fills the notice bar, the banner, three random quick questions and
 * two tag flows, while onClick routes taps to other activities, reading wenwenData where needed.
 * The banner auto-advances through BannerHandler, which reposts itself every DELAY ms until
 * onDestroy clears it. initData and initEvents use the views that initView looks up, so they rely
 * on initView having run first.
 */
package com.valrato.cc.mvp.wenwen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.community.CommunityActivity;
import com.valrato.cc.activity.community.MyTopActivity;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.PopupHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterFragment;
import com.valrato.cc.mvp.lesson.LessonListActivity;
import com.valrato.cc.mvp.responder.ResponderPostingActivity2;
import com.valrato.cc.mvp.wenwen.bean.WenwenData;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.ShareUtils;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.VerticalSwipeRefreshLayout;
import com.valrato.cc.view.ViewPagerScroll;
import com.valrato.cc.wenwen.activity.AstroChartActivity;
import com.valrato.cc5.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewWenwenFragment extends BasePresenterFragment implements WenwenContract.View {
    /**
     * CONTINUE is the only message code BannerHandler acts on; DELAY is the gap in milliseconds
     * between automatic banner advances.
     */
    private static final int CONTINUE = 1;
    private static final int DELAY = 4000;

    private LinearLayout backLayout;
    private LinearLayout addLayout;
    private ImageView rightIcon;
    private TextView titleView;
    private RelativeLayout receiveInfoLayout;
    private TextView receiveInfoText;
    private ImageView wenwenEnterIcon;
    private RelativeLayout communityBannerLayout;
    private ViewPagerScroll bannerPager;
    private LinearLayout positionLayout;
    private TextView fastAskView;
    private TextView friendsAskView;
    private TextView fastAsk1View;
    private TextView fastAsk2View;
    private TextView fastAsk3View;
    private TextView touziView;
    private TextView taluoView;
    private TextView xingpanView;
    private TextView hepanView;
    private LinearLayout touziArea;
    private LinearLayout taluoArea;
    private LinearLayout xingpanArea;
    private LinearLayout mianxiangArea;
    private TextView askTicketView;
    private TagFlowLayout noChargeAskFlow;
    private TextView lessonView;
    private TagFlowLayout howToAskFlow;
    private ScrollView scrollView;
    private ImageView moreIcon;
    private LinearLayout headerLayout;
    private VerticalSwipeRefreshLayout refreshLayout;

    /**
     * Set once the banner has been built, so the adapter, indicators and handler are created only
     * on the first non-empty banner list; later refreshes leave the existing pages as they are.
     */
    private boolean mBannerFirst = false;
    /**
     * One indicator dot per banner item, built by addIndicators; it stays null until the first
     * non-empty banner list arrives.
     */
    private List<ImageView> ivPositions;
    private BannerHandler mHandler;
    /**
     * currentPosition is the raw pager position that BannerHandler increments; lastPosition is the
     * index in ivPositions of the dot currently highlighted.
     */
    private int currentPosition;
    private int lastPosition;

    private PopupWindow popWindow;

    private MessageDialog confirmDialog;

    private Random random;
    /**
     * Last index shown in each quick-ask slot (1 dice, 2 tarot, 3 tarot2) so pickRandomIndex can
     * avoid showing the same question twice in a row; -1 means nothing shown yet.
     */
    private int lastIdx1 = -1;
    private int lastIdx2 = -1;
    private int lastIdx3 = -1;

    /**
     * Latest data from the presenter; null until the first setView, which is why click handlers
     * that read it check for null.
     */
    private WenwenData wenwenData;


    //status
    private static final String STATUS_NO_SHOW = "0";
    /**
     * Values of notice.getStatus() handled in updateReceiveInfo; any other value leaves the notice
     * bar unchanged.
     */
    private static final String STATUS_RECEIVED = "1";
    private static final String STATUS_NOT_RECEIVED = "2";

    //askType
    private static final String ASK_TYPE_DICE = "dice";
    /**
     * Passed as the "askType" extra, sometimes with a suffix added at the call site ("1", "3",
     * "2"), and used as keys into the explain map.
     */
    private static final String ASK_TYPE_TAROT = "tarot";
    private static final String ASK_TYPE_CHART = "chart";
    private static final String ASK_TYPE_FACELOOK = "facelook";

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to an overridable factory; the rest of the class casts presenter to
        // WenwenPresenter, so any override must return one.
        return createWenwenPresenter();
    }

    protected WenwenPresenter createWenwenPresenter() {
        return new WenwenPresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup contain, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the view is returned unattached and the fragment's
        // container adds it.
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_new_wenwen, contain, false);

        return root;
    }

    @Override
    protected void initView(View root) {
        backLayout = root.findViewById(R.id.ll_app_back);
        addLayout = root.findViewById(R.id.iv_app_add);
        rightIcon = root.findViewById(R.id.iv_app_right_icon);
        titleView = root.findViewById(R.id.tv_app_title);
        receiveInfoLayout = root.findViewById(R.id.rl_receive_info);
        receiveInfoText = root.findViewById(R.id.tv_receive_info);
        wenwenEnterIcon = root.findViewById(R.id.iv_wenwen_enter);
        bannerPager = root.findViewById(R.id.vp_wenwen_banner);
        positionLayout = root.findViewById(R.id.ll_wenwen_position);
        fastAskView = root.findViewById(R.id.tv_fast_ask);
        friendsAskView = root.findViewById(R.id.tv_friends_ask);
        fastAsk1View = root.findViewById(R.id.tv_fast_ask1);
        fastAsk2View = root.findViewById(R.id.tv_fast_ask2);
        fastAsk3View = root.findViewById(R.id.tv_fast_ask3);
        touziView = root.findViewById(R.id.tv_touzi);
        taluoView = root.findViewById(R.id.tv_taluo);
        xingpanView = root.findViewById(R.id.tv_xingpan);
        hepanView = root.findViewById(R.id.tv_hepan);
        touziArea = root.findViewById(R.id.ll_touzi_area);
        taluoArea = root.findViewById(R.id.ll_taluo_area);
        xingpanArea = root.findViewById(R.id.ll_xingpan_area);
        mianxiangArea = root.findViewById(R.id.ll_mianxiang_area);
        askTicketView = root.findViewById(R.id.tv_ask_ticket);
        noChargeAskFlow = root.findViewById(R.id.tg_no_charge_ask);
        lessonView = root.findViewById(R.id.tv_wenwen_lesson);
        howToAskFlow = root.findViewById(R.id.tg_how_to_ask);
        moreIcon = root.findViewById(R.id.iv_more);
        refreshLayout = root.findViewById(R.id.refresh);
        scrollView = root.findViewById(R.id.scroll);
        headerLayout = root.findViewById(R.id.linear_header);
        communityBannerLayout = root.findViewById(R.id.rl_community_banner);
    }

    @Override
    protected void initData() {
        // The fragment itself is the click listener, so each of these views is handled in the
        // onClick switch by id; rightIcon gets no listener.
        addLayout.setOnClickListener(this);
        receiveInfoLayout.setOnClickListener(this);
        fastAskView.setOnClickListener(this);
        friendsAskView.setOnClickListener(this);
        fastAsk1View.setOnClickListener(this);
        fastAsk2View.setOnClickListener(this);
        fastAsk3View.setOnClickListener(this);
        touziView.setOnClickListener(this);
        taluoView.setOnClickListener(this);
        xingpanView.setOnClickListener(this);
        hepanView.setOnClickListener(this);
        touziArea.setOnClickListener(this);
        taluoArea.setOnClickListener(this);
        xingpanArea.setOnClickListener(this);
        mianxiangArea.setOnClickListener(this);
        lessonView.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The raw position is saved for BannerHandler; the dot index is position modulo
                // the dot count, e.g. position 7 with 3 banners selects dot 1, and a negative
                // remainder is shifted back into range.
                currentPosition = position;

                if (ivPositions.size() == 0) {
                    return;
                }
                int newPager = position % ivPositions.size();
                if (newPager < 0) {
                    newPager += ivPositions.size();
                }

                // Unhighlights the old dot and highlights the new one only while lastPosition is a
                // valid index into ivPositions.
                if (lastPosition < ivPositions.size()) {
                    ivPositions.get(lastPosition).setImageResource(R.drawable.home_indicator_unselect);
                    ivPositions.get(newPager).setImageResource(R.drawable.home_indicator_select);
                    lastPosition = newPager;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pull-to-refresh reloads the data; setView and onFailure both turn the spinner off.
        refreshLayout.setOnRefreshListener(() -> loadWenwenList());
    }

    /**
     * 请求数据
     */
    private void loadWenwenList() {
        ((WenwenPresenter) presenter).getWenwenList();
    }

    @Override
    public void onResume() {
        // Requests data on every resume, so the page refreshes when the user comes back from any
        // activity it opened.
        super.onResume();
        ((WenwenPresenter) presenter).getWenwenList();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_app_add:
                //我的帖子
                Intent topIntent = new Intent(activity, MyTopActivity.class);
                // MyTopActivity reads "type" to choose its list; the popup handlers open it with
                // "post" and "dynamic".
                topIntent.putExtra("type", "responderThread");
                ActivityUtil.startActivitySlideInRight(activity, topIntent);
                break;
            case R.id.rl_receive_info:
                //jump to astrochart
                openAstroChart(1, "", "");
                break;
            case R.id.tv_wenwen_lesson:
                //open lesson list activity
                ActivityUtil.startActivitySlideInRight(activity, LessonListActivity.class);
                break;
            case R.id.tv_fast_ask:
                // Rerolls the three quick questions from the cached lists; nothing happens before
                // the first load.
                if (wenwenData != null) {
                    updateFastAsk(wenwenData.getDice(), wenwenData.getTarot(), wenwenData.getTarot2());
                }
                break;
            case R.id.tv_friends_ask:
                //我的问问
                ActivityUtil.startActivitySlideInRight(activity, WenwenListActivity.class);
                break;
            case R.id.tv_fast_ask1:
                // The text currently shown in the slot is sent as the question, with the ask type
                // matching that slot's list.
                openAstroChart(0, ASK_TYPE_DICE, fastAsk1View.getText().toString());
                break;
            case R.id.tv_fast_ask2:
                openAstroChart(0, ASK_TYPE_TAROT + "1", fastAsk2View.getText().toString());
                break;
            case R.id.tv_fast_ask3:
                openAstroChart(0, ASK_TYPE_TAROT + "3", fastAsk3View.getText().toString());
                break;
            case R.id.tv_touzi:
                openAskType(ASK_TYPE_DICE);
                break;
            case R.id.tv_taluo:
                openAskType(ASK_TYPE_TAROT + "1");
                break;
            case R.id.tv_xingpan:
                // Chart posting requires login and a profile; openResponderPosting checks both.
                openResponderPosting(ASK_TYPE_CHART);
                break;
            case R.id.tv_hepan:
                openResponderPosting(ASK_TYPE_CHART + "2");
                break;
            case R.id.ll_touzi_area:
                if (wenwenData != null) {
                    // The explain map is keyed by the ask-type constants; a missing key gives
                    // null, which openCommunity ignores.
                    openCommunity(wenwenData.getExplainMap().get(ASK_TYPE_DICE));
                }
                break;
            case R.id.ll_taluo_area:
                if (wenwenData != null) {
                    openCommunity(wenwenData.getExplainMap().get(ASK_TYPE_TAROT));
                }
                break;
            case R.id.ll_xingpan_area:
                if (wenwenData != null) {
                    openCommunity(wenwenData.getExplainMap().get(ASK_TYPE_CHART));
                }
                break;
            case R.id.ll_mianxiang_area:
                if (wenwenData != null) {
                    openCommunity(wenwenData.getExplainMap().get(ASK_TYPE_FACELOOK));
                }
                break;
            case R.id.iv_more:
                // popWindow is built in initEvents by initPopWindow before this can be tapped.
                PopupHelper.show(activity, popWindow, moreIcon);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        ((WenwenPresenter) presenter).getWenwenList();
        initPopWindow();
        refreshLayout.setScrollUpChild(scrollView);

        // The title bar's back button is hidden but keeps its space, and is made non-clickable as
        // well.
        backLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(backLayout, View.INVISIBLE);
        backLayout.setClickable(false);
        titleView.setText(R.string.ask);
        titleView.setTextColor(Color.BLACK);
        rightIcon.setImageResource(R.drawable.icon_wenwen_my);

        // A host can pass isFullScreen with a margin, which is applied as the header's top margin.
        if (getArguments() != null && getArguments().getBoolean("isFullScreen")) {
            setFullScreen(getArguments().getInt("margin"));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setView(WenwenData wenwenData) {
        // Stored first so later clicks (reroll, community areas) see this result.
        this.wenwenData = wenwenData;

        refreshLayout.setRefreshing(false);

        // Shows the free ask count after the label, followed by a fixed unit suffix.
        askTicketView.setText(ResourceHelper.getString(R.string.community_ask_ticket) + this.wenwenData.getFreeAskNum() + "张");

        // The notice must be non-null, since updateReceiveInfo calls getStatus on it directly.
        updateReceiveInfo(wenwenData.getNotice());
        updateBanner(wenwenData.getBanner());
        updateFastAsk(wenwenData.getDice(), wenwenData.getTarot(), wenwenData.getTarot2());
        updateNoChargeAsks(wenwenData.getFreeAsk());
        updateHowToAsk(wenwenData.getCourseList());
    }

    @Override
    public void onFailure(String msg) {
        refreshLayout.setRefreshing(false);
    }

    private void updateReceiveInfo(WenwenData.Notice notice) {
        // Switching on strings: "0" hides the bar, "1" and "2" show the message with different
        // left icons, and only "1" shows the enter arrow.
        switch (notice.getStatus()) {
            case STATUS_NO_SHOW:
                receiveInfoLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(receiveInfoLayout, View.GONE);
                break;
            case STATUS_RECEIVED:
                receiveInfoLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(receiveInfoLayout, View.VISIBLE);
                receiveInfoText.setText(notice.getMsg());
                // Only the left compound drawable is set; the other three sides are cleared.
                receiveInfoText.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawable(R.drawable.icon_community_received_info), null, null, null);
                wenwenEnterIcon.setVisibility(View.VISIBLE);
                break;
            case STATUS_NOT_RECEIVED:
                receiveInfoLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(receiveInfoLayout, View.VISIBLE);
                receiveInfoText.setText(notice.getMsg());
                receiveInfoText.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawable(R.drawable.icon_not_received_info), null, null, null);
                wenwenEnterIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void updateBanner(List<WenwenData.Banner> list) {
        if (list != null && list.size() > 0) {
            // Skipped after the first build, so a changed banner list on refresh does not replace
            // the pages.
            if (!mBannerFirst) {
                communityBannerLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(communityBannerLayout, View.VISIBLE);
                addIndicators(list.size());

                WenwenBannerAdapter adapter = new WenwenBannerAdapter(activity, list);
                bannerPager.setAdapter(adapter);
                mHandler = new BannerHandler();
                // Only more than one item auto-scrolls: pending messages are cleared, the first
                // advance is scheduled, and the pager is given the handler and allowed to swipe; a
                // single item gets no indicators and no swiping.
                if (list.size() > 1) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(CONTINUE, DELAY);
                    bannerPager.setHandler(mHandler);
                    bannerPager.setScrollble(true);
                    positionLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(positionLayout, View.VISIBLE);
                } else {
                    bannerPager.setScrollble(false);
                    positionLayout.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(positionLayout, View.INVISIBLE);
                }

                mBannerFirst = true;
            }
        } else {
            // A null or empty list hides the banner; mBannerFirst is left as it was.
            communityBannerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(communityBannerLayout, View.GONE);
        }
    }

    private void updateFastAsk(List<String> dice, List<String> tarot, List<String> tarot2) {
        // A new Random is made on each call; the previous picks persist in the lastIdx fields.
        random = new Random();
        if (dice != null && dice.size() > 0) {
            // The second argument selects which lastIdx slot is checked and updated.
            fastAsk1View.setText(dice.get(pickRandomIndex(dice, 1)));
        }
        if (tarot != null && tarot.size() > 0) {
            fastAsk2View.setText(tarot.get(pickRandomIndex(tarot, 2)));
        }
        if (tarot2 != null && tarot2.size() > 0) {
            fastAsk3View.setText(tarot2.get(pickRandomIndex(tarot2, 3)));
        }
    }

    /**
     * A null list returns early, leaving whatever adapter was set before.
     */
    private void updateNoChargeAsks(List<WenwenData.NoChargeAsk> freeAsk) {
        if (freeAsk == null) {
            return;
        }
        TagAdapter<WenwenData.NoChargeAsk> tagAdapter = new TagAdapter<WenwenData.NoChargeAsk>(freeAsk) {
            @Override
            public View getView(FlowLayout parent, int position, WenwenData.NoChargeAsk noChargeAsk) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_no_charge_ask, noChargeAskFlow, false);

                ImageView bgImage = itemView.findViewById(R.id.iv_bg);
                TextView content = itemView.findViewById(R.id.tv_content);

                content.setText(noChargeAsk.getTxt());
                ImageLoader.showImage(bgImage, noChargeAsk.getImageUrl());

                return itemView;
            }
        };
        noChargeAskFlow.setAdapter(tagAdapter);
        // The click handler reads the same list the adapter was built from, so positions match the
        // tags.
        noChargeAskFlow.setOnTagClickListener((view, position, parent) -> onNoChargeAskClick(freeAsk, view, position, parent));

    }

    private boolean onNoChargeAskClick(List<WenwenData.NoChargeAsk> freeAsk, View view, int position, FlowLayout parent) {
        //跳转到指定页面
        if (TextUtils.isEmpty(freeAsk.get(position).getApplet())) {
            //url
            PageRouter.goUrl(activity, freeAsk.get(position).getUrl());
        } else {
            //applet
            ShareUtils.goToMiniApp(activity, freeAsk.get(position).getApplet());
        }
        // Returns false from the tag click callback.
        return false;
    }

    /**
     * 处理如何提问
     */
    private void updateHowToAsk(List<WenwenData.HowToAsk> howtoAsk) {
        if (howtoAsk == null) {
            return;
        }

        TagAdapter<WenwenData.HowToAsk> adapter = new TagAdapter<WenwenData.HowToAsk>(howtoAsk) {
            @Override
            public View getView(FlowLayout parent, int position, WenwenData.HowToAsk howToAsk) {
                TextView text = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_how_to_ask, howToAskFlow, false);
                text.setText(howToAsk.getText());
                return text;
            }
        };
        // The click listener is set before the adapter; both use the list captured here.
        howToAskFlow.setOnTagClickListener((view, position, parent) -> onHowToAskClick(howtoAsk, view, position, parent));
        howToAskFlow.setAdapter(adapter);
    }

    private boolean onHowToAskClick(List<WenwenData.HowToAsk> howtoAsk, View view, int position, FlowLayout parent) {
        PageRouter.goUrl(activity, howtoAsk.get(position).getUrl());

        return false;
    }

    //跳转到对应社区
    private void openCommunity(WenwenData.Community community) {
        // Null when the explain map has no entry for the tapped area.
        if (community == null) {
            return;
        }
        Intent intent = new Intent(activity, CommunityActivity.class);
        intent.putExtra("groupId", community.getId());
        intent.putExtra("name", community.getName());
        intent.putExtra("description", community.getDescription());
        intent.putExtra("notice", community.getNotice());
        intent.putExtra("minScore", community.getMinScore());
        // Records an analytics event with the community id before opening it.
        Analytics.sendEvent(activity, "进入社区", "类别", community.getId());
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    /**
     * 随机取列表中的一个下标,跟上一个不一样
     */
    private int pickRandomIndex(List<String> size, int lastId) {
        // Draws again recursively while the draw equals the slot's previous index and the list has
        // more than one item; e.g. size 3 with last index 2: drawing 2 retries, drawing 0 stores
        // and returns 0. A one-item list always returns 0, and a lastId outside 1 to 3 is never
        // remembered.
        int index = random.nextInt(size.size());
        switch (lastId) {
            case 1:
                if (index == lastIdx1 && size.size() > 1) {
                    return pickRandomIndex(size, lastId);
                }
                lastIdx1 = index;
                break;
            case 2:
                if (index == lastIdx2 && size.size() > 1) {
                    return pickRandomIndex(size, lastId);
                }
                lastIdx2 = index;
                break;
            case 3:
                if (index == lastIdx3 && size.size() > 1) {
                    return pickRandomIndex(size, lastId);
                }
                lastIdx3 = index;
                break;
        }
        return index;
    }

    private void openAstroChart(int type, String askType, String item) {
        Intent intent = new Intent(activity, AstroChartActivity.class);
        // type 0 is used for quick asks and ask types, 1 for the notice bar; question is empty
        // unless a quick question was tapped.
        intent.putExtra("type", type);
        intent.putExtra("askType", askType);
        intent.putExtra("question", item);
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    private void openAskType(String type) {
        openAstroChart(0, type, "");
    }

    private void openResponderPosting(String type) {
        // Three outcomes are handled: not logged in opens the login page, no profile prompts to
        // add one, and anything else opens the posting page.
        int i = LoginChecker.checkLoginAndItem();
        if (i == LoginChecker.NOT_LOGGED_IN) {
            ActivityUtil.startActivitySlideInRight(activity, UserLoginForWxActivity.class);
            return;
        }
        if (i == LoginChecker.NO_PROFILE) {
            // The dialog's confirm action opens the profile editor through openAddDoc.
            showConfirmDialog(ResourceHelper.getString(R.string.add_doc));//填写资料
            return;
        }
        Intent intent = new Intent(activity, ResponderPostingActivity2.class);
        // The ask-type string (chart or chart2) is sent as the "groupId" extra.
        intent.putExtra("groupId", type);
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    private void showConfirmDialog(String title) {
        // The positive button, labeled with the cancel string, only dismisses; the negative
        // button, labeled with the confirm string, opens the profile editor.
        confirmDialog = new MessageDialog(activity).setTitle(title)
                .setMessage(null)
                .setPositiveButton(ResourceHelper.getString(R.string.wenwen_cancel), this::onCancelClick)
                .setNegativeButton(ResourceHelper.getString(R.string.wenwen_confirm), this::onConfirmClick);
        confirmDialog.show();
    }

    private void onCancelClick(View view) {
        VdsAgent.lambdaOnClick(view);
        confirmDialog.dismiss();
    }

    private void onConfirmClick(View view) {
        VdsAgent.lambdaOnClick(view);
        // Opens the profile editor first, then closes the dialog.
        openAddDoc();
        confirmDialog.dismiss();
    }


    /**
     * A non-static inner class so it can read currentPosition, bannerPager and mHandler directly.
     */
    private final class BannerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTINUE:
                    // Resets before incrementing so ++ cannot overflow: at Integer.MAX_VALUE it
                    // becomes 0, then moves to item 1.
                    if (currentPosition == Integer.MAX_VALUE) {
                        currentPosition = 0;
                    }
                    bannerPager.setCurrentItem(++currentPosition);
                    // Reschedules itself, so the loop continues until removeCallbacksAndMessages
                    // clears it in onDestroy or before a new first send.
                    mHandler.sendEmptyMessageDelayed(CONTINUE, DELAY);
                    break;
            }
        }
    }

    public void setFullScreen(int margin) {
        // Assumes the header's parent is a LinearLayout and changes its existing params object in
        // place.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.topMargin = margin;
    }

    @Override
    public void onDestroy() {
        // mHandler is null when no banner was ever shown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    private void openAddDoc() {
        Intent intentDoc = new Intent(activity, AddDocActivity.class);
        intentDoc.putExtra("selfMode", true);
        // Started through the activity with request code 1101, so the result is delivered to the
        // activity.
        ActivityUtil.startActivityForResultSlideInRight(activity, intentDoc, 1101);
    }

    /**
     * 添加轮播的指示器
     */
    private void addIndicators(int size) {
        // Rebuilds the list and clears old dots; the first dot starts selected, matching pager
        // position 0.
        ivPositions = new ArrayList<>();
        positionLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(activity);
            // Each dot is x12 square with an x10 left margin, read from dimension resources.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.x12), (int) activity.getResources().getDimension(R.dimen.x12));
            params.setMargins((int) activity.getResources().getDimension(R.dimen.x10), 0, 0, 0);
            imageView.setLayoutParams(params);
            if (i == 0) {
                imageView.setImageResource(R.drawable.home_indicator_select);
            } else {
                imageView.setImageResource(R.drawable.home_indicator_unselect);
            }
            ivPositions.add(imageView);
            positionLayout.addView(imageView);
        }
    }


    //初始化PopWindow
    private void initPopWindow() {
        // Inflated with a null parent, since the view becomes the popup's content.
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_community_group, null);
        TextView tvDel = view.findViewById(R.id.tv_pop_del);
        TextView tvRep = view.findViewById(R.id.tv_pop_rep);
        popWindow = PopupHelper.getDefaultPopWindow(view);
        // Both popup items dismiss the popup and then open MyTopActivity with a different type.
        tvDel.setOnClickListener(this::onDeleteClick);
        tvRep.setOnClickListener(this::onRepClick);
    }

    private void onDeleteClick(View v) {
        VdsAgent.lambdaOnClick(v);
        popWindow.dismiss();
        Intent intent = new Intent(activity, MyTopActivity.class);
        // The "type" value differs between the two popup entries ("post" here, "dynamic" in
        // onRepClick); "from" passes this fragment's simple class name.
        intent.putExtra("type", "post");
        intent.putExtra("request_type", "1");
        intent.putExtra("from", NewWenwenFragment.class.getSimpleName());
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    private void onRepClick(View v) {
        VdsAgent.lambdaOnClick(v);
        popWindow.dismiss();
        Intent intent = new Intent(activity, MyTopActivity.class);
        intent.putExtra("type", "dynamic");
        intent.putExtra("request_type", "1");
        intent.putExtra("from", NewWenwenFragment.class.getSimpleName());
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

}
