/*
 * Birth date and time picker with five cyclic wheels for year, month, day, hour and minute, each
 * backed by an array of labels. When opened for editing, numeric intent extras preselect the
 * wheels. Changing the month or year swaps the day wheel's adapter so it offers 31, 30, 29 or 28
 * days. Either the save or the confirm button returns the selected labels as string extras with
 * result code 3002 and closes the screen.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.view.wheelview.OnWheelChangedListener;
import com.valrato.cc.view.wheelview.WheelView;
import com.valrato.cc.view.wheelview.adapter.ArrayWheelAdapter;
import com.valrato.cc5.R;

import java.util.Arrays;

public class AddBirthdayActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView minuteWheel;
    private WheelView hourWheel;

    private TextView saveView;
    private TextView confirmView;

    private ArrayWheelAdapter<String> yearAdapter;
    private ArrayWheelAdapter<String> monthAdapter;
    private ArrayWheelAdapter<String> dayAdapter;
    private ArrayWheelAdapter<String> hourAdapter;
    private ArrayWheelAdapter<String> minuteAdapter;

    /**
     * Index i holds year 1900 + i, so the range is 1900 to 2049 and a wheel index is always the
     * year minus 1900.
     */
    private final String years[] = new String[150];
    private final String months[] = new String[12];
    private final String days[] = new String[31];
    private final String hours[] = new String[24];
    private final String minutes[] = new String[60];

    private static final int VISIBLE_ITEM_COUNT = 7;
    /**
     * Cyclic wheels wrap around, so scrolling past the last label continues from the first.
     */
    private static final boolean CYCLIC = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_birthday);
        initViews();
        initWheelAdapters();
        setupWheel(yearWheel, yearAdapter);
        setupWheel(monthWheel, monthAdapter);
        setupWheel(dayWheel, dayAdapter);
        setupWheel(hourWheel, hourAdapter);
        setupWheel(minuteWheel, minuteAdapter);
        setListeners();

        // Index 90 is 1990, the same default year the edit branch uses when the "year" extra is
        // missing.
        yearWheel.setCurrentItem(90);
        if (getIntent().getBooleanExtra("isedit", false)) {
            // Converts the stored values to wheel indexes. For example, year 1985 gives index 85,
            // month 3 gives index 2 and day 15 gives index 14. Hour and minute labels start at 0,
            // so those values are used as they are.
            yearWheel.setCurrentItem(getIntent().getIntExtra("year", 1990) - 1900);
            monthWheel.setCurrentItem(getIntent().getIntExtra("month", 1) - 1);
            dayWheel.setCurrentItem(getIntent().getIntExtra("day", 1) - 1);
            hourWheel.setCurrentItem(getIntent().getIntExtra("hour", 0));
            minuteWheel.setCurrentItem(getIntent().getIntExtra("minute", 0));
        }

    }

    private void initViews() {

        yearWheel = (WheelView) findViewById(R.id.wheelView_year);
        monthWheel = (WheelView) findViewById(R.id.wheelView_month);
        dayWheel = (WheelView) findViewById(R.id.wheelView_day);
        minuteWheel = (WheelView) findViewById(R.id.wheelView_minute);
        hourWheel = (WheelView) findViewById(R.id.wheelView_hour);
        saveView = (TextView) findViewById(R.id.tv_wheel_save);
        confirmView = (TextView) findViewById(R.id.tv_app_share);

        confirmView.setText("确认");
        TextView tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppTitle.setText("出生日期(公历)");

    }

    private void initWheelAdapters() {
        for (int i = 0; i < years.length; i++) {
            int index = 1900 + i;
            years[i] = index + "年";
        }
        for (int i = 0; i < months.length; i++) {
            int index = i + 1;
            months[i] = index + "月";
        }
        for (int i = 0; i < days.length; i++) {
            int index = i + 1;
            days[i] = index + "日";
        }
        for (int i = 0; i < hours.length; i++) {
            hours[i] = i + "时";
        }
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = i + "分";
        }

        yearAdapter = new ArrayWheelAdapter<String>(this, years);
        monthAdapter = new ArrayWheelAdapter<String>(this, months);
        dayAdapter = new ArrayWheelAdapter<String>(this, days);
        hourAdapter = new ArrayWheelAdapter<String>(this, hours);
        minuteAdapter = new ArrayWheelAdapter<String>(this, minutes);

    }

    private void setupWheel(WheelView wheel, ArrayWheelAdapter<String> adapter) {
        wheel.setVisibleItems(VISIBLE_ITEM_COUNT);
        wheel.setCyclic(CYCLIC);
        wheel.setViewAdapter(adapter);
    }

    private void setListeners() {
        saveView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Only year and month get listeners, because the length of the day list depends on those
        // two alone.
        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Both buttons return the same result.
            case R.id.tv_app_share:
                returnResult();
                break;
            case R.id.tv_wheel_save:
                returnResult();
                break;
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Labels are looked up in the full arrays by wheel index. Callers therefore receive
        // strings such as "1990年" or "5月", not numbers. The day index is looked up in the full
        // 31-entry array, so it stays in bounds even after the day wheel is given a shorter list.
        String year = years[yearWheel.getCurrentItem()];
        String month = months[monthWheel.getCurrentItem()];
        String day = days[dayWheel.getCurrentItem()];
        String hour = hours[hourWheel.getCurrentItem()];
        String min = minutes[minuteWheel.getCurrentItem()];

        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", min);

        // The caller must check for result code 3002 rather than RESULT_OK to pick up these
        // extras.
        setResult(3002, intent);
        finish();

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == monthWheel) {
            // Matches by label text, so these cases must stay in sync with the strings built in
            // initWheelAdapters.
            String str = months[monthWheel.getCurrentItem()];
            switch (str) {
                case "1月":
                case "3月":
                case "5月":
                case "7月":
                case "8月":
                case "10月":
                case "12月":
                    // A new adapter is built on each month change, and setViewAdapter below
                    // replaces the day wheel's list.
                    dayAdapter = new ArrayWheelAdapter<>(this, days);
                    break;
                case "4月":
                case "6月":
                case "9月":
                case "11月":
                    // copyOfRange with end 30 keeps indexes 0 to 29, which are the labels "1日"
                    // through "30日".
                    dayAdapter = new ArrayWheelAdapter<>(this, Arrays.copyOfRange(days, 0, 30));
                    break;
                case "2月":
                    // && binds tighter than ||, so this reads (divisible by 4 and not by 100) or
                    // divisible by 400. For example, 1996 and 2000 get 29 days, while 1900 and
                    // 2001 get 28.
                    Integer year = yearWheel.getCurrentItem() + 1900;
                    if (year % 4 == 0
                            && year % 100 != 0 || year % 400 == 0) {
                        dayAdapter = new ArrayWheelAdapter<>(this, Arrays.copyOfRange(days, 0, 29));
                    } else
                        dayAdapter = new ArrayWheelAdapter<>(this, Arrays.copyOfRange(days, 0, 28));
                    break;
            }
            dayWheel.setViewAdapter(dayAdapter);
        } else if (wheel == yearWheel) {
            // A year change only matters in February. For any other month the day wheel is left as
            // it is.
            String str = months[monthWheel.getCurrentItem()];
            if (str.equals("2月")) {
                Integer year = yearWheel.getCurrentItem() + 1900;
                if (year % 4 == 0
                        && year % 100 != 0 || year % 400 == 0) {
                    dayAdapter = new ArrayWheelAdapter<>(this, Arrays.copyOfRange(days, 0, 29));
                } else
                    dayAdapter = new ArrayWheelAdapter<>(this, Arrays.copyOfRange(days, 0, 28));
                dayWheel.setViewAdapter(dayAdapter);
            }
        }
    }

}
