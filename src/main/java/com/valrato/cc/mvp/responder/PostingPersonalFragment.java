/*
 * Builds a question post: the user writes a question, may attach a chart, dice or tarot result,
 * picks an answering master and a reward amount, and the post is sent through ApiClient. initView
 * fills the fields from the factory values, changes the layout for each post type, and loads the
 * hot master list; initData then attaches the listeners. Each master load, search or list tap sets
 * selectedMasterUid and the quantity field. Sending is started by an EventBus string event handled
 * in publish; the bus registration lasts from onCreate to onDestroy. A chart chosen in another
 * screen returns through onActivityResult into selectedDataUrl.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.ChartConfig;
import astro.engine.ChartEngine;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.MasterModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.SmartScrollView;
import com.valrato.cc5.R;

import java.util.LinkedList;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostingPersonalFragment extends BaseFragment {
    /**
     * The question passed in by the caller. For chart types it becomes the chart label, for dice
     * and tarot the locked content, and for knowledge the prefix restored when the field is
     * cleared; publish overwrites it with the trimmed typed text.
     */
    private String questionText;

    private RelativeLayout searchBarLayout;//搜索条;
    private LinearLayout searchPanelLayout;//搜索
    private EditText searchEditText;//搜索占星师
    private TextView searchButton;//搜索按钮
    private ImageView searchClearIcon;//退出搜索占星师
    private TextView hotTab;//热门
    private TextView followTab;//关注
    private SmartScrollView smartScrollView;
    private ListViewInScroll masterListView;//热门占星师
    /**
     * Current master rows shown by masterAdapter; positions in it match list positions, so a
     * tapped index reads the right master.
     */
    private LinkedList<MasterModel> masterList;//热门占星师
    private SingleChoiceMasterListAdapter masterAdapter;
    private View bottomSpaceView;

    private EditText contentEditText;//填写问题
    private RelativeLayout topRelativeLayout;
    /**
     * Post type that drives the whole screen, such as "chart", "chart2", "dice", "tarot",
     * "knowledge" or "ceceapp"; it is also sent as the question type and in the tracking event
     * name.
     */
    private String postType;
    /**
     * Text that, when non-empty, replaces the hint or sample question in the content field.
     */
    private String presetContent;
    private TextView textLengthText;

    private LinearLayout bottomLayout;//打赏布局
    private TextView postTipText;
    private EditText quantityEditText;//打赏金额
    private TextView yuanText;//打赏金额

    private DbUtils selfItemDb;
    private TextView selectChartText;//选择星盘
    private TextView astroNameText;//选择星盘
    private ImageView nextIcon;//选择星盘
    /**
     * Chart data URL built in initView from the first stored self item; publish uses it only when
     * selectedDataUrl is empty.
     */
    private String chartUrl;
    /**
     * When false for the "chart" type, initView builds chartUrl from the first stored self item.
     */
    private boolean chartLoaded;
    /**
     * Attachment URL sent with the post: given by the caller, returned by a chart picker, or
     * prefixed with "dice:" for dice posts.
     */
    private String selectedDataUrl;
    private RelativeLayout rewardStartLayout;//打赏layout
    private TextView diceDescriptionText;

    private RelativeLayout sensitiveLayout;//敏感词
    private TextView contentText;//敏感词
    private TextView configText;//确定

    /**
     * Only read by the content watcher: a value other than "directional" turns on the knowledge
     * prefix refill.
     */
    private String directionMode;
    private MessageDialog confirmDialog;
    /**
     * Read only by the balance dialog, which passes it divided by 100 to the recharge screen.
     */
    private int missingAmount;
    /**
     * The entered whole amount times 100, or 0 when the field does not parse; for example "10"
     * gives 1000.
     */
    private int rewardAmount;//悬赏金额

    private int selectedPosition;
    /**
     * Uid of the highlighted master, sent with the post; it is set by each successful load or
     * search that returns rows and by each list tap.
     */
    private String selectedMasterUid;

    /**
     * One of these sample questions is picked at random to pre-fill the content for chart posts.
     */
    private static String sampleQuestions[] = {"感情上，哪种类型的另一半比较适合我？", "请帮忙看看，今年的整体运势怎么样？", "看一下我最近的财运如何？", "想了解一下我最近有桃花运吗？", "想看一下，最近工作方面的运势怎么样？"};

    /**
     * Dice result text shown in the description line for dice posts.
     */
    private String diceText;
    /**
     * Key handed to TarotHelper to get the description text for tarot posts.
     */
    private String tarotKey;

    /**
     * Values go straight into fields rather than an argument Bundle, so they exist only on this
     * instance. lazyLoad is a BaseFragment field set here before the fragment is attached.
     */
    public static PostingPersonalFragment getInstance(String questionContent, String postType, String directionMode, boolean chartLoaded, String presetContent, String dataUrl, String postContent, String tarotKey) {
        PostingPersonalFragment p = new PostingPersonalFragment();
        p.questionText = questionContent;
        p.postType = postType;
        p.directionMode = directionMode;
        p.chartLoaded = chartLoaded;
        p.presetContent = presetContent;
        p.selectedDataUrl = dataUrl;
        p.diceText = postContent;
        p.tarotKey = tarotKey;
        p.lazyLoad = true;
        return p;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be on the bus before a publish event arrives; onDestroy removes it
        // again.
        EventBusHelper.register(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posting_personal, container, false);
    }

    @Override
    protected void initView(View view) {

        //搜索条
        searchBarLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_search);
        //搜索面板
        searchPanelLayout = (LinearLayout) view.findViewById(R.id.ll_personal_search);
        //搜索占星师
        searchEditText = (EditText) view.findViewById(R.id.et_personal_search);
        //搜索按钮
        searchButton = (TextView) view.findViewById(R.id.tv_personal_search);
        //删除搜索
        searchClearIcon = (ImageView) view.findViewById(R.id.iv_personal_search_clear);
        //热门
        hotTab = (TextView) view.findViewById(R.id.tv_personal_hot);
        //关注
        followTab = (TextView) view.findViewById(R.id.tv_personal_follow);
        //占星师
        masterListView = (ListViewInScroll) view.findViewById(R.id.lv_personal);
        smartScrollView = (SmartScrollView) view.findViewById(R.id.ssv_personal);
        bottomSpaceView = view.findViewById(R.id.bottom_space_view);


        contentEditText = (EditText) view.findViewById(R.id.et_posting_content);
        topRelativeLayout = (RelativeLayout) view.findViewById(R.id.top_relative);
        astroNameText = (TextView) view.findViewById(R.id.tv_astro);
        nextIcon = (ImageView) view.findViewById(R.id.iv_next);
        quantityEditText = (EditText) view.findViewById(R.id.tv_start_quantity);
        // Default reward shown until a master load succeeds and replaces it with the first
        // master's price.
        quantityEditText.setText("10");
        rewardStartLayout = (RelativeLayout) view.findViewById(R.id.rl_reward_start);
        diceDescriptionText = (TextView) view.findViewById(R.id.dice_description);
        textLengthText = (TextView) view.findViewById(R.id.tv_text_length);

        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_bottom);
        postTipText = (TextView) view.findViewById(R.id.tv_post_text);
        yuanText = (TextView) view.findViewById(R.id.tv_post_yuan);
        contentText = (TextView) view.findViewById(R.id.tv_post_content);
        configText = (TextView) view.findViewById(R.id.tv_post_config);
        sensitiveLayout = (RelativeLayout) view.findViewById(R.id.rl_post_sensitive);

        selectChartText = (TextView) view.findViewById(R.id.tv_select_xingpan);
        // Database opened here and read when the chart row is tapped, to check that a self profile
        // exists.
        selfItemDb = DbUtils.create(activity, "self_item.db");

        masterAdapter = new SingleChoiceMasterListAdapter(activity);
        masterListView.setAdapter(masterAdapter);


        // Chart types get a random sample question and a minimum-amount hint; other types only get
        // a hint that depends on the type. Setting text here before presetContent means a preset
        // always wins over the sample question.
        if (!"chart".equals(postType) && !TextUtils.equals(postType, "chart2")) {
            if ("dice".equals(postType)) {
                contentEditText.setHint("关于爱情、事业、财运等迷惑都可以向骰子发问");
            } else if ("tarot".equals(postType)) {
                contentEditText.setHint("关于爱情、事业、财运等迷惑都可以向塔罗发问");
            } else {
                contentEditText.setHint("请输入你要提问的内容");
            }
        } else {
            // nextInt(5) gives an index from 0 to 4, so each of the five samples can be chosen.
            contentEditText.setText(sampleQuestions[new Random().nextInt(sampleQuestions.length)]);
            quantityEditText.setHint("填写不少于9元的整数金额");
        }

        if (!TextUtils.isEmpty(presetContent)) {
            contentEditText.setText(presetContent);
        }

        // chart2 swaps the bottom tip for one about relationship questions and a voice reply.
        if (TextUtils.equals(postType,"chart2")){
            postTipText.setText("问题（配偶、恋人、朋友关系相关的均可）发送成功后，预计15分钟左右即可收到语音回复");
        }

        // A null postType skips every layout change, leaving the chart row and reward layout as
        // inflated.
        if (postType != null) {
            switch (postType) {
                case "chart":
                case "chart2":
                    selectChartText.setText("选择星盘");
                    nextIcon.setVisibility(View.VISIBLE);
                    astroNameText.setText("选择星盘");
                    rewardStartLayout.setVisibility(View.VISIBLE);
                    // A non-empty passed question is shown as the chart label, in place of the
                    // generic prompt.
                    if (questionText != null && !questionText.equals("")) {
                        astroNameText.setText(questionText);
                    }
                    // Only "chart" without a loaded chart builds a default chart from the first
                    // self item; chart2 waits for the user to pick from the list. No stored item
                    // leaves chartUrl null, so publish will ask for a chart.
                    if (TextUtils.equals(postType, "chart") && !chartLoaded) {
                        DbUtils selfDb = ItemDbHelper.getSelfItemDb();
                        try {
                            Item3 astro = selfDb.findFirst(Item3.class);
                            if (astro != null) {
                                ChartConfig dataSourceConf = new ChartConfig();
                                dataSourceConf.handle("cat", "xp");
                                dataSourceConf.handle("ct", "0");
                                dataSourceConf.handle("id", astro.itemId);
                                String dataJson = ChartEngine.getChart(astro.toJson(PrefsUtil.getUserId()), null, ChartEngine.getDefaultConf(dataSourceConf.chartType), dataSourceConf.toString());
                                chartUrl = "chart://" + dataSourceConf.toString() + "==>>" + dataJson;
                                Log.d("dataUrl", "data: " + chartUrl);
                                astroNameText.setText(astro.name);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "dice":
                    rewardStartLayout.setVisibility(View.VISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);
                    diceDescriptionText.setVisibility(View.VISIBLE);
                    diceDescriptionText.setText(diceText);
                    // Dice and tarot show the passed question and lock the field; the counter is
                    // set by hand because the text watcher is attached later in initData.
                    contentEditText.setText(questionText);
                    textLengthText.setText(contentEditText.getText().toString().length() + "/200");
                    // The chart row is hidden for dice and tarot, since their attachment comes
                    // from the caller and not from a picker.
                    contentEditText.setClickable(false);
                    topRelativeLayout.setVisibility(View.GONE);
                    break;
                case "tarot":
                    rewardStartLayout.setVisibility(View.VISIBLE);
                    nextIcon.setVisibility(View.INVISIBLE);
                    diceDescriptionText.setVisibility(View.VISIBLE);
                    // Tarot description comes from TarotHelper by key, while dice uses the passed
                    // text directly.
                    diceDescriptionText.setText(TarotHelper.getInstance().getTarotPostText(tarotKey));
                    contentEditText.setText(questionText);
                    textLengthText.setText(contentEditText.getText().toString().length() + "/200");
                    contentEditText.setClickable(false);
                    topRelativeLayout.setVisibility(View.GONE);
                    break;
                // Knowledge hides the chart row and the reward area, and makes the content box
                // taller with the y209 dimension.
                case "knowledge":
                    topRelativeLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
                    params.height = (int) getResources().getDimension(R.dimen.y209);
                    contentEditText.setLayoutParams(params);
                    break;
                case "ceceapp":
                    topRelativeLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                // Any other type, null excepted, is treated like knowledge: no chart row, no
                // reward area, taller content box.
                default:
                    topRelativeLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
                    params1.height = (int) getResources().getDimension(R.dimen.y209);
                    contentEditText.setLayoutParams(params1);
                    break;
            }
        }

        // Initial list is the "hot" order with the free flag set to 0; success pre-selects the
        // first master.
        loadHotFollowMasters(postType, "hot", 0);
    }

    @Override
    protected void initData() {

        searchBarLayout.setOnClickListener(this);
        searchPanelLayout.setOnClickListener(this);
        searchClearIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        followTab.setOnClickListener(this);
        quantityEditText.setOnClickListener(this);
        topRelativeLayout.setOnClickListener(this);
        contentEditText.setOnClickListener(this);
        configText.setOnClickListener(this);

        // Keeps the length counter current and, for knowledge posts, refills the passed question
        // when the field is emptied.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
                    textLengthText.setText(contentEditText.getText().toString().length() + "/200");
                } else {
                    textLengthText.setText("0/200");
                }
                if (TextUtils.equals("knowledge", postType)) {
                    if (!TextUtils.equals(directionMode, "directional")) {
                        String typedText = contentEditText.getText().toString();
                        // Only an empty field passes this test, so when the user clears the text
                        // it is refilled with the question plus a space and the cursor goes to the
                        // end. The setText fires this watcher again, but then the text is
                        // non-empty and no refill happens. For the question "abc" the field
                        // becomes "abc " with the cursor at 4.
                        if (TextUtils.isEmpty(typedText) && !typedText.startsWith(questionText)) {
                            contentEditText.setText(questionText + " ");
                            contentEditText.setSelection(questionText.length() + 1);
                        }
                    }
                }
            }
        });

        // Shows the currency label as soon as the amount field is emptied.
        quantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    yuanText.setVisibility(View.VISIBLE);
                }

            }
        });

        // The search button is shown only while the search box has text.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    searchButton.setVisibility(View.GONE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping a master copies its price into the amount, records its uid and position,
        // highlights the row, scrolls to the top and closes the search panel if it is open.
        masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                quantityEditText.setText(String.valueOf(masterList.get(position).getMoney()));
                selectedMasterUid = masterList.get(position).getUid();
                selectedPosition = position;
                masterAdapter.setSelectPosition(position);
                smartScrollView.fullScroll(ScrollView.FOCUS_UP);
                // The amount field stops taking focus after a pick; tapping it again
                // (tv_start_quantity) turns focus back on and opens the keyboard.
                quantityEditText.setFocusable(false);
                if (searchPanelLayout.getVisibility() == View.VISIBLE) {
                    searchPanelLayout.setVisibility(View.GONE);
                    searchBarLayout.setVisibility(View.VISIBLE);
                    bottomSpaceView.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening search swaps the bar for the panel, slides the panel in over 500 ms, hides
            // the bottom spacer and moves focus and the keyboard to the search box.
            case R.id.rl_personal_search:
                searchPanelLayout.setVisibility(View.VISIBLE);
                searchPanelLayout.setAnimation(AnimUtil.moveFromRight(500L));
                searchBarLayout.setVisibility(View.GONE);
                bottomSpaceView.setVisibility(View.GONE);

                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEditText, 0); //显示软键盘
                }

                break;
            case R.id.iv_personal_search_clear:
                // A clear tap on a non-empty box only empties it; a tap on an empty box closes the
                // panel, hides the keyboard, marks the hot tab as selected again and reloads the
                // hot list. So two taps on typed text clear and then close.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    searchPanelLayout.setVisibility(View.GONE);
                    searchPanelLayout.clearAnimation();
                    searchBarLayout.setVisibility(View.VISIBLE);
                    bottomSpaceView.setVisibility(View.VISIBLE);

                    searchEditText.setText("");
                    searchEditText.clearFocus();
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null)
                        manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    hotTab.setTextColor(activity.getResources().getColor(R.color.white));
                    hotTab.setBackgroundResource(R.drawable.add_doc_select_1);
                    followTab.setTextColor(activity.getResources().getColor(R.color.blue1_new_cece));
                    followTab.setBackgroundColor(0);

                    loadHotFollowMasters(postType, "hot", 0);

                } else {
                    searchEditText.setText("");
                }

                break;
            //搜索
            case R.id.tv_personal_search:
                String searchText = searchEditText.getText().toString().trim();
                // Blank or space-only input shows a toast instead of searching; the keyboard is
                // hidden in both cases.
                if (TextUtils.isEmpty(searchText)) {
                    ToastUtil.showCenter(activity, "占星师姓名不能为空");
                } else {
                    searchMaster(postType, searchText);
                }
                InputMethodManager imm1 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm1 != null) {
                    imm1.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                break;

            // Hot and follow tabs close the search panel, switch the selected tab's colours and
            // reload the list with the matching order.
            case R.id.tv_personal_hot:
                if (searchPanelLayout.getVisibility() == View.VISIBLE) {
                    searchPanelLayout.setVisibility(View.GONE);
                    searchBarLayout.setVisibility(View.VISIBLE);
                    bottomSpaceView.setVisibility(View.VISIBLE);
                }
                hotTab.setTextColor(activity.getResources().getColor(R.color.white));
                hotTab.setBackgroundResource(R.drawable.add_doc_select_1);
                followTab.setTextColor(activity.getResources().getColor(R.color.blue1_new_cece));
                followTab.setBackgroundColor(0);

                loadHotFollowMasters(postType, "hot", 0);

                break;

            case R.id.tv_personal_follow:
                if (searchPanelLayout.getVisibility() == View.VISIBLE) {
                    searchPanelLayout.setVisibility(View.GONE);
                    searchBarLayout.setVisibility(View.VISIBLE);
                    bottomSpaceView.setVisibility(View.VISIBLE);
                }
                hotTab.setTextColor(activity.getResources().getColor(R.color.blue1_new_cece));
                hotTab.setBackgroundColor(0);
                followTab.setTextColor(activity.getResources().getColor(R.color.white));
                followTab.setBackgroundResource(R.drawable.add_doc_select_2);

                loadHotFollowMasters(postType, "follow", 0);

                break;
            case R.id.top_relative://上传档案

                // Picking a chart needs a stored self profile; without one the add-profile dialog
                // (type 3) is shown and nothing else happens.
                try {
                    Item3 selfDoc = selfItemDb.findFirst(Item3.class);
                    if (selfDoc == null) {
                        showConfirmDialog(3);
                        return;
                    }

                    // chart2 opens the document list for two documents with result code 1001;
                    // chart opens the quick list with 3001. Other types open nothing, and their
                    // row is hidden in initView anyway.
                    if (postType.equals("chart2")) {
                        Intent intent = new Intent(activity, DocListActivity.class);
                        intent.putExtra("type", "select_doc");
                        intent.putExtra("gid", "chart2");
                        intent.putExtra("count", 2);
                        startActivityForResult(intent, 1001);
                    } else if (postType.equals("chart")) {
                        Intent intent = new Intent(activity, DocSwiftListActivity.class);
                        intent.putExtra("from", "ChartActivity");
                        intent.putExtra("nowJump", true);
                        startActivityForResult(intent, 3001);
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_start_quantity: {//填写悬赏金额
                quantityEditText.setFocusable(true);
                quantityEditText.setFocusableInTouchMode(true);
                quantityEditText.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm2 != null) {
                    imm2.showSoftInput(quantityEditText, 0); //显示软键盘
                }
                break;
            }

            // Closes the sensitive-word panel shown after a status 4 reply.
            case R.id.tv_post_config:
                sensitiveLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Runs on the main thread for every String posted on the bus, and acts only on the publish
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publish(String obj) {
        if (TextUtils.equals(obj, EventBusHelper.EVENT_PUBLISH)) {//发布

            String s = contentEditText.getText().toString().trim();

            String start = quantityEditText.getText().toString();
            try {
                // The amount is read before the text checks, so rewardAmount is updated even when
                // the post is then refused. Empty or non-numeric input such as "" or "1.5" gives
                // 0.
                rewardAmount = Integer.parseInt(start);
                rewardAmount = rewardAmount * 100;
            } catch (Exception e) {
                rewardAmount = 0;
            }


            // A post is refused when the typed text is empty; otherwise questionText is
            // overwritten with the trimmed text.
            if (TextUtils.isEmpty(s)) {
                ToastUtil.show(activity, "还没有描述你的问题哦~");
                return;
            } else {
                questionText = s;
            }

            // Chart types need either a picked URL or the default chartUrl; dice needs a non-blank
            // dice URL. Other types send without an attachment check.
            if (postType.equals("chart") || TextUtils.equals(postType, "chart2")) {
                if (StringUtil.isBlank(selectedDataUrl) && TextUtils.isEmpty(chartUrl)) {
                    ToastUtil.show(activity, "还没有选择星盘哦~");
                    return;
                }
            } else if (postType.equals("dice")) {
                if (StringUtil.isBlank(selectedDataUrl)) {
                    ToastUtil.show(activity, "还没投掷骰子哦~");
                    return;
                }
            }


            // Every path after this point dismisses the loading dialog in the callback: success,
            // fail and check.
            activity.showLoadingDialog("帖子发布中,请稍后");
            if ("dice".equals(postType)) {
                // Adds the "dice:" scheme once; a URL already starting with "dice" is left alone,
                // so "3,5" becomes "dice:3,5".
                if (!StringUtil.isBlank(postType) && !selectedDataUrl.startsWith("dice")) {
                    selectedDataUrl = "dice:" + selectedDataUrl;
                }
            }
            // Tracking event name is built from the type, for example "click_send_chart".
            UserEventTracker.getInstance(activity).setUserEvent("click_send_" + postType);
            // Falls back to the default chart built in initView when nothing was picked; for chart
            // posts the check above ensures one of the two is set.
            if (TextUtils.isEmpty(selectedDataUrl)) {
                selectedDataUrl = chartUrl;
            }
            // The reward is sent twice, once as a string and once as an int, with an empty string
            // in the fifth position and the master uid chosen in the list.
            ApiClient.getInstance().responderDirection(
                    postType,//问题类型,
                    "" + rewardAmount,//悬赏金额
                    questionText,//帖子内容
                    selectedDataUrl,//星盘url
                    "",
                    selectedMasterUid,//占星师uid
                    rewardAmount,//悬赏金额
                    new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            Log.d("responder", "posting: " + jsonObject.toString());
                            // Status 1 means posted: the toasts use
                            // ResponderDirectionalActivity.authorName and the host screen is
                            // closed. Status 4 shows the server message in the sensitive-word
                            // panel and keeps the draft. Any other status opens the balance
                            // dialog.
                            if (jsonObject.optInt("status") == 1) {
                                ToastUtil.show(activity, "向" + ResponderDirectionalActivity.authorName + "提问成功");
                                ToastUtil.show(activity, "发帖成功", 0);
                                finishPosting();
                            } else if (jsonObject.optInt("status") == 4) {
                                sensitiveLayout.setVisibility(View.VISIBLE);
                                contentText.setText(jsonObject.optString("message"));
                            } else {
                                showConfirmDialog(1);
                            }
                            // The dialog dismissal runs for every status, including the
                            // sensitive-word status 4 and the balance dialog path.
                            activity.dismissDialog();
                        }

                        @Override
                        public void fail(String message) {
                            activity.dismissDialog();
                            ToastUtil.show(activity, message);
                        }

                        @Override
                        public void check(String msg) {
                            // A check reply sends the user to login or phone binding with the
                            // server message.
                            activity.dismissDialog();
                            PageRouter.startActivityToLoginOrBindPhone(activity, msg);
                        }
                    }

            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the chart2 document list: the returned data URL and title are stored, and
        // the title replaces the chart label when non-empty.
        if (requestCode == 1001 && resultCode == 1002) {
            selectedDataUrl = data.getStringExtra("dataUrl");
            String s = data.getStringExtra("title");
            if (postType.equals("chart2")) {
                nextIcon.setVisibility(View.VISIBLE);
                astroNameText.setText("选择星盘");
                rewardStartLayout.setVisibility(View.VISIBLE);
                if (s != null && !s.equals("")) {
                    astroNameText.setText(s);
                }
            }
        } else if (requestCode == 3001 && resultCode == 3002) {
            postType = "chart";
            String itemId = data.getStringExtra("itemId");
            Item3 itemFromDbUtils = ItemDbHelper.getItemFromDbUtils(itemId);
            if (itemFromDbUtils != null) {
                ChartConfig dataSourceConf = new ChartConfig();
                dataSourceConf.handle("cat", "xp");
                dataSourceConf.handle("ct", "0");
                dataSourceConf.handle("id", itemId);

                String dataJson = ChartEngine.getChart(itemFromDbUtils.toJson(PrefsUtil.getUserId()), null, ChartEngine.getDefaultConf(dataSourceConf.chartType), dataSourceConf.toString());
                selectedDataUrl = "chart://" + dataSourceConf.toString() + "==>>" + dataJson;
                astroNameText.setText(itemFromDbUtils.name);
            }
            nextIcon.setVisibility(View.VISIBLE);
            rewardStartLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the attachment and leaves the bus before the superclass runs, so no publish event
        // reaches this instance after destroy.
        selectedDataUrl = null;
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Builds a two-button dialog keyed by type: 1 is low balance (opens recharge), 2 is discard
     * edit (closes the host), and 3 is add a profile (opens AddDocActivity). Any other type gives
     * a null title and label. The "取消" button only dismisses, while the second button runs the
     * type's action.
     */
    private void showConfirmDialog(final int type) {
        String message, positiveText = null;
        if (type == 1) {
            message = "您的余额不足";
            positiveText = "去充值";
        } else if (type == 2) {
            message = "放弃编辑吗?";
            positiveText = "确定";
        } else if (type == 3) {
            message = "添加档案后全部测试任意玩?";
            positiveText = "确定";
        } else {
            message = null;
        }
        confirmDialog = new MessageDialog(activity).setTitle(message)
                .setMessage(null)
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setNegativeButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (type == 1) {
                    Intent intent = new Intent(activity, UserRechargeActivity.class);
                    // Integer division, so 250 becomes 2 and any amount under 100 becomes 0.
                    intent.putExtra("amount", missingAmount / 100);
                    ActivityUtil.startActivitySlideInRight(activity, intent);
                } else if (type == 2) {
                    finishPosting();
                } else if (type == 3) {
                    openAddDoc();
                }

            }
        });
        confirmDialog.show();
    }

    /**
     * selfMode asks the add screen for the user's own profile; the result comes back with request
     * code 1101 to the host activity.
     */
    private void openAddDoc() {
        Intent intent = new Intent(activity, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(activity, intent, 1101);
    }

    /**
     * The host must be a ResponderPostingActivity2, or this cast throws.
     */
    private void finishPosting() {
        ((ResponderPostingActivity2) activity).superfinish();
    }

    /**
     * Replaces the list with the server's rows, read from the "list" array, and pre-selects the
     * first one, copying its price and uid. An empty reply clears the amount; fail and check
     * replies change nothing, so the old list and selection stay.
     */
    private void loadHotFollowMasters(String type, String order, int isFree) {
        ApiClient.getInstance().getHotFollowMaster(type, order, isFree, new ApiCallback() {

            @Override
            public void success(JSONObject jsonObject) {
                if (masterList == null) {
                    masterList = new LinkedList<>();
                }
                masterList = parseMasterList(jsonObject, "hot");
                masterAdapter.setDatas(masterList);
                if (masterList.size() != 0) {
                    quantityEditText.setText(String.valueOf(masterList.get(0).getMoney()));
                    selectedMasterUid = masterList.get(0).getUid();
                    selectedPosition = 0;
                    masterAdapter.setSelectPosition(selectedPosition);
                } else {
                    quantityEditText.setText("");
                }
            }

            @Override
            public void fail(String msg) {

            }

            @Override
            public void check(String msg) {

            }
        });
    }

    /**
     * Search results come from the "info" array and clear both tab highlights, since neither order
     * applies. Zero hits clear the amount and show a not-found toast; otherwise the first hit is
     * pre-selected like a normal load.
     */
    private void searchMaster(String type, String key) {
        ApiClient.getInstance().getSearchMaster(type, key, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                if (masterList == null) {
                    masterList = new LinkedList<>();
                }
                masterList = parseMasterList(jsonObject, "search");
                masterAdapter.setDatas(masterList);
                hotTab.setTextColor(activity.getResources().getColor(R.color.blue1_new_cece));
                hotTab.setBackgroundColor(0);
                followTab.setTextColor(activity.getResources().getColor(R.color.blue1_new_cece));
                followTab.setBackgroundColor(0);
                if (masterList.size() == 0) {
                    quantityEditText.setText("");
                    ToastUtil.show(activity, "没有找到此用户哦!");
                } else {
                    quantityEditText.setText(String.valueOf(masterList.get(0).getMoney()));
                    selectedMasterUid = masterList.get(0).getUid();
                    selectedPosition = 0;
                    masterAdapter.setSelectPosition(selectedPosition);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    /**
     * Reads "info" for search replies and "list" otherwise. A missing array gives an empty list,
     * and entries that are not objects are skipped, so positions match only the object entries.
     * Missing keys become "" or 0 through the opt getters.
     */
    private LinkedList<MasterModel> parseMasterList(JSONObject json, String type) {
        LinkedList<MasterModel> masterModelList = new LinkedList<>();
        JSONArray masterArray;
        if (TextUtils.equals("search", type)) {
            masterArray = json.optJSONArray("info");
        } else {
            masterArray = json.optJSONArray("list");
        }
        if (masterArray != null) {
            for (int i = 0; i < masterArray.length(); i++) {
                JSONObject masterJson = masterArray.optJSONObject(i);
                if (masterJson != null) {
                    MasterModel masterModel = new MasterModel();
                    masterModel.setIcon(masterJson.optString("icon"));
                    masterModel.setLname(masterJson.optString("lname"));
                    masterModel.setMoney(masterJson.optInt("money"));
                    masterModel.setUid(masterJson.optString("uid"));
                    masterModel.setUname(masterJson.optString("uname"));
                    masterModelList.add(masterModel);
                }
            }
        }
        return masterModelList;
    }
}
