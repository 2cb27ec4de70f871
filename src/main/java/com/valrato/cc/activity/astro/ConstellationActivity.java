/*
 * Shows a person's chart page computed by ChartEngine from an item found in the local database or
 * fetched from the server. loadItem gets the item and showChart fills the header views, plus a map
 * of six text/code pairs that DetailAdapter turns into list rows. Tapping a row opens a detail
 * page only once a share flag stored under SHARE_KEY is set locally or confirmed by the server;
 * otherwise a share prompt appears. Sharing captures the root scroll view into a merged image, and
 * shareCallback then sets the flag and reports it. currentItemId is the shared state: intents, the
 * recent-item strip, activity results and onResume each replace it.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.DocArray;
import astro.engine.DocLabel;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.ChartShareTask;
import com.valrato.cc.adapter.DetailAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.ShareUtils;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.RecentItemView;
import com.valrato.cc5.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstellationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView constellationIcon;
	private ImageView userIcon;
	private TextView constellationName;
	private TextView constellationTime;
	private TextView userDescription;
	private ListViewInScroll listView;
	private DetailAdapter adapter;
	private TextView blue2Text;
	/**
	 * Holds the keys "life", "character", "work", "money", "love" and "health", each mapped to a
	 * two-element array of text and code. One map is reused across loads, so each later showChart
	 * overwrites the same six keys before handing the map to the adapter.
	 */
	private Map<String, String[]> dataMap;
	private RelativeLayout shareLayout;
	private TextView shareButton;
	private TextView shareToText;
	private TextView bottomText;
	private TextView appShareText;
	private TextView titleText;
	private TextView centerText;
	private TextView jsText;
	/**
	 * Set only by showChart; row clicks read its sex and name to build the detail URL.
	 */
	private Item3 item;
	private ScrollView rootScroll;
	private ImageView closeIcon;
	private TextView signDayText;
	private TextView switchOnText;
	private RecentItemView recentItemView;
	/**
	 * Id of the item being shown; startMenu passes it on, and onNewIntent, onActivityResult, the
	 * recent strip's click and onResume each replace it.
	 */
	private String currentItemId;
	/**
	 * Created in bindViews and cleared in onDestroy; it drives the self-rescheduling label loop.
	 */
	private Handler switchHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every pending message breaks the four-second loop, which would otherwise keep
		// posting to the views of a destroyed activity.
		if (switchHandler != null) {
			switchHandler.removeCallbacksAndMessages(null);
			switchHandler = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation);
		initPage();
		// bindViews, reached through initPage, creates switchHandler, so this first message must
		// come after initPage or it would hit a null handler; it starts the label cycle.
		switchHandler.sendEmptyMessage(0);
	}

	/**
	 * adapter and dataMap must exist before loadItem, because a database hit runs showChart at
	 * once and writes into both.
	 */
	private void initPage() {
		adapter = new DetailAdapter(this);
		dataMap = new HashMap<String, String[]>();
		bindViews();
		setListeners();
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		// The item id comes from the launching intent's "itemId" extra.
		currentItemId = getIntent().getStringExtra("itemId");
		loadItem(currentItemId);
		finishPreviousActivities();
		addActivity(ConstellationActivity.this);
	}

	/**
	 * 切换命理
	 * 
	 * @param v
	 */
	public void startMenu(View v) {
		// Hands the label now on the rotating switch text, plus currentItemId, to
		// SwitchAstroActivity's launcher; the View parameter lets it serve as a click handler.
		SwitchAstroActivity.startMenuActitivity(this, "28宿", switchOnText.getText().toString() , currentItemId);
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		setIntent(intent);
		// Only the stored intent and id change here; the chart is not redrawn. onResume, which
		// follows, refreshes the recent strip with this id unless a lastSelectedId is pending.
		currentItemId = intent.getStringExtra("itemId");
	}

	private void setListeners() {
		closeIcon.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		bottomText.setOnClickListener(this);
		appShareText.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The progress dialog is shown before the branch, and every path below dismisses
				// it.
				showDialog();
				final String itemName = (String) adapter.getItem(position);
				final String tagUrl = ChartEngine.getTagUrl(itemName, item.sex, item.name);
				// A locally stored flag skips the server check and goes straight to the detail
				// page.
				if (PrefsUtil.getBoolean(SHARE_KEY)) {
					dismissDialog();
					PageRouter.go(ConstellationActivity.this, UrlBuilder.getUrl(tagUrl), null, true);
				} else {
					// The server decides whether this key already counts as shared; share == 1
					// stores the flag so later taps take the local path.
					ApiClient.getInstance().checkAppShare(SHARE_KEY, new ApiCallback() {
						@Override
						public void success(JSONObject jsonObject) {
							dismissDialog();
							if (jsonObject.optInt("share") == 1) {
								PrefsUtil.setBoolean(SHARE_KEY, true);
								String tagUrl = ChartEngine.getTagUrl(itemName, item.sex, item.name);
								PageRouter.go(ConstellationActivity.this, UrlBuilder.getUrl(tagUrl), null, true);
							} else {
								dismissDialog();
								// The returned platform name is passed through ShareUtils, and the
								// result picks the prompt label and tracking event below.
								platform = jsonObject.optString("platform");
								platform = ShareUtils.getSharePlateform(ConstellationActivity.this, platform);
								String platFormString;
								// Only "weixin" and "qq" are matched; any other value falls back
								// to the third label.
								if ("weixin".equals(platform)) {
									platFormString = "分享到" + "微信";
									EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ziwei_tipsWechat");
								} else if ("qq".equals(platform)) {
									platFormString = "分享到" + "QQ";
									EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ershi_tipsQQ");
								} else {
									platFormString = "分享到" + "微博";
									EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ershi_tipsWeibo");
								}
								String tipStr = platFormString + " 仅需一次";
								SpannableString spannableString = new SpannableString(tipStr);
								// The whole tip is first coloured grey, then characters 3 and 4
								// are recoloured blue. In "分享到QQ 仅需一次" indices 3 to 4 are exactly
								// "QQ", so the two-character platform name is what gets
								// highlighted.
								spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, tipStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)), 3, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								shareToText.setText(spannableString);
								shareLayout.setVisibility(View.VISIBLE);
								// Each visibility change in this class is mirrored by a VdsAgent
								// call, which reports it to the tracking agent.
								VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
							}
						}

						@Override
						public void fail(String message) {
							LogUtil.i("Ink", "check  fail:" + message);
							dismissDialog();
							// On failure the prompt is still shown, but shareToText keeps whatever
							// text it had from an earlier call.
							shareLayout.setVisibility(View.VISIBLE);
							VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
							EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ziwei_tipsWechat");
						}

						@Override
						public void check(String result) {

						}
					});
				}
			}
		});
	}

	private void loadItem(String itemId) {
		// The local database is tried first; only a miss goes to the network.
		Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
		if (item == null) {
			showDialog();
			ApiClient.getInstance().getChartItem(itemId, null, new ApiCallback() {
				@Override
				public void success(JSONObject result) {
					// The server item is converted to JSON by itemToJson; a null result leaves the
					// current chart unchanged, but the dialog is still dismissed.
					String json = AbstractChartActivity.itemToJson(result.optJSONObject("item"));
					if (json != null) {
						Item3 item = Item3.parseJson(json);
						// A fetched item is titled with "**" instead of its name, and the
						// app-share button is hidden; a database hit shows the real name and
						// leaves that button as it was.
						showChart(item, "**");
						appShareText.setVisibility(View.GONE);
						VdsAgent.onSetViewVisibility(appShareText, View.GONE);
					}
					dismissDialog();
				}

				@Override
				public void fail(String message) {
					dismissDialog();
				}

				@Override
				public void check(String result) {
					dismissDialog();
				}
			});

		} else {
			showChart(item, item.name);
		}

	}

	private void showChart(Item3 item, String name) {
		this.item = item;
		// The title becomes the given name followed by the fixed suffix, replacing the default set
		// in bindViews.
		titleText.setText(name + "的" + "二十八星宿");
		rootScroll.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(rootScroll, View.VISIBLE);
		DocLabel sunResult = ChartEngine.getDocLabel(item.toJson(), "sun");
		if (sunResult != null) {
			String label = sunResult.getString("sun");
			// The sun label, lower-cased with "_old" appended, is looked up as a drawable name;
			// getIdentifier returns 0 when no such drawable exists, and that id is passed on as
			// the fallback image.
			int resId = getResources().getIdentifier("drawable/" + label.toLowerCase() + "_old", null,
					getPackageName());
			ItemDbHelper.showRoundResImage(ConstellationActivity.this, userIcon, item.iconUrl, resId);
		}

		// 星宿（x27算法）
		DocLabel x27Data = ChartEngine.getX27(item.toJson());
		// The time label is read and shown before the null check, so it is set even when x27Data
		// is null.
		String timeLabel = ChartEngine.getTimeLabel(x27Data);
		jsText.setText(timeLabel);
		if (x27Data != null) {
			// The engine returns numbers as boxed Doubles; the cast chain unboxes, then truncates,
			// so 12.0 gives row 12 and the drawable "p12".
			int row = (int) (double) (Double) x27Data.get("row");
			int resId = getResources().getIdentifier("drawable/p" + row, null, getPackageName());
			constellationIcon.setImageResource(resId);
			DocArray bd = x27Data.getObject("result").getArray("bd1");
			// The first two entries of "bd1" become the lunar month and day, e.g. 3.0 and 15.0
			// give "农历  3月15日".
			int firstItem = (int) (double) (Double) bd.get(0);
			int secondItem = (int) (double) (Double) bd.get(1);
			constellationTime.setText("农历" + "  " + firstItem + "月" + secondItem + "日");
			String mansionName = x27Data.getString("name");
			constellationName.setText(mansionName);
			String summary = x27Data.getString("summary");
			userDescription.setText(summary);
			String basic = x27Data.getString("basic");
			// The basic text has its full-width punctuation normalized before display.
			basic = cleanText(basic);
			blue2Text.setText(basic);
			String life = x27Data.getString("life");
			final String lifeCode = x27Data.getString("lifeCode");
			// Each section is stored as {text, code}; the adapter receives the whole map once all
			// six pairs are in.
			String[] lifePair = new String[2];
			lifePair[0] = life;
			lifePair[1] = lifeCode;
			dataMap.put("life", lifePair);
			String character = x27Data.getString("character");
			String characterCode = x27Data.getString("characterCode");
			String[] characterPair = new String[2];
			characterPair[0] = character;
			characterPair[1] = characterCode;
			dataMap.put("character", characterPair);
			String work = x27Data.getString("work");
			String workCode = x27Data.getString("workCode");
			String[] workPair = new String[2];
			workPair[0] = work;
			workPair[1] = workCode;
			dataMap.put("work", workPair);
			String money = x27Data.getString("money");
			final String moneyCode = x27Data.getString("moneyCode");
			String[] moneyPair = new String[2];
			moneyPair[0] = money;
			moneyPair[1] = moneyCode;
			dataMap.put("money", moneyPair);
			String love = x27Data.getString("love");
			String loveCode = x27Data.getString("loveCode");
			String[] lovePair = new String[2];
			lovePair[0] = love;
			lovePair[1] = loveCode;
			dataMap.put("love", lovePair);
			String health = x27Data.getString("health");
			final String healthCode = x27Data.getString("healthCode");
			String[] healthPair = new String[2];
			healthPair[0] = health;
			healthPair[1] = healthCode;
			dataMap.put("health", healthPair);
			LogUtil.i("Ink", "lifecode" + lifeCode + "moneycode" + moneyCode + "healthcode" + healthCode);
			adapter.setData(dataMap);
			// Both banner texts are set only when x27Data is present; otherwise they keep earlier
			// values.
			signDayText.setText("大王, 恭喜您" + mansionName + "下凡");
			centerText.setText("分享后我给您细细解读");
		}
	}

	private void bindViews() {
		switchOnText = (TextView) findViewById(R.id.tv_switch_on);
		appShareText = (TextView) findViewById(R.id.tv_app_share);
		titleText = (TextView) findViewById(R.id.tv_app_title);
		// Default title shown until an item loads.
		titleText.setText("二十八星宿");
		listView = (ListViewInScroll) findViewById(R.id.lv);
		constellationIcon = (ImageView) findViewById(R.id.costellation_icon);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		constellationName = (TextView) findViewById(R.id.costellation_name);
		constellationTime = (TextView) findViewById(R.id.costellation_time);
		userDescription = (TextView) findViewById(R.id.user_description);
		TextView blue1Text = (TextView) findViewById(R.id.tv_blue1);
		blue2Text = (TextView) findViewById(R.id.tv_blue2);
		bottomText = (TextView) findViewById(R.id.tv_bottom);
		shareToText = (TextView) findViewById(R.id.tv_share_to);
		jsText = (TextView) findViewById(R.id.tv_js);
		rootScroll = (ScrollView) findViewById(R.id.root);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		shareButton = (TextView) findViewById(R.id.tv_share);
		centerText = (TextView) findViewById(R.id.tv_center);
		closeIcon = (ImageView) findViewById(R.id.iv_close);
		signDayText = (TextView) findViewById(R.id.tv_sign_day);
		recentItemView = (RecentItemView) findViewById(R.id.recent_item);
		// "addDoc" adds a document, "moerDoc" opens the list, and any other type switches to the
		// clicked item only if it is non-null, reloading the chart and refreshing the strip at
		// that position.
		recentItemView.setRecentItemClick(new RecentItemView.OnItemClickListener() {
			@Override
			public void onItemClick(String type, Item3 item, int position) {
				if (TextUtils.equals(type, "addDoc")) {
					recentItemView.addDoc(ConstellationActivity.this);
				} else if (TextUtils.equals(type, "moerDoc")) {
					openDocList();
				} else {
					if (item != null) {
						currentItemId = item.itemId;
						loadItem(currentItemId);
						recentItemView.refersh(ConstellationActivity.this, position);
					}
				}

			}
		});
		// Cycles the switch label through four names, one every four seconds
		switchHandler = new Handler() {
			// Kept inside the handler and checked before use, so reads see only 0 to 3: after 3 it
			// reaches 4 and is reset to 0 on the next message.
			private int switchIndex = 0;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					if (switchIndex >= 4) {
						switchIndex = 0;
					}
					AnimUtil.startBaseAlpha(switchOnText);
					switchOnText.setText(SwitchAstroActivity.getName("28宿", switchIndex));
					// Reschedules itself before incrementing; the loop stops only when onDestroy
					// removes the pending message.
					switchHandler.sendEmptyMessageDelayed(0, 4000);
					switchIndex++;
				}

			}
		};
	}

	private void openDocList() {
		Intent intent = new Intent(ConstellationActivity.this, DocSwiftListActivity.class);
		intent.putExtra("from", "ChartActivity");
		intent.putExtra("nowJump", true);
		// Request code 3001 is matched in onActivityResult, which acts only on result code 3002.
		ActivityUtil.startActivityForResultSlideInRight(ConstellationActivity.this, intent, 3001);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.iv_close:
			shareLayout.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
			break;
		case R.id.iv_app_add:
			openDocList();
			break;
		case R.id.tv_share:
			// Both share buttons pass true for the percent flag and for closeimage, so the prompt
			// stays hidden after sharing.
			saveShareImage(true, true);
			break;
		case R.id.tv_app_share:
			shareImage(true, true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3001 && resultCode == 3002) {
			// The chosen list item's id arrives in the "itemId" extra and replaces the shown
			// chart.
			currentItemId = data.getStringExtra("itemId");
			loadItem(currentItemId);
		}
	}

	/**
	 * Converts full-width 【】 and ！ to ASCII, removes 『 and 』, then trims. Example: "【甲】好！『乙』 "
	 * becomes "[甲]好!乙". None of the replaced characters is special in a regex, so replaceAll
	 * matches them literally. The text must be non-null.
	 */
	private String cleanText(String text) throws PatternSyntaxException {
		text = text.replaceAll("【", "[");
		text = text.replaceAll("】", "]");
		text = text.replaceAll("！", "!");
		// 去掉『』
		String quotation = "[『』]";
		Pattern p = Pattern.compile(quotation);
		Matcher m = p.matcher(text);
		text = m.replaceAll("");
		text = text.trim();
		return text;
	}

	// 保存图片
	private void saveShareImage(final boolean showpercent, final boolean closeimage) {
		showDialog();
		// The server's "qr" value picks the bottom image: 0 uses the download drawable, anything
		// else the other one.
		ApiClient.getInstance().getShareType("28Su", new ApiCallback() {
			@Override
			public void success(JSONObject result) {
				dismissDialog();
				int qr = result.optInt("qr");
				int qrId = qr == 0 ? R.drawable.download : R.drawable.weixin_28su;
				// The prompt is hidden before the root view is captured, and reappears afterwards
				// only when closeimage is false.
				shareLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
				// 生成图片
				Bitmap mainLogo = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
				Bitmap rootBitmap = BitmapUtil.getRootBitmap(ConstellationActivity.this, R.id.root);
				Bitmap weixinLogo = BitmapFactory.decodeResource(getResources(), qrId);
				// The image is a header logo, a snapshot of the root view and the chosen bottom
				// bitmap, merged and saved under SHARE_KEY; the returned path is shared.
				Bitmap shareBitmap = BitmapUtil.mergeBitmap(ConstellationActivity.this, mainLogo, rootBitmap, weixinLogo, showpercent);
				String shareString = BitmapUtil.saveBitmap(ConstellationActivity.this, shareBitmap, SHARE_KEY);
				shareImageFile(shareString);
				if (!closeimage) {
					shareLayout.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
				}
			}

			@Override
			public void fail(String message) {
				ToastUtil.show(ConstellationActivity.this, message);
				dismissDialog();
			}

			@Override
			public void check(String result) {

			}
		});
	}

	// 分享图片
	private void shareImage(final boolean showpercent, final boolean closeimage) {
		showDialog();
		// Same capture pipeline as saveShareImage, but it calls ShareBuilder directly instead of
		// through shareImageFile's NullPointerException guard.
		ApiClient.getInstance().getShareType("28Su", new ApiCallback() {
			@Override
			public void success(JSONObject result) {
				dismissDialog();
				int qr = result.optInt("qr");
				int qrId = qr == 0 ? R.drawable.download : R.drawable.weixin_28su;
				shareLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
				// 生成图片
				Bitmap mainLogo = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
				Bitmap rootBitmap = BitmapUtil.getRootBitmap(ConstellationActivity.this, R.id.root);
				Bitmap weixinLogo = BitmapFactory.decodeResource(getResources(), qrId);
				Bitmap shareBitmap = BitmapUtil.mergeBitmap(ConstellationActivity.this, mainLogo, rootBitmap, weixinLogo, showpercent);
				String shareString = BitmapUtil.saveBitmap(ConstellationActivity.this, shareBitmap, SHARE_KEY);
				new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(shareString).setShareCallback(shareCallback).commonShare();
				if (!closeimage) {
					shareLayout.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
				}
			}

			@Override
			public void fail(String message) {
				ToastUtil.show(ConstellationActivity.this, message);
				dismissDialog();
			}

			@Override
			public void check(String result) {

			}
		});
	}

	/**
	 * A NullPointerException anywhere in the share chain is caught and logged, so the share
	 * silently does nothing.
	 */
	private void shareImageFile(String path) {
		try {
			new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(path).setShareCallback(shareCallback).commonShare();
		} catch (NullPointerException e) {
			LogUtil.e("TodayFortune", "null", e.toString());
		}
	}

	/**
	 * Set only by the row-click share check.
	 */
	private String platform;
	/**
	 * One key serves as the local prefs flag, the server's share key and the saved bitmap's name.
	 */
	private static final String SHARE_KEY = "x27";
	/**
	 * On a completed share it logs a per-platform event (matching lower-cased "weixin", "qq" or
	 * "sina"), hides the prompt, sets the local flag and reports the share. The server's reply is
	 * only logged, so the local flag stays set even if that report fails.
	 */
	ShareCallback shareCallback = new ShareCallback() {
		@Override
		public void onSuccess(SharePlatform sharePlatform) {
			super.onSuccess(sharePlatform);
			if ("weixin".equals(sharePlatform.getMediaName().toLowerCase())) {
				EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ershi_sharedoneWechat");
			} else if ("qq".equals(sharePlatform.getMediaName().toLowerCase())) {
				EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ershi_sharedoneQQ");
			} else if ("sina".equals(sharePlatform.getMediaName().toLowerCase())) {
				EventTracker.getInstance(ConstellationActivity.this).addUserEvent("click_ershi_sharedoneWeibo");
			}
			shareLayout.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
			PrefsUtil.setBoolean(SHARE_KEY, true);
			ApiClient.getInstance().addAppShare(SHARE_KEY, new ApiCallback() {
				@Override
				public void success(JSONObject jsonObject) {
					LogUtil.i("Ink", "success:" + jsonObject.toString());
				}

				@Override
				public void fail(String message) {
					LogUtil.i("Ink", "faile:" + message);
				}

				@Override
				public void check(String result) {

				}
			});
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Any dialog left open when the activity was paused is dismissed here.
		dismissDialog();
		// lastSelectedId is a static value that another screen can set; it is consumed once and
		// cleared, so the next resume does not reload again.
		if (!TextUtils.isEmpty(RecentItemView.lastSelectedId)) {
			recentItemView.refersh(ConstellationActivity.this, RecentItemView.lastSelectedId);
			currentItemId = RecentItemView.lastSelectedId;
			loadItem(currentItemId);
			RecentItemView.lastSelectedId = null;
		} else {
			// Without a pending selection, only the strip is refreshed and the chart is not
			// reloaded.
			recentItemView.refersh(ConstellationActivity.this, currentItemId);
		}
	}

	/**
	 * Requests an upload token, then runs ChartShareTask with the path and platform. A reply
	 * without "token" throws JSONException, which is printed, and a failed request does nothing.
	 */
	private void uploadWithToken(String token, final String path, final String platform) {
		ApiClient.getInstance().getToken(token, new ApiCallback() {
			@Override
			public void success(JSONObject jsonstr) {
				try {
					String token = jsonstr.getString("token");
					LogUtil.d("qinui", jsonstr.toString());
					ChartShareTask task = new ChartShareTask(path, token, platform);
					task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String message) {
			}

			@Override
			public void check(String result) {

			}
		});
	}

}
