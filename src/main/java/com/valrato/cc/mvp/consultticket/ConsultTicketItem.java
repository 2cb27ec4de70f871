/*
 * Renders one coupon row of the consult-ticket list. The row layout comes from getContentViewId,
 * and the matching binding class fills the four text fields. handleData then writes the coupon's
 * text and applies styling chosen by its status.
 */
package com.valrato.cc.mvp.consultticket;

import android.graphics.Color;
import android.widget.TextView;

import butterknife.BindView;

import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.model.CouponListModel;
import com.valrato.cc5.R;

public class ConsultTicketItem extends BaseViewHolderItme<CouponListModel.ListBean> {
    @BindView(R.id.tv_consult_ticket_title)
    TextView mTvConsultTicketTitle;
    @BindView(R.id.tv_consult_ticket_use_rules)
    TextView mTvConsultTicketUseRules;
    @BindView(R.id.tv_consult_ticket_use_time)
    TextView mTvConsultTicketUseTime;
    @BindView(R.id.tv_consult_ticket_available_or_not)
    TextView mTvConsultTicketAvailableOrNot;

    public ConsultTicketItem() {
    }

    /**
     * Nothing is prepared here; all per-row work happens in handleData.
     */
    @Override
    public void initItemView() {

    }

    @Override
    public void handleData(CouponListModel.ListBean listBean, int position, int type) {
        // The title is built as name, "-", left_time, and is then replaced by the name alone when
        // left_time is empty. For name "A" and left_time "7" the title reads "A-7"; with an empty
        // left_time it reads just "A".
        mTvConsultTicketTitle.setText(listBean.getName() + "-" + listBean.getLeft_time());
        if (android.text.TextUtils.isEmpty(listBean.getLeft_time()))
            mTvConsultTicketTitle.setText(listBean.getName());
        // The rules line joins usable_range and usable_time with two spaces and parentheses, so
        // range "R" and time "T" give "R  (T)".
        mTvConsultTicketUseRules.setText(listBean.getUsable_range() + "  (" + listBean.getUsable_time() + ")");
        mTvConsultTicketUseTime.setText(listBean.getDead_time());
        //是否使用了
        switch (listBean.getStatus()) {
            // Status 0 gets the can-use background and its own title and rule colours. Statuses 1
            // and 2 below share the not-use background and one colour for both texts, and differ
            // only in the label.
            case 0://0:可以使用
                mTvConsultTicketAvailableOrNot.setText("可使用");
                contentView.setBackground(contentView.getContext().getDrawable(R.drawable.consult_ticket_can_use_bg));
                mTvConsultTicketTitle.setTextColor(Color.parseColor("#ff619eff"));
                mTvConsultTicketUseRules.setTextColor(Color.parseColor("#ff3e97f3"));
                break;
            case 1://1:已过期，
                mTvConsultTicketAvailableOrNot.setText("已过期");
                contentView.setBackground(contentView.getContext().getDrawable(R.drawable.consult_ticket_not_use_bg));
                mTvConsultTicketTitle.setTextColor(Color.parseColor("#ffd6d6d6"));
                mTvConsultTicketUseRules.setTextColor(Color.parseColor("#ffd6d6d6"));
                break;
            case 2://2.已使用
                mTvConsultTicketAvailableOrNot.setText("已使用");
                contentView.setBackground(contentView.getContext().getDrawable(R.drawable.consult_ticket_not_use_bg));
                mTvConsultTicketTitle.setTextColor(Color.parseColor("#ffd6d6d6"));
                mTvConsultTicketUseRules.setTextColor(Color.parseColor("#ffd6d6d6"));
                break;
        }

    }

    @Override
    public int getContentViewId() {
        // This layout must contain all four ids looked up in ConsultTicketItem_ViewBinding, or
        // binding the row fails.
        return R.layout.item_my_consult_ticket;
    }
}
