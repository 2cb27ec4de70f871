/*
 * Shows a panel that slides up, listing the question types a chosen author accepts for directed
 * questions. The author id, author name and a JSON description come from intent extras. Each entry
 * in the JSON "level" array becomes a row showing its name and money_text, and a cancel row is
 * appended last. Tapping a row opens the matching question screen with from=directional and the
 * author id as masterId. The back button and back() slide the panel away and finish when the
 * animation ends.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.astro.DiceActivity;
import com.valrato.cc.activity.astro.TarotActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponderDirectionalActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancleView;
    private LinearLayout level;
    /**
     * These fields are static, so each launch overwrites them and they outlive this instance. The
     * row click handlers read authorId at tap time.
     */
    public static String authorId;
    public static String authorName;
    /**
     * screenHeight and windowLocation are filled by showEnterAnimation and read again by
     * hideWithAnimation. The exit animation therefore depends on onCreate having run the entry
     * animation first.
     */
    private int screenHeight;
    private int[] windowLocation;
    private TextView noticeView;
    private String json;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.valrato.cc5.R.layout.activity_responder_directional);
        initViews();
        bindListeners();
        showEnterAnimation();
    }

    /**
     * 初始化
     */
    private void initViews() {
        level = (LinearLayout) findViewById(com.valrato.cc5.R.id.ll_responder_new);
        // The cancel row is inflated without a parent and added after the level rows inside the
        // try block. It appears only when the JSON parses.
        View view = LayoutInflater.from(this).inflate(com.valrato.cc5.R.layout.item_responder_cancle, null);
        cancleView = (TextView) view.findViewById(com.valrato.cc5.R.id.tv_responder_cancel_2);
        noticeView = (TextView) findViewById(com.valrato.cc5.R.id.tv_direction_notice);
        authorId = getIntent().getStringExtra("authorId");
        authorName = getIntent().getStringExtra("authorName");
        json = getIntent().getStringExtra("json");
        noticeView.setText("向" + authorName + "提问后，预计会收到30~180秒的语音回复，点击下方类型即可向Ta提问。");
        try {
            // A malformed "json" extra, or a missing "level" array, ends up in the catch, so no
            // rows or cancel row are added.
            JSONObject dataJson = new JSONObject(json);
            JSONArray levelArray = dataJson.getJSONArray("level");
            for (int i = 0; i < levelArray.length(); i++) {
                JSONObject levelJson = levelArray.getJSONObject(i);
                View levelView = LayoutInflater.from(this).inflate(com.valrato.cc5.R.layout.item_responder_directional, null);
                final String gid = levelJson.optString("gid");
                levelJson.optInt("money");
                levelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Routing by gid: dice goes to DiceActivity and tarot to TarotActivity.
                        // chart and chart2 go to the posting screen with that groupId. Any other
                        // gid, including knowledge or an empty one, goes to the posting screen
                        // with groupId knowledge.
                        if (TextUtils.equals(gid, "dice")) {
                            Intent intent = new Intent(ResponderDirectionalActivity.this, DiceActivity.class);
                            intent.putExtra("from", "directional");
                            intent.putExtra("masterId", authorId);
                            ActivityUtil.startActivitySlideInRight(ResponderDirectionalActivity.this, intent);
                        } else if (TextUtils.equals(gid, "chart")) {
                            Intent intent = new Intent(ResponderDirectionalActivity.this, ResponderDirectionPostingActivity.class);
                            intent.putExtra("groupId", "chart");
                            intent.putExtra("from", "directional");
                            intent.putExtra("masterId", authorId);
                            ActivityUtil.startActivitySlideInRight(ResponderDirectionalActivity.this, intent);
                        } else if (TextUtils.equals(gid, "chart2")) {
                            Intent intent = new Intent(ResponderDirectionalActivity.this, ResponderDirectionPostingActivity.class);
                            intent.putExtra("groupId", "chart2");
                            intent.putExtra("from", "directional");
                            intent.putExtra("masterId", authorId);
                            ActivityUtil.startActivitySlideInRight(ResponderDirectionalActivity.this, intent);
                        } else if (TextUtils.equals(gid, "tarot")) {
                            Intent intent = new Intent(ResponderDirectionalActivity.this, TarotActivity.class);
                            intent.putExtra("from", "directional");
                            intent.putExtra("masterId", authorId);
                            ActivityUtil.startActivitySlideInRight(ResponderDirectionalActivity.this, intent);
                        } else {
                            Intent intent = new Intent(ResponderDirectionalActivity.this, ResponderDirectionPostingActivity.class);
                            intent.putExtra("groupId", "knowledge");
                            intent.putExtra("from", "directional");
                            intent.putExtra("masterId", authorId);
                            ActivityUtil.startActivitySlideInRight(ResponderDirectionalActivity.this, intent);
                        }
                    }
                });
                TextView first = (TextView) levelView.findViewById(com.valrato.cc5.R.id.tv_item_responder_type);
                TextView yaodan = (TextView) levelView.findViewById(com.valrato.cc5.R.id.tv_item_responder_money);
                first.setText(levelJson.optString("name"));
                yaodan.setText(levelJson.optString("money_text"));
                level.addView(levelView);
            }
            level.addView(view);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }


    }

    private void bindListeners() {
        // onClick handles only the cancel row's id, so taps on the level container itself do
        // nothing.
        level.setOnClickListener(this);
        cancleView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The back press does not finish immediately. finish is called from onAnimationEnd once
        // the slide-out completes.
        hideWithAnimation();
    }

    @Override
    public void back(View view) {
        hideWithAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void hideWithAnimation() {
        // The end offset uses the panel's width. With screenHeight 1920, a window top of 1200 and
        // a width of 1080, it is -(1200 - 1920 + 1080) = -360 pixels.
        TranslateAnimation animation = new TranslateAnimation(
                0F, 0F, 0F, -(windowLocation[1] - screenHeight + level.getWidth()));
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator(1F));
        // fillAfter holds the panel at its end position until finish runs in onAnimationEnd.
        animation.setFillAfter(true);
        level.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case com.valrato.cc5.R.id.tv_responder_cancel_2:
                finish();
                break;
        }
    }

    private void showEnterAnimation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A missing WindowManager gives a height of 0, which makes both animations offset only by
        // the panel position.
        screenHeight = wm == null ? 0 : wm.getDefaultDisplay().getHeight();
        windowLocation = new int[2];
        level.getLocationInWindow(windowLocation);

        TranslateAnimation animation = new TranslateAnimation(
                0F, 0F, screenHeight - windowLocation[1], 0F);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator(1F));
        animation.setFillAfter(true);
        level.startAnimation(animation);
    }

}
