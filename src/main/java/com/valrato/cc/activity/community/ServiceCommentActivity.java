/*
 * Lets the user rate a service from one to five stars and add a short comment, then submits both
 * with the post and thread ids taken from the intent. A star tap redraws all five icons, sets
 * rating and makes the submit control visible. Submitting with no rating only shows a toast. A
 * text watcher keeps a running character count next to the input. A successful submission shows
 * the server's message and closes the screen; a failure leaves the screen open for another try.
 */
package com.valrato.cc.activity.community;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 服务点评
 */
public class ServiceCommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView userConfigView;
    private ImageView star1;
    private ImageView star3;
    private ImageView star2;
    private ImageView star4;
    private ImageView star5;
    private ImageView closeButton;
    private EditText commentInput;
    private TextView lengthCounter;

    /**
     * 0 means no star has been chosen yet; submitComment refuses to send while it is 0, and the
     * star cases set it to 1 through 5.
     */
    private int rating = 0;
    /**
     * pid and tid come from the "pid" and "tid" extras and are sent unchanged with the comment;
     * they stay null if the extras are absent.
     */
    private String pid;
    private String tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_comment);
        initViews();
        bindClicks();
    }

    private void initViews() {
        pid = getIntent().getStringExtra("pid");
        tid = getIntent().getStringExtra("tid");
        star1 = (ImageView) findViewById(R.id.iv_star_1);
        star2 = (ImageView) findViewById(R.id.iv_star_2);
        star3 = (ImageView) findViewById(R.id.iv_star_3);
        star4 = (ImageView) findViewById(R.id.iv_star_4);
        star5 = (ImageView) findViewById(R.id.iv_star_5);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        userConfigView = (TextView) findViewById(R.id.tv_user_config);
        lengthCounter = (TextView) findViewById(R.id.tv_living_length);
        commentInput = (EditText) findViewById(R.id.et_service_comment);
        // Only afterTextChanged does any work. The watcher shows the length against a fixed 50,
        // for example "12/50" after twelve characters, and does not itself limit the input.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lengthCounter.setText(commentInput.getText().length()+"/50");
            }
        });
    }

    private void bindClicks() {
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        userConfigView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Each case redraws all five stars, so picking a lower rating clears stars lit by an
            // earlier, higher one. The drawable follows the rating: bad for 1 and 2, common for 3,
            // good for 4 and 5.
            case R.id.iv_star_1:
                star1.setImageResource(R.drawable.page_pingjia_star_bad);
                star2.setImageResource(R.drawable.page_pingjia_star_default);
                star3.setImageResource(R.drawable.page_pingjia_star_default);
                star4.setImageResource(R.drawable.page_pingjia_star_default);
                star5.setImageResource(R.drawable.page_pingjia_star_default);
                rating = 1;
                // Any star choice makes the submit view visible.
                userConfigView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userConfigView, View.VISIBLE);
                break;
            case R.id.iv_star_2:
                star1.setImageResource(R.drawable.page_pingjia_star_bad);
                star2.setImageResource(R.drawable.page_pingjia_star_bad);
                star3.setImageResource(R.drawable.page_pingjia_star_default);
                star4.setImageResource(R.drawable.page_pingjia_star_default);
                star5.setImageResource(R.drawable.page_pingjia_star_default);
                rating = 2;
                userConfigView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userConfigView, View.VISIBLE);
                break;
            case R.id.iv_star_3:
                star1.setImageResource(R.drawable.page_pingjia_star_common);
                star2.setImageResource(R.drawable.page_pingjia_star_common);
                star3.setImageResource(R.drawable.page_pingjia_star_common);
                star4.setImageResource(R.drawable.page_pingjia_star_default);
                star5.setImageResource(R.drawable.page_pingjia_star_default);
                rating = 3;
                userConfigView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userConfigView, View.VISIBLE);
                break;
            case R.id.iv_star_4:
                star1.setImageResource(R.drawable.page_pingjia_star_good);
                star2.setImageResource(R.drawable.page_pingjia_star_good);
                star3.setImageResource(R.drawable.page_pingjia_star_good);
                star4.setImageResource(R.drawable.page_pingjia_star_good);
                star5.setImageResource(R.drawable.page_pingjia_star_default);
                rating = 4;
                userConfigView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userConfigView, View.VISIBLE);
                break;
            case R.id.iv_star_5:
                star1.setImageResource(R.drawable.page_pingjia_star_good);
                star2.setImageResource(R.drawable.page_pingjia_star_good);
                star3.setImageResource(R.drawable.page_pingjia_star_good);
                star4.setImageResource(R.drawable.page_pingjia_star_good);
                star5.setImageResource(R.drawable.page_pingjia_star_good);
                rating = 5;
                userConfigView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userConfigView, View.VISIBLE);
                break;

            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_user_config:
                // The text is read when submit is tapped; an empty comment is still sent as long
                // as a rating is set.
                submitComment(commentInput.getText().toString());
                break;
        }
    }

    private void submitComment(String comment) {
        if (rating != 0) {
            // The rating sent is the last star tapped, from 1 to 5.
            ApiClient.getInstance().commentService(pid, tid, comment, rating, new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    Log.d("commentService", "success ----- " + jsonObject.toString());
                    ToastUtil.show(ServiceCommentActivity.this, jsonObject.optString("message"));
                    // The screen closes only on success.
                    ServiceCommentActivity.this.finish();
                }

                @Override
                public void fail(String msg) {
                    // On failure the screen stays open with the rating and text unchanged, so
                    // submit can be tapped again.
                    ToastUtil.show(ServiceCommentActivity.this, msg);
                }

                @Override
                public void check(String checkCode) {

                }
            });
        } else {
            // Nothing is sent, and the screen stays open.
            ToastUtil.show(ServiceCommentActivity.this, "您还没有选择星级评价");
        }

    }
}
