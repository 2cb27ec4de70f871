/*
 * Shows a refreshable, paged list of community posts for one content type, loading pages through a
 * presenter and drawing each post with a CommunityItemHolder. initView builds the adapter over a
 * LinkedList, reads the content type from the arguments and at once asks for the first page. Later
 * pages and refreshes go through setLoadingMore, and the presenter calls back with a page for
 * showData or with a failure message. Row actions record the tapped position, and
 * handleCommunityEvent writes changes reported from outside (reply counts, likes, deletions,
 * follow state) back onto the matching rows.
 */
package com.valrato.cc.commuity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.recyclerview.BaseRecyclerAdapter;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.base.recyclerview.listener.OnRecyclerItemClickListener;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.commuity.CommunityActions;
import com.valrato.cc.commuity.activity.NewCommunityDetailActivity;
import com.valrato.cc.commuity.adapter_item.CommunityItemHolder;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.commuity.bean.CommunityListBean;
import com.valrato.cc.commuity.contract.CommunityListContract;
import com.valrato.cc.commuity.presenter.CommunityListPresenter;
import com.valrato.cc.mvp.base.BaseListPresenterFragment;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.ImageUrlUtils;
import com.valrato.cc5.R;

import java.util.LinkedList;
import java.util.List;

public class NewCommunityListFragment extends BaseListPresenterFragment<CommunityListContract.CommunityListCallback, BasePresenter<CommunityListContract.CommunityListCallback>, CommunityListBean.ListBean> implements CommunityListContract.CommunityListCallback,
        CommunityItemHolder.CommunityHeaderListener {

    /**
     * 内容类型
     */
    private String contentType;
    /**
     * 社区列表
     */
    private List<CommunityListBean.ListBean> communityList;

    /**
     * 点击内容获取该位置
     */
    private int position;

    /**
     * Stores the content type under "content_type" in the arguments Bundle, which initView reads
     * back, so callers should use this factory rather than the constructor.
     */
    public static NewCommunityListFragment newInstance(String contentType) {
        Bundle args = new Bundle();
        NewCommunityListFragment fragment = new NewCommunityListFragment();
        args.putString("content_type", contentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建fragmentView
     *
     * @param inflater           转化器
     * @param container          布局容器
     * @param savedInstanceState 保存
     * @return view
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_list, container, false);
    }

    /**
     * 初始化View
     *
     * @param view view
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        refreshLayout.setColorSchemeResources(R.color.blue1_new_cece);
        // The adapter is backed by this list, and initItem ignores its argument, so every row uses
        // the same holder type.
        communityList = new LinkedList<>();
        adapter = new BaseRecyclerAdapter<CommunityListBean.ListBean>(activity, communityList) {
            @Override
            public BaseViewHolderItme setItme(int position) {
                return NewCommunityListFragment.this.initItem(position);
            }
        };
        recyclerView.setAdapter(adapter);
        // contentType must be read before setLoadingMore(false) below, because the presenter
        // request passes it; with no arguments it stays null.
        if (getArguments() != null) {
            contentType = getArguments().getString("content_type");
        }
        // Starts the first-page load as soon as the view is built.
        setLoadingMore(false);
    }

    /**
     * 加载更多或者加载第一页
     *
     * @param isLoadingMore
     */
    @Override
    protected void setLoadingMore(boolean isLoadingMore) {
        super.setLoadingMore(isLoadingMore);
        // true asks the presenter for the next page and false for the first page; both casts rely
        // on createPresenter returning a CommunityListPresenter.
        if (isLoadingMore) {
            ((CommunityListPresenter) presenter).getCommunityListMore(contentType);
        } else {
            ((CommunityListPresenter) presenter).getCommunityListFirst(contentType);
        }
    }

    /**
     * 初始化其他的一些数据，监听
     */
    @Override
    protected void initData() {
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openDetail(position, view);
            }
        });
    }

    /**
     * 初始化列表项
     *
     * @param type
     * @return BaseViewHolderItme
     */
    @Override
    public BaseViewHolderItme<CommunityListBean.ListBean> initItem(int type) {
        // Each holder gets this fragment as its listener, so header taps come back to onLikeClick,
        // onMoreClick, follow and onOneImageClick with the row position.
        CommunityItemHolder item = new CommunityItemHolder(activity);
        item.setCommunityItemListener(this);
        item.setImageClickable(true);
        return item;
    }

    /**
     * 创建presenter
     *
     * @return CommunityListPresenter
     */
    protected CommunityListPresenter createCommunityListPresenter() {
        return new CommunityListPresenter();
    }

    /**
     * 绑定presenter
     *
     * @return BasePresenter
     */
    @Override
    protected BasePresenter createPresenter() {
        // Delegates to the protected factory, which a subclass may override to supply another
        // CommunityListPresenter.
        return createCommunityListPresenter();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 社区评论或者点赞修改
     *
     * @param event
     */
    public void onCommentsOrLikeChanged(CommunityEvent event) {
        handleCommunityEvent(event);
    }

    /**
     * 处理回调事件
     *
     * @param event
     */
    private void handleCommunityEvent(CommunityEvent event) {
        if (event != null) {
            // Scans for the first row whose id equals the event's tid; index stays -1 when no row
            // matches.
            int index = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (TextUtils.equals(event.getTid(), adapter.getData().get(i).getId())) {
                    index = i;
                    break;
                }
            }
            // Only type 8 may go on without a matching row, because it matches rows by author id
            // instead of by post id.
            if (index == -1 && event.getType() != 8) {
                return;
            }
            switch (event.getType()) {
                /*回复+1*/
                case 2:
                    // Reply counts are held as strings, so they are parsed, raised by one and
                    // stored back; for example "4" becomes "5".
                    adapter.getItem(index).setReplyCount(String.valueOf(Integer.parseInt(adapter.getItem(index).getReplyCount()) + 1));
                    adapter.notifyItemChange(index);
                    break;
                /*点赞*/
                case 3:
                    CommunityListBean.ListBean item = adapter.getItem(index);
                    // Toggles the like: a liked row with "10" becomes "9" and unliked, an unliked
                    // row becomes "11" and liked; payload 1 asks for a partial rebind of that row.
                    String count = item.isLoveIt() ? String.valueOf(Integer.parseInt(item.getLoveCount()) - 1)
                            : String.valueOf(Integer.parseInt(item.getLoveCount()) + 1);
                    adapter.getItem(index).setLoveCount(count);
                    adapter.getItem(index).setLoveIt(!item.isLoveIt());
                    adapter.notifyItemChange(index, 1);
                    break;
                /*删除成功*/
                case 6:
                    // When the removal leaves the list empty, addFooterView(false) is called to
                    // change the footer.
                    adapter.remove(index);
                    if (adapter != null && adapter.getCount() == 0) {
                        addFooterView(false);
                    }
                    break;
                /*回复-1*/
                case 7:
                    // Mirrors case 2 in the other direction; for example "5" becomes "4".
                    adapter.getItem(index).setReplyCount(String.valueOf(Integer.parseInt(adapter.getItem(index).getReplyCount()) - 1));
                    adapter.notifyItemChange(index);
                    break;
                /*关注或者取消关注*/
                case 8:
                    // Flips the follow flag on every row by that author, since one author can have
                    // several posts in the list; payload 3 asks for a partial rebind of each
                    // changed row.
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (TextUtils.equals(adapter.getData().get(i).getAuthorId(), event.getAuthourId())) {
                            if (TextUtils.equals(adapter.getItem(i).getIsFollow(), "true")) {
                                adapter.getItem(i).setIsFollow("false");
                                adapter.notifyItemChange(i, 3);
                            } else {
                                adapter.getItem(i).setIsFollow("true");
                                adapter.notifyItemChange(i, 3);
                            }
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * 发布信息成功
     */
    public void onPublishSuccess() {
        // After a publish, the list is reset and scrolled back to the top so the newest data is
        // shown.
        reloadList();
    }

    /**
     * 获取社区列表成功
     *
     * @param list 列表
     */
    @Override
    public void onCommunityListGetSuccess(List<CommunityListBean.ListBean> list) {
        showData(list);
    }

    /**
     * 获取社区失败
     *
     * @param msg
     */
    @Override
    public void onCommunityListGetFaile(String msg) {
        // Ends the refresh in its failed state before showing the presenter's message.
        refreshLayout.setRefershingFail();
        ToastUtil.show(activity, msg);
    }

    /**
     * 点赞
     */
    @Override
    public void onLikeClick(int position) {
        // Only records the position; no request is made here.
        this.position = position;
    }

    /**
     * 更多点击
     */
    @Override
    public void onMoreClick(int position) {
        this.position = position;
        // Hands the tapped row's author id and post id, with the constant 1, to the shared
        // delete-and-report dialog.
        CommunityActions.showDeleteAndReportDialog(activity, adapter.getItem(position).getAuthorId(),
                adapter.getItem(position).getId(), 1);
    }

    /**
     * 评论点击
     */
    @Override
    public void onCommentClick(int position) {
    }

    /**
     * 点击单张图片
     */
    @Override
    public void onOneImageClick(int position) {
        // An empty size suffix is passed to getUrlBySize together with the row's image id.
        String endUrl = "";
        String url = adapter.getItem(position).getImgId();
        PageRouter.showImage(activity, ImageUrlUtils.getUrlBySize(url, endUrl), 0);
    }

    /**
     * 关注动作
     */
    @Override
    public void follow(int position) {
        this.position = position;
        // The follow request is keyed by the row's author id; the list itself is updated later
        // through a type 8 event.
        CommunityActions.setFollow(activity, adapter.getItem(position).getAuthorId());
    }

    /**
     * 进入详情
     *
     * @param position 位置
     * @param view
     */
    private void openDetail(int position, View view) {
        this.position = position;
        Intent intent = new Intent(activity, NewCommunityDetailActivity.class);
        // Rows whose itemType is "2" open the detail with their tid as "tid" and their own id as
        // "rid"; every other row passes its own id as "tid".
        if (!TextUtils.isEmpty(adapter.getItem(position).getItemType()) && TextUtils.equals(adapter.getItem(position).getItemType(), "2")) {
            intent.putExtra("tid", adapter.getItem(position).getTid());
            intent.putExtra("rid", adapter.getItem(position).getId());
        } else {
            intent.putExtra("tid", adapter.getItem(position).getId());
        }
        // Asks the detail screen not to raise the keyboard on open.
        intent.putExtra("keyboard_up", false);
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    /**
     * 更新列表
     */
    private void reloadList() {
        // Measures the refresh layout, clears and reloads the data through resetData, then scrolls
        // to position 0.
        refreshLayout.measure(0, 0);
        resetData();
        backToTop();
    }

    /**
     * 回到顶部
     */
    public void backToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Only reports the click to VdsAgent; no other click handling happens here.
        VdsAgent.onClick(this, view);
    }
}
