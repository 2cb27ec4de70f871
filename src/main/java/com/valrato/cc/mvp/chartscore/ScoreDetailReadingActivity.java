/*
 * Shows a compatibility score for two Item3 records passed in the intent. From there the user can
 * swap either record, open a chart or report for the pair, start a chat, or share a captured
 * image. initViews reads both records, fills their names, icons and sign labels, then asks the
 * presenter for the score model, the detail list and the report URL, which come back through
 * setScoreModel, setDatas and setReportUrl. setScoreModel starts a counting total and a
 * four-second radar animation; its end reveals the relation text and share icon and sets
 * analysisDone, which gates swapping records. Replacement records arrive as EventBus
 * ScoreClickItem events, and refreshScores re-requests scores for the new pair.
 */
package com.valrato.cc.mvp.chartscore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.DocLabel;

import com.valrato.cc.activity.astro.DoubleReportActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.activity.rong.ChatActivityR;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.DetailReading;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreClickItem;
import com.valrato.cc.model.ScoreModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc.view.RadarChartView;
import com.valrato.cc.view.RiseNumberTextView;
import com.valrato.cc.view.RoundProgressBar;
import com.valrato.cc5.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ScoreDetailReadingActivity extends BasePresenterActivity implements View.OnClickListener, ReadingContract.ReadingView {

	private RadarChartView radarChart;
	private ImageView homeIcon1;
	private ImageView homeIcon2;
	private TextView detailText1;
	private TextView detailText2;
	private RoundProgressBar totalProgress;
	private RiseNumberTextView totalScoreText;
	private TextView homeName1;
	private TextView homeName2;
	private ScoreView scoreView1;
	private ScoreView scoreView2;
	private ListView detailList;
	private TextView relationText;
	private LinearLayout relationLayout;
	private ImageView shareIcon;
	private ScrollView shareScroll;
	private ScoreReadingAdapter adapter;
	private ValueAnimator scoreAnimator;
	private RelativeLayout versionLayout;
	private TextView versionText;
	private String engineVersion;
	private String reportUrl;
	private ImageView rightIcon;
	private ImageView reportIcon;
	private LinearLayout addButton;
	private ImageView charIcon;
	private String readingType;
	private ImageView tipIcon;
	private Item3 item1;
	private Item3 item2;
	/**
	 * False from creation and again whenever a score model arrives; true only once the radar
	 * animation has ended. Both home-icon clicks refuse to open the record list while it is false,
	 * so a swap cannot start mid-animation.
	 */
	private boolean analysisDone = false;
	private ReadingContract.ReadingPresenter readingPresenter;
	private String docType;

	@Override
	protected BasePresenter createPresenter() {
		// Called by the base class to build the presenter. It also fills readingPresenter, which
		// loadItems needs, so it has to run before onCreate reaches initViews.
		return createReadingPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail_reading);
		// initViews has to come first: bindListeners sets listeners on fields that only initViews
		// fills, so swapping the calls would throw NullPointerException.
		initViews();
		bindListeners();
	}

	/**
	 * Creates the presenter and keeps a typed reference to it.
	 */
	protected ScoreReadingPresenter createReadingPresenter() {
		// The view code calls the presenter through this interface-typed field; the cast back
		// holds because the object was just created as a ScoreReadingPresenter.
		readingPresenter = new ScoreReadingPresenter(this);
		return (ScoreReadingPresenter) readingPresenter;
	}

	private void initViews() {
		titleText = findViewById(R.id.tv_app_title);
		titleText.setText("缘分详情");

		radarChart = findViewById(R.id.rcv_score_1);

		homeIcon1 = findViewById(R.id.iv_score_home_icon_1);
		homeIcon2 = findViewById(R.id.iv_score_home_icon_2);

		detailText1 = findViewById(R.id.tv_score_detail_text_1);
		detailText2 = findViewById(R.id.tv_score_detail_text_2);

		totalProgress = findViewById(R.id.rpb_score_total);
		totalScoreText = findViewById(R.id.tv_score_total);

		homeName1 = findViewById(R.id.tv_score_home_name_1);
		homeName2 = findViewById(R.id.tv_score_home_name_2);

		scoreView1 = findViewById(R.id.sv_chart_scoro_1);
		scoreView2 = findViewById(R.id.sv_chart_scoro_2);
		detailList = findViewById(R.id.lv_score_detail);
		relationText = findViewById(R.id.tv_score_detail_relation);
		relationLayout = findViewById(R.id.ll_score_detail_relation);
		shareIcon = findViewById(R.id.iv_score_detail_share);
		shareScroll = findViewById(R.id.sv_detail_share);
		versionText = findViewById(R.id.tv_version);
		versionLayout = findViewById(R.id.rl_version);
		rightIcon = findViewById(R.id.iv_app_right_icon);
		rightIcon.setImageResource(R.drawable.icon_hepan);
		addButton = findViewById(R.id.iv_app_add);
		addButton.setVisibility(View.VISIBLE);
		reportIcon = findViewById(R.id.iv_score_to_report);

		// A type of "userInfo" enables the chat hint after a high score and makes the add button
		// refuse to open the chart.
		readingType = getIntent().getStringExtra("type");
		// The adapter exists before loadItems asks for data, because setDatas writes straight into
		// it.
		adapter = new ScoreReadingAdapter(this);
		detailList.setAdapter(adapter);

		loadItems();

		// From here on, ScoreClickItem events reach onItemClick on the main thread until onDestroy
		// unregisters.
		EventBusHelper.register(this);

		// Each ScoreClickItem later overwrites this value, and the add button forwards the current
		// one to ChartActivity.
		docType = getIntent().getStringExtra("docType");
		if (AppConfig.hideReportEntry) {
			reportIcon.setVisibility(View.GONE);
		} else {
			reportIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs only for the "userInfo" reading type, and is called only when the radar animation ends
	 * with a total of 80 or more. The tip icon shakes along X between -60 and 0 four times over
	 * 2500 ms. The chat icon stays visible and clickable after the tip is hidden.
	 */
	private void playHintAnimation() {
		if (TextUtils.equals(readingType, "userInfo")) {
			charIcon = findViewById(R.id.iv_score_char);
			tipIcon = findViewById(R.id.iv_score_tip);
			charIcon.setVisibility(View.VISIBLE);
			tipIcon.setVisibility(View.VISIBLE);
			charIcon.setOnClickListener(this);

			ObjectAnimator animator = ObjectAnimator.ofFloat(
					tipIcon,
					"translationX",
					-60, 0, -60, 0, -60, 0, -60, 0)
					.setDuration(2500);

			AnimUtil.startAnimatorSet(5000, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					tipIcon.setVisibility(View.GONE);
				}
			}, animator);
		}

	}

	/**
	 * If either extra is missing, the first call on the null record throws, and the catch swallows
	 * it, so no presenter request is sent and the screen keeps whatever was filled before the
	 * failure.
	 */
	private void loadItems() {
		try {
			item1 = (Item3) getIntent().getSerializableExtra("item1");
			item2 = (Item3) getIntent().getSerializableExtra("item2");

			loadItemIcon(homeIcon1, item1);
			loadItemIcon(homeIcon2, item2);

			// A null label is tolerated here and just leaves the text unchanged.
			DocLabel signLabel1 = ChartEngine.getDocLabel(item1.toJson(), "abbr_sign3");
			DocLabel signLabel2 = ChartEngine.getDocLabel(item2.toJson(), "abbr_sign3");

			if (signLabel1 != null) {
				detailText1.setText(signLabel1.getString("abbr_sign3"));
			}
			if (signLabel2 != null) {
				detailText2.setText(signLabel2.getString("abbr_sign3"));
			}

			homeName1.setText(item1.name);
			homeName2.setText(item2.name);

			// The order is score model, detail list, report URL; the answers return through
			// setScoreModel, setDatas and setReportUrl.
			readingPresenter.getScoreModel(item1, item2);
			readingPresenter.getDatas(item1, item2);
			readingPresenter.getReportUrl();
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing until both records are set. The relation block and share icon are hidden so
	 * they reappear only when the new radar animation ends. Names and icons are set by the caller,
	 * and the report URL is not requested again.
	 */
	private void refreshScores() {
		if (item1 != null && item2 != null) {
			relationLayout.setVisibility(View.GONE);
			shareIcon.setVisibility(View.GONE);

			DocLabel signLabel1 = ChartEngine.getDocLabel(item1.toJson(), "abbr_sign3");
			DocLabel signLabel2 = ChartEngine.getDocLabel(item2.toJson(), "abbr_sign3");

			if (signLabel1 != null) {
				detailText1.setText(signLabel1.getString("abbr_sign3"));
			}
			if (signLabel2 != null) {
				detailText2.setText(signLabel2.getString("abbr_sign3"));
			}

			readingPresenter.getScoreModel(item1, item2);
			readingPresenter.getDatas(item1, item2);
		}
	}

	/**
	 * Type "score1" replaces the first record and "score2" the second; any other type changes
	 * neither record. docType is still taken from every event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onItemClick(ScoreClickItem scoreClickItem) {
		// The log line calls toString on the event's record, so an event carrying a null record
		// throws here before any branch runs.
		LogUtil.d("scoreHome", "item: ----- " + scoreClickItem.getItem3().toString());

		if (TextUtils.equals(scoreClickItem.getType(), "score1")) {
			item1 = scoreClickItem.getItem3();
			homeName1.setText(item1.name);
			loadItemIcon(homeIcon1, item1);
			refreshScores();
		} else if (TextUtils.equals(scoreClickItem.getType(), "score2")) {
			item2 = scoreClickItem.getItem3();
			homeName2.setText(item2.name);
			loadItemIcon(homeIcon2, item2);
			refreshScores();
		}

		docType = scoreClickItem.getDocType();
	}

	private void bindListeners() {
		reportIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both item ids must start with "tsp" and the type must not be "userInfo";
				// otherwise only a toast appears.
				if (item1.itemId.startsWith("tsp") && item2.itemId.startsWith("tsp") && !TextUtils.equals(readingType, "userInfo")) {
					Intent intent = new Intent(ScoreDetailReadingActivity.this, ChartActivity.class);
					intent.putExtra("fromItemId", item1.itemId);
					intent.putExtra("toItemId", item2.itemId);

					LogUtil.i("docType", docType);
					intent.putExtra("docType", docType);
					// With ids "tsp1" and "tsp2" the command becomes
					// "cat^xp|ct^6|id^tsp1|id2^tsp2".
					intent.putExtra("cmd", "cat^xp|ct^6|id^" + item1.itemId + "|id2^" + item2.itemId);
					ActivityUtil.startActivitySlideInRight(ScoreDetailReadingActivity.this, intent);
				} else {
					ToastUtil.show(ScoreDetailReadingActivity.this, "暂时只支持查看档案合盘");
				}

			}
		});

		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's DetailReading carries the URL that PageRouter opens.
				DetailReading detailReading = (DetailReading) adapter.getItem(position);
				PageRouter.go(ScoreDetailReadingActivity.this, detailReading.getUrl(), "");
			}
		});

		String dddd = "";
		byte[] b = new byte[100];
		dddd += new String(b);

		homeIcon1.setOnClickListener(this);
		homeIcon2.setOnClickListener(this);
	}

	private void loadItemIcon(ImageView imageView, Item3 item) {
		ItemDbHelper.showItemIcon(this, imageView, item);
	}

	@Override
	public void setDatas(List<DetailReading> datas) {
		// The list goes to the adapter unchanged, even when it is null or empty.
		adapter.setDatas(datas);

		// The version is taken only from the first entry, and only when it is non-empty. Otherwise
		// engineVersion keeps its previous value, and while it is empty a click on rl_version does
		// nothing.
		if (datas != null && datas.size() > 0 && !TextUtils.isEmpty(datas.get(0).getVersion())) {
			engineVersion = datas.get(0).getVersion();
			versionText.setText("测测打分引擎V" + engineVersion);
		}
	}

	@Override
	public void setScoreModel(ScoreModel model) {
		// The total counts up from 0 over 3500 ms, driving the round progress bar as it goes. That
		// is shorter than the 4000 ms radar animation, so the text has normally reached the final
		// total by the time the radar's end listener parses it.
		totalScoreText.setTypeface(Typeface.createFromAsset(getAssets(), "zhankukuaileti.ttf"));
		totalScoreText.withNumber(totalProgress, 0, model.getTotalScore())
				.setDuration(3500)
				.start();

		// The first bar view takes the first three radar axes and the second takes the last three,
		// in the same order setMargen and animateScores use.
		scoreView1.setData("默契：" + model.getMoqi()
				, "羁绊：" + model.getJiban()
				, "亲密：" + model.getQinmi());
		scoreView2.setData("承诺：" + model.getChengnuo()
				, "激情：" + model.getJiqing()
				, "玩乐：" + model.getWanle());

		//设置颜色
		scoreView1.setColor(R.color.cece_4daef8, R.color.cece_e497d9, R.color.cece_8c79ff);
		scoreView2.setColor(R.color.cece_47c4d3, R.color.cece_e4b372, R.color.cece_e581ae);

		//设置margen
		scoreView1.setMargen(model.getMoqi(), model.getJiban(), model.getQinmi());
		scoreView2.setMargen(model.getChengnuo(), model.getJiqing(), model.getWanle());

		relationText.setText(model.getRelationText());
		animateScores(model);

		// Runs on every score model, including after a record swap; the total becomes a string by
		// concatenation, so 87 gives "87".
		readingPresenter.savePlayItem(item1.itemId, item2.itemId, model.getTotalScore() + "");

		// This reset comes after animateScores has started, so swapping stays blocked until that
		// animation's end listener sets the flag again.
		analysisDone = false;
	}

	@Override
	public void setReportUrl(String reportUrl) {
		LogUtil.d("setReportUrl", "setReportUrl: ----- " + reportUrl);
		this.reportUrl = reportUrl;
	}

	/**
	 * One driver value runs from 0 to 100 over 4000 ms. Each of the six axes follows it until it
	 * reaches that axis's score and then holds. With moqi 60, axis 0 reads 45 when the driver is
	 * at 45 and stays at 60 from 60 onward.
	 */
	private void animateScores(final ScoreModel model) {
		scoreAnimator = ValueAnimator.ofFloat(0, 100);
		scoreAnimator.setDuration(4000);
		scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// A fresh LinkedHashMap each frame keeps the axes in insertion order,
				// AXIS_NAMES[0] through [5].
				Map<String, Float> axis = new LinkedHashMap<>();
				// The animated float is truncated, so 45.8 becomes 45.
				int value = ((Float) animation.getAnimatedValue()).intValue();
				if (value < model.getMoqi()) {
					axis.put(ScoreConstants.AXIS_NAMES[0],(float) value);
				} else {
					axis.put(ScoreConstants.AXIS_NAMES[0], (float) model.getMoqi());
				}
				if (value < model.getJiban()) {
					axis.put(ScoreConstants.AXIS_NAMES[1],(float) value);
				} else {
					axis.put(ScoreConstants.AXIS_NAMES[1], (float) model.getJiban());
				}
				if (value < model.getQinmi()) {
					axis.put(ScoreConstants.AXIS_NAMES[2],(float) value);
				} else {
					axis.put(ScoreConstants.AXIS_NAMES[2], (float) model.getQinmi());
				}
				if (value < model.getChengnuo()) {
					axis.put(ScoreConstants.AXIS_NAMES[3],(float) value);
				} else {
					axis.put(ScoreConstants.AXIS_NAMES[3], (float) model.getChengnuo());
				}
				if (value < model.getJiqing()) {
					axis.put(ScoreConstants.AXIS_NAMES[4],(float) value);
				} else {
					axis.put(ScoreConstants.AXIS_NAMES[4], (float) model.getJiqing());
				}
				if (value < model.getWanle()) {
					axis.put(ScoreConstants.AXIS_NAMES[5],(float) value);
				} else {
					axis.put(ScoreConstants.AXIS_NAMES[5], (float) model.getWanle());
				}

				radarChart.setAxis(axis);
			}
		});
		// When the animation ends, the relation block and share icon fade in over 500 ms and
		// analysisDone turns true. The displayed total is then parsed as an int, and a value of 80
		// or more triggers playHintAnimation.
		scoreAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				relationLayout.setVisibility(View.VISIBLE);
				shareIcon.setVisibility(View.VISIBLE);

				AnimUtil.startSimpleAlpha(relationLayout, 500, new float[]{0, 1});
				AnimUtil.startSimpleAlpha(shareIcon, 500, new float[]{0, 1});

				analysisDone = true;

				if (Integer.parseInt(totalScoreText.getText().toString()) >= 80) {
					playHintAnimation();
				}

			}
		});
		scoreAnimator.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_score_char://开始聊天
				// The name, id and icon of the chat partner come from this activity's own intent;
				// the score is the displayed total text.
				Intent chatIntent = new Intent(this, ChatActivityR.class);
				chatIntent.putExtra("toName", getIntent().getStringExtra("userName"));
				chatIntent.putExtra("targetId", getIntent().getStringExtra("userId"));
				chatIntent.putExtra("toIcon", getIntent().getStringExtra("userIcon"));
				chatIntent.putExtra("score", totalScoreText.getText().toString());
				ActivityUtil.startActivitySlideInRight(this, chatIntent);
				break;
			case R.id.iv_score_detail_share:
				// Scrolling to the top first means the captured bitmap of this view starts at its
				// top.
				shareScroll.scrollTo(0, 0);

				// The progress dialog is dismissed on both success and fail.
				showDialog();
				ApiClient.getInstance().scoreShare("score_module", new ApiCallback() {

					@Override
					public void success(JSONObject result) {
						LogUtil.d("scoreShare", "success ----- " + result.toString());
						// "img2" holds a base64 image. When it is empty, nothing is shared and no
						// analytics event is sent.
						String shareImg = result.optString("img2");
						if (!TextUtils.isEmpty(shareImg)) {
							showShareImage(shareImg);
							Analytics.sendEvent(ScoreDetailReadingActivity.this, "合盘详情分享", "途径", "蛛形图分享");
						}
						dismissDialog();
					}

					@Override
					public void fail(String errcode) {
						// 关闭dialog
						dismissDialog();
						ToastUtil.show(ScoreDetailReadingActivity.this, errcode);
					}

					@Override
					public void check(String result) {
					}
				});
				break;
			case R.id.iv_score_home_icon_1://切换档案
				if (!analysisDone) {
					ToastUtil.show(this, "当前合盘完成之后才能切换档案");
					return;
				}

				Intent intent1 = new Intent(ScoreDetailReadingActivity.this, ScoreRelationListActivity.class);
				// The "score1" and "score2" values match the two branches of onItemClick, which is
				// how the chosen record comes back into a slot.
				intent1.putExtra("type", "score1");

				ActivityUtil.startActivitySlideInRight(ScoreDetailReadingActivity.this, intent1);
				break;
			case R.id.iv_score_home_icon_2://切换档案
				if (!analysisDone) {
					ToastUtil.show(this, "当前合盘完成之后才能切换档案");
					return;
				}

				Intent intent2 = new Intent(ScoreDetailReadingActivity.this, ScoreRelationListActivity.class);
				intent2.putExtra("type", "score2");

				ActivityUtil.startActivitySlideInRight(ScoreDetailReadingActivity.this, intent2);
				break;
			case R.id.iv_score_to_report://跳转至合盘报告
				LogUtil.d("itemScore", "itemScore1.itemId ----- " + item1.itemId);
				LogUtil.d("itemScore", "itemScore2.itemId ----- " + item2.itemId);

				Intent intentReport = new Intent(ScoreDetailReadingActivity.this, DoubleReportActivity.class);
				intentReport.putExtra("doubleFrom", "ScoreDetailReadingActivity");
				// Both current records go to the report as extras, including any that were swapped
				// in since launch.
				intentReport.putExtra("itemForList", item1);
				intentReport.putExtra("itemForList2", item2);

				ActivityUtil.startActivitySlideInRight(ScoreDetailReadingActivity.this, intentReport);
				break;
			case R.id.rl_version:
				// engineVersion is set only by setDatas, so this is a no-op until a detail list
				// with a version has arrived.
				if (!TextUtils.isEmpty(engineVersion)) {
					PageRouter.go(this, UrlBuilder.getWxdf(engineVersion),null);
				}
				break;
			default:
				break;
		}
	}

	private void showShareImage(String sharePic) {
		// DEFAULT flags decode standard base64. BitmapFactory returns null when the bytes are not
		// an image.
		byte[] outputByte = Base64.decode(sharePic, Base64.DEFAULT);
		Bitmap thumnailBitmap = BitmapFactory.decodeByteArray(outputByte, 0, outputByte.length);

		shareBitmap(thumnailBitmap);
	}

	/**
	 * Merges a bitmap of the sv_detail_share view, taken with the share background and without the
	 * share icon, with the server image and opens the generic share.
	 */
	private void shareBitmap(final Bitmap thumbnailBitmap) {
		// The background swap and the hidden share icon apply only around the capture; both are
		// restored right after commonShare returns.
		shareScroll.setBackgroundResource(R.drawable.score_home_bg);
		shareIcon.setVisibility(View.GONE);

		ShareBuilder shareUtil = new ShareBuilder(currentActivity);
		shareUtil.setShareType(ShareType.IMAGE).withImage(BitmapUtil.mergeBitmap(this, BitmapUtil.getRootBitmap(this, R.id.sv_detail_share), thumbnailBitmap)).commonShare();
		shareScroll.setBackgroundResource(R.color.transparent);
		shareIcon.setVisibility(View.VISIBLE);
	}
}
