/*
 * Shows the user's star balance and a list of ways to earn stars, and sends taps on to the
 * earning, purchase, shop and record screens. Each onResume first shows the balance cached in
 * preferences, then refreshes it through getAppAccount and reloads the reward list through
 * loadStartActivityList. parseRewards turns the list response into StartActivityReward items and
 * hands them to the StarRewardAdapter behind the ListView. Item taps read back from that same
 * adapter. A failed list load swaps the list for a tap-to-retry view, and a later successful load
 * swaps it back.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.StarRewardAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.StartActivityReward;
import com.valrato.cc.mvp.responder.ResponderFreeAskActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.TipDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的小星星
 */

public class MyStartActivity extends BaseActivity implements View.OnClickListener {
    private Button           buyStarButton;
    private TextView         tvSelfStar, tvAppTitle, tvGotoStarShop, tvAppShare;
    /**
     * Shown in place of the list after a failed load; tapping it calls loadStartActivityList
     * again.
     */
    private View             connectFailedView;
    private ListView         listView;
    /**
     * Holds the current reward items: parseRewards fills it and the item click handler reads from
     * it by position, so both see the same data.
     */
    private StarRewardAdapter adapter;
    private TipDialog        tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystart);
        // Views are looked up before listeners are bound, because bindListeners dereferences every
        // view field set in initViews.
        initViews();
        bindListeners();
        initTipDialog();
    }

    private void initViews() {
        buyStarButton = (Button) findViewById(R.id.bt_buy_star);// 购买小星星
        tvSelfStar = (TextView) findViewById(R.id.tv_self_star);// 我的小星星
        tvGotoStarShop = (TextView) findViewById(R.id.tv_goto_star_shop);
        buyStarButton.setVisibility(View.GONE);
        // Each visibility change is paired with a VdsAgent call so the analytics library sees the
        // same state as the view.
        VdsAgent.onSetViewVisibility(buyStarButton, View.GONE);
        listView = (ListView) findViewById(R.id.activity_list);
        connectFailedView = findViewById(R.id.connect_failed);
        tvAppShare = (TextView) findViewById(R.id.tv_app_share);
        // The toolbar's share slot is reused as the star record entry: it is made visible and
        // relabelled, and its click opens StarRecordActivity.
        tvAppShare.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvAppShare, View.VISIBLE);
        tvAppShare.setText("记录");
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppTitle.setText("我的小星星");
        adapter = new StarRewardAdapter(this);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
    }

    private void bindListeners() {
        connectFailedView.setOnClickListener(this);
        buyStarButton.setOnClickListener(this);
        tvGotoStarShop.setOnClickListener(this);
        tvAppShare.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The reward is looked up in the adapter by the clicked position; a null result
                // opens nothing.
                StartActivityReward reward = adapter.getItem(position);
                if (reward != null) {
                    // Invite-friend rewards go straight to the free-ask screen with no extras;
                    // every other type opens GetStarLeadingActivity carrying the reward's fields.
                    if (TextUtils.equals("invite_friend", reward.getType())) {
                        ActivityUtil.startActivitySlideInRight(MyStartActivity.this, ResponderFreeAskActivity.class);
                    } else {
                        Intent intent = new Intent(MyStartActivity.this, GetStarLeadingActivity.class);
                        intent.putExtra("type", reward.getType());
                        intent.putExtra("get", reward.getGet());
                        intent.putExtra("total", reward.getTotal());
                        intent.putExtra("star", reward.getStar());
                        intent.putExtra("num", reward.getNum());
                        intent.putExtra("tip", reward.getTip());
                        // The step text travels under the key allStep, not step, so the receiving
                        // screen must read that name.
                        intent.putExtra("allStep", reward.getStep());
                        intent.putExtra("addition", reward.getAddition());
                        ActivityUtil.startActivityForResultSlideInRight(MyStartActivity.this, intent, 9001);
                    }
                }
            }
        });
    }

    private void initTipDialog() {
        // The dialog is only built here. Its confirm button dismisses it through the field, which
        // is already assigned by the time a click can happen.
        tipDialog = new TipDialog(this, true).setTipTitle("300金币 → 3000小星星")
                .setTipContent(
                        "金币功能已下线,您的金币与小星星已按1:10的比例完成转化,可点击右上角的记录进行查看.小星星可用于解锁专业报告、兑换免费提问券、社区发帖、直播间送礼物、商城优惠")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        tipDialog.dismiss();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取小星星数量
        long score = PrefsUtil.lvar("ac_xscore");
        // The cached count is shown at once, so the label is not blank while the account request
        // runs.
        tvSelfStar.setText(String.valueOf(score));
        int versionCode = AppUtils.getAppVersionCode(this);
        ApiClient.getInstance().getAppAccount(versionCode, null, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("getAppAccount", "success ----- " + jsonObject.toString());
                // The label is read again from the same preference key after the response goes to
                // refereshAccountData, so any updated count stored there is shown.
                ApiClient.getInstance().refereshAccountData(jsonObject);
                tvSelfStar.setText(String.valueOf(PrefsUtil.lvar("ac_xscore")));
            }

            @Override
            public void check(String errorname) {
                // A check result passes the error name on, so the user is sent to log in or to
                // bind a phone.
                PageRouter.startActivityToLoginOrBindPhone(MyStartActivity.this, errorname);
            }

            @Override
            public void fail(String string) {
                ToastUtil.show(MyStartActivity.this, string);
            }
        });
        // The reward list is reloaded on every resume, so it reflects any change made while
        // another screen was in front.
        loadStartActivityList();
    }

    private void loadStartActivityList() {
        // The progress dialog opened here is closed on every callback path: success, check and
        // fail.
        showDialog();
        ApiClient.getInstance().getStartActivityList(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("getStartActivityList", "success ----- " + jsonObject.toString());
                dismissDialog();
                // The title is reset because an earlier failure replaced it with the network error
                // prompt.
                tvAppTitle.setText("我的小星星");
                connectFailedView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(connectFailedView, View.GONE);
                listView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
                // A missing list key gives an empty string, which the JSONArray constructor
                // rejects, so the adapter keeps its old items.
                parseRewards(jsonObject.optString("list"));
                dismissDialog();
            }

            @Override
            public void check(String errorname) {
                dismissDialog();
                PageRouter.startActivityToLoginOrBindPhone(MyStartActivity.this, errorname);
            }

            @Override
            public void fail(String string) {
                ToastUtil.show(MyStartActivity.this, string);
                dismissDialog();
                connectFailedView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(connectFailedView, View.VISIBLE);
                listView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(listView, View.GONE);
                // The title doubles as the retry hint while the connect-failed view is shown.
                tvAppTitle.setText("网络错误,点击刷新");
            }
        });
    }

    /**
     * Builds one StartActivityReward per array element, using the org.json opt defaults (0 for
     * numbers, an empty string for text) for absent keys, and pushes the result into the adapter.
     * One malformed element aborts the whole parse before setData, which leaves the previous list
     * on screen.
     */
    private List<StartActivityReward> parseRewards(String list) {
        try {
            JSONArray array = new JSONArray(list);
            List<StartActivityReward> rewards = new ArrayList<StartActivityReward>();
            for (int i = 0; i < array.length(); i++) {
                StartActivityReward reward = new StartActivityReward();
                JSONObject obj = array.getJSONObject(i);
                String type = obj.optString("type");
                int total = obj.optInt("total");
                int star = obj.optInt("star");
                int num = obj.optInt("num");
                int get = obj.optInt("get");
                String addition = obj.optString("addition");
                String step = obj.optString("step");
                String tip = obj.optString("tip");
                reward.setAddition(addition);
                reward.setNum(num);
                reward.setGet(get);
                reward.setStep(step);
                reward.setStar(star);
                reward.setTip(tip);
                reward.setTotal(total);
                reward.setType(type);
                // Entries of type qq are dropped; for example, an array of four entries with one
                // qq entry gives the adapter three rewards.
                if (!"qq".equals(type)) {
                    rewards.add(reward);
                }
            }
            adapter.setData(rewards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing animation so the screen slides out to the right, matching the
        // slide-in transitions this screen uses to open others.
        overridePendingTransition(0, R.anim.activity_close_to_right);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        switch (id) {
            case R.id.bt_buy_star:
                // 点击购买小星星的按钮
                EventTracker.getInstance(this).addUserEvent("click_my_star");
                ActivityUtil.startActivitySlideInRight(this, BuyStarListActivity.class);
                break;
            case R.id.tv_goto_star_shop:
                // 点击从小星星购买商品(商城)
                Intent intent = new Intent(this, MyStarActivity.class);
                intent.putExtra("pageNumber", true);
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            case R.id.tv_app_share:
                // 小星星记录
                ActivityUtil.startActivitySlideInRight(this, StarRecordActivity.class);
                break;
            // Tapping the error view retries only the list load; the balance is not refreshed
            // until the next resume.
            case R.id.connect_failed:
                loadStartActivityList();
                break;
            default:
                break;
        }

    }
}
