package com.valrato.cc.fragment;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.thirdparty.lib.ThirdPartyHelper;
import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.activity.live.LinkMikeManager;
import com.valrato.cc.adapter.ChatLinkAdapter;
import com.valrato.cc.adapter.ChatMessageAdapter;
import com.valrato.cc.adapter.EnterRoomUserAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.live.LiveDialog;
import com.valrato.cc.live.LiveTipPopup;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.model.RoomUser;
import com.valrato.cc.share.ShareResult;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.view.BubbleLayout;
import com.valrato.cc.view.ChatOverlayView;
import com.valrato.cc.live.EndLivePopup;
import com.valrato.cc.view.HorizontalListView;
import com.valrato.cc.view.StrokeTextView;
import com.valrato.cc.view.Tasktimer;
import io.rong.message.TextMessage;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomChatFragment extends BaseFragment {

    /**
     * Sends the stored astro item only when both the "cmdString" and "transitChart" preferences
     * are non-empty. A broadcast that arrives without either one does nothing.
     */
    private class AstroItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // Each preference is read once for the check and again for the call, so the values
            // sent are the ones stored at the moment of sending.
            if (!TextUtils.isEmpty(PrefsUtil.var("cmdString"))
                    && !TextUtils.isEmpty(PrefsUtil.var("transitChart"))) {
                sendAstroItemToUser(PrefsUtil.var("cmdString"), PrefsUtil.var("transitChart"));
            }
        }
    }

    /**
     * Pages are the View objects themselves. instantiateItem returns the View as the page key, and
     * isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter() {}

        public void setData(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no data set yet, the pager has zero pages and never calls instantiateItem.
            List<View> pages = views;
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            List<View> pages = views;
            if (pages != null && pages.size() > 0) {
                // A View can have only one parent, and addView throws if it is still attached
                // elsewhere. The page is detached from any previous container before it is added
                // again.
                ViewGroup parent = (ViewGroup) views.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(views.get(position));
                return views.get(position);
            }
            // With an empty or null list, no page object is returned.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the list still holds the page at this position. Replacing the list through
            // setData with a shorter one changes what is removed here.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Expects the intent to carry a TextMessage under the "message" extra. The content is logged
     * before handing the message on.
     */
    private class RoomMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            TextMessage message = (TextMessage) intent.getParcelableExtra("message");
            KLog.d("RoomMessageBroadcast", "receive message: ----- " + message.getContent());
            handleRoomMessage(message);
        }
    }

    public static final String logTag = "RoomChatFragment666";

    public static final String ACTION_SEND_AGREE_LINK_MIKE = "send_agree_link_mike";
    public static final String ACTION_REFRESH_LIVE_LINK_ORDER = "refresh_live_link_order";

    public static final String ACTION_SEND_APPLY_LINK_MIKE = "send_apply_link_mike";

    public static final String chartType = "chart";
    private static final String imageType = "image";
    private static final String TXT_TAG = "txt";
    private static final String ENTER_ROOM = "enter_room";
    private static final String LEAVE_ROOM = "leave_room";
    private static final String ADD_TICKET = "add_ticket";
    public static final String DICE = "dice";
    public static final String TAROT = "tarot";
    private static final String chartUserKey = "chart_user";
    private static final String IMAGE_USER = "image_user";
    private static final String DICE_USER_KEY = "dice_user";
    public static final String TAROT_USER = "tarot_user";
    private static final String GET_SYSTEM = "get_system";
    private static final String SEND_LOVE = "send_love";
    private static final String USER_SHARE = "user_share";
    private static final String GIFT_STAR = "gift_star";
    private static final String GIFT_TIME = "gift_time";

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static long giftCountdownMs;

    private static final String EIGHT_ROOM = "eight_room";
    private static final String ZIWEI_ROOM = "ziwei_room";
    private static final String EIGHT_ROOM_USER = "eight_room_user";
    private static final String ZIWEI_ROOM_USER = "ziwei_room_user";

    private static final String CONNECT_MIC = "connent_mic";
    private static final String DISCONNECT_MIC = "disconnent_mic";

    private static final String MICRO_OPEN = "micro_open";
    private static final String MICRO_CLOSE = "micro_close";
    private static final String ownerExitType = "owner_exit";
    private static final String ownerCloseAction = "owner_close";
    private static final String REMOVE_ID = "remove_id";
    private static final String SEND_LOG_ID = "send_log_id";
    private static final String SEND_RED_PACKET_KEY = "sendRedPacketKey";
    private static final String SEND_RED_PACKET_NONE_KEY = "sendRedPacketNoneKey";
    private static final String ALL_CHATROOM_NOTICE = "all_chatroom_notice";
    private static final int HALF_MINUTE = 30;

    private static final int CHAT_DELAY_MS = 1000;
    private static final int ONE_MINUTE = 60;

    private static final int MSG_TICK = 832;

    public static final String ACTION_SEND_REFUSE_LINK_MIKE = "send_refuse_link_mike";
    public static final String ACTION_SEND_HANGUP_LINK_MIKE = "send_hangup_link_mike";

    public static int defaultLimit = 5;
    public static final int LONG_INTERVAL = 600;

    private static boolean alphaAnimShown;
    /**
     * Static and shared across instances. The last call to getInstance sets the room for all of
     * them.
     */
    private static String roomId;

    private ListView chatListView;
    private ChatMessageAdapter chatMessageAdapter;
    private ImageView voiceIcon;
    private ImageView clockIcon;
    private ImageView clickIconFour;
    public ImageView giftButton;
    private RelativeLayout newMessageLayout;
    private ImageView alphaImage;
    public boolean following;
    private String userLvUrl;
    public float mikeAmount;
    private LinearLayout tipsPanel;
    private LinearLayout chatHintLayout;
    private LinearLayout connectPanel;
    private LinearLayout gamePanel;
    private EditText messageInput;
    public int countdownSeconds;
    private TextView countdownText;
    private ImageView closeChatIcon;
    private EndLivePopup exitDialog;
    private RelativeLayout leaveLayout;
    private ImageView tabDiceIcon;
    private HorizontalListView giftListView;
    private EnterRoomUserAdapter enterUserAdapter;
    private List<RoomUser> roomUsers;
    private ImageView rulesIcon;
    private String announcementText;
    private ImageView redPacketIcon;
    private TextView announcementView;
    private TextView firstMessageText;
    private TextView secondMessageText;
    private RelativeLayout inputLayout;
    private TextView thirdMessageText;
    private Button sendButton;
    private TextView tipsText;
    private ThirdPartyHelper thirdPartyHelper;
    private String liveUserId;
    private String timeId;
    private String ticket;
    private String userName;
    private RelativeLayout danmuLayout;
    private BubbleLayout loveBubble;
    private TextView followText;
    private RelativeLayout followLayout;
    private TextView micText;
    private RelativeLayout grabLayout;
    private TextView giftUserText;
    private ImageView giftIconView;
    private ImageView closeRedPacketIcon;
    private StrokeTextView giftCountText;
    private double elapsedSeconds;
    private LinearLayout freeLayout;
    private RelativeLayout scrollLayout;
    private LinearLayout redPacketHint;
    private RelativeLayout giftPanel;
    private long liveStartTime;
    private RelativeLayout connectDynamicLayout;
    private LinearLayout tabChart;
    private LinearLayout chatTopLayout;
    private TextView refundText;
    private List<View> giftPageViews;
    private ImageView headerAvatar;
    private ImageView diceIcon;
    private TextView timeText;
    private ConstraintLayout chatLayout2;
    private ImageView tabEightIcon;

    private ViewPager giftPager;
    private ViewPagerAdapter giftPagerAdapter;

    private JSONArray giftData;

    private List<ChatLinkAdapter> giftAdapters;
    private LinearLayout dotsContainer;
    private List<View> dotViews;

    private AstroItemReceiver networkReceiver;
    private RoomMessageReceiver messageReceiver;
    public LinkMicHandler handler;
    public String logId;
    private RelativeLayout micLayout2;
    private RelativeLayout headerLayout;
    private ImageView tabGiftIcon;
    private TextView grabTextView;
    private RelativeLayout micLayout;
    private TextView freeTimeText;
    private ImageView closeAdvertIcon;
    public boolean isLiveOwner;
    private int tipTime;
    private JSONArray extraData;
    private String linkSignature;
    private String liveSignature;
    private TextView costText;
    private TextView scrollText;
    private LinearLayout normalStatusLayout;
    private TextView headerName;
    private RelativeLayout linkLayout;
    private ImageView chatLinkIcon;
    private EditText redPacketInput;
    private LinearLayout advertLayout;
    private TextView headerLevel;
    private TextView headerStars;
    private TextView resultText;
    private LinearLayout anchorStatusLayout;
    private TextView ziweiTabText;
    private ImageView shareIcon;
    private TextView advertText;
    private RelativeLayout linkTipLayout;
    private RelativeLayout linkDurationLayout;
    private TextView connectText;
    private boolean isHost;
    private int linkStartTime;
    private int intervalTime;
    private int linkTargetType;
    private long lastSendTime;
    private int freeLinkCount;
    private TextView durationText;
    private TextView connectTextAfterLink;
    private RelativeLayout bottomLayout;
    private ImageView lessonIcon;
    private TextView lessonTitleText;
    private LinearLayout countdownPanel;
    private TextView lessonTimeText;
    private TextView teacherNameText;
    private TextView priceText;
    private TextView balanceText;
    private ImageView micIcon;
    private RelativeLayout lessonLayout;
    private TextView linkNameText;
    private TextView linkTimeText;
    private TextView linkPriceText;
    private LinearLayout resultLayout2;
    private Tasktimer countdownTimer;
    private TextView resultTitleText;
    private LinearLayout resultLayout;
    private ImageView resultIcon;
    private ImageView bonusIcon;
    private TextView bonusText;
    private TextView bonusTitleText;
    private LinearLayout bonusLayout;
    private ImageView noticeIcon;
    private TextView noticeText;
    private RelativeLayout linkUserLayout;
    private String linkUri;
    private LinearLayout linkInfoLayout;
    private ImageView linkAvatar;
    private ImageView linkCloseIcon;
    private TextView linkUserNameText;
    private String giftKey;
    private TimerTask heartbeatTask;
    private Timer heartbeatTimer;
    private LiveTipPopup liveTipPopup;
    private LiveDialog connectDialog;
    private boolean followedFlag;
    private LinearLayout newMessageHintLayout;
    private TextView newMessageText;
    private boolean canLinkFree;
    private int followState;
    private double internetScore;
    private long connectStartTime;
    private int pendingCount;
    private ExecutorService messageExecutor;
    private ExecutorService giftExecutor;
    private String enterUserName;
    private int userPoint;
    private int costType;
    private String apiLiveUserId;
    private int tipTime2;
    private int freeSeconds;
    private int linkUserType;
    private String linkUserId;
    private RelativeLayout bottomOverlay;
    private ImageView overlayIcon;
    private String pullUrl;
    private float pricePerMinute;
    private int provideServiceState;
    private boolean linkEnded;
    private ChatOverlayView chatOverlayView;
    private String noticeUrl;
    public LinkedList<ChatRoomMessage> messageQueue;
    public int provideService;
    public RelativeLayout rootLayout;
    public boolean isMuted;
    public String currentMicUserId;
    /**
     * Starts at -2 before any selection is made.
     */
    public int selectedPosition = -2;
    private int sendFailCount = 0;
    private int currentPage = 0;
    private int freeTimeState = 0;
    private boolean canSendMessage = true;
    private int showResult = 1;
    private int anchorGrabState = 0;
    private int readCount = 0;
    private int retryCount = 0;
    private boolean isLive = false;
    private int giftPageIndex = 0;
    private boolean firstLoad = true;
    private int linkSeconds = 0;
    private int giftColumns = 6;
    private boolean isLinking = false;
    private boolean isRecording = false;
    private int pageNo = 1;
    /**
     * Counts ticker runs, starting at 1. The first run sees 1, so the value 120 is seen on the
     * 120th run, about 120 s after scheduling.
     */
    public int elapsedSeconds2 = 1;

    /**
     * After a successful share, a chat message announcing the share is posted to the room.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess(ShareResult result) {
            super.onSuccess(result);
            sendShareMessage("分享了直播");
        }
    };

    /**
     * Factory that fills fields directly, not through arguments. roomId goes into the static
     * field, and the rest go into the new instance.
     */
    public static RoomChatFragment getInstance(String roomId, String userId, String sessionId, String userName, String loginTicket, long startTime, boolean isFree, int countDownSeconds, String url) {
        RoomChatFragment fragment = new RoomChatFragment();
        RoomChatFragment.roomId = roomId;
        fragment.liveUserId = userId;
        fragment.timeId = sessionId;
        fragment.ticket = loginTicket;
        fragment.userName = userName;
        fragment.liveStartTime = startTime;
        fragment.canLinkFree = isFree;
        fragment.countdownSeconds = countDownSeconds;
        Log.i("webSocket", "pullUrl =  = " + url);
        fragment.pullUrl = url;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater lf, ViewGroup container, Bundle savedInstanceState) {
        return lf.inflate(com.valrato.cc5.R.layout.fragment_chat_room, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        // The ticker starts before any view exists. Its task only posts to popupHandler, which
        // touches views on the main thread.
        startTicker();
        connectStartTime = System.currentTimeMillis();
    }

    // Ticks once per second: shows the connect dialog at 120 s, hides it at 125 s and cancels the timers at 180 s.
    private void startTicker() {
        // The Timer and its task are created lazily. Timer.schedule throws if the same TimerTask
        // is already scheduled, so this task is scheduled only once.
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        if (heartbeatTask == null) {
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i("okHttp", "isMark = " + following + " isRememberMarkStatus = " + followedFlag);

                    // Each step uses an exact match, so each action runs on one tick only. The
                    // prompt at 120 s appears only when the user is not following, neither flag is
                    // set, and the exit dialog is not showing.
                    if (elapsedSeconds2 == 120 && !followedFlag && !following) {
                        if (connectDialog != null && !connectDialog.isShowing()) {
                            if (!exitDialog.isShowing()) {
                                // This runs on the Timer thread, so the dialog is shown through
                                // popupHandler on the main looper instead of directly.
                                popupHandler.sendEmptyMessage(8);
                            }
                        }
                    } else if (elapsedSeconds2 == 125) {
                        if (connectDialog != null && connectDialog.isShowing()) {
                            popupHandler.sendEmptyMessage(9);
                        }
                    } else if (elapsedSeconds2 == 180) {
                        cancelTimers();
                    }
                    elapsedSeconds2++;
                }
            };
        }

        // The first run comes after 1 s, then one run every 1 s.
        heartbeatTimer.schedule(heartbeatTask, 1000, 1000);
    }

    /**
     * Starts the network test and schedules one result read 30 s later. Any pending read is
     * removed first, so restarting the test never leaves two reads queued.
     */
    public void startNSText() {
        Log.i("webSocket", "开启了网络监测");
        LinkMikeManager.getInstance().startNSText();
        popupHandler.removeMessages(10);
        popupHandler.sendEmptyMessageDelayed(10, 30 * 1000);
        // Cleared while the test runs and set again by stopNSText.
        isLiveOwner = false;
    }

    public void stopNSText() {
        Log.i("webSocket", "关闭了网络监测");
        LinkMikeManager.getInstance().stopNSText();
        isLiveOwner = true;
    }

    /**
     * Drops any pending close message before asking the activity to decide on the tip dialog using
     * the latest score.
     */
    public void removeAndStartElevenEmptyMessage() {
        popupHandler.removeMessages(11);
        ((RoomChatActivity) activity).willPopupInternetTipDialog(internetScore);
    }

    /**
     * After 30 s, message 11 asks the activity to close the network tip dialog.
     */
    public void sendMessageDelayAboutEleven() {
        popupHandler.sendEmptyMessageDelayed(11, 30 * 1000);
    }

    /**
     * Bound to the main looper, so it can be posted to from the Timer thread and still update
     * dialogs safely. Message 8 shows the connect dialog and 9 dismisses it. Message 10 reads the
     * test score, stops the test and hands the score to the activity. Message 11 closes the tip
     * dialog.
     */
    private Handler popupHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8) {
                connectDialog.show(activity.getWindow().getDecorView());
            } else if (msg.what == 9) {
                connectDialog.dismiss();
            } else if (msg.what == 10) {

                // The score is stored before stopNSText runs, and later tip decisions use this
                // stored value.
                internetScore = LinkMikeManager.getInstance().getNSTestScore();
                Log.i("webSocket", "网络阀值 mInternetScore = " + internetScore);
                stopNSText();
                removeAndStartElevenEmptyMessage();

            } else if (msg.what == 11) {
                ((RoomChatActivity) activity).willCloseInternetTipDialog(1);
            }
        }
    };

    /**
     * Lesson mode shows the bottom bar and countdown and hides the gift list and gift panel. Other
     * rooms do the reverse. micLayout2 changes only in lesson mode.
     */
    private void updateLessonLayout() {
        if (((RoomChatActivity) activity).isLesson()) {
            // Assumes the link handler is already set. This method does not create it.
            handler.sendEmptyMessage(7);
            bottomLayout.setVisibility(View.VISIBLE);
            // Every visibility change is also reported to VdsAgent so its view tracking stays in
            // step.
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
            countdownPanel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(countdownPanel, View.VISIBLE);
            giftListView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(giftListView, View.GONE);
            giftPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(giftPanel, View.GONE);
            micLayout2.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(micLayout2, View.INVISIBLE);
            clickIconFour.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
            countdownPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(countdownPanel, View.GONE);
            giftListView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(giftListView, View.VISIBLE);
            giftPanel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(giftPanel, View.VISIBLE);
            clickIconFour.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always announces the mic start to the room. Only the linked user or the live owner then
     * shows the link views and starts the handler.
     */
    public void startLink(String mLinkUserId) {
        String iconId = PrefsUtil.var("iconId");
        // Falls back to the "anonymous" icon path when no icon id is stored.
        String path = "anonymous";
        if (!TextUtils.isEmpty(iconId)) {
            path = iconId;
        }
        sendMicro("开始连麦", PrefsUtil.getUserId(), PrefsUtil.getUserName(), UrlBuilder.getQiniuUserIcon_L(path));
        KLog.d("living666", "startLink -----  mMicUserId ----- " + mLinkUserId + " ----- UserId ----- " + PrefsUtil.getUserId());
        if (TextUtils.equals(mLinkUserId, PrefsUtil.getUserId()) || TextUtils.equals(PrefsUtil.liveOwnerId, PrefsUtil.getUserId())) {
            if (chatLayout2 != null) {
                chatLayout2.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(chatLayout2, View.VISIBLE);
            }
            if (bottomOverlay != null) {
                bottomOverlay.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomOverlay, View.VISIBLE);
            }

            // The handler is created on first use and reused after that.
            if (handler == null) {
                handler = new LinkMicHandler((RoomChatActivity) activity);
            }
            handler.sendEmptyMessage(6);
        }
    }


    /**
     * Reports the end of the link for the current owner, user and logId. Every callback result is
     * ignored.
     */
    private void sendLinkMikeEnd() {
        ApiClient.getInstance().linkMikeEnd(PrefsUtil.liveOwnerId, PrefsUtil.getUserId(), logId, new ApiCallback() {
            @Override
            public void fail(String msg) {

            }

            @Override
            public void check(String msg) {

            }

            @Override
            public void success(JSONObject json) {

            }

        });
    }

    /**
     * Ticks once per second while pendingCount stays positive. For example, with pendingCount at
     * 3, the first two messages bring it to 2 and 1 and queue the next tick. The third brings it
     * to 0 and swaps the panels.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pendingCount--;
                // Another tick is queued only while count remains, so the chain stops itself at
                // zero.
                if (pendingCount > 0) {
                    Message msgTick = countdownHandler.obtainMessage(1);
                    countdownHandler.sendMessageDelayed(msgTick, 1000);
                } else {
                    // Hides only the first visible panel in this order, then always shows
                    // anchorStatusLayout.
                    if (normalStatusLayout.getVisibility() == View.VISIBLE) {
                        normalStatusLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(normalStatusLayout, View.GONE);
                    } else if (anchorStatusLayout.getVisibility() == View.VISIBLE) {
                        anchorStatusLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(anchorStatusLayout, View.GONE);
                    } else if (resultLayout.getVisibility() == View.VISIBLE) {
                        resultLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(resultLayout, View.GONE);
                    } else if (bonusLayout.getVisibility() == View.VISIBLE) {
                        bonusLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(bonusLayout, View.GONE);
                    }
                    anchorStatusLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(anchorStatusLayout, View.VISIBLE);


                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置连麦时长
     */
    public void setLinkTime(int minute, int seconds, String discountTime) {
        // Skipped until timeText is bound. The coupon time comes from the activity, and 30 is
        // passed as a fixed value.
        if (timeText != null) {
            updateClockDisplay(minute, ((RoomChatActivity) activity).couponTime, 30, seconds, discountTime);
        }
    }
}
