/*
 * Lists person documents, stored as Item3 rows in two local xUtils databases (all_item.db for all
 * documents, self_item.db for the user's own), for picking, adding, editing, searching and
 * deleting. The "type" extra fixes the mode. Each onStart reloads rows from the databases, falls
 * back to the server through ApiClient when rows are missing, and writes server rows back. Picks
 * are read from the rows' isConnect and isSelectChar columns. Confirming in the two document modes
 * reads the flagged rows, clears their flags and builds a chart with ChartEngine to return as the
 * result, and back clears isSelectChar flags in both databases.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartConfig;
import astro.engine.ChartEngine;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.valrato.cc.adapter.DocListAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.SwipeListView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired in bindListeners; onClick dispatches on the view
 * id, and most branches also depend on the type mode.
 */
public class DocListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout noticeLayout;
    private ImageView closeNoticeButton;
    private ViewStub guideStub;

    /**
     * Set to true by the default tab and to false by the recent tab. Because it is static, the
     * last value persists across instances of this activity in the same process.
     */
    public static boolean sortByDefault = true;
    private SwipeListView listView;
    private DocListAdapter adapter;
    private TextView addButton;
    private RelativeLayout addCircleLayout;
    private View headerView;
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;
    private MessageDialog deleteDialog;
    /**
     * Row index saved when a swipe delete is tapped. The delete dialog's confirm button reads it
     * later, so it must still point at that row while the dialog is open.
     */
    private int deletePosition;
    private TextView addDefaultTab;
    private TextView addRecentTab;
    private RelativeLayout selectLayout;
    private RelativeLayout headerSelectLayout;
    private TextView selectText;
    private TextView headerSelectText;
    /**
     * Number of picked rows from the last setSelectItem or setSelectChat run. The scroll listener
     * shows a selection bar only while it is above zero.
     */
    private int selectedCount = 0;
    private DbUtils allDocDb;
    private DbUtils selfDocDb;
    /**
     * Rows cached by refreshList, assigned only in "select_conntect" mode and the fallback mode.
     * loadAllDocs fetches from the server while it is null or empty.
     */
    private List<Item3> docItems;
    /**
     * The user's own document, set by refreshList in the two document modes. Rows whose itemId
     * matches it open the editor in self mode and are saved to selfDocDb on confirm.
     */
    private Item3 selfItem;

    private RelativeLayout addDocLayout;
    private TextView addFromLocalButton;
    private TextView addFromWeixinButton;

    private String type;
    private boolean isPost;
    /**
     * Row being edited, or -1 when no edit is pending. openEditDoc sets it, and it is reset after
     * the edit result arrives.
     */
    private int editPosition = -1;
    /**
     * Adding a document uses request code 2033 instead, and onActivityResult tells the two flows
     * apart by these codes.
     */
    private static final int REQUEST_MODIFY_DOC = 2021;  // 编辑档案

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);

        // Both stores map the same Item3 class, so which store a row came from decides where later
        // saves must go.
        allDocDb = DbUtils.create(this, "all_item.db");
        selfDocDb = DbUtils.create(this, "self_item.db");

        // Records the current time in milliseconds under the "docTime" preference each time the
        // screen is created.
        PrefsUtil.setlvar("docTime", System.currentTimeMillis());
        // Must run before the adapters are built, since it sets the swipe width that
        // listView.getRightViewWidth() hands to each adapter.
        initViews();

        Intent intent = getIntent();
        // type is read once here and selects the adapter, the refresh queries, the tab queries,
        // the back result and the confirm action.
        type = intent.getStringExtra("type");
        // Decides whether a successful add closes this screen at once.
        isPost = intent.getBooleanExtra("isPost", false);
        LogUtil.d("ids", type);
        // Defaults to 0 when absent; only "select_conntect" passes it to its adapter.
        int count = intent.getIntExtra("count", 0);

        // Created here but given its title and buttons in bindListeners, so it must exist before
        // that call.
        deleteDialog = new MessageDialog(this);

        // All three modes build the same swipe callback. "modify" opens the editor, in self mode
        // when the row's itemId matches selfItem, and "delete" records the row and asks for
        // confirmation. The modes differ in the count handed to the adapter.
        if ("select_conntect".equals(type)) {
            adapter = new DocListAdapter(this, type, count, listView.getRightViewWidth(), new DocListAdapter.OnRightClickListener() {

                @Override
                public void onRightClick(View v, String name, int position) {
                    if ("modify".equals(name)) {
                        // selfItem is assigned only by refreshList in a document mode, so in
                        // "select_conntect" every row opens the editor in normal mode.
                        if (selfItem != null && TextUtils.equals(adapter.getTips().get(position).itemId,
                                selfItem.itemId)) {
                            openEditDoc(adapter.getTips().get(position), true, position);
                        } else {
                            openEditDoc(adapter.getTips().get(position), false, position);
                        }
                    } else if ("delete".equals(name)) {
                        deletePosition = position;
                        deleteDialog.show();
                    }
                }
            });

            // In contact picking, confirming returns result 3001 with no extra data.
            addCircleLayout.setVisibility(View.VISIBLE);
        } else if ("select_doc".equals(type)) {
            adapter = new DocListAdapter(this, type, 0, listView.getRightViewWidth(), new DocListAdapter.OnRightClickListener() {

                @Override
                public void onRightClick(View v, String name, int position) {
                    if ("modify".equals(name)) {
                        if (selfItem != null && TextUtils.equals(adapter.getTips().get(position).itemId,
                                selfItem.itemId)) {
                            openEditDoc(adapter.getTips().get(position), true, position);
                        } else {
                            openEditDoc(adapter.getTips().get(position), false, position);
                        }
                    } else if ("delete".equals(name)) {
                        deletePosition = position;
                        deleteDialog.show();
                    }
                }
            });
        } else if (TextUtils.equals("select_doc2", type)) {
            // Comma-separated itemIds of documents picked earlier.
            String ids = getIntent().getStringExtra("id");
            LogUtil.d("ids", ids);
            int pickedCount = 0;
            // TextUtils.isEmpty also covers an absent extra, so a missing "id" gives a pick count
            // of 0.
            if (TextUtils.isEmpty(ids)) {
                pickedCount = 0;
            } else {
                // For example, "12,34" gives pickedCount = 2. Each id is flagged isSelectChar in both
                // allDocDb and selfDocDb, so the earlier picks come back checked. An id found in
                // neither store is skipped, but it still counts toward pickedCount.
                String[] idList = TextUtils.split(ids, ",");
                pickedCount = idList.length;
                for (String id : idList) {
                    try {
                        Item3 selfDocItem = selfDocDb.findFirst(Selector.from(Item3.class).where("itemId", "==", id));
                        Item3 allDocItem = allDocDb.findFirst(Selector.from(Item3.class).where("itemId", "==", id));
                        if (selfDocItem != null) {
                            selfDocItem.isSelectChar = true;
                            selfDocDb.saveOrUpdate(selfDocItem);
                        }
                        if (allDocItem != null) {
                            allDocItem.isSelectChar = true;
                            allDocDb.saveOrUpdate(allDocItem);
                        }
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }

                }
            }
            adapter = new DocListAdapter(this, type, pickedCount, listView.getRightViewWidth(), new DocListAdapter.OnRightClickListener() {

                @Override
                public void onRightClick(View v, String name, int position) {
                    if ("modify".equals(name)) {
                        if (selfItem != null && TextUtils.equals(adapter.getTips().get(position).itemId,
                                selfItem.itemId)) {
                            openEditDoc(adapter.getTips().get(position), true, position);
                        } else {
                            openEditDoc(adapter.getTips().get(position), false, position);
                        }
                    } else if ("delete".equals(name)) {
                        deletePosition = position;
                        deleteDialog.show();
                    }
                }
            });
        }
        // The header holds the search box, the notice and the in-list selection bar, and it takes
        // list position 0. It is added before setAdapter because ListView on older platform levels
        // refuses headers added after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // Runs last because the dialog's confirm button and the tab handlers read adapter, which
        // is assigned above.
        bindListeners();
    }

    private void bindListeners() {
        addDefaultTab.setOnClickListener(this);
        addRecentTab.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        headerSelectLayout.setOnClickListener(this);
        addCircleLayout.setOnClickListener(this);

        addDocLayout.setOnClickListener(this);
        addFromLocalButton.setOnClickListener(this);
        addFromWeixinButton.setOnClickListener(this);
        closeNoticeButton.setOnClickListener(this);

        // Switches between two copies of the selection summary: the one inside the header while
        // the header is on screen, and the floating one once the header scrolls away.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("setOnScrollListener", "scrollState: " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header itself, so a value of 1 or more means the header has
                // scrolled out of view.
                if (firstVisibleItem >= 1) {
                    if (selectedCount > 0) {
                        selectLayout.setVisibility(View.VISIBLE);
                        headerSelectLayout.setVisibility(View.GONE);
                    } else {
                        selectLayout.setVisibility(View.GONE);
                        headerSelectLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (selectedCount > 0) {
                        selectLayout.setVisibility(View.GONE);
                        headerSelectLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectLayout.setVisibility(View.GONE);
                        headerSelectLayout.setVisibility(View.GONE);
                    }

                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box restores the full list from the databases. Non-empty text only
                // shows the search button, and the search runs when that button is tapped.
                if (TextUtils.isEmpty(s.toString())) {
                    refreshList();
                    searchButton.setVisibility(View.GONE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        deleteDialog
                .setTitle("删除档案")
                .setMessage("你确定真的要删除吗？")
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The itemId is read before deleteItem removes the row, because removing
                        // first would shift positions and read the next row. The row leaves the
                        // list here whatever the server answers.
                        deleteDoc(adapter.getTips().get(deletePosition).itemId);
                        adapter.deleteItem(deletePosition);
                        listView.resetView();
                        deleteDialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * Deletes a document on the server. On success the matching allDocDb row is removed and
     * selfDocDb is not touched. Success and fail both dismiss the progress dialog; check opens the
     * login or phone-binding page instead.
     */
    private void deleteDoc(String itemId) {
        ApiClient.getInstance().delitem(itemId, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("delitem", "success ----- " + result.toString());
                try {
                    allDocDb.delete(Item3.class, WhereBuilder.b("itemId", "==", itemId));
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(DocListActivity.this, msg);
                dismissDialog();
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(DocListActivity.this, msg);
            }
        });
    }

    private void initViews() {
        // The top-bar share button is reused as the add button; tapping it opens the add panel.
        addButton = (TextView) findViewById(R.id.tv_app_share);
        addButton.setText("添加");

        addDocLayout = (RelativeLayout) findViewById(R.id.rl_add_doc);
        addFromLocalButton = (TextView) findViewById(R.id.tv_add_doc_from_local);
        addFromWeixinButton = (TextView) findViewById(R.id.tv_add_doc_from_wexin);

        listView = (SwipeListView) findViewById(R.id.itemList);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Swipe actions take 2/7 of the screen width with integer division; for example 1080 px
        // gives 2160 / 7 = 308 px.
        listView.setRightViewWidth(screenWidth * 2 / 7);
        headerView = LayoutInflater.from(this).inflate(R.layout.doclist_head, null);

        searchEdit = (EditText) headerView.findViewById(R.id.et_doc_search);
        searchButton = (TextView) headerView.findViewById(R.id.iv_doc_search);
        clearButton = (ImageView) headerView.findViewById(R.id.iv_clear);
        noticeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_doc_notice);
        closeNoticeButton = (ImageView) headerView.findViewById(R.id.iv_doc_close);
        headerSelectLayout = (RelativeLayout) headerView.findViewById(R.id.rl_doc_header_select);
        headerSelectText = (TextView) headerView.findViewById(R.id.tv_doc_header_select_text);

        addCircleLayout = (RelativeLayout) findViewById(R.id.rl_circle_add);
        addDefaultTab = (TextView) findViewById(R.id.tv_add_default);
        addRecentTab = (TextView) findViewById(R.id.tv_add_recent);
        selectLayout = (RelativeLayout) findViewById(R.id.rl_doc_select);
        selectText = (TextView) findViewById(R.id.tv_doc_select_text);
        guideStub = (ViewStub) findViewById(R.id.vs_doc_guide);
        // The guide shows once, because the flag is saved before inflating and later launches take
        // the else branch. Tapping the guide hides it.
        if (!PrefsUtil.getBoolean("isDocGuide")) {
            PrefsUtil.setBoolean("isDocGuide", true);
            final RelativeLayout layout = (RelativeLayout) guideStub.inflate();
            layout.setOnClickListener(v -> layout.setVisibility(View.GONE));
        } else {
            guideStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on each start, so database changes made while the screen was hidden appear when
        // it returns.
        refreshList();
    }

    /**
     * Loads the list for the current mode from the databases and ends by clicking the default tab.
     * In the three named modes that tab's handler reloads and re-sorts the list, so its ordering
     * is what remains shown.
     */
    private void refreshList() {
        try {
            if ("select_conntect".equals(type)) {
                // 选择联系人进入
                docItems = allDocDb.findAll(Selector.from(Item3.class).orderBy("isConnect desc,relation"));
                if (docItems != null) {
                    LogUtil.d("refreshUIAdapter", "0 ----- " + Arrays.toString(docItems.toArray()));
                }
                // Counts the connected rows from this query before loadAllDocs and the default tab
                // replace the list.
                setSelectItem(docItems);
                loadAllDocs(false);
            } else if ("select_doc".equals(type)) {
                try {
                    selfItem = selfDocDb.findFirst(Item3.class);
                    if (selfItem != null) {
                        LogUtil.d("refreshUIAdapter", " -----0----- " + selfItem.toString());
                        adapter.setmSelfItem3(selfItem);
                    } else {
                        LogUtil.d("refreshUIAdapter", " -----1----- null");
                    }
                    List<Item3> doclist = allDocDb
                            .findAll(Selector.from(Item3.class).orderBy("isSelectChar desc,relation", true));
                    // findAll gives null when the table has no rows; the list then starts empty
                    // and the server is asked for documents.
                    if (doclist == null) {
                        doclist = new ArrayList<Item3>();
                        loadAllDocs(true);
                    }
                    if (selfItem != null) {
                        // The self document read above is also kept in the selfItem field, and
                        // it goes first in the list.
                        doclist.add(0, selfItem);
                    }
                    LogUtil.d("refreshUIAdapter", " -----2----- " + Arrays.toString(doclist.toArray()));
                    adapter.setTips(doclist);
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                }
            } else if ("select_doc2".equals(type)) {
                // Same flow as "select_doc", plus setSelectChat below to count the rows flagged in
                // onCreate from the "id" extra.
                selfItem = selfDocDb.findFirst(Item3.class);
                if (selfItem != null) {
                    adapter.setmSelfItem3(selfItem);
                }
                List<Item3> doclist = allDocDb.findAll(Selector.from(Item3.class).orderBy("isSelectChar desc,relation"));
                if (doclist != null) {
                    if (selfItem != null) {
                        doclist.add(0, selfItem);
                    }
                } else {
                    doclist = new ArrayList<>();
                    loadAllDocs(true);
                }
                adapter.setTips(doclist);
                // The count comes from this relation-ordered list, even though the default tab
                // click below re-sorts what is shown.
                setSelectChat(doclist);
            } else {
                // Fallback mode for any other type: all rows, unsorted, and then loadAllDocs
                // decides whether to fetch.
                docItems = allDocDb.findAll(Item3.class);
                LogUtil.d("refreshUIAdapter", "1 ----- " + Arrays.toString(docItems.toArray()));
                loadAllDocs(false);
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        // performClick runs onClick synchronously, so in the three named modes the default tab's
        // actionTime query overwrites the list set above.
        addDefaultTab.performClick();
    }

    /**
     * Uses the cached docItems when both it and allDocDb have rows. Otherwise it requests all
     * documents from the server and passes the answer to parseDocsJson, with isSelectChat passed
     * through unchanged.
     */
    private void loadAllDocs(boolean isSelectChat) {
        try {
            final List<Item3> alllist = allDocDb.findAll(Item3.class);
            // docItems is never assigned in the document modes, so there this test passes and the
            // server is asked.
            if (docItems == null || docItems.size() == 0 || alllist == null || alllist.size() == 0) { // 没选择过联系人
                ApiClient.getInstance().getAllDoc(new ApiCallback() {
                    @Override
                    public void success(JSONObject result) {
                        LogUtil.d("getAllDoc", "success ----- " + result.toString());
                        parseDocsJson(result, isSelectChat);
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.show(DocListActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {
                        PageRouter.startActivityToLoginOrBindPhone(DocListActivity.this, msg);
                    }
                });
            } else {
                // The check matters for the fallback type, where onCreate builds no adapter.
                if (adapter != null) {
                    LogUtil.d("refreshUIAdapter", "4 ----- " + Arrays.toString(docItems.toArray()));
                    adapter.setTips(docItems);
                }
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        // Together with refreshList's own click, the default tab handler runs twice per refresh in
        // the modes that call this method.
        addDefaultTab.performClick();
    }

    /**
     * Counts the rows whose isConnect is true and writes "选择了N人:" followed by each name and a
     * space into both selection bars. For example, picked rows A and B give "选择了2人:A B ".
     */
    public void setSelectItem(List<Item3> doclist) {
        String names = "";
        selectedCount = 0;
        if (doclist != null && doclist.size() > 0) {
            for (int i = 0; i < doclist.size(); i++) {
                if (doclist.get(i).isConnect) {
                    names += doclist.get(i).name + " ";
                    selectedCount++;
                }
            }
            String str = "选择了" + selectedCount + "人:";
            str = str + names;
            // With no picks both bars are hidden. With picks only the text changes, and the scroll
            // listener decides which bar appears on the next scroll.
            if (selectedCount == 0) {
                selectLayout.setVisibility(View.GONE);
                headerSelectLayout.setVisibility(View.GONE);
            }
            selectText.setText(str);
            headerSelectText.setText(str);
        } else {
            selectLayout.setVisibility(View.GONE);
            headerSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setSelectItem, but it counts the rows whose isSelectChar is true, the flag used by
     * the document modes.
     */
    public void setSelectChat(List<Item3> doclist) {
        String names = "";
        selectedCount = 0;
        if (doclist != null && doclist.size() > 0) {
            for (int i = 0; i < doclist.size(); i++) {
                if (doclist.get(i).isSelectChar) {
                    LogUtil.d("setSelectChat", "setSelectChat: ----- " + i + " ----- " + doclist.get(i).toString());
                    names += doclist.get(i).name + " ";
                    selectedCount++;
                }
            }
            String str = "选择了" + selectedCount + "人:";
            str = str + names;
            if (selectedCount == 0) {
                selectLayout.setVisibility(View.GONE);
                headerSelectLayout.setVisibility(View.GONE);
            }
            selectText.setText(str);
            headerSelectText.setText(str);
        } else {
            selectLayout.setVisibility(View.GONE);
            headerSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the getAllDoc answer into Item3 rows, shows them and saves them to allDocDb. Nothing
     * happens unless "isItem" is "true". A missing key or a bad row throws before setTips, and the
     * exception is caught here, leaving the list as it was.
     */
    private void parseDocsJson(JSONObject json, boolean isSelectChat) {
        try {
            // getString also turns a JSON boolean true into the string "true", so both forms pass
            // the check below.
            String str = json.getString("isItem");
            if (str != null && str.equals("true")) {
                JSONArray array = json.getJSONArray("item");
                List<Item3> list = new ArrayList<Item3>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    Item3 item3 = new Item3();
                    item3.sex = obj.optString("sex");
                    item3.moon = obj.optString("moon");
                    item3.createdTime = obj.optLong("createdTime");
                    item3.iconUrl = obj.optString("iconUrl");
                    item3.relation = obj.optString("relation");
                    // An empty relation becomes "00self". Relation is a sort column in the refresh
                    // and recent-tab queries, so this value decides where such rows sort.
                    if (TextUtils.isEmpty(item3.relation)) {
                        item3.relation = "00self";
                    }
                    item3.cy = obj.optString("cy");
                    item3.permission = obj.optString("permission");
                    item3.cx = obj.optString("cx");
                    item3.sun = obj.optString("sun");
                    item3.cplace = obj.optString("cplace");
                    item3.astrocmd = obj.optString("astrocmd");
                    item3.name = obj.optString("name");
                    item3.year = obj.optInt("year");
                    item3.place = obj.optString("place");
                    item3.h1 = obj.optString("h1");
                    item3.y = obj.optString("y");
                    item3.x = obj.optString("x");
                    item3.itemId = obj.optString("itemId");
                    // id mirrors itemId, as in parseSearchResult and the add result; select_doc2
                    // builds its returned ids from id.
                    item3.id = item3.itemId;
                    list.add(item3);
                }
                // The list is shown before it is saved, so a saveAll failure leaves the rows on
                // screen but not in allDocDb.
                adapter.setTips(list);
                allDocDb.saveAll(list);
                // selfItem is inserted after saving, so it is never written to allDocDb here.
                if (isSelectChat && selfItem != null) {
                    list.add(0, selfItem);
                }
                LogUtil.d("refreshUIAdapter", "2 ----- " + Arrays.toString(list.toArray()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the back control share one exit path.
        this.back(null);
    }

    @Override
    public void back(View v) {
        //判断是从哪里跳转过来的
        if ("select_conntect".equals(type)) {
            // Contact picking returns 3001, the same code as its confirm button, without clearing
            // any isConnect flag.
            setResult(3001);
            finish();
        } else if ("select_doc".equals(type) || "select_doc2".equals(type)) {
            try {
                // Only the first flagged row of selfDocDb is read and cleared.
                final Item3 first = selfDocDb.findFirst(Selector.from(Item3.class).where("isSelectChar", "==", true));
                if (first != null) {
                    //把自己已经选择的档案设置为没有选中
                    first.isSelectChar = false;
                    //把更改后的自己的档案保存到数据库
                    selfDocDb.saveOrUpdate(first);
                }
                // Every flagged row in allDocDb is cleared, so leaving without confirming discards
                // the picks.
                List<Item3> alllist = allDocDb.findAll(Selector.from(Item3.class).where("isSelectChar", "==", true));
                if (alllist != null) {
                    for (int i = 0; i < alllist.size(); i++) {
                        //遍历全部档案列表,使得他们的isSelectChar为false
                        alllist.get(i).isSelectChar = false;
                    }
                    //更新到数据库
                    allDocDb.saveOrUpdateAll(alllist);
                }
            } catch (com.lidroid.xutils.exception.DbException e) {
                e.printStackTrace();
            }


            // The document modes return 3003 here, distinct from the 1002 result of confirming.
            setResult(3003);
            finish();
        } else {
            finish();
        }

        // finish() does not end this method, so the keyboard is still hidden after finishing.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // A focused view is needed for the window token; with nothing focused the keyboard is left
        // alone.
        if (manager != null && focus != null) {
            manager.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            // Shows the add panel; each option and the panel background hide it again.
            case R.id.tv_app_share:
                addDocLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_add_doc_from_local:
                // 2033 is the add request code that onActivityResult checks.
                ActivityUtil.startActivityForResultSlideInRight(this, AddDocActivity.class, 2033);
                addDocLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_add_doc_from_wexin:
                addDocLayout.setVisibility(View.GONE);
                break;
            // Tapping the panel's background closes it without adding anything.
            case R.id.rl_add_doc:
                addDocLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_add_default:
                // Default tab: orders by the pick flag, then by actionTime with the orderBy flag
                // set to true, and highlights this tab.
                sortByDefault = true;
                if (TextUtils.equals("select_conntect", type)) {
                    try {
                        List<Item3> list = allDocDb.findAll(Selector.from(Item3.class).orderBy("isConnect desc,actionTime", true));
                        adapter.setTips(list);
                        addDefaultTab.setBackgroundResource(R.drawable.add_doc_select_1);
                        addRecentTab.setBackgroundColor(0);
                        addDefaultTab.setTextColor(0xffffffff);
                        // Tab styling here is applied only when the query succeeds.
                        addRecentTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                } else if (TextUtils.equals("select_doc", type) || TextUtils.equals("select_doc2", type)) {
                    try {
                        Item3 selfItem3 = selfDocDb.findFirst(Item3.class);
                        // The user's own document, when one exists, heads the list even if
                        // allDocDb is empty.
                        List<Item3> list = allDocDb.findAll(Selector.from(Item3.class).orderBy("isSelectChar desc,actionTime", true));
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (selfItem3 != null) {
                            list.add(0, selfItem3);
                        }
                        adapter.setTips(list);
                        addDefaultTab.setBackgroundResource(R.drawable.add_doc_select_1);
                        addRecentTab.setBackgroundColor(0);
                        addDefaultTab.setTextColor(0xffffffff);
                        addRecentTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_add_recent:
                // Recent tab: orders by the pick flag, then by relation, and highlights this tab.
                sortByDefault = false;
                if (TextUtils.equals("select_conntect", type)) {
                    try {
                        List<Item3> list = allDocDb.findAll(Selector.from(Item3.class).orderBy("isConnect desc,relation"));
                        adapter.setTips(list);
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                    // Styling here sits outside the try, so it applies even when the query fails.
                    addRecentTab.setBackgroundResource(R.drawable.add_doc_select_2);
                    addDefaultTab.setBackgroundColor(0);
                    addRecentTab.setTextColor(0xffffffff);
                    addDefaultTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    break;
                } else if (TextUtils.equals("select_doc", type) || TextUtils.equals("select_doc2", type)) {
                    try {
                        Item3 selfItem3 = selfDocDb.findFirst(Item3.class);
                        List<Item3> list = allDocDb.findAll(Selector.from(Item3.class).orderBy("isSelectChar desc,relation"));
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (selfItem3 != null) {
                            list.add(0, selfItem3);
                        }
                        adapter.setTips(list);
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                    addRecentTab.setBackgroundResource(R.drawable.add_doc_select_2);
                    addDefaultTab.setBackgroundColor(0);
                    addRecentTab.setTextColor(0xffffffff);
                    addDefaultTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    break;
                }

                // For other types this tab only records sortByDefault = false.
                break;
            case R.id.iv_clear:
                // Emptying the text fires the TextWatcher, which reloads the list through
                // refreshList.
                searchEdit.setText("");
                break;
            case R.id.iv_doc_search:

                // Sends the raw text to the server. The progress dialog opened here is closed in
                // each of the three callbacks.
                final String name = searchEdit.getText().toString();
                showDialog();
                ApiClient.getInstance().searchDoc(name, new ApiCallback() {
                    @Override
                    public void success(JSONObject result) {
                        dismissDialog();
                        LogUtil.d("searchDoc", "success ----- " + result.toString());
                        try {
                            // Hits replace the list and are also saved by parseSearchResult; an
                            // empty result shows a "not found" toast.
                            List<Item3> list = parseSearchResult(result);
                            adapter.setTips(list);
                            if (list == null || list.size() == 0) {
                                ToastUtil.show(DocListActivity.this, "未查找到相关用户");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        ToastUtil.show(DocListActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {
                        // Unlike the other requests here, check only closes the dialog and does
                        // not open the login page.
                        dismissDialog();
                    }
                });
                break;
            case R.id.rl_doc_select:
                // Both selection bars scroll the list back up to the header.
                listView.smoothScrollToPosition(0);
                break;
            case R.id.rl_doc_header_select:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.rl_circle_add:
                if ("select_conntect".equals(type)) {
                    setResult(3001);
                    finish();
                } else if ("select_doc".equals(type)) {
                    Item3 item3 = null;
                    Item3 item2 = null;
                    try {
                        // Picks are found by the isSelectChar flag, first in selfDocDb; a flagged
                        // self row, if any, becomes item3.
                        item3 = selfDocDb.findFirst(Selector.from(Item3.class).where("isSelectChar", "==", true));
                        LogUtil.d("item3", "first ----- " + item3);
                        if (item3 == null) { // 档案没在专门库中
                            List<Item3> alllist = allDocDb.findAll(Selector.from(Item3.class).where("isSelectChar", "==", true).orderBy("actionTime", true));
                            LogUtil.d("item3", alllist);
                            if (alllist != null) {
                                // The first two rows of the actionTime-ordered result become item3
                                // and item2. Their flags are cleared and saved. With a single pick,
                                // the flag is cleared before the count check, so returning on the
                                // toast still leaves it unselected.
                                if (alllist.size() > 1) {
                                    item3 = alllist.get(0);
                                    item2 = alllist.get(1);
                                    item3.isSelectChar = false;
                                    item2.isSelectChar = false;
                                    allDocDb.saveOrUpdate(item3);
                                    allDocDb.saveOrUpdate(item2);
                                } else if (alllist.size() > 0) {
                                    item3 = alllist.get(0);
                                    item3.isSelectChar = false;
                                    allDocDb.saveOrUpdate(item3);
                                    // When the caller asked for two documents (count extra 2) with
                                    // gid "chart2", a single pick is refused.
                                    if (getIntent().getIntExtra("count", 0) == 2 && TextUtils.equals(getIntent().getStringExtra("gid"), "chart2")) {
                                        ToastUtil.show(this, "请选择2个档案");
                                        return;
                                    }
                                }
                            }
                        } else { // 自己在的话
                            // Self document picked: its partner is the first flagged allDocDb row
                            // in the same actionTime order.
                            item2 = allDocDb.findFirst(Selector.from(Item3.class).where("isSelectChar", "==", true).orderBy("actionTime", true));
                            // This refusal comes before any flag is cleared, so both stores keep
                            // their picks.
                            if (getIntent().getIntExtra("count", 0) == 2 && TextUtils.equals(getIntent().getStringExtra("gid"), "chart2")
                                    && item2 == null) {
                                ToastUtil.show(this, "请选择2个档案");
                                return;
                            }
                            item3.isSelectChar = false;
                            selfDocDb.saveOrUpdate(item3);
                            if (item2 != null) {
                                item2.isSelectChar = false;
                                allDocDb.saveOrUpdate(item2);
                                // Orders the pair so item3 holds the smaller actionTime. For
                                // example, 200 and 100 swap, giving item3 the row with 100. A null
                                // actionTime on either side keeps the order.
                                if (item3.actionTime != null && item2.actionTime != null
                                        && item3.actionTime > item2.actionTime) {
                                    Item3 temp = item3;
                                    item3 = item2;
                                    item2 = temp;
                                }
                            }
                        }
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }

                    // Reached with nothing flagged in either database or after a database error;
                    // no chart is built.
                    if (item3 == null) {
                        ToastUtil.show(this, "你还没有选择档案哦~");
                        return;
                    }
                    ChartConfig config = new ChartConfig();
                    // Chart settings: cat "xp", ct "6" for a pair of documents and "0" for one,
                    // plus id and, for a pair, id2.
                    config.handle("cat", "xp");
                    if (item2 != null) {
                        config.handle("ct", "6");
                    } else {
                        config.handle("ct", "0");
                    }
                    config.handle("id", item3.itemId);
                    String cmdJson = item3.toJson(PrefsUtil.getUserId());
                    String cmdJson2 = null;
                    if (item2 != null) {
                        cmdJson2 = item2.toJson(PrefsUtil.getUserId());
                        config.handle("id2", item2.itemId);
                    }
                    // Builds the chart from the documents' JSON (serialised with the current user
                    // id), the default settings for the configured chart type, and this config's
                    // string.
                    String olddefault = ChartEngine.getDefaultConf(config.chartType);
                    String cmdData = ChartEngine.getChart(cmdJson, cmdJson2, olddefault, config.toString());
                    String dataUrl = "chart://" + config.toString() + "==>>" + cmdData;
                    Intent data = new Intent();
                    data.putExtra("groupId", "chart");
                    data.putExtra("dataUrl", dataUrl);
                    data.putExtra("cmdData", cmdData);
                    // A single document is described by its name plus 的星盘 and keeps its sun value;
                    // a pair is described by both names joined with 和.
                    if (item2 == null) {
                        data.putExtra("title", item3.name);
                        data.putExtra("id1", item3.itemId);
                        data.putExtra("description", item3.name + "的星盘");
                        data.putExtra("name", item3.name + "的星盘");
                        data.putExtra("constellation", item3.sun);
                    } else {
                        data.putExtra("title", item3.name);
                        data.putExtra("id1", item3.itemId);
                        data.putExtra("id2", item2.itemId);
                        data.putExtra("description", item3.name + "和" + item2.name + "的合盘");
                        data.putExtra("name", item3.name + "和" + item2.name + "的合盘");
                        data.putExtra("constellation", "");
                        // This second title put replaces the one above, so a pair's title is both
                        // names joined with 和.
                        data.putExtra("title", item3.name + "和" + item2.name);
                    }
                    // 1002 with the chart extras is the confirm result for both document modes.
                    setResult(1002, data);
                    finish();
                } else if ("select_doc2".equals(type)) {
                    Item3 item1 = null;
                    Item3 item2 = null;
                    try {
                        // select_doc2 needs two picks. Flags are cleared in memory here and saved
                        // after the result is set, except in the single-pick case, which is saved
                        // and refused at once.
                        item1 = selfDocDb.findFirst(Selector.from(Item3.class).where("isSelectChar", "==", true));
                        LogUtil.d("item3", "first " + item1);
                        if (item1 == null) { // 档案没在专门库中
                            List<Item3> alllist = allDocDb.findAll(Selector.from(Item3.class).where("isSelectChar", "==", true).orderBy("actionTime", true));
                            LogUtil.d("item3", alllist);
                            if (alllist != null) {
                                if (alllist.size() > 1) {
                                    item2 = alllist.get(1);
                                    item1 = alllist.get(0);
                                    item1.isSelectChar = false;
                                    item2.isSelectChar = false;
                                } else if (alllist.size() > 0) {
                                    item1 = alllist.get(0);
                                    item1.isSelectChar = false;
                                    allDocDb.saveOrUpdate(item1);
                                    ToastUtil.show(this, "选择两个档案才能看合盘哦～");
                                    return;
                                }
                            }
                        } else { // 自己在的话
                            // Self document picked: its partner is the first flagged allDocDb row
                            // in actionTime order.
                            item2 = allDocDb.findFirst(Selector.from(Item3.class).where("isSelectChar", "==", true).orderBy("actionTime", true));
                            item1.isSelectChar = false;
                            if (item2 != null) {
                                item2.isSelectChar = false;
                                // The same ordering rule as in "select_doc": after the swap,
                                // item1 holds the smaller actionTime. A null actionTime on either
                                // side leaves the order unchanged.
                                if (item1.actionTime != null && item2.actionTime != null) {
                                    if (item1.actionTime > item2.actionTime) {
                                        Item3 temp = item2;
                                        item2 = item1;
                                        item1 = temp;
                                    }
                                }
                            }
                        }
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }

                    // A missing document, including after a database error, means no chart and no
                    // result.
                    if (item1 == null || item2 == null) {
                        ToastUtil.show(this, "选择两个档案才能看合盘哦～");
                        return;
                    }
                    ChartConfig config = new ChartConfig();
                    config.handle("cat", "xp");
                    if (item2 != null) {
                        config.handle("ct", "6");
                    } else {
                        config.handle("ct", "0");
                    }
                    config.handle("id", item1.itemId);
                    String cmdJson = item1.toJson(PrefsUtil.getUserId());
                    String cmdJson2 = null;
                    if (item2 != null) {
                        cmdJson2 = item2.toJson(PrefsUtil.getUserId());
                        config.handle("id2", item2.itemId);
                    }
                    String olddefault = ChartEngine.getDefaultConf(config.chartType);
                    String cmdData = ChartEngine.getChart(cmdJson, cmdJson2, olddefault, config.toString());
                    String dataUrl = "chart://" + config.toString() + "==>>" + cmdData;
                    Intent data = new Intent();

                    if (item2 == null) {
                        data.putExtra("title", item1.name);
                    } else {
                        data.putExtra("title", item1.name + "+" + item2.name);
                    }
                    data.putExtra("dataUrl", dataUrl);
                    String ids;
                    // ids is "id1,id2", for example "12,34", the same comma format onCreate reads
                    // from the "id" extra in this mode.
                    ids = item1.id + "," + item2.id;
                    LogUtil.d("ids", ids);
                    data.putExtra("id", ids);
                    // The result is set before the cleared flags are saved; save failures are only
                    // logged and do not change it.
                    setResult(1002, data);
                    try {
                        // The selfItem field is assigned only by refreshList in the document
                        // modes. While it is null, both documents are saved to allDocDb.
                        if (selfItem == null || !TextUtils.equals(item1.itemId, selfItem.itemId)) {
                            allDocDb.saveOrUpdate(item1);
                        } else {
                            selfDocDb.saveOrUpdate(item1);
                        }
                        if (selfItem == null || !TextUtils.equals(item2.itemId, selfItem.itemId)) {
                            allDocDb.saveOrUpdate(item2);
                        } else {
                            selfDocDb.saveOrUpdate(item2);
                        }
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                    finish();
                }

                break;
            case R.id.iv_doc_close:  // 点击叉关闭提示
                noticeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @param selfmode 是否是自己的档案
     * @param position 操作在list里面的位置
     * @Description: 调出编辑档案页面
     */
    private void openEditDoc(Item3 item, boolean selfmode, int position) {
        // The document travels as a Serializable extra, and the editor's answer comes back under
        // REQUEST_MODIFY_DOC.
        Intent intent = new Intent(this, AddDocActivity.class);
        intent.putExtra("selfMode", selfmode);
        intent.putExtra("item", item);
        listView.resetView();
        // Remembered so onActivityResult can update this row.
        editPosition = position;
        ActivityUtil.startActivityForResultSlideInRight(this, intent, REQUEST_MODIFY_DOC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "requestCode ----- " + requestCode + " ----- resultCode ----- " + resultCode);
        // Add result: the new Item3 arrives inside a Bundle under "item". It gets id = itemId like
        // server rows and is appended to the list.
        if (requestCode == 2033 && resultCode == 3001) {
            Bundle bundle = data.getBundleExtra("item");
            Item3 item = (Item3) bundle.getSerializable("item");
            LogUtil.d("onActivityResult", "添加档案回传 ----- " + item);
            if (item != null) {
                DialogHelper.showAddDocSuccessDialog(currentActivity, item);
                item.id = item.itemId;
                adapter.addTip(item);
            }
            // When opened with isPost, the screen closes right after a successful add, with no
            // transition animation.
            if (isPost) {
                super.finish();
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == REQUEST_MODIFY_DOC && resultCode == 3001) {
            Bundle bundle = data.getBundleExtra("item");
            Item3 item = (Item3) bundle.getSerializable("item");
            // Replaces the row only if the row at editPosition still has the edited itemId, so a
            // list reloaded meanwhile is not overwritten at the wrong place.
            Item3 item1 = (Item3) adapter.getItem(editPosition);
            if (item1 != null && item != null && item.itemId.equals(item1.itemId)) {
                adapter.modifyItem(editPosition, item);
            }
            // An itemId extra makes the success dialog show the row as stored, read back through
            // ItemDbHelper.
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                item = ItemDbHelper.getItemFromDbUtils(itemId);
                DialogHelper.showAddDocSuccessDialog(currentActivity, item);
            }
            // Cleared so a later result cannot reuse the old position.
            editPosition = -1;
        }
    }

    /**
     * Maps search hits to Item3 rows the same way as parseDocsJson, but saves them with
     * saveOrUpdate and routes the user's own document to selfDocDb instead of allDocDb.
     */
    private List<Item3> parseSearchResult(JSONObject json) {
        List<Item3> list = new ArrayList<>();
        Item3 selfIt = null;
        try {
            Item3 selfItem3 = selfDocDb.findFirst(Item3.class);
            JSONArray array = json.getJSONArray("item");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                Item3 item3 = new Item3();
                item3.sex = obj.optString("sex");
                item3.moon = obj.optString("moon");
                item3.createdTime = obj.optLong("createdTime");
                item3.iconUrl = obj.optString("iconUrl");
                item3.relation = obj.optString("relation");
                if (TextUtils.isEmpty(item3.relation)) {
                    item3.relation = "00self";
                }
                item3.cy = obj.optString("cy");
                item3.permission = obj.optString("permission");
                item3.cx = obj.optString("cx");
                item3.sun = obj.optString("sun");
                item3.cplace = obj.optString("cplace");
                item3.astrocmd = obj.optString("astrocmd");
                item3.name = obj.optString("name");
                item3.year = obj.optInt("year");
                item3.place = obj.optString("place");
                item3.h1 = obj.optString("h1");
                item3.y = obj.optString("y");
                item3.x = obj.optString("x");
                item3.itemId = obj.optString("itemId");
                item3.id = item3.itemId;
                // A hit that matches the stored self document is saved to selfDocDb and held back
                // so it can head the list.
                if (selfItem3 != null && selfItem3.itemId.equals(item3.itemId)) {
                    selfDocDb.saveOrUpdate(item3);
                    selfIt = item3;
                    continue;
                }
                list.add(item3);
            }
            // Only the other hits are written to allDocDb.
            allDocDb.saveOrUpdateAll(list);
            if (selfIt != null) {
                list.add(0, selfIt);
            }
        } catch (Exception e) {
            // Any failure, including a missing "item" array, returns the rows parsed so far,
            // possibly none. A failure inside the loop skips the allDocDb save.
            e.printStackTrace();
        }
        return list;
    }


}
