package com.valrato.cc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.aa;
import android.support.annotation.z;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.adapter.ChatMessageAdapter;
import com.valrato.cc.adapter.EnterRoomUserAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.model.RoomUser;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.BubbleLayout;
import com.valrato.cc.view.HorizontalListView;
import com.valrato.cc.view.StrokeTextView;
import com.valrato.cc.view.Tasktimer;
import com.valrato.cc5.R;
import io.rong.message.TextMessage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * 直播房间聊天窗口
 */
public class RoomChatFragment extends BaseFragment {
    private static String roomId;
    private EnterRoomUserAdapter userIconAdapter;
    public final static String logTag = "RoomChatFragment666";
    private ImageView hostIcon;
    private ImageView topIconTwo;
    private static final String chartUserKey = "chart_user";
    private TextView announcementView;
    private ImageView alphaImage;
    private TextView headerName, headerLevel;
    private ImageView headerAvatar;
    private ImageView clickIconFour;
    public ImageView giftButton;
    private RelativeLayout danmuLayout;
    private LinearLayout chatHintLayout, tipsPanel, gamePanel, inviteLayout, settingsLayout;

    private LinearLayout shareLayout, giftLayout;
    private ImageView closeRedPacketIcon;
    private TextView balanceView;
    private RelativeLayout inputLayout;
    private RelativeLayout giftPanel, chatLayout, giftPanel2,
            micLayout, leaveLayout, sendStarLayout,
            countdownLayout, answerLayout, bottomLayout,
            scrollLayout, scrollContainer, linkUserLayout, micLayout2, welcomeLayout;
    private LinearLayout connectPanel, grabLayout, resultLayout, bonusLayout, normalStatusLayout,
            countdownPanel, anchorStatusLayout, advertLayout, freeLayout;
    private LinearLayout redPacketHint;
    private ImageView backButton;
    private ImageView diceIcon;
    private ImageView clickIconTwo;
    private ImageView voiceIcon;
    private ImageView giftGifView;
    private ImageView micIcon;
    private ImageView micButton;
    private ImageView redPacketIcon;
    private ImageView tabGiftIcon;
    private TextView enterNoticeView;
    private TextView grabTextView;
    private TextView firstMessageText, secondMessageText;
    private TextView thirdMessageText, costText, sendRedPacketButton, bonusText, countText;
    private TextView tipsText, scoreText, refundText, resultText, cardSubtitle, cardCount;
    private TextView tabChart, tabZiwei, countdownText, connectHint, cardTitle;
    private TextView freeTimeText, giftNameText, clockTitle, giftUserText, durationText, countdownNumber, micText, welcomeText;
    private TextView scrollText, timeText, rulesText, recommendTitle;
    public RelativeLayout reportLayout;
    private StrokeTextView giftCountText;
    private ImageView connectButton;
    private ViewPager giftPager;
    private RelativeLayout followLayout;
    private TextView followText;
    private EditText redPacketInput;
    private ImageView clockIcon;
    private ConstraintLayout chatLayout2;
    private ImageView resultIcon;
    private ImageView welcomeIcon;
    private RelativeLayout newMessageLayout;
    private ImageView tabEightIcon, tabDiceIcon, closeChatIcon;
    private ImageView recommendIcon;
    private TextView headerStars;
    private EditText messageInput;
    private Button sendButton;
    private RelativeLayout closeMikeLayout;
    private ListView messageList;
    private ChatMessageAdapter chatAdapter;
    private ImageView micAvatarView;
    private List<RoomUser> roomUsers;
    private HorizontalListView giftListView;
    private ImageView giftIconView;
    private ViewPagerAdapter giftPagerAdapter;
    private BubbleLayout loveBubble;
    public boolean chatBanned;
    private String ticket, roomPerson, liveUserId, roomId2;
    public String currentMicUserId;
    private static final String ADD_TICKET = "add_ticket";
    private AstroItemReceiver networkReceiver;
    private RoomMessageReceiver messageReceiver;
    private Tasktimer tasktimer;
    private boolean isHost;
    private static final String ownerExitType = "owner_exit";
    private LinearLayout dotsContainer;
    private List<View> giftPageViews;
    private com.a.a.a_2 imageLoader;
    private int loveType = 0;
    private int micState = 1;
    private long redPacketTimeMillis;
    private long startTimeMillis;
    private static final String imageType = "image";
    private int countdownSeconds2;
    private ExecutorService executor;
    private ExecutorService netExecutor;
    private int userPoint;
    private String userLvUrl;
    public LinkedList<ChatRoomMessage> messageList2;
    public int followState;
    public LinkMicHandler handler;
    public final static String chartType = "chart";
    public static long giftCountdownMs;

    private class AstroItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (!TextUtils.isEmpty(PrefsUtil.getString("cmdString")) &&
                    !TextUtils.isEmpty(PrefsUtil.getString("transitChart"))) {
                sendAstroItemToUser(PrefsUtil.getString("cmdString"), PrefsUtil.getString("transitChart"));
            }

        }
    }

    /**
     * 消息接收广播
     */
    private class RoomMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            TextMessage message = intent.getParcelableExtra("message");
            com.socks.a.a_2.d("RoomMessageBroadcast", "receive message: ----- " + message.getContent());
            handleTextMessage(message);
        }
    }

    @Override
    protected void initView(View rootView) {
        // 初始化界面控件
        if (handler == null) {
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
        giftPanel2 = (RelativeLayout) rootView.findViewById(R.id.rl_room_gift_info);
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
        chatAdapter = new ChatMessageAdapter(activity, roomId);
        giftListView = (HorizontalListView) rootView.findViewById(R.id.lv_enter_room_user);
        hostIcon = (ImageView) rootView.findViewById(R.id.iv_room_question);
        closeChatIcon = (ImageView) rootView.findViewById(R.id.iv_room_funs);
        /*连麦页面*/
        micLayout = (RelativeLayout) rootView.findViewById(R.id.ll_room_connect);
        micIcon = (ImageView) rootView.findViewById(R.id.iv_room_start_connect);
        welcomeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_room_super);
        micLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_room_mic);
        welcomeText = (TextView) rootView.findViewById(R.id.tv_room_super_name);
        welcomeIcon = (ImageView) rootView.findViewById(R.id.iv_room_super_icon);
        micText = (TextView) rootView.findViewById(R.id.tv_room_mic_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_room_link_time);
        chatLayout2 = (ConstraintLayout) rootView.findViewById(R.id.ll_room_link_time);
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

        View header = LayoutInflater.from(activity).inflate(R.layout.room_fragment_chat_header, null);

        firstMessageText = (TextView) rootView.findViewById(R.id.tv_system_text_1);
        secondMessageText = (TextView) header.findViewById(R.id.tv_system_text_2);
        thirdMessageText = (TextView) header.findViewById(R.id.tv_system_text_3);
        leaveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_money_tip);
        scoreText = (TextView) rootView.findViewById(R.id.tv_chat_star);
        refundText = (TextView) rootView.findViewById(R.id.tv_chat_money);
        tabChart = (TextView) rootView.findViewById(R.id.tv_chat_sure);
        grabLayout = (LinearLayout) rootView.findViewById(R.id.ll_send_count_down);
        tasktimer = (Tasktimer) rootView.findViewById(R.id.tt_live_count_down);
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
        messageList.addHeaderView(header);
        giftListView.setAdapter(userIconAdapter);
        messageList.setAdapter(chatAdapter);
        //为礼物展示view设置布局
        giftPagerAdapter = new ViewPagerAdapter();
        giftPager = (ViewPager) rootView.findViewById(R.id.vp_room_gift);

        com.bumptech.glide.e.a.m<Drawable> customTarget = new com.bumptech.glide.e.a.m<Drawable>() {
            @Override
            public void onResourceReady(@z Drawable resource, @aa com.bumptech.glide.e.b.f_2<? super Drawable> transition) {
                giftPager.setBackground(resource);
            }
        };

        ImageLoader.showRoundImageNoStroke(micAvatarView, roomId2);
        closeMikeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(closeMikeLayout, View.GONE);
        ImageLoader.showGaosImage(null, R.drawable.room_gift_list_bg, customTarget);

        //设置广告模块
        loadRecommend();

        giftPager.setAdapter(giftPagerAdapter);
        giftPageViews = new ArrayList<>();
        giftPagerAdapter.setData(giftPageViews);
        giftPager.setCurrentItem(0);
        balanceView = (TextView) rootView.findViewById(R.id.tv_room_diamond);
        roomUsers = new ArrayList<>();
        messageList2 = new LinkedList<>();
        executor = Executors.newSingleThreadExecutor();
        netExecutor = Executors.newSingleThreadExecutor();
        //判断直播间是否存在
        if (((RoomChatActivity) activity).roomStatus == -1) {
            ((RoomChatActivity) activity).setRoomState(followState);
        } else {
            //加入聊天室
            joinChatRoom2();

            if (TextUtils.equals(PrefsUtil.currentUserId, PrefsUtil.getUserId())) {
                isHost = true;
                followLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(followLayout, View.GONE);
            } else {
                isHost = false;
            }
            imageLoader = ItemDbHelper.getBitmapUtils(activity, R.drawable.empty_photo);
            updateRoomData(ticket, roomPerson, liveUserId, roomId2);
            loveType = new Random().nextInt(4);
            showLeaveDialog();
        }

        networkReceiver = new AstroItemReceiver();
        IntentFilter filter = new IntentFilter("send_chart");
        filter.setPriority(10);
        activity.registerReceiver(networkReceiver, filter);
        messageReceiver = new RoomMessageReceiver();
        IntentFilter filter1 = new IntentFilter("www.valrato.com.roommessage");
        filter1.setPriority(10);
        activity.registerReceiver(messageReceiver, filter1);
        PrefsUtil.setBoolean("isCaller", true);
        handler.sendEmptyMessage(5);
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
            if (!PrefsUtil.getBoolean("key_first_enter_live_room")) {
                connectButton.setVisibility(View.VISIBLE);
            }
        }

        initChatPanel();
        countdownSeconds2 = 10;
        startTimeMillis = System.currentTimeMillis() / 1000;

        if (isHost) {
            if (((RoomChatActivity) activity).canHb == 1) {
                showRedPacketButton();
            } else {
                grabLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(grabLayout, View.GONE);
                grabTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(grabTextView, View.GONE);
            }
        } else {
            updateRedPacketCountdown(redPacketTimeMillis);
        }
        //请求用户的等级值
        ApiClient.getInstance().getFansStatus(PrefsUtil.currentUserId, new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                com.socks.a.a_2.d("getFansStatus", "success ----- " + object.toString());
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
        refreshChatInfo();
        refreshFreeLayout();
    }

}
