/*
 * Shows a paged list of questions open for answering, with a header for the user's remaining
 * answer count, pending reward sum and up to three score badges. loadResponderList checks
 * connectivity and requests one page. On success it records the page number, clears responderList
 * for page 1, and calls bindResponderData, which fills the header and appends the page's items to
 * responderList before handing that list to the adapter. onClick dispatches every registered view
 * by id. The grab button asks the server for an assignment and routes on the returned status code,
 * and the score badges open an overlay that reads the scores list built by the last bind.
 */
package com.valrato.cc.mvp.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.activity.account.BindMbOrUnActivity;
import com.valrato.cc.activity.account.UserCertificationActivity;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.community.MyTopActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.model.ResponderListModle;
import com.valrato.cc.model.ResponderScore;
import com.valrato.cc.mvp.responder.ResponderAdapter;
import com.valrato.cc.mvp.responder.ResponderAskTypeActivity;
import com.valrato.cc.mvp.responder.ResponderDetailAnswerActivity;
import com.valrato.cc.mvp.responder.ResponderUserAskActivity3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc.wenwen.activity.AstroChartActivity;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the click listener for the title bar, header, score and action
 * views. The fields number, sum, scores, responderList and pageNumber are written by the load and
 * bind path and read later by the click handlers.
 */
public class ResponderByTimeFragment extends BaseFragment {

    /**
     * Inflated in initView with attachToRoot false and kept GONE until the first successful page
     * load.
     */
    protected View headerView;
    protected TextView headerTimesText;
    protected ResponderAdapter adapter;
    /**
     * The backing list handed to the adapter; item clicks index it directly by list position.
     */
    protected List<ResponderListModle> responderList;
    private TextView timesText, headerResponderText, responderText;
    /**
     * Raw answer count from the last response; it is kept even when the header text shows 0 for a
     * logged-out user, and it is forwarded to the detail screen.
     */
    private String number;
    private String sum;
    private LinearLayout responderHeaderLayout;
    protected SwipeRefreshWithLoadMoreLayout refreshLayout;
    private RelativeLayout noNetLayout;
    /**
     * Guards the fade-in layout animation so it is installed on the list only once, on the first
     * successful load.
     */
    private boolean animationPlayed = false;
    /**
     * Last page loaded. Pull-to-refresh resets it to 1 and load-more requests the next page; the
     * counter advances only when that page arrives, so a failed load-more can be retried.
     */
    private int pageNumber = 1;
    private LinearLayout noNetLinearLayout;
    private TextView scoreText1;
    private TextView scoreText2;
    private TextView scoreText3;
    private TextView headerScoreText1;
    private TextView headerScoreText2;
    private TextView headerScoreText3;
    private LinearLayout headerScoreLayout;
    private LinearLayout scoreLayout;
    private RelativeLayout scoreRelativeLayout;
    private TextView scoreTitleText, scoreHaveText, scoreEmptyText, scoreLinkText;
    /**
     * Built fresh on each bind that carries a "scores" object, in the fixed order dice, tarot,
     * chart, chart2, knowledge, with empty values skipped.
     */
    private List<ResponderScore> scores;
    private ImageView askImageView;
    private TextView diceText, tarotText;
    private TextView grabText;
    /**
     * Created lazily on first use and reused for later taps.
     */
    private MessageDialog grabDialog;
    protected ListView listView;

    /**
     * Clears the base class's lazyLoad flag before returning the new instance.
     */
    public static ResponderByTimeFragment getInstance(){
        ResponderByTimeFragment fragment = new ResponderByTimeFragment();
        fragment.lazyLoad = false;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_responder_time, container, false);
    }

    @Override
    protected void initView(View rootView) {
        // Lookups mix the root view and the header view: the tv_score_N badges and
        // tv_responder_times live in the header, while the tv_header_score_N badges and tv_times
        // live in the root layout.
        refreshLayout = rootView.findViewById(R.id.ptrf_layout);
        listView = rootView.findViewById(R.id.lv_responder);
        grabText = rootView.findViewById(R.id.tv_qiangda);
        noNetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_responder_no_net);
        noNetLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_responder_no_net);
        // Passing listView as parent gives the header correct layout params without attaching it,
        // because attachToRoot is false.
        headerView = LayoutInflater.from(activity).inflate(
                R.layout.header_responder_times, listView, false);
        headerView.setVisibility(View.GONE);
        headerTimesText = (TextView) headerView.findViewById(R.id.tv_responder_times);
        timesText = (TextView) rootView.findViewById(R.id.tv_times);
        headerResponderText = (TextView) headerView.findViewById(R.id.tv_header_responder);
        scoreText1 = (TextView) headerView.findViewById(R.id.tv_score_1);
        scoreText2 = (TextView) headerView.findViewById(R.id.tv_score_2);
        scoreText3 = (TextView) headerView.findViewById(R.id.tv_score_3);
        scoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_score);
        headerScoreText1 = (TextView) rootView.findViewById(R.id.tv_header_score_1);
        headerScoreText2 = (TextView) rootView.findViewById(R.id.tv_header_score_2);
        headerScoreText3 = (TextView) rootView.findViewById(R.id.tv_header_score_3);
        headerScoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_header_score);

        responderText = (TextView) rootView.findViewById(R.id.tv_responder);
        responderHeaderLayout = (LinearLayout) rootView.findViewById(R.id.ll_responder_header);
        scoreRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_responder_score);
        scoreTitleText = (TextView) rootView.findViewById(R.id.tv_score_title);
        scoreHaveText = (TextView) rootView.findViewById(R.id.tv_score_have);
        scoreEmptyText = (TextView) rootView.findViewById(R.id.tv_score_empty);
        scoreLinkText = (TextView) rootView.findViewById(R.id.tv_score_link);
        askImageView = (ImageView) rootView.findViewById(R.id.iv_responder_ask);
        diceText = (TextView) rootView.findViewById(R.id.tv_touzi);
        tarotText = (TextView) rootView.findViewById(R.id.tv_taluo);

        ImageView leftImageView = (ImageView) rootView.findViewById(R.id.iv_app_left);
        leftImageView.setOnClickListener(this);
        ImageView rightImageView = (ImageView) rootView.findViewById(R.id.iv_app_right);
        rightImageView.setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_app_title);
        titleView.setText(R.string.ask_list);

        // The adapter and responderList must exist before the first load, because the success
        // callback clears and appends to responderList and then passes it to the adapter.
        adapter = new ResponderAdapter(activity);
        listView.setAdapter(adapter);
        responderList = new ArrayList<>();
        // Starts the first request for page 1 as soon as the views are ready.
        loadResponderList(1);
        Analytics.sendEventEmptyBody(activity, "进入抢答页面");
    }

    @Override
    protected void initListener() {
        noNetLinearLayout.setOnClickListener(this);
        headerTimesText.setOnClickListener(this);
        timesText.setOnClickListener(this);
        headerResponderText.setOnClickListener(this);
        responderText.setOnClickListener(this);
        responderHeaderLayout.setOnClickListener(this);
        scoreText1.setOnClickListener(this);
        scoreText2.setOnClickListener(this);
        scoreText3.setOnClickListener(this);
        headerScoreText1.setOnClickListener(this);
        headerScoreText2.setOnClickListener(this);
        headerScoreText3.setOnClickListener(this);
        scoreRelativeLayout.setOnClickListener(this);
        scoreLinkText.setOnClickListener(this);
        scoreHaveText.setOnClickListener(this);
        askImageView.setOnClickListener(this);
        diceText.setOnClickListener(this);
        tarotText.setOnClickListener(this);
        grabText.setOnClickListener(this);
        // The clicked position is used directly as an index into responderList, so the adapter
        // must show that same list in the same order. Each field of the chosen item is copied into
        // the detail screen's intent.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(activity, ResponderDetailActivity.class);
            intent.putExtra("dataUrl", responderList.get(position).getDataUrl());
            intent.putExtra("gid", responderList.get(position).getGid());
            intent.putExtra("tid", responderList.get(position).getId());
            intent.putExtra("authorId", responderList.get(position).getAuthorId());
            intent.putExtra("maxScore", responderList.get(position).getMaxScore());
            intent.putExtra("score", responderList.get(position).getScore());
            intent.putExtra("text", responderList.get(position).getText());
            intent.putExtra("serverTime", responderList.get(position).getServerTime());
            // Sends the raw server count stored by bindResponderData, not the displayed value.
            intent.putExtra("number", number);
            ActivityUtil.startActivitySlideInRight(activity, intent);
        });
        // Pull-to-refresh reloads from page 1, and load-more asks for the page after the last one
        // that arrived.
        refreshLayout.setOnRefreshListener(() -> refreshList());
        refreshLayout.setOnLoadmoreListener(this::loadMoreList);
    }

    /**
     * Page 1 is requested explicitly; pageNumber becomes 1 only once that page arrives.
     */
    private void refreshList() {
        loadResponderList(1);
    }

    private void loadMoreList() {
        // Example: after pages 1 and 2 have loaded, pageNumber is 2 and this requests page 3. If
        // that request fails, pageNumber stays 2, so the next load-more asks for page 3 again.
        loadResponderList(pageNumber + 1);
    }

    private void startTarotOrDiceChart(String type) {
        // Opens the chart screen with position 0 and an empty question, so only the ask type
        // varies between dice and tarot.
        startAstroChart(0, type, "");
    }

    /**
     * The int position goes into the "type" extra and the string type into "askType"; callers must
     * not swap the two.
     */
    private void startAstroChart(int position, String type, String content) {
        Intent intent = new Intent(activity, AstroChartActivity.class);
        intent.putExtra("type", position);
        intent.putExtra("askType", type);
        intent.putExtra("question", content);
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; pairs of cases cover the same action reached from both the
        // header copy and the root copy of a view.
        switch (v.getId()) {
            case R.id.iv_app_left:
                getActivity().finish();
                break;
            case R.id.iv_app_right:
                //点击右上角
                Intent intent = new Intent(activity, MyTopActivity.class);
                intent.putExtra("type", "responderThread");
                ActivityUtil.startActivitySlideInRight(activity, intent);
                break;
            case R.id.ll_responder_no_net:
                //刷新数据
                loadResponderList(1);
                break;
            case R.id.tv_responder_times:
            case R.id.tv_times:
                //点击可抢答次数
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(activity, UserLoginForWxActivity.class);
                    return;
                }
                PageRouter.go(activity, UrlBuilder.URL_RESPONDER_TIMES, "");
                break;
            case R.id.tv_header_responder:
            case R.id.tv_responder:
                //点击立即抢答按钮
                EventTracker.getInstance().addUserEvent("click_question_answer");
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(activity, UserLoginForWxActivity.class);
                    return;
                }
                // Both grab buttons are disabled and relabelled while the request is in flight,
                // which blocks a second request from a double tap.
                responderText.setClickable(false);
                responderText.setText("正在分配...");
                headerResponderText.setClickable(false);
                headerResponderText.setText("正在分配...");
                ApiClient.getInstance().getResponderThread(new ApiCallback() {
                    @Override
                    public void check(String url) {
                    }

                    @Override
                    public void success(JSONObject body) {
                        LogUtil.d("getResponderThread", "success ----- " + body.toString());
                        // On success the buttons are enabled again at once, but their labels are
                        // restored only after a one-second delay.
                        responderText.setClickable(true);
                        headerResponderText.setClickable(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                responderText.setText("立即抢答");
                                headerResponderText.setText("立即抢答");
                            }
                        }, 1000);
                        // The server status selects the route. 1 opens the answer screen for the
                        // assigned thread, 2 opens the ask-type screen, 3 handles mobile binding,
                        // 4 opens certification, and 5 shows a message and opens a server-given
                        // URL. Any other status only resets the buttons.
                        int status = body.optInt("status");
                        if (status == 1) {
                            Intent intent = new Intent(activity, ResponderDetailAnswerActivity.class);
                            JSONObject thread = null;
                            try {
                                // getJSONObject throws if "thread" is missing; the exception is
                                // printed and no screen is opened. Missing inner fields fall back
                                // to optString or optInt defaults.
                                thread = body.getJSONObject("thread");
                                intent.putExtra("dataUrl", thread.optString("dataUrl"));
                                intent.putExtra("gid", thread.optString("gid"));
                                intent.putExtra("tid", thread.optString("id"));
                                intent.putExtra("authorId", thread.optString("authorId"));
                                intent.putExtra("maxScore", thread.optInt("maxScore"));
                                intent.putExtra("score", thread.optInt("score"));
                                intent.putExtra("text", thread.optString("text"));
                                intent.putExtra("serverTime", thread.optLong("serverTime"));
                                intent.putExtra("req", thread.optString("req"));
                                // These extras come from the top-level body rather than from the
                                // thread object.
                                intent.putExtra("tips", body.optString("tips"));
                                intent.putExtra("queue", body.optString("queue"));
                                intent.putExtra("from", body.optString("from"));
                                intent.putExtra("giveUp", body.optInt("give_up"));
                                intent.putExtra("userLevel", body.optInt("user_level"));
                                intent.putExtra("userscore", body.optInt("user_score"));
                                intent.putExtra("timestamp", body.optLong("timestamp"));
                                ActivityUtil.startActivitySlideInRight(activity, intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (status == 2) {
                            Intent intent = new Intent(activity, ResponderAskTypeActivity.class);
                            // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition for this
                            // screen only.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                        } else if (status == 3) {
                            // If the activity reports that a mobile number is already bound, the
                            // server message is shown and the identification page opens directly.
                            // Otherwise the bind state is fetched from the server before deciding
                            // where to go.
                            if (activity.isOnlyBindMobile()) {
                                ToastUtil.show(activity,body.optString("msg"));
                                PageRouter.go(activity, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                                EventTracker.getInstance().addUserEvent("click_me_identification");
                            }else{
                                ToastUtil.show(activity,"绑定手机号后才能回答问题");
                                // A progress dialog is shown around the bind lookup, and both the
                                // success and fail callbacks dismiss it.
                                activity.showDialog();
                                ApiClient.getInstance().getBind(new ApiCallback() {
                                    @Override
                                    public void success(JSONObject body) {
                                        LogUtil.d("getBind", "success ----- " + body.toString());
                                        try {
                                            JSONObject list = body.getJSONObject("list");
                                            // getString throws if "mobile" is absent; that case is
                                            // only printed, and the dialog is still dismissed
                                            // below.
                                            String mobile = list.getString("mobile");
                                            if (!TextUtils.isEmpty(mobile)) {
                                                //绑过了
                                                PageRouter.go(activity, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                                                // The cached bind flags on the activity are updated,
                                                // so the next status-3 response takes the direct
                                                // branch without another lookup.
                                                activity.setUserBindMobile("true");
                                                activity.setOnlyBindMobile("true");
                                            }else{
                                                ActivityUtil.startActivityBottmoToTop(activity, BindMbOrUnActivity.class);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        activity.dismissDialog();
                                    }

                                    @Override
                                    public void fail(String url) {
                                        ToastUtil.show(activity,url);
                                        activity.dismissDialog();
                                    }

                                    @Override
                                    public void check(String url) {
                                    }
                                });
                            }
                        } else if (status == 4) {
                            try {
                                // getJSONObject throws if "user_info" is missing, and then no
                                // screen opens. A missing phone falls back to the optString
                                // default.
                                JSONObject user_info = body.getJSONObject("user_info");
                                String phone = user_info.optString("phone");
                                Intent certificationIntent = new Intent(activity, UserCertificationActivity.class);
                                certificationIntent.putExtra("phone",phone);
                                ActivityUtil.startActivitySlideInRight(activity,certificationIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (status == 5) {
                            ToastUtil.show(activity,body.optString("msg"));
                            PageRouter.go(activity,body.optString("url"),"");
                        }
                    }

                    @Override
                    public void fail(String url) {
                        // On failure the labels and clickability are restored at once, with no
                        // delay, and the fail argument is shown as a toast.
                        responderText.setText("立即抢答");
                        headerResponderText.setText("立即抢答");
                        responderText.setClickable(true);
                        headerResponderText.setClickable(true);
                        ToastUtil.show(activity,url);
                    }
                });
                break;
            case R.id.tv_score_1:
            case R.id.tv_header_score_1:
                //查看第一个分数
                if (scores.size() > 0) {
                    scoreRelativeLayout.setVisibility(View.VISIBLE);
                    // A score containing "*" hides the detail and link texts and shows the empty
                    // text. Any other score shows detail and link and hides the empty text. The
                    // title text is set the same way in both branches.
                    if (scores.get(0).getScore().contains("*")) {
                        scoreTitleText.setText("你当前" + scores.get(0).getName() + "积分为" + scores.get(0).getScore());
                        scoreHaveText.setVisibility(View.GONE);
                        scoreLinkText.setVisibility(View.GONE);
                        scoreEmptyText.setVisibility(View.VISIBLE);
                    } else {
                        scoreTitleText.setText("你当前" + scores.get(0).getName() + "积分为" + scores.get(0).getScore());
                        scoreHaveText.setVisibility(View.VISIBLE);
                        scoreLinkText.setVisibility(View.VISIBLE);
                        scoreEmptyText.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.tv_score_2:
            case R.id.tv_header_score_2:
                //查看第二个分数
                if (scores.size() > 1) {
                    scoreRelativeLayout.setVisibility(View.VISIBLE);
                    if (scores.get(1).getScore().contains("*")) {
                        scoreTitleText.setText("你当前" + scores.get(1).getName() + "积分为" + scores.get(1).getScore());
                        scoreHaveText.setVisibility(View.GONE);
                        scoreEmptyText.setVisibility(View.VISIBLE);
                        scoreLinkText.setVisibility(View.GONE);
                    } else {
                        scoreTitleText.setText("你当前" + scores.get(1).getName() + "积分为" + scores.get(1).getScore());
                        scoreHaveText.setVisibility(View.VISIBLE);
                        scoreEmptyText.setVisibility(View.GONE);
                        scoreLinkText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_score_3:
            case R.id.tv_header_score_3:
                //查看第三个分数
                if (scores.size() > 2) {
                    scoreRelativeLayout.setVisibility(View.VISIBLE);
                    if (scores.get(2).getScore().contains("*")) {
                        scoreTitleText.setText("你当前" + scores.get(2).getName() + "积分为" + scores.get(2).getScore());
                        scoreHaveText.setVisibility(View.GONE);
                        scoreEmptyText.setVisibility(View.VISIBLE);
                        scoreLinkText.setVisibility(View.GONE);
                    } else {
                        scoreTitleText.setText("你当前" + scores.get(2).getName() + "积分为" + scores.get(2).getScore());
                        scoreHaveText.setVisibility(View.VISIBLE);
                        scoreLinkText.setVisibility(View.VISIBLE);
                        scoreEmptyText.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.rl_responder_score:
                //点击分数弹层后隐藏
                scoreRelativeLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_responder_ask:
                //点击提问按钮
                ActivityUtil.startActivitySlideInRight(activity, ResponderUserAskActivity3.class);
                break;
            case R.id.tv_score_link:
            case R.id.tv_score_have:
                //去积分详情界面
                PageRouter.go(activity, UrlBuilder.URL_SCORE_DETAIL, "");
                break;
            case R.id.tv_touzi:
                //开始骰子占卜
                startTarotOrDiceChart("dice");
                break;
            case R.id.tv_taluo:
                //开始塔罗占卜
                startTarotOrDiceChart("tarot1");
                // The dice action sends ask type "dice", while tarot sends "tarot1", not the
                // "tarot" key used for scores.
                break;
            case R.id.tv_qiangda:
                //前往测测达人弹窗
                showGrabDialog();
                break;
        }
    }

    //前往测测达人弹窗
    private void showGrabDialog() {
        // The listeners refer to the grabDialog field, which is already assigned by the time
        // either button can be tapped.
        if (grabDialog == null) {
            grabDialog = new MessageDialog(activity)
                    .setTitle(ResourceHelper.getString(R.string.go_to_cecedaren))
                    .setMessage(ResourceHelper.getString(R.string.go_to_qiangda))
                    .setPositiveButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grabDialog.dismiss();
                        }
                    })
                    .setNegativeButton("前往", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grabDialog.dismiss();
                            PageRouter.startTargetApp(activity, "com.valrato.live", "/p_engine/apph5/daren/index.php", "下载测测达人");
                        }
                    })
                    .setTitleVisible(true);
        }
        grabDialog.show();
    }

    //绑定抢答的数据
    private void bindResponderData(JSONObject body) {
        // optString yields an empty string for a missing key, so the header text still builds when
        // "number" or "sum" is absent.
        number = body.optString("number");
        sum = body.optString("sum");
        // A logged-out user always sees a count of 0, whatever number the server sent.
        if (!LoginChecker.checkIsLogin()) {
            headerTimesText.setText("可抢答0次," + sum + "元赏金待分配");
            timesText.setText("可抢答0次," + sum + "元赏金待分配");
        } else {
            headerTimesText.setText("可抢答" + number + "次," + sum + "元赏金待分配");
            timesText.setText("可抢答" + number + "次," + sum + "元赏金待分配");
        }
        // setFlags replaces the whole flag set of the paint, so anti-aliasing has to be switched
        // back on in the next line after the underline is applied.
        timesText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        timesText.getPaint().setAntiAlias(true);
        // Without a "scores" key both score rows are hidden and the scores list keeps its value
        // from the previous bind.
        if (body.has("scores")) {
            scoreLayout.setVisibility(View.VISIBLE);
            headerScoreLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject scoresObject = body.getJSONObject("scores");
                //1、骰子 2、塔罗 3、星盘 4、合盘 5、知识
                String dice = scoresObject.optString("dice");
                String tarot = scoresObject.optString("tarot");
                String chart = scoresObject.optString("chart");
                String chart2 = scoresObject.optString("chart2");
                String knowledge = scoresObject.optString("knowledge");
                //添加相应的积分
                scores = new ArrayList<>();
                // Example: if only tarot and knowledge are non-empty, scores becomes [tarot,
                // knowledge]. Slot 1 then gets the tarot icon, slot 2 the knowledge icon, and slot
                // 3 is hidden.
                if (!TextUtils.isEmpty(dice)) {
                    ResponderScore responderScore = new ResponderScore();
                    responderScore.setScore(dice);
                    responderScore.setType("dice");
                    responderScore.setName("骰子");
                    scores.add(responderScore);
                }
                if (!TextUtils.isEmpty(tarot)) {
                    ResponderScore responderScore = new ResponderScore();
                    responderScore.setScore(tarot);
                    responderScore.setType("tarot");
                    responderScore.setName("塔罗");
                    scores.add(responderScore);
                }
                if (!TextUtils.isEmpty(chart)) {
                    ResponderScore responderScore = new ResponderScore();
                    responderScore.setScore(chart);
                    responderScore.setType("chart");
                    responderScore.setName("星盘");
                    scores.add(responderScore);
                }
                if (!TextUtils.isEmpty(chart2)) {
                    ResponderScore responderScore = new ResponderScore();
                    responderScore.setScore(chart2);
                    responderScore.setType("chart2");
                    responderScore.setName("合盘");
                    scores.add(responderScore);
                }
                if (!TextUtils.isEmpty(knowledge)) {
                    ResponderScore responderScore = new ResponderScore();
                    responderScore.setScore(knowledge);
                    responderScore.setType("knowledge");
                    responderScore.setName("知识");
                    scores.add(responderScore);
                }


                // Only indexes 0 to 2 are written, so entries after the third are not displayed.
                for (int i = 0; i < scores.size(); i++) {
                    if (i == 0) {
                        scoreText1.setText(scores.get(i).getScore());
                        headerScoreText1.setText(scores.get(i).getScore());
                        setScoreIcon(scoreText1, headerScoreText1, scores.get(i).getType());
                    }
                    if (i == 1) {
                        scoreText2.setText(scores.get(i).getScore());
                        headerScoreText2.setText(scores.get(i).getScore());
                        setScoreIcon(scoreText2, headerScoreText2, scores.get(i).getType());
                    }
                    if (i == 2) {
                        scoreText3.setText(scores.get(i).getScore());
                        headerScoreText3.setText(scores.get(i).getScore());
                        setScoreIcon(scoreText3, headerScoreText3, scores.get(i).getType());
                    }
                }
                if (scores.size() == 1) {
                    scoreText1.setVisibility(View.VISIBLE);
                    scoreText2.setVisibility(View.GONE);
                    scoreText3.setVisibility(View.GONE);
                    headerScoreText1.setVisibility(View.VISIBLE);
                    headerScoreText2.setVisibility(View.GONE);
                    headerScoreText3.setVisibility(View.GONE);
                } else if (scores.size() == 2) {
                    scoreText1.setVisibility(View.VISIBLE);
                    scoreText2.setVisibility(View.VISIBLE);
                    scoreText3.setVisibility(View.GONE);
                    headerScoreText1.setVisibility(View.VISIBLE);
                    headerScoreText2.setVisibility(View.VISIBLE);
                    headerScoreText3.setVisibility(View.GONE);
                } else if (scores.size() == 3) {
                    scoreText1.setVisibility(View.VISIBLE);
                    scoreText2.setVisibility(View.VISIBLE);
                    scoreText3.setVisibility(View.VISIBLE);
                    headerScoreText1.setVisibility(View.VISIBLE);
                    headerScoreText2.setVisibility(View.VISIBLE);
                    headerScoreText3.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            scoreLayout.setVisibility(View.GONE);
            headerScoreLayout.setVisibility(View.GONE);
        }

        try {
            // Items are appended, not replaced; the caller clears responderList first only for
            // page 1. If "list" is missing, the exception is logged, nothing is appended, and the
            // refresh layout is not told of success.
            JSONArray list = body.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                ResponderListModle m = new ResponderListModle();
                m.setAuthorId(obj.optString("authorId"));
                m.setClosed(obj.optString("closed"));
                m.setDataUrl(obj.optString("dataUrl"));
                m.setDeleted(obj.optString("deleted"));
                m.setGid(obj.optString("gid"));
                m.setId(obj.optString("id"));
                m.setMaxScore(obj.optInt("maxScore"));
                m.setReadCount(obj.optString("readCount"));
                m.setReplyCount(obj.optString("replyCount"));
                m.setText(obj.optString("text"));
                m.setServerTime(obj.optLong("serverTime"));
                m.setTime(obj.optString("time"));
                m.setScore(obj.optInt("score"));
                m.setSeq(obj.optString("seq"));
                m.setAskType(obj.optString("ask_type"));
                m.setPersonNum(obj.optString("personNum"));
                responderList.add(m);
            }
            adapter.setDate(responderList);
            // Passes this page's item count, not the total list size, to the refresh layout.
            refreshLayout.setRefershingSuccess(list.length());
        } catch (JSONException e) {
            LogUtil.d("responder", "jsonerror: " + e.toString());
        }
    }

    private void setScoreIcon(TextView scoreText, TextView headerScoreText, String type) {
        // Each known type sets the same background on both the root copy and the header copy of
        // the badge. An unknown type leaves the existing backgrounds unchanged.
        if (TextUtils.equals(type, "dice")) {
            scoreText.setBackgroundResource(R.drawable.page_qiangda_icon_shaizi);
            headerScoreText.setBackgroundResource(R.drawable.page_qiangda_icon_shaizi);
        } else if (TextUtils.equals(type, "tarot")) {
            scoreText.setBackgroundResource(R.drawable.page_qiangda_icon_taluo);
            headerScoreText.setBackgroundResource(R.drawable.page_qiangda_icon_taluo);
        } else if (TextUtils.equals(type, "chart")) {
            scoreText.setBackgroundResource(R.drawable.page_qiangda_icon_xingpan);
            headerScoreText.setBackgroundResource(R.drawable.page_qiangda_icon_xingpan);
        } else if (TextUtils.equals(type, "chart2")) {
            scoreText.setBackgroundResource(R.drawable.page_qiangda_icon_hepan);
            headerScoreText.setBackgroundResource(R.drawable.page_qiangda_icon_hepan);
        } else if (TextUtils.equals(type, "knowledge")) {
            scoreText.setBackgroundResource(R.drawable.page_qiangda_icon_ziyou);
            headerScoreText.setBackgroundResource(R.drawable.page_qiangda_icon_ziyou);
        }
    }

    //抢答列表
    private void loadResponderList(int num) {
        // With no network, the no-network panel replaces the list and no request is made. Tapping
        // that panel calls this method again with page 1.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance().getResponderList(PrefsUtil.getUserId(), num, new ApiCallback() {
                @Override
                public void check(String url) {
                }

                @Override
                public void success(JSONObject body) {
                    if (!animationPlayed) {
                        // With a start delay of 1, each list child starts its 200 ms fade one full
                        // animation duration after the previous child, so the rows appear one
                        // after another.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(200);
                        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
                                alphaAnimation, 1);
                        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        listView.setLayoutAnimation(layoutAnimationController);
                        animationPlayed = true;
                    }
                    headerView.setVisibility(View.VISIBLE);
                    // pageNumber is updated only here, after the page has arrived, and before
                    // binding so the binding sees the new page.
                    pageNumber = num;
                    if (num == 1) {
                        // Page 1 replaces the list, while any later page is appended to it by
                        // bindResponderData.
                        responderList.clear();
                    }
                    bindResponderData(body);
                }

                @Override
                public void fail(String url) {
                    // The fail argument is shown as the toast text, and the refresh layout is told
                    // that the load failed so its spinner stops.
                    ToastUtil.show(activity, url);
                    refreshLayout.setRefershingFail();
                }
            });
        }
    }

}
