/*
 * Shows a user's reviews (口碑): a header with a like/unlike ratio bar and counts, followed by a
 * paged list of reviews, each with its first reply. userId comes from the launching Intent; when
 * it equals the signed-in user's id, the write-review entry is hidden and an empty-state hint can
 * appear. onResume and pull-to-refresh reload page 0, which replaces the list, while load-more
 * asks for the next page and appends to the same list. updateLikeBar redraws the header from every
 * successful response, and addReply opens an inline input that posts a reply and then reloads page
 * 0.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.EvaluationAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Evaluation;
import com.valrato.cc.model.UserInfo;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人口碑列表
 */

public class UserEvalListActivity extends BaseActivity implements View.OnClickListener {
    private String userId;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private List<Evaluation> evaluations;
    private UserInfo userInfo;
    /**
     * Last page requested; a fresh load resets it to 0, load-more advances it before the request,
     * and a failed request steps it back.
     */
    private int page = 0;

    private EvaluationAdapter adapter;
    private RelativeLayout evaluationLayout;
    private RelativeLayout defaultView;
    private TextView replyCountView;
    private TextView replyLikeView;
    private TextView likeNumView;
    private TextView unlikeNumView;
    private RelativeLayout likeLayout;
    private RelativeLayout likeBottomLayout;
    private RelativeLayout unlikeBottomLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout unlikeLayout;
    /**
     * Counts from the latest response: count (total reviews), like and unlike; all three are
     * passed to updateLikeBar.
     */
    private int totalCount;
    private int likeCount;
    private int unlikeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_list);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means a review posted from UserEvaluationActivity shows up
        // after returning here.
        loadEvaluations(0);
    }

    private void initViews() {
        userId = getIntent().getStringExtra("userId");

        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.rtrl_follow_layout);
        ListView listview = (ListView) findViewById(R.id.lv_eval_list);
        adapter = new EvaluationAdapter(this, userId);

        // The header holds the ratio bar, counts and empty-state views; it is added before
        // setAdapter, and all of its views are looked up on the header, not on the activity
        // layout.
        View header = LayoutInflater.from(UserEvalListActivity.this).inflate(R.layout.item_user_evaluation_header,
                null);

        // textView is the title view field from the base class; its text is set later from the
        // response.
        textView = (TextView) findViewById(R.id.tv_app_title);
        listview.addHeaderView(header);
        listview.setAdapter(adapter);

        replyCountView = (TextView) header.findViewById(R.id.tv_reply_count);
        replyLikeView = (TextView) header.findViewById(R.id.tv_reply_like);
        likeNumView = (TextView) header.findViewById(R.id.tv_like_num);
        unlikeNumView = (TextView) header.findViewById(R.id.tv_unlike_num);
        likeLayout = (RelativeLayout) header.findViewById(R.id.rl_like);
        likeBottomLayout = (RelativeLayout) header.findViewById(R.id.rl_like_bottom);
        unlikeLayout = (RelativeLayout) header.findViewById(R.id.rl_unlike);
        unlikeBottomLayout = (RelativeLayout) header.findViewById(R.id.rl_unlike_bottom);
        defaultView = (RelativeLayout) header.findViewById(R.id.rl_defalut_view);
        emptyLayout = (RelativeLayout) header.findViewById(R.id.rl_user_empty);
        evaluationLayout = (RelativeLayout) header.findViewById(R.id.rl_evaluation);
        TextView eval_txt = (TextView) header.findViewById(R.id.tv_user_reply);
        eval_txt.setText("你还未收到评论呢，继续努力");
        TextView userEvaluation = (TextView) header.findViewById(R.id.tv_user_evaluation);
        // TextUtils.equals treats two nulls as equal; the write-review link is hidden on one's own
        // profile and made clickable otherwise.
        if (TextUtils.equals(PrefsUtil.getUserId(), userId)) {
            userEvaluation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) userEvaluation, View.GONE);
        } else {
            userEvaluation.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) userEvaluation, View.VISIBLE);
            userEvaluation.setOnClickListener(this);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvaluations(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Pre-increment: the field moves to the next page before the request (e.g. 0 to
                // 1), and that value is sent; fail() steps it back.
                loadEvaluations(++page);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.tv_user_evaluation:
            // The server check must succeed before the write-review screen opens; on failure its
            // message is toasted and nothing opens.
            ApiClient.getInstance().getCheckEval(userId, new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    Intent intent = new Intent(UserEvalListActivity.this, UserEvaluationActivity.class);
                    intent.putExtra("userId", userId);
                    ActivityUtil.startActivitySlideInRight(UserEvalListActivity.this, intent);
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.show(UserEvalListActivity.this, msg);
                }

                @Override
                public void check(String msg) {

                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Loads one page for userId. Page 0 starts a new list and resets the page field, so a refresh
     * replaces earlier rows; other pages append to the current list. The parameter shadows the
     * field, which is reached as UserEvalListActivity.this.page.
     */
    private void loadEvaluations(final int page) {
        if (page == 0) {
            evaluations = new ArrayList<>();
            this.page = 0;
        }
        ApiClient.getInstance().getUserEvaluation(userId, page, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    LogUtil.d("getUserEvaluation", "success ----- " + jsonObject.toString());
                    dismissDialog();
                    // Title is 我的口碑 on one's own profile, otherwise the user's name followed by
                    // 的口碑.
                    JSONObject userObject = jsonObject.optJSONObject("user");
                    userInfo = UserInfo.parseJson(userObject.toString());
                    if (TextUtils.equals(PrefsUtil.getUserId(), userId)) {
                        textView.setText("我的口碑");
                    } else {
                        textView.setText(userInfo.getUsername() + "的口碑");
                    }

                    // listCount is the number of rows in this page and only decides whether to
                    // parse the list; count is the overall total shown in the header.
                    int count = jsonObject.getInt("listCount");
                    likeCount = jsonObject.getInt("like");
                    unlikeCount = jsonObject.getInt("unlike");
                    totalCount = jsonObject.getInt("count");
                    updateLikeBar(likeCount, unlikeCount, totalCount);
                    replyCountView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) replyCountView, View.VISIBLE);
                    replyCountView.setText(" (" + totalCount + ")");
                    // With zero rows nothing is added and setData is not called, but the refresh
                    // layout is still handed the count.
                    if (count > 0) {
                        JSONArray array = jsonObject.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            Evaluation evaluation = new Evaluation();
                            evaluation.setUserText(object.getString("text"));
                            // Only isLike == 1 counts as a like; any other value is an unlike.
                            // anonymous uses optInt, so a missing key gives 0, whereas the other
                            // fields throw if absent.
                            if (object.getInt("isLike") == 1) {
                                evaluation.setLike(true);
                            } else {
                                evaluation.setLike(false);
                            }
                            evaluation.setTime(object.getLong("serverTime"));

                            evaluation.setAnonymous(object.optInt("anonymous"));

                            // The id stored on the evaluation is the author's user id.
                            JSONObject userObj = object.getJSONObject("user");
                            evaluation.setUserIcon(userObj.getString("icon"));
                            evaluation.setUserName(userObj.getString("username"));
                            evaluation.setId(userObj.getString("id"));

                            JSONArray replyArray = object.getJSONArray("reply");
                            // Only the first reply is kept; an empty reply array leaves the reply
                            // fields unset.
                            if (replyArray.length() > 0) {
                                JSONObject objReply = replyArray.getJSONObject(0);
                                JSONObject objUserReply = objReply.getJSONObject("user");
                                evaluation.setRaid(objReply.getString("raid"));
                                evaluation.setRtext(objReply.getString("rtext"));
                                evaluation.setRtime(objReply.getString("rtime"));
                                evaluation.setRusername(objUserReply.getString("username"));
                            }

                            evaluations.add(evaluation);
                        }
                        adapter.setData(evaluations);
                    }
                    refreshLayout.setRefershingSuccess(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(UserEvalListActivity.this, msg);
                // Roll back only if no later load moved the field: e.g. load-more for page 2 fails
                // while page is still 2, so page becomes 1 and the next load-more asks for 2
                // again. Page 0 failures change nothing.
                if (page > 0 && UserEvalListActivity.this.page == page) {
                    UserEvalListActivity.this.page = page - 1;
                }
                refreshLayout.setRefershingFail();
                dismissDialog();
            }

            @Override
            public void check(String msg) {
                // The check callback hands the message to PageRouter to open login or phone
                // binding.
                PageRouter.startActivityToLoginOrBindPhone(UserEvalListActivity.this, msg);
            }
        });
    }

    /**
     * Lays out the ratio bar across the screen width minus two x30 margins. Four cases, checked in
     * order: only likes (100%, unlike bar width 0); only unlikes (0%, unlike bar spans the full
     * width); no reviews at all (default view instead of the bar, plus the empty hint on one's own
     * profile); and a mix, where the widths follow the like percentage.
     */
    private void updateLikeBar(int likeCount, int unlikeCount, int totalCount) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unlikeLayout.getLayoutParams();

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int lineWidth = outMetrics.widthPixels;

        // The bar is shown and the default and empty views are hidden first; the totalCount == 0
        // branch reverses this.
        evaluationLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) evaluationLayout, View.VISIBLE);
        defaultView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) defaultView, View.GONE);

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) emptyLayout, View.GONE);
        }

        if (unlikeCount == 0 && likeCount > 0) {
            replyLikeView.setText("支持率 100%");
            likeBottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) likeBottomLayout, View.VISIBLE);
            unlikeBottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) unlikeBottomLayout, View.GONE);
            likeNumView.setText("100%");
            params.width = 0;
            unlikeLayout.setLayoutParams(params);
            likeLayout.setBackgroundResource(R.drawable.live_reply_like2);
        } else if (likeCount == 0 && unlikeCount > 0) {
            replyLikeView.setText("支持率 0%");
            unlikeBottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) unlikeBottomLayout, View.VISIBLE);
            likeBottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) likeBottomLayout, View.GONE);
            unlikeNumView.setText("0%");
            params.width = (int) (lineWidth - getResources().getDimension(R.dimen.x30) * 2);
            unlikeLayout.setLayoutParams(params);
            unlikeLayout.setBackgroundResource(R.drawable.live_reply_unlike2);
        } else if (totalCount == 0) {
            replyLikeView.setText("支持率 0%");
            defaultView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) defaultView, View.VISIBLE);
            evaluationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) evaluationLayout, View.GONE);
            if (TextUtils.equals(PrefsUtil.getUserId(), userId)) {
                emptyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) emptyLayout, View.VISIBLE);
            }
        } else {
            // The percentage truncates and is raised to at least 1. E.g. 3 likes and 1 unlike give
            // 75; 1 like and 199 unlikes give 0.5, which truncates to 0 and becomes 1. If both
            // counts are 0 while count is not, 0/0.0 is NaN, which casts to 0 and becomes 1.
            int likePer = (int) (likeCount / (double) (likeCount + unlikeCount) * 100);
            if (likePer < 1) {
                likePer = 1;
            }
            likeBottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) likeBottomLayout, View.VISIBLE);
            unlikeBottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) unlikeBottomLayout, View.VISIBLE);
            replyLikeView.setText("好评率 " + likePer + "%");
            likeNumView.setText(likePer + "%");
            // 100 - likePer is evaluated before the string concatenation, so 75 gives "25%".
            unlikeNumView.setText(100 - likePer + "%");

            // unlike bar width is proportional, clamped to 10%..90% of the available width
            params.width = (int) ((lineWidth - getResources().getDimension(R.dimen.x30) * 2) * (100 - likePer) / 100);
            // E.g. with a 1080 px screen and 30 px margins the available width is 1020: 75% likes
            // give an unlike bar of 255, inside the 102..918 range; 1 like in 200 gives 99%
            // unlikes, 1009, cut to 918.
            if (params.width < (lineWidth - getResources().getDimension(R.dimen.x30) * 2) / 10) {
                params.width = (int) ((lineWidth - getResources().getDimension(R.dimen.x30) * 2) / 10);
            } else if (params.width > (lineWidth - getResources().getDimension(R.dimen.x30) * 2) / 10 * 9) {
                params.width = (int) ((lineWidth - getResources().getDimension(R.dimen.x30) * 2) / 10 * 9);
            }
            unlikeLayout.setLayoutParams(params);
            // The mixed case uses the plain bar backgrounds; the one-sided cases use the
            // live_reply_*2 variants.
            likeLayout.setBackgroundResource(R.drawable.live_reply_like);
            unlikeLayout.setBackgroundResource(R.drawable.live_reply_unlike);
        }
    }

    /**
     * Opens the inline input to reply to review parentId, focusing the field and toggling the soft
     * keyboard. Each call installs a new send listener, so the send button always uses the latest
     * parentId.
     */
    public void addReply(final String parentId) {
        final RelativeLayout replyLayout = (RelativeLayout) findViewById(R.id.rl_input);
        final EditText inputView = (EditText) findViewById(R.id.et_sendmessage);
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        TextView sendButton = (TextView) findViewById(R.id.btn_send);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Empty input only shows a toast. Otherwise the reply goes out as type "reply"
                // with the text in the sixth argument, vote 1 and anonymous -1;
                // UserEvaluationActivity fills these slots differently for a new review.
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    ApiClient.getInstance().addUserEvaluation(userId, parentId, "", "reply", 1, inputView.getText()
                            .toString(), -1, new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            // Only status "1" counts as success: the input is hidden and page 0 is
                            // reloaded so the new reply appears.
                            if (TextUtils.equals(jsonObject.optString("status"), "1")) {
                                replyLayout.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility((View) replyLayout, View.GONE);
                                loadEvaluations(0);
                            } else {
                                ToastUtil.show(UserEvalListActivity.this, "评论失败请重试");
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(UserEvalListActivity.this, msg);
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                } else {
                    ToastUtil.show(UserEvalListActivity.this, "请输入内容哦～");
                }
            }
        });
        replyLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) replyLayout, View.VISIBLE);
    }
}
