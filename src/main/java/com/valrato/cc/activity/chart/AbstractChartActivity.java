/*
 * Builds and shows a chart image for one or two people and turns gestures on it into subclass
 * callbacks or tip popups. loadChart shows a progress dialog and starts ChartLoadTask. In the
 * background the task fills selfItemJson and partnerItemJson from the local item database where
 * they are blank; on the main thread it fetches any still-missing item from ApiClient and converts
 * it with itemToJson. loadAstroConfig then picks a saved or default config and calls loadNetChart,
 * which asks ChartEngine for chart JSON, stores it in chartData and calls drawChart to render and
 * display the bitmap. chartCmd must be set before loadChart, initDialog or the model dialog are
 * used.
 */
package com.valrato.cc.activity.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartConfig;
import astro.engine.ChartData;
import astro.engine.ChartDrawer;
import astro.engine.ChartLayout;

import astro.engine.ChartEngine;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.listener.OnSwipeTouchListener;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen for chart pages. It loads the two people's item JSON, builds a config, gets chart
 * data from ChartEngine, draws it into a bitmap and turns taps on that bitmap into tips or
 * subclass callbacks.
 */
public abstract class AbstractChartActivity extends BaseActivity {
	/**
	 * 提示显示的时间
	 */
	private long lastClickTime;
	/**
	 * Read only once, in onCreate, to decide whether the swipe and tap listener is attached, so it
	 * must be set before super.onCreate runs.
	 */
	protected boolean touchLocked = false;
	/**
	 * Holds chart type, model, date and the two item ids; ChartLoadTask and loadAstroConfig check
	 * it for null, and onDestroy clears it.
	 */
	protected ChartConfig chartCmd;
	/**
	 * 点击提示layout
	 */
	private RelativeLayout noticeLayout;
	/**
	 * 提示
	 */
	private TextView noticeText;
	/**
	 * Raw chart JSON from ChartEngine or a room; drawChart and drawChartBitmap each search it for
	 * the nested object that holds the drawable data.
	 */
	protected JSONObject chartData;
	/**
	 * 自己的item数据
	 */
	protected String selfItemJson = null;
	/**
	 * 对方的item数据
	 */
	protected String partnerItemJson = null;
	/**
	 * 主题颜色
	 */
	protected int themeCat;
	/**
	 * 图片布局
	 */
	private ImageView chartImage;
	/**
	 * Screen size from getSize, index 0 being width; drawChart derives the scale and the layout
	 * height from both.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * Replaced on every drawChart; detectTip asks it for tips, so taps give nothing until a chart
	 * has been drawn.
	 */
	private ChartDrawer chartDrawer;
	private ChartLayout chartLayout;
	private Bitmap chartBitmap;
	/**
	 * Ratio of shown pixels to chart bitmap pixels; e.g. a 1080-wide screen uses a 860-wide
	 * bitmap, giving 1080 / 860 ≈ 1.256.
	 */
	private float chartScale = 1.0f;
	/**
	 * Stays null if DbUtils.create throws; loadAstroConfig checks it, getModle does not.
	 */
	private com.lidroid.xutils.DbUtils dbUtils;

	/**
	 * Flattens an item object from the server into the item JSON passed to ChartEngine, copying
	 * most fields by name and renaming lastModifiedTime to actionTime. The date and time fields
	 * are parsed from the space-separated astrocmd string, e.g. "1990 3 15 x 08:30 y 8" gives
	 * month 3.0, day 15.0, hour 8.0, minute 30.0 and timezone 8.0. Returns null only when a
	 * JSONException is thrown.
	 */
	public static String itemToJson(JSONObject selfItem) {
		try {
			JSONObject JSONObject = new JSONObject();

			String cmd = selfItem.optString("astrocmd");
			String[] cmds = null;
			if (cmd != null) {
				// Splitting on a single space means doubled spaces produce empty tokens, which
				// then fail the emptiness checks below, so the parsed date fields are left out.
				cmds = cmd.trim().split(" ");
			}

			JSONObject.put("id", "1");
			JSONObject.put("itemId", selfItem.optString("itemId"));
			if (selfItem.has("authorId")) {
				JSONObject.put("authorId", selfItem.optString("authorId"));
			}
			JSONObject.put("name", selfItem.optString("name"));
			JSONObject.put("permission", selfItem.optString("permission"));
			JSONObject.put("relation", selfItem.optString("relation"));
			JSONObject.put("sex", selfItem.optString("sex"));
			JSONObject.put("year", selfItem.optInt("year"));
			JSONObject.put("astrocmd", cmd);
			JSONObject.put("sun", selfItem.optString("sun"));
			JSONObject.put("h1", selfItem.optString("h1"));
			JSONObject.put("iconUrl", selfItem.optString("iconUrl"));
			// Needs at least seven tokens, with tokens 0, 1, 2, 4 and 6 non-empty, before reading
			// month, day, time and timezone.
			if (cmd != null && cmds != null && cmds.length > 6
					&& !TextUtils.isEmpty(cmds[6]) && !TextUtils.isEmpty(cmds[4])
					&& !TextUtils.isEmpty(cmds[1]) && !TextUtils.isEmpty(cmds[2]) && !TextUtils.isEmpty(cmds[0])) {
				// st is true when the command has no "ST" substring anywhere.
				JSONObject.put("st", !cmd.contains("ST"));
				JSONObject.put("timezone", Double.valueOf(cmds[6]));
				JSONObject.put("month", Double.valueOf(cmds[1]));
				JSONObject.put("day", Double.valueOf(cmds[2]));
				// Token 4 is split on ":"; a time with no colon puts hour but throws on times[1],
				// which the inner catch swallows, so minute is absent.
				String[] times = cmds[4].split(":");
				try {
					JSONObject.put("hour", Double.valueOf(times[0]));
					JSONObject.put("minute", Double.valueOf(times[1]));
				} catch (Exception e) {
				}
			}
			JSONObject.put("createdTime", selfItem.optLong("createdTime"));
			JSONObject.put("actionTime", selfItem.optLong("lastModifiedTime"));
			JSONObject.put("place", selfItem.optString("place"));
			JSONObject.put("x", selfItem.optString("x"));
			JSONObject.put("y", selfItem.optString("y"));
			JSONObject.put("cplace", selfItem.optString("cplace"));
			JSONObject.put("cx", selfItem.optString("cx"));
			JSONObject.put("cy", selfItem.optString("cy"));
			return JSONObject.toString();
		} catch (JSONException e) {
			LogUtil.e("itemToJson", e);
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		chartLayout = new ChartLayout();
		try {
			dbUtils = com.lidroid.xutils.DbUtils.create(this, "astro");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int[] screenSize = getSize();
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
		chartImage = (ImageView) findViewById(R.id.chart_img);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartImage.getLayoutParams();
		// Makes the image a square of screen width, then adds the x5 dimension to the height only.
		layoutParams.width = layoutParams.height = this.screenWidth;
		layoutParams.height += getResources().getDimension(R.dimen.x5);
		chartImage.setLayoutParams(layoutParams);
		noticeLayout = (RelativeLayout) findViewById(R.id.rl_chart_astro_notice);
		noticeText = (TextView) findViewById(R.id.tv_astro_notice);

		if (!touchLocked) {
			chartImage.setOnTouchListener(new OnSwipeTouchListener() {

				@Override
				public void onTap() {
					// Coordinates are in image view pixels; detectTip divides them by chartScale
					// before looking up a tip.
					int x = (int) getX(), y = (int) getY();
					onChartTap(x, y);
				}

				@Override
				public void onLongTap() {
					int x = (int) getX(), y = (int) getY();
					onChartLongTap(x, y);

				}

				@Override
				public void onSwipeRight() {
					LogUtil.i("TOUCH", "RIGHT");
					onChartSwipeRight();
				}

				@Override
				public void onSwipeLeft() {
					LogUtil.i("TOUCH", "LEFT");
					onChartSwipeLeft();
				}

				@Override
				public void onSwipeTop() {
					LogUtil.i("TOUCH", "TOP");
					onChartSwipeTop();
				}

				@Override
				public void onSwipeBottom() {
					LogUtil.i("TOUCH", "BOTTOM");
					onChartSwipeBottom();
				}
			});

		}
		if (noticeLayout != null) {
			noticeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// 点击就隐藏
					long time = System.currentTimeMillis();
					// showNotice stamps lastClickTime, so a click within 500 ms of the popup
					// appearing is ignored; after that a click fades it from alpha 1 to 0 over 500
					// ms and hides it with GONE when the fade ends.
					if (time - lastClickTime > 500) { // 显示后500ms内不响应
						AnimUtil.startSimpleAlpha(noticeLayout, 500, new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										noticeLayout.setVisibility(View.GONE);
										VdsAgent.onSetViewVisibility(noticeLayout, View.GONE);
									}
								}, 1f, 0f);
					}
				}
			});
		}
	}

	/**
	 * 根据点击位置检测提示
	 */
	protected void detectTip(int x, int y) {
		// Maps a view point back to chart bitmap pixels; e.g. chartScale 1.256 and a tap at x 540
		// gives 430. Tips "r1" to "r3" go to the subclass hooks, "r4" is only logged, and any
		// other non-null tip text is shown in the notice popup.
		if (chartDrawer != null) {
			String tip = chartDrawer.getTip((int) (x / chartScale), (int) (y / chartScale));
			if (tip != null) {
				switch (tip) {
					case "r1":
						onChartR1();
						LogUtil.i("detectTip", "点击了onChart1");
						break;
					case "r2":
						onChartR2();
						LogUtil.i("detectTip", "点击了onChart2");
						break;
					case "r3":
						onChartR3();
						LogUtil.i("detectTip", "点击了onChart3");
						break;
					case "r4":
						LogUtil.i("detectTip", "点击了onChart4");
						break;
					default:
						showNotice(this.screenWidth, this.screenHeight, x, y, tip);
						break;
				}
			}
		}
	}

	protected abstract void onChartTap(int x, int y);

	protected abstract void onChartSwipeTop();

	protected abstract void onChartSwipeBottom();

	protected abstract void onChartSwipeRight();

	protected abstract void onChartSwipeLeft();

	protected abstract void onChartLongTap(int x, int y);

	protected abstract void onChartR1();

	protected abstract void onChartR2();

	protected abstract void onChartR3();

	public abstract void onChartR4();

	/**
	 * Opens a date picker seeded with chartCmd.date or now, with the time fixed at 12:00. Calendar
	 * months are zero-based like the picker's, so they pass through unchanged. onDateSet only
	 * stores the date; the positive button reads the picker again, stores the date and reloads the
	 * chart unless local mode is on with chartType 1.
	 */
	protected void initDialog() {
		Calendar calendar = Calendar.getInstance();
		if (chartCmd.date == null) {
			Date d = new Date();
			calendar.setTime(d);
		} else {
			calendar.setTime(chartCmd.date);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year,
										  int monthOfYear, int dayOfMonth) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						c.set(Calendar.HOUR_OF_DAY, 12);
						c.set(Calendar.MINUTE, 0);
						chartCmd.date = c.getTime();
					}
				}, year, month, day);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
				// Clearing focus makes the picker commit any value still being typed before it is
				// read.
				picker.clearFocus();
				Calendar c = Calendar.getInstance();
				// This set call leaves the seconds and milliseconds of the current time in the
				// stored date.
				c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 12, 0);
				chartCmd.date = c.getTime();
				if (PrefsUtil.localMode && chartCmd.chartType == 1) {
					LogUtil.i("showTimeDialog", "onClick: ----- AppUtils.localMode && cmd.ct == 1");
				} else {
					loadChart(false);
				}
			}
		});
		dialog.show();
		VdsAgent.showDialog((Dialog) dialog);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog 3 picks a chart model; values and the label array are matched by index, so both
		// must keep the same order and length of 12.
		if (id == 3) {
			final String[] values = new String[]{
					"local", "my", "general", "full", "simple", "general-k", "full-k", "simple-k", "bga", "bgac", "bga-r", "bgac-r"
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_modle)).setCancelable(true).setItems(new String[]{
					"本地模式", getString(R.string.my_model), getString(R.string.commen_model),
					getString(R.string.total_model),
					getString(R.string.concise_model), getString(R.string.commen_model_k),
					getString(R.string.total_model_k), getString(R.string.concise_model_k),
					getString(R.string.bu_gua_chang_yong),
					getString(R.string.bu_gua_gu_dian), getString(R.string.bu_gua_chang_yong),
					getString(R.string.bu_gua_gu_dian)
			}, new DialogInterface.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					// Every choice stores the model and reloads; only "local" turns
					// PrefsUtil.localMode on, which initDialog's positive button reads.
					if (!values[which].equals("local")) {
						chartCmd.model = values[which];
						PrefsUtil.localMode = false;
						loadChart(false);
						LogUtil.d("astro", chartCmd.model + "   nolocal  " + PrefsUtil.localMode);
					} else {
						chartCmd.model = values[which];
						PrefsUtil.localMode = true;
						loadChart(true);
						LogUtil.d("astro", chartCmd.model + "   local  " + PrefsUtil.localMode);
					}

				}
			});
			AlertDialog alert = builder.create();
			return alert;
		}
		if (id == 1) {
			LogUtil.i("onCreateDialog", "onCreateDialog: ----- id == 1");
		}
		// Any other id, including 1, yields no dialog.
		return null;
	}

	/**
	 * 盘面绘制完成后调用
	 *
	 * @param date 盘面日期，无日期时为null
	 */
	protected abstract void showImage(String date);

	/**
	 * 在白底图上绘制盘面，用于长图分享
	 */
	Bitmap drawChartBitmap(int scaleNum) {
		// Draws a share image on a fixed 430 by 480 logical canvas multiplied by scaleNum. RGB_565
		// has no alpha, so the result is opaque with a white fill. It overwrites the shared
		// chartLayout fields, which drawChart sets again on its next run. chartBitmap must already
		// exist, since its height bounds the first white fill.
		int cl = 430;
		int ch = 480;
		Bitmap bgBitmap;
		chartLayout.width = cl;
		chartLayout.centerY = 256;
		chartLayout.centerX = cl / 2;
		chartLayout.topOffset = 36;
		bgBitmap = Bitmap.createBitmap(cl * scaleNum, ch * scaleNum,
				Bitmap.Config.RGB_565);
		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.WHITE);
		Canvas bgCanvas = new Canvas(bgBitmap);
		int height = chartBitmap.getHeight();
		bgCanvas.drawRect(0, 0, bgBitmap.getWidth(), height, bgPaint);
		ChartDrawer chartDrawer = new ChartDrawer(this, bgCanvas);

		chartDrawer.scale = scaleNum == 0 ? 1 : scaleNum;
		chartDrawer.fillRect(0, 0, cl, ch, 0, 0, "ffffff", "ffffff");

		ChartData data = new ChartData(chartData);
		// Looks for the drawable data under "data", then "chart.data", then "chartData.data"; a
		// top-level object with "p" is used as is, and anything else shows a toast and closes the
		// screen.
		if (data.containsKey("data")) {
			data = data.getJSONObject("data");
		} else if (data.containsKey("chart")) {
			data = data.getJSONObject("chart").getJSONObject("data");
		} else if (data.containsKey("chartData")) {
			data = data.getJSONObject("chartData").getJSONObject("data");
		} else if (!data.containsKey("p")) {
			data = null;
		}
		if (data == null) {
			ToastUtil.show(this, R.string.not_astrolabe_data);
			finish();
			return null;
		}
		// Here only themes 1 to 3 are kept; any other value becomes 2.
		if (themeCat < 1 || themeCat > 3) {
			themeCat = 2;
		}

		ChartData theme = data.getJSONObject("theme");
		theme.put("cat", themeCat);
		chartLayout.astrolog(chartDrawer, data, true);
		chartDrawer.initCorner(chartLayout.topOffset);

		int date_y = 0;
		int date_m = 0;
		int date_d = 0;
		if (data.containsKey("di")) {
			date_y = data.getJSONObject("di").getInt("y");
			date_m = data.getJSONObject("di").getInt("m");
			date_d = data.getJSONObject("di").getInt("d");
		}
		// Draws a calendar badge at the lower right when month and day are positive. With
		// topOffset 36 the red header box spans y 412 to 444, the lower box 444 to 476, and the
		// square filler from 426 to 462 covers the rounded corners where they meet. Month text
		// sits at 419, day at 444 and year at 469.
		if (date_m > 0 && date_d > 0) {

			int day_x = 367;
			int day_y = 450;
			int day_w = 58;
			int day_h = 32;
			int day_r_tips = 5;
			String day_bg = "eeeeee";
			String day_color = "666666";

			chartDrawer.fillRect(day_x, chartLayout.topOffset + day_y - 74,
					day_w, day_h, day_r_tips, 0, day_bg, "ff0000");
			chartDrawer.fillRect(day_x, chartLayout.topOffset + day_y - 42, day_w,
					day_h, day_r_tips, 0, day_bg, day_color);
			chartDrawer.fillRect(day_x, chartLayout.topOffset + day_y - 60, day_w,
					day_h + 4, 0, 0, day_bg, day_bg);

			chartLayout.tc(chartDrawer, "month",
					date_m + getString(R.string.month), day_x + day_w / 2, chartLayout.topOffset
							+ day_y - 67, "12", "ffffff");
			chartLayout.tc(chartDrawer, "year", String.valueOf(date_y),
					day_x + day_w / 2, chartLayout.topOffset + day_y - 17, "12", "ffffff");
			chartLayout.tc(chartDrawer, "day", String.valueOf(date_d), day_x
					+ day_w / 2, chartLayout.topOffset + day_y - 42, "24",
					"333333");
		}

		// 长图分享
		chartLayout.tl(chartDrawer, "share",
				getString(R.string.xx_net), 10, 444,
				"12", "000000");
		// Second footer line, 16 units below the first at x 10.
		chartLayout.tl(chartDrawer, "share", "STARCHART.EXAMPLE",
				10, 460, "12", "000000");

		return bgBitmap;
	}

	/**
	 * 画盘
	 */
	private void drawChart() {
		// Nothing is drawn while chartData is null. Screens narrower than 430 draw at scale 1 and
		// shrink; wider ones draw a 860 by 864 bitmap and scale it, e.g. 1080 wide gives
		// chartScale ≈ 1.256 and a shown size of about 1080 by 1085.
		if (chartData != null) {
			int layoutHeight;
			int displayScale;
			if (this.screenWidth < 430) {
				chartScale = this.screenWidth / 430.0f;
				layoutHeight = (int) ((double) this.screenHeight / this.screenWidth * 430.0);
				displayScale = 1;
			} else {
				chartScale = this.screenWidth / 860.0f;
				layoutHeight = (int) ((double) this.screenHeight / this.screenWidth * 430.0);
				displayScale = 2;
			}
			if (layoutHeight > 466) {
				chartLayout.width = 430;
				chartLayout.centerY = layoutHeight / 2 + 18;
				chartLayout.centerX = 215;
				chartLayout.topOffset = (layoutHeight - 466) / 2 + 36;
			} else {
				chartLayout.width = 430;
				chartLayout.centerY = 251;
				chartLayout.centerX = 215;
				chartLayout.topOffset = 36;
			}
			// Whatever the branches above chose, topOffset and centerY are then fixed at 0 and
			// 216, centring the wheel in the 430 by 432 logical area.
			chartLayout.topOffset = 0;
			chartLayout.centerY = 216;
			chartBitmap = Bitmap.createBitmap(430 * displayScale, 432 * displayScale, Bitmap.Config.ARGB_8888);
			Paint bgPaint = new Paint();
			// The bitmap keeps alpha, so the transparent fill lets the layout behind show through.
			bgPaint.setColor(Color.TRANSPARENT);
			Canvas chartCanvas = new Canvas(chartBitmap);
			// The draw filter adds anti-alias and bitmap filtering to every paint used on this
			// canvas.
			chartCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			LogUtil.d("drawCanvas", "chat: ----- " + chartBitmap.getWidth() + " ----- " + chartBitmap.getHeight());
			chartCanvas.drawRect(0, 0, chartBitmap.getWidth(),
					chartBitmap.getHeight(), bgPaint);
			chartDrawer = new ChartDrawer(this, chartCanvas);

			chartDrawer.scale = displayScale;
			ChartData data = new ChartData(chartData);

			LogUtil.d("drawCanvas", "data: ----- " + chartData.toString());

			// Search order differs from drawChartBitmap: "chart.data", then "chartData.data", then
			// a top-level object with "p" as is, then "data"; if none match, a toast is shown and
			// the activity finishes.
			if (data.containsKey("chart")) {
				data = data.getJSONObject("chart").getJSONObject("data");
			} else if (data.containsKey("chartData")) {
				data = data.getJSONObject("chartData").getJSONObject("data");
			} else if (!data.containsKey("p")) {
				if (data.containsKey("data")) {
					data = data.getJSONObject("data");
				} else {
					data = null;
				}
			}
			if (data == null) {
				ToastUtil.show(this, R.string.not_astrolabe_data);
				finish();
				return;
			}
			// Passes the "rdate" string to the setFanzhaoTime hook before drawing.
			if (data.containsKey("rdate")) {
				setFanzhaoTime(data.getString("rdate"));
			}
			// Theme id comes from preferences; values outside 1 to 6 fall back to 2.
			themeCat = (int) PrefsUtil.lvar("themeId");
			if (themeCat < 1 || themeCat > 6) {
				themeCat = 2;
			}
			// Adds an empty theme object when none exists, so the cat value below always has a
			// place to go.
			if (data.getJSONObject("theme") == null) {
				data.put("theme", new JSONObject());
			}
			ChartData theme = data.getJSONObject("theme");
			theme.put("cat", themeCat);
			LogUtil.i("drawCanvas", "星盘数据: ----- " + data);
			chartLayout.astrolog(chartDrawer, data, true);
			chartDrawer.initCorner(chartLayout.topOffset);
			int date_y = 0;
			int date_m = 0;
			int date_d = 0;
			if (data.containsKey("di")) {
				date_y = data.getJSONObject("di").getInt("y");
				date_m = data.getJSONObject("di").getInt("m");
				date_d = data.getJSONObject("di").getInt("d");
			}

			// The date label joins y, m and d with dots and no zero padding, e.g. month 3 shows as
			// "3"; showImage gets this label or null.
			if (date_m > 0 && date_d > 0) {
				String year = String.valueOf(date_y) + "."
						+ String.valueOf(date_m) + "." + String.valueOf(date_d);
				chartLayout.tc(chartDrawer, "year", year,
						215,
						chartLayout.topOffset + 450 + 40, "20",
						"3dd1e0");
				showImage(year);
			} else {
				showImage(null);
			}

			// Scales only when chartScale is not exactly 1. On OutOfMemoryError the view keeps its
			// previous bitmap, and the progress dialog is still dismissed below.
			if (chartScale != 1) {
				try {

					chartBitmap = Bitmap.createScaledBitmap(chartBitmap,
							(int) (chartBitmap.getWidth() * chartScale),
							(int) (chartBitmap.getHeight() * chartScale), true);

					chartImage.setImageBitmap(chartBitmap);
				} catch (OutOfMemoryError e) {
					LogUtil.d("OutOfMemory", "createScaledBitmap " + e.toString());
				}
			} else {
				chartImage.setImageBitmap(chartBitmap);
			}
			dismissDialog();
		}
	}

	/************************* 异步加载数据 ********************************/

	protected void loadChart(boolean local) {
		// Shows the progress dialog, which drawChart or an API failure dismisses, and then runs
		// ChartLoadTask on a new cached thread pool.
		showDialog();
		new ChartLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 获取本地保存的配置
	 *
	 * @return
	 */
	public AstroConfigModleNew getModle() {
		// Finds the saved config row for the current chart type and user; returns null when there
		// is none or the query throws DbException.
		AstroConfigModleNew my = null;
		try {
			my = dbUtils.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(AstroConfigModleNew.class)
					.where("chartType", "=", chartCmd.chartType)
					.and(com.lidroid.xutils.db.sqlite.WhereBuilder.b("authorId", "=", PrefsUtil.getUserId())));
		} catch (com.lidroid.xutils.exception.DbException e) {
			LogUtil.e("chart", e);
		}
		return my;
	}

	/**
	 * Uses the saved config for this chart type and user when one exists, else ChartEngine's
	 * default for the type, and computes and draws the chart on the calling thread. Does nothing
	 * when chartCmd is null.
	 */
	private void loadAstroConfig() {
		AstroConfigModleNew astroConfigModle = null;
		String def = null;
		try {
			if (dbUtils != null && chartCmd != null) {
				astroConfigModle = dbUtils.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(AstroConfigModleNew.class)
						.where("chartType", "=", chartCmd.chartType)
						.and(com.lidroid.xutils.db.sqlite.WhereBuilder.b("authorId", "=", PrefsUtil.getUserId())));
			}
		} catch (Exception e) {
			LogUtil.e("getAstroConfig", e);
		}
		if (astroConfigModle != null && chartCmd != null) {
			loadNetChart(selfItemJson, partnerItemJson, astroConfigModle.getAstroConfig(), chartCmd.toString());
			LogUtil.d("getAstroConfig", "my: ----- " + astroConfigModle.getAstroConfig());
		} else if (chartCmd != null) {
			def = ChartEngine.getDefaultConf(chartCmd.chartType);
			loadNetChart(selfItemJson, partnerItemJson, def, chartCmd.toString());
			LogUtil.d("getAstroConfig", "default: ----- " + ChartEngine.getDefaultConf(chartCmd.chartType));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("onResume", "data: ----- " + selfItemJson + " ----- " + partnerItemJson);
	}

	/**
	 * 计算星盘数据并画盘
	 */
	private void loadNetChart(String itemJson1, String itemJson2, String json, String cmdString) {
		// An empty or unparsable engine result leaves chartData and the shown image unchanged.
		String result = ChartEngine.getChart(itemJson1, itemJson2, json, cmdString);
		if (!TextUtils.isEmpty(result)) {
			JSONObject data = null;
			try {
				data = new JSONObject(result);
			} catch (JSONException e) {
				LogUtil.e("setNetChart", e);
			}
			if (data != null) {
				chartData = data;
				// When the owner id equals the current user, or isCaller is false, an ordered
				// "send_chart" broadcast goes out and the command string and raw result are saved
				// under "cmdString" and "transitChart".
				if (TextUtils.equals(PrefsUtil.ownerId, PrefsUtil.getUserId())
						|| !PrefsUtil.getBoolean("isCaller")) {
					// 发送广播
					Intent intent = new Intent();
					intent.setAction("send_chart");
					this.sendOrderedBroadcast(intent, null);
					PrefsUtil.setvar("cmdString", cmdString);
					PrefsUtil.setvar("transitChart", result);
				}
				try {
					drawChart();
				} catch (OutOfMemoryError e) {
					LogUtil.d("OutOfMemory", "drawCanvas " + e.toString());
				}
			}

		}
	}

	/**
	 * 房间画图的方法
	 */
	protected void drawRoomChart(String chartConf, String roomChart) {
		// Draws chart JSON that is supplied directly, skipping ChartEngine; chartCmd is replaced
		// only when chartConf is non-empty, and JSON that fails to parse is logged and nothing is
		// drawn.
		if (!TextUtils.isEmpty(chartConf)) {
			chartCmd = new ChartConfig(chartConf);
		}
		JSONObject data = null;
		try {
			data = new JSONObject(roomChart);
		} catch (JSONException e) {
			LogUtil.e("drawRoomChatr", e);
		}
		if (data != null) {

			chartData = data;
			try {

				drawChart();
			} catch (OutOfMemoryError e) {
				LogUtil.d("drawRoomChatr", "drawCanvas ----- " + e.toString());
			}
		}

	}

	/**
	 * onPreExecute runs the subclass hooks, doInBackground reads items from the local database,
	 * and onPostExecute either fetches missing items from the network or goes straight to
	 * loadAstroConfig.
	 */
	private class ChartLoadTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (chartCmd != null) {
				// The chart type is passed as its decimal string; beforeShowChart runs even when
				// chartCmd is null.
				getTagFromShowChart(chartCmd.chartType + "");
			}
			beforeShowChart(chartCmd);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return loadItemJson(params);

		}

		/**
		 * Only fills JSON that is still blank, so items already loaded are reused; the partner is
		 * looked up only when partnerItemId is non-blank. Returns null when chartCmd is null.
		 */
		protected String[] loadItemJson(Void[] params) {
			String[] results = null;
			if (chartCmd == null) {
				return null;
			}
			results = new String[2];

			if (StringUtil.isBlank(selfItemJson)) {
				Item3 dataItem1 = ItemDbHelper.getItemFromDbUtils(chartCmd.selfItemId);
				if (dataItem1 != null) {
					selfItemJson = dataItem1.toJson(PrefsUtil.getUserId());
					LogUtil.d("ChartAsync", "dataItem1: ----- " + selfItemJson);
				}
			}
			if (!StringUtil.isBlank(chartCmd.partnerItemId)) {
				if (StringUtil.isBlank(partnerItemJson)) {
					Item3 dataItem2 = ItemDbHelper.getItemFromDbUtils(chartCmd.partnerItemId);
					if (dataItem2 != null) {
						partnerItemJson = dataItem2.toJson(PrefsUtil.getUserId());
					}
				}

			}
			results[0] = selfItemJson;
			results[1] = partnerItemJson;

			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {
			handleItemsResult(result);
		}

		protected void handleItemsResult(String[] result) {
			super.onPostExecute(result);

			// The result array is not read; the fields decide whether the network is needed, i.e.
			// when self is blank, or a partner id is set but its JSON is blank.
			if (StringUtil.isBlank(selfItemJson)
					|| (chartCmd != null && !StringUtil.isBlank(chartCmd.partnerItemId) && StringUtil
					.isBlank(partnerItemJson))) {

				if (chartCmd != null) {
					// On success "item2" is optional and converted only when present; the title
					// hook gets isLocal false. On failure the progress dialog is dismissed and the
					// code is shown as a toast.
					ApiClient.getInstance().getChartItem(chartCmd.selfItemId, chartCmd.partnerItemId, new ApiCallback() {

						@Override
						public void success(JSONObject data) {
							LogUtil.d("ChartAsync", "网络获取星盘数据成功 ----- " + data.toString());
							JSONObject json1 = data.optJSONObject("item");
							JSONObject json2 = data.optJSONObject("item2");
							if (json2 != null) {
								partnerItemJson = itemToJson(json2);
							}
							selfItemJson = itemToJson(json1);

							setTitle(selfItemJson, partnerItemJson, false);
							loadAstroConfig();
						}

						@Override
						public void fail(String code) {
							dismissDialog();
							ToastUtil.show(AbstractChartActivity.this, code);
						}

						@Override
						public void check(String code) {
						}
					});
				}

			} else {
				// Both items came from the cache or the local database, so the title hook gets
				// isLocal true.
				setTitle(selfItemJson, partnerItemJson, true);
				loadAstroConfig();
			}

		}
	}

	/**
	 * Empty hook; it is package-private, so only subclasses in this package can override it.
	 */
	void setTitle(String selfItemJson, String partnerItemJson, boolean isLocal) {
	}

	/**
	 * Empty hook called before loading, possibly with a null config; package-private like
	 * setTitle.
	 */
	void beforeShowChart(ChartConfig cmd) {
	}

	/**
	 * Empty hook given the chart type as a string before loading.
	 */
	protected void getTagFromShowChart(String s) {
	}

	/**
	 * 显示提示
	 */
	private void showNotice(int width, int height, int x, int y, String tip) {
		// Fades the popup in, sets its text and stamps the time the click debounce in onCreate
		// relies on.
		if (noticeLayout != null) {
			noticeLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(noticeLayout, View.VISIBLE);
			AnimUtil.startBaseAlpha(noticeLayout);

		}
		if (noticeText != null) {
			noticeText.setText(tip);
		}
		lastClickTime = System.currentTimeMillis();
	}

	/**
	 * Empty hook that receives the "rdate" value drawChart finds in the chart data.
	 */
	protected void setFanzhaoTime(String time) {
	}

	public abstract Item3 getCurrentItem();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With chartCmd cleared, a ChartLoadTask that finishes later returns null in the
		// background step and is skipped by the null checks in loadAstroConfig.
		chartCmd = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



}
