/*
 * Shows one community thread as a list header above its paged replies, and lets the user reply to
 * the thread or to a single reply, with emoji or one uploaded image. loadThread fetches page 1
 * through getReply on every onResume and after each successful post. When no ThreadModel exists
 * yet, loadThread builds one through parseThread, and refreshView then fills the header. Stopping
 * a scroll at the bottom asks loadReplies for the next page, tracked by pageNumber and
 * noMoreReplies. sendPost reads the reply state (replyToThread, replyTarget, uploadedImageUrl)
 * that the tap handlers set, and finish reports a deleted thread (1002) or updated counts (1003)
 * together with the caller's list position.
 */
package com.valrato.cc.activity.community;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.TarotItemDetailActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ReplyAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.imageselector.internal.ui.ImagePreviewActivity;
import com.valrato.cc.imageselector.ImagePicker;
import com.valrato.cc.imageselector.MimeType;
import com.valrato.cc.imageselector.engine.impl.ImageEngine;
import com.valrato.cc.imageselector.filter.ImageSizeFilter;
import com.valrato.cc.imageselector.internal.entity.CaptureStrategy;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.MessageData;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.mvp.chartscore.ScoreDetailReadingActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.EnhancedLinkMovementMethod;
import com.valrato.cc.view.AstroView;
import com.valrato.cc.view.CustomRelativeLayout;
import com.valrato.cc.view.DiceView;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.TarotView;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, scroll and editor listener. onClick switches on view ids for most header,
 * input bar and thread-menu views. onScroll and onScrollStateChanged drive reply paging, and
 * onEditorAction only logs the IME action.
 */
public class CommunityDetailActivity extends BaseActivity implements OnClickListener, OnScrollListener, TextView.OnEditorActionListener {
    private static final String TAG = "CommunityDetailActivity";
    /**
     * Holds the activity weakly and, on any message, smooth-scrolls the list to replyPosition;
     * onDestroy drops pending messages.
     */
    private final ReplyHandler handler = new ReplyHandler(this);
    /**
     * Reply rows shown under the header. loadThread replaces the list with page 1 (hot replies
     * first, then normal ones), loadReplies appends later pages, and the adapter receives it
     * through setData each time.
     */
    private List<ReplyInfo> replyList;
    private View emptyView;
    private ListView listView;
    /**
     * Null until the first successful loadThread creates it and fills it through parseThread.
     * After that, later loads keep this object and only refresh inviteRecords and the reply list.
     */
    private ThreadModel threadModel;
    private TextView replyCountText;
    private TextView authorName, tagText;
    private ImageView authorIcon, replyButton;
    private ImageView sexIcon;
    private LinearLayout replyCountLayout;
    private TextView replyCountText2;
    private DbUtils database;
    private ImageView imageView0, imageView1, imageView2, imageView3;
    private RelativeLayout image3Layout;
    private DiceView diceView;
    private TarotView tarotView;
    private ImageView selectPicButton;
    /**
     * Comma-joined list of large image URLs written by buildImageUrls and handed to the preview
     * screen, so the preview can page through every image of the thread.
     */
    private String imageUrls;
    private LinearLayout rewardLayout;
    private ImageView rightIcon;
    private LinearLayout addButton;
    /**
     * Copy of the thread's scoring value, defaulting to 1 when the field is absent; 0 hides
     * itemLayout and shows itemView instead.
     */
    private int scoringFlag = 1;
    /**
     * Signed-in user id from the setting preferences, null when nobody is logged in. Several
     * handlers read it again just before use, so a login finished in another screen takes effect.
     */
    private String userId = null;
    private InputMethodManager inputMethodManager;
    private ImageView emoSelectButton;
    private ViewPager emojiPager;
    private List<String> emojiNames;
    /**
     * Thread id used for requests. It comes from the intent extra id until a ThreadModel exists,
     * then from the model. finish also uses it to delete the local row of a deleted thread.
     */
    private String threadId;
    private View headerView;
    private TextView serverTimeText;
    private TextView scoreUser;
    private View softShowView;
    private TextView sendButton;
    private EditText inputEditText;
    /**
     * Layout params of the input box, captured once the view is set up; setViewFromTop and
     * onBackPressed put them back on the box.
     */
    private RelativeLayout.LayoutParams editLayoutParams;
    private TextView contentText;
    private TextView titleText;
    private View verticalLine;
    private ReplyAdapter replyAdapter;
    private RelativeLayout astroLayout;
    private LinearLayout itemLayout;
    private LinearLayout replyLine;
    private ImageView scoreLine;
    private View noNetView;
    private int lastFirstVisible = 0;
    private PopupWindow popupWindow;
    private PopupWindow replyPopupWindow;
    private TextView deleteButton;
    private TextView reportText;
    private View popupLine;

    /**
     * Working value for the displayed reply count after a local delete or post. It is derived from
     * threadModel's count each time and is not written back to the model.
     */
    private int replyCountValueInt = 0;
    /**
     * 邀请人数
     */
    private TextView resolvedQuantity;
    /**
     * 邀请回答问题
     */
    private TextView inviteResolver;
    /**
     * 邀请列表
     */
    private String inviteRecords;
    /**
     * 邀请过
     */
    private boolean invited = false;
    private SharedPreferences preferences;
    private TextView appTitle;
    private LinearLayout inputLayout;
    private TextView scoreText;
    private String[] replyOptions;
    private MessageData messageData;
    private TextView readCountText;

    private TextView popupReport, popupDelete;
    private View replyPopupLine;
    /**
     * Set when the server reports the thread gone or the user deletes it; finish then removes the
     * thread from the local database and returns result 1002.
     */
    private boolean threadDeleted = false;
    private View itemView;
    /**
     * Copy of the thread's anonymous value, default 1; only 0 lets a tap on the author icon or
     * name open the author's profile.
     */
    private int anonymousFlag = 1;

    /**
     * Paging state: pageNumber is the last requested page, noMoreReplies stops further requests
     * after an empty page, and isBottom records that the list has reached its last row. loadThread
     * resets the first two.
     */
    private boolean noMoreReplies = false;
    private int pageNumber = 1;
    private boolean isBottom = false;
    /**
     * Reply target: when replyToThread is true, sendPost replies to the thread, otherwise to
     * replyTarget. replyPosition is the ListView position of that target, with 0 meaning the
     * header.
     */
    private boolean replyToThread = true;
    private ReplyInfo replyTarget;
    private int replyPosition = 0;

    private CustomRelativeLayout rootLayout;
    private VideoRootFrame videoPlayer;
    private RelativeLayout emptyReplyView;
    private TextView rankText;
    private RelativeLayout itemCommunityLayout;

    private AstroView astroView;
    private MessageDialog shareDialog;
    private List<String> pickedImagePaths;
    /**
     * URL of the image uploaded for the next reply. sendPost sends it with the text and clears it
     * only after a successful post, so a failed post keeps it for the next try.
     */
    private String uploadedImageUrl;
    private static final int REQUEST_CODE_SHARE = 1;
    /**
     * Request code the image picker is started with and that onActivityResult checks; the invite
     * screen uses the literal 1001 instead.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 1;
    private static final int REQUEST_CODE_OTHER = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and adjustResize makes the root layout shrink when the
        // keyboard opens. The size listener in bindListeners relies on that height change to
        // detect the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_state_info_new);
        // initViews must come first: it finds every view, builds the popups and reads userId, all
        // of which the rest of onCreate uses.
        initViews();
        replyList = new ArrayList<>();
        listView.setDividerHeight(0);
        // Inflated with no parent because it is only used as a replacement list header by
        // showDeletedThread.
        emptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        // The adapter needs the thread's author and best-answer ids. Without a model it stays null
        // here, and loadThread creates and attaches it once the thread is parsed.
        if (threadModel != null) {
            replyAdapter = new ReplyAdapter(CommunityDetailActivity.this, threadModel.getAuthorId(), threadModel.getBestAnswId(), messageData, threadModel);
        }

        // The header is added before setAdapter because older ListView versions accept header
        // views only before an adapter is set. It also shifts every reply one position down, which
        // setViewFromTop accounts for.
        listView.addHeaderView(headerView);
        listView.setAdapter(replyAdapter);
        if (threadModel != null) {
            refreshView();
            LogUtil.d(TAG, "stateItem: ----- " + threadModel.toString());
        }
        // A type extra of message shows the invite count line and hides the reply line.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("message")) {
            resolvedQuantity.setVisibility(View.VISIBLE);
            replyLine.setVisibility(View.GONE);
        }
        // 回复弹出键盘
        if (getIntent().getBooleanExtra("keyboard", false)) {
            // Opening with the keyboard extra starts a reply to the thread itself, puts the cursor
            // at the end of the box and shows the overlay that closes the keyboard when tapped.
            replyToThread = true;
            replyPosition = 0;
            inputEditText.setSelection(inputEditText.getText().length());
            inputEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputManager) {
                inputManager.showSoftInput(emojiPager, 0);
            }
            softShowView.setVisibility(View.VISIBLE);
        }
        // Listeners are bound only after the popups exist, because bindListeners wires the reply
        // popup's buttons created in initPopups.
        bindListeners();
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying needs a signed-in user; without one the login screen opens and nothing
                // else changes.
                if (StringUtil.isBlank(userId)) {
                    jumpToLogin("登录后才可以回复哦~");
                    return;
                }
                // Resets the reply target to the thread, clears any earlier draft and opens the
                // keyboard. Tag 0 marks the emoji pager as closed for the emoji toggle in onClick.
                replyPosition = 0;
                replyToThread = true;
                inputEditText.setText("");
                inputEditText.setHint("回复:");
                inputEditText.setSelection(inputEditText.getText().length());
                inputEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputManager) {
                    inputManager.showSoftInput(inputEditText, 0);
                }
                emoSelectButton.setTag("0");
                emojiPager.setVisibility(View.GONE);
                softShowView.setVisibility(View.VISIBLE);
            }
        });
        // Built after the views exist, since the emoji grids append into inputEditText.
        initEmojiPager();
        // Read after setContentView and initViews, so the box's real layout params are the ones
        // restored later.
        editLayoutParams = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
    }

    /**
     * Looks up views from two places: the input bar, title bar and overlays come from the activity
     * layout, and all thread content comes from headerView, which is inflated here and later added
     * to the list. It also builds both popups and reads userId and the local database handle.
     */
    private void initViews() {
        softShowView = findViewById(R.id.soft_show);
        sendButton = (TextView) this.findViewById(R.id.btn_send);
        listView = (ListView) this.findViewById(R.id.fragment_test_group_lv);
        rightIcon = (ImageView) findViewById(R.id.iv_app_right_icon);
        rightIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.community_detai_share));
        rightIcon.setVisibility(View.VISIBLE);
        addButton = (LinearLayout) this.findViewById(R.id.iv_app_add);
        addButton.setVisibility(View.VISIBLE);
        // Inflated without a parent so it can be added to the ListView as a header; every header
        // widget below must be found through it, not through the activity's findViewById.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_activity_community_list, null);
        rankText = (TextView) headerView.findViewById(R.id.tv_rank);
        noNetView = findViewById(R.id.ll_no_net);
        rootLayout = (CustomRelativeLayout) findViewById(R.id.rl);
        inviteResolver = (TextView) headerView.findViewById(R.id.invite_resolver);
        resolvedQuantity = (TextView) headerView.findViewById(R.id.resolved_quantity);
        TextView replyCountView = (TextView) headerView.findViewById(R.id.tv_replyCount);
        replyCountView.setVisibility(View.GONE);
        itemCommunityLayout = (RelativeLayout) headerView.findViewById(R.id.rl_item_community);
        replyLine = (LinearLayout) headerView.findViewById(R.id.ll_community_replay_line);
        emojiPager = (ViewPager) findViewById(R.id.vp_posting_emoji);
        authorName = (TextView) headerView.findViewById(R.id.tv_author_name);
        authorIcon = (ImageView) headerView.findViewById(R.id.iv_icon);
        astroLayout = (RelativeLayout) headerView.findViewById(R.id.rl_community_item_astro);
        sexIcon = (ImageView) headerView.findViewById(R.id.iv_community_item_sex);
        tagText = (TextView) headerView.findViewById(R.id.tv_community_item_tag);
        verticalLine = headerView.findViewById(R.id.view_community_item_vertical);
        itemView = headerView.findViewById(R.id.view_community_item);
        emptyReplyView = (RelativeLayout) headerView.findViewById(R.id.empty_reply_view);

        diceView = (DiceView) headerView.findViewById(R.id.dice_layout);
        tarotView = (TarotView) headerView.findViewById(R.id.tarot_layout);
        videoPlayer = (VideoRootFrame) headerView.findViewById(R.id.video_player);
        itemLayout = (LinearLayout) headerView.findViewById(R.id.ll_community_item);

        astroView = (AstroView) headerView.findViewById(R.id.community_list_item_astro);
        // The chart view sends taps to onClick, where the chart command is cut out of the thread's
        // dataUrl.
        astroView.setOnClickListener(this);

        imageView0 = (ImageView) headerView.findViewById(R.id.iv_info_three_0);
        imageView1 = (ImageView) headerView.findViewById(R.id.iv_info_three_1);
        imageView2 = (ImageView) headerView.findViewById(R.id.iv_info_three_2);
        imageView3 = (ImageView) headerView.findViewById(R.id.iv_info_three_3);
        image3Layout = (RelativeLayout) headerView.findViewById(R.id.rl_community_detail_3image);

        readCountText = (TextView) headerView.findViewById(R.id.scan);

        inputLayout = (LinearLayout) this.findViewById(R.id.ll_et);
        inputEditText = (EditText) this.findViewById(R.id.et_sendmessage);
        appTitle = (TextView) this.findViewById(R.id.tv_app_title);
        titleText = (TextView) headerView.findViewById(R.id.tv_title);
        contentText = (TextView) headerView.findViewById(R.id.tv_text);

        emoSelectButton = (ImageView) this.findViewById(R.id.iv_select_emo);
        serverTimeText = (TextView) headerView.findViewById(R.id.server_time);
        scoreText = (TextView) headerView.findViewById(R.id.tv_reward_score);
        rewardLayout = (LinearLayout) headerView.findViewById(R.id.ll_xuan_shang);
        replyButton = (ImageView) headerView.findViewById(R.id.iv_community_replay);
        // Requests no special action key from the keyboard; posting goes through btn_send.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        replyCountLayout = (LinearLayout) headerView.findViewById(R.id.rl_communtiy_replay);
        replyCountText2 = (TextView) headerView.findViewById(R.id.tv_replyCount2);
        replyCountText = (TextView) headerView.findViewById(R.id.tv_community_reply);
        scoreUser = (TextView) headerView.findViewById(R.id.tv_score_user);
        scoreLine = (ImageView) headerView.findViewById(R.id.iv_score_line);
        selectPicButton = (ImageView) this.findViewById(R.id.iv_select_pic);
        selectPicButton.setOnClickListener(this);
        // The popups are built here so their buttons exist before bindListeners wires them.
        initPopups();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        preferences = getSharedPreferences("setting", MODE_PRIVATE);
        // Null when no user is signed in; onResume reads it again.
        userId = preferences.getString("userId", null);
        database = ItemDbHelper.getSelfItemDb();
    }

    /**
     * Routes most taps to onClick, wires the reply popup buttons and the keyboard detection, and
     * registers this activity for scroll events. It must run after initViews because it uses the
     * views and popups created there.
     */
    private void bindListeners() {
        rankText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        softShowView.setOnClickListener(this);
        noNetView.setOnClickListener(this);
        itemCommunityLayout.setOnClickListener(this);
        replyCountText.setOnClickListener(this);
        resolvedQuantity.setOnClickListener(this);
        inviteResolver.setOnClickListener(this);
        emoSelectButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        scoreUser.setOnClickListener(this);
        authorIcon.setOnClickListener(this);
        authorName.setOnClickListener(this);
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus forces adjustResize again and runs the box's click handler.
                // Focusing the box therefore closes the emoji pager and shows the keyboard the
                // same way a tap does.
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    v.performClick();
                }
            }
        });

        popupDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除回复
                replyPopupWindow.dismiss();
                // The tag is the adapter position that managerThread stored when it opened this
                // popup, and the reply is looked up from the adapter with it.
                int tag = (Integer) popupDelete.getTag();
                final ReplyInfo item = (ReplyInfo) replyAdapter.getItem(tag);
                ApiClient.getInstance().deleteReply(item.getAuthorId(), item.getId(), new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        ToastUtil.show(CommunityDetailActivity.this, "删除成功");
                        // After a successful delete the thread is reloaded in mode 1, which
                        // replaces the reply list with page 1 again.
                        loadThread(1);
                        replyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(String failMsg) {
                        ToastUtil.show(CommunityDetailActivity.this, failMsg);
                    }

                    @Override
                    public void check(String failMsg) {

                    }
                });
                // This count update runs right after the request is issued, not in the callback,
                // and uses the model's count minus one. A count of 3 shows 2, and a count of 1
                // hides the count layout.
                replyCountValueInt = threadModel.getReplyCount() - 1;
                replyCountText2.setText(String.valueOf(replyCountValueInt));
                if (replyCountValueInt <= 0) {
                    replyCountLayout.setVisibility(View.GONE);
                } else {
                    replyCountLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        popupReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 举报回复
                replyPopupWindow.dismiss();
                // Reads the position stored by managerThread and opens the complaint screen for
                // that reply.
                int tag = (Integer) popupReport.getTag();
                ReplyInfo item = (ReplyInfo) replyAdapter.getItem(tag);
                Intent intent = new Intent(CommunityDetailActivity.this, CommunityComplaintActivity.class);
                intent.putExtra("replyInfo", item);
                intent.putExtra("complain", "reply");
                ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, intent);

            }
        });
        // Detects the soft keyboard from root height changes caused by adjustResize: growing by
        // more than 100 means it closed, and shrinking by more than 100 means it opened. For
        // example, 1100 to 1800 hides the overlay unless the emoji pager is open, and 1800 to 1100
        // shows it.
        rootLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (h - oldh > 100) {// 软键盘隐藏
                    if (emojiPager.getVisibility() != View.VISIBLE) {
                        softShowView.setVisibility(View.GONE);
                    }
                } else if (oldh - h > 100) {// 软键盘被打开
                    softShowView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Scroll callbacks drive paging and close the keyboard when the user starts dragging.
        listView.setOnScrollListener(this);
    }

    /**
     * 获取回复
     */
    public void loadReplies(int pn) {
        if (null == threadModel) {
            return;
        }
        ApiClient.getInstance().getReply(threadModel.getThreadId(), pn, true, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("getReply", "success ----- " + response.toString());
                try {
                    // Each page's list_hot entries are appended before its normal list entries,
                    // and setData receives the whole list plus this page's hot entries.
                    if (response.getInt("itemCount") > 0) {
                        List<ReplyInfo> hotList = new ArrayList<>();
                        JSONArray hotArray = response.getJSONArray("list_hot");
                        for (int i = 0; i < hotArray.length(); i++) {
                            ReplyInfo replyInfo = ReplyInfo.parseJson(hotArray.getJSONObject(i).toString());
                            hotList.add(replyInfo);
                        }
                        LogUtil.d("getReply", "hotArray ----- " + hotList.toString());
                        replyList.addAll(hotList);
                        List<ReplyInfo> tempReplies = new ArrayList<>();
                        JSONArray array = response.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            ReplyInfo replyInfo = ReplyInfo.parseJson(array.getJSONObject(i).toString());
                            tempReplies.add(replyInfo);
                        }
                        replyList.addAll(tempReplies);
                        replyAdapter.setData(replyList, hotList, threadModel.getAuthorName());
                    } else {
                        noMoreReplies = true;
                        pageNumber--;
                    }
                    dismissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String failMsg) {
                dismissDialog();
                ToastUtil.show(CommunityDetailActivity.this, failMsg);
            }

            @Override
            public void check(String failMsg) {

            }
        });
    }

    /**
     * Mode 1 also checks whether the thread was deleted; mode 2 scrolls back to the top after posting.
     */
    private void loadThread(final int mode) {
        // Shows the loading dialog, which the success path, the fail path or showDeletedThread
        // closes again.
        showDialog();
        // Without a model, the id comes from the intent extra id; with one, the reply count label
        // is refreshed before the request.
        if (threadModel == null) {
            threadId = getIntent().getStringExtra("id");
            LogUtil.d(TAG, "stateID ----- " + threadId);
        } else {
            threadId = threadModel.getThreadId();
            if (threadModel.getReplyCount() != 0) {
                int replyCount = threadModel.getReplyCount();
                String reply = String.valueOf(replyCount);
                // Counts above 10000 are shown in units of ten thousand with one decimal and a w
                // suffix: 12345 becomes 1.2345 and is formatted as 1.2w, while 10001 gives 1.0w.
                // Exactly 10000 is not above the limit and stays 10000.
                if (replyCount > 10000) {
                    double v = replyCount / 10000.0;
                    DecimalFormat decimalFormat = new DecimalFormat("###.0");
                    reply = decimalFormat.format(v) + "w";
                }
                replyCountText.setText(reply);
            } else {
                // A zero count shows the reply label text instead of a number.
                replyCountText.setText("回复");
            }
        }
        // A full reload always restarts paging at page 1 and allows further pages again.
        pageNumber = 1;
        noMoreReplies = false;
        LogUtil.d(TAG, "getReply：----- " + threadId + " ----- " + pageNumber);
        ApiClient.getInstance().getReply(threadId, pageNumber, true, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("getReply", "success ----- " + response.toString());
                // Mode 1 checks the thread object first. If it is missing, or its deleted value is
                // 1, the screen switches to the deleted layout and stops, leaving replies and the
                // model untouched. Otherwise the no-network view is hidden and the header is
                // shown.
                if (mode == 1) {
                    JSONObject threadJson = response.optJSONObject("thread");
                    if (threadJson == null) {
                        showDeletedThread();
                        return;
                    } else {
                        int deleted = threadJson.optInt("deleted");
                        if (deleted == 1) {
                            showDeletedThread();
                            return;
                        } else {
                            noNetView.setVisibility(View.GONE);
                            headerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The first successful load builds the model from the response. Later loads only
                // refresh inviteRecords, so the header keeps the thread values parsed the first
                // time.
                if (null == threadModel) {
                    threadModel = new ThreadModel();
                    try {
                        parseThread(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    inviteRecords = response.optString("inviteRecords");
                }
                // Created here when onCreate had no model to build it from; it is attached once
                // and reused by later loads.
                if (replyAdapter == null) {
                    replyAdapter = new ReplyAdapter(CommunityDetailActivity.this, threadModel.getAuthorId(), threadModel.getBestAnswId(), messageData, threadModel);
                    listView.setAdapter(replyAdapter);
                }
                if (null != replyList) {
                    try {
                        // Replaces the list with page 1 from this response. Any pages loaded by
                        // scrolling are dropped, and paging restarts from page 1.
                        replyList.clear();
                        replyList = new ArrayList<>();
                        List<ReplyInfo> hotList = new ArrayList<>();
                        JSONArray hotArray = response.getJSONArray("list_hot");
                        for (int i = 0; i < hotArray.length(); i++) {
                            ReplyInfo replyInfo = ReplyInfo.parseJson(hotArray.getJSONObject(i).toString());
                            hotList.add(replyInfo);
                        }
                        replyList.addAll(hotList);

                        JSONArray array = response.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            ReplyInfo replyInfo = ReplyInfo.parseJson(jsonObject.toString());
                            replyList.add(replyInfo);
                        }
                        replyAdapter.setData(replyList, hotList, threadModel.getAuthorName());
                        // Mode 2, used after posting, jumps back to the header so the refreshed
                        // page 1 is visible.
                        if (mode == 2) {
                            listView.setSelection(0);
                        }
                    } catch (Exception e) {
                        LogUtil.e("isBottom", e);
                    }
                }
                dismissDialog();
                // The empty hint follows the adapter's count after setData, so it also updates
                // when a reload brings the count to zero.
                if (replyAdapter.getCount() == 0) {
                    emptyReplyView.setVisibility(View.VISIBLE);
                } else {
                    emptyReplyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String failMsg) {
                // A failed load swaps the header for the no-network view and hides the share icon;
                // tapping that view retries with loadThread(1).
                noNetView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                rightIcon.setVisibility(View.INVISIBLE);
                appTitle.setText("获取失败");
                dismissDialog();
                ToastUtil.show(CommunityDetailActivity.this, failMsg);
            }

            @Override
            public void check(String failMsg) {

            }
        });
    }


    /**
     * Turns the screen into the deleted state: the input bar is hidden, the header is replaced by
     * the empty view and the top-right button is hidden. Setting threadDeleted makes finish clean
     * the local database and report 1002.
     */
    private void showDeletedThread() {
        appTitle.setText("此贴已删除");
        inputLayout.setVisibility(View.GONE);
        threadDeleted = true;
        listView.removeHeaderView(headerView);
        listView.addHeaderView(emptyView);
        addButton.setVisibility(View.INVISIBLE);
        dismissDialog();
    }

    /**
     * Copies the thread object of a getReply response into threadModel, sets the invite count line
     * and the anonymous and scoring flags, and builds messageData, which the invite screens read
     * for the author name and icon. It ends by calling refreshView and then applies the
     * service-group overrides, which must come after it.
     */
    private void parseThread(JSONObject response) throws JSONException {
        this.inviteRecords = response.optString("inviteRecords");
        String inviteNums = response.optString("inviteNums");
        // An absent or empty inviteNums counts as 0; any other value must be integer text for
        // parseInt. A value of 3 shows the line with 3, and 0 hides it.
        if (TextUtils.isEmpty(inviteNums)) {
            inviteNums = "0";
        }
        if (Integer.parseInt(inviteNums) > 0) {
            resolvedQuantity.setText("已经有" + inviteNums + "个人邀请我来回答问题");
            resolvedQuantity.setVisibility(View.VISIBLE);
        } else {
            resolvedQuantity.setVisibility(View.GONE);
        }

        JSONObject object = response.optJSONObject("thread");
        if (null != object) {
            // The model id joins the thread id and the group id as text: id 123 with gid abc gives
            // 123abc, while threadId keeps 123 alone.
            threadModel.setId(object.optString("id") + object.optString("gid"));
            threadModel.setThreadId(object.optString("id"));
            threadModel.setLoveIt(object.optBoolean("loveIt"));
            threadModel.setAuthorId(object.optString("authorId"));
            threadModel.setAuthorIconUrl(object.optString("authorIconUrl"));
            threadModel.setAuthorName(object.optString("authorName"));
            threadModel.setClosed(object.optInt("closed"));
            threadModel.setDataUrl(object.optString("dataUrl"));
            threadModel.setDeleted(object.optInt("deleted"));
            threadModel.setExpCount(object.optInt("expCount"));
            threadModel.setGid(object.optString("gid"));
            threadModel.setImageUrl(object.optString("imgId"));
            threadModel.setLevel(object.optInt("level"));
            threadModel.setLoveCount(object.optInt("loveCount"));
            threadModel.setReadCount(object.optInt("readCount"));
            threadModel.setReplyCount(object.optInt("replyCount"));
            threadModel.setScore(object.optInt("score"));
            threadModel.setSeq(object.optInt("seq"));
            threadModel.setServerTime(object.optLong("serverTime"));
            threadModel.setText(object.optString("text"));
            threadModel.setTitle(object.optString("title"));
            threadModel.setBestAnswId(object.optString("bestAnswId"));
            threadModel.setSun(object.optString("sun"));
            threadModel.setSex(object.optString("sex"));
            // Absent fields fall back to 1 for both flags.
            anonymousFlag = object.optInt("anonymous", 1);
            scoringFlag = object.optInt("scoring", 1);
            // Scoring 0 hides itemLayout and shows itemView; every other value does the reverse.
            if (scoringFlag == 0) {
                itemLayout.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.GONE);
            }
            rightIcon.setVisibility(View.VISIBLE);
            // The local self record supplies the sender's sign and sex when it exists; otherwise
            // those fields stay unset.
            Item3 item3 = ItemDbHelper.getSelfDoc();
            // 构建message
            messageData = new MessageData();
            messageData.setGroupId(object.optString("gid"));
            if (item3 != null) {
                messageData.setFromSun(AstroUtil.getAstroName(item3.sun));
                messageData.setFromSex(item3.sex);
            }
            messageData.setThreadId(object.optString("id"));
            messageData.setThreadTitle(object.optString("title"));
            messageData.setAskTime(System.currentTimeMillis() + "");
            // When the viewer is not the author, the message carries the viewer's own name, id and
            // icon, using the anonymous icon key when no icon is stored. When the viewer is the
            // author, it carries the thread's author name and icon and an empty id.
            if (!TextUtils.equals(object.optString("authorId"), PrefsUtil.getUserId())) {
                String user_icon = PrefsUtil.var("iconId");
                String iconUrl = UrlBuilder.getQiniuUserIcon(StringUtil.isBlank(user_icon) ? "anonymous" : user_icon);
                messageData.setFromIcon(iconUrl);
                messageData.setFromName(PrefsUtil.getUserName());
                messageData.setFromId(PrefsUtil.getUserId());
            } else {
                messageData.setFromName(object.optString("authorName"));
                messageData.setFromId("");
                messageData.setFromIcon(object.optString("authorIconUrl"));
            }
            messageData.setFromCert(PrefsUtil.var("user_cert"));
            messageData.setLink_type("invite");
            messageData.setFromLv(PrefsUtil.var("user_lv"));

            LogUtil.d(TAG, "messageData: ----- " + messageData.toString());
            // refreshView runs before the service checks below, because it sets the rewardLayout
            // visibility that the service group then hides again.
            refreshView();
            if (TextUtils.equals(object.optString("gid"), "service")) {
                itemLayout.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                rewardLayout.setVisibility(View.GONE);

            }
            // Only service-group threads offer the picture button in the input bar.
            if (TextUtils.equals("service", threadModel.getGid())) {
                selectPicButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fills the header from threadModel: counts, reward, time, author block, the attachment area
     * chosen from dataUrl, title and text. For manager accounts it also shows the poster's account
     * and device info fetched from the server. threadModel must not be null here.
     */
    private void refreshView() {
        readCountText.setText(String.valueOf(threadModel.getReadCount()));
        if (TextUtils.equals(threadModel.getGid(), "ad")) {
            rewardLayout.setVisibility(View.GONE);
        } else {
            rewardLayout.setVisibility(View.VISIBLE);
        }
        // A score of 0 hides the reward with INVISIBLE, which keeps its space; 99 or more shows
        // 99+; and a score such as 42 shows 42.
        if (threadModel.getScore() == 0) {
            rewardLayout.setVisibility(View.INVISIBLE);
        } else if (threadModel.getScore() >= 99) {
            rewardLayout.setVisibility(View.VISIBLE);
            scoreText.setText("99+");
        } else {
            rewardLayout.setVisibility(View.VISIBLE);
            scoreText.setText(String.valueOf(threadModel.getScore()));
        }
        // The relative time compares the local clock with the thread's server time.
        String recentlyTime = CalendarUtil.getRecentlyTime(System.currentTimeMillis(), threadModel.getServerTime());
        serverTimeText.setText(recentlyTime);
        if (threadModel.getReplyCount() > 0) {
            replyCountLayout.setVisibility(View.VISIBLE);
            replyCountText2.setText(String.valueOf(threadModel.getReplyCount()));
        } else {
            replyCountLayout.setVisibility(View.GONE);
        }
        authorName.setText(threadModel.getAuthorName());
        ImageLoader.showImage(authorIcon, threadModel.getAuthorIconUrl(), 2, null);
        tagText.setText(threadModel.getSun());
        // Only m and f change the sex icon and backgrounds; any other value keeps the layout
        // defaults.
        if ("m".equals(threadModel.getSex())) {
            sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_xingbienan));
            astroLayout.setBackgroundResource(R.drawable.personal_sex_astro_bg_nan);
            verticalLine.setBackgroundResource(R.drawable.line_nansheng);
        } else if ("f".equals(threadModel.getSex())) {
            sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_xingbienv));
            astroLayout.setBackgroundResource(R.drawable.personal_sex_astro_bg_nv);
            verticalLine.setBackgroundResource(R.drawable.line_nvsheng);
        }

        final String dataUrl = threadModel.getDataUrl();
        // An empty dataUrl or the literal text null means no attachment and hides every attachment
        // view. Otherwise the prefix, or for dice and tarot also the group id, picks one kind:
        // dice, tarot, chart, video or images.
        if (!TextUtils.isEmpty(dataUrl) && !TextUtils.equals("null", dataUrl)) {
            if (dataUrl.startsWith("dice") || (threadModel.getGid() != null && "dice".equals(threadModel.getGid()))) {
                diceView.setVisibility(View.VISIBLE);
                image3Layout.setVisibility(View.GONE);
                diceView.setDataUrl(dataUrl);
                tarotView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
            } else if (dataUrl.startsWith("tarot") || (threadModel.getGid() != null && "tarot".equals(threadModel.getGid()))) {
                diceView.setVisibility(View.GONE);
                image3Layout.setVisibility(View.GONE);
                tarotView.setDataUrl(dataUrl);
                videoPlayer.setVisibility(View.GONE);
                tarotView.setVisibility(View.VISIBLE);
            } else if (dataUrl.startsWith("chart")) {
                tarotView.setVisibility(View.GONE);
                diceView.setVisibility(View.GONE);
                image3Layout.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                astroView.setVisibility(View.VISIBLE);
                // The chart JSON starts at the first { after the word data, and everything from
                // there to the end is parsed; a URL ending in data={"a":1} gives {"a":1}. A parse
                // error leaves obj null, which is still passed to setAstroData.
                int dataIndex = dataUrl.indexOf("data");
                if (dataIndex != -1) {
                    String substring = dataUrl.substring(dataUrl.indexOf("{", dataIndex), dataUrl.length());
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(substring);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    astroView.setAstroData(obj, true);
                }
            } else if (dataUrl.startsWith("video")) {
                // substring(5) drops the five-character video prefix, so videoABC yields ABC,
                // which is played as a single MP4 source.
                String videoUrl = threadModel.getDataUrl().substring(5);
                LogUtil.d("living", "videoUrl: " + videoUrl);
                tarotView.setVisibility(View.GONE);
                diceView.setVisibility(View.GONE);
                image3Layout.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);

                List<VideoInfo> videoList = new ArrayList<>();
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.description = "标清";
                videoInfo.type = VideoInfo.VideoType.MP4;
                videoInfo.url = videoUrl;
                videoList.add(videoInfo);
                videoPlayer.play(videoList);
            } else {
                diceView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                tarotView.setVisibility(View.GONE);
                LogUtil.d(TAG, "dataUrl: ----- " + dataUrl);
                // This literal marks a thread without images and hides the image area.
                if (TextUtils.equals("没有图片", dataUrl)) {
                    image3Layout.setVisibility(View.GONE);
                    LogUtil.d(TAG, "dataUrl2: ===== " + dataUrl);

                } else {
                    // Images are comma-separated entries whose first three characters are dropped
                    // before a size suffix is added. For example, 123k1 becomes k1-640s.png for a
                    // single image, or k1-200.png as a thumbnail when there are two or three. More
                    // than three entries match no case and leave the image views as they were.
                    String[] split = dataUrl.split(",");
                    // Built before the switch so that every preview tap gets the full list in the
                    // large size.
                    buildImageUrls(split);
                    switch (split.length) {
                        case 1:
                            image3Layout.setVisibility(View.VISIBLE);
                            imageView0.setVisibility(View.VISIBLE);
                            imageView1.setVisibility(View.GONE);
                            imageView2.setVisibility(View.GONE);
                            imageView3.setVisibility(View.GONE);
                            ImageLoader.showImage(imageView0, split[0].substring(3) + "-640s.png");
                            imageView0.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap opens the preview at the index of the image that
                                    // view shows.
                                    openImagePreview(0);
                                }
                            });
                            break;
                        case 2:
                            image3Layout.setVisibility(View.VISIBLE);
                            imageView0.setVisibility(View.GONE);
                            imageView1.setVisibility(View.VISIBLE);
                            imageView2.setVisibility(View.VISIBLE);
                            imageView3.setVisibility(View.GONE);
                            ImageLoader.showImage(imageView1, split[0].substring(3) + "-200.png");
                            ImageLoader.showImage(imageView2, split[1].substring(3) + "-200.png");
                            imageView1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(0);
                                }
                            });
                            imageView2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(1);
                                }
                            });
                            break;
                        case 3:
                            image3Layout.setVisibility(View.VISIBLE);
                            imageView0.setVisibility(View.GONE);
                            imageView1.setVisibility(View.VISIBLE);
                            imageView2.setVisibility(View.VISIBLE);
                            imageView3.setVisibility(View.VISIBLE);
                            ImageLoader.showImage(imageView1, split[0].substring(3) + "-200.png");
                            ImageLoader.showImage(imageView2, split[1].substring(3) + "-200.png");
                            ImageLoader.showImage(imageView3, split[2].substring(3) + "-200.png");
                            imageView1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(0);
                                }
                            });
                            imageView2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(1);
                                }
                            });
                            imageView3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(2);
                                }
                            });
                            break;
                    }
                }
            }
        } else {
            diceView.setVisibility(View.GONE);
            image3Layout.setVisibility(View.GONE);
            astroView.setVisibility(View.GONE);
            tarotView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
        }

        if (threadModel.getReadCount() != 0) {
            replyCountText.setText(String.valueOf(threadModel.getReplyCount()));
        }
        if (!TextUtils.isEmpty(threadModel.getTitle())) {
            titleText.setText(threadModel.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(threadModel.getText())) {
            String text = threadModel.getText();
            // Text containing http becomes spannable text with clickable links through
            // EnhancedLinkMovementMethod; any other text is set unchanged.
            if (text.contains("http")) {
                contentText.setMovementMethod(EnhancedLinkMovementMethod.getInstance());
                contentText.setText(EnhancedLinkMovementMethod.getAutoline(threadModel.getText(), this), TextView.BufferType.SPANNABLE);
            } else {
                LogUtil.d(TAG, "stateItem.getText() ----- " + threadModel.getText());
                contentText.setText(threadModel.getText());
            }
        } else {
            contentText.setVisibility(View.GONE);
        }
        // An empty title falls back to a fixed screen title.
        if (TextUtils.isEmpty(threadModel.getTitle())) {
            appTitle.setText("视频交友区");
        } else {
            appTitle.setText(threadModel.getTitle());
        }
        // Manager accounts also see the poster's user name, user id and device, fetched by thread
        // id; tapping the name or id copies it to the clipboard.
        if (PrefsUtil.getBoolean("isCeceManager")) {
            final TextView userName = (TextView) headerView.findViewById(R.id.tv_user_info1);
            // This local userId shadows the field of the same name; the field is not changed here.
            final TextView userId = (TextView) headerView.findViewById(R.id.tv_user_info2);
            final TextView deviceInfo = (TextView) headerView.findViewById(R.id.tv_user_info3);
            userName.setVisibility(View.VISIBLE);
            userId.setVisibility(View.VISIBLE);
            deviceInfo.setVisibility(View.VISIBLE);
            ApiClient.getInstance().getThreadUserInfo(threadModel.getThreadId(), new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    LogUtil.d("getThreadUserInfo", "success ----- " + response.toString());
                    // userDevice is itself a JSON string, and its device, sdk and version are
                    // joined with spaces. A parse error leaves the device line unset but still
                    // fills the name and id.
                    String userDevice = response.optString("userDevice");
                    try {
                        JSONObject deviceJson = new JSONObject(userDevice);
                        String device = deviceJson.optString("device");
                        String sdk = deviceJson.optString("sdk");
                        String version = deviceJson.optString("version");
                        deviceInfo.setText(device + " " + sdk + " " + version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String threadUserName = response.optString("username");
                    final String threadUserId = response.optString("userId");
                    userName.setText(threadUserName);
                    userId.setText(threadUserId);
                    userName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager systemService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData label = ClipData.newPlainText("label", threadUserName);
                            if (systemService != null) {
                                systemService.setPrimaryClip(label);
                            }
                            ToastUtil.show(CommunityDetailActivity.this, "已复制到剪切板");
                        }
                    });
                    userId.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager systemService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData label = ClipData.newPlainText("label", threadUserId);
                            if (systemService != null) {
                                systemService.setPrimaryClip(label);
                            }
                            ToastUtil.show(CommunityDetailActivity.this, "已复制到剪切板");
                        }
                    });
                }

                @Override
                public void fail(String failMsg) {
                    ToastUtil.show(CommunityDetailActivity.this, failMsg);
                }

                @Override
                public void check(String failMsg) {

                }
            });
        }
    }

    /**
     * Hides the keyboard and overlay, then runs finish, which sets the result for the caller.
     */
    @Override
    public void back(View view) {
        hideKeyboard(view);
        this.finish();
    }

    /**
     * Builds 76 emoji keys and splits them over four grid pages of 21, 21, 21 and 13 keys (indexes
     * 0 to 20, 21 to 41, 42 to 62 and 63 to 75).
     */
    private void initEmojiPager() {
        initEmojiNames(76);
        List<View> views = new ArrayList<>();
        View gv1 = createEmojiGrid(1);
        View gv2 = createEmojiGrid(2);
        View gv3 = createEmojiGrid(3);
        View gv4 = createEmojiGrid(4);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        emojiPager.setAdapter(new ExpressionPagerAdapter(views));
    }

    /**
     * Keys run from ee_1 to ee_count, so 76 gives ee_1 through ee_76.
     */
    private void initEmojiNames(int count) {
        emojiNames = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String key = "ee_" + i;
            emojiNames.add(key);
        }
    }

    /**
     * Returns one grid page for index 1 to 4; any other index gives an empty grid. Taking the
     * page's slice of emojiNames requires initEmojiNames to have run first.
     */
    private View createEmojiGrid(int index) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView expandGridView = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        if (index == 1) {
            list.addAll(emojiNames.subList(0, 21));
        } else if (index == 2) {
            list.addAll(emojiNames.subList(21, 42));
        } else if (index == 3) {
            list.addAll(emojiNames.subList(42, 63));
        } else if (index == 4) {
            list.addAll(emojiNames.subList(63, emojiNames.size()));
        }
        final ExpressionGridAdapter expressionAdapter = new ExpressionGridAdapter(this, 1, list);
        expandGridView.setAdapter(expressionAdapter);
        expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // emoji names are looked up as public fields of SmileUtils
                    Field field = Class.forName("com.valrato.cc.util.SmileUtils").getField(filename);
                    // The emoji is inserted only while the input box has focus; otherwise the tap
                    // is ignored. The field is static, so get is called with null, and
                    // getSmiledText turns its string into text showing the emoji. A key with no
                    // matching public field throws, and the exception is only printed.
                    if (inputEditText.isFocused()) {
                        String o = (String) field.get(null);
                        inputEditText.append(SmileUtils.getSmiledText(CommunityDetailActivity.this, o));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;

    }

    /**
     * Sets the result for the caller before closing, replacing any result set earlier, such as the
     * 1 set after posting to the thread. A deleted thread has its local row removed by threadId
     * and returns 1002. Otherwise, when a model exists, it returns 1003 with the reply and read
     * counts. Both results carry the caller's position extra, or -1 when it is absent.
     */
    @Override
    public void finish() {
        // Closes the emoji pager and resets its toggle tag before the screen goes away.
        if (emoSelectButton != null) {
            emoSelectButton.setTag("0");
            emojiPager.setVisibility(View.GONE);
        }
        if (threadDeleted) {
            try {
                database.delete(ThreadModel.class, WhereBuilder.b("threadId", "=", threadId));
            } catch (com.lidroid.xutils.exception.DbException e) {
                e.printStackTrace();
            }
            // 刷新社区列表
            int position = getIntent().getIntExtra("position", -1);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(1002, intent);
        } else {
            if (threadModel != null) {
                // 更新阅读数量和回复数量用
                int position = getIntent().getIntExtra("position", -1);
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("reply", threadModel.getReplyCount());
                intent.putExtra("read", threadModel.getReadCount());
                setResult(1003, intent);
            }
        }
        super.finish();
    }

    /**
     * @param position position in replyItem
     * @param layout   layout of the reply item
     * @param reply    reply info
     */
    public void setViewFromTop(int position, LinearLayout layout, ReplyInfo reply) {
        replyToThread = false;
        replyTarget = reply;
        replyPosition = position + 1;
        inputEditText.setSelection(inputEditText.getText().length());
        inputEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.showSoftInput(inputEditText, 0);
        }
        emojiPager.setVisibility(View.GONE);
        emoSelectButton.setTag("0");
        inputEditText.setText("");
        inputEditText.setHint("回复" + reply.getSeq() + "楼" + reply.getAuthorName());
        inputEditText.setLayoutParams(editLayoutParams);
        softShowView.setVisibility(View.VISIBLE);
    }

    /**
     * @param view 隐藏软件盘
     */
    private void hideKeyboard(View view) {
        // The overlay is hidden together with the keyboard; the window token of the given view
        // identifies the window to close it for.
        if (softShowView != null) {
            softShowView.setVisibility(View.GONE);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Closes the emoji pager and resets its toggle before asking the input method to show.
     */
    private void showKeyboard(View view) {
        emojiPager.setVisibility(View.GONE);
        emoSelectButton.setTag("0");
        inputMethodManager.showSoftInputFromInputMethod(view.getWindowToken(), 0);
    }

    /**
     * Back first closes an open emoji pager and finishes the screen only when the pager is already
     * closed. The input box layout and the overlay are reset in both cases.
     */
    @Override
    public void onBackPressed() {
        if (inputEditText != null)
            inputEditText.setLayoutParams(editLayoutParams);
        softShowView.setVisibility(View.GONE);
        if (emojiPager != null && emojiPager.getVisibility() == View.VISIBLE) {
            emojiPager.setVisibility(View.GONE);
            emoSelectButton.setTag("0");
        } else {
            finish();
        }
    }

    /**
     * Releases the video player, drops pending scroll messages and unregisters from the event bus,
     * which onPause has usually done already.
     */
    @Override
    protected void onDestroy() {
        dismissDialog();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        EventBusHelper.unregister(this);
    }

    /**
     * Shows a one-item dialog for a reply: delete when the signed-in user wrote the reply,
     * complain otherwise. The item offered depends only on who wrote the reply.
     */
    protected void showReplyMenu(final ReplyInfo reply, final int position) {
        userId = getSharedPreferences("setting",
                MODE_PRIVATE).getString("userId", null);
        // threadModel must be set here; userId is read again from preferences just before this
        // check.
        if (threadModel.getAuthorId().equals(userId)) {
            if (reply.getAuthorId().equals(userId)) {
                replyOptions = new String[]{"删除"};
            } else {
                replyOptions = new String[]{"投诉"};
            }
        } else {
            if (reply.getAuthorId().equals(userId)) {
                replyOptions = new String[]{"删除"};
            } else {
                replyOptions = new String[]{"投诉"};
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(replyOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The text of the single item decides between opening the complaint screen
                        // and deleting.
                        if ("投诉".equals(replyOptions[0])) {
                            Intent intent = new Intent(CommunityDetailActivity.this, CommunityComplaintActivity.class);
                            intent.putExtra("replyInfo", reply);
                            intent.putExtra("complain", "reply");
                            ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, intent);
                        } else if ("删除".equals(replyOptions[0])) {
                            ApiClient.getInstance().deleteReply(reply.getAuthorId(), reply.getId(), new ApiCallback() {
                                @Override
                                public void success(JSONObject response) {
                                    LogUtil.d("deleteReply", "success ----- " + response.toString());
                                    // On success the adapter removes the row at the position the
                                    // caller passed in.
                                    replyAdapter.deleteData(position);
                                }

                                @Override
                                public void fail(String failMsg) {
                                    ToastUtil.show(CommunityDetailActivity.this, failMsg);
                                }

                                @Override
                                public void check(String failMsg) {

                                }
                            });
                            // The shown count drops by one right after the request is sent,
                            // computed from the model's count: 5 becomes 4, and 1 hides the count
                            // layout.
                            replyCountValueInt = threadModel.getReplyCount() - 1;
                            replyCountText2.setText(String.valueOf(replyCountValueInt));
                            if (replyCountValueInt <= 0) {
                                replyCountLayout.setVisibility(View.GONE);
                            } else {
                                replyCountLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 1:
                        ApiClient.getInstance().deleteReply(reply.getAuthorId(), reply.getId(), new ApiCallback() {
                            @Override
                            public void success(JSONObject response) {
                                LogUtil.d("deleteReply", "success ===== " + response.toString());
                                replyAdapter.deleteData(position);
                            }

                            @Override
                            public void fail(String failMsg) {
                                ToastUtil.show(CommunityDetailActivity.this, failMsg);
                            }

                            @Override
                            public void check(String failMsg) {

                            }
                        });
                        replyCountValueInt = threadModel.getReplyCount() - 1;
                        replyCountText2.setText(String.valueOf(replyCountValueInt));
                        if (replyCountValueInt <= 0) {
                            replyCountLayout.setVisibility(View.GONE);
                        } else {
                            replyCountLayout.setVisibility(View.VISIBLE);
                        }
                        LogUtil.d(TAG, "community: ----- " + position + " ----- " + replyCountValueInt);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Handles taps for every view registered with this activity, including the thread popup's
     * report and delete buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendPost();
                break;
            case R.id.iv_select_emo: // 选择表情
                // Tag 1 means the emoji pager is open, so a tap closes it and returns to the
                // keyboard. Otherwise the pager opens, the keyboard is hidden and the overlay
                // stays visible, so a tap outside closes both.
                if ("1".equals((String) emoSelectButton.getTag())) {
                    emojiPager.setVisibility(View.GONE);
                    showKeyboard(emojiPager);
                    emoSelectButton.setTag("0");
                    softShowView.setVisibility(View.GONE);
                } else {
                    emoSelectButton.setTag("1");
                    emojiPager.setVisibility(View.VISIBLE);
                    hideKeyboard(emojiPager);
                    softShowView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_select_pic:// 选择图片
                openImagePicker();
                break;
            case R.id.soft_show:
                // A tap on the overlay closes the emoji pager and the keyboard and hides the
                // overlay itself.
                hideKeyboard(softShowView);
                emojiPager.setVisibility(View.GONE);
                showKeyboard(emojiPager);
                emoSelectButton.setTag("0");
                softShowView.setVisibility(View.GONE);
                break;
            case R.id.iv_app_add:
                // The top-right button opens the author's profile for managers and shares the
                // thread as a web link for everyone else. The share uses the group's image as
                // thumbnail and the title as both title and description.
                if (PrefsUtil.getBoolean("isCeceManager")) {
                    if (threadModel != null) {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("id", threadModel.getAuthorId());
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    }
                } else {
                    if (threadModel != null) {
                            String url = UrlBuilder.THREAD_SHARE_URL + threadModel.getThreadId();
                            String title = threadModel.getTitle();
                            String describe = threadModel.getTitle();
                            String qiniuXxion = UrlBuilder.getQiniuXxion(threadModel.getGid());
                            ShareBuilder shareBuilder = new ShareBuilder(currentActivity);
                            shareBuilder.setShareType(ShareType.WEBURL).withWeb(url).setWebThumbImage(qiniuXxion).setWebDescription(describe).setWebTitle(title).commonShare();
                    }
                }

                break;
            case R.id.et_sendmessage:
                emojiPager.setVisibility(View.GONE);
                showKeyboard(emojiPager);
                emoSelectButton.setTag("0");
                softShowView.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_icon:
            case R.id.tv_author_name:
                // The author profile opens only for threads whose anonymous value is 0.
                if (anonymousFlag == 0) {
                    Intent intent = new Intent(CommunityDetailActivity.this, UserInfoActivity.class);
                    intent.putExtra("id", threadModel.getAuthorId());
                    ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, intent);
                }
                break;
            case R.id.tv_community_reply:
                replyPosition = 0;
                replyToThread = true;
                // Prefills a single space, which sendPost trims away, so sending without typing is
                // still refused as empty.
                inputEditText.setText(" ");
                inputEditText.setHint("");
                inputEditText.setSelection(inputEditText.getText().length());
                inputEditText.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputManager) {
                    inputManager.showSoftInput(inputEditText, 0);
                }
                emoSelectButton.setTag("0");
                emojiPager.setVisibility(View.GONE);
                break;
            case R.id.tv_score_user:// 算缘分
                // Asks the server to match the viewer with the author. Error 3 shows the server
                // message, and error 0 opens the reading screen. The userName and userIcon extras
                // take item2's own values before item2's name and icon are replaced with the
                // thread author's, so the item2 extra carries the author's name and icon. The
                // check callback routes to login or phone binding.
                ApiClient.getInstance().getConnectItem3(PrefsUtil.getUserId(), threadModel.getAuthorId(), new ApiCallback() {
                    @Override
                    public void success(final JSONObject response) {
                        LogUtil.d("getConnectItem3", "success ----- " + response.toString());
                        try {
                            if (response.getInt("error") == 3) {
                                ToastUtil.show(CommunityDetailActivity.this, response.getString("message"));
                            } else if (response.getInt("error") == 0) {
                                JSONObject item = response.getJSONObject("item");
                                JSONObject item2 = response.getJSONObject("item2");
                                Intent intent = new Intent(CommunityDetailActivity.this, ScoreDetailReadingActivity.class);
                                Item3 item3_2 = Item3.parseJson(item2.toString());
                                intent.putExtra("userId", threadModel.getAuthorId());
                                intent.putExtra("userName", item3_2.name);
                                intent.putExtra("userIcon", item3_2.iconUrl);
                                item3_2.name = threadModel.getAuthorName();
                                item3_2.iconUrl = threadModel.getAuthorIconUrl();
                                intent.putExtra("item1", Item3.parseJson(item.toString()));
                                intent.putExtra("item2", item3_2);
                                intent.putExtra("type", "userInfo");
                                ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismissDialog();
                    }

                    @Override
                    public void fail(String failMsg) {
                        dismissDialog();
                        ToastUtil.show(CommunityDetailActivity.this, failMsg);
                    }

                    @Override
                    public void check(String failMsg) {
                        PageRouter.startActivityToLoginOrBindPhone(CommunityDetailActivity.this, failMsg);
                    }
                });
                break;
            case R.id.ll_no_net:
                // Retries the full load from the no-network view.
                loadThread(1);
                break;
            case R.id.rl_item_community:
                // 根据帖子作者决定popWindow
                userId = getSharedPreferences("setting",
                        MODE_PRIVATE).getString("userId", null);
                if (threadModel != null) {
                    // The thread author or a manager gets delete, and everyone else gets report.
                    // && binds tighter than ||, so managers get delete even with no user id.
                    if (userId != null && userId.equals(threadModel.getAuthorId()) || PrefsUtil.getBoolean("isCeceManager")) {
                        deleteButton.setVisibility(View.VISIBLE);
                        popupLine.setVisibility(View.VISIBLE);
                        reportText.setVisibility(View.GONE);
                    } else {
                        reportText.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        popupLine.setVisibility(View.GONE);
                    }
                }
                popupWindow.showAtLocation(itemCommunityLayout, Gravity.TOP | Gravity.END, 20, getLocation(itemCommunityLayout));
                break;
            // Opens the complaint screen for the whole thread rather than a reply.
            case R.id.tv_pop_rep: {
                popupWindow.dismiss();
                Intent intent = new Intent(CommunityDetailActivity.this, CommunityComplaintActivity.class);
                intent.putExtra("stateItem", threadModel);
                intent.putExtra("complain", "theme");
                ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, intent);
                break;
            }
            case R.id.tv_pop_del:
                popupWindow.dismiss();
                if (null != threadModel) {
                    // On success the local row is removed, the server's msg is shown and the
                    // screen closes; finish sees threadDeleted and sets the 1002 result again with
                    // the same position.
                    ApiClient.getInstance().deleteTheme(threadModel.getAuthorId(), threadModel.getThreadId(), new ApiCallback() {
                        @Override
                        public void success(JSONObject response) {
                            LogUtil.d("deleteTheme", "success ----- " + response.toString());
                            try {
                                database.delete(ThreadModel.class, WhereBuilder.b("threadId", "=", threadModel
                                        .getThreadId()));
                            } catch (com.lidroid.xutils.exception.DbException e) {
                                e.printStackTrace();
                            }
                            try {
                                ToastUtil.show(CommunityDetailActivity.this, response.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int position = getIntent().getIntExtra("position", -1);
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            threadDeleted = true;
                            setResult(1002, intent);
                            CommunityDetailActivity.this.finish();
                        }

                        @Override
                        public void fail(String failMsg) {
                            ToastUtil.show(CommunityDetailActivity.this, failMsg);
                        }

                        @Override
                        public void check(String failMsg) {

                        }
                    });
                }
                break;
            case R.id.invite_resolver:
                if (threadModel != null) {
                    // There are three paths. After a completed invite in this session, the invited
                    // list opens. With no invite records (null, empty or []), a signed-in user
                    // gets the invite screen, started for result 1001 so that onActivityResult can
                    // set invited. Otherwise the invited list opens with the thread details. Both
                    // detail paths read messageData, which parseThread builds.
                    if (invited) {
                        Intent invitedIntent = new Intent(this, BeenInvitedActivity.class);
                        Bundle invitedExtras = new Bundle();
                        invitedExtras.putString("gid", threadModel.getGid());
                        invitedExtras.putString("tid", threadModel.getThreadId());
                        invitedIntent.putExtras(invitedExtras);
                        ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, invitedIntent);
                    } else if (inviteRecords == null || inviteRecords.equals("") || inviteRecords.equals("[]")) {
                        if (!StringUtil.isBlank(userId)) {
                            Intent inviteIntent = new Intent(CommunityDetailActivity.this, InvitedTalentActivity.class);
                            Bundle inviteExtras = new Bundle();
                            inviteExtras.putString("gid", threadModel.getGid());
                            inviteExtras.putString("tid", threadModel.getThreadId());
                            inviteExtras.putString("threadTitle", threadModel.getTitle());
                            inviteExtras.putString("authorId", threadModel.getAuthorId());
                            inviteExtras.putString("authorName", messageData.getFromName());
                            inviteExtras.putString("authorIcon", messageData.getFromIcon());
                            inviteIntent.putExtras(inviteExtras);
                            ActivityUtil.startActivityForResultSlideInRight(CommunityDetailActivity.this, inviteIntent, 1001);
                        } else {
                            jumpToLogin("登录后才可以邀请哦~");
                        }

                    } else {
                        Intent intent = new Intent(this, BeenInvitedActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", threadModel.getGid());
                        bundle.putString("tid", threadModel.getThreadId());
                        bundle.putString("threadTitle", threadModel.getTitle());
                        bundle.putString("authorId", threadModel.getAuthorId());
                        bundle.putString("authorName", messageData.getFromName());
                        bundle.putString("authorIcon", messageData.getFromIcon());
                        intent.putExtras(bundle);
                        ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, intent);
                    }
                }
                break;
            case R.id.tv_rank:
                Intent rankingIntent = new Intent(CommunityDetailActivity.this, RankingListActivity.class);
                // Opens the ranking list for the thread's group.
                rankingIntent.putExtra("id", threadModel.getGid());
                ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, rankingIntent);
                break;
            case R.id.community_list_item_astro:
                if (threadModel != null) {
                    String dataUrl = threadModel.getDataUrl();
                    LogUtil.d(TAG, "community_list_item_astro ----- " + dataUrl);
                    if (dataUrl != null) {
                        // The chart command is the text between the first // and ==>>, so
                        // chart//ABC==>>rest gives ABC; the +2 skips both slashes.
                        int dataIndex = dataUrl.indexOf("//");
                        int dataEndIndex = dataUrl.indexOf("==>>");
                        String cmd = dataUrl.substring(dataIndex + 2, dataEndIndex);
                        Intent chartIntent = new Intent(CommunityDetailActivity.this, ChartActivity.class);
                        chartIntent.putExtra("cmd", cmd);
                        LogUtil.d(TAG, "community_list_item_astro cmd----- " + cmd);
                        chartIntent.putExtra("from", "community");
                        ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, chartIntent);

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the draft text and any uploaded image as a reply to the thread or, when replyToThread
     * is false, to replyTarget. It is also called directly after an image upload, so the current
     * draft goes with the image.
     */
    public void sendPost() {
        String content = inputEditText.getText().toString().trim();
        // Sending needs text after trimming or an uploaded image; an image alone is allowed.
        if (StringUtil.isBlank(content) && TextUtils.isEmpty(uploadedImageUrl)) {
            ToastUtil.show(this, "请先输入回复的内容吧~");
        } else {
            showLoadingDialog("正在发送,请稍后...");
            // The loading dialog is shown first and closed again when nobody is signed in.
            if (null == userId) {
                dismissDialog();
                ToastUtil.show(CommunityDetailActivity.this, "登录后即可发表评论");
                return;
            }
            // A reply to a reply sends the target's ids, seq, trimmed text and image together with
            // the new content.
            if (!replyToThread && replyTarget != null) {
                ApiClient.getInstance().postReply(replyTarget.getGid(), replyTarget.getTid(), userId, content, replyTarget.getId(),
                        replyTarget.getAuthorId(), System.currentTimeMillis(), replyTarget.getSeq(), replyTarget.getText().trim(),
                        uploadedImageUrl, replyTarget.getImageUrl(), true, new ApiCallback() {
                            @Override
                            public void success(JSONObject response) {
                                LogUtil.d("postReply", "success ----- " + response.toString());
                                uploadedImageUrl = null;
                                // This path increases the model's count, so finish reports the new
                                // count; loadThread(2) then reloads page 1 and scrolls to the top.
                                threadModel.setReplyCount(threadModel.getReplyCount() + 1);
                                replyCountText2.setText(String.valueOf(threadModel.getReplyCount()));
                                hideKeyboard(inputEditText);
                                loadThread(2);
                                dismissDialog();
                                ToastUtil.show(CommunityDetailActivity.this, "评论成功");
                                // The input returns to thread-reply mode and keeps focus, ready
                                // for another reply.
                                replyPosition = 0;
                                replyToThread = true;
                                inputEditText.setText("");
                                inputEditText.setHint("回复:");
                                inputEditText.setSelection(inputEditText.getText().length());
                                inputEditText.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (null != inputManager) {
                                    inputManager.showSoftInput(inputEditText, 0);
                                }
                                emoSelectButton.setTag("0");
                                emojiPager.setVisibility(View.GONE);
                                softShowView.setVisibility(View.GONE);

                            }

                            @Override
                            public void fail(String failMsg) {
                                dismissDialog();
                                ToastUtil.show(CommunityDetailActivity.this, failMsg);
                            }

                            @Override
                            public void check(String failMsg) {
                                dismissDialog();
                                PageRouter.startActivityToLoginOrBindPhone(CommunityDetailActivity.this, failMsg);
                            }
                        });
            } else if (replyToThread && threadModel != null) {
                // A reply to the thread sends no target ids or text and an empty target image.
                ApiClient.getInstance().postReply(threadModel.getGid(), threadModel.getThreadId(), userId, content, null, null, System.currentTimeMillis(), threadModel.getSeq(),
                        null, uploadedImageUrl, "", false, new ApiCallback() {
                            @Override
                            public void success(JSONObject response) {
                                LogUtil.d("postReply", "success 1525----- " + response.toString());
                                uploadedImageUrl = null;
                                Intent intent = new Intent();
                                intent.putExtra("result", response.toString());
                                // Result 1 carries the raw response, but finish replaces it
                                // because a model exists whenever this branch runs.
                                setResult(1, intent);
                                hideKeyboard(inputEditText);
                                loadThread(2);

                                // This count is shown as the model's count plus one without
                                // updating the model, so finish reports the count from before this
                                // post.
                                replyCountValueInt = threadModel.getReplyCount() + 1;
                                replyCountText2.setText(String.valueOf(replyCountValueInt));
                                replyCountLayout.setVisibility(View.VISIBLE);
                                dismissDialog();
                                ToastUtil.show(CommunityDetailActivity.this, "评论成功");
                                // Counts replies in the rpInc preference and stores a day value
                                // under fortunt_data; Calendar fields 1, 2 and 5 are YEAR, MONTH
                                // (starting at 0) and DAY_OF_MONTH.
                                PrefsUtil.setInt("rpInc", PrefsUtil.getInt("rpInc") + 1);
                                Calendar cal = Calendar.getInstance();
                                int year = cal.get(1);
                                int month = cal.get(2);
                                int day = cal.get(5);
                                PrefsUtil.setvar("fortunt_data", year + month + day + "");

                                replyPosition = 0;
                                replyToThread = true;
                                inputEditText.setText("");
                                inputEditText.setHint("回复:");
                                inputEditText.setSelection(inputEditText.getText().length());
                                inputEditText.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (null != inputManager) {
                                    inputManager.showSoftInput(inputEditText, 0);
                                }
                                emoSelectButton.setTag("0");
                                emojiPager.setVisibility(View.GONE);
                                softShowView.setVisibility(View.GONE);
                                String authorId = threadModel.getAuthorId();
                                // When someone other than the author answers and the response has
                                // invite set to 1, messageData is filled with the responder's
                                // details and a thank-you title containing half of inviteScore, so
                                // an inviteScore of 10 gives 5. inviteScore must be integer text.
                                // The later setFromName from the response replaces the earlier one
                                // from preferences.
                                if (!authorId.equals(PrefsUtil.getUserId()) && response.optInt("invite") == 1) {
                                    messageData.setTitle("我接受了你的邀请。");
                                    int inviteScore = Integer.parseInt(response.optString("inviteScore")) / 2;
                                    messageData.setFromName(PrefsUtil.getUserName());
                                    messageData.setFromId(PrefsUtil.getUserId());
                                    messageData.setFromIcon(response.optString("icon"));
                                    messageData.setFromName(response.optString("name"));
                                    messageData.setFromCert(response.optString("cert"));
                                    messageData.setFromSex(response.optString("sex"));
                                    messageData.setFromSun(response.optString("sun"));
                                    messageData.setFromLv(response.optString("lv"));
                                    messageData.setTitle("谢谢你接受了我的邀请_你获得" + inviteScore + "颗小星星，点击查看我的小星星");
                                }

                            }

                            @Override
                            public void fail(String failMsg) {
                                dismissDialog();
                                ToastUtil.show(CommunityDetailActivity.this, failMsg);
                            }

                            @Override
                            public void check(String failMsg) {
                                dismissDialog();
                                PageRouter.startActivityToLoginOrBindPhone(CommunityDetailActivity.this, failMsg);
                            }
                        });
            }
        }

    }

    /**
     * Opens the image selector for exactly one item, in portrait, with camera capture through the
     * app's fileprovider authority; the chosen path comes back in onActivityResult.
     */
    private void openImagePicker() {
        ImagePicker.from(this)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, currentActivity.getPackageName() + ".fileprovider"))
                .addFilter(new ImageSizeFilter(320, 320, 5242880))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .maxSelectable(1)
                .imageEngine(new ImageEngine())
                .forResult(REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * Inflates the same popup layout twice: one instance for the thread menu, whose buttons route
     * to onClick, and one for the reply menu, whose buttons bindListeners wires. Both are
     * focusable and close on outside touches; a background drawable is set because older
     * PopupWindow versions dismiss on outside touch only when one is present.
     */
    private void initPopups() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
        reportText = (TextView) inflate.findViewById(R.id.tv_pop_rep);
        reportText.setOnClickListener(this);
        deleteButton = (TextView) inflate.findViewById(R.id.tv_pop_del);
        deleteButton.setOnClickListener(this);
        popupLine = inflate.findViewById(R.id.pop_view_line);

        popupWindow = new PopupWindow(inflate,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
        popupReport = (TextView) view.findViewById(R.id.tv_pop_rep);
        popupDelete = (TextView) view.findViewById(R.id.tv_pop_del);
        replyPopupLine = view.findViewById(R.id.pop_view_line);

        replyPopupWindow = new PopupWindow(view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        replyPopupWindow.setTouchable(true);
        replyPopupWindow.setOutsideTouchable(true);
        replyPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        replyPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    /**
     * Reloads the thread in mode 1 every time the screen returns, which also replaces the reply
     * list with page 1 and shows a deletion made elsewhere. userId is read again, and the event
     * bus registration here pairs with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadThread(1);
        userId = preferences.getString("userId", null);
        if (!StringUtil.isBlank(userId)) {
            if (null != replyAdapter) {
                replyAdapter.notifyDataSetChanged();
            }
        }
        listView.setFocusable(false);
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    /**
     * When scrolling stops at the bottom and more pages may exist, the next page is requested, and
     * loadReplies undoes the increment if that page is empty. Starting a drag hides the keyboard
     * and the overlay.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE: // The view is not scrolling.
                if (isBottom) {
                    LogUtil.d(TAG, "isBottom");
                    if (!noMoreReplies) {
                        pageNumber++;
                        loadReplies(pageNumber);
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                LogUtil.d(TAG, "SCROLL_STATE_TOUCH_SCROLL ----->");
                if (inputLayout != null) {
                    hideKeyboard(inputLayout);
                    softShowView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The list counts as at the bottom when the last visible row is the last item, header
     * included: 10 first visible plus 5 visible equals a total of 15. An empty list never counts.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0 && visibleItemCount + firstVisibleItem == totalItemCount) {
            isBottom = true;
        }
        if (listView.getChildCount() > 0) {
            int[] location = new int[2];
            listView.getChildAt(0).getLocationOnScreen(location);
            if (firstVisibleItem != lastFirstVisible) {
                lastFirstVisible = firstVisibleItem;
            }
        }
    }

    /**
     * Result 1002 from the invite screen (request 1001) records that an invite was sent, so the
     * invite button then opens the invited list. A picked image asks for confirmation before
     * upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == 1002) {
            invited = true;
        }
        if (requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == RESULT_OK) {
            showUploadConfirm("是否上传该图片?", data);
        }
    }

    /**
     * The button that uploads is the one set with setNegativeButton, and the other only closes the
     * dialog. Uploading takes the first picked path. On success the key is joined to the image URL
     * prefix and sendPost runs at once; on failure a toast is shown and nothing is posted.
     */
    private void showUploadConfirm(String title, final Intent data) {
        shareDialog = new MessageDialog(this).setTitle(title).setMessage("")
                .setPositiveButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                }).setNegativeButton("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                if (pickedImagePaths == null) {
                    pickedImagePaths = new ArrayList<>();
                }
                pickedImagePaths = ImagePicker.obtainPathResult(data);
                QiniuUploader.getInstance().uploadImageWithImagePath(null, pickedImagePaths.get(0), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info == null || !info.isOK()) {
                            ToastUtil.show(CommunityDetailActivity.this, "图片上传失败");
                            return;
                        }
                        uploadedImageUrl = UrlBuilder.IMAGE_URL_PREFIX + key;
                        sendPost();
                    }
                });
            }
        });
        shareDialog.show();
    }

    /**
     * Opens the reply popup next to a reply row: the reply's author or a manager gets delete, and
     * others get report. The position is stored as the tag of the visible button, and the popup
     * listeners in bindListeners read it back to find the reply.
     */
    public void managerThread(int position, RelativeLayout view) {
        final ReplyInfo item = (ReplyInfo) replyAdapter.getItem(position);
        userId = getSharedPreferences("setting", MODE_PRIVATE).getString("userId", null);
        // 根据回复的作者决定popWindow按钮显示
        if (item.getAuthorId().equals(userId) || PrefsUtil.getBoolean("isCeceManager")) {
            popupDelete.setVisibility(View.VISIBLE);
            replyPopupLine.setVisibility(View.VISIBLE);
            popupReport.setVisibility(View.GONE);
            popupDelete.setTag(position);
        } else {
            popupReport.setVisibility(View.VISIBLE);
            popupDelete.setVisibility(View.GONE);
            replyPopupLine.setVisibility(View.GONE);
            popupReport.setTag(position);
        }
        replyPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 20, getLocation(view));
    }

    /**
     * Opens UserLoginForWxActivity with the slide-in animation.
     */
    private void jumpToLogin(String msg) {
        ActivityUtil.startActivitySlideInRight(CommunityDetailActivity.this, UserLoginForWxActivity.class);
    }

    /**
     * Only logs the action and the text, returning true so that the event counts as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                LogUtil.d(TAG, "action send for email_content: ===== " + v.getText());
                break;
            case EditorInfo.IME_ACTION_DONE:
                LogUtil.d(TAG, "action done for number_content: >>>>> " + v.getText());
                break;
            case EditorInfo.IME_NULL:
                LogUtil.d(TAG, "null for default_content: ----- " + v.getText());
                break;
        }
        return true;
    }

    /**
     * Opens the preview without animation at the tapped index, passing the full comma-joined URL
     * list from buildImageUrls.
     */
    private void openImagePreview(int nowPosition) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("imageUrl", imageUrls);
        intent.putExtra("nowPosition", nowPosition);
        ActivityUtil.startActivityNoAnimation(this, intent);
    }

    /**
     * Joins the entries with commas after dropping each entry's first three characters and adding
     * -640l.png, so 123k1,123k2 becomes k1-640l.png,k2-640l.png. Each entry needs at least three
     * characters.
     */
    private void buildImageUrls(String[] split) {
        for (int i = 0; i < split.length; i++) {
            if (i == 0) {
                imageUrls = split[i].substring(3) + "-640l.png";
            } else {
                imageUrls = imageUrls + "," + split[i].substring(3) + "-640l.png";
            }
        }
    }

    /**
     * Receives TarotModel events on the main thread while registered, between onResume and
     * onPause, and opens the tarot item detail with a scale animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel model) {
        EventBusHelper.whichRecive(this.getClass().toString());
        Intent intent = new Intent(this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", model);
        ActivityUtil.startActivitySlideScale(this, intent);
    }

    /**
     * Keeps only a weak reference to the activity, so a message that arrives after the activity
     * has been collected does nothing.
     */
    private final class ReplyHandler extends Handler {
        final WeakReference<CommunityDetailActivity> activityRef;

        ReplyHandler(CommunityDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommunityDetailActivity activity = activityRef.get();
            if (activity != null) {
                // replyPosition is a list position with the header counted, as set by
                // setViewFromTop.
                activity.listView.smoothScrollToPosition(activity.replyPosition);
            }
        }
    }
}
