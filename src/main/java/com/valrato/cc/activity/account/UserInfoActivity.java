/*
 * Shows a user's profile page, built as a stack of list headers (profile, tags, level, course,
 * video, evaluations) for another user and as an evaluation summary for one's own page. onCreate
 * binds views and headers in a fixed order. onResume reloads both server responses each time the
 * page returns, and these fill the headers and the like/unlike bar. A single onClick switch routes
 * follow, chat, anonymous chat, directed questions, compatibility scoring, sharing and moderation
 * through ApiClient callbacks, which show and dismiss a shared progress dialog. The compatibility
 * score is computed locally with ChartEngine and revealed by ScoreHandler one item per tick, and
 * resetScore stops that sequence when the notice closes or the activity is destroyed.
 */
package com.valrato.cc.activity.account;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.activity.community.UserFollowAndFansActivity;
import com.valrato.cc.activity.live.UserEvalListActivity;
import com.valrato.cc.activity.live.UserEvaluationActivity;
import com.valrato.cc.activity.live.VideoPlayerActivity;
import com.valrato.cc.activity.rong.ChatActivityDiscuss;
import com.valrato.cc.activity.rong.ChatActivityR;
import com.valrato.cc.adapter.DynamicItemAdapter;
import com.valrato.cc.adapter.EvaluationAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.model.DynamicItem;
import com.valrato.cc.model.Evaluation;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreItem;
import com.valrato.cc.model.UserInfo;
import com.valrato.cc.mvp.chartscore.ScoreDetailReadingActivity;
import com.valrato.cc.mvp.lesson.LessonSelfListActivity;
import com.valrato.cc.mvp.responder.ResponderDirectionalActivity;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AccountManager;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.RiseNumberTextView;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. Most tappable views, in the activity layout, the
 * inflated headers and the popup menu alike, go through the one onClick switch keyed by view id,
 * so a new button needs both a setOnClickListener call and a case there.
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener{

    /**
     * Total from the last local score computation. ScoreHandler caps the running count at it and
     * compares it with 80 to choose the closing message and button label.
     */
    int totalScore;
    private List<Evaluation> evaluations;
    private EvaluationAdapter evaluationAdapter;
    private RelativeLayout defaultLayout;
    /**
     * Server's "count" of evaluations. When it is zero and neither likes nor unlikes are positive,
     * updateLikeBar shows the default layout instead of the bar.
     */
    private int totalCount;
    private RelativeLayout evaluationLayout;
    private RelativeLayout likeLayout, likeBottomLayout;
    private RelativeLayout unlikeLayout, unlikeBottomLayout, evaluationEntryLayout;
    private TextView replyCountText;
    private TextView replyLikeText;
    private TextView likeNumText;
    private TextView unlikeNumText;
    private TextView evaluateText;
    private TextView replyText;
    /**
     * Like and unlike totals from the evaluation response. They are passed to updateLikeBar to
     * size the bar and compute the percentage.
     */
    private int likeCount, unlikeCount;
    private LinearLayout bottomLayout;
    /**
     * Intent extra "other", read in initHeaderViews. It only matters on the isSelf branch, where 1
     * picks the evaluation-header variant and the "<name>" title in loadUserData.
     */
    private int otherType = 0;
    /**
     * Id of the profiled user, read from the "id" extra in initViews. Every request, chat target
     * and forwarded intent on this page uses it.
     */
    private String userId;
    private View headerView, evaluationHeaderView, videoHeaderView, tagHeaderView, levelHeaderView,lessonHeaderView;
    private TextView nameText;
    private TextView labelText,labelInfoText;
    private TextView scoreButton;
    private TextView chatButton, moreText, chartText, chartTitleText, chartConfigText, chartContentText, noticeCloseText, scoreChatButton, scoreNoticeText;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView ticketText;
    private LinearLayout focusLayout;
    private LinearLayout funcsLayout;
    private LinearLayout ticketLayout;
    private LinearLayout itemsLayout;
    private TextView blackText;
    private TextView removeFansText;
    private TextView quietText;
    private TextView closeAccountText;
    private ImageView vipIcon;
    /**
     * Drives the count-up animation of the compatibility score. It is created with the activity,
     * so its messages run on the main looper, and resetScore removes any pending ticks.
     */
    private ScoreHandler scoreHandler = new ScoreHandler(this);
    private RelativeLayout moreLayout, moreButtonLayout, chartButtonLayout, chartNoticeLayout;
    private ImageView myIcon,liveLevelIcon,labelIcon;
    private ImageView rightIcon;
    private TextView askText;
    private ImageView shareIcon;
    private RelativeLayout scoreLayout;
    /**
     * Whether the profiled user is the viewer's fan, taken from getSnsuser. In the top-right menu
     * it decides whether "remove fan" is offered and, for non-managers, whether the menu opens at
     * all or the blacklist dialog is shown directly.
     */
    private boolean isFans = false;
    private TextView focusText, anonText;
    private ImageView videoImage;

    /**
     * videoUrl comes from "isVideo" and feeds the video header and the player intent. banFlag "1"
     * blocks the ask button with banMsg or a default notice.
     */
    private String videoUrl, banFlag;
    private String videoType;
    private String banMsg;
    private String sharePage;
    private String shareTitle;
    private String shareContent;
    private String shareImg;
    private String wechatImg;
    /**
     * Intent extra "isSelf", false when absent. It selects the header layout and which listeners
     * are wired, and it gates the other-user parts of loadUserData.
     */
    private boolean isSelf;
    LinearLayout addLayout;
    private TextView focusButton;
	private DynamicItemAdapter dynamicAdapter;
    /**
     * Follow state shown by focusText. It starts from the evaluation response and is flipped by
     * the follow and unfollow callbacks, and the next tap of the follow button reads it.
     */
    private boolean isFollowed = false;
    private TextView dynamicTitleText;
    private ListViewInScroll dynamicListView, evaluationListView;
	private RelativeLayout userTagLayout,playVideoLayout;

    private String liveLink;
    private int liveAction;

	private LinearLayout liveLayout,userTapLayout,tapLayout;
	private RelativeLayout userTapContainer;
	private TextView liveTimeText,livePriceText,tapText1,tapText2,tapText3;
    
    
    /**
     * Per-item results of the last ChartEngine run. ScoreHandler walks them by scoreIndex, adding
     * one item's score per tick.
     */
    private List<ScoreItem> scoreItems;
    
    private AnimatorSet scaleAnimator;
	private boolean videoHeaderAdded = false;//防止重复添加header item
	private MessageDialog messageDialog;

	/**
	 * Viewer's own id, refreshed in every onResume. An empty value makes the follow button send
	 * the user to login instead of calling the server.
	 */
	private String currentUserId;
    /**
     * Raw "score_u2" value from the server. The header shows it shortened above 10000, and the
     * ticket tap shows it in full.
     */
    private long scoreValue;
	private BitmapUtils imageLoader,videoImageLoader;
	private DbUtils dbManager;

	private String userIcon;
	/**
	 * Parsed "user" object from the evaluation response, null until that load succeeds. The lesson
	 * entry, score, anonymous chat and openChat check it before using the name.
	 */
	private UserInfo userInfo;

	private LinearLayout levelContainer;
	private RelativeLayout lessonEntryLayout;
	private LinearLayout lessonLevelLayout;
	private TextView levelTitleText;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        // The chat database and bitmap loader are obtained before any view work, because openChat
        // and the label and level icons use them later.
        dbManager = ItemDbHelper.getChatDb();
        imageLoader = ItemDbHelper.getBitmapUtils(this);

        // Must run first: it reads userId and isSelf from the intent, and both initHeaderViews and
        // initListeners branch on them.
        initViews();
       

        initHeaderViews();
        initListeners();
        // Built up front because both the top-right menu and the blacklist item call
        // messageDialog.show() without creating it.
        initBlackDialog();

        // The progress dialog is shown once here. The responderBeforeAsk callbacks below and the
        // loads started from onResume all call dismissDialog, so the first of them to return hides
        // it.
        showDialog();

        // Asks whether the viewer may put a directed question to this user. Status 1 hides the ask
        // button, shows the divider line and gives the more and chat buttons a solid blue style.
        // Any other status shows the ask button and the light style.
        ApiClient.getInstance().responderBeforeAsk(userId, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				LogUtil.d("responderBeforeAsk", "success ----- " + json.toString());
				dismissDialog();
				
				if (json.optInt("status") == 1) {
					askText.setBackgroundResource(R.color.cece_eae9e9);
					askText.setTextColor(getResources().getColor(R.color.cece_a5a4a4));
                    askText.setVisibility(View.GONE);

                    findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                    moreButtonLayout.setBackgroundResource(R.color.blue1_new_cece);
					chartButtonLayout.setBackgroundResource(R.color.blue1_new_cece);
					moreText.setTextColor(getResources().getColor(R.color.white));
					chartText.setTextColor(getResources().getColor(R.color.white));
				} else {
					askText.setBackgroundResource(R.color.blue1_new_cece);
					askText.setTextColor(getResources().getColor(R.color.white));
					askText.setVisibility(View.VISIBLE);
					
					findViewById(R.id.view_line).setVisibility(View.GONE);
					moreButtonLayout.setBackgroundResource(R.color.cece_d8ebed);
					chartButtonLayout.setBackgroundResource(R.color.cece_d8ebed);
					moreText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
					chartText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
				}
			}
			
			@Override
			public void fail(String failInfo) {
				dismissDialog();
			}
			
			@Override
			public void check(String checkInfo) {

			}
		});
        
        // Compares ids as well as the flag, so a page opened without isSelf for the viewer's own
        // id still hides the follow text, disables the follow button and hides the bottom bar.
        if (isSelf || TextUtils.equals(userId, PrefsUtil.getUserId())) {
            if (focusText != null) {
                focusText.setVisibility(View.GONE);
            }
            if (focusButton != null) {
                focusButton.setClickable(false);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            if (focusText != null) {
                focusText.setVisibility(View.VISIBLE);
            }
            if (focusButton != null) {
                focusButton.setClickable(true);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            // These listeners are also set in initListeners on other-user pages. Setting one again
            // replaces it with the same activity listener, so the click behaviour is unchanged.
            if (addLayout != null) {
                addLayout.setVisibility(View.VISIBLE);
                addLayout.setOnClickListener(this);
            }

            if (rightIcon != null) {
                rightIcon.setOnClickListener(this);
            }
        }

    }
	
	/**
	 * Binds the activity-level views, reads userId and isSelf from the intent and creates the
	 * evaluation adapter. The dynamic-list title and share icon then depend on whether the viewer
	 * is looking at their own id.
	 */
	private void initViews() {
        dynamicListView = (ListViewInScroll) findViewById(R.id.lv_other_dynamic);
		scoreButton = (TextView) findViewById(R.id.tv_info_scroe);
		askText = (TextView) findViewById(R.id.tv_user_ask);
		focusButton = (TextView) findViewById(R.id.tv_info_focus);
		chatButton = (TextView) findViewById(R.id.tv_info_chat);
		textView = (TextView) findViewById(R.id.tv_app_title);
		rightIcon = (ImageView) findViewById(R.id.iv_app_right_icon);
		// The top-right icon always gets the blacklist drawable here. What its tap does is decided
		// later in onClick by isSelf and the viewer's role.
		rightIcon.setImageResource(R.drawable.user_info_lahei);
		userTagLayout = (RelativeLayout) findViewById(R.id.rl_user_tag);
		dynamicTitleText = (TextView) findViewById(R.id.tv_user_tag);
		addLayout = (LinearLayout) findViewById(R.id.iv_app_add);
		addLayout.setVisibility(View.VISIBLE);
		anonText = (TextView) findViewById(R.id.tv_user_anon);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		itemsLayout = (LinearLayout) findViewById(R.id.ll_user_info_items);
		blackText = (TextView) findViewById(R.id.tv_user_info_black);
		removeFansText = (TextView) findViewById(R.id.tv_user_info_remove_fans);
		quietText = (TextView) findViewById(R.id.tv_user_info_quiet);
        closeAccountText = (TextView) findViewById(R.id.close_account);
        removeLine = findViewById(R.id.line_info_remove);
        quietLine = findViewById(R.id.line_info_quite);

		moreLayout = (RelativeLayout) findViewById(R.id.ll_user_more);
		chartButtonLayout = (RelativeLayout) findViewById(R.id.rl_user_char);
		moreButtonLayout = (RelativeLayout) findViewById(R.id.rl_user_more);
		chartNoticeLayout = (RelativeLayout) findViewById(R.id.rl_user_chart_notice);
		moreText = (TextView) findViewById(R.id.tv_user_more);
		chartText = (TextView) findViewById(R.id.tv_user_char);
		chartTitleText = (TextView) findViewById(R.id.tv_user_chart_title);
		chartConfigText = (TextView) findViewById(R.id.tv_user_chart_config);
		chartContentText = (TextView) findViewById(R.id.tv_user_chart_content);
		
		scoreNumberText = (RiseNumberTextView) findViewById(R.id.tv_user_chat_score);
        scoreChatButton = (TextView) findViewById(R.id.tv_score_chat);
        scoreHeartIcon = (ImageView) findViewById(R.id.iv_score_heart);
		noticeCloseText = (TextView) findViewById(R.id.tv_notice_close);
		scoreNoticeText = (TextView) findViewById(R.id.tv_score_notice);
		shareIcon = (ImageView) findViewById(R.id.iv_user_share);
		scoreLayout = (RelativeLayout) findViewById(R.id.rl_score_show);

        userId = getIntent().getStringExtra("id");
        isSelf = getIntent().getBooleanExtra("isSelf", false);

		evaluations = new ArrayList<>();
		// The adapter is created empty with the profiled id. loadUserData fills or clears it once
		// the evaluation response arrives.
		evaluationAdapter = new EvaluationAdapter(this,userId);
	
		// On the viewer's own id the share icon is moved to a square x100 box, centred and x20
		// above the bottom, with a different image. Other ids keep the layout position and use the
		// plain share image.
		if(TextUtils.equals(PrefsUtil.getUserId(), userId)){
			dynamicTitleText.setText("我的动态");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.x100), (int)getResources().getDimension(R.dimen.x100));
			layoutParams.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.x20));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			shareIcon.setLayoutParams(layoutParams);
			shareIcon.setImageResource(R.drawable.shareicon_zj);
		}else{
			dynamicTitleText.setText("Ta的动态");
			shareIcon.setImageResource(R.drawable.shareicon);
		}


	}

	/**
	 * Attaches the shared click listener to activity views. Header views are included only for
	 * other users, since on own pages those fields are never assigned and would be null.
	 */
	private void initListeners() {
		
		focusButton.setOnClickListener(this);
		scoreButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		anonText.setOnClickListener(this);
		chartButtonLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		moreButtonLayout.setOnClickListener(this);
		askText.setOnClickListener(this);
		chartNoticeLayout.setOnClickListener(this);
		chartConfigText.setOnClickListener(this);
		scoreChatButton.setOnClickListener(this);
		noticeCloseText.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		blackText.setOnClickListener(this);
		itemsLayout.setOnClickListener(this);
		removeFansText.setOnClickListener(this);
		quietText.setOnClickListener(this);

        closeAccountText.setOnClickListener(this);

        // The scroll listener only logs the scroll state and positions. It does not change any
        // view.
        dynamicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("scale", "onScrollState: ----- " + scrollState);
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.d("scale", "onScroll: ----- " + firstVisibleItem + " ----- " + visibleItemCount + " ----- " + totalItemCount);
            }
        });

		// These views come from the other-user header built in initHeaderViews. That is why initHeaderViews
		// runs before this method.
		if (!isSelf) {
            addLayout.setOnClickListener(this);
            funcsLayout.setOnClickListener(this);
            focusLayout.setOnClickListener(this);
            ticketLayout.setOnClickListener(this);
            myIcon.setOnClickListener(this);
            rightIcon.setOnClickListener(this);
            playVideoLayout.setOnClickListener(this);
            focusText.setOnClickListener(this);
		}

        
    }
	
	private boolean itemsVisible = false;
	/**
	 * Chooses one of three header layouts: the full other-user stack, an own-evaluation page when
	 * otherType is 1, or a plain evaluation header. It ends by setting the evaluation adapter on
	 * the main list.
	 */
	private void initHeaderViews() {
		otherType = getIntent().getIntExtra("other",0);
		// Other-user page. The profile header is added first, so it stays at the top of the header
		// order, and the tag, level and lesson headers follow in that order.
		if (!isSelf) {
			headerView = LayoutInflater.from(this).inflate(R.layout.header_personal_other_page, dynamicListView, false);
			dynamicListView.addHeaderView(headerView);
			vipIcon = (ImageView)headerView.findViewById(R.id.iv_vip_tip);
			ticketText = (TextView) headerView.findViewById(R.id.tv_person_ticket);
			nameText = (TextView) headerView.findViewById(R.id.tv_myself_name);
			myIcon = (ImageView) headerView.findViewById(R.id.iv_myself_icon);
			followCountText = (TextView) headerView.findViewById(R.id.tv_person_follow);
			fansCountText = (TextView) headerView.findViewById(R.id.tv_person_funs);
			focusLayout = (LinearLayout) headerView.findViewById(R.id.ll_my_fouces);
			funcsLayout = (LinearLayout) headerView.findViewById(R.id.ll_my_funcs);
			ticketLayout = (LinearLayout) headerView.findViewById(R.id.ll_my_ticket);
			focusText = (TextView) headerView.findViewById(R.id.tv_zhibojian);
			labelIcon = (ImageView)headerView.findViewById(R.id.iv_user_lable);
			liveLevelIcon = (ImageView)headerView.findViewById(R.id.iv_user_live_level);

			// The evaluation header is inflated and hidden but not added here. loadUserData adds
			// it when the response has status 1, which places it after every header already in the
			// list.
			evaluationHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header1, dynamicListView, false);
			evaluationHeaderView.setVisibility(View.GONE);
			replyCountText = (TextView) evaluationHeaderView.findViewById(R.id.tv_reply_count);
			replyLikeText = (TextView) evaluationHeaderView.findViewById(R.id.tv_reply_like);
			likeNumText = (TextView) evaluationHeaderView.findViewById(R.id.tv_like_num);
			unlikeNumText = (TextView) evaluationHeaderView.findViewById(R.id.tv_unlike_num);
			likeLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_like);
			likeBottomLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_like_bottom);
			unlikeLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_unlike);
			unlikeBottomLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_unlike_bottom);
			evaluationEntryLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_user_evaluation);
			defaultLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_defalut_view);
			evaluationLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_evaluation);
			replyText = (TextView) evaluationHeaderView.findViewById(R.id.tv_user_reply);
			replyText.setText("Ta还没有收到评论哦，快来给Ta点人气吧");
			evaluationEntryLayout.setOnClickListener(this);
			// The next-item arrow is kept invisible, not gone, so it still takes up its space in
			// the layout.
			View next_item = findViewById(R.id.iv_next_item);
			next_item.setVisibility(View.INVISIBLE);
			// The second list shows the user's dynamics through its own adapter. getSnsuser fills
			// it later from the "list" array.
			evaluationListView = (ListViewInScroll) findViewById(R.id.lv_other_dynamic2);
			dynamicAdapter = new DynamicItemAdapter(this);
			evaluationListView.setAdapter(dynamicAdapter);
			//视频封面
			videoHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header2, dynamicListView, false);
			// The video header is not added here either. loadUserData adds it once, when the
			// response carries a video url, and the guard flag stops repeat adds on later resumes.
			playVideoLayout = (RelativeLayout) videoHeaderView.findViewById(R.id.rl_user_play_video);
			videoImage = (ImageView) videoHeaderView.findViewById(R.id.iv_user_video_image);
			playVideoLayout.setVisibility(View.GONE);
			// Separate loader whose fallback drawable covers a failed video-cover download.
			videoImageLoader = ItemDbHelper.getBitmapUtils(this, R.drawable.img_home_tarenzhuye_video_nonetwork);
			//个人标签
			tagHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header3, dynamicListView, false);
			labelText = (TextView) tagHeaderView.findViewById(R.id.tv_user_lable);
			labelInfoText = (TextView) tagHeaderView.findViewById(R.id.tv_user_lable_info);
			liveLayout = (LinearLayout) tagHeaderView.findViewById(R.id.ll_user_live);
			livePriceText = (TextView) tagHeaderView.findViewById(R.id.tv_user_live_price);
			liveTimeText = (TextView) tagHeaderView.findViewById(R.id.tv_user_live_time);
			userTapLayout = (LinearLayout) tagHeaderView.findViewById(R.id.ll_user_tap);
			tapLayout = (LinearLayout) tagHeaderView.findViewById(R.id.ll_tap);
			userTapContainer = (RelativeLayout) tagHeaderView.findViewById(R.id.rl_user_tap);
			tapText1 = (TextView) tagHeaderView.findViewById(R.id.tv_user_tap1);
			tapText2 = (TextView) tagHeaderView.findViewById(R.id.tv_user_tap2);
			tapText3 = (TextView) tagHeaderView.findViewById(R.id.tv_user_tap3);
			// The tag header stays hidden until getSnsuser succeeds and sets it visible.
			tagHeaderView.setVisibility(View.GONE);
			dynamicListView.addHeaderView(tagHeaderView);

			// The level header is removed from the list when the response has no "rank_level", or
			// when one of its entries fails to parse.
			levelHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header4, dynamicListView, false);
			levelTitleText = (TextView) levelHeaderView.findViewById(R.id.tv_user_title_level);
			if(TextUtils.equals(PrefsUtil.getUserId(),userId)){
				levelTitleText.setText("我的等级");
			}else{
				levelTitleText.setText("Ta的等级");
			}
			levelContainer = (LinearLayout) levelHeaderView.findViewById(R.id.ll_user_level);
			levelHeaderView.setVisibility(View.GONE);
			dynamicListView.addHeaderView(levelHeaderView);

			// The lesson header is removed when the response has no "astro_course". Its inner
			// entry and its level layout open different screens.
			lessonHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header5, dynamicListView, false);
			lessonEntryLayout = (RelativeLayout) lessonHeaderView.findViewById(R.id.rl_user_level);

			lessonLevelLayout = (LinearLayout) lessonHeaderView.findViewById(R.id.ll_user_level);
			lessonHeaderView.setVisibility(View.GONE);
			TextView lessonTitleText = (TextView) lessonHeaderView.findViewById(R.id.tv_user_title_lesson);
            if (TextUtils.equals(PrefsUtil.getUserId(), userId)) {
                lessonTitleText.setText("我的课程");
            } else {
                lessonTitleText.setText("Ta的课程");
            }
			dynamicListView.addHeaderView(lessonHeaderView);
			lessonEntryLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// userInfo is set only by a successful evaluation load, so until that load
						// has finished this tap only shows a notice.
						if (userInfo == null) {
							ToastUtil.show(UserInfoActivity.this, "加载失败,请重新进入该页面");
							return;
						}
						// Both extras come from userInfo, so the course list opens under the name
						// and id the server returned, not from the intent.
						Intent intent = new Intent(UserInfoActivity.this,LessonSelfListActivity.class);
						intent.putExtra("userName",userInfo.getUsername());
						intent.putExtra("userId",userInfo.getId());
						ActivityUtil.startActivitySlideInRight(UserInfoActivity.this,intent);
				}
			});
		} else if (otherType == 1 && isSelf) {
			if(TextUtils.equals(PrefsUtil.getUserId(), userId)){
				evaluationHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header1, null);
			}else{
				evaluationHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header, null);

			}
			dynamicListView.addHeaderView(evaluationHeaderView);
			replyCountText = (TextView) evaluationHeaderView.findViewById(R.id.tv_reply_count);
			replyLikeText = (TextView) evaluationHeaderView.findViewById(R.id.tv_reply_like);
			likeNumText = (TextView) evaluationHeaderView.findViewById(R.id.tv_like_num);
			unlikeNumText = (TextView) evaluationHeaderView.findViewById(R.id.tv_unlike_num);
			likeLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_like);
			likeBottomLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_like_bottom);
			unlikeLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_unlike);
			unlikeBottomLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_unlike_bottom);
			defaultLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_defalut_view);
            emptyLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_user_empty);

			evaluationLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_evaluation);
			replyText = (TextView) evaluationHeaderView.findViewById(R.id.tv_user_reply);
			replyText.setText("你还未收到评论呢，继续努力");
			// The evaluate button is wired only when the id is someone else's. On the viewer's own
			// id the field stays unassigned in this branch.
			if(!TextUtils.equals(PrefsUtil.getUserId(), userId)){
				evaluateText = (TextView) evaluationHeaderView.findViewById(R.id.tv_user_evaluation);
				evaluateText.setOnClickListener(this);
			}
		} else {
				// Plain own-evaluation header with the evaluate button hidden. emptyLayout is
				// bound here as in the branch above, and updateLikeBar uses it when there are no
				// evaluations.
				evaluationHeaderView = LayoutInflater.from(this).inflate(R.layout.item_user_evaluation_header, null);
				dynamicListView.addHeaderView(evaluationHeaderView);
				replyCountText = (TextView) evaluationHeaderView.findViewById(R.id.tv_reply_count);
				replyLikeText = (TextView) evaluationHeaderView.findViewById(R.id.tv_reply_like);
				likeNumText = (TextView) evaluationHeaderView.findViewById(R.id.tv_like_num);
				unlikeNumText = (TextView) evaluationHeaderView.findViewById(R.id.tv_unlike_num);
				likeLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_like);
				likeBottomLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_like_bottom);
				unlikeLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_unlike);
				unlikeBottomLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_unlike_bottom);
				evaluateText = (TextView) evaluationHeaderView.findViewById(R.id.tv_user_evaluation);
				defaultLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_defalut_view);
				emptyLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_user_empty);

				evaluationLayout = (RelativeLayout) evaluationHeaderView.findViewById(R.id.rl_evaluation);
				replyText = (TextView) evaluationHeaderView.findViewById(R.id.tv_user_reply);
				replyText.setText("你还未收到评论呢，继续努力");
				evaluateText.setVisibility(View.GONE);


		}

		dynamicListView.setAdapter(evaluationAdapter);

    }
	private RelativeLayout emptyLayout;
	private View removeLine;
	private View quietLine;
	private ImageView scoreHeartIcon;
	private RiseNumberTextView scoreNumberText;
	
	@Override
    public void onResume() {
        super.onResume();

		// Refreshed on every resume, so a login completed on another screen is seen by the follow
		// check when the user returns.
		currentUserId = PrefsUtil.getUserId();

		// Reloads everything on each resume, so the counts, follow state and evaluations reflect
		// any change made on screens opened from here.
		loadUserData();
    }

	/**
	 * Sends the evaluation request and, for other users, the profile request, without waiting for
	 * one before the other. Each request fills its own headers from its response, and both success
	 * and fail paths call dismissDialog.
	 */
	private void loadUserData() {
        ApiClient.getInstance().getUserEvaluation(userId, 0, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
				// Cleared before parsing so a reload does not append the same evaluations a second
				// time.
				if(evaluations != null) {
					evaluations.clear();
				}

                try {
                    LogUtil.d("getUserEvaluation", "success ----- " + json.toString());
                    dismissDialog();

                    // Video, ban and header-order handling apply only to other users, because the
                    // views they touch exist only on that layout.
                    if (!isSelf) {
                        videoUrl = json.optString("isVideo");
                        banFlag = json.optString("isban");
                        banMsg = json.optString("ban_msg");

                        // An empty string and the literal text "null" (case-insensitive) both
                        // count as no video, since org.json's optString can return "null" for a
                        // JSON null.
                        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.equals(videoUrl.toLowerCase(), "null")) {
                            // The cover stays hidden until the bitmap arrives. A failed load
                            // leaves it hidden, so no broken image is shown.
                            videoImage.setVisibility(View.GONE);
                            videoImageLoader.display(videoImage, UrlBuilder.getQiniuVideo(videoUrl), new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    videoImage.setVisibility(View.VISIBLE);
                                    videoImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                    videoImage.setVisibility(View.GONE);
                                }
                            });
                            // Loads a blurred frame of the same video into the play layout, behind
                            // the sharp cover.
                            videoImageLoader.display(playVideoLayout, UrlBuilder.getQiniuVideoBlur(videoUrl));

							if(!videoHeaderAdded) {
								dynamicListView.addHeaderView(videoHeaderView);
								videoHeaderAdded = true;
							}

							playVideoLayout.setVisibility(View.VISIBLE);
                        } else {
                            playVideoLayout.setVisibility(View.GONE);
                        }

                        // Status -1 removes the evaluation header. Status 1 removes it and adds it
                        // again, which moves it to the end of the header list after the video
                        // header. Other values leave the list as it is.
                        int statue = json.getInt("status");
                        if (statue == -1){
                            evaluationHeaderView.setVisibility(View.GONE);
							dynamicListView.removeHeaderView(evaluationHeaderView);
                        }else if (statue == 1){
                            evaluationHeaderView.setVisibility(View.VISIBLE);
							dynamicListView.removeHeaderView(evaluationHeaderView);
							dynamicListView.addHeaderView(evaluationHeaderView);
						}
                    }

                    JSONObject jsonObject = json.optJSONObject("user");
                    // If the "user" object is missing, the rest of the response is skipped.
                    if (jsonObject == null) {
                        return;
                    }
                    // userInfo is replaced on each successful load, and every action that checks
                    // it for null reads from it.
                    userInfo = UserInfo.parseJson(jsonObject.toString());

                    if (!isSelf) {
                        nameText.setText(userInfo.getUsername());
						// Follow state arrives as the string "true". Any other value shows the
						// follow label and clears isFollowed.
						if(userInfo.getFollowed().equals("true")){
							focusText.setText(getString(R.string.cancel_focous));
							isFollowed=true;
						}else{
							focusText.setText(getString(R.string.friend_info_attention_jia));
							isFollowed=false;
						}

                        if (userInfo != null) {
                            UserEventTracker.getInstance(UserInfoActivity.this).showUserInfo(getWindow().getDecorView(),userInfo.getSex(), userInfo.getSun());

                            //vip
                            if(userInfo.getVip_limited() == 1) {
                                vipIcon.setImageResource(R.drawable.biaoqian_vip_yellow);
                                nameText.setTextColor(getResources().getColor(R.color.cece_vip_text_f3380d));
                            } else {
                                vipIcon.setImageResource(R.drawable.biaoqian_vip_grey);
                                nameText.setTextColor(getResources().getColor(R.color.white));
                            }

                            textView.setText(userInfo.getUsername());
                        }

                        // The fromId and toId counts are placed crosswise: followCountText shows
                        // toId and fansCountText shows fromId.
                        String followString = String.valueOf(json.getInt("fromId"));
                        String fansString = String.valueOf(json.getInt("toId"));
                        followCountText.setText(fansString);
                        fansCountText.setText(followString);
						userIcon = userInfo.getIcon();
						ImageLoader.showImage(myIcon, userInfo.getIcon(), R.drawable.empty_photo, 2, null);
                        // Values above 10000 are shown in ten-thousands with two decimals: 123456
                        // becomes 12.3456, formatted as "12.35万". Exactly 10000 falls to the plain
                        // branch and shows "10000".
                        scoreValue = json.optLong("score_u2");
                        if (scoreValue > 10000L) {
                            ticketText.setText(new DecimalFormat("0.00").format(scoreValue / 10000.0) + "万");
                        } else {
                            ticketText.setText(String.valueOf(scoreValue));
                        }

                    } else if(otherType == 1) {
                        textView.setText(userInfo.getUsername() + "的口碑");
                    } else {
                        textView.setText("我的口碑");
                    }

                    // Only "listCount" gates list parsing. The like bar and the total in brackets
                    // are updated before it, whatever the list holds.
                    int status = json.getInt("listCount");
                    likeCount = json.getInt("like");
                    unlikeCount = json.getInt("unlike");
                    totalCount = json.getInt("count");

                    updateLikeBar(likeCount, unlikeCount, totalCount);

                    replyCountText.setVisibility(View.VISIBLE);
                    replyCountText.setText(" (" + totalCount + ")");

                    if (status > 0){
                        JSONArray jsonArray = json.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject evalJson = jsonArray.getJSONObject(i);
                            Evaluation evaluation = new Evaluation();
                            evaluation.setUserText(evalJson.getString("text"));
                            // isLike 1 marks a like and any other value an unlike. anonymous uses
                            // optInt, so a missing key reads as 0.
                            if (evalJson.getInt("isLike") == 1) {
                                evaluation.setLike(true);
                            }else{
                                evaluation.setLike(false);
                            }
                            evaluation.setTime(evalJson.getLong("serverTime"));
							evaluation.setAnonymous(evalJson.optInt("anonymous"));

                            JSONObject user = evalJson.getJSONObject("user");
                            evaluation.setUserIcon(user.getString("icon"));
                            evaluation.setUserName(user.getString("username"));
                            evaluation.setId(user.getString("id"));

                            // Only the first reply of each evaluation is kept. An empty reply
                            // array leaves the reply fields unset.
                            JSONArray replyArray = evalJson.getJSONArray("reply");
                            if (replyArray.length() >0){
                                JSONObject replyJson = replyArray.getJSONObject(0);
                                JSONObject replyUser = replyJson.getJSONObject("user");
                                evaluation.setRaid(replyJson.getString("raid"));
                                evaluation.setRtext(replyJson.getString("rtext"));
                                evaluation.setRtime(replyJson.getString("rtime"));
                                evaluation.setRusername(replyUser.getString("username"));
                            }
                            evaluations.add(evaluation);
                        }
                        // The last call wins: other-user pages hand the adapter null, so no
                        // evaluation rows appear there, while own pages get the parsed list.
                        evaluationAdapter.setData(evaluations);
								if(!isSelf){
									evaluationAdapter.setData(null);
								}else {
									evaluationAdapter.setData(evaluations);
								}
						LogUtil.d("evaluation6", evaluations.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void check(String checkInfo) {
                // Login or phone-binding checks reported by the server send the user to the
                // matching screen.
                PageRouter.startActivityToLoginOrBindPhone(UserInfoActivity.this, checkInfo);
            }

            @Override
            public void fail(String failInfo) {
                LogUtil.d("getUserEvaluation", "fail ----- " + failInfo);
                ToastUtil.show(UserInfoActivity.this, failInfo);
                dismissDialog();
            }
        });
        // Other users also get a profile request, which fills the tag, level, course and share
        // headers and sets isFans.
        if (!isSelf) {
            ApiClient.getInstance().getSnsuser(userId, new ApiCallback() {

			@Override
			public void success(JSONObject json) {
				LogUtil.d("getSnsuser", "success ----- " + json.toString());
						// isFans is read from the nested "user" object, and it later decides what
						// the top-right menu offers.
						isFans = json.optJSONObject("user").optBoolean("fans");
						LogUtil.d ( "getSnsuser", "success ifFans ----- " +isFans);
				List<DynamicItem> items = new ArrayList<DynamicItem>();

                dismissDialog();
                // Tag chips: a missing or empty array hides the tag rows. Lengths 1 to 3 show that
                // many chips with the first entries as text.
                JSONArray evalTags = json.optJSONArray("eval_tag");
                if (evalTags != null) {
                    if(evalTags.length() <= 0) {
                    	tapLayout.setVisibility(View.GONE);
                    	userTapLayout.setVisibility(View.GONE);
                    } else {
                    	tapLayout.setVisibility(View.VISIBLE);
                    	userTapLayout.setVisibility(View.VISIBLE);
                    }

                    if(evalTags.length() == 1) {
						tapText1.setVisibility(View.VISIBLE);
						tapText2.setVisibility(View.GONE);
						tapText3.setVisibility(View.GONE);

                        tapText1.setText(evalTags.optString(0));
                    } else if(evalTags.length() == 2) {
						tapText1.setVisibility(View.VISIBLE);
						tapText2.setVisibility(View.VISIBLE);
						tapText3.setVisibility(View.GONE);

                        tapText1.setText(evalTags.optString(0));
                        tapText2.setText(evalTags.optString(1));
                    } else if(evalTags.length() == 3) {
                        tapText1.setText(evalTags.optString(0));
                        tapText2.setText(evalTags.optString(1));
                        tapText3.setText(evalTags.optString(2));

						tapText1.setVisibility(View.VISIBLE);
						tapText2.setVisibility(View.VISIBLE);
						tapText3.setVisibility(View.VISIBLE);
                    }

                } else {
                	tapLayout.setVisibility(View.GONE);
                	userTapLayout.setVisibility(View.GONE);
                }

                LogUtil.d("qcloud", "hasVideo", json.has("isVideo") + " ----- " + json.toString());

                // The "summary" text is shown in both the label and the label-info fields.
                String label = json.optString("summary");
                json.optString("label");

                tagHeaderView.setVisibility(View.VISIBLE);
                labelText.setText(label);

                labelInfoText.setText(label);

                JSONObject liveInfo = json.optJSONObject("liveInfo");
				if(liveInfo != null) {
					LogUtil.d ( "liveInfo", "liveInfo: " + liveInfo.toString() );

					liveLayout.setVisibility(View.VISIBLE);
					// Price is read in hundredths: 1500 gives 15.0, so the text reads "￥15.0 /分".
					livePriceText.setText("￥" + liveInfo.optInt("price") / 100.0 + " /分");
					liveTimeText.setText(liveInfo.optString("activeTime"));
					// The live link and action are stored from the response when live info is
					// present.
					liveLink = liveInfo.optString("link");
					liveAction = liveInfo.optInt("action");
				} else {
					liveLayout.setVisibility(View.GONE);
				}


				// The label icon is always requested from "label2". The live-level icon is hidden
				// when "liveLevel" is empty and otherwise loaded from that value as a url.
				imageLoader.display(labelIcon, UrlBuilder.getQiniuLabelIcon(json.optString("label2")));
				if(TextUtils.isEmpty(json.optString("liveLevel"))){
					liveLevelIcon.setVisibility(View.GONE);
				}else{
					liveLevelIcon.setVisibility(View.VISIBLE);
					imageLoader.display(liveLevelIcon, json.optString("liveLevel"));

				}


                // Dynamics are parsed one by one. A parse error keeps the items read so far, and
                // those are still handed to the adapter.
                if (json.has("list")){
					userTagLayout.setVisibility(View.VISIBLE);
					try {
                        JSONArray jsonArray = json.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            items.add(DynamicItem.parseJson(jsonArray.getJSONObject(i).toString()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dynamicAdapter.setDynamicItemList(items);
                } else {
					userTagLayout.setVisibility(View.GONE);
				}
                
				if(json.has("rank_level")) {
					levelHeaderView.setVisibility(View.VISIBLE);
	               
	              	JSONArray array = json.optJSONArray("rank_level");
	              	// Rows are rebuilt from scratch so repeated resumes do not stack duplicates.
	              	// Each entry adds one row showing its name and score.
	              	levelContainer.removeAllViews();
	               	
	               	for (int i = 0; i < array.length(); i++) {
	               		try {
	               			JSONObject object = array.getJSONObject(i);
	               			
	               			View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.item_user_score, levelContainer, false);
	               			TextView levelText = (TextView) view.findViewById(R.id.tv_user_level);
	               			TextView scoreText = (TextView) view.findViewById(R.id.tv_user_score);
	               			
	               			levelText.setText(object.optString("name"));
	               			scoreText.setText(object.optString("score"));
	               			
	               			levelContainer.addView(view);
	               			
	               		} catch (JSONException e) {
	               			e.printStackTrace();
	               			// A bad entry removes the whole level header. The loop still goes on
	               			// adding rows for later entries into the detached container.
	               			dynamicListView.removeHeaderView(levelHeaderView);
	               		}
	               	}
				}else {
					dynamicListView.removeHeaderView(levelHeaderView);
				}
				if(json.has("astro_course")) {
					lessonHeaderView.setVisibility(View.VISIBLE);
					TextView tvTitle = (TextView) lessonHeaderView.findViewById(R.id.tv_itme_title);
					TextView tvUpdateTime = (TextView) lessonHeaderView.findViewById(R.id.tv_lesson_upload_time);

					TextView tvContent = (TextView) lessonHeaderView.findViewById(R.id.tv_lesson_content);
					TextView tvTime = (TextView) lessonHeaderView.findViewById(R.id.tv_lesson_time);
					TextView tvMoney = (TextView) lessonHeaderView.findViewById(R.id.tv_lesson_money);
					TextView tvWatch = (TextView) lessonHeaderView.findViewById(R.id.tv_lesson_watch);
					ImageView icon = (ImageView) lessonHeaderView.findViewById(R.id.iv_lesson_icon);
					TextView tvUserName = (TextView) lessonHeaderView.findViewById(R.id.tv_item_name);

					// Course fields are copied as strings straight from the response without
					// formatting, and the icon is loaded from "iconUrl".
					JSONObject courseJson = json.optJSONObject("astro_course");
					tvTitle.setText(courseJson.optString("title"));
					tvContent.setText(courseJson.optString("summary"));
					tvUpdateTime.setText(courseJson.optString("created"));
					tvMoney.setText(courseJson.optString("price"));
					tvTime.setText(courseJson.optString("duration"));
					tvWatch.setText(courseJson.optString("click"));
					tvUserName.setText(courseJson.optString("username"));
					ImageLoader.showImage(icon,courseJson.optString("iconUrl"), 2, null);



					// Captured as final locals so the click listener opens the url and title from
					// this response, even after later reloads.
					final String courseUrl = courseJson.optString("course_url");
					LogUtil.d("yyy","success: ---  "+courseUrl);
					final String courseTitle = courseJson.optString("title");
					LogUtil.d("yyy","success: ---  " +courseTitle);
					lessonLevelLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PageRouter.go(UserInfoActivity.this, courseUrl,courseTitle);
						}
					});
				}else {
					dynamicListView.removeHeaderView(lessonHeaderView);
				}

                // Only a responder value of 1 shows the share icon and stores the share fields.
                // The share tap uses wechatImg.
                if((json.optInt("responder") == 1)) {
					shareIcon.setVisibility(View.VISIBLE);
					shareTitle = json.optString("shareTitle");
					shareContent = json.optString("shareContent");
					shareImg = json.optString("shareImg");
					sharePage = json.optString("sharePage");
					wechatImg = json.optString("wechatImg");
					LogUtil.d("image","wechat: " + wechatImg);
				} else {
					
					shareIcon.setVisibility(View.GONE);
				}

            }

            @Override
            public void check(String checkInfo) {
                PageRouter.startActivityToLoginOrBindPhone(UserInfoActivity.this, checkInfo);
            }

            @Override
            public void fail(String failInfo) {
                LogUtil.d("getSnsuser", "fail ----- " + failInfo);
                ToastUtil.show(UserInfoActivity.this, failInfo);
                dismissDialog();
            }
        });
        }
    }

    /**
     * Sizes the unlike bar against the usable width, the screen width minus two x30 margins, and
     * fills the support text. It picks one of four cases in order: all likes, all unlikes, no
     * evaluations, or mixed.
     */
    private void updateLikeBar(int likeCount, int unlikeCount, int totalCount) {
		RelativeLayout.LayoutParams unlikeLayoutParams = (RelativeLayout.LayoutParams) unlikeLayout.getLayoutParams();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		evaluationLayout.setVisibility(View.VISIBLE);
		defaultLayout.setVisibility(View.GONE);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        
		// All likes: 100% support, the unlike bar collapses to width 0, and the like bar uses its
		// rounded style.
		if (unlikeCount == 0 && likeCount > 0) {

            replyLikeText.setText("支持率 100%");
            likeBottomLayout.setVisibility(View.VISIBLE);
            unlikeBottomLayout.setVisibility(View.GONE);
            likeNumText.setText("100%");
            unlikeLayoutParams.width = 0;
            unlikeLayout.setLayoutParams(unlikeLayoutParams);
            likeLayout.setBackgroundResource(R.drawable.live_reply_like2);

        }else if (likeCount == 0 && unlikeCount > 0){
			
			replyLikeText.setText("支持率 0%");
			unlikeBottomLayout.setVisibility(View.VISIBLE);
			likeBottomLayout.setVisibility(View.GONE);
			unlikeNumText.setText("0%");
			unlikeLayoutParams.width = (int) (screenWidth - (getResources().getDimension(R.dimen.x30) * 2));
			unlikeLayout.setLayoutParams(unlikeLayoutParams);
			unlikeLayout.setBackgroundResource(R.drawable.live_reply_unlike2);
			
		}else if (totalCount == 0){
			replyLikeText.setText("支持率 0%");
			defaultLayout.setVisibility(View.VISIBLE);
			evaluationLayout.setVisibility(View.GONE);
            if(isSelf) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            
		}else {

            // Truncated percentage with a floor of 1: 3 likes and 1 unlike give 75, and 1 like
            // with 300 unlikes gives 0.33, truncated to 0 and raised to 1.
            int likepersent = (int) (((double)likeCount/((double)likeCount + unlikeCount))*100);
			if (likepersent < 1) {
				likepersent = 1;
			}

            likeBottomLayout.setVisibility(View.VISIBLE);
            unlikeBottomLayout.setVisibility(View.VISIBLE);
            replyLikeText.setText("好评率 " + likepersent + "%");
            likeNumText.setText(likepersent + "%");
            unlikeNumText.setText((100 - likepersent) + "%");

            // The unlike bar gets (100 minus percent) of the usable width, held between one tenth
            // and nine tenths. For 99% support the 1% width is raised to one tenth so the bar
            // stays visible.
            unlikeLayoutParams.width = (int) ((screenWidth - (getResources().getDimension(R.dimen.x30) * 2)) * (100 - likepersent) / 100);
            if (unlikeLayoutParams.width < (screenWidth - (getResources().getDimension(R.dimen.x30) * 2)) / 10) {
                unlikeLayoutParams.width = (int) ((screenWidth - (getResources().getDimension(R.dimen.x30) * 2)) / 10);
            } else if (unlikeLayoutParams.width > (screenWidth - (getResources().getDimension(R.dimen.x30) * 2)) / 10 * 9) {
                unlikeLayoutParams.width = (int) ((screenWidth - (getResources().getDimension(R.dimen.x30) * 2)) / 10 * 9);
            }
            
            unlikeLayout.setLayoutParams(unlikeLayoutParams);
			
			likeLayout.setBackgroundResource(R.drawable.live_reply_like);
			unlikeLayout.setBackgroundResource(R.drawable.live_reply_unlike);
			
        }
	}

    /**
     * Opens the full-size view of the icon url stored from the last evaluation load.
     */
    private void previewIcon() {
		PageRouter.showImage(currentActivity, userIcon, 0);
	}

	/**
	 * Hides the popup menu if it is open, so it is closed on return, then opens the
	 * account-closing screen.
	 */
	private void closeAccount() {
        if (itemsLayout.getVisibility() == View.VISIBLE) {
            itemsLayout.setVisibility(View.GONE);
        }

        ActivityUtil.startActivitySlideInRight(currentActivity, LogoffActivity.class);
    }

    private void logOffAccount() {
        // The first argument is 1 when the package "com.valrato.live" is installed, else 2. Status
        // 1 asks the user to sign out in that app first. Status 0 resets the local account.
        ApiClient.getInstance().userLogOff(PageRouter.isAppAvailable(currentActivity, "com.valrato.live") ? 1 : 2, new JsonCallback() {
            @Override
            public void success(JSONObject json) {
                // Status 1 shows a dialog that can open the other app. Status 0 resets the local
                // account. Any other status shows a retry toast.
                int type = json.optInt("status");
                if (type == 1) {
                    final MessageDialog dialog = new MessageDialog(currentActivity);
                    dialog.setTitle("系统提示");
                    dialog.setMessage("注销账号需要退出测测达人\n请在测测达人——我的——设置——退出当前账号");
                    dialog.setPositiveButton("去测测达人", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            PageRouter.startTargetApp(currentActivity, "com.valrato.live", "", "");
                        }
                    });

                    dialog.setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (type == 0) {
                    AccountManager.getInstance().resetAccount(currentActivity, true);
                } else {
                    ToastUtil.show(currentActivity, "操作失败，请重试");
                }
            }

            @Override
            public void fail(String failInfo) {
                super.fail(failInfo);
                ToastUtil.show(currentActivity, failInfo);
            }
        });
    }

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Top-right menu. For another user, managers get the mute item and, when the user is a
			// fan, the remove-fan item, and the menu toggles. Non-managers see the menu only when
			// the user is a fan and otherwise go straight to the blacklist dialog. On the viewer's
			// own page only the close-account item is shown.
			case R.id.iv_app_add:
			case R.id.iv_app_right_icon:
				if (!isSelf && !TextUtils.equals(PrefsUtil.getUserId(), userId)) {
					if (PrefsUtil.getBoolean("isCeceManager")) {
						quietText.setVisibility(View.VISIBLE);
						quietLine.setVisibility(View.VISIBLE);

                        if (isFans) {
                            removeFansText.setVisibility(View.VISIBLE);
                            removeLine.setVisibility(View.VISIBLE);
                        } else {
                            removeFansText.setVisibility(View.GONE);
                            removeLine.setVisibility(View.GONE);
                        }
                        
                        // itemsVisible mirrors the menu's visibility, so each tap opens it if
                        // closed and closes it if open.
                        if (itemsVisible) {
                            itemsLayout.setVisibility(View.GONE);
                            itemsVisible = false;
                        } else {
                            itemsLayout.setVisibility(View.VISIBLE);
                            itemsVisible = true;
                        }
                    } else {
                        if (isFans) {
                            if (itemsVisible) {
                                itemsLayout.setVisibility(View.GONE);
                                itemsVisible = false;
                            } else {
                                itemsLayout.setVisibility(View.VISIBLE);
                                itemsVisible = true;
                            }
                        } else {
                            messageDialog.show();
                        }
                    }
				} else {
                    blackText.setVisibility(View.GONE);
                    removeFansText.setVisibility(View.GONE);
                    quietText.setVisibility(View.GONE);
                    
                    removeLine.setVisibility(View.GONE);
                    quietLine.setVisibility(View.GONE);

                    closeAccountText.setVisibility(View.VISIBLE);
                    
                    if (itemsVisible) {
                        itemsLayout.setVisibility(View.GONE);
                        itemsVisible = false;
                    } else {
                        itemsLayout.setVisibility(View.VISIBLE);
                        itemsVisible = true;
                    }
                }

				break;

			case R.id.close_account:
				closeAccount();
				break;

			case R.id.iv_myself_icon:
				previewIcon();
				break;

			case R.id.ll_my_fouces:
				// In teen mode the follow and fan lists are blocked with a toast, and the list
				// screen is not opened.
				if (AppConfig.teenMode) {
					ToastUtil.show(currentActivity, "青少年模式无法使用此功能");
					return;
				}
				Intent cIntent = new Intent(UserInfoActivity.this, UserFollowAndFansActivity.class);
				cIntent.putExtra("type", "follow");
				cIntent.putExtra("otherUserId", userId);
				ActivityUtil.startActivitySlideInRight(UserInfoActivity.this, cIntent);
				break;

			case R.id.ll_my_funcs:
				if (AppConfig.teenMode) {
					ToastUtil.show(currentActivity, "青少年模式无法使用此功能");
					return;
				}
				Intent dIntent = new Intent(UserInfoActivity.this, UserFollowAndFansActivity.class);
				dIntent.putExtra("type", "funs");
				dIntent.putExtra("otherUserId", userId);
				ActivityUtil.startActivitySlideInRight(UserInfoActivity.this, dIntent);

                break;

			case R.id.ll_my_ticket:
                // Shows the raw score value, not the shortened ten-thousands text used in the
                // header.
                ToastUtil.show(UserInfoActivity.this, "TA已获得" + scoreValue + "张星票");
                break;

			case R.id.tv_zhibojian:
			case R.id.tv_info_focus:

            // Not logged in: goes to login without calling the server. currentUserId comes from
            // the last onResume.
            if (TextUtils.isEmpty(currentUserId)) {
                goLogin("登录后才可以关注哦~");
                return;
            }
            // isFollowed picks unfollow or follow. Success updates the label and posts a type-8
            // CommunityEvent with this user's id, so other screens can react to the change.
            if (isFollowed) {
                ApiClient.getInstance().getUnfollows(userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        LogUtil.d("getUnfollows", "success ----- " + json.toString());
                        isFollowed = false;
                        focusText.setText(getString(R.string.friend_info_attention_jia));

						CommunityEvent event = new CommunityEvent();
						event.setType(8);
						event.setAuthourId(userId);
						EventBusHelper.eventBusPost(event);
                    }

                    @Override
                    public void check(String checkInfo) {
                        PageRouter.startActivityToLoginOrBindPhone(UserInfoActivity.this, checkInfo);
                    }

                    @Override
                    public void fail(String failInfo) {
                        ToastUtil.show(UserInfoActivity.this, failInfo);
                        // A failed unfollow also shows the not-followed state, the same as a
                        // success.
                        isFollowed = false;
                        focusText.setText(getString(R.string.friend_info_attention_jia));
                    }
                });
            } else
                ApiClient.getInstance().getFollows(userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                LogUtil.d("getUnfollows", "success ----- " + json.toString());
                isFollowed = true;
                        focusText.setText(getString(R.string.cancel_focous));
                        ToastUtil.showCenter(currentActivity, ResourceHelper.getString(R.string.follow_success));

						CommunityEvent event = new CommunityEvent();
						event.setType(8);
						event.setAuthourId(userId);
						EventBusHelper.eventBusPost(event);
            }

            @Override
            public void check(String checkInfo) {
                        PageRouter.startActivityToLoginOrBindPhone(UserInfoActivity.this, checkInfo);
                    }

                    @Override
            public void fail(String failInfo) {
                        ToastUtil.show(UserInfoActivity.this, failInfo);
                // A follow failure whose message is "已成功关注" is treated as already followed, so the
                // label switches to cancel-follow.
                if (failInfo.equals("已成功关注")) {
                    isFollowed = true;
                            focusText.setText(getString(R.string.cancel_focous));
                        }

                    }
                });

	
			        break;

			case R.id.rl_user_play_video:
				EventTracker.getInstance().addUserEvent("click_me_lookVCR");

				// Starts the player with the stored url and videoType. Nothing in this activity
				// assigns videoType, so the extra carries null.
				Intent intent = new Intent(this, VideoPlayerActivity.class);
				intent.putExtra("videoType", videoType);
				intent.putExtra("videoUrl", videoUrl);
				ActivityUtil.startActivitySlideInRight(this, intent);
				
				break;

			case R.id.rl_user_evaluation:
				EventTracker.getInstance().addUserEvent ( "click_me_moreReputation" );
				Intent evalListIntent = new Intent(this, UserEvalListActivity.class);
				evalListIntent.putExtra("userId",userId);

				ActivityUtil.startActivitySlideInRight(this, evalListIntent);
				break;

			case R.id.tv_user_evaluation:
                // The evaluation form opens only after the server's check succeeds. A failure
                // shows the server message instead.
                ApiClient.getInstance().getCheckEval(userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        LogUtil.d("getCheckEval", "success ----- " + json.toString());
                        Intent intent = new Intent(UserInfoActivity.this, UserEvaluationActivity.class);
                        intent.putExtra("userId", userId);
                        ActivityUtil.startActivitySlideInRight(UserInfoActivity.this, intent);
                    }

                    @Override
                    public void fail(String failInfo) {
                        ToastUtil.show(UserInfoActivity.this, failInfo);
                    }

                    @Override
                    public void check(String checkInfo) {

                    }
                });
				
				break;

			case R.id.rl_user_more:
            case R.id.tv_info_scroe:
                // The progress dialog is shown before the login and userInfo checks. Their early
                // returns dismiss it again.
                showDialog();
                if (!LoginChecker.checkIsLogin()) {
                    dismissDialog();
                    goLogin("");
                    return;
                } else if (userInfo == null) {
                    dismissDialog();
                    ToastUtil.show(this, "加载失败,请重新进入该页面");
                    return;
                } else {
                    // Loads both users' chart items. Error 3 shows the server message, and error 0
                    // opens the reading screen with both parsed items and the name and icon from
                    // userInfo. The dialog is dismissed after either outcome.
                    ApiClient.getInstance().getConnectItem3(PrefsUtil.getUserId(), userId, new ApiCallback() {
                        @Override
                        public void success(JSONObject json) {
                            LogUtil.d("getConnectItem3", "success ----- " + json.toString());
                            try {
                                if (json.getInt("error") == 3) {
                                    ToastUtil.show(UserInfoActivity.this, json.getString("message"));
                                } else if (json.getInt("error") == 0) {
                                    JSONObject itemJson1 = json.getJSONObject("item");
                                    JSONObject itemJson2 = json.getJSONObject("item2");
                                    Intent readingIntent = new Intent(UserInfoActivity.this, ScoreDetailReadingActivity.class);
                                    readingIntent.putExtra("item1", Item3.parseJson(itemJson1.toString()));
                                    readingIntent.putExtra("item2", Item3.parseJson(itemJson2.toString()));
                                    readingIntent.putExtra("type", "userInfo");
                                    readingIntent.putExtra("userId", userId);
                                    readingIntent.putExtra("userName", userInfo.getUsername());
                                    readingIntent.putExtra("userIcon", userInfo.getIcon());
                                    ActivityUtil.startActivitySlideInRight(UserInfoActivity.this, readingIntent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            dismissDialog();
                        }

                        @Override
                        public void fail(String failInfo) {
                            dismissDialog();
                            ToastUtil.show(UserInfoActivity.this, failInfo);
                        }

                        @Override
                        public void check(String checkInfo) {
                            PageRouter.startActivityToLoginOrBindPhone(UserInfoActivity.this, checkInfo);
                        }
                    });
                }
		        break;

			case R.id.rl_user_char:
			case R.id.tv_info_chat:
                showDialog();
                // Status 0 opens the chat directly. Status 1 opens the score notice, starts the
                // heart pulse and the local score run. Status 3 shows the server message. Any
                // other status only closes the dialog.
                ApiClient.getInstance().getPrivateLitter(userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        LogUtil.d("getPrivateLitter", "success ----- " + json.toString());
                        dismissDialog();
                        int status = json.optInt("status");

                        if(status == 0) {
                            openChat();

                        } else if (status == 1){
							scoreNoticeText.setText("计分中...");
							scoreChatButton.setText("");
							scoreChatButton.setBackgroundResource(R.drawable.user_score_corner_bg);
							
							// The heart pulses over 2000 ms through scale keyframes from 1.0 up to
							// 1.1 and back. resetScore cancels it through scaleAnimator.
							scaleAnimator = AnimUtil.startSimpleScaleReply(scoreHeartIcon, 2000, 1.0f, 1.02f, 1.04f, 1.06f, 1.08f, 1.1f, 1.08f, 1.06f, 1.04f, 1.02f, 1.0f);
							loadScore();
							
							chartNoticeLayout.setVisibility(View.VISIBLE);
							chartTitleText.setText(json.optString("title"));
							chartContentText.setText(json.optString("message"));
                        } else if (status == 3) {
                            ToastUtil.show(UserInfoActivity.this, json.optString("message"));
                        }

                    }

                    @Override
                    public void fail(String failInfo) {
                        dismissDialog();
                        ToastUtil.show(UserInfoActivity.this, failInfo);
                    }

                    @Override
                    public void check(String checkInfo) {

                    }
                });
		        break;

			case R.id.tv_user_anon:
				EventTracker.getInstance ().addUserEvent ( "click_AnonymousChat" );
				// The chat is named after userInfo, which only a successful evaluation load sets.
				if (userInfo == null) {
					ToastUtil.show(this, "加载失败,请重新进入该页面");
					return;
				}
                showDialog();
                // Only when isVip is 1 does it go on to look up the anonymous discussion.
                // Otherwise it only closes the dialog and opens nothing.
                ApiClient.getInstance().checkVersion(userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        LogUtil.d("checkVersion", "success ----- " + json.toString());
						if (json.optInt("isVip") == 1) {
							ApiClient.getInstance().getDiscussId(UserInfoActivity.this.userId, new ApiCallback() {
								@Override
								public void success(JSONObject json) {
								LogUtil.d("getDiscussId", "success ----- " + json.toString());
								int status = json.optInt("status");
								// Status -1 means no discussion exists yet. One is created with
								// both ids, named after the viewer with an anonymous suffix. The
								// new id is saved to prefs, the discussion screen is opened, and
								// the id is stored on the server.
								if (status == -1) {
									List<String> userList = new ArrayList<String>();
									userList.add(PrefsUtil.getUserId());
									userList.add(UserInfoActivity.this.userId);

									RongIMClient.getInstance().createDiscussion(PrefsUtil.getUserName() + "(匿)", userList, new RongIMClient.CreateDiscussionCallback() {
										@Override
										public void onSuccess(final String targetId) {
											PrefsUtil.setvar("discuss", targetId);
											LogUtil.d("discuss", "onSuccess: " + targetId);

											Intent intent = new Intent(UserInfoActivity.this, ChatActivityDiscuss.class);
											intent.putExtra("toName",userInfo.getUsername() + "(匿)");
											intent.putExtra("targetId",targetId);
											intent.putExtra("toIcon",userIcon);
											ActivityUtil.startActivitySlideInRight(UserInfoActivity.this,intent);
											dismissDialog();

											ApiClient.getInstance().saveDiscussId(userId, targetId, new ApiCallback() {
                                                @Override
                                                public void success(JSONObject json) {
                                        LogUtil.d("saveDiscussId", "saveDiscussId: success ----- " + json.toString());
                    }
                    
                    @Override
                                                public void fail(String failInfo) {
                        LogUtil.d("saveDiscussId", "saveDiscussId: fail ----- " + failInfo);
                    }
                    
                    @Override
                                                public void check(String checkInfo) {

                                                }
                                            });
                    }

                    @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
											dismissDialog();


											LogUtil.d("discuss", "onError: " + errorCode.toString());
										}
									});
								} else {
									// An existing discussion id from the server is reused and
									// saved to prefs before the discussion screen opens.
									dismissDialog();
									String targetId = json.optString("discussId");
			
									PrefsUtil.setvar("discuss", targetId);
									LogUtil.d("discuss", "onSuccess: " + targetId);
			
									Intent intent = new Intent(UserInfoActivity.this, ChatActivityDiscuss.class);
									intent.putExtra("toName",userInfo.getUsername() + "(匿)");
									intent.putExtra("targetId",targetId);
									intent.putExtra("toIcon",userIcon);
									ActivityUtil.startActivitySlideInRight(UserInfoActivity.this,intent);
								}
                    }
                    
                    @Override
									public void fail(String failInfo) {
									ToastUtil.show(UserInfoActivity.this, failInfo);
									dismissDialog();
                    }
                
                    @Override
									public void check(String checkInfo) {

                                }
							});
                        } else {
							dismissDialog();
						}
                    }

                    @Override
                    public void fail(String failInfo) {
                        ToastUtil.show(UserInfoActivity.this, failInfo);
						dismissDialog();
                    }

                    @Override
                    public void check(String checkInfo) {

                    }
                });
		
                break;

		case R.id.tv_cancel:
			moreLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_user_more:
			moreLayout.setVisibility(View.GONE);
			break;

		// Every way of closing the score notice also resets the score, so no pending tick or
		// animation goes on behind it.
		case R.id.tv_user_chart_config:
		case R.id.tv_notice_close:
		case R.id.rl_user_chart_notice:
			chartNoticeLayout.setVisibility(View.GONE);
			
			resetScore();
			break;

		case R.id.tv_score_chat:

			// The chat opens only when the button shows "立即聊天", the label ScoreHandler sets for
			// totals of 80 or more. Either way the notice closes and the score is reset.
			if(TextUtils.equals("立即聊天", scoreChatButton.getText())) {
				openChat();
			}

			chartNoticeLayout.setVisibility(View.GONE);
			
			resetScore();
			
			break;
			
		case R.id.tv_user_ask:
			// A ban flag of "1" blocks the question with banMsg, or with a default notice when
			// banMsg is empty. Otherwise the server is asked again before the question screen
			// opens.
			if (!TextUtils.isEmpty(banFlag) && TextUtils.equals("1", banFlag)) {
				ToastUtil.show(currentActivity, TextUtils.isEmpty(banMsg) ? "拉黑状态下不能进行单独提问哦" : banMsg);
			} else {

				showDialog();
				ApiClient.getInstance().responderBeforeAsk(userId, new ApiCallback() {
					@Override
					public void success(JSONObject json) {
						dismissDialog();
						LogUtil.d("responderBeforeAsk", "success: ----- " + json.toString());
						
						if (json.optInt("status") == 1) {
							ToastUtil.show(UserInfoActivity.this, json.optString("message"));
						} else {
							Intent askIntent = new Intent(UserInfoActivity.this, ResponderDirectionalActivity.class);
							
							askIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							
							askIntent.putExtra("authorId", userId);
							if (userInfo != null) {
								askIntent.putExtra("authorName", userInfo.getUsername());
							}
							
							askIntent.putExtra("json", json.toString());
								
							// The server response travels to the question screen as a JSON string.
							// It is started for result with request code 1001.
							startActivityForResult(askIntent, 1001);
						}
					}
					
					@Override
					public void fail(String failInfo) {
						dismissDialog();
						ToastUtil.show(UserInfoActivity.this, failInfo);
					}
					
					@Override
					public void check(String checkInfo) {

					}
				});
			}
			break;
		
		case R.id.iv_user_share:
			// Shares only the stored wechatImg as an image. Tapping share also closes the score
			// notice and resets it.
			new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(wechatImg).commonShare();
			chartNoticeLayout.setVisibility(View.GONE);
			resetScore();
			break;
		
		case R.id.ll_user_info_items:
        // Taps on the menu container itself only log and change nothing.
        LogUtil.d("ll_user_info_items", "onClick");

			break;
		case R.id.tv_user_info_black:
			// Closes the menu and clears its flag before showing the blacklist dialog, so the next
			// menu tap opens the menu again.
			itemsLayout.setVisibility(View.GONE);
			itemsVisible = false;
			messageDialog.show();
			break;
            
		case R.id.tv_user_info_remove_fans:
            itemsLayout.setVisibility(View.GONE);
            itemsVisible = false;
            
            // Closes the menu, then asks the server to drop this user as a fan. Success reloads
            // the page so isFans updates.
            removeFans(userId);
			break;
		
		case R.id.tv_user_info_quiet:
            itemsLayout.setVisibility(View.GONE);
            itemsVisible = false;

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setItems(new String[] { "禁言1天", "禁言7天", "永久禁言" },new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Choice 0, 1 and 2 map to "stop1", "stop7" and "stop0" and are sent with
                        // the user id. A success toast confirms the mute.
                        String duration = null;

                        if (which == 0) {
                            duration = "stop1";
                        } else if (which == 1) {
                            duration = "stop7";
                        } else if (which == 2) {
                            duration = "stop0";
                        }

                        ApiClient.getInstance().gapUser(userId, duration,new ApiCallback() {
                            @Override
                            public void success(JSONObject json) {
                    ToastUtil.show(UserInfoActivity.this, "禁言成功");
                }
                
                @Override
                            public void fail(String failInfo) {
                    ToastUtil.show(UserInfoActivity.this, failInfo);
                }
                
                @Override
                            public void check(String checkInfo) {

                }
            });
        }
        
                }).show();
           

            break;
		default:
			break;
		}
	}

    /**
     * Removes the user from the viewer's fans. On success it shows the server message and reloads
     * the page data. A failure is only logged.
     */
    private void removeFans(String userId) {
        ApiClient.getInstance().removeFans(userId, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                LogUtil.d("removeFans", "success ----- " + json.toString());

                ToastUtil.show(UserInfoActivity.this, json.optString("message"));
                loadUserData();
            }

            @Override
            public void check(String checkInfo) {

            }

            @Override
            public void fail(String failInfo) {
                LogUtil.d("removeFans", "fail ----- " + failInfo);
            }
        });
    }

    /**
     * Opens the private chat, then records the thread locally. A new ChatRecord is created for a
     * first chat, and an existing one is marked read.
     */
    private void openChat() {
        if(userInfo == null) {
            ToastUtil.show(this, "加载失败,请重新进入该页面");
            return;
        }

        Intent intent = new Intent(this, ChatActivityR.class);
        intent.putExtra("toName", userInfo.getUsername());
        intent.putExtra("targetId", userId);
        intent.putExtra("toIcon", userIcon);
        // The chat screen is started before the database work. A failed lookup or save is only
        // logged and does not stop the chat opening.
        ActivityUtil.startActivitySlideInRight(this, intent);

        ChatRecord unique = null;
        try {
            unique = dbManager.findFirst(Selector.from(ChatRecord.class).where("data_type", "=", "person").and(WhereBuilder.b("fromId", "=", userId)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First chat with this user: a read record with an empty last message, carrying the stored
        // icon and the userInfo name.
        if (unique == null) {
            ChatRecord chatRecord = new ChatRecord();
            chatRecord.setUnRead(0);
            chatRecord.setData_type("person");
            chatRecord.setLastTime(System.currentTimeMillis());
            chatRecord.setFromId(userId);
            chatRecord.setImageUrl(userIcon);
            chatRecord.setThreadName(userInfo.getUsername());
            chatRecord.setLastMessage("");

            try {
                dbManager.save(chatRecord);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            // The record's unread count is subtracted from the global counter before it is zeroed.
            // A global count of 5 with 2 in this thread leaves 3.
            int lastRead = unique.getUnRead();
            PrefsUtil.setlvar("unread", PrefsUtil.lvar("unread") - lastRead);
            unique.setUnRead(0);
            unique.setLastTime(System.currentTimeMillis());
            try {
                dbManager.update(unique);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches both users' chart items and scores them locally with ChartEngine. It keeps
     * the per-item scores and the total, then starts the first count-up tick. Error 3 or status 2
     * closes the notice instead.
     */
    private void loadScore() {
		ApiClient.getInstance().getConnectItem3(PrefsUtil.getUserId(), userId, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				LogUtil.d("getConnectItem3", "success ----- " + json.toString());
				
				try {
					// An error of 3 or a status of 2 ends the run: the message is shown and the
					// notice closes with a reset, so no score ticks are scheduled.
					if(json.getInt("error") == 3 || json.optInt("status") == 2) {
						ToastUtil.show(UserInfoActivity.this, json.getString("message"));
						chartNoticeLayout.setVisibility(View.GONE);
						
						resetScore();
					} else if(json.getInt("error") == 0) {
							JSONObject itemJson1 = json.getJSONObject("item");
							JSONObject itemJson2 = json.getJSONObject("item2");
							
							// Both items are converted to the text format ChartEngine reads. The
							// third getScore argument is null.
							String itemText1 = AbstractChartActivity.itemToJson(itemJson1);
							String itemText2 = AbstractChartActivity.itemToJson(itemJson2);
						
							String scoreResult = ChartEngine.getScore(itemText1, itemText2, null);
						
							JSONObject jsonObject = new JSONObject(scoreResult);
							
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							
							scoreItems = new ArrayList<ScoreItem>();
							
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject scoreJson = jsonArray.getJSONObject(j);
								scoreItems.add(ScoreItem.parseJson(scoreJson.toString()));
							}
							
							LogUtil.d("getConnectItem3", "json: ----- " + scoreResult);
							
							// The total is read before the first tick so ScoreHandler can cap the
							// running sum against it.
							totalScore = jsonObject.optInt("totalScore");
							
							// Sends the first tick at once. Each later tick is scheduled by
							// ScoreHandler itself.
							scoreHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(String failInfo) {
				ToastUtil.show(UserInfoActivity.this, failInfo);
			}
			
			@Override
			public void check(String checkInfo) {

			}
		});
    }

    /**
     * Opens the login screen with a slide-in transition.
     */
    private void goLogin(String s) {
		ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
    }
    
    private void initBlackDialog() {
        // The positive slot carries the cancel label and only closes the dialog. The negative slot
        // confirms and sends the blacklist request.
        messageDialog = new MessageDialog(UserInfoActivity.this).setTitle("加入黑名单").setMessage("你确定要将该用户加入黑名单吗?").setPositiveButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        }).setNegativeButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                LogUtil.d("showMyDialog", "userId: ----- " + userId);
                // Blacklisting goes through roomGagUser with two empty leading arguments and the
                // profiled id. The dialog closes only on success.
                ApiClient.getInstance().roomGagUser("", "", userId, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        LogUtil.d("roomGagUser", "success ----- " + json.toString());
                        dismissDialog();
                        try {
                            String jsonString = json.getString("message");
                            ToastUtil.show(UserInfoActivity.this, jsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        messageDialog.dismiss();
                    }
                    
                    @Override
                    public void fail(String failInfo) {
                        dismissDialog();
                        ToastUtil.show(UserInfoActivity.this, failInfo);
                    }
                
                    @Override
                    public void check(String checkInfo) {

                    }
                });
            }
        });
    }

	/**
	 * Shows the reply input for evaluation id, focuses the text field and toggles the soft
	 * keyboard. Each call replaces the send listener, so a tap sends a reply for the most recent
	 * id only.
	 */
	public void addReply(final String id) {
		final RelativeLayout inputLayout = (RelativeLayout) findViewById(R.id.rl_input);
		final EditText inputEdit = (EditText) findViewById(R.id.et_sendmessage);
		inputEdit.setFocusable(true);
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();
        TextView sendButton = (TextView) findViewById(R.id.btn_send);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            
        }
        
        sendButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Empty text is rejected locally with a toast. Otherwise a "reply" is posted for
                // this id, and status "1" hides the input and reloads the page.
                if(!TextUtils.isEmpty(inputEdit.getText().toString())) {
                    ApiClient.getInstance().addUserEvaluation(userId, id, "", "reply", 1, inputEdit.getText().toString(), -1, new ApiCallback() {
                        @Override
                        public void success(JSONObject json) {
                            LogUtil.d("addUserEvaluation", "success ----- " + json.toString());
                            if (TextUtils.equals(json.optString("status"), "1")) {
                                inputLayout.setVisibility(View.GONE);
                                loadUserData();
                            } else {
                        ToastUtil.show(UserInfoActivity.this, "评论失败请重试");
                    }
                    }
                    
                    @Override
                        public void fail(String failInfo) {
                        LogUtil.d("addUserEvaluation", "fail ----- " + failInfo);
                    }
                    
                    @Override
                        public void check(String checkInfo) {
                        
                    }
                    });
                } else {
                    ToastUtil.show(UserInfoActivity.this, "请输入内容哦～");
                }
			}
		});
		inputLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stops the score sequence: pending ticks are removed, the number returns to 0, the heart
     * animation is cancelled and the counters are zeroed, so a new run starts from the first item.
     * Null checks let it run before any score has been started.
     */
    private void resetScore() {
        if (scoreHandler != null) {
            scoreHandler.removeCallbacksAndMessages(null);
        }

        if (scoreNumberText != null) {
            scoreNumberText.setText("0");
        }
        if (scoreHeartIcon != null) {
            scoreHeartIcon.clearAnimation();
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        
        scoreCurrent = 0;
        scoreIndex = 0;
    }

	/**
	 * Position in scoreItems and the running total shown so far. Only ScoreHandler advances them,
	 * and only resetScore clears them.
	 */
	int scoreIndex = 0;
    int scoreCurrent = 0;

	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Resets the score so no delayed tick runs after the activity is gone.
        resetScore();
    }

	@Override
    public void onBackPressed() {
        // Back first closes an open score notice and resets it. Only when the notice is hidden
        // does it leave the page.
        if (chartNoticeLayout.getVisibility() == View.VISIBLE) {
            chartNoticeLayout.setVisibility(View.GONE);
            resetScore();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reveals the score one item per tick: each tick counts up from the previous sum over 500 ms
     * and schedules the next tick 1000 ms later. After the last item it shows the final message.
     */
    private final class ScoreHandler extends Handler {
        final WeakReference<UserInfoActivity> activityRef;

        public ScoreHandler(UserInfoActivity activity) {
            activityRef = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActivity activity = activityRef.get();
            if (msg.what == 1) {

                // Example with item scores 30, 40 and 20 and a total of 85: the ticks show 0→30,
                // 30→70, then 70→90, capped to 85, and the next tick shows the final message.
                if (scoreIndex < scoreItems.size()) {
                    int startScore = scoreCurrent;
                    scoreCurrent += scoreItems.get(scoreIndex).getScore();

                    if (scoreCurrent > totalScore) {
                        scoreCurrent = totalScore;
                    }

                    activity.scoreNumberText.withNumber(startScore, scoreCurrent).setDuration(500).start();
                    scoreIndex++;

                    scoreHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    scoreChatButton.setBackgroundResource(R.drawable.user_score_corner_bg_blue);

					// A total of 80 or more reports the match to the server and offers a chat. A
					// lower total offers only an acknowledgement button.
					if(totalScore >= 80) {
                        ApiClient.getInstance().setPrivateMsg(userId, "score", new ApiCallback() {
                            @Override
                            public void success(JSONObject json) {
                                LogUtil.d("setPrivateMsg", "success ----- " + json.toString());
                            }

                            @Override
                            public void fail(String failInfo) {
                                LogUtil.d("setPrivateMsg", "fail: ----- " + failInfo);
                            }

                            @Override
                            public void check(String checkInfo) {

                            }
                        });
						
						scoreNoticeText.setText("何以解忧，唯有互撩");
						scoreChatButton.setText("立即聊天");
					} else {
						scoreNoticeText.setText("五行不符，有缘无份");
						scoreChatButton.setText("好吧，我知道了");
					}
					// resetScore sets the number to 0, so the total is written after it. In the
					// other order the final display would read 0.
					resetScore();
					activity.scoreNumberText.setText(String.valueOf(totalScore));
				}
			}

		}
	}



}
