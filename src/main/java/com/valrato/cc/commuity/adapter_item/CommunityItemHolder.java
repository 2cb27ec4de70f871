/*
 * Binds one community post to a list row and turns the row's taps into position-based reports to a
 * CommunityItemListener. bindViews must run before handleData, which stores the item and position
 * that onClick later reads. changePartOfItem redraws only the parts named by its payloads, and
 * falls back to a full handleData for any other payload. Before the listener hears of a like tap,
 * the like views are handed to CommunityActions and the like is sent for the post.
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
import com.valrato.cc.commuity.bean.CommunityListBean;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.utils.ImageUrlUtils;
import com.valrato.cc5.R;

import java.util.List;

/**
 * A community post row: author (hidden when anonymous), follow button, title, text, first picture,
 * like and comment counts. Payload 1 redraws only the like, payload 3 only the follow button.
 */
public class CommunityItemHolder extends BaseViewHolderItme<CommunityListBean.ListBean> implements View.OnClickListener {

    /** What a post row reports; positions are list positions. */
    public interface CommunityItemListener {
        void onLikeClick(int position);

        void onMoreClick(int position);

        void onCommentClick(int position);

        void onOneImageClick(int position);

        /**
         * Called with the row's position when the follow button is tapped; the row does not change
         * the follow text itself.
         */
        void follow(int position);
    }

    /** The same reports, as the community list names them. */
    public interface CommunityHeaderListener extends CommunityItemListener {
    }

    /**
     * Passed to CommunityActions when the like is tapped.
     */
    protected final BaseActivity activity;
    protected ImageView authorIcon;
    protected TextView authorName;
    protected TextView timeText;
    protected TextView followText;
    protected ImageView moreIcon;
    protected TextView titleText;
    protected TextView contentText;
    protected ImageView oneImage;
    protected LinearLayout footerLayout;
    protected View likeLayout;
    protected ImageView likeIcon;
    protected TextView likeCountText;
    protected View commentLayout;
    protected TextView commentCountText;

    /**
     * While null, onClick ignores every tap.
     */
    private CommunityItemListener listener;
    /**
     * Stored so that each bind can apply it again to the picture view.
     */
    private boolean imageClickable;
    /**
     * The item and position from the last bind; onClick reports these, so a tap before any bind is
     * ignored.
     */
    private CommunityListBean.ListBean item;
    private int position;

    public CommunityItemHolder(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getContentViewId() {
        return R.layout.item_new_community_list;
    }

    @Override
    public void initItemView() {
    }

    /**
     * Must run before handleData. The follow, more, picture and like views all send their taps to
     * onClick.
     */
    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        authorIcon = root.findViewById(R.id.iv_community_author_icon);
        authorName = root.findViewById(R.id.tv_community_author_name);
        timeText = root.findViewById(R.id.tv_community_time);
        followText = root.findViewById(R.id.tv_community_follow);
        moreIcon = root.findViewById(R.id.iv_community_more);
        titleText = root.findViewById(R.id.tv_community_title);
        contentText = root.findViewById(R.id.tv_community_content);
        oneImage = root.findViewById(R.id.iv_community_image);
        footerLayout = root.findViewById(R.id.ll_community_footer);
        likeLayout = root.findViewById(R.id.ll_community_like);
        likeIcon = root.findViewById(R.id.iv_community_like);
        likeCountText = root.findViewById(R.id.tv_community_like_count);
        commentLayout = root.findViewById(R.id.ll_community_comment);
        commentCountText = root.findViewById(R.id.tv_community_comment_count);
        followText.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        oneImage.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
    }

    public void setCommunityItemListener(CommunityItemListener listener) {
        this.listener = listener;
    }

    /** Whether a tap on the picture opens it (else the tap goes to the row). */
    public void setImageClickable(boolean imageClickable) {
        this.imageClickable = imageClickable;
        // This may run before bindViews, while the picture view is still null; the stored flag is
        // then applied at the next bind.
        oneImageClickable();
    }

    private void oneImageClickable() {
        if (oneImage != null) {
            oneImage.setClickable(imageClickable);
        }
    }

    @Override
    public void handleData(CommunityListBean.ListBean item, int position, int type) {
        this.item = item;
        this.position = position;
        // anonymous "0": the author hid the name ("1" = posted under the real name)
        boolean anonymous = "0".equals(item.getAnonymous());
        authorName.setText(anonymous ? PrefsUtil.getAnonName() : item.getAuthorName());
        ImageLoader.showRoundImageNoStroke(authorIcon, anonymous ? UrlBuilder.getAnonIcon() : item.getAuthorIconUrl());
        // Shown as a recent-time text computed from the current time and the post's server time.
        timeText.setText(CalendarUtil.getRecentlyTime(System.currentTimeMillis(), item.getServerTime()));
        titleText.setText(item.getTitle());
        // A post with an empty title gets no title line.
        titleText.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        contentText.setText(item.getText());
        if (TextUtils.isEmpty(item.getImgId())) {
            oneImage.setVisibility(View.GONE);
        } else {
            oneImage.setVisibility(View.VISIBLE);
            // The picture URL comes from the first image id with the "-200.png" size suffix.
            ImageLoader.showImage(oneImage, ImageUrlUtils.getUrlBySize(item.getImgId(), "-200.png"));
        }
        // setOnClickListener in bindViews makes the view clickable, so the stored flag is applied
        // again on every bind.
        oneImageClickable();
        // An empty reply count is shown as "0".
        commentCountText.setText(TextUtils.isEmpty(item.getReplyCount()) ? "0" : item.getReplyCount());
        showLike(item);
        changeFollow(item);
    }

    @Override
    public void changePartOfItem(CommunityListBean.ListBean item, int position, List<Object> payloads) {
        this.item = item;
        this.position = position;
        // Each payload is handled in turn. For [1, 3], the like is redrawn and then the follow
        // button. Any other value rebinds the whole row, once per such payload. An empty list
        // redraws nothing here.
        for (Object payload : payloads) {
            if (Integer.valueOf(1).equals(payload)) {
                showLike(item);
            } else if (Integer.valueOf(3).equals(payload)) {
                changeFollow(item);
            } else {
                handleData(item, position, 0);
            }
        }
    }

    private void showLike(CommunityListBean.ListBean item) {
        // Both the selected state and the drawable follow isLoveIt. An empty love count is shown
        // as "0".
        likeIcon.setSelected(item.isLoveIt());
        likeIcon.setImageResource(item.isLoveIt() ? R.drawable.information_liked : R.drawable.information_like);
        likeCountText.setText(TextUtils.isEmpty(item.getLoveCount()) ? "0" : item.getLoveCount());
    }

    /** The follow button: hidden on the user's own and anonymous posts, "已关注" once followed. */
    public void changeFollow(CommunityListBean.ListBean item) {
        // The button is hidden when the author id equals the signed-in user's id from PrefsUtil,
        // or when the post is anonymous ("0").
        if (TextUtils.equals(item.getAuthorId(), PrefsUtil.getUserId()) || "0".equals(item.getAnonymous())) {
            followText.setVisibility(View.GONE);
            return;
        }
        followText.setVisibility(View.VISIBLE);
        // Two values count as followed. For example, isFollow "show_yiguanzhu" shows "已关注", while
        // null or "false" shows "+关注".
        boolean followed = "true".equals(item.getIsFollow()) || "show_yiguanzhu".equals(item.getIsFollow());
        followText.setText(followed ? "已关注" : "+关注");
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind, or with no listener set, are dropped.
        if (listener == null || item == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_community_follow:
                listener.follow(position);
                break;
            case R.id.iv_community_more:
                listener.onMoreClick(position);
                break;
            case R.id.iv_community_image:
                listener.onOneImageClick(position);
                break;
            case R.id.ll_community_like:
                // The like views go to CommunityActions first, then the like is sent with the post
                // and author ids, and only then is the listener told.
                CommunityActions.setLoveInUi(activity, likeIcon, likeCountText);
                CommunityActions.setLoveForTie(item.getId(), item.getAuthorId());
                listener.onLikeClick(position);
                break;
            // Both comment ids report onCommentClick.
            case R.id.tv_community_comment_count:
            case R.id.ll_community_comment:
                listener.onCommentClick(position);
                break;
        }
    }
}
