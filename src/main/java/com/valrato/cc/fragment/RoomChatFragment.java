/*
 * Runs the chat layer of a live room screen hosted by RoomChatActivity. It joins the Rong IM chat
 * room and sends each room event as a TextMessage whose extra JSON carries a dataType. Each
 * message received, including its own ones echoed back by the send callback, is routed by that
 * dataType into the chat list, the member strip, the mic state or a screen of the activity. Paid
 * mic links are timed by LinkMicHandler, whose self-reposting messages count link seconds, refresh
 * the balance, warn and hang up. popupHandler runs the follow prompt and the network test, and
 * countdownHandler runs the red-packet result panels. State is shared through PrefsUtil statics
 * and public activity fields, so getInstance must run before the fragment is shown; onDestroy
 * unregisters the receivers and clears the handlers and timers.
 */
package com.valrato.cc.fragment;
import android.widget.AdapterView;
import android.widget.GridView;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.view.MessageDialog;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.support.annotation.NonNull;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.BitmapUtils;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.activity.live.LinkMikeManager;
import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.activity.live.link.LiveServiceType;
import com.valrato.cc.adapter.GiftAdapter;
import com.valrato.cc.adapter.ChatMessageAdapter;
import com.valrato.cc.adapter.EnterRoomUserAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.ErrorReporter;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.live.EndLivePopup;
import com.valrato.cc.live.LiveDialog;
import com.valrato.cc.live.LiveTipPopup;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.model.LinkMikeStateBean;
import com.valrato.cc.model.RoomUser;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.Base64Utils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.UserInfoUtil;
import com.valrato.cc.view.BubbleLayout;
import com.valrato.cc.view.CustomDialog;
import com.valrato.cc.view.HorizontalListView;
import com.valrato.cc.view.StrokeTextView;
import com.valrato.cc.view.Tasktimer;
import com.valrato.cc5.R;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomChatFragment extends BaseFragment {



    /**
     * Broadcast receiver for the "send_chart" action, registered in initView and unregistered in
     * onDestroy; it reads the chart from PrefsUtil rather than from the intent.
     */
    private class AstroItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // Both prefs must be non-empty; sendAstroItemToUser empties them after sending, so a
            // repeated broadcast without a new chart sends nothing.
            if (!TextUtils.isEmpty(PrefsUtil.var("cmdString"))
                    && !TextUtils.isEmpty(PrefsUtil.var("transitChart"))) {
                sendAstroItemToUser(PrefsUtil.var("cmdString"), PrefsUtil.var("transitChart"));
            }
        }
    }


    /**
     * Pager adapter over a plain list of page views, used for the gift grids built in
     * showGiftPages; setData replaces the whole list and refreshes the pager.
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
            List<View> pages = views;
            // A null list counts as zero pages, so the pager shows nothing until setData has run.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            List<View> pages = views;
            // A page view can still be attached to a container from an earlier instantiate; that
            // parent is emptied first, because adding a view that already has a parent throws
            // IllegalStateException.
            if (pages != null && pages.size() > 0) {
                ViewGroup parent = (ViewGroup) views.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(views.get(position));
                return views.get(position);
            }
            // Only reached with an empty list, where getCount is 0 and the pager should not ask
            // for a page.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added; this works because isViewFromObject
            // treats the page view itself as the key object.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    public static final String logTag = "RoomChatFragment666";


    /**
     * Link-mike action strings kept as public constants; of this group only
     * ACTION_REFRESH_LIVE_LINK_ORDER is used as a dataType in the code of this class.
     */
    public static final String ACTION_SEND_AGREE_LINK_MIKE = "send_agree_link_mike";

    /**
     * Also used as a dataType: a room message of this type is reposted on EventBus as this same
     * string and, for the host, refreshes the link-queue indicator.
     */
    public static final String ACTION_REFRESH_LIVE_LINK_ORDER = "refresh_live_link_order";


    public static final String ACTION_SEND_APPLY_LINK_MIKE = "send_apply_link_mike";


    /**
     * dataType of a chart posted into the chat; handleTextMessage turns it into a TYPE_CHART row.
     * CHART further down holds the same value.
     */
    public static final String chartType = "chart";

    private static final String imageType = "image";

    private static final String TXT_TAG = "txt";

    private static final String ENTER_ROOM = "enter_room";

    private static final String LEAVE_ROOM = "leave_room";

    private static final String ADD_TICKET = "add_ticket";

    public static final String DICE = "dice";

    public static final String TAROT = "tarot";

    /**
     * dataType the host uses to show a chosen chart to the whole room; receivers pass its cmdData
     * to RoomChatActivity.initChartData instead of adding a chat row.
     */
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
     * Static, so shared by every instance: set to the wall-clock time when a timed gift starts in
     * showGiftTime and reset to 0 by message 0 of LinkMicHandler when that gift's time runs out.
     */
    public static long lastStartTime;


    private static final String EIGHT_ROOM = "eight_room";

    private static final String ZIWEI_ROOM = "ziwei_room";

    private static final String EIGHT_ROOM_USER = "eight_room_user";

    private static final String ZIWEI_ROOM_USER = "ziwei_room_user";


    /**
     * The value is spelled as shown and must stay equal to the literal used in sendMicro and the
     * one in sendDisMicro's counterpart, or this client's own mic messages stop routing in
     * handleTextMessage.
     */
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


    /**
     * Minimum gap between two text messages in sendTextMessage; a second send within 1000 ms of
     * the last accepted one is refused with a toast.
     */
    private static final int CHAT_DELAY_MS = 1000;

    private static final int ONE_MINUTE = 60;


    /**
     * Message code for the once-a-second free countdown in LinkMicHandler; refreshFreeLayout posts
     * the same number as a literal.
     */
    private static final int MSG_TICK = 832;


    public static final String ACTION_SEND_REFUSE_LINK_MIKE = "send_refuse_link_mike";

    public static final String ACTION_SEND_HANGUP_LINK_MIKE = "send_hangup_link_mike";


    public static int retryLimit = 5;

    public static final int LONG_INTERVAL = 600;


    /**
     * Static, so the alpha flash of sendOwnerData plays once per process, not once per room.
     */
    private static boolean alphaAnimShown;

    /**
     * Static and written by getInstance, so a second fragment instance replaces the room id used
     * by every send, join and leave call of the first.
     */
    private static String roomId;

    private ImageView voiceIcon;

    private ImageView clockIcon;

    private ImageView clickIconFour;

    public ImageView giftButton;

    private RelativeLayout newMessageLayout;

    private ImageView alphaImage;

    public boolean following;

    private String userLvUrl;

    /**
     * Balance the paid link draws on; written by checkLink and by the throttled refresh in
     * startHeartbeat, and read each second by message 6 to warn or hang up.
     */
    public float mikeAmount;

    private LinearLayout tipsPanel;

    private LinearLayout chatHintLayout;

    private LinearLayout connectPanel;

    private LinearLayout gamePanel;

    private EditText messageInput;

    /**
     * Seconds of free link left in this room; MSG_TICK lowers it by one each second and
     * updateFreeTimeText shows it rounded up to minutes.
     */
    public int countdownSeconds;

    private TextView countdownText;

    private ImageView closeChatIcon;

    private EndLivePopup exitDialog;

    private RelativeLayout leaveLayout;

    private ImageView tabDiceIcon;

    private HorizontalListView giftListView;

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


    private String ticket;


    private RelativeLayout danmuLayout;

    private BubbleLayout loveBubble;

    private TextView followText;

    private RelativeLayout followLayout;

    private TextView micText;

    private LinearLayout grabLayout;

    private TextView giftUserText;

    private ImageView giftIconView;

    private ImageView closeRedPacketIcon;

    private StrokeTextView giftCountText;

    private LinearLayout freeLayout;

    private RelativeLayout scrollLayout;

    private LinearLayout redPacketHint;

    private RelativeLayout giftPanel;

    private long liveStartTime;

    private RelativeLayout connectDynamicLayout;

    private TextView tabChart;

    private LinearLayout chatTopLayout;

    private TextView refundText;

    private List<View> giftPageViews;

    private ImageView headerAvatar;

    private ImageView diceIcon;

    private TextView timeText;

    private ConstraintLayout linkTimeLayout;

    private ImageView tabEightIcon;


    private ViewPager giftPager;

    private ViewPagerAdapter giftPagerAdapter;


    private JSONArray giftData;


    private List<GiftAdapter> giftAdapters;

    private LinearLayout dotsContainer;

    private List<View> dotViews;


    private AstroItemReceiver networkReceiver;

    private RoomMessageReceiver messageReceiver;

    /**
     * Created in initView, or in startLink if that runs first; every self-reposting timer of the
     * room (room time, link time, heartbeat, gift and lesson countdowns) lives on this one
     * handler.
     */
    public LinkMicHandler handler;

    /**
     * Link log id delivered by a SEND_LOG_ID room message; sendLinkMikeEnd passes it to the server
     * when a link ends.
     */
    public String logId;

    private RelativeLayout roomMicLayout;

    private RelativeLayout headerLayout;

    private ImageView tabGiftIcon;

    private TextView grabTextView;

    private RelativeLayout micLayout;

    private TextView freeTimeText;

    private ImageView closeAdvertIcon;

    public boolean nsTestFinished;

    /**
     * Warning threshold in seconds, set from the server's tip_time (120 when absent) in checkLink;
     * message 6 warns when the balance covers no more than tipTime times pricePerMinute.
     */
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

    /**
     * Holds the fansLv of the last user whose enter message carried level 8 or more;
     * DelayedRefreshThread passes it to showUserEnterNotice to pick the background.
     */
    private int linkTargetType;

    /**
     * Time of the last accepted text message, used by the rate limit in sendTextMessage; refused
     * sends leave it unchanged.
     */
    private long lastSendTime;

    /**
     * Lowered by one each time a free link ends in showLinkEndDialog and shown in that dialog's
     * text as the chances left.
     */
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

    /**
     * Set by setIsFollowMark after any follow or unfollow succeeds; once set, the 120-second
     * follow prompt of startTicker is skipped even if the user later unfollows.
     */
    private boolean followedFlag;

    private LinearLayout newMessageHintLayout;

    private TextView newMessageText;

    /**
     * Whether links in this room are free; it switches checkLink to skip the balance check, shows
     * the free-time strip and arms the 6, 8 and 10 minute milestones.
     */
    private boolean canLinkFree;

    public int followState;

    /**
     * Score read from the network test when it is stopped by message 10 of popupHandler, then
     * handed to the activity's internet tip dialog.
     */
    private double internetScore;

    private long connectStartTime;

    /**
     * Steps left in the countdown of countdownHandler; startPendingCountdown sets it to 3 and each
     * message 1 lowers it.
     */
    private int pendingCount;

    private String enterUserName;

    /**
     * Point value from getFansStatus, copied into every outgoing message by buildBaseJson and
     * buildMicJson; it stays 0 for messages sent before that request answers.
     */
    private int userPoint;

    private int costType;

    private String apiLiveUserId;

    private int tipTime2;

    /**
     * Free link seconds; -2 until set. Message 6 treats any value at or below 0 as a paid link and
     * anything above as free time to count down.
     */
    public int freeSeconds = -2;

    private int linkUserType;

    private String linkUserId;

    private RelativeLayout bottomOverlay;

    private ImageView overlayIcon;

    private String pullUrl;

    /**
     * Price from the server's hasMoney answer in checkLink; a missing "price" keeps the previous
     * value. Used for the low-balance threshold and for the cost shown when a link ends.
     */
    private float pricePerMinute;

    private int provideServiceState;

    private boolean linkEnded;

    private CustomDialog customDialog;

    private String noticeUrl;

    public int provideService;

    public RelativeLayout rootLayout;

    public boolean isMuted;

    /**
     * User id of whoever is on the mic, or an empty string after resetMicState; compared with the
     * own user id to decide who may hang up and who gets the link timer.
     */
    public String currentMicUserId;

    public int selectedPosition = -2;

    /**
     * Consecutive heartbeat failures; a success resets it, and the activity finishes when it
     * reaches 4.
     */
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

    /**
     * Seconds since the current link began, raised by message 6 and reset to 0 at the end of
     * showLinkEndDialog; the first 30 of them are the trial.
     */
    private int linkSeconds = 0;

    private int giftColumns = 6;

    private boolean isLinking = false;

    private boolean isRecording = false;

    private int pageNo = 1;

    /**
     * Seconds counted by the ticker of startTicker, starting at 1 and raised after each check, so
     * the 120 and 125 checks fall about two minutes after onCreate.
     */
    public int secondsInRoom = 1;


    /**
     * After a successful share, sendShareMessage posts a user_share room message and reports the
     * share to the server.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess(SharePlatform result) {
            super.onSuccess(result);
            sendShareMessage("分享了直播");
        }
    };


    /**
     * Factory that keeps the room id in a static field and copies the rest onto the new instance.
     * When PrefsUtil.staffId is set, three PrefsUtil ids are overwritten with it before the
     * fragment exists, which decides isHost later in initView.
     */
    public static RoomChatFragment getInstance(String roomId, String userId, String sessionId, String userName, String loginTicket, long startTime, boolean isFree, int countDownSeconds, String url) {
        RoomChatFragment fragment = new RoomChatFragment();
        // Assigned through the class, not the instance, so it is set even if the fragment is never
        // shown.
        RoomChatFragment.roomId = roomId;
        // The room's owner is the staff the room was entered or created with (see
        // UserEventTracker.enterRoom and RoomCreateActivity); the host is the owner himself.
        if (!TextUtils.isEmpty(PrefsUtil.staffId)) {
            PrefsUtil.userId = PrefsUtil.staffId;
            PrefsUtil.currentUserId = PrefsUtil.staffId;
            PrefsUtil.liveOwnerId = PrefsUtil.staffId;
        }
        // The parameters land in fields of other names: userId becomes staffName, sessionId
        // becomes staffIcon and userName becomes roomPerson. updateRoomData and
        // onSaveInstanceState read these fields.
        fragment.staffName = userId;
        fragment.staffIcon = sessionId;
        fragment.ticket = loginTicket;
        fragment.roomPerson = userName;
        fragment.liveStartTime = startTime;
        fragment.canLinkFree = isFree;
        fragment.countdownSeconds = countDownSeconds;
        Log.i("webSocket", "pullUrl =  = " + url);
        fragment.pullUrl = url;
        return fragment;
    }


    /**
     * Inflated without attaching; BaseFragment adds the view and then calls initView and initData
     * on it.
     */
    @Override
    protected View createView(LayoutInflater lf, ViewGroup container, Bundle savedInstanceState) {
        return lf.inflate(R.layout.fragment_chat_room, container, false);
    }


    /**
     * Starts the room ticker at creation, before the view exists; the ticker only posts to
     * popupHandler and reads connectDialog and exitDialog when it reaches 120 s.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        startTicker();
        connectStartTime = System.currentTimeMillis();
    }


    // Ticks once per second: shows the connect dialog at 120 s, hides it at 125 s and cancels the timers at 180 s.
    private void startTicker() {
        // Timer and task are created lazily and nulled by cancelTimers, so a later call can
        // schedule a fresh pair.
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        if (heartbeatTask == null) {
            // The task runs on the Timer's own thread, so it never touches views; it posts
            // messages 8 and 9 to popupHandler, which runs on the main looper.
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i("okHttp", "isMark = " + following + " isRememberMarkStatus = " + followedFlag);

                    // The prompt appears only when the user has neither followed nor had a follow
                    // result, the follow dialog exists and is hidden, and the exit popup is not
                    // open.
                    if (secondsInRoom == 120 && !followedFlag && !following) {
                        if (connectDialog != null && !connectDialog.isShowing()) {
                            if (!exitDialog.isShowing()) {
                                popupHandler.sendEmptyMessage(8);
                            }
                        }
                    } else if (secondsInRoom == 125) {
                        if (connectDialog != null && connectDialog.isShowing()) {
                            popupHandler.sendEmptyMessage(9);
                        }
                    } else if (secondsInRoom == 180) {
                        cancelTimers();
                    }
                    // Raised after the checks, so the first run sees 1; each value is seen once,
                    // which makes the 120, 125 and 180 branches fire at most one time each.
                    secondsInRoom++;
                }
            };
        }

        // First run after one second, then every second until cancelTimers stops it at 180 or in
        // onDestroy.
        heartbeatTimer.schedule(heartbeatTask, 1000, 1000);
    }


    /**
     * Starts the link network test and schedules its end 30 s later as message 10 of popupHandler,
     * which reads the score, stops the test and asks the activity to show the tip.
     */
    public void startNSTest() {
        Log.i("webSocket", "开启了网络监测");
        LinkMikeManager.getInstance().startNSTest();
        // Drops an end that is still pending, so a restarted test gets a full 30 s and produces
        // one result.
        popupHandler.removeMessages(10);
        popupHandler.sendEmptyMessageDelayed(10, 30 * 1000);
        // Cleared while the test runs and set again by stopNSTest.
        nsTestFinished = false;
    }


    /**
     * Stops the test and marks it finished; called from message 10 after the score has been read.
     */
    public void stopNSTest() {
        Log.i("webSocket", "关闭了网络监测");
        LinkMikeManager.getInstance().stopNSTest();
        nsTestFinished = true;
    }


    /**
     * Cancels a pending automatic close (message 11) before the activity decides on the tip dialog
     * with the stored score.
     */
    public void popupInternetTipDialog() {
        popupHandler.removeMessages(11);
        ((RoomChatActivity) activity).willPopupInternetTipDialog(internetScore);
    }


    /**
     * Closes the internet tip after 30 s by message 11, which calls willCloseInternetTipDialog(1).
     */
    public void scheduleInternetTipClose() {
        popupHandler.sendEmptyMessageDelayed(11, 30 * 1000);
    }


    /**
     * Main-looper handler for the room popups: 8 shows the follow dialog, 9 dismisses it, 10 ends
     * the network test and 11 closes the internet tip.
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

                // The score is stored before stopNSTest runs, and later tip decisions use this
                // stored value.
                internetScore = LinkMikeManager.getInstance().getNSTestScore();
                Log.i("webSocket", "网络阀值 mInternetScore = " + internetScore);
                stopNSTest();
                popupInternetTipDialog();

            } else if (msg.what == 11) {
                ((RoomChatActivity) activity).willCloseInternetTipDialog(1);
            }
        }
    };


    /**
     * Lesson mode shows the bottom bar and countdown and hides the gift list and gift panel. Other
     * rooms do the reverse. roomMicLayout changes only in lesson mode.
     */
    private void updateLessonLayout() {
        if (((RoomChatActivity) activity).isLesson()) {
            // Starts message 7 at once, the lesson countdown of LinkMicHandler, which ends by
            // calling startPush on the activity.
            handler.sendEmptyMessage(7);
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
            countdownPanel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(countdownPanel, View.VISIBLE);
            giftListView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(giftListView, View.GONE);
            giftPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(giftPanel, View.GONE);
            roomMicLayout.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(roomMicLayout, View.INVISIBLE);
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
     * Announces the link to the room and, for the linking user or the room owner, shows the link
     * clock and starts the per-second counter of message 6.
     */
    public void startLink(String mLinkUserId) {
        String iconId = PrefsUtil.var("iconId");
        String path = "anonymous";
        if (!TextUtils.isEmpty(iconId)) {
            path = iconId;
        }
        // Sent with the own id, name and icon; a missing iconId is sent as the icon for
        // "anonymous", as in buildBaseJson.
        sendMicro("开始连麦", PrefsUtil.getUserId(), PrefsUtil.getUserName(), UrlBuilder.getQiniuUserIcon_L(path));
        KLog.d("living666", "startLink -----  mMicUserId ----- " + mLinkUserId + " ----- UserId ----- " + PrefsUtil.getUserId());
        // Other viewers only get the room message; the timer runs for the two sides of the link.
        if (TextUtils.equals(mLinkUserId, PrefsUtil.getUserId()) || TextUtils.equals(PrefsUtil.liveOwnerId, PrefsUtil.getUserId())) {
            if (linkTimeLayout != null) {
                linkTimeLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(linkTimeLayout, View.VISIBLE);
            }
            if (bottomOverlay != null) {
                bottomOverlay.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomOverlay, View.VISIBLE);
            }

            // startLink can be reached before initView has created the handler.
            if (handler == null) {
                handler = new LinkMicHandler((RoomChatActivity) activity);
            }
            // Starts the chain of message 6, which reposts itself each second until endLink
            // removes it.
            handler.sendEmptyMessage(6);
        }
    }



    /**
     * Tells the server the link ended, with the logId received through SEND_LOG_ID; all three
     * answers are ignored.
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
     * Handler for the red-packet result countdown; message 1 reposts itself until pendingCount
     * reaches zero.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pendingCount--;
                // With pendingCount 3 from startPendingCountdown, the counts seen are 2, 1 and 0
                // at one, two and three seconds, so the panels change after three seconds.
                if (pendingCount > 0) {
                    Message msgTick = countdownHandler.obtainMessage(1);
                    countdownHandler.sendMessageDelayed(msgTick, 1000);
                } else {
                    // Hides only the first visible one of the four result panels, in this order,
                    // and then shows the host's empty-packet panel.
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
        // Adds the activity's couponTime and the 30-second trial: minute is passed as linkSeconds,
        // seconds as hostTime and discountTime as userType of updateClockDisplay. Nothing is drawn
        // before timeText exists.
        if (timeText != null) {
            updateClockDisplay(minute, ((RoomChatActivity) activity).couponTime, 30, seconds, discountTime);
        }
    }


    private boolean isLinkEnding = false;

    private String roomPerson;

    private String staffName;

    private String staffIcon;

    private TextView connectHint;

    private TextView clockTitle;


    /**
     * Picks the link clock's title, text and icon from the elapsed link seconds. setLinkTime
     * passes freeTime as the coupon seconds and couponTime as the 30-second trial, so the phases
     * run trial, then coupon time, then paid time or, for "host", the free seconds left.
     */
    private void updateClockDisplay(int linkSeconds, int freeTime, int couponTime, int hostTime, String userType) {
        // Trial phase, counted down: with linkSeconds 12 and couponTime 30 the clock shows "18s".
        if (linkSeconds <= couponTime) {
            // The coupon lookup is started once, during the trial, so hasUsingCoupon and
            // usingCoupon are known when the trial ends.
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
                // Fires when exactly 120 coupon seconds remain: with freeTime 600 that is
                // linkSeconds 510, since 600 - 510 + 30 = 120.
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
                // Paid time after trial and coupon: linkSeconds 700 with freeTime 600 shows 70
                // seconds.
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
                // No coupon: the paid clock counts from the end of the trial, and the same value
                // drives the free-link milestones.
                this.clockTitle.setText("连麦计时：");
                this.timeText.setText(AudioPlayer.getTime((linkSeconds - couponTime) * 1000));
                this.clockIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_live_clock_endtime));
                this.connectHint.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
                handleLinkTimeMilestone((linkSeconds - couponTime));
            }
        }
    }


    /**
     * Shows the free-time strip only in free rooms and starts its once-a-second countdown; in
     * other rooms the strip is hidden and no tick is posted.
     */
    private void refreshFreeLayout() {
        if (this.canLinkFree == false) {
            this.freeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.freeLayout, View.GONE);
            return;
        }
        this.freeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this.freeLayout, View.VISIBLE);
        this.updateFreeTimeText();
        // 832 is MSG_TICK, which lowers countdownSeconds and reposts itself each second.
        this.handler.sendEmptyMessageDelayed(832, 1000L);
    }


    private void updateFreeTimeText() {
        // Rounds up to whole minutes: 61 s gives 2 and "2分钟", while 60 s gives 1 and zero or
        // negative values give 0 or less, all shown as under one minute.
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
        // elapsedSeconds is linkSeconds minus the 30-second trial as passed by updateClockDisplay;
        // each milestone is matched exactly, so it fires on one tick only.
        if (this.canLinkFree == false) {
            return;
        }
        if (elapsedSeconds == 360) {
            if (this.following == false) {
                this.toggleFollow(true, "您与当前主播连麦时间超过 6 分钟，为您自动关注该主播。");
            }
        } else if (elapsedSeconds == 480) {
            // The two-minute warning is skipped when less than two minutes of the room's free time
            // remain.
            if (this.countdownSeconds < 120) {
                return;
            }
            ToastUtil.show(this.activity, "您的免费连麦时长仅剩 2 分钟，请加快咨询进度，10 分钟将自动下麦。");
        } else if (elapsedSeconds == 600) {
            // Only the user on the mic hangs up at 10 minutes; the host's clock reaches the same
            // branch only if the host is the current mic user.
            if (TextUtils.equals(this.currentMicUserId, PrefsUtil.getUserId())) {
                ((RoomChatActivity) activity).realHangup();
            }
        }
    }


    /**
     * 查询余额，余额只够2分钟时提示用户
     */
    private void checkUserBalance() {
        // Asks the server whether the balance can carry the link on; is_ok 0 shows the two-minute
        // balance notice. Other answers are only logged.
        ApiClient.getInstance().hasMoney(PrefsUtil.getUserId(), PrefsUtil.moneyType, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (response.optInt("is_ok") == 0) {
                    showFiveMinNotice("您的余额还可以支持2分钟的咨询，余额不足时连麦会自动挂断");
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
     * Stops the link second counter and hides the link clock; the end dialog is skipped when the
     * activity already shows one, and in that case linkSeconds is kept for the next call.
     */
    public void endLink(final String iconUrl) {
        if (this.handler != null) {
            this.handler.removeMessages(6);
        }
        if (((RoomChatActivity) activity).isEndLinkDialogShow()) {
            return;
        }
        if (this.linkTimeLayout != null) {
            this.linkTimeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.linkTimeLayout, View.GONE);
            this.connectHint.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.connectHint, View.GONE);
        }
        if (this.bottomOverlay != null) {
            this.bottomOverlay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.bottomOverlay, View.GONE);
        }
        ((RoomChatActivity) activity).willCloseInternetTipDialog(2);
        // The 30 passed here is the trial length that showLinkEndDialog subtracts.
        showLinkEndDialog(this.linkSeconds, 30, ((RoomChatActivity) activity).couponTime, ((RoomChatActivity) activity).hasUsingCoupon);
    }


    /**
     * 显示连麦结束的弹窗
     */
    private void showLinkEndDialog(int linkTime, int freeTime, int couponTime, boolean isUsedCoupon) {
        // Called once per link end; it sets the end text by free room, coupon, free seconds or
        // paid time, freezes an active coupon and clears link state.
        this.isLinkEnding = false;
        if (linkTime < freeTime) {
            if (this.activity != null) {
                ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询,在试麦期间不扣费用");
            }
        } else {
            // Time past the trial: a 95-second link with freeTime 30 gives usingTime 65; the clamp
            // only matters if linkTime and freeTime disagree.
            int usingTime = linkTime - freeTime;
            KLog.d("linkTime", linkSeconds + "end:FREE_TIME" + freeTime + "couponTime" + couponTime + "usingTime" + usingTime);
            if (usingTime < 0) {
                usingTime = 0;
            }
            if (this.activity != null) {
                if (this.canLinkFree) {
                    // Each free link end uses up one chance, and the text shows the count after
                    // the decrement.
                    freeLinkCount--;
                    ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询了" + AudioPlayer.getTimeStr(usingTime) + ",本次连麦免费。您还剩余" + freeLinkCount + "次免费连麦机会，快去看看其他主播。");
                } else if (isUsedCoupon) {
                    ((RoomChatActivity) this.activity).showLinkEnd("您向主播连麦咨询了"
                            + AudioPlayer.getTimeStr(usingTime)
                            + ",其中咨询券优惠时长"
                            + AudioPlayer.getTimeStr(((RoomChatActivity) this.activity).couponTime > usingTime ? usingTime : ((RoomChatActivity) this.activity).couponTime)
                            + "，相关信息可在【我】页面查看");
                } else {
                    // Paid text: usingTime 90 with pricePerMinute 50 gives 90 * 50 / 100.0 = 45.00
                    // in the cost part, and the time part adds the coupon seconds to usingTime.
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
            // Runs for every link at or past freeTime once the coupon lookup has answered, coupon
            // or not.
            if (((RoomChatActivity) this.activity).usingCoupon != null) {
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
        }

        // The coupon belongs to one link; clearing it makes the next trial run the lookup in
        // updateClockDisplay again.
        if (((RoomChatActivity) this.activity).usingCoupon != null) {
            ((RoomChatActivity) this.activity).usingCoupon = null;
        }
        // Reset last, after the dialog text and the coupon freeze have used the old value.
        linkSeconds = 0;
    }


    /**
     * 保存房间数据，以便重建后恢复
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the four header strings; the other room state is rebuilt by initView.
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
            // Any missing value leaves the header as initView drew it.
            if (TextUtils.isEmpty(this.ticket) || TextUtils.isEmpty(this.roomPerson) || TextUtils.isEmpty(this.staffName) || TextUtils.isEmpty(this.staffIcon)) {
                return;
            }
            updateRoomData(this.ticket, this.roomPerson, this.staffName, this.staffIcon);
        }
    }


    /**
     * Adapter of the horizontal member strip; fed roomUsers by addRoomUser, removeRoomUser and
     * setUserIconAdapterData.
     */
    private EnterRoomUserAdapter userIconAdapter;

    private ImageView hostIcon;

    private ImageView topIconTwo;

    private LinearLayout inviteLayout;

    private LinearLayout settingsLayout;

    private LinearLayout shareLayout;

    private LinearLayout giftLayout;

    private TextView balanceView;

    private RelativeLayout chatLayout;

    private RelativeLayout giftInfoPanel;

    private RelativeLayout sendStarLayout;

    private RelativeLayout countdownLayout;

    private RelativeLayout answerLayout;

    private RelativeLayout scrollContainer;

    private RelativeLayout welcomeLayout;

    private ImageView backButton;

    private ImageView clickIconTwo;

    private ImageView giftGifView;

    private ImageView micButton;

    private TextView enterNoticeView;

    private TextView sendRedPacketButton;

    private TextView countText;

    private TextView scoreText;

    private TextView cardSubtitle;

    private TextView cardCount;

    private TextView tabZiwei;

    private TextView cardTitle;

    private TextView giftNameText;

    private TextView countdownNumber;

    private TextView welcomeText;

    private TextView rulesText;

    private TextView recommendTitle;

    public RelativeLayout reportLayout;

    private ImageView connectButton;

    private ImageView welcomeIcon;

    private ImageView recommendIcon;

    private RelativeLayout closeMikeLayout;

    private ListView messageList;

    private ChatMessageAdapter chatAdapter;

    private ImageView micAvatarView;

    /**
     * Set when a REMOVE_ID message names this user; sendTextMessage then refuses every send for
     * the rest of the fragment's life.
     */
    public boolean chatBanned;

    private BitmapUtils imageLoader;

    /**
     * Bubble style for own likes, picked at random from 0 to 3 in initView and kept for the room.
     */
    private int loveType = 0;

    /**
     * Mic state of the room: 0 when the host has closed linking, 1 when it is open and free, 2
     * while someone is on the mic; mirrored into the activity's micPermission.
     */
    private int micState = 1;

    /**
     * Despite its name it holds whole seconds since the epoch, taken in initView, and is the base
     * of the viewer's red-packet countdown.
     */
    private long startTimeMillis;

    /**
     * Length in seconds of the red-packet countdown; set to 10 in initView and copied into
     * lastRedPacketNum when a packet is announced or sent.
     */
    private int redPacketCountdownSeconds;

    private ExecutorService executor;

    private ExecutorService netExecutor;

    /**
     * The last 100 chat rows shown in messageList, kept by showChatMessage; setOwnerClick marks
     * rows in it and onClick hands it to the question screen.
     */
    public LinkedList<ChatRoomMessage> chatMessages;


    /**
     * 消息接收广播
     */
    private class RoomMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            TextMessage message = intent.getParcelableExtra("message");
            com.socks.library.KLog.d("RoomMessageBroadcast", "receive message: ----- " + message.getContent());
            // The extra must hold a TextMessage; its extra JSON decides the routing in
            // handleTextMessage.
            handleTextMessage(message);
        }
    }


    /**
     * Binds the views, builds the adapters, joins the room unless it no longer exists, registers
     * the two receivers and starts the room timers. The order matters: lists and adapters exist
     * before the receivers can deliver a message into them.
     */
    @Override
    protected void initView(View rootView) {
        // 初始化界面控件
        if (handler == null) {
            // May already exist when startLink ran before the view was created.
            handler = new LinkMicHandler((RoomChatActivity) activity);
        }
        /**
         * 房间页面
         */
        recommendIcon = (ImageView) rootView.findViewById(R.id.image_advert);
        recommendTitle = (TextView) rootView.findViewById(R.id.tv_advert);
        freeLayout = (LinearLayout) rootView.findViewById(R.id.lin_free_time);
        freeTimeText = (TextView) rootView.findViewById(R.id.tv_free_time);

        closeMikeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_close_mike);
        micAvatarView = (ImageView) rootView.findViewById(R.id.iv_userImage);

        connectButton = (ImageView) rootView.findViewById(R.id.couponTip);
        messageList = (ListView) rootView.findViewById(R.id.lv_chat_room);
        backButton = (ImageView) rootView.findViewById(R.id.iv_room_chat);
        clickIconTwo = (ImageView) rootView.findViewById(R.id.iv_room_share);
        clickIconFour = (ImageView) rootView.findViewById(R.id.iv_room_gift);
        giftButton = (ImageView) rootView.findViewById(R.id.iv_room_close);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_tab);
        connectPanel = (LinearLayout) rootView.findViewById(R.id.rl_room_info);
        giftPanel = (RelativeLayout) rootView.findViewById(R.id.rl_room_info_2);
        followText = (TextView) rootView.findViewById(R.id.tv_room_focus);
        followLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_focus);
        headerName = (TextView) rootView.findViewById(R.id.tv_room_owner_name);
        headerLevel = (TextView) rootView.findViewById(R.id.tv_room_person);
        headerAvatar = (ImageView) rootView.findViewById(R.id.iv_room_owner_icon);
        followText = (TextView) rootView.findViewById(R.id.tv_room_focus);
        micButton = (ImageView) rootView.findViewById(R.id.iv_room_report);
        chatLayout = (RelativeLayout) rootView.findViewById(R.id.ll_root_chat);
        chatHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_room_gift);
        dotsContainer = (LinearLayout) rootView.findViewById(R.id.ll_home_postion);
        closeRedPacketIcon = (ImageView) rootView.findViewById(R.id.iv_room_gift_charge);
        sendButton = (Button) rootView.findViewById(R.id.bt_room_gift);
        headerStars = (TextView) rootView.findViewById(R.id.tv_room_gift_num);
        danmuLayout = (RelativeLayout) rootView.findViewById(R.id.rl_click_love);
        loveBubble = (BubbleLayout) rootView.findViewById(R.id.bubble_layout);
        giftNameText = (TextView) rootView.findViewById(R.id.tv_room_gift_info);
        giftInfoPanel = (RelativeLayout) rootView.findViewById(R.id.rl_room_gift_info);
        countdownLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_time);
        countdownText = (TextView) rootView.findViewById(R.id.tv_room_time);
        answerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_answer);
        giftUserText = (TextView) rootView.findViewById(R.id.tv_room_username);
        giftCountText = (StrokeTextView) rootView.findViewById(R.id.stv_room_gift_num);
        giftIconView = (ImageView) rootView.findViewById(R.id.iv_room_gifticon);
        diceIcon = (ImageView) rootView.findViewById(R.id.iv_room_usericon);
        tipsPanel = (LinearLayout) rootView.findViewById(R.id.ll_share_circle);
        gamePanel = (LinearLayout) rootView.findViewById(R.id.ll_share_weixin);
        inviteLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_qq);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_weibo);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_qzone);
        giftLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_douban);
        reportLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_report);
        messageInput = (EditText) rootView.findViewById(R.id.et_room_report);
        tipsText = (TextView) rootView.findViewById(R.id.tv_room_report_cancle);
        announcementView = (TextView) rootView.findViewById(R.id.tv_room_report_ok);
        alphaImage = (ImageView) rootView.findViewById(R.id.iv_room_close_notice);
        newMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_new_msg);
        topIconTwo = (ImageView) rootView.findViewById(R.id.iv_room_owner_tips);
        // Built with the static roomId, so getInstance must have run before the view is created.
        chatAdapter = new ChatMessageAdapter(activity, roomId);
        giftListView = (HorizontalListView) rootView.findViewById(R.id.lv_enter_room_user);
        hostIcon = (ImageView) rootView.findViewById(R.id.iv_room_question);
        closeChatIcon = (ImageView) rootView.findViewById(R.id.iv_room_funs);
        /*连麦页面*/
        micLayout = (RelativeLayout) rootView.findViewById(R.id.ll_room_connect);
        micIcon = (ImageView) rootView.findViewById(R.id.iv_room_start_connect);
        welcomeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_super);
        roomMicLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_mic);
        welcomeText = (TextView) rootView.findViewById(R.id.tv_room_super_name);
        welcomeIcon = (ImageView) rootView.findViewById(R.id.iv_room_super_icon);
        micText = (TextView) rootView.findViewById(R.id.tv_room_mic_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_room_link_time);
        linkTimeLayout = (ConstraintLayout) rootView.findViewById(R.id.ll_room_link_time);
        clockIcon = (ImageView) rootView.findViewById(R.id.iv_live_clock_hourglass);
        connectHint = (TextView) rootView.findViewById(R.id.tv_coupon_name);
        clockTitle = (TextView) rootView.findViewById(R.id.tv_room_link_text);

        /**
         * 学堂页面
         */
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_lesson);
        countdownPanel = (LinearLayout) rootView.findViewById(R.id.ll_lesson_countdown);
        durationText = (TextView) rootView.findViewById(R.id.tv_lesson_time);
        countdownNumber = (TextView) rootView.findViewById(R.id.tv_lesson_countdown);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_lesson_value);

        // The three system notice rows live partly in the list header: only the first comes from
        // the root view.
        View header = LayoutInflater.from(activity).inflate(R.layout.room_fragment_chat_header, null);

        firstMessageText = (TextView) rootView.findViewById(R.id.tv_system_text_1);
        secondMessageText = (TextView) header.findViewById(R.id.tv_system_text_2);
        thirdMessageText = (TextView) header.findViewById(R.id.tv_system_text_3);
        leaveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_money_tip);
        scoreText = (TextView) rootView.findViewById(R.id.tv_chat_star);
        refundText = (TextView) rootView.findViewById(R.id.tv_chat_money);
        tabChart = (TextView) rootView.findViewById(R.id.tv_chat_sure);
        grabLayout = (LinearLayout) rootView.findViewById(R.id.ll_send_count_down);
        countdownTimer = (Tasktimer) rootView.findViewById(R.id.tt_live_count_down);
        grabTextView = (TextView) rootView.findViewById(R.id.tv_live_grab);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat_get_single);
        tabEightIcon = (ImageView) rootView.findViewById(R.id.iv_chat_single_close);
        resultIcon = (ImageView) rootView.findViewById(R.id.iv_chat_single);
        resultText = (TextView) rootView.findViewById(R.id.tv_chat_single);
        tabZiwei = (TextView) rootView.findViewById(R.id.tv_chat_single_use);
        bonusLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat_double);
        tabDiceIcon = (ImageView) rootView.findViewById(R.id.iv_chat_double_close);
        bonusText = (TextView) rootView.findViewById(R.id.tv_double_minute_star);
        cardTitle = (TextView) rootView.findViewById(R.id.tv_live_double_mic);
        cardSubtitle = (TextView) rootView.findViewById(R.id.tv_live_double_star);
        normalStatusLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat_red_over);
        cardCount = (TextView) rootView.findViewById(R.id.tv_chat_red_over_sure);
        sendStarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_send_red);
        redPacketIcon = (ImageView) rootView.findViewById(R.id.iv_chat_send_close);
        redPacketInput = (EditText) rootView.findViewById(R.id.et_live_send_star);
        redPacketHint = (LinearLayout) rootView.findViewById(R.id.ll_live_spend);
        costText = (TextView) rootView.findViewById(R.id.tv_live_spend);
        sendRedPacketButton = (TextView) rootView.findViewById(R.id.tv_chat_send_now);
        countText = (TextView) rootView.findViewById(R.id.tv_red_number);
        anchorStatusLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat_no_red);
        rulesText = (TextView) rootView.findViewById(R.id.tv_chat_no_red_sure);
        enterNoticeView = (TextView) rootView.findViewById(R.id.tv_live_enter_anim);
        giftGifView = (ImageView) rootView.findViewById(R.id.iv_live_gift_gif);
        scrollLayout = (RelativeLayout) rootView.findViewById(R.id.rl_all_notice);
        scrollContainer = (RelativeLayout) rootView.findViewById(R.id.rl_all_horn);
        scrollText = (TextView) rootView.findViewById(R.id.tv_all_notice_content);
        linkUserLayout = (RelativeLayout) rootView.findViewById(R.id.rl_link_mike_order);
        advertLayout = (LinearLayout) rootView.findViewById(R.id.linear_advert);
        tabGiftIcon = (ImageView) rootView.findViewById(R.id.iv_close_advert);

        userIconAdapter = new EnterRoomUserAdapter(activity);
        // Added before setAdapter, which is the order ListView needs on older platform versions
        // for a header to show.
        messageList.addHeaderView(header);
        giftListView.setAdapter(userIconAdapter);
        messageList.setAdapter(chatAdapter);
        //为礼物展示view设置布局
        giftPagerAdapter = new ViewPagerAdapter();
        giftPager = (ViewPager) rootView.findViewById(R.id.vp_room_gift);

        // Glide target that sets the loaded image as the gift pager's background instead of
        // putting it into an ImageView.
        SimpleTarget<Drawable> customTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                giftPager.setBackground(resource);
            }
        };

        ImageLoader.showRoundImageNoStroke(micAvatarView, staffIcon);
        closeMikeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(closeMikeLayout, View.GONE);
        // The gift list background is loaded from a drawable resource through the image helper and
        // lands in the target above.
        ImageLoader.showGaosImage(null, R.drawable.room_gift_list_bg, customTarget);

        //设置广告模块
        loadRecommend();

        giftPager.setAdapter(giftPagerAdapter);
        giftPageViews = new ArrayList<>();
        // The pager starts with an empty page list; showGiftPages fills and resets it when the
        // gift list arrives.
        giftPagerAdapter.setData(giftPageViews);
        giftPager.setCurrentItem(0);
        balanceView = (TextView) rootView.findViewById(R.id.tv_room_diamond);
        roomUsers = new ArrayList<>();
        chatMessages = new LinkedList<>();
        executor = Executors.newSingleThreadExecutor();
        netExecutor = Executors.newSingleThreadExecutor();
        //判断直播间是否存在
        if (((RoomChatActivity) activity).roomStatus == -1) {
            ((RoomChatActivity) activity).setRoomState(followState);
        } else {
            //加入聊天室
            joinChatRoom();

            // The owner is the one whose id equals PrefsUtil.currentUserId, which getInstance
            // overwrites with staffId when that is set; the owner gets no follow button.
            if (TextUtils.equals(PrefsUtil.currentUserId, PrefsUtil.getUserId())) {
                isHost = true;
                followLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(followLayout, View.GONE);
            } else {
                isHost = false;
            }
            imageLoader = ItemDbHelper.getBitmapUtils(activity, R.drawable.empty_photo);
            // Draws the header from the values getInstance stored.
            updateRoomData(ticket, roomPerson, staffName, staffIcon);
            loveType = new Random().nextInt(4);
            // Creates the exit, follow and tip popups; before this runs exitDialog and
            // connectDialog are null.
            showLeaveDialog();
        }

        // The field named networkReceiver holds the chart receiver; both receivers are
        // unregistered in onDestroy.
        networkReceiver = new AstroItemReceiver();
        IntentFilter filter = new IntentFilter("send_chart");
        // Priority only orders ordered broadcasts among receivers of the same action.
        filter.setPriority(10);
        messageReceiver = new RoomMessageReceiver();
        IntentFilter messageFilter = new IntentFilter("www.valrato.com.roommessage");
        messageFilter.setPriority(10);
        // Both actions are sent by this app only; RECEIVER_NOT_EXPORTED (from TIRAMISU on) keeps
        // other apps' broadcasts of them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(networkReceiver, filter);
            activity.registerReceiver(messageReceiver, messageFilter);
        }
        // Flag stored in the shared prefs for other screens to read.
        PrefsUtil.setBoolean("isCaller", true);
        // Starts the per-second room time of message 5, whose total is sent when a viewer leaves.
        handler.sendEmptyMessage(5);
        // The owner's mic button reflects whether linking was opened for this room; micState 1 or
        // 0 is copied to the activity.
        if (TextUtils.equals(PrefsUtil.currentUserId, PrefsUtil.getUserId())) {
            micIcon.setImageResource(R.drawable.btn_qiangmai_off);
            if (((RoomChatActivity) activity).linkMike == 1) {
                micIcon.setVisibility(View.VISIBLE);
                micLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(micLayout, View.VISIBLE);
                micState = 1;
            } else {
                micIcon.setVisibility(View.GONE);
                micLayout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(micLayout, View.INVISIBLE);
                micState = 0;
            }
            ((RoomChatActivity) activity).micPermission = micState;//设置连麦权限
            if (((RoomChatActivity) activity).provideService == 1) {
                closeChatIcon.setVisibility(View.GONE);
            } else {
                closeChatIcon.setVisibility(View.GONE);
            }
        } else {
            micIcon.setImageResource(R.drawable.btn_qiangmai);
        }

        //如果有会话券则显示
        if (PrefsUtil.getBoolean("key_user_have_coupon")) {
            // The coupon tip is shown only to a user with a coupon who is not entering for the
            // first time.
            if (!PrefsUtil.getBoolean("key_first_enter_live_room")) {
                connectButton.setVisibility(View.VISIBLE);
            }
        }

        // Requests the gift list; the pages are built when the server answers.
        initChatPanel();
        redPacketCountdownSeconds = 10;
        // Taken after the countdown length is set, so the viewer's countdown is measured from
        // here.
        startTimeMillis = System.currentTimeMillis() / 1000;

        if (isHost) {
            // The host gets the send-packet button only when the intent carries can_hb 1;
            // otherwise the packet area is hidden.
            if (activity.getIntent().getIntExtra("can_hb", 0) == 1) {
                showRedPacketButton();
            } else {
                grabLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(grabLayout, View.GONE);
                grabTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(grabTextView, View.GONE);
            }
        } else {
            // Viewers start the packet countdown from the live start time passed to getInstance.
            updateRedPacketCountdown(liveStartTime);
        }
        //请求用户的等级值
        ApiClient.getInstance().getFansStatus(PrefsUtil.currentUserId, new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                com.socks.library.KLog.d("getFansStatus", "success ----- " + object.toString());
                // Kept for the point and lvUrl fields of messages sent after this answer.
                userPoint = object.optInt("point", 0);//点数
                userLvUrl = object.optString("lv_url");//用户等级值
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
        // Fills the system notice rows from the activity's notice JSON.
        refreshChatInfo();
        // Starts the free-time strip for free rooms; this uses handler, created at the top of this
        // method.
        refreshFreeLayout();
    }


    /**
     * Holds the mic user's icon URL, since showConnectUser receives userIcon in this position;
     * handUpMic gets it back from the avatar tap.
     */
    private String micSessionId;

    /**
     * Holds the mic user's name, as passed by CONNECT_MIC through showConnectUser.
     */
    private String micUserId;

    /**
     * Seconds the next packet countdown runs; a negative value skips the countdown and shows the
     * grab button at once.
     */
    private int lastRedPacketNum;


    /**
     * The host's clickable send-packet button, shown in place of the countdown and the grab text.
     */
    private void showRedPacketButton() {
        grabLayout.setClickable(true);
        grabLayout.setVisibility(View.VISIBLE);
        grabLayout.setBackgroundResource(R.drawable.live_send_red_packet);
        countdownTimer.setVisibility(View.GONE);
        grabTextView.setVisibility(View.GONE);
    }


    /**
     * Zero means no start time, so nothing is shown. Otherwise, with a countdown of 10 and a live
     * start 4 s before startTimeMillis, the countdown runs 6 s; 15 s before gives -5 and the grab
     * button appears at once.
     */
    private void updateRedPacketCountdown(long timerEndTime){
        if(timerEndTime == 0){
            grabLayout.setVisibility(View.GONE);
            grabTextView.setVisibility(View.GONE);
        }else{
            // The countdown length is redPacketCountdownSeconds plus timerEndTime minus startTimeMillis,
            // cast to int. If the result is negative, the countdown is skipped and the grab button
            // is shown at once.
            lastRedPacketNum = (int) ((redPacketCountdownSeconds + timerEndTime - startTimeMillis));
            startRedPacketCountdown();
        }

    }


    /**
     * Flies a "entered the room" banner across the screen; levels 8 to 10 and above 10 get
     * different backgrounds, and lower levels keep the view as it was.
     */
    private void showUserEnterNotice(final int id, final String nickname) {
        if (id >= 8 && id <= 10) {
            enterNoticeView.setVisibility(View.VISIBLE);
            enterNoticeView.setBackgroundResource(R.drawable.live_enter_anim_bg);
            enterNoticeView.setText(Html.fromHtml("<font color=\"#3dd1e0\">" + nickname + "</font> 进入直播间"));
        } else if (id > 10) {
            enterNoticeView.setVisibility(View.VISIBLE);
            enterNoticeView.setBackgroundResource(R.drawable.live_cece_fly_in_blue);
            enterNoticeView.setText(Html.fromHtml("<font color=\"#3dd1e0\">" + nickname + "</font> 进入直播间"));
        }
        // Slides in from the right edge to 0 over 3 s; animator1 holds the view at 0 for 1 s.
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(enterNoticeView, "translationX", activity.getResources().getDisplayMetrics().widthPixels, 0);
        animator0.setDuration(3000);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(enterNoticeView, "translationX", 0);
        animator1.setDuration(1000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(enterNoticeView, "translationX", 0, -activity.getResources().getDisplayMetrics().widthPixels);
        animator2.setDuration(3000);
        AnimatorSet set = new AnimatorSet();
        // The slide-out starts only after both animator0 and animator1 have ended, so it begins
        // about 3 s in and ends about 6 s in.
        set.play(animator2).after(animator1).after(animator0);
        set.start();
    }


    /**
     * Runs the packet countdown when lastRedPacketNum is 0 or more; on completion, or straight
     * away when negative, the grab text becomes the clickable control.
     */
    private void startRedPacketCountdown() {
        if (lastRedPacketNum >= 0) {
            grabLayout.setClickable(false);
            grabLayout.setVisibility(View.VISIBLE);
            countdownTimer.setVisibility(View.VISIBLE);
            grabTextView.setVisibility(View.GONE);
            grabLayout.setBackgroundResource(R.drawable.live_red_count_down);
            countdownTimer.initTime(lastRedPacketNum);
            countdownTimer.start();
            countdownTimer.setOnTimeCompleteListener(new Tasktimer.TimeCompleteListener() {
                @Override
                public void onTimeComplete() {
                    grabLayout.setVisibility(View.GONE);
                    grabTextView.setClickable(true);
                    grabTextView.setVisibility(View.VISIBLE);


                    // A small shake: 5 pixels to the left over 100 ms, repeated 3 times and
                    // reversing each time, to draw the eye to the grab text.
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
        // Case 1 marks the current mic user, case 2 clears every mark; any other value, such as 0,
        // only pushes the list again.
        switch (operation) {
            case 1:
                for (RoomUser user : roomUsers) {
                    // With no current mic user the existing marks are left as they are.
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
        if (userIconAdapter != null) {
            userIconAdapter.setData(roomUsers);
        }

    }


    /**
     * 展示连麦用户
     */
    private void showConnectUser(String currentMicUserId, String micUserId, String micSessionId) {
        // Records who is on the mic, switches micState to 2 and posts the new state on EventBus.
        // The parameters are, in order, the mic user's id, name and icon URL.
        micLayout.setVisibility(View.VISIBLE);
        this.currentMicUserId = currentMicUserId;
        this.micUserId = micUserId;
        this.micSessionId = micSessionId;
        micState = 2;
        ((RoomChatActivity) activity).micPermission = micState;
        EventBusHelper.eventBusPost(new LinkMikeStateBean(micState));
        ImageLoader.showRoundImageNoStroke(micAvatarView, micSessionId);
        setUserIconAdapterData(1);
        // The network test runs only on the device of the user on the mic, and only for the one
        // link type.
        if (this.currentMicUserId.equals(UserInfoUtil.getUserId()) && ((RoomChatActivity) activity).liveLinkType == LiveServiceType.QINGLIUDINGDIAN) {
            startNSTest();
        }
    }


    private boolean isLessonRoom() {
        return ((RoomChatActivity) activity).isLesson();
    }


    /**
     * Back to an open mic with no one on it: marks are cleared, ids emptied and state 1 posted on
     * EventBus.
     */
    private void resetMicState() {
        if (micLayout != null) {
            micLayout.setVisibility(View.VISIBLE);
        }
        setUserIconAdapterData(2);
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
        // The disconnect message goes first, then the state is reset, the end dialog is shown and
        // afterEndLink stops the heartbeat and tells the server.
        if (needCallApi) {
            sendDisMicro("断开连麦");
        }

        resetMicState();
        endLink(bothUserId);
        afterEndLink();
    }



    private void sendOwnerExit(String text) {

        //owner_exit 主持退出通知

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("owner_exit");

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }



    /**
     * 点赞
     * @param text
     * @param loveNum
     */
    private void sendLove(String text, String loveNum, String isFirst) {

        //send_love 点赞

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("send_love");

            // isFirst is "1" on the user's first tap in the room; receivers add the "lit up"
            // system row only for that one.
            jsonObject.put("loveNum", loveNum);
            jsonObject.put("isFirst", isFirst);

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    /**
     * 分享
     * @param text
     */
    private void sendUserShare(String text) {
        //user_share 用户点击分享按钮
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("user_share");
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }




    /**
     * 刷新相关的直播链接
     * @param text
     */
    private void sendRefreshLiveLink(String text) {

        //refresh_live_link_order

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("refresh_live_link_order");
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    /**
     * Writes up to three system notices into the three notice rows. A missing name or content
     * throws, which ends the loop with the earlier rows already written.
     */
    private void setMessageTexts(JSONArray filterContentList) {

        try {
            for (int i = 0; i < filterContentList.length(); i++) {

                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject = filterContentList.getJSONObject(i);
                String nikeName = jsonObject.getString("name");
                String msg = jsonObject.getString("content");

                // The host and the viewers see the notices in different rows: for viewers the
                // first notice goes to the second row and the third notice to the top row. Entries
                // past the third are ignored.
                if (isHost) {
                    if (i == 0) {
                        firstMessageText.setText(msg);
                    } else if (i == 1) {
                        secondMessageText.setText(msg);
                    } else if (i == 2) {
                        thirdMessageText.setText(msg);
                    }
                } else {
                    if (i == 0) {
                        secondMessageText.setText(msg);
                    } else if (i == 1) {
                        thirdMessageText.setText(msg);
                    } else if (i == 2) {
                        firstMessageText.setText(msg);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * 赠送礼物动画 gift_time
     * @param text
     * @param giftTime
     * @param giftName
     * @param giftIcon
     */
    private void sendGift(int giftTime, String giftName, String giftIcon, String text) {

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            // giftTime is in seconds; receivers read it in showGiftTime to run the countdown and
            // block the screen for that long.
            JSONObject jsonObject = buildBaseJson("gift_time");
            jsonObject.put("giftTime", giftTime);
            jsonObject.put("giftName", giftName);
            jsonObject.put("giftIcon", giftIcon);
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    private void sendOwnerClose(String text) {
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            // The close is reported to the owner-data API, with sendOwnerData's share icon and
            // flash, before the room message goes out.
            JSONObject jsonObject = buildBaseJson(ownerCloseAction);
            sendOwnerData(ownerCloseAction, jsonObject.toString());
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    private void sendEnterRoom(String text) {
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            // Sent after a successful join; receivers, this client included, add the sender to the
            // member strip and a system row.
            JSONObject jsonObject = buildBaseJson(ENTER_ROOM);
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    /**
     * 离开房间 leave_room
     * @param text
     */
    private void sendLeaveRoom(String text) {

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("leave_room");

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }



    public void sendMicro(String text, String fromId, String userName, String userIcon) {

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            // Built from the identity passed in rather than from the prefs, so the message names
            // whoever the caller gives.
            JSONObject jsonObject = buildMicJson("connent_mic", fromId, userName, userIcon);

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    /**
     * 断开连麦 disconnent_mic
     * @param text
     */
    public void sendDisMicro(String text) {

        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("disconnent_mic");

            textMessage.setExtra(jsonObject.toString());
            // The quiet variant reports to the owner-data API with no UI side effects, unlike
            // sendOwnerData.
            sendOwnerDataQuiet("disconnent_mic", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


	/**
	 * 主持人连麦开启 micro_open
	 * @param text
	 */
	public void sendMicroOpen(String text) {
		TextMessage textMessage = TextMessage.obtain(text);
		try {
			JSONObject jsonObject = buildBaseJson("micro_open");
			textMessage.setExtra(jsonObject.toString());
			sendOwnerDataQuiet("micro_open", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}


	/**
	 * 主持人连麦关闭 micro_close
	 * @param text
	 */
	public void sendMicroClose(String text) {
		TextMessage textMessage = TextMessage.obtain(text);
		try {
			JSONObject jsonObject = buildBaseJson("micro_close");
			textMessage.setExtra(jsonObject.toString());
			sendOwnerDataQuiet("micro_close", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}


    private void sendAddTicket(int ticketNum, String text) {
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("add_ticket");

            // Integer division: a ticketNum of 10 is sent as 3.
            jsonObject.put("ticketNum", ticketNum / 3);

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }




	/**
	 * 发送八字排盘 eight_room
	 * @param url
	 */
	public void sendRoomEight(String url, String text) {
		TextMessage textMessage = TextMessage.obtain(text);
		try {
			JSONObject jsonObject = buildBaseJson("eight_room");
			// The page URL travels Base64 encoded in webData; receivers of the *_USER types decode
			// it in handleTextMessage.
			String encode = Base64Utils.base64Encode(url);
			jsonObject.put("webData", encode);

			textMessage.setExtra(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}



	/**
	 * 发送紫薇排盘 ziwei_room
	 * @param url
	 */
	public void sendRoomZiwei(String url, String text) {
		TextMessage textMessage = TextMessage.obtain(text);
		try {
			JSONObject jsonObject = buildBaseJson("ziwei_room");
			String encode = Base64Utils.base64Encode(url);
			jsonObject.put("webData", encode);

			textMessage.setExtra(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}




	private void sendWebPage(String dataType, String url, String text) {
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson(dataType);
            String encode = Base64Utils.base64Encode(url);

            jsonObject.put("webData", encode);
            // Only this sender adds sendUserId, taken from PrefsUtil.currentUserId.
            jsonObject.put("sendUserId", PrefsUtil.currentUserId);

            sendOwnerData(dataType, jsonObject.toString());

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    /**
     * 发红包sendRedPacketKey
     *
     */
    public void sendSendRed(String text) {
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject jsonObject = buildBaseJson("sendRedPacketKey");
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


	/**
	 * 已无红包了
	 *
	 */
	public void sendRedNone(String text) {
		TextMessage textMessage = TextMessage.obtain(text);
		try {
			JSONObject jsonObject = buildBaseJson("sendRedPacketNoneKey");
			textMessage.setExtra(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}


	// dataType 公共部分Json数据
	private JSONObject buildBaseJson(String dataType) throws JSONException {


        // The same id fills both fromId and userId; receivers read fromId for the sender.
        String userId = PrefsUtil.getUserId();



        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dataType", dataType);


        String userName = PrefsUtil.var("userName");

        String userIcon = PrefsUtil.var("iconId");
        // A missing icon id is replaced by "anonymous" before the URL is built.
        userIcon = UrlBuilder.getQiniuUserIcon_L(TextUtils.isEmpty(userIcon) ? "anonymous" : userIcon);



        jsonObject.put("userName", userName);
        jsonObject.put("fromId", userId);
        jsonObject.put("userId", userId);

        // The fan badge fields come from the activity and are left out when the fragment is
        // detached.
        if (activity != null) {

            jsonObject.put("fansType", ((RoomChatActivity) activity).fansType);
            jsonObject.put("bgColor", ((RoomChatActivity) activity).fansBgColor);
            jsonObject.put("frontColor", ((RoomChatActivity) activity).fansTextColor);
            jsonObject.put("fansTitle", ((RoomChatActivity) activity).fansText);
            jsonObject.put("fansLv", ((RoomChatActivity) activity).fansLv);

        }


        // With no getFansStatus answer yet, point is 0 and lvUrl is null; JSONObject.put with a
        // null value leaves the key out.
        jsonObject.put("point", userPoint);
        jsonObject.put("lvUrl", userLvUrl);


        jsonObject.put("userIcon", userIcon);

        return jsonObject;
    }


    // 连麦用的Base
    private JSONObject buildMicJson(String dataType, String fromId, String userName, String userIcon) throws JSONException {

        // Unlike buildBaseJson it has no userId key and takes the sender from its parameters.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dataType", dataType);


        jsonObject.put("userName", userName);
        jsonObject.put("fromId", fromId);

        if (activity != null) {

            jsonObject.put("fansType", ((RoomChatActivity) activity).fansType);
            jsonObject.put("bgColor", ((RoomChatActivity) activity).fansBgColor);
            jsonObject.put("frontColor", ((RoomChatActivity) activity).fansTextColor);
            jsonObject.put("fansTitle", ((RoomChatActivity) activity).fansText);
            jsonObject.put("fansLv", ((RoomChatActivity) activity).fansLv);

        }


        jsonObject.put("userIcon", userIcon);


        jsonObject.put("point", userPoint);
        jsonObject.put("lvUrl", userLvUrl);

        return jsonObject;
    }


    /**
     * Sends a room message and routes the echoed copy through handleTextMessage, so the sender
     * sees its own message only after the server has taken it.
     */
    private void sendRongMessage(MessageContent messageContent) {

        // Every caller in this class passes a TextMessage.
        TextMessage textMessage = (TextMessage) messageContent;



		try {
            String type = new JSONObject(textMessage.getExtra()).optString("dataType");


            // An attempt event is sent before the send with sendSuccess false; the success
            // callback sends a second event with true, so the two can be matched by type.
            new ErrorReporter.ErrorReportBuilder()
                    .setUserStaff(PrefsUtil.getUserId())
                    .setLiveStaff(PrefsUtil.liveId)
                    .setMethod("RongMessageSend_datatype=" + type)
                    .setType("valrato").setSendSuccess(false).setRongMessageType(type)
                    .build().sendEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}


        // Sends to the room held in the static roomId.
        RongIMHelper.getInstance().setChatRoomMessage(roomId, messageContent, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

                TextMessage textMessageItem = (TextMessage) message.getContent();

                Log.i("webSocket", "自己取的融云消息"+" message = " + message.toString());
                // The echo goes through the same routing as messages from others, which is how own
                // chat rows, mic state and red-packet state are updated.
                handleTextMessage(textMessageItem);

				try {
					String type = new JSONObject(textMessageItem.getExtra()).optString("dataType");
					new ErrorReporter.ErrorReportBuilder()
							.setUserStaff(PrefsUtil.getUserId())
							.setLiveStaff(PrefsUtil.liveId)
							.setMethod("RongMessageSendSuccess_datatype=" + type)
							.setType("valrato").setSendSuccess(true).setRongMessageType(type)
							.build().sendEvent();
				} catch (Exception e) {
					e.printStackTrace();
				}

                com.socks.library.KLog.d("sendMessage", "onSuccess ----- : " + textMessageItem.getExtra() + " ----- " + textMessageItem.getContent());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                com.socks.library.KLog.d("sendMessage", "onError ----- : " + errorCode);
                // The type stays null when the extra cannot be read, and the error report says so.
                String type = null;
                if (messageContent instanceof TextMessage) {
                    String jsonString = ((TextMessage) messageContent).getExtra();




                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        type = jsonObject.getString("dataType");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                new ErrorReporter.ErrorReportBuilder().setType("rong")
                        .setErrorCode(errorCode.getValue()).setErrorMessage(errorCode.getMessage())
                        .setMethod("RongIMClient.sendMessage--type:" + type).build().send();
            }
        });
    }


    /**
     * Reports room data to the owner-data API and, as a side effect, shows the share icon and
     * plays the one-time alpha flash.
     */
    private void sendOwnerData(String dataType, String data) {

        clickIconTwo.setVisibility(View.VISIBLE);


        // The flash runs 3 s through alpha 0 to 1 and back to 0; the static flag stops it from
        // playing again in this process.
        if (!alphaAnimShown) {
            alphaImage.setVisibility(View.VISIBLE);
            AnimUtil.startSimpleAlpha(alphaImage, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f});
            alphaAnimShown = true;
        }



        // The server's answer is only logged.
        ApiClient.getInstance().sendOwnerData(dataType, data, PrefsUtil.sessionId, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.library.KLog.d("sendOwnerData", "success: ----- " + resultData.toString());



            }

            @Override
            public void fail(String errorMsg) {
                com.socks.library.KLog.d("sendOwnerData", "fail: ----- " + errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });
    }



    /**
     * 发送不影响界面的数据
     *
     * @param dataType
     * @param data
     */
    private void sendOwnerDataQuiet(String dataType, String data) {


        // Same API call as sendOwnerData without the share icon or the flash.
        ApiClient.getInstance().sendOwnerData(dataType, data, PrefsUtil.sessionId, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.library.KLog.d("sendOwnerData", "success ----- " + resultData.toString());
            }

            @Override
            public void fail(String errorMsg) {
                com.socks.library.KLog.d("sendOwnerData", "fail ----- " + errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });
    }


    /**
     * The host sends a packet. Status 1 starts the host's own countdown and tells the room; 0 and
     * 2 only show a toast.
     */
    private void hostSendRedPacket(int freedomTime, int starNum, int witCoinNum, int peopleNum, String redPacketType) {

        ApiClient.getInstance().hostSendRed(freedomTime, starNum, witCoinNum, peopleNum, redPacketType, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.library.KLog.d("hostSendRed", "success ----- " + resultData.toString());

                // A missing status reads as 0 and shows the failure toast.
                int status = resultData.optInt("status");
                switch (status) {
                    case 0:
                        // 发送失败
                        ToastUtil.show(activity, "红包发送失败");
                        break;
                    case 1:

                        ToastUtil.show(activity, "红包发送成功");

                        // The countdown seed is copied from redPacketCountdownSeconds before the countdown
                        // starts.
                        lastRedPacketNum = redPacketCountdownSeconds;
                        startRedPacketCountdown();

                        // 发融云,通知用户拆红包
						sendSendRed("发红包了哦");

                        break;
                    case 2:
                        // 上个红包还未被抢完
                        ToastUtil.show(activity, "上个红包还未被抢完");
                        break;
                }
            }

            @Override
            public void fail(String errorMsg) {
                ToastUtil.show(activity, errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });
    }


    /**
     * Tries to grab a packet; the grab controls are hidden first, then one of four result panels
     * is shown by status.
     */
    private void grabLiveRedPacket() {

        ApiClient.getInstance().liveGrabRed(PrefsUtil.liveId, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.library.KLog.d("liveGrabRed", "success ----- " + resultData.toString());

                // The host's result is remembered as anchorGrabState 1 and a viewer's as 0; the
                // hiding is the same for both.
                String statusMsg = "";
                if (isHost) {
                    anchorGrabState = 1;
                    grabLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabLayout, View.GONE);
                    grabTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabTextView, View.GONE);
                } else {
                    anchorGrabState = 0;
                    grabLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabLayout, View.GONE);
                    grabTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabTextView, View.GONE);
                }

                int status = resultData.optInt("status");
                switch (status) {
                    // Status 0 means nothing was won; the host and viewers get different empty
                    // panels.
                    case 0:
                        if (isHost) {
                            anchorStatusLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) anchorStatusLayout, View.VISIBLE);
                        } else {
                            normalStatusLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) normalStatusLayout, View.VISIBLE);
                        }
                        break;
                    // Status 1 is free link time, 2 is stars (the score field), 3 is both.
                    case 1:
                        freeTimeState = 1;
                        resultLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) resultLayout, View.VISIBLE);
                        resultIcon.setImageResource(R.drawable.live_chat_time);
                        statusMsg = "恭喜您获得5分钟免费连麦时长";
                        resultText.setText(statusMsg);
                        break;
                    case 2:
                        freeTimeState = 0;
                        resultLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) resultLayout, View.VISIBLE);
                        resultIcon.setImageResource(R.drawable.live_star);
                        statusMsg = "恭喜您获得" + resultData.optInt("score") + "颗小星星";
                        resultText.setText(statusMsg);

                        break;
                    case 3:
                        bonusLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) bonusLayout, View.VISIBLE);
                        statusMsg = "恭喜您获得5分钟免费连麦时长和" + resultData.optInt("score") + "颗小星星";
                        bonusText.setText(statusMsg);

                        break;
                }

                // 1为最后一个红包被抢完
                int last = resultData.optInt("last");
                if (1 == last) {

                    // The host, on taking the last one, tells the room and gets the send button
                    // back; a viewer only tells the room.
                    if (isHost) {
                        handleLastRedPacket();
                    } else {
						sendRedNone("抢到了红包");
                    }


                }


            }

            @Override
            public void fail(String errorMsg) {
                ToastUtil.show(activity, errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });

    }



	/**
	 * Same value as chartType.
	 */
	public static final String CHART = "chart";


	private int giftCount = 0;


	/**
	 * Lets the low-balance warning show once until the balance rises above the threshold again.
	 */
	private boolean canWarn = true;


	/**
	 * Steps of the lesson countdown in message 7, starting at 6; it keeps going below 0 while the
	 * lesson runs.
	 */
	private int countDown = 6;


	/**
	 * Seconds in the room, raised by message 5 and sent, cut to an int, when a viewer leaves.
	 */
	private double time;


	/**
	 * Seconds of lesson audio since the countdown ended; shown as a clock and used to cycle four
	 * voice images.
	 */
	private int voiceTick = 0;


	public int focusStatus;


	/**
	 * The host's leave: when the server returns stars left over, a refund panel is shown and
	 * leaving waits for its button; with none left, or on failure, the room is left at once.
	 */
	public void hostLeaveRoom() {
		ApiClient.getInstance().hostLeaveRoom(PrefsUtil.token, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				KLog.d("hostLeaveRoom", "success ----- " + json.toString());
				if (json.optInt("score") != 0) {
					leaveLayout.setVisibility(View.VISIBLE);
					scoreText.setText("剩余" + json.optInt("score") + "颗小星星");
					// Stars convert at ten to one, shown with one decimal: a score of 37 shows
					// 3.7.
					refundText.setText("退回" + new DecimalFormat("0.0").format(json.optInt("score") / 10.0) + "元至钱包");
				} else {
					leaveRoom();
				}
			}

			@Override
			public void fail(String error) {
				leaveRoom();
				ToastUtil.show(activity, error);
			}

			@Override
			public void check(String errorMsg) {

			}
		});
	}


	/**
	 * Arms a three-step countdown on countdownHandler, with the first step one second later.
	 */
	private void startPendingCountdown() {
		// With 3 the panels change after three seconds, when countdownHandler reaches zero.
		pendingCount = 3;
		Message message = countdownHandler.obtainMessage(1);
		countdownHandler.sendMessageDelayed(message, 1000);
	}



	private void sendLiveShareCallback() {
		// Reports the share for this room; only a failure is shown to the user.
		ApiClient.getInstance().liveShareCallback(roomId, PrefsUtil.token, PrefsUtil.userId, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				KLog.d("liveShareCallback", "success ----- " + json.toString());
			}

			@Override
			public void fail(String error) {
				ToastUtil.show(activity, error);
			}

			@Override
			public void check(String errorMsg) {

			}
		});
	}


	/**
	 * Shows the link-queue entry when the server lists pending requests; an empty list or an error
	 * field hides it, while a failed or check answer shows it.
	 */
	private void updateLinkUserLayout() {
		ApiClient.getInstance().getLinkUserList(PrefsUtil.userId, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				if (json != null && json.optInt("error") == 0) {
					JSONArray list = json.optJSONArray("list");
					if (list != null && list.length() > 0) {
						linkUserLayout.setVisibility(View.VISIBLE);
					} else {
						linkUserLayout.setVisibility(View.GONE);
					}

				} else {
					linkUserLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(String error) {
				linkUserLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void check(String errorMsg) {
				linkUserLayout.setVisibility(View.VISIBLE);
			}
		});
	}


	/**
	 * True for the first 30 link seconds, 30 included, which is the trial that is not charged.
	 */
	public boolean isTryMic() {
		return linkSeconds <= 30;
	}


	/**
	 * Runs the room's per-second and periodic work on the main thread. Each case reposts itself
	 * with sendEmptyMessageDelayed, so a chain runs until the message code is removed or onDestroy
	 * clears the handler.
	 */
	public final class LinkMicHandler extends Handler {
		final WeakReference<RoomChatActivity> activityRef;

		public LinkMicHandler(RoomChatActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// Codes: 0 ends a timed gift, 1 locks the screen for it, 2 and 3 run its countdown, 4
			// is the server heartbeat, 5 room time, 6 link time, 7 the lesson countdown and
			// MSG_TICK the free countdown.
			switch (msg.what) {
				case 5:

					// Counts seconds in the room for userLeaveRoom.
					time++;
					handler.sendEmptyMessageDelayed(5, 1000);
					return;

				case 2:
					// giftCount is reset when a gift countdown starts.
					giftCount = 0;
					// falls through: the countdown of case 3 runs for this message as well
				case 3:
					KLog.d("TimeHandler", "handler: ----- " + msg.arg1);
					// arg1 is the seconds left; the countdown flashes at 30, 15 and 5, each fading
					// over 3 s, and is hidden at 0.
					if (msg.arg1 == 30) {
						AnimUtil.startSimpleAlpha(countdownLayout, 3000, new float[]{1, 0});
						countdownLayout.setVisibility(View.VISIBLE);
						countdownText.setText("30");
					} else if (msg.arg1 == 15) {
						AnimUtil.startSimpleAlpha(countdownLayout, 3000, new float[]{1, 0});
						countdownLayout.setVisibility(View.VISIBLE);
						countdownText.setText("15");
					} else if (msg.arg1 == 5) {
						AnimUtil.startSimpleAlpha(countdownLayout, 3000, new float[]{1, 0});
						countdownLayout.setVisibility(View.VISIBLE);
						countdownText.setText("5");
					} else if (msg.arg1 == 0) {
						countdownLayout.setVisibility(View.GONE);
						countdownText.setText("0");
					}
					// A fresh message is needed because msg is recycled after this method returns.
					Message message = new Message();
					message.arg1 = msg.arg1 - 1;
					message.what = 3;
					// The chain stops once the next value would be negative: a 20-second gift
					// handles 20 down to 0, which is 21 messages over 20 seconds.
					if (message.arg1 >= 0) {
						handler.sendMessageDelayed(message, 1000);
					}

					return;
				// Runs once a second during a link: counts linkSeconds, keeps the heartbeat going,
				// warns on low balance, hangs up at zero and redraws the clock.
				case 6:
					linkSeconds++;
					KLog.d("linkTime", linkSeconds + "");
					handler.sendEmptyMessageDelayed(6, 1000);
					// At or below 0 the link is paid; otherwise free seconds are spent and the
					// clock is drawn as "host".
					if (freeSeconds <= 0) {
						if (activity != null && ((RoomChatActivity) activity).hasUsingCoupon) {
							// The heartbeat and balance refresh begin once the trial, and a
							// coupon's time when one is used, are over; startHeartbeat starts the
							// heartbeat only once.
							if (linkSeconds >= (linkStartTime + 30 + ((RoomChatActivity) activity).couponTime)) {
								startHeartbeat();
							}
						} else {
							if (linkSeconds >= (linkStartTime + 30)) {
								startHeartbeat();
							}
						}
						float surplusMoney = mikeAmount;
						KLog.d("living666", "surplusMoney ----- " + surplusMoney);
						// With pricePerMinute 2 and tipTime 120 the threshold is 240; the text
						// shows tipTime / 60, here 2 minutes.
						if (surplusMoney <= (pricePerMinute * tipTime) && canWarn) {
							if (((RoomChatActivity) activity).hasUsingCoupon) {
								if (linkSeconds > (((RoomChatActivity) activity).couponTime + 30)) {
									showFiveMinNotice("您的余额还可以支持" + tipTime / 60 + "分钟的咨询，余额不足时连麦会自动挂断");
									canWarn = false;
								}
							} else {
								showFiveMinNotice("您的余额还可以支持" + tipTime / 60 + "分钟的咨询，余额不足时连麦会自动挂断");
								canWarn = false;
							}
						}
						// Re-arms the warning once a refresh shows more than the threshold, for
						// example after a recharge.
						if (surplusMoney > pricePerMinute * tipTime) {
							canWarn = true;
						}

						// A balance at 0 or below hangs up as the customer and opens the reply
						// screen, but with a coupon only after trial and coupon time have passed.
						if (surplusMoney <= 0) {
							if (((RoomChatActivity) activity).hasUsingCoupon) {
								if (linkSeconds >= (((RoomChatActivity) activity).couponTime + 30)) {
									KLog.d("RoomConnectReplyActivity start  timeHandler 1 ");
									((RoomChatActivity) activity).hangUpConnect("customer");
									((RoomChatActivity) activity).startReplyActivity();

									if (linkTimeLayout != null) {
										linkTimeLayout.setVisibility(View.GONE);
										connectHint.setVisibility(View.GONE);
									}
									if (bottomOverlay != null) {
										bottomOverlay.setVisibility(View.GONE);
									}
								}
							} else {
								KLog.d("RoomConnectReplyActivity start  timeHandler 2 ");
								Log.d("living666", "RoomConnectReplyActivity startss ----- " + surplusMoney);
								((RoomChatActivity) activity).hangUpConnect("customer");
								((RoomChatActivity) activity).startReplyActivity();
								if (linkTimeLayout != null) {
									linkTimeLayout.setVisibility(View.GONE);
									connectHint.setVisibility(View.GONE);
								}
								if (bottomOverlay != null) {
									bottomOverlay.setVisibility(View.GONE);
								}
							}
						}
						// The seconds argument is 0 here because the paid clock counts up from
						// linkSeconds alone.
						setLinkTime(linkSeconds, 0, "customer");
					} else {
						// the first 30 seconds are not taken from the free time
						if (linkSeconds > 30) {
							freeSeconds--;
						}

						// The notice is requested on each tick while the free seconds left are at
						// or below tipTime.
						if (freeSeconds <= tipTime) {
							showFiveMinNotice("您的时长还可以支持" + tipTime / 60 + "分钟的咨询，时长不足时连麦会自动挂断");
						}
						KLog.d("living666", "freetime: ----- " + freeSeconds);
						// "host" makes updateClockDisplay count freeSeconds down.
						setLinkTime(linkSeconds, freeSeconds, "host");
					}
					return;
				// Lesson countdown: the first message comes at once from updateLessonLayout, so
				// the numbers 5 to 1 show one second apart and countDown reaches 0 about five
				// seconds after the start.
				case 7:
					handler.sendEmptyMessageDelayed(7, 1000);

					countDown--;
					if (countDown <= 0) {
						voiceTick++;
						countdownPanel.setVisibility(View.GONE);
						durationText.setText(AudioPlayer.getTime(voiceTick * 1000));

						// Only the step at exactly 0 starts the push; later steps are below 0, so
						// startPush runs once.
						if (countDown == 0) {
							RoomChatActivity roomChatActivity = (RoomChatActivity) activity;
							roomChatActivity.startPush();
						}

						// voiceTick modulo 4 picks one of four voice images in turn.
						if (voiceTick % 4 == 0) {
							voiceIcon.setImageResource(R.drawable.voice_1);
						} else if (voiceTick % 4 == 1) {
							voiceIcon.setImageResource(R.drawable.voice_3);
						} else if (voiceTick % 4 == 2) {
							voiceIcon.setImageResource(R.drawable.voice_4);
						} else if (voiceTick % 4 == 3) {
							voiceIcon.setImageResource(R.drawable.voice_5);
						}
					} else {
						countdownNumber.setText(String.valueOf(countDown));
					}
					return;
				// Ends a timed gift: the back button returns and the shared gift start time is
				// cleared.
				case 0:
					backButton.setVisibility(View.VISIBLE);
					lastStartTime = 0;
					return;

				case 4:
					// heartbeat to the server every 10 seconds; the activity is closed after 4 failures in a row
					handler.sendEmptyMessageDelayed(4, 10000);
					// Every 10 s the link state is sent to the server for this room.
					Log.i("webSocket", "我自己是不是在连麦中 meLinkStatus = " + ((RoomChatActivity) activity).linkState);
					ApiClient.getInstance().sendOnLive(roomId, String.valueOf(((RoomChatActivity) activity).linkState), PrefsUtil.token, new ApiCallback() {
						@Override
						public void success(JSONObject json) {
							KLog.d("sendOnLive", "onLive: ----- " + json.toString());
							sendFailCount = 0;
						}

						@Override
						public void fail(String error) {
							KLog.d("sendOnLive", "onLive: ===== " + error);
							sendFailCount = sendFailCount + 1;
							// Matched with ==, so finish is called once, on the fourth failure in
							// a row.
							if (sendFailCount == 4) {
								activity.finish();
							}
						}

						@Override
						public void check(String errorMsg) {

						}
					});
					return;
				// Locks the screen for a timed gift on every device whose user id differs from
				// PrefsUtil.userId: the back button is hidden, the keyboard closed and the
				// activity's layout hidden.
				case 1:
					if (!TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
						backButton.setVisibility(View.INVISIBLE);
						UserEventTracker.getInstance(activity).hideKeyboard(activity);
						((RoomChatActivity) activity).hideLayout();
					}
					return;

				case MSG_TICK:
					// countdownSeconds is not checked against zero here; it keeps falling each second
					// for as long as the message is posted.
					countdownSeconds--;
					updateFreeTimeText();
					handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
					return;

				default:
					return;
			}
		}
	}


	/**
	 * Thread that posts the enter banner for the user and level stored in enterUserName and
	 * linkTargetType to the UI thread.
	 */
	public class DelayedRefreshThread extends Thread {

		@Override
		public void run() {
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUserEnterNotice(linkTargetType, enterUserName);
					}
				});
				// The sleep comes after the banner is posted, so it only keeps this thread alive
				// for 7 s before it ends.
				sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

    // ---------------- room entry, chat messages and the panels of the room ----------------

    private boolean heartbeatStarted;
    /**
     * Time of the last balance request in startHeartbeat, used to space them at least 10 s apart.
     */
    private long lastBalanceCheck;
    /**
     * Whether this user has tapped like yet; only the first tap is sent with isFirst "1".
     */
    private boolean loveSent;
    /**
     * Number of like taps, sent as both the message text and loveNum.
     */
    private int loveCount;
    /**
     * User named by setReport, sent with the reason in sendReport.
     */
    private String reportUserId;
    /**
     * Gift JSON objects from getGiftList, split into pages of 8 by showGiftPages.
     */
    private JSONArray giftList;

    @Override
    protected void initData() {
        // Every listed view goes to onClick; views that were not found in the layout are skipped
        // by the null check below.
        View[] clickable = {giftButton, backButton, clickIconTwo, clickIconFour, followLayout, micIcon, hostIcon,
                closeChatIcon, danmuLayout, grabTextView, grabLayout, sendButton, closeRedPacketIcon, redPacketIcon,
                sendRedPacketButton, tabEightIcon, tabDiceIcon, cardCount, rulesText, tabZiwei, tabChart,
                newMessageLayout, connectButton, linkUserLayout, closeMikeLayout, tipsText, announcementView, tabGiftIcon,
                micAvatarView};
        for (View v : clickable) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        // The host sees the link-queue entry if requests are waiting when the room opens.
        if (isHost) {
            updateLinkUserLayout();
        }
    }

    /**
     * Routes each tap by view id; several buttons open other screens or call the room APIs
     * directly.
     */
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.iv_room_close) {
            // A viewer who does not follow gets the follow-before-leave popup once; with the popup
            // already showing, the same tap leaves the room.
            if (!isHost && !following && exitDialog != null && !exitDialog.isShowing()) {
                exitDialog.show(activity.getWindow().getDecorView());
            } else if (isHost) {
                hostLeaveRoom();
            } else {
                leaveRoom();
            }
        } else if (id == R.id.iv_room_chat) {
            ((RoomChatActivity) activity).chatClick();
        } else if (id == R.id.iv_room_share) {
            shareRoom();
        } else if (id == R.id.iv_room_gift) {
            ((RoomChatActivity) activity).giftClick();
            // The gift button toggles the gift panel: visible becomes gone and the reverse.
            boolean open = chatHintLayout.getVisibility() != View.VISIBLE;
            chatHintLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        } else if (id == R.id.rl_room_focus) {
            // Toggles follow, with the toast matching the new state.
            toggleFollow(!following, following ? "已取消关注" : "关注成功");
        } else if (id == R.id.iv_room_start_connect) {
            // The host toggles linking for the room; a viewer may only ask when linking is open
            // (1) and no one is on the mic.
            if (isHost) {
                if (micState == 0) {
                    sendMicroOpen("主播开启了连麦");
                } else {
                    sendMicroClose("主播关闭了连麦");
                }
            } else if (micState == 0) {
                liveTipPopup.show(micIcon, "主播未开启连麦");
            } else if (micState == 2) {
                liveTipPopup.show(micIcon, "有人正在连麦，请稍候");
            } else {
                checkLink(1);
            }
        } else if (id == R.id.iv_room_question) {
            Intent intent = new Intent(activity, com.valrato.cc.activity.live.RoomOwnerQuestionActivity.class);
            intent.putExtra("question", chatMessages);
            activity.startActivityForResult(intent, 22222);
        } else if (id == R.id.iv_room_funs) {
            Intent intent = new Intent(activity, com.valrato.cc.activity.live.BuyNoticeActivity.class);
            intent.putExtra("username", staffName);
            intent.putExtra("userId", PrefsUtil.userId);
            intent.putExtra("buyLink", "fans");
            activity.startActivity(intent);
        } else if (id == R.id.rl_click_love) {
            // Each tap adds a bubble of this user's style locally, since receivers skip likes from
            // themselves.
            loveCount++;
            loveBubble.addLove(loveType);
            sendLove(String.valueOf(loveCount), String.valueOf(loveCount), loveSent ? "0" : "1");
            loveSent = true;
        } else if (id == R.id.tv_live_grab) {
            grabLiveRedPacket();
        } else if (id == R.id.ll_send_count_down) {
            if (isHost) {
                sendStarLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_chat_send_now) {
            int stars = parseInt(redPacketInput.getText().toString());
            if (stars <= 0) {
                ToastUtil.show(activity, "请输入红包的星星数");
            } else {
                sendStarLayout.setVisibility(View.GONE);
                // One recipient per 10 stars, at least one: 25 stars go to 2 people and 5 stars to
                // 1.
                hostSendRedPacket(0, stars, 0, Math.max(1, stars / 10), "star");
            }
        } else if (id == R.id.iv_chat_send_close) {
            sendStarLayout.setVisibility(View.GONE);
        } else if (id == R.id.iv_chat_single_close || id == R.id.tv_chat_single_use) {
            resultLayout.setVisibility(View.GONE);
        } else if (id == R.id.iv_chat_double_close) {
            bonusLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_chat_red_over_sure) {
            normalStatusLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_chat_no_red_sure) {
            anchorStatusLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_chat_sure) {
            leaveLayout.setVisibility(View.GONE);
            leaveRoom();
        } else if (id == R.id.bt_room_gift) {
            buySelectedGift();
        } else if (id == R.id.iv_room_gift_charge) {
            activity.startActivity(new Intent(activity, com.valrato.cc.activity.valueadd.UserRechargeActivity.class));
        } else if (id == R.id.rl_room_new_msg) {
            newMessageLayout.setVisibility(View.GONE);
            setChartPosition();
        } else if (id == R.id.couponTip) {
            connectButton.setVisibility(View.GONE);
        } else if (id == R.id.rl_link_mike_order) {
            Intent intent = new Intent(activity, com.valrato.cc.activity.live.LiveMikeQueueActivity.class);
            intent.putExtra("roomOwenerId", PrefsUtil.userId);
            // Tells the queue screen whether the host can take links, 0 when linking is closed.
            intent.putExtra("canLink", micState == 0 ? 0 : 1);
            intent.putExtra("url", UrlBuilder.getUrl("/live/link_apply?roomId=" + roomId));
            activity.startActivity(intent);
        } else if (id == R.id.rl_close_mike) {
            // The host removes the user on the mic: the disconnect goes to the room and the mic
            // state is reset here at once.
            sendDisMicro("断开连麦");
            resetMicState();
            closeMikeLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_room_report_cancle) {
            reportLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_room_report_ok) {
            sendReport();
        } else if (id == R.id.iv_close_advert) {
            advertLayout.setVisibility(View.GONE);
        } else if (id == R.id.iv_userImage && TextUtils.equals(currentMicUserId, PrefsUtil.getUserId())) {
            // the user on the mic taps their own avatar: the dialog that leaves the mic
            ((RoomChatActivity) activity).handUpMic(micUserId, micSessionId);
        }
    }

    /**
     * Blank or non-numeric text gives 0, which the red-packet and ticket paths treat as nothing.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Unregisters both receivers and drops every pending message and timer before the fragment
     * goes, so no chain posts to views that no longer exist.
     */
    @Override
    public void onDestroy() {
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
        if (messageReceiver != null) {
            activity.unregisterReceiver(messageReceiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        popupHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        cancelTimers();
        if (executor != null) {
            executor.shutdownNow();
        }
        if (netExecutor != null) {
            netExecutor.shutdownNow();
        }
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /** Joins the room's chat and tells the room this user came in. */
    private void joinChatRoom() {
        // The room id is stored in the prefs for other screens.
        PrefsUtil.setvar("roomId", roomId);
        RongIMClient.getInstance().joinChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                sendEnterRoom("进入了直播间");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtil.show(activity, "加入聊天室失败");
                new ErrorReporter.ErrorReportBuilder().setType("rong").setErrorCode(errorCode.getValue())
                        .setErrorMessage(errorCode.getMessage()).setMethod("joinChatRoom").build().send();
            }
        });
    }

    /** The host's card at the top: name, how many watched, stars and icon. */
    private void updateRoomData(String ticket, String roomPerson, String staffName, String staffIcon) {
        // Empty counts are shown as "0"; the follow label follows the current following flag.
        headerName.setText(staffName);
        headerLevel.setText((TextUtils.isEmpty(roomPerson) ? "0" : roomPerson) + "人");
        headerStars.setText(TextUtils.isEmpty(ticket) ? "0" : ticket);
        ImageLoader.showRoundImageNoStroke(headerAvatar, staffIcon);
        followText.setText(following ? "已关注" : "关注");
    }

    /** The popups of the room: leaving without following, the follow prompt, and short tips. */
    private void showLeaveDialog() {
        // The exit popup offers follow-and-leave or just leave; both paths end in leaveRoom.
        exitDialog = new EndLivePopup(activity, staffName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(true, "关注成功");
                leaveRoom();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveRoom();
            }
        });
        // This is the follow prompt that the room ticker shows at 120 s and hides at 125 s.
        connectDialog = new LiveDialog(activity, "喜欢" + staffName + "就关注TA吧", "关注主播", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(true, "关注成功");
            }
        });
        liveTipPopup = new LiveTipPopup(activity);
    }

    /** Loads the gifts into the gift panel, a page of 8 per screen with a dot per page. */
    private void initChatPanel() {
        // The adapters list is created before the request so buySelectedGift finds it empty, not
        // null, while the list is loading.
        giftAdapters = new ArrayList<>();
        ApiClient.getInstance().getGiftList(roomId, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                giftList = json.optJSONArray("list");
                balanceView.setText(json.optInt("balance") + "钻");
                showGiftPages();
            }

            @Override
            public void fail(String msg) {
                KLog.d("getGiftList", msg);
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    /**
     * Rebuilds the pages from scratch: 8 gifts a page in a 4-column grid, and a 12-by-12-pixel dot
     * per page. With 19 gifts that is pages of 8, 8 and 3 and three dots.
     */
    private void showGiftPages() {
        giftPageViews.clear();
        giftAdapters.clear();
        dotsContainer.removeAllViews();
        // A missing list still pushes the empty page list to the pager.
        if (giftList == null) {
            giftPagerAdapter.setData(giftPageViews);
            return;
        }
        List<JSONObject> page = null;
        for (int i = 0; i < giftList.length(); i++) {
            // Every eighth gift opens a new page; the gifts after it go into that page's list.
            if (i % 8 == 0) {
                page = new ArrayList<>();
                final GiftAdapter adapter = new GiftAdapter(activity, page);
                GridView grid = new GridView(activity);
                grid.setNumColumns(4);
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                        // Tapping a gift selects it in its page and clears the selection of every
                        // other page, so at most one gift is chosen.
                        for (GiftAdapter other : giftAdapters) {
                            other.setSelected(other == adapter ? position : -1);
                        }
                    }
                });
                giftAdapters.add(adapter);
                giftPageViews.add(grid);
                View dot = new View(activity);
                dot.setBackgroundResource(R.drawable.guide_point_1);
                dotsContainer.addView(dot, new LinearLayout.LayoutParams(12, 12));
            }
            page.add(giftList.optJSONObject(i));
        }
        giftPagerAdapter.setData(giftPageViews);
    }

    /** Buys the chosen gift; the server takes its price from the balance or says it is too low. */
    private void buySelectedGift() {
        // Finds the chosen gift; if more than one page reported a selection, the last page wins.
        JSONObject gift = null;
        for (GiftAdapter adapter : giftAdapters) {
            if (adapter.getSelected() >= 0) {
                gift = adapter.getItem(adapter.getSelected());
            }
        }
        if (gift == null) {
            ToastUtil.show(activity, "请先选择礼物");
            return;
        }
        final JSONObject chosen = gift;
        ApiClient.getInstance().sendGift(roomId, chosen.optString("id"), new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // Any status but 1 opens the pay prompt with the server's message or a default
                // text.
                if (json.optInt("status") != 1) {
                    ((RoomChatActivity) activity).showPayMoney(json.optString("message", "您的余额不足，请充值后再送礼物"));
                    return;
                }
                balanceView.setText(json.optInt("balance") + "钻");
                chatHintLayout.setVisibility(View.GONE);
                // A bought gift is announced as a gift_time message, and every device, the
                // sender's included, runs showGiftTime from it.
                sendGift(chosen.optInt("time"), chosen.optString("name"), chosen.optString("icon"), "送出了" + chosen.optString("name"));
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(activity, msg);
            }
        });
    }

    private void loadRecommend() {
        // No room advert is served; the strip stays closed.
        advertLayout.setVisibility(View.GONE);
    }

    /** The room's notices from the intent ("system_notice", a JSON array of {name, content}). */
    private void refreshChatInfo() {
        // The notice text is a JSON array of name and content objects; text that is not a JSON
        // array is only logged.
        String notice = ((RoomChatActivity) activity).systemNotice;
        if (TextUtils.isEmpty(notice)) {
            return;
        }
        try {
            setMessageTexts(new JSONArray(notice));
        } catch (JSONException e) {
            KLog.d("systemNotice", notice);
        }
    }

    /**
     * The server supplies the link, title and text; the share uses the host's icon and reports
     * back through shareCallback.
     */
    private void shareRoom() {
        ApiClient.getInstance().shareRoom(roomId, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                new ShareBuilder(activity).setShareType(ShareType.WEBURL).withWeb(json.optString("url"))
                        .setWebTitle(json.optString("title")).setWebDescription(json.optString("content"))
                        .setWebThumbImage(staffIcon).setShareCallback(shareCallback).commonShare();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    /**
     * Tells the room and the server that this user shared.
     */
    private void sendShareMessage(String text) {
        sendUserShare(text);
        sendLiveShareCallback();
    }

    /**
     * Follows or unfollows the user in PrefsUtil.userId; success sets the flags and the label,
     * check routes to login or phone binding.
     */
    private void toggleFollow(final boolean follow, final String toast) {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                setIsFollowMark(follow);
                ToastUtil.show(activity, toast);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(activity, msg);
            }
        };
        if (follow) {
            ApiClient.getInstance().getFollows(PrefsUtil.userId, callback);
        } else {
            ApiClient.getInstance().getUnfollows(PrefsUtil.userId, callback);
        }
    }

    /**
     * Besides the flag, sets followedFlag so the ticker's follow prompt no longer appears, and
     * followState as 1 or 0 for the activity.
     */
    public void setIsFollowMark(boolean isMark) {
        following = isMark;
        followedFlag = true;
        followState = isMark ? 1 : 0;
        if (followText != null) {
            followText.setText(isMark ? "已关注" : "关注");
        }
    }

    private void showFiveMinNotice(String text) {
        ((RoomChatActivity) activity).showFiveMinNotice(text);
    }

    /** Starts the 10 s heartbeat once and refreshes the balance the paid link draws on. */
    private void startHeartbeat() {
        // heartbeatStarted keeps this at one heartbeat chain even though message 6 calls here
        // every second; afterEndLink clears it.
        if (!heartbeatStarted) {
            heartbeatStarted = true;
            handler.sendEmptyMessage(4);
        }
        long now = System.currentTimeMillis();
        // Called each second during a paid link, so the balance is requested about once every 10
        // s.
        if (now - lastBalanceCheck < 10000) {
            return;
        }
        lastBalanceCheck = now;
        ApiClient.getInstance().hasMoney(PrefsUtil.getUserId(), PrefsUtil.moneyType, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // A missing "money" field keeps the current balance.
                mikeAmount = (float) json.optDouble("money", mikeAmount);
            }

            @Override
            public void fail(String msg) {
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    /**
     * Nulls both so startTicker could start a fresh timer; cancel on the task alone would leave
     * the Timer thread running.
     */
    private void cancelTimers() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Stops the heartbeat and lets the next link start a new one, then reports the end.
     */
    private void afterEndLink() {
        heartbeatStarted = false;
        if (handler != null) {
            handler.removeMessages(4);
        }
        sendLinkMikeEnd();
        if (isHost) {
            updateLinkUserLayout();
        }
    }

    /**
     * The host took the last packet: the room is told and the send button returns.
     */
    private void handleLastRedPacket() {
        sendRedNone("红包已被抢完");
        showRedPacketButton();
    }

    /**
     * Asks for the mic: a free room goes straight on; otherwise the balance must cover
     * retryLimit minutes of link, or the room asks for a recharge.
     */
    public void checkLink(int type) {
        // A free room posts LINK_EVENT at once; otherwise the server must first confirm the
        // balance.
        if (canLinkFree) {
            EventBusHelper.eventBusPost(EventBusHelper.LINK_EVENT);
            return;
        }
        ApiClient.getInstance().hasMoney(PrefsUtil.getUserId(), PrefsUtil.moneyType, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // Refreshes balance, price and warning time from the answer; is_ok 1 posts
                // LINK_EVENT and anything else NO_BALANCE_EVENT.
                mikeAmount = (float) json.optDouble("money", 0);
                pricePerMinute = (float) json.optDouble("price", pricePerMinute);
                tipTime = json.optInt("tip_time", 120);
                EventBusHelper.eventBusPost(json.optInt("is_ok") == 1 ? EventBusHelper.LINK_EVENT : EventBusHelper.NO_BALANCE_EVENT);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(activity, msg);
            }
        });
    }

    public void show10MinsLaterDialog() {
        new MessageDialog(activity).setTitleVisible(false)
                .setMessage("本场免费连麦剩余时间不足10分钟，请等待下一场免费连麦")
                .setPositiveButton("知道了", true, null).show();
    }

    /** The host leaves through hostLeaveRoom first; both then close the chat and the screen. */
    public void leaveRoom() {
        // The host announces the close and exits the room; a viewer announces leaving and sends
        // the seconds spent. The replies are only logged.
        if (isHost) {
            sendOwnerClose("主播结束了直播");
            ApiClient.getInstance().exitRoom(roomId, PrefsUtil.sessionId, quietCallback("exitRoom"));
        } else {
            sendLeaveRoom("离开了直播间");
            ApiClient.getInstance().userLeaveRoom(PrefsUtil.sessionId, (int) time, quietCallback("userLeaveRoom"));
        }
        // The chat room is left and the screen finished without waiting for the messages above to
        // be confirmed.
        RongIMHelper.getInstance().exitChatRoom(roomId, null);
        activity.finish();
    }

    /**
     * Callback that only logs success and failure under the given tag.
     */
    private ApiCallback quietCallback(final String what) {
        return new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                KLog.d(what, json.toString());
            }

            @Override
            public void fail(String msg) {
                KLog.d(what, msg);
            }

            @Override
            public void check(String msg) {
            }
        };
    }

    public void showKeyBoard(int shown) {
        if (inputLayout != null) {
            // 1 means the keyboard is up, so the input bar hides; any other value shows it.
            inputLayout.setVisibility(shown == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /** Keeps the newest message in sight. */
    public void setChartPosition() {
        if (messageList != null && chatAdapter != null && chatAdapter.getCount() > 0) {
            // The position counts the list header: with one header and 5 messages, row 5 is
            // selected.
            messageList.setSelection(messageList.getHeaderViewsCount() + chatAdapter.getCount() - 1);
        }
    }

    public boolean isChatVisible() {
        // Without a chat layout the chat counts as visible.
        return chatLayout == null || chatLayout.getVisibility() == View.VISIBLE;
    }

    public void setChatVisible() {
        if (chatLayout != null) {
            chatLayout.setVisibility(View.VISIBLE);
        }
    }

    /** A reported user: the report box opens for the reason. */
    public void setReport(String userId) {
        // Clears the reason box each time so an earlier reason is not sent again.
        reportUserId = userId;
        messageInput.setText("");
        reportLayout.setVisibility(View.VISIBLE);
    }

    private void sendReport() {
        // An empty or blank reason is refused; the report goes to the server quietly and the
        // success toast does not wait for its answer.
        String reason = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.show(activity, "请填写举报原因");
            return;
        }
        try {
            JSONObject data = buildBaseJson("report_user");
            data.put("reportUserId", reportUserId);
            data.put("reason", reason);
            sendOwnerDataQuiet("report_user", data.toString());
            ToastUtil.show(activity, "举报成功");
        } catch (JSONException e) {
            KLog.d("report", e.getMessage());
        }
        reportLayout.setVisibility(View.GONE);
    }

    /** The host shows a user's chart, picture, dice, tarot or page to the whole room. */
    public void setOwnerClick(ChatRoomMessage message) {
        // The host picks a chat row to show everyone. Matching rows are marked, a *_USER message
        // is built by the row's type and sent both to the owner-data API and to the room.
        if (message == null) {
            return;
        }
        // The same question may appear as several rows; rows with the same body from the same
        // sender are marked together.
        for (ChatRoomMessage m : chatMessages) {
            if (m == message || (m.getBody() != null && m.getBody().equals(message.getBody())
                    && TextUtils.equals(m.getFromId(), message.getFromId()))) {
                m.setOwnerClick(true);
            }
        }
        message.setOwnerClick(true);
        try {
            JSONObject json;
            switch (message.getType()) {
                case ChatMessageAdapter.TYPE_CHART:
                    json = buildBaseJson(chartUserKey);
                    json.put("cmdData", message.getChartCmdData());
                    break;
                case ChatMessageAdapter.TYPE_IMAGE:
                    json = buildBaseJson(IMAGE_USER);
                    json.put("imageUrl", message.getImageUrl());
                    break;
                case ChatMessageAdapter.TYPE_DICE:
                    json = buildBaseJson(DICE_USER_KEY);
                    json.put("dataUrl", message.getDice());
                    json.put("diceText", message.getDiceDescription());
                    break;
                case ChatMessageAdapter.TYPE_TAROT:
                    json = buildBaseJson(TAROT_USER);
                    json.put("dataUrl", message.getDice());
                    json.put("diceText", message.getDiceDescription());
                    break;
                case ChatMessageAdapter.TYPE_WEB:
                    // addChatMessage stores the web row's dataType as its chart description, so a
                    // row from ziwei_room maps to ZIWEI_ROOM_USER and any other to
                    // EIGHT_ROOM_USER.
                    String type = message.getChartDescription() != null && message.getChartDescription().contains("ziwei") ? ZIWEI_ROOM_USER : EIGHT_ROOM_USER;
                    json = buildBaseJson(type);
                    json.put("webData", Base64Utils.base64Encode(message.getWebDate()));
                    break;
                default:
                    // Other row types are marked but nothing is sent.
                    return;
            }
            json.put("question", message.getBody());
            json.put("askUserName", message.getUserName());
            // The question and asker's name ride along so receivers can show the question with the
            // dice or tarot result.
            sendOwnerData(json.optString("dataType"), json.toString());
            TextMessage textMessage = TextMessage.obtain(message.getBody() == null ? "" : message.getBody());
            textMessage.setExtra(json.toString());
            sendRongMessage(textMessage);
        } catch (JSONException e) {
            KLog.d("setOwnerClick", e.getMessage());
        }
    }

    /** The host sends the chart opened elsewhere (saved as cmdString and transitChart) to the room. */
    private void sendAstroItemToUser(String cmdString, String transitChart) {
        // Sends the chart saved by another screen to the room as the host's chart show.
        try {
            JSONObject json = buildBaseJson(chartUserKey);
            json.put("cmdData", cmdString);
            json.put("transitChart", transitChart);
            sendOwnerData(chartUserKey, json.toString());
            TextMessage textMessage = TextMessage.obtain("＃星盘＃");
            textMessage.setExtra(json.toString());
            sendRongMessage(textMessage);
        } catch (JSONException e) {
            KLog.d("sendAstroItemToUser", e.getMessage());
        }
        // The saved chart is emptied even when building the message failed, so the receiver does
        // not send it again.
        PrefsUtil.setvar("cmdString", "");
        PrefsUtil.setvar("transitChart", "");
    }

    /**
     * Refuses the send when the user is banned or sent less than 1000 ms ago: a send at 0 ms is
     * accepted, one at 600 ms refused, and one at 1000 ms accepted.
     */
    public void sendTextMessage(String message) {
        if (chatBanned) {
            ToastUtil.show(activity, "您已被禁言");
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastSendTime < CHAT_DELAY_MS) {
            ToastUtil.show(activity, "发言太快了，歇一会儿吧");
            return;
        }
        lastSendTime = now;
        sendItem(TXT_TAG, message, null);
    }

    public void sendAstroItem(String id1, String id2, String message, String cmdData) {
        // With a second chart id both are joined by a comma; without one only the first is sent.
        sendItem(chartType, message, new String[]{"chartId", TextUtils.isEmpty(id2) ? id1 : id1 + "," + id2, "cmdData", cmdData});
    }

    public void sendDice(String dataUrl, String diceText, String message) {
        sendItem(DICE, message, new String[]{"dataUrl", dataUrl, "diceText", diceText});
    }

    public void sendTarot(String dataUrl, String tarotText, String message) {
        sendItem(TAROT, message, new String[]{"dataUrl", dataUrl, "diceText", tarotText});
    }

    public void sendImage(String imageUrl, String message) {
        sendItem(imageType, message, new String[]{"imageUrl", imageUrl});
    }

    /**
     * Builds a chat message of the given dataType with extra key-value pairs; fields holds keys
     * and values in turns.
     */
    private void sendItem(String dataType, String text, String[] fields) {
        TextMessage textMessage = TextMessage.obtain(text);
        try {
            JSONObject json = buildBaseJson(dataType);
            // A trailing key without a value is dropped by the i + 1 bound.
            for (int i = 0; fields != null && i + 1 < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            textMessage.setExtra(json.toString());
        } catch (JSONException e) {
            KLog.d("sendItem", e.getMessage());
        }
        sendRongMessage(textMessage);
    }

    /** Fans bought through the notice screens (MyFansBuyActivity): the purchase goes to the server. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFansBuyEvent(String event) {
        // EventBus hands every String event to this method; only the agreed fans purchase is acted
        // on.
        if (!EventBusHelper.EVENT_FANS_BUY_AGREED.equals(event)) {
            return;
        }
        ApiClient.getInstance().buyFans(PrefsUtil.userId, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // Any status but 1 opens the pay prompt; on success the activity's fansType
                // changes, so later messages carry the new badge.
                if (json.optInt("status") != 1) {
                    ((RoomChatActivity) activity).showPayMoney(json.optString("message", "您的余额不足，请充值"));
                    return;
                }
                ToastUtil.show(activity, "您已成为" + staffName + "的超粉");
                ((RoomChatActivity) activity).fansType = json.optInt("fansType", 1);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(activity, msg);
            }
        });
    }

    /**
     * A room message (own ones come back here too, after the server took them): by its dataType
     * it goes into the chat, changes the room's state or shows something on the room screen.
     */
    private void handleTextMessage(TextMessage textMessage) {
        // The extra JSON decides everything; the text of the message is only the body shown.
        JSONObject json;
        try {
            // A message without readable extra JSON is dropped.
            json = new JSONObject(textMessage.getExtra());
        } catch (Exception e) {
            return;
        }
        final RoomChatActivity room = (RoomChatActivity) activity;
        // After the fragment is detached messages are dropped, since every branch needs the
        // activity.
        if (room == null) {
            return;
        }
        String dataType = json.optString("dataType");
        String fromId = json.optString("fromId");
        String name = json.optString("userName");
        String content = textMessage.getContent();
        switch (dataType) {
            case TXT_TAG:
                addChatMessage(json, ChatMessageAdapter.TYPE_TEXT, content);
                // Text messages also go to the danmaku layer of the activity, as name and text.
                room.addDanmaku(name + "：" + content);
                break;
            case chartType:
                addChatMessage(json, ChatMessageAdapter.TYPE_CHART, content);
                break;
            case imageType:
                addChatMessage(json, ChatMessageAdapter.TYPE_IMAGE, content);
                break;
            case DICE:
                addChatMessage(json, ChatMessageAdapter.TYPE_DICE, content);
                break;
            case TAROT:
                addChatMessage(json, ChatMessageAdapter.TYPE_TAROT, content);
                break;
            case EIGHT_ROOM:
            case ZIWEI_ROOM:
                addChatMessage(json, ChatMessageAdapter.TYPE_WEB, content);
                break;
            // The *_USER types do not add chat rows; they drive the activity's show screens.
            case chartUserKey:
                room.initChartData(json.optString("cmdData"));
                break;
            case IMAGE_USER:
                room.showBgImage(json.optString("imageUrl"));
                break;
            case DICE_USER_KEY:
                room.showDice(json.optString("dataUrl"), json.optString("question"));
                break;
            case TAROT_USER:
                room.showTarot(json.optString("dataUrl"), json.optString("question"));
                break;
            case EIGHT_ROOM_USER:
            case ZIWEI_ROOM_USER:
                room.showWebData(Base64Utils.base64Decode(json.optString("webData")), dataType);
                break;
            // Own enter messages come here too; addRoomUser ignores a user already in the strip.
            case ENTER_ROOM:
                addRoomUser(json);
                addSystemMessage(name + " 进入直播间");
                // Users of fan level 8 or more also get the flying enter banner.
                if (json.optInt("fansLv") >= 8) {
                    linkTargetType = json.optInt("fansLv");
                    enterUserName = name;
                    new DelayedRefreshThread().start();
                }
                break;
            case LEAVE_ROOM:
                removeRoomUser(fromId);
                break;
            case ADD_TICKET:
                // Adds the received count to the header's star number; a header that is not a
                // number counts as 0.
                headerStars.setText(String.valueOf(parseInt(headerStars.getText().toString()) + json.optInt("ticketNum")));
                break;
            case SEND_LOVE:
                // Own likes already added a bubble in onClick.
                if (!TextUtils.equals(fromId, PrefsUtil.getUserId())) {
                    loveBubble.addLove(new Random().nextInt(4));
                }
                if ("1".equals(json.optString("isFirst"))) {
                    addSystemMessage(name + " 点亮了❤");
                }
                break;
            case USER_SHARE:
                addSystemMessage(name + " " + content);
                break;
            case GIFT_TIME:
                showGiftTime(json, content);
                break;
            case GET_SYSTEM:
            case GIFT_STAR:
                addSystemMessage(content);
                break;
            // The host also gets the button to end the link.
            case CONNECT_MIC:
                micText.setText(name + "连麦中");
                showConnectUser(fromId, name, json.optString("userIcon"));
                if (isHost) {
                    closeMikeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case DISCONNECT_MIC:
                micText.setText("");
                closeMikeLayout.setVisibility(View.GONE);
                // A viewer on the mic hangs up through the activity; everyone else resets the mic
                // state directly.
                if (TextUtils.equals(currentMicUserId, PrefsUtil.getUserId()) && !isHost) {
                    room.onHangupLine();
                } else {
                    resetMicState();
                }
                break;
            case MICRO_OPEN:
            case MICRO_CLOSE:
                // Open is state 1 and close is state 0; the icon and the EventBus state follow it.
                micState = MICRO_OPEN.equals(dataType) ? 1 : 0;
                room.micPermission = micState;
                room.micState = micState;
                micIcon.setImageResource(micState == 1 ? R.drawable.btn_qiangmai_off : R.drawable.btn_qiangmai);
                EventBusHelper.eventBusPost(new LinkMikeStateBean(micState));
                break;
            // Viewers learn the host left or closed; the host's own echo is ignored.
            case ownerExitType:
                if (!isHost) {
                    room.setRoomState(following ? 1 : 0);
                }
                break;
            case ownerCloseAction:
                if (!isHost) {
                    room.setRoomState(following ? 1 : 0, "inRoom");
                }
                break;
            // Only the named user is banned, and only on this device.
            case REMOVE_ID:
                if (TextUtils.equals(json.optString("removeId"), PrefsUtil.getUserId())) {
                    chatBanned = true;
                    ToastUtil.show(activity, "您已被主播禁言");
                }
                break;
            // The link log id used by sendLinkMikeEnd.
            case SEND_LOG_ID:
                logId = json.optString("logId");
                break;
            // Viewers start the 10-second countdown; the host already started it in
            // hostSendRedPacket.
            case SEND_RED_PACKET_KEY:
                if (!isHost) {
                    lastRedPacketNum = redPacketCountdownSeconds;
                    startRedPacketCountdown();
                }
                break;
            // Everyone hides the grab controls; the host gets the send button back.
            case SEND_RED_PACKET_NONE_KEY:
                grabLayout.setVisibility(View.GONE);
                grabTextView.setVisibility(View.GONE);
                if (isHost) {
                    showRedPacketButton();
                }
                break;
            case ALL_CHATROOM_NOTICE:
                scrollLayout.setVisibility(View.VISIBLE);
                scrollText.setText(content);
                // The room-wide notice stays for 10 s.
                scrollLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollLayout.setVisibility(View.GONE);
                    }
                }, 10000);
                break;
            case ACTION_REFRESH_LIVE_LINK_ORDER:
                EventBusHelper.eventBusPost(ACTION_REFRESH_LIVE_LINK_ORDER);
                if (isHost) {
                    updateLinkUserLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies every known field of the extra JSON into a chat row, whatever the type; fields a type
     * does not carry stay empty.
     */
    private void addChatMessage(JSONObject json, int type, String content) {
        ChatRoomMessage message = new ChatRoomMessage();
        message.setType(type);
        message.setBody(content);
        message.setFromId(json.optString("fromId"));
        message.setUserName(json.optString("userName"));
        message.setUserIcon(json.optString("userIcon"));
        message.setFansType(json.optInt("fansType"));
        message.setFansColorBg(json.optString("bgColor"));
        message.setFansColorText(json.optString("frontColor"));
        message.setFansText(json.optString("fansTitle"));
        message.setFansLv(json.optInt("fansLv"));
        message.setPoint(json.optInt("point"));
        message.setLvUrl(json.optString("lvUrl"));
        message.setChartId(json.optString("chartId"));
        message.setChartCmdData(json.optString("cmdData"));
        message.setImageUrl(json.optString("imageUrl"));
        message.setDice(json.optString("dataUrl"));
        message.setDiceDescription(json.optString("diceText"));
        // Web rows keep the still-encoded webData and their dataType, which setOwnerClick uses to
        // pick the show type.
        if (type == ChatMessageAdapter.TYPE_WEB) {
            message.setWebDate(json.optString("webData"));
            message.setChartDescription(json.optString("dataType"));
        }
        message.setGiftName(json.optString("giftName"));
        message.setGiftIcon(json.optString("giftIcon"));
        message.setGiftTime(json.optLong("giftTime"));
        showChatMessage(message);
    }

    /**
     * A row without sender, for enters, likes, shares and system text.
     */
    private void addSystemMessage(String text) {
        ChatRoomMessage message = new ChatRoomMessage();
        message.setType(ChatMessageAdapter.TYPE_SYSTEM);
        message.setBody(text);
        showChatMessage(message);
    }

    /** Keeps the last 100 messages; a newer one scrolls into sight unless the user scrolled up. */
    private void showChatMessage(ChatRoomMessage message) {
        // Keeps at most 100 rows: the 101st message drops the oldest.
        chatMessages.addLast(message);
        if (chatMessages.size() > 100) {
            chatMessages.removeFirst();
        }
        // Checked before the data changes; getCount includes the header, so the user counts as at
        // the bottom when the last or second-to-last row is visible.
        boolean atBottom = messageList.getLastVisiblePosition() >= messageList.getCount() - 2;
        chatAdapter.setData(chatMessages);
        if (atBottom) {
            setChartPosition();
        } else {
            newMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the sender to the front of the member strip unless already present; the mic mark
     * follows the current mic user.
     */
    private void addRoomUser(JSONObject json) {
        String userId = json.optString("fromId");
        for (RoomUser user : roomUsers) {
            if (TextUtils.equals(user.getUserId(), userId)) {
                return;
            }
        }
        RoomUser user = new RoomUser();
        user.setUserId(userId);
        user.setUserName(json.optString("userName"));
        user.setUserIcon(json.optString("userIcon"));
        user.setFansLv(json.optInt("fansLv"));
        user.setCurrentMicing(TextUtils.equals(userId, currentMicUserId));
        // Newest entrants come first.
        roomUsers.add(0, user);
        userIconAdapter.setData(roomUsers);
    }

    /**
     * Removes the first entry with the id and stops.
     */
    private void removeRoomUser(String userId) {
        for (int i = 0; i < roomUsers.size(); i++) {
            if (TextUtils.equals(roomUsers.get(i).getUserId(), userId)) {
                roomUsers.remove(i);
                userIconAdapter.setData(roomUsers);
                return;
            }
        }
    }

    /**
     * A gift of giftTime seconds takes over the screen: the gift shows, viewers can not chat, and
     * the countdown runs until it is over.
     */
    private void showGiftTime(JSONObject json, String content) {
        // The gift row and panel show for every gift, and the countdown and screen lock only when
        // giftTime is above 0.
        addChatMessage(json, ChatMessageAdapter.TYPE_GIFT, content);
        int seconds = json.optInt("giftTime");
        giftInfoPanel.setVisibility(View.VISIBLE);
        giftUserText.setText(json.optString("userName"));
        giftNameText.setText(json.optString("giftName"));
        giftCountText.setText("x1");
        ImageLoader.showImage(giftIconView, json.optString("giftIcon"));
        if (seconds <= 0) {
            return;
        }
        // Remembered in the shared static, so other code can tell a gift countdown is running.
        lastStartTime = System.currentTimeMillis();
        // A new gift cancels the end and the countdown of an earlier one, so only one countdown
        // runs.
        handler.removeMessages(0);
        handler.removeMessages(3);
        // Message 1 locks the screen for users other than the room owner; message 2 starts the
        // countdown from the gift's seconds.
        handler.sendEmptyMessage(1);
        Message countdown = handler.obtainMessage(2);
        countdown.arg1 = seconds;
        handler.sendMessage(countdown);
        // Long arithmetic for the delay, so a large giftTime does not overflow the int
        // milliseconds.
        handler.sendEmptyMessageDelayed(0, seconds * 1000L);
    }
}
