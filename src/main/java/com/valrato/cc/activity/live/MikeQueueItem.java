/*
 * Binds one mic-queue user to a recycled row: the base holder supplies the layout id and the
 * inflated contentView, and initItemView must run before handleData, since it caches the four
 * child views that handleData fills for each bound bean.
 */
package com.valrato.cc.activity.live;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.LinkMikeUserBean;
import com.valrato.cc5.R;

/**
 * One row of the mic queue: place, icon, name, and whether the user is on the mic (status 1)
 * or waiting.
 */
public class MikeQueueItem extends BaseViewHolderItme<LinkMikeUserBean> {

    private final Activity activity;
    private TextView orderText;
    private ImageView iconView;
    private TextView nameText;
    private TextView statusText;

    public MikeQueueItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getContentViewId() {
        return R.layout.item_live_mike_queue;
    }

    @Override
    public void initItemView() {
        orderText = (TextView) contentView.findViewById(R.id.tv_mike_order);
        iconView = (ImageView) contentView.findViewById(R.id.iv_mike_icon);
        nameText = (TextView) contentView.findViewById(R.id.tv_mike_name);
        statusText = (TextView) contentView.findViewById(R.id.tv_mike_status);
    }

    @Override
    public void handleData(LinkMikeUserBean bean, int position, int type) {
        // Place is 1-based from the adapter position, so position 0 shows "1".
        orderText.setText(String.valueOf(position + 1));
        ImageLoader.showRoundImageNoStroke(iconView, bean.getIcon());
        nameText.setText(bean.getUsername());
        // Only status 1 gets the on-mic label; any other status, including 0 or an unknown code,
        // shows the queuing label.
        statusText.setText(bean.getStatus() == 1 ? "连麦中" : "排队中");
    }
}
