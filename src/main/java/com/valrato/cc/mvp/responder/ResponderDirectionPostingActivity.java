/*
 * Compose-and-send screen for a paid question post addressed to one or more chosen responders, in
 * the dice, tarot, chart, chart2 or knowledge group. onCreate fills views from intent extras, may
 * open a document picker at once for the chart groups, and may preload one responder from the
 * server. The responder list arrives later through an EventBus event. selectedMasters and the two
 * count labels are shared state that list clicks keep in step. The send button checks input, joins
 * uids and per-responder coin amounts (money × 100) into comma strings and posts them; the
 * response status decides between closing, showing the sensitive-word panel or offering a
 * recharge. finish() is overridden, so the real close always goes through closeActivity().
 */
package com.valrato.cc.mvp.responder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartConfig;
import astro.engine.ChartEngine;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.MasterModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ActionDialog;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.SmartScrollView;
import com.valrato.cc5.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 响应者吧发帖页（占星和塔罗可以求占）
 */

public class ResponderDirectionPostingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used by the log calls in initData, getMasterInfo and the list item click handler.
     */
    private static final String LOG_TAG = "ResponderDirection666";

    private TextView shareText;
    private TextView moneyCountText;
    private TextView personsCountText;
    private TextView directionText;
    private TextView chartText;

    private ListViewInScroll masterListView;

    private RelativeLayout directionSelectLayout;
    private RelativeLayout topLayout;
    private RelativeLayout sensitiveLayout;

    /**
     * Masters whose isSelected flag is set. Its size and the sum of getMoney() drive the persons
     * and money labels, and the send step reads uids and money from it in list order.
     */
    private ArrayList<MasterModel> selectedMasters;

    /**
     * Sum of getMoney() over selectedMasters. It is reset to 0 and recomputed on every event
     * delivery and on every list click.
     */
    private int totalMoney;
    /**
     * Money label parsed and multiplied by 100, used only as a nonzero gate when sending. For
     * example, the label "30" gives 3000, and a non-numeric label gives 0.
     */
    private int coinAmount;

    private EditText postingContent;
    private TextView textLengthText;

    private TextView postContentText;
    private TextView postConfigText;

    /**
     * Comes from the "groupId" extra. It picks which views show, which picker opens and what the
     * send step checks. A chart picker result (3001/3002) forces it to "chart".
     */
    private String groupId;
    private String presetText;
    /**
     * Attachment reference sent with the post. It starts from the intent and is overwritten by the
     * picker results in onActivityResult. In the dice group it gets a "dice:" prefix at send time.
     */
    private String dataUrl;
    private String diceDataString;
    private String tarotText;
    private String chartTitle;
    private String chartContent;
    /**
     * When non-empty, the screen preloads this responder, and a successful post opens
     * UserInfoActivity for this id instead of closing.
     */
    private String masterId;

    private LinearLayout emptyLayout;

    private SmartScrollView scrollView;
    private TextView titleText;
    private TextView hintText;

    /**
     * Used only to check whether any Item3 row exists before a document picker is opened.
     */
    private DbUtils database;

    /**
     * Kept in fields so the button listeners created inside showActionDialog can dismiss the
     * dialog that owns them. Each call replaces the previous instance.
     */
    private ActionDialog rechargeDialog;
    private MessageDialog confirmDialog;

    private MasterListAdapter masterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes into the views it looks up.
        // Registration comes last, so events reach a fully built screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_direction_posting);
        initViews();
        initData();
        initListeners();
        EventBusHelper.register(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_app_title)).setText("发布");

        shareText = (TextView) findViewById(R.id.tv_app_share);
        shareText.setText("发送");
        directionSelectLayout = (RelativeLayout) findViewById(R.id.rl_direction_select);
        topLayout = (RelativeLayout) findViewById(R.id.top_relative);
        directionText = (TextView) findViewById(R.id.dice_direction);
        chartText = (TextView) findViewById(R.id.tv_chart);

        postingContent = (EditText) findViewById(R.id.et_posting_content);
        textLengthText = (TextView) findViewById(R.id.tv_text_length);
        personsCountText = (TextView) findViewById(R.id.tv_direction_persons_count);
        moneyCountText = (TextView) findViewById(R.id.tv_direction_money_count);

        sensitiveLayout = (RelativeLayout) findViewById(R.id.rl_post_sensitive);
        postContentText = (TextView) findViewById(R.id.tv_post_content);
        postConfigText = (TextView) findViewById(R.id.tv_post_config);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_master_empty);

        masterListView = (ListViewInScroll) findViewById(R.id.lv_direction);

        //列表是滑动的，最外层设置一个scrollView
        scrollView = (SmartScrollView) findViewById(R.id.ssv_direction);

        // Opened here, but read only in the top_relative click branch.
        database = DbUtils.create(this, "self_item.db");
        masterAdapter = new MasterListAdapter(this);
        masterListView.setAdapter(masterAdapter);

        //设置初始状态下数据为空时的占位图
        selectedMasters = new ArrayList<>();
        // Start with the placeholder shown and the list hidden. The first master list event or
        // getMasterInfo swaps them.
        masterListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void initData() {
        groupId = getIntent().getStringExtra("groupId");//来源
        presetText = getIntent().getStringExtra("title");//发帖内容
        dataUrl = getIntent().getStringExtra("dataUrl");
        diceDataString = getIntent().getStringExtra("diceDataString");//骰子
        tarotText = getIntent().getStringExtra("tarotText");//塔罗
        chartTitle = getIntent().getStringExtra("chartTitle");
        chartContent = getIntent().getStringExtra("chartContent");
        masterId = getIntent().getStringExtra("masterId");
        //当选择占星模块跳转求占时
        if (groupId.equals("chart") && !getIntent().getBooleanExtra("isFromChart", false)) {
            Intent intent = new Intent(this, DocSwiftListActivity.class);
            intent.putExtra("from", "ChartActivity");
            intent.putExtra("nowJump", true);
            ActivityUtil.startActivityForResultSlideInRight(this, intent, 3001);
        }
        else if (groupId.equals("chart2") && !getIntent().getBooleanExtra("isFromChart", false)) {
            // chart2 picks two documents ("count" 2). The result code 1002 is handled in
            // onActivityResult.
            Intent intent = new Intent(this, DocListActivity.class);
            intent.putExtra("gid", "chart2");
            intent.putExtra("type", "select_doc2");
            intent.putExtra("count", 2);
            ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
        }

        Log.d(LOG_TAG, "initData: masterId ----- " + masterId);
        // The preset question fills the editor and the counter. For example, a 12-character title
        // shows "12/200".
        if (!TextUtils.isEmpty(presetText)) {
            postingContent.setText(presetText);
            textLengthText.setText(presetText.length() + "/200");
        }
        // The chart cases run after the preset text is set, so chartContent replaces it. A groupId
        // matching no case leaves the layout as inflated.
        switch (groupId) {
            case "dice":
                directionText.setVisibility(View.VISIBLE);
                directionText.setText(diceDataString);
                topLayout.setVisibility(View.GONE);
                break;
            case "tarot":
                directionText.setVisibility(View.VISIBLE);
                directionText.setText(TarotHelper.getInstance().getTarotPostText(tarotText));
                topLayout.setVisibility(View.GONE);
                break;
            case "chart2":
            case "chart":
                postingContent.setText(chartContent);
                directionText.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                chartText.setText(chartTitle);
                break;
            case "knowledge":
                topLayout.setVisibility(View.GONE);
                break;
        }
        //判断是否带占星师跳转
        if (!TextUtils.isEmpty(masterId)) {
            getMasterInfo(masterId, groupId);
        }
    }

    private void initListeners() {
        directionSelectLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        postConfigText.setOnClickListener(this);
        //editText设置输入监听
        postingContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty editor shows "0/200". Otherwise the full length is shown, e.g. 15
                // characters gives "15/200".
                if (!TextUtils.isEmpty(postingContent.getText().toString())) {
                    textLengthText.setText(postingContent.getText().toString().length() + "/200");
                } else {
                    textLengthText.setText("0/200");
                }
            }
        });
    }

    /**
     * Fetches one responder, builds a MasterModel marked selected, appends it to selectedMasters
     * and shows the list with persons "1" and that responder's money. The click listener set here
     * ignores the position and toggles only this one master. Turning it off sets the labels to "0"
     * but keeps the object in selectedMasters; the money label "0" then makes coinAmount 0 at send
     * time.
     */
    public void getMasterInfo(String masterId, final String groupId) {
        ApiClient.getInstance().getMasterInfo(masterId, groupId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // All responder fields are read from the nested "info" object of the response.
                JSONObject infoObject = response.optJSONObject("info");
                Log.d(LOG_TAG, "getMasterInfo success: ----- " + response.toString());
                final MasterModel master = new MasterModel();
                master.setIcon(infoObject.optString("icon"));
                master.setLname(infoObject.optString("lname"));
                master.setMoney(infoObject.optInt("money"));
                master.setUid(infoObject.optString("uid"));
                master.setUname(infoObject.optString("uname"));
                master.setSelected(true);

                // Appended, not replaced, so it joins anything already in selectedMasters.
                selectedMasters.add(master);
                masterListView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                masterAdapter.setDatas(selectedMasters);

                personsCountText.setText("1");
                moneyCountText.setText(String.valueOf(infoObject.optInt("money")));
                // This listener stays until receiveMasterList installs its own.
                masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (master.isSelected()) {
                            master.setSelected(false);
                            masterAdapter.setDatas(selectedMasters);
                            personsCountText.setText("0");
                            moneyCountText.setText("0");
                        } else {
                            master.setSelected(true);
                            masterAdapter.setDatas(selectedMasters);
                            personsCountText.setText("1");
                            moneyCountText.setText(String.valueOf(master.getMoney()));
                        }
                    }
                });
            }

            @Override
            public void check(String errorMessage) {

            }

            @Override
            public void fail(String errorMessage) {
                ToastUtil.show(ResponderDirectionPostingActivity.this, errorMessage);
            }
        });
    }

    @Override
    public void finish() {
        if (sensitiveLayout.getVisibility() == View.VISIBLE) {
            sensitiveLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            showActionDialog(2);
        }

    }

    @Override
    protected void onDestroy() {
        dataUrl = null;
        AudioPlayer.getInstance().stopPlay();
        // Unregistering stops EventBus from delivering master lists to a destroyed activity.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Type 1 offers a recharge, 2 confirms discarding the draft, 3 offers to add a document. Any
     * other value shows nothing.
     */
    private void showActionDialog(int type) {
        switch (type) {
            case 1:
                // 充值
                rechargeDialog = new ActionDialog(this);
                rechargeDialog.setPositiveButton("充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rechargeDialog.dismiss();
                        EventTracker.getInstance().addUserEvent("click_me_purseRecharge");
                        ActivityUtil.startActivitySlideInRight(ResponderDirectionPostingActivity.this,
                                UserRechargeActivity.class);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rechargeDialog.dismiss();
                    }
                });
                rechargeDialog.setMiddleButton(null, false, null);
                rechargeDialog.show();
                break;
            case 2:
                //退出编辑
                confirmDialog = new MessageDialog(this)
                        .setTitle("放弃编辑吗?")
                        .setMessage(null)
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                closeActivity();
                            }
                        });
                confirmDialog.show();
                break;
            case 3:
                // Shown when the top row is tapped and no Item3 is stored. Confirming opens
                // AddDocActivity.
                confirmDialog = new MessageDialog(this)
                        .setTitle("添加档案后全部测试任意玩?")
                        .setMessage(null)
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                startAddDocActivity();
                            }
                        });
                confirmDialog.show();
                break;
        }
    }

    private void closeActivity() {
        // Calls the base finish() directly, skipping the override above.
        super.finish();
    }

    private void startAddDocActivity() {
        Intent intent = new Intent(this, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        // Request 1101 comes back to onActivityResult with result code 3001 when a document was
        // added.
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 1101);
    }

    /**
     * 占星师选择的回调具体处理
     *
     * @param masters 师傅列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMasterList(final ArrayList<MasterModel> masters) {
        // Both are cleared before rebuilding, so a responder preloaded by getMasterInfo survives
        // only if it is in this list with its flag set.
        totalMoney = 0;
        selectedMasters.clear();
        // An empty list brings back the placeholder and zeroes both labels.
        if (masters.size() == 0) {
            personsCountText.setText("0");
            moneyCountText.setText("0");
            masterListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            masterListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            masterAdapter.setDatas(masters);
            for (MasterModel master : masters) {
                if (master.isSelected()) {
                    // contains() relies on MasterModel equality and keeps a master from being
                    // counted twice.
                    if (!selectedMasters.contains(master)) {
                        selectedMasters.add(master);
                    }
                }
            }
            if (selectedMasters.size() != 0) {
                for (MasterModel master : selectedMasters) {
                    totalMoney += master.getMoney();
                }
                personsCountText.setText(String.valueOf(selectedMasters.size()));
                moneyCountText.setText(String.valueOf(totalMoney));
            } else {
                personsCountText.setText("0");
                moneyCountText.setText("0");
            }

            // Replaces any earlier listener. Positions index into the delivered masters list, the
            // same list passed to the adapter.
            masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // onItemClick is already delivered on the UI thread, so runOnUiThread runs
                    // this block immediately.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(LOG_TAG, "run: ----------------------------------- onItemClick");
                                    // Toggles the flag and adds or removes the entry from
                                    // selectedMasters to match, then redraws from the full list.
                                    if (masters.get(position).isSelected()) { //已被选中移除
                                        masters.get(position).setSelected(false);
                                        selectedMasters.remove(masters.get(position));
                                        masterAdapter.setDatas(masters);
                                    } else {
                                        masters.get(position).setSelected(true);
                                        selectedMasters.add(masters.get(position));
                                        masterAdapter.setDatas(masters);
                                    }
                                    // Totals are rebuilt from scratch after each toggle rather
                                    // than adjusted, so they always match selectedMasters.
                                    totalMoney = 0;
                                    if (selectedMasters.size() != 0) {
                                        for (MasterModel master : selectedMasters) {
                                            totalMoney += master.getMoney();
                                        }
                                        personsCountText.setText(String.valueOf(selectedMasters.size()));
                                        moneyCountText.setText(String.valueOf(totalMoney));
                                    } else {
                                        personsCountText.setText("0");
                                        moneyCountText.setText("0");
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request/result pairs. 1001/1002 is the chart2 document picker, 3001/3002
        // the chart picker, and 1101/3001 a newly added document. Any other combination is
        // ignored.
        if (requestCode == 1001 && resultCode == 1002) {
            topLayout.setVisibility(View.VISIBLE);
            directionText.setVisibility(View.GONE);
            // The returned dataUrl is taken for any group. The returned title is applied only in
            // the chart2 group, and only when it is non-empty.
            dataUrl = data.getStringExtra("dataUrl");
            String chartTitle = data.getStringExtra("title");
            if (groupId.equals("chart2")) {
                this.chartTitle = chartTitle;
                if (!TextUtils.isEmpty(chartTitle)) {
                    chartText.setText(chartTitle);
                }
            }
        } else if (requestCode == 3001 && resultCode == 3002) {
            // A chart picker result switches the screen to the chart group, whatever it was
            // before.
            groupId = "chart";
            String itemId = data.getStringExtra("itemId");
            Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
            // An unknown itemId leaves dataUrl and the chart title unchanged, so the send check
            // can still report that no chart is chosen.
            if (item != null) {
                ChartConfig chartConfig = new ChartConfig();
                chartConfig.handle("cat", "xp");
                chartConfig.handle("ct", "0");
                chartConfig.handle("id", itemId);
                String title = ChartEngine.getChart(item.toJson(PrefsUtil.getUserId()),
                        null,
                        ChartEngine.getDefaultConf(chartConfig.chartType),
                        chartConfig.toString());
                dataUrl = "chart://" + chartConfig.toString() + "==>>" + title;

                chartTitle = item.name;
                chartText.setText(item.name);
            }
        } else if (requestCode == 1101 && resultCode == 3001) {
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
                // A success dialog is shown only when the add screen returned a non-empty itemId.
                DialogHelper.showAddDocSuccessDialog(currentActivity, item);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the responder list with the current selection. The chosen list comes back
            // through receiveMasterList, not onActivityResult.
            case R.id.rl_direction_select:
                Intent intent = new Intent(this, MasterListActivity.class);
                intent.putExtra("gid", groupId);
                intent.putExtra("selectedList", selectedMasters);
                ActivityUtil.startActivitySlideInRight(ResponderDirectionPostingActivity.this, intent);
                break;
            case R.id.top_relative:
                try {
                    // With no stored document, dialog 3 is offered instead of a picker. A
                    // DbException is only printed, and nothing opens.
                    if (database.findFirst(Item3.class) == null) {
                        showActionDialog(3);
                    } else {
                        // Reopens the same picker as initData for the current group. Other groups
                        // open nothing.
                        if (groupId.equals("chart2")) {
                            Intent docListIntent = new Intent(this, DocListActivity.class);
                            docListIntent.putExtra("type", "select_doc");
                            docListIntent.putExtra("gid", "chart2");
                            docListIntent.putExtra("count", 2);
                            ActivityUtil.startActivityForResultSlideInRight(this, docListIntent, 1001);

                        } else if (groupId.equals("chart")) {
                            Intent docSwiftIntent = new Intent(this, DocSwiftListActivity.class);
                            docSwiftIntent.putExtra("from", "ChartActivity");
                            docSwiftIntent.putExtra("nowJump", true);
                            ActivityUtil.startActivityForResultSlideInRight(this, docSwiftIntent, 3001);
                        }

                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_app_share:
                String content = postingContent.getText().toString().trim();
                String moneyString = moneyCountText.getText().toString();
                try {
                    // The label value becomes a coin count, e.g. "35" gives 3500. Any parse
                    // failure leaves 0, which blocks sending below.
                    coinAmount = Integer.parseInt(moneyString);
                    coinAmount = coinAmount * 100;
                } catch (Exception e) {
                    coinAmount = 0;
                }
                // The checks run in order: responders and money first, then question text, then a
                // chosen chart for the two chart groups. The first failing check shows its toast,
                // and nothing is sent.
                if (selectedMasters.size() == 0 || coinAmount == 0) {
                    ToastUtil.show(this, "请选择占星师后再提问");
                } else if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(this, "还没有描述你的问题哦~");
                } else if ((groupId.equals("chart") || TextUtils.equals(groupId, "chart2")) && TextUtils.isEmpty(dataUrl)) {
                    ToastUtil.show(this, "还没有选择星盘哦~");
                } else {
                    if ("dice".equals(groupId) && !StringUtil.isBlank(groupId) && !dataUrl.startsWith("dice")) // 双重验证
                    {
                        // A dice attachment not already starting with "dice" gets the prefix, e.g.
                        // "abc" becomes "dice:abc".
                        dataUrl = "dice:" + dataUrl;
                    }
                    // Builds parallel comma strings in selectedMasters order plus their total. For
                    // example, uids "u1" and "u2" with money 10 and 25 give ids "u1,u2", coin
                    // "1000,2500" and sum 3500.
                    String ids = selectedMasters.get(0).getUid();
                    String coin = String.valueOf(selectedMasters.get(0).getMoney() * 100); // 这里乘以100
                    int sum = selectedMasters.get(0).getMoney() * 100;  // 这里乘以100
                    for (int i = 1; i < selectedMasters.size(); i++) {
                        ids += "," + selectedMasters.get(i).getUid();
                        coin += "," + selectedMasters.get(i).getMoney() * 100;  // 这里乘以100
                        sum += selectedMasters.get(i).getMoney() * 100;  // 这里乘以100
                    }
                    Log.d("tttttttttttttttt", "receiveMasterList: ids -----" + ids);
                    Log.d("tttttttttttttttt", "receiveMasterList: count -----" + coin);
                    Log.d("tttttttttttttttt", "receiveMasterList: sum -----" + sum);
                    // The progress dialog opened here is dismissed in every callback branch.
                    showDialogWithText("帖子发布中,请稍后");
                    UserEventTracker.getInstance(ResponderDirectionPostingActivity.this).setUserEvent("click_send_" + groupId);
                    ApiClient.getInstance().responderDirection(groupId,
                            coin,
                            content,
                            dataUrl,
                            "",
                            ids,
                            sum,
                            new ApiCallback() {
                                @Override
                                public void success(JSONObject response) {
                                    Log.d("responder", "posting: " + response.toString());
                                    // Status 1 means the post succeeded and 4 means it contains
                                    // sensitive words. Any other status is treated as a short
                                    // balance and opens the recharge dialog.
                                    if (response.optInt("status") == 1) {
                                        ToastUtil.showCenter(ResponderDirectionPostingActivity.this,
                                                "提问成功");
                                        postingContent.setText("");
                                        // Without a preset responder the screen closes. With one,
                                        // UserInfoActivity opens with FLAG_ACTIVITY_CLEAR_TOP, so
                                        // if that activity is already in the task, everything
                                        // above it, this screen included, is cleared.
                                        if (TextUtils.isEmpty(masterId)) {
                                            closeActivity();
                                        } else {
                                            Intent intent = new Intent(ResponderDirectionPostingActivity.this,
                                                    com.valrato.cc.activity.account.UserInfoActivity.class);
                                            intent.putExtra("id", masterId);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            ActivityUtil.startActivitySlideInRight(ResponderDirectionPostingActivity.this, intent);
                                        }
                                    } else if (response.optInt("status") == 4) { // 敏感词
                                        // The form is hidden and the server message is shown in
                                        // its place. The tv_post_config button or a back press
                                        // brings the form back.
                                        scrollView.setVisibility(View.GONE);
                                        sensitiveLayout.setVisibility(View.VISIBLE);
                                        postContentText.setText(response.optString("message"));
                                    } else { // 余额不足
                                        showActionDialog(1);
                                    }
                                    dismissDialog();
                                }

                                @Override
                                public void check(String errorMessage) {
                                    dismissDialog();
                                    // The check callback hands its message to the router, which
                                    // sends the user to login or phone binding.
                                    PageRouter.startActivityToLoginOrBindPhone(ResponderDirectionPostingActivity.this, errorMessage);
                                }

                                @Override
                                public void fail(String errorMessage) {
                                    dismissDialog();
                                    ToastUtil.show(ResponderDirectionPostingActivity.this, errorMessage);
                                }
                            });
                }
                break;
            case R.id.tv_post_config:
                // Returns from the sensitive-word panel to the form without clearing the draft.
                sensitiveLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
