/*
 * Shows day, month and year fortune pages in a three-tab ViewPager. onCreate finds the views,
 * requests the current server time and binds the tab clicks. The pages are built only after the
 * time arrives, in setupPages. setupPages passes that time, the intent's birth data and the
 * selected time to each fragment, then picks the starting tab. Tab clicks and swipes both go
 * through updateTabs, so the underline follows the page. Back and finish are ignored for the first
 * 2 or 3 seconds after initViews records its start time.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ext.shared.common.model.chart.data.BirthInfo;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.fragment.LifeFortuneDayFragment;
import com.valrato.cc.fragment.LifeFortuneMonthFragment;
import com.valrato.cc.fragment.LifeFortuneYearFragment;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.json.simple.JSONValue;

/**
 * 运势预测主Activity
 */
public class LifeFortuneAllActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
  private RelativeLayout tabLayout1;
  private RelativeLayout tabLayout2;
  private RelativeLayout tabLayout3;
  private TextView titleText1;
  private TextView titleText2;
  private TextView titleText3;
  private View line1;
  private View line2;
  private View line3;
  private ViewPager viewPager;
  /**
   * Filled once in setupPages in day, month, year order, which matches tab indexes 0, 1 and 2 read
   * by the adapter.
   */
  private final List<Fragment> fragments = new ArrayList<Fragment>();
  public static final String ZIWEI_TYPE = "ziwei";
  /**
   * Stays 0 until the time request succeeds; optLong also gives 0 when "time" is missing.
   */
  private long serverTime = 0;
  /**
   * Set in initViews; back, finish and onBackPressed compare the current time against it.
   */
  private long startTime;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lifefortune_layout);
    initViews();
    fetchServerTime();
    // setupPages selects a tab with performClick, which reaches onClick only if these listeners
    // are already bound.
    bindTabClicks();
  }

  private void initViews() {
    titleText1 = (TextView) findViewById(R.id.tv_app_title1);
    titleText2 = (TextView) findViewById(R.id.tv_app_title2);
    titleText3 = (TextView) findViewById(R.id.tv_app_title3);
    tabLayout1 = (RelativeLayout) findViewById(R.id.rl_tab1);
    tabLayout2 = (RelativeLayout) findViewById(R.id.rl_tab2);
    tabLayout3 = (RelativeLayout) findViewById(R.id.rl_tab3);
    line1 = findViewById(R.id.line1);
    line2 = findViewById(R.id.line2);
    line3 = findViewById(R.id.line3);
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    startTime = System.currentTimeMillis();
  }

  private void fetchServerTime() {
    // The dialog stays up until one of the three callbacks dismisses it.
    showDialog();
    ApiClient.getInstance().getCurrentTime(new ApiCallback() {
      @Override
      public void success(JSONObject jsonObject) {
        dismissDialog();
        serverTime = jsonObject.optLong("time");
        setupPages(serverTime);
      }

      @Override
      public void fail(String msg) {
        // On failure no pages are built, and the pager stays empty.
        dismissDialog();
        ToastUtil.show(LifeFortuneAllActivity.this, msg);
      }

      @Override
      public void check(String token) {
        dismissDialog();
      }
    });
  }

  private void setupPages(long time) {
    String item1 = getIntent().getStringExtra("item1");
    String item2 = getIntent().getStringExtra("item2");
    // A missing or zero "time" extra means the current moment is the selected time.
    long selTime = getIntent().getLongExtra("time", 0);
    if (selTime == 0) {
      selTime = System.currentTimeMillis();
    }
    // Without "item1" no pages are built, but the tab selection below still runs.
    if (item1 != null) {
      BirthInfo data = new BirthInfo();
      data.parseJSON((org.json.simple.JSONObject) JSONValue.parse(item1));
      // Example: birth 1990-05-10 08:30 in Shanghai time plus 80 years gives 2070-05-10 08:30, and
      // a selected time later than that is refused. set keeps the current seconds and
      // milliseconds.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
      calendar.set(data.year, data.month - 1, data.day, data.hour, data.minute);
      calendar.add(Calendar.YEAR, 80);
      if (calendar.getTimeInMillis() < selTime) {
        ToastUtil.show(this, "只可查看0~80岁的运势");
        // Waits 1 s off the main thread so the toast shows before the screen closes.
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // The base finish is called directly, as the overridden finish does nothing within
            // 3 s of start.
            LifeFortuneAllActivity.super.finish();
          }
        }).start();
      } else {
        LifePagerAdapter adapter = new LifePagerAdapter(getSupportFragmentManager());
        fragments.add(LifeFortuneDayFragment.getInstance(item1, item2, time, selTime));
        fragments.add(LifeFortuneMonthFragment.getInstance(item1, item2, time, selTime));
        fragments.add(LifeFortuneYearFragment.getInstance(item1, item2, time, selTime));
        LogUtil.i("find", "size:" + fragments.size() + "type");
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three fragments created while switching pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
      }
    }

    // With the default 0, no case matches and 0 is not -1, so no tab is clicked. Only 1 or -1
    // selects the first tab.
    int fortuneType = getIntent().getIntExtra("type", 0);
    if (fortuneType != -1) {
      switch (fortuneType) {
        case 2:
          tabLayout2.performClick();
          break;
        case 3:
          tabLayout3.performClick();
          break;
        case 1:
          tabLayout1.performClick();
          break;
      }
    } else {
      tabLayout1.performClick();
    }
  }

  @Override public void onResume() {
    // Any dialog still showing from the time request is closed when the screen returns.
    dismissDialog();
    super.onResume();
  }

  @Override public void back(View view) {
    // A back tap within 2 s of initViews is ignored.
    if (startTime + 2000 < System.currentTimeMillis()) {
      super.back(view);
    }
  }

  @Override
  public void finish() {
    // Within 3 s of initViews every finish call is dropped, including calls made by the base
    // class.
    if (startTime + 3000 < System.currentTimeMillis()) {
      super.finish();
    }
  }

  private void bindTabClicks() {
    tabLayout1.setOnClickListener(this);
    tabLayout2.setOnClickListener(this);
    tabLayout3.setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    // setCurrentItem also fires onPageSelected when the page changes, so updateTabs runs again
    // with the same index.
    switch (v.getId()) {
      case R.id.rl_tab1:
        viewPager.setCurrentItem(0);
        updateTabs(0);
        break;
      case R.id.rl_tab2:
        updateTabs(1);
        viewPager.setCurrentItem(1);
        break;
      case R.id.rl_tab3:
        updateTabs(2);
        viewPager.setCurrentItem(2);
        break;
      default:
        break;
    }
  }

  private void updateTabs(int selectedIndex) {
    // All titles get the same color; only the underline marks the selected tab.
    titleText1.setTextColor(getResources().getColor(R.color.cece_theme_blue_color));
    titleText2.setTextColor(getResources().getColor(R.color.cece_theme_blue_color));
    titleText3.setTextColor(getResources().getColor(R.color.cece_theme_blue_color));
    line1.setVisibility(View.GONE);
    VdsAgent.onSetViewVisibility(line1, View.GONE);
    line2.setVisibility(View.GONE);
    VdsAgent.onSetViewVisibility(line2, View.GONE);
    line3.setVisibility(View.GONE);
    VdsAgent.onSetViewVisibility(line3, View.GONE);
    switch (selectedIndex) {
      case 0:
        line1.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(line1, View.VISIBLE);
        break;
      case 1:
        line2.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(line2, View.VISIBLE);
        break;
      case 2:
        line3.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(line3, View.VISIBLE);
        break;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    LogUtil.i("find", "选择的位置是:" + position);
    // Keeps the tab underline in step with swipes.
    updateTabs(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Returns the prebuilt fragments from the list instead of creating them; getCount is 0 until
   * setupPages fills the list.
   */
  private class LifePagerAdapter extends FragmentPagerAdapter {

    public LifePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    // The system back key gets the same 3-second guard as finish.
    if (startTime + 3000 < System.currentTimeMillis()) {
      super.onBackPressed();
    }
  }

  @Override protected void onStop() {
    super.onStop();
  }
}
