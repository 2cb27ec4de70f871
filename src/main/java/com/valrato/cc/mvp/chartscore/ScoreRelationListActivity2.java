/*
 * Lets the user pick an Item3 from a starred grid, a short record list, a paged file list or a
 * search result list, and reports the pick by posting a ScoreClickItem on the event bus, tagged
 * with the "type" intent extra, before finishing the screen. Data is requested from the presenter
 * in initViews and arrives through the view callbacks at the bottom. More file pages are fetched
 * each time the scroll view reaches its bottom, using a shared page counter. Tapping the add
 * button replaces the scroll view with a search panel, which the clear button closes once the
 * input is empty. The animated flag is shared by setDatas, setSearchDatas and setWeixinDatas, so
 * only the first of them to reach its animation block installs a fade-in layout animation.
 */
package com.valrato.cc.mvp.chartscore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreClickItem;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.SmartScrollView;
import com.valrato.cc.view.SwipeListView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreRelationListActivity2 extends BasePresenterActivity implements View.OnClickListener, ScoreRelationContract.ScoreRelationView {
    private SmartScrollView scrollView;
    private ImageView icon;
    private TextView friendText;
    private ListViewInScroll recordList;
    private TextView moreText;
    private TextView recordTab;
    private TextView starTab;
    private ListViewInScroll fileList;
    private GridViewInScroll starGrid;
    private ImageView rightIcon;
    private LinearLayout searchLayout;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView searchButton;
    private SwipeListView searchList;
    private LinearLayout addLayout;

    /**
     * Assigned only in createRelationPresenter; initViews calls into it, so it must be set before
     * onCreate reaches initViews.
     */
    private ScoreRelationContract.ScoreRelationPresenter presenter;
    /**
     * recordAdapter backs the short record list and fileAdapter the paged file list; both are
     * RecordAdapter instances, but setDatas appends to fileAdapter while setWeixinDatas replaces
     * recordAdapter's data.
     */
    private ScoreStarAdapter starAdapter;
    private RecordAdapter recordAdapter;
    private RecordAdapter fileAdapter;
    private SearchAdapter searchAdapter;

    /**
     * Full list from the last setWeixinDatas call; the record list shows either its first five
     * entries or all of it, depending on the more toggle.
     */
    private List<Item3> scoreItems;
    /**
     * Set by whichever of three list callbacks first installs its fade-in, after which the other
     * two skip theirs; setStarList does not read it.
     */
    private boolean animated = false;

    /**
     * Copied into every posted ScoreClickItem; getStringExtra returns null when the starting
     * intent has no "type" extra.
     */
    private String type;

    /**
     * Page index for presenter.getDatas: 0 on the first request, then pre-incremented on each
     * scroll to the bottom, so the second request asks for page 1. It is never reset.
     */
    private int page = 0;
    /**
     * True while the record list shows only the first five entries, so a tap on the more text
     * shows the full list and sets it false.
     */
    private boolean expanded = true;

    @Override
    protected BasePresenter createPresenter() {
        return createRelationPresenter();
    }

    /**
     * The cast holds because the field was just assigned a ScoreRelationPresenterImpl on the line
     * above.
     */
    protected ScoreRelationPresenterImpl createRelationPresenter()
    {
        presenter = new ScoreRelationPresenterImpl(this);

        return (ScoreRelationPresenterImpl) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews runs before initListeners because the listeners are attached to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_relation_list2);

        initViews();
        initListeners();
    }

    private void initViews()
    {
        scrollView = (SmartScrollView) findViewById(R.id.ssv_relation_list2);

        icon = (ImageView) findViewById(R.id.iv_relation_list2_icon);
        friendText = (TextView) findViewById(R.id.tv_relation_list2_friend);
        recordList = (ListViewInScroll) findViewById(R.id.lv_relation_list2_record);
        moreText = (TextView) findViewById(R.id.tv_relation_list2_more);

        recordTab = (TextView) findViewById(R.id.tv_relation_list2_record);
        starTab = (TextView) findViewById(R.id.tv_relation_list2_star);
        fileList = (ListViewInScroll) findViewById(R.id.lv_relation_list2_file);
        starGrid = (GridViewInScroll) findViewById(R.id.gv_relation_list2_star);

        searchLayout = (LinearLayout) findViewById(R.id.ll_relation_list2_search);
        searchInput = (EditText) findViewById(R.id.et_relation_list2_search);
        clearButton = (ImageView) findViewById(R.id.iv_relation_list2_clear);
        searchButton = (TextView) findViewById(R.id.tv_relation_list2_search);
        searchList = (SwipeListView) findViewById(R.id.slv_relation_list2);

        addLayout = (LinearLayout) findViewById(R.id.iv_app_add);

        // Shows the icon of the user's own record at the top of the list.
        ItemDbHelper.showItemIcon(this, icon, ItemDbHelper.getSelfDoc());
        ((TextView)findViewById(R.id.tv_app_title)).setText("选择档案");
        rightIcon = (ImageView) findViewById(R.id.iv_app_right_icon);
        rightIcon.setImageResource(R.drawable.search);

        starAdapter = new ScoreStarAdapter(this);
        recordAdapter = new RecordAdapter(this);
        fileAdapter = new RecordAdapter(this);
        searchAdapter = new SearchAdapter(this);

        // Each list gets its adapter before any data request is made, so the data callbacks always
        // find an adapter to fill.
        starGrid.setAdapter(starAdapter);
        recordList.setAdapter(recordAdapter);
        fileList.setAdapter(fileAdapter);
        searchList.setAdapter(searchAdapter);

        //初始化数据
        presenter.getStarList();
        // Three separate requests; their results come back later through the view callbacks below,
        // not as return values.
        presenter.getWeixinDatas(0);
        presenter.getDatas(page);

        // Read after the requests are made; only the click handlers use it, and they cannot fire
        // before initListeners runs.
        type = getIntent().getStringExtra("type");
    }

    private void initListeners()
    {
        friendText.setOnClickListener(this);
        moreText.setOnClickListener(this);

        recordTab.setOnClickListener(this);
        starTab.setOnClickListener(this);

        rightIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);

        // Every bottom-of-scroll event requests the next page; nothing here waits for the previous
        // page to arrive.
        scrollView.setScrollChangedListener(new SmartScrollView.ScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                // Pre-increment, so page 0 comes from initViews and this call first asks for page
                // 1.
                presenter.getDatas(++page);
            }

            @Override
            public void onScrolledToTop() {
            }
        });

        // Picks from the star grid and the record list only post and finish; picks from the file
        // list and search results also record the item with saveRecentItem.
        starGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Item3 item = (Item3) starAdapter.getItem(position);
                ScoreClickItem scoreClickItem = new ScoreClickItem();
                scoreClickItem.setItem3(item);
                scoreClickItem.setType(type);
                // The choice is delivered through the event bus rather than an activity result, so
                // whoever opened this screen must be subscribed to ScoreClickItem.
                EventBusHelper.eventBusPost(scoreClickItem);
                finish();
            }
        });

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Item3 item = (Item3) recordAdapter.getItem(position);
                ScoreClickItem scoreClickItem = new ScoreClickItem();
                scoreClickItem.setItem3(item);
                scoreClickItem.setType(type);
                EventBusHelper.eventBusPost(scoreClickItem);
                finish();
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Item3 item = (Item3) fileAdapter.getItem(position);


                ScoreClickItem scoreClickItem = new ScoreClickItem();
                scoreClickItem.setItem3(item);
                scoreClickItem.setType(type);
                EventBusHelper.eventBusPost(scoreClickItem);
                // Stored after the event is posted and before the activity closes.
                ItemDbHelper.saveRecentItem(item);
                finish();
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Item3 item = (Item3) searchAdapter.getItem(position);
                ScoreClickItem scoreClickItem = new ScoreClickItem();
                scoreClickItem.setItem3(item);
                scoreClickItem.setType(type);
                EventBusHelper.eventBusPost(scoreClickItem);
                ItemDbHelper.saveRecentItem(item);
                finish();
            }
        });

        // Hides the keyboard when a touch starts on the results; returning false leaves the event
        // to the list, so scrolling and item clicks still work.
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UserEventTracker.getInstance(ScoreRelationListActivity2.this).hideKeyboard(ScoreRelationListActivity2.this);
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is tested, so whitespace-only input still shows the search
                // button, and the search then sends the trimmed, empty keyword.
                if (TextUtils.isEmpty(s.toString())) {
                    searchButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(searchButton, View.GONE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(searchButton, View.VISIBLE);
                }
            }
        });

    }
    @Override
    @Instrumented
    public void onClick(View view) {
        // Each case of the switch handles one of the views registered in initListeners; any other
        // id falls through to default and does nothing.
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.tv_relation_list2_friend:
                presenter.getShareInfo();
                break;
            case R.id.tv_relation_list2_more:
                // The more text is visible only when there are more than five items, so subList(0,
                // 5) stays in range. With 8 items, the first tap shows all 8 and the second goes
                // back to 5.
                if (expanded) {
                    recordAdapter.setData(scoreItems);
                    moreText.setText("点击收回");
                    expanded = false;
                } else {
                    recordAdapter.setData(scoreItems.subList(0, 5));
                    moreText.setText("查看更多");
                    expanded = true;
                }
                break;
            // The two tabs swap dark and light backgrounds and text colours; the record tab shows
            // the file list and the star tab shows the star grid, so exactly one of them is
            // visible.
            case R.id.tv_relation_list2_record:
                recordTab.setBackgroundResource(R.drawable.activity_score_relation_dark);
                recordTab.setTextColor(getResources().getColor(R.color.tvTitle));
                starTab.setBackgroundResource(R.drawable.activity_score_relation_light);
                starTab.setTextColor(getResources().getColor(R.color.white));
                fileList.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(fileList, View.VISIBLE);
                starGrid.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(starGrid, View.GONE);
                break;
            case R.id.tv_relation_list2_star:
                recordTab.setBackgroundResource(R.drawable.activity_score_relation_light);
                recordTab.setTextColor(getResources().getColor(R.color.white));
                starTab.setBackgroundResource(R.drawable.activity_score_relation_dark);
                starTab.setTextColor(getResources().getColor(R.color.tvTitle));
                starGrid.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(starGrid, View.VISIBLE);
                fileList.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(fileList, View.GONE);
                break;
            // Opens the search panel: the input row and result list slide in over 500 ms, the main
            // scroll view is hidden, and the input takes focus so the soft keyboard can be shown
            // for it.
            case R.id.iv_app_add:
                searchLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(searchLayout, View.VISIBLE);
                searchLayout.setAnimation(AnimUtil.moveFromRight(500));

                searchList.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(searchList, View.VISIBLE);
                searchList.setAnimation(AnimUtil.moveFromRight(500));

                scrollView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(scrollView, View.GONE);

                // Focus settings are applied before requestFocus, since a view that cannot take
                // focus ignores the request.
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(searchInput, 0);
                }
                break;
            // Works in two stages. With text present it only empties the input; with the input
            // already empty it closes the panel. For example, after typing "abc", the first tap
            // clears the text and the second restores the scroll view.
            case R.id.iv_relation_list2_clear:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    searchLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(searchLayout, View.GONE);
                    searchLayout.clearAnimation();

                    searchList.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(searchList, View.GONE);
                    searchList.clearAnimation();

                    scrollView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(scrollView, View.VISIBLE);

                    // Emptying the text triggers afterTextChanged, which hides the search button
                    // again.
                    searchInput.setText("");

                    searchInput.clearFocus();

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                    // Drops old results so a reopened panel starts empty.
                    searchAdapter.setData(null);
                } else {
                    searchInput.setText("");
                }
                break;
            case R.id.tv_relation_list2_search:
                // The keyword is trimmed before it is sent; an empty keyword is still passed on to
                // the presenter.
                String keyword = searchInput.getText().toString().trim();
                presenter.getSearchDatas(keyword);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any loading dialog still showing when the screen comes back to the foreground.
        dismissDialog();
    }

    /**
     * Appends each page to the file adapter's current list rather than replacing it. For example,
     * two pages of 20 items give 40 rows. A null page leaves the rows unchanged but still calls
     * setData.
     */
    @Override
    public void setDatas(List<Item3> items) {
        LogUtil.d("setDatas", "setDatas ----- " + items);
        // The UI work is posted with runOnUiThread, so this callback may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!animated) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(150);
                    LayoutAnimationController layoutAnimationController = new LayoutAnimationController(alphaAnimation, 1.0f);
                    layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                    fileList.setLayoutAnimation(layoutAnimationController);
                    animated = true;
                }
                List<Item3> files = fileAdapter.getmList();
                if (items != null) {
                    // The adapter may not have a list yet on the first page, so a new one is
                    // created to hold the items.
                    if (files == null) {
                        files = new ArrayList<>();
                    }
                    files.addAll(items);
                }
                fileAdapter.setData(files);
            }
        });
    }

    /**
     * Replaces the results with a non-empty list. A null or empty list only shows a toast and
     * keeps the previous results on screen.
     */
    @Override
    public void setSearchDatas(final List<Item3> items) {
        LogUtil.d("setSearchDatas", "setSearchDatas ----- " + items);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    if (!animated) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(150);
                        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(alphaAnimation, 1.0f);
                        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        searchList.setLayoutAnimation(layoutAnimationController);
                        animated = true;
                    }
                    searchAdapter.setData(items);
                } else {
                    ToastUtil.showCenter(ScoreRelationListActivity2.this, "未查找到相关用户");
                }
            }
        });
    }

    /**
     * Keeps the whole list in scoreItems for the more toggle and shows at most five rows. With 7
     * items, 5 rows appear and the more text is shown; with 3 items, all 3 appear and it is
     * hidden; with none, the list and the more text are both hidden.
     */
    @Override
    public void setWeixinDatas(final List<Item3> items) {
        LogUtil.d("setWeixinDatas", "setWeixinDatas ----- " + items);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!animated) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(150);
                    LayoutAnimationController layoutAnimationController = new LayoutAnimationController(alphaAnimation, 1.0f);
                    layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                    recordList.setLayoutAnimation(layoutAnimationController);
                    animated = true;
                }
                scoreItems = items;
                if (items!= null && items.size() != 0) {
                    recordList.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordList, View.VISIBLE);
                    if (items.size() > 5) {
                        moreText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(moreText, View.VISIBLE);
                        // subList is a view backed by items, which is the same list that
                        // scoreItems now holds.
                        recordAdapter.setData(items.subList(0, 5));
                    } else {
                        moreText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(moreText, View.GONE);
                        recordAdapter.setData(items);
                    }
                } else {
                    recordList.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(recordList, View.GONE);
                    moreText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(moreText, View.GONE);
                }
            }
        });
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * Opens the share screen without a transition animation and logs an analytics event with a
     * source field set to the record-list origin.
     */
    @Override
    public void startShare(ShareInfo shareInfo) {
        Intent intent = new Intent(ScoreRelationListActivity2.this, ScoreHomeShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        Analytics.sendEvent(this,"分享邀请合盘","途径", "档案列表");
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    /**
     * Unlike the other list callbacks, this one runs on the calling thread without runOnUiThread
     * and always installs its fade-in, whatever the animated flag holds.
     */
    @Override
    public void setStarList(List<Item3> items) {

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(150);

        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
                alphaAnimation, 1.0f);
        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        starGrid.setLayoutAnimation(layoutAnimationController);

        // The layout animation is set before the data so the grid's new children fade in as they
        // are laid out.
        starAdapter.setDatas(items);
    }
}
