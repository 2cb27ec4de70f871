/*
 * Shows a paged list of hot comments for one thread. The user can reply to a comment's top-level
 * post or to one of its first two child replies. initViews registers for EventBus, binds the title
 * bar and error views, reads the thread id from the "tid" extra and loads the first page. The
 * presenter answers through onGetDataSuccess or one of the two failure callbacks. A reply click
 * records the target item, its position and the reply type, then opens the shared input screen
 * tagged with this activity's local class name. The text comes back as a CommunityInputEvent to
 * getInputText, which stores it as a draft and may send it; a type 4 CommunityEvent then clears
 * that draft and reloads from the top.
 */
package com.valrato.cc.commuity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.commuity.a.HotCommentContract;
import com.valrato.cc.commuity.adapter_item.CommunityReplyHolder;
import com.valrato.cc.commuity.adapter_item.ReplyItemHolder;
import com.valrato.cc.commuity.bean.CommunityDetailsBean.ReplyItemBean;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.commuity.bean.CommunityInputEvent;
import com.valrato.cc.commuity.c.HotCommentPresenter;
import com.valrato.cc.commuity.CommunityActions;
import com.valrato.cc.mvp.base.BaseListPresenterActivity;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewCommunityHotCommentListActivity extends BaseListPresenterActivity<HotCommentContract.HotCommentView, BasePresenter<HotCommentContract.HotCommentView>, ReplyItemBean>
        implements View.OnClickListener, HotCommentContract.HotCommentView, CommunityReplyHolder.CommunityReplyListener {

    /**
     * Thread id from the "tid" intent extra. It stays null when there is no intent, and it is
     * passed unchanged to every page request.
     */
    private String threadId;

    private LinearLayout addLayout;
    private RelativeLayout errorLayout;
    private LinearLayout retryLayout;

    /**
     * Adapter position of the last comment the user acted on. getInputText and the type 4 branch
     * index adapter data with it, so a click callback must set it before those events arrive.
     */
    private int selectedPosition;
    /**
     * Holds one of the REPLY_TO_* values below and is set by the reply click callbacks. It starts
     * at 0, which matches no case, so input events that arrive before any reply click change
     * nothing.
     */
    private int replyType;
    public static final int REPLY_TO_ITEM = 2;
    /**
     * REPLY_TO_CHILD1 targets child reply index 0 of the item and REPLY_TO_CHILD2 targets index 1;
     * REPLY_TO_ITEM targets the top-level post.
     */
    public static final int REPLY_TO_CHILD1 = 3;
    public static final int REPLY_TO_CHILD2 = 4;
    /**
     * Item captured at click time. Its posts supply the ids, author, quoted text, server time and
     * gid that are sent with the comment.
     */
    private ReplyItemBean selectedItem;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through createHotCommentPresenter so a subclass can swap the presenter.
        // setLoadingMore casts presenter to HotCommentPresenter, so any override must still return
        // that type.
        return createHotCommentPresenter();
    }

    @Override
    public BaseViewHolderItme<ReplyItemBean> initItem(int type) {
        // Every view type gets the same holder type. Each holder is wired to this activity, so its
        // reply, more and child-list clicks land in the callbacks below.
        ReplyItemHolder itemHolder = new ReplyItemHolder(currentActivity);
        itemHolder.setOnCommunityReplyListener(this);
        return itemHolder;
    }

    protected HotCommentPresenter createHotCommentPresenter() {
        return new HotCommentPresenter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registered here and unregistered in onDestroy, so the two @Subscribe methods receive
        // events only between those calls.
        EventBusHelper.register(this);
        findViews();
        // initData must run after findViews because it writes to the title view and the add
        // layout.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void setLoadingMore(boolean loadingMore) {
        // The base flag is updated first. Then false fetches the first page for threadId and true
        // fetches the next page. The initial load, retry and post-reply reload all take the false
        // path.
        super.setLoadingMore(loadingMore);
        if (loadingMore) {
            ((HotCommentPresenter) presenter).getDataMore(threadId);
        } else {
            ((HotCommentPresenter) presenter).getDataFirst(threadId);
        }
    }

    private void findViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        addLayout = (LinearLayout) findViewById(R.id.iv_app_add);
        errorLayout = (RelativeLayout) findViewById(R.id.webView_error_layout);
        retryLayout = (LinearLayout) findViewById(R.id.lin_refresh);
        // Only the retry row gets a click listener here, and onClick routes it back to a
        // first-page load.
        retryLayout.setOnClickListener(this);
    }

    private void initData() {
        addLayout.setVisibility(View.INVISIBLE);
        // Reports the visibility change to the GrowingIO agent; each setVisibility in this class
        // is paired with the same call.
        VdsAgent.onSetViewVisibility(addLayout, View.INVISIBLE);
        textView.setText(R.string.hot_comments);
        textView.setTextColor(Color.BLACK);
        Intent intent = getIntent();
        if (intent != null) {
            threadId = intent.getStringExtra("tid");
        }
        // Requests the first page only after threadId has been read.
        setLoadingMore(false);
    }


    @Override
    public void onGetDataSuccess(List<ReplyItemBean> itemList) {
        // A successful page hides the error layout that an earlier failed first load may have
        // shown.
        errorLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(errorLayout, View.GONE);
        showData(itemList);
    }

    @Override
    public void onGetDataFirstFailed(String message) {
        // A failed first load covers the list with the error layout, whose retry row reloads. A
        // failed later page only shows a toast with the message.
        errorLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(errorLayout, View.VISIBLE);
    }

    @Override
    public void onGetDataMoreFailed(String message) {
        ToastUtil.show(currentActivity, message);
    }

    @Override
    public void onLookMoreChildCommentClick(ReplyItemBean replyItemBean, int position) {
        Intent intent = new Intent(currentActivity, NewCommunityChildCommentListActivity.class);
        // The child list screen receives the thread id and the id of this comment's top-level
        // post.
        intent.putExtra("tid", replyItemBean.getFpost().getTid());
        intent.putExtra("rid", replyItemBean.getFpost().getId());
        ActivityUtil.startActivitySlideInRight(currentActivity, intent);
    }

    @Override
    public void onMoreHotCommunityClick(ReplyItemBean replyItemBean, int position) {

    }

    @Override
    public void onCommentMoreClick(ReplyItemBean replyItemBean, int position) {
        // Only the position is kept here. The dialog receives the top-level post's author id and
        // post id.
        selectedPosition = position;
        CommunityActions.showDeleteAndReportDialog(currentActivity, replyItemBean.getFpost().getAuthorId(),
                replyItemBean.getFpost().getId(), 2);
    }

    @Override
    public void onChildLikeClick(ReplyItemBean replyItemBean, int position) {
        selectedPosition = position;
    }

    @Override
    public void onChildCommentClick(ReplyItemBean replyItemBean, int position) {
        // The target, position and type are recorded before the input screen opens, so
        // getInputText knows which post the returned text belongs to.
        selectedItem = replyItemBean;
        selectedPosition = position;
        replyType = REPLY_TO_ITEM;
        // The hint is the reply prefix plus the author's name. The prefilled text is any draft
        // saved earlier on that post. The local class name becomes the origin that getInputText
        // checks.
        CommunityActions.goToInput(currentActivity, "回复：" + replyItemBean.getFpost().getAuthorName(),
                replyItemBean.getFpost().getReplyText(), getLocalClassName());
    }

    @Override
    public void onChildReply1Click(ReplyItemBean replyItemBean, int position) {
        selectedItem = replyItemBean;
        selectedPosition = position;
        replyType = REPLY_TO_CHILD1;
        // Reads child index 0, so the item must have at least one child reply; onChildReply2Click
        // likewise needs at least two.
        CommunityActions.goToInput(currentActivity, "回复：" + replyItemBean.getZpost().get(0).getAuthorName(),
                replyItemBean.getZpost().get(0).getReplyText(), getLocalClassName());

    }

    @Override
    public void onChildReply2Click(ReplyItemBean replyItemBean, int position) {
        selectedItem = replyItemBean;
        selectedPosition = position;
        replyType = REPLY_TO_CHILD2;
        CommunityActions.goToInput(currentActivity, "回复：" + replyItemBean.getZpost().get(1).getAuthorName(),
                replyItemBean.getZpost().get(1).getReplyText(), getLocalClassName());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.lin_refresh:
                setLoadingMore(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentsOrLikeChanged(CommunityEvent communityEvent){
        if (communityEvent != null) {
            switch (communityEvent.getType()) {
                case 4:
                    switch (replyType){
                        case REPLY_TO_ITEM:
                            // Clears the saved draft on the post chosen by replyType. The list
                            // then scrolls to the top and reloads with the refresh indicator
                            // shown.
                            adapter.getData().get(selectedPosition).getFpost().setReplyText("");
                            break;
                        case REPLY_TO_CHILD1:
                            adapter.getData().get(selectedPosition).getZpost().get(0).setReplyText("");
                            break;
                        case REPLY_TO_CHILD2:
                            adapter.getData().get(selectedPosition).getZpost().get(1).setReplyText("");
                            break;
                    }
                    recyclerView.scrollToPosition(0);
                    refreshLayout.setRefreshing(true);
                    setLoadingMore(false);
                    break;
                case 7:
                    // A type 7 event closes this screen.
                    finish();
                    break;

            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInputText(CommunityInputEvent communityInputEvent){
        // Input events from screens opened by other classes are ignored, because their origin
        // differs from this local class name.
        if (TextUtils.equals(getLocalClassName(), communityInputEvent.getFrom())) {
            switch (replyType) {
                case REPLY_TO_ITEM:
                    // The text is stored as a draft whether or not it is sent, so reopening the
                    // input for the same post prefills it.
                    adapter.getData().get(selectedPosition).getFpost().setReplyText(communityInputEvent.getText());
                    if (communityInputEvent.isReply()) {
                        // For a top-level reply, the post's own id is passed as both pid and
                        // farpid. The child branches below pass the child's id and the child's
                        // farpid instead.
                        sendComment(adapter.getData().get(selectedPosition).getFpost().getReplyText(),
                                selectedItem.getFpost().getTid(), selectedItem.getFpost().getId(), selectedItem.getFpost().getId(),
                                "1", selectedItem.getFpost().getAuthorId(),
                                selectedItem.getFpost().getText(), selectedItem.getFpost().getServerTime() + "",selectedItem.getFpost().getGid(),
                                4);
                    }
                    break;
                case REPLY_TO_CHILD1:
                    adapter.getData().get(selectedPosition).getZpost().get(0).setReplyText(communityInputEvent.getText());
                    if (communityInputEvent.isReply()) {
                        sendComment(adapter.getData().get(selectedPosition).getZpost().get(0).getReplyText(),
                                selectedItem.getFpost().getTid(), selectedItem.getZpost().get(0).getId(), selectedItem.getZpost().get(0).getFarpid(),
                                "1", selectedItem.getZpost().get(0).getAuthorId(),
                                selectedItem.getZpost().get(0).getText(), selectedItem.getZpost().get(0).getServerTime() + "",selectedItem.getFpost().getGid(),
                                4);
                    }
                    break;
                case REPLY_TO_CHILD2:
                    adapter.getData().get(selectedPosition).getZpost().get(1).setReplyText(communityInputEvent.getText());
                    if (communityInputEvent.isReply()) {
                        sendComment(adapter.getData().get(selectedPosition).getZpost().get(1).getReplyText(),
                                selectedItem.getFpost().getTid(), selectedItem.getZpost().get(1).getId(), selectedItem.getZpost().get(1).getFarpid(),
                                "1", selectedItem.getZpost().get(1).getAuthorId(),
                                selectedItem.getZpost().get(1).getText(), selectedItem.getZpost().get(1).getServerTime() + "",selectedItem.getFpost().getGid(),
                                4);
                    }
                    break;
            }
        }
    }
    private void sendComment(String replyText, String tid, String pid, String farpid, String gradeEntrance, String authorId,
                             String quoteText, String serverTime, String gid, int actionType) {
        // Only reorders the arguments for CommunityActions.comment, moving tid ahead of the reply
        // text.
        CommunityActions.comment(currentActivity, tid, replyText, pid, farpid, gradeEntrance, authorId, quoteText, serverTime, gid, actionType);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_community_hot_comment_list;
    }

}
