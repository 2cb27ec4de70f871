/*
 * Shows the link-mike queue of a live room and lets the current user join it. initViews reads the
 * room owner id, the permission flag and the join URL from the intent, then loads the queue.
 * setLoadingMore is overridden so that each call refetches the queue, and the refresh event uses
 * this to reload. getMike refuses when linking is off or the user is already queued, and otherwise
 * routes to the join URL. EventBus subscriptions, registered in initViews and unregistered in
 * onDestroy, update the permission flag, reload the list, or close the screen.
 */
package com.valrato.cc.activity.live;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseListActivity;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.model.BuyMoney;
import com.valrato.cc.model.LinkMikeStateBean;
import com.valrato.cc.model.LinkMikeUserBean;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMikeQueueActivity extends BaseListActivity<LinkMikeUserBean> {
    private TextView titleView;
    private List<LinkMikeUserBean> queueList;
    /**
     * 0 means linking is not allowed; any other value lets getMike continue. It is set from the
     * intent and then by LinkMikeStateBean events.
     */
    private int canLink;
    private String linkUrl;
    private String roomOwnerId;

    @Override
    public BaseViewHolderItme<LinkMikeUserBean> initItem(int type) {
        // Every row uses the same item view, whatever the type.
        return new MikeQueueItem(currentActivity);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registration here pairs with unregister in onDestroy; the @Subscribe methods receive
        // nothing before initViews runs.
        EventBusHelper.register(this);
        initTitle();
        roomOwnerId = getIntent().getStringExtra("roomOwenerId");
        canLink = getIntent().getIntExtra("canLink", 0);
        linkUrl = getIntent().getStringExtra("url");
        // Calls the override below, so this is what triggers the first queue load.
        setLoadingMore(false);
    }

    private void initTitle() {
        // 不需要加载更多
        refreshLayout.setCanLoadMore(false);
        titleView = (TextView) this.findViewById(R.id.tv_app_title);
        titleView.setText(R.string.link_mike_order);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_mike_queue;
    }

    /**
     * Example: canLink 1, queue holds a row whose userId equals the stored user id, so a toast is
     * shown instead of routing. With canLink 1 and no match, PageRouter opens linkUrl.
     */
    public void getMike(View view) {
        // 判断连麦状态
        if (canLink == 0) {
            ToastUtil.show(currentActivity, "主播未开启连麦权限");
        } else {//可以连麦
            // 当前后台有相同用户在排队
            if (queueList != null && isInQueue()) {
                ToastUtil.show(currentActivity, "您已在麦序列表中，请不要重复排队");
            } else {
                PageRouter.go(currentActivity, linkUrl, "");
            }

        }
    }

    /**
     * Reports whether the current user's id is in queueList; it sends no request.
     */
    private boolean isInQueue() {
        boolean isSelf = false;
        for (LinkMikeUserBean bean : queueList) {
            if (TextUtils.equals(bean.getUserId(), PrefsUtil.getUserId())) {
                isSelf = true;
                break;
            }
        }
        return isSelf;
    }

    @Override
    protected void setLoadingMore(boolean hasMore) {
        super.setLoadingMore(hasMore);
        loadQueue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Closes the queue screen on any posted BuyMoney event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyEvent(BuyMoney money) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLinkState(LinkMikeStateBean bean) {
        this.canLink = bean.getCanLink();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLinkOrder(String event) {
        if (!TextUtils.isEmpty(event) && TextUtils.equals("refresh_live_link_order", event)) {
            setLoadingMore(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkOrderNoticeEvent(String event) {
        if (TextUtils.equals(RoomChatActivity.linkOrderSuccessEvent, event)) {
            finish();
        }
    }

    private void loadQueue() {
        ApiClient.getInstance().getLinkUserList(roomOwnerId, new ApiCallback() {
            @Override
            public void success(JSONObject resp) {
                Log.i("webSocket", "当前是否是主线程 isMainthread = " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                // A missing "error" key reads as 0, so it counts as success.
                if (resp != null && resp.optInt("error") == 0) {
                    JSONArray list = resp.optJSONArray("list");
                    // Replaced on each successful load, so isInQueue always checks the latest
                    // fetched queue.
                    queueList = new ArrayList<LinkMikeUserBean>();
                    if (null != list && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            LinkMikeUserBean bean = new LinkMikeUserBean();
                            JSONObject object = list.optJSONObject(i);
                            String icon = object.optString("icon");
                            bean.setIcon(UrlBuilder.getQiniuUserIcon(icon));
                            bean.setUsername(object.optString("username"));
                            bean.setStatus(object.optInt("status"));
                            bean.setUserId(object.optString("userId"));
                            queueList.add(bean);
                        }

                    }
                    // Called even when the list is empty, so an emptied queue clears the old rows.
                    showData(queueList);
                } else {
                    // A null response or an empty "message" falls back to the generic
                    // network-error string.
                    String msg = resp == null ? null : resp.optString("message");
                    if (TextUtils.isEmpty(msg)) {
                        msg = ResourceHelper.getString(R.string.net_work_error);
                    }
                    ToastUtil.show(currentActivity, msg);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(currentActivity, msg);
            }

            @Override
            public void check(String msg) {
                ToastUtil.show(currentActivity, msg);
            }
        });
    }
}
