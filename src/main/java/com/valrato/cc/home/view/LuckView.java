/*
 * Renders a home-screen fortune card and handles its taps. setData fills the person's chart label,
 * text, gender icon, overall ring and three bars. setFairyData shows the VIP badge, the avatar and
 * an optional sprite message with a route. onClick routes each tap to one of these actions:
 * picking or adding a document, sharing a poster, opening the fortune detail page, or signing in,
 * which calls LuckManager.userSign or opens the sign record list depending on signEnabled. Sign
 * state comes from setSignTime or from sign replies, and one SignCountdownTimer re-enables the
 * button when it ends. A guided tour moves through todayFortuneTip, fortuneTip and luckSignTip,
 * records steps 2 to 4, then hands step 5 to MainActivity.
 */
package com.valrato.cc.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;

import com.socks.library.KLog;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.home.SignCallback;
import com.valrato.cc.home.manager.LuckManager;
import com.valrato.cc.model.FairyModel;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.LuckSignModel;
import com.valrato.cc.model.LuckyValue;
import com.valrato.cc.mvp.fortune.UserFortuneActivity;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.mvp.usersign.UserSignActivity2;
import com.valrato.cc.mvp.usersign.UserSignRecordActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.UserUtils;
import com.valrato.cc.view.CustomHorizontalProgressbar;
import com.valrato.cc.view.HomeCircleProgressBar;
import com.valrato.cc5.R;

/**
 * The view is its own click listener for every tappable child, so onClick dispatches on the view
 * id; the three progress bars instead call back into the per-bar percent setters.
 */
public class LuckView extends LinearLayout implements View.OnClickListener {
    public static final String SELF_TYPE = "self";
    View normalLuckView;
    View emptyLuckContainer;
    View fairyContainer;
    View weekFortune;
    View luckSign;
    TextView userName;
    ImageView userIcon;
    ImageView vipIcon;
    TextView userAbbr;
    ImageView gender;
    ImageView refresh;
    ImageView shareIcon;
    TextView addUserInfo;
    HomeCircleProgressBar circleProgressBar;
    View linDetails;
    CustomHorizontalProgressbar loveProgress;
    CustomHorizontalProgressbar jobProgress;
    CustomHorizontalProgressbar moneyProgress;
    TextView lovePercent;
    TextView jobPercent;
    TextView moneyPercent;
    ImageView fairy;
    ImageView fairyDrop;
    TextView luckDescription;
    ImageView fortuneTip;
    ImageView todayFortuneTip;
    ImageView luckSignTip;
    TextView homeSignTv;
    TextView fairySpeak;
    /**
     * Must be set through setActivity before any tap, since most handlers build intents on it or
     * call showDialog and dismissDialog on it; only openFortuneDetail checks it for null.
     */
    private BaseActivity activity;
    /**
     * Passed as itemType to the document list and compared against SELF_TYPE by isSelf.
     */
    private String type;
    /**
     * Assigned only when setFairyData receives a complete sprite entry; an incomplete entry later
     * leaves the previous route in place.
     */
    private String fairyRoute;
    /**
     * Set by setData or setResumeItem and serialized into the fortune detail intent.
     */
    private Item3 resumeItem;
    /**
     * At most one timer is live, because startSignCountdown cancels the previous one before
     * creating a new one.
     */
    private SignCountdownTimer signCountdown;//签到倒计时
    /**
     * 标识签到按钮是否可以使用
     */
    private boolean signEnabled;
    /**
     * Set true only when a luckDescription tap used up the first tour tip, and set false by a
     * share-icon tap; the share UI dismiss callback reads it to decide whether to show fortuneTip.
     */
    private boolean showTipAfterShare;
    View luckRoot;

    /**
     * Only the attribute-set constructor exists, so the view is built by layout inflation; views
     * are looked up before listeners are bound, which is why initViews runs first.
     */
    public LuckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
    }

    private void initViews() {
        // The layout is inflated without attaching and then added, so this LinearLayout generates
        // its layout params; the findViewById calls below search this view's tree and find the
        // children only after addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_luck, this, false);
        addView(view);
        normalLuckView = findViewById(R.id.normalLuckView);
        emptyLuckContainer = findViewById(R.id.emptyLuckContainer);
        fairyContainer = findViewById(R.id.fairyContainer);
        weekFortune = findViewById(R.id.weekFortune);
        luckSign = findViewById(R.id.luckSign);
        userName = findViewById(R.id.userName);
        userIcon = findViewById(R.id.userIcon);
        vipIcon = findViewById(R.id.vipIcon);
        userAbbr = findViewById(R.id.userAbbr);
        gender = findViewById(R.id.gender);
        refresh = findViewById(R.id.refresh);
        shareIcon = findViewById(R.id.shareIcon);
        addUserInfo = findViewById(R.id.addUserInfo);
        circleProgressBar = findViewById(R.id.circleProgressBar);
        linDetails = findViewById(R.id.lin_details);
        loveProgress = findViewById(R.id.progress_love);
        jobProgress = findViewById(R.id.progress_job);
        moneyProgress = findViewById(R.id.progress_money);
        lovePercent = findViewById(R.id.lovePercent);
        jobPercent = findViewById(R.id.jobPercent);
        moneyPercent = findViewById(R.id.moneyPercent);
        fairy = findViewById(R.id.fairy);
        fairyDrop = findViewById(R.id.fairyDrop);
        luckDescription = findViewById(R.id.luckDescription);
        fortuneTip = findViewById(R.id.fortuneTip);
        luckSignTip = findViewById(R.id.luckSignTip);
        todayFortuneTip = findViewById(R.id.todayFortuneTip);
        fairySpeak = findViewById(R.id.fairySpeak);
        homeSignTv = findViewById(R.id.homeSignTv);
        luckRoot = findViewById(R.id.luckRoot);
    }

    private void bindListeners() {
        refresh.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        circleProgressBar.setOnClickListener(this);
        addUserInfo.setOnClickListener(this);
        fairyContainer.setOnClickListener(this);
        luckDescription.setOnClickListener(this);
        weekFortune.setOnClickListener(this);
        todayFortuneTip.setOnClickListener(this);
        fortuneTip.setOnClickListener(this);
        luckSignTip.setOnClickListener(this);
        luckSign.setOnClickListener(this);
        linDetails.setOnClickListener(this);
        // Each bar reports progress changes through these callbacks, and the matching label shows
        // the bare integer, e.g. 72 is shown as "72".
        loveProgress.setOnProgressChangedListener(this::setLovePercent);
        jobProgress.setOnProgressChangedListener(this::setJobPercent);
        moneyProgress.setOnProgressChangedListener(this::setMoneyPercent);
    }

    private void setLovePercent(int percent) {
        String text = String.valueOf(percent);
        lovePercent.setText(text);
    }

    private void setJobPercent(int percent) {
        String text = String.valueOf(percent);
        jobPercent.setText(text);
    }

    private void setMoneyPercent(int percent) {
        String text = String.valueOf(percent);
        moneyPercent.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                // Without a self document the user is sent to create one first; otherwise the
                // document list opens for result with request code 4001 and the current type as
                // itemType.
                if (ItemDbHelper.getSelfDoc() == null) {
                    addSelfDoc();
                } else {
                    Intent intent = new Intent(activity, DocSwiftListActivity.class);
                    intent.putExtra("from", "ToadyFortuneFragment");
                    intent.putExtra("nowJump", true);
                    intent.putExtra("itemType", type);
                    ActivityUtil.startActivityForResultSlideInRight(activity, intent, 4001);
                }
                break;
            case R.id.addUserInfo:
                // Adding another person also requires the self document first; both branches use
                // request code 1101, so the result handler cannot tell them apart by code alone.
                if (ItemDbHelper.getSelfDoc() == null) {
                    addSelfDoc();
                } else {
                    Intent intent = new Intent(activity, AddDocActivity.class);
                    intent.putExtra("selfMode", false);
                    intent.putExtra("itemType", "other");
                    ActivityUtil.startActivityForResultSlideInRight(activity, intent, 1101);
                }
                break;
            case R.id.shareIcon:
                // A direct share tap never resumes the tour when the share UI closes.
                showTipAfterShare = false;
                shareLuck();
                break;
            // The detail rows and the ring share one handler.
            case R.id.lin_details:
            case R.id.circleProgressBar:
                openFortuneDetail();
                break;
            case R.id.fairy:
            case R.id.fairyContainer:
                // fairyRoute stays null until setFairyData gets a complete entry, so taps before
                // that do nothing.
                if (!TextUtils.isEmpty(fairyRoute)) {
                    PageRouter.goUrl(activity, fairyRoute);
                }
                break;
            case R.id.weekFortune:
                // Reports a node click with the user id and fixed page and node identifiers, then
                // opens the same detail page as the ring.
                ApiClient.getInstance().relevance("node_click", PrefsUtil.getUserId(), "", "",
                        "page_tab_index_000001", "首页",
                        "node_000004", "本周运势", new JsonCallback());
                openFortuneDetail();
                break;
            case R.id.luckDescription:
                // If the first tour tip is still showing, this tap finishes step 2;
                // showTipAfterShare then also serves as a local flag so fortuneTip appears after
                // the detail page is launched.
                if (todayFortuneTip.getVisibility() == View.VISIBLE) {
                    LuckManager.getInstance().recordUserStep(2);
                    todayFortuneTip.setVisibility(View.GONE);
                    showTipAfterShare = true;
                } else {
                    showTipAfterShare = false;
                }
                openFortuneDetail();
                if (showTipAfterShare) {
                    startUserTip3();
                }
                break;
            case R.id.todayFortuneTip:
                // Dismissing the tip directly advances the tour the same way, but does not open
                // the detail page.
                LuckManager.getInstance().recordUserStep(2);
                //隐藏当前提示
                todayFortuneTip.setVisibility(View.GONE);
                //显示下一个提示
                startUserTip3();
                break;
            case R.id.fortuneTip:
                // Step 3 ends here and the sign-in tip is shown next.
                LuckManager.getInstance().recordUserStep(3);
                fortuneTip.setVisibility(View.GONE);
                startUserTip4();
                break;
            case R.id.luckSign:
                ApiClient.getInstance().relevance("node_click", PrefsUtil.getUserId(), "", "",
                        "page_tab_index_000001", "首页",
                        "node_000005", "签到有奖", new JsonCallback());
                // When the sign tip is visible, the tap also closes step 4 and hands the next step
                // to the host, which must then be a MainActivity or the cast throws.
                if (luckSignTip.getVisibility() == View.VISIBLE) {
                    LuckManager.getInstance().recordUserStep(4);
                    luckSignTip.setVisibility(View.GONE);
                    ((MainActivity) activity).startUserTip5();
                }
                // The tap is then handled as a normal sign press using the current signEnabled
                // value.
                handleSignClick(signEnabled);
                break;
            case R.id.luckSignTip:
                LuckManager.getInstance().recordUserStep(4);
                luckSignTip.setVisibility(View.GONE);
                ((MainActivity) activity).startUserTip5();
                break;
        }
    }

    /**
     * item, value and item.sex must be non-null; a sex of "m" picks the male icon and any other
     * value the female one.
     */
    public void setData(Item3 item, LuckyValue value) {
        resumeItem = item;
        //获取文档标签
        String abbr = "";
        // A chart failure is only logged, so abbr stays empty and the label is cleared rather than
        // left stale.
        try {
            abbr = ChartEngine.getDocLabel(item.toJson(), "abbr_sign3").getString("abbr_sign3");
        } catch (Exception e) {
            KLog.i("AstroTools.getDocLabel出错");
        }
        KLog.d(abbr);

        userAbbr.setText(abbr);
        luckDescription.setText(value.getLuckContent());
        //用户信息
        userName.setText(UserUtils.isSelf(activity, resumeItem.name) ? "自己" : resumeItem.name);
        gender.setImageResource(resumeItem.sex.equals("m") ? R.drawable.icon_male : R.drawable.icon_female);
        //运势环
        circleProgressBar.setProgress(value.getDayAll(), true);
        //进度条
        loveProgress.setProgress(value.getDayLove(), true);
        jobProgress.setProgress(value.getDayWork(), true);
        moneyProgress.setProgress(value.getDayMoney(), true);
        // Switching to the normal layout re-shows fairySpeak even if setFairyData hid it, so the
        // order of setData and setFairyData affects its visibility.
        showLuckView();
    }

    public void setFairyData(FairyModel data) {
        // A null model leaves the previous avatar, VIP badge and sprite untouched.
        if (data == null) {
            return;
        }
        FairyModel.UinfoBean uinfo = data.getUinfo();
        FairyModel.JlarrBean jlarr = data.getJlarr();
        //用户信息
        if (uinfo != null) {
            // is_vip must be a decimal integer string, because parseLong throws otherwise; it is
            // stored under ac_vip_limited, and only the value 1 shows the badge.
            long is_vip = Long.parseLong(uinfo.getIs_vip());
            PrefsUtil.setlvar("ac_vip_limited", is_vip);
            vipIcon.setVisibility(is_vip == 1 ? VISIBLE : GONE);
            // An empty icon keeps whatever userIcon already shows.
            if (!TextUtils.isEmpty(uinfo.getIcon())) {
                ImageLoader.showRoundImageWithStroke(userIcon, uinfo.getIcon());
            }
        }
        // Icon, text and route must all be non-empty; if any one is missing, the sprite, its drop
        // and its speech are hidden and fairyRoute keeps its previous value.
        if (jlarr == null || TextUtils.isEmpty(jlarr.getIcon()) ||
                TextUtils.isEmpty(jlarr.getTxt()) || TextUtils.isEmpty(jlarr.getRoute())) {
            fairySpeak.setVisibility(GONE);
            fairy.setVisibility(GONE);
            fairyDrop.setVisibility(GONE);
            return;
        }
        fairySpeak.setVisibility(VISIBLE);
        fairy.setVisibility(VISIBLE);
        fairyDrop.setVisibility(VISIBLE);
        //头像等
        ImageLoader.showImage(fairy, jlarr.getIcon(), R.drawable.fairy_placeholder, 3, null);
        fairySpeak.setText(jlarr.getTxt());
        fairyRoute = jlarr.getRoute();
    }

    private void shareLuck() {
        // Buttons are hidden and the background swapped before luckRoot is captured, so they stay
        // out of the poster; the capture runs synchronously between hiding and restoring.
        weekFortune.setVisibility(INVISIBLE);
        luckSign.setVisibility(INVISIBLE);
        refresh.setVisibility(INVISIBLE);
        shareIcon.setVisibility(INVISIBLE);
        //处理背景
        luckRoot.setBackgroundResource(R.drawable.bg_main_adr_share);
        //生成海报并分享
        Bitmap rootBitmap = LuckManager.getInstance().mergeBitmap(activity,
                BitmapUtil.getRootBitmap(activity, R.id.luckRoot),
                BitmapFactory.decodeResource(getResources(), R.drawable.home_main_fortune_share_qr));
        if (rootBitmap != null) {
            new ShareBuilder(getActivity())
                    .setShareType(ShareType.IMAGE)
                    .withImage(rootBitmap)
                    .setShareCallback(new ShareCallback() {
                        @Override
                        public void onSuccess(SharePlatform platform) {
                            super.onSuccess(platform);
                            // A successful share reports a star under the key luck.
                            LuckManager.getInstance().addShareStar("luck");
                        }

                        @Override
                        public void onShareUIDismiss() {
                            super.onShareUIDismiss();
                            // Closing the share UI resumes the tour at fortuneTip only when
                            // showTipAfterShare is still true.
                            if (showTipAfterShare) {
                                LuckView.this.startUserTip3();
                            }
                        }
                    })
                    .setInternetCallbackContent("4")
                    .commonShare();
        }
        // The dialog is dismissed on both paths, whether or not a bitmap was produced.
        activity.dismissDialog();
        //恢复
        weekFortune.setVisibility(VISIBLE);
        luckSign.setVisibility(VISIBLE);
        refresh.setVisibility(VISIBLE);
        shareIcon.setVisibility(VISIBLE);
        //处理背景
        luckRoot.setBackgroundResource(R.drawable.bg_main_adr);
    }

    /**
     * Hides the sprite's speech together with the normal layout and shows the empty container
     * instead.
     */
    public void showLuckEmptyView() {
        emptyLuckContainer.setVisibility(VISIBLE);
        normalLuckView.setVisibility(GONE);
        //隐藏精灵语
        fairySpeak.setVisibility(GONE);
    }

    public void showLuckView() {
        //显示精灵建议图标等内容
        normalLuckView.setVisibility(VISIBLE);
        emptyLuckContainer.setVisibility(GONE);
        fairySpeak.setVisibility(VISIBLE);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Item3 getResumeItem() {
        return resumeItem;
    }

    public void setResumeItem(Item3 resumeItem) {
        this.resumeItem = resumeItem;
    }

    public ImageView getFortuneTip() {
        return fortuneTip;
    }

    /**
     * True only when type equals SELF_TYPE exactly; a null type gives false.
     */
    public boolean isSelf() {
        return TextUtils.equals(SELF_TYPE, type);
    }

    /**
     * Each tour tip is made visible and faded in by passing alpha values 0 to 1 and 1000 to
     * AnimUtil.
     */
    public void startUserTip2() {
        if (todayFortuneTip != null) {
            todayFortuneTip.setVisibility(View.VISIBLE);
            AnimUtil.startSimpleAlpha(todayFortuneTip, 1000, new float[]{0.0f, 1.0f});
        }
    }

    public void startUserTip3() {
        if (fortuneTip != null) {
            fortuneTip.setVisibility(View.VISIBLE);
            AnimUtil.startSimpleAlpha(fortuneTip, 1000, new float[]{0.0f, 1.0f});
        }
    }

    public void startUserTip4() {
        if (luckSignTip != null) {
            luckSignTip.setVisibility(View.VISIBLE);
            AnimUtil.startSimpleAlpha(luckSignTip, 1000, new float[]{0.0f, 1.0f});
        }
    }

    /**
     * 打开运势详情
     */
    private void openFortuneDetail() {
        // Opening details also finishes step 3 of the tour if fortuneTip is showing, then moves on
        // to the sign-in tip.
        if (fortuneTip.getVisibility() == View.VISIBLE) {
            LuckManager.getInstance().recordUserStep(3);
            fortuneTip.setVisibility(View.GONE);
            //显示下一个提示
            startUserTip4();
        }
        // The click and the current time under nowTime are recorded even when no activity or item
        // is set.
        PageRouter.recordUserClicks(AstroUtil.CLICK_USER_FORTUNE, null);
        PrefsUtil.setlvar("nowTime", System.currentTimeMillis());
        // Without a host activity nothing opens; without resumeItem the intent is built but never
        // started.
        if (this.activity == null) {
            return;
        }
        Intent intent = new Intent(this.activity, UserFortuneActivity.class);
        if (resumeItem != null) {
            intent.putExtra("item1", resumeItem.toJson());
            intent.putExtra("itemId", resumeItem.id);
            // The item is passed both as JSON and by id, with type fixed at -1.
            intent.putExtra("type", -1);
            ActivityUtil.startActivitySlideInRight(activity, intent);
        }
    }

    private void handleSignClick(boolean canSign) {
        // The loading dialog opens before the request and is dismissed in both callbacks.
        if (canSign) {
            activity.showDialog();
            //签到
            LuckManager.getInstance().userSign(new SignCallback() {
                @Override
                public void onSuccess(LuckSignModel model) {
                    // For state -1, data.nextSign is taken as seconds, so 90 starts a 90000 ms
                    // countdown; state -2 only toasts the server message; any other state shows
                    // the reward screen. data must be non-null except in the -2 case.
                    int state = model.getState();
                    LuckSignModel.DataBean data = model.getData();
                    //处理按钮状态
                    if (state == -1) {
                        startSignCountdown(data.getNextSign() * 1000);
                    } else if (state == -2) {
                        ToastUtil.show(activity, model.getMsg());
                    } else {
                        // Below 10 signs, a countdown of model.second seconds starts, e.g. 30
                        // gives 30000 ms; at exactly 10, no countdown runs and the server text
                        // replaces the label; above 10, neither happens.
                        if (model.getSignnum() < 10) {
                            startSignCountdown(model.getSecond() * 1000);
                        }
                        if (10 == model.getSignnum()) {
                            if (homeSignTv != null) {
                                homeSignTv.setText(model.getSignTxt());
                            }
                        }
                        //直接弹窗
                        int type = data.getType();
                        // The reward screen opens without a transition animation and receives the
                        // image, text, type, banner, link and hourly image fields from the reply.
                        Intent intent = new Intent(activity, UserSignActivity2.class);
                        intent.putExtra("imageUrl", data.getImg());
                        intent.putExtra("text", data.getText());
                        intent.putExtra("type", type);
                        intent.putExtra("titleImage", data.getBan_img());
                        intent.putExtra("url", data.getUrl());
                        intent.putExtra("hourUrl", data.getHour_img());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                    }
                    activity.dismissDialog();
                }

                @Override
                public void onFailed(String msg) {
                    // A failure closes the dialog and shows the message, leaving signEnabled
                    // unchanged.
                    activity.dismissDialog();
                    ToastUtil.show(activity, msg);
                }
            });
        } else {
            //显示列表
            ActivityUtil.startActivitySlideInRight(activity, UserSignRecordActivity.class);
        }
    }


    /**
     * Applies sign status supplied by the caller; second is converted with int arithmetic, so
     * status 1 with 45 starts a 45000 ms countdown, and any unlisted status disables signing and
     * shows the default label.
     */
    public void setSignTime(int second, String txt, int status) {
        switch (status) {
            case 0:
                //可以签到
                signEnabled = true;
                if (homeSignTv != null) {
                    homeSignTv.setText(R.string.qiandaolingqufuli);
                }
                break;
            case 1:
                //正在倒计时
                signEnabled = false;
                startSignCountdown(second * 1000);
                break;
            case -1:
                //禁用
                signEnabled = false;
                if (homeSignTv != null) {
                    homeSignTv.setText(txt);
                }
                break;
            default:
                if (homeSignTv != null) {
                    homeSignTv.setText(R.string.qiandaolingqufuli);
                }
                signEnabled = false;
                break;
        }
    }

    private void addSelfDoc() {
        Intent intent = new Intent(activity, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(activity, intent, 1101);
    }

    private void startSignCountdown(int ms) {
        // The previous timer is cancelled before it is replaced, otherwise two timers would both
        // write the label and the enabled flag.
        if (signCountdown != null) {
            signCountdown.cancel();
        }
        // Ticks every 1000 ms; the raw millisecond text set below stays only until an onTick call
        // replaces it.
        signCountdown = new SignCountdownTimer(ms, 1000);
        signCountdown.start();
        if (homeSignTv != null) {
            signEnabled = false;
            homeSignTv.setText(String.valueOf(ms));
        }
    }

    class SignCountdownTimer extends CountDownTimer {
        SignCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the seconds within the current minute are shown, padded to two digits: 75000 ms
            // left gives s = 75 and second = 15, shown as 15秒后再签到, and 5 would show as 05.
            long s = millisUntilFinished / 1000;
            long second = s - (s / 60) * 60;
            //设置界面
            if (homeSignTv != null) {
                String text = (second < 10 ? "0" + second : second) + "秒后再签到";
                homeSignTv.setText(text);
            }
            // Every tick keeps signing disabled, even if setSignTime enabled it in the meantime.
            signEnabled = false;
        }

        @Override
        public void onFinish() {
            //设置界面
            if (homeSignTv != null) {
                // When the timer finishes, signing is re-enabled and the default label restored.
                signEnabled = true;
                homeSignTv.setText(R.string.qiandaolingqufuli);
            }
        }
    }

}
