/*
 * Displays one question thread with its answers: a header holds the question, the reward amounts
 * and an attachment drawn according to gid (dice, chart, tarot or image), and the answers follow
 * in a RecyclerView. onCreate first fills the fields and header from intent extras. loadReplyList
 * then replaces those values with the server's thread data and refills the shared responseList
 * behind the adapter. Audio goes through the shared AudioPlayer, and playAudio, playStop and
 * onActivityResult work together through pendingAnswer and commentPending to open the rating
 * screen under request code 1001. The question's author can append reward money in a slide-up
 * panel, and a header popup offers delete to the author and report to everyone else.
 */
package com.valrato.cc.wenwen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.TarotItemDetailActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.activity.community.CommunityComplaintActivity;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.ResponseModel;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.mvp.responder.ResponderCommentActivity;
import com.valrato.cc.mvp.responder.ResponderDetailAnswerActivity;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapBlurUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.AstroView;
import com.valrato.cc.view.DiceView;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.TarotView;
import com.valrato.cc.wenwen.adapter.ResponderDetailAdapter;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问问问答页面
 */
public class ResponderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the answer rows, with headerView added to the adapter as its first item.
     */
    private RecyclerView recyclerView;
    private ResponderDetailAdapter adapter;
    private View headerView;
    private ImageView headerImage;
    private TextView rewardScoreText1; // 金额
    private TextView rewardScoreText2; // 金额
    private LinearLayout rewardLayout;
    private LinearLayout rewardLayout2;
    private TextView headerTitleText; // 问题
    private TextView addMoneyOption1;
    private TextView addMoneyOption2;
    private TextView addMoneyOption3;
    private TextView confirmAddMoneyText;
    private TextView deleteResponderText;
    private TextView rankScoreText;
    private View optionDivider;
    private TextView deleteOptionText;
    private TextView replyOptionText;
    private DiceView diceView;
    private AstroView astroView;
    private TarotView tarotView;

    /**
     * Question text, taken from the "text" extra and then overwritten by the thread's "text" once
     * loadReplyList succeeds.
     */
    private String text;
    private String threadId;
    private String authorId;
    /**
     * maxScore and score are kept in hundredths of the displayed yuan, and every display divides
     * them by 100.
     */
    private int maxScore;
    private int score;
    /**
     * Attachment descriptor for the question; how it is read depends on gid ("dice",
     * "chart"/"chart2", "tarot", or an "imghttp"-prefixed image).
     */
    private String dataUrl;
    private String gid;
    /**
     * Timestamp passed to CalendarUtil for the first time label; the server's "time" string
     * replaces that label after loading.
     */
    private long serverTime;
    private MessageDialog confirmDialog;


    /**
     * Set together with pendingAnswer when an unrated answer starts playing, and cleared together
     * with it when the rating screen returns 1002.
     */
    boolean commentPending = false;
    private RelativeLayout headerOptionLayout;
    private ImageView addMoneyCloseButton;
    private InputMethodManager inputMethodManager;
    private RelativeLayout addMoneyPanel;
    private EditText addMoneyInput;
    private TextView replyTimeText;
    /**
     * Append amount in whole yuan as text. It is set by a preset option ("3", "5", "10") or by the
     * typed input, and cleared whenever the input gains focus or the panel opens.
     */
    private String rewardAmount;
    private RelativeLayout emptyReplyLayout;
    /**
     * Single list instance reused across loads: loadReplyList clears it, refills it, and hands it
     * to adapter.setNewData.
     */
    private List<ResponseModel> responseList;

    private BitmapUtils imageLoader;

    /**
     * Answer whose rating screen should open when playback stops; null when there is nothing to
     * rate.
     */
    private ResponseModel pendingAnswer;

    private PopupWindow optionPopup;

    private LinearLayout addMoneyLayout;
    private AudioManager audioManager;

    private ImageView shangIcon;
    private ImageView yuIcon;
    private ImageView qualityFlagIcon;

    private String askType;

    /**
     * Decides whether the answer button opens ResponderDetailAnswerActivity (greater than 0) or
     * the web answer page; it starts at 0.
     */
    private int replyCount = 0;
    /**
     * Value of the response's "cash" field, forwarded to ResponderDetailAnswerActivity.
     */
    private int cash;

    /**
     * The order is required. initViews inflates the header that owns headerOptionLayout and
     * addMoneyLayout, so initListeners must run after it. loadReplyList runs last because its
     * callback writes into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 渲染视图
        setContentView(R.layout.activity_responder_detail);
        // 注册eventBus
        EventBusHelper.register(this);

        initViews();
        initPopupWindow();
        initListeners();
        loadReplyList();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Shared xUtils loader, later used to fetch and blur the header image.
        imageLoader = ItemDbHelper.getBitmapUtils(this);
        recyclerView = findViewById(R.id.lv_responder_detail);
        deleteResponderText = findViewById(R.id.tv_delete_responder);
        titleText = findViewById(R.id.tv_app_title);
        confirmAddMoneyText = findViewById(R.id.tv_add_config);
        addMoneyOption1 = findViewById(R.id.tv_add_money_1);
        addMoneyOption2 = findViewById(R.id.tv_add_money_2);
        addMoneyOption3 = findViewById(R.id.tv_add_money_3);
        addMoneyPanel = findViewById(R.id.rl_add_money);
        addMoneyInput = findViewById(R.id.et_add_money);
        addMoneyCloseButton = findViewById(R.id.iv_add_money_close);

        // 获取数据
        threadId = getIntent().getStringExtra("tid");
        authorId = getIntent().getStringExtra("authorId");
        maxScore = getIntent().getIntExtra("maxScore", 0);
        score = getIntent().getIntExtra("score", 0);
        text = getIntent().getStringExtra("text");

        // 获取音频管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 获取输入法管理器
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The header is inflated without a parent because the adapter hosts it as a header row,
        // not as part of the activity layout.
        headerView = View.inflate(this, R.layout.header_responder_detail, null);
        initHeaderViews();
        // Uses the intent's maxScore and score so the reward area is filled before the network
        // call completes.
        updateRewardView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // responseList is still null at this point; the real list arrives later through setNewData
        // in loadReplyList.
        adapter = new ResponderDetailAdapter(this, responseList);
        adapter.addHeaderView(headerView);
        // Initial author id from the extras; loadReplyList sets it again from the thread data.
        adapter.setAuthorId(authorId);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化选项弹窗
     */
    private void initPopupWindow() {
        // One popup serves both the delete and report actions; the rl_header_option click decides
        // which row is visible.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
        replyOptionText = contentView.findViewById(R.id.tv_pop_rep);
        replyOptionText.setOnClickListener(this);
        deleteOptionText = contentView.findViewById(R.id.tv_pop_del);
        deleteOptionText.setOnClickListener(this);

        optionDivider = contentView.findViewById(R.id.pop_view_line);
        // The final true makes the popup focusable, so it takes key events such as back while it
        // is showing.
        optionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionPopup.setTouchable(true);
        // Outside touches, together with the white background drawable, let a tap outside the
        // popup close it.
        optionPopup.setOutsideTouchable(true);
        optionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        optionPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // Both headerOptionLayout and addMoneyLayout belong to headerView, which initHeaderViews
        // has already inflated.
        headerOptionLayout.setOnClickListener(this);
        addMoneyLayout.setOnClickListener(this);
        addMoneyCloseButton.setOnClickListener(this);
        confirmAddMoneyText.setOnClickListener(this);
        addMoneyOption1.setOnClickListener(this);
        addMoneyOption2.setOnClickListener(this);
        addMoneyOption3.setOnClickListener(this);
        addMoneyPanel.setOnClickListener(this);
        // Focusing the custom amount field switches the panel from preset mode to typed mode.
        addMoneyInput.setOnFocusChangeListener((v, hasFocus) -> updateAddMoneyFocus(v, hasFocus));
    }

    /**
     * 更新增加金额焦点
     */
    private void updateAddMoneyFocus(View v, boolean hasFocus) {
        // On focus, all three presets are drawn as unselected and the input takes the highlighted
        // style.
        if (hasFocus) {
            addMoneyOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            addMoneyOption1.setBackgroundResource(R.drawable.responder_add_money2);
            addMoneyOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            addMoneyOption2.setBackgroundResource(R.drawable.responder_add_money2);
            addMoneyOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            addMoneyOption3.setBackgroundResource(R.drawable.responder_add_money2);

            addMoneyInput.setHintTextColor(getResources().getColor(R.color.white));
            addMoneyInput.setBackgroundResource(R.drawable.responder_add_money3);
            addMoneyInput.setTextColor(getResources().getColor(R.color.white));

            // A preset chosen earlier is dropped, so only the typed text can supply the amount on
            // confirm.
            rewardAmount = "";
        } else {
            // Losing focus restores only the input's look. Whatever the user typed stays and is
            // read on confirm.
            addMoneyInput.setHintTextColor(getResources().getColor(R.color.life_fortune_aeaeae));
            addMoneyInput.setBackgroundResource(R.drawable.responder_add_money1);
        }
    }

    /**
     * 获取回复列表
     */
    private void loadReplyList() {
        // The list is reused so the adapter and this activity keep pointing at the same instance.
        if (responseList == null) {
            responseList = new ArrayList<>();
        } else {
            responseList.clear();
        }

        ApiClient client = ApiClient.getInstance();
        // Fetches the thread and its answers for the current user; the callback fills both the
        // header and the list.
        client.getResponderReplyList(threadId, PrefsUtil.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                recyclerView.setVisibility(View.VISIBLE);
                // The deleted-thread notice stays hidden whenever a response arrives.
                deleteResponderText.setVisibility(View.GONE);

                // An empty or missing rank_score hides the label, and otherwise its text is shown
                // as given.
                String rankScore = jsonObject.optString("rank_score");
                if (TextUtils.isEmpty(rankScore)) {
                    rankScoreText.setVisibility(View.GONE);
                } else {
                    rankScoreText.setVisibility(View.VISIBLE);
                    rankScoreText.setText(rankScore);
                }

                cash = jsonObject.optInt("cash");
                // A missing "count" is read as 0, so it also shows the empty-reply view.
                if (jsonObject.optInt("count") == 0) {
                    emptyReplyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyReplyLayout.setVisibility(View.GONE);
                }

                // If "thread" or "list" is missing, getJSONObject or getJSONArray throws.
                // Everything after that point is skipped, and the list stays cleared.
                try {
                    // Server values replace the intent extras, so the header matches the stored
                    // thread even if the caller passed stale data.
                    JSONObject threadJsonObject = jsonObject.getJSONObject("thread");
                    authorId = threadJsonObject.optString("authorId");
                    maxScore = threadJsonObject.optInt("maxScore");
                    score = threadJsonObject.optInt("score");
                    text = threadJsonObject.optString("text");
                    dataUrl = threadJsonObject.optString("dataUrl");
                    gid = threadJsonObject.optString("gid");
                    serverTime = threadJsonObject.optLong("serverTime");
                    askType = threadJsonObject.optString("ask_type");

                    // 如果是自己的提问并且允许追加金额 则显示追加金额入口
                    if (TextUtils.equals(PrefsUtil.getUserId(), authorId) && jsonObject.optInt("append") == 1) {
                        // The append entry appears only when the current user wrote the question
                        // and the server reports append == 1.
                        addMoneyLayout.setVisibility(View.VISIBLE);
                    } else {
                        addMoneyLayout.setVisibility(View.GONE);
                    }

                    // Restyling must follow the field updates above, since updateRewardView and
                    // updateHeaderContent read maxScore, score, text, dataUrl and gid.
                    adapter.setAuthorId(authorId);
                    updateQualityStyle(askType);
                    updateRewardView();
                    updateHeaderContent();
                    // Replaces the relative time label computed in initHeaderViews with the
                    // server's own time string.
                    replyTimeText.setText(threadJsonObject.optString("time"));

                    // Each entry becomes a ResponseModel marked as a detail-page item; missing
                    // fields come back as empty strings or 0 from opt*.
                    JSONArray listObjectArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < listObjectArray.length(); i++) {
                        JSONObject listObject = listObjectArray.getJSONObject(i);
                        ResponseModel model = new ResponseModel();
                        model.setIsDetailPage(true);
                        model.setRid(listObject.optString("id"));
                        model.setAudioTime(listObject.optInt("audioTime"));
                        model.setAudioUrl(listObject.optString("audioUrl"));
                        model.setIsgood(listObject.optInt("evaluate"));
                        model.setGid(listObject.optString("gid"));
                        model.setLable(listObject.optString("label"));
                        // The answer's "money" goes to money2; "evaluate" goes to isgood, which
                        // the playback logic treats as unrated when it equals 0.
                        model.setMoney2(listObject.optInt("money"));
                        model.setSeq(listObject.optInt("seq"));
                        model.setTime(listObject.optLong("serverTime"));
                        model.setTag(listObject.optString("summary"));
                        model.setTid(listObject.optString("tid"));
                        model.setIcon(listObject.optString("icon"));
                        model.setAuthord(listObject.optString("authorId"));
                        model.setName(listObject.optString("username"));
                        model.setPost_type(listObject.optString("post_type"));
                        model.setPost_txt(listObject.optString("post_txt"));
                        responseList.add(model);
                    }
                    // The list is only handed to the adapter after every item has been added, so a
                    // partial list is never shown on success.
                    adapter.setNewData(responseList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only a toast appears; the list was already cleared, so no stale answers remain in
            // responseList.
            @Override
            public void fail(String message) {
                ToastUtil.show(ResponderDetailActivity.this, message);
            }

            // The check callback does nothing here.
            @Override
            public void check(String message) {

            }
        });
    }

    /**
     * 更新显示悬赏金额等相关内容
     */
    private void updateRewardView() {
        // When there is no reward, the reward row becomes INVISIBLE and keeps its space while the
        // alternate layout shows.
        if (maxScore == 0) {
            rewardLayout.setVisibility(View.INVISIBLE);
            rewardLayout2.setVisibility(View.VISIBLE);
        } else {
            // Integer division drops the remainder: a maxScore of 1250 shows as "￥12", and a score
            // of 99 shows as "￥0".
            rewardScoreText1.setText("￥" + maxScore / 100);
            rewardScoreText2.setText("￥" + score / 100);
            rewardLayout.setVisibility(View.VISIBLE);
            rewardLayout2.setVisibility(View.GONE);
        }
        // The question text goes to both the title bar and the header.
        titleText.setText(text);
        headerTitleText.setText(text);
    }

    /**
     * 播放音频
     */
    public boolean playAudio(final int position, boolean isDetailPage, int audioPlayState,
                             AudioPlayer.PlayCompletionListener playCompletionListener, MediaPlayer.OnBufferingUpdateListener playBufferUpdate) {
        // On the detail page, a start request (state 0) made while an unrated answer is waiting
        // and commentPending is false opens the rating screen instead of playing.
        if (isDetailPage && audioPlayState == 0 && !commentPending && pendingAnswer != null) {
            Intent intent = new Intent(ResponderDetailActivity.this, ResponderCommentActivity.class);
            intent.putExtra("answerModle", pendingAnswer);
            intent.putExtra("text", text);
            intent.putExtra("autoUrl", responseList.get(position).getAudioUrl());
            ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
            // Returning false tells the caller that no playback started.
            return false;
        }

        // Only an unrated answer started from state 0 is remembered for rating; any other start
        // clears the pending one.
        if (responseList.get(position).getIsgood() == 0 && audioPlayState == 0) {
            commentPending = true;
            pendingAnswer = responseList.get(position);
        } else {
            commentPending = false;
            pendingAnswer = null;
        }

        //启动播放
        AudioPlayer.getInstance().startplay(this, AudioPlayer.AUDIO_BASE_URL
                + responseList.get(position).getAudioUrl(), playCompletionListener);
        // The buffer and error listeners are set on the shared player right after startplay, for
        // every playback started here.
        AudioPlayer.getInstance().setOnPlayBufferUpdate(playBufferUpdate);
        AudioPlayer.getInstance().setOnPlayError(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.d("MediaRec", "player onError: ----- " + what + " extra: ----- " + extra);
                ToastUtil.show(ResponderDetailActivity.this, "播放失败请稍后再试");
                // Returning false from onError makes MediaPlayer go on to call its completion
                // listener as well.
                return false;
            }
        });
        return true;
    }

    /**
     * 播放停止
     */
    public void playStop(int position, int audioPlayState, String audioUrl) {
        // When playback of an unrated answer stops in state 0, the rating screen opens with the
        // remembered pendingAnswer and the given audio URL.
        if (audioPlayState == 0 && responseList.get(position).getIsgood() == 0) {
            Intent intent = new Intent(this, ResponderCommentActivity.class);
            intent.putExtra("answerModle", pendingAnswer);
            intent.putExtra("text", text);
            intent.putExtra("autoUrl", audioUrl);
            ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 音量键调节媒体音量
        // The volume keys always adjust the music stream and show the volume UI, so they control
        // answer playback even when nothing is playing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                break;
        }
        // All other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化Header内的控件
     */
    private void initHeaderViews() {
        // These three extras are read here, not in initViews, because updateHeaderContent at the
        // end of this method needs them.
        dataUrl = getIntent().getStringExtra("dataUrl");
        gid = getIntent().getStringExtra("gid");
        serverTime = getIntent().getLongExtra("serverTime", 0);
        diceView = headerView.findViewById(R.id.dv_header_responder);
        astroView = headerView.findViewById(R.id.av_header_responder);
        headerImage = headerView.findViewById(R.id.iv_header_responder);
        rewardScoreText1 = headerView.findViewById(R.id.tv_reward_score1);
        rewardScoreText2 = headerView.findViewById(R.id.tv_reward_score2);
        rewardLayout = headerView.findViewById(R.id.ll_xuan_shang);
        rewardLayout2 = headerView.findViewById(R.id.ll_xuan_shang2);
        headerTitleText = headerView.findViewById(R.id.tv_header_title);
        headerOptionLayout = headerView.findViewById(R.id.rl_header_option);
        emptyReplyLayout = headerView.findViewById(R.id.empty_reply_view);
        replyTimeText = headerView.findViewById(R.id.tv_reply_time);
        tarotView = headerView.findViewById(R.id.tv_header_responder);
        rankScoreText = headerView.findViewById(R.id.tv_header_rank_score);
        addMoneyLayout = headerView.findViewById(R.id.ll_add_money);
        shangIcon = headerView.findViewById(R.id.iv_shang);
        yuIcon = headerView.findViewById(R.id.iv_yu);
        qualityFlagIcon = headerView.findViewById(R.id.iv_quality_flag);

        // This first time label comes from the current time and serverTime; a missing extra gives
        // 0.
        String showByDay = CalendarUtil.getTimeShowByDay(System.currentTimeMillis(), serverTime);
        replyTimeText.setText(showByDay);

        // Only the chart view and the image get click handling here; onClick routes them by view
        // id.
        astroView.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        updateHeaderContent();
    }

    /**
     * Shows at most one attachment view for the current dataUrl and gid, and is run again after
     * the server data arrives.
     */
    private void updateHeaderContent() {
        if (!TextUtils.isEmpty(dataUrl)) {
            // For "dice", DiceView parses the whole dataUrl itself.
            if (TextUtils.equals(gid, "dice")) {
                diceView.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.GONE);
                diceView.setDataUrl(dataUrl);
            } else if (TextUtils.equals(gid, "chart") || TextUtils.equals(gid, "chart2")) {
                diceView.setVisibility(View.GONE);
                headerImage.setVisibility(View.GONE);
                astroView.setVisibility(View.VISIBLE);
                // 从占星过来的数据，直接传出JSONObject到AstroView
                int start = dataUrl.indexOf("data");
                // Without a "data" marker, AstroView is shown but gets no new data.
                if (start != -1) {
                    // The JSON starts at the first "{" after the "data" marker and runs to the end
                    // of dataUrl.
                    String astroJsonString = dataUrl.substring(dataUrl.indexOf("{", start));
                    JSONObject astroJson = null;
                    try {
                        // If parsing fails, astroJson stays null and that null is what
                        // setAstroData receives.
                        astroJson = new JSONObject(astroJsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d("astro", "astroJson: ----- " + astroJsonString);
                    astroView.setAstroData(astroJson, true);
                }
            } else if (TextUtils.equals(gid, "tarot")) {
                // For "tarot", TarotView takes the whole dataUrl.
                diceView.setVisibility(View.GONE);
                headerImage.setVisibility(View.GONE);
                astroView.setVisibility(View.GONE);
                tarotView.setVisibility(View.VISIBLE);
                tarotView.setDataUrl(dataUrl);
            } else {
                // Any other gid is handled as a possible image attachment.
                diceView.setVisibility(View.GONE);
                // 处理图片请求
                if (dataUrl.startsWith("imghttp")) {
                    // Dropping the first three characters removes the "img" prefix and leaves the
                    // address starting at "http".
                    String url = dataUrl.substring(3);
                    if (url.endsWith(".png")) {
                        // replace changes every ".png" in the string, so an address ending in
                        // ".png" ends in ".png-640.png" afterwards.
                        url = url.replace(".png", ".png-640.png");
                    }

                    // The loaded bitmap goes through BitmapBlurUtil.big before it is shown; a
                    // failed load leaves the view as it is.
                    imageLoader.display(headerImage, url, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            view.setImageBitmap(BitmapBlurUtil.big(ResponderDetailActivity.this, bitmap));
                        }

                        @Override
                        public void onLoadFailed(ImageView view, String url, Drawable failedDrawable) {

                        }
                    });
                    // The fade-in starts as soon as loading is requested, before the bitmap
                    // arrives.
                    AnimUtil.startBaseAlpha(headerImage);
                    headerImage.setVisibility(View.VISIBLE);
                } else {
                    // A dataUrl that is not an image hides the image view.
                    headerImage.setVisibility(View.GONE);
                }
            }
        } else {
            // An empty or null dataUrl hides the dice, image and chart views.
            diceView.setVisibility(View.GONE);
            headerImage.setVisibility(View.GONE);
            astroView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示确认框
     */
    private void showConfirmDialog(String title, String content) {
        // The positive slot carries the cancel label and only dismisses; the negative slot opens
        // the recharge screen.
        confirmDialog = new MessageDialog(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("取消", this::onCancelDialogClick)
                .setNegativeButton("去充值", this::onRechargeDialogClick);
        confirmDialog.show();
    }

    /**
     * 取消按钮点击事件
     */
    private void onCancelDialogClick(View view) {
        confirmDialog.dismiss();
    }

    /**
     * 充值按钮点击事件
     */
    private void onRechargeDialogClick(View view) {
        // The dialog is dismissed before navigating, so it is not left attached to this activity.
        confirmDialog.dismiss();
        ActivityUtil.startActivitySlideInRight(this, UserRechargeActivity.class);
    }

    /**
     * 优质问答样式
     */
    private void updateQualityStyle(String askType) {
        // Only askType "star" switches the reward backgrounds and icons to the quality style and
        // shows the quality flag.
        if (!TextUtils.isEmpty(askType) && TextUtils.equals("star", askType)) {
            rewardLayout.setBackgroundResource(R.drawable.responder_money_quality_layout);
            rewardLayout2.setBackgroundResource(R.drawable.responder_money_quality_layout);
            qualityFlagIcon.setVisibility(View.VISIBLE);
            shangIcon.setImageResource(R.drawable.home_icon_shang_quality);
            yuIcon.setImageResource(R.drawable.home_icon_yu_quality);
        } else {
            rewardLayout.setBackgroundResource(R.drawable.responder_money_layout);
            rewardLayout2.setBackgroundResource(R.drawable.responder_money_layout);
            qualityFlagIcon.setVisibility(View.GONE);
            shangIcon.setImageResource(R.drawable.home_icon_shang);
            yuIcon.setImageResource(R.drawable.home_icon_yu);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the activity views, header views and popup rows, all routed by view
        // id.
        switch (v.getId()) {
            case R.id.iv_add_money_close:
                // Closing only hides the panel; rewardAmount and the typed text are reset the next
                // time the panel opens.
                addMoneyPanel.setVisibility(View.GONE);
                break;
            case R.id.ll_add_money:
                // Each opening starts fresh: the input is empty, no amount is chosen, and all
                // presets look unselected.
                addMoneyPanel.setVisibility(View.VISIBLE);
                addMoneyInput.setText("");
                rewardAmount = "";
                addMoneyOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption1.setBackgroundResource(R.drawable.responder_add_money2);
                addMoneyOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption2.setBackgroundResource(R.drawable.responder_add_money2);
                addMoneyOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption3.setBackgroundResource(R.drawable.responder_add_money2);
                break;
            case R.id.iv_header_responder: // 问题配图
                // Only "imghttp" attachments open the full-screen viewer, using the same
                // three-character strip as the header.
                if (dataUrl.startsWith("imghttp")) {
                    String url = dataUrl.substring(3);
                    PageRouter.showImage(currentActivity, url, 0);
                }
                break;
            case R.id.av_header_responder: // 点击星盘
                // The command passed to ChartActivity is the text between the first "//" and the
                // first "==>>" in dataUrl.
                if (!TextUtils.isEmpty(dataUrl)) {
                    LogUtil.d("community", dataUrl);
                    String cmd;
                    String url = dataUrl;
                    if (url != null) {
                        cmd = url.substring(url.indexOf("//") + 2, dataUrl.indexOf("==>>"));
                        Intent intent = new Intent(this, ChartActivity.class);
                        intent.putExtra("cmd", cmd);
                        intent.putExtra("from", "community");
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    }
                }
                break;
            case R.id.tv_pop_del: // 问答删除
                // The popup closes first, so it does not stay open over the login screen or the
                // progress dialog.
                optionPopup.dismiss();
                // Users who are not logged in go to the login screen, and nothing is deleted.
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                    return;
                }
                // The progress dialog is dismissed in both the success and fail callbacks.
                showDialog();
                ApiClient.getInstance().deleteResponder(threadId, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        dismissDialog();
                        ToastUtil.show(ResponderDetailActivity.this, "删除成功");
                        // When the caller passed a list position, result code 1002 with that
                        // position is returned so the caller can react.
                        int position = getIntent().getIntExtra("position", -1);
                        if (position != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(1002, intent);
                        }
                        // This goes through the overridden finish, so it only hides the add-money
                        // panel if that panel is showing.
                        ResponderDetailActivity.this.finish();
                    }

                    @Override
                    public void fail(String message) {
                        dismissDialog();
                        ToastUtil.show(ResponderDetailActivity.this, message);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
                break;
            case R.id.rl_header_option: // 头部选项
                // The question's author sees only delete (with its divider), and everyone else
                // sees only report.
                if (TextUtils.equals(PrefsUtil.getUserId(), authorId)) {
                    deleteOptionText.setVisibility(View.VISIBLE);
                    optionDivider.setVisibility(View.VISIBLE);
                    replyOptionText.setVisibility(View.GONE);
                } else {
                    replyOptionText.setVisibility(View.VISIBLE);
                    deleteOptionText.setVisibility(View.GONE);
                    optionDivider.setVisibility(View.GONE);
                }
                // The popup is anchored at the top right, 20 pixels in, with a vertical offset
                // from getLocation(headerOptionLayout).
                optionPopup.showAtLocation(headerOptionLayout, Gravity.TOP | Gravity.RIGHT, 20, getLocation(headerOptionLayout));
                break;
            case R.id.tv_pop_rep: // 弹窗举报
                // Reporting also needs a login; the complaint screen receives the author, the
                // thread and the "responder" type.
                optionPopup.dismiss();
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                    return;
                }
                Intent complainIntent = new Intent(this, CommunityComplaintActivity.class);
                complainIntent.putExtra("authorId", authorId);
                complainIntent.putExtra("threadId", threadId);
                complainIntent.putExtra("complain", "responder");
                ActivityUtil.startActivitySlideInRight(this, complainIntent);
                break;
            // Picking a preset highlights it, resets the other two, and empties the custom input.
            case R.id.tv_add_money_1:
                addMoneyOption1.setTextColor(getResources().getColor(R.color.white));
                addMoneyOption1.setBackgroundResource(R.drawable.responder_add_money3);
                addMoneyOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption2.setBackgroundResource(R.drawable.responder_add_money2);
                addMoneyOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption3.setBackgroundResource(R.drawable.responder_add_money2);
                rewardAmount = "3";
                addMoneyInput.setText("");
                addMoneyInput.setHintTextColor(getResources().getColor(R.color.life_fortune_aeaeae));
                addMoneyInput.setBackgroundResource(R.drawable.responder_add_money1);
                // Clearing focus hides the keyboard. Because the focus listener wipes rewardAmount
                // only when focus is gained, the preset value survives.
                addMoneyInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(addMoneyInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_add_money_2:
                addMoneyOption2.setTextColor(getResources().getColor(R.color.white));
                addMoneyOption2.setBackgroundResource(R.drawable.responder_add_money3);
                addMoneyOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption1.setBackgroundResource(R.drawable.responder_add_money2);
                addMoneyOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption3.setBackgroundResource(R.drawable.responder_add_money2);
                // Same handling as the first preset, but with an amount of 5.
                rewardAmount = "5";
                addMoneyInput.setText("");
                addMoneyInput.setHintTextColor(getResources().getColor(R.color.life_fortune_aeaeae));
                addMoneyInput.setBackgroundResource(R.drawable.responder_add_money1);
                addMoneyInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(addMoneyInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_add_money_3:
                addMoneyOption3.setTextColor(getResources().getColor(R.color.white));
                addMoneyOption3.setBackgroundResource(R.drawable.responder_add_money3);
                addMoneyOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption2.setBackgroundResource(R.drawable.responder_add_money2);
                addMoneyOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                addMoneyOption1.setBackgroundResource(R.drawable.responder_add_money2);
                // Same handling, but with an amount of 10.
                rewardAmount = "10";
                addMoneyInput.setText("");
                addMoneyInput.setHintTextColor(getResources().getColor(R.color.life_fortune_aeaeae));
                addMoneyInput.setBackgroundResource(R.drawable.responder_add_money1);
                addMoneyInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(addMoneyInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.rl_user_answer: // 回答问题
                // The tap is logged with EventTracker before the login check, so attempts by
                // logged-out users are counted too.
                EventTracker.getInstance().addUserEvent("click_question_reply");
                // 校验登录和保存档案
                int errorstatus = LoginChecker.checkLoginAndItem();
                if (errorstatus == LoginChecker.NOT_LOGGED_IN) {// 用户未登录
                    ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                    return;
                }

                // With replyCount above 0, the thread's current values are forwarded to the answer
                // screen and any playing audio stops; otherwise PageRouter opens the answer page
                // URL.
                if (replyCount > 0) {
                    Intent intent = new Intent(this, ResponderDetailAnswerActivity.class);
                    intent.putExtra("dataUrl", dataUrl);
                    intent.putExtra("gid", gid);
                    intent.putExtra("tid", threadId);
                    intent.putExtra("authorId", authorId);
                    intent.putExtra("maxScore", maxScore);
                    intent.putExtra("score", score);
                    intent.putExtra("text", text);
                    intent.putExtra("serverTime", serverTime);
                    intent.putExtra("cash", cash);
                    ActivityUtil.startActivitySlideInRight(this, intent);
                    AudioPlayer.getInstance().stopPlay();
                } else {
                    String url = UrlBuilder.ANSWER_PAGE_URL;
                    PageRouter.go(this, url, "");
                }
                break;
            case R.id.tv_add_config:
                // Typed text takes priority over a preset; an empty field leaves the preset choice
                // in place.
                String inputedMoney = addMoneyInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputedMoney)) {
                    rewardAmount = inputedMoney;
                }

                if (!TextUtils.isEmpty(rewardAmount)) {
                    // Amounts below 3 yuan are rejected locally with a toast, and no request is
                    // sent.
                    if (Integer.parseInt(rewardAmount) < 3) {
                        ToastUtil.show(this, "最少追加3元赏金");
                    } else {
                        showDialog();
                        // The amount is sent in hundredths, so "5" is sent as 500, matching how
                        // maxScore and score are stored.
                        ApiClient.getInstance().appendMoney(threadId, Integer.parseInt(rewardAmount) * 100, new ApiCallback() {
                            @Override
                            public void success(JSONObject jsonObject) {
                                LogUtil.d("append", jsonObject.toString());
                                // Status 2 opens a confirm dialog built from the server's title
                                // and message, offering a recharge; any other status is treated as
                                // appended.
                                if (jsonObject.optInt("status") == 2) {
                                    showConfirmDialog(jsonObject.optString("title"), jsonObject.optString("message"));
                                } else {
                                    // The amounts shown come from the response, but the maxScore
                                    // and score fields are not updated here.
                                    rewardScoreText1.setText("￥" + jsonObject.optInt("maxScore") / 100);
                                    rewardScoreText2.setText("￥" + jsonObject.optInt("score") / 100);
                                    addMoneyPanel.setVisibility(View.GONE);
                                    ToastUtil.show(ResponderDetailActivity.this, jsonObject.optString("message"));
                                }
                                // The progress dialog is dismissed after either branch.
                                dismissDialog();
                            }

                            @Override
                            public void fail(String message) {
                                dismissDialog();
                                ToastUtil.show(ResponderDetailActivity.this, message);
                            }

                            @Override
                            public void check(String message) {

                            }
                        });
                    }
                } else {
                    // Reached when neither a preset nor typed text supplied an amount.
                    ToastUtil.show(this, "请选择或输入赏金");
                }
                break;
        }
    }

    /**
     * 接收解析到的卦象，然后跳转到 {@link TarotItemDetailActivity}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel tarotModel) {
        // Posted tarot models reach this handler only while the activity is registered, from
        // onCreate until onDestroy.
        EventBusHelper.whichRecive(this.getClass().toString());
        Intent intent = new Intent(this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", tarotModel);
        ActivityUtil.startActivitySlideScale(this, intent);
    }

    /**
     * 回答评价状态更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponderAnswer(ResponseModel responseModel) {
        // The guard avoids touching the adapter if an event arrives before initViews has created
        // it.
        if (adapter == null) {
            return;
        }

        // Every row with a matching rid takes the new rating, so duplicates stay in sync; the list
        // is then redrawn in full.
        List<ResponseModel> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(responseModel.getRid(), data.get(i).getRid())) {
                data.get(i).setIsgood(responseModel.getIsgood());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 接收评论后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the rating screen's request code 1001 returning 1002 clears the pending rating
        // state; any other result keeps it.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("getResponderReplyList666", "result: ----- " + requestCode + " ----- " + resultCode);
        if (requestCode == 1001 && resultCode == 1002) {
            pendingAnswer = null;
            commentPending = false;
        }
    }

    @Override
    public void finish() {
        // While the add-money panel is showing, finish only hides it, so back closes the panel
        // before the page.
        if (addMoneyPanel.getVisibility() == View.VISIBLE) {
            addMoneyPanel.setVisibility(View.GONE);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Callers that passed a position get result code 1002 here too, even when the page closes
        // without deleting.
        int position = getIntent().getIntExtra("position", -1);
        if (position != -1) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(1002);
        }
        // Shared playback stops and the EventBus registration from onCreate is released before the
        // superclass teardown.
        AudioPlayer.getInstance().stopPlay();
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
