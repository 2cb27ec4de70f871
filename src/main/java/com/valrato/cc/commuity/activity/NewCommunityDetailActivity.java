/*
 * Shows one community thread and its replies as a list: the thread is drawn as a list header, a
 * bottom bar for comment, like and share is added after the first load, and reply rows come from
 * CommunityReplyHolder. Loading runs through CommunityDetailPresenter, and the results come back
 * in onGetDetailSuccess or onGetDetailFailed. The success path sets detailsBean and communityItem,
 * which most click handlers check or read. A reply works in three steps: a click handler records
 * clickedPosition and replyMode and opens the input screen through CommunityActions.goToInput,
 * tagged with getLocalClassName(). The typed text then returns as a CommunityInputEvent, which
 * getInputText routes by replyMode to postComment. The outcome arrives as a CommunityEvent, and
 * onCommentsOrLikeChanged patches the adapter rows and header counters in place. EventBus
 * registration happens in initViews and is undone in onDestroy, which also sends a "postOut"
 * analytics event.
 */
package com.valrato.cc.commuity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.commuity.CommunityActions;
import com.valrato.cc.commuity.CommunityTypes;
import com.valrato.cc.commuity.contract.CommunityDetailContract;
import com.valrato.cc.commuity.adapter_item.CommunityReplyHolder;
import com.valrato.cc.commuity.adapter_item.CommunityItemHolder;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.commuity.bean.CommunityInputEvent;
import com.valrato.cc.commuity.bean.CommunityListBean;
import com.valrato.cc.commuity.presenter.CommunityDetailPresenter;
import com.valrato.cc.commuity.view.BottomBarView;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.ShareListener;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.base.BaseListPresenterActivity;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.chartscore.ScoreDetailReadingActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.ImageUrlUtils;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The list holds ReplyItemBean rows; the four interfaces let this activity receive callbacks from
 * the presenter, the header holder, the reply rows and plain view clicks.
 */
public class NewCommunityDetailActivity extends BaseListPresenterActivity<CommunityDetailContract.CommunityDetailListener, BasePresenter<CommunityDetailContract.CommunityDetailListener>, CommunityDetailsBean.ReplyItemBean> implements View.OnClickListener, CommunityDetailContract.CommunityDetailListener, CommunityItemHolder.CommunityItemListener, CommunityReplyHolder.CommunityReplyListener {
    /**
     * Read from the "keyboard_up" extra; when true, the input screen is opened as soon as the
     * activity starts.
     */
    private boolean keyboardUp;
    /**
     * Compared with the thread's getAnonymous() to decide whether hepanLayout is shown, and also
     * passed as the second argument of both detail requests.
     */
    private static final String ANONYMOUS_FLAG = "1";
    private View headerView;
    private RelativeLayout errorLayout;//网络缺失
    private LinearLayout reloadLayout;//网络缺失重新加载
    private TextView titleView;//标题
    private LinearLayout addButton;//右侧按钮
    /**
     * Reassigned on every initItem call, so it only refers to the most recently created row
     * holder.
     */
    private CommunityReplyHolder replyItem;
    private CommunityHeader header;
    private String threadId;
    private TextView emptyView;
    private RelativeLayout hepanLayout;
    private View bottomView;
    private BottomBarView bottomBar;
    private CommunityDetailsBean detailsBean;
    /**
     * Adapter index of the row last acted on; the EventBus handlers read it later, so it must
     * still point at the same row when the event arrives.
     */
    private int clickedPosition;//保存点击了哪一行
    private CommunityListBean.ListBean communityItem;
    /**
     * One of the TYPE_* constants; getInputText uses it to choose the reply target, and event type
     * 4 uses it to choose which draft to clear.
     */
    private int replyMode;
    /**
     * Adapter index where a newly posted top-level comment is inserted; it comes from the server
     * response and stays 0 until a load succeeds.
     */
    private int firstNewCommentPosition = 0;
    private LinearLayout detailContainer;
    private ImageView rightIcon;
    /**
     * These values double as the payload passed to adapter.notifyItemChange so a row knows which
     * part changed.
     */
    public static final int TYPE_COMMENT = 1;//二级评论
    public static final int TYPE_CHILD_COMMENT = 2;//评论的子评论
    public static final int TYPE_REPLY_FIRST = 3;//子评论第一个回复
    public static final int TYPE_REPLY_SECOND = 4;//子评论第二个回复

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_community_detail2;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createDetailPresenter();
    }

    @Override
    public BaseViewHolderItme<CommunityDetailsBean.ReplyItemBean> initItem(int viewType) {
        // Every view type gets a fresh reply holder wired back to this activity.
        replyItem = new CommunityReplyHolder(currentActivity);
        replyItem.setOnCommunityReplyListener(this);
        return replyItem;
    }

    /**
     * setLoadingMore and requestHepan cast presenter to CommunityDetailPresenter, so an override
     * must return that type or a subclass of it.
     */
    protected CommunityDetailPresenter createDetailPresenter() {
        return new CommunityDetailPresenter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the bottom bar stays on
        // screen; ALWAYS_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registration must come before initIntentData, because that call may already open the
        // input screen whose text returns as an event.
        EventBusHelper.register(this);//注册eventBus
        // The order matters: initIntentData uses titleView and addButton from findViews and also
        // starts the first load.
        findViews();//初始化控件
        initIntentData();//解析数据
        bindClickListeners();//给控件添加事件
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);//取消注册eventbus
        // Uses detailsBean and communityItem; if no load succeeded they are null, and the caught
        // exception means the event is tracked with whatever properties were added before the
        // failure.
        JSONObject properties = new JSONObject();
        try {
            // Maps the thread's group id to a tag name through CommunityTypes and falls back to
            // "聊聊" when there is no entry.
            String type = TextUtils.isEmpty(CommunityTypes.getCommunityType(getBaseContext()).get(detailsBean.getThread().getGid())) ? "聊聊" : CommunityTypes.getCommunityType(getBaseContext()).get(detailsBean.getThread().getGid());
            properties.put("post_ID", communityItem.getId());
            properties.put("post_title", communityItem.getTitle());
            properties.put("publish_time", communityItem.getServerTime());
            properties.put("post_tag", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().track("postOut", properties);
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_app_title);
        addButton = findViewById(R.id.iv_app_add);
        rightIcon = findViewById(R.id.iv_app_right_icon);
        errorLayout = findViewById(R.id.webView_error_layout);
        reloadLayout = findViewById(R.id.lin_refresh);
        detailContainer = findViewById(R.id.linear_community_detail);
        rightIcon.setImageResource(R.drawable.community_item_more);
    }

    @Override
    public void onMoreClick(int position) {
    }

    /***
     * 延迟加载
     */
    private void initBottomBar() {
        // initBottomBar runs after every successful load, including refreshes, so the bar is
        // inflated and added to detailContainer once; later calls only resync the like state.
        if (bottomView == null) {
            bottomView = LayoutInflater.from(this).inflate(R.layout.bottom_community_view, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.y74));
            bottomView.setLayoutParams(params);
            detailContainer.addView(bottomView);
            bottomBar = new BottomBarView(currentActivity);
            bottomBar.bindView(bottomView);
            bottomBar.setOnBottomViewListener(new BottomBarView.BottomBarListener() {
                @Override
                public void onCommentClick() {
                    // replyMode is reset to TYPE_COMMENT even when no thread is loaded yet, so the
                    // next input event is treated as a top-level comment.
                    replyMode = TYPE_COMMENT;
                    if (communityItem == null) return;
                    CommunityActions.goToInput(currentActivity, "回复：", communityItem.getReplyText(), getLocalClassName());
                }

                @Override
                public void onLikeClick() {
                    // The header's like icon and count are updated through
                    // CommunityActions.setLoveInUi before the null check, and the like request is
                    // sent afterwards.
                    header.setLikeUi();
                    if (communityItem == null) return;
                    CommunityActions.setLoveForTie(communityItem.getId(), communityItem.getAuthorId());
                }

                @Override
                public void onShareClick() {
                    if (communityItem == null) return;
                    CommunityActions.shareTie(currentActivity, communityItem.getId(), communityItem.getTitle(), communityItem.getText(), null, new ShareListener() {
                        @Override
                        public void onShareUIShow() {
                        }

                        @Override
                        public void onShareUIDismiss() {
                        }

                        @Override
                        public void onStart(SharePlatform platform) {
                            //分享贴子
                            try {
                                // Analytics is sent when sharing starts, not on success. Platform
                                // media names are mapped to display labels, and an unmatched name
                                // leaves share_type as an empty string. Exceptions, for example
                                // from a null detailsBean, are only printed.
                                String type = TextUtils.isEmpty(CommunityTypes.getCommunityType(getBaseContext()).get(detailsBean.getThread().getGid())) ? "聊聊" : CommunityTypes.getCommunityType(getBaseContext()).get(detailsBean.getThread().getGid());
                                String share_type = "";
                                switch (platform.getMediaName()) {
                                    case "WEIXIN":
                                        share_type = "微信";
                                        break;
                                    case "WEIXIN_CIRCLE":
                                        share_type = "微信朋友圈";
                                        break;
                                    case "QQ":
                                        share_type = "QQ";
                                        break;
                                    case "QQ_ZONE":
                                        share_type = "QQ空间";
                                        break;
                                    case "SINA":
                                        share_type = "新浪微博";
                                        break;
                                }
                                JSONObject properties = new JSONObject();
                                properties.put("post_ID", communityItem.getId());
                                properties.put("post_title", communityItem.getTitle());
                                properties.put("publish_time", communityItem.getServerTime());
                                properties.put("author_ID", detailsBean.getThread().getAuthorId());
                                properties.put("author_name", detailsBean.getThread().getAuthorName());
                                properties.put("post_tag", type);
                                properties.put("share_type", share_type);
                                SensorsDataAPI.sharedInstance().track("communityPostShare", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(SharePlatform platform) {
                        }

                        @Override
                        public void onCancel(SharePlatform platform) {
                        }

                        @Override
                        public void onError(SharePlatform platform, Throwable throwable) {
                        }
                    });
                }
            });
        }
        // The like state is taken from the freshly loaded thread on each call, which overrides any
        // local toggle.
        if (communityItem != null) {
            bottomBar.setLikeView(communityItem.isLoveIt());
        }
    }

    /***
     * 初始化HeaderView
     */
    private void initHeaderView() {
        try {
            // The header is inflated and added to the adapter once; later loads only push new data
            // into it.
            if (headerView == null) {
                headerView = LayoutInflater.from(this).inflate(R.layout.community_detail_header, null);
                hepanLayout = headerView.findViewById(R.id.rl_hepan);
                try {
                    // This inner catch means a failure here leaves hepanLayout at its layout
                    // default instead of skipping the rest of the header setup.
                    hepanLayout.setVisibility(TextUtils.equals(ANONYMOUS_FLAG, communityItem.getAnonymous()) ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                }
                emptyView = (TextView) headerView.findViewById(R.id.tv_empty);
                header = new CommunityHeader(this);
                header.bindViews(headerView);
                header.setImageClickable(true);
                header.setCommunityItemListener(this);
                hepanLayout.setOnClickListener(this);
                adapter.addHeaderView(headerView);
            }
            // communityItem is taken again from detailsBean here; the outer catch swallows the
            // failure when detailsBean or the header is missing.
            communityItem = detailsBean.getThread();
            header.setData(communityItem);
        } catch (Exception e) {
        }
    }

    @Override
    protected void setLoadingMore(boolean loadingMore) {
        super.setLoadingMore(loadingMore);
        // true requests the next page; false shows the refresh spinner, re-enables load-more and
        // requests the first page. The false case serves both the initial load and the reload
        // button.
        if (loadingMore) {
            ((CommunityDetailPresenter) presenter).getCommunityDetailsMore(threadId, ANONYMOUS_FLAG);
        } else {
            refreshLayout.setRefreshing(true);
            refreshLayout.setCanLoadMore(true);
            ((CommunityDetailPresenter) presenter).getCommunityDetailsFirst(threadId, ANONYMOUS_FLAG);
        }
    }

    /**
     * 解析意图数据
     */
    private void initIntentData() {
        titleView.setTextColor(Color.BLACK);
        addButton.setVisibility(View.VISIBLE);
        replyMode = TYPE_COMMENT;
        Intent intent = getIntent();
        if (intent != null) {
            threadId = intent.getStringExtra("tid");
            // A non-empty "rid" extra also opens the child comment list for that reply on top of
            // this screen, while this screen still loads the thread beneath it.
            if (!TextUtils.isEmpty(intent.getStringExtra("rid"))) {
                Intent childCommentIntent = new Intent(currentActivity, NewCommunityChildCommentListActivity.class);
                childCommentIntent.putExtra("tid", threadId);
                childCommentIntent.putExtra("rid", intent.getStringExtra("rid"));
                startActivity(childCommentIntent);
            }
            keyboardUp = intent.getBooleanExtra("keyboard_up", false);
            if (keyboardUp) {
                replyMode = TYPE_COMMENT;
                CommunityActions.goToInput(currentActivity, "回复：", "", getLocalClassName());
            }
        }
        // Starts the first page request; the results arrive in onGetDetailSuccess or
        // onGetDetailFailed.
        setLoadingMore(false);
    }

    private void updateTitle() {
        // If communityItem is null, the exception skips both calls, so load-more is only
        // re-enabled once a title has been set.
        try {
            titleView.setText(communityItem.getTitle());
            refreshLayout.setCanLoadMore(true);
        } catch (Exception e) {
        }
    }


    /**
     * 给界面添加事件
     */
    private void bindClickListeners() {
        reloadLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_app_add://删除
                if (communityItem == null) return;
                // The last argument tells the dialog what is targeted: 1 here for the thread, 2 in
                // onCommentMoreClick for a comment row.
                CommunityActions.showDeleteAndReportDialog(currentActivity, communityItem.getAuthorId(), communityItem.getId(), 1);
                break;
            case R.id.lin_refresh:
                setLoadingMore(false);
                break;
            case R.id.rl_hepan:
                requestHepan();
                break;
        }
    }


    @Override
    public void onMoreHotCommunityClick(CommunityDetailsBean.ReplyItemBean item, int position) {
        if (communityItem == null) return;
        Intent intent = new Intent(currentActivity, NewCommunityHotCommentListActivity.class);
        intent.putExtra("tid", communityItem.getId());
        ActivityUtil.startActivitySlideInRight(this, intent);
    }

    @Override
    public void onLookMoreChildCommentClick(CommunityDetailsBean.ReplyItemBean item, int position) {
        // Recording the position lets later EventBus events update this row after the child list
        // screen changes it.
        clickedPosition = position;
        Intent intent = new Intent(currentActivity, NewCommunityChildCommentListActivity.class);
        intent.putExtra("tid", item.getFpost().getTid());
        intent.putExtra("rid", item.getFpost().getId());
        ActivityUtil.startActivitySlideInRight(currentActivity, intent);
    }

    @Override
    public void onCommentMoreClick(CommunityDetailsBean.ReplyItemBean item, int position) {
        clickedPosition = position;
        CommunityActions.showDeleteAndReportDialog(currentActivity, item.getFpost().getAuthorId(), item.getFpost().getId(), 2);
    }

    @Override
    public void onChildLikeClick(CommunityDetailsBean.ReplyItemBean item, int position) {
        // Only the position is recorded; the actual toggle is applied when event type 5 arrives.
        clickedPosition = position;
    }

    @Override
    public void onChildCommentClick(CommunityDetailsBean.ReplyItemBean item, int position) {
        clickedPosition = position;
        replyMode = TYPE_CHILD_COMMENT;
        //评论的子评论
        CommunityActions.goToInput(currentActivity, "回复：" + item.getFpost().getAuthorName(), item.getFpost().getReplyText(), getLocalClassName());
    }

    @Override
    public void onChildReply1Click(CommunityDetailsBean.ReplyItemBean item, int position) {
        clickedPosition = position;
        //第一个回复
        replyMode = TYPE_REPLY_FIRST;
        // Reads element 0 of getZpost(), so the row must have at least one nested reply;
        // onChildReply2Click likewise needs at least two.
        CommunityActions.goToInput(currentActivity, "回复：" + item.getZpost().get(0).getAuthorName(), item.getZpost().get(0).getReplyText(), getLocalClassName());
    }

    @Override
    public void onChildReply2Click(CommunityDetailsBean.ReplyItemBean item, int position) {
        clickedPosition = position;
        //第二个回复
        replyMode = TYPE_REPLY_SECOND;
        CommunityActions.goToInput(currentActivity, "回复：" + item.getZpost().get(1).getAuthorName(), item.getZpost().get(1).getReplyText(), getLocalClassName());

    }

    @Override
    public void onLikeClick(int position) {
        // Triggered from the header; flips only the bottom bar's like display so both views show
        // the same state.
        if (bottomBar != null) {
            bottomBar.setLikeView(!bottomBar.getLikeStatus());
        }
    }

    @Override
    public void onCommentClick(int position) {
        replyMode = TYPE_COMMENT;
        if (communityItem == null) return;
        CommunityActions.goToInput(currentActivity, "回复：", communityItem.getReplyText(), getLocalClassName());
    }

    @Override
    public void onOneImageClick(int position) {
        if (communityItem == null) return;
        // Opens the thread image through ImageUrlUtils with an empty size argument, starting at
        // index 0.
        PageRouter.showImage(currentActivity, ImageUrlUtils.getUrlBySize(communityItem.getImgId(), ""), 0);
    }

    @Override
    public void follow(int position) {
        clickedPosition = position;
        if (communityItem == null) return;
        CommunityActions.setFollow(currentActivity, communityItem.getAuthorId());
    }

    @Override
    public void onGetDetailSuccess(CommunityDetailsBean detailsBean) {
        // The fields are assigned before updateTitle, initHeaderView and initBottomBar, because
        // all three read communityItem.
        dismissDialog();
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        try {
            this.detailsBean = detailsBean;
            communityItem = detailsBean.getThread();
            firstNewCommentPosition = detailsBean.getFirstNewCommentPosition();
        } catch (Exception e) {
        }
        updateTitle();
        initHeaderView();
        initBottomBar();
        // The thread data is copied onto the rows before showData, so the rows already carry it
        // when they are bound.
        List<CommunityDetailsBean.ReplyItemBean> beans = applyThreadInfoToReplies(detailsBean.getList());
        showData(beans);
    }

    /**
     * Sets the thread's anonymous flag and author id on every reply, modifying the list in place
     * and returning it. A null or empty list, or no thread, returns the input unchanged.
     */
    private List<CommunityDetailsBean.ReplyItemBean> applyThreadInfoToReplies(List<CommunityDetailsBean.ReplyItemBean> beans) {
        if (beans == null || beans.size() <= 0 || communityItem == null) return beans;
        for (CommunityDetailsBean.ReplyItemBean bean : beans) {
            bean.setAnonymous(communityItem.getAnonymous());
            bean.setThreadAuthorId(communityItem.getAuthorId());
        }
        return beans;
    }

    @Override
    public void onEmptyData() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotEmptyData() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onGetDetailFailed(String msg) {
        refreshLayout.setRefershingFail();
        ToastUtil.show(currentActivity, msg);
        // The error layout appears only when getItemCount() reports zero, so a failed refresh
        // keeps the existing content and only shows the toast.
        if (adapter.getItemCount() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        dismissDialog();
    }

    @Override
    public void onHepanSuccess(Item3 fromItem, Item3 toItem) {
        dismissDialog();
        if (communityItem == null) return;
        Intent intent = new Intent(currentActivity, ScoreDetailReadingActivity.class);
        // userName and userIcon are read from toItem before its name and icon are overwritten with
        // the thread author's, so those extras keep the presenter's values while "item2" carries
        // the author's.
        intent.putExtra("userId", communityItem.getAuthorId());
        intent.putExtra("userName", toItem.name);
        intent.putExtra("userIcon", toItem.iconUrl);
        toItem.name = communityItem.getAuthorName();
        toItem.iconUrl = communityItem.getAuthorIconUrl();
        intent.putExtra("item1", fromItem);
        intent.putExtra("item2", toItem);
        intent.putExtra("type", "userInfo");
        ActivityUtil.startActivitySlideInRight(currentActivity, intent);
    }

    @Override
    public void onHepanFail(String msg) {
        dismissDialog();
        ToastUtil.show(currentActivity, msg);
    }

    @Override
    public void onHepanCheck(String msg) {
        dismissDialog();
        // Called when the presenter reports the user must log in or bind a phone; msg is forwarded
        // to that screen.
        PageRouter.startActivityToLoginOrBindPhone(currentActivity, msg);
    }

    /**
     * Reuses the list item holder to draw the thread as the detail header, with unlimited title
     * and content lines and the footer shown.
     */
    class CommunityHeader extends CommunityItemHolder {
        public CommunityHeader(BaseActivity mActivity) {
            super(mActivity);
        }

        @Override
        public int getContentViewId() {
            return R.layout.community_detail_header;
        }

        public void setData(CommunityListBean.ListBean item) {
            titleText.setMaxLines(Integer.MAX_VALUE);
            contentText.setMaxLines(Integer.MAX_VALUE);
            // Zero is passed for both linesNum and TYPE; the maxLines settings above allow the
            // full text to display.
            handleData(item, 0, 0);
            footerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void handleData(CommunityListBean.ListBean item, int linesNum, int TYPE) {
            super.handleData(item, linesNum, TYPE);
            // Clicks on the comment count and comment area go to the holder's own click handling,
            // which reports them through the CommunityItemListener set in initHeaderView.
            commentCountText.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
        }

        public void setLikeUi() {
            CommunityActions.setLoveInUi(NewCommunityDetailActivity.this.currentActivity, likeIcon, likeCountText);
        }

        public void addCommentCount() {
            // The count exists only as displayed text: "12" becomes "13". Text that is not a plain
            // integer makes Integer.parseInt throw NumberFormatException.
            commentCountText.setText(String.valueOf(Integer.parseInt(commentCountText.getText().toString()) + 1));
        }

        public void subtractCommentCount() {
            // Clamps at zero: "5" becomes "4", while "0" stays "0".
            int count = Integer.parseInt(commentCountText.getText().toString());
            if (count >= 1) {
                commentCountText.setText(String.valueOf(count - 1));
            } else {
                commentCountText.setText(String.valueOf(0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentsOrLikeChanged(CommunityEvent event) {
        if (event == null) return;
        // The event types are: 2 for a new top-level comment, 4 for a reply to a comment, 5 for a
        // comment like, 7 for a deletion, 8 for a follow, and 6 to close the screen.
        switch (event.getType()) {
            case 2://回复评论
                if (communityItem == null) return;
                // The thread's draft is cleared once the comment is posted, so the next input
                // opens empty.
                communityItem.setReplyText("");
                if (event.getReplyItemBean() != null) {
                    // For an empty list, a "最新评论" group-title row is added first and the empty
                    // view is hidden, then the new comment is inserted at firstNewCommentPosition.
                    if (adapter == null || adapter.getCount() == 0) {
                        CommunityDetailsBean.ReplyItemBean item = new CommunityDetailsBean.ReplyItemBean();
                        item.setGroupTitle("最新评论");
                        item.setShowGroupTitle(true);
                        item.setShowHotComments(false);
                        adapter.add(item);
                        onNotEmptyData();
                    }
                    adapter.add(firstNewCommentPosition, event.getReplyItemBean());
                    header.addCommentCount();
                    recyclerView.scrollToPosition(firstNewCommentPosition);
                }
                break;
            case 4://回复回复
                // Clears the draft on whichever target replyMode says was just answered.
                switch (replyMode) {
                    case TYPE_CHILD_COMMENT:
                        adapter.getData().get(clickedPosition).getFpost().setReplyText("");
                        break;
                    case TYPE_REPLY_FIRST:
                        adapter.getData().get(clickedPosition).getZpost().get(0).setReplyText("");
                        break;
                    case TYPE_REPLY_SECOND:
                        adapter.getData().get(clickedPosition).getZpost().get(1).setReplyText("");
                        break;
                }
                if (event.getZpostItemBean() != null) {
                    CommunityDetailsBean.ReplyItemBean item = adapter.getItem(clickedPosition);
                    // The nested reply list is created when it is missing or empty, otherwise the
                    // new reply is appended; the comment's replyNum then goes up by one.
                    if (item.getZpost() == null || item.getZpost().size() == 0) {
                        ArrayList<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> zpostItemBeans = new ArrayList<>();
                        zpostItemBeans.add(event.getZpostItemBean());
                        adapter.getItem(clickedPosition).setZpost(zpostItemBeans);
                    } else {
                        adapter.getItem(clickedPosition).getZpost().add(event.getZpostItemBean());
                    }
                    adapter.getItem(clickedPosition).getFpost().setReplyNum(adapter.getItem(clickedPosition).getFpost().getReplyNum() + 1);
                    adapter.notifyItemChange(clickedPosition, TYPE_CHILD_COMMENT);
                }
                break;
            case 5://点赞评论
                // fpostBean is read before any change, so the count and flag move together: liked
                // with 10 becomes unliked with 9, unliked with 10 becomes liked with 11.
                CommunityDetailsBean.ReplyItemBean.FpostBean fpostBean = adapter.getData().get(clickedPosition).getFpost();
                adapter.getItem(clickedPosition).getFpost().setLoveCount(fpostBean.isLoveIt() ? fpostBean.getLoveCount() - 1 : fpostBean.getLoveCount() + 1);
                adapter.getItem(clickedPosition).getFpost().setLoveIt(!fpostBean.isLoveIt());
                adapter.notifyItemChange(clickedPosition, TYPE_COMMENT);
                break;
            case 7://删除评论
                // Removes the row at clickedPosition set by onCommentMoreClick, then lowers the
                // header count.
                adapter.remove(clickedPosition);
                header.subtractCommentCount();
                break;
            case 8://关注用户
                if (communityItem == null) return;
                // Sets the thread's follow flag to "show_yiguanzhu" and redraws the header's
                // follow control.
                communityItem.setIsFollow("show_yiguanzhu");
                header.changeFollow(communityItem);
                break;
            case 6:
                finish();
                break;
        }
    }

    private void refreshData() {
        refreshLayout.setRefreshing(true);
        resetData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInputText(final CommunityInputEvent event) {
        // Only events tagged with this activity's getLocalClassName() are handled, matching what
        // it passes to goToInput, so input sent to other screens is ignored.
        if (!TextUtils.equals(getLocalClassName(), event.getFrom())) {
            return;
        }
        if (communityItem == null) {
            return;
        }
        // Every event stores the text as a draft on the target; it is posted only when isReply()
        // is true, otherwise it is just prefilled next time.
        switch (replyMode) {
            case TYPE_COMMENT://发送评论
                communityItem.setReplyText(event.getText());
                if (event.isReply()) {//是回复
                    // A top-level comment sends empty reply ids, rtype "0" and type 2, which later
                    // arrives as event case 2.
                    postComment(communityItem.getReplyText(), communityItem.getId(), "", "", "0", "", "", "", communityItem.getGid(), 2);
                }
                break;
            case TYPE_CHILD_COMMENT://回复子评论
                adapter.getData().get(clickedPosition).getFpost().setReplyText(event.getText());
                if (event.isReply()) {//是回复
                    CommunityDetailsBean.ReplyItemBean item = adapter.getData().get(clickedPosition);
                    // A reply to a comment sends rtype "1" and type 4, with the comment id as both
                    // rid and farRid; the outcome is handled by event case 4.
                    postComment(item.getFpost().getReplyText(), communityItem.getId(), item.getFpost().getId(), item.getFpost().getId(), "1", item.getFpost().getAuthorId(), item.getFpost().getText(), item.getFpost().getRtime() + "", communityItem.getGid(), 4);
                }
                break;
            case TYPE_REPLY_FIRST://回复子评论的子评论第一条回复
                adapter.getData().get(clickedPosition).getZpost().get(0).setReplyText(event.getText());
                if (event.isReply()) {//是回复
                    CommunityDetailsBean.ReplyItemBean item = adapter.getData().get(clickedPosition);
                    // For nested replies, tid comes from the row's fpost and farRid is that nested
                    // reply's farpid instead of the comment id.
                    postComment(item.getZpost().get(0).getReplyText(), item.getFpost().getTid(), item.getZpost().get(0).getId(), item.getZpost().get(0).getFarpid(), "1", item.getZpost().get(0).getAuthorId(), item.getZpost().get(0).getText(), item.getZpost().get(0).getServerTime() + "", communityItem.getGid(), 4);
                }
                break;
            case TYPE_REPLY_SECOND://回复子评论的子评论第二条回复
                adapter.getData().get(clickedPosition).getZpost().get(1).setReplyText(event.getText());
                if (event.isReply()) {//是回复
                    CommunityDetailsBean.ReplyItemBean item = adapter.getData().get(clickedPosition);
                    item.getZpost().get(0).setReplyText(event.getText());
                    postComment(item.getZpost().get(1).getReplyText(), item.getFpost().getTid(), item.getZpost().get(1).getId(), item.getZpost().get(1).getFarpid(), "1", item.getZpost().get(1).getAuthorId(), item.getZpost().get(1).getText(), item.getZpost().get(1).getServerTime() + "", communityItem.getGid(), 4);
                }
                break;
        }
    }

    /**
     * 请求合盘数据
     */
    private void requestHepan() {
        // The "have_add_doc" preference decides the path: when set, a progress dialog opens and
        // the chart request runs; otherwise a dialog asks the user to add their data.
        if (PrefsUtil.getBoolean("have_add_doc")) {
            showDialogWithText(ResourceHelper.getString(R.string.posting));
            if (communityItem != null)
                ((CommunityDetailPresenter) presenter).hePan(communityItem.getAuthorId());
        } else {
            CommunityActions.showAddDocDialog(currentActivity, ResourceHelper.getString(R.string.community_finish_info), ResourceHelper.getString(R.string.community_add_doc));
        }
    }

    /***
     * 调用发送评论方法
     */
    private void postComment(String replyText, String tid, String rid, String farRid, String rtype, String rAuthorid,
                             String rtext, String rtime, String gid, int type) {
        // Only reorders the arguments for CommunityActions.comment, which takes tid before
        // replyText.
        CommunityActions.comment(currentActivity, tid, replyText, rid, farRid, rtype, rAuthorid, rtext, rtime, gid, type);
    }
}
