/*
 * Shows one star-reward task described by Intent extras and sends the user to the screen that
 * completes it, or claims the reward. onCreate runs initViews, initData and bindView in that
 * order. Views are looked up first, then the extras are copied into fields and a background bind
 * lookup is started. Last, text and the bottom button are set from taskType and the remaining
 * count. onClick branches on the same received flag and taskType, either claiming the stars
 * through getOLdMyStart or opening another activity, and onActivityResult passes certain result
 * codes back to the caller before closing.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.activity.account.BindEmailActivity;
import com.valrato.cc.activity.account.BindMbOrUnActivity;
import com.valrato.cc.activity.account.BindUnionAccountActivity;
import com.valrato.cc.activity.account.PersonalDataActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.community.CommunityServiceActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.chartscore.ScoreRelationHomeActivity;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.mvp.responder.ResponderFreeAskActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for both the bottom button and the reply-left text, so
 * onClick tells them apart by view id.
 */
public class GetStarLeadingActivity extends BaseActivity implements View.OnClickListener {
    private TextView starRewardNum, finishState, canDoTimes, firstStep, secondStep, attention, appTitle, thirdStep, forthStep, fifthStep, bottomButton, appShare;
    /**
     * The first four counters come from Intent extras and default to -1 when the extra is missing.
     * emailActive is filled only by the getBind callback and otherwise stays 0.
     */
    private int totalCount, starReward, received, finishedCount, emailActive;
    /**
     * taskType chooses the button label in bindView and the action in onClick. email is written
     * asynchronously by getBind, so it is null until that response arrives.
     */
    private String taskType, tip, addition, email;
    /**
     * Pieces of the "allStep" extra split on '|'; null when the extra is absent, and only lengths
     * 1 to 5 are drawn.
     */
    private String[] allSteps;
    /**
     * Local database opened in initViews; it is read only in the "luck" click branch, to check for
     * an Item3 record.
     */
    private DbUtils database;
    private TextView replyLeftText;
    private LinearLayout firstLayout, secondLayout, thirdLayout, forthLayout, fifthLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: bindView reads the views found by initViews and the fields set
        // by initData, so reordering would hit null views or unset fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getstarleading);
        initViews();
        initData();
        bindView();
    }

    private void initViews() {
        // The database handle is created here although it is first used only when the bottom
        // button is tapped for the "luck" task.
        database = DbUtils.create(this, "self_item.db");
        starRewardNum = (TextView) findViewById(R.id.tv_star_reward_num);
        finishState = (TextView) findViewById(R.id.finish_state);
        canDoTimes = (TextView) findViewById(R.id.tv_can_do_times);
        firstStep = (TextView) findViewById(R.id.tv_first_step);
        secondStep = (TextView) findViewById(R.id.tv_second_step);
        thirdStep = (TextView) findViewById(R.id.tv_third_step);
        forthStep = (TextView) findViewById(R.id.tv_forth_step);
        fifthStep = (TextView) findViewById(R.id.tv_fifth_step);
        attention = (TextView) findViewById(R.id.tv_attention);
        appTitle = (TextView) findViewById(R.id.tv_app_title);
        appShare = (TextView) findViewById(R.id.tv_app_share);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);
        firstLayout = (LinearLayout) findViewById(R.id.ll_first);
        secondLayout = (LinearLayout) findViewById(R.id.ll_second);
        thirdLayout = (LinearLayout) findViewById(R.id.ll_third);
        forthLayout = (LinearLayout) findViewById(R.id.ll_forth);
        fifthLayout = (LinearLayout) findViewById(R.id.ll_fifth);
        replyLeftText = (TextView) findViewById(R.id.tv_reply_left);
        // Starts hidden; in bindView only the "comment" task with remaining times shows it. Each
        // visibility change in this class is followed by the matching VdsAgent call so the
        // GrowingIO agent sees it.
        replyLeftText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(replyLeftText, View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields -1. For example, total 3 with num missing gives lastTimes 3 -
        // (-1) = 4 in bindView.
        totalCount = intent.getIntExtra("total", -1);
        starReward = intent.getIntExtra("star", -1);
        received = intent.getIntExtra("get", -1);
        finishedCount = intent.getIntExtra("num", -1);
        taskType = intent.getStringExtra("type");
        tip = intent.getStringExtra("tip");
        String allStep = intent.getStringExtra("allStep");
        if (allStep != null) {
            // The bar is escaped because split takes a regex, where a bare '|' is alternation.
            // "a|b|c" gives three steps, and trailing empty pieces are dropped by String.split.
            allSteps = allStep.split("\\|");
        }
        addition = intent.getStringExtra("addition");
        // Guards against allSteps being null so the log line itself cannot throw.
        LogUtil.d("GetStarLeadingActivity", "传递过来的数据 ----- " + allStep + (allSteps != null ? allSteps[0] : ""));
        // Asynchronous: bindView runs before this answers. Only email and emailActive are kept,
        // for the "email" click branch.
        ApiClient.getInstance().getBind(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("getBind666", "success ----- " + response.toString());
                JSONObject list = response.optJSONObject("list");
                // Without a "list" object both fields keep their defaults, null and 0.
                if (list == null) {
                    return;
                }
                // optString and optInt return "" and 0 when a key is missing, rather than
                // throwing.
                email = list.optString("email");
                emailActive = list.optInt("emailActive");

            }

            @Override
            public void fail(String error) {

            }

            @Override
            public void check(String error) {

            }
        });
    }

    private void bindView() {
        // The share view is hidden for every task type; nothing in this class makes it visible
        // again.
        appShare.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(appShare, View.INVISIBLE);
        // Remaining times equal total minus finished. With total 3 and num 1 the label reads
        // 还有2次待完成. If both extras are missing, -1 - (-1) = 0, which counts as done below. A
        // negative value hides the label instead.
        int lastTimes = totalCount - finishedCount;
        if (lastTimes >= 0) {
            canDoTimes.setText("还有" + lastTimes + "次待完成");
        } else {
            canDoTimes.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(canDoTimes, View.INVISIBLE);
        }
        appTitle.setText(tip);
        starRewardNum.setText(starReward + "颗");
        // Progress shown as finished/total, e.g. "1/3".
        finishState.setText(finishedCount + "/" + totalCount);
        // A total of 0 hides both progress views, overriding the text just set above.
        if (totalCount == 0) {
            finishState.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(finishState, View.GONE);
            canDoTimes.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(canDoTimes, View.GONE);
        }
        // Must come after the totalCount check: for invites it re-shows finishState with
        // unlimited-times text even when total is 0, and hides the counter.
        if ("invite_friend".equals(taskType)) {
            finishState.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(finishState, View.VISIBLE);
            finishState.setText("不限次数");
            canDoTimes.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(canDoTimes, View.GONE);
        }

        // When no addition is passed, the layout's own attention text stays.
        if (addition != null) {
            attention.setText(addition);
        }
        if (allSteps != null) {
            int stepCount = allSteps.length;
            // Each case shows rows 1 through n and fills them in order. A count of 0 or more than
            // 5 matches no case, so no row is changed. Every step is passed through toHalfWidth
            // first.
            switch (stepCount) {
                case 1:
                    firstLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(firstLayout, View.VISIBLE);
                    firstStep.setText(toHalfWidth(allSteps[0]));
                    break;
                case 2:
                    firstLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(firstLayout, View.VISIBLE);
                    firstStep.setText(toHalfWidth(allSteps[0]));
                    secondLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(secondLayout, View.VISIBLE);
                    secondStep.setText(toHalfWidth(allSteps[1]));
                    break;
                case 3:
                    firstLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(firstLayout, View.VISIBLE);
                    firstStep.setText(toHalfWidth(allSteps[0]));
                    secondLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(secondLayout, View.VISIBLE);
                    secondStep.setText(toHalfWidth(allSteps[1]));
                    thirdLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(thirdLayout, View.VISIBLE);
                    thirdStep.setText(toHalfWidth(allSteps[2]));
                    break;
                case 4:
                    firstLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(firstLayout, View.VISIBLE);
                    firstStep.setText(toHalfWidth(allSteps[0]));
                    secondLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(secondLayout, View.VISIBLE);
                    secondStep.setText(toHalfWidth(allSteps[1]));
                    thirdLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(thirdLayout, View.VISIBLE);
                    thirdStep.setText(toHalfWidth(allSteps[2]));
                    forthLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forthLayout, View.VISIBLE);
                    forthStep.setText(toHalfWidth(allSteps[3]));
                    break;
                case 5:
                    firstLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(firstLayout, View.VISIBLE);
                    firstStep.setText(toHalfWidth(allSteps[0]));
                    secondLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(secondLayout, View.VISIBLE);
                    secondStep.setText(toHalfWidth(allSteps[1]));
                    thirdLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(thirdLayout, View.VISIBLE);
                    thirdStep.setText(toHalfWidth(allSteps[2]));
                    forthLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forthLayout, View.VISIBLE);
                    forthStep.setText(toHalfWidth(allSteps[3]));
                    fifthLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(fifthLayout, View.VISIBLE);
                    fifthStep.setText(toHalfWidth(allSteps[4]));
                    break;

            }
        }
        // Listeners are attached before the task branches because setOnClickListener makes a view
        // clickable. The later setClickable(false) calls therefore stick; setting the listener
        // afterwards would undo them.
        replyLeftText.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        // For every counted task type, lastTimes > 0 gives an active label; 0 or less gives a
        // finished label, a gray background and an unclickable button.
        if ("data".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去完善个人资料");
                bottomButton.setClickable(true);
            } else {
                LogUtil.i("php", "type" + taskType + "lastTimes" + lastTimes);
                bottomButton.setText("已完善");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("mobile".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去绑定手机号");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已绑定");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("sign".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去签到");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已签到");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("luck".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去分享");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已分享");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("news".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去分享");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已分享");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("weibo".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去绑定");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已绑定");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("weixin".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去绑定");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已绑定");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("email".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("去绑定");
                bottomButton.setClickable(true);
            } else {
                bottomButton.setText("已绑定");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }
        } else if ("comment".equals(taskType)) {
            if (lastTimes > 0) {
                bottomButton.setText("发布评论截图");
                bottomButton.setClickable(true);
                replyLeftText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(replyLeftText, View.VISIBLE);
            } else {
                replyLeftText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(replyLeftText, View.GONE);
                bottomButton.setText("您已发布过评论");
                bottomButton.setBackgroundResource(R.drawable.text_border_gray_bg);
                bottomButton.setClickable(false);
            }

        } else if ("paper".equals(taskType)) {
            bottomButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomButton, View.GONE);
            bottomButton.setBackgroundResource(R.drawable.text_border_blue_bg);
        } else if ("chart2".equals(taskType)) {
            bottomButton.setText("去合盘");
            bottomButton.setClickable(true);
        } else if ("invite_friend".equals(taskType)) {
            bottomButton.setText("去邀请");
            bottomButton.setClickable(true);

        }
        // An unclaimed reward (received exactly 0) overrides any state above, even a gray finished
        // one, with a blue clickable claim button. The -1 default for a missing extra does not
        // trigger it.
        if (received == 0) {
            bottomButton.setText("去领取");
            bottomButton.setBackgroundResource(R.drawable.text_border_blue_bg);
            bottomButton.setClickable(true);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The GrowingIO click hook runs before the branch so every tap is recorded.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_bottom:
                // Checked before taskType, matching bindView's override, so a pending reward is
                // claimed whatever the task type.
                if (received == 0) {
                    // Sends the task type and star count. On success it toasts and closes this
                    // screen; on failure it shows the server's message and stays open.
                    ApiClient.getInstance().getOLdMyStart(taskType, starReward, new ApiCallback() {
                        @Override
                        public void success(JSONObject response) {
                            LogUtil.d("getOLdMyStart", "success ----- " + response.toString());
                            ToastUtil.show(GetStarLeadingActivity.this, "领取小星星成功");
                            finish();
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.show(GetStarLeadingActivity.this, error);
                        }

                        @Override
                        public void check(String error) {

                        }
                    });
                } else if ("data".equals(taskType)) {
                    // Request code 1001 pairs with result 1002 in onActivityResult, which passes
                    // 1002 on to the caller and closes.
                    startActivityForResult(new Intent(this, PersonalDataActivity.class), 1001);
                } else if ("mobile".equals(taskType)) {
                    // isReBind true is passed to the mobile binding screen, with request code
                    // 2001, which onActivityResult pairs with result 2002.
                    Intent intentModile = new Intent(this, BindMbOrUnActivity.class);
                    intentModile.putExtra("isReBind", true);
                    startActivityForResult(intentModile, 2001);
                    finish();
                } else if ("sign".equals(taskType)) {
                    // isBindMobile gives a quick path straight to the star page. Otherwise the
                    // server is asked whether any account is bound.
                    if (isBindMobile()) {

                        Intent intent = new Intent(this, MyStarActivity.class);
                        intent.putExtra("pageNumber", true);
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    } else {
                        // The progress dialog shown here is dismissed in both the success and the
                        // fail callbacks.
                        showDialog();
                        ApiClient.getInstance().getBind(new ApiCallback() {
                            @Override
                            public void success(JSONObject response) {

                                LogUtil.d("getBind", "success ----- " + response.toString());
                                try {
                                    // getJSONObject and getString throw JSONException when a key
                                    // is missing. The catch only logs, and the dismissDialog after
                                    // the try still runs.
                                    String mobile = response.getJSONObject("list").getString("mobile");
                                    String weibo = response.getJSONObject("list").getString("weibo");
                                    String weixin = response.getJSONObject("list").getString("weixin");
                                    // Only when mobile, weibo and weixin are all empty does the
                                    // user go to binding. Any one of them opens the star page and
                                    // records the bound state through setUserBindMobile, so the
                                    // next tap can skip this request.
                                    if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(weibo) && TextUtils.isEmpty(weixin)) {
                                        ActivityUtil.startActivityBottmoToTop(GetStarLeadingActivity.this, BindMbOrUnActivity.class);
                                    } else {
                                        Intent intent = new Intent(GetStarLeadingActivity.this, MyStarActivity.class);
                                        intent.putExtra("pageNumber", true);
                                        ActivityUtil.startActivitySlideInRight(GetStarLeadingActivity.this, intent);
                                        setUserBindMobile("true");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dismissDialog();
                            }

                            @Override
                            public void fail(String error) {
                                ToastUtil.show(GetStarLeadingActivity.this, error);
                                dismissDialog();
                            }

                            @Override
                            public void check(String error) {

                            }
                        });
                    }
                } else if ("luck".equals(taskType)) {
                    Item3 item = null;
                    try {
                        // A DbException leaves item null, which is treated the same as having no
                        // record.
                        item = database.findFirst(Item3.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (item == null) {
                        // Without a record the user must first add one. Request 2026 with result
                        // 3001 only shows a toast in onActivityResult.
                        Intent i = new Intent(this, AddDocActivity.class);
                        i.putExtra("selfMode", true);
                        ActivityUtil.startActivityForResultSlideInRight(this, i, 2026);
                        ToastUtil.show(this, "添加档案后才能看到运势哦~");
                    } else {
                        Intent intent = new Intent(this, MainActivity.class);
                        // The "from" extra set to "share" is what MainActivity receives for this
                        // task.
                        intent.putExtra("from", "share");
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    }
                } else if ("news".equals(taskType)) {
                    // No new screen: result code 9002 is returned to the caller and this activity
                    // closes.
                    setResult(9002);
                    finish();
                } else if ("weibo".equals(taskType)) {
                    // Weibo and weixin open the same union-account screen, differing only in the
                    // "type" extra, and both close this screen.
                    Intent intentWeiBo = new Intent(this, BindUnionAccountActivity.class);
                    intentWeiBo.putExtra("type", "weibo");
                    ActivityUtil.startActivitySlideInRight(this, intentWeiBo);
                    finish();
                } else if ("weixin".equals(taskType)) {
                    Intent intentWeiXin = new Intent(this, BindUnionAccountActivity.class);
                    intentWeiXin.putExtra("type", "weixin");
                    ActivityUtil.startActivitySlideInRight(this, intentWeiXin);
                    finish();
                } else if ("email".equals(taskType)) {
                    Intent intentEmail = new Intent(this, BindEmailActivity.class);
                    // Passes whatever getBind stored. If that response has not arrived yet, these
                    // are 0 and null.
                    intentEmail.putExtra("emailActive", emailActive);
                    intentEmail.putExtra("email", email);
                    ActivityUtil.startActivitySlideInRight(this, intentEmail);
                    finish();
                } else if ("comment".equals(taskType)) {//去评论
                    // Opens the community screen with groupId "goodEval" and then closes this
                    // activity.
                    Intent intent = new Intent(this, CommunityServiceActivity.class);
                    intent.putExtra("groupId", "goodEval");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                    finish();
                } else if ("paper".equals(taskType)) {
                    try {
                        // Opens this app's own store page. If no installed app handles the market
                        // URI, startActivity throws and the toast below is shown.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
                        intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentMarket);
                    } catch (Exception e) {
                        ToastUtil.show(this, "您还没有安装应用市场");
                    }

                } else if ("chart2".equals(taskType)) {
                    // The analytics event is sent before the screen opens, so it is recorded even
                    // if the launch fails.
                    Analytics.sendEvent(this, "开始合盘", "途径", "小星星");

                    ActivityUtil.startActivitySlideInRight(this, ScoreRelationHomeActivity.class);
                } else if ("invite_friend".equals(taskType)) {

                    ActivityUtil.startActivitySlideInRight(this, ResponderFreeAskActivity.class);
                }
                break;
            case R.id.tv_reply_left:
                try {
                    // Clears any default-handler choices recorded for this package before opening
                    // the store page. Any exception from these steps leads to the toast.
                    getPackageManager().clearPackagePreferredActivities(getPackageName());
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtil.startActivitySlideInRight(this, intent);
                } catch (Exception e) {
                    ToastUtil.show(this, "你还没有安装应用市场");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each matching request/result pair is forwarded unchanged to this activity's caller and
        // closes it. Pairs that do not match fall through with no effect.
        if (requestCode == 1001 && resultCode == 1002) { // 从完善资料界面返回
            setResult(1002);
            finish();
        } else if (requestCode == 2001 && resultCode == 2002) {
            setResult(2002);
            finish();
        } else if (requestCode == 3001 && resultCode == 3002) {
            setResult(3002);
            finish();
        } else if (requestCode == 2026 && resultCode == 3001) {
            ToastUtil.show(this, "档案添加成功,可以去分享运势了");
        }
    }

    /**
     * Converts full-width characters to their ASCII forms. The ideographic space U+3000 becomes a
     * space. U+FF01 to U+FF5E move down by 65248 (0xFEE0), so '１' (U+FF11) becomes '1' (U+0031).
     * U+FF00, U+FF5F and all other characters are left unchanged.
     */
    private String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        // A new String is built from the edited array, so the input string is not altered.
        String returnString = new String(c);

        return returnString;
    }
}
