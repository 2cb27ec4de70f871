/*
 * Hosts the home screen and three fragment tabs under a bottom bar. Tab 0 is the scroll view with
 * the fortune card and tools inside this layout; tabs 1 to 3 are fragments created on first
 * selection and shown or hidden afterwards. initScreen wires the views and marks the app as
 * running for push handling. It re-announces an existing login, opens a "router" target and shows
 * a "notice" dialog. Each onResume logs in to the IM service when the user is logged in and
 * reloads the fortune card for luckItem. onActivityResult sets luckItem when another record is
 * picked and clears it after a record is added.
 */
package com.valrato.cc.mvp.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.valrato.cc.activity.astro.ConstellationActivity;
import com.valrato.cc.activity.astro.HepanConnectActivity;
import com.valrato.cc.activity.astro.MoreFunctionActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.commuity.fragment.NewCommunityFragment;
import com.valrato.cc.live.LiveAndFollowFragment;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.home.manager.LuckManager;
import com.valrato.cc.home.view.LuckView;
import com.valrato.cc.home.view.ToolsView;
import com.valrato.cc.model.FairyModel;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.LoginModel;
import com.valrato.cc.model.LuckyValue;
import com.valrato.cc.model.Notice;
import com.valrato.cc.model.home.ToolsBean;
import com.valrato.cc.push.PushTokenManager;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.TabBottomView;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 主页: the home tab (fortune card and tools) and the community, live and "me" tabs of the bottom bar.
 * Opens the "router" page and shows the "notice" handed on by the splash screen.
 */
public class MainActivity extends BaseActivity implements TabBottomView.OnTabPositionListener,
        TabBottomView.OnTabDoubleClickListener, ToolsView.ToolsClickListener {

    /**
     * A result with this code must be RESULT_OK and carry an "itemId" extra to switch the fortune
     * card's record.
     */
    private static final int REQUEST_SWITCH_DOC = 4001;
    /**
     * A successful result with this code sends the fortune card back to the own record.
     */
    private static final int REQUEST_ADD_DOC = 1101;

    private ScrollView homeView;
    private View tabContent;
    private LuckView luckView;
    private ImageView userTip5;
    /**
     * Index 0 stays null because the home tab is a view, not a fragment; indexes 1 to 3 are filled
     * on first selection.
     */
    private final Fragment[] tabs = new Fragment[4];
    /**
     * Record shown on the fortune card; null means the own record.
     */
    private Item3 luckItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        homeView = findViewById(R.id.sv_home);
        tabContent = findViewById(R.id.fl_tab_content);
        luckView = findViewById(R.id.luck_view);
        userTip5 = findViewById(R.id.iv_user_tip5);
        // The luck view is given this activity and starts on the own-record type.
        luckView.setActivity(this);
        luckView.setType(LuckView.SELF_TYPE);
        ((ToolsView) findViewById(R.id.tools_view)).setItemClick(this);
        TabBottomView tabBottomView = findViewById(R.id.tab_bottom);
        tabBottomView.setOnTabClickPosition(this);
        tabBottomView.setOnTabDoubleClickListener(this);
        // Tapping tip 5 records step 5, so the tip chain counts as finished, and hides it.
        userTip5.setOnClickListener(v -> {
            LuckManager.getInstance().recordUserStep(5);
            userTip5.setVisibility(View.GONE);
        });
        // Set true here and false in onDestroy, so it is true only while this screen exists.
        PushTokenManager.isAppRunning = true;
        if (LoginChecker.checkIsLogin()) {
            // Closes the login screens that wait for a finished login.
            EventBusHelper.eventBusPost(new LoginModel());
        }

        // An empty or missing router opens nothing.
        String router = getIntent().getStringExtra("router");
        if (!TextUtils.isEmpty(router)) {
            PageRouter.goUrl(this, router);
        }
        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
        if (notice != null) {
            // 查看 opens the notice's URL; 关闭 only dismisses the dialog.
            new MessageDialog(this).setTitle(notice.getTitle()).setMessage(notice.getContent())
                    .setPositiveButton("查看", v -> PageRouter.goUrl(this, notice.getUrl()))
                    .setNegativeButton("关闭", null).show();
        }
        // The tip chain starts at 2 only while the recorded step is below 2.
        if (LuckManager.getInstance().getUserStep() < 2) {
            luckView.startUserTip2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginChecker.checkIsLogin()) {
            RongIMHelper.getInstance().loginRong();
        }
        // Runs on every resume. onActivityResult runs before onResume, so a record picked there is
        // loaded here.
        loadLuck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushTokenManager.isAppRunning = false;
    }

    /** The fortune card of the chosen chart (own chart by default), computed by the server. */
    private void loadLuck() {
        // Uses the picked record, falling back to the own record.
        final Item3 item = luckItem != null ? luckItem : ItemDbHelper.getSelfDoc();
        if (item == null) {
            // With no record at all, the empty card is shown and no request is made.
            luckView.showLuckEmptyView();
            return;
        }
        ApiClient.getInstance().getHomeLuck(item.toJson(), new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                Gson gson = new Gson();
                luckView.setData(item, gson.fromJson(response.optJSONObject("luck").toString(), LuckyValue.class));
                // A missing "fairy" passes null to the view; a missing "sign" leaves the sign
                // state unchanged.
                JSONObject fairy = response.optJSONObject("fairy");
                luckView.setFairyData(fairy == null ? null : gson.fromJson(fairy.toString(), FairyModel.class));
                JSONObject sign = response.optJSONObject("sign");
                if (sign != null) {
                    luckView.setSignTime(sign.optInt("second"), sign.optString("txt"), sign.optInt("status"));
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(MainActivity.this, msg);
            }

            @Override
            public void check(String msg) {
                // A login check sends the user to the login or phone-binding screen.
                PageRouter.startActivityToLoginOrBindPhone(MainActivity.this, msg);
            }
        });
    }

    /** Last of the user tips: 2 → 3 → 4 run in LuckView, 5 points at the bottom bar. */
    public void startUserTip5() {
        userTip5.setVisibility(View.VISIBLE);
        AnimUtil.startSimpleAlpha(userTip5, 1000, 0f, 1f);
    }

    @Override
    public void onTabPosition(int position) {
        // Switches between the home scroll view and the fragment container; tab 0 needs nothing
        // more.
        homeView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        tabContent.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (position == 0) {
            return;
        }
        // A tab is created once and committed at once, so the show/hide transaction below can act
        // on it.
        if (tabs[position] == null) {
            tabs[position] = createTab(position);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_tab_content, tabs[position]).commitNowAllowingStateLoss();
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Shows the selected tab and hides the others that were created. Switching from 1 to 3
        // hides 1 with a false hint and shows 3 with a true hint; tab 2, if never created, is left
        // alone.
        for (int i = 1; i < tabs.length; i++) {
            if (tabs[i] != null) {
                if (i == position) {
                    transaction.show(tabs[i]);
                } else {
                    transaction.hide(tabs[i]);
                }
                tabs[i].setUserVisibleHint(i == position);
            }
        }
        // Runs synchronously and does not throw after the state is saved; a change made then can
        // be lost on restore.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Position 3, and any other position not listed, gives the personal page.
     */
    private Fragment createTab(int position) {
        switch (position) {
            case 1:
                return new NewCommunityFragment();
            case 2:
                return new LiveAndFollowFragment();
            default:
                return new PersonalHomepageFragment();
        }
    }

    @Override
    public void onTabDoubleClick(int position) {
        // A double tap scrolls only the home tab back to the top; the other tabs ignore it.
        if (position == 0) {
            homeView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void toolsClick(ToolsBean data) {
        Item3 self = ItemDbHelper.getSelfDoc();
        Intent intent;
        // Types 1, 3 and 4 open their own screens; every other type opens MoreFunctionActivity.
        switch (data.getType()) {
            case 1:
                intent = new Intent(this, ConstellationActivity.class);
                break;
            case 3:
                intent = new Intent(this, ChartActivity.class);
                intent.putExtra("original", true);
                break;
            case 4:
                intent = new Intent(this, HepanConnectActivity.class);
                break;
            default:
                intent = new Intent(this, MoreFunctionActivity.class);
                break;
        }
        // The own record's id is passed only when one exists.
        if (self != null) {
            intent.putExtra("itemId", self.id);
        }
        ActivityUtil.startActivitySlideInRight(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An id that matches no record gives null, which resets the type to own; loadLuck then
        // falls back to the own record.
        if (requestCode == REQUEST_SWITCH_DOC && resultCode == RESULT_OK && data != null) {
            luckItem = ItemDbHelper.getItemFromDbUtils(data.getStringExtra("itemId"));
            luckView.setType(luckItem == null ? LuckView.SELF_TYPE : "other");
        } else if (requestCode == REQUEST_ADD_DOC && resultCode == RESULT_OK) {
            // After a new record is added, the card goes back to the own record, read again from
            // the database.
            luckItem = null;
        }
    }
}
