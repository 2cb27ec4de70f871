/*
 * Hosts a two-page chart screen: a ViewPager holding a ZiWeiFragment and a ProPaiPanFragmrnt, with
 * two tab headers, a sliding tab indicator, a recent-items strip and a share panel. The chart id
 * lives in itemId and is pushed into both fragments together whenever it changes, whether from the
 * recent strip, the list opened by openDocSwiftList, or RecentItemView.lastSelectedId on resume.
 * Share actions snapshot the pager or the root view, frame it with header and footer drawables and
 * pass it to ShareBuilder; a successful share is recorded in preferences and on the server under
 * ZIWEI, which checkShare reads. The page shown last is saved in onStop and restored in onCreate,
 * and a Handler relabels the astro switch in a loop until onDestroy clears it.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.ChartShareTask;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.fragment.ProPaiPanFragmrnt;
import com.valrato.cc.fragment.ZiWeiFragment;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.RecentItemView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiWeiAllActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Page order is fixed by initFragments: index 0 is ziWeiFragment and index 1 is
     * proPaiPanFragment, and the tab clicks and onPageSelected rely on those indexes.
     */
    private final List<Fragment> fragments = new ArrayList();
    private ViewPager viewPager;
    private LinearLayout dynamicTabLayout;
    private LinearLayout groupTabLayout;
    public RelativeLayout shareLayout;
    public TextView shareToText;
    private ImageView testTabImage;
    private TextView ziweiTabText;
    private TextView shareText;
    private ImageView closeImage;
    private View tabLineView;
    /**
     * Left margin in pixels that centers the indicator under the first tab, set in adjustTabLine;
     * onPageScrolled adds tab widths to it.
     */
    private int tabLineOffset = 0;
    /**
     * Two thirds of the screen width; half of it is the width of one tab.
     */
    private int screenTabWidth;
    private LinearLayout textHeaderLayout;
    private ZiWeiFragment ziWeiFragment;
    private ProPaiPanFragmrnt proPaiPanFragment;
    private TextView appShareText;
    private RecentItemView recentItemView;
    private String showPage;
    /**
     * Index of the selected page, changed only in onPageSelected; it picks the branch in
     * onPageScrolled and is saved as ziwei_pre in onStop.
     */
    private int currentPage;
    /**
     * Id of the chart shown by both fragments; null when the launching intent carries no itemId
     * extra.
     */
    private String itemId;
    /**
     * Used as the showPage value that hides the tab header, as the first argument to
     * ProPaiPanFragmrnt.getInstance, and as the preference and server key marking that a share has
     * happened.
     */
    public static final String ZIWEI = "ziwei";
    private TextView switchOnText;
    /**
     * Next label index for the switch text, kept in 0 to 3 by the reset in handleMessage.
     */
    private int switchIndex = 0;
    private RelativeLayout astroSwitchLayout;

    // Cycles the astro switch label every 4 seconds.
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Wraps before use, so the labels run 0, 1, 2, 3, 0 and getName never receives 4.
                if (switchIndex >= 4) {
                    switchIndex = 0;
                }
                AnimUtil.startBaseAlpha(switchOnText);
                switchOnText.setText(SwitchAstroActivity.getName("紫微", switchIndex));
                // Re-posting keeps the loop alive; onDestroy removes the pending message so it
                // stops with the activity.
                switchHandler.sendEmptyMessageDelayed(0, 4000);
                switchIndex += 1;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_post_list);

        // initViews must run before setListeners, which dereferences the views it finds, and both
        // must run before performClick below, which only switches pages once the click listener is
        // attached.
        initViews();
        setListeners();
        showPage = getIntent().getStringExtra("showPage");
        // With showPage equal to ZIWEI the tab header is hidden and the pager stays on page 0;
        // otherwise the page saved in onStop is restored, 1 choosing the second page and any other
        // stored value the first.
        if (ZIWEI.equals(showPage)) {
            textView.setText("紫微斗数");
            textHeaderLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textHeaderLayout, View.GONE);
        } else {
            textHeaderLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textHeaderLayout, View.VISIBLE);
            if (PrefsUtil.getInt("ziwei_pre") == 1) {
                groupTabLayout.performClick();
            } else {
                dynamicTabLayout.performClick();
            }
        }
        // Starts the label loop at once; later ticks follow every 4000 ms.
        switchHandler.sendEmptyMessage(0);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Only the fields change here and the fragments are not reloaded; onResume runs after this
        // and refreshes the recent strip with the new itemId unless RecentItemView.lastSelectedId
        // is set.
        setIntent(intent);
        showPage = intent.getStringExtra("showPage");
        itemId = intent.getStringExtra("itemId");
    }

    public void startMenu(View v) {
        // Passes the label the switch loop is showing at the moment of the click, so the result
        // depends on which of the four names is on screen.
        SwitchAstroActivity.startMenuActitivity(this, "紫微", switchOnText.getText().toString(), itemId);
    }

    private void initViews() {
        TextView tab1Text = (TextView) findViewById(R.id.id_contacts_tv);
        ziweiTabText = (TextView) findViewById(R.id.id_friend_tv);
        tab1Text.setText("专业排盘");
        ziweiTabText.setText("紫微斗数");
        tabLineView = findViewById(R.id.id_tab_line_iv);
        viewPager = (ViewPager) findViewById(R.id.test_pager);
        testTabImage = (ImageView) findViewById(R.id.iv_test_tab2);
        dynamicTabLayout = (LinearLayout) findViewById(R.id.ll_tab_dynamic);
        groupTabLayout = (LinearLayout) findViewById(R.id.ll_tab_group);
        shareToText = (TextView) findViewById(R.id.tv_share_to);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        shareText = (TextView) findViewById(R.id.tv_share);
        TextView shareCenterTv = (TextView) findViewById(R.id.tv_center);
        closeImage = (ImageView) findViewById(R.id.iv_close);
        shareCenterTv.setText("立即解读紫微斗数");
        textHeaderLayout = (LinearLayout) findViewById(R.id.ll_text_header);
        appShareText = (TextView) findViewById(R.id.tv_app_share);
        astroSwitchLayout = (RelativeLayout) findViewById(R.id.rl_astro_switch);

        appShareText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(appShareText, View.VISIBLE);
        // initFragments needs viewPager, and initTabWidth needs the tab text, tab image and
        // indicator views, so both run after the lookups above.
        initFragments();
        initTabWidth();
        TextView signDayTv = (TextView) findViewById(R.id.tv_sign_day);
        signDayTv.setText("大王, 我看您格局富贵");
        shareCenterTv.setText("分享后我给您细细解读");
        recentItemView = (RecentItemView) findViewById(R.id.recent_item);
        recentItemView.setRecentItemClick(new RecentItemView.OnItemClickListener() {

            @Override
            public void onItemClick(String tag, Item3 item, int position) {
                // The strip reports three kinds of tap by tag: add, more, or an item at a
                // position.
                if (TextUtils.equals(tag, "addDoc")) {
                    recentItemView.addDoc(ZiWeiAllActivity.this);
                } else if (TextUtils.equals(tag, "moerDoc")) {
                    openDocSwiftList();
                } else {
                    // A tap without an item is ignored; otherwise both fragments get the same id
                    // so the two pages stay on one chart, and the strip highlights the tapped
                    // position.
                    if (item == null) return;
                    itemId = item.itemId;
                    proPaiPanFragment.initData(itemId);
                    ziWeiFragment.initData(itemId);
                    recentItemView.refersh(ZiWeiAllActivity.this, position);
                }
            }
        });
        switchOnText = (TextView) findViewById(R.id.tv_switch_on);
        finishPreviousActivities();
        addActivity(this);

    }

    private void openDocSwiftList() {
        Intent intent = new Intent(this, DocSwiftListActivity.class);
        intent.putExtra("from", "ChartActivity");
        intent.putExtra("nowJump", true);
        // Request code 3001 is matched in onActivityResult, which loads the chosen id into both
        // fragments.
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 3001);
    }

    private void initFragments() {
        itemId = getIntent().getStringExtra("itemId");
        ziWeiFragment = ZiWeiFragment.getInstance(itemId);
        proPaiPanFragment = ProPaiPanFragmrnt.getInstance(ZIWEI, itemId);

        fragments.add(ziWeiFragment);
        fragments.add(proPaiPanFragment);
        ZiWeiPagerAdapter titleAdapter = new ZiWeiPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(titleAdapter);
        // With two pages, any limit of at least 1 keeps both fragment views created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
    }

    private void setListeners() {
        viewPager.setOnPageChangeListener(this);
        dynamicTabLayout.setOnClickListener(this);
        groupTabLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        shareText.setOnClickListener(this);
        appShareText.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initTabWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Dividing before multiplying drops the remainder: a 1080 px screen gives 90 * 8 = 720 and
        // a 1000 px screen gives 83 * 8 = 664.
        screenTabWidth = screenWidth / 12 * 8;
        adjustTabLine();
    }

    // Sizes the tab indicator to the tab label and centers it in the first tab.
    private void adjustTabLine() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLineView
                .getLayoutParams();

        // UNSPECIFIED specs let the label and icon report their natural sizes before layout has
        // run.
        int wh = View.MeasureSpec.UNSPECIFIED;
        int width = View.MeasureSpec.makeMeasureSpec(0, wh);
        int height = View.MeasureSpec.makeMeasureSpec(0, wh);
        ziweiTabText.measure(width, height);
        testTabImage.measure(width, height);
        layoutParams.width = (ziweiTabText.getMeasuredWidth() + testTabImage
                .getMeasuredWidth());
        // Half of screenTabWidth is one tab, and the offset is the spare space on each side of
        // label plus icon. With 720 and a 140 px label plus icon: (360 - 140) / 2 = 110, the base
        // used in the onPageScrolled examples. A label wider than the tab makes it negative.
        tabLineOffset = ((screenTabWidth / 2 - ziweiTabText.getMeasuredWidth() - testTabImage
                .getMeasuredWidth()) / 2);
        layoutParams.leftMargin = tabLineOffset;
        tabLineView.setLayoutParams(layoutParams);
    }

    public void shareImageWithUrl(SharePlatform sharePlatform) {
        // The frame is a header drawable, a snapshot of the pager and the download footer; the
        // final true is the same backRing flag the other share paths take as a parameter.
        Bitmap mergeBit = BitmapUtil.mergeBitmap(
                this,
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.xianshitiao),
                BitmapUtil.getRootBitmap(this, R.id.test_pager),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.download), true);
        // The saved file is both the upload source and the thumbnail of the share.
        String fullPath = BitmapUtil.saveBitmap(this, mergeBit, "ziwei");
        String qiniuKey = UploadConfig.getInstance().getQiniuKey("share");
        // The share URL is derived from the key alone, so the link is shared right away while the
        // upload runs in the background.
        String shareimageUrl = UploadConfig.getInstance().getShareImageUrl(qiniuKey);
        uploadShareImage(fullPath, qiniuKey);
        new ShareBuilder(currentActivity).setShareType(ShareType.WEBURL)
                .setPlatform(sharePlatform).setShareCallback(shareCallback)
                .withWeb(shareimageUrl).setWebThumbImage(fullPath)
                .setWebTitle("测测星座").setWebDescription("紫微斗数").share();
    }

    private void uploadShareImage(final String fullPath, final String qiniuKey) {
        // The upload needs a token: only on success is ChartShareTask started with the file, token
        // and key; a missing token field or a failed request leaves the image un-uploaded with no
        // message to the user.
        ApiClient.getInstance().getToken("cece-share", new ApiCallback() {

            @Override
            public void success(JSONObject jsonObject) {
                try {
                    String qiniuToken = jsonObject.getString("token");
                    LogUtil.d("qinui", jsonObject.toString());
                    ChartShareTask chartShareTask = new ChartShareTask(fullPath, qiniuToken,
                            qiniuKey);
                    chartShareTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String s) {
            }

            @Override
            public void check(String s) {

            }
        });
    }

    public void toShareAll(final boolean backRing, final boolean isFromApp) {
        // The dialog is dismissed in both success and fail, and again in onResume.
        showDialog();
        ApiClient.getInstance().getShareType("ziWei", new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                dismissDialog();
                int drawableId;
                // optInt yields 0 when qr is missing, so the download footer is the default and
                // any nonzero value selects the other footer.
                if (jsonObject.optInt("qr") == 0) {
                    drawableId = R.drawable.download;
                } else {
                    drawableId = R.drawable.weixin_ziwei;
                }
                // The share panel is hidden before the snapshot is taken.
                shareLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
                if (ziWeiFragment != null) {
                    // Unlike toShare, this captures R.id.root, the whole screen, and leaves the
                    // platform choice to commonShare.
                    Bitmap mergeBit = BitmapUtil.mergeBitmap(ZiWeiAllActivity.this,
                            BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao),
                            BitmapUtil.getRootBitmap(ZiWeiAllActivity.this, R.id.root), BitmapFactory.decodeResource(getResources(),
                                    drawableId), backRing);
                    new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).setShareCallback(shareCallback)
                            .withImage(mergeBit).commonShare();
                }
            }

            @Override
            public void fail(String s) {
                dismissDialog();
                ToastUtil.show(ZiWeiAllActivity.this, s);
            }

            @Override
            public void check(String s) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_app_add:
            case R.id.iv_app_more:
                openDocSwiftList();
                break;
            case R.id.ll_tab_dynamic:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_tab_group:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_share:
                // shareChannel is read from ziWeiFragment; calling equals on the literal keeps a
                // null channel from throwing, and an unmatched value does nothing. The first
                // channel shares a framed image, the other two share a web link through
                // shareImageWithUrl.
                if ("weixin".equals(ziWeiFragment.shareChannel)) {
                    toShare(SharePlatform.WEIXIN_CIRCLE, true, false);
                    EventTracker.getInstance(this).addUserEvent("click_ziwei_shareWechat");
                } else if ("qq".equals(ziWeiFragment.shareChannel)) {
                    shareImageWithUrl(SharePlatform.QQ);
                    EventTracker.getInstance(this).addUserEvent("click_ziwei_shareQQ");
                } else if ("sina".equals(ziWeiFragment.shareChannel)) {
                    // Without the app installed the handler returns before sharing and before the
                    // event is tracked.
                    if (!LoginChecker.isWeiboInstalled(currentActivity)) {
                        ToastUtil.show(currentActivity, "您尚未安装微博");
                        return;
                    }
                    shareImageWithUrl(SharePlatform.SINA);
                    EventTracker.getInstance(this).addUserEvent("click_ziwei_shareWeibo");
                }
                break;
            case R.id.tv_app_share:
                toShareAll(true, true);
                break;
            case R.id.iv_close:
                // Closing only hides the panel; nothing is shared or recorded.
                shareLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Moves the tab indicator along with the pager scroll.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLineView
                .getLayoutParams();
        // position is the leftmost visible page and positionOffset is the fraction scrolled past it, from 0 up
        // to but not including 1. Each branch places the indicator between the tab centers of position
        // and position + 1, measured from the selected page.
        if (currentPage == 0 && position == 0)
        {
            // Dragging from page 0 toward page 1 with a 360 px tab: positionOffset = 0.5 gives 110 + 0 + 180
            // = 290.
            layoutParams.leftMargin = (int) (tabLineOffset + currentPage
                    * (screenTabWidth / 2) + (screenTabWidth * 1.0 / 2)
                    * positionOffset);

        } else if (currentPage == 1 && position == 0) {
            // Dragging from page 1 back toward page 0: the base is the page-1 position (110 + 360
            // = 470), minus the unscrolled part. positionOffset = 0.75 gives 470 - 90 = 380.
            layoutParams.leftMargin = (int) (tabLineOffset + currentPage
                    * (screenTabWidth / 2) - (1 - positionOffset)
                    * (screenTabWidth * 1.0 / 2));

        } else if (currentPage == 1 && position == 1) {
            // Dragging forward from page 1: the page-1 base of 470 plus the scrolled part; when
            // settled positionOffset is 0 and the indicator sits at 470.
            layoutParams.leftMargin = (int) (tabLineOffset + currentPage
                    * (screenTabWidth / 2) + (screenTabWidth * 1.0 / 2)
                    * positionOffset);

        } else if (currentPage == 2 && position == 1) {
            layoutParams.leftMargin = (int) (tabLineOffset + currentPage
                    * (screenTabWidth / 2) - (1 - positionOffset)
                    * (screenTabWidth * 1.0 / 2));

        }
        // Applied even when no branch matched, which re-lays the indicator at its current margin.
        tabLineView.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Stored for onPageScrolled, which cannot tell a forward drag from a backward one at the
        // same position without it, and for onStop.
        this.currentPage = position;
        // Page 1 is proPaiPanFragment; the astro switch is shown only over the first page.
        if (position == 1) {
            astroSwitchLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(astroSwitchLayout, View.GONE);
        } else {
            astroSwitchLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(astroSwitchLayout, View.VISIBLE);
        }
    }

    private class ZiWeiPagerAdapter extends FragmentPagerAdapter {

        public ZiWeiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initFragments rather than new ones;
            // FragmentPagerAdapter calls this only when no fragment is already attached for the
            // position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code passed in openDocSwiftList. Only result code 3002 carries an
        // "itemId" extra to load.
        if (requestCode == 3001 && resultCode == 3002) {
            itemId = data.getStringExtra("itemId");
            proPaiPanFragment.initData(itemId);
            ziWeiFragment.initData(itemId);
        }
    }

    @Override
    protected void onStop() {
        // Runs each time the activity leaves the screen, so the page restored in onCreate is the
        // last one shown.
        PrefsUtil.setInt("ziwei_pre", currentPage);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (switchHandler != null) {
            // Removes every pending message, including the next 4 s tick, before dropping the
            // reference.
            switchHandler.removeCallbacksAndMessages(null);
            switchHandler = null;
        }
    }

    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess(SharePlatform sharePlatform) {
            super.onSuccess(sharePlatform);
            shareLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
            // The local flag lets checkShare answer true without a network call from then on; the
            // server record follows and its result is only logged.
            PrefsUtil.setBoolean(ZIWEI, true);
            ApiClient.getInstance().addAppShare(ZIWEI, new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    LogUtil.i("Ink", "success:" + jsonObject.toString());
                }

                @Override
                public void fail(String s) {
                    LogUtil.i("Ink", "faile:" + s);
                }

                @Override
                public void check(String s) {

                }
            });
        }
    };

    /**
     * true means a share is recorded locally and apiCallback is not called; false means the answer
     * is still pending and arrives in apiCallback from the server.
     */
    public boolean checkShare(ApiCallback apiCallback) {
        if (PrefsUtil.getBoolean(ZIWEI)) return true;
        ApiClient.getInstance().checkAppShare(ZIWEI, apiCallback);
        return false;
    }

    public void toShare(final SharePlatform sharePlatform, final boolean backRing, boolean isFromApp) {
        showDialog();
        // Same flow as toShareAll, but the snapshot is of R.id.test_pager and the share goes to
        // the given sharePlatform.
        ApiClient.getInstance().getShareType("ziWei", new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                dismissDialog();
                int drawableId;
                if (jsonObject.optInt("qr") == 0) {
                    drawableId = R.drawable.download;
                } else {
                    drawableId = R.drawable.weixin_ziwei;
                }
                shareLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
                if (ziWeiFragment != null) {
                    new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).setPlatform(sharePlatform).setShareCallback(shareCallback).withImage(BitmapUtil.mergeBitmap(ZiWeiAllActivity.this,
                            BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao),
                            BitmapUtil.getRootBitmap(ZiWeiAllActivity.this, R.id.test_pager),
                            BitmapFactory.decodeResource(getResources(),
                                    drawableId), backRing)).share();
                }
            }

            @Override
            public void fail(String s) {
                dismissDialog();
                ToastUtil.show(ZiWeiAllActivity.this, s);
            }

            @Override
            public void check(String s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissDialog();
        // lastSelectedId is static on RecentItemView and is read and cleared here, so it is
        // applied once: both fragments reload with it and the strip highlights it; on later
        // resumes only the strip is refreshed with itemId.
        if (!TextUtils.isEmpty(RecentItemView.lastSelectedId)) {
            itemId = RecentItemView.lastSelectedId;
            recentItemView.refersh(this, RecentItemView.lastSelectedId);
            proPaiPanFragment.initData(RecentItemView.lastSelectedId);
            ziWeiFragment.initData(RecentItemView.lastSelectedId);
            RecentItemView.lastSelectedId = null;
        } else {
            recentItemView.refersh(this,itemId);
        }
    }
}
