/*
 * Lets the signed-in user write a review for the user whose id arrives in the Intent extra
 * "userId": pick like or unlike, optionally mark it anonymous, enter text and submit. Taps change
 * the vote and anonymous flags held in fields, and these are read only when the submit button
 * posts the review. A response with status "1" closes the screen; when it was opened from
 * UserEvalListActivity, that screen's onResume then reloads the list.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 个人口碑评价
 */
public class UserEvaluationActivity extends BaseActivity implements View.OnClickListener {
    private Button replyButton;
    private EditText textInput;
    private LinearLayout anonymousLayout;
    /**
     * 1 for like, -1 for unlike; initViews preselects like.
     */
    private int voteState = 0;
    private ImageView likeIcon;
    private ImageView unlikeIcon;
    /**
     * -1 means off and 1 means on; the value is sent as is with the review.
     */
    private int anonymous = -1;
    private ImageView anonymousIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_evaluation);
        initViews();
        bindListeners();
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("写评论");

        likeIcon = (ImageView) findViewById(R.id.iv_user_like);
        unlikeIcon = (ImageView) findViewById(R.id.iv_user_unlike);
        replyButton = (Button) findViewById(R.id.bt_user_reply);
        textInput = (EditText) findViewById(R.id.et_user_text);
        anonymousLayout = (LinearLayout) findViewById(R.id.ll_user_anonymous);
        anonymousIcon = (ImageView) findViewById(R.id.iv_user_anonymous);

        textInput.requestFocus();
        // Like starts selected, so a review submitted without tapping either icon is a positive
        // one.
        likeIcon.setImageResource(R.drawable.icon_tuopiaowancheng_zan);
        voteState = 1;
    }

    private void bindListeners() {
        replyButton.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        unlikeIcon.setOnClickListener(this);
        anonymousLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.iv_user_like:
            likeIcon.setImageResource(R.drawable.icon_tuopiaowancheng_zan);
            unlikeIcon.setImageResource(R.drawable.icon_toupiao_cai);
            voteState = 1;
            break;
        case R.id.iv_user_unlike:
            likeIcon.setImageResource(R.drawable.icon_tuopiao_zan);
            unlikeIcon.setImageResource(R.drawable.icon_toupiaowancheng_cai);
            voteState = -1;
            break;
        case R.id.ll_user_anonymous:
            // Toggles between -1 and 1 and swaps the switch icon to match.
            if (anonymous == -1) {
                anonymousIcon.setImageResource(R.drawable.icon_state_on);
                anonymous = 1;
            } else {
                anonymousIcon.setImageResource(R.drawable.icon_state_off);
                anonymous = -1;
            }
            break;
        case R.id.bt_user_reply:
            // The event is recorded on every submit tap, before the empty-text check.
            EventTracker.getInstance().addUserEvent("click_me_writeReputation");
            final String text = textInput.getText().toString();
            // Empty text only shows a toast. Otherwise the review is sent with an empty parent id,
            // type "evaluation", the text in the third argument, and the current vote and
            // anonymous values.
            if (!TextUtils.isEmpty(text)) {
                showDialog();
                ApiClient.getInstance().addUserEvaluation(getIntent().getStringExtra("userId"), "", text, "evaluation",
                        voteState, "",anonymous, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        dismissDialog();
                        // Any status other than "1" keeps the screen open and shows a retry toast.
                        if (TextUtils.equals(jsonObject.optString("status"), "1")) {
                            finish();
                        } else {
                            ToastUtil.show(UserEvaluationActivity.this, "评论失败请重试");
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        ToastUtil.show(UserEvaluationActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
            } else {
                ToastUtil.show(this, "请输入你的评论哦～");
            }
            break;
        default:
            break;
        }
    }
}
