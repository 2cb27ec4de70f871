/*
 * Date-time picker that slides up a panel of five cyclic wheels: year (1900–2049), month, day,
 * hour and minute, preset from intent extras. Changing the month or year rebuilds the day wheel so
 * it lists only the days of that month, with the Gregorian leap-year rule for February. Confirming
 * returns result 3002 with the shown labels, suffix included. Cancel, tapping the close area and
 * back all play a slide animation whose end calls finish. animateIn stores the screen height and
 * panel position that animateOut later uses.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.view.wheelview.OnWheelChangedListener;
import com.valrato.cc.view.wheelview.WheelView;
import com.valrato.cc.view.wheelview.adapter.ArrayWheelAdapter;
import com.valrato.cc5.R;

import java.util.Arrays;

public class ModifyProgressedChartTime extends BaseActivity implements android.view.View.OnClickListener,
    OnWheelChangedListener {

  private WheelView yearWheel;
  private WheelView monthWheel;
  private WheelView dayWheel;
  private WheelView hourWheel;
  private WheelView minuteWheel;
  private ArrayWheelAdapter<String> yearAdapter;
  private ArrayWheelAdapter<String> monthAdapter;
  private ArrayWheelAdapter<String> dayAdapter;
  private ArrayWheelAdapter<String> hourAdapter;
  private ArrayWheelAdapter<String> minuteAdapter;
  private TextView sureButton;
  /**
   * 150 entries from 1900 cover 1900 to 2049; the index is the year minus 1900.
   */
  private final String yearValues[] = new String[150];
  private final String monthValues[] = new String[12];
  private final String dayValues[] = new String[31];
  private final String hourValues[] = new String[24];
  private final String minuteValues[] = new String[60];
  private static final int VISIBLE_ITEMS = 7;
  private static final boolean CYCLIC = true;

  // 动画
  private RelativeLayout moveUpLayout;
  /**
   * Filled by animateIn in onCreate; animateOut reads it, so animateIn must run first.
   */
  private int[] location;
  private int screenHeight;

  @Override
  public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    // Must precede setContentView and the wheel setup, which rely on views found in initViews.
    setTitleBarVisible(false);
    setContentView(R.layout.activity_modify_progressed_chart_time);
    initViews();
    fillValues();
    configureWheel(yearWheel, yearAdapter);
    configureWheel(monthWheel, monthAdapter);
    configureWheel(dayWheel, dayAdapter);
    configureWheel(hourWheel, hourAdapter);
    configureWheel(minuteWheel, minuteAdapter);
    bindListeners();
    yearWheel.setCurrentItem(90);
    // Example: year 1990 gives index 90. The month and day extras are 1-based, so 1 is subtracted
    // to get the index.
    yearWheel.setCurrentItem(getIntent().getIntExtra("year", 1990) - 1900);
    monthWheel.setCurrentItem(getIntent().getIntExtra("month", 1) - 1);
    dayWheel.setCurrentItem(getIntent().getIntExtra("day", 1) - 1);
    // The hour and minute indexes equal their values, so no offset is needed.
    hourWheel.setCurrentItem(getIntent().getIntExtra("hour", 0));
    minuteWheel.setCurrentItem(getIntent().getIntExtra("minute", 0));
    animateIn();
  }

  private void initViews() {

    yearWheel = (WheelView) findViewById(R.id.wheelView_year);
    monthWheel = (WheelView) findViewById(R.id.wheelView_month);
    dayWheel = (WheelView) findViewById(R.id.wheelView_day);
    minuteWheel = (WheelView) findViewById(R.id.wheelView_minute);
    hourWheel = (WheelView) findViewById(R.id.wheelView_hour);
    sureButton = (TextView) findViewById(R.id.tv_sure);
    TextView cancel = (TextView) findViewById(R.id.tv_cancel);
    moveUpLayout = (RelativeLayout) findViewById(R.id.move_up_rl);
    // Clicks on the panel itself match no case in onClick and do nothing.
    moveUpLayout.setOnClickListener(this);
    findViewById(R.id.rl_close_all).setOnClickListener(this);
    cancel.setOnClickListener(this);
    yearWheel.setShadowColor(0xFFE8E8E8, 0xCFF9F9F9, 0x3FFFFFFF);
    monthWheel.setShadowColor(0xFFE8E8E8, 0xCFF9F9F9, 0x3FFFFFFF);
    dayWheel.setShadowColor(0xFFE8E8E8, 0xCFF9F9F9, 0x3FFFFFFF);
    minuteWheel.setShadowColor(0xFFE8E8E8, 0xCFF9F9F9, 0x3FFFFFFF);
    hourWheel.setShadowColor(0xFFE8E8E8, 0xCFF9F9F9, 0x3FFFFFFF);
  }

  private void fillValues() {
    for (int i = 0; i < 150; i++) {
      // Labels carry a unit suffix, for example "1900年", and this text is what submitResult
      // returns.
      yearValues[i] = (i + 1900) + "年";
    }
    for (int i = 0; i < 12; i++) {
      monthValues[i] = (i + 1) + "月";
    }
    for (int i = 0; i < 31; i++) {
      dayValues[i] = (i + 1) + "日";
    }
    for (int i = 0; i < 24; i++) {
      hourValues[i] = i + "时";
    }
    for (int i = 0; i < 60; i++) {
      minuteValues[i] = i + "分";
    }
    yearAdapter = new ArrayWheelAdapter<String>(this, yearValues);
    monthAdapter = new ArrayWheelAdapter<String>(this, monthValues);
    dayAdapter = new ArrayWheelAdapter<String>(this, dayValues);
    hourAdapter = new ArrayWheelAdapter<String>(this, hourValues);
    minuteAdapter = new ArrayWheelAdapter<String>(this, minuteValues);
  }

  private void configureWheel(WheelView wheelView, ArrayWheelAdapter<String> wheelAdapter) {
    wheelView.setVisibleItems(VISIBLE_ITEMS);
    wheelView.setCyclic(CYCLIC);
    wheelView.setViewAdapter(wheelAdapter);
  }

  private void bindListeners() {
    sureButton.setOnClickListener(this);
    // Only the year and month wheels listen, since only they change the number of days.
    yearWheel.addChangingListener(this);
    monthWheel.addChangingListener(this);
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    int id = v.getId();
    switch (id) {
      case R.id.rl_close_all:
      case R.id.tv_cancel:
        animateOut();
        break;
      case R.id.tv_app_share:
      case R.id.tv_sure:
        submitResult();
        break;
    }
  }

  private void submitResult() {
    Intent intent = new Intent();
    // The extras are label strings such as "5月", not numbers, so the caller must strip the suffix.
    String selectedYear = yearValues[yearWheel.getCurrentItem()];
    String selectedMonth = monthValues[monthWheel.getCurrentItem()];
    String selectedDay = dayValues[dayWheel.getCurrentItem()];
    String selectedHour = hourValues[hourWheel.getCurrentItem()];
    String selectedMinute = minuteValues[minuteWheel.getCurrentItem()];
    intent.putExtra("year", selectedYear);
    intent.putExtra("month", selectedMonth);
    intent.putExtra("day", selectedDay);
    intent.putExtra("hour", selectedHour);
    intent.putExtra("minute", selectedMinute);
    Log.i("php", "确定的年-->" + selectedYear);
    // Result 3002 carries the five label extras back to the caller.
    setResult(3002, intent);
    finish();
  }

  @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
    if (wheel == monthWheel) {
      // Rebuilds the day list for the month's length; setViewAdapter clamps the wheel's current
      // index to the shorter list.
      switch (monthValues[monthWheel.getCurrentItem()]) {
        case "1月":
        case "3月":
        case "5月":
        case "7月":
        case "8月":
        case "10月":
        case "12月":
          // 31-day months use the full "1日" to "31日" list.
          dayAdapter = new ArrayWheelAdapter<String>(this, dayValues);
          break;
        case "4月":
        case "6月":
        case "9月":
        case "11月":
          // copyOfRange(0, 30) keeps "1日" to "30日".
          dayAdapter = new ArrayWheelAdapter<String>(this, Arrays.copyOfRange(dayValues, 0, 30));
          break;
        case "2月":
          Integer fullYear = yearWheel.getCurrentItem() + 1900;
          // Example: 2024 gives 29 days, 1900 gives 28 because it divides by 100 but not by 400,
          // and 2000 gives 29 because it divides by 400.
          if ((fullYear % 4 == 0 && fullYear % 100 != 0) || (fullYear % 400 == 0)) {
            dayAdapter = new ArrayWheelAdapter<String>(this, Arrays.copyOfRange(dayValues, 0, 29));
          } else {
            dayAdapter = new ArrayWheelAdapter<String>(this, Arrays.copyOfRange(dayValues, 0, 28));
          }
          break;
      }
      Log.d("doc", "++++mWVMonth+++++");
      dayWheel.setViewAdapter(dayAdapter);
    } else if (wheel == yearWheel) {
      // A year change alters the day count only in February, so other months keep their day list.
      if (monthValues[monthWheel.getCurrentItem()].equals("2月")) {
        Integer fullYear = yearWheel.getCurrentItem() + 1900;
        if ((fullYear % 4 == 0 && fullYear % 100 != 0) || (fullYear % 400 == 0)) {
          dayAdapter = new ArrayWheelAdapter<String>(this, Arrays.copyOfRange(dayValues, 0, 29));
        } else {
          dayAdapter = new ArrayWheelAdapter<String>(this, Arrays.copyOfRange(dayValues, 0, 28));
        }
        dayWheel.setViewAdapter(dayAdapter);
      }
    }
  }

  private void animateIn() {
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    screenHeight = wm.getDefaultDisplay().getHeight();
    location = new int[2];
    moveUpLayout.getLocationInWindow(location);
    // Starts displaced downward by screenHeight minus the panel's top, then moves to its place
    // over 500 ms while slowing down.
    TranslateAnimation ta = new TranslateAnimation(0, 0, screenHeight - location[1], 0);
    ta.setDuration(500);
    ta.setInterpolator(new DecelerateInterpolator(1));
    // fillAfter keeps the panel at the animation's end position.
    ta.setFillAfter(true);
    moveUpLayout.startAnimation(ta);
  }

  @Override
  public void onBackPressed() {
    animateOut();
  }

  @Override
  public void back(View v) {
    animateOut();
  }

  private void animateOut() {
    // Runs over 400 ms while speeding up; the listener below finishes the screen only when the
    // movement ends.
    TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -(location[1] - screenHeight + moveUpLayout.getWidth()));
    ta.setDuration(400);
    ta.setInterpolator(new AccelerateInterpolator(1));
    ta.setFillAfter(true);
    moveUpLayout.startAnimation(ta);
    ta.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Closing waits for the slide to end so the panel is not cut off mid-animation.
        finish();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  @Override public void finish() {
    super.finish();
    // No system transition is played, so the slide is the only visible exit.
    overridePendingTransition(0, 0);
  }
}
