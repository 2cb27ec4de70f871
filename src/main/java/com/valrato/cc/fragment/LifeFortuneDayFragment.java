/*
 * Shows a daily fortune screen for one chart: a horizontal strip of day columns around a selected
 * day, a label giving that day relative to now, and a list of trend items. loadDate is the hub. It
 * rebuilds dayList through CalendarUtil.getDayRange, redraws the strip with buildColumns, writes
 * the label and starts a TrendTask. The task computes trends off the main thread with
 * ChartEngine.getTrend and passes them to loadWeekFortune, which fetches summary texts and fills
 * the adapter. initView, a tap on a column and the date-picker result all enter through loadDate,
 * and index 15 of dayList is the selected day everywhere.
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
import android.widget.ScrollView;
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
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.DayInfo;
import com.valrato.cc.listener.ScrollListener;
import com.valrato.cc.model.Item3;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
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
 * Built through getInstance. A row tap opens a detail page, or shows the VIP tip when the selected
 * day lies after currentTime's date and the ac_vip_limited preference is not positive.
 */
public class LifeFortuneDayFragment extends BaseFragment {
    private ColumnHorizontalScrollView columnScroll;
    private LinearLayout radioGroup;
    private LayoutInflater layoutInflater;
    private LinearLayout moreColumns;
    private RelativeLayout columnLayout;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private ListView fortuneList;
    private FortuneAdapter fortuneAdapter;
    private List<TrendItem> trendList;
    private TrendTask trendTask;
    private Item3 chartItem;
    private ImageView closeButton;
    private RelativeLayout vipTip;
    private Button buyButton;
    private String chartKey;
    private String fortuneJson;
    private TextView timeText;
    private RelativeLayout emptyLayout;
    /**
     * Identifies the date-picker launch. onActivityResult acts only when this code comes back
     * together with result code 3002.
     */
    private  final   int requestCode=2031;
    /**
     * Replaced as a whole by each loadDate call. Column views are added in the same order, so a
     * child's index in radioGroup is also its index here.
     */
    private ArrayList<DayInfo> dayList=new ArrayList<>();
    
    
    /**
     * Set in initView. It sizes the adapter's rows and centres the selected column in
     * scrollToToday.
     */
    private int screenWidth = 0;
    
    
    /**
     * The "now" reference for the "今天" column label, the relative-day label and the VIP date
     * check. It comes from the arguments and is overwritten by the "time" field of every week
     * fortune response.
     */
    private long currentTime = 0;

    /**
     * The day that initView loads first; later selections do not write back to this field.
     */
    private long selectedTime;


    /**
     * fortuneJson is both parsed for the chart item and passed to the trend calculation. These
     * fields are also kept in the arguments, so a fragment recreated by the system restores them.
     */
    public static LifeFortuneDayFragment getInstance(String fortuneJson, String chartKey, long currentTime, long selectedTime) {
        LifeFortuneDayFragment fragment = new LifeFortuneDayFragment();
        fragment.fortuneJson = fortuneJson;
        fragment.chartKey = chartKey;
        fragment.chartItem = Item3.parseJson(fortuneJson);
        fragment.currentTime = currentTime;
        fragment.selectedTime = selectedTime;
        Bundle args = new Bundle();
        args.putString("json", fortuneJson);
        args.putString("key", chartKey);
        args.putLong("currentTime", currentTime);
        args.putLong("selectedTime", selectedTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fragment recreated by the system skips getInstance, so its fields are null. The
     * fortuneJson null check restores them from the arguments and keeps values that getInstance
     * already set.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (fortuneJson == null && args != null) {
            fortuneJson = args.getString("json");
            chartKey = args.getString("key");
            chartItem = Item3.parseJson(fortuneJson);
            currentTime = args.getLong("currentTime");
            selectedTime = args.getLong("selectedTime");
        }

        View view = inflater.inflate(R.layout.fragment_life_fortune, container, false);
        layoutInflater = inflater;
        return view;

    }

    /**
     * timeText must be found before loadDate so the label can be written. The remaining views are
     * bound before the task's result reaches the main thread, because initView itself runs there.
     */
    @Override
    protected void initView(View view) {
        screenWidth = getScreenWidth(activity);
        columnScroll = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        radioGroup = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        moreColumns = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) view.findViewById(R.id.rl_column);

        shadeLeft = (ImageView) view.findViewById(R.id.shade_left);
        shadeRight = (ImageView) view.findViewById(R.id.shade_right);

        fortuneList = (ListView) view.findViewById(R.id.lv_fortune);
        fortuneAdapter = new FortuneAdapter(activity, screenWidth);
        fortuneList.setAdapter(fortuneAdapter);



        timeText = (TextView) view.findViewById(R.id.fortune_time);


        // Passing true delays the strip's first scroll until the column row has had time to be
        // measured.
        loadDate(selectedTime,true);




        fortuneList.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.common_bg)));
        fortuneList.setDividerHeight(0);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        vipTip = (RelativeLayout) view.findViewById(R.id.rl_top_vip);
        buyButton = (Button) view.findViewById(R.id.bt_buy_star);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_load_empty);

    }

    @Override
    protected void initData() {
        // One onClick handles all three views, switching on the view id.
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        timeText.setOnClickListener(this);
        columnScroll.setScrollViewListener(new ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {

            }
        });
        //点击之后跳转 到对应详情
        fortuneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's own URL is opened through UrlBuilder. A positive ac_vip_limited value
                // opens a detail page for any day.
                String path = trendList.get(position).toUrl();
                if (PrefsUtil.lvar("ac_vip_limited") > 0L) {
                    PageRouter.go(activity, UrlBuilder.getUrl(path), null, true);
                } else {
                    // The selected day is compared with currentTime's date in Shanghai time, by
                    // year, then month, then day. For example, in the same year and month,
                    // selected day 12 against today 11 shows the tip, while day 11 or 10 opens the
                    // page.
                    Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                    calender.setTimeInMillis(currentTime);
                    int nowYear = calender.get(Calendar.YEAR);
                    // Calendar months are zero-based. Adding 1 gives the month scale that
                    // DayInfo.getMonth() is compared on and printed with in buildColumns.
                    int nowMonth = calender.get(Calendar.MONTH) + 1;
                    int nowDay = calender.get(Calendar.DATE);
                    
                    // Index 15 is the selected day, so the gate depends on the chosen column, not
                    // on the tapped row.
                    DayInfo selectedDay = dayList.get(15);
                    if (selectedDay.getYear() > nowYear) {
                        vipTip.setVisibility(View.VISIBLE);

                    } else {
                        if (selectedDay.getYear() < nowYear) {
                            PageRouter.go(activity, UrlBuilder.getUrl(path), null, true); //以前的可以查看
      
                        } else {
                            //同一年份
                            if (selectedDay.getMonth() > nowMonth) {
                                //未来月份
                               vipTip.setVisibility(View.VISIBLE);//弹窗
     
                            } else {
                                if (selectedDay.getMonth() < nowMonth) {
                                    PageRouter.go(activity, UrlBuilder.getUrl(path), null, true); //以前的可以查看
      
                                } else {
                                    //同一月份
                                    if (selectedDay.getDay() > nowDay) {
                                        //未来
                                        vipTip.setVisibility(View.VISIBLE);//弹窗
       
                                    } else {
                                        PageRouter.go(activity, UrlBuilder.getUrl(path), null, true); //以前的可以查看
      
                                    }
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close:
                vipTip.setVisibility(View.GONE);
                break;
            case R.id.bt_buy_star:
                // Calls the member service with the "日运" label, then opens the VIP screen and
                // hides the tip.
                ServiceFactory.create(MemberService.class).viewMemberDetail("日运");
                ActivityUtil.startActivitySlideInRight(activity, CeceVipActivity.class);
                vipTip.setVisibility(View.GONE);
                break;
            case R.id.fortune_time:
                // The picker starts from the selected day's fields. Its answer returns in
                // onActivityResult under requestCode.
                Intent intent=new Intent(activity, ModifyProgressedChartTime.class);
                intent.putExtra("year",dayList.get(15).getYear());
                intent.putExtra("month",dayList.get(15).getMonth());
                intent.putExtra("day",dayList.get(15).getDay());
                intent.putExtra("hour",dayList.get(15).getHour());
                intent.putExtra("minute",dayList.get(15).getMinute());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                
                startActivityForResult(intent,requestCode);
                break;
        }
    }

    /**
     * 构建每日滚动条信息
     * 下标15的日期为选中日期
     */
    private void buildColumns(boolean needScroll) {
        // Cleared first, so repeated loadDate calls replace the columns instead of appending to
        // them.
        radioGroup.removeAllViews();
        int count = dayList.size();
        columnScroll.setParam(activity, screenWidth, radioGroup, shadeLeft, shadeRight, moreColumns, columnLayout);
        
        
        
        // Each column is styled by its index relative to 15. Earlier days get small blue circles,
        // later days grey circles, index 16 a distinct connector line, and index 15 a larger x104
        // circle with white text.
        for (int i = 0; i < count; i++) {
            DayInfo day = dayList.get(i);
            LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.column_radio_item, null, false);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_number);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_date);
            // tvDate holds the day number, and tvNum holds the "month月day日" text that may be
            // replaced with "今天".
            tvDate.setText(day.getDay() + "");

            tvDate.setTextColor(getResources().getColorStateList(R.color.chart_radio_color));
            View topLine = view.findViewById(R.id.center_line);
           
            
            tvNum.setText(day.getMonth() + "月" + day.getDay() + "日");
            RelativeLayout.LayoutParams param;
            if (i < 15) {
                topLine.setBackgroundColor(activity.getResources().getColor(R.color.cece_f8cda3));
                tvDate.setBackgroundResource(R.drawable.circle_bg_blue2);
                param = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x60),
                        (int) getResources().getDimension(R.dimen.x60));
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvDate.setLayoutParams(param);
                tvDate.setTextColor(activity.getResources().getColor(R.color.cece_daac20));
                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x30));
                tvNum.setTextColor(activity.getResources().getColor(R.color.cece_vip_text_8f8f8f));
            } else if (i > 15) {
                if(i==16){
                    topLine.setBackgroundResource(R.drawable.center_line_shape2);
                }else {
                    topLine.setBackgroundColor(activity.getResources().getColor(R.color.cece_ececec));
                }
                param = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x60),
                        (int) getResources().getDimension(R.dimen.x60));
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvDate.setLayoutParams(param);
                tvDate.setBackgroundResource(R.drawable.circle_bg_grey);
                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x30));
                tvNum.setTextColor(activity.getResources().getColor(R.color.home_page_grey_aeaeae));
            } else {
                topLine.setBackgroundResource(R.drawable.center_line_shape);
                param = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x104),
                        (int) getResources().getDimension(R.dimen.x104));
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvDate.setLayoutParams(param);
                tvDate.setBackgroundResource(R.drawable.circle_bg_blue);
                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x54));
                tvDate.setTextColor(activity.getResources().getColor(R.color.white));
                tvNum.setTextColor(activity.getResources().getColor(R.color.cece_main_text_color));
            }
            // Today is taken from currentTime in Shanghai time, so the "今天" label follows the
            // server time once a response has set it.
            Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            currentCal.setTimeInMillis(currentTime);
            int year = currentCal.get(Calendar.YEAR);
            int month = currentCal.get(Calendar.MONTH) + 1;
            int date = currentCal.get(Calendar.DATE);

            // True when the column's date equals today's date in Shanghai time. That column's label
            // is replaced with "今天".
            boolean isToday = (year == day.getYear()) && (month == day.getMonth()) && (date == day.getDay());
            if (isToday) {
                tvNum.setText("今天");
            }
            // The handler searches radioGroup for the tapped view and uses that index j in
            // dayList. It reloads without the delayed scroll, so the strip is rebuilt around the
            // tapped day.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        View checkView = radioGroup.getChildAt(j);
                        
                        if (checkView == v) {

                            // Clearing and then setting the flag forces a selected-state change
                            // even when the view was already selected.
                            checkView.setSelected(false);
                            checkView.setSelected(true);

                            LogUtil.d("find", "传入时间: ----- " +dayList.get(j).getLongTime());
                            loadDate(dayList.get(j).getLongTime(),false);

                        }
                    }
                }
            });
            // Adding at index i keeps child order equal to dayList order, which the click handler
            // relies on.
            radioGroup.addView(view, i);
            // Scrolling happens once, after the last column. On the first build it waits 300 ms
            // for measurement; on later builds it scrolls at once with the current measured width.
            if (i == count - 1) {
                if (needScroll) {
                    radioGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            groupWidth = radioGroup.getMeasuredWidth();
                            scrollToToday(15);
                        }
                    },300);
                } else {
                    scrollToToday(15);
                }
                
            }
        }
    }

    private int groupWidth = 0;

    /**
     * Treats the strip as 31 equal columns and centres the given one. For example, a width of 3100
     * gives offset 100; with position 15 and screenWidth 1080 the scroll is 1500 - 490 = 1010,
     * which puts column 15's centre at 1550 in the middle of the screen.
     */
    private void scrollToToday(int position) {
        int width = radioGroup.getMeasuredWidth();
        int offset = width / 31;
        columnScroll.smoothScrollTo(offset * position - (screenWidth - offset) / 2, 0);

    }

    // 获取周运势
    private void loadWeekFortune(final List<TrendItem> item) {

        if (item != null) {
            String ids = "";
            for (int i = 0; i < item.size(); i++) {
                if (item.size() > 1) {
                    ids += TagUtil.code2id(item.get(i).tagCode) + "|";

                }
            }
            // Drops the trailing separator, so "3|7|" becomes "3|7". An empty string is left as it
            // is.
            ids = ids.length() > 0 ? ids.subSequence(0, ids.length() - 1).toString() : ids;
            ApiClient.getInstance().getWeekFortune(ids, new ApiCallback() {
                @Override
                public void success(JSONObject obj) {
                    JSONArray arr;
                    try {
                        // The i-th summary's text is written onto the i-th item, so the response
                        // order must match the order of the ids sent.
                        arr = obj.getJSONArray("summary");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = arr.getJSONObject(i);
                            item.get(i).summary = json.optString("text");
                        }
                        fortuneAdapter.setData(item);
                        // Later labels and the VIP date check use this server time instead of the
                        // value passed in.
                        currentTime = obj.optLong("time");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The loading dialog is dismissed on success, failure and check alike, so none
                    // of the outcomes leaves it showing.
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

    }


    /**
     * Shows the loading dialog. TrendTask's onPostExecute and the week fortune callbacks dismiss
     * it.
     */
    private  void  loadDate(long time,boolean isBuild){
        activity.showDialog();
        // Per buildColumns' doc comment, the returned range puts the day of time at index 15.
        dayList= (ArrayList<DayInfo>) CalendarUtil.getDayRange(time);
        buildColumns(isBuild);
        
        
        
        // Both instants are shifted by the Shanghai offset and then floored to whole days of
        // 86,400,000 ms, so the day boundary is Shanghai midnight.
        long selectedDayTime = dayList.get(15).getLongTime() + TimeZone.getTimeZone("Asia/Shanghai").getOffset(dayList.get(15).getLongTime());
        long nowTime = currentTime + TimeZone.getTimeZone("Asia/Shanghai").getOffset(currentTime);
        long selectedDayStart = selectedDayTime - (selectedDayTime % (24 * 60 * 60 * 1000));
        long nowDayStart = nowTime - (nowTime % (24 * 60 * 60 * 1000));

        LogUtil.i("find", "当前时间c1" + selectedDayStart + "c2" + nowDayStart);
        // The difference is divided as a long and only then cast to int. For example, with
        // selectedDayStart - nowDayStart = 172,800,000 the result is 2 and the label reads "2天后".
        int di = (int) ((selectedDayStart - nowDayStart) / (24 * 60 * 60 * 1000));
        String dis;
        if (di == 0) {
            dis = "今天";
        } else if (di > 0) {
            dis = di + "天后";
        } else {
            dis = -di + "天前";

        }
        // The label waits for chartItem, which stays null if fortuneJson did not parse.
        if (timeText!=null&&chartItem!=null){
            if (dayList!=null&&dayList.get(15)!=null) {
                timeText.setText(chartItem.name + " " + dayList.get(15).getYear()
                        + "年" + dayList.get(15).getMonth()
                        + "月" + dayList.get(15).getDay() + "日 " + dis);
            }
        }
        // Each call starts a new task with type 1 and keeps only the latest one in trendTask,
        // which onDestroy cancels.
        trendTask = new  TrendTask(fortuneJson, chartKey, 1, time);
        trendTask.execute();
    
    
    
    
    }
    
    
    

    /**
     * 获取屏幕的宽度
     *
     * @param context
     * @return 返回屏幕的宽度
     */
    private int getScreenWidth(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }

    @Override
    public void onDestroy() {
        // cancel(true) can interrupt the background work. The isCancelled check in onPostExecute
        // keeps a late result from touching views.
        trendTask.cancel(true);
        super.onDestroy();

    }

    /**
     * Copies the inputs at construction, so a later loadDate that changes the fragment's fields
     * cannot alter a computation already running.
     */
    private class TrendTask extends AsyncTask<Void, Void, List<TrendItem>> {
        private final String json;
        private final String chartKey;
        private final int type;
        private final long time;

        public TrendTask(String json, String chartKey, int type, long time) {
            this.json = json;
            this.chartKey = chartKey;
            this.type = type;
            this.time = time;
        }

        @Override
        protected List<TrendItem> doInBackground(Void... params) {
            // Returns null when the task is cancelled before it starts or when there is no JSON;
            // onPostExecute treats null like an empty list.
            if (!isCancelled() && json != null) {
                List<TrendItem> list = ChartEngine.getTrend(json, chartKey, type, time);
                LinkedList<TrendItem> listDate = new LinkedList<TrendItem>();

                for (int i = 0; i < list.size(); i++) {
                    // Items that start "今天开始" are moved to the front, reversed among themselves by
                    // addFirst; the others keep their order. For example, [A, T1, B, T2] becomes
                    // [T2, T1, A, B].
                    if (TextUtils.equals(list.get(i).getStartTime(), "今天开始")) {
                        listDate.addFirst(list.get(i));
                    } else {
                        listDate.add(list.get(i));
                    }
                }

                return listDate;
            }
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<TrendItem> list) {
            // A cancelled task leaves trendList, the adapter and the dialog alone.
            if (!isCancelled()) {
                super.onPostExecute(list);
                activity.dismissDialog();
                trendList = list;
                // A non-empty list still has no summaries at this point. loadWeekFortune fills
                // them in and gives the list to the adapter.
                if (trendList != null && trendList.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    loadWeekFortune(trendList);

                } else {
                    // With an empty result the rows are cleared and the empty layout becomes
                    // visible until a later non-empty result hides it.
                    fortuneAdapter.setData(new ArrayList<TrendItem>());
                    emptyLayout.setVisibility(View.VISIBLE);

                }
            }

        }

    }
    

    /**
     * The picker returns its parts as strings with unit suffixes (年, 月, 日, 时, 分), which are
     * stripped before parsing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==this.requestCode&&resultCode==3002){
            String year=data.getStringExtra("year");
            String month=data.getStringExtra("month");
            String day=data.getStringExtra("day");
            String hour=data.getStringExtra("hour").replace("时","");
            String  minute=data.getStringExtra("minute").replace("分","");
            
            // Calendar.getInstance() uses the device's default time zone and keeps the current
            // seconds and milliseconds, unlike the Shanghai-based calendars elsewhere.
            Calendar calendar=Calendar.getInstance();
            calendar.set(Calendar.YEAR,Integer.parseInt(year.replace("年","")));
            // The picked month is 1-based, so 1 is subtracted for Calendar's zero-based MONTH.
            calendar.set(Calendar.MONTH,Integer.parseInt(month.replace("月",""))-1);
            calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(day.replace("日","")));
            calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE,Integer.parseInt(minute));
            
            // Rebuilds the strip around the picked day without the delayed scroll, because the
            // columns already exist and are measured.
            loadDate(calendar.getTimeInMillis(),false);
        
        
        }

    }
}
