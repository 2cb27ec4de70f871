package com.valrato.cc.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.activity.live.constant.LiveLinkType;
import com.valrato.cc.adapter.ChatMessageAdapter;
import com.valrato.cc.adapter.EnterRoomUserAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.LinkMikeStateBean;
import com.valrato.cc.model.RoomUser;
import com.valrato.cc.util.UserInfoUtil;
import com.valrato.cc.view.Tasktimer;
import com.valrato.cc5.R;
import java.util.List;

public class RoomChatFragment extends BaseFragment {

    public static final String logTag = "RoomChatFragment666";
    public static final String chartType = "chart";
    private static final String chartUserKey = "chart_user";
    private ChatMessageAdapter chatAdapter;
    public boolean chatBanned;
    /**
     * 当前接连麦用户的信息
     */
    public String currentMicUserId;
    private String micSessionId;
    private String micUserId;

    private EnterRoomUserAdapter userIconAdapter;
    private RelativeLayout micLayout;
    private ImageView micAvatarView;
    private ImageView micIcon;
    private TextView enterNoticeView;
    private LinearLayout grabLayout;
    private Tasktimer countdownTimer;
    private TextView grabTextView;
    private int countdownSeconds2;
    private long startTimeMillis;
    private int lastRedPacketNum;

    private void showRedPacketButton() {
        grabLayout.setClickable(true);
        grabLayout.setVisibility(View.VISIBLE);
        grabLayout.setBackgroundResource(R.drawable.live_send_red_packet);
        countdownTimer.setVisibility(View.GONE);
        grabTextView.setVisibility(View.GONE);
    }

    private void updateRedPacketCountdown(long timerEndTime){
        // A timerEndTime of 0 means there is no pending red packet, so both the countdown area and
        // the grab text are hidden.
        if(timerEndTime == 0){
            grabLayout.setVisibility(View.GONE);
            grabTextView.setVisibility(View.GONE);
        }else{
            // The countdown length is countdownSeconds2 plus timerEndTime minus startTimeMillis,
            // cast to int. If the result is negative, the countdown is skipped and the grab button
            // is shown at once.
            lastRedPacketNum = (int) ((countdownSeconds2 + timerEndTime - startTimeMillis));
            startRedPacketCountdown();
        }

    }

    private void showUserEnterNotice(final int id, final String nickname) {
        // Level 8 to 10 uses one background and level 11 and up uses another. Below 8 the text and
        // visibility are left unchanged, but the slide animation below still runs on the view.
        if (id >= 8 && id <= 10) {
            enterNoticeView.setVisibility(View.VISIBLE);
            enterNoticeView.setBackgroundResource(R.drawable.live_enter_anim_bg);
            enterNoticeView.setText(Html.fromHtml("<font color=\"#3dd1e0\">" + nickname + "</font> 进入直播间"));
        } else if (id > 10) {
            enterNoticeView.setVisibility(View.VISIBLE);
            enterNoticeView.setBackgroundResource(R.drawable.live_cece_fly_in_blue);
            enterNoticeView.setText(Html.fromHtml("<font color=\"#3dd1e0\">" + nickname + "</font> 进入直播间"));
        }
        // Three-step slide: the banner starts one screen width to the right and slides in over 3
        // s, stays at translationX 0 for 1 s, then slides out to the left over 3 s. On a 1080 px
        // wide screen it runs from 1080 to 0, then from 0 to -1080.
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(enterNoticeView, "translationX", activity.getResources().getDisplayMetrics().widthPixels, 0);
        animator0.setDuration(3000);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(enterNoticeView, "translationX", 0);
        animator1.setDuration(1000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(enterNoticeView, "translationX", 0, -activity.getResources().getDisplayMetrics().widthPixels);
        animator2.setDuration(3000);
        AnimatorSet set = new AnimatorSet();
        // Each after() call attaches to animator2, so the set plays animator2 after animator0 and
        // after animator1. It does not chain the three steps in sequence, and all three target the
        // same property.
        set.play(animator2).after(animator1).after(animator0);
        set.start();
    }

    private void startRedPacketCountdown() {
        // A value of zero still starts the timer. Only a negative value skips straight to the grab
        // state.
        if (lastRedPacketNum >= 0) {
            grabLayout.setClickable(false);
            grabLayout.setVisibility(View.VISIBLE);
            countdownTimer.setVisibility(View.VISIBLE);
            grabTextView.setVisibility(View.GONE);
            grabLayout.setBackgroundResource(R.drawable.live_red_count_down);
            countdownTimer.initTime(lastRedPacketNum);
            countdownTimer.start();
            // The listener is attached after start(). The completion handler hides the countdown
            // and makes the grab text clickable.
            countdownTimer.setOnTimeCompleteListener(new Tasktimer.TimeCompleteListener() {
                @Override
                public void onTimeComplete() {
                    grabLayout.setVisibility(View.GONE);
                    grabTextView.setClickable(true);
                    grabTextView.setVisibility(View.VISIBLE);


                    // A short horizontal shake. It moves 5 px left and plays 4 times, reversing
                    // each time, for 100 ms per run.
                    TranslateAnimation mAnimation = new TranslateAnimation(0, -5, 0, 0);
                    mAnimation.setInterpolator(new OvershootInterpolator());
                    mAnimation.setDuration(100);
                    mAnimation.setRepeatCount(3);
                    mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
                    grabTextView.startAnimation(mAnimation);

                }
            });

        } else {
            grabLayout.setVisibility(View.GONE);
            grabTextView.setClickable(true);
            grabTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 为全局刷新，1 当前人连线刷新，2 当前人下麦刷新
     *
     * @param operation
     */
    public void setUserIconAdapterData(int operation) {
        switch (operation) {
            case 1:
                for (RoomUser user : roomUsers) {
                    // The highlight is set only when a current mic user is known. If
                    // currentMicUserId is null or empty, every user keeps their old state.
                    if (currentMicUserId != null && !currentMicUserId.equals("") && !currentMicUserId.isEmpty()) {
                        user.setCurrentMicing(currentMicUserId.equals(user.getUserId()));
                    }
                }
                break;
            case 2:
                for (RoomUser user : roomUsers) {
                    user.setCurrentMicing(false);
                }
                break;
        }
        // The user list is still pushed to the adapter even when the operation is 0 or any other
        // unlisted value.
        if (userIconAdapter != null) {
            userIconAdapter.setData(roomUsers);
        }

    }

    /**
     * 展示连麦用户
     */
    private void showConnectUser(String currentMicUserId, String micUserId, String micSessionId) {
        micLayout.setVisibility(View.VISIBLE);
        this.currentMicUserId = currentMicUserId;
        this.micUserId = micUserId;
        this.micSessionId = micSessionId;
        // micState 2 means a link is active, and 1 means none. The activity's micPermission and
        // the posted LinkMikeStateBean always get the same value.
        micState = 2;
        ((RoomChatActivity) activity).micPermission = micState;
        EventBusHelper.eventBusPost(new LinkMikeStateBean(micState));
        ImageLoader.showRoundImageNoStroke(micAvatarView, micSessionId);
        setUserIconAdapterData(1);
        // currentMicUserId must not be null here, because equals() is called on it directly.
        if (this.currentMicUserId.equals(UserInfoUtil.getUserId()) && ((RoomChatActivity) activity).liveLinkType == LiveLinkType.QINGLIUDINGDIAN) {
            startNSText();
        }
    }

    private int micState = 1;

    private boolean isLessonRoom() {
        return ((RoomChatActivity) activity).isLesson();
    }

    private void notifyVisible() {
        if (micLayout != null) {
            micLayout.setVisibility(View.VISIBLE);
        }
        setUserIconAdapterData(2);
        // Mic user fields are cleared to empty strings rather than null, which case 1 of
        // setUserIconAdapterData treats as "no mic user".
        currentMicUserId = "";
        micSessionId = "";
        micUserId = "";
        if (micIcon != null) {
            micIcon.setVisibility(View.VISIBLE);
        }
        micState = 1;
        ((RoomChatActivity) activity).micPermission = micState;
        EventBusHelper.eventBusPost(new LinkMikeStateBean(micState));

    }

    /**
     * @param bothUserId  连麦双方中的一方的userId
     * @param needCallApi 需不需要断开连麦接口
     */
    public void hideConnectUser(String bothUserId, boolean needCallApi) {
        // The disconnect request is sent before local state is reset. Local state is reset whether
        // or not the request is sent.
        if (needCallApi) {
            sendDisMicro("断开连麦");
        }

        notifyVisible();
        endLink(bothUserId);
        afterEndLink();
    }

    private List<RoomUser> roomUsers;

    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter() {

        }

        public void setData(List<View> data) {
            this.views = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (views != null && views.size() > 0) {
                // A View can have only one parent. Without detaching it from any earlier container
                // first, addView would throw.
                ViewGroup parent = (ViewGroup) views.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(views.get(position));
                return views.get(position);
            } else {
                // Returning null is only reached when there are no views. getCount() is 0 in that
                // case, so the pager should never request an item.
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This relies on views still holding the same list. If setData replaces it, position
            // may point to a different View.
            container.removeView(views.get(position));
        }
    }

}
