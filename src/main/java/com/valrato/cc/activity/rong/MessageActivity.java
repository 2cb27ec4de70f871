/*
 * Hosts the message screen: a ViewPager of message fragments under two tabs, a sliding tab
 * indicator, and a toggled menu with ignore and delete-all actions. onCreate builds the views in
 * an order that matters, since initFragments needs the pager and initScreenMetrics needs the tab
 * text view, then binds listeners and clears the system unread count. Page changes update
 * currentPage, which drives the indicator arithmetic and is saved under whichShow on each exit
 * path this class overrides. Delete-all empties the ChatRecord table and then tells allFragment to
 * clear its conversations.
 */
package com.valrato.cc.activity.rong;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.DbUtils;
import com.socks.library.KLog;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.ChatRecord;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "MessageActivity666";
    private ViewPager pager;
    private LinearLayout groupTab;
    private LinearLayout askTab;
    public TextView unreadView;
    private TextView tabMessageView;
    private View tabLine;
    /**
     * Set only in onPageSelected; read by the indicator formulas and persisted on exit.
     */
    private int currentPage;
    private RelativeLayout rightTab;
    private int halfScreenWidth;
    private final List<Fragment> fragments = new ArrayList<>();
    private LinearLayout itemsLayout;
    private LinearLayout ignoreLayout;
    private LinearLayout deleteLayout;
    private DbUtils chatDb;
    /**
     * The tab line's own LayoutParams, mutated in place on every scroll and reapplied.
     */
    private RelativeLayout.LayoutParams indicatorParams;

    /**
     * instantiateItem reassigns allFragment to the instance the FragmentManager actually attaches,
     * so the menu actions reach the fragment on screen.
     */
    public MessageAllFragment allFragment;
    public MessageAskFragment askFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_tab);
        initViews();
        bindListeners();
        // Opening this screen clears the system unread count through the RongIMHelper singleton.
        RongIMHelper.getInstance().clearSystemUnreadCount();
    }

    private void initViews() {
        rightTab = (RelativeLayout) findViewById(R.id.rl_tab_right);
        tabLine = findViewById(R.id.id_tab_line_iv);
        pager = (ViewPager) findViewById(R.id.test_pager);
        groupTab = (LinearLayout) findViewById(R.id.ll_tab_group);
        askTab = (LinearLayout) findViewById(R.id.ll_tab_ask);
        unreadView = (TextView) findViewById(R.id.tv_ask_unread);
        tabMessageView = (TextView) findViewById(R.id.tv_tab_message);
        itemsLayout = (LinearLayout) findViewById(R.id.ll_message_items);
        ignoreLayout = (LinearLayout) findViewById(R.id.ll_message_ignore);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_message_delete);
        initFragments();
        initScreenMetrics();
        KLog.d(TAG, "initView ----- " + getIntent().getIntExtra("chatCount", 0));
        chatDb = ItemDbHelper.getChatDb();
    }

    private void initFragments() {
        allFragment = MessageAllFragment.getInstance();
        askFragment = MessageAskFragment.getInstance();

        // Only allFragment goes into the list, so the adapter reports one page.
        fragments.add(allFragment);
        //初始化viewpager
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        pager.setOffscreenPageLimit(3);
    }

    private void bindListeners() {
        pager.setOnPageChangeListener(this);
        groupTab.setOnClickListener(this);
        askTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        ignoreLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    private void initScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width, e.g. 540 on a 1080-pixel-wide display; onPageScrolled moves the
        // indicator by half of that, 270, per page.
        halfScreenWidth = displayMetrics.widthPixels / 2;
        initTabLine();
    }

    private void initTabLine() {
        //获得实际宽度
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tabMessageView.measure(w, h);
        indicatorParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.ll_tab_group:
                pager.setCurrentItem(0);
                // Switching tabs also closes the menu if it is open.
                if (itemsLayout.getVisibility() == View.VISIBLE) {
                    itemsLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) itemsLayout, View.GONE);
                }
                break;
            case R.id.ll_tab_ask:
                pager.setCurrentItem(1);
                if (itemsLayout.getVisibility() == View.VISIBLE) {
                    itemsLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) itemsLayout, View.GONE);
                }
                break;
            case R.id.rl_tab_right:
                // The right tab toggles the menu between visible and gone.
                if (itemsLayout.getVisibility() == View.GONE) {
                    itemsLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) itemsLayout, View.VISIBLE);
                } else {
                    itemsLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) itemsLayout, View.GONE);
                }
                break;
            case R.id.ll_message_ignore:
                itemsLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) itemsLayout, View.GONE);
                // Ignore closes the menu and delegates to allFragment.initData with true.
                allFragment.initData(true);
                break;
            case R.id.ll_message_delete:
                itemsLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) itemsLayout, View.GONE);
                if (chatDb == null) {
                    // chatDb is fetched again if it is still null before the delete.
                    chatDb = ItemDbHelper.getChatDb();
                }
                try {
                    // Both calls share one try, so if deleteAll throws, allFragment is not told to
                    // clear its list.
                    chatDb.deleteAll(ChatRecord.class);
                    allFragment.deleteAllConversions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator is twice as wide as the tab text's measured width.
        indicatorParams.width = tabMessageView.getMeasuredWidth() * 2;
        if (currentPage == 0 && position == 0) {//0->1
            // Integer parts are computed first: with halfScreenWidth 540, going 0 to 1 at offset
            // 0.5 gives 0 + 0.5 × 270 = 135, and the 1 to 0 branch at offset 0.5 gives 270 − 0.5 ×
            // 270 = 135, so both directions meet at the same point. Other page pairs leave
            // leftMargin unchanged.
            indicatorParams.leftMargin = (int) ((currentPage * halfScreenWidth / 2) + positionOffset * (halfScreenWidth / 2));
        } else if (currentPage == 1 && position == 0) {//1->0
            indicatorParams.leftMargin = (int) ((currentPage * halfScreenWidth / 2) - (1 - positionOffset) * (halfScreenWidth / 2));
        } else if (currentPage == 1 && position == 1) {//1->2
            indicatorParams.leftMargin = (int) ((currentPage * halfScreenWidth / 2) + positionOffset * (halfScreenWidth / 2));
        }
        tabLine.setLayoutParams(indicatorParams);
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void finish() {
        // Each exit path writes currentPage under whichShow so the last viewed page is stored.
        PrefsUtil.setInt("whichShow", currentPage);
        super.finish();
    }

    @Override
    public void back(View view) {
        PrefsUtil.setInt("whichShow", currentPage);
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        PrefsUtil.setInt("whichShow", currentPage);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 3001 with a non-empty itemId shows the success dialog for the item
        // loaded from the local item database.
        if (resultCode == 3001) {
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
                DialogHelper.showAddDocSuccessDialog(currentActivity, item);
            }
        }
    }

    /**
     * viewpager 适配器
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {
        private MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the shared fragments list, so getCount and getItem stay in
            // step with it.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, for
            // example after the activity is recreated, instead of calling getItem, so allFragment
            // is pointed at whichever instance is really shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof MessageAllFragment) {
                allFragment = (MessageAllFragment) item;
            }
            return item;
        }
    }
}
