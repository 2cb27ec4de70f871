/*
 * Lets the user pick one wish card from a star-priced tier or a gold-priced tier and hands the
 * choice back to the activity that opened it. Each time the screen resumes it fetches both
 * balances and the card descriptions through ApiClient, fills the labels, icons and six card
 * images, and keeps the parsed cards and counts in fields that onClick reads later. Clicking a
 * card compares its "score" with the matching balance. An affordable card records its type, score
 * and url and shows only its own selected marker. An unaffordable one clears the selection and
 * shows an insufficient-balance tip whose buttons either hide the markers or open recharge with a
 * suggested amount. The confirm button returns the selection with setResult, and the "from" extra
 * decides which target and extras are used.
 */
package com.valrato.cc.mvp.wish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class VowCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw star tier list from the last successful response; its first three entries become the
     * three star card fields below.
     */
    private JSONArray starList;
    /**
     * The star and gold card fields stay null until the first successful fetch fills them, which
     * is why every card case in onClick checks for null before reading score, type or url.
     */
    private JSONObject star10Card;
    private JSONObject star20Card;
    private JSONObject star50Card;
    private JSONArray goldList;
    private JSONObject gold5Card;
    private JSONObject gold10Card;
    private JSONObject gold20Card;
    private TextView tvStarRemain;
    private TextView tvGoldRemain;
    private TextView tvCardSelected;
    /**
     * Kept as a double because it is read with optDouble. If "num" is absent, org.json returns
     * NaN, and since NaN >= score is false, every gold card then takes the shortfall branch.
     */
    private double goldCount;
    /**
     * Read with optInt, so a missing "num" gives 0 and only a card whose score is 0 or less can be
     * chosen.
     */
    private int starCount;
    private ImageView ivStarIcon;
    private ImageView ivGoldIcon;
    private TextView tvCardStar;
    private TextView tvCardGold;
    private ImageView ivCard10Star;
    private ImageView ivCard20Star;
    private ImageView ivCard50Star;
    private ImageView ivCard10StarSelected;
    private ImageView ivCard20StarSelected;
    private ImageView ivCard50StarSelected;
    private ImageView ivCard5Gold;
    private ImageView ivCard10Gold;
    private ImageView ivCard20Gold;
    private ImageView ivCard5GoldSelected;
    private ImageView ivCard10GoldSelected;
    private ImageView ivCard20GoldSelected;
    private TextView tvRePick;
    private TextView tvGoRecharge;
    private TextView tvNoMoneyTitle;
    private TextView tvNoMoneyContent;
    private RelativeLayout remainTipLayout;
    /**
     * An empty value means no card is chosen. An affordable click sets it, a shortfall click
     * resets it, and the confirm button shows a toast instead of returning while TextUtils.isEmpty
     * holds.
     */
    private String selectedType = "";
    private String selectedUrl = "";
    /**
     * Score of the chosen card, returned to the caller as "chooseNum".
     */
    private int selectedScore;
    /**
     * Value of the "from" intent extra; confirm compares it exactly with "MakeWishActivity" to
     * pick the return path.
     */
    private String source;
    /**
     * Sent as "amount" to the recharge screen. Star shortfalls set it back to 10, while gold
     * shortfalls set it to that card's score, for example 20 after clicking the 20-gold card with
     * a balance of 12.5.
     */
    private int rechargeAmount = 10; //默认推荐充值金额是10

    /**
     * initViews has to run before bindListeners, because the listeners are attached to the
     * view fields it looks up.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vow_card);
        initViews();
        bindListeners();
    }

    /**
     * The refresh runs on every resume, not just the first, so the balances and cards are fetched
     * again after coming back from the recharge screen.
     */
    @Override public void onResume() {
        refresh();
        super.onResume();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_app_title)).setText("许 愿 卡");
        tvStarRemain = (TextView) findViewById(R.id.tv_card_star_remain);
        tvGoldRemain = (TextView) findViewById(R.id.tv_card_gold_remain);
        tvCardSelected = (TextView) findViewById(R.id.tv_card_selected);
        ivStarIcon = (ImageView) findViewById(R.id.iv_card_star_icon);
        ivGoldIcon = (ImageView) findViewById(R.id.iv_card_gold_icon);
        tvCardStar = (TextView) findViewById(R.id.tv_card_star);
        tvCardGold = (TextView) findViewById(R.id.tv_card_gold);
        ivCard10Star = (ImageView) findViewById(R.id.iv_card_10star);
        ivCard20Star = (ImageView) findViewById(R.id.iv_card_20star);
        ivCard50Star = (ImageView) findViewById(R.id.iv_card_50star);

        ivCard10StarSelected = (ImageView) findViewById(R.id.iv_card_10star_selected);
        ivCard20StarSelected = (ImageView) findViewById(R.id.iv_card_20star_selected);
        ivCard50StarSelected = (ImageView) findViewById(R.id.iv_card_50star_selected);

        ivCard5Gold = (ImageView) findViewById(R.id.iv_card_5gold);
        ivCard10Gold = (ImageView) findViewById(R.id.iv_card_10gold);
        ivCard20Gold = (ImageView) findViewById(R.id.iv_card_20gold);

        ivCard5GoldSelected = (ImageView) findViewById(R.id.iv_card_5gold_selected);
        ivCard10GoldSelected = (ImageView) findViewById(R.id.iv_card_10gold_selected);
        ivCard20GoldSelected = (ImageView) findViewById(R.id.iv_card_20gold_selected);

        remainTipLayout = (RelativeLayout) findViewById(R.id.rl_remain_tip);
        tvRePick = (TextView) findViewById(R.id.tv_re_pick);
        tvGoRecharge = (TextView) findViewById(R.id.tv_go_recharge);
        tvNoMoneyTitle = (TextView) findViewById(R.id.tv_no_money_title);
        tvNoMoneyContent = (TextView) findViewById(R.id.tv_no_money_content);

        // Read once here; a new intent delivered later would not change it.
        source = getIntent().getStringExtra("from");
    }

    private void bindListeners() {
        tvCardSelected.setOnClickListener(this);
        ivCard10Star.setOnClickListener(this);
        ivCard20Star.setOnClickListener(this);
        ivCard50Star.setOnClickListener(this);
        ivCard5Gold.setOnClickListener(this);
        ivCard10Gold.setOnClickListener(this);
        ivCard20Gold.setOnClickListener(this);
        tvRePick.setOnClickListener(this);
        tvGoRecharge.setOnClickListener(this);
    }

    /**
     * Only delegates to loadGoldsAndStars, so anything else that should reload on resume belongs
     * here.
     */
    private void refresh() {
        loadGoldsAndStars();
    }

    private void loadGoldsAndStars() {
        // The request is asynchronous and check and fail are empty. On an error no field or view
        // changes, so the screen keeps the previous values, or the nulls and zeros from before the
        // first load.
        ApiClient.getInstance().getGoldsAndStars(new ApiCallback() {
            @Override public void check(String msg) {

            }

            @Override public void success(JSONObject rspObject) {

                Log.d("getGoldAndStar", "success: ----- " + rspObject.toString());
                // Expected shape: "data" is an array whose element 0 is the star tier and element
                // 1 the gold tier, each with "title", "url", "name", "num" and a "list" of cards.
                JSONArray dataArray = rspObject.optJSONArray("data");
                if (dataArray != null) {
                    JSONObject rspStarObj = dataArray.optJSONObject(0);
                    tvCardStar.setText(rspStarObj.optString("title"));

                    ImageLoader.showImage(ivStarIcon,rspStarObj.optString("url"));
                    // Label is name, a colon, then the count; a name "X" with num 30 gives "X:30".
                    // The count is then kept in starCount for the affordability checks.
                    tvStarRemain.setText(rspStarObj.optString("name") + ":" + rspStarObj.optInt("num"));
                    starCount = rspStarObj.optInt("num");
                    starList = rspStarObj.optJSONArray("list");
                    // Entries 0, 1 and 2 fill the 10-, 20- and 50-star image slots by position
                    // only. What a card actually costs is its own "score", read at click time.
                    if (starList != null){
                        star10Card = starList.optJSONObject(0);
                        star20Card = starList.optJSONObject(1);
                        star50Card = starList.optJSONObject(2);
                        ImageLoader.showImage(ivCard10Star,star10Card.optString("url"));
                        ImageLoader.showImage(ivCard20Star,star20Card.optString("url"));
                        ImageLoader.showImage(ivCard50Star,star50Card.optString("url"));
                    }
                    JSONObject rspGoldObj = dataArray.optJSONObject(1);
                    tvCardGold.setText(rspGoldObj.optString("title"));

                    ImageLoader.showImage(ivGoldIcon,rspGoldObj.optString("url"));
                    // Because num is read as a double, a whole balance of 12 is shown as "12.0".
                    tvGoldRemain.setText(
                        rspGoldObj.optString("name") + ":" + rspGoldObj.optDouble("num"));
                    goldCount = rspGoldObj.optDouble("num");

                    // Same positional mapping as the star list: entries 0, 1 and 2 go to the 5-,
                    // 10- and 20-gold slots.
                    goldList = rspGoldObj.optJSONArray("list");
                    if (goldList != null){
                        gold5Card = goldList.optJSONObject(0);
                        gold10Card = goldList.optJSONObject(1);
                        gold20Card = goldList.optJSONObject(2);
                        ImageLoader.showImage(ivCard5Gold,gold5Card.optString("url"));
                        ImageLoader.showImage(ivCard10Gold,gold10Card.optString("url"));
                        ImageLoader.showImage(ivCard20Gold,gold20Card.optString("url"));
                    }
                }
            }

            @Override public void fail(String msg) {

            }
        });
    }

    /**
     * VdsAgent is told about the click before the switch dispatches on the view id.
     */
    @Override @Instrumented public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_card_selected: //选择卡片操作
                if (TextUtils.isEmpty(selectedType)) {
                    ToastUtil.show(this, "请选择许愿卡");
                } else {
                    // The MakeWishActivity caller gets result code 8811 with type, score and url.
                    // Any other caller, including a null source, gets 4322 with only type and
                    // score.
                    if (TextUtils.equals(source, "MakeWishActivity")) {
                        Intent intent = new Intent(this, MakeWishActivity.class);
                        intent.putExtra("chooseType",selectedType);
                        intent.putExtra("chooseNum",selectedScore);
                        intent.putExtra("chooseUrl",selectedUrl);
                        setResult(8811, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, MyWishDetailActivity.class);
                        intent.putExtra("chooseType", selectedType);
                        intent.putExtra("chooseNum", selectedScore);
                        setResult(4322, intent);
                        finish();
                    }
                }
                break;
            case R.id.iv_card_10star: //小星星10卡片
                if (star10Card != null) {
                    // Affordable when the balance is at least the card's score; starCount 15
                    // against a score of 20 shows the tip instead. A card without "score" reads as
                    // 0 and always passes.
                    if (starCount >= star10Card.optInt("score")) {
                        selectedType = star10Card.optString("score_type");
                        selectedScore = star10Card.optInt("score");
                        selectedUrl = star10Card.optString("url");
                        // Exactly one of the six markers is made visible, so the visible marker
                        // always matches the card just recorded.
                        ivCard10StarSelected.setVisibility(View.VISIBLE);
                        ivCard20StarSelected.setVisibility(View.GONE);
                        ivCard50StarSelected.setVisibility(View.GONE);
                        ivCard5GoldSelected.setVisibility(View.GONE);
                        ivCard10GoldSelected.setVisibility(View.GONE);
                        ivCard20GoldSelected.setVisibility(View.GONE);
                    } else {
                        // Clearing the type makes confirm refuse until an affordable card is
                        // clicked. The tip text is rewritten each time, because star and gold
                        // shortfalls share the same two TextViews.
                        selectedType = "";
                        // Star shortfalls always suggest 10, whatever the card's score.
                        rechargeAmount = 10;
                        tvNoMoneyTitle.setText("您的小星星余额不足");
                        tvNoMoneyContent.setText("也可使用余额许愿哟");
                        remainTipLayout.setVisibility(View.VISIBLE);
                        // Each visibility change on the tip is also reported to VdsAgent, in both
                        // the show and hide paths.
                        VdsAgent.onSetViewVisibility(remainTipLayout, View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_card_20star: //小星星20卡片
                if (star20Card != null) {
                    // Same selection-or-shortfall logic as the 10-star case; only the card object
                    // and the visible marker differ.
                    if (starCount >= star20Card.optInt("score")) {
                        selectedType = star20Card.optString("score_type");
                        selectedScore = star20Card.optInt("score");
                        selectedUrl = star20Card.optString("url");
                        ivCard10StarSelected.setVisibility(View.GONE);
                        ivCard20StarSelected.setVisibility(View.VISIBLE);
                        ivCard50StarSelected.setVisibility(View.GONE);
                        ivCard5GoldSelected.setVisibility(View.GONE);
                        ivCard10GoldSelected.setVisibility(View.GONE);
                        ivCard20GoldSelected.setVisibility(View.GONE);
                    } else {
                        selectedType = "";
                        rechargeAmount = 10;
                        tvNoMoneyTitle.setText("您的小星星余额不足");
                        tvNoMoneyContent.setText("也可使用余额许愿哟");
                        remainTipLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(remainTipLayout, View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_card_50star: //小星星50卡片
                if (star50Card != null) {
                    // Same pattern again, for the 50-star card and its marker.
                    if (starCount >= star50Card.optInt("score")) {
                        selectedType = star50Card.optString("score_type");
                        selectedScore = star50Card.optInt("score");
                        selectedUrl = star50Card.optString("url");
                        ivCard10StarSelected.setVisibility(View.GONE);
                        ivCard20StarSelected.setVisibility(View.GONE);
                        ivCard50StarSelected.setVisibility(View.VISIBLE);
                        ivCard5GoldSelected.setVisibility(View.GONE);
                        ivCard10GoldSelected.setVisibility(View.GONE);
                        ivCard20GoldSelected.setVisibility(View.GONE);
                    } else {
                        selectedType = "";
                        rechargeAmount = 10;
                        tvNoMoneyTitle.setText("您的小星星余额不足");
                        tvNoMoneyContent.setText("也可使用余额许愿哟");
                        remainTipLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(remainTipLayout, View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_card_5gold: //大金币5卡片
                if (gold5Card != null) {
                    // The double balance is compared with the card's integer score, so a balance
                    // of 4.5 fails a score of 5.
                    if (goldCount >= gold5Card.optInt("score")) {
                        selectedType = gold5Card.optString("score_type");
                        selectedScore = gold5Card.optInt("score");
                        selectedUrl = gold5Card.optString("url");
                        ivCard10StarSelected.setVisibility(View.GONE);
                        ivCard20StarSelected.setVisibility(View.GONE);
                        ivCard50StarSelected.setVisibility(View.GONE);
                        ivCard5GoldSelected.setVisibility(View.VISIBLE);
                        ivCard10GoldSelected.setVisibility(View.GONE);
                        ivCard20GoldSelected.setVisibility(View.GONE);
                    } else {
                        selectedType = "";
                        // The suggested amount is the card's full score, not the difference: with
                        // a balance of 3 and a score of 5, it is 5.
                        rechargeAmount = gold5Card.optInt("score");
                        tvNoMoneyTitle.setText("您的当前余额已不足");
                        tvNoMoneyContent.setText("点击“去充值”充值后再许愿吧！");
                        remainTipLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(remainTipLayout, View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_card_10gold: //大金币10卡片
                if (gold10Card != null) {
                    // Same as the 5-gold case, using the 10-gold card and its marker.
                    if (goldCount >= gold10Card.optInt("score")) {
                        selectedType = gold10Card.optString("score_type");
                        selectedScore = gold10Card.optInt("score");
                        selectedUrl = gold10Card.optString("url");
                        ivCard10StarSelected.setVisibility(View.GONE);
                        ivCard20StarSelected.setVisibility(View.GONE);
                        ivCard50StarSelected.setVisibility(View.GONE);
                        ivCard5GoldSelected.setVisibility(View.GONE);
                        ivCard10GoldSelected.setVisibility(View.VISIBLE);
                        ivCard20GoldSelected.setVisibility(View.GONE);
                    } else {
                        selectedType = "";
                        // Again the full score of this card becomes the suggested amount.
                        rechargeAmount = gold10Card.optInt("score");
                        tvNoMoneyTitle.setText("您的当前余额已不足");
                        tvNoMoneyContent.setText("点击“去充值”充值后再许愿吧！");
                        remainTipLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(remainTipLayout, View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_card_20gold: //大金币20卡片
                if (gold20Card != null) {
                    // Same as the other gold cases, for the 20-gold card.
                    if (goldCount >= gold20Card.optInt("score")) {
                        selectedType = gold20Card.optString("score_type");
                        selectedScore = gold20Card.optInt("score");
                        selectedUrl = gold20Card.optString("url");
                        ivCard10StarSelected.setVisibility(View.GONE);
                        ivCard20StarSelected.setVisibility(View.GONE);
                        ivCard50StarSelected.setVisibility(View.GONE);
                        ivCard5GoldSelected.setVisibility(View.GONE);
                        ivCard10GoldSelected.setVisibility(View.GONE);
                        ivCard20GoldSelected.setVisibility(View.VISIBLE);
                    } else {
                        selectedType = "";
                        rechargeAmount = gold20Card.optInt("score");
                        tvNoMoneyTitle.setText("您的当前余额已不足");
                        tvNoMoneyContent.setText("点击“去充值”充值后再许愿吧！");
                        remainTipLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(remainTipLayout, View.VISIBLE);
                    }
                }
                break;

            case R.id.tv_re_pick: //重新选择
                // Hides the tip and all six markers.
                remainTipLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(remainTipLayout, View.GONE);
                //在重新选择中都隐藏选中状态
                ivCard10StarSelected.setVisibility(View.GONE);
                ivCard20StarSelected.setVisibility(View.GONE);
                ivCard50StarSelected.setVisibility(View.GONE);
                ivCard5GoldSelected.setVisibility(View.GONE);
                ivCard10GoldSelected.setVisibility(View.GONE);
                ivCard20GoldSelected.setVisibility(View.GONE);
                break;
            case R.id.tv_go_recharge: //去充值
                remainTipLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(remainTipLayout, View.GONE);
                // The recharge screen is started without waiting for a result. The new balance
                // appears only because onResume fetches again when this activity returns.
                Intent intent = new Intent(this, UserRechargeActivity.class);
                intent.putExtra("amount", rechargeAmount);
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            default:
                break;
        }
    }

    /**
     * After super.onDestroy the six selected markers are set to GONE, using view fields that
     * initViews assigned.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        ivCard10StarSelected.setVisibility(View.GONE);
        ivCard20StarSelected.setVisibility(View.GONE);
        ivCard50StarSelected.setVisibility(View.GONE);
        ivCard5GoldSelected.setVisibility(View.GONE);
        ivCard10GoldSelected.setVisibility(View.GONE);
        ivCard20GoldSelected.setVisibility(View.GONE);
    }
}
