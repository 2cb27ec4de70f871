/*
 * Feeds the charge-method list by turning each IndPayOrderPayType item into a
 * CheckableListItemView row in updateView. Each ViewData is built from the item, its operation
 * info and whether Weixin is installed. The installed flag is read at construction and read again
 * by updateWxState, which redraws the list only when the flag changed. The context must be an
 * Activity, because the Weixin check casts it.
 */
package com.meizu.flyme.indpay.process.pay.widget.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.request.data.OrderOperationInfo;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.type.PayChannelId;
import com.meizu.weixin_sdk_wrapper.LocalTencentWXComponent;

import java.util.List;

/**
 * 充值方式的adapter
 */
public class ChooseChargeTypeAdapter extends SingleChoiceBaseAdapter<IndPayDisplayOrderInfo.IndPayOrderPayType, CheckableListItemView> {


    // 微信是否已安装
    private boolean wxInstalled;

    /**
     * The raw list is kept by the base class and read as IndPayOrderPayType items.
     */
    public ChooseChargeTypeAdapter(Context context,List list){
        super(context, list);
        wxInstalled = checkWeixinInstalled();
    }

    private boolean checkWeixinInstalled(){
        LocalTencentWXComponent wxComponent = new LocalTencentWXComponent((Activity)context);
        return wxComponent.isWeixinInstalled();
    }

    @Override
    protected void bindView(int position, CheckableListItemView view) {
        bindItem(position, view);
    }

    @Override
    protected CheckableListItemView createView(Context context) {
        return createItem(context);
    }

    protected void bindItem(int position, CheckableListItemView item){
        updateView(context, position, item);
    }

    protected CheckableListItemView createItem(Context context) {
        return new CheckableListItemView(context);
    }

    @Override
    protected int getItemMinHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.payment_charge_type_item_height);
    }

    @Override
    protected int getDividerPaddingLeft() {
        return context.getResources().getDimensionPixelSize(R.dimen.pay_list_image_divider_padding_left);
    }

    @Override
    public boolean isEnabled(int position) {
        // Comes only from the item's own enabled field. A missing Weixin install changes the
        // description but does not disable the row.
        return items.get(position).enabled;
    }

    /**
     * 更新微信的状态，只有用户安装了微信，微信充值才正常显示
     */
    public void updateWxState(){
        boolean nowInstall = checkWeixinInstalled();
        if(nowInstall != wxInstalled){
            wxInstalled = nowInstall;
            // Redraws only when the state changed, so repeated calls without a change cost no
            // redraw.
            notifyDataSetChanged();
        }
    }

    public void updateView(Context context, int position, CheckableListItemView view){
        int channelCode;
        boolean canUse;
        IndPayDisplayOrderInfo.IndPayOrderPayType payType = items.get(position);
        CheckableListItemView.ViewData viewData = new CheckableListItemView.ViewData();
        viewData.title(payType.label)
                .icon(payType.payWayId)
                .enable(isEnabled(position));
        if (!TextUtils.isEmpty(payType.description)) {
            viewData.desc(payType.description);
        }

        canUse = true;
        // payWayCode must parse as an integer, otherwise Integer.valueOf throws
        // NumberFormatException. The value is compared with the three Weixin channel ids.
        channelCode = Integer.valueOf(payType.payWayCode);
        if(channelCode == PayChannelId.TENCENT_WX_CHANNEL_ID || channelCode == PayChannelId.NOWPAY_WX_CHANNEL_ID
                    || channelCode == PayChannelId.H5_WX_CHANNEL_ID){
            if (!wxInstalled) {
                // Replaces the item's description, and canUse = false keeps the operation
                // description below from overwriting it.
                viewData.desc(context.getString(R.string.app_uninstall));
                canUse = false;
            }
        }

        if(payType.operationInfo!=null){

            OrderOperationInfo orderOperationInfo = payType.operationInfo;
            // 设置标签
            if(orderOperationInfo.labels !=null && orderOperationInfo.labels.size()>0){
                // A new ViewData is built on every bind, so appended labels never carry over from
                // a previous row.
                viewData.labels(orderOperationInfo.labels);
            }

            // 设置描述文字
            if(canUse && !TextUtils.isEmpty(orderOperationInfo.desc)){
                viewData.desc(orderOperationInfo.desc);
            }

        }
        view.updateView(viewData);
        // Applied after the content so the row and all its children match the item's enabled
        // field; ViewData.enabled carries the same value for the icon filter.
        view.setEnabled(isEnabled(position));
    }
}
