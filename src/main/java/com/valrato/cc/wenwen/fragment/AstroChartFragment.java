/*
 * Runs a chat-style screen in which each question the user asks is paired with a dice or tarot
 * answer row, both held in chartList and drawn by AstroChartAdapter. History arrives from
 * getAskList one page at a time. Page 1 resets the list, and each pull-to-refresh prepends an
 * older page. A new ask is built locally as a question row plus an answer row that share a random
 * local id; both show at once, then saveTarotData stores them, and its reply swaps in the server
 * askid. Long-pressing a row deletes it together with its partner row, and an EventBus notice
 * event appends a notice row, with the subscription held from initView to onDestroy.
 */
package com.valrato.cc.wenwen.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.Md5Util;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.AstroChart;
import com.valrato.cc.mvp.responder.ResponderPostingActivity2;
import com.valrato.cc.receiver.KeyboardChangeListener;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.SpUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.wenwen.adapter.AstroChartAdapter;
import com.valrato.cc5.R;

import java.util.LinkedList;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天列表
 */
public class AstroChartFragment extends BaseFragment {
    /**
     * Ask kinds stored in askType. They choose which answer sendAsk builds and arrive through the
     * askType argument of newInstance.
     */
    public static final String ASK_TYPE_DICE = "dice";
    public static final String ASK_TYPE_TAROT3 = "tarot3";
    public static final String ASK_TYPE_TAROT1 = "tarot1";
    private ListView listView;
    private AstroChartAdapter adapter;
    private TextView sendButton;
    private EditText inputEdit;
    /**
     * Rows in display order, oldest first. Each ask is a type-0 question row followed by its
     * answer row (type 2 for dice, type 3 for tarot), and type 4 is a notice row with no id. The
     * adapter, deletion and id rewriting all work on this one list.
     */
    private LinkedList<AstroChart> chartList;
    private RelativeLayout chartTypeLayout;
    private TextView typeText;
    private TextView diceButton;
    private TextView tarot3Button;
    private TextView tarotButton;
    private TextView chart2Button;
    private TextView chartButton;
    private RelativeLayout menuLayout;
    private ImageView arrowIcon;
    /**
     * Current answer kind, used by each later send; falls back to dice when the argument is empty.
     */
    private String askType = ASK_TYPE_DICE;
    private KeyboardChangeListener keyboardListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last requested history page. It starts at 1, rises by one per refresh and drops back by one
     * when a later page fails. The parameter of loadData with the same name shadows it.
     */
    private int page = 1;
    private LinearLayout noticeLayout;
    private TextView ask1Text;
    private TextView ask2Text;
    private TextView ask3Text;
    private String askText;
    private MessageDialog confirmDialog;
    /**
     * Result of LoginChecker. A value of 1 sends the user to login, 2 offers to add a profile, and
     * any other value lets chart posting open.
     */
    private int loginState;
    private String question;

    /**
     * Stores askType and question under the keys initView reads back; a non-empty question is sent
     * automatically once the view is ready.
     */
    public static AstroChartFragment newInstance(String askType, String question) {
        Bundle args = new Bundle();
        args.putString("askType", askType);
        args.putString("question", question);
        AstroChartFragment fragment = new AstroChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_astro_chart, container, false);
    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(R.id.lv_chart_list);
        sendButton = view.findViewById(R.id.tv_chart_send);
        typeText = view.findViewById(R.id.tv_chart_type);
        chartTypeLayout = view.findViewById(R.id.rl_chart_type);
        inputEdit = view.findViewById(R.id.et_chart_msg);
        diceButton = view.findViewById(R.id.tv_astro_dice);
        chartButton = view.findViewById(R.id.tv_astro_chart);
        chart2Button = view.findViewById(R.id.tv_astro_chart2);
        tarotButton = view.findViewById(R.id.tv_astro_tarot);
        tarot3Button = view.findViewById(R.id.tv_astro_tarot3);
        menuLayout = view.findViewById(R.id.rl_astro_menu);
        noticeLayout = view.findViewById(R.id.ll_astro_notice);
        ask1Text = view.findViewById(R.id.tv_astro_ask1);
        ask2Text = view.findViewById(R.id.tv_astro_ask2);
        ask3Text = view.findViewById(R.id.tv_astro_ask3);
        arrowIcon = view.findViewById(R.id.iv_chart_arraw);
        refreshLayout = view.findViewById(R.id.srf_chart_list);
        refreshLayout.setColorSchemeResources(R.color.blue1_new_cece);
        adapter = new AstroChartAdapter(activity);
        listView.setAdapter(adapter);

        chartList = new LinkedList<>();
        keyboardListener = new KeyboardChangeListener(activity);
        // Paired with the unregister in onDestroy, so astroHelp receives events between these two
        // points.
        EventBusHelper.register(this);
        if (getArguments() != null) {
            askType = getArguments().getString("askType");
            question = getArguments().getString("question");
        }
        // getString may return null or an empty string here, and both fall back to dice. A value
        // matching none of the cases keeps its text and leaves typeText as the layout set it.
        if (TextUtils.isEmpty(askType)) {
            askType = ASK_TYPE_DICE;
            typeText.setText("骰子");
        } else {
            switch (askType) {
                case ASK_TYPE_DICE:
                    askType = ASK_TYPE_DICE;
                    typeText.setText("骰子");
                    break;
                case ASK_TYPE_TAROT1:
                    askType = ASK_TYPE_TAROT1;
                    typeText.setText("塔罗");
                    break;
                case ASK_TYPE_TAROT3:
                    askType = ASK_TYPE_TAROT3;
                    typeText.setText("塔罗");
                    break;
            }
        }
        // A preset question is placed in the input and sent before history loads. loadData(1) then
        // clears chartList before its request, so the list shown afterwards is rebuilt from the
        // server reply.
        if (!TextUtils.isEmpty(question)) {
            inputEdit.setText(question);
            sendTypedAsk();
        }
        loadData(1);
    }

    @Override
    protected void initListener() {
        sendButton.setOnClickListener(this);
        chartTypeLayout.setOnClickListener(this);
        diceButton.setOnClickListener(this);
        tarot3Button.setOnClickListener(this);
        tarotButton.setOnClickListener(this);
        chart2Button.setOnClickListener(this);
        chartButton.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        ask1Text.setOnClickListener(this);
        ask2Text.setOnClickListener(this);
        ask3Text.setOnClickListener(this);
        keyboardListener.setKeyBoardListener((isShow, keyboardHeight) -> onKeyboardChanged(isShow, keyboardHeight));
        // Pull-to-refresh fetches the next older page rather than reloading page 1.
        refreshLayout.setOnRefreshListener(() -> refreshData());
        listView.setOnItemLongClickListener((parent, view, position, id) -> onChartLongClick(parent, view, position, id));
        listView.setOnTouchListener((v, event) -> onListTouch(v, event));
    }

    /**
     * When the keyboard opens, jumps to the last row so the newest ask stays visible and hides the
     * empty-list notice; closing the keyboard changes nothing.
     */
    private void onKeyboardChanged(boolean isShow, int keyboardHeight) {
        if (isShow) {
            listView.setSelection(chartList.size());
            noticeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noticeLayout, View.GONE);
        }
    }

    private void refreshData() {
        // Example: after the first load page is 1, so the first pull asks for page 2. If that
        // fails, fail() sets page back to 1 and the next pull asks for page 2 again.
        page++;
        loadData(page);
    }

    /**
     * Returns false, so the long press is not reported as consumed.
     */
    private boolean onChartLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
        return false;
    }

    /**
     * Any touch-down on the list hides the keyboard. Returning false passes the event on, so
     * scrolling and long presses still work.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            UserEventTracker.getInstance(activity).hideKeyboard(activity);
        }
        return false;
    }

    private void showDeleteDialog(int position) {
        // The menu has a single item, so which is 0 when that item is picked.
        String[] items = new String[]{"删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, (dialog, which) -> onDeleteConfirmed(position, dialog, which));
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // Tapping outside the dialog dismisses it without deleting.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        VdsAgent.showDialog((Dialog) alertDialog);
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        VdsAgent.lambdaOnDialogClick(dialog, which);
        // The position is checked against the current size because the list can change between
        // showing the dialog and the tap, for example when a page-1 load rebuilds it.
        if (which == 0 && position < chartList.size()) {
            // The server delete is fired without waiting. Local rows are removed right away, and a
            // failure only shows a toast.
            ApiClient.getInstance().delAskPost(chartList.get(position).getId(), new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    Log.d("delAskPost", "success: ----- " + jsonObject.toString());
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.show(activity, msg);
                }

                @Override
                public void check(String msg) {

                }
            });
            // A question row takes its answer with it, because after removing position the answer
            // has shifted into the same index. Example: for rows [Q0,A0,Q1,A1], a long press on
            // index 2 removes Q1 then A1, leaving [Q0,A0].
            if (chartList.get(position).getType() == 0) {//文句
                chartList.remove(position);
                if (position < chartList.size()) {
                    chartList.remove(position);
                }
            } else if (chartList.get(position).getType() == 1 || chartList.get(position).getType() == 2 || chartList.get(position).getType() == 3) {
                chartList.remove(position);
                if ((position - 1) < chartList.size()) {
                    chartList.remove(position - 1);
                }
            } else if (chartList.get(position).getType() == 4) {

                // A notice row stands alone and has no partner to remove.
                chartList.remove(position);
            }
            adapter.notifyDataSetChanged();
            // When nothing is left, the next page is fetched and prepended so the screen is not
            // left empty.
            if (chartList.size() == 0) {
                page++;
                loadData(page);
            }
        }
    }

    /**
     * Requests one history page. Page 1 empties chartList first so the list is rebuilt, while
     * later pages are prepended above the existing rows.
     */
    public void loadData(int page) {
        if (page == 1) {
            chartList.clear();
        }
        ApiClient.getInstance().getAskList("", page, 0, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                // Stops the refresh spinner whether or not the reply holds any entries.
                refreshLayout.setRefreshing(false);
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobItem = jsonArray.optJSONObject(i);
                        if (jobItem != null) {
                            // Each entry yields two rows, both added at the front: the answer
                            // first, then the question, so the question lands above its answer.
                            // Later entries in the array end above earlier ones; for example,
                            // entries E1 and E2 give [Q2,A2,Q1,A1] ahead of any rows already
                            // present.
                            chartList.addFirst(createChartFromUrl(jobItem.optString("askid"), jobItem.optString("ask"), jobItem.optString("dataUrl"), jobItem.optString("gid"), true));
                            chartList.addFirst(createTextChart(jobItem.optString("askid"), jobItem.optString("ask"), 0));
                        }
                    }
                }
                // The empty-list notice shows only when no rows exist after this page is merged.
                if (chartList.size() > 0) {
                    noticeLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noticeLayout, View.GONE);
                } else {
                    noticeLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noticeLayout, View.VISIBLE);
                }
                adapter.setDatas(chartList);
                // Only the first page jumps to the newest row; older pages set no selection.
                if (page == 1) {
                    listView.setSelection(chartList.size());
                }
                // The three suggested asks come from the first three entries of tips and fill
                // ask1Text to ask3Text. Clicking one sends its title as an ask.
                JSONArray tips = jsonObject.optJSONArray("tips");
                JSONObject item1 = tips.optJSONObject(0);
                JSONObject item2 = tips.optJSONObject(1);
                JSONObject item3 = tips.optJSONObject(2);
                ask1Text.setText(item1.optString("title"));
                ask2Text.setText(item2.optString("title"));
                ask3Text.setText(item3.optString("title"));
            }

            @Override
            public void fail(String msg) {
                refreshLayout.setRefreshing(false);
                // a failed older page is asked for again by the next pull
                if (page > 1) {
                    // The parameter shadows the field, so the field is rolled back through the
                    // outer instance.
                    AstroChartFragment.this.page = page - 1;
                }
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    /**
     * Rebuilds an answer row from a history entry. A gid of dice gives type 2, tarot gives type 3
     * with empty text, and anything else gives type 0 with no askText. loadData passes isRunning
     * as true.
     */
    private AstroChart createChartFromUrl(String id, String text, String dataUrl, String gid, boolean isRunning) {
        AstroChart chart = new AstroChart();
        chart.setId(id);
        chart.setRunning(isRunning);
        chart.setDataUrl(dataUrl);
        if (TextUtils.equals(gid, "dice")) {
            chart.setType(2);
            chart.setAskText(text);
        } else if (TextUtils.equals(gid, "tarot")) {
            chart.setType(3);
            chart.setAskText(text);
            chart.setText("");
        } else {
            chart.setType(0);
        }
        return chart;
    }

    /**
     * A plain row carrying the ask text; loadData and sendAsk use type 0 for question rows.
     */
    private AstroChart createTextChart(String id, String text, int type) {
        AstroChart chart = new AstroChart();
        chart.setId(id);
        chart.setText(text);
        chart.setType(type);
        return chart;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_astro_ask1:
                // A suggested ask is sent with its title as the text, bypassing the input box.
                askText = ask1Text.getText().toString();
                sendAsk(askText);
                break;
            case R.id.tv_astro_ask2:
                askText = ask2Text.getText().toString();
                sendAsk(askText);
                break;
            case R.id.tv_astro_ask3:
                askText = ask3Text.getText().toString();
                sendAsk(askText);
                break;
            case R.id.tv_chart_send:
                sendTypedAsk();
                break;
            case R.id.rl_astro_menu:
                // Tapping the menu's backdrop closes it. An arrow rotation of 180 marks the closed
                // menu and 0 the open one.
                menuLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(menuLayout, View.GONE);
                arrowIcon.setRotation(180);
                break;
            case R.id.rl_chart_type:
                arrowIcon.setRotation(0);
                menuLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(menuLayout, View.VISIBLE);
                break;
            case R.id.tv_astro_dice:
                // Picking a kind switches askType for later sends and stores it under
                // astro_type/type. Both tarot kinds share the same label.
                askType = ASK_TYPE_DICE;
                typeText.setText("骰子");
                arrowIcon.setRotation(180);
                menuLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(menuLayout, View.GONE);
                SpUtil.setString("astro_type", "type", ASK_TYPE_DICE);
                break;
            case R.id.tv_astro_tarot:
                askType = ASK_TYPE_TAROT1;
                typeText.setText("塔罗");
                arrowIcon.setRotation(180);
                menuLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(menuLayout, View.GONE);
                SpUtil.setString("astro_type", "type", ASK_TYPE_TAROT1);
                break;
            case R.id.tv_astro_tarot3:
                askType = ASK_TYPE_TAROT3;
                typeText.setText("塔罗");
                arrowIcon.setRotation(180);
                menuLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(menuLayout, View.GONE);
                SpUtil.setString("astro_type", "type", ASK_TYPE_TAROT3);
                break;
            case R.id.tv_astro_chart:
                // Chart posting needs a logged-in user with a profile. State 1 opens the login
                // screen and state 2 offers to add a profile, and both return before the menu
                // closes.
                loginState = LoginChecker.checkLoginAndItem();
                if (loginState == 1) {
                    ActivityUtil.startActivitySlideInRight(activity, UserLoginForWxActivity.class);
                    return;
                } else if (loginState == 2) {
                    showConfirmDialog("添加档案后全部测试任意玩");
                    return;
                }
                menuLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(menuLayout, View.GONE);
                arrowIcon.setRotation(180);
                Intent intent = new Intent(activity, ResponderPostingActivity2.class);
                intent.putExtra("groupId", "chart");

                ActivityUtil.startActivitySlideInRight(activity, intent);
                break;
            case R.id.tv_astro_chart2:
                loginState = LoginChecker.checkLoginAndItem();
                if (loginState == 1) {
                    ActivityUtil.startActivitySlideInRight(activity, UserLoginForWxActivity.class);
                    return;
                } else if (loginState == 2) {
                    showConfirmDialog("添加档案后全部测试任意玩");
                    return;
                }
                menuLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(menuLayout, View.GONE);
                arrowIcon.setRotation(180);
                // The two chart entries differ only in the groupId extra they pass, chart or
                // chart2.
                Intent postingIntent = new Intent(activity, ResponderPostingActivity2.class);
                postingIntent.putExtra("groupId", "chart2");
                ActivityUtil.startActivitySlideInRight(activity, postingIntent);
                break;
        }
    }

    /**
     * Sends whatever is typed; empty input only shows a hint toast.
     */
    private void sendTypedAsk() {
        String askText = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(askText)) {
            sendAsk(askText);
        } else {
            ToastUtil.show(activity, "请输入你想要问的内容");
        }
    }

    /**
     * Appends a question row and its answer row to the end of chartList, shows them, then saves
     * the pair with saveTarotData.
     */
    private void sendAsk(String askText) {
        noticeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(noticeLayout, View.GONE);
        Random rnd = new Random();
        // The local id is ask followed by the MD5 of the current time and a random int. Both rows
        // share it until the server askid replaces it.
        String id = "ask" + Md5Util.md5("" + System.currentTimeMillis() + rnd.nextInt());
        String dataUrl = "";
        String type = "";
        // An askType matching none of these branches adds no rows but still saves, with an empty
        // type and dataUrl.
        if (TextUtils.equals(askType, ASK_TYPE_DICE)) {
            AstroChart chart = createTextChart(id, askText, 0);
            chartList.add(chart);
            // Each die is 1 to 12. Math.random()*100 lies in [0,100), % 12 gives [0,12), and + 1
            // plus truncation gives 1 to 12. Example: 0.537 becomes 53.7, then 5.7, then 6.7, then
            // 6.
            int a = (int) (Math.random() * 100 % 12 + 1);
            int b = (int) (Math.random() * 100 % 12 + 1);
            int c = (int) (Math.random() * 100 % 12 + 1);
            // The faces are joined as, for example, 6x3x11 and saved as the dataUrl dice:6x3x11.
            String ask = "" + a + "x" + b + "x" + c;
            AstroChart resultChart = createChartItem(id, askText, ask, 2);
            chartList.add(resultChart);
            dataUrl = "dice:" + ask;
            type = "dice";
        } else if (TextUtils.equals(askType, ASK_TYPE_TAROT3)) {
            AstroChart chart = createTextChart(id, askText, 0);
            chartList.add(chart);
            // Three-card tarot takes its data from TarotHelper for the default tarot id; tarot1
            // below uses the single-card call instead. Both save with type tarot.
            String tarot = TarotHelper.getInstance().getTarotDataUrl(TarotHelper.DEFAULT_TAROT_ID);
            AstroChart resultChart = createChartItem(id, askText, tarot, 3);
            chartList.add(resultChart);

            dataUrl = tarot;
            type = "tarot";
        } else if (TextUtils.equals(askType, ASK_TYPE_TAROT1)) {
            AstroChart chart = createTextChart(id, askText, 0);
            chartList.add(chart);
            String tarot = TarotHelper.getInstance().getTarotSingleDataUrl(TarotHelper.DEFAULT_TAROT_ID);
            AstroChart resultChart = createChartItem(id, askText, tarot, 3);
            chartList.add(resultChart);

            dataUrl = tarot;
            type = "tarot";
        }
        // The input is cleared on every send, including tip clicks that never used it.
        inputEdit.setText("");
        adapter.setDatas(chartList);
        // Scrolls to the end so the new pair is in view.
        listView.smoothScrollToPosition(chartList.size());
        ApiClient.getInstance().saveTarotData(id, type, askText, dataUrl, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("saveTarotData", "success: ----- " + jsonObject.toString());
                // The server askid is written onto the rows that still carry this pair's local id,
                // so rows appended before the reply arrives keep their own ids.
                if (!TextUtils.isEmpty(jsonObject.optString("askid"))) {
                    if (chartList != null) {
                        for (AstroChart item : chartList) {
                            if (TextUtils.equals(item.getId(), id)) {
                                item.setId(jsonObject.optString("askid"));
                            }
                        }
                    }
                    for (AstroChart chart : chartList) {
                        KLog.d(chart.getId());
                    }
                }
            }

            @Override
            public void fail(String msg) {
                // On failure, the rows stay on screen with their local id.
                ToastUtil.show(activity, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    private void showConfirmDialog(String msg) {
        // The positive slot carries 取消 and only dismisses. The negative slot carries 确定 and opens
        // the profile screen.
        confirmDialog = new MessageDialog(activity).setTitle(msg).setMessage(null).setPositiveButton("取消", view -> onCancelClick(view)).setNegativeButton("确定", view -> onConfirmClick(view));
        confirmDialog.show();
    }

    private void onCancelClick(View view) {
        VdsAgent.lambdaOnClick(view);
        confirmDialog.dismiss();
    }

    private void onConfirmClick(View view) {
        VdsAgent.lambdaOnClick(view);
        // Opens the add screen, then dismisses the confirmDialog left by the latest
        // showConfirmDialog call.
        openAddDoc();
        confirmDialog.dismiss();
    }


    /**
     * Builds the answer row for a new ask. Type 2 keeps only askText, type 3 also blanks text, and
     * any other type puts askText into text; sendAsk passes only 2 or 3.
     */
    private AstroChart createChartItem(String id, String askText, String dataUrl, int type) {
        AstroChart chart = new AstroChart();
        chart.setId(id);
        if (type == 2) {
            chart.setAskText(askText);
        } else if (type == 3) {
            chart.setText("");
            chart.setAskText(askText);
        } else {
            chart.setText(askText);
        }
        chart.setType(type);
        chart.setDataUrl(dataUrl);
        return chart;
    }

    private void openAddDoc() {
        Intent intent = new Intent(activity, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        // Started through the host activity with request code 1101 and selfMode set to true.
        ActivityUtil.startActivityForResultSlideInRight(activity, intent, 1101);
    }

    /**
     * Receives each String posted on the EventBus on the main thread; only NOTICE_EVENT adds a
     * row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void astroHelp(String msg) {
        EventBusHelper.whichRecive(getClass().toString());

        if (TextUtils.equals(EventBusHelper.NOTICE_EVENT, msg)) {
            addNoticeItem();
        }
    }

    /**
     * Appends a type-4 notice row with no id or text, which a long press deletes on its own, and
     * clears the input.
     */
    private void addNoticeItem() {
        noticeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(noticeLayout, View.GONE);
        AstroChart chart = new AstroChart();
        chart.setType(4);
        chartList.add(chart);
        inputEdit.setText("");
        adapter.setDatas(chartList);
        listView.smoothScrollToPosition(chartList.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initView, so events stop reaching the fragment once it is
        // destroyed.
        EventBusHelper.unregister(this);
    }
}
