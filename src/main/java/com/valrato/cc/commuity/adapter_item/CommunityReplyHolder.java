/*
 * Binds one comment of a post, plus up to two of its replies, to a list row, and reports taps to a
 * CommunityReplyListener with the item and position. handleData stores both for onClick. An item
 * with no fpost is a header-only row: its comment fields are cleared, and only the "more hot" tap
 * is reported. changePartOfItem ignores its payloads and rebinds the whole row.
 */
package com.valrato.cc.commuity.adapter_item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.commuity.CommunityActions;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.List;

/**
 * A comment row of a post: its group title ("热门评论", "最新评论"), the author, floor, time and
 * text, like and reply buttons, and up to two of its replies with a link to all of them.
 */
public class CommunityReplyHolder extends BaseViewHolderItme<CommunityDetailsBean.ReplyItemBean> implements View.OnClickListener {

    /** What a comment row reports; positions are list positions. */
    public interface CommunityReplyListener {
        /**
         * Reported when the "more hot comments" link under a group title is tapped.
         */
        void onMoreHotCommunityClick(CommunityDetailsBean.ReplyItemBean item, int position);

        /**
         * Reported from the "查看全部…条回复" link.
         */
        void onLookMoreChildCommentClick(CommunityDetailsBean.ReplyItemBean item, int position);

        void onCommentMoreClick(CommunityDetailsBean.ReplyItemBean item, int position);

        void onChildLikeClick(CommunityDetailsBean.ReplyItemBean item, int position);

        void onChildCommentClick(CommunityDetailsBean.ReplyItemBean item, int position);

        /**
         * Reported when the first or the second reply preview is tapped, respectively.
         */
        void onChildReply1Click(CommunityDetailsBean.ReplyItemBean item, int position);

        void onChildReply2Click(CommunityDetailsBean.ReplyItemBean item, int position);
    }

    /**
     * Passed to CommunityActions when the like is tapped.
     */
    protected final BaseActivity activity;
    protected TextView groupTitleView;
    protected View moreHotView;
    protected View topDivider;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView floorView;
    protected TextView timeView;
    protected ImageView moreView;
    protected TextView contentView;
    protected LinearLayout actionLayout;
    protected View likeLayout;
    protected ImageView likeIcon;
    protected TextView likeCountText;
    protected View replyLayout;
    protected LinearLayout childCommentsLayout;
    protected TextView reply1View;
    protected TextView reply2View;
    protected TextView lookMoreView;
    protected View splitLine;
    protected View bottomDivider;

    /**
     * While null, onClick ignores every tap.
     */
    private CommunityReplyListener listener;
    /**
     * The item and position from the last bind, read by onClick.
     */
    private CommunityDetailsBean.ReplyItemBean item;
    private int position;

    public CommunityReplyHolder(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getContentViewId() {
        return R.layout.item_community_reply_list;
    }

    @Override
    public void initItemView() {
    }

    /**
     * Must run before handleData. Seven tap targets all send their taps to onClick, which switches
     * on the view id.
     */
    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        groupTitleView = root.findViewById(R.id.tv_reply_group_title);
        moreHotView = root.findViewById(R.id.tv_reply_more_hot);
        topDivider = root.findViewById(R.id.view_reply_top_divider);
        iconView = root.findViewById(R.id.iv_reply_icon);
        nameView = root.findViewById(R.id.tv_reply_name);
        floorView = root.findViewById(R.id.tv_reply_floor);
        timeView = root.findViewById(R.id.tv_reply_time);
        moreView = root.findViewById(R.id.iv_reply_more);
        contentView = root.findViewById(R.id.tv_reply_content);
        actionLayout = root.findViewById(R.id.ll_reply_action);
        likeLayout = root.findViewById(R.id.ll_reply_like);
        likeIcon = root.findViewById(R.id.iv_reply_like);
        likeCountText = root.findViewById(R.id.tv_reply_like_count);
        replyLayout = root.findViewById(R.id.ll_reply_comment);
        childCommentsLayout = root.findViewById(R.id.ll_reply_children);
        reply1View = root.findViewById(R.id.tv_reply_child1);
        reply2View = root.findViewById(R.id.tv_reply_child2);
        lookMoreView = root.findViewById(R.id.tv_reply_child_more);
        splitLine = root.findViewById(R.id.view_reply_split);
        bottomDivider = root.findViewById(R.id.view_reply_bottom_divider);
        moreHotView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        reply1View.setOnClickListener(this);
        reply2View.setOnClickListener(this);
        lookMoreView.setOnClickListener(this);
    }

    public void setOnCommunityReplyListener(CommunityReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleData(CommunityDetailsBean.ReplyItemBean item, int position, int type) {
        this.item = item;
        this.position = position;
        // The group title, the more-hot link and the split line each show only when the item's own
        // flag is set.
        groupTitleView.setVisibility(item.isShowGroupTitle() ? View.VISIBLE : View.GONE);
        groupTitleView.setText(item.getGroupTitle());
        moreHotView.setVisibility(item.isShowHotComments() ? View.VISIBLE : View.GONE);
        splitLine.setVisibility(item.isShowLine() ? View.VISIBLE : View.GONE);
        CommunityDetailsBean.ReplyItemBean.FpostBean fpost = item.getFpost();
        // A header-only row. Every comment field is cleared so that a recycled row shows nothing
        // from its previous comment.
        if (fpost == null) {
            nameView.setText("");
            iconView.setImageDrawable(null);
            floorView.setText("");
            timeView.setText("");
            contentView.setText("");
            likeCountText.setText("");
            childCommentsLayout.setVisibility(View.GONE);
            lookMoreView.setVisibility(View.GONE);
            return;
        }
        // the post author's own comments stay anonymous when the post is ("0")
        boolean hidden = "0".equals(item.getAnonymous()) && TextUtils.equals(fpost.getAuthorId(), item.getThreadAuthorId());
        // Shown as the anonymous name and icon from PrefsUtil and UrlBuilder instead of the
        // author's own.
        nameView.setText(hidden ? PrefsUtil.getAnonName() : fpost.getAuthorName());
        ImageLoader.showRoundImageNoStroke(iconView, hidden ? UrlBuilder.getAnonIcon() : fpost.getAuthorIconUrl());
        // For example, seq 5 is shown as "5楼".
        floorView.setText(fpost.getSeq() + "楼");
        timeView.setText(CalendarUtil.getRecentlyTime(System.currentTimeMillis(), fpost.getServerTime()));
        contentView.setText(fpost.getText());
        showLike(fpost);
        showChildren(item);
    }

    @Override
    public void changePartOfItem(CommunityDetailsBean.ReplyItemBean item, int position, List<Object> payloads) {
        // Every payload leads to a full rebind.
        handleData(item, position, 0);
    }

    private void showLike(CommunityDetailsBean.ReplyItemBean.FpostBean fpost) {
        likeIcon.setImageResource(fpost.isLoveIt() ? R.drawable.information_liked : R.drawable.information_like);
        // The love count is a number here, so the text reads "0" rather than empty when nobody
        // liked the comment.
        likeCountText.setText(String.valueOf(fpost.getLoveCount()));
    }

    private void showChildren(CommunityDetailsBean.ReplyItemBean item) {
        List<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> zpost = item.getZpost();
        // A null reply list counts as zero replies and hides the whole preview block.
        int count = zpost == null ? 0 : zpost.size();
        childCommentsLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        reply1View.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        reply2View.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            reply1View.setText(replyLine(zpost.get(0)));
        }
        if (count > 1) {
            reply2View.setText(replyLine(zpost.get(1)));
        }
        // The total is the larger of the server's reply count and the previews on hand. With
        // replyNum 7 the link reads "查看全部7条回复". With replyNum 0 and two previews the total is 2,
        // so the link stays hidden. handleData only calls this when fpost is non-null.
        int total = Math.max(item.getFpost().getReplyNum(), count);
        lookMoreView.setVisibility(total > 2 ? View.VISIBLE : View.GONE);
        lookMoreView.setText("查看全部" + total + "条回复");
    }

    private static String replyLine(CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean reply) {
        // Gives "A 回复 B：text" when the reply answers someone, else "A：text".
        String to = TextUtils.isEmpty(reply.getRname()) ? "" : " 回复 " + reply.getRname();
        return reply.getAuthorName() + to + "：" + reply.getText();
    }

    @Override
    public void onClick(View v) {
        if (listener == null || item == null) {
            return;
        }
        // a row with only a group title has no comment, so its comment buttons do nothing
        if (item.getFpost() == null && v.getId() != R.id.tv_reply_more_hot) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_reply_more_hot:
                listener.onMoreHotCommunityClick(item, position);
                break;
            case R.id.iv_reply_more:
                listener.onCommentMoreClick(item, position);
                break;
            case R.id.ll_reply_like:
                // The listener is told first, then the like is sent for the comment's id and
                // author.
                listener.onChildLikeClick(item, position);
                CommunityActions.setLoveForReply(activity, item.getFpost().getId(), item.getFpost().getAuthorId());
                break;
            case R.id.ll_reply_comment:
                listener.onChildCommentClick(item, position);
                break;
            case R.id.tv_reply_child1:
                listener.onChildReply1Click(item, position);
                break;
            case R.id.tv_reply_child2:
                listener.onChildReply2Click(item, position);
                break;
            case R.id.tv_reply_child_more:
                listener.onLookMoreChildCommentClick(item, position);
                break;
        }
    }
}
