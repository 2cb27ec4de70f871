/*
 * Shows an astrology chart for one stored record (Item3) or for a pair of them, and lets the user
 * switch chart types, step the chart date, re-skin the page, edit the records, share a snapshot
 * and open the interpretation and detail screens. Almost every handler follows one pattern. It
 * changes the shared ChartConfig chartCmd (type, "id", "id2", date), nulls selfItemJson or
 * partnerItemJson when a record changes, and then calls loadChart on the base class. The
 * overridden hooks (beforeShowChart, showImage, setTitle, getTagFromShowChart, setFanzhaoTime)
 * update the header, time row, title popup and chart name from the loaded data. fromItemId and
 * toItemId hold the current pair, compareMode decides which radio group and popup are used, and
 * themeCat holds the active skin. onCreate must bind views, then build popups, then wire
 * listeners, because some listeners attach to views inside the popups.
 */
package com.valrato.cc.activity.chart;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.ClassicalChartCalculator;
import astro.engine.ChartConfig;
import astro.engine.ChartDataPackage;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.socks.library.KLog;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.AstroCompareActivity;
import com.valrato.cc.activity.astro.AstroInterpsActivity;
import com.valrato.cc.activity.astro.AstroItemShowActivity;
import com.valrato.cc.activity.astro.ChangeChartSkin;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.astro.ModifyProgressedChartTime;
import com.valrato.cc.activity.astro.MoreDetailParamasAllActivity;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc.data.ChartNames;
import com.valrato.cc.data.ChartTypeUtil;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.astrochart.AstroAllViewActivity;
import com.valrato.cc.mvp.responder.ResponderPostingActivity;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.WeixinShareHelper;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.DateUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.utils.UserUtils;
import com.valrato.cc.view.DocUtilBar;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * One onClick switch serves the header, the footer, the guide overlay, the "more" panel and the
 * buttons inside both chart-type popups. The two radio groups and the document bar have their own
 * listeners, set up in loadAstroConfig.
 */
public class ChartActivity extends AbstractChartActivity implements View.OnClickListener {
    /**
     * Static so that the static setResponderTime can show it. Each new instance reassigns it in
     * drawChart.
     */
    private static ImageView docShadowImage;
    /**
     * Used when opening AddDocActivity to edit a record. onActivityResult reads the edited record
     * when this code comes back with result 3001.
     */
    private static final int addDocRequestCode = 2021;
    /**
     * Request code for the progressed-time picker. A result of 3002 carries year, month, day, hour
     * and minute strings that replace chartCmd.date.
     */
    private final int modifyTimeRequestCode = 2031;
    // 档案控件
    private LinearLayout shareLayout;//分享
    private LinearLayout mindReadLayout;//星盘解读
    private TextView changeSkinText;//更换皮肤
    private ImageView addDocImage;
    private TextView setUpText;//设置
    private TextView nameText;// 档案名称
    private TextView sexText;// 性别
    private TextView birthTimeText;// 出生时间
    private TextView birthPlaceText;// 出生地
    private TextView nowPlaceText;// 现居
    private TextView timeZoneText;// 标准时间
    private TextView timeZone2Text;// 人2标准时间
    private TextView timeZone3Text;// 人1夏令时
    private TextView timeZone4Text;// 人2夏令时
    private TextView modifyText;// 修改
    private TextView name2Text;// 人2档案名称
    private TextView sex2Text;// 人2性别
    private TextView birthTime2Text;// 人2出生时间
    private TextView birthPlace2Text;// 人2出生地
    private TextView nowPlace2Text;// 人2现居
    private TextView modify2Text;// 人2修改
    private RelativeLayout rightPopLayout;// 人2信息
    private RadioGroup chartTypesGroup;// 单人盘切换选项框
    private RadioGroup chartTypes2Group;// 合盘切换选项框
    /**
     * The first line holds the chart name and the second line holds the sexes of the people (see
     * setChartTitle). setTitle and the time-chart branch of onClick read back only the first line
     * or the first word.
     */
    private TextView modelNameText;
    // Popup
    private PopupWindow astroPopup;
    /**
     * Lists the nine single-chart types (tv_model1..tv_model9). compareModelPopup lists the
     * sixteen compare types. The iv_change_state click picks one of the two by compareMode.
     */
    private PopupWindow modelPopup;
    /**
     * When this popup is dismissed, the compare scroll strip comes back, because opening either
     * popup hides both strips.
     */
    private PopupWindow compareModelPopup;

    /**
     * Shown instead of the time row only for a single natal chart with no known pair (see
     * showImage).
     */
    private LinearLayout autoLayout;
    private LinearLayout addLayout;
    private LinearLayout timeLayout;// 推运时间
    private LinearLayout detailLayout;
    private LinearLayout consultLayout;//咨询达人
    private TextView titleText;
    private TextView timeText;
    private TextView userDetailText;
    private ImageView headerPullImage;
    private ImageView changeStateImage;
    private View headerLineView;
    private View bottomSpaceView;//弹窗view
    private View placeholderView;
    private TextView addDocText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView nextImage1;
    private ImageView nextImage2;
    private RelativeLayout guideLayout;
    private TextView userReportText;
    private RelativeLayout moreLayout;
    private TextView detailText;
    private TextView ziweiText;
    private TextView baziText;
    private ImageView chartTipImage;
    private TextView clickText1;
    private TextView clickText2;
    private TextView clickText3;
    private TextView clickText4;
    private RelativeLayout addDocLayout;
    private TextView addDocWeixinText;
    private TextView addDocButtonText;
    private HorizontalScrollView singleChartScroll;
    private HorizontalScrollView compareChartScroll;
    /**
     * Static so that setResponderTime can update it from outside an instance. onDestroy nulls it,
     * and after that setResponderTime does nothing.
     */
    private static TextView responderTimeText;
    private RelativeLayout titleLayout;

    // 档案浏览
    private DocUtilBar docUtilBar;
    /**
     * The two records of the current pairing. Many branches test that both are non-null to decide
     * whether a pair is known, and the n1/n2 compare buttons load the natal chart of one or the
     * other.
     */
    private String fromItemId, toItemId;
    // 当前档案
    private Item3 currentItem;

    /**
     * Built and shown by onCreateDialog for id 6. Its item click listener dismisses it after it
     * sets up a comparison.
     */
    private Dialog archiveDialog;

    // 本地Item数据库
    private DbUtils selfItemDb;
    /**
     * Fallback store. findItemById searches it only when the self store has no record with the id.
     */
    private DbUtils allItemDb;
    /**
     * Opened lazily by getModle on its first call and reused after that.
     */
    private DbUtils astroDb = null;

    // State
    private int checkedTypeId = 0;
    /**
     * Holds the id of the previously checked compare button until the compare listener updates it
     * after loading. Because of that order, the default branch of the listener compares it with
     * chart_type_back2 while it still holds the old id.
     */
    private int checkedCompareTypeId = 0;
    /**
     * lastModelIndex and modelIndex mark which single-popup button is highlighted. The
     * iv_change_state click restyles the button at the last index as unselected and the button at
     * the current index as selected, then copies current to last.
     */
    private int lastModelIndex = 0;
    /**
     * Starts at 1 and is decremented on each check of a non-"more" button in the single group.
     */
    private int modelIndex = 1;
    /**
     * The compare-popup counterpart of lastModelIndex, updated the same way when the compare popup
     * opens.
     */
    private int lastCompareIndex = 0;
    private int compareIndex = 0;

    /**
     * Decides whether selectModelButton and iv_change_state use the compare radio group and popup
     * or the single ones. onCreate derives it from partnerItemId, and every handler that enters a
     * pairing sets it to true.
     */
    private boolean compareMode = false;
    /**
     * Text of the radio button last found for a chart tag. getTagFromShowChart names the chart
     * only when this is non-blank, and a value from an earlier call stays if no button matches a
     * later tag.
     */
    private String pendingChartName = null;
    /**
     * The current chart type as a string, saved before the document list opens with request 4001.
     * A result of 3003 looks up and clicks the button with this tag, which restores the previous
     * chart.
     */
    private String chartTypeTag;

    /**
     * Hour and minute as strings. onCreate sets them to the current time, the time picker result
     * overwrites them, showImage prints them unpadded, and the ll_time click parses them back into
     * ints for the picker.
     */
    private String hour = "12";
    private String minute = "0";

    // 用于从合盘返回到一个单人盘
    private String originalItemId = null;

    // 社区的合盘
    private boolean communityMode = false;
    /**
     * True only for a community chart whose command carries both a self and a partner id.
     * showImage then shows the masked natal label for chart type 0.
     */
    private boolean communityCompare = false;

    /**
     * The tag of the button last checked in either radio group. setChartTitle uses it to decide
     * the order of the two sexes in the second line of the chart name.
     */
    private String selectedTag;
    /**
     * Progress date last passed to showImage, in a dot-separated year.month.day form that the
     * ll_time click splits into three ints.
     */
    private String progressTime;
    /**
     * When this extra equals "weixin", tapping the title shows a toast instead of the record
     * popup.
     */
    private String docType;
    /**
     * From the "gotoMore" extra. setTitle then clicks the detail view and finishes this screen.
     */
    private boolean openMoreOnStart;

    // 网络获取的数据是否是别人的星盘
    private boolean otherPersonChart = false;

    /**
     * Called from outside an instance to show the responder badge. For example, time 5 shows the
     * text 5'. The badge must already be bound by drawChart, and onDestroy's null makes the call a
     * no-op.
     */
    public static void setResponderTime(int time) {
        TextView timeView = responderTimeText;
        if (timeView != null) {
            timeView.setVisibility(View.VISIBLE);
            docShadowImage.setVisibility(View.VISIBLE);
            responderTimeText.setText(time + "'");
        }
    }

    /**
     * 合盘时返回另一个档案的id
     */
    private String getOtherItemId(String itemId) {
        // Returns the other member of the pair when both ids are set. For example, with from "a"
        // and to "b", an argument of "b" gives "a", while "c" gives null. Either id being empty
        // also gives null, and callers treat null as "no partner yet".
        if (!TextUtils.isEmpty(fromItemId) && !TextUtils.isEmpty(toItemId)) {
            if (itemId.equals(fromItemId)) {
                return toItemId;
            }
            if (itemId.equals(toItemId)) {
                return fromItemId;
            }
            return null;
        }
        return null;
    }

    /**
     * The steps must run in this order: drawChart binds the views, initPopups creates the popup
     * views, and only then can loadAstroConfig attach listeners to views from both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist when the base class starts.
        setContentView(R.layout.activity_chart_new);
        super.onCreate(savedInstanceState);

        drawChart();

        initPopups();

        // Must follow initPopups, because it attaches listeners to modifyText and modify2Text,
        // which live in the popup layout.
        loadAstroConfig();

        // Two local record stores. findItemById reads the self store first and the all store
        // second.
        selfItemDb = DbUtils.create(ChartActivity.this, "self_item.db");
        allItemDb = DbUtils.create(ChartActivity.this, "all_item.db");

        if (getIntent().hasExtra("fromItemId")) {
            fromItemId = getIntent().getStringExtra("fromItemId");
        }
        if (getIntent().hasExtra("toItemId")) {
            toItemId = getIntent().getStringExtra("toItemId");
        }
        // Default checked buttons: the natal chart in the single group and the first comparison in
        // the compare group.
        checkedTypeId = R.id.chart_type_natal;
        checkedCompareTypeId = R.id.chart_type_compare;

        // chartCmd comes from one of three sources, tried in order. The first is a "cmd" extra,
        // then a data URI with a cmd query parameter, and then an "itemId" or "item" extra, which
        // starts an empty ChartConfig and fills only "id".
        if (getIntent().hasExtra("cmd")) {
            chartCmd = new ChartConfig(getIntent().getStringExtra("cmd"));
            LogUtil.d("onCreate6", "星盘打开数据0 ===== " + chartCmd.toString());
            LogUtil.d("onCreate6", "星盘打开数据1 ===== " + getIntent().getStringExtra("from"));
            // Community charts hide the add button and the document bar. When both ids are
            // present, the pair is recorded and the type is forced to 6, which getTagFromShowChart
            // names 比较盘.
            if (getIntent().hasExtra("from") && TextUtils.equals("community", getIntent().getStringExtra("from"))) {
                LogUtil.d("onCreate6", "合盘重置:cmd0 ----- " + chartCmd.toString());
                addLayout.setVisibility(View.INVISIBLE);
                docUtilBar.setVisibility(View.GONE);
                communityMode = true;
                if (chartCmd.selfItemId != null && chartCmd.partnerItemId != null) {
                    communityCompare = true;
                    fromItemId = chartCmd.selfItemId;
                    toItemId = chartCmd.partnerItemId;

                    chartCmd.chartType = 6;
                    LogUtil.d("onCreate6", "合盘重置:cmd1 ----- " + chartCmd.toString());
                }
            }

            titleText.setText(getString(R.string.app_chart));
        } else if (getIntent().getData() != null) {
            // Deep-link case: the whole command is the cmd query parameter. With no such
            // parameter, chartCmd stays null.
            Uri uri = Uri.parse(getIntent().getData().toString());
            if (uri != null && uri.getQueryParameter("cmd") != null) {
                chartCmd = new ChartConfig(uri.getQueryParameter("cmd"));
                titleText.setText(getString(R.string.app_chart));
            }
        }
        openMoreOnStart = getIntent().getBooleanExtra("gotoMore", false);
        // Lookup by id. originalItemId is first taken from the raw extra when "original" is true,
        // and is then overwritten by the found record's id, so returnToOriginal reopens the record
        // that actually loaded.
        if (chartCmd == null && getIntent().hasExtra("itemId")) {
            chartCmd = new ChartConfig();
            if (getIntent().getBooleanExtra("original", false)) {
                originalItemId = getIntent().getStringExtra("itemId");
            }

            currentItem = findItemById(getIntent().getStringExtra("itemId"));
            if (currentItem != null) {
                docUtilBar.setItem(currentItem);
                chartCmd.handle("id", currentItem.itemId);
                originalItemId = currentItem.itemId;
                titleText.setText(currentItem.name + getResources().getString(R.string.deastrolabe));
            }
        } else if (chartCmd == null && getIntent().hasExtra("item")) {
            chartCmd = new ChartConfig();
            currentItem = (Item3) getIntent().getSerializableExtra("item");

            if (currentItem != null) {
                chartCmd.handle("id", currentItem.itemId);
                titleText.setText(currentItem.name + getString(R.string.deastrolabe));
            }
        } else if (chartCmd != null && getIntent().hasExtra("cmd")) {
            // A command with no self id makes findItemById return the first record of the self
            // store, so the title can show that record's name.
            currentItem = findItemById(chartCmd.selfItemId);
            if (currentItem != null) {
                titleText.setText(currentItem.name + getString(R.string.deastrolabe));
            }
        }

        // A pairing is assumed whenever the command names a partner.
        compareMode = (chartCmd != null && chartCmd.partnerItemId != null);

        // Each dismiss listener turns its arrow icon back. The two chart-type popups also restore
        // the scroll strip that iv_change_state hid while they were open.
        astroPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimUtil.setRotationTo0(headerPullImage);
            }
        });

        modelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimUtil.setRotationTo0(changeStateImage);
                singleChartScroll.setVisibility(View.VISIBLE);
            }
        });

        compareModelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimUtil.setRotationTo0(changeStateImage);
                compareChartScroll.setVisibility(View.VISIBLE);
            }
        });

        // 应用皮肤
        int themeId = (int) PrefsUtil.lvar("themeId");
        // A stored value of 0 means no skin was ever saved, so the default skin 4 is used. Values
        // outside 1 to 6 are not applied here.
        if (themeId == 0) {
            themeCat = 4;
            themeId = 4;
        }
        if (themeId > 0 && themeId < 7) {
            applyTheme(themeId);
        }

        // If chartCmd is null but currentItem is set, the access to chartCmd.date below throws. Every
        // path that sets currentItem also creates chartCmd first.
        if (chartCmd != null || currentItem != null) {
            // 重置时间至现在
            Calendar calendar = Calendar.getInstance();
            // Every chart opened here starts at the current date and time. hour and minute mirror
            // it for the progress label.
            hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            minute = String.valueOf(calendar.get(Calendar.MINUTE));
            chartCmd.date = calendar.getTime();
            loadChart(true);
            // Applied again after loading, using themeCat, which the earlier applyTheme may have
            // changed.
            applyTheme(themeCat);
        }

        //未读红点显示
        if (chartCmd != null && chartCmd.chartType == 0) {

            // For the natal chart (type 0), the mind-read button stays highlighted with black text
            // until "isAstroRead" is stored as true. The mind-read click stores it.
            if (!PrefsUtil.getBoolean("isAstroRead")) {
                mindReadLayout.setBackgroundResource(R.drawable.chart_read);
                userDetailText.setTextColor(getResources().getColor(R.color.black));
            } else {
                mindReadLayout.setBackgroundColor(getResources().getColor(R.color.blue1_new_cece));
                userDetailText.setTextColor(getResources().getColor(R.color.white));
            }
        }

        docType = getIntent().getStringExtra("docType");
    }

    /**
     * 绑定资源
     */
    private void drawChart() {
        // Binds the views of the chart layout, registers the chart broadcast receiver, and
        // registers this screen with the base class's activity list.
        RelativeLayout chartLayout = (RelativeLayout) findViewById(R.id.rl_chart_whole);
        autoLayout = (LinearLayout) findViewById(R.id.ll_auto);
        changeSkinText = (TextView) findViewById(R.id.tv_change_skin);
        modelNameText = (TextView) findViewById(R.id.tv_model_name);
        setUpText = (TextView) findViewById(R.id.tv_set_up);
        titleText = (TextView) findViewById(R.id.tv_app_title);
        addLayout = (LinearLayout) findViewById(R.id.iv_app_add);
        // Visible by default. A community chart hides it again in onCreate.
        addLayout.setVisibility(View.VISIBLE);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_app_title);
        singleChartScroll = (HorizontalScrollView) findViewById(R.id.scroll_hor_1);
        compareChartScroll = (HorizontalScrollView) findViewById(R.id.scroll_hor_2);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeText = (TextView) findViewById(R.id.tv_time);
        changeStateImage = (ImageView) findViewById(R.id.iv_change_state);
        chartTypesGroup = (RadioGroup) findViewById(R.id.chart_types);
        chartTypes2Group = (RadioGroup) findViewById(R.id.chart_types_2);
        mindReadLayout = (LinearLayout) findViewById(R.id.ll_mindread);
        consultLayout = (LinearLayout) findViewById(R.id.ll_consult);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        timeLayout.setOnClickListener(this);
        headerPullImage = (ImageView) findViewById(R.id.iv_header_pull);
        headerLineView = findViewById(R.id.view_header_line);
        bottomSpaceView = findViewById(R.id.bottom_space_view);
        addDocImage = (ImageView) findViewById(R.id.iv_add_doc);
        addDocText = (TextView) findViewById(R.id.tv_add_doc0);
        leftArrow = (ImageView) findViewById(R.id.iv_left);
        rightArrow = (ImageView) findViewById(R.id.iv_right);
        nextImage1 = (ImageView) findViewById(R.id.iv_chart_next1);
        nextImage2 = (ImageView) findViewById(R.id.iv_chart_next2);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_chart_guide);
        userReportText = (TextView) findViewById(R.id.tv_user_report);
        userDetailText = (TextView) findViewById(R.id.tv_user_detail);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_chart_more);
        detailText = (TextView) findViewById(R.id.tv_chart_detail);
        baziText = (TextView) findViewById(R.id.tv_chart_baiz);
        ziweiText = (TextView) findViewById(R.id.tv_chart_ziwei);
        addDocLayout = (RelativeLayout) findViewById(R.id.rl_chart_add_doc);
        addDocWeixinText = (TextView) findViewById(R.id.tv_add_doc_from_wexin);
        addDocButtonText = (TextView) findViewById(R.id.tv_add_doc);
        responderTimeText = (TextView) findViewById(R.id.tv_responder_time);
        // Hidden until setResponderTime shows it.
        responderTimeText.setVisibility(View.GONE);
        docUtilBar = (DocUtilBar) findViewById(R.id.doc_util_bar);
        chartTipImage = (ImageView) findViewById(R.id.iv_chart_tip);
        clickText1 = (TextView) findViewById(R.id.tv_chart_click1);
        clickText2 = (TextView) findViewById(R.id.tv_chart_click2);
        clickText3 = (TextView) findViewById(R.id.tv_chart_click3);
        clickText4 = (TextView) findViewById(R.id.tv_chart_click4);
        docShadowImage = (ImageView) findViewById(R.id.iv_doc_shadow);

        // The tip image appears only when the "chartGuide" flag is already true. The guide buttons
        // and the tip itself set that flag.
        if (!PrefsUtil.getBoolean("chartGuide")) {
            chartTipImage.setVisibility(View.GONE);
        }

        // Any broadcast with action "showChart" calls loadChart(true). onDestroy unregisters the
        // receiver.
        chartReceiver = new ShowChartReceiver();
        IntentFilter intentFilter = new IntentFilter("showChart");
        registerReceiver(chartReceiver, intentFilter);

        // Unless the "notFinish" extra is true, the base class's finishPreviousActivities runs and
        // this instance is then added with addActivity.
        if (!getIntent().getBooleanExtra("notFinish", false)) {
            finishPreviousActivities();

            addActivity(this);
        }
    }

    /**
     * 设置点击事件
     */
    private void loadAstroConfig() {
        // Sends clicks from the header, footer, guide, "more" panel and popup edit links to
        // onClick, then sets up the radio groups, the document bar switch and the consult button.
        autoLayout.setOnClickListener(this);
        modify2Text.setOnClickListener(this);
        modifyText.setOnClickListener(this);
        changeSkinText.setOnClickListener(this);
        setUpText.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        changeStateImage.setOnClickListener(this);
        mindReadLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        addDocImage.setOnClickListener(this);
        addDocText.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        nextImage1.setOnClickListener(this);
        nextImage2.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        ziweiText.setOnClickListener(this);
        baziText.setOnClickListener(this);
        detailText.setOnClickListener(this);
        chartTipImage.setOnClickListener(this);
        addDocLayout.setOnClickListener(this);
        addDocButtonText.setOnClickListener(this);
        addDocWeixinText.setOnClickListener(this);
        clickText1.setOnClickListener(this);
        clickText2.setOnClickListener(this);
        clickText3.setOnClickListener(this);
        clickText4.setOnClickListener(this);

        // With a known pair, the switch opens the document list in "select_doc2" mode with
        // "from,to" under request 4001, saving the current type in chartTypeTag first. Without a
        // pair it opens the single-document list under 3001.
        docUtilBar.setOnDocSwitchListener(new DocUtilBar.OnSwitchClickListener() {
            @Override
            public void onSwitchClick() {
                if (fromItemId != null && toItemId != null) {
                    Intent intent = new Intent(ChartActivity.this, DocListActivity.class);
                    intent.putExtra("type", "select_doc2");
                    intent.putExtra("id", fromItemId + "," + toItemId);
                    chartTypeTag = String.valueOf(chartCmd.chartType);
                    ActivityUtil.startActivityForResultSlideInRight(ChartActivity.this, intent, 4001);
                } else {
                    openDocSwitchList();
                }
            }
        });

        // Single-group listener. The "more" tag either starts a pairing or opens a comparison with
        // the known partner. Every other tag is passed to chartCmd as the "ct" key and reloads.
        // Afterwards the mind-read button's label and highlight are refreshed.
        chartTypesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button in the group must carry a tag, because getTag().toString() is called
                // without a null check.
                String tag = ((RadioButton) findViewById(checkedId)).getTag().toString();
                selectedTag = tag;
                if (tag.equals("more")) {
                    if (communityMode) {
                        ToastUtil.show(ChartActivity.this, "合盘不可用");
                    } else {
                        String itemId = chartCmd.selfItemId;
                        String otherItemId = getOtherItemId(itemId);
                        // No partner is known yet, so the user picks one from the document list.
                        // onActivityResult handles request 4001.
                        if (otherItemId == null) {
                            Intent intent = new Intent(ChartActivity.this, DocListActivity.class);
                            intent.putExtra("type", "select_doc2");
                            intent.putExtra("id", chartCmd.selfItemId);
                            chartTypeTag = String.valueOf(chartCmd.chartType);
                            ActivityUtil.startActivityForResultSlideInRight(ChartActivity.this, intent, 4001);
                        } else {
                            // A partner is known, so the page switches straight to comparison type
                            // 6 with that partner as "id2".
                            compareChartScroll.setVisibility(View.VISIBLE);
                            compareMode = true;
                            chartCmd.handle("ct", "6");
                            chartCmd.handle("id2", otherItemId);
                            // PrefsUtil.reloadChart is a shared flag that decides which argument
                            // loadChart receives. The same choice is repeated in the compare
                            // listener.
                            if (PrefsUtil.reloadChart) {
                                loadChart(true);
                            } else {
                                loadChart(false);
                            }
                        }
                    }
                } else {
                    chartCmd.handle("ct", tag);
                    if (PrefsUtil.reloadChart) {
                        loadChart(true);
                    } else {
                        loadChart(false);
                    }
                    modelIndex--;
                }
                // Only the natal chart (type 0) shows the unread highlight. Both branches set the
                // same label.
                if (chartCmd.chartType == 0) {
                    userDetailText.setText("星盘解读");
                    if (!PrefsUtil.getBoolean("isAstroRead")) {
                        mindReadLayout.setBackgroundResource(R.drawable.chart_read);
                        userDetailText.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        mindReadLayout.setBackgroundColor(getResources().getColor(R.color.blue1_new_cece));
                        userDetailText.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    userDetailText.setText("星盘解读");
                }
            }
        });

        // Compare-group listener. The tags "n1" and "n2" show the natal chart of the first or
        // second record of the pair, with both JSON caches cleared. Every other tag is passed as
        // "ct" with the pair as "id" and "id2".
        chartTypes2Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) findViewById(checkedId);
                String tag = button.getTag().toString();
                selectedTag = tag;
                switch (tag) {
                    case "n1":
                        chartCmd.handle("ct", "0");
                        chartCmd.handle("id", fromItemId);
                        selfItemJson = null;
                        partnerItemJson = null;
                        compareMode = true;
                        break;
                    case "n2":
                        chartCmd.handle("ct", "0");
                        chartCmd.handle("id", toItemId);
                        selfItemJson = null;
                        partnerItemJson = null;
                        compareMode = true;
                        break;
                    default:
                        // checkedCompareTypeId still holds the previously checked id here. When
                        // that was chart_type_back2, the self JSON is also cleared before the new
                        // type loads.
                        if (checkedCompareTypeId == R.id.chart_type_back2) {
                            chartCmd.handle("ct", tag);
                            chartCmd.handle("id", fromItemId);
                            chartCmd.handle("id2", toItemId);
                            selfItemJson = null;
                            break;
                        }
                        chartCmd.handle("ct", tag);
                        chartCmd.handle("id", fromItemId);
                        chartCmd.handle("id2", toItemId);
                        break;
                }
                // Checking a RadioButton that is already checked does not fire the group listener
                // again, so this does not re-enter.
                button.setChecked(true);
                if (PrefsUtil.reloadChart) {
                    loadChart(true);
                } else {
                    loadChart(false);
                }
                // Recorded after loading, so the next call sees this as the previous selection.
                checkedCompareTypeId = checkedId;
                if (chartCmd.chartType == 0) {
                    userDetailText.setText("星盘解读");
                    if (!PrefsUtil.getBoolean("isAstroRead")) {
                        mindReadLayout.setBackgroundResource(R.drawable.chart_read);
                        userDetailText.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        mindReadLayout.setBackgroundColor(getResources().getColor(R.color.blue1_new_cece));
                        userDetailText.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    userDetailText.setText("星盘解读");
                }
            }
        });

        // Starts hidden. beforeShowChart and the pairing handlers show it.
        compareChartScroll.setVisibility(View.GONE);

        //跳转咨询达人
        consultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both consult actions need a login. Without one, the login screen opens and
                // nothing else happens.
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(ChartActivity.this, UserLoginForWxActivity.class);
                    return;
                }
                if (!TextUtils.isEmpty(chartCmd.partnerItemId)) {
                    // This null check comes after chartCmd.partnerItemId has already been read, so it never
                    // guards anything.
                    if (chartCmd != null) {
                        // 合盘
                        ChartConfig conf = new ChartConfig(chartCmd.toString());
                        // The self record must be stored locally, otherwise nothing opens. The
                        // chart JSON is rebuilt from both local records with the default
                        // configuration for the command's type.
                        Item3 item1 = findItemById(chartCmd.selfItemId);
                        Item3 item2 = null;
                        // Inside this branch a partner is always named, so the group id sent is
                        // "chart2" whenever item2 is found.
                        String responderTag = "chart";
                        if (!TextUtils.isEmpty(chartCmd.partnerItemId)) {
                            item2 = findItemById(chartCmd.partnerItemId);
                            responderTag = "chart2";
                        }
                        if (item1 == null) return;
                        // conf is a copy of chartCmd parsed from its string form. It is used only
                        // to choose the default configuration by chart type.
                        String chartJson = ChartEngine.getChart(item1.toJson(), item2 == null ? null : item2.toJson(), ChartEngine.getDefaultConf(conf.chartType), chartCmd.toString());
                        String dataUrl = "chart://" + chartCmd + "==>>" + chartJson;

                        Intent postingIntent = new Intent(ChartActivity.this, ResponderPostingActivity.class);

                        LogUtil.d("responder", "chart: ----- " + dataUrl);

                        postingIntent.putExtra("groupId", responderTag);
                        postingIntent.putExtra("dataUrl", dataUrl);
                        postingIntent.putExtra("isFromChart", true);
                        if (item2 == null) {
                            postingIntent.putExtra("title", item1.name);
                        } else {
                            postingIntent.putExtra("title", item1.name + "和" + item2.name);
                        }
                        ActivityUtil.startActivitySlideInRight(ChartActivity.this, postingIntent);
                    }
                } else {
                    // For a single chart, the report page opens only for the user's own records. A
                    // chart of someone else's data shows a toast instead.
                    if (otherPersonChart) {
                        ToastUtil.show(ChartActivity.this, "暂不可以查看别人的报告哦~");
                    } else {
                        if (currentItem != null) {
                            PageRouter.go(ChartActivity.this, UrlBuilder.getUserReport(currentItem.itemId), "");
                        }
                    }
                }
            }
        });
    }

    private void openDocSwitchList() {
        // Opened under request 3001. A result of 3002 goes to reloadItem, and a result of 3001
        // goes to the edited-record branch of onActivityResult.
        Intent intent = new Intent(this, DocSwiftListActivity.class);
        intent.putExtra("from", "ChartActivity");
        intent.putExtra("nowJump", true);
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 3001);
    }

    /**
     * Builds the three popups. -1 and -2 are MATCH_PARENT and WRAP_CONTENT, true makes the popup
     * focusable, and ColorDrawable(-1) is opaque white. A background drawable lets outside touches
     * dismiss a PopupWindow on older platform versions.
     */
    private void initPopups() {
        View astroView = getLayoutInflater().inflate(R.layout.popwindow_astro, null, false);
        astroPopup = new PopupWindow(astroView, -1, -2, true);
        astroPopup.setTouchable(true);
        astroPopup.setOutsideTouchable(true);
        astroPopup.setBackgroundDrawable(new ColorDrawable(-1));
        astroPopup.setAnimationStyle(R.style.mypopwindow_anim_style_no_x);
        // The record-popup views are kept in fields so that setTitle can fill them. The right part
        // holds the second person.
        rightPopLayout = (RelativeLayout) astroView.findViewById(R.id.rl_right_pop);
        nameText = (TextView) astroView.findViewById(R.id.item_name);
        sexText = (TextView) astroView.findViewById(R.id.item_sex);
        birthTimeText = (TextView) astroView.findViewById(R.id.item_time);
        birthPlaceText = (TextView) astroView.findViewById(R.id.item_birth_place);
        nowPlaceText = (TextView) astroView.findViewById(R.id.item_now_place);
        timeZoneText = (TextView) astroView.findViewById(R.id.item_time_zone);
        timeZone3Text = (TextView) astroView.findViewById(R.id.item_time_zone3);
        timeZone4Text = (TextView) astroView.findViewById(R.id.item_time_zone4);
        modifyText = (TextView) astroView.findViewById(R.id.item_modify);
        name2Text = (TextView) astroView.findViewById(R.id.item_name1);
        sex2Text = (TextView) astroView.findViewById(R.id.item_sex1);
        birthTime2Text = (TextView) astroView.findViewById(R.id.item_time1);
        birthPlace2Text = (TextView) astroView.findViewById(R.id.item_birth_place1);
        nowPlace2Text = (TextView) astroView.findViewById(R.id.item_now_place1);
        timeZone2Text = (TextView) astroView.findViewById(R.id.item_time_zone1);
        modify2Text = (TextView) astroView.findViewById(R.id.item_modify1);

        View modelView = getLayoutInflater().inflate(R.layout.pop_check_local_model, null);
        modelPopup = new PopupWindow(modelView, -1, -2, true);
        modelPopup.setTouchable(true);
        modelPopup.setOutsideTouchable(true);
        modelPopup.setBackgroundDrawable(new ColorDrawable(-1));
        modelPopup.setAnimationStyle(R.style.mypopwindow_anim_style_bottom);
        // The nine single-chart buttons map in onClick to selectModelButton(0) through
        // selectModelButton(8).
        modelView.findViewById(R.id.tv_model1).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model2).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model3).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model4).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model5).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model6).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model7).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model8).setOnClickListener(this);
        modelView.findViewById(R.id.tv_model9).setOnClickListener(this);

        View compareView = getLayoutInflater().inflate(R.layout.pop_check_local_model2, null);
        compareModelPopup = new PopupWindow(compareView, -1, -2, true);
        compareModelPopup.setTouchable(true);
        compareModelPopup.setOutsideTouchable(true);
        compareModelPopup.setBackgroundDrawable(new ColorDrawable(-1));
        compareModelPopup.setAnimationStyle(R.style.mypopwindow_anim_style_bottom);
        // The sixteen compare buttons map in onClick to selectModelButton(0) through
        // selectModelButton(15).
        compareView.findViewById(R.id.tv_bijiao).setOnClickListener(this);
        compareView.findViewById(R.id.tv_bijiao2).setOnClickListener(this);
        compareView.findViewById(R.id.tv_zuhe).setOnClickListener(this);
        compareView.findViewById(R.id.tv_zuhe_san).setOnClickListener(this);
        compareView.findViewById(R.id.tv_zuhe_ci).setOnClickListener(this);
        compareView.findViewById(R.id.tv_shikong).setOnClickListener(this);
        compareView.findViewById(R.id.tv_shikong_san).setOnClickListener(this);
        compareView.findViewById(R.id.tv_shikong_ci).setOnClickListener(this);
        compareView.findViewById(R.id.tv_mapan).setOnClickListener(this);
        compareView.findViewById(R.id.tv_mapan2).setOnClickListener(this);
        compareView.findViewById(R.id.tv_mapan_san).setOnClickListener(this);
        compareView.findViewById(R.id.tv_mapan2_san).setOnClickListener(this);
        compareView.findViewById(R.id.tv_mapan_ci).setOnClickListener(this);
        compareView.findViewById(R.id.tv_mapan2_ci).setOnClickListener(this);
        compareView.findViewById(R.id.tv_benming).setOnClickListener(this);
        compareView.findViewById(R.id.tv_benming2).setOnClickListener(this);
    }

    @Override
    public void beforeShowChart(ChartConfig config) {
        if (config != null) {
            // Relation chart types always show the compare strip.
            if (ChartTypeUtil.isRelationChart(config.chartType)) {
                KLog.d("isRelationChart");
                compareChartScroll.setVisibility(View.VISIBLE);
                singleChartScroll.setVisibility(View.GONE);
            } else {
                KLog.d("no_isRelationChart");
                // && binds tighter than ||, so this reads as (pair known and type 0) or (type 0,
                // opened from community, and compare strip already visible). In both cases a natal
                // chart stays inside the compare strip, so the user can return to the comparison.
                if (fromItemId != null && toItemId != null && config.chartType == 0 || config.chartType == 0
                        && "community".equals(getIntent().getStringExtra("from")) && compareChartScroll.getVisibility() == View.VISIBLE) {
                    compareChartScroll.setVisibility(View.VISIBLE);
                    singleChartScroll.setVisibility(View.GONE);
                } else {
                    singleChartScroll.setVisibility(View.VISIBLE);
                    compareChartScroll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a file name such as "horoscope-7-<type key>.png" for record id 7. Relation charts
     * also get "-<date>". Spaces and slashes become underscores, so that a formatted date cannot
     * add path separators.
     */
    public String getImageName(Item3 item) {
        String name = "horoscope";
        if (item != null) {
            name = "horoscope-" + item.id;
        }
        return (ChartTypeUtil.isRelationChart(chartCmd.chartType)
                ? name + "-" + ChartTypeUtil.TYPE_KEYS[chartCmd.chartType] + "-" + DateUtil.formatAsDate(chartCmd.date)
                : name + "-" + ChartTypeUtil.TYPE_KEYS[chartCmd.chartType]).replace(' ', '_').replace('/', '_') + ".png";
    }

    /**
     * Gives the record name plus 的 plus the chart type title, and time charts add the formatted
     * chart date. Any failure, such as a chart type beyond the TITLES array, returns just the name
     * prefix.
     */
    private String getChartTitle(Item3 item) {
        String title = "";
        if (item != null) {
            title = item.name + getString(R.string.de);
        }
        try {
            return ChartTypeUtil.isTimeChart(chartCmd.chartType)
                    ? title + ChartNames.TITLES[chartCmd.chartType] + " " + DateUtil.formatAsDate(chartCmd.date)
                    : title + ChartNames.TITLES[chartCmd.chartType];
        } catch (Throwable e) {
            return title;
        }
    }

    @Override
    public void onChartTap(int x, int y) {
        // Taps are passed to the base class's detectTip with the tap coordinates.
        detectTip(x, y);
    }

    @Override
    public void onChartLongTap(int quad, int region) {
        try {
            String title = getChartTitle(currentItem);
            String fileName = BitmapUtil.saveBitmap(ChartActivity.this, drawChartBitmap(2), "large");

            Intent intent = new Intent(ChartActivity.this, ChartViewerActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("imgpath", "file://" + fileName);
            ActivityUtil.startActivitySlideInRight(this, intent);
        } catch (OutOfMemoryError oom) {
            LogUtil.d("OutOfMemory", "onChartLongTap ----- " + oom.toString());
        }
    }

    /**
     * 右滑退后
     */
    @Override
    public void onChartSwipeRight() {
        // Swiping right moves the chart date back by getStepDays for the type. Type 0 and unlisted
        // types return 0, so nothing changes and no reload happens.
        boolean shouldRefresh = false;
        int stepDays = 0;
        if (chartCmd != null && (stepDays = getStepDays(chartCmd.chartType)) > 0) {
            // The date is stepped in Asia/Shanghai time. For example, type 2 steps back 365 days,
            // which is one year except when the span crosses a leap day.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.setTime(chartCmd.date);
            calendar.add(Calendar.DAY_OF_MONTH, -stepDays);
            chartCmd.date = calendar.getTime();
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            loadChart(true);
        }
    }

    /**
     * 左滑前进
     */
    @Override
    public void onChartSwipeLeft() {
        // Swiping left moves the date forward by the same step. Adding to Calendar.DATE is the
        // same as adding to DAY_OF_MONTH.
        boolean shouldRefresh = false;
        int stepDays = 0;
        // 星盘时间
        if (chartCmd != null && (stepDays = getStepDays(chartCmd.chartType)) > 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.setTime(chartCmd.date);
            calendar.add(Calendar.DATE, stepDays);
            chartCmd.date = calendar.getTime();
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            loadChart(true);
        }
    }

    /**
     * 切换到配对的盘型
     */
    @Override
    public void onChartSwipeTop() {
        // Vertical swipes switch to the paired chart type, for example 1 to 19 and 19 back to 1.
        // Swiping twice restores the original type. Types without a pair return -1 and nothing
        // reloads.
        boolean shouldRefresh = false;
        int nextType = -1;
        if (chartCmd != null && (nextType = getPairedChartType(chartCmd.chartType)) > 0) {
            chartCmd.chartType = nextType;
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            loadChart(true);
        }
    }

    /**
     * 切换到配对的盘型
     */
    @Override
    public void onChartSwipeBottom() {
        // Does the same as swiping up: both directions only toggle to the paired type.
        boolean shouldRefresh = false;
        int nextType = -1;
        if (chartCmd != null && (nextType = getPairedChartType(chartCmd.chartType)) > 0) {
            chartCmd.chartType = nextType;
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            loadChart(true);
        }
    }

    @Override
    public void onChartR4() {
        // The base class's initDialog runs only for types other than 0.
        if (chartCmd.chartType > 0) {
            initDialog();
        }
    }

    @Override
    public Item3 getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_chart_next1:
                // Two-step guide. The first tap swaps the first guide image for the second. The
                // second tap closes the guide and stores "chartGuide" so it is not shown again.
                nextImage1.setVisibility(View.GONE);
                nextImage2.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_chart_next2:
                guideLayout.setVisibility(View.GONE);
                PrefsUtil.setBoolean("chartGuide", true);
                break;
            // Dismissing the tip stores the same flag as finishing the guide.
            case R.id.iv_chart_tip:
                chartTipImage.setVisibility(View.GONE);
                PrefsUtil.setBoolean("chartGuide", true);
                break;

            case R.id.tv_change_skin: { // 换肤
                // The current skin is sent to the skin screen. Request 8181 with result 8068
                // applies the chosen theme.
                Intent intent = new Intent(ChartActivity.this, ChangeChartSkin.class);
                intent.putExtra("themeId", themeCat);
                ActivityUtil.startActivityForResultSlideInRight(ChartActivity.this, intent, 8181);
                overridePendingTransition(R.anim.fade_out_no_effect, 0);
                break;
            }
            case R.id.ll_time: {//时间
                Intent intent = new Intent(ChartActivity.this, ModifyProgressedChartTime.class);

                // Prefills the picker from the last progress date, split on "." into year, month
                // and day, plus the current hour and minute. With no progress time, the picker
                // gets no extras.
                if (!StringUtil.isBlank(progressTime)) {
                    String ymd[] = progressTime.split("\\.");
                    intent.putExtra("year", Integer.parseInt(ymd[0]));
                    intent.putExtra("month", Integer.parseInt(ymd[1]));
                    intent.putExtra("day", Integer.parseInt(ymd[2]));
                    intent.putExtra("hour", Integer.parseInt(hour));
                    intent.putExtra("minute", Integer.parseInt(minute));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, modifyTimeRequestCode);
                break;
            }
            case R.id.tv_set_up: { // 设置
                Intent intent = new Intent(ChartActivity.this, AstroConfigActivity.class);
                // Settings are opened for the current chart type. Result 20002 reloads the chart,
                // or finishes the screen when there is no chart at all.
                intent.putExtra("chartType", chartCmd.chartType);
                ActivityUtil.startActivityForResultSlideInRight(ChartActivity.this, intent, 20001);
                break;
            }
            // The add icon and the share button both share a snapshot. A login is required,
            // community charts cannot be shared, and the document bar is hidden so it is not in
            // the image. shareChartImage shows it again when the share UI closes.
            case R.id.iv_app_add:
            case R.id.ll_share://分享
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                    return;
                }
                if (communityMode) {
                    ToastUtil.show(this, "此处不可分享");
                    return;
                }
                docUtilBar.setVisibility(View.GONE);
                shareChartImage();
                UserEventTracker.getInstance(this).setUserEvent("click_xingpan_share");
                break;
            case R.id.iv_change_state: {// 切换盘
                // The popup rises from the bottom, offset by the x80 dimension, above the header
                // line. Both scroll strips are hidden until its dismiss listener restores one.
                if (compareMode) {// 打开合盘列表
                    compareModelPopup.showAtLocation(headerLineView, Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.x80));
                } else {
                    modelPopup.showAtLocation(headerLineView, Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.x80));
                }
                singleChartScroll.setVisibility(View.GONE);
                compareChartScroll.setVisibility(View.GONE);

                AnimUtil.setRotationTo180(changeStateImage);

                View view = null;
                int from, to;
                if (compareMode) {
                    view = compareModelPopup.getContentView();
                    from = lastCompareIndex;
                    to = compareIndex;
                } else {
                    view = modelPopup.getContentView();
                    from = lastModelIndex;
                    to = modelIndex;
                }

                if (view == null) {
                    return;
                }

                try {
                    TextView textView = null;
                    if (from >= 0) {
                        // The button is found through reflection on R.id, by the field name
                        // "tv_model" plus the index plus one. For example, index 0 resolves
                        // R.id.tv_model1, which gets the unselected colour and background.
                        textView = (TextView) view.findViewById(R.id.class.getDeclaredField("tv_model" + (from + 1)).getInt("tv_model" + (from + 1)));
                        textView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                        textView.setBackgroundResource(R.drawable.tv_astro_model_bg);
                    }
                    if (modelIndex >= 0) {
                        // The button at the current index, for example index 1 resolving
                        // tv_model2, gets white text and the checked background.
                        textView = (TextView) view.findViewById(R.id.class.getDeclaredField("tv_model" + (to + 1)).getInt("tv_model" + (to + 1)));
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.tv_astro_model_check_bg);
                    }
                } catch (Exception e) {
                    LogUtil.e("chart ----- ", e);
                }

                // Remembers what is highlighted now, so the next opening restyles it back to
                // unselected.
                if (compareMode) {
                    lastCompareIndex = compareIndex;
                } else {
                    lastModelIndex = modelIndex;
                }
                break;
            }
            // The left arrow steps back in time (the same as swiping right) and the right arrow
            // steps forward.
            case R.id.iv_left:
                onChartSwipeRight();
                break;
            case R.id.iv_right:
                onChartSwipeLeft();
                break;
            case R.id.ll_detail:
                // The detail panel opens only for types 0 and 19. Other types get a toast.
                if (chartCmd.chartType != 0 && chartCmd.chartType != 19) {
                    ToastUtil.show(this, "详细参数仅限本命盘查看");
                    break;
                }
                moreLayout.setVisibility(View.VISIBLE);
                break;
            // The add-document icon and text and the mind-read button all open an interpretation
            // screen. Which screen opens depends on the chart type: type 0, type 19, time charts,
            // and everything else.
            case R.id.tv_add_doc0:
            case R.id.iv_add_doc:
            case R.id.ll_mindread: {//星盘解读
                trackAction("Read");
                if (otherPersonChart) {
                    ToastUtil.show(ChartActivity.this, "暂不可以查看别人的星盘解读哦~");
                    break;
                }

                // When the screen was opened with "canDetailClick" true, the tap is tracked and
                // then ignored.
                if (getIntent().getBooleanExtra("canDetailClick", false)) {
                    return;
                }
                UserEventTracker.getInstance(this).setUserEvent("clickAstro_explain");

                // Type 0 marks the interpretation as read, so the button loses its unread
                // highlight at once and the onCreate check passes from now on.
                if (chartCmd.chartType == 0) {
                    //未读红点显示
                    PrefsUtil.setBoolean("isAstroRead", true);
                    mindReadLayout.setBackgroundColor(getResources().getColor(R.color.blue1_new_cece));
                    userDetailText.setTextColor(getResources().getColor(R.color.white));
                    Analytics.sendEvent(ChartActivity.this, "星盘解读", "来源", "星盘页");

                    Intent newAllViewIntent = new Intent(ChartActivity.this, AstroAllViewActivity.class);

                    Item3 selfItem = Item3.parseJson(selfItemJson);
                    // A saved per-type configuration, if there is one, replaces the default when
                    // the full natal chart is built. Without one, null is passed.
                    AstroConfigModleNew modle = getModle();
                    String astroconf = null;
                    if (modle != null) {
                        astroconf = modle.getAstroConfig();
                    }
                    String chartJson = ChartEngine.getFullNatalChart(selfItemJson, partnerItemJson, astroconf, chartCmd.toString());

                    // FOR ALL VIEW
                    Bundle data = new Bundle();
                    data.putSerializable("item", selfItem);
                    data.putString("json_data", chartJson);
                    data.putString("cmd", chartCmd.toString());
                    data.putString("id", chartCmd.selfItemId);

                    // isNet is false only when a local record was resolved for this screen.
                    if (currentItem != null) {
                        data.putBoolean("isNet", false);
                    } else {
                        data.putBoolean("isNet", true);
                    }

                    newAllViewIntent.putExtra("bundle", data);
                    newAllViewIntent.putExtra("isFromChart", true);
                    if (selfItem != null) {
                        newAllViewIntent.putExtra("itemId", selfItem.itemId);
                    }
                    ActivityUtil.startActivitySlideInRight(this, newAllViewIntent);
                } else if (chartCmd.chartType == 19) {
                    AstroConfigModleNew modle = getModle();
                    String astroconf = null;
                    if (modle != null) {
                        astroconf = modle.getAstroConfig();
                    }
                    Intent newAllViewIntent = new Intent(ChartActivity.this, MoreDetailParamasAllActivity.class);
                    String chartJson = ChartEngine.getFullNatalChart(selfItemJson, partnerItemJson, astroconf, chartCmd.toString());
                    String classicalPlanets = ClassicalChartCalculator.getClassicalChart(selfItemJson, partnerItemJson, astroconf, chartCmd.toString());
                    newAllViewIntent.putExtra("json_data", chartJson);
                    newAllViewIntent.putExtra("username", "天象");
                    newAllViewIntent.putExtra("no_click", true);
                    newAllViewIntent.putExtra("classical", classicalPlanets);
                    ActivityUtil.startActivitySlideInRight(this, newAllViewIntent);
                } else if (ChartTypeUtil.isTimeChart(chartCmd.chartType)) {
                    Intent interpsIntent = new Intent(ChartActivity.this, AstroInterpsActivity.class);
                    interpsIntent.putExtra("item1", selfItemJson);
                    interpsIntent.putExtra("item2", partnerItemJson);
                    interpsIntent.putExtra("type", chartCmd.chartType);
                    interpsIntent.putExtra("time", chartCmd.date.getTime());
                    // Only the first space-separated word of the chart name is used, so "日返盘
                    // <time>" from setFanzhaoTime becomes "日返盘".
                    interpsIntent.putExtra("title", modelNameText.getText().toString().split(" ")[0]);
                    ActivityUtil.startActivityBottmoToTop(this, interpsIntent);

                } else {
                    // All other types are treated as comparisons. The screen gets both JSON
                    // records, the pair ids when known, the full chart name and the command text.
                    Intent compareIntent = new Intent(ChartActivity.this, AstroCompareActivity.class);
                    if (!TextUtils.isEmpty(fromItemId)) {
                        compareIntent.putExtra("fromItemId", fromItemId);
                    }
                    if (!TextUtils.isEmpty(toItemId)) {
                        compareIntent.putExtra("toItemId", toItemId);
                    }
                    compareIntent.putExtra("item1", selfItemJson);
                    compareIntent.putExtra("item2", partnerItemJson);
                    compareIntent.putExtra("type", chartCmd.chartType);
                    compareIntent.putExtra("title", modelNameText.getText().toString());
                    compareIntent.putExtra("cmdText", chartCmd.toString());
                    ActivityUtil.startActivityBottmoToTop(this, compareIntent);
                }
                break;
            }
            case R.id.rl_app_title:// 档案信息弹窗
                LogUtil.i("docType", docType);
                // For the "weixin" document type, the record popup does not open.
                if (!StringUtil.isEmpty(docType) && docType.equals("weixin")) {
                    ToastUtil.show(ChartActivity.this, "档案已删除或解析失败");
                    return;
                }
                UserEventTracker.getInstance(this).setUserEvent("clickAstro_title");
                // The popup drops below bottomSpaceView and the arrow turns 180 degrees. The
                // dismiss listener set in onCreate turns it back.
                astroPopup.showAsDropDown(bottomSpaceView);
                AnimUtil.setRotationTo180(headerPullImage);
                break;
            case R.id.tv_chart_click1:

                if (chartCmd != null) {
                    // The parameter screen needs types 0 or 19 and a parseable self record. Clicks
                    // inside it are enabled only for type 0.
                    if (chartCmd.chartType == 0 || chartCmd.chartType == 19) {
                        Item3 item = Item3.parseJson(selfItemJson);
                        if (item != null) {
                            AstroConfigModleNew modle = getModle();
                            String astroconf = null;
                            if (modle != null) {
                                astroconf = modle.getAstroConfig();
                            }

                            Intent newCodeIntent = new Intent(ChartActivity.this, AstroItemShowActivity.class);
                            String chartJson = ChartEngine.getFullNatalChart(selfItemJson, partnerItemJson, astroconf,
                                    chartCmd.toString());

                            newCodeIntent.putExtra("json_data", chartJson);
                            newCodeIntent.putExtra("username", item.name);
                            newCodeIntent.putExtra("usersex", item.sex);

                            if (chartCmd.chartType == 0) {
                                newCodeIntent.putExtra("no_click", false);
                            } else {
                                newCodeIntent.putExtra("no_click", true);
                            }
                            newCodeIntent.putExtra("type", AstroItemShowActivity.TYPE_PARAMS);
                            ActivityUtil.startActivitySlideInRight(this, newCodeIntent);
                            // The "more" panel closes only after a screen actually opens.
                            moreLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.show(this, "详细参数仅限本命盘查看");
                    }
                }
                break;
            case R.id.tv_chart_baiz:
            case R.id.tv_chart_click3: {
                // BaZi and ZiWei receive only the record id, and only when the self JSON parses.
                // Otherwise the screen opens with just its type.
                Item3 item = Item3.parseJson(selfItemJson);
                Analytics.sendEvent(ChartActivity.this, "查看更多测试内容", "类别", "八字五行");

                Intent eightWuxingIntent = new Intent(ChartActivity.this, AstroItemShowActivity.class);
                if (item != null) {
                    eightWuxingIntent.putExtra("itemId", item.itemId);
                }
                eightWuxingIntent.putExtra("type", AstroItemShowActivity.TYPE_BAZI);
                ActivityUtil.startActivitySlideInRight(this, eightWuxingIntent);
                moreLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_chart_detail:
            case R.id.tv_chart_click2:
                if (chartCmd != null) {
                    // The classical chart is computed here from both JSON records and the saved
                    // configuration. Name and sex are added only when the self JSON parses.
                    if (chartCmd.chartType == 0 || chartCmd.chartType == 19) {
                        Item3 item = Item3.parseJson(selfItemJson);
                        AstroConfigModleNew modle = getModle();
                        String astroconf = null;
                        if (modle != null) {
                            astroconf = modle.getAstroConfig();
                        }

                        Intent classicalIntent = new Intent(ChartActivity.this, AstroItemShowActivity.class);
                        String classicalPlanets = ClassicalChartCalculator.getClassicalChart(selfItemJson, partnerItemJson, astroconf, chartCmd.toString());
                        if (item != null) {
                            classicalIntent.putExtra("username", item.name);
                            classicalIntent.putExtra("usersex", item.sex);
                        }
                        if (chartCmd.chartType == 0) {
                            classicalIntent.putExtra("no_click", false);
                        } else {
                            classicalIntent.putExtra("no_click", true);
                        }
                        classicalIntent.putExtra("classical", classicalPlanets);
                        classicalIntent.putExtra("type", AstroItemShowActivity.TYPE_CLASSICAL);
                        ActivityUtil.startActivitySlideInRight(this, classicalIntent);

                        moreLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(this, "详细参数仅限本命盘查看");
                    }
                }
                break;
            case R.id.tv_chart_ziwei:
            case R.id.tv_chart_click4: {
                Item3 item = Item3.parseJson(selfItemJson);
                Analytics.sendEvent(ChartActivity.this, "查看更多测试内容", "类别", "紫微斗数");
                Intent ziweiIntent = new Intent(ChartActivity.this, AstroItemShowActivity.class);
                if (item != null) {
                    ziweiIntent.putExtra("itemId", item.itemId);
                }
                ziweiIntent.putExtra("type", AstroItemShowActivity.TYPE_ZIWEI);
                ActivityUtil.startActivitySlideInRight(this, ziweiIntent);

                moreLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.rl_chart_more:
                // Tapping the panel's own background closes it.
                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_add_doc: {
                // Adds a new record, not the user's own. Request 3396 with result 3001 switches
                // the chart to the new record.
                Intent intent = new Intent(ChartActivity.this, AddDocActivity.class);
                intent.putExtra("selfMode", false);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 3396);
                addDocLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.rl_chart_add_doc:
                addDocLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_add_doc_from_wexin:
                // Sends an add-document invitation through the share helper with an empty
                // argument, then closes the overlay.
                WeixinShareHelper.addDocShareToWeixin(this, "");
                addDocLayout.setVisibility(View.GONE);
                break;
            // The compare buttons map in order to children 0 to 15 of the compare radio group.
            case R.id.tv_bijiao://关系盘  比较
                selectModelButton(0);
                break;
            case R.id.tv_bijiao2:
                selectModelButton(1);
                break;
            case R.id.tv_zuhe:
                selectModelButton(2);
                break;
            case R.id.tv_zuhe_san:
                selectModelButton(3);
                break;
            case R.id.tv_zuhe_ci:
                selectModelButton(4);
                break;
            case R.id.tv_shikong:
                selectModelButton(5);
                break;
            case R.id.tv_shikong_san:
                selectModelButton(6);
                break;
            case R.id.tv_shikong_ci:
                selectModelButton(7);
                break;
            case R.id.tv_mapan:
                selectModelButton(8);
                break;
            case R.id.tv_mapan2:
                selectModelButton(9);
                break;
            case R.id.tv_mapan_san:
                selectModelButton(10);
                break;
            case R.id.tv_mapan2_san:
                selectModelButton(11);
                break;
            case R.id.tv_mapan_ci:
                selectModelButton(12);
                break;
            case R.id.tv_mapan2_ci:
                selectModelButton(13);
                break;
            case R.id.tv_benming:
                selectModelButton(14);
                break;
            case R.id.tv_benming2:
                selectModelButton(15);
                break;
            // The single buttons pass index 0 to 8, which selectModelButton offsets by one. Child
            // 0 of the single group cannot be reached from this popup.
            case R.id.tv_model1://单盘按钮
                selectModelButton(0);
                break;
            case R.id.tv_model2:
                selectModelButton(1);
                break;
            case R.id.tv_model3:
                selectModelButton(2);
                break;
            case R.id.tv_model4:
                selectModelButton(3);
                break;
            case R.id.tv_model5:
                selectModelButton(4);
                break;
            case R.id.tv_model6:
                selectModelButton(5);
                break;
            case R.id.tv_model7:
                selectModelButton(6);
                break;
            case R.id.tv_model8:
                selectModelButton(7);
                break;
            case R.id.tv_model9:
                selectModelButton(8);
                break;
            // 档案编辑的点击事件
            case R.id.item_modify: {
                // Edits the first record. isSelfItemId decides whether AddDocActivity opens in
                // self mode, and the result comes back under addDocRequestCode.
                astroPopup.dismiss();

                Item3 item = findItemById(chartCmd.selfItemId);
                if (item != null) {
                    openEditDocument(item, isSelfItemId(item.itemId));
                }
                break;
            }
            case R.id.item_modify1: {
                astroPopup.dismiss();
                // Edits the second record of a pair, in the same way.
                Item3 item = findItemById(chartCmd.partnerItemId);
                if (item != null) {
                    openEditDocument(item, isSelfItemId(item.itemId));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 选中一个盘型按钮，滚动到它的位置并点击
     */
    private void selectModelButton(int index) {
        // The chosen button is scrolled into view, using its window coordinates as the scroll
        // target, and clicked. The click runs the group's listener, which loads the chart. For
        // example, single index 0 clicks child 1 of chartTypesGroup, while compare index 0 clicks
        // child 0 of chartTypes2Group.
        RadioButton button = null;
        int[] pos = new int[2];
        if (compareMode) {
            button = (RadioButton) chartTypes2Group.getChildAt(index);
            button.getLocationInWindow(pos);
            compareChartScroll.smoothScrollTo(pos[0], pos[1]);
        } else {
            button = (RadioButton) chartTypesGroup.getChildAt(index + 1);
            button.getLocationInWindow(pos);
            singleChartScroll.smoothScrollTo(pos[0], pos[1]);
        }
        button.performClick();
        // Both popups are dismissed whichever was open. A dismiss on a popup that is not showing
        // has no effect.
        modelPopup.dismiss();
        compareModelPopup.dismiss();
    }

    /**
     * Switches to another record. Clicking compare child 0 runs the compare listener, which loads
     * once, and the loadChart(false) at the end loads again with the new record. A null id skips
     * the record change and only reloads.
     */
    private void reloadItem(String itemId) {
        // 选择单人盘0
        chartTypes2Group.getChildAt(0).performClick();
        if (itemId != null) {
            currentItem = findItemById(itemId);
            docUtilBar.setItem(currentItem);
            if (currentItem != null) {
                // The title reads 自己 when UserUtils.isSelf matches the record name, and otherwise
                // shows the name.
                titleText.setText(UserUtils.isSelf(currentActivity, currentItem.name) ? "自己" : currentItem.name);
                chartCmd.handle("id", currentItem.itemId);
            }

            // 变更
            selfItemJson = null;
        }
        loadChart(false);
    }

    /**
     * 跳转到其他页面的回传数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch matches a request code from this screen with the result code its target
        // returns. Every matched branch reads data, so those targets must return an Intent.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "requestCode ----- " + requestCode + " ----- resultCode ----- " + resultCode);
        // Skin screen result. The theme applies first. A record id in the result means the record
        // also changed, so the self JSON is cleared before the reload.
        if (requestCode == 8181 && resultCode == 8068) {//换肤返回的
            int themeId = data.getIntExtra("themeId", -1);

            // 存入皮肤id
            applyTheme(themeId);

            // 判断用户是否更改了档案
            String itemId = data.getStringExtra("itemId");
            if (itemId != null) {
                currentItem = findItemById(itemId);
                if (currentItem != null) {
                    chartCmd.handle("id", currentItem.itemId);
                }
                selfItemJson = null;
                loadChart(false);
            } else {
                loadChart(false);
            }
        } else if (requestCode == 2001 && resultCode == 2002) {
            if (data.getBooleanExtra("back", false)) {
                finish();
            }
        } else if ((requestCode == 3001 || requestCode == 2001) && resultCode == 3002) {
            reloadItem(data.getStringExtra("itemId"));
        } else if (requestCode == 20001 && resultCode == 20002) {
            // After settings, a screen with neither a command nor a record has nothing to reload,
            // so it closes.
            if (chartCmd == null && currentItem == null) {
                finish();
            } else {
                loadChart(true);
            }
        } else if (requestCode == 4001) {
            // The user picked a single partner ("id2") from the list. The chart becomes comparison
            // type 6 with the current self record as the first of the pair. If the partner is not
            // stored locally, nothing changes.
            if (resultCode == 4002) {
                addDocImage.setVisibility(View.GONE);
                addDocText.setVisibility(View.VISIBLE);
                docShadowImage.setVisibility(View.VISIBLE);

                Item3 item = findItemById(data.getStringExtra("id2"));
                if (item == null) {
                    return;
                }
                chartCmd.chartType = 6;
                chartCmd.partnerItemId = item.itemId;
                fromItemId = chartCmd.selfItemId;
                toItemId = chartCmd.partnerItemId;
                loadChart(false);
                singleChartScroll.setVisibility(View.GONE);
                chartTypes2Group.getChildAt(0).performClick();
                compareChartScroll.setVisibility(View.VISIBLE);
                compareMode = true;
                userDetailText.setText("星盘解读");
                setChartName("比较盘");
            } else if (resultCode == 3003) {
                if (chartTypesGroup != null) {
                    RadioButton button = (RadioButton) chartTypesGroup.findViewWithTag(chartTypeTag);
                    if (button == null) {
                        button = (RadioButton) chartTypes2Group.findViewWithTag(chartTypeTag);
                        if (button != null) {
                            pendingChartName = button.getText().toString();
                            button.performClick();
                        }
                    }

                    if (button != null) {
                        button.performClick();
                        pendingChartName = button.getText().toString();
                    }
                }

            } else if (resultCode == 1002) {
                addDocImage.setVisibility(View.GONE);
                addDocText.setVisibility(View.VISIBLE);
                docShadowImage.setVisibility(View.VISIBLE);

                String itemIds = data.getStringExtra("id");
                if (!StringUtil.isBlank(itemIds)) {
                    String[] ids = itemIds.split("\\,");
                    if (ids.length == 2) {
                        chartCmd.selfItemId = ids[0];
                        chartCmd.partnerItemId = ids[1];
                        chartCmd.chartType = 6;

                        compareMode = true;
                        selfItemJson = null;
                        partnerItemJson = null;

                        chartTypes2Group.getChildAt(0).performClick();
                        fromItemId = chartCmd.selfItemId;
                        toItemId = chartCmd.partnerItemId;
                        loadChart(true);
                    }
                }
                userDetailText.setText("星盘解读");
            }
        } else if ((requestCode == addDocRequestCode || requestCode == 3001) && resultCode == 3001) {
            // The record is read from a Bundle extra named "item", which itself holds the
            // serialized record under "item".
            Bundle b = data.getBundleExtra("item");
            Item3 item = (Item3) b.getSerializable("item");

            docUtilBar.setItem(item);
            if (item != null) {
                if (chartCmd != null) {
                    if (chartCmd.selfItemId != null && chartCmd.partnerItemId != null) {
                        //根据比较的时候第几个档案来得
                        LogUtil.d("cmd1", "编辑的第一个档案 ----- " + item);
                        if (item.itemId.equals(chartCmd.selfItemId)) {
                            // 第一个档
                            titleText.setText(item.name);
                            chartCmd.handle("id", item.itemId);

                            selfItemJson = null;
                            loadChart(false);
                        } else if (item.itemId.equals(chartCmd.partnerItemId)) {
                            LogUtil.d("cmd1", "编辑的第二个档案 ===== " + item);
                            // 第二个档
                            titleText.setText(item.name);
                            chartCmd.handle("id2", item.itemId);

                            partnerItemJson = null;
                            loadChart(false);
                        }
                    } else {
                        if (chartCmd.selfItemId != null && item.itemId.equals(chartCmd.selfItemId)) {
                            // 第一个档
                            titleText.setText(item.name);
                            chartCmd.handle("id", item.itemId);

                            selfItemJson = null;
                            loadChart(false);
                        }
                    }
                }
            } else {
                LogUtil.d("PHP", "档案编辑回传回来的档案是空");
            }
        } else if (requestCode == modifyTimeRequestCode && resultCode == 3002) {
            // 选择时间返回来的
            String yearObj = data.getStringExtra("year");
            // The picker returns strings with unit suffixes, which are stripped before parsing.
            // For example, "3月" gives 3, and Calendar.MONTH then gets 2, because Calendar months
            // count from 0.
            String monthObj = data.getStringExtra("month");
            String dayObj = data.getStringExtra("day");
            hour = data.getStringExtra("hour").replace("时", "");
            minute = data.getStringExtra("minute").replace("分", "");
            // Starts from the current moment, so the seconds and milliseconds are those of the
            // current time and not zero.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, Integer.parseInt(yearObj.replace("年", "")));
            calendar.set(Calendar.MONTH, Integer.parseInt(monthObj.replace("月", "")) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(dayObj.replace("日", "")));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
            chartCmd.date = calendar.getTime();
            loadChart(false);
        } else if ((requestCode == 3396 || requestCode == 1001) && resultCode == 3001) {//添加档案返回来的处理
            String itemId = data.getStringExtra("itemId");
            if (itemId != null) {
                // 选择单人盘0
                chartTypes2Group.getChildAt(0).performClick();
                currentItem = findItemById(itemId);
                if (currentItem != null) {
                    titleText.setText(currentItem.name);
                    chartCmd.handle("id", currentItem.itemId);
                }

                selfItemJson = null;
                loadChart(false);
            }

            // The new record is read again through ItemDbHelper for the document bar and the
            // success dialog.
            if (!TextUtils.isEmpty(itemId)) {
                Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
                docUtilBar.setItem(item);
                DialogHelper.showAddDocSuccessDialog(currentActivity, item);
            }
        }
    }

    /**
     * Any id outside 1 to 6 falls back to theme 2, so applyTheme(0) stores and shows theme 2. Each
     * theme saves itself under "themeId", restyles the skin button, the responder badge and the
     * settings button, and shows the add-document control. Theme 1 uses the image version of that
     * control, and the others use the text version.
     */
    private void applyTheme(int themeId) {
        if (themeId < 1 || themeId > 6) {
            themeId = 2;
        }

        LogUtil.d("changeSkin", "现在的皮肤是 ----- " + themeId);
        if (themeId == 3) {
            themeCat = 3;
            PrefsUtil.setlvar("themeId", (long) themeCat);

            changeSkinText.setText("专业");
            changeSkinText.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
            changeSkinText.setBackgroundResource(R.drawable.theme_zhuanye_change_skin);
            if (responderTimeText != null) {
                responderTimeText.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
                responderTimeText.setBackgroundResource(R.drawable.theme_zhuanye_change_skin);
            }
            setUpText.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
            setUpText.setBackgroundResource(R.drawable.theme_zhuanye_change_skin);
            addDocText.setVisibility(View.VISIBLE);
            addDocImage.setVisibility(View.GONE);
            docShadowImage.setVisibility(View.VISIBLE);
            addDocText.setTextColor(getResources().getColor(R.color.skin_zhuanye_text_color));
            addDocText.setBackgroundResource(R.drawable.theme_zhuanye_change_skin);
        } else if (themeId == 2) {
            themeCat = 2;
            PrefsUtil.setlvar("themeId", (long) themeCat);

            changeSkinText.setText("A32");
            changeSkinText.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
            changeSkinText.setBackgroundResource(R.drawable.theme_a32_change_skin);
            if (responderTimeText != null) {
                responderTimeText.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
                responderTimeText.setBackgroundResource(R.drawable.theme_a32_change_skin);
            }
            setUpText.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
            setUpText.setBackgroundResource(R.drawable.theme_a32_change_skin);

            addDocText.setVisibility(View.VISIBLE);
            addDocImage.setVisibility(View.GONE);
            docShadowImage.setVisibility(View.VISIBLE);
            addDocText.setTextColor(getResources().getColor(R.color.skin_a32_text_color));
            addDocText.setBackgroundResource(R.drawable.theme_a32_change_skin);
        } else if (themeId == 1) {
            themeCat = 1;
            PrefsUtil.setlvar("themeId", (long) themeCat);

            changeSkinText.setText("文字");
            changeSkinText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            changeSkinText.setBackgroundResource(R.drawable.theme_wenzi_change_skin_wenzi);
            if (responderTimeText != null) {
                responderTimeText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                responderTimeText.setBackgroundResource(R.drawable.theme_wenzi_change_skin_wenzi);
            }
            setUpText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            setUpText.setBackgroundResource(R.drawable.theme_wenzi_change_skin_wenzi);

            addDocText.setVisibility(View.GONE);
            addDocImage.setVisibility(View.VISIBLE);
            docShadowImage.setVisibility(View.VISIBLE);
            addDocImage.setImageResource(R.drawable.btn_jiedu);
        } else if (themeId == 4) {
            themeCat = 4;
            PrefsUtil.setlvar("themeId", (long) themeCat);

            changeSkinText.setText("清新");
            changeSkinText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            changeSkinText.setBackgroundResource(R.drawable.theme_qingxin_change_skin);
            if (responderTimeText != null) {
                responderTimeText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                responderTimeText.setBackgroundResource(R.drawable.theme_qingxin_change_skin);
            }
            setUpText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            setUpText.setBackgroundResource(R.drawable.theme_qingxin_change_skin);
            addDocText.setVisibility(View.VISIBLE);
            addDocImage.setVisibility(View.GONE);
            docShadowImage.setVisibility(View.VISIBLE);
            addDocText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            addDocText.setBackgroundResource(R.drawable.theme_qingxin_change_skin);
        } else if (themeId == 6) {
            themeCat = 6;
            PrefsUtil.setlvar("themeId", (long) themeCat);

            changeSkinText.setText("黑夜");
            changeSkinText.setBackgroundResource(R.drawable.theme_heiye_change_skin);
            changeSkinText.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));

            if (responderTimeText != null) {
                responderTimeText.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));
                responderTimeText.setBackgroundResource(R.drawable.theme_heiye_change_skin);
            }
            setUpText.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));
            setUpText.setBackgroundResource(R.drawable.theme_heiye_change_skin);
            addDocText.setVisibility(View.VISIBLE);
            addDocImage.setVisibility(View.GONE);
            docShadowImage.setVisibility(View.VISIBLE);
            addDocText.setTextColor(getResources().getColor(R.color.skin_heiye_text_color));
            addDocText.setBackgroundResource(R.drawable.theme_heiye_change_skin);
        } else if (themeId == 5) {
            themeCat = 5;
            PrefsUtil.setlvar("themeId", (long) themeCat);

            changeSkinText.setText("温暖");
            changeSkinText.setBackgroundResource(R.drawable.theme_wennuan_change_skin);
            changeSkinText.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));

            if (responderTimeText != null) {
                responderTimeText.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));
                responderTimeText.setBackgroundResource(R.drawable.theme_wennuan_change_skin);
            }
            setUpText.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));
            setUpText.setBackgroundResource(R.drawable.theme_wennuan_change_skin);
            addDocText.setVisibility(View.VISIBLE);
            addDocImage.setVisibility(View.GONE);
            docShadowImage.setVisibility(View.VISIBLE);
            addDocText.setTextColor(getResources().getColor(R.color.skin_wennuan_text_color));
            addDocText.setBackgroundResource(R.drawable.theme_wennuan_change_skin);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 6 is built here. It shows the names from ItemDbHelper.getArrItems(true)
        // in a full-screen list, and picking one starts a comparison with the current record. A
        // null list gives no dialog.
        if (id == 6) {
            archiveDialog = new Dialog(this, R.style.Dialog_Fullscreen);
            View view = LayoutInflater.from(this).inflate(R.layout.general_list, null);
            archiveDialog.setContentView(view);
            archiveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            archiveDialog.setCanceledOnTouchOutside(false);
            ListView listView = (ListView) view.findViewById(R.id.general_list_view);
            final List<Item3> items = ItemDbHelper.getArrItems(true);
            if (items == null) {
                return null;
            }

            List<String> names = new ArrayList<String>();

            for (Item3 item : items) {
                names.add(item.name);
            }

            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is checked against the captured list before reading it.
                    // Choosing the record already shown gives a toast, and any other record
                    // becomes the partner of comparison type 6.
                    if (items.size() > position) {
                        Item3 item = items.get(position);
                        // 判定是否与当前档案一致
                        if (currentItem != null && TextUtils.equals(currentItem.id, item.id)) {
                            ToastUtil.show(ChartActivity.this, "请选择不同的档案查看合盘.");
                        } else {
                            chartCmd.chartType = 6;
                            chartCmd.partnerItemId = item.itemId;
                            fromItemId = chartCmd.selfItemId;
                            toItemId = chartCmd.partnerItemId;

                            loadChart(false);
                            archiveDialog.dismiss();

                            ((RadioButton) findViewById(R.id.chart_type_back)).setChecked(false);
                            compareChartScroll.setVisibility(View.VISIBLE);
                            compareMode = true;
                        }
                    } else {
                        ToastUtil.show(ChartActivity.this, "系统错误.");
                    }
                }
            });

            // The dialog is shown here as well as being returned to the framework.
            archiveDialog.show();
            return archiveDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Looks up a record by its itemId. The self store is searched first and the all store second.
     * An empty id returns the first record of the self store whatever it is. A failed self lookup
     * is only printed, so the all store is still tried, and a failed all lookup returns null.
     */
    private Item3 findItemById(String itemId) {
        try {
            if (TextUtils.isEmpty(itemId)) {
                return selfItemDb.findFirst(Item3.class);
            }

            Item3 item = null;
            try {
                // 从自己的档案库获取
                item = selfItemDb.findFirst(Selector.from(Item3.class).where("itemId", "=", itemId));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // 从全部档案库获取
            if (item == null) {
                item = allItemDb.findFirst(Selector.from(Item3.class).where("itemId", "=", itemId));
            }

            return item;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when the id equals that of the first record in the self store. An empty store, a
     * null id on that record, or a database error gives false.
     */
    private boolean isSelfItemId(String itemId) {
        try {
            Item3 item = selfItemDb.findFirst(Item3.class);
            if (item != null && item.itemId != null) {
                return item.itemId.equals(itemId);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void showImage(String progressTime) {

        // Wraps the base class's chartData so that the "data" object and its "label" can be read.
        ChartDataPackage cdp = new ChartDataPackage(chartData);

        // A progress time means a dated chart. The time row becomes clickable and shows "推运时间",
        // the date, and the unpadded time, for example hour "9" and minute "5" giving "9:5". The
        // step arrows also appear.
        if (progressTime != null) {

            this.progressTime = progressTime;
            timeLayout.setVisibility(View.VISIBLE);
            String time = "推运时间     " + progressTime + "  " + hour + ":" + minute;
            timeLayout.setClickable(true);
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(time);
            timeText.setTextColor(getResources().getColor(R.color.grey_color2));
            autoLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            timeLayout.setClickable(false);
            if (chartCmd.chartType == 0) {
                // A natal chart inside a known pair, or a community comparison, shows a line
                // ending in 的本命. The title supplies the name, and in community mode only the first
                // character of the data label is kept, followed by *.
                if ((fromItemId != null && toItemId != null) || (communityMode && communityCompare)) {
                    autoLayout.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    String tail = titleText.getText().toString();
                    if (communityMode) {
                        if (cdp.containsKey("data")) {
                            String label = cdp.getJSONObject("data").getString("label");
                            if (label != null) {
                                timeText.setText(label.substring(0, 1) + "*的本命");
                            }
                        }
                    } else {
                        timeText.setText(tail + "的本命");
                    }
                } else {
                    LogUtil.d("showImage", "showImage: ----- 单人盘");
                    timeLayout.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Other types hide the auto row and the arrows and show the data label. Community
                // mode masks names to their first character plus *.
                autoLayout.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);

                if (cdp.containsKey("data")) {
                    cdp = cdp.getJSONObject("data");
                    LogUtil.d("astro", "chartdata: " + cdp.toString());

                    timeLayout.setVisibility(View.VISIBLE);
                    if (communityMode) {
                        // 社区里隐藏名字
                        String label = cdp.getString("label");
                        // For types 6 and 25 the label is split on "in". For example, "AB in CD"
                        // gives "AB " and " CD", shown as "A* in C*". Labels that do not split
                        // into exactly two parts leave the text unchanged.
                        if (chartCmd.chartType == 6 || chartCmd.chartType == 25) {
                            String[] names = label.split("in");
                            if (names.length == 2) {
                                names[0] = names[0].substring(0, 1) + "*";
                                names[1] = names[1].trim().substring(0, 1) + "*";

                                timeText.setText(names[0] + " in " + names[1]);
                            }
                        } else if (chartCmd.chartType == 9 || chartCmd.chartType == 22) {
                            // For types 9 and 22 the label is split on "vs". A side ending in "* "
                            // (first side) or "*" (second side) becomes the first character plus
                            // "*(*)". For example, "X* vs Y" becomes "X*(*) vs Y*".
                            String[] names = label.split("vs");
                            if (names.length == 2) {
                                if (names[0].endsWith("* ")) {
                                    names[0] = names[0].substring(0, 1) + "*(*)";
                                } else {
                                    names[0] = names[0].substring(0, 1) + "*";
                                }
                                if (names[1].endsWith("*")) {
                                    names[1] = names[1].trim().substring(0, 1) + "*(*)";
                                } else {
                                    names[1] = names[1].trim().substring(0, 1) + "*";
                                }
                                timeText.setText(names[0] + " vs " + names[1]);
                            }
                        } else if (chartCmd.chartType == 7 || chartCmd.chartType == 8) {
                            // For types 7 and 8 the label is split on a literal plus sign, escaped
                            // because split takes a regular expression.
                            String names[] = label.split("\\+");
                            if (names.length == 2) {
                                names[0] = names[0].substring(0, 1) + "*";
                                names[1] = names[1].substring(0, 1) + "*";
                                timeText.setText(names[0] + " + " + names[1]);
                            }
                        }
                    } else {
                        timeText.setText(cdp.getString("label"));
                    }
                }
            }
        }
    }

    @Override
    public void setTitle(final String selfItemJson, final String partnerItemJson, boolean fromNet) {
        LogUtil.d("setTitle", "网络获取星盘数据成功----->" + selfItemJson + " ----- " + partnerItemJson);
        // 网络数据拿到，并且成功后执行下面的逻辑
        if (openMoreOnStart) {
            detailText.performClick();

            finish();
        }

        Item3 item = Item3.parseJson(selfItemJson);
        Item3 item2 = Item3.parseJson(partnerItemJson);

        Item3 localItem = null;
        Item3 localItem2 = null;
        // Each parsed record is checked against the local stores. When neither is found, the chart
        // shows someone else's data: the title popup is locked, the add controls are hidden, and
        // the mind-read and report actions later show toasts.
        if (item != null) {
            localItem = findItemById(item.itemId);
        }
        if (item2 != null) {
            localItem2 = findItemById(item2.itemId);
        }
        // 两个都不是本地的档案
        if ((localItem == null) && (localItem2 == null)) {
            //显示说拿到别人的数据了
            otherPersonChart = true;
            headerPullImage.setVisibility(View.GONE);
            titleLayout.setClickable(false);
            if (item2 == null) {
                titleText.setText("单人星盘");
                addDocImage.setVisibility(View.GONE);
                addDocText.setVisibility(View.GONE);
                docShadowImage.setVisibility(View.GONE);
            } else {
                titleText.setText("两人合盘");
                addDocImage.setVisibility(View.GONE);
                addDocText.setVisibility(View.GONE);
                docShadowImage.setVisibility(View.GONE);
            }
        } else {
            // 是自己的数据的话，进行pop信息的设置，1.单人盘，2.合盘
            if (item != null) {
                if (item2 != null) {
                    // A natal chart (type 0) inside a pair shows only the first person in the
                    // popup, with the right part hidden.
                    if (chartCmd.chartType == 0) {
                        addLayout.setVisibility(View.VISIBLE);
                        rightPopLayout.setVisibility(View.GONE);
                        titleText.setText(item.name);
                        nameText.setText(item.name);

                        if ("m".equals(item.sex)) {
                            sexText.setText("男");
                        } else {
                            sexText.setText("女");
                        }

                        String birthPlace = "出生在 " + item.place;
                        String nowPlace = "现居于 " + item.cplace;
                        SpannableString spanString = new SpannableString(birthPlace);
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        // The grey span covers the first three characters, which are the 出生在, 现居于
                        // or 夏令时 prefix. The value after them keeps the default colour.
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        birthPlaceText.setText(spanString);

                        spanString = new SpannableString(nowPlace);
                        span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nowPlaceText.setText(spanString);

                        // The birth time is assembled from the space-separated astrocmd fields 4,
                        // 2 and 3, joined by slashes, followed by field 5.
                        String[] time = item.astrocmd.split(" ");
                        if (time != null && time.length >= 5) {
                            birthTimeText.setText(time[4] + "/" + time[2] + "/" + time[3] + " " + time[5]);
                        }

                        String standardTime = AstroConfig2.getTimezoneForChart(item.timezone) + " 标准时间";

                        timeZoneText.setText(standardTime);

                        // 夏令时
                        String st;
                        if (item.st) {
                            st = "夏令时 " + "已开启";
                        } else {
                            st = "夏令时 " + "未开启";
                        }

                        spanString = new SpannableString(st);
                        span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeZone3Text.setText(spanString);
                    } else {
                        // A comparison fills both halves of the popup, with the title "name1 &
                        // name2".
                        rightPopLayout.setVisibility(View.VISIBLE);

                        String title = "";
                        title = item.name + " " + "&" + " " + item2.name;

                        titleText.setText(title);

                        nameText.setText(item.name);
                        name2Text.setText(item2.name);

                        if ("m".equals(item.sex)) {
                            sexText.setText("男");
                        } else {
                            sexText.setText("女");
                        }

                        if ("m".equals(item2.sex)) {
                            sex2Text.setText("男");
                        } else {
                            sex2Text.setText("女");
                        }

                        // 标准时间
                        String standardTime = AstroConfig2.getTimezoneForChart(item.timezone);
                        String st;
                        if (item.st) {
                            st = "夏令时 " + "已开启";
                        } else {
                            st = "夏令时 " + "未开启";
                        }
                        SpannableString summerTimeText = new SpannableString(st);
                        ForegroundColorSpan summerTimeSpan = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        summerTimeText.setSpan(summerTimeSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeZone3Text.setText(summerTimeText);

                        standardTime += " 标准时间";

                        timeZoneText.setText(standardTime);

                        String birthPlace = "出生在 " + item.place;
                        String nowPlace = "现居于 " + item.cplace;

                        SpannableString spanString = new SpannableString(birthPlace);
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        birthPlaceText.setText(spanString);

                        spanString = new SpannableString(nowPlace);
                        span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nowPlaceText.setText(spanString);

                        String[] time = item.astrocmd.split(" ");
                        if (time != null && time.length >= 5) {
                            birthTimeText.setText(time[4] + "/" + time[2] + "/" + time[3] + " " + time[5]);
                        }

                        birthPlace = "出生在 " + item2.place;
                        nowPlace = "现居于 " + item2.cplace;

                        spanString = new SpannableString(birthPlace);
                        span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        birthPlace2Text.setText(spanString);

                        spanString = new SpannableString(nowPlace);
                        span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nowPlace2Text.setText(spanString);

                        time = item2.astrocmd.split(" ");
                        if (time != null && time.length >= 5) {
                            birthTime2Text.setText(time[4] + "/" + time[2] + "/" + time[3] + " " + time[5]);
                        }

                        String standardTime2 = AstroConfig2.getTimezoneForChart(item2.timezone) + " 标准时间";
                        timeZone2Text.setText(standardTime2);

                        // 人2夏令时
                        if (item2.st) {
                            st = "夏令时 " + "已开启";
                        } else {
                            st = "夏令时 " + "未开启";
                        }

                        spanString = new SpannableString(st);
                        span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                        spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeZone4Text.setText(spanString);
                    }
                } else {
                    // A single record fills only the left half of the popup, and the record name
                    // becomes the title.
                    addLayout.setVisibility(View.VISIBLE);
                    rightPopLayout.setVisibility(View.GONE);

                    String title = "";
                    title = item.name;

                    titleText.setText(title);
                    nameText.setText(item.name);

                    if ("m".equals(item.sex)) {
                        sexText.setText("男");
                    } else {
                        sexText.setText("女");
                    }

                    String birthPlace = "出生在 " + item.place;
                    String nowPlace = "现居于 " + item.cplace;

                    SpannableString spanString = new SpannableString(birthPlace);
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                    spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    birthPlaceText.setText(spanString);

                    spanString = new SpannableString(nowPlace);
                    span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                    spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nowPlaceText.setText(spanString);

                    String[] time = item.astrocmd.split(" ");
                    if (time != null && time.length >= 5) {
                        birthTimeText.setText(time[4] + "/" + time[2] + "/" + time[3] + " " + time[5]);
                    }

                    String standardTime = AstroConfig2.getTimezoneForChart(item.timezone);

                    // 夏令时
                    String st;
                    if (item.st) {
                        st = "夏令时 " + "已开启";
                    } else {
                        st = "夏令时 " + "未开启";
                    }

                    spanString = new SpannableString(st);
                    span = new ForegroundColorSpan(getResources().getColor(R.color.grey_color2));
                    spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeZone3Text.setText(spanString);

                    standardTime += " 标准时间";

                    timeZoneText.setText(standardTime);
                }
            }
            // At least one record is local, so interpretation and reports stay available.
            otherPersonChart = false;
        }
        // The chart name is the first line of modelNameText, because setChartTitle adds the sexes
        // after a newline.
        setChartTitle(modelNameText.getText().toString().split("\n")[0], selfItemJson, partnerItemJson);
    }

    @Override
    public void getTagFromShowChart(String tag) {
        // Each call resets the text size, because setFanzhaoTime shrinks it for the return charts.
        modelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x32));
        // With a known pair, tag "0" is the natal chart of whichever record of the pair is the
        // current self record. Neither matching leaves the name unchanged.
        if (fromItemId != null && toItemId != null && "0".equals(tag)) {
            if (fromItemId.equals(chartCmd.selfItemId)) {
                setChartName("本命盘");
            } else if (toItemId.equals(chartCmd.selfItemId)) {
                setChartName("本命盘");
            }
        } else {
            // The tag is looked up in the single group first and then in the compare group. The
            // found button is clicked so that the radio selection follows the loaded chart.
            RadioButton button = (RadioButton) chartTypesGroup.findViewWithTag(tag);
            if (button == null) {
                button = (RadioButton) chartTypes2Group.findViewWithTag(tag);
                if (button != null) {
                    pendingChartName = button.getText().toString();
                    button.performClick();
                }
            } else {
                pendingChartName = button.getText().toString();
                button.performClick();
            }

            if (!StringUtil.isBlank(pendingChartName)) {
                // Some comparison types get a fixed name. Every other type is named from the
                // button text with 盘 added.
                if (chartCmd != null && (chartCmd.chartType == 6 || chartCmd.chartType == 25)) {
                    setChartName("比较盘");
                } else if (chartCmd != null && chartCmd.chartType == 20) {
                    setChartName("组合次限盘");
                } else if (chartCmd != null && chartCmd.chartType == 21) {
                    setChartName("组合三限盘");
                } else if (chartCmd != null && (chartCmd.chartType == 9 || chartCmd.chartType == 22)) {
                    setChartName("Marks盘");
                } else if (chartCmd != null && (chartCmd.chartType == 28 || chartCmd.chartType == 30)) {
                    setChartName("Marks三限盘");
                } else if (chartCmd != null && (chartCmd.chartType == 27 || chartCmd.chartType == 29)) {
                    setChartName("Marks次限盘");
                } else if (chartCmd != null && chartCmd.chartType == 8) {
                    setChartName("时空中点盘");
                } else if (chartCmd != null && chartCmd.chartType == 32) {
                    setChartName("时空三限盘");
                } else if (chartCmd != null && chartCmd.chartType == 31) {
                    setChartName("时空次限盘");
                } else {
                    setChartName(pendingChartName + "盘");
                }
            }

            if (modelNameText != null && !TextUtils.isEmpty(modelNameText.getText())) {
                LogUtil.d("getTagFromShowChart", "chartName: ----- " + modelNameText.getText().toString());
                // The full chart name, including the sex line, is sent as the analytics category.
                Analytics.sendEvent(this, "查看星盘", "类别", modelNameText.getText().toString());
            }
        }
    }

    @Override
    public void setFanzhaoTime(String time) {
        // Types 4 and 5 show their return time in the name with a smaller text size. Types 20 and
        // 21 keep fixed names. An empty time changes nothing.
        if (!TextUtils.isEmpty(time)) {
            if (chartCmd.chartType == 4) {
                modelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x24));
                setChartName("日返盘 " + time);
            } else if (chartCmd.chartType == 5) {
                modelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x24));
                setChartName("月返盘 " + time);
            } else if (chartCmd.chartType == 20) {
                setChartName("组合次限盘");
            } else if (chartCmd.chartType == 21) {
                setChartName("组合三限盘");
            }
        }
    }

    private void setChartName(String name) {
        // Names the chart from the cached JSON of both records.
        setChartTitle(name, selfItemJson, partnerItemJson);
    }

    /**
     * Writes the name, a newline and a sex line. The sexes come from the two JSON records, and the
     * first falls back to currentItem. Any sex other than "m" shows as 女.
     */
    private void setChartTitle(String name, String itemA, String itemB) {
        // 直接取 itemA,itemB
        String sex1 = null;
        String sex2 = null;

        Item3 item1 = Item3.parseJson(itemA);
        Item3 item2 = Item3.parseJson(itemB);
        if (item2 == null) {
            if (item1 != null) {
                if (TextUtils.equals("m", item1.sex)) {
                    sex1 = "男";
                } else {
                    sex1 = "女";
                }
            }
        } else {
            if (item1 != null) {
                if (TextUtils.equals("m", item1.sex)) {
                    sex1 = "男";
                } else {
                    sex1 = "女";
                }

                if (TextUtils.equals("m", item2.sex)) {
                    sex2 = "男";
                } else {
                    sex2 = "女";
                }
            }
        }

        if (TextUtils.isEmpty(sex1)) {
            if (currentItem != null) {
                if (TextUtils.equals("m", currentItem.sex)) {
                    sex1 = "男";
                } else {
                    sex1 = "女";
                }
            }
        }

        // 结果放在 sex2 中
        if (TextUtils.equals(selectedTag, "6")) {
            sex2 = sex2 + " in " + sex1;
        } else if (TextUtils.equals(selectedTag, "25")) {
            sex2 = sex1 + " in " + sex2;
        } else {
            if (TextUtils.equals(selectedTag, "n1")) {
                sex2 = sex1;
            } else if (!TextUtils.equals(selectedTag, "n2")) {
                if (!TextUtils.equals(selectedTag, "more") && selectedTag != null) {
                    if (!TextUtils.isEmpty(sex2)) {
                        sex2 = sex1 + " in " + sex2;
                    } else {
                        sex2 = sex1;
                    }
                } else {
                    if (!TextUtils.isEmpty(sex2)) {
                        sex2 = sex2 + " in " + sex1;
                    } else {
                        sex2 = sex1;
                    }
                }
            }
        }

        // A missing second sex can produce text such as "null in 男". Any text containing "null" is
        // therefore dropped, leaving only the name and an empty second line.
        if (TextUtils.isEmpty(sex2) || sex2.contains("null")) {
            modelNameText.setText(name + "\n");
        } else {
            modelNameText.setText(name + "\n" + sex2);
        }
    }

    /**
     * Nothing opens for a null record. The result returns to onActivityResult under
     * addDocRequestCode.
     */
    private void openEditDocument(Item3 item, boolean isSelf) {
        if (item == null) {
            return;
        }

        Intent newPageIntent = new Intent(this, AddDocActivity.class);
        newPageIntent.putExtra("selfMode", isSelf);
        newPageIntent.putExtra("item", item);
        ActivityUtil.startActivityForResultSlideInRight(ChartActivity.this, newPageIntent, addDocRequestCode);
    }

    @Override
    public AstroConfigModleNew getModle() {
        // Looks up the saved configuration for the current chart type and the logged-in user in
        // the lazily opened "astro" store. A database error returns null, and callers then use the
        // default configuration.
        AstroConfigModleNew model;
        try {
            if (astroDb == null) {
                astroDb = DbUtils.create(this, "astro");
            }
            model = astroDb.findFirst(Selector.from(AstroConfigModleNew.class).where("chartType", "=", chartCmd.chartType).and(WhereBuilder.b("authorId", "=", PrefsUtil.getUserId())));
        } catch (DbException exception) {
            LogUtil.e("chart", exception);
            model = null;
        }
        return model;
    }


    /**
     * Reloads the chart whenever a "showChart" broadcast arrives while this screen is registered.
     */
    private class ShowChartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChart(true);
        }
    }

    private ChartActivity.ShowChartReceiver chartReceiver;

    @Override
    protected void onDestroy() {
        // The receiver registered in drawChart is released. The static badge reference is cleared,
        // so setResponderTime stops touching this screen's views.
        super.onDestroy();
        if (chartReceiver != null) {
            unregisterReceiver(chartReceiver);
        }
        responderTimeText = null;
    }

    @Override
    public void back(View view) {
        // The toolbar back button and the system back button both go through returnToOriginal.
        returnToOriginal();
    }

    @Override
    public void onBackPressed() {
        returnToOriginal();
    }

    private void returnToOriginal() {
        // When this screen started from a single record and then moved into a pair, a fresh chart
        // of the original record opens before this one finishes. In every case this screen
        // finishes.
        if (!StringUtil.isBlank(originalItemId)) {
            if (fromItemId != null && toItemId != null) {
                Intent intent = new Intent(ChartActivity.this, ChartActivity.class);
                intent.putExtra("itemId", originalItemId);
                ActivityUtil.startActivitySlideInRight(ChartActivity.this, intent);
            }
        }
        finish();
    }

    @Override
    public void onResume() {
        // A missing command is treated like a single chart here.
        if (chartCmd != null && !TextUtils.isEmpty(chartCmd.partnerItemId)) {
            // A comparison offers the consult action and a single chart offers the report. This
            // matches the consultLayout click handler.
            userReportText.setText("咨询达人");
        } else {
            userReportText.setText("专业报告");
        }
        // Re-applies the skin on each resume. It falls back to theme 4 when no skin was ever
        // stored, and applyTheme also sends any other out-of-range value to theme 2.
        int themeId = (int) PrefsUtil.lvar("themeId");
        if (themeId == 0) {
            themeCat = 4;
        }

        applyTheme(themeCat);
        // Closes any dialog the base class still shows before the screen resumes.
        dismissDialog();
        super.onResume();
    }


    /**
     * The share image is the header strip, a snapshot of the rl_chart view and the download footer
     * stacked into one bitmap. The document bar was hidden by the caller, and the share callback
     * shows it again when the share UI closes.
     */
    private void shareChartImage() {

        Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);

        Bitmap snapshotBitmap = BitmapUtil.getRootBitmap(this, R.id.rl_chart);

        Bitmap footerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download);

        Bitmap bitmap = BitmapUtil.mergeBitmap(this, headerBitmap, snapshotBitmap, footerBitmap, true);

        new ShareBuilder(currentActivity)
                .setShareType(ShareType.IMAGE).setInternetCallbackContent("10").withImage(bitmap)
                .setShareCallback(new ShareCallback() {
                    @Override
                    public void onShareUIDismiss() {
                        super.onShareUIDismiss();
                        docUtilBar.setVisibility(View.VISIBLE);
                    }
                })
                .commonShare();
    }

    private int getPairedChartType(int chartType) {
        // The swipe pairs are 1 and 19, 2 and 14, 3 and 15, 5 and 17, 4 and 16, and 11 and 18,
        // each mapping both ways. Every other type returns -1, which the swipe handlers ignore.
        if (chartType == 1) {
            return 19;
        }

        if (chartType == 19) {
            return 1;
        }

        if (chartType == 2) {
            return 14;
        }

        if (chartType == 14) {
            return 2;
        }

        if (chartType == 3) {
            return 15;
        }

        if (chartType == 15) {
            return 3;
        }

        if (chartType == 5) {
            return 17;
        }

        if (chartType == 17) {
            return 5;
        }

        if (chartType == 4) {
            return 16;
        }

        if (chartType == 16) {
            return 4;
        }

        if (chartType == 11) {
            return 18;
        }

        if (chartType == 18) {
            return 11;
        }
        return -1;
    }

    /**
     * 按照天数步进
     */
    private int getStepDays(int chartType) {
        // Days per date step, by chart type. Types 1 and 19 step one day. Types 3, 15, 5, 17, 21,
        // 32, 28 and 30 step 30 days. Types 2, 14, 4, 16, 11, 18, 23, 20, 31, 27 and 29 step 365
        // days. Type 0 and every unlisted type return 0, which turns stepping off.
        if (chartType == 0) {
            return 0;
        } else if (chartType == 1 || chartType == 19) {
            return 1;
        } else if (chartType == 2 || chartType == 14) {
            return 365;
        } else if (chartType == 3 || chartType == 15) {
            return 30;
        } else if (chartType == 4 || chartType == 16) {
            return 365;
        } else if (chartType == 5 || chartType == 17) {
            return 30;
        } else if (chartType == 11 || chartType == 18) {
            return 365;
        } else if (chartType == 23) {
            return 365;
        } else if (chartType == 20) {
            return 365;
        } else if (chartType == 21) {
            return 30;
        } else if (chartType == 32 || chartType == 28 || chartType == 30) {
            return 30;
        } else if (chartType == 31 || chartType == 27 || chartType == 29) {
            return 365;
        }
        return 0;
    }

    /**
     * This screen takes no action for the R1, R2 and R3 chart events, so these overrides are
     * empty.
     */
    @Override
    public void onChartR1() {
    }

    @Override
    public void onChartR2() {
    }

    @Override
    public void onChartR3() {
    }
}
