/*
 * Shows a chart's fortune trend one month at a time: a horizontal row of month columns centred on
 * a selected month, a header with the chart's name and a date, and a list of trend items for that
 * month. Every change of month goes through loadMonth, whether from the first view setup, a column
 * click or the time picker's result. loadMonth rebuilds monthList around the given time, redraws
 * the column row, writes the header and starts a TrendLoadTask. That task computes trend items off
 * the main thread with ChartEngine, and loadInterpretations then asks the API for one summary per
 * item before handing the list to the adapter. baseTime is shared state: it starts as the chart
 * time, is replaced by the time the API returns, and decides which months count as past, current
 * or future.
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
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

/**
 * Month columns follow the order of monthList, and list rows follow trendList. Index 6 of
 * monthList is read as the selected month throughout: for styling, scrolling, the header, the VIP
 * check and the time picker.
 */
public class LifeFortuneMonthFragment extends BaseFragment {
    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout radioGroupContent;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private LinearLayout moreColumnsLayout;
    private RelativeLayout columnLayout;
    private LayoutInflater layoutInflater;
    /**
     * Replaced on each loadMonth by CalendarUtil.getMonthRange. The code reads entry 6 as the
     * selected month, so it expects at least seven entries, and scrollToColumn divides the row
     * width by 13.
     */
    private ArrayList<DayInfo> monthList = new ArrayList<DayInfo>();
    private int screenWidth = 0;
    private ListView fortuneListView;
    private TextView fortuneTimeView;
    /**
     * Passed unchanged, with trendType, to each TrendLoadTask. A null value makes the task return
     * null, which shows the empty layout.
     */
    private String chartJson;
    private String trendType;
    private Item3 chartItem;
    /**
     * Reference "now" for past and future decisions. It is first set to the chart time, then
     * overwritten with the "time" field of each weekly-fortune response.
     */
    private long baseTime;
    /**
     * Sets the month shown on first load and the date written in the header on that load.
     */
    private long birthTime;
    /**
     * Last list from TrendLoadTask. It is the same list later given to the adapter, so row
     * positions in the item click handler index straight into it.
     */
    private List<TrendItem> trendList;
    private FortuneAdapter fortuneAdapter;
    /**
     * Only the most recently started task is kept here, and that is the one onDestroy cancels.
     */
    private TrendLoadTask trendTask;
    /**
     * Matched in onActivityResult together with the result code 3002 from the time picker.
     */
    private final int REQUEST_CODE = 2031;

    private ImageView closeButton;
    /**
     * Overlay shown when a row of a future month is clicked outside limited-free mode; hidden by
     * the close and buy buttons.
     */
    private RelativeLayout vipLayout;
    private Button buyStarButton;
    /**
     * Shown when the trend task yields null or an empty list, and hidden otherwise.
     */
    private RelativeLayout emptyLayout;
    /**
     * Fields are set directly and also kept in the arguments, so a fragment recreated by the system
     * restores them. chartJson is parsed here, and chartItem may be null, which loadMonth checks
     * before writing the header.
     */
    public static LifeFortuneMonthFragment getInstance(String chartJson, String trendType, long chartTime, long birthTime) {
        LifeFortuneMonthFragment fortuneFragment = new LifeFortuneMonthFragment();
        fortuneFragment.chartJson = chartJson;
        fortuneFragment.trendType = trendType;
        fortuneFragment.chartItem = Item3.parseJson(chartJson);
        fortuneFragment.baseTime = chartTime;
        fortuneFragment.birthTime = birthTime;
        Bundle args = new Bundle();
        args.putString("json", chartJson);
        args.putString("type", trendType);
        args.putLong("chartTime", chartTime);
        args.putLong("birthTime", birthTime);
        fortuneFragment.setArguments(args);
        return fortuneFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        Bundle args = getArguments();
        // A fragment recreated by the system through the no-argument constructor has null fields,
        // so they are rebuilt from the arguments that getInstance stored.
        if (chartJson == null && args != null) {
            chartJson = args.getString("json");
            trendType = args.getString("type");
            chartItem = Item3.parseJson(chartJson);
            baseTime = args.getLong("chartTime");
            birthTime = args.getLong("birthTime");
        }
        View view = inflater.inflate(R.layout.fragment_life_fortune, container, false);
        return view;
    }

    @Override
    protected void initView(View view) {
        screenWidth = getScreenWidth(activity);
        columnScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        radioGroupContent = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        moreColumnsLayout = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) view.findViewById(R.id.rl_column);
        shadeLeft = (ImageView) view.findViewById(R.id.shade_left);
        shadeRight = (ImageView) view.findViewById(R.id.shade_right);
        fortuneListView = (ListView) view.findViewById(R.id.lv_fortune);
        fortuneAdapter = new FortuneAdapter(activity, screenWidth);
        fortuneListView.setAdapter(fortuneAdapter);
        fortuneTimeView = (TextView) view.findViewById(R.id.fortune_time);

        // The first load starts at the 1st of the birth month at 00:00, read in the Asia/Shanghai
        // zone. Seconds and milliseconds keep the values taken from birthTime.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTimeInMillis(birthTime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // The task started here touches emptyLayout and the adapter only in onPostExecute, which
        // runs on the main thread after this method returns. By then the views found below are
        // already assigned.
        loadMonth(calendar.getTimeInMillis(), true);
        fortuneListView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.common_bg))); //去除系统默认的分隔线
        fortuneListView.setDividerHeight((int) activity.getResources().getDimension(R.dimen.y10));

        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        vipLayout = (RelativeLayout) view.findViewById(R.id.rl_top_vip);
        buyStarButton = (Button) view.findViewById(R.id.bt_buy_star);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_load_empty);

    }

    @Override
    protected void initData() {
        closeButton.setOnClickListener(this);
        buyStarButton.setOnClickListener(this);
        fortuneTimeView.setOnClickListener(this);
        fortuneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // Guards against clicks arriving while trendList is null or shorter than the rows,
                // for example just after a reload has started.
                if (trendList != null && trendList.size() > i) {
                    String url = trendList.get(i).toUrl();
                    if (PrefsUtil.lvar("ac_vip_limited") > 0)//限免
                    {
                        PageRouter.go(activity, UrlBuilder.getUrl(url), null, true);
                    } else {
                        // Compares the selected month (entry 6) with baseTime's year and month.
                        // For example, with baseTime in month 5, selecting month 6 of the same
                        // year shows the VIP overlay, while month 5 or 4 opens the item's page.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                        calendar.setTimeInMillis(baseTime);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        DayInfo dayInfo = monthList.get(6);

                        if (dayInfo.getYear() > year) {//未来
                            vipLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(vipLayout, View.VISIBLE);
                        } else if (dayInfo.getYear() < year) {//过去
                            PageRouter.go(activity, UrlBuilder.getUrl(url), null, true);
                        } else {
                            if (dayInfo.getMonth() > month) {//未来
                                vipLayout.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(vipLayout, View.VISIBLE);
                            } else if (dayInfo.getMonth() <= month) {//过去
                                PageRouter.go(activity, UrlBuilder.getUrl(url), null, true);
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                vipLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vipLayout, View.GONE);
                break;
            case R.id.bt_buy_star:
                // Records a member-detail view before opening the VIP screen, and closes the
                // overlay so it is gone on return.
                ServiceFactory.create(MemberService.class).viewMemberDetail("周运");
                ActivityUtil.startActivitySlideInRight(activity, CeceVipActivity.class);
                vipLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vipLayout, View.GONE);
                break;
            case R.id.fortune_time:
                // Opens the time picker prefilled with the selected month's fields. Its answer
                // comes back through onActivityResult with REQUEST_CODE.
                Intent intent = new Intent(activity, ModifyProgressedChartTime.class);
                intent.putExtra("year", monthList.get(6).getYear());
                intent.putExtra("month", monthList.get(6).getMonth());
                intent.putExtra("day", monthList.get(6).getDay());
                intent.putExtra("hour", monthList.get(6).getHour());
                intent.putExtra("minute", monthList.get(6).getMinute());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    /**
     * 根据月份列表生成顶部月份栏
     */
    private void populateColumns(final boolean isCutter) {
        // The row is rebuilt from scratch on every load, so child index i always matches monthList
        // index i, which the click handler relies on.
        radioGroupContent.removeAllViews();
        int count = monthList.size();
        columnScrollView.setParam(activity, screenWidth, radioGroupContent, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);
        for (int i = 0; i < count; i++) {
            DayInfo dayInfo = monthList.get(i);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.column_radio_item,
                    null, false);
            TextView numberText = (TextView) layout.findViewById(R.id.tv_number);
            TextView dateText = (TextView) layout.findViewById(R.id.tv_date);
            numberText.setText("" + dayInfo.getMonth());
            // Past and centre columns overwrite this colour below; only future columns keep the
            // state-list colour.
            numberText.setTextColor(getResources().getColorStateList(R.color.chart_radio_color));
            View line = layout.findViewById(R.id.center_line);
            dateText.setText(dayInfo.getMonth() + "月");
            // Entries before 6 are styled as past, entries after 6 as future with a distinct line
            // for 7, and entry 6 as the enlarged selected circle.
            if (i < 6) {//过去
                line.setBackgroundColor(activity.getResources().getColor(R.color.cece_f8cda3));
                numberText.setBackgroundResource(R.drawable.circle_bg_blue2);
                RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.x60), (int) getResources()
                        .getDimension(R.dimen.x60));
                viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                numberText.setLayoutParams(viewLayoutParams);
                numberText.setTextColor(activity.getResources().getColor(R.color.cece_daac20));
                numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x30));
                dateText.setTextColor(activity.getResources().getColor(R.color.cece_vip_text_8f8f8f));
            } else if (i > 6) {//将来
                if (i == 7) {
                    line.setBackgroundResource(R.drawable.center_line_shape2);
                } else {
                    line.setBackgroundColor(activity.getResources().getColor(R.color.cece_ececec));
                }
                RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x60),
                        (int) getResources().getDimension(R.dimen.x60));
                viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                numberText.setLayoutParams(viewLayoutParams);
                numberText.setBackgroundResource(R.drawable.circle_bg_grey);
                numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x30));
                dateText.setTextColor(activity.getResources().getColor(R.color.home_page_grey_aeaeae));
            } else {
                line.setBackgroundResource(R.drawable.center_line_shape);
                RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x104),
                        (int) getResources().getDimension(R.dimen.x104));
                viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                numberText.setLayoutParams(viewLayoutParams);
                numberText.setBackgroundResource(R.drawable.circle_bg_blue);
                numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x54));
                numberText.setTextColor(activity.getResources().getColor(R.color.white));
                dateText.setTextColor(activity.getResources().getColor(R.color.cece_main_text_color));
            }

            // Labels the column that matches baseTime's year and month as the current month,
            // whatever its position in the row.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.setTimeInMillis(baseTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            if (year == dayInfo.getYear() && month == dayInfo.getMonth()) //当前月份
            {
                dateText.setText("本月");
            }

            // Finds the clicked column's index among the row's children and reloads around that
            // month's time. The whole row is then rebuilt with the clicked month at the centre.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
                        View checkView = radioGroupContent.getChildAt(i);
                        if (checkView == v) {
                            checkView.setSelected(false);
                            checkView.setSelected(true);
                            LogUtil.i("find", "传入时间:" + monthList.get(i).getLongTime());
                            //更换数据源
                            loadMonth(monthList.get(i).getLongTime(), false);
                        }
                    }
                }
            });

            radioGroupContent.addView(layout, i);

            // Once the last column is added, the row scrolls to centre column 6. On the first load
            // this waits 300 ms, giving the new row time to be laid out before its measured width
            // is read.
            if (i == count - 1) {
                if (isCutter) {
                    radioGroupContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToColumn(6);
                        }
                    }, 300);
                } else {
                    scrollToColumn(6);
                }
            }
        }

    }

    /**
     * Assumes 13 equal columns and centres the given one. Example: a row width of 1300 gives 100
     * per column, and with a screen of 1080, scrollX = 100*6 - (1080-100)/2 = 110. Column 6 then
     * spans 490 to 590 on screen, centred on 540.
     */
    private void scrollToColumn(final int location) {
        int localTotalWidth = radioGroupContent.getMeasuredWidth();
        int localItemWidth = localTotalWidth / (6 * 2 + 1);
        int scrollX = localItemWidth * location - (screenWidth - localItemWidth) / 2;
        columnScrollView.smoothScrollTo(scrollX, 0);
    }

    /**
     * 根据数据源加载月内容详情
     */

    private void loadInterpretations(final List<TrendItem> trendItems) {
        // Builds a pipe-joined list of tag ids from the items' tag codes, for example ids 4, 9 and
        // 12 become "4|9|12" after the trailing pipe is removed.
        String info = "";
        if (trendItems != null) {
            for (int i = 0; i < trendItems.size(); i++) {
                if (trendItems.size() > 1) {
                    info = info + TagUtil.code2id(trendItems.get(i).tagCode) + "|";
                }
            }
        }
        if (info.length() > 0) {
            info = info.subSequence(0, info.length() - 1).toString();
        }
        LogUtil.d("interps", info);
        // Every callback path dismisses the progress dialog that loadMonth showed.
        ApiClient.getInstance().getWeekFortune(info, new ApiCallback() {
            @Override
            public void success(JSONObject resultJson) {
                LogUtil.d("interps", resultJson.toString());
                try {
                    // Summaries are matched to trend items by position in the response's "summary"
                    // array.
                    JSONArray array = resultJson.getJSONArray("summary");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        if (trendItems.get(i) != null) {
                            trendItems.get(i).summary = data.optString("text");
                        }
                    }
                    fortuneAdapter.setData(trendItems);
                    // Updating baseTime here changes later past/future checks, "本月" labels and
                    // header offsets. optLong yields 0 when "time" is missing.
                    baseTime = resultJson.optLong("time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.dismissDialog();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
                activity.dismissDialog();
            }

            @Override
            public void check(String msg) {
                activity.dismissDialog();
            }
        });
    }


    /**
     * Reloads everything for the month containing timeInMillis. isCutter is true only for the
     * first load from initView: it delays the scroll and puts the birth date in the header instead
     * of an offset.
     */
    private void loadMonth(long timeInMillis, boolean isCutter) {
        activity.showDialog();
        // The cast requires getMonthRange to return an ArrayList at runtime.
        monthList = (ArrayList<DayInfo>) CalendarUtil.getMonthRange(timeInMillis);
        populateColumns(isCutter);
        if (isCutter) {
            Calendar birthCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            birthCalendar.setTimeInMillis(birthTime);

            int year = birthCalendar.get(Calendar.YEAR);
            int month = birthCalendar.get(Calendar.MONTH) + 1;
            int day = birthCalendar.get(Calendar.DAY_OF_MONTH);
            if (chartItem != null) {
                fortuneTimeView.setText(chartItem.name + " " + year + "年" + month + "月" + day + "日 ");
            }
        } else {
            // The header shows the selected month's date followed by describeOffset's text, for
            // example "2月10天后".
            if (chartItem != null && monthList != null) {
                String offsetY = describeOffset(timeInMillis);
                fortuneTimeView
                        .setText(chartItem.name + " " + monthList.get(6).getYear() + "年" + monthList.get(6).getMonth() + "月" + monthList.get(6).getDay() + "日 " + offsetY);
            }
        }
        // Each call starts a new task. The task reads its inputs from its constructor, so later
        // changes to these fields do not affect a running task.
        trendTask = new TrendLoadTask(chartJson, trendType, 2, timeInMillis);
        trendTask.execute();

    }

    /**
     * 获取屏幕像素宽度
     */
    private int getScreenWidth(Activity context) {
        // Pixel width of the default display. It is used for column layout, the scroll centring
        // and the adapter.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the picker to return all five values as strings with the unit suffixes 年, 月, 日,
        // 时 and 分. Each suffix is removed before parseInt, which throws on any other text.
        if (requestCode == REQUEST_CODE && resultCode == 3002) {
            String year = data.getStringExtra("year");
            String month = data.getStringExtra("month");
            String day = data.getStringExtra("day");
            String hour = data.getStringExtra("hour");
            hour = hour.replace("时", "");
            String minute = data.getStringExtra("minute");
            minute = minute.replace("分", "");

            // This Calendar uses the device's default time zone. Seconds and milliseconds keep the
            // current clock values.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(year.replace("年", "")));
            calendar.set(Calendar.MONTH, Integer.parseInt(month.replace("月", "")) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.replace("日", "")));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
            loadMonth(calendar.getTimeInMillis(), false);
        }

    }

    /**
     * Describes how far the given time lies from baseTime, in years, months and days, for the
     * header.
     */
    private String describeOffset(long time) {
        Calendar calendarToday = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendarToday.setTimeInMillis(baseTime);

        Calendar calendarDay = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendarDay.setTimeInMillis(time);

        int yearDay = calendarDay.get(Calendar.YEAR);
        int monthDay = calendarDay.get(Calendar.MONTH) + 1;
        int dayDay = calendarDay.get(Calendar.DAY_OF_MONTH);

        // Later time: days are counted from baseTime to the 1st of the next month, and months from
        // that next month to the target month. Example: baseTime on day 20 of a 30-day month 5 at
        // 12:00 and a target in month 8 gives 10 whole days and 2 months, so "2月10天后".
        if (baseTime < time) {
            calendarToday.add(Calendar.MONTH, 1);
            calendarToday.set(Calendar.DAY_OF_MONTH, 1);
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);
            int yearToday = calendarToday.get(Calendar.YEAR);
            int monthToday = calendarToday.get(Calendar.MONTH) + 1;
            int dayToday = calendarToday.get(Calendar.DAY_OF_MONTH);
            int monthOffset = 0, dateOffset = 0, dayOffset = 0;

            long dayOffsetMs = calendarToday.getTimeInMillis() - baseTime;
            dayOffset = (int) (dayOffsetMs / (24 * 60 * 60 * 1000l));

            monthOffset = yearDay - yearToday;
            monthOffset = 12 * monthOffset + monthDay - monthToday;
            dateOffset = monthOffset / 12;
            monthOffset = monthOffset % 12;

            String offsetString = "";
            if (dateOffset > 0) {
                offsetString += dateOffset + "年";
            }
            if (monthOffset > 0) {
                offsetString += monthOffset + "月";
            }
            if (dayOffset > 0) {
                offsetString += dayOffset + "天";
            }
            offsetString += "后";
            return offsetString;

        } else if (baseTime > time) {
            // Earlier time: days are baseTime's day of month minus one, and months run from the
            // target month up to baseTime's month. Example: baseTime on day 15 of month 5 and a
            // target in month 3 gives "2月14日前".
            int dayOffset = 0, monthOffset = 0, dateOffset = 0;
            dayOffset = calendarToday.get(Calendar.DAY_OF_MONTH) - 1;
            calendarToday.add(Calendar.DAY_OF_MONTH, -dayOffset);
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);
            int yearToday = calendarToday.get(Calendar.YEAR);
            int monthToday = calendarToday.get(Calendar.MONTH) + 1;
            int dayToday = calendarToday.get(Calendar.DAY_OF_MONTH);
            monthOffset = yearToday - yearDay;
            monthOffset = 12 * monthOffset + monthToday - monthDay;
            dateOffset = monthOffset / 12;
            monthOffset = monthOffset % 12;
            String offsetString = "";
            if (dateOffset > 0) {
                offsetString += dateOffset + "年";
            }
            if (monthOffset > 0) {
                offsetString += monthOffset + "月";
            }
            if (dayOffset > 0) {
                offsetString += dayOffset + "日";
            }
            offsetString += "前";
            return offsetString;
        } else {
            // Reached only when both times are equal to the millisecond.
            return "当前";
        }
    }

    @Override
    public void onDestroy() {
        // Stops the latest trend task. A cancelled AsyncTask skips onPostExecute, so no result is
        // shown once the fragment is gone.
        trendTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Computes trend items in the background from the chart JSON, type key, mode and time captured
     * at construction, then passes the result to showTrend on the main thread.
     */
    private class TrendLoadTask extends AsyncTask<Void, Void, List<TrendItem>> {
        private final String sourceJson;
        private final String trendKey;
        private final int trendMode;
        private final long trendTime;

        public TrendLoadTask(String sourceJson, String trendKey, int trendMode, long trendTime) {
            this.sourceJson = sourceJson;
            this.trendKey = trendKey;
            this.trendMode = trendMode;
            this.trendTime = trendTime;
        }

        @Override
        protected List<TrendItem> doInBackground(Void... params) {
            // Returns null when cancelled before starting or when no chart JSON is present.
            // showTrend shows null as the empty state.
            if (!isCancelled() && sourceJson != null)
                return loadTrend(params);
            else
                return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<TrendItem> array) {
            showTrend(array);
        }

        protected List<TrendItem> loadTrend(Void... params) {
            // Items whose start-time label equals the literal "今天开始" are moved to the front, each
            // one ahead of the ones before it. Example: [A, B*, C, D*] becomes [D*, B*, A, C].
            final List<TrendItem> array = ChartEngine.getTrend(sourceJson, trendKey, trendMode, trendTime);
            LinkedList<TrendItem> newArray = new LinkedList<TrendItem>();
            for (int i = 0; i < array.size(); i++) {
                if (TextUtils.equals(array.get(i).getStartTime(), "今天开始")) {
                    newArray.addFirst(array.get(i));
                } else {
                    newArray.add(array.get(i));
                }
            }
            return newArray;
        }

        protected void showTrend(List<TrendItem> array) {
            // Repeats the cancellation check so a task cancelled late leaves the views untouched.
            if (!isCancelled()) {
                super.onPostExecute(array);
                activity.dismissDialog();
                trendList = array;
                // An empty result clears the list and shows the empty layout. Otherwise the
                // summaries are fetched before the items reach the adapter.
                if (trendList == null || trendList.size() == 0) {
                    fortuneAdapter.setData(new ArrayList<TrendItem>());
                    emptyLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                    loadInterpretations(trendList);
                }
            }
        }
    }
}
