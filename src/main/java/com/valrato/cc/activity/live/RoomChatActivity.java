/*
 * Runs a live-room screen that layers a chat pager, a danmaku overlay, a mic-link controller and
 * an astrology chart view over one background area, which shows at most one of the chart, image,
 * tarot, dice or web layouts at a time. Intent extras are read in findMainViews, which must finish
 * before onCreate binds listeners and starts the LinkMikeManager singleton with the link type,
 * media type, address, room id and gear taken from them. Attachment pickers return through
 * onActivityResult and stage an item in pendingType plus its data fields, shown as a tag above the
 * input. The send button then hands that item and the typed text to RoomChatFragment. Link state
 * moves through requestConnect, the LiveRoomListener callbacks and the hangup methods, while
 * EventBus events trigger connection requests, recharge prompts and tarot details; chart state
 * lives in the inherited chartCmd, which radio groups, popups, swipes and the time picker edit
 * before calling loadChart.
 */
package com.valrato.cc.activity.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.ClassicalChartCalculator;
import astro.engine.ChartConfig;
import astro.engine.ChartJson;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.socks.library.KLog;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.astro.ChangeChartSkin;
import com.valrato.cc.activity.astro.DiceActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.astro.ModifyProgressedChartTime;
import com.valrato.cc.activity.astro.MoreDetailParamasAllActivity;
import com.valrato.cc.activity.astro.TarotActivity;
import com.valrato.cc.activity.astro.TarotItemDetailActivity;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.activity.chart.AstroConfigActivity;
import com.valrato.cc.activity.live.LinkMikeManager;
import com.valrato.cc.activity.live.link.LiveMediaType;
import com.valrato.cc.activity.live.link.LiveRoomListener;
import com.valrato.cc.activity.live.link.LiveServiceType;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.ChatInputHelper;
import com.valrato.cc.cecehelper.ErrorReporter;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.data.OnSwipeTouchListener;
import com.valrato.cc.fragment.RoomChatFragment;
import com.valrato.cc.fragment.RoomEmptyFragment;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.model.BuyMoney;
import com.valrato.cc.model.ChatRoom;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.RoomUserAsk;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.model.UsingCouponModel;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.Base64Utils;
import com.valrato.cc.util.ImagePicker;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StatusBarUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.JsonUtils;
import com.valrato.cc.view.AutoTextView;
import com.valrato.cc.view.DiceView;
import com.valrato.cc.view.FragmentViewPager;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.PasteEditText;
import com.valrato.cc.view.TarotView;
import com.valrato.cc.view.danmakuflame.danmaku.controller.DanmakuCallbacks;
import com.valrato.cc.view.danmakuflame.danmaku.controller.DanmakuView;
import com.valrato.cc.view.danmakuflame.danmaku.loader.DataSourceException;
import com.valrato.cc.view.danmakuflame.danmaku.loader.ILoader;
import com.valrato.cc.view.danmakuflame.danmaku.loader.android.DanmakuLoaderFactory;
import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;
import com.valrato.cc.view.danmakuflame.danmaku.model.DanmakuTimer;
import com.valrato.cc.view.danmakuflame.danmaku.model.IDanmakus;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.BaseCacheStuffer;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.CacheStuffer;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.DanmakuContext;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.Danmakus;
import com.valrato.cc.view.danmakuflame.danmaku.parser.BaseDanmakuParser;
import com.valrato.cc.view.danmakuflame.danmaku.parser.android.BiliDanmakuParser;
import com.valrato.cc5.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.anyrtc.rtmpc_hybrid.RTMPCHosterKit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The single onClick handles every view registered by bindListeners, initEndLinkViews, the
 * second-notice setup and bindChartClicks, switching on view id, so a new button needs both a
 * listener registration and a case there. onApplyLinkMikeResult and onHangupLine wrap their work
 * in runOnUiThread before touching views. The only permission request made here is the image
 * picker's.
 */
public class RoomChatActivity extends AbstractChartActivity implements View.OnClickListener, View.OnLayoutChangeListener, LiveRoomListener, EasyPermissions.PermissionCallbacks {
    /**
     * Values for pendingType. The send case in onClick compares pendingType with these to pick
     * which RoomChatFragment send method carries the message, and null falls through to
     * sendTextMessage. showWebData also searches its description for the two room markers to pick
     * a title.
     */
    private static final String TYPE_CHART = "chart";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_DICE = "dice";
    private static final String TYPE_TAROT = "tarot";
    private static final String TYPE_ZIWEI_ROOM = "ziwei_room";
    /**
     * onActivityResult pairs these request codes with RESULT_OK to upload a camera photo or a
     * gallery pick and stage it as an image item.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_GALLERY = 3;
    /**
     * Passed to EasyPermissions when asking for camera and storage access and checked again in
     * onPermissionsGranted; it equals the literal 11111 that onActivityResult also tests with
     * result codes 1002, 2003 and 2019.
     */
    private static final int REQUEST_PERMISSION_IMAGE = 11111;
    private static final String TYPE_EIGHT_ROOM = "eight_room";
    /**
     * Mutable static event strings: onLinkOrderNoticeEvent compares posted String events with
     * linkOrderSuccessEvent, and isLesson compares serviceType with lessonEvent.
     */
    public static String linkOrderSuccessEvent = "link_order_success";
    public static String lessonEvent = "lesson";

    /**
     * Read from the "service" extra in onCreate. "reddot" binds chart controls for the matching-id
     * user instead of pulling the stream, and the lesson value makes chatClick open the attachment
     * panel rather than the keyboard.
     */
    public String serviceType;
    private FragmentViewPager fragmentPager;
    private List<Fragment> fragments;
    private View rootView;
    private ImageView emoticonsButton1;
    private ImageView emoticonsButton2;
    private LinearLayout faceContainer;
    private LinearLayout btnContainer;
    private ViewPager emoticonPager;
    private Button moreBtn;
    private ImageView ivAstro;
    private ImageView ivPicture;
    private ImageView ivDice;
    private ImageView ivEight;
    private ImageView ivZiwei;
    private ImageView ivTarot;
    private PasteEditText etMessage;
    private Button btnSend;
    private LinearLayout bottomLayout;
    private LinearLayout chatBottomLayout;
    private RadioGroup rg;
    private RadioGroup rg2;
    private String compareFromId;
    private String compareToId;
    private AutoTextView autoView;
    private LinearLayout autoLayout;
    private ImageView tvBack;
    private ImageView tvMask;
    private BitmapUtils bitmapUtils;
    private RelativeLayout showImageLayout;
    private LinearLayout showWebLayout;
    private RelativeLayout showChartLayout;
    /**
     * Kind of item staged for the next send, one of the TYPE_ constants or null for plain text. It
     * is set by the staging methods and onActivityResult, and cleared after a send, when the send
     * finds the tag hidden, or when the text watcher sees a lone leading space replaced.
     */
    private String pendingType;
    public String roomName;
    /**
     * Staged chart ids, description and command data, filled by loadNetChart and sent together
     * through sendAstroItem when pendingType is TYPE_CHART.
     */
    private String chartId1;
    private String chartId2;
    private String chartDescription;
    private String chartCmdData;
    /**
     * Shared by dice and tarot staging, so whichever of the two was picked last is the one sent.
     */
    private String dataUrl;
    private String diceText;
    private String tarotText;
    /**
     * Upload key chosen when an image is picked; the send step turns it into a URL through
     * UploadConfig, so it must stay set until the staged image is sent.
     */
    private String qiniuKey;
    private ImageView tvLeft;
    private TextView appTitleText;
    private PopupWindow chartPopup1;
    private PopupWindow chartPopup2;
    private View lineView;
    private ImageView changeStateIcon;
    private HorizontalScrollView hvScroll1;
    private HorizontalScrollView hvScroll2;
    private LinearLayout selectBirthLayout;
    private TextView selectBirthTextView;
    private TextView tvSkinText;
    private TextView tvModelNameText;
    private TextView tvUpText;
    private LinearLayout addIconLayout;
    private ImageView tvDetail;
    /**
     * Date text stored by showImage and split on dots into year, month and day when the time
     * picker opens; an empty value opens the picker without preset fields.
     */
    private String autoText;
    private TextView btnMicClose;
    private String liveAddress;
    private String mikeUserId;
    /**
     * realHangup reports the end of a link to the server only when this id is non-empty.
     */
    private String linkMikeEndId;
    /**
     * Becomes true in onApplyLinkMikeResult on status 0 and false in both hangup methods and
     * onHangupLine; onDestroy hangs up if it is still true, and toggleEmoticonPanel shows the
     * button panel while it is set.
     */
    public boolean isLinked;
    /**
     * Takes 1 after a link request event or a queue-success event, 2 after a successful apply, and
     * 0 after any hangup in this class.
     */
    public int linkState;//连麦状态
    public RelativeLayout endLinkLayout;
    public LiveServiceType liveLinkType;
    public UsingCouponModel usingCoupon;
    /**
     * Tag stored by setRoomState; "inRoom" relabels the reply button and changes which profile
     * tv_room_reply opens.
     */
    private String roomStateTag;
    private ImageView tvRight;
    private RelativeLayout chatSelectLayout;
    private TextView chatSelectTextView;
    private RelativeLayout ownerLeaveLayout;
    private RelativeLayout ownerOnlineLayout;
    private TextView tvNotice;
    private TextView btnBack;
    private MessageDialog messageDialog;
    private WebView showWebView;
    private TextView tvReply;
    /**
     * Bazi or ziwei data computed in onActivityResult from the picked record and sent by
     * sendRoomEight or sendRoomZiwei.
     */
    private String roomChartData;
    private TextView tvRoomTitle;
    public int micPermission;
    private DanmakuView danmakuView;
    private ImageView ivChatBack;
    private TarotView tarotView;
    private DiceView dvDice;
    private TextView tvTarotTitle;
    private TextView tvDiceTitle;
    private RelativeLayout diceLayout;
    private RelativeLayout tarotLayout;
    String staffName;
    private Button btnFans;
    private ImageView ivMicUserIcon;
    private TextView tvMicText;
    private TextView btnMicHandUp;
    private MessageDialog queueSuccessDialog;
    private MessageDialog refuseDialog;
    private String linkMikeId;
    private boolean isFreeLive;
    private String roomId;
    /**
     * Both come from intent extras. gear is passed to LinkMikeManager.init, and threshold, default
     * -1, is the rtt bound used by willPopupInternetTipDialog.
     */
    private int gear;
    private int threshold;
    /**
     * Set at the end of onCreate. isUsingCoupon reports whole seconds since then, e.g. 125,400 ms
     * elapsed gives "125" because the long division drops the remainder.
     */
    private long enterTimeMillis;
    private ChatRoom chatRoom;
    private View popupView1;
    private View popupView2;
    private MessageDialog mInternetTipDialog;
    private DanmakuContext danmakuContext;
    private LinearLayout chatNormalLayout;
    private String ipArray;
    private RelativeLayout showNoticeLayout;
    private TextView tvShowNotice;
    private TextView tvShowReject;
    private TextView tvShowAccept;
    private String notice2Text;
    private RelativeLayout notice2Layout;
    private TextView tvShowNotice2;
    private TextView tvShowReject2;
    private ImageView ivNoticeBg;
    private TextView tvShowNotice3;
    private TextView tvShowReject3;
    private ImageView ivTopNotice;
    private ImageView ivTopNotice2;
    private TextView tvShowAccept3;
    private String roomPerson;
    private TextView tvSeeNum;
    public RoomChatFragment roomChatFragment;
    public String staffIcon;
    public String score;
    public String systemNotice;
    public int roomStatus;
    public String hangupTag;
    public RelativeLayout micLayout;
    public int videoType;
    public int linkMike;
    public int provideService;
    public RTMPCHosterKit rtmpHosterKit;
    public String linkUserId;
    /**
     * Reused buffer for getLocationInWindow in selectChartTab, so each tab pick needs no new
     * array.
     */
    private final int[] locationInWindow = new int[2];
    /**
     * Fan badge fields, first from intent extras and later overwritten by refreshFansType; fansLv
     * is -1 when the two user ids match. toggleEmoticonPanel reads fansType to choose a panel.
     */
    public int fansType = 0;
    public String fansBgColor = "";
    public String fansTextColor = "";
    public String fansText = "";
    public int fansLv = 0;
    /**
     * Ids of the radio buttons currently shown bold in the natal and compare groups; each
     * check-change listener resets the old one to normal before storing the new id.
     */
    private int natalTabId = 0;
    private int compareTabId = 0;
    /**
     * Popup highlight bookkeeping: the Index fields hold the selected tab per group and the Last
     * fields what iv_change_state last highlighted, so it can clear that entry before highlighting
     * the current one.
     */
    private int chartTab1Index = 1;
    private int chartTab2Index = 0;
    private int chartTab2Last = 0;
    private int chartTab1Last = 0;
    /**
     * True while the compare group rg2 and the second popup are in use; it decides which group
     * selectChartTab and iv_change_state act on.
     */
    private boolean isChartCompare = false;
    /**
     * Hour and minute strings shown in the progression row and passed to the time picker.
     * refreshChartTime resets them to the current clock and the picker result replaces them.
     */
    private String chartHour = "12";
    private String chartMinute = "0";
    /**
     * Set when chartCmd arrives with both item ids; it lets showImage show the natal label for
     * chart type 0 even without compare ids.
     */
    private boolean hasNetData = false;
    private String currentTabName = null;
    private boolean isFollowing = false;
    /**
     * One-shot flag for the text watcher: insertAtUser clears it just before replacing a lone
     * space, so that one replacement does not drop the staged item, and the watcher then sets it
     * back.
     */
    private boolean skipInputReset = true;
    /**
     * Touch coordinates of a web view gesture, compared on ACTION_UP to detect a left swipe.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    /**
     * Minimum amount from the last BuyMoney event, passed on to the recharge screen.
     */
    private int minMoney = 0;
    /**
     * Coupon state set from the isUsingCoupon reply and reset on hangUpConnect and in onDestroy.
     */
    public boolean hasUsingCoupon = false;
    public int couponTime = 0;
    /**
     * AUDIO unless the "videoType" extra is 1; handed to LinkMikeManager.init.
     */
    LiveMediaType liveVideoType = LiveMediaType.AUDIO;
    /**
     * Value 0 changes the refusal toast for apply status 601, and only value 2 lets the network
     * tip dialog appear.
     */
    public int micState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for the whole time this room is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitleBarVisible(false);
        touchLocked = false;
        super.onCreate(savedInstanceState);

        // bindListeners and the LinkMikeManager init below dereference views and fields assigned
        // in findMainViews, so initScreen must have run by this point.
        bindListeners();
        initWebView();
        serviceType = getIntent().getStringExtra("service");
        // The link type, media type, address, room id and gear passed here are all read from the
        // intent in findMainViews.
        LinkMikeManager.getInstance().init(appContext, liveLinkType, liveVideoType, (ViewGroup) findViewById(R.id.rl_show_video), liveAddress, this, roomId, gear);
        // Matching ids are the case the rest of the class treats as the host (hostLeaveRoom,
        // fansLv -1). For "reddot" only that user gets chart controls; for other services every
        // non-matching user starts pulling the stream, and a non-matching "reddot" user does
        // neither.
        if (TextUtils.equals(serviceType, "reddot")) {
            if (TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
                bindChartClicks();
            }
        } else if (!TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
            LinkMikeManager.getInstance().startPullAndPlay();
        }
        // Marks the first entry; nothing in this class reads the flag back.
        if (!PrefsUtil.getBoolean("key_first_enter_live_room")) {
            PrefsUtil.setBoolean("key_first_enter_live_room", true);
        }

        // Needs danmakuView from findMainViews and must precede any addDanmaku call, which
        // dereferences danmakuContext.
        initDanmaku();
        enterTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        // Main views and intent data first, then chart views and popups; bindChartClicks later
        // needs the popup views created by initChartViews.
        findMainViews();
        initChartViews();
    }

    @Override
    protected void onStatusBarReady() {
        // Pads the owner header by the status bar height because getStatusBarMode asks for a
        // translucent bar, which lets content draw beneath it.
        ownerOnlineLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(appContext), 0, 0);
    }

    private void findMainViews() {
        danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        rootView = findViewById(R.id.rl_room_root);
        fragmentPager = (FragmentViewPager) findViewById(R.id.vp_room_chat);
        etMessage = (PasteEditText) findViewById(R.id.et_room_message);
        btnSend = (Button) findViewById(R.id.bt_room_send);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_room_bottom);
        chatBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_chat);
        emoticonsButton1 = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonsButton2 = (ImageView) findViewById(R.id.iv_emoticons_checked);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        moreBtn = (Button) findViewById(R.id.btn_more);
        ivAstro = (ImageView) findViewById(R.id.iv_send_file);
        ivPicture = (ImageView) findViewById(R.id.iv_send_image);
        ivDice = (ImageView) findViewById(R.id.iv_send_dice);
        ivEight = (ImageView) findViewById(R.id.iv_send_eight);
        ivZiwei = (ImageView) findViewById(R.id.iv_send_ziwei);
        ivTarot = (ImageView) findViewById(R.id.iv_send_tarot);
        emoticonPager = (ViewPager) findViewById(R.id.vPager);
        tvDetail = (ImageView) findViewById(R.id.ll_detail);
        tvBack = (ImageView) findViewById(R.id.iv_room_close);
        showImageLayout = (RelativeLayout) findViewById(R.id.rl_room_show_image);
        showChartLayout = (RelativeLayout) findViewById(R.id.ll_room_show_chart);
        tarotLayout = (RelativeLayout) findViewById(R.id.rl_room_show_tarot);
        diceLayout = (RelativeLayout) findViewById(R.id.rl_room_show_dice);
        showWebLayout = (LinearLayout) findViewById(R.id.ll_room_show_web);
        tvMask = (ImageView) findViewById(R.id.iv_chat_bg);
        tarotView = (TarotView) findViewById(R.id.tv_room_tarot);
        dvDice = (DiceView) findViewById(R.id.dv_room_dice);
        tvTarotTitle = (TextView) findViewById(R.id.tv_tarot_title);
        tvDiceTitle = (TextView) findViewById(R.id.tv_dice_title);
        tvSeeNum = (TextView) findViewById(R.id.tv_room_see_num);
        btnBack = (TextView) findViewById(R.id.tv_room_back);
        tvNotice = (TextView) findViewById(R.id.tv_room_notice);
        tvRoomTitle = (TextView) findViewById(R.id.tv_room_title);
        tvReply = (TextView) findViewById(R.id.tv_room_reply);
        LinearLayout ll_app_back = (LinearLayout) findViewById(R.id.ll_app_back);
        ivChatBack = (ImageView) findViewById(R.id.iv_room_chat_back);
        chatNormalLayout = (LinearLayout) findViewById(R.id.ll_chat_normal);
        btnFans = (Button) findViewById(R.id.bt_fans_detail);
        micLayout = (RelativeLayout) findViewById(R.id.rl_room_mic);
        tvMicText = (TextView) findViewById(R.id.tv_room_mic_text);
        btnMicHandUp = (TextView) findViewById(R.id.tv_room_mic_accept);
        btnMicClose = (TextView) findViewById(R.id.tv_room_mic_reject);
        ivMicUserIcon = (ImageView) findViewById(R.id.iv_mic_user_icon);
        ll_app_back.setVisibility(View.INVISIBLE);

        // The extras read below set the fields onCreate passes to LinkMikeManager, so this method
        // must complete first.
        Intent intent = getIntent();
        chatRoom = intent.getParcelableExtra("chatRoom");
        roomId = intent.getStringExtra("roomId");
        long hbtime = intent.getLongExtra("hbtime", 0L);
        score = intent.getStringExtra("score_u2");
        fragments = new ArrayList<>();
        RoomEmptyFragment emptyFragment = new RoomEmptyFragment();
        staffName = intent.getStringExtra("staffName");
        staffIcon = intent.getStringExtra("staffIcon");
        LogUtil.i("webSocket", "intent.getIntExtra(\"liveServiceType\", 0) = " + intent.getIntExtra("liveServiceType", 0));
        // Only the value 3 selects QINGLIUDINGDIAN; any other value, including the missing-extra
        // default 0, selects ANY_RTC.
        if (intent.getIntExtra("liveServiceType", 0) == 3) {
            liveLinkType = LiveServiceType.QINGLIUDINGDIAN;
        } else {
            liveLinkType = LiveServiceType.ANY_RTC;
        }
        roomPerson = intent.getStringExtra("roomPerson");
        fansType = intent.getIntExtra("fansType", 0);
        fansBgColor = intent.getStringExtra("fansColorBg");
        fansTextColor = intent.getStringExtra("fansColorText");
        fansText = intent.getStringExtra("fansText");
        videoType = intent.getIntExtra("videoType", 0);
        liveVideoType = videoType == 1 ? LiveMediaType.VEDIO : LiveMediaType.AUDIO;
        linkMike = intent.getIntExtra("linkMike", 2);
        provideService = intent.getIntExtra("provideService", 0);
        liveAddress = intent.getStringExtra("liveAddress");
        ipArray = intent.getStringExtra("ip_arr");
        roomName = intent.getStringExtra("roomname");
        micPermission = intent.getIntExtra("can_hb", 0);
        gear = getIntent().getIntExtra("gear", 0);
        // A missing "threshold" extra leaves -1, under which a non-negative rtt never opens the
        // network tip.
        threshold = getIntent().getIntExtra("threshold", -1);
        // Matching ids get fansLv -1 instead of the extra.
        if (TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
            fansLv = -1;
        } else {
            fansLv = intent.getIntExtra("fansLv", 0);
        }
        notice2Text = intent.getStringExtra("t2_msg");
        showNoticeLayout = (RelativeLayout) findViewById(R.id.rl_room_show_notice);
        tvShowNotice = (TextView) findViewById(R.id.tv_room_show_notice);
        tvShowAccept = (TextView) findViewById(R.id.tv_room_show_accept);
        tvShowReject = (TextView) findViewById(R.id.tv_room_show_reject);
        // The second notice is looked up and wired only when "t2_msg" is non-empty, so
        // notice2Layout stays null otherwise; its onClick case is reachable only through the
        // listeners set here.
        if (!TextUtils.isEmpty(notice2Text)) {
            notice2Layout = (RelativeLayout) findViewById(R.id.rl_room_show_notice2);
            notice2Layout.setVisibility(View.VISIBLE);
            tvShowNotice2 = (TextView) findViewById(R.id.tv_room_show_notice2);
            tvShowNotice2.setText(Html.fromHtml(notice2Text));
            tvShowReject2 = (TextView) findViewById(R.id.tv_room_show_reject2);
            notice2Layout.setOnClickListener(this);
            tvShowReject2.setOnClickListener(this);
        }
        tvSeeNum.setText(roomPerson + "人看过");
        String ticket = intent.getStringExtra("ticket");
        roomStatus = intent.getIntExtra("status", 0);
        systemNotice = intent.getStringExtra("system_notice");
        isFreeLive = getIntent().getIntExtra("isFree", 0) == 1;
        // The fragment receives room id, staff data, viewer count, ticket, "hbtime", the free
        // flag, free time and live address at creation.
        roomChatFragment = RoomChatFragment.getInstance(roomId, staffName, staffIcon, roomPerson, ticket, hbtime, isFreeLive, getIntent().getIntExtra("free_live_time", 0), liveAddress);

        roomChatFragment.followState = intent.getIntExtra("follow", 0);
        // Empty page at index 0, chat at index 1. setCurrentItem(1) here, in showChatPanel and in
        // the web swipe returns to chat, and onPageSelected shows tvBack only for index 0.
        fragments.add(emptyFragment);
        fragments.add(roomChatFragment);
        fragmentPager.setAdapter(new RoomPagerAdapter(getSupportFragmentManager()));
        fragmentPager.setCurrentItem(1);
        // setIsScroll is static, so the setting is held by the class rather than by this pager.
        FragmentViewPager.setIsScroll(true);
        bitmapUtils = ItemDbHelper.getBitmapUtils(this, R.drawable.room_image_loading);
        chatSelectLayout = (RelativeLayout) findViewById(R.id.rl_chat_select);
        chatSelectTextView = (TextView) findViewById(R.id.tv_chat_select);
        ownerLeaveLayout = (RelativeLayout) findViewById(R.id.rl_owner_leave);
        ownerOnlineLayout = (RelativeLayout) findViewById(R.id.rl_owner_online);

        // A RoomUserAsk extra opens the input bar and pre-stages a dice or a chart item; other
        // send types only open the bar.
        RoomUserAsk roomUserAsk = (RoomUserAsk) intent.getSerializableExtra("roomUserAsk");

        if (roomUserAsk != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.VISIBLE);

            if (TextUtils.equals(roomUserAsk.getSendType(), TYPE_DICE)) {
                showDiceMessage(roomUserAsk.getDataUrl(), roomUserAsk.getTitle());
            } else if (TextUtils.equals(roomUserAsk.getSendType(), TYPE_CHART)) {
                loadNetChart(roomUserAsk.getId1(), roomUserAsk.getId2(), roomUserAsk.getDescription(), roomUserAsk.getCmdData());
            }
        }
        // Pairs with unregister in onDestroy; the @Subscribe methods receive events only between
        // the two.
        EventBusHelper.register(this);
    }

    public boolean isLesson() {
        return TextUtils.equals(serviceType, lessonEvent);
    }

    /**
     * Only binds the chart controls, the same step onCreate takes for the matching-id user on
     * "reddot".
     */
    public void startPush() {
        bindChartClicks();
    }

    /**
     * The tip shows only on QINGLIUDINGDIAN, with the mic dialog hidden, micState 2, a finished
     * network test on the fragment, and a measured rtt below the threshold from the intent.
     */
    public void willPopupInternetTipDialog(double rtt) {
        // Example: with threshold 5 and rtt 3.2 the tip opens if the other conditions hold; with
        // the default threshold -1 it stays closed for any non-negative rtt.
        if (liveLinkType == LiveServiceType.QINGLIUDINGDIAN && micLayout.getVisibility() == View.GONE
                && micState == 2 && roomChatFragment.nsTestFinished && rtt < threshold) {
            showInternetTipDialog("网络连接不稳定！", "建议中断本次连麦，检查网络后再向达人咨询");
        }
    }

    /**
     * Any value dismisses a showing tip, but only 2 also drops the reference; while it is kept,
     * showInternetTipDialog sees a non-null dialog and shows nothing.
     */
    public void willCloseInternetTipDialog(int value) {
        if (mInternetTipDialog != null) {
            if (mInternetTipDialog.isShowing()) {
                mInternetTipDialog.dismiss();
            }
            if (value == 2) {
                mInternetTipDialog = null;
            }
        }
    }

    public void handUpMic(String userName, String userHead) {
        // The labels set here are what onClick reads on tv_room_mic_accept and tv_room_mic_reject
        // to choose between closing the panel, storing hangupTag, hanging up or rejecting. The
        // coupon wording applies outside a trial mic when usingCoupon, as last set by
        // isUsingCoupon, reports is_using 1.
        micLayout.setVisibility(View.VISIBLE);
        if (!roomChatFragment.isTryMic() && usingCoupon.getIs_using() == 1) {
            btnMicClose.setText("立即下麦");
            btnMicHandUp.setText("再聊会儿");
            tvMicText.setText("您的咨询券时长尚未用完，是否确认下麦？");
        } else {
            btnMicClose.setText("下麦");
            btnMicHandUp.setText("关闭");
            tvMicText.setText(userName + "上麦中");
        }
        ImageLoader.showRoundImageNoStroke(ivMicUserIcon, userHead, R.drawable.empty_photo);
    }

    public void requestConnect() {
        // The coupon lookup is asynchronous, so the apply call below does not wait for it;
        // usingCoupon and hasUsingCoupon change only when the reply arrives. Both link types make
        // the same apply call.
        isUsingCoupon(PrefsUtil.getUserId());
        ToastUtil.show(appContext, "正在向主播申请连麦");
        if (liveLinkType == LiveServiceType.ANY_RTC) {
            LinkMikeManager.getInstance().applyLinkMike();
        } else if (liveLinkType == LiveServiceType.QINGLIUDINGDIAN) {
            LinkMikeManager.getInstance().applyLinkMike();
        }
    }

    public void isUsingCoupon(String uid) {
        ApiClient.getInstance().isUsingCoupon(uid, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                // Parses the reply into usingCoupon and derives the flag and coupon time. The
                // connection report below sends seconds since entry and a yes/no coupon string,
                // and any exception while building or sending it is swallowed, leaving the coupon
                // fields set.
                usingCoupon = JsonUtils.fromJson(result.toString(), UsingCouponModel.class);
                hasUsingCoupon = usingCoupon.getIs_using() == 1;
                couponTime = usingCoupon.getCoupon_time();
                try {
                    if (roomChatFragment != null) {
                        ServiceFactory.create(MemberService.class).liveRoomStartConnection(chatRoom.getLiveTypeWord(), roomId, chatRoom.getRoomName(), chatRoom.getStaffId(), staffName, chatRoom.getC_cert(), "" + (System.currentTimeMillis() - enterTimeMillis) / 1000L, hasUsingCoupon ? "是" : "否", "");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void fail(String msg) {
                KLog.d(msg);
            }

            @Override
            public void check(String msg) {
                KLog.d(msg);
            }
        });
    }

    public void hangUpConnect(String whoClicked) {
        // Full teardown: clears the link flag and state, hangs up the line, updates the fragment's
        // connect UI, and resets hangupTag and coupon state.
        isLinked = false;
        LogUtil.i("webSocket", "hangUpConnect执行了");
        linkState = 0;
        LinkMikeManager.getInstance().hangupLine();

        if (roomChatFragment != null) {
            roomChatFragment.hideConnectUser(whoClicked, true);
        }

        hangupTag = null;
        hasUsingCoupon = false;
        couponTime = 0;
    }

    /**
     * Lighter than hangUpConnect: linkState, the fragment's connect UI, hangupTag and coupon state
     * stay as they were.
     */
    public void hangUpConnectUser(String whoClicked) {
        isLinked = false;
        LogUtil.i("webSocket", "hangUpConnectUser执行了");
        LinkMikeManager.getInstance().hangupLine();
    }

    public void addDanmaku(String s) {
        // Needs danmakuContext from initDanmaku; returns without adding when the factory gives
        // null or when clearRTC or onDestroy has released and nulled the view. The type argument 1
        // matches the key 1 in initDanmaku's line limit map.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null || danmakuView == null) {
            return;
        }

        danmaku.text = s;
        danmaku.priority = 0;
        danmaku.isLive = true;
        // Scheduled 1500 ms after the view's current time, so an item added at view time 10,000 is
        // due at 11,500.
        danmaku.time = danmakuView.getCurrentTime() + 1500L;
        danmaku.textSize = getResources().getDimension(R.dimen.x30);
        danmaku.textColor = Color.WHITE;
        danmaku.padding = 15;
        danmaku.borderSize = 0;
        if (danmakuView != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    private BaseDanmakuParser parseDanmakuStream(InputStream stream) {
        // A null stream gets a parser whose parse returns an empty Danmakus, so prepare still runs
        // with no preset comments.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected IDanmakus parse() {
                    return createDanmakus();
                }

                protected Danmakus createDanmakus() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        if (loader != null) {
            // A load failure is only logged; the parser then gets whatever data source the loader
            // holds, or null when the factory returned no loader.
            try {
                loader.load(stream);
            } catch (DataSourceException e) {
                e.printStackTrace();
            }
        }

        BaseDanmakuParser parser = new BiliDanmakuParser();
        parser.load(loader != null ? loader.getDataSource() : null);
        return parser;
    }

    public boolean isEndLinkDialogShow() {
        // False until initEndLinkViews has run once, since endLinkLayout is looked up only there.
        if (endLinkLayout == null) {
            return false;
        }
        return endLinkLayout.getVisibility() == View.VISIBLE;
    }

    public void showFiveMinNotice(final String text) {
        // Both notice methods run on the UI thread and re-resolve the shared views through
        // initEndLinkViews. The five-minute notice shows both buttons over the second background,
        // while showLinkEnd shows the second top icon and hides the buttons.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initEndLinkViews();
                tvShowNotice3.setText(text);
                ivTopNotice.setVisibility(View.GONE);
                ivTopNotice2.setVisibility(View.GONE);
                tvShowReject3.setVisibility(View.VISIBLE);
                tvShowAccept3.setVisibility(View.VISIBLE);
                ivNoticeBg.setImageResource(R.drawable.page_lianmai_float_2);
            }
        });
    }

    public void showLinkEnd(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initEndLinkViews();
                tvShowNotice3.setText(text);
                ivTopNotice.setVisibility(View.GONE);
                ivTopNotice2.setVisibility(View.VISIBLE);
                tvShowReject3.setVisibility(View.GONE);
                tvShowAccept3.setVisibility(View.GONE);
                ivNoticeBg.setImageResource(R.drawable.page_lianmai_float);
            }
        });
    }

    private void initEndLinkViews() {
        // Finds the views again on each call and makes the layout visible; the layout and its
        // reject button both hide it in onClick.
        endLinkLayout = (RelativeLayout) findViewById(R.id.rl_room_show_notice3);
        endLinkLayout.setVisibility(View.VISIBLE);
        tvShowReject3 = (TextView) findViewById(R.id.tv_room_show_reject3);
        tvShowNotice3 = (TextView) findViewById(R.id.tv_room_show_notice3);
        ivTopNotice = (ImageView) findViewById(R.id.iv_room_top_notice);
        ivTopNotice2 = (ImageView) findViewById(R.id.iv_room_top_notice2);
        tvShowAccept3 = (TextView) findViewById(R.id.tv_room_show_accept3);
        ivNoticeBg = (ImageView) findViewById(R.id.iv_room_show_bg);
        endLinkLayout.setOnClickListener(this);
        tvShowReject3.setOnClickListener(this);
        tvShowAccept3.setOnClickListener(this);
    }

    private void initDanmaku() {
        // 滚动弹幕最大显示5行
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5);

        danmakuContext = DanmakuContext.create();
        // Duplicate merging is off, so repeated texts each show; scroll speed uses factor 1.8 and
        // DanmakuCacheStuffer draws the rounded dark background behind each item. The drawing
        // callbacks are left empty.
        danmakuContext.setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.8f)
                .setCacheStuffer(new DanmakuCacheStuffer(), new BaseCacheStuffer.Callback() {
                    @Override
                    public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
                    }

                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                    }
                }).setMaximumLines(maxLinesPair);

        if (danmakuView != null) {
            // Preset comments come from the raw "comments" resource, and playback starts in the
            // prepared callback rather than right after prepare.
            BaseDanmakuParser parser = parseDanmakuStream(getResources().openRawResource(R.raw.comments));
            danmakuView.setCallback(new DanmakuCallbacks.Listener() {
                @Override
                public void prepared() {
                    danmakuView.start();
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {
                }
            });
            danmakuView.prepare(parser, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LinkMikeManager.getInstance().onPause();
        // Pauses only a prepared view; onResume resumes only one that is prepared and paused, so
        // an unprepared or running view is left alone.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LinkMikeManager.getInstance().onResume();
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }

        // Fan fields are fetched again on every resume.
        refreshFansType();
    }

    private void refreshFansType() {
        // Only non-matching users query their fan status. Success overwrites the four badge
        // fields, with fansType falling back to 0 when absent, and a failure shows the server
        // message.
        if (!TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
            ApiClient.getInstance().getFansType(PrefsUtil.userId, new ApiCallback() {
                @Override
                public void success(JSONObject result) {
                    LogUtil.d("fansType", "fansType: " + result.toString());
                    fansType = result.optInt("fansType", 0);
                    fansBgColor = result.optString("bgColor");
                    fansTextColor = result.optString("frontColor");
                    fansText = result.optString("fansTitle");
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.show(RoomChatActivity.this, msg);
                }

                @Override
                public void check(String msg) {
                }
            });
        }
    }

    private void insertAtUser(String userName) {
        // Examples with name "abc": text " " becomes "@abc" and keeps the staged item; "hello"
        // (longer than 2, no @) becomes " @abchello"; "@x hi", or any text of two characters or
        // fewer, becomes " @abc". The cursor then moves to the end.
        if (TextUtils.equals(etMessage.getText().toString(), " ")) {
            skipInputReset = false;
            etMessage.setText("@" + userName);
        } else if (etMessage.getText().length() > 2 && !etMessage.getText().toString().contains("@")) {
            etMessage.setText(" @" + userName + etMessage.getText().toString());
        } else {
            etMessage.setText(" @" + userName);
        }
        etMessage.setSelection(etMessage.getText().length());
    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        showWebView = (WebView) findViewById(R.id.wv_room_show);
        // Issues a reload script on the freshly found view before the settings below are applied.
        showWebView.loadUrl("javascript:window.location.reload(true)");
        WebSettings settings = showWebView.getSettings();
        // Custom user agent; JavaScript and file access on; zoom controls off; default cache mode
        // with an app cache of 1024*1024*8 = 8,388,608 bytes. Network images are blocked, so
        // remote images in loaded HTML are not fetched.
        settings.setUserAgentString("valrato_browser_android threadable Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF50) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(true);
        // The listener returns false, so the WebView still handles its own scrolling.
        showWebView.setOnTouchListener((v, event) -> {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = x;
                    downY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    upX = x;
                    upY = y;
                    // 向左滑动网页时切回聊天页
                    if (downX != 0 && downY != 0 && downX > upX + 200) {
                        LogUtil.d("chatRoom", "web slid left");
                        fragmentPager.setCurrentItem(1);
                        fragmentPager.setVisibility(View.VISIBLE);
                        if (danmakuView != null) {
                            danmakuView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        });
    }

    private void showConfirmDialog(String title, String message, int type, String leftTextValue, String rightTextValue) {
        // The cancel label sits on the positive button and the confirm label on the negative one.
        // Only confirm with type 1 leaves: the host through hostLeaveRoom, others through
        // leaveRoom, or finish when no fragment exists.
        messageDialog = new MessageDialog(this).setTitle(title).setMessage(message).setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                if (type == 1) {
                    if (roomChatFragment != null) {
                        if (TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
                            roomChatFragment.hostLeaveRoom();
                        } else {
                            roomChatFragment.leaveRoom();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
        messageDialog.show();
    }

    private void showInternetTipDialog(String title, String message) {
        LogUtil.i("webSocket", "mInternetTipDialog = " + mInternetTipDialog);
        // Builds and shows the tip only when none is held, then asks the fragment to schedule its
        // closing. The continue button only dismisses; the hang-up button also runs realHangup.
        if (mInternetTipDialog == null) {
            mInternetTipDialog = new MessageDialog(this).setTitle(title).setMessage(message).setPositiveButton("继续连麦", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInternetTipDialog.dismiss();
                }
            }).setNegativeButton("先下麦吧", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInternetTipDialog.dismiss();
                    realHangup();
                }
            });
            mInternetTipDialog.show();
            roomChatFragment.scheduleInternetTipClose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel value) {
        EventBusHelper.whichRecive(getClass().toString());

        // Opens the detail screen for any TarotModel posted on the bus.
        Intent intent = new Intent(this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", value);
        ActivityUtil.startActivitySlideScale(this, intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkEvent(String event) {
        // onLinkEvent and onLinkOrderNoticeEvent both take String, so every posted String reaches
        // both and each acts only on its own values.
        LogUtil.i("webSocket", "onLinkEvent event1 = " + event);
        EventBusHelper.whichRecive(getClass().toString());

        if (TextUtils.equals(event, EventBusHelper.LINK_EVENT)) {
            linkState = 1;
            // In a free room with under 600 seconds on the fragment's countdown, e.g. 420, the
            // ten-minute dialog shows instead of a connection request.
            if (isFreeLive && roomChatFragment.countdownSeconds < 600) {
                roomChatFragment.show10MinsLaterDialog();
            } else {
                requestConnect();
            }

        } else if (TextUtils.equals(event, EventBusHelper.NO_BALANCE_EVENT)) {
            // The notice label becomes the recharge text, which the accept case in onClick reads
            // to open the recharge screen.
            showPayMoney("您的余额不足，请充值后再申请连麦咨询。余额需保证至少" + RoomChatFragment.retryLimit + "分钟的连麦咨询才可以申请！");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyEvent(BuyMoney event) {
        LogUtil.i("webSocket", "onBuyEvent event = " + new Gson().toJson(event));
        EventBusHelper.whichRecive(getClass().toString());
        // Kept for the recharge intent opened from the notice.
        minMoney = event.getMinMoney();
        showPayMoney("您的余额不足，请充值后再申请连麦咨询。余额需保证至少" + RoomChatFragment.retryLimit + "分钟的连麦咨询才可以申请！");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkOrderNoticeEvent(String event) {
        if (TextUtils.equals(linkOrderSuccessEvent, event)) {
            linkState = 1;
            showLinkDialog();
        }
    }

    private void bindListeners() {
        // Root layout changes let onLayoutChange detect the soft keyboard by the shift in the
        // bottom edge.
        rootView.addOnLayoutChangeListener(this);
        btnSend.setOnClickListener(this);
        ivAstro.setOnClickListener(this);
        ivPicture.setOnClickListener(this);
        ivDice.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        emoticonsButton1.setOnClickListener(this);
        emoticonsButton2.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvNotice.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        ivEight.setOnClickListener(this);
        ivZiwei.setOnClickListener(this);
        ivTarot.setOnClickListener(this);
        tvReply.setOnClickListener(this);
        ivChatBack.setOnClickListener(this);
        btnFans.setOnClickListener(this);
        btnMicClose.setOnClickListener(this);
        btnMicHandUp.setOnClickListener(this);
        micLayout.setOnClickListener(this);
        showNoticeLayout.setOnClickListener(this);
        tvShowAccept.setOnClickListener(this);
        tvShowReject.setOnClickListener(this);
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("chatRoom", "before " + s.toString() + " " + start + " " + count + " " + after);
                // Fires when the whole text is one space and that character at index 0 is about to
                // be replaced. Normally this drops the staged item; right after insertAtUser it
                // only re-arms skipInputReset. Example: staged chart with text " ", one backspace
                // hides the tag and nulls pendingType.
                if (TextUtils.equals(" ", s.toString()) && count == 1 && start == 0) {
                    if (skipInputReset) {
                        chatSelectLayout.setVisibility(View.GONE);
                        pendingType = null;
                    } else {
                        skipInputReset = true;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d("chatRoom", s.toString() + " " + start + " " + before + " " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("chatRoom", "afterTextChanged " + s.toString());
            }
        });
        fragmentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page selection closes an open input bar and keyboard, then hides the pager
                // and shows danmaku. tvBack appears only on the empty page, and ivChatBack lets
                // the user return through showChatPanel.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    chatBottomLayout.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.GONE);
                    faceContainer.setVisibility(View.GONE);
                    roomChatFragment.showKeyBoard(0);
                }

                fragmentPager.setVisibility(View.GONE);

                if (danmakuView != null) {
                    danmakuView.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    tvBack.setVisibility(View.VISIBLE);
                } else {
                    tvBack.setVisibility(View.GONE);
                }
                ivChatBack.setVisibility(View.VISIBLE);
            }
        });

        // Only the left swipe has an action, bringing back the chat panel.
        rootView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeLeft() {
                showChatPanel();
            }

            @Override
            public void onLongTap() {
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onTap() {
            }
        });
    }

    private void showChatPanel() {
        // Reverses what onPageSelected shows: chat page visible, danmaku and both back buttons
        // hidden.
        fragmentPager.setCurrentItem(1);
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
        fragmentPager.setVisibility(View.VISIBLE);
        ivChatBack.setVisibility(View.GONE);
        tvBack.setVisibility(View.GONE);
    }

    public void giftClick() {
        tvBack.setVisibility(View.GONE);
    }

    public void chatClick() {
        // Opens the bar only when it is hidden; lesson rooms open the attachment panel instead of
        // toggling the keyboard.
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.VISIBLE);
            etMessage.setFocusable(true);
            etMessage.setFocusableInTouchMode(true);
            etMessage.requestFocus();
            if (!isLesson()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                toggleEmoticonPanel();
            }
        }
        // Fan status is refreshed on each call, whether or not the bar opened.
        refreshFansType();
    }

    public void setRoomState(int state) {
        // Shows the owner-left layout, releases danmaku and the link client through clearRTC, sets
        // the follow label from state (0 not following, anything else following), gives up audio
        // focus and ends the link as customer.
        ownerLeaveLayout.setVisibility(View.VISIBLE);
        ownerOnlineLayout.setVisibility(View.GONE);
        clearRTC();
        if (state == 0) {
            tvNotice.setText("关注主播");
            isFollowing = false;
        } else {
            tvNotice.setText("已关注主播");
            isFollowing = true;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(null);
        }
        roomChatFragment.endLink("customer");
    }

    public void setRoomState(int state, String tag) {
        // Same as the one-argument form except that audio focus is kept, the tag is stored and
        // "inRoom" relabels the reply button.
        clearRTC();
        ownerLeaveLayout.setVisibility(View.VISIBLE);
        ownerOnlineLayout.setVisibility(View.GONE);
        if (state == 0) {
            tvNotice.setText("关注主播");
            isFollowing = false;
        } else {
            tvNotice.setText("已关注主播");
            isFollowing = true;
        }
        roomStateTag = tag;
        if (TextUtils.equals(tag, "inRoom")) {
            tvReply.setText("给个评论");
        }
        roomChatFragment.endLink("customer");
    }

    public void setRoomState(String tag) {
        // Host-side end: hides the reply button and viewer count, stores the tag and ends the link
        // as host, without touching the follow label.
        clearRTC();
        ownerLeaveLayout.setVisibility(View.VISIBLE);
        tvReply.setVisibility(View.GONE);
        tvSeeNum.setVisibility(View.GONE);
        ownerOnlineLayout.setVisibility(View.GONE);
        roomStateTag = tag;
        roomChatFragment.endLink("host");
    }

    public void showPayMoney(String text) {
        // The accept label set here decides what tv_room_show_accept does in onClick: the recharge
        // label opens the recharge screen, the link label in showLinkMike calls requestConnect.
        showNoticeLayout.setVisibility(View.VISIBLE);
        tvShowNotice.setText(text);
        tvShowAccept.setText("立即充值");
    }

    public void showLinkMike(String text) {
        showNoticeLayout.setVisibility(View.VISIBLE);
        tvShowAccept.setText("立即连麦");
        tvShowNotice.setText(text);
    }

    public void setDefaultBg() {
        showChartLayout.setVisibility(View.GONE);
        showImageLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
        showWebLayout.setVisibility(View.GONE);
    }

    public void showUserChart(final String chartConf, final String description) {
        // Posted to the UI thread so callers need not be on it; drawRoomChart draws with the
        // inherited chart state before the time reset below changes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showWebLayout != null) {
                    showWebLayout.setVisibility(View.GONE);
                }
                if (showChartLayout != null) {
                    showChartLayout.setVisibility(View.VISIBLE);
                }
                drawRoomChart(chartConf, description);
                // Resetting the time also sets chartCmd.date to now and switches to compare
                // mode when both ids are set. It must run before reading chartType and date
                // below.
                refreshChartTime();
                getTagFromShowChart("" + chartCmd.chartType);
                setFanzhaoTime("" + chartCmd.date.getTime());
                showImageLayout.setVisibility(View.GONE);
                tarotLayout.setVisibility(View.GONE);
                diceLayout.setVisibility(View.GONE);
            }
        });
    }

    public void showBgImage(final String imagePath) {
        LogUtil.d("LiveCameraUtils6", "showBgImage: ----- " + imagePath);
        showChartLayout.setVisibility(View.GONE);
        showImageLayout.setVisibility(View.VISIBLE);
        showWebLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
        // The image goes into tvMask with ItemDbHelper's animation on success; a failed load is
        // ignored.
        bitmapUtils.display(tvMask, imagePath, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                ItemDbHelper.setDefaultImageAnimation(tvMask, bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            }
        });
    }

    public void showTarot(String dataUrl, String desc) {
        showChartLayout.setVisibility(View.GONE);
        showImageLayout.setVisibility(View.GONE);
        showWebLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.VISIBLE);
        diceLayout.setVisibility(View.GONE);
        tvTarotTitle.setText(desc);
        tarotView.setDataUrl(dataUrl);
    }

    public void showDice(String dataUrl, String desc) {
        showChartLayout.setVisibility(View.GONE);
        showImageLayout.setVisibility(View.GONE);
        showWebLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.VISIBLE);
        tvDiceTitle.setText(desc);
        dvDice.setDataUrl(dataUrl);
        dvDice.showControl(2);
    }

    public void showWebData(String webHtml, String desc) {
        showChartLayout.setVisibility(View.GONE);
        showImageLayout.setVisibility(View.GONE);
        showWebLayout.setVisibility(View.VISIBLE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
        // Empty HTML leaves the previous page loaded. desc must be non-null, and the title changes
        // only when it contains one of the room markers.
        if (!TextUtils.isEmpty(webHtml)) {
            showWebView.loadDataWithBaseURL("", webHtml, "text/html", "UTF-8", "");
        }
        if (desc.contains(TYPE_EIGHT_ROOM)) {
            tvRoomTitle.setText("八字");
        } else if (desc.contains(TYPE_ZIWEI_ROOM)) {
            tvRoomTitle.setText("紫微");
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that share a body map popup entries and their labelled twins to one tab index, and
        // notice layouts to the same hide action as their reject buttons.
        switch (v.getId()) {
            case R.id.iv_emoticons_checked:
                emoticonsButton1.setVisibility(View.VISIBLE);
                emoticonsButton2.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                chatNormalLayout.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_emoticons_normal:
                // Opening the face panel hides the keyboard and the other panels, then fills the
                // emoji pager bound to etMessage.
                emoticonsButton1.setVisibility(View.GONE);
                emoticonsButton2.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
                chatNormalLayout.setVisibility(View.GONE);
                faceContainer.setVisibility(View.VISIBLE);
                ChatInputHelper.getInstance(this).hideKeyboard(this);
                ChatInputHelper.getInstance(this).initChatEmoji(emoticonPager, etMessage);
                break;
            case R.id.iv_room_chat_back:
                showChatPanel();
                break;
            case R.id.iv_room_close:
                if (roomChatFragment != null) {
                    // The close icon only clicks the fragment's gift button.
                    roomChatFragment.giftButton.performClick();
                }
                break;
            case R.id.iv_send_dice: {
                // Dice and tarot share request code 10001; onActivityResult tells them apart by
                // result code 10002 or 10003.
                EventTracker.getInstance(this).addUserEvent("click_live_dice");
                Intent intent = new Intent(this, DiceActivity.class);
                intent.putExtra("isRoom", true);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 10001);
                break;
            }
            case R.id.iv_send_eight: {
                // The same picker serves bazi and ziwei; request codes 5001 and 6001 tell
                // onActivityResult which data to compute from the picked record.
                Intent intent = new Intent(this, DocSwiftListActivity.class);
                intent.putExtra("from", "ChartActivity");
                intent.putExtra("nowJump", true);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 5001);
                break;
            }
            case R.id.iv_send_file: {
                // Allows picking up to two records; the result returns on 4001 with result code
                // 1002.
                Intent intent = new Intent(this, DocListActivity.class);
                intent.putExtra("type", "select_doc");
                intent.putExtra("count", 2);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 4001);
                EventTracker.getInstance(this).addUserEvent("click_live_astro");
                break;
            }
            case R.id.iv_send_image:
                openImagePicker();
                EventTracker.getInstance(this).addUserEvent("click_live_pic");
                break;
            case R.id.iv_send_tarot: {
                Intent intent = new Intent(this, TarotActivity.class);
                intent.putExtra("isRoom", true);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 10001);
                break;
            }
            case R.id.iv_send_ziwei: {
                Intent intent = new Intent(this, DocSwiftListActivity.class);
                intent.putExtra("from", "ChartActivity");
                intent.putExtra("nowJump", true);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 6001);
                break;
            }
            case R.id.rl_room_show_notice:
            case R.id.tv_room_show_reject:
                showNoticeLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_room_show_notice2:
            case R.id.tv_room_show_reject2:
                notice2Layout.setVisibility(View.GONE);
                break;
            case R.id.rl_room_show_notice3:
            case R.id.tv_room_show_reject3:
                if (endLinkLayout != null) {
                    endLinkLayout.setVisibility(View.GONE);
                }
                break;
            // The left arrow runs onChartSwipeRight, which moves the chart date back; the right
            // arrow moves it forward.
            case R.id.tv_chart_click_left:
                onChartSwipeRight();
                break;
            case R.id.tv_chart_click_right:
                onChartSwipeLeft();
                break;
            // tv_modelN entries map to radio index N-1, and the labelled entries of the second
            // popup to 0 through 3, in whichever group isChartCompare selects.
            case R.id.tv_model1:
            case R.id.tv_bijiao:
                selectChartTab(0);
                break;
            case R.id.tv_model2:
            case R.id.tv_zuhe:
                selectChartTab(1);
                break;
            case R.id.tv_model3:
            case R.id.tv_benming:
                selectChartTab(2);
                break;
            case R.id.tv_model4:
            case R.id.tv_benming2:
                selectChartTab(3);
                break;
            case R.id.tv_model5:
                selectChartTab(4);
                break;
            case R.id.tv_model6:
                selectChartTab(5);
                break;
            case R.id.tv_model7:
                selectChartTab(6);
                break;
            case R.id.tv_model8:
                selectChartTab(7);
                break;
            case R.id.tv_model9:
                selectChartTab(8);
                break;
            case R.id.tv_room_show_accept:
            case R.id.tv_room_show_accept3:
                // Reads tvShowAccept's label as set by showPayMoney or showLinkMike; accept3 from
                // the end-link notice lands here too and follows that same label.
                if (TextUtils.equals("立即充值", tvShowAccept.getText())) {
                    Intent intent = new Intent(this, UserRechargeActivity.class);
                    intent.putExtra("minMoney", minMoney);
                    ActivityUtil.startActivityForResultSlideInRight(this, intent, 8887);
                } else if (TextUtils.equals("立即连麦", tvShowAccept.getText())) {
                    requestConnect();
                    showNoticeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_fans_detail:
                roomChatFragment.checkLink(1);
                break;
            case R.id.bt_room_send:
                // The empty check uses the untrimmed text, so a staged item with its default " "
                // passes and is sent with an empty message after trim().
                if (!TextUtils.isEmpty(etMessage.getText().toString())) {
                    btnContainer.setVisibility(View.GONE);
                    chatNormalLayout.setVisibility(View.GONE);
                    faceContainer.setVisibility(View.GONE);
                    emoticonsButton1.setVisibility(View.VISIBLE);
                    emoticonsButton2.setVisibility(View.GONE);
                    // A hidden tag means the staged item was dropped, so the message goes as plain
                    // text even when pendingType is still set.
                    if (chatSelectLayout.getVisibility() == View.GONE) {
                        pendingType = null;
                    }

                    String message = etMessage.getText().toString().trim();
                    if (roomChatFragment != null) {
                        if (TextUtils.equals(pendingType, TYPE_CHART)) {
                            roomChatFragment.sendAstroItem(chartId1, chartId2, message, chartCmdData);
                        } else if (TextUtils.equals(pendingType, TYPE_DICE)) {
                            roomChatFragment.sendDice(dataUrl, diceText, message);
                        } else if (TextUtils.equals(pendingType, TYPE_TAROT)) {
                            roomChatFragment.sendTarot(dataUrl, tarotText, message);
                        } else if (TextUtils.equals(pendingType, TYPE_IMAGE)) {
                            // The image URL is built from the upload key saved when the image was
                            // picked.
                            roomChatFragment.sendImage(UploadConfig.getInstance().getUploadImageUrl(qiniuKey), message);
                        } else if (TextUtils.equals(pendingType, TYPE_EIGHT_ROOM)) {
                            roomChatFragment.sendRoomEight(roomChartData, message);
                        } else if (TextUtils.equals(pendingType, TYPE_ZIWEI_ROOM)) {
                            roomChatFragment.sendRoomZiwei(roomChartData, message);
                        } else {
                            roomChatFragment.sendTextMessage(message);
                        }
                    }

                    // The analytics report runs after the fragment send and any exception is
                    // discarded, so it cannot stop the input reset below.
                    try {
                        if (chatRoom != null) {
                            ServiceFactory.create(MemberService.class).liveRoomMessage(chatRoom.getLiveTypeWord(), roomId, chatRoom.getRoomName(), chatRoom.getStaffId(), chatRoom.getStaffName(), chatRoom.getC_cert(), message);
                        }
                    } catch (Exception e) {
                    }
                    // Clearing the tag and pendingType before emptying the text keeps the next
                    // message plain.
                    chatSelectLayout.setVisibility(View.GONE);
                    pendingType = null;
                    etMessage.setText("");
                } else {
                    ToastUtil.show(this, "请输入你要问的问题吧！");
                }
                break;
            case R.id.btn_more:
                toggleEmoticonPanel();
                EventTracker.getInstance(this).addUserEvent("click_live_add");
                break;
            case R.id.iv_change_state: {
                // Opens the popup for the current group and hides both scroll strips; each popup's
                // dismiss listener rotates the icon back and shows its strip again.
                if (isChartCompare) {
                    chartPopup2.showAsDropDown(lineView);
                } else if (chartPopup1 != null) {
                    chartPopup1.showAsDropDown(lineView);
                }
                hvScroll1.setVisibility(View.GONE);
                hvScroll2.setVisibility(View.GONE);
                AnimUtil.setRotationTo180(changeStateIcon);
                View view;
                int last;
                int now;
                if (isChartCompare) {
                    view = chartPopup2.getContentView();
                    last = chartTab1Last;
                    now = chartTab2Index;
                } else {
                    view = chartPopup1.getContentView();
                    last = chartTab2Last;
                    now = chartTab1Index;
                }
                if (view == null) {
                    return;
                }
                // 取消上次选中项的高亮，再高亮当前项
                try {
                    // Views are found by reflection on the R.id field named "tv_model" plus
                    // index+1, so index 2 resolves tv_model3; a missing field throws and is only
                    // logged.
                    if (last >= 0) {
                        TextView tv = (TextView) view.findViewById(R.id.class.getDeclaredField("tv_model" + (last + 1)).getInt("tv_model" + (last + 1)));
                        tv.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                        tv.setBackgroundResource(R.drawable.tv_astro_model_bg);
                    }
                    if (chartTab1Index >= 0) {
                        TextView tv = (TextView) view.findViewById(R.id.class.getDeclaredField("tv_model" + (now + 1)).getInt("tv_model" + (now + 1)));
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setBackgroundResource(R.drawable.tv_astro_model_check_bg);
                    }
                } catch (Exception e) {
                    LogUtil.e("chart", e);
                }

                // Records what was just highlighted so the next opening can clear it.
                if (isChartCompare) {
                    chartTab1Last = chartTab2Index;
                } else {
                    chartTab2Last = chartTab1Index;
                }
                break;
            }
            case R.id.ll_auto: {
                // autoView's tag holds an Integer; adding 2 gives the radio child to click, e.g.
                // tag 1 clicks child 3.
                int positionNumber = ((Integer) autoView.getTag()).intValue() + 2;
                rg.getChildAt(positionNumber).performClick();
                break;
            }
            case R.id.ll_detail:
                try {
                    // Details open only for chart types 0 and 19, with no_click true for 19. The
                    // full and classical data come from the current item JSON, the saved astro
                    // config when a model exists and the command string; any exception is printed
                    // and nothing opens.
                    if (chartCmd.chartType == 0 || chartCmd.chartType == 19) {
                        Item3 item3 = Item3.parseJson(selfItemJson);
                        AstroConfigModleNew modle = getModle();
                        String astroConfigJson = null;
                        if (modle != null) {
                            astroConfigJson = modle.getAstroConfig();
                        }
                        Intent intent = new Intent(this, MoreDetailParamasAllActivity.class);
                        String fullNatalChart = ChartEngine.getFullNatalChart(selfItemJson, partnerItemJson, astroConfigJson, chartCmd.toString());
                        String classicalChart = ClassicalChartCalculator.getClassicalChart(selfItemJson, partnerItemJson, astroConfigJson, chartCmd.toString());
                        intent.putExtra("json_data", fullNatalChart);
                        intent.putExtra("username", item3.name);
                        intent.putExtra("usersex", item3.sex);
                        if (chartCmd.chartType == 0) {
                            intent.putExtra("no_click", false);
                        } else {
                            intent.putExtra("no_click", true);
                        }
                        intent.putExtra("classical", classicalChart);
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    } else {
                        ToastUtil.show(this, "详细参数仅限本命盘查看");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_time: {
                Intent intent = new Intent(this, ModifyProgressedChartTime.class);
                if (!TextUtils.isEmpty(autoText)) {
                    // autoText is split on dots into year, month and day, and hour and minute come
                    // from chartHour and chartMinute; the picker answers on 2031 with result code
                    // 3002.
                    String[] yyyyMMdd = autoText.split("\\.");
                    intent.putExtra("year", Integer.parseInt(yyyyMMdd[0]));
                    intent.putExtra("month", Integer.parseInt(yyyyMMdd[1]));
                    intent.putExtra("day", Integer.parseInt(yyyyMMdd[2]));
                    intent.putExtra("hour", Integer.parseInt(chartHour));
                    intent.putExtra("minute", Integer.parseInt(chartMinute));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 2031);
                break;
            }
            case R.id.tv_change_skin: {
                // The skin screen answers on 8181 with 8068, and onActivityResult applies the
                // chosen theme and reloads.
                Intent intent = new Intent(this, ChangeChartSkin.class);
                intent.putExtra("themeId", themeCat);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 8181);
                overridePendingTransition(R.anim.fade_out_no_effect, 0);
                break;
            }
            case R.id.tv_room_back:
                if (roomChatFragment != null) {
                    // The same leave rule as the exit dialog: host through hostLeaveRoom, others
                    // through leaveRoom, finish when no fragment exists.
                    if (TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
                        roomChatFragment.hostLeaveRoom();
                    } else {
                        roomChatFragment.leaveRoom();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.tv_room_mic_accept:
                // The "关闭" label only closes the panel; the other label stores mikeUserId as
                // hangupTag. Either way the panel closes and the fragment is asked to consider the
                // network tip.
                if (TextUtils.equals(btnMicHandUp.getText(), "关闭")) {
                    LogUtil.d("RoomChatActivity", "onClick: ----- 关闭");
                } else {
                    hangupTag = mikeUserId;
                }
                micLayout.setVisibility(View.GONE);
                roomChatFragment.popupInternetTipDialog();
                break;
            case R.id.tv_room_mic_reject:
                // Hang-up labels set by handUpMic run realHangup; any other label rejects the
                // pending line through the host kit when a user id and kit exist.
                if (TextUtils.equals(btnMicClose.getText(), "下麦") || TextUtils.equals(btnMicClose.getText(), "立即下麦")) {
                    realHangup();
                } else {
                    if (!TextUtils.isEmpty(mikeUserId) && rtmpHosterKit != null) {
                        rtmpHosterKit.rejectRTCLine(mikeUserId);
                    }
                }
                micLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_room_notice:
                // Toggles by the current flag. A follow failure whose message is "已成功关注" still
                // counts as followed, and an unfollow failure resets the label to not followed
                // anyway.
                if (!isFollowing) {
                    ApiClient.getInstance().getFollows(PrefsUtil.userId, new ApiCallback() {
                        @Override
                        public void success(JSONObject result) {
                            LogUtil.d("getFollows", "success ----- " + result.toString());
                            isFollowing = true;
                            tvNotice.setText("已关注主播");
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(RoomChatActivity.this, msg);
                            if (msg.equals("已成功关注")) {
                                isFollowing = true;
                                tvNotice.setText("已关注主播");
                            }
                        }

                        @Override
                        public void check(String msg) {
                        }
                    });
                } else {
                    ApiClient.getInstance().getUnfollows(PrefsUtil.userId, new ApiCallback() {
                        @Override
                        public void success(JSONObject result) {
                            LogUtil.d("getUnfollows", "success ----- " + result.toString());
                            isFollowing = false;
                            tvNotice.setText("关注主播");
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(RoomChatActivity.this, msg);
                            isFollowing = false;
                            tvNotice.setText("关注主播");
                        }

                        @Override
                        public void check(String msg) {
                        }
                    });
                }
                break;
            case R.id.tv_room_reply:
                // Three routes: in room as a non-matching user opens PrefsUtil.userId with other
                // and isSelf; in room as the matching user opens getUserId as self; otherwise
                // PrefsUtil.userId with isNotShow.
                if (TextUtils.equals(roomStateTag, "inRoom")) {
                    if (!TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("other", 1);
                        intent.putExtra("id", PrefsUtil.userId);
                        intent.putExtra("isSelf", true);
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    } else {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("isSelf", true);
                        intent.putExtra("id", PrefsUtil.getUserId());
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    }
                } else {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("id", PrefsUtil.userId);
                    intent.putExtra("isNotShow", true);
                    ActivityUtil.startActivitySlideInRight(this, intent);
                }
                break;
            case R.id.tv_set_up: {
                // Passes the current chart type; a 20002 result on 20001 reloads the chart.
                Intent intent = new Intent(this, AstroConfigActivity.class);
                intent.putExtra("chartType", chartCmd.chartType);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 20001);
                break;
            }
            default:
                break;
        }
    }

    public void realHangup() {
        // Reports the leave with a method name matching the link type, then runs the full
        // hangUpConnect teardown and opens the reply screen (skipped in free rooms); the server
        // end call follows only when linkMikeEndId is set.
        new ErrorReporter.ErrorReportBuilder()
                .setEvent(1017)
                .setType("valrato")
                .setMethod((liveLinkType == LiveServiceType.ANY_RTC) ? "leaveRoom_ANYRTC" : "leaveRoom_QINGLIU")
                .setLiveStaff(PrefsUtil.userId)
                .build()
                .sendEvent();
        hangUpConnect("customer");
        startReplyActivity();
        if (!TextUtils.isEmpty(linkMikeEndId)) {
            ApiClient.getInstance().linkMikeEnd(PrefsUtil.getUserId(), linkMikeEndId, linkMikeId, new ApiCallback() {
                @Override
                public void success(JSONObject result) {
                    LogUtil.d("linkMikeEnd", "success ----- " + result.toString());
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.show(RoomChatActivity.this, msg);
                }

                @Override
                public void check(String msg) {
                }
            });
        }
    }

    private void selectChartTab(int index) {
        // Clicking the child at index runs that group's check-change listener, which sets the
        // chart type and reloads; both popups are then dismissed and hvScroll1 scrolls to the
        // button's window position.
        RadioButton radioButton;
        if (isChartCompare) {
            radioButton = (RadioButton) rg2.getChildAt(index);
        } else {
            radioButton = (RadioButton) rg.getChildAt(index);
        }
        radioButton.performClick();

        chartPopup1.dismiss();
        chartPopup2.dismiss();
        radioButton.getLocationInWindow(locationInWindow);
        hvScroll1.scrollTo(locationInWindow[0], locationInWindow[1]);
    }

    public void startReplyActivity() {
        // Free rooms end without the reply screen.
        if (isFreeLive) {
            return;
        }
        Intent intent = new Intent(appContext, RoomConnectReplyActivity.class);
        intent.putExtra("sessionId", PrefsUtil.sessionId);
        intent.putExtra("roomUser", PrefsUtil.userId);
        ActivityUtil.startActivitySlideInRight(appContext, intent);
    }

    private void showDiceMessage(String url, String title) {
        // The text becomes a space plus the title, e.g. title "abc" gives " abc" with the cursor
        // at 4, and the tag shows the text decoded from the data URL.
        dataUrl = url;
        diceText = Base64Utils.getDiceData2(dataUrl);
        pendingType = TYPE_DICE;
        etMessage.setText(" " + title);
        etMessage.setSelection(title.length() + 1);
        chatSelectLayout.setVisibility(View.VISIBLE);
        chatSelectTextView.setText(diceText);
    }

    private void showTarotMessage(String url, String title) {
        dataUrl = url;
        tarotText = TarotHelper.getInstance().getTarotRoomText(dataUrl);
        pendingType = TYPE_TAROT;
        etMessage.setText(" " + title);
        etMessage.setSelection(title.length() + 1);
        chatSelectLayout.setVisibility(View.VISIBLE);
        chatSelectTextView.setText(tarotText);
    }

    /**
     * Keeps any typed text and inserts a single space only when empty, so the text watcher can
     * drop the item if that lone space is deleted.
     */
    private void loadNetChart(String id1, String id2, String descr, String cmdData) {
        chartId1 = id1;
        chartId2 = id2;
        chartDescription = descr;
        chartCmdData = cmdData;
        btnContainer.setVisibility(View.GONE);
        faceContainer.setVisibility(View.GONE);
        pendingType = TYPE_CHART;
        chatSelectLayout.setVisibility(View.VISIBLE);
        chatSelectTextView.setText("＃星盘＃");
        if (TextUtils.isEmpty(etMessage.getText().toString())) {
            etMessage.setText(" ");
        }
        etMessage.setSelection(etMessage.getText().length());
    }

    private void showRoomChartText(String type) {
        // Only the two room types change the tag and pendingType; any other value just opens the
        // tag with its old text.
        btnContainer.setVisibility(View.GONE);
        chatNormalLayout.setVisibility(View.GONE);
        faceContainer.setVisibility(View.GONE);
        chatSelectLayout.setVisibility(View.VISIBLE);
        if (TextUtils.equals(type, TYPE_EIGHT_ROOM)) {
            chatSelectTextView.setText("＃八字＃");
            pendingType = TYPE_EIGHT_ROOM;
        } else if (TextUtils.equals(type, TYPE_ZIWEI_ROOM)) {
            chatSelectTextView.setText("＃紫微＃");
            pendingType = TYPE_ZIWEI_ROOM;
        }
        if (TextUtils.isEmpty(etMessage.getText().toString())) {
            etMessage.setText(" ");
        }
        etMessage.setSelection(etMessage.getText().length());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("chatRoom", "result: ----- " + requestCode + " ----- " + resultCode);

        // Each branch is keyed by a request and result code pair; only the final 16061 check
        // stands outside the chain.
        if (requestCode == 4001 && resultCode == 1002) {
            chartId1 = data.getStringExtra("id1");
            chartId2 = data.getStringExtra("id2");
            chartDescription = data.getStringExtra("description");
            chartCmdData = data.getStringExtra("cmdData");
            loadNetChart(chartId1, chartId2, chartDescription, chartCmdData);
        } else if (requestCode == 8181 && resultCode == 8068) {
            // A missing themeId extra gives -1, which applySkin maps to theme 2.
            applySkin(data.getIntExtra("themeId", -1));
            loadChart(true);
        } else if (requestCode == 2031 && resultCode == 3002) {
            // The picker strings carry unit suffixes that are stripped before parsing; e.g. month
            // "5月" parses to 5 and is stored as 4 because Calendar months start at 0. Seconds and
            // milliseconds keep the current clock's values.
            String year = data.getStringExtra("year");
            String month = data.getStringExtra("month");
            String day = data.getStringExtra("day");
            chartHour = data.getStringExtra("hour").replace("时", "");
            chartMinute = data.getStringExtra("minute").replace("分", "");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(year.replace("年", "")));
            calendar.set(Calendar.MONTH, Integer.parseInt(month.replace("月", "")) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.replace("日", "")));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(chartHour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(chartMinute));
            chartCmd.date = calendar.getTime();
            loadChart(true);
        } else if (requestCode == 20001 && resultCode == 20002) {
            loadChart(true);
        } else if (requestCode == 10001 && resultCode == 10002) {
            // Dice and tarot both stage through dataUrl, differing only in the text helper used.
            dataUrl = data.getStringExtra("dataUrl");
            String title = data.getStringExtra("title");
            showDiceMessage(dataUrl, title);
        } else if (requestCode == 10001 && resultCode == 10003) {
            dataUrl = data.getStringExtra("dataUrl");
            String title = data.getStringExtra("title");
            showTarotMessage(dataUrl, title);
        } else if (requestCode == 5001 && resultCode == 3002) {
            // A record missing from the local database stages nothing.
            String value = data.getStringExtra("itemId");
            Item3 zp_item = ItemDbHelper.getItemFromDbUtils(value);
            if (zp_item != null) {
                roomChartData = ChartEngine.getBaziPro(zp_item.toJson());
                showRoomChartText(TYPE_EIGHT_ROOM);
                LogUtil.d("chatRoom", "bazi: ----- " + value);
            }
        } else if (requestCode == 6001 && resultCode == 3002) {
            String value = data.getStringExtra("itemId");
            Item3 zp_item = ItemDbHelper.getItemFromDbUtils(value);
            if (zp_item != null) {
                roomChartData = ChartEngine.getZiWeiPro(zp_item.toJson());
                showRoomChartText(TYPE_ZIWEI_ROOM);
                LogUtil.d("chatRoom", "ziwei: ----- " + value);
            }
        } else if (requestCode == 11111 && resultCode == 1002) {
            // While lastStartTime is above 0 replies are blocked with a toast; otherwise the user
            // name is inserted and the bar opens.
            if (RoomChatFragment.lastStartTime <= 0L) {
                insertAtUser(data.getStringExtra("userName"));
                chatClick();
            } else {
                ToastUtil.show(this, "霸屏期间暂时不能回复");
            }
        } else if (requestCode == 22222 && resultCode == 2002) {
            roomChatFragment.setOwnerClick((ChatRoomMessage) data.getSerializableExtra("chatMsg"));
        } else if (requestCode == 11111 && resultCode == 2003) {
            roomChatFragment.setReport(data.getStringExtra("reportUserId"));
        } else if (requestCode == 11111 && resultCode == 2019) {
            roomChatFragment.setIsFollowMark(data.getBooleanExtra("isMark", false));
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The photo is uploaded at once under a fresh key and staged as an image with a lone
            // space in the input.
            ImagePicker.afterOpenCamera(this);
            qiniuKey = UploadConfig.getInstance().getQiniuKey("live");
            QiniuUploader.getInstance().uploadImage(UploadConfig.uploadToken, ImagePicker.photoPath, qiniuKey);
            pendingType = TYPE_IMAGE;
            chatSelectLayout.setVisibility(View.VISIBLE);
            chatSelectTextView.setText("＃图片＃");
            etMessage.setText(" ");
            etMessage.setSelection(1);
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            // The image is staged even when the URI is null, in which case only a toast follows
            // and no upload starts.
            Uri uri = ImagePicker.afterChosePic(data, this);
            qiniuKey = UploadConfig.getInstance().getQiniuKey("live");
            pendingType = TYPE_IMAGE;
            chatSelectLayout.setVisibility(View.VISIBLE);
            chatSelectTextView.setText("＃图片＃");
            etMessage.setText(" ");
            etMessage.setSelection(1);
            if (uri != null) {
                QiniuUploader.getInstance().uploadImage(UploadConfig.uploadToken, uri.getPath(), qiniuKey);
            } else {
                ToastUtil.show(this, "选择图片失败，请重试");
            }
        } else if (requestCode == 8887 && resultCode == 8888) {
            // After a successful recharge the notice closes and the fragment checks the link
            // again.
            showNoticeLayout.setVisibility(View.GONE);
            roomChatFragment.checkLink(1);
        }
        // A separate check, so 16061 reopens the picker whatever result code came back.
        if (requestCode == 16061) {
            ImagePicker.selectImage(this);
        }
    }

    private void toggleEmoticonPanel() {
        // When the button panel is open, the call closes it. Otherwise the keyboard hides and
        // fansType 1, 3, 4 or 10, or an active link, shows the button panel; any other case shows
        // the normal layout. E.g. fansType 3 unlinked shows buttons, fansType 2 unlinked shows the
        // normal layout.
        if (chatNormalLayout.getVisibility() == View.VISIBLE) {
            chatNormalLayout.setVisibility(View.GONE);
        }

        if (btnContainer.getVisibility() == View.VISIBLE) {
            btnContainer.setVisibility(View.GONE);
        } else {
            ChatInputHelper.getInstance(this).hideKeyboard(this);
            if (fansType != 1 && fansType != 3 && fansType != 4 && fansType != 10 && !isLinked) {
                chatNormalLayout.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
            } else {
                chatNormalLayout.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
            }
            faceContainer.setVisibility(View.GONE);
            emoticonsButton1.setVisibility(View.VISIBLE);
            emoticonsButton2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLayoutChange(View view,
                               int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // With the report layout hidden, a shrinking bottom means the keyboard opened, e.g. 1920
        // to 1100; growth with all three panels hidden closes the bar. Otherwise, including a
        // missing report layout, growth hides the report layout.
        if (roomChatFragment != null && roomChatFragment.reportLayout != null && roomChatFragment.reportLayout.getVisibility() == View.GONE) {
            if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 0) {
                tvBack.setVisibility(View.GONE);
                roomChatFragment.showKeyBoard(1);
                roomChatFragment.setChartPosition();
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 0
                    && btnContainer.getVisibility() == View.GONE && chatNormalLayout.getVisibility() == View.GONE && faceContainer.getVisibility() == View.GONE) {
                tvBack.setVisibility(View.GONE);
                roomChatFragment.showKeyBoard(0);
                bottomLayout.setVisibility(View.INVISIBLE);
                chatBottomLayout.setVisibility(View.GONE);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 0) {
            if (roomChatFragment != null && roomChatFragment.reportLayout != null) {
                roomChatFragment.reportLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initChartViews() {
        findChartViews();
        initPopupWindows();

        // Both dismiss listeners rotate the state icon back and show the strip that
        // iv_change_state hid.
        chartPopup1.setOnDismissListener(() -> onChartPopup1Dismissed());
        chartPopup2.setOnDismissListener(() -> onChartPopupDismissed());

        // Initial bold buttons for the two groups, reset by the check-change listeners.
        natalTabId = R.id.chart_type_natal;
        compareTabId = R.id.chart_type_compare;
    }

    private void onChartPopup1Dismissed() {
        AnimUtil.setRotationTo0(changeStateIcon);
        hvScroll1.setVisibility(View.VISIBLE);
    }

    private void onChartPopupDismissed() {
        AnimUtil.setRotationTo0(changeStateIcon);
        hvScroll2.setVisibility(View.VISIBLE);
    }

    public void initChartData(String data) {
        LogUtil.d("initChartData", "cmd: ----- " + data);
        chartCmd = new ChartConfig(data);

        // A saved theme in 1..6 is applied before loading; the later applySkin(themeCat) applies
        // the current theme again, mapping anything out of range to 2.
        int id = (int) PrefsUtil.lvar("themeId");
        if (id > 0 && id < 7) {
            applySkin(id);
        }

        // Resets hour, minute and date to now and switches to compare mode when both ids are
        // present.
        refreshChartTime();
        LogUtil.d("initChartData", "cmd: ----- " + chartCmd);
        loadChart(true);
        applySkin(themeCat);

        // The inherited item JSON fields are cleared after the load and the chart layout replaces
        // the other backgrounds.
        selfItemJson = null;
        partnerItemJson = null;
        showChartLayout.setVisibility(View.VISIBLE);
        showImageLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
        showWebLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open thing in order: input bar, mic panel, hidden chat, report
        // layout. After 180 seconds without following, e.g. 200, it clicks the gift button;
        // otherwise it asks to leave.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.INVISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            chatNormalLayout.setVisibility(View.GONE);
            faceContainer.setVisibility(View.GONE);
            roomChatFragment.showKeyBoard(0);
        } else if (micLayout.getVisibility() == View.VISIBLE) {
            micLayout.setVisibility(View.GONE);
        } else if (roomChatFragment != null && !roomChatFragment.isChatVisible()) {
            roomChatFragment.setChatVisible();
            tvBack.setVisibility(View.GONE);
        } else if (roomChatFragment != null && roomChatFragment.reportLayout.getVisibility() == View.VISIBLE) {
            roomChatFragment.reportLayout.setVisibility(View.GONE);
        } else if (roomChatFragment != null && roomChatFragment.secondsInRoom > 180 && !roomChatFragment.following) {
            roomChatFragment.giftButton.performClick();
        } else {
            showConfirmDialog("退出房间", "你确定要退出房间吗？", 1, "", "");
        }
    }

    public void hideLayout() {
        // Same as the first back step, with a null check on the fragment.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.INVISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            chatNormalLayout.setVisibility(View.GONE);
            faceContainer.setVisibility(View.GONE);
            if (roomChatFragment != null) {
                roomChatFragment.showKeyBoard(0);
            }
        }
    }

    /*
     * 星盘相关控件
     * */
    private void findChartViews() {
        autoLayout = (LinearLayout) findViewById(R.id.ll_auto);
        tvSkinText = (TextView) findViewById(R.id.tv_change_skin);
        tvModelNameText = (TextView) findViewById(R.id.tv_model_name);
        tvUpText = (TextView) findViewById(R.id.tv_set_up);
        appTitleText = (TextView) findViewById(R.id.tv_app_title);
        appTitleText.setText("星盘");
        addIconLayout = (LinearLayout) findViewById(R.id.iv_app_add);
        addIconLayout.setVisibility(View.INVISIBLE);
        hvScroll1 = (HorizontalScrollView) findViewById(R.id.scroll_hor_1);
        hvScroll2 = (HorizontalScrollView) findViewById(R.id.scroll_hor_2);
        selectBirthLayout = (LinearLayout) findViewById(R.id.ll_time);
        selectBirthTextView = (TextView) findViewById(R.id.tv_time);
        changeStateIcon = (ImageView) findViewById(R.id.iv_change_state);
        autoView = (AutoTextView) findViewById(R.id.autoView);
        autoView.previous();
        rg = (RadioGroup) findViewById(R.id.chart_types);
        rg2 = (RadioGroup) findViewById(R.id.chart_types_2);
        lineView = findViewById(R.id.view_header_line);
        tvLeft = (ImageView) findViewById(R.id.tv_chart_click_left);
        tvRight = (ImageView) findViewById(R.id.tv_chart_click_right);
    }

    private void initPopupWindows() {
        popupView1 = getLayoutInflater().inflate(R.layout.pop_check_local_model, null);
        // The fourth argument makes the popup focusable, and the background drawable lets outside
        // touches dismiss it, which fires the dismiss listeners set in initChartViews.
        chartPopup1 = new PopupWindow(popupView1,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        chartPopup1.setTouchable(true);
        chartPopup1.setOutsideTouchable(true);
        chartPopup1.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        chartPopup1.setAnimationStyle(R.style.mypopwindow_anim_style_no_x);

        popupView2 = getLayoutInflater().inflate(R.layout.pop_check_local_model2, null);
        chartPopup2 = new PopupWindow(popupView2,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        chartPopup2.setTouchable(true);
        chartPopup2.setOutsideTouchable(true);
        chartPopup2.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        chartPopup2.setAnimationStyle(R.style.mypopwindow_anim_style_no_x);
    }

    private void refreshChartTime() {
        // Hour and minute are not zero padded, so at 9:05 chartHour is "9" and chartMinute "5".
        Calendar calendar = Calendar.getInstance();
        chartHour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        chartMinute = "" + calendar.get(Calendar.MINUTE);
        if (chartCmd != null) {
            // Both ids present selects compare mode: type 6, the first rg2 child clicked and
            // hvScroll2 shown. The date is reset to now in either branch.
            if (chartCmd.selfItemId != null && chartCmd.partnerItemId != null) {
                hasNetData = true;
                compareFromId = chartCmd.selfItemId;
                compareToId = chartCmd.partnerItemId;
                chartCmd.chartType = 6;
                hvScroll1.setVisibility(View.GONE);
                rg2.getChildAt(0).performClick();
                hvScroll2.setVisibility(View.VISIBLE);
                isChartCompare = true;
                LogUtil.d("changeChartTopType", "合盘重置:cmd ----- " + chartCmd.toString());
            } else {
                hvScroll1.setVisibility(View.VISIBLE);
                hvScroll2.setVisibility(View.GONE);
                isChartCompare = false;
            }
            chartCmd.date = calendar.getTime();
        }
    }

    @Override
    public void getTagFromShowChart(String tag) {
        LogUtil.d("getTagFromShowChart", "tag: ----- " + tag);
        tvModelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x32));
        // With compare ids and tag "0", the natal label is set when selfItemId equals either id,
        // and the method returns without touching the radios.
        if (compareFromId != null && compareToId != null && "0".equals(tag)) {
            if (compareFromId.equals(chartCmd.selfItemId)) {
                tvModelNameText.setText("本命盘");
            } else if (compareToId.equals(chartCmd.selfItemId)) {
                tvModelNameText.setText("本命盘");
            }
            return;
        }
        // The tag is looked up in rg first, then rg2; a match is checked and clicked, which runs
        // that group's listener and reloads the chart.
        RadioButton rb = (RadioButton) rg.findViewWithTag(tag);
        if (rb == null) {
            rb = (RadioButton) rg2.findViewWithTag(tag);
            LogUtil.d("getTagFromShowChart", "tag:rb ----- " + rb);
            if (rb != null) {
                currentTabName = rb.getText().toString();
                LogUtil.d("getTagFromShowChart", "tag:rb ===== " + currentTabName);
                rb.setChecked(true);
                rb.performClick();
            }
        } else {
            currentTabName = rb.getText().toString();
            rb.setChecked(true);
            rb.performClick();
        }
        // The label follows chartType, e.g. 9 or 22 shows the Marks label, and unlisted types use
        // the tab text plus a suffix; currentTabName keeps its old value when no button matched.
        if (!TextUtils.isEmpty(currentTabName)) {
            if (chartCmd != null && (chartCmd.chartType == 6 || chartCmd.chartType == 25)) {
                tvModelNameText.setText("比较盘");
            } else if (chartCmd != null && chartCmd.chartType == 20) {
                tvModelNameText.setText("组合次限盘");
            } else if (chartCmd != null && chartCmd.chartType == 21) {
                tvModelNameText.setText("组合三限盘");
            } else if (chartCmd != null && (chartCmd.chartType == 9 || chartCmd.chartType == 22)) {
                tvModelNameText.setText("Marks盘");
            } else if (chartCmd != null && (chartCmd.chartType == 28 || chartCmd.chartType == 30)) {
                tvModelNameText.setText("Marks三限盘");
            } else if (chartCmd != null && (chartCmd.chartType == 27 || chartCmd.chartType == 29)) {
                tvModelNameText.setText("Marks次限盘");
            } else if (chartCmd != null && (chartCmd.chartType == 8)) {
                tvModelNameText.setText("时空中点盘");
            } else if (chartCmd != null && (chartCmd.chartType == 32)) {
                tvModelNameText.setText("时空三限盘");
            } else if (chartCmd != null && (chartCmd.chartType == 31)) {
                tvModelNameText.setText("时空次限盘");
            } else {
                tvModelNameText.setText(currentTabName + "盘");
            }
        }
    }

    @Override
    public void setFanzhaoTime(String time) {
        // Types 4 and 5 use smaller text with the time string appended, 20 and 21 get fixed
        // labels, and other types are left untouched; showUserChart passes the date in
        // milliseconds here.
        if (!TextUtils.isEmpty(time) && chartCmd != null) {
            if (chartCmd.chartType == 4) {
                tvModelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x24));
                tvModelNameText.setText("日返盘 " + time);
            } else if (chartCmd.chartType == 5) {
                tvModelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x24));
                tvModelNameText.setText("月返盘 " + time);
            } else if (chartCmd.chartType == 20) {
                tvModelNameText.setText("组合次限盘");
            } else if (chartCmd.chartType == 21) {
                tvModelNameText.setText("组合三限盘");
            }
        }
    }

    private void bindChartClicks() {
        // Needs popupView1 and popupView2 from initPopupWindows; it runs from onCreate or
        // startPush.
        autoLayout.setOnClickListener(this);
        tvSkinText.setOnClickListener(this);
        tvUpText.setOnClickListener(this);
        addIconLayout.setOnClickListener(this);
        changeStateIcon.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        selectBirthLayout.setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model1).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model2).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model3).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model4).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model5).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model6).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model7).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model8).setOnClickListener(this);
        popupView1.findViewById(R.id.tv_model9).setOnClickListener(this);
        popupView2.findViewById(R.id.tv_bijiao).setOnClickListener(this);
        popupView2.findViewById(R.id.tv_zuhe).setOnClickListener(this);
        popupView2.findViewById(R.id.tv_benming).setOnClickListener(this);
        popupView2.findViewById(R.id.tv_benming2).setOnClickListener(this);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag becomes the "ct" command and the chart reloads only when chartCmd
                // exists. The child index minus one matches the popup entries, e.g. child 3 gives
                // chartTab1Index 2.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                String tag = rb.getTag().toString();
                if (chartCmd != null) {
                    chartCmd.handle("ct", tag);
                    loadChart(true);
                    rb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    chartTab1Index = group.indexOfChild(rb);
                    chartTab1Index--;
                    if (natalTabId != 0) {
                        ((RadioButton) findViewById(natalTabId)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    natalTabId = checkedId;
                }
            }
        });
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                String tag = rb.getTag().toString();
                // n1 and n2 show the natal chart (ct 0) of the first or second compare record; any
                // other tag sets the compare type with both ids, and chart_type_back2 also clears
                // selfItemJson.
                switch (tag) {
                    case "n1":
                        chartCmd.handle("ct", "0");
                        chartCmd.handle("id", compareFromId);
                        selfItemJson = null;
                        partnerItemJson = null;
                        isChartCompare = true;
                        break;
                    case "n2":
                        chartCmd.handle("ct", "0");
                        chartCmd.handle("id", compareToId);
                        selfItemJson = null;
                        partnerItemJson = null;
                        isChartCompare = true;
                        break;
                    default:
                        LogUtil.i("php", "fromId---->" + compareFromId + "toItemId--->" + compareToId);
                        if (compareTabId == R.id.chart_type_back2) {
                            chartCmd.handle("ct", tag);
                            chartCmd.handle("id", compareFromId);
                            chartCmd.handle("id2", compareToId);
                            selfItemJson = null;
                        } else {
                            chartCmd.handle("ct", tag);
                            chartCmd.handle("id", compareFromId);
                            chartCmd.handle("id2", compareToId);
                        }
                        break;
                }
                rb.setChecked(true);
                rb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                loadChart(true);

                // Stored without the minus one that the natal group applies.
                chartTab2Index = group.indexOfChild(rb);

                if (compareTabId != 0) {
                    ((RadioButton) findViewById(compareTabId)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                compareTabId = checkedId;
            }
        });

        hvScroll2.setVisibility(View.GONE);
    }

    @Override
    public void onChartSwipeRight() {
        boolean ch = false;
        if (chartCmd != null) {
            int days = getChartSwipeDays(chartCmd.chartType);
            if (days > 0) {
                Calendar cd = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                cd.setTime(chartCmd.date);
                cd.add(Calendar.DAY_OF_MONTH, -days);
                chartCmd.date = cd.getTime();
                ch = true;
            }
        }
        if (ch) {
            loadChart(true);
        }
    }

    @Override
    public void onChartSwipeLeft() {
        boolean ch = false;
        if (chartCmd != null) {
            int days = getChartSwipeDays(chartCmd.chartType);
            if (days > 0) {
                Calendar cd = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                cd.setTime(chartCmd.date);
                cd.add(Calendar.DAY_OF_MONTH, days);
                chartCmd.date = cd.getTime();
                ch = true;
            }
        }
        if (ch) {
            loadChart(true);
        }
    }

    @Override
    public void onChartSwipeTop() {
        boolean ch = false;
        if (chartCmd != null) {
            int ct = getOppositeChartType(chartCmd.chartType);
            if (ct > 0) {
                chartCmd.chartType = ct;
                ch = true;
            }
        }
        if (ch) {
            loadChart(true);
        }
    }

    @Override
    public void onChartSwipeBottom() {
        boolean ch = false;
        if (chartCmd != null) {
            int ct = getOppositeChartType(chartCmd.chartType);
            if (ct > 0) {
                chartCmd.chartType = ct;
                ch = true;
            }
        }
        if (ch) {
            loadChart(true);
        }
    }

    @Override
    public void onChartR4() {
        // The dialog opens only for chart types above 0.
        if (chartCmd.chartType > 0) {
            initDialog();
        }
    }

    @Override
    public void onChartTap(int x, int y) {
        detectTip(x, y);
    }

    @Override
    public void showImage(String date) {
        ChartJson chartdata = new ChartJson(chartData);
        if (date != null) {
            autoText = date;
            selectBirthLayout.setVisibility(View.VISIBLE);
            // Example: chartHour "9" and chartMinute "5" render as 9:5, since neither is padded.
            String time = "推运时间     " + date + "  " + chartHour + ":" + chartMinute;
            selectBirthLayout.setClickable(true);
            selectBirthLayout.setVisibility(View.VISIBLE);
            selectBirthTextView.setText(time);
            selectBirthTextView.setTextColor(getResources().getColor(R.color.grey_color2));
            autoLayout.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            selectBirthTextView.setVisibility(View.VISIBLE);
        } else {
            selectBirthLayout.setClickable(false);
            selectBirthLayout.setVisibility(View.VISIBLE);
            if (chartCmd != null && chartCmd.chartType == 0) {
                if ((compareFromId != null && compareToId != null) || hasNetData) {
                    autoLayout.setVisibility(View.GONE);
                    selectBirthTextView.setVisibility(View.VISIBLE);
                    tvLeft.setVisibility(View.GONE);
                    tvRight.setVisibility(View.GONE);
                    String value = appTitleText.getText().toString();
                    selectBirthTextView.setText(value + "的本命");
                } else {
                    selectBirthLayout.setVisibility(View.GONE);
                    selectBirthLayout.setClickable(false);
                    selectBirthTextView.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.GONE);
                    tvLeft.setVisibility(View.GONE);
                    tvRight.setVisibility(View.GONE);
                }
            } else {
                autoLayout.setVisibility(View.GONE);
                tvLeft.setVisibility(View.GONE);
                tvRight.setVisibility(View.GONE);
                selectBirthTextView.setVisibility(View.VISIBLE);
                if (chartdata.containsKey("data")) {
                    ChartJson sub = chartdata.getJSONObject("data");
                    selectBirthLayout.setVisibility(View.VISIBLE);
                    if (sub != null) {
                        selectBirthTextView.setText(sub.getString("label"));
                    }
                }
            }
        }
    }

    public void clearRTC() {
        // Nulling the view makes addDanmaku and the pause and resume handlers skip it afterwards;
        // the link client is released too.
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        LinkMikeManager.getInstance().releaseClient();
    }

    @Override
    protected void onDestroy() {
        // Coupon state resets first, then danmaku is released, an active link hung up, the
        // fragment's network test stopped and the client released before unregistering from the
        // bus.
        hasUsingCoupon = false;
        couponTime = 0;
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        if (isLinked) {
            hangUpConnect("customer");
        }
        roomChatFragment.stopNSTest();
        LinkMikeManager.getInstance().releaseClient();
        System.gc();
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    private void applySkin(int tmpThemeCat) {
        // Any id outside 1..6, such as -1 from a missing result extra, becomes 2. Each branch
        // stores themeCat, persists it and sets the skin label, button colours and detail icon;
        // themes 1 and 3 share one detail icon.
        int themeId = tmpThemeCat;
        if (themeId < 1 || themeId > 6)
            themeId = 2;//默认A32主题
        LogUtil.d("changeSkin", "现在的皮肤是 ----- " + themeId);
        if (themeId == 3) {
            themeCat = 3;
            PrefsUtil.setlvar("themeId", (long) themeCat);
            tvSkinText.setText("专业");
            tvSkinText.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
            tvSkinText.setBackgroundResource(R.drawable.theme_zhuanye_change_skin);
            tvUpText.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
            tvUpText.setBackgroundResource(R.drawable.theme_zhuanye_change_skin);
            tvDetail.setImageResource(R.drawable.zhuanye_canshu);
        } else if (themeId == 2) {
            themeCat = 2;
            PrefsUtil.setlvar("themeId", (long) themeCat);
            tvSkinText.setText("A32");
            tvSkinText.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
            tvSkinText.setBackgroundResource(R.drawable.theme_a32_change_skin);
            tvUpText.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
            tvUpText.setBackgroundResource(R.drawable.theme_a32_change_skin);
            tvDetail.setImageResource(R.drawable.a32_canshu);
        } else if (themeId == 1) {
            themeCat = 1;
            PrefsUtil.setlvar("themeId", (long) themeCat);
            tvSkinText.setText("文字");
            tvSkinText.setTextColor(getResources().getColor(R.color.skin_wenzi_text_color));
            tvSkinText.setBackgroundResource(R.drawable.theme_wenzi_change_skin);
            tvUpText.setTextColor(getResources().getColor(R.color.skin_wenzi_text_color));
            tvUpText.setBackgroundResource(R.drawable.theme_wenzi_change_skin);
            tvDetail.setImageResource(R.drawable.zhuanye_canshu);
        } else if (themeId == 4) {
            themeCat = 4;
            PrefsUtil.setlvar("themeId", (long) themeCat);
            tvSkinText.setText("清新");
            tvSkinText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            tvSkinText.setBackgroundResource(R.drawable.theme_qingxin_change_skin);
            tvUpText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            tvUpText.setBackgroundResource(R.drawable.theme_qingxin_change_skin);
            tvDetail.setImageResource(R.drawable.qingxin_canshu);
        } else if (themeId == 6) {
            themeCat = 6;
            PrefsUtil.setlvar("themeId", (long) themeCat);
            tvSkinText.setText("黑夜");
            tvSkinText.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));
            tvSkinText.setBackgroundResource(R.drawable.theme_heiye_change_skin);
            tvUpText.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));
            tvUpText.setBackgroundResource(R.drawable.theme_heiye_change_skin);
            tvDetail.setImageResource(R.drawable.heiye_canshu);
        } else if (themeId == 5) {
            themeCat = 5;
            PrefsUtil.setlvar("themeId", (long) themeCat);
            tvSkinText.setText("温暖");
            tvSkinText.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));
            tvSkinText.setBackgroundResource(R.drawable.theme_wennuan_change_skin);
            tvUpText.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));
            tvUpText.setBackgroundResource(R.drawable.theme_wennuan_change_skin);
            tvDetail.setImageResource(R.drawable.wennuan_canshu);
        }
    }

    public void changeCamera() {
        if (rtmpHosterKit != null) {
            rtmpHosterKit.switchCamera();
        }
    }

    private void openImagePicker() {
        // Camera and both storage permissions are asked for together; the picker opens at once
        // only when all three are held, else after onPermissionsGranted confirms all three.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            ImagePicker.selectImage(this);
        } else {
            EasyPermissions.requestPermissions(this, "为正常使用星语达人,请允许相机和存储权限！", REQUEST_PERMISSION_IMAGE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A partial grant still calls this method, but the check fails and the picker stays
        // closed.
        if (requestCode == REQUEST_PERMISSION_IMAGE && EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ImagePicker.selectImage(this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial leads to the settings dialog; any other denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("提示").setRationale("星语达人需要相机和存储权限，否则无法正常使用该功能，是否打开设置").setPositiveButton("是").setNegativeButton("否").build().show();
        }
    }

    @Override
    public void onApplyLinkMikeResult(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("rtmprtc", "申请连线: ----- " + status);
                // Status 0 marks the current user linked and starts the link UI; -1 and 601 show
                // toasts, the 601 wording depending on micState 0; any other value shows the
                // network error text.
                if (status == 0) {
                    linkUserId = PrefsUtil.getUserId();
                    roomChatFragment.startLink(linkUserId);
                    isLinked = true;
                    linkState = 2;
                } else if (status == -1) {
                    ToastUtil.show(RoomChatActivity.this, "这次没抢到，下次加油哦");
                } else if (status == 601) {
                    String toastStr = (micState == 0) ? "主播未开启连麦权限" : "主播拒绝了您的连麦请求";
                    ToastUtil.show(RoomChatActivity.this, toastStr);
                    KLog.d("主播拒绝了您的连麦请求");
                } else {
                    ToastUtil.show(appContext, ResourceHelper.getString(R.string.net_work_error));
                }
            }
        });
    }

    @Override
    public void onHangupLine() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hangs up the line and clears link flag and state, then hides the connect user
                // with false where hangUpConnect passes true; coupon state and hangupTag stay as
                // they were.
                LinkMikeManager.getInstance().hangupLine();
                isLinked = false;
                LogUtil.i("webSocket", "onHangupLine执行了");
                linkState = 0;
                LogUtil.d("rtmprtc", "OnRTCHangupLine");
                roomChatFragment.hideConnectUser("customer", false);
            }
        });
    }

    @Override
    public void willCloseRoomActivity() {
        // Same leave rule as the back button: host through hostLeaveRoom, others through
        // leaveRoom, finish when no fragment exists.
        if (roomChatFragment != null) {
            if (TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
                roomChatFragment.hostLeaveRoom();
            } else {
                roomChatFragment.leaveRoom();
            }
        } else {
            finish();
        }
    }

    private void showLinkDialog() {
        // Built once and reused on later calls.
        if (queueSuccessDialog == null) {
            queueSuccessDialog = new MessageDialog(appContext).setTitleVisible(false).setMessage("排队成功，请按照麦序进行连麦").setCancelable(true).setPositiveButton("确定", true, v -> {
                queueSuccessDialog.dismiss();
            });
        }
        queueSuccessDialog.show();
    }

    public void showRefuseDialog() {
        // Built once; the click handler checks for null before dismissing.
        if (refuseDialog == null) {
            refuseDialog = new MessageDialog(appContext).setTitleVisible(false).setMessage("目前该主播没有免费连麦的权限，请换个直播间进行连麦").setCancelable(true).setPositiveButton("知道了", true, v -> {
                if (refuseDialog != null) {
                    refuseDialog.dismiss();
                }
            });
        }
        refuseDialog.show();
    }

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    private int getOppositeChartType(int chartType) {
        // Pairs types both ways: 1 and 19, 2 and 14, 3 and 15, 4 and 16, 5 and 17, 11 and 18; -1
        // for anything else, which the swipe handlers treat as no change.
        if (chartType == 1)
            return 19;
        if (chartType == 19)
            return 1;
        if (chartType == 2)
            return 14;
        if (chartType == 14)
            return 2;
        if (chartType == 3)
            return 15;
        if (chartType == 15)
            return 3;
        if (chartType == 5)
            return 17;
        if (chartType == 17)
            return 5;
        if (chartType == 4)
            return 16;
        if (chartType == 16)
            return 4;
        if (chartType == 11)
            return 18;
        if (chartType == 18)
            return 11;
        return -1;
    }

    private int getChartSwipeDays(int chartType) {
        // Days per step: 1 for types 1 and 19; 30 for 3, 15, 5, 17 and 21; 365 for 2, 14, 4, 16,
        // 11, 18, 23 and 20; 0 for type 0 and unlisted types, which disables stepping.
        int dd = 0;
        if (chartType == 0)
            dd = 0;
        else if (chartType == 1 || chartType == 19) {
            dd = 1;
        } else if (chartType == 2 || chartType == 14) {
            dd = 365;
        } else if (chartType == 3 || chartType == 15) {
            dd = 30;
        } else if (chartType == 4 || chartType == 16) {
            dd = 365;
        } else if (chartType == 5 || chartType == 17) {
            dd = 30;
        } else if (chartType == 11 || chartType == 18) {
            dd = 365;
        } else if (chartType == 23) {
            dd = 365;
        } else if (chartType == 20) {
            dd = 365;
        } else if (chartType == 21) {
            dd = 30;
        }
        return dd;
    }

    @Override
    protected int getStatusBarMode() {
        return STATUS_BAR_TRANSLUCENT;
    }

    @Override
    protected boolean shouldAssistActivity() {
        return true;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_chat;
    }

    @Override
    public Item3 getCurrentItem() {
        return null;
    }

    @Override
    public void onChartLongTap(int x, int y) {
    }

    @Override
    public void onChartR1() {
    }

    @Override
    public void onChartR2() {
    }

    @Override
    public void onChartR3() {
    }

    public void onStoped() {
    }

    /**
     * Serves pages straight from the fragments list, so the order built in findMainViews fixes
     * each page's index.
     */
    class RoomPagerAdapter extends FragmentPagerAdapter {

        public RoomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 弹幕圆角背景
     */
    private static final class DanmakuCacheStuffer extends CacheStuffer {

        /**
         * One Paint is reused for every background drawn.
         */
        final Paint paint = new Paint();

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            // 0x90000000 is ARGB black with alpha 0x90 (144 of 255), about 56 percent opaque. The
            // rectangle is inset 2 px on each side with a 33 px corner radius, e.g. left 10 and
            // width 300 give a rectangle from 12 to 308.
            paint.setColor(0x90000000);
            RectF rectF = new RectF();
            rectF.left = left + 2;
            rectF.top = top + 2;
            rectF.right = left + danmaku.paintWidth - 2;
            rectF.bottom = top + danmaku.paintHeight - 2;
            canvas.drawRoundRect(rectF, 33, 33, paint);
        }
    }
}
