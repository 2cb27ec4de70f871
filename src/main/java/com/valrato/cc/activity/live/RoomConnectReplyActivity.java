/*
 * Collects a one-to-five star rating and an optional comment after a mic-link session. It submits
 * them with the "sessionId" and "roomUser" intent extras. starLevel, set by the star taps, is
 * shared with submitEval, which refuses to send while it is still 0. The confirm text sends the
 * typed comment with autoClose "0". Closing through the icon or the back key goes through a dialog
 * that instead submits a 3-star rating with no comment and autoClose "1". A successful reply can
 * open a follow-up screen with images and a link from the response before this screen finishes.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.mvp.usersign.UserSignActivity2;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class RoomConnectReplyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeIcon;
    private ImageView star1Image, star2Image, star3Image, star4Image, star5Image;
    private TextView configText;
    private EditText contentEdit;
    /**
     * 0 means no star picked yet and blocks submission; 1 to 5 is the picked rating.
     */
    private int starLevel = 0;
    private TextView lengthText;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private MessageDialog messageDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_comment);
        initViews();
        initListeners();
    }

    private void initViews() {
        star1Image = (ImageView) findViewById(R.id.iv_star_1);
        star2Image = (ImageView) findViewById(R.id.iv_star_2);
        star3Image = (ImageView) findViewById(R.id.iv_star_3);
        star4Image = (ImageView) findViewById(R.id.iv_star_4);
        star5Image = (ImageView) findViewById(R.id.iv_star_5);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        configText = (TextView) findViewById(R.id.tv_user_config);
        contentEdit = (EditText) findViewById(R.id.et_living);
        lengthText = (TextView) findViewById(R.id.tv_living_length);
        SpannableStringBuilder sb = new SpannableStringBuilder("请写下你对本次连麦的评价吧。 \n(可选，此评价仅用于测测内部评估)");
        // Dimensions are cast to int because this AbsoluteSizeSpan constructor takes a size in
        // pixels.
        int txtSize = (int) getResources().getDimension(R.dimen.x28);
        int hintSize = (int) getResources().getDimension(R.dimen.x24);
        AbsoluteSizeSpan txtAS = new AbsoluteSizeSpan(txtSize);
        AbsoluteSizeSpan hintAS = new AbsoluteSizeSpan(hintSize);
        // The larger size covers characters 0 to 12, the first sentence without its full stop. The
        // smaller size starts at index 17 and runs to the end, after the full stop, space, newline
        // and opening parenthesis. The characters between keep the view's default size.
        sb.setSpan(txtAS, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(hintAS, 17, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setHint(sb);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Reads the length from the field rather than from s; for example, 12 typed
                // characters show "12/140". The 140 is only displayed and is not enforced here.
                lengthText.setText(contentEdit.getText().length() + "/" + 140);
            }
        });
    }

    private void initListeners() {
        closeIcon.setOnClickListener(this);
        configText.setOnClickListener(this);
        star1Image.setOnClickListener(this);
        star2Image.setOnClickListener(this);
        star3Image.setOnClickListener(this);
        star4Image.setOnClickListener(this);
        star5Image.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                showCloseDialog();
                break;
            case R.id.tv_user_config:
                submitEval(contentEdit.getText().toString(), "0");
                break;
            // Every star case repaints all five images, so a lower pick clears higher stars. Picks
            // of 1 and 2 use the bad image, 3 the common image, and 4 and 5 the good image;
            // unpicked stars get the default. Each pick also shows the confirm text.
            case R.id.iv_star_1:
                star1Image.setImageResource(R.drawable.page_pingjia_star_bad);
                star2Image.setImageResource(R.drawable.page_pingjia_star_default);
                star3Image.setImageResource(R.drawable.page_pingjia_star_default);
                star4Image.setImageResource(R.drawable.page_pingjia_star_default);
                star5Image.setImageResource(R.drawable.page_pingjia_star_default);
                starLevel = 1;
                configText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(configText, View.VISIBLE);
                break;
            case R.id.iv_star_2:
                star1Image.setImageResource(R.drawable.page_pingjia_star_bad);
                star2Image.setImageResource(R.drawable.page_pingjia_star_bad);
                star3Image.setImageResource(R.drawable.page_pingjia_star_default);
                star4Image.setImageResource(R.drawable.page_pingjia_star_default);
                star5Image.setImageResource(R.drawable.page_pingjia_star_default);
                starLevel = 2;
                configText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(configText, View.VISIBLE);
                break;
            case R.id.iv_star_3:
                star1Image.setImageResource(R.drawable.page_pingjia_star_common);
                star2Image.setImageResource(R.drawable.page_pingjia_star_common);
                star3Image.setImageResource(R.drawable.page_pingjia_star_common);
                star4Image.setImageResource(R.drawable.page_pingjia_star_default);
                star5Image.setImageResource(R.drawable.page_pingjia_star_default);
                starLevel = 3;
                configText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(configText, View.VISIBLE);
                break;
            case R.id.iv_star_4:
                star1Image.setImageResource(R.drawable.page_pingjia_star_good);
                star2Image.setImageResource(R.drawable.page_pingjia_star_good);
                star3Image.setImageResource(R.drawable.page_pingjia_star_good);
                star4Image.setImageResource(R.drawable.page_pingjia_star_good);
                star5Image.setImageResource(R.drawable.page_pingjia_star_default);
                starLevel = 4;
                configText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(configText, View.VISIBLE);
                break;
            case R.id.iv_star_5:
                star1Image.setImageResource(R.drawable.page_pingjia_star_good);
                star2Image.setImageResource(R.drawable.page_pingjia_star_good);
                star3Image.setImageResource(R.drawable.page_pingjia_star_good);
                star4Image.setImageResource(R.drawable.page_pingjia_star_good);
                star5Image.setImageResource(R.drawable.page_pingjia_star_good);
                starLevel = 5;
                configText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(configText, View.VISIBLE);
                break;
        }
    }

    private void submitEval(String message, String autoClose) {
        // This check guards both callers. The confirm text can be tapped with no star picked,
        // which only shows a toast. The close dialog sets starLevel to 3 before calling, so it
        // always passes.
        if (starLevel != 0) {
            ApiClient.getInstance().linkMikeEval(starLevel, getIntent().getStringExtra("sessionId"), message, getIntent().getStringExtra("roomUser"), autoClose, new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    ToastUtil.show(RoomConnectReplyActivity.this, "评价完成", 0);
                    // The follow-up screen opens only when star_img, text_img and star_url are all
                    // non-empty; finish runs either way.
                    if (response != null) {
                        String starImage = response.optString("star_img");
                        String textImage = response.optString("text_img");
                        String url = response.optString("star_url");
                        if (!TextUtils.isEmpty(starImage) && !TextUtils.isEmpty(textImage) && !TextUtils.isEmpty(url)) {
                            // Started from currentActivity with no animation, passing type 10 and
                            // the three response values as extras.
                            Intent intent = new Intent(currentActivity, UserSignActivity2.class);
                            intent.putExtra("imageUrl", starImage);
                            intent.putExtra("type", 10);
                            intent.putExtra("url", url);
                            intent.putExtra("titleImage", textImage);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            currentActivity.startActivity(intent);
                        }
                    }
                    finish();
                }

                @Override
                public void fail(String msg) {
                    // The screen stays open with the chosen stars and text intact, so the user can
                    // tap confirm again.
                    ToastUtil.show(RoomConnectReplyActivity.this, msg);
                }

                @Override
                public void check(String msg) {

                }
            });
        } else {
            ToastUtil.show(this, "您还没有选择星级评价");
        }
    }

    private void showCloseDialog() {
        // The button labelled cancel is wired as the positive button and only dismisses. The
        // confirm-labelled negative button performs the 3-star close.
        messageDialog = new MessageDialog(this).setTitle("确定关闭").setMessage("关闭表示给出3星评价").setPositiveButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                messageDialog.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                messageDialog.dismiss();
                // Overrides any picked rating with 3, matching the dialog message, and sends a
                // null comment.
                starLevel = 3;
                submitEval(null, "1");
                // Finishes right away without waiting for the request; the success callback may
                // still start the follow-up screen afterwards.
                finish();
            }
        });
        messageDialog.show();

    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }
}
