/*
 * Drives a question-posting screen: the user writes a question, picks a reward and may attach a
 * chart, dice or image reference, then the question is sent when an EventBus string event arrives.
 * A factory method fills the fields, onCreate registers for events and may open a document picker
 * at once, and initView binds views, preselects the three-person tier and lays out the screen for
 * the category. onResume loads the free-question coupon state. Picker results come back through
 * onActivityResult, are re-posted on the EventBus and handled in setDoc, which fills dataUrl.
 * publish reads content, reward, dataUrl and quality, checks them, and calls either the
 * directional or the ordinary posting API.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import astro.engine.ChartEngine;
import astro.engine.ChartConfig;

import com.lidroid.xutils.DbUtils;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.listener.ImageResultListener;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.PostQuestion;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ActionDialog;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Holds the whole screen state in fields: the reward comes from etStartQuantity or tvQuanlityMoney
 * depending on entryType, the attachment from dataUrl with chartUrl as fallback, and the tier from
 * quality.
 */
public class PostingPublishFragment extends BaseFragment implements ImageResultListener {


    /**
     * Sample chart questions; setupPostType puts a random one into the input for the chart and
     * chart2 categories, unless initialContent is non-empty.
     */
    private static String[] sampleQuestions = {
            "感情上，哪种类型的另一半比较适合我？",
            "请帮忙看看，今年的整体运势怎么样？",
            "看一下我最近的财运如何？",
            "想了解一下我最近有桃花运吗？",
            "想看一下，最近工作方面的运势怎么样？"
    };

    private EditText etPostingContent;
    /**
     * For chart categories it replaces the "选择星盘" label when non-empty; for dice and tarot it
     * becomes the question text itself.
     */
    private String presetText;
    /**
     * Drives which picker onCreate opens, the tier prices in selectQuality, the layout in
     * setupPostType and the checks in publish; setDoc can overwrite it with "chart".
     */
    private String category;
    private RelativeLayout topRelative;
    private TextView tvAstro;
    private ImageView ivNext;
    private TextView tvDiceDescription;
    /**
     * 打赏金额盒子
     */
    private RelativeLayout rlRewardStart;
    private TextView tvTextLength;
    private TextView tvPostText;
    private EditText etStartQuantity;
    private RelativeLayout rlPostSensitive;
    private TextView tvPostConfig;
    private TextView tvPostContent;
    private RelativeLayout rlPostingTop;
    private InputMethodManager inputMethodManager;
    private ActionDialog rechargeDialog;
    /**
     * Attachment reference sent with the post; set by the factory, by setDoc, by getImageSuccess,
     * and in publish from chartUrl when still empty.
     */
    private String dataUrl;
    private String diceDescriptionText;
    private String tarotCard;
    private LinearLayout llPostingTopQuality;
    private RelativeLayout rlQualityPerson3;
    private RelativeLayout rlQualityPerson5;
    private RelativeLayout rlQualityPerson10;
    private RelativeLayout rlQualityPerson20;
    private TextView tvQualityPerson3;
    private TextView tvQualityPerson5;
    private TextView tvQualityPerson20;
    private TextView tvQualityPerson10;
    private TextView tvQuanlityMoney;
    /**
     * "directional" routes publish to responderDirection; "community" makes a successful ordinary
     * post set an activity result instead of showing a toast.
     */
    private String postType;
    /**
     * Number of people in the chosen tier (3, 5, 10 or 20), sent as a string with ordinary posts
     * even when entryType is 0.
     */
    private int quality;
    private String sourceId;//高质量提问他人id
    private List<String> questionList;
    private int pendingCount;
    /**
     * Reward in yuan times 100, computed at the start of publish; e.g. a reward text of "10" gives
     * 1000, and "免费" fails to parse and gives 0.
     */
    private int price;
    /**
     * Opened in initView and used on a click of the top row to check that at least one Item3
     * record exists.
     */
    private DbUtils itemDb;
    private LinearLayout layoutBottom;
    private List<PostQuestion> postQuestions;
    private String extraParam;
    /**
     * When true, onCreate opens no picker and setupPostType skips picking the first record
     * automatically.
     */
    private boolean isFollowUp = false;
    /**
     * When non-empty, it overwrites the random sample question or hint text in setupPostType.
     */
    private String initialContent;
    private TextView tvUserAnswerCount, tvUserAnswerCount2, tvUserNowAnswer;
    private MessageDialog confirmDialog;
    /**
     * Both URLs come from the coupon response in loadResponderTimes; lotteryUrl is opened after a
     * successful ordinary post, and askUrl when either count link is tapped.
     */
    private String lotteryUrl;
    private String askUrl;
    /**
     * Tier text view currently highlighted; selectQuality restores its plain style before
     * highlighting the new one.
     */
    private TextView selectedQualityView;
    private TextView tvPostYuan;

    /**
     * Leaves entryType at 0 and sourceId null, so the screen shows the ordinary top row and
     * publish takes the typed reward.
     */
    public static PostingPublishFragment getInstance(String presetText, String category,
                                                     String postType, boolean isFollowUp, String initialContent, String dataUrl, String diceDescriptionText, String tarotCard) {
        PostingPublishFragment postingPublishFragment = new PostingPublishFragment();
        postingPublishFragment.presetText = presetText;
        postingPublishFragment.category = category;
        postingPublishFragment.postType = postType;
        postingPublishFragment.isFollowUp = isFollowUp;
        postingPublishFragment.initialContent = initialContent;
        postingPublishFragment.dataUrl = dataUrl;
        postingPublishFragment.diceDescriptionText = diceDescriptionText;
        postingPublishFragment.tarotCard = tarotCard;
        return postingPublishFragment;
    }

    /**
     * Adds entryType and sourceId; an entryType other than 0 shows the tier row, takes the reward
     * from the tier price and stops onCreate from opening a picker.
     */
    public static PostingPublishFragment getInstance(int entryType, String sourceId, String presetText, String category,
                                                     String postType, boolean isFollowUp, String initialContent, String dataUrl, String diceDescriptionText, String tarotCard) {
        PostingPublishFragment postingPublishFragment = new PostingPublishFragment();
        postingPublishFragment.presetText = presetText;
        postingPublishFragment.category = category;
        postingPublishFragment.postType = postType;
        postingPublishFragment.isFollowUp = isFollowUp;
        postingPublishFragment.initialContent = initialContent;
        postingPublishFragment.dataUrl = dataUrl;
        postingPublishFragment.diceDescriptionText = diceDescriptionText;
        postingPublishFragment.tarotCard = tarotCard;
        postingPublishFragment.entryType = entryType;
        postingPublishFragment.sourceId = sourceId;
        return postingPublishFragment;
    }

    /**
     * initView and publish test only for 0, so any other value behaves like 1.
     */
    int entryType;//0:普通提问 1:高质量提问

    /**
     * Registers for events before any picker is launched, so setDoc can receive the re-posted
     * picker results; the request codes 3001 and 1001 match the branches in onActivityResult.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);

        // A chart question that is not a follow-up and comes through the ordinary path opens the
        // single-record picker at once; chart2 opens the list picker asking for two records.
        if (TextUtils.equals(category, "chart") && !isFollowUp) {
                    if (entryType == 0) {
                        Intent intent = new Intent(activity, DocSwiftListActivity.class);
                        intent.putExtra("from", "ChartActivity");
                        intent.putExtra("nowJump", true);
                        intent.putExtra("isPost", true);
                        startActivityForResult(intent, 3001);
                    }
        } else if (TextUtils.equals(category, "chart2") && !isFollowUp) {
            if (entryType == 0) {
                Intent intent = new Intent(activity, DocListActivity.class);
                intent.putExtra("gid", "chart2");
                intent.putExtra("type", "select_doc2");
                intent.putExtra("count", 2);
                intent.putExtra("isPost", true);
                startActivityForResult(intent, 1001);
            }
        }

    }

    /**
     * Every category uses the same layout; setupPostType hides or resizes its parts.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ask_normal, container, false);
    }


    /**
     * Binds every view first, because selectQuality and setupPostType both touch bound views and
     * read category, which the factory must already have set.
     */
    @Override
    protected void initView(View view) {
        etPostingContent = (EditText) view.findViewById(R.id.et_posting_content);
        topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);
        tvAstro = (TextView) view.findViewById(R.id.tv_astro);
        ivNext = (ImageView) view.findViewById(R.id.iv_next);
        etStartQuantity = (EditText) view.findViewById(R.id.tv_start_quantity);
        // Default typed reward; loadResponderTimes may replace it with "免费" once the coupon state
        // arrives.
        etStartQuantity.setText("10");
        rlRewardStart = (RelativeLayout) view.findViewById(R.id.rl_reward_start);
        tvDiceDescription = (TextView) view.findViewById(R.id.dice_description);
        tvUserAnswerCount = (TextView) view.findViewById(R.id.tv_user_answer_count);
        tvUserAnswerCount2 = (TextView) view.findViewById(R.id.tv_user_answer_count2);
        tvTextLength = (TextView) view.findViewById(R.id.tv_text_length);
        layoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);
        tvPostText = (TextView) view.findViewById(R.id.tv_post_text);
        tvUserNowAnswer = (TextView) view.findViewById(R.id.tv_user_now_answer);
        tvUserAnswerCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvUserAnswerCount.getPaint().setAntiAlias(true);//抗锯齿
        tvUserAnswerCount2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvUserAnswerCount2.getPaint().setAntiAlias(true);//抗锯齿
        tvPostYuan = (TextView) view.findViewById(R.id.tv_post_yuan);


        //提问内容违规
        tvPostContent = (TextView) view.findViewById(R.id.tv_post_content);
        tvPostConfig = (TextView) view.findViewById(R.id.tv_post_config);
        rlPostSensitive = (RelativeLayout) view.findViewById(R.id.rl_post_sensitive);

        //提问前部
        rlPostingTop = (RelativeLayout) view.findViewById(R.id.rl_posting_top);
        llPostingTopQuality = (LinearLayout) view.findViewById(R.id.ll_posting_top_quality);
        rlQualityPerson3 = (RelativeLayout) view.findViewById(R.id.rl_quality_person3);
        rlQualityPerson5 = (RelativeLayout) view.findViewById(R.id.rl_quality_person5);
        rlQualityPerson10 = (RelativeLayout) view.findViewById(R.id.rl_quality_person10);
        rlQualityPerson20 = (RelativeLayout) view.findViewById(R.id.rl_quality_person20);
        tvQualityPerson3 = (TextView) view.findViewById(R.id.tv_quality_person3);
        tvQualityPerson5 = (TextView) view.findViewById(R.id.tv_quality_person5);
        tvQualityPerson10 = (TextView) view.findViewById(R.id.tv_quality_person10);
        tvQualityPerson20 = (TextView) view.findViewById(R.id.tv_quality_person20);
        tvQuanlityMoney = (TextView) view.findViewById(R.id.tv_quanlity_money);
        // Runs after the tier views and tvQuanlityMoney are bound, since selectQuality writes to
        // them; quality therefore starts at 3 for every entry type.
        selectQuality(3);// chart星盘默认60元，其他默认45元
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        itemDb = DbUtils.create(activity, "self_item.db");
        // entryType 0 shows the record-selection row; any other value shows the tier row instead.
        if (entryType == 0) {
            rlPostingTop.setVisibility(View.VISIBLE);
            llPostingTopQuality.setVisibility(View.GONE);
        } else {
            rlPostingTop.setVisibility(View.GONE);
            llPostingTopQuality.setVisibility(View.VISIBLE);
        }
        setupPostType(category);
    }

    /**
     * Reloads the coupon state each time the fragment resumes, with isRefresh false, so no loading
     * dialog appears and the reward field is reset from first_ask when coupons exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadResponderTimes(false);
    }

    /**
     * Restores the plain style on the previous tier, then highlights the new one and writes its
     * price in yuan to tvQuanlityMoney, which publish later parses; e.g. 5 people gives "90" for
     * chart or chart2 and "65" otherwise. Other values set quality but highlight nothing and keep
     * the old price text.
     */
    private void selectQuality(int people) {
        if (selectedQualityView!=null){
            selectedQualityView.setTextColor(Color.parseColor("#98dbe2"));
            selectedQualityView.setBackgroundResource(R.drawable.bg_radius26_stroke_c98dbe2);
        }
        quality = people;
        switch (people) {
            case 3:
                tvQualityPerson3.setBackgroundResource(R.drawable.bg_radius26_c98dbe2);
                tvQualityPerson3.setTextColor(Color.WHITE);
                selectedQualityView = tvQualityPerson3;
                if (TextUtils.equals("chart", category)||TextUtils.equals("chart2", category)) {
                    tvQuanlityMoney.setText("60");
                } else {
                    tvQuanlityMoney.setText("45");
                }

                break;
            case 5:
                tvQualityPerson5.setBackgroundResource(R.drawable.bg_radius26_c98dbe2);
                tvQualityPerson5.setTextColor(Color.WHITE);
                selectedQualityView = tvQualityPerson5;
                if (TextUtils.equals("chart", category)||TextUtils.equals("chart2", category)) {
                    tvQuanlityMoney.setText("90");
                } else {
                    tvQuanlityMoney.setText("65");
                }
                break;
            case 10:
                tvQualityPerson10.setBackgroundResource(R.drawable.bg_radius26_c98dbe2);

                tvQualityPerson10.setTextColor(Color.WHITE);
                selectedQualityView = tvQualityPerson10;
                if (TextUtils.equals("chart", category)||TextUtils.equals("chart2", category)) {
                    tvQuanlityMoney.setText("150");
                } else {
                    tvQuanlityMoney.setText("120");
                }
                break;
            case 20:
                tvQualityPerson20.setBackgroundResource(R.drawable.bg_radius26_c98dbe2);
                tvQualityPerson20.setTextColor(Color.WHITE);
                selectedQualityView = tvQualityPerson20;
                if (TextUtils.equals("chart", category)||TextUtils.equals("chart2", category)) {
                    tvQuanlityMoney.setText("240");
                } else {
                    tvQuanlityMoney.setText("200");
                }
                break;
        }
    }


    /**
     * Asks the server for the free-question coupon count. With isRefresh false it sets the initial
     * reward from first_ask; with isRefresh true it comes from a tap on the coupon link, shows a
     * loading dialog and toggles the reward between "免费" and "10". The dialog is dismissed on
     * success and on failure, even when none was shown.
     */
    private void loadResponderTimes(final boolean isRefresh) {
        if (isRefresh)
            activity.showDialog();
        ApiClient.getInstance().getResponderTimes(category, "", new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("responder", " times:" + data.toString());
                // optInt gives 0 for a missing key, so a response without times takes the
                // no-coupon branch.
                int times = data.optInt("times");
                lotteryUrl = data.optString("lottery_url");
                askUrl = data.optString("ask_url");
                if (times > 0) {
                    tvUserAnswerCount.setVisibility(View.VISIBLE);
                    tvUserAnswerCount2.setVisibility(View.INVISIBLE);
                    tvUserAnswerCount.setText("你有" + times + "次免费提问的机会");

                    // When free_ask is 0 or absent the link becomes an underlined toggle;
                    // otherwise it shows the server's free_msg in grey.
                    if (data.optInt("free_ask") == 0) {
                        tvUserNowAnswer.setText("立即使用提问券");
                        tvUserNowAnswer.setTextColor(Color.parseColor("#ff8b8b"));
                        tvUserNowAnswer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                        tvUserNowAnswer.getPaint().setAntiAlias(true);//抗锯齿
                    } else {
                        String free_msg=data.optString("free_msg");
                        tvUserNowAnswer.setText(free_msg);
                        tvUserNowAnswer.setTextColor(activity.getResources().getColor(R.color.cece_vip_text_8f8f8f));
                        // setFlags replaces all paint flags, so this clears the underline set in
                        // the other branch.
                        tvUserNowAnswer.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG); //非下划线
                        tvUserNowAnswer.getPaint().setAntiAlias(true);//抗锯齿
                    }


                    if (isRefresh) {   //true:手动点击使用提问券
                        if (data.optInt("free_ask") == 0) {
                            // Toggles on the current text: "免费" goes back to "10", anything else
                            // becomes "免费". A reward of "免费" fails Integer.parseInt in publish, so
                            // price becomes 0 and the post is treated as free.
                            if (TextUtils.equals(etStartQuantity.getText().toString(), "免费")) {
                                etStartQuantity.setText("10");
                                tvPostYuan.setVisibility(View.VISIBLE);
                                tvUserNowAnswer.setText("立即使用提问券");

                            } else {
                                etStartQuantity.setText("免费");
                                tvPostYuan.setVisibility(View.GONE);
                                tvUserNowAnswer.setText("取消使用提问券");
                            }

                        }
                        // The server message is shown on every manual refresh that has coupons,
                        // whether or not the toggle ran.
                        if (data.has("message")) {
                            ToastUtil.show(activity, data.optString("message"));
                        }
                    } else {//false:初始状态,打开提问页面

                        // first_ask equal to 1 preselects the free coupon when the page opens;
                        // otherwise the reward is reset to "10".
                        if (data.optInt("first_ask") == 1) {
                            etStartQuantity.setText("免费");
                            tvPostYuan.setVisibility(View.GONE);
                            tvUserNowAnswer.setText("取消使用提问券");
                        } else {
                            etStartQuantity.setText("10");
                            tvPostYuan.setVisibility(View.VISIBLE);
                            tvUserNowAnswer.setText("立即使用提问券");
                        }

                    }


                } else {

                    // Without coupons the reward text is left as it is, and only the link to get
                    // coupons is shown.
                    tvPostYuan.setVisibility(View.VISIBLE);
                    tvUserAnswerCount.setVisibility(View.INVISIBLE);
                    tvUserAnswerCount2.setVisibility(View.VISIBLE);
                    tvUserAnswerCount2.setText("获取免费提问券");
                }
                // Also closes the dialog opened by a manual refresh.
                activity.dismissDialog();
            }

            @Override
            public void fail(String msg) {
                activity.dismissDialog();
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String toJson) {
            }
        });
    }

    /**
     * A chart category shows a random
     * sample question, but a non-empty initialContent replaces it afterwards.
     */
    private void setupPostType(String askCategory) {
        // Chart categories get a random sample question and the hint for the typed reward.
        if ("chart".equals(askCategory)||TextUtils.equals(askCategory, "chart2")) {


            int length = sampleQuestions.length;

            Random random = new Random();
            // nextInt(length) returns an index from 0 to length - 1, so it always falls inside the
            // array.
            String text = sampleQuestions[random.nextInt(length)];
            etPostingContent.setText(text);
            etStartQuantity.setHint("填写不少于9元的整数金额");
        } else if ("dice".equals(askCategory)) {
            etPostingContent.setHint("关于爱情、事业、财运等迷惑都可以向骰子发问");
        } else if ("tarot".equals(askCategory)) {
            etPostingContent.setHint("关于爱情、事业、财运等迷惑都可以向塔罗发问");
        } else {
            etPostingContent.setHint("请输入你要提问的内容");
        }

        if (!TextUtils.isEmpty(initialContent)) {
            etPostingContent.setText(initialContent);
        }
        if (TextUtils.equals(askCategory, "chart2")) {
            tvPostText.setText("问题（配偶、恋人、朋友关系相关的均可）发送成功后，预计15分钟左右即可收到语音回复");
        }
        // A null category skips the layout switch and the cursor placement below.
        if (askCategory != null) {
            switch (askCategory) {
                case "chart2":
                case "chart":
                    ivNext.setVisibility(View.VISIBLE);
                    tvAstro.setText("选择星盘");
                    rlRewardStart.setVisibility(View.VISIBLE);

                    if (presetText != null && !presetText.equals("")) {
                        tvAstro.setText(presetText);
                    }
                    // Only chart, not chart2, picks the first stored record on its own; the
                    // rendered chart goes into chartUrl, which publish uses when dataUrl is still
                    // empty.
                    if (TextUtils.equals(category, "chart") && !isFollowUp) { //自动选中第一个档案
                        DbUtils dbManager = ItemDbHelper.getSelfItemDb();
                        try {
                            Item3 result = dbManager.findFirst(Item3.class);
                            if (result != null) {
                                ChartConfig cfg = new ChartConfig();
                                cfg.handle("cat", "xp");
                                cfg.handle("ct", "0");
                                cfg.handle("id", result.itemId);
                                String cif = ChartEngine.getDefaultConf(cfg.chartType);
                                String rst = ChartEngine.getChart(result.toJson(PrefsUtil.getUserId()), null, cif, cfg.toString());
                                String qs = "chart://" + cfg.toString() + "==>>" + rst;
                                chartUrl = qs;
                                Log.d("dataUrl", "data: " + chartUrl);
                                tvAstro.setText(result.name);
                            }

                        } catch (com.lidroid.xutils.exception.DbException e) {
                            // On a database error chartUrl stays unset, so publish blocks a chart
                            // post unless dataUrl was set another way.
                            e.printStackTrace();
                        }


                    }


                    break;
                // Dice and tarot both use presetText as the question, hide the top row and update
                // the length counter directly with the new text length.
                case "dice":
                    rlRewardStart.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.INVISIBLE);
                    tvDiceDescription.setVisibility(View.VISIBLE);
                    tvDiceDescription.setText(diceDescriptionText);
                    etPostingContent.setText(presetText);
                    tvTextLength.setText(etPostingContent.getText().toString().length() + "/200");
                    etPostingContent.setClickable(false);
                    topRelative.setVisibility(View.GONE);
                    break;
                case "tarot":
                    rlRewardStart.setVisibility(View.VISIBLE);

                    ivNext.setVisibility(View.INVISIBLE);
                    tvDiceDescription.setVisibility(View.VISIBLE);
                    TarotHelper tarotHelper = TarotHelper.getInstance();
                    // The tarot description is taken from TarotHelper for the card named in
                    // tarotCard, while dice shows diceDescriptionText as given.
                    String string = tarotHelper.getTarotPostText(tarotCard);
                    tvDiceDescription.setText(string);
                    etPostingContent.setText(presetText);
                    tvTextLength.setText(etPostingContent.getText().toString().length() + "/200");
                    etPostingContent.setClickable(false);
                    topRelative.setVisibility(View.GONE);
                    break;
                // Knowledge and unknown categories hide the top row and bottom bar and grow the
                // input to the y209 dimension; ceceapp hides both without resizing.
                case "knowledge":
                    topRelative.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) etPostingContent.getLayoutParams();
                    layoutParams.height = (int) getResources().getDimension(R.dimen.y209);
                    etPostingContent.setLayoutParams(layoutParams);
                    break;
                case "ceceapp":
                    topRelative.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.GONE);
                    break;


                default:
                    topRelative.setVisibility(View.GONE);

                    layoutBottom.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) etPostingContent.getLayoutParams();
                    layoutParams2.height = (int) getResources().getDimension(R.dimen.y209);
                    etPostingContent.setLayoutParams(layoutParams2);
                    break;

            }

            // Puts the cursor after any sample, initial or preset text so typing continues at the
            // end.
            if (etPostingContent.getText().toString().length() > 0) {
                etPostingContent.setSelection(etPostingContent.getText().toString().length());
            }
        }

    }

    @Override
    protected void initListener() {
        // The fragment itself handles these clicks in onClick, keyed by view id.
        topRelative.setOnClickListener(this);
        etPostingContent.setOnClickListener(this);
        tvUserAnswerCount.setOnClickListener(this);
        tvUserAnswerCount2.setOnClickListener(this);
        tvUserNowAnswer.setOnClickListener(this);
        tvPostConfig.setOnClickListener(this);
        rlQualityPerson3.setOnClickListener(this);
        rlQualityPerson5.setOnClickListener(this);
        rlQualityPerson10.setOnClickListener(this);
        rlQualityPerson20.setOnClickListener(this);

        etPostingContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hasFocusedInput = false;
                }
            }
        });

        etPostingContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                if (!TextUtils.isEmpty(etPostingContent.getText().toString())) {
                    tvTextLength.setText(etPostingContent.getText().toString().length() + "/200");
                } else {
                    tvTextLength.setText("0/200");
                }
            }
        });
        etStartQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the reward brings back the yuan label that the "免费" state hides.
                if (TextUtils.isEmpty(s)) {
                    tvPostYuan.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private boolean hasFocusedInput = false;

    @Override
    public void onClick(View v) {
        // Each case is keyed by view id; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.et_posting_content:  //点击输入框回复输入状态
                hasFocusedInput = false;
                break;
            case R.id.top_relative: //提问时选择档案
                // Choosing a record needs at least one Item3 in itemDb; with none, dialog 3 offers
                // to add one.
                try {
                    Item3 item3 = itemDb.findFirst(Item3.class);
                    if (item3 == null) {
                        showMyDialog(3);
                        return;
                    }
                    // These launches reuse request codes 1001 and 3001, so their results reach
                    // setDoc the same way as the pickers opened in onCreate, though without the
                    // isPost extra.
                    if ("chart2".equals(category)) {
                        Intent intent = new Intent(activity, DocListActivity.class);
                        intent.putExtra("type", "select_doc2");
                        intent.putExtra("gid", "chart2");
                        intent.putExtra("count", 2);
                        startActivityForResult(intent, 1001);
                    } else if ("chart".equals(category)) {
                        Intent intent = new Intent(activity, DocSwiftListActivity.class);
                        intent.putExtra("from", "ChartActivity");
                        intent.putExtra("nowJump", true);
                        startActivityForResult(intent, 3001);
                    }
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                }


                break;
            case R.id.tv_post_config://提问敏感词
                // Dismisses the sensitive-content banner that publish shows on status 4.
                rlPostSensitive.setVisibility(View.GONE);
                break;
            case R.id.tv_user_answer_count://提问列表
            case R.id.tv_user_answer_count2://提问列表
                // Both count links open the server's ask URL, and do nothing until
                // loadResponderTimes has supplied one.
                if (!TextUtils.isEmpty(askUrl)) {
                    PageRouter.goUrl(activity, askUrl);
                }
                break;
            case R.id.tv_user_now_answer://提问券
                // A refresh with isRefresh true is what toggles the free coupon on and off.
                loadResponderTimes(true);
                break;

            case R.id.rl_quality_person3:
                selectQuality(3);
                break;
            case R.id.rl_quality_person5:
                selectQuality(5);
                break;
            case R.id.rl_quality_person10:
                selectQuality(10);
                break;
            case R.id.rl_quality_person20:
                selectQuality(20);
                break;

        }
    }

    /**
     * Receives every String event on the main thread but acts only on PUBLISH_POSTING. It computes
     * price, checks the content and attachment, shows a progress dialog, then sends one of two API
     * calls whose callbacks close that dialog. Null checks on the views let it run before initView
     * without crashing on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publish(String text) {
        if (TextUtils.equals(text, EventBusHelper.PUBLISH_POSTING)) {
            String content = "";
            if (etPostingContent!=null&&etPostingContent.getText()!=null){
                content=etPostingContent.getText().toString().trim();
            }
            String reward = "";
            // Ordinary questions post the typed reward; the tier path posts the tier price text.
            if (entryType == 0&&etStartQuantity!=null) {//普通提问
                reward = etStartQuantity.getText().toString();
            } else if (tvQuanlityMoney!=null){
                reward = tvQuanlityMoney.getText().toString();
            }
            try {
                // Converts yuan to the unit sent to the server: "45" becomes 4500. Any text that
                // is not a whole number, including "" and "免费", leaves price at 0.
                price = Integer.parseInt(reward);
                price = price * 100;
            } catch (Exception e) {
                price = 0;
            }
            // An empty or whitespace-only question is rejected before the progress dialog is
            // shown.
            if (TextUtils.isEmpty(content)) {
                    if (activity != null) {
                        ToastUtil.show(activity, "还没有描述你的问题哦~");
                }
                return;
            }
            // category must be non-null here, since equals is called on it.
            if (category.equals("chart") || TextUtils.equals(category, "chart2")) {
                Log.d("dataUrl", "data2: " + chartUrl);
                // A chart post needs either a picked record in dataUrl or the automatic one in
                // chartUrl.
                if (StringUtil.isBlank(dataUrl) && TextUtils.isEmpty(chartUrl)) {
                    ToastUtil.show(activity, "还没有选择星盘哦~");
                    return;
                }
            } else if (category.equals("dice")) {
                if (StringUtil.isBlank(dataUrl)) {
                    ToastUtil.show(activity, "还没投掷骰子哦~");
                    return;
                }
            }
            activity.showDialogWithText("帖子发布中,请稍后");
            // Dice references get a "dice:" prefix unless they already start with "dice"; e.g.
            // "abc" becomes "dice:abc".
            if ("dice".equals(category) && !StringUtil.isBlank(category)) {
                if (!dataUrl.startsWith("dice")) {
                    dataUrl = "dice:" + dataUrl;
                }
            }
            Log.i("Ink", "之后的dataUrl:" + dataUrl);
            Log.i("php", "发布帖子的小组Id" + (category));
            UserEventTracker.getInstance(activity).setUserEvent("click_send_" + category);

            // Falls back to the chart chosen automatically in setupPostType.
            if (TextUtils.isEmpty(dataUrl)) {
                dataUrl = chartUrl;
            }
            Log.d("dataUrl", "data4: " + dataUrl);

            if (TextUtils.equals(postType, "directional")) {//定向提问
                // Directional questions send the typed price and read the
                // target author from static fields of ResponderDirectionalActivity.
                ApiClient.getInstance().responderDirection(category, price + "", content, dataUrl, extraParam, ResponderDirectionalActivity.authorId,price,new ApiCallback() {
                    // Status 1 counts as success, 4 shows the server's sensitive-content message,
                    // and any other status opens the recharge dialog.
                    @Override
                    public void success(JSONObject data) {
                        Log.d("responder", "posting: " + data.toString());
                        if (data.optInt("status") == 1) { //提问成功
                            ToastUtil.show(activity, "向" + ResponderDirectionalActivity.authorName + "提问成功");
                            finishPosting();
                        } else if (data.optInt("status") == 4) {
                            rlPostSensitive.setVisibility(View.VISIBLE);
                            tvPostContent.setText(data.optString("message"));
                        } else {
                            showMyDialog(1);
                        }
                        activity.dismissDialog();
                    }

                    @Override
                    public void fail(String msg) {
                        activity.dismissDialog();
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void check(String msg) {
                        // The check callback hands its message to the login or bind-phone flow.
                        activity.dismissDialog();
                        PageRouter.startActivityToLoginOrBindPhone(activity, msg);
                    }
                });
            } else {//普通提问
                // Ordinary posts also send sourceId (null on the ordinary path) and the tier count
                // as a string.
                ApiClient.getInstance().sendResponderPosting(category, price + "", content, dataUrl, extraParam, sourceId, String.valueOf(quality), new ApiCallback() {

                    @Override
                    public void success(JSONObject data) {
                        Log.d("responder", "posting: " + data.toString());
                        if (data.optInt("status") == 1) { //提问成功
                            EventBusHelper.eventBusPost(EventBusHelper.POSTING_SUCCESS);
                            // A zero price, e.g. from the "免费" reward, also fires
                            // FREE_POSTING_SUCCESS.
                            if (PostingPublishFragment.this.price == 0) {
                                EventBusHelper.eventBusPost(EventBusHelper.FREE_POSTING_SUCCESS);
                            }
                            EventTracker.getInstance().addUserEvent("click_question" + category);
                            // From the community entry, the result code 1002 with the gid is
                            // handed back to the activity instead of showing a toast.
                            if ("community".equals(postType)) {
                                Analytics.sendEvent(activity, "首页直接提问", "类别", category);
                                Intent resultData = new Intent();
                                resultData.putExtra("gid", category);
                                activity.setResult(1002, resultData);
                            } else {
                                ToastUtil.show(activity, "发帖成功", Toast.LENGTH_SHORT);
                            }
                            // The lottery page is opened only when the coupon response supplied a
                            // URL.
                            if (!TextUtils.isEmpty(lotteryUrl)) {
                                PageRouter.go(activity, lotteryUrl, "");
                                ToastUtil.show(activity, "发帖成功,您可参与抽奖", Toast.LENGTH_SHORT);
                            }
                            finishPosting();
                        } else if (data.optInt("status") == 4) {
                            rlPostSensitive.setVisibility(View.VISIBLE);
                            tvPostContent.setText(data.optString("message"));
                        } else {
                            showMyDialog(1);
                        }
                        activity.dismissDialog();
                    }

                    @Override
                    public void fail(String msg) {
                        activity.dismissDialog();
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void check(String msg) {
                        activity.dismissDialog();
                        PageRouter.startActivityToLoginOrBindPhone(activity, msg);
                    }
                });
            }
        }
    }

    /**
     * Handles picker results re-posted by onActivityResult, identified by the "from" extra. Type 1
     * comes from the list picker and carries dataUrl and title directly. Type 2 comes from the
     * single-record picker and carries only an itemId, from which the chart is rendered here into
     * dataUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDoc(Intent data) {
        if (data != null && TextUtils.equals(data.getStringExtra("from"), "postingPublishFragment")) {

            if (data != null) {
                if (data.getIntExtra("type", 0) == 1) {
                    dataUrl = data.getStringExtra("dataUrl");
                    String title = data.getStringExtra("title");
                    // The title replaces the label only for chart2; other categories just take the
                    // new dataUrl.
                    if (category.equals("chart2")) {
                        ivNext.setVisibility(View.VISIBLE);
                        tvAstro.setText("选择星盘");
                        rlRewardStart.setVisibility(View.VISIBLE);
                        if (title != null && !title.equals("")) {
                            tvAstro.setText(title);
                        }
                    }
                } else if (data != null && data.getIntExtra("type", 0) == 2) {
                    // A single record always turns the question into a chart question, whatever
                    // category was before.
                    category = "chart";
                    String itemId = data.getStringExtra("itemId");

                    Item3 result = ItemDbHelper.getItemFromDbUtils(itemId);


                    // If no record matches itemId, dataUrl keeps its earlier value, though the
                    // arrow and reward row are still shown.
                    if (result != null) {
                        ChartConfig cfg = new ChartConfig();
                        cfg.handle("cat", "xp");
                        cfg.handle("ct", "0");
                        cfg.handle("id", itemId);
                        String cif = ChartEngine.getDefaultConf(cfg.chartType);
                        String rst = ChartEngine.getChart(result.toJson(PrefsUtil.getUserId()), null, cif, cfg.toString());
                        String qs = "chart://" + cfg.toString() + "==>>" + rst;
                        dataUrl = qs;

                        tvAstro.setText(result.name);
                    }
                    ivNext.setVisibility(View.VISIBLE);
                    rlRewardStart.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Set only by the automatic pick in setupPostType; publish copies it into dataUrl when that is
     * empty.
     */
    private String chartUrl;

    /**
     * Tags the result Intent with "from" and a type, then re-posts it for setDoc: 1001/1002
     * becomes type 1 and 3001/3002 becomes type 2. data must be non-null for these code pairs,
     * since extras are added to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == 1002) {
            data.putExtra("from", "postingPublishFragment");
            data.putExtra("type", 1);
            EventBusHelper.eventBusPost(data);

        } else if (requestCode == 3001 && resultCode == 3002) {//返回选中的文档
            data.putExtra("from", "postingPublishFragment");
            data.putExtra("type", 2);
            EventBusHelper.eventBusPost(data);
        } else if (requestCode == 1101 && resultCode == 3001) {
            // Request code 1101 matches openAddDoc; a non-empty itemId shows the success dialog
            // for the new record.
            String docId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(docId)) {
                Item3 result = ItemDbHelper.getItemFromDbUtils(docId);
                DialogHelper.showAddDocSuccessDialog(activity, result);
            }
        }
    }


    @Override
    public void upLoadResult(Bitmap temp, String qcloudImageUrl, boolean isSuccess) {

    }

    @Override
    public void getImageSuccess(Bitmap b, String url) {
        // A null URL leaves dataUrl unchanged; otherwise it is replaced by the community image
        // URL.
        if (url != null) {
            dataUrl = UrlBuilder.getCommunityImage(url);
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no EventBus event reaches a destroyed fragment.
        dataUrl = null;
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    //弹窗
    public void showMyDialog(int style) {
        // Style 1 is the recharge prompt, 2 the discard-edit confirm and 3 the add-record confirm;
        // any other value shows nothing.
        if (activity==null){
            return;
        }
        switch (style) {
            case 1://充值弹窗
                // A new dialog each call, kept in a field so its button listeners can dismiss it.
                rechargeDialog = new ActionDialog(activity);
                rechargeDialog.setPositiveButton("充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rechargeDialog.dismiss();
                        EventTracker.getInstance().addUserEvent("click_me_purseRecharge");
                        ActivityUtil.startActivitySlideInRight(activity, UserRechargeActivity.class);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rechargeDialog.dismiss();
                    }
                });
                rechargeDialog.setMiddleButton(null, false, null);
                rechargeDialog.show();
                break;


            case 2://放弃编辑确认弹窗
                // The positive button carries the cancel label and only dismisses; the negative
                // button carries the confirm label and closes the posting page.
                confirmDialog = new MessageDialog(activity).setTitle("放弃编辑吗?").setMessage(null)
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                finishPosting();
                            }
                        });
                confirmDialog.show();
                break;
            case 3://添加档案确认弹窗
                // Confirming closes the dialog and opens the add-record screen through openAddDoc.
                confirmDialog = new MessageDialog(activity).setTitle("添加档案后全部测试任意玩?").setMessage(null)
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                openAddDoc();
                            }
                        });
                confirmDialog.show();
                break;
        }
    }

    private void openAddDoc() {
        // The selfMode extra and request code 1101 pair with the 1101 branch in onActivityResult,
        // which shows the added record.
        Intent intent = new Intent(activity, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(activity, intent, 1101);
    }


    //结束提问页面
    private void finishPosting() {
        ((ResponderPostingActivity2) activity).superfinish();
    }
}
