/*
 * Hosts an eight-characters reading screen: a ViewPager of one or two fragments under two tabs,
 * with an indicator line that follows the swipe. The selected item id flows in from the launching
 * intent, the recent-item strip, the document list result or a static handoff in RecentItemView,
 * and each source pushes it into both fragments. A handler rotates a switch title every four
 * seconds until the activity is destroyed. Sharing fetches the share type from ApiClient,
 * snapshots the screen into a merged bitmap, hands it to ShareBuilder, and on success records a
 * local flag that checkShare reads.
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

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.ChartShareTask;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.fragment.EightCharactersFragment;
import com.valrato.cc.fragment.ProPaiPanFragmrnt;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.RecentItemView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 八字
 */
public class EightCharactersActivityAllActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	public static final String BAZI_KEY = "bazi";
	private final List<Fragment> fragments = new ArrayList<>();
	public RelativeLayout shareLayout;
	public TextView shareToText;
	private LinearLayout dynamicTab;
	private LinearLayout groupTab;
	private TextView friendText;
	private View tabLine;
	private ImageView tab2Icon;
	private ImageView closeIcon;
	private ViewPager pager;
	private TextView shareText;
	private int currentPage;
	private int tabWidth;
	private int tabOffset = 0;
	private EightCharactersFragment baziFragment;
	private ProPaiPanFragmrnt proPaiPanFragment;
	private LinearLayout textHeader;
	private TextView appShareText;
	private RecentItemView recentItem;
	private String showPage;
	private String itemId;
	private TextView switchText;
	private RelativeLayout switchLayout;
	private int titleIndex = 0;
	/**
	 * Self-rescheduling title ticker: each message 0 shows name titleIndex, then queues the next
	 * message 4000 ms later, so indices run 0, 1, 2, 3, and the reset at 4 restarts the cycle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (titleIndex >= 4) {
					titleIndex = 0;
				}
				AnimUtil.startBaseAlpha(switchText);
				switchText.setText(SwitchAstroActivity.getName("八字", titleIndex));
				handler.sendEmptyMessageDelayed(0, 4000);
				titleIndex++;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops the pending delayed message so the ticker stops with the activity.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views must be looked up in initViews before bindListeners attaches listeners to
		// them.
		setContentView(R.layout.fragment_post_list);
		initViews();
		bindListeners();
		showPage = getIntent().getStringExtra("showPage");
		if ("bazi".equals(showPage)) {
			textView.setText("八字五行");
			textHeader.setVisibility(View.GONE);
		} else {
			textHeader.setVisibility(View.VISIBLE);
			// Restores the tab saved in onStop under "bazi_pre"; value 1 opens the second page.
			// performClick only works because bindListeners already attached onClick, which calls
			// setCurrentItem.
			if (PrefsUtil.getInt(EightCharactersActivityAllActivity.BAZI_KEY + "_pre") == 1) {
				groupTab.performClick();
			} else {
				dynamicTab.performClick();
			}
		}
		// Starts the title ticker; later ticks reschedule themselves.
		handler.sendEmptyMessage(0);
	}

	public void startMenu(View view) {
		SwitchAstroActivity.startMenuActitivity(this, "八字", switchText.getText().toString(), itemId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras; the fragments
		// are not reloaded here, but onResume refreshes the recent strip with the new itemId.
		setIntent(intent);
		showPage = intent.getStringExtra("showPage");
		itemId = intent.getStringExtra("itemId");
	}

	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.id_contacts_tv);
		friendText = (TextView) findViewById(R.id.id_friend_tv);
		textView.setText("专业排盘");
		friendText.setText("八字五行");
		tabLine = findViewById(R.id.id_tab_line_iv);
		pager = (ViewPager) findViewById(R.id.test_pager);
		tab2Icon = (ImageView) findViewById(R.id.iv_test_tab2);
		dynamicTab = (LinearLayout) findViewById(R.id.ll_tab_dynamic);
		groupTab = (LinearLayout) findViewById(R.id.ll_tab_group);
		shareToText = (TextView) findViewById(R.id.tv_share_to);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		shareText = (TextView) findViewById(R.id.tv_share);
		TextView shareToText = (TextView) findViewById(R.id.tv_center);
		shareToText.setText("立即解读八字五行");
		closeIcon = (ImageView) findViewById(R.id.iv_close);
		textHeader = (LinearLayout) findViewById(R.id.ll_text_header);

		appShareText = (TextView) findViewById(R.id.tv_app_share);
		appShareText.setVisibility(View.VISIBLE);
		switchText = (TextView) findViewById(R.id.tv_switch_on);
		switchLayout = (RelativeLayout) findViewById(R.id.rl_astro_switch);

		recentItem = (RecentItemView) findViewById(R.id.recent_item);
		// "addDoc" and "moerDoc" are action keys from the strip; any other key with a non-null
		// item selects that item, reloads both fragments with its id and moves the strip's
		// highlight to position.
		recentItem.setRecentItemClick(new RecentItemView.OnItemClickListener() {
			@Override
			public void onItemClick(String str, Item3 item, int position) {
				if (TextUtils.equals(str, "addDoc")) {
					recentItem.addDoc(EightCharactersActivityAllActivity.this);
				} else if (TextUtils.equals(str, "moerDoc")) {
					openDocSwiftList();
				} else {
					if (item != null) {
						EightCharactersActivityAllActivity.this.itemId = item.itemId;
						proPaiPanFragment.initData(itemId);
						baziFragment.loadData(itemId);
						recentItem.refersh(EightCharactersActivityAllActivity.this, position);
					}
				}
			}
		});

		// Order matters: initFragments needs pager, and initTabMetrics needs friendText, tab2Icon
		// and tabLine, all found above.
		initFragments();
		initTabMetrics();
		TextView tv_sign_day = (TextView) findViewById(R.id.tv_sign_day);
		tv_sign_day.setText("大王, 我看您五行惊奇");
		shareToText.setText("分享后我给您细细解读");
		finishPreviousActivities();
		addActivity(this);
	}

	private void initFragments() {
		// The intent's itemId is passed to both fragments when they are created.
		itemId = getIntent().getStringExtra("itemId");
		baziFragment = EightCharactersFragment.getInstance(itemId);
		proPaiPanFragment = ProPaiPanFragmrnt.getInstance(BAZI_KEY, itemId);
		// With showPage "bazi" only the eight-characters fragment is paged; otherwise it is page 0
		// and the professional chart is page 1, matching the tab clicks in onClick.
		if ("bazi".equals(showPage)) {
			fragments.add(baziFragment);
		} else {
			fragments.add(baziFragment);
			fragments.add(proPaiPanFragment);
		}
		// The adapter reads the fragments list, so the list is filled before the adapter is set.
		FragmentsAdapter fragmentsAdapter = new FragmentsAdapter(getSupportFragmentManager());
		pager.setAdapter(fragmentsAdapter);
		pager.setOffscreenPageLimit(2);
	}

	private void bindListeners() {
		pager.setOnPageChangeListener(this);
		dynamicTab.setOnClickListener(this);
		groupTab.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		shareText.setOnClickListener(this);
		appShareText.setOnClickListener(this);


	}

	private void initTabMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		EightCharactersActivityAllActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer math divides first: a 1000 px screen gives 1000 / 12 = 83, then 83 * 8 = 664,
		// not 666.
		tabWidth = dm.widthPixels / 12 * 8;
		layoutTabLine();
	}

	private void layoutTabLine() {
		// UNSPECIFIED specs yield the views' natural content sizes, so this works before the first
		// layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		friendText.measure(w, h);
		tab2Icon.measure(w, h);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
		layoutParams.width = friendText.getMeasuredWidth() + tab2Icon.getMeasuredWidth();
		// Centers the line under the first tab, which is half of tabWidth. Example: tabWidth 720,
		// text 120 px, icon 40 px gives (360 - 160) / 2 = 100 px.
		tabOffset = (tabWidth / 2 - friendText.getMeasuredWidth() - tab2Icon.getMeasuredWidth()) / 2;
		layoutParams.leftMargin = tabOffset;
		tabLine.setLayoutParams(layoutParams);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Moves the line by the fraction of half of tabWidth already swiped. Example with
		// tabOffset 100 and tabWidth 720: from page 0 at offset 0.5 the margin is 100 + 0 + 180 =
		// 280; from page 1 swiping back (position 0, offset 0.75) it is 100 + 360 - 90 = 370.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
		if (currentPage == 0 && position == 0) {
			layoutParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 2) + positionOffset * (tabWidth * 1.0 / 2));
		} else if (currentPage == 1 && position == 0) {
			layoutParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 2) + (-(1 - positionOffset) * (tabWidth * 1.0 / 2)));
		} else if (currentPage == 1 && position == 1) {
			layoutParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 2) + positionOffset * (tabWidth * 1.0 / 2));
		} else if (currentPage == 2 && position == 1) {
			layoutParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 2) + (-(1 - positionOffset) * (tabWidth * 1.0 / 2)));
		}
		tabLine.setLayoutParams(layoutParams);
	}

	@Override
	public void onPageSelected(int position) {
		// currentPage drives the line math in onPageScrolled and is what onStop saves.
		currentPage = position;
		if (position == 1) {
			switchLayout.setVisibility(View.GONE);
		} else {
			switchLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onStop() {

		// Saved before super.onStop so the next onCreate can reopen this tab.
		PrefsUtil.setInt(BAZI_KEY + "_pre", currentPage);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3001 matches the request started in openDocSwiftList. Only result code 3002 carries a new
		// itemId into both fragments.
		if (requestCode == 3001 && resultCode == 3002) {
			itemId = data.getStringExtra("itemId");
			proPaiPanFragment.initData(itemId);
			baziFragment.loadData(itemId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_tab_group:
				pager.setCurrentItem(1);
				break;
			case R.id.ll_tab_dynamic:
				pager.setCurrentItem(0);
				break;
			case R.id.iv_app_add:
			case R.id.iv_app_more:
				openDocSwiftList();
				break;
			case R.id.iv_close:
			case R.id.tv_share:
				shareLayout.setVisibility(View.GONE);
				break;
			case R.id.tv_app_share:
				shareWithQr(true, true);
				break;
		}
	}

	private void openDocSwiftList() {
		Intent intent = new Intent(this, DocSwiftListActivity.class);
		intent.putExtra("from", "ChartActivity");
		intent.putExtra("nowJump", true);
		ActivityUtil.startActivityForResultSlideInRight(this, intent, 3001);
	}

	private class FragmentsAdapter extends FragmentPagerAdapter {

		public FragmentsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/**
	 * Returns true at once when a successful share was already recorded locally; otherwise it asks
	 * the server and returns false, and the answer arrives only through apiCallback.
	 */
	public boolean checkShare(ApiCallback apiCallback) {
		if (PrefsUtil.getBoolean(BAZI_KEY)) {
			return true;
		} else {
			ApiClient.getInstance().checkAppShare(BAZI_KEY, apiCallback);
		}
		return false;
	}

	private void shareWithQr(final boolean hideShareLayout, final boolean showQr) {
		showDialog();
		ApiClient.getInstance().getShareType("baZi", new ApiCallback() {
			@Override
			public void success(JSONObject result) {
				dismissDialog();
				int writeBitmapId;
				// A "qr" value of 0 or a missing value selects the download image; any other value
				// selects the alternate code image.
				if (result.optInt("qr") == 0) {
					writeBitmapId = R.drawable.download;
				} else {
					writeBitmapId = R.drawable.weixin_28su;
				}
				// Hidden before the snapshot so the share panel is not drawn into the captured
				// root view.
				shareLayout.setVisibility(View.GONE);
				// The merged image stacks the strip drawable, a capture of the whole root view and
				// the chosen code image; hideShareLayout is passed through to the merge.
				Bitmap bitmap = BitmapUtil.mergeBitmap(EightCharactersActivityAllActivity.this,
						BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao),
						BitmapUtil.getRootBitmap(EightCharactersActivityAllActivity.this, R.id.root),
						BitmapFactory.decodeResource(getResources(), writeBitmapId),
						hideShareLayout
				);
				// Shared with shareCallback, so a successful share sets the flag checkShare reads.
				new ShareBuilder(currentActivity).setShareCallback(shareCallback).setShareType(ShareType.IMAGE).withImage(bitmap).commonShare();
			}

			@Override
			public void fail(String msg) {
				ToastUtil.show(EightCharactersActivityAllActivity.this, msg);
				dismissDialog();
			}

			@Override
			public void check(String msg) {
			}
		});
	}

	/**
	 * 分享
	 */
	public void toShare(final SharePlatform sharePlatform, final boolean hideShareLayout, final boolean showQr) {
		// Same share-type lookup as shareWithQr, but it captures only the pager, writes the result
		// to a file and shares the file path.
		showDialog();
		ApiClient.getInstance().getShareType("baZi", new ApiCallback() {
			@Override
			public void success(JSONObject result) {
				int writeBitmapId;
				if (result.optInt("qr") == 0) {
					writeBitmapId = R.drawable.download;
				} else {
					writeBitmapId = R.drawable.weixin_bazi;
				}
				dismissDialog();
				// Nothing is captured or shared when baziFragment is null; the dialog is still
				// dismissed above.
				if (baziFragment != null) {
					shareLayout.setVisibility(View.GONE);
					String path = BitmapUtil.saveBitmap(EightCharactersActivityAllActivity.this, BitmapUtil.mergeBitmap(EightCharactersActivityAllActivity.this,
							BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao),
							BitmapUtil.getRootBitmap(EightCharactersActivityAllActivity.this, R.id.test_pager),
							BitmapFactory.decodeResource(getResources(), writeBitmapId),
							hideShareLayout
					), BAZI_KEY);
					shareImage(path, sharePlatform);
					// When showQr is false the share panel comes back after the image is handed to
					// ShareBuilder.
					if (!showQr) {
						shareLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void fail(String msg) {
				ToastUtil.show(EightCharactersActivityAllActivity.this, msg);
				dismissDialog();
			}

			@Override
			public void check(String msg) {
			}
		});
	}

	private void shareImage(String path, SharePlatform sharePlatform) {
		try {
			// A NullPointerException from the share chain is logged and swallowed, so the screen
			// stays open.
			new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).setShareCallback(shareCallback).withImage(path).share();
		} catch (NullPointerException e) {
			LogUtil.e("TodayFortune", "null", e.toString());
		}

	}

	ShareCallback shareCallback = new ShareCallback() {
		@Override
		public void onSuccess(SharePlatform sharePlatform) {
			super.onSuccess(sharePlatform);
			// The local flag is set before the server call, so checkShare returns true from here
			// on even if addAppShare fails.
			PrefsUtil.setBoolean(BAZI_KEY, true);
			ApiClient.getInstance().addAppShare("bazi", new ApiCallback() {
				@Override
				public void success(JSONObject result) {
					LogUtil.i("Ink", "success:" + result.toString());
				}

				@Override
				public void fail(String msg) {
					LogUtil.i("Ink", "faile:" + msg);
				}

				@Override
				public void check(String msg) {

				}
			});
		}
	};

	public void shareImageWithUrl(SharePlatform sharePlatform) {

	}

	@Override
	public void onResume() {
		super.onResume();
		dismissDialog();
		// RecentItemView.lastSelectedId is a one-shot handoff: when set it replaces itemId,
		// reloads both fragments and is cleared so the next resume does not apply it again.
		if (!TextUtils.isEmpty(RecentItemView.lastSelectedId)) {
			itemId = RecentItemView.lastSelectedId;
			recentItem.refersh(this, RecentItemView.lastSelectedId);
			proPaiPanFragment.initData(RecentItemView.lastSelectedId);
			baziFragment.loadData(RecentItemView.lastSelectedId);
			RecentItemView.lastSelectedId = null;
		} else {
			// Without a handoff the strip is refreshed with the current itemId, which also picks
			// up an id delivered by onNewIntent.
			recentItem.refersh(this, itemId);
		}
	}

	private void uploadShareImage(String path, String content) {
		// Two steps: getToken supplies an upload token, then ChartShareTask sends path and content
		// with it. A response without "token" throws JSONException, and the task is not started.
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(JSONObject result) {
				String token;
				try {
					token = result.getString("token");
					LogUtil.d("qinui", result.toString());
					new ChartShareTask(path, token, content).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void check(String msg) {

			}

			@Override
			public void fail(String msg) {

			}
		};
		ApiClient.getInstance().getToken("cece-share", apiCallback);
	}
}
