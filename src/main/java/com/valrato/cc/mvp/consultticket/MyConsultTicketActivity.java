/*
 * Screen that lists the user's consult tickets page by page. onCreate binds the views and asks
 * ConsultTicketPresenter for page 1. The presenter answers through showConsultTicketList, which
 * hands the beans to the base list's showData, and each row is drawn by a ConsultTicketItem. The
 * paging position lives in pageIndex, which setLoadingMore advances or resets before each further
 * request.
 */
package com.valrato.cc.mvp.consultticket;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.base.recyclerview.SwipeRefreshWithLoadMoreLayout2;
import com.valrato.cc.model.CouponListModel;
import com.valrato.cc.mvp.base.BaseListPresenterActivity;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc5.R;

public class MyConsultTicketActivity extends BaseListPresenterActivity implements ConsultTicketContract.ConsultTicketView {

    @BindView(R.id.tv_app_title)
    TextView mTvAppTitle;
    @BindView(R.id.recyclerView)
    RecyclerView mRlvMyConsultTicket;
    @BindView(R.id.refresh_layout)
    SwipeRefreshWithLoadMoreLayout2 mRefreshLayout;
    int pageIndex = 1;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The casts to ConsultTicketPresenter below rely on createPresenter returning this type, so
     * any override must still return one.
     */
    protected ConsultTicketPresenter newPresenter() {
        return new ConsultTicketPresenter(this);
    }


    @Override
    public BaseViewHolderItme<CouponListModel.ListBean> initItem(int i) {
        // The index is ignored, so every row uses the same item type.
        return new ConsultTicketItem();
    }

    @Override
    protected void setLoadingMore(boolean loadingmore) {
        super.setLoadingMore(loadingmore);
        // Load-more moves to the next page and anything else restarts at page 1. From page 1, two
        // load-mores request pages 2 and 3, and a following refresh requests page 1 again.
        if (loadingmore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        ((ConsultTicketPresenter) presenter).getMyConsultTickkeList(pageIndex);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow super.onCreate and come before the title and footer calls below,
        // which read the bound fields.
        ButterKnife.bind(this);

        mTvAppTitle.setText("我的咨询券");
        ((ConsultTicketPresenter) presenter).getMyConsultTickkeList(pageIndex);
        //加载更多视图背景色为白色
        mRefreshLayout.getFooterView().setBackgroundColor(getResources().getColor(R.color.white));

    }

    @Override
    public void showConsultTicketList(CouponListModel couponListModel) {
        showData(couponListModel.getList());
    }


    @OnClick(R.id.ll_app_back)
    public void onClick() {
        onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_consult_ticket;
    }


}
