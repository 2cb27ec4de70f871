/*
 * Shows the wish screen: up to sixteen star images, one per wish returned by the server, placed by
 * one of five fixed position tables chosen at random, each star tilted and twinkling and opening a
 * detail screen for its wish when tapped. initScreen finds the views and creates the empty wishes
 * list. onCreate then calls loadHomeWishes and bindClickListeners, and both need those views and
 * that list to exist already. loadHomeWishes fills the shared wishes list in its callback and adds
 * stars to contentLayout; the refresh button clears both and calls it again, and onDestroy clears
 * them. When the launching intent has a non-empty "from" extra, a shooting star also plays once.
 */
package com.valrato.cc.mvp.wish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.HomeWishModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StatusBarUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 许愿页面
 */

public class VowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout contentLayout;
    /**
     * Reassigned for every star drawn, so after a load it refers only to the last star added.
     */
    private ImageView wishStar;
    private ImageView shootingStar;
    private RelativeLayout backgroundLayout;
    private ImageView backButton;
    private ImageView myWishButton;
    private ImageView listButton;
    private ImageView refreshButton;
    private ImageView prayButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both calls below use views and the wishes list set up in initViews, so these fields must
        // already be assigned when the calls run.
        super.onCreate(savedInstanceState);
        loadHomeWishes();
        bindClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vow;
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        initViews();
    }

    /**
     * Shared between the network callback, which appends parsed wishes, and the star click
     * listeners, which read them by position. It is cleared on refresh and in onDestroy.
     */
    private List<HomeWishModel> wishes;

    /**
     * This looks up all views, hides the content, creates the wish list
     * and may start the shooting-star animation.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_vow_content);
        backButton = (ImageView) findViewById(R.id.iv_vow_back);
        myWishButton = (ImageView) findViewById(R.id.iv_vow_my_wish);
        listButton = (ImageView) findViewById(R.id.iv_vow_list);
        refreshButton = (ImageView) findViewById(R.id.iv_vow_refresh);
        prayButton = (ImageView) findViewById(R.id.iv_vow_pray);
        shootingStar = (ImageView) findViewById(R.id.iv_vow_shooting_star);

        // The content stays hidden until a response reports a non-zero total.
        contentLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(contentLayout, View.GONE);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_vow_bg);
        wishes = new ArrayList<>();

        Log.d("VowActivity666", "onAnimationEnd: ----- "+ getIntent().getStringExtra("from"));

        // The shooting star plays only when the caller passes a non-empty "from" extra; otherwise
        // it keeps its layout visibility.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))){
            shootingStar.setVisibility(View.VISIBLE);
            // The alpha values rise from 0 to 1 and fall back to 0 across the 3000 ms run, so the
            // star fades in and out exactly once.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(shootingStar, "alpha", 0.0f, 0.3f, 0.5f, 0.8f, 1f, 0.8f, 0.5f, 0.3f, 0.0f);
            alphaAnimator.setDuration(3000);
            alphaAnimator.setRepeatCount(0);
            alphaAnimator.start();
            // The translation runs for the same 3000 ms as the fade, and its end listener hides
            // the star so it does not linger after the flight.
            AnimatorSet translationSet = AnimUtil.startSimpleTranslationRepeat(shootingStar, 3000, 0, -getResources().getDimensionPixelOffset(R.dimen.x500), getResources().getDimensionPixelOffset(R.dimen.x500), 0);
            translationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d("VowActivity666", "onAnimationEnd: ----- mIvShootingStar");
                    shootingStar.setVisibility(View.GONE);
                }
            });
            translationSet.start();
        }
    }

    private void loadHomeWishes() {
        // Placeholder only; all five values randomInt(5) can return are handled below and each
        // replaces it.
        float[][] randomTxt = new float[0][];

        // Each case builds two rows of sixteen dimensions. Row 0 supplies each star's left margin
        // and row 1 its top margin at the same index, so a layout has sixteen slots. Each refresh
        // draws again, so the star arrangement can change between loads.
        switch (randomInt(5)) {
            case 0:
                randomTxt = new float[][]{

                        {getResources().getDimension(R.dimen.x382), getResources().getDimension(R.dimen.x172)
                                , getResources().getDimension(R.dimen.x530), getResources().getDimension(R.dimen.x34)
                                , getResources().getDimension(R.dimen.x375), getResources().getDimension(R.dimen.x196)
                                , getResources().getDimension(R.dimen.x573), getResources().getDimension(R.dimen.x50)
                                , getResources().getDimension(R.dimen.x323), getResources().getDimension(R.dimen.x511)
                                , getResources().getDimension(R.dimen.x208), getResources().getDimension(R.dimen.x19)
                                , getResources().getDimension(R.dimen.x385), getResources().getDimension(R.dimen.x571)
                                , getResources().getDimension(R.dimen.x133), getResources().getDimension(R.dimen.x385)
                        },
                        {getResources().getDimension(R.dimen.x73), getResources().getDimension(R.dimen.x109)
                                , getResources().getDimension(R.dimen.x184), getResources().getDimension(R.dimen.x278)
                                , getResources().getDimension(R.dimen.x295), getResources().getDimension(R.dimen.x317)
                                , getResources().getDimension(R.dimen.x373), getResources().getDimension(R.dimen.x452)
                                , getResources().getDimension(R.dimen.x452), getResources().getDimension(R.dimen.x523)

                                , getResources().getDimension(R.dimen.x589), getResources().getDimension(R.dimen.x651)
                                , getResources().getDimension(R.dimen.y635), getResources().getDimension(R.dimen.y690)
                                , getResources().getDimension(R.dimen.y798), getResources().getDimension(R.dimen.y849)
                        }
                };
                break;
            case 1:
                randomTxt = new float[][]{

                        {getResources().getDimension(R.dimen.x176), getResources().getDimension(R.dimen.x394)
                                , getResources().getDimension(R.dimen.x24), getResources().getDimension(R.dimen.x299)
                                , getResources().getDimension(R.dimen.x547), getResources().getDimension(R.dimen.x194)
                                , getResources().getDimension(R.dimen.x544), getResources().getDimension(R.dimen.x379)
                                , getResources().getDimension(R.dimen.x58), getResources().getDimension(R.dimen.x235)
                                , getResources().getDimension(R.dimen.x410), getResources().getDimension(R.dimen.x566)
                                , getResources().getDimension(R.dimen.x67), getResources().getDimension(R.dimen.x577)
                                , getResources().getDimension(R.dimen.x226), getResources().getDimension(R.dimen.x422)
                        },
                        {getResources().getDimension(R.dimen.x71), getResources().getDimension(R.dimen.x73)
                                , getResources().getDimension(R.dimen.x276), getResources().getDimension(R.dimen.x222)
                                , getResources().getDimension(R.dimen.x195), getResources().getDimension(R.dimen.x363)
                                , getResources().getDimension(R.dimen.x363), getResources().getDimension(R.dimen.x429)
                                , getResources().getDimension(R.dimen.x508), getResources().getDimension(R.dimen.x564)

                                , getResources().getDimension(R.dimen.x595), getResources().getDimension(R.dimen.x533)
                                , getResources().getDimension(R.dimen.y706), getResources().getDimension(R.dimen.y700)
                                , getResources().getDimension(R.dimen.y798), getResources().getDimension(R.dimen.y777)
                        }
                };
                break;
            case 2:
                randomTxt = new float[][]{

                        {getResources().getDimension(R.dimen.x245), getResources().getDimension(R.dimen.x83)
                                , getResources().getDimension(R.dimen.x377), getResources().getDimension(R.dimen.x544)
                                , getResources().getDimension(R.dimen.x141), getResources().getDimension(R.dimen.x310)
                                , getResources().getDimension(R.dimen.x505), getResources().getDimension(R.dimen.x22)
                                , getResources().getDimension(R.dimen.x219), getResources().getDimension(R.dimen.x545)
                                , getResources().getDimension(R.dimen.x425), getResources().getDimension(R.dimen.x104)
                                , getResources().getDimension(R.dimen.x291), getResources().getDimension(R.dimen.x583)
                                , getResources().getDimension(R.dimen.x198), getResources().getDimension(R.dimen.x404)
                        },
                        {getResources().getDimension(R.dimen.x91), getResources().getDimension(R.dimen.x184)
                                , getResources().getDimension(R.dimen.x165), getResources().getDimension(R.dimen.x185)
                                , getResources().getDimension(R.dimen.x342), getResources().getDimension(R.dimen.x361)
                                , getResources().getDimension(R.dimen.x362), getResources().getDimension(R.dimen.x453)
                                , getResources().getDimension(R.dimen.x507), getResources().getDimension(R.dimen.x507)

                                , getResources().getDimension(R.dimen.x599), getResources().getDimension(R.dimen.x644)
                                , getResources().getDimension(R.dimen.y707), getResources().getDimension(R.dimen.y705)
                                , getResources().getDimension(R.dimen.y849), getResources().getDimension(R.dimen.y838)
                        }
                };
                break;
            case 3:
                randomTxt = new float[][]{

                        {getResources().getDimension(R.dimen.x394), getResources().getDimension(R.dimen.x236)
                                , getResources().getDimension(R.dimen.x55), getResources().getDimension(R.dimen.x555)
                                , getResources().getDimension(R.dimen.x392), getResources().getDimension(R.dimen.x51)
                                , getResources().getDimension(R.dimen.x535), getResources().getDimension(R.dimen.x288)
                                , getResources().getDimension(R.dimen.x142), getResources().getDimension(R.dimen.x428)
                                , getResources().getDimension(R.dimen.x590), getResources().getDimension(R.dimen.x23)
                                , getResources().getDimension(R.dimen.x293), getResources().getDimension(R.dimen.x500)
                                , getResources().getDimension(R.dimen.x157), getResources().getDimension(R.dimen.x396)
                        },
                        {getResources().getDimension(R.dimen.x26), getResources().getDimension(R.dimen.x128)
                                , getResources().getDimension(R.dimen.x195), getResources().getDimension(R.dimen.x175)
                                , getResources().getDimension(R.dimen.x250), getResources().getDimension(R.dimen.x363)
                                , getResources().getDimension(R.dimen.x342), getResources().getDimension(R.dimen.x407)
                                , getResources().getDimension(R.dimen.x540), getResources().getDimension(R.dimen.x540)

                                , getResources().getDimension(R.dimen.x559), getResources().getDimension(R.dimen.x670)
                                , getResources().getDimension(R.dimen.y691), getResources().getDimension(R.dimen.y725)
                                , getResources().getDimension(R.dimen.y762), getResources().getDimension(R.dimen.y871)
                        }
                };
                break;
            case 4:
                randomTxt = new float[][]{

                        {getResources().getDimension(R.dimen.x313), getResources().getDimension(R.dimen.x101)
                                , getResources().getDimension(R.dimen.x304), getResources().getDimension(R.dimen.x555)
                                , getResources().getDimension(R.dimen.x213), getResources().getDimension(R.dimen.x416)
                                , getResources().getDimension(R.dimen.x558), getResources().getDimension(R.dimen.x28)
                                , getResources().getDimension(R.dimen.x193), getResources().getDimension(R.dimen.x387)
                                , getResources().getDimension(R.dimen.x590), getResources().getDimension(R.dimen.x192)
                                , getResources().getDimension(R.dimen.x424), getResources().getDimension(R.dimen.x61)
                                , getResources().getDimension(R.dimen.x565), getResources().getDimension(R.dimen.x325)
                        },
                        {getResources().getDimension(R.dimen.x26), getResources().getDimension(R.dimen.x185)
                                , getResources().getDimension(R.dimen.x183), getResources().getDimension(R.dimen.x175)
                                , getResources().getDimension(R.dimen.x317), getResources().getDimension(R.dimen.x306)
                                , getResources().getDimension(R.dimen.x387), getResources().getDimension(R.dimen.x451)
                                , getResources().getDimension(R.dimen.x519), getResources().getDimension(R.dimen.x518)

                                , getResources().getDimension(R.dimen.x559), getResources().getDimension(R.dimen.x652)
                                , getResources().getDimension(R.dimen.y670), getResources().getDimension(R.dimen.y738)
                                , getResources().getDimension(R.dimen.y747), getResources().getDimension(R.dimen.y849)
                        }
                };
                break;
        }

        // Copied into a final local so the anonymous callback can read it.
        final float[][] finalRandomTxt = randomTxt;
        ApiClient.getInstance().wishHomeIndex(new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("wishHomeIndex", "success: -----" + json.toString());
                // Wishes are parsed only when status is 1. Entries that are not JSON objects are
                // skipped, so the list can be shorter than the array.
                if (json.optInt("status") == 1) {
                    JSONArray array = json.optJSONArray("record");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            if (jsonObject != null) {
                                HomeWishModel model = new HomeWishModel();
                                // The id and authorId are passed on to the detail screens when a
                                // star is tapped.
                                model.setId(jsonObject.optString("id"));
                                model.setAuthorId(jsonObject.optString("authorId"));
                                wishes.add(model);
                            }
                        }
                    }
                }
                Log.d("wishHomeIndex", "success: ----- " + json.optInt("total") + " ----- " + wishes.size());
                // The star count comes from "total", capped by the size of the parsed list and by
                // the number of positions in the chosen layout, so every star has a wish and a slot.
                if (json.optInt("total") != 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(contentLayout, View.VISIBLE);
                    // Example: total 20, 12 parsed wishes and 16 slots gives min(min(20, 12), 16)
                    // = 12 stars. If total is 30 and 25 wishes were parsed, only 16 stars appear.
                    int totalStar = Math.min(Math.min(json.optInt("total"), wishes.size()), finalRandomTxt[0].length);
                    for (int i = 0; i < totalStar; i++) {
                        wishStar = new ImageView(VowActivity.this);
                        wishStar.setImageResource(R.drawable.wish_home_star_blue);
                        // Every star is a square x150 dimension wide, positioned only by its
                        // top-left margins from the chosen table.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x150),
                                (int) getResources().getDimension(R.dimen.x150));
                        lp.setMargins((int) finalRandomTxt[0][i], (int) finalRandomTxt[1][i], 0, 0);

                        wishStar.setLayoutParams(lp);

                        // Inserting at index i keeps child order matching list order; this starts
                        // from an empty layout because refresh removes all children first.
                        contentLayout.addView(wishStar, i, lp);

                        //创建旋转动画，从当前角度转到一个随机角度
                        ObjectAnimator animation = ObjectAnimator.ofFloat(wishStar, "rotation", randomInt(90));
                        animation.setDuration(10);
                        animation.start();

                        // The alpha dips from 0.9 to 0.3 and climbs back to 0.9 in one 3000 ms
                        // cycle, so the loop joins without a jump.
                        final ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(wishStar, "alpha", 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f);
                        // A random delay of 0–3499 ms per star keeps the stars from twinkling in
                        // step.
                        alphaObjectAnimator.setStartDelay(randomInt(3500));
                        alphaObjectAnimator.setDuration(3000);
                        // The twinkle runs until the view goes away.
                        alphaObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        alphaObjectAnimator.start();
                        // The loop index is copied into a final local so each listener keeps its
                        // own star's position in wishes.
                        final int index = i;
                        wishStar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // Wishes written by the logged-in user open MyWishDetailActivity
                                // and all others open WishDetailActivity. Both intents carry the
                                // same wishId and authorId extras.
                                if (TextUtils.equals(PrefsUtil.getUserId(), wishes.get(index).getAuthorId())) {
                                    Intent intent = new Intent(VowActivity.this, MyWishDetailActivity.class);
                                    intent.putExtra("wishId", wishes.get(index).getId());
                                    intent.putExtra("authorId", wishes.get(index).getAuthorId());
                                    ActivityUtil.startActivitySlideInRight(VowActivity.this, intent);
                                } else {
                                    Intent intent = new Intent(VowActivity.this, WishDetailActivity.class);
                                    intent.putExtra("wishId", wishes.get(index).getId());
                                    intent.putExtra("authorId", wishes.get(index).getAuthorId());
                                    ActivityUtil.startActivitySlideInRight(VowActivity.this, intent);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void fail(String msg) {
                // A failed request only shows its message; no stars are drawn and any earlier
                // stars stay unless a refresh removed them.
                ToastUtil.show(VowActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    @Override
    protected boolean isLightStatusBar() {
        // Together with the translucent mode below, this asks BaseActivity for a light status bar
        // drawn over the content.
        return true;
    }

    @Override
    protected int getStatusBarMode() {
        return STATUS_BAR_TRANSLUCENT;
    }

    @Override
    protected void onStatusBarReady() {
        // Because the status bar is translucent and drawn over the page, the background is padded
        // by its height so the top controls sit below it. backgroundLayout must already be
        // assigned in initViews.
        backgroundLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
    }

    private void bindClickListeners() {
        // All five buttons share this activity's onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        myWishButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        prayButton.setOnClickListener(this);
    }

    /**
     * 返回随机的int值
     */
    private int randomInt(int max) {
        // Returns a value from 0 to max - 1; max must be positive or nextInt throws. Callers here
        // pass 5, 90 and 3500.
        Random random = new Random();
        return random.nextInt(max);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_vow_back:
                finish();
                break;
            case R.id.iv_vow_pray:
                ActivityUtil.startActivitySlideInRight(VowActivity.this, MakeWishActivity.class);
                break;
            case R.id.iv_vow_list:
                ActivityUtil.startActivitySlideInRight(VowActivity.this, WishListActivity.class);
                break;
            case R.id.iv_vow_my_wish:
                ActivityUtil.startActivitySlideInRight(VowActivity.this, MyWishActivity.class);
                break;
            case R.id.iv_vow_refresh:
                // Refresh clears the old stars and their wishes before loading again. Otherwise
                // the new response would be appended after the old entries while star indexes
                // restart at 0. The content layout is not hidden here, so it stays visible,
                // possibly empty, until the new response arrives.
                contentLayout.removeAllViews();
                if (wishes != null && wishes.size() != 0) {
                    wishes.clear();
                }
                // Spins the refresh icon as feedback while the reload runs.
                AnimUtil.setRotationTo360(refreshButton);
                loadHomeWishes();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // contentLayout is checked for null because it is only assigned in initViews. Removing the
        // star views here ends their references from the layout.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        if (wishes != null && wishes.size() != 0) {
            wishes.clear();
        }
    }
}
