/*
 * Shows a second-level reply thread: a header built from the parent reply, a list of child replies
 * under it, and a bottom bar for commenting on or liking the parent. initViews registers for
 * EventBus events, binds views and then calls setLoadingMore(false), which asks the
 * ChildReplyPresenter for the first page by thread and reply id; results return through
 * onChildReplyListGetSuccess or onChildReplyListGetFailed. Reply text is typed in a separate input
 * screen opened by CommunityActions.goToInput and comes back as a CommunityInputEvent. replyType,
 * selectedPosition and selectedItem record which post that text belongs to, and a CommunityEvent
 * of type 4 appends the posted reply.
 */
package com.valrato.cc.commuity.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.commuity.a.ChildReplyContract;
import com.valrato.cc.commuity.adapter_item.CommunityReplyHolder;
import com.valrato.cc.commuity.adapter_item.ZpostItemHolder;
import com.valrato.cc.commuity.bean.ChildReplyListBean;
import com.valrato.cc.commuity.CommunityActions;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.commuity.bean.CommunityInputEvent;
import com.valrato.cc.commuity.c.ChildReplyPresenter;
import com.valrato.cc.commuity.d.BottomCommentView;
import com.valrato.cc.mvp.base.BaseListPresenterActivity;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述:社区二级回复列表
 */
public class NewCommunityChildCommentListActivity extends BaseListPresenterActivity<ChildReplyContract.ChildReplyView, BasePresenter<ChildReplyContract.ChildReplyView>, CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean>
        implements View.OnClickListener, ChildReplyContract.ChildReplyView, ZpostItemHolder.OnItemClickListener, CommunityReplyHolder.CommunityReplyListener {

    /**
     * Read from the "tid" extra and passed with replyId to the presenter on every page request,
     * first or later.
     */
    private String threadId;
    //社区回帖的回复ID
    private String replyId;

    private TextView titleView;
    private LinearLayout addLayout;
    private RelativeLayout errorLayout;
    private LinearLayout reloadLayout;
    private LinearLayout replyContainer;

    private View bottomView;
    private BottomCommentView bottomViewHelper;

    private View headerView;
    private ChildReplyHeaderHolder headerHolder;

    private View refreshFooterView;

    /**
     * Binds views and reads the "tid" and "rid" extras. It also
     * hides the list footer.
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_app_title);
        addLayout = (LinearLayout) findViewById(R.id.iv_app_add);
        errorLayout = (RelativeLayout) findViewById(R.id.webView_error_layout);
        reloadLayout = (LinearLayout) findViewById(R.id.lin_refresh);
        replyContainer = (LinearLayout) findViewById(R.id.linear_child_reply);

        threadId = getIntent().getStringExtra("tid");
        replyId = getIntent().getStringExtra("rid");


        refreshFooterView = refreshLayout.getFooterView();
        refreshFooterView.setVisibility(View.GONE);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to createChildReplyPresenter so that a subclass can supply its own instance;
        // setLoadingMore casts presenter to ChildReplyPresenter, so any replacement must still be
        // of that type.
        return createChildReplyPresenter();
    }

    @Override
    public BaseViewHolderItme<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> initItem(int viewType) {
        // Every row uses a ZpostItemHolder whatever viewType is, and this activity is its click
        // listener, so tapping a row lands in onItemClick.
        ZpostItemHolder holder = new ZpostItemHolder(currentActivity);
        holder.setOnItemClickListener(this);
        return holder;
    }

    protected ChildReplyPresenter createChildReplyPresenter() {
        return new ChildReplyPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_community_child_comment_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the bottom comment bar
        // in replyContainer stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Pairs with the unregister in onDestroy; only while registered do onCommentsOrLikeChanged
        // and getInputText receive events, on the main thread.
        EventBusHelper.register(this);
        findViews();
        initHeaderView();
        initBottomView();
        initListeners();
        // Runs last because the first load's success callback calls refreshHeader, which uses
        // headerHolder and bottomViewHelper, so both must already be built.
        setLoadingMore(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void initHeaderView() {
        // Added as an adapter header so it scrolls with the list; ChildReplyHeaderHolder hides
        // most of this reply layout.
        headerView = LayoutInflater.from(currentActivity).inflate(R.layout.item_community_reply_list, null);

        adapter.addHeaderView(headerView);
        headerHolder = new ChildReplyHeaderHolder(currentActivity);
        headerHolder.setOnCommunityReplyListener(this);
        headerHolder.bindViews(headerView);
    }

    private void initBottomView() {
        bottomView = LayoutInflater.from(currentActivity).inflate(R.layout.bottom_comment_view, null);
        // The bar gets full width and a fixed height from R.dimen.y74, then is appended to
        // replyContainer.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.y74));
        bottomView.setLayoutParams(layoutParams);
        replyContainer.addView(bottomView);
        bottomViewHelper = new BottomCommentView(currentActivity);
        bottomViewHelper.bindView(bottomView);
        bottomViewHelper.setOnBottomViewListener(new BottomCommentView.OnBottomViewListener() {
            @Override
            public void onCommentClick() {
                // replyItem stays null until the first successful load, so taps before then do
                // nothing; REPLY_TO_CHILD makes getInputText store and send the text against the
                // parent post, and the input opens prefilled with its saved draft.
                if (replyItem == null) return;
                replyType = REPLY_TO_CHILD;
                CommunityActions.goToInput(currentActivity, "回复 " + replyItem.getFpost().getAuthorName() + ":", replyItem.getFpost().getReplyText(), getLocalClassName());
            }

            @Override
            public void onLikeClick() {
                if (replyItem == null) return;
                CommunityActions.setLoveForReply(currentActivity, replyItem.getFpost().getId(), replyItem.getFpost().getAuthorId());
            }
        });
    }

    private void initListeners() {
        reloadLayout.setOnClickListener(this);
    }

    /**
     * Rebuilt on every successful load from the response's fpost, anonymous flag and thread author
     * id; it is the parent post that the header, bottom bar and REPLY_TO_CHILD replies act on.
     */
    private CommunityDetailsBean.ReplyItemBean replyItem;

    /**
     * Called only for first-page loads: hides the add button, sets the title to the parent post
     * text and the like state, then binds the header as position 0, type 0.
     */
    private void refreshHeader() {
        addLayout.setVisibility(View.INVISIBLE);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(replyItem.getFpost().getText());
        bottomViewHelper.setLikeView(replyItem.getFpost().isLoveIt());

        headerHolder.handleData(replyItem, 0, 0);
    }


    @Override
    protected void setLoadingMore(boolean loadingMore) {
        // false re-enables load-more and requests the first page; true requests the next page,
        // both for the same threadId and replyId.
        super.setLoadingMore(loadingMore);
        if (loadingMore) {
            ((ChildReplyPresenter) presenter).getDataMore(threadId, replyId);
        } else {
            refreshLayout.setCanLoadMore(true);
            ((ChildReplyPresenter) presenter).getDataFirst(threadId, replyId);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_refresh:
                setLoadingMore(false);
                break;
        }
    }

    @Override
    public void onChildReplyListGetSuccess(ChildReplyListBean childReplyListBean) {
        // The error layout is hidden on each success; replyItem is replaced even on later pages,
        // but the header is redrawn only when loadingMore is false.
        errorLayout.setVisibility(View.GONE);
        showData(childReplyListBean.getList());
        com.valrato.cc.commuity.bean.CommunityDetailsBean.ReplyItemBean.FpostBean fpostBean = childReplyListBean.getFpostBean();

        replyItem = new com.valrato.cc.commuity.bean.CommunityDetailsBean.ReplyItemBean();
        replyItem.setAnonymous(childReplyListBean.getIsano());
        replyItem.setThreadAuthorId(childReplyListBean.getThreadAuthorId());
        replyItem.setFpost(fpostBean);

        if (!loadingMore) {
            refreshHeader();
        }
        updateItemFlags();
    }

    /**
     * Sets first only on index 0 and last only on the final index, so a single row gets both; with
     * three rows index 0 is first, index 2 last and index 1 neither. A null or empty list returns
     * without notifying the adapter.
     */
    private void updateItemFlags() {
        List<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> dataList = adapter.getData();
        if (dataList == null || dataList.size() <= 0) return;
        for (int i = 0; i < dataList.size(); i++) {
            if (i == 0) {
                dataList.get(i).setFirst(true);
            } else {
                dataList.get(i).setFirst(false);
            }
            if (i == dataList.size() - 1) {
                dataList.get(i).setLast(true);
            } else {
                dataList.get(i).setLast(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEmptyData() {
        super.onEmptyData();
        // The header's child-comments section follows the list: hidden when empty, shown again in
        // onNotEmptyData.
        headerHolder.setChildCommentsVisible(false);
    }

    @Override
    public void onNotEmptyData() {
        super.onNotEmptyData();
        headerHolder.setChildCommentsVisible(true);
    }

    @Override
    public void onChildReplyListGetFailed(String message) {
        // With no rows the error layout appears, and its lin_refresh button reloads the first
        // page; with rows already shown, only a no-more-data toast is shown.
        if (adapter.getCount() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.no_more_data));
        }
    }

    /**
     * Stays 0 until a comment target is picked; getInputText and the type-4 event only act on 2
     * (parent post) or 3 (a list row).
     */
    private int replyType;
    public final static int REPLY_TO_CHILD = 2;
    public final static int REPLY_TO_ITEM = 3;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentsOrLikeChanged(CommunityEvent event) {
        // The dialog is dismissed for every event, before its type is checked.
        dismissDialog();
        if (event == null) return;
        switch (event.getType()) {
            // Type 4 carries a posted reply: the draft of the current target is cleared, then the
            // new item is appended as the last row.
            case 4:
                switch (replyType) {
                    case REPLY_TO_CHILD:
                        replyItem.getFpost().setReplyText("");
                        break;
                    case REPLY_TO_ITEM:
                        adapter.getItem(selectedPosition).setReplyText("");
                        break;
                }
                // The previous last row loses its last flag and is refreshed first; with two rows,
                // index 1 is cleared and redrawn, and the new item becomes index 2 with last set.
                if (event.getZpostItemBean() != null) {
                    event.getZpostItemBean().setFirst(false);
                    event.getZpostItemBean().setLast(true);
                    if (adapter.getCount() > 0) {
                        adapter.getItem(adapter.getCount() - 1).setLast(false);
                        adapter.notifyItemChange(adapter.getCount() - 1);
                    }
                    adapter.add(event.getZpostItemBean());
                }
                break;
            // Type 7 closes this screen.
            case 7:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInputText(CommunityInputEvent event) {
        // Text meant for another screen is ignored: goToInput is given getLocalClassName(), and
        // event.getFrom() must equal it.
        if (!TextUtils.equals(getLocalClassName(), event.getFrom())) return;
        switch (replyType) {
            case REPLY_TO_CHILD:
                // The text is kept as a draft even when isReply is false, so reopening the input
                // prefills it; when sent, the parent post id fills both id arguments, with its
                // author, text, server time as a string and gid.
                replyItem.getFpost().setReplyText(event.getText());
                if (event.isReply()) {
                    CommunityActions.comment(currentActivity, replyItem.getFpost().getTid(), replyItem.getFpost().getReplyText(), replyItem.getFpost().getId(), replyItem.getFpost().getId(), "1", replyItem.getFpost().getAuthorId(), replyItem.getFpost().getText(), replyItem.getFpost().getServerTime() + "", replyItem.getFpost().getGid(), 4);
                }
                break;
            case REPLY_TO_ITEM:
                // Uses the row from the latest onItemClick; the reply is sent with that row's id,
                // farpid, author, text and time, plus tid and gid from the parent post.
                adapter.getData().get(selectedPosition).setReplyText(event.getText());
                if (event.isReply()) {
                    CommunityActions.comment(currentActivity, replyItem.getFpost().getTid(), adapter.getData().get(selectedPosition).getReplyText(), selectedItem.getId(), selectedItem.getFarpid(), "1", selectedItem.getAuthorId(), selectedItem.getText(), selectedItem.getServerTime() + "", replyItem.getFpost().getGid(), 4);
                }
                break;
        }
    }

    /**
     * Set in onItemClick and read by getInputText and by the type-4 handler to clear that row's
     * draft.
     */
    CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean selectedItem;
    int selectedPosition;

    @Override
    public void onItemClick(int position, CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean data) {
        // Records the tapped row so that the text returned by getInputText and the later type-4
        // event apply to it.
        replyType = REPLY_TO_ITEM;
        selectedPosition = position;
        selectedItem = data;
        CommunityActions.goToInput(currentActivity, "回复 " + data.getAuthorName() + ":", data.getReplyText(), getLocalClassName());
    }

    @Override
    public void onCommentMoreClick(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
        // Opens the delete/report dialog for the parent post, with 2 as the last argument.
        CommunityActions.showDeleteAndReportDialog(currentActivity, replyItem.getFpost().getAuthorId(), replyItem.getFpost().getId(), 2);
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void onChildReply1Click(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
    }

    @Override
    public void onChildReply2Click(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
    }

    @Override
    public void onMoreHotCommunityClick(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
    }

    @Override
    public void onChildLikeClick(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
    }

    @Override
    public void onChildCommentClick(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
        // Same action as the bottom bar's comment button: replies go to the parent post.
        replyType = REPLY_TO_CHILD;
        CommunityActions.goToInput(currentActivity, "回复 " + replyItem.getFpost().getAuthorName() + ":", replyItem.getFpost().getReplyText(), getLocalClassName());
    }

    @Override
    public void onLookMoreChildCommentClick(CommunityDetailsBean.ReplyItemBean replyItem, int position) {
    }

    /**
     * Reuses the reply-list holder for the header but hides nearly all its parts, leaving
     * childCommentsLayout toggled through setChildCommentsVisible.
     */
    private class ChildReplyHeaderHolder extends CommunityReplyHolder {
        public ChildReplyHeaderHolder(BaseActivity currentActivity) {
            super(currentActivity);
        }

        @Override
        public void handleData(CommunityDetailsBean.ReplyItemBean replyItemBean, int position, int type) {
            // Hiding runs after super.handleData, so these views stay hidden whatever the base
            // binding set.
            super.handleData(replyItemBean, position, type);
            nameView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            floorView.setVisibility(View.GONE);
        }

        public void setChildCommentsVisible(boolean visible) {
            childCommentsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
