/*
 * Lets a responder choose which question categories (chart, dice, knowledge, chart2, tarot) they
 * accept, and open certification test lists for categories they have not yet passed. onCreate
 * fetches the current likes from the server. Status 3 routes the user to the identification page
 * or to mobile binding and closes this screen. Any other status marks the returned likes as
 * selected and turns uncertified categories into certification entries. Taps either toggle a
 * category's like field or, when its label contains "认证", open that category's test list. The
 * config button posts every selected key and finishes on success.
 */
package com.valrato.cc.mvp.responder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.account.BindMbOrUnActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponderAskTypeActivity extends BaseActivity implements View.OnClickListener {

    private TextView chartTag;          //星盘
    private TextView diceTag;           //骰子
    private TextView knowledgeTag;      //知识问答
    private TextView chart2Tag;         //合盘
    private TextView tarotTag;          //塔罗
    private TextView configButton;      //设置提交

    private RelativeLayout userResponderLayout;     //执行渐显动画的根布局

    /**
     * Each like field holds its category key when selected and the empty string when not.
     * setLikeSelected styles by emptiness alone, and the config button sends only non-empty
     * values, so these fields are the single source of the selection.
     */
    private String chartLike = "";
    private String diceLike = "";
    private String knowledgeLike = "";
    private String chart2Like = "";
    private String tarotLike = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_ask_type);
        initViews();
        bindListeners();
        // The dialog shown here is dismissed at the start of success and in fail. The status-3
        // branch then shows it again around getBind, whose callbacks dismiss it.
        showDialog();
        ApiClient.getInstance().getResponderLikes(new ApiCallback() {
            @Override
            public void success(final JSONObject bean) {
                LogUtil.d("getResponderLikes", "success ----- " + bean.toString());
                dismissDialog();
                // Status 3 means the user may not answer yet. The categories are not loaded, and
                // the activity finishes after routing the user elsewhere.
                if (bean.optInt("status") == 3) {
                    ToastUtil.show(ResponderAskTypeActivity.this, "通过达人认证才能回答问题");
                    // When isOnlyBindMobile reports true, the identification page opens at once.
                    // Otherwise the bind state is first fetched from the server.
                    if (isOnlyBindMobile()) {
                        PageRouter.go(ResponderAskTypeActivity.this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                        EventTracker.getInstance().addUserEvent("click_me_identification");
                    } else {
                        ToastUtil.show(ResponderAskTypeActivity.this, "绑定手机号后才能回答问题");
                        showDialog();
                        ApiClient.getInstance().getBind(new ApiCallback() {
                            @Override
                            public void success(JSONObject bean) {
                                LogUtil.d("getBind", "success ----- " + bean.toString());
                                JSONObject list = bean.optJSONObject("list");
                                // A non-empty "mobile" in "list" counts as bound. The
                                // identification page opens and both bind flags are stored as
                                // "true", so the next visit takes the direct path. A missing list
                                // or an empty mobile opens the mobile binding screen instead.
                                if (list != null && !TextUtils.isEmpty(list.optString("mobile"))) {
                                    PageRouter.go(ResponderAskTypeActivity.this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                                    setUserBindMobile("true");
                                    setOnlyBindMobile("true");
                                } else {
                                    ActivityUtil.startActivityBottmoToTop(ResponderAskTypeActivity.this, BindMbOrUnActivity.class);
                                }
                                dismissDialog();
                            }

                            @Override
                            public void fail(String errorMsg) {
                                ToastUtil.show(ResponderAskTypeActivity.this, errorMsg);
                                dismissDialog();
                            }

                            @Override
                            public void check(String jsonStr) {

                            }
                        });
                    }
                    // finish runs right after getBind is started, without waiting for it, so
                    // getBind's callbacks run while this activity is already finishing.
                    finish();
                } else {
                    // Unknown keys in "likes" are ignored; a missing "likes" array selects nothing.
                    JSONArray like = bean.optJSONArray("likes");
                    for (int i = 0; like != null && i < like.length(); i++) {
                        // Each matching entry stores its key and restyles its tag. A key repeated
                        // in the array just repeats the same assignment.
                        if (TextUtils.equals("chart", like.optString(i))) {
                            chartLike = "chart";
                            setLikeSelected(chartTag, chartLike);
                        } else if (TextUtils.equals("chart2", like.optString(i))) {
                            chart2Like = "chart2";
                            setLikeSelected(chart2Tag, chart2Like);
                        } else if (TextUtils.equals("dice", like.optString(i))) {
                            diceLike = "dice";
                            setLikeSelected(diceTag, diceLike);
                        } else if (TextUtils.equals("knowledge", like.optString(i))) {
                            knowledgeLike = "knowledge";
                            setLikeSelected(knowledgeTag, knowledgeLike);
                        } else if (TextUtils.equals("tarot", like.optString(i))) {
                            tarotLike = "tarot";
                            setLikeSelected(tarotTag, tarotLike);
                        }
                    }

                    // The exam object is applied after the likes, so its styling overrides the
                    // selected look. Only chart, dice, chart2 and tarot are checked, and optInt
                    // yields 0 for a missing key. For example, {"chart":1} leaves the chart tag as
                    // it is, but dice, chart2 and tarot become "认证… >" entries.
                    JSONObject status = bean.optJSONObject("exam");
                    if (status != null) {
                        setExamLabel(chartTag, "认证星盘", status.optInt("chart"));
                        setExamLabel(diceTag, "认证骰子", status.optInt("dice"));
                        setExamLabel(chart2Tag, "认证合盘", status.optInt("chart2"));
                        setExamLabel(tarotTag, "认证塔罗", status.optInt("tarot"));
                    }
                }
            }

            @Override
            public void fail(String errorMsg) {
                dismissDialog();
                ToastUtil.show(ResponderAskTypeActivity.this, errorMsg);
            }

            @Override
            public void check(String jsonStr) {

            }
        });
    }

    /**
     * 初始化控件并启动渐显动画
     */
    private void initViews() {
        // The view ids like1 to like5 map to chart, dice, knowledge, chart2 and tarot. onClick
        // relies on this mapping for its cases.
        chartTag = (TextView) findViewById(R.id.tv_responder_like1);
        diceTag = (TextView) findViewById(R.id.tv_responder_like2);
        knowledgeTag = (TextView) findViewById(R.id.tv_responder_like3);
        chart2Tag = (TextView) findViewById(R.id.tv_responder_like4);
        tarotTag = (TextView) findViewById(R.id.tv_responder_like5);
        configButton = (TextView) findViewById(R.id.tv_responder_config);
        userResponderLayout = (RelativeLayout) findViewById(R.id.rl_user_responder);

        AnimUtil.startBaseAlpha(userResponderLayout);
    }

    /**
     * 添加点击事件
     */
    private void bindListeners() {
        chartTag.setOnClickListener(this);
        diceTag.setOnClickListener(this);
        knowledgeTag.setOnClickListener(this);
        chart2Tag.setOnClickListener(this);
        tarotTag.setOnClickListener(this);
        configButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_responder_like1:   //星盘
                // A label containing "认证" (set by setExamLabel) means the category is uncertified.
                // The tap then opens its test list with gid and title instead of toggling.
                // Otherwise the field flips between the key and "", and the tag is restyled to
                // match.
                if (chartTag.getText().toString().contains("认证")) {
                    Intent intent = new Intent(this, ResponderUserTestListActivity.class);
                    intent.putExtra("gid", "chart");
                    intent.putExtra("title", "认证星盘");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                } else {
                    if (TextUtils.isEmpty(chartLike)) {
                        chartLike = "chart";
                    } else {
                        chartLike = "";
                    }
                    setLikeSelected(chartTag, chartLike);
                }
                break;
            case R.id.tv_responder_like2:   //骰子
                if (diceTag.getText().toString().contains("认证")) {
                    Intent intent = new Intent(this, ResponderUserTestListActivity.class);
                    intent.putExtra("gid", "dice");
                    intent.putExtra("title", "认证骰子");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                } else {
                    if (TextUtils.isEmpty(diceLike)) {
                        diceLike = "dice";
                    } else {
                        diceLike = "";
                    }
                    setLikeSelected(diceTag, diceLike);
                }
                break;
            case R.id.tv_responder_like3:   //知识问答
                if (knowledgeTag.getText().toString().contains("认证")) {
                    Intent intent = new Intent(this, ResponderUserTestListActivity.class);
                    intent.putExtra("gid", "knowledge");
                    intent.putExtra("title", "认证知识");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                } else {
                    if (TextUtils.isEmpty(knowledgeLike)) {
                        knowledgeLike = "knowledge";
                    } else {
                        knowledgeLike = "";
                    }
                    setLikeSelected(knowledgeTag, knowledgeLike);
                }
                break;
            case R.id.tv_responder_like4:   //合盘
                if (chart2Tag.getText().toString().contains("认证")) {
                    Intent intent = new Intent(this, ResponderUserTestListActivity.class);
                    intent.putExtra("gid", "chart2");
                    intent.putExtra("title", "认证合盘");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                } else {
                    if (TextUtils.isEmpty(chart2Like)) {
                        chart2Like = "chart2";
                    } else {
                        chart2Like = "";
                    }
                    setLikeSelected(chart2Tag, chart2Like);
                }
                break;
            case R.id.tv_responder_like5:   //塔罗
                if (tarotTag.getText().toString().contains("认证")) {
                    Intent intent = new Intent(this, ResponderUserTestListActivity.class);
                    intent.putExtra("gid", "tarot");
                    intent.putExtra("title", "认证塔罗");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                } else {
                    if (TextUtils.isEmpty(tarotLike)) {
                        tarotLike = "tarot";
                    } else {
                        tarotLike = "";
                    }
                    setLikeSelected(tarotTag, tarotLike);
                }
                break;
            case R.id.tv_responder_config:  //设置
                // The array is built in a fixed order from the non-empty fields. For example,
                // selecting chart and tarot sends ["chart","tarot"], and selecting nothing still
                // sends "[]".
                JSONArray likeArray = new JSONArray();
                if (!TextUtils.isEmpty(chartLike)) {
                    likeArray.put(chartLike);
                }
                if (!TextUtils.isEmpty(diceLike)) {
                    likeArray.put(diceLike);
                }
                if (!TextUtils.isEmpty(knowledgeLike)) {
                    likeArray.put(knowledgeLike);
                }
                if (!TextUtils.isEmpty(chart2Like)) {
                    likeArray.put(chart2Like);
                }
                if (!TextUtils.isEmpty(tarotLike)) {
                    likeArray.put(tarotLike);
                }
                LogUtil.d("responder", "likesArray ----- " + likeArray.toString());
                showDialog();
                // Only success closes the screen. On fail, the toast is shown and the selection
                // stays, so the user can press config again.
                ApiClient.getInstance().setResponderLikes(likeArray.toString(), new ApiCallback() {
                    @Override
                    public void success(final JSONObject bean) {
                        dismissDialog();
                        LogUtil.d("setResponderLikes", "success: ----- " + bean.toString());
                        ToastUtil.show(ResponderAskTypeActivity.this, "设置成功");
                        finish();
                    }

                    @Override
                    public void fail(String errorMsg) {
                        dismissDialog();
                        ToastUtil.show(ResponderAskTypeActivity.this, errorMsg);
                    }

                    @Override
                    public void check(String jsonStr) {

                    }
                });
                break;
        }
    }

    /**
     * 设置按钮的状态
     *
     * @param tag       控件
     * @param likeState 状态
     */
    private void setLikeSelected(TextView tag, String likeState) {
        // A non-empty state shows white text on responder_user_type2, meaning selected. An empty
        // state shows blue text on responder_user_tag.
        if (!TextUtils.isEmpty(likeState)) {
            tag.setTextColor(getResources().getColor(R.color.white));
            tag.setBackgroundResource(R.drawable.responder_user_type2);
        } else {
            tag.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            tag.setBackgroundResource(R.drawable.responder_user_tag);
        }
    }

    /**
     * 设置认证的样式
     *
     * @param para    控件
     * @param content 认证文字
     * @param type    认证状态，为0时显示认证入口
     */
    private void setExamLabel(TextView para, String content, int type) {
        // Only type 0 changes the view: the text becomes grey with " >" appended, which is what
        // onClick's "认证" check detects. Every other value leaves the tag as it was.
        switch (type) {
            case 0:
                para.setTextColor(getResources().getColor(R.color.cece_bababa));
                para.setText(content + " >");
                para.setBackgroundResource(R.drawable.responder_user_type1);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish removes the window's closing transition.
        overridePendingTransition(0, 0);
    }

}
