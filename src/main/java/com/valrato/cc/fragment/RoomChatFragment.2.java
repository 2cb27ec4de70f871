package com.valrato.cc.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;
import io.rong.message.TextMessage;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONObject;

public class RoomChatFragment extends BaseFragment {
    public static final String chartType = "chart";
    /** 剩余免费时长(秒) */
    public int freeSeconds = -2;
    public static final String ACTION_REFRESH_LIVE_LINK_ORDER = "refresh_live_link_order";
    public static final String ACTION_SEND_AGREE_LINK_MIKE = "send_agree_link_mike";
    /** 当前连麦用户id */
    public String currentMicUserId;
    /** 剩余免费连麦时长(秒) */
    public int countdownSeconds;
    public int followState = 0;
    /** 当前连麦用户是否关注了主播 */
    public boolean following;
    private boolean isLinkEnding = false;


    private String ticket;
    private String roomPerson;
    private String staffName;
    private String staffIcon;
    private static final String chartUserKey = "chart_user";
    public LinkMicHandler handler;
    private RelativeLayout bottomLayout;
    private ConstraintLayout chatLayout2;
    private TextView connectHint;
    private ImageView clockIcon;
    private TextView clockTitle;
    private TextView timeText;
    private float pricePerMinute;
    private int linkSeconds;
    private RelativeLayout bottomOverlay;
    private LinearLayout freeLayout;
    private TextView freeTimeText;
    private boolean canLinkFree;
    private int freeLinkCount;

    /**
     * 接收房间消息的广播
     */
    private class RoomMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            TextMessage textMessage = intent.getParcelableExtra("message");
            KLog.d("RoomMessageBroadcast", "receive message: ----- " + textMessage.getContent());
            handleTextMessage(textMessage);
        }
    }

    private void updateClockDisplay(int linkSeconds, int freeTime, int couponTime, int hostTime, String userType) {
        // Three phases by elapsed link seconds: a coupon trial that counts down while linkSeconds
        // <= couponTime, then a coupon window of freeTime seconds if a coupon is in use, then
        // ordinary link time. With couponTime=30, linkSeconds=10 shows "20s".
        if (linkSeconds <= couponTime) {
            // Looks up the coupon lazily on the first tick that finds none, so later branches can
            // read usingCoupon.
            if (((RoomChatActivity) activity).usingCoupon == null) {
                ((RoomChatActivity) activity).isUsingCoupon(PrefsUtil.getUserId());
            }
            clockTitle.setText("试麦倒计时：");
            timeText.setText(couponTime - linkSeconds + "s");
            clockIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_live_clock_hourglass));
            connectHint.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(connectHint, View.GONE);
        } else if (((RoomChatActivity) activity).hasUsingCoupon) {
            int elapsed = linkSeconds - couponTime;
            if (elapsed <= freeTime) {
                clockTitle.setText("计时：");
                this.timeText.setText(AudioPlayer.getTime(elapsed * 1000));
                this.clockIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_live_clock_hourglass));
                this.connectHint.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this.connectHint, View.VISIBLE);
                this.connectHint.setText(((RoomChatActivity) this.activity).usingCoupon.getCoupon_name());
                // Fires once, at the tick where 120 seconds of the coupon window remain. With
                // freeTime=300 and couponTime=30 that is linkSeconds=210. It depends on being
                // called every second; a skipped second skips the balance check.
                if (freeTime - linkSeconds + couponTime == 120) {
                    checkUserBalance();
                }
            } else if (TextUtils.equals(userType, "host")) {
                this.clockTitle.setText("连麦倒计时：");
                this.timeText.setText(AudioPlayer.getTime(hostTime * 1000));
                this.clockIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_live_clock_2hour));
                this.connectHint.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
            } else {
                this.clockTitle.setText("连麦计时：");
                // Paid time after both the trial and the coupon window, e.g. linkSeconds=400,
                // couponTime=30, freeTime=300 shows 70 seconds.
                this.timeText.setText(AudioPlayer.getTime((linkSeconds - couponTime - freeTime) * 1000));
                this.clockIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_live_clock_endtime));
                this.connectHint.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
            }
        } else {
            if (TextUtils.equals(userType, "host")) {
                this.clockTitle.setText("连麦倒计时：");
                this.timeText.setText(AudioPlayer.getTime(hostTime * 1000));
                this.clockIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_live_clock_2hour));
                this.connectHint.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
            } else {
                this.clockTitle.setText("连麦计时：");
                this.timeText.setText(AudioPlayer.getTime((linkSeconds - couponTime) * 1000));
                this.clockIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_live_clock_endtime));
                this.connectHint.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
                // Milestones are measured from the end of the trial, not from the start of the
                // link.
                handleLinkTimeMilestone((linkSeconds - couponTime));
            }
        }
    }

    private void refreshFreeLayout() {
        if (this.canLinkFree == false) {
            this.freeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.freeLayout, View.GONE);
            return;
        }
        this.freeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this.freeLayout, View.VISIBLE);
        this.updateFreeTimeText();
        // Schedules the next refresh in one second; the message what-value 832 must match the
        // handler's case for this refresh.
        this.handler.sendEmptyMessageDelayed(832, 1000L);
    }

    private void updateFreeTimeText() {
        // Rounds up, so 61 seconds gives 2 minutes and 60 seconds gives 1, which falls to the
        // "不足1分钟" text.
        int minutes = (int) Math.ceil(countdownSeconds / 60f);
        if (minutes > 1) {
            freeTimeText.setText(String.valueOf(minutes).concat("分钟"));
        } else {
            freeTimeText.setText("不足1分钟");
        }
    }

    /**
     * 免费连麦到第6、8分钟时提示，第10分钟自动下麦
     */
    private void handleLinkTimeMilestone(int elapsedSeconds) {
        if (this.canLinkFree == false) {
            return;
        }
        if (elapsedSeconds == 360) {
            if (this.following == false) {
                this.toggleFollow(true, "您与当前主播连麦时间超过 6 分钟，为您自动关注该主播。");
            }
        } else if (elapsedSeconds == 480) {
            // Skips the two-minute warning when less than 120 seconds of free time are left in
            // total.
            if (this.countdownSeconds < 120) {
                return;
            }
            ToastUtil.show(this.activity, "您的免费连麦时长仅剩 2 分钟，请加快咨询进度，10 分钟将自动下麦。");
        } else if (elapsedSeconds == 600) {
            // Only the user who holds the mic is hung up; on other clients the 600-second mark
            // does nothing.
            if (TextUtils.equals(this.currentMicUserId, PrefsUtil.getUserId())) {
                ((RoomChatActivity) activity).realHangup();
            }
        }
    }

    /**
     * 查询余额，余额只够2分钟时提示用户
     */
    private void checkUserBalance() {
        ApiClient.getInstance().hasMoney(PrefsUtil.getUserId(), PrefsUtil.moneyType, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // is_ok of 0 is the case that shows the low-balance notice; a missing key also
                // reads as 0.
                if (response.optInt("is_ok") == 0) {
                    showFiveMinNotice2("您的余额还可以支持2分钟的咨询，余额不足时连麦会自动挂断");
                }
                KLog.d(response);
            }

            @Override
            public void fail(String error) {
                KLog.d(error);
            }

            @Override
            public void check(String message) {
                KLog.d(message);
            }
        });
    }


    /**
     * Stops pending what-6 messages before anything else, so no further ticks arrive while the end
     * dialog is decided.
     */
    public void endLink(final String iconUrl) {
        if (this.handler != null) {
            this.handler.removeMessages(6);
        }
        // Returns early if the end dialog is already showing, so a second end event does not show
        // it twice or run the coupon freeze again.
        if (((RoomChatActivity) activity).isEndLinkDialogShow()) {
            return;
        }
        if (this.chatLayout2 != null) {
            this.chatLayout2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.chatLayout2, View.GONE);
            this.connectHint.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
        }
        if (this.bottomOverlay != null) {
            this.bottomOverlay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.bottomOverlay, View.GONE);
        }
        ((RoomChatActivity) activity).willCloseInternetTipDialog(2);
        // The free-time argument is a fixed 30 seconds, not the coupon window used by
        // updateClockDisplay.
        showLinkEndDialog(this.linkSeconds, 30, ((RoomChatActivity) activity).couponTime, ((RoomChatActivity) activity).hasUsingCoupon);
    }

    /**
     * 显示连麦结束的弹窗
     */
    private void showLinkEndDialog(int linkTime, int freeTime, int couponTime, boolean isUsedCoupon) {
        this.isLinkEnding = false;
        // A link shorter than freeTime ends with no charge and no coupon freeze call.
        if (linkTime < freeTime) {
            if (this.activity != null) {
                ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询,在试麦期间不扣费用");
            }
        } else {
            int usingTime = linkTime - freeTime;
            KLog.d("linkTime", linkSeconds + "end:FREE_TIME" + freeTime + "couponTime" + couponTime + "usingTime" + usingTime);
            // The guard stays from the earlier branch; here usingTime is always at least 0 because
            // linkTime >= freeTime.
            if (usingTime < 0) {
                usingTime = 0;
            }
            if (this.activity != null) {
                if (this.canLinkFree) {
                    // Counts down locally before building the message, so the text shows the
                    // chances left after this link.
                    freeLinkCount--;
                    ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询了" + AudioPlayer.getTimeStr(usingTime) + ",本次连麦免费。您还剩余" + freeLinkCount + "次免费连麦机会，快去看看其他主播。");
                } else if (isUsedCoupon) {
                    ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询了"
                            + AudioPlayer.getTimeStr(usingTime)
                            + ",其中咨询券优惠时长"
                            + AudioPlayer.getTimeStr(((RoomChatActivity) this.activity).couponTime > usingTime ? usingTime : ((RoomChatActivity) this.activity).couponTime)
                            + "，相关信息可在【我】页面查看");
                } else {
                    if (this.freeSeconds <= 0) {
                        ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询了"
                                + AudioPlayer.getTimeStr(couponTime + usingTime)
                                + "，共花费"
                                + new DecimalFormat("0.00").format(usingTime * pricePerMinute / 100.0)
                                + "元，已经在我的余额中扣除（优先使用免费时长），可在我-钱包-记录里查询相关记录.");
                    } else {
                        ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询了" + AudioPlayer.getTimeStr(usingTime) + "\n你的免费时长还剩" + AudioPlayer.getTimeStr(this.freeSeconds));
                    }
                }
            }
            // Reads usingCoupon without a null check, so it runs for every link at or past
            // freeTime, coupon or not.
            ApiClient.getInstance().freezeCouponTime(PrefsUtil.getUserId(), ((RoomChatActivity) this.activity).usingCoupon.getCoupon_id(), new ApiCallback() {
                @Override
                public void success(JSONObject result) {
                }

                @Override
                public void fail(String error) {
                }

                @Override
                public void check(String msg) {
                }
            });
        }

        // Clears the coupon and the elapsed seconds on every end, so the next link starts with a
        // fresh lookup from zero.
        if (((RoomChatActivity) this.activity).usingCoupon != null) {
            ((RoomChatActivity) this.activity).usingCoupon = null;
        }
        linkSeconds = 0;
    }

    /**
     * 保存房间数据，以便重建后恢复
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ticket", this.ticket);
        outState.putString("roomPerson", this.roomPerson);
        outState.putString("staffName", this.staffName);
        outState.putString("staffIcon", this.staffIcon);
    }

    /**
     * 取回保存的房间数据，数据齐全时重新加载房间
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.ticket = savedInstanceState.getString("ticket");
            this.roomPerson = savedInstanceState.getString("roomPerson");
            this.staffName = savedInstanceState.getString("staffName");
            this.staffIcon = savedInstanceState.getString("staffIcon");
            // A partial set is ignored, so the room reloads only when all four values came back
            // non-empty.
            if (TextUtils.isEmpty(this.ticket) || TextUtils.isEmpty(this.roomPerson) || TextUtils.isEmpty(this.staffName) || TextUtils.isEmpty(this.staffIcon)) {
                return;
            }
            updateRoomData(this.ticket, this.roomPerson, this.staffName, this.staffIcon);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter() {}

        public void setData(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (views != null && views.size() > 0) {
                // A page view can still be attached to an old parent after the pager recreates it.
                // Removing the children of that parent lets addView succeed instead of throwing.
                ViewGroup parent = (ViewGroup) views.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(views.get(position));
                return views.get(position);
            }
            // Returns null when no views are set, though getCount reports 0 then, so the pager
            // should not ask for an item.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes views still holds the page at this position; a setData call with a shorter
            // list before destroyItem would index past its end.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
