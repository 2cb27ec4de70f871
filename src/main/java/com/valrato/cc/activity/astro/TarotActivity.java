/*
 * Runs a tarot draw: the user types a question, picks a single-card or three-card spread, and taps
 * ask. Asking locks the input and fades the ask button out. It then fades a shuffle animation in
 * and takes a card dataUrl from TarotHelper, sending it to ApiClient.saveTarotData. After 8
 * seconds a Handler fades TarotView in to animate the cards. The view's end callback then reveals
 * the follow-up buttons. The dataUrl field is shared by the ask, detail and posting taps, which
 * pass it on. A TarotModel event received while the activity is resumed opens that card's detail.
 * Results from the history and posting screens are relayed back to this activity's caller.
 */
package com.valrato.cc.activity.astro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.Md5Util;

import com.lidroid.xutils.DbUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.community.CommunityPostingActivity;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.model.TarotHistoryModel;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.mvp.responder.ResponderDirectionPostingActivity;
import com.valrato.cc.mvp.responder.ResponderDirectionalActivity;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.TarotView;
import com.valrato.cc5.R;

import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TarotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned only when the second fade of an ask finishes. The delayed reveal then calls stop on
     * it.
     */
    private AnimationDrawable loadingAnimation;
    private DbUtils itemDb;
    private EditText questionEdit;
    private RelativeLayout loadingLayout;
    private RelativeLayout typeLayout;
    private TextView againButton;
    /**
     * Starts as the single-card type from the constructor and is switched by the two spread
     * buttons. It is read only when ask is tapped, to choose which dataUrl to build.
     */
    private String tarotType;
    private TarotView tarotView;

    /**
     * Stays null until the first ask. After that it holds the latest draw, which the detail and
     * ask-layout taps forward.
     */
    private String dataUrl;
    private LinearLayout bottomLayout;
    private LinearLayout againLayout;
    private ImageView loadingImage;
    private LinearLayout detailLayout;
    private LinearLayout askLayout;
    private TextView resetView;
    private TextView historyView;
    private TextView singleButton;
    private TextView threeButton;
    private TextView askView;
    /**
     * Read from the "isRoom" extra with a default of false. When true, the ask layout returns the
     * draw to the caller instead of opening a posting screen.
     */
    private boolean isRoom;
    /**
     * Holds the 8-second reveal task. clearHandler empties it on reset and on destroy.
     */
    private Handler handler;
    private SpannableString hintSpan;
    private AbsoluteSizeSpan hintSizeSpan;
    private ImageView tipImage;

    public TarotActivity() {
        tarotType = TarotHelper.TYPE_SINGLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot);
        initViews();
        bindListeners();
        ServiceFactory.create(MemberService.class).openFunctionPage("塔罗");
    }

    private void initViews() {
        askView = (TextView) findViewById(R.id.tv_tarot_ask);
        tarotView = (TarotView) findViewById(R.id.tv_tarot_show);
        singleButton = (TextView) findViewById(R.id.tv_tarot_single);
        threeButton = (TextView) findViewById(R.id.tv_tarot_three);
        againLayout = (LinearLayout) findViewById(R.id.ll_tarot_again);
        resetView = (TextView) findViewById(R.id.tv_tarot_reset);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_tarot_loading);
        questionEdit = (EditText) findViewById(R.id.et_tarot_text);
        historyView = (TextView) findViewById(R.id.tv_tarot_history);
        askLayout = (LinearLayout) findViewById(R.id.ll_tarot_ask);
        detailLayout = (LinearLayout) findViewById(R.id.ll_tarot_detail);
        titleView = (TextView) findViewById(R.id.tv_app_title);
        loadingImage = (ImageView) findViewById(R.id.iv_tarot_loading);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_tarot_bottom);
        tipImage = (ImageView) findViewById(R.id.iv_tarot_tip);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_tarot_type);
        againButton = (TextView) findViewById(R.id.tv_dice_again);
        //设置标题
        titleView.setText("塔罗");
        //设置下划线
        historyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        historyView.getPaint().setAntiAlias(true);
        resetView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(resetView, View.GONE);
        itemDb = ItemDbHelper.getSelfItemDb();
        TarotHelper.getInstance().initData();
        handler = new Handler();
        // When TarotView finishes its card animation, the again and bottom layouts fade in over
        // 500 ms. The tip image scales in only while the "isTarot" preference is false. Setting it
        // true here means the tip shows on the first finished draw only.
        tarotView.setOnTarotAnimEnd(new TarotView.AnimEndListener() {
            @Override
            public void animEnd() {
                againLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(againLayout, View.VISIBLE);
                AnimUtil.startSimpleAlpha(againLayout, 500, new float[]{0, 1f});
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                AnimUtil.startSimpleAlpha(bottomLayout, 500, new float[]{0, 1f});
                if (!PrefsUtil.getBoolean("isTarot")) {
                    tipImage.setVisibility(View.VISIBLE);
                    AnimUtil.startSimpleScale(tipImage, 300, 0.3f, 1.3f, 1f);
                    PrefsUtil.setBoolean("isTarot", true);
                }
            }
        });
        // The button label depends on the launch: a live-room label when isRoom is set, otherwise
        // the consult label. A "from" value of "directional" overrides both and uses the static
        // author name held by ResponderDirectionalActivity.
        isRoom = getIntent().getBooleanExtra("isRoom", false);
        if (isRoom) {
            againButton.setText("直播提问");
        } else {
            againButton.setText("咨询达人");
        }
        if (TextUtils.equals(getIntent().getStringExtra("from"), "directional")) {
            againButton.setText("向" + ResponderDirectionalActivity.authorName + "提问");
        }
        // The span makes the hint 11 dp in size (AbsoluteSizeSpan with dip true). Wrapping it in a
        // SpannedString keeps the styling when it is set as the hint. Picking a spread later
        // replaces this hint with a longer one.
        hintSpan = new SpannableString("每次限提一个具体问题");
        hintSizeSpan = new AbsoluteSizeSpan(11, true);
        hintSpan.setSpan(hintSizeSpan, 0, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionEdit.setHint(new SpannedString(hintSpan));
        // A non-empty "text" extra pre-fills the question, so the caller can start a draw with its
        // own wording.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("text"))) {
            questionEdit.setText(getIntent().getStringExtra("text"));
        }
    }


    private void bindListeners() {
        askView.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        resetView.setOnClickListener(this);
        historyView.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        askLayout.setOnClickListener(this);
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause, because that is when
     * this activity is registered. The tip is hidden before the card's detail opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel tarotModel) {
        EventBusHelper.whichRecive(getClass().toString());
        Intent intent = new Intent(TarotActivity.this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", tarotModel);
        tipImage.setVisibility(View.GONE);
        ActivityUtil.startActivitySlideScale(TarotActivity.this, intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = null;
        switch (v.getId()) {
            // Forwards the current dataUrl and question. Before any ask, dataUrl is still null.
            case R.id.ll_tarot_detail:
                intent = new Intent(TarotActivity.this, TarotDetailActivity.class);
                intent.putExtra("dataUrl", dataUrl);
                intent.putExtra("title", questionEdit.getText().toString().trim());
                intent.putExtra("from", getIntent().getStringExtra("from"));
                ActivityUtil.startActivitySlideInRight(TarotActivity.this, intent);
                break;
            // Opened with request code 10001. onActivityResult handles the 10002 and 2002 results
            // that can come back from it.
            case R.id.tv_tarot_history:
                intent = new Intent(TarotActivity.this, TarotHistoryActivity.class);
                intent.putExtra("isRoom", isRoom);
                intent.putExtra("from", getIntent().getStringExtra("from"));
                intent.putExtra("masterId", getIntent().getStringExtra("masterId"));
                ActivityUtil.startActivityForResultSlideInRight(TarotActivity.this, intent, 10001);
                break;
            // There are three routes. In a live room, the draw goes back to the caller as result
            // 10003 and this screen finishes. When "from" is "comm", the community posting screen
            // opens with a minScore of 10. Otherwise the directional posting screen opens and
            // masterId is forwarded. Both posting routes use request code 1001.
            case R.id.ll_tarot_ask:
                if (isRoom) {
                    intent = new Intent();
                    intent.putExtra("title", questionEdit.getText().toString().trim());
                    intent.putExtra("dataUrl", dataUrl);
                    setResult(10003, intent);
                    finish();
                } else {
                    if (TextUtils.equals(getIntent().getStringExtra("from"), "comm")) {
                        intent = new Intent(TarotActivity.this, CommunityPostingActivity.class);
                        intent.putExtra("groupId", "tarot");
                        intent.putExtra("dataUrl", dataUrl);
                        intent.putExtra("tarotText", dataUrl);
                        intent.putExtra("title", questionEdit.getText().toString().trim());
                        intent.putExtra("from", "community");
                        intent.putExtra("minScore", 10);
                        ActivityUtil.startActivityForResultSlideInRight(TarotActivity.this, intent, 1001);
                    } else {
                        intent = new Intent(TarotActivity.this, ResponderDirectionPostingActivity.class);
                        intent.putExtra("groupId", "tarot");
                        intent.putExtra("dataUrl", dataUrl);
                        intent.putExtra("tarotText", dataUrl);
                        intent.putExtra("title", questionEdit.getText().toString().trim());
                        intent.putExtra("from", getIntent().getStringExtra("from"));
                        intent.putExtra("masterId", getIntent().getStringExtra("masterId"));
                        ActivityUtil.startActivityForResultSlideInRight(TarotActivity.this, intent, 1001);
                    }
                }
                break;
            case R.id.tv_tarot_ask:
                // A question that is empty after trimming shows a toast and returns before any
                // view or state changes.
                if (TextUtils.isEmpty(questionEdit.getText().toString().trim())) {
                    ToastUtil.show(TarotActivity.this, "请输入你要问的内容");
                    return;
                }
                typeLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(typeLayout, View.GONE);
                questionEdit.setEnabled(false);
                bottomLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
                // The instanceof checks in the fade callbacks look for this drawable. A reset or
                // the reveal swaps in a still frame instead, which stops any chain still pending.
                loadingImage.setImageResource(R.drawable.tarot_play);
                resetView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(resetView, View.VISIBLE);
                // The ask button fades out first. Only when that ends does the loading layout fade
                // in, and then the shuffle drawable starts. Each step runs only if the image still
                // holds the AnimationDrawable, which a reset replaces with a still image.
                AnimUtil.startSimpleAlpha(askView, 500, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!(loadingImage.getDrawable() instanceof AnimationDrawable)) {
                            return;
                        }
                        tarotView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(tarotView, View.GONE);
                        askView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(askView, View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(loadingLayout, View.VISIBLE);
                        AnimUtil.startSimpleAlpha(loadingLayout, 500, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (loadingImage.getDrawable() instanceof AnimationDrawable) {
                                    loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                                    loadingAnimation.start();
                                }
                            }
                        }, new float[]{0, 1f});
                    }
                }, new float[]{1f, 0});
                // Any tarotType other than the three-card type falls through to the single-card
                // dataUrl. The analytics event records which spread was used.
                if (TextUtils.equals(tarotType, TarotHelper.TYPE_THREE)) {
                    Analytics.sendEvent(TarotActivity.this, "塔罗占卜", "类别", "圣三角");
                    dataUrl = TarotHelper.getInstance().getTarotDataUrl(TarotHelper.CARDS);
                } else {
                    Analytics.sendEvent(TarotActivity.this, "塔罗占卜", "类别", "单牌");
                    dataUrl = TarotHelper.getInstance().getTarotSingleDataUrl(TarotHelper.CARDS);
                }
                TarotHistoryModel historyModel = new TarotHistoryModel();
                historyModel.setDataUrl(dataUrl);
                historyModel.setTime(System.currentTimeMillis());
                historyModel.setTitle(questionEdit.getText().toString().trim());
                //云端存储
                Random random = new Random();
                // The id is "ask" followed by an MD5 of the current millis joined to a random int.
                // For example, millis 1000 and random 42 hash the string "100042". Two asks in the
                // same millisecond still differ unless the random values match.
                String cloneId = "ask" + Md5Util.md5(System.currentTimeMillis() + "" + random.nextInt());
                // All three callbacks are empty, so the upload result is ignored and the draw goes
                // on whether or not it succeeds.
                ApiClient.getInstance().saveTarotData(cloneId, "tarot", questionEdit.getText().toString().trim(), dataUrl, new ApiCallback() {

                    @Override
                    public void check(String e) {
                    }

                    @Override
                    public void success(JSONObject child) {
                    }

                    @Override
                    public void fail(String e) {
                    }
                });

                // After 8000 ms the shuffle is stopped and the still frame restored. TarotView
                // then fades in. At the start of that fade the loading layout is swapped for the
                // card view. At its end the cards are animated from dataUrl, which in turn fires
                // the animEnd callback set in initViews.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingAnimation.stop();
                        loadingImage.setImageResource(R.drawable.page_taluozhanbo_buzhou_xipai1);
                        AnimUtil.startSimpleAlpha(tarotView, 500, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                loadingLayout.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(loadingLayout, View.GONE);
                                tarotView.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(tarotView, View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tarotView.setDataUrlWithAnimation(dataUrl);
                            }
                        }, new float[]{0, 1f});
                    }
                }, 8000);
                break;
            // Returns the screen to its pre-ask state, clears the question and shows the spread
            // choice again. A pending delayed reveal is cancelled here.
            case R.id.tv_tarot_reset:
                // Clearing the Handler first keeps a pending reveal from showing cards over the
                // reset screen.
                clearHandler();
                loadingLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(loadingLayout, View.GONE);
                typeLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(typeLayout, View.VISIBLE);
                questionEdit.setEnabled(true);
                tarotView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tarotView, View.GONE);
                askView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(askView, View.VISIBLE);
                AnimUtil.startBaseAlpha(askView);
                // askView and bottomLayout slide up from an offset of the x310 dimension to 0 over
                // 500 ms, while askView also fades back in.
                AnimUtil.startSimpleAnimation(askView, "translationY", 500, new float[]{getResources().getDimension(R.dimen.x310), 0f});
                AnimUtil.startSimpleAnimation(bottomLayout, "translationY", 500, new float[]{getResources().getDimension(R.dimen.x310), 0f});
                againLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(againLayout, View.GONE);
                // Clearing the text lets the next ask pass the empty-question check only after the
                // user types again.
                questionEdit.setText("");
                // Putting the still frame back makes the instanceof guards fail, so a fade still
                // running from the earlier ask does not restart the shuffle.
                loadingImage.setImageResource(R.drawable.page_taluozhanbo_buzhou_xipai1);
                resetView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(resetView, View.GONE);
                tarotView.reset();
                tipImage.setVisibility(View.GONE);
                break;
            case R.id.tv_tarot_single:
                // Each spread button sets the type, swaps the highlighted background and text
                // colour between the two buttons, and rebuilds the 11 dp hint with spread-specific
                // wording.
                tarotType = TarotHelper.TYPE_SINGLE;
                singleButton.setBackgroundResource(R.drawable.live_evaluation_background);
                threeButton.setBackgroundResource(R.drawable.room_buy_diamond);
                singleButton.setTextColor(getResources().getColor(R.color.white));
                threeButton.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                hintSpan = new SpannableString("请描述［想解决的问题 + 你的情况］...\n每次限提一个具体问题，只能占卜近三个月内的问题。");
                hintSizeSpan = new AbsoluteSizeSpan(11, true);
                hintSpan.setSpan(hintSizeSpan, 0, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionEdit.setHint(new SpannedString(hintSpan));
                break;
            case R.id.tv_tarot_three:
                tarotType = TarotHelper.TYPE_THREE;
                singleButton.setBackgroundResource(R.drawable.room_buy_diamond);
                threeButton.setBackgroundResource(R.drawable.live_evaluation_background);
                singleButton.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                threeButton.setTextColor(getResources().getColor(R.color.white));
                hintSpan = new SpannableString("适用于是非选择问题。如：要不要.../ 可不可.../会不会....\n每次限提一个具体问题，只能占卜近三个月内的问题。");
                hintSizeSpan = new AbsoluteSizeSpan(11, true);
                hintSpan.setSpan(hintSizeSpan, 0, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionEdit.setHint(new SpannedString(hintSpan));
                break;
            default:
                break;
        }
    }

    private void clearHandler() {
        //清空所有任务和消息
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Three result pairs are handled. History (10001) returning 10002 relays its title and dataUrl
     * to the caller as 10003 and finishes. A posting screen (1001) returning 1002 finishes with
     * 2016. History returning 2002 also finishes with 2016. Any other pair leaves this screen
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = null;
        if (requestCode == 10001 && resultCode == 10002) {
            intent = new Intent();
            intent.putExtra("title", data.getStringExtra("title"));
            intent.putExtra("dataUrl", data.getStringExtra("dataUrl"));
            setResult(10003, intent);
            finish();
        } else if (requestCode == 1001 && resultCode == 1002) {
            setResult(2016);
            finish();
        }
        if (requestCode == 10001 && resultCode == 2002) {
            setResult(2016);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the delayed reveal keeps it from touching views after destroy. The extra
        // unregister covers any path on which onPause did not run.
        clearHandler();
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
