/*
 * Shows a yearly trend list for one chart item: a horizontal strip of year columns, a list of
 * trend entries with summaries, and a VIP prompt. loadYear handles every year change: it rebuilds
 * yearItems, redraws the columns, updates the header text and starts a LoadTrendTask. That task's
 * result goes to loadWeekFortune, which fetches summaries from the API before the adapter is
 * filled. The first call in initView, column taps and the time picker result all go through
 * loadYear. Index 10 of yearItems is treated as the selected year by the columns, the header, the
 * picker and the VIP check.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.TagUtil;
import astro.engine.TrendItem;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.ModifyProgressedChartTime;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.adapter.FortuneAdapter;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.DayInfo;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.ColumnHorizontalScrollView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeFortuneYearFragment extends BaseFragment {

    /**
     * Parsed from itemJson; its name starts the header text, and loadYear leaves the header alone
     * while it is null.
     */
    private Item3 item;
    private String itemJson;
    private String tag;
    /**
     * Trend entries of the latest load, in the order the adapter shows them; the list click
     * handler indexes into it by position.
     */
    private List<TrendItem> trendItems;
    /**
     * Year columns from CalendarUtil.getYearRange, replaced on every loadYear; index 10 is the
     * selected year.
     */
    private ArrayList<DayInfo> yearItems = new ArrayList<>();

    private TextView fortuneTimeText;
    private FortuneAdapter fortuneAdapter;
    private ColumnHorizontalScrollView yearScroll;
    private LinearLayout radioContent;
    private LinearLayout moreColumns;
    private RelativeLayout columnLayout;
    private LayoutInflater inflater;

    private ImageView leftShade;
    private ImageView rightShade;
    private ListView fortuneList;
    private int screenWidth = 0;
    /**
     * Captured after the delayed first layout; it is only read by the log line in scrollToColumn.
     */
    private int measuredWidth = 0;
    /**
     * Reference moment the selected year is compared with: it decides the '本年' label, the VIP
     * prompt and the base of describeRelativeTime. Each summary response replaces it with the
     * server's "time" value, or 0 when that key is absent.
     */
    private long fortuneTime;

    //vip对话框
    private Button buyButton;
    private ImageView closeIcon;
    private RelativeLayout vipLayout;
    private RelativeLayout emptyLayout;

    /**
     * Only the most recently started task is kept, so onDestroy can cancel only that one.
     */
    private LoadTrendTask loadTask;
    /**
     * Must equal the literal 2031 tested in onActivityResult, or picker results are ignored.
     */
    private final int requestCode = 2031;
    /**
     * Date whose year the first load is built from; the header also shows this date after that
     * first load.
     */
    private long baseTime;

    /**
     * Fields are assigned directly on the new instance and item is parsed from the same json
     * that LoadTrendTask later receives. The values are also kept in the arguments so that a
     * recreated instance restores them.
     */
    public static LifeFortuneYearFragment getInstance(String json, String tag, long fortuneTime, long baseTime) {
        LifeFortuneYearFragment fragment = new LifeFortuneYearFragment();
        fragment.itemJson = json;
        fragment.tag = tag;
        fragment.item = Item3.parseJson(json);
        fragment.fortuneTime = fortuneTime;
        fragment.baseTime = baseTime;
        Bundle args = new Bundle();
        args.putString("json", json);
        args.putString("tag", tag);
        args.putLong("fortuneTime", fortuneTime);
        args.putLong("baseTime", baseTime);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Bundle args = getArguments();
        // Fields set by getInstance are gone after the system recreates the fragment, so whenever
        // itemJson is null they are read back from the arguments saved there.
        if (itemJson == null && args != null) {
            itemJson = args.getString("json");
            tag = args.getString("tag");
            item = Item3.parseJson(itemJson);
            fortuneTime = args.getLong("fortuneTime");
            baseTime = args.getLong("baseTime");
        }
        return inflater.inflate(R.layout.fragment_life_fortune, container, false);
    }

    @Override
    protected void initView(View main) {
        screenWidth = getScreenWidth(activity);
        yearScroll = (ColumnHorizontalScrollView) main.findViewById(R.id.mColumnHorizontalScrollView);
        radioContent = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
        moreColumns = (LinearLayout) main.findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) main.findViewById(R.id.rl_column);

        leftShade = (ImageView) main.findViewById(R.id.shade_left);
        rightShade = (ImageView) main.findViewById(R.id.shade_right);
        fortuneList = (ListView) main.findViewById(R.id.lv_fortune);
        fortuneAdapter = new FortuneAdapter(activity, screenWidth);

        fortuneList.setAdapter(fortuneAdapter);

        fortuneTimeText = (TextView) main.findViewById(R.id.fortune_time);

        // Moves baseTime to January 1, 00:00 of its year in Asia/Shanghai, keeping seconds and
        // milliseconds; a baseTime in mid-2024 becomes Jan 1 2024 00:00.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTimeInMillis(baseTime);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        // isLoadLast true makes the header show baseTime's date and delays centering until the
        // strip has been laid out.
        loadYear(calendar.getTimeInMillis(), true);

        fortuneList.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.common_bg)));
        fortuneList.setDividerHeight((int) activity.getResources().getDimension(R.dimen.y10));

        // These views are found after loadYear has started; they are first used from click
        // listeners and from the task result, both of which run later on the main thread.
        closeIcon = (ImageView) main.findViewById(R.id.iv_close);
        vipLayout = (RelativeLayout) main.findViewById(R.id.rl_top_vip);
        buyButton = (Button) main.findViewById(R.id.bt_buy_star);
        emptyLayout = (RelativeLayout) main.findViewById(R.id.rl_load_empty);

    }

    @Override
    protected void initData() {
        closeIcon.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        fortuneTimeText.setOnClickListener(this);

        fortuneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against trendItems, which is null until the first load
                // finishes.
                if (trendItems != null && trendItems.size() > position) {
                    String url = trendItems.get(position).toUrl();
                    // A positive 'ac_vip_limited' preference opens the entry directly, skipping
                    // the year check.
                    if (PrefsUtil.lvar("ac_vip_limited") > 0) {
                        PageRouter.go(activity, UrlBuilder.getUrl(url), null, true);
                    } else {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                        calendar.setTimeInMillis(fortuneTime);
                        int nowYear = calendar.get(Calendar.YEAR);
                        int nowMonth = calendar.get(Calendar.MONTH) + 1;
                        int nowDay = calendar.get(Calendar.DATE);

                        // Compares the selected column's year with fortuneTime's year. With
                        // fortuneTime in 2024, picking 2026 shows the VIP prompt, while 2024 or
                        // 2020 opens the entry.
                        DayInfo dayInfo = yearItems.get(10);

                        if (dayInfo.getYear() > nowYear) {
                            vipLayout.setVisibility(View.VISIBLE);
                        } else if (dayInfo.getYear() <= nowYear) {
                            PageRouter.go(activity, UrlBuilder.getUrl(url), null, true);
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 购买vip
            case R.id.bt_buy_star:
                // Records the member detail view under the label '年运' before opening the VIP
                // screen; the prompt is hidden so it is gone on return.
                ServiceFactory.create(MemberService.class).viewMemberDetail("年运");
                ActivityUtil.startActivitySlideInRight(activity, CeceVipActivity.class);
                vipLayout.setVisibility(View.GONE);
                break;
            // 关闭vip
            case R.id.iv_close:
                vipLayout.setVisibility(View.GONE);
                break;
            // 换时间
            case R.id.fortune_time:
                // The picker opens on the selected column's date and time, and its answer comes
                // back in onActivityResult under requestCode.
                Intent intent = new Intent(activity, ModifyProgressedChartTime.class);
                intent.putExtra("year", yearItems.get(10).getYear());
                intent.putExtra("month", yearItems.get(10).getMonth());
                intent.putExtra("day", yearItems.get(10).getDay());
                intent.putExtra("hour", yearItems.get(10).getHour());
                intent.putExtra("minute", yearItems.get(10).getMinute());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    /**
     * Rebuilds every column view from yearItems. Columns before index 10 get the small gold style,
     * index 10 the large blue selected style, and later ones the grey style, with index 11 given
     * its own center line shape. The circle shows the year's last two digits (2024 gives "24") and
     * the label below shows the full year, or '本年' when it matches fortuneTime's year.
     */
    private void renderColumns(boolean isLoadLast) {
        radioContent.removeAllViews();
        int count = yearItems.size();
        yearScroll.setParam(activity, screenWidth, radioContent, leftShade, rightShade, moreColumns, columnLayout);

        for (int i = 0; i < count; i++) {
            DayInfo dayInfo = yearItems.get(i);
            // This local columnLayout hides the field of the same name; the field handed to
            // setParam above is the outer RelativeLayout.
            LinearLayout columnLayout = (LinearLayout) inflater.inflate(R.layout.column_radio_item, null, false);
            TextView yearText = (TextView) columnLayout.findViewById(R.id.tv_number);
            TextView dateText = (TextView) columnLayout.findViewById(R.id.tv_date);
            yearText.setText((dayInfo.getYear() + "").substring(2));
            yearText.setTextColor(getResources().getColorStateList(R.color.chart_radio_color));
            View view = columnLayout.findViewById(R.id.center_line);
            dateText.setText(dayInfo.getYear() + "年");

            if (i < 10) {
                view.setBackgroundColor(activity.getResources().getColor(R.color.cece_f8cda3));
                yearText.setBackgroundResource(R.drawable.circle_bg_blue2);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x60), (int) getResources().getDimension(R.dimen.x60));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                yearText.setLayoutParams(params);

                yearText.setTextColor(activity.getResources().getColor(R.color.cece_daac20));
                yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x30));
                dateText.setTextColor(activity.getResources().getColor(R.color.cece_vip_text_8f8f8f));
            } else if (i > 10) {
                if (i == 11) {
                    view.setBackgroundResource(R.drawable.center_line_shape2);
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.cece_ececec));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x60), (int) getResources().getDimension(R.dimen.x60));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                yearText.setLayoutParams(params);

                yearText.setBackgroundResource(R.drawable.circle_bg_grey);
                yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x30));
                dateText.setTextColor(activity.getResources().getColor(R.color.home_page_grey_aeaeae));
            } else {
                view.setBackgroundResource(R.drawable.center_line_shape);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x104), (int) getResources().getDimension(R.dimen.x104));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                yearText.setLayoutParams(params);

                yearText.setBackgroundResource(R.drawable.circle_bg_blue);
                yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x54));
                yearText.setTextColor(activity.getResources().getColor(R.color.white));
                dateText.setTextColor(activity.getResources().getColor(R.color.cece_main_text_color));

            }

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.setTimeInMillis(fortuneTime);
            int nowYear = calendar.get(Calendar.YEAR);
            if (nowYear == dayInfo.getYear()) {
                dateText.setText("本年");
            }

            columnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tapped column's index by identity and reloads with that year's
                    // time, which rebuilds the whole strip.
                    for (int j = 0; j < radioContent.getChildCount(); j++) {
                        View localView = radioContent.getChildAt(j);
                        if (localView == v) {
                            localView.setSelected(false);
                            localView.setSelected(true);
                            LogUtil.i("find", "传入时间:" + yearItems.get(j).getLongTime());

                            loadYear(yearItems.get(j).getLongTime(), false);
                        }
                    }
                }
            });

            radioContent.addView(columnLayout, i);

            // Centering runs once, after the last column is added. On the first load the strip has
            // not been measured yet, so it waits 300 ms; later loads scroll at once.
            if (i == count - 1) {
                if (isLoadLast) {
                    radioContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            measuredWidth = radioContent.getMeasuredWidth();
                            scrollToColumn(10);
                        }
                    }, 300);
                } else {
                    scrollToColumn(10);
                }
            }
        }
    }

    // 21 columns of equal width; centers the given column on screen
    private void scrollToColumn(int index) {
        radioContent.getChildAt(index).getMeasuredWidth();
        int totalWidth = radioContent.getMeasuredWidth();
        LogUtil.i("find", "整体宽度:" + measuredWidth + "measuredWidth" + totalWidth);
        // Column width is the total width divided by 21. Example: total 2100 px gives 100 px
        // columns; with a 1080 px screen, index 10 scrolls to 1000 - 490 = 510, leaving 490 px on
        // each side of the column.
        yearScroll.smoothScrollTo(index * (totalWidth / 21) - (screenWidth - totalWidth / 21) / 2, 0);
    }

    /**
     * Joins TagUtil.code2id of each trend's code with '|' and requests summaries for that tag, so
     * codes mapping to 3 and 7 give "3|7". Ids are added only when there is more than one trend,
     * so a single trend sends an empty tag.
     */
    private void loadWeekFortune(final List<TrendItem> trendItems) {
        if (trendItems == null) {
            return;
        }
        String tag = "";
        for (int i = 0; i < trendItems.size(); i++) {
            if (trendItems.size() > 1) {
                tag = tag + TagUtil.code2id(trendItems.get(i).code) + "|";
            }
        }
        // Drops the trailing '|'; an empty tag is passed on unchanged.
        if (tag.length() > 0) {
            tag = tag.subSequence(0, tag.length() - 1).toString();
        }


        ApiClient.getInstance().getWeekFortune(tag, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                LogUtil.d("getWeekFortune", "success ----- " + json.toString());
                try {
                    // Summary entries are matched to trends by position, so entry i fills
                    // trendItems.get(i).summary.
                    JSONArray jsonArray = json.getJSONArray("summary");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        trendItems.get(i).summary = jsonObject.optString("text");
                    }
                    fortuneAdapter.setData(trendItems);
                    // From here on the VIP check, '本年' labels and relative texts use the server
                    // time instead of the value passed to getInstance.
                    fortuneTime = json.optLong("time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                activity.dismissDialog();
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(activity, error);
                activity.dismissDialog();
            }

            @Override
            public void check(String error) {
                activity.dismissDialog();
            }
        });
    }


    /**
     * Shows the loading dialog, replaces yearItems with the range for time, redraws the columns,
     * sets the header and starts the background trend query. The cast requires getYearRange to
     * return an ArrayList.
     */
    private void loadYear(long time, boolean isLoadLast) {
        activity.showDialog();
        yearItems = (ArrayList<DayInfo>) CalendarUtil.getYearRange(time);
        renderColumns(isLoadLast);
        if (isLoadLast) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.setTimeInMillis(baseTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            if (fortuneTimeText != null && item != null) {
                // The first load shows the item name and baseTime's date in Asia/Shanghai, with no
                // relative text.
                fortuneTimeText.setText(item.name + " " + year + "年" + month + "月" + day + "日 ");
            }
        } else {
            // Later loads show the selected column's date followed by describeRelativeTime of the
            // loaded time, such as '4月16天后'.
            if (fortuneTimeText != null && item != null && yearItems != null)
                fortuneTimeText.setText(item.name + " " + yearItems.get(10).getYear() + "年" + yearItems.get(10).getMonth() + "月" + yearItems.get(10).getDay() + "日 " + describeRelativeTime(time));
        }
        // Type 3 is passed on unchanged to ChartEngine.getTrend; each call starts a new task and
        // overwrites loadTask.
        loadTask = new LoadTrendTask(itemJson, tag, 3, time);
        loadTask.execute();
    }

    /**
     * Returns the default display's width in pixels, used to size adapter rows and to center
     * columns.
     */
    private int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 改变时间回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker extras carry unit suffixes that are stripped before parsing. Example: "2024年",
        // "3月", "15日", "8时", "30分" give 2024-03-15 08:30, with the month lowered by one because
        // Calendar months start at 0.
        switch (requestCode) {
            case 2031:
                if (resultCode == 3002) {
                    String year = data.getStringExtra("year");
                    String month = data.getStringExtra("month");
                    String day = data.getStringExtra("day");
                    String hour = data.getStringExtra("hour").replace("时", "");
                    String min = data.getStringExtra("minute").replace("分", "");
                    // Uses the device's default time zone, not the Asia/Shanghai calendars used
                    // elsewhere, and keeps the current seconds and milliseconds.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(year.replace("年", "")));
                    calendar.set(Calendar.MONTH, Integer.parseInt(month.replace("月", "")) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.replace("日", "")));
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(min));

                    loadYear(calendar.getTimeInMillis(), false);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Computes the trend list on a background thread from the json, tag, type and time captured
     * when it was created, then hands the list to the fragment on the main thread.
     */
    private class LoadTrendTask extends AsyncTask<Void, Void, List<TrendItem>> {

        private final String json;
        private final String tag;
        private final int type;
        private final long time;

        public LoadTrendTask(String json, String tag, int type, long time) {
            this.json = json;
            this.tag = tag;
            this.type = type;
            this.time = time;
        }

        @Override
        protected List<TrendItem> doInBackground(Void... params) {
            return queryTrend(params);
        }

        /**
         * Returns null when cancelled or when there is no json, which onTrendLoaded shows as the
         * empty state. Entries starting '今天开始' are moved to the front one by one, so A, B(today),
         * C(today) becomes C, B, A; the other entries keep their order.
         */
        protected List<TrendItem> queryTrend(Void... params) {
            if (isCancelled()) {
                return null;
            }
            if (json == null) {
                return null;
            }
            List<TrendItem> trends = ChartEngine.getTrend(json, tag, type, time);
            LinkedList<TrendItem> items = new LinkedList<>();
            for (int i = 0; i < trends.size(); i++) {
                String startTime = trends.get(i).getStartTime();
                if (TextUtils.equals(startTime, "今天开始")) {
                    items.addFirst(trends.get(i));
                } else {
                    items.add(trends.get(i));
                }
            }
            return items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stores the list even when null or empty, so list clicks then find no entry. A non-empty
         * list goes on to loadWeekFortune, and the adapter is filled only there.
         */
        protected void onTrendLoaded(List<TrendItem> trendItems) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(trendItems);
            activity.dismissDialog();
            LifeFortuneYearFragment.this.trendItems = trendItems;
            // The empty view is shown when there are no items and hidden otherwise.
            if (LifeFortuneYearFragment.this.trendItems == null || LifeFortuneYearFragment.this.trendItems.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                loadWeekFortune(trendItems);
            }
        }

        @Override
        protected void onPostExecute(List<TrendItem> trendItems) {
            onTrendLoaded(trendItems);
        }
    }

    /**
     * Describes how far date lies after or before fortuneTime in years, months and days. Later
     * dates end in '后', earlier ones in '前', and equal millisecond values give '当前'.
     */
    private String describeRelativeTime(long date) {
        Calendar fortuneCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        fortuneCalendar.setTimeInMillis(fortuneTime);

        Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        dateCalendar.setTimeInMillis(date);

        int dateYear = dateCalendar.get(Calendar.YEAR);
        int dateMonth = dateCalendar.get(Calendar.MONTH) + 1;
        int dateDay = dateCalendar.get(Calendar.DATE);


        // Both dates are cut to midnight. Whole months from the earlier date up to the later one
        // are counted first, then the days that remain. Example: fortuneTime Mar 20 and date Aug 5
        // of the same year give 4 months to Jul 20 and 16 days, so the text reads "4月16天后".
        fortuneCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fortuneCalendar.set(Calendar.MINUTE, 0);
        fortuneCalendar.set(Calendar.SECOND, 0);
        fortuneCalendar.set(Calendar.MILLISECOND, 0);
        dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dateCalendar.set(Calendar.MINUTE, 0);
        dateCalendar.set(Calendar.SECOND, 0);
        dateCalendar.set(Calendar.MILLISECOND, 0);
        int fortuneYear = fortuneCalendar.get(Calendar.YEAR);
        int fortuneMonth = fortuneCalendar.get(Calendar.MONTH) + 1;
        int fortuneDay = fortuneCalendar.get(Calendar.DATE);
        // The test uses the raw times, not the midnight values, so two moments on the same day
        // give just '后' or '前' with no number.
        if (fortuneTime < date) {
            int month = (dateYear - fortuneYear) * 12 + dateMonth - fortuneMonth;
            if (dateDay < fortuneDay) {
                month--;
            }
            fortuneCalendar.add(Calendar.MONTH, month);
            // Rounding absorbs an hour gained or lost to daylight saving time.
            int differDay = (int) Math.round((dateCalendar.getTimeInMillis() - fortuneCalendar.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
            // Splits months into years: 14 months become "1年2月".
            int year = month / 12;
            month = month % 12;
            String formatTime = "";
            if (year > 0) {
                formatTime = year + "年";
            }
            if (month > 0) {
                formatTime += month + "月";
            }
            if (differDay > 0) {
                formatTime += differDay + "天";
            }
            formatTime += "后";
            return formatTime;
        } else if (fortuneTime > date) {
            int month = (fortuneYear - dateYear) * 12 + fortuneMonth - dateMonth;
            if (fortuneDay < dateDay) {
                month--;
            }
            dateCalendar.add(Calendar.MONTH, month);
            int differDay = (int) Math.round((fortuneCalendar.getTimeInMillis() - dateCalendar.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
            int year = month / 12;
            month = month % 12;
            String formatTime = "";
            if (year > 0) {
                formatTime = year + "年";
            }
            if (month > 0) {
                formatTime += month + "月";
            }
            if (differDay > 0) {
                formatTime += differDay + "日";
            }
            formatTime += "前";

            return formatTime;
        } else {
            return "当前";
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the last started task with interruption, so its result is not handed to a
        // destroyed fragment.
        loadTask.cancel(true);
        super.onDestroy();
    }
}
