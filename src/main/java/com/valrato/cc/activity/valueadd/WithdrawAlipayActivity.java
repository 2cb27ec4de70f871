/*
 * Shows either the bound account or a form to bind one, chosen by the "status" extra, and below it
 * a paged list of money records loaded through ApiClient.getAccountList. loadAccountList(-1, -1)
 * is the refresh call and rebuilds moneyList from scratch. Load-more passes back the page and
 * cursorTime stored from the previous response. Binding sends the typed account through
 * saveUserAlipay and, on success, switches to the bound view without reloading anything. Tapping a
 * record opens a URL built from that record's time, and the question link opens a fixed help URL.
 */
package com.valrato.cc.activity.valueadd;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.adapter.MoneyListAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.model.MyMoney;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定支付宝账号
 */

public class WithdrawAlipayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutAlipay;
    private LinearLayout layoutBindAlipay;
    private TextView textUserAlipay;    //已经绑定的支付宝或银行账号
    private TextView textQuestion;
    private TextView textBindNext;
    private EditText inputAlipay;       //要绑定的支付宝账号输入框
    private TextView textUserName;      //姓名
    private MessageDialog confirmDialog; //确认框

    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView listMoney;
    private LinearLayout layoutEmptyList;
    private MoneyListAdapter moneyAdapter;
    private List<MyMoney> moneyList;

    /**
     * 1 means an account is already bound. Any other value, including the default 0, shows the
     * bind form.
     */
    private int accountStatus;  //默认帐号状态为没有绑定
    /**
     * Shown as the bound account when status is 1; otherwise shown as the user's name above the
     * bind form.
     */
    private String accountName; //返回用户名字
    /**
     * Paging cursor taken from the last response's "page" and "time". Both fields are overwritten
     * on every success, refresh included, and sent back on load-more.
     */
    private int page;           // 分页
    private int cursorTime;     // 分页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_alipay);

        initViews();
        setListeners();

        // The first load uses the refresh sentinels, so the list starts empty and the empty view
        // can appear.
        loadAccountList(-1,-1);
    }

    private void initViews() {
        layoutAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        layoutBindAlipay = (LinearLayout) findViewById(R.id.ll_bind_alipay);
        textUserAlipay = (TextView) findViewById(R.id.tv_user_alipay);
        textQuestion = (TextView) findViewById(R.id.tv_user_question);
        textQuestion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textQuestion.getPaint().setAntiAlias(true);
        inputAlipay = (EditText) findViewById(R.id.et_bind_alipay);
        textUserName = (TextView) findViewById(R.id.tv_user_name);
        textBindNext = (TextView) findViewById(R.id.tv_bind_next);
        textView = (TextView) findViewById(R.id.tv_app_title);

        listMoney = (ListView) findViewById(R.id.lv_my_money);
        layoutEmptyList = (LinearLayout) findViewById(R.id.ll_empty_list);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.rtrf_money);
        moneyAdapter = new MoneyListAdapter(this);
        // The empty footer sits after all records, so item positions 0 to size-1 still index
        // moneyList directly.
        listMoney.addFooterView(new View(this));
        listMoney.setAdapter(moneyAdapter);
        moneyList = new ArrayList<>();

        accountStatus = getIntent().getIntExtra("status", 0);
        accountName = getIntent().getStringExtra("name");
        if (accountStatus == 1) {
            //已绑定帐号
            layoutAlipay.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layoutAlipay, View.VISIBLE);
            layoutBindAlipay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layoutBindAlipay, View.GONE);
            textUserAlipay.setText(accountName);
            textView.setText("绑定详情");
        } else {
            //未绑定帐号
            layoutAlipay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layoutAlipay, View.GONE);
            layoutBindAlipay.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layoutBindAlipay, View.VISIBLE);
            textUserName.setText(accountName);
            textView.setText("银行卡账号");
        }

    }

    private void setListeners() {
        textBindNext.setOnClickListener(this);
        textQuestion.setOnClickListener(this);

        // Pull-to-refresh restarts with the -1 sentinels, which also makes the callback replace
        // moneyList.
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccountList(-1, -1);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more sends the cursor stored by the last successful response. Before any
                // success, both fields are still 0.
                loadAccountList(page, cursorTime);
            }
        });

        // ListView item点击
        listMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position indexes moneyList, which matches the adapter's data because
                // loadAccountList hands the same list to setData. The record's "time" string
                // builds the detail URL.
                PageRouter.go(WithdrawAlipayActivity.this,
                        UrlBuilder.getRechargeRecord(moneyList.get(position).getUrlTime()), "");
            }
        });
    }

    // 分页获取钱包数据
    private void loadAccountList(final int pageTemp, final int timeTemp) {
        ApiClient.getInstance().getAccountList(pageTemp, timeTemp, new ApiCallback() {
            @Override
            public void success(JSONObject responseJson) {
                LogUtil.d("getAccountList", "success: ----- " + responseJson.toString());
                // optInt yields 0 for an absent key. The cursor is updated before parsing, so it
                // moves forward even if parsing the list then fails.
                page = responseJson.optInt("page");
                cursorTime = responseJson.optInt("time");
                // Only the refresh sentinel pair replaces the list; load-more appends to the
                // existing one. A new list object is created rather than cleared, and setData
                // below receives it.
                if (pageTemp == -1 && timeTemp == -1) {
                    moneyList = new ArrayList<>();  // 刷新重置数据
                }
                JSONArray jsonArray = null;
                try {
                    jsonArray = responseJson.getJSONArray("list");
                    // The empty view replaces the list only when a refresh returns nothing. An
                    // empty load-more page keeps the list visible.
                    if (jsonArray.length() <= 0 && pageTemp == -1 && timeTemp == -1) {
                        layoutEmptyList.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(layoutEmptyList, View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(refreshLayout, View.GONE);
                    } else {
                        layoutEmptyList.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(layoutEmptyList, View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(refreshLayout, View.VISIBLE);
                    }
                    // Each record maps server keys to MyMoney fields, for example "profit" to the
                    // total and "realProfit" to the current amount. optString gives an empty
                    // string for any missing key.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MyMoney money = new MyMoney();
                        money.setMonth(jsonObject.optString("month"));
                        money.setTime(jsonObject.optString("date"));
                        money.setYear(jsonObject.optString("year"));
                        money.setStatus(jsonObject.optString("status"));
                        money.setMoneyAll(jsonObject.optString("profit"));
                        money.setMoneyNow(jsonObject.optString("realProfit"));
                        money.setType(jsonObject.optString("bill"));
                        money.setUrlTime(jsonObject.optString("time"));
                        moneyList.add(money);
                    }
                    moneyAdapter.setData(moneyList);
                    // Receives the number of rows parsed from this response, not the total list
                    // size.
                    refreshLayout.setRefershingSuccess(jsonArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
                // The cursor and list are unchanged on failure, so retrying load-more asks for the
                // same page.
                refreshLayout.setRefershingFail();
                ToastUtil.show(WithdrawAlipayActivity.this, message);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    /**
     * 显示绑定对话框
     *
     * @param accountName 要绑定的支付宝或银行卡
     */
    private void showBindDialog(final String accountName) {
        // The prompt wraps the account in a question. The button labelled "取消" sits in the
        // positive slot and only closes the dialog; "确定" sits in the negative slot and performs
        // the save.
        String str = "您要绑定银行卡账号是";
        String text = str + accountName + "吗？";
        confirmDialog = new MessageDialog(this)
                .setTitle("绑定提示")
                .setMessage(text)
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        confirmDialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //发送请求，保存用户输入的账号
                        showDialog();
                        ApiClient.getInstance().saveUserAlipay(accountName, new ApiCallback() {
                            @Override
                            public void success(JSONObject responseJson) {
                                LogUtil.d("saveUserAlipay", "success: ----- " + responseJson.toString());
                                // Success mirrors the tv_bind_next path: the form hides, the bound
                                // panel shows the saved account, and the keyboard is hidden. The
                                // record list is not reloaded.
                                layoutBindAlipay.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(layoutBindAlipay, View.GONE);
                                layoutAlipay.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(layoutAlipay, View.VISIBLE);
                                textView.setText("绑定详情");

                                //设置绑定的支付宝账号
                                textUserAlipay.setText(accountName);

                                //隐藏键盘
                                UserEventTracker.getInstance(WithdrawAlipayActivity.this).hideKeyboard(WithdrawAlipayActivity.this);
                                dismissDialog();
                            }

                            @Override
                            public void fail(String message) {
                                dismissDialog();
                                ToastUtil.show(WithdrawAlipayActivity.this, message);
                            }

                            @Override
                            public void check(String message) {

                            }
                        });
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_bind_next:
                //发送请求，保存用户输入的账号
                final String alipay = inputAlipay.getText().toString();
                // Only emptiness is checked here; any non-empty text goes to saveUserAlipay
                // exactly as typed.
                if (!TextUtils.isEmpty(alipay)) {
                    showDialog();
                    ApiClient.getInstance().saveUserAlipay(alipay, new ApiCallback() {
                        @Override
                        public void success(JSONObject responseJson) {
                            LogUtil.d("saveUserAlipay", "success: ----- " + responseJson.toString());
                            layoutBindAlipay.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(layoutBindAlipay, View.GONE);
                            layoutAlipay.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(layoutAlipay, View.VISIBLE);
                            textView.setText("绑定详情");

                            //设置绑定的支付宝账号
                            textUserAlipay.setText(alipay);

                            //隐藏键盘
                            UserEventTracker.getInstance(WithdrawAlipayActivity.this).hideKeyboard(WithdrawAlipayActivity.this);
                            dismissDialog();
                        }

                        @Override
                        public void fail(String message) {
                            // On failure the bind form stays visible with the typed text, so the
                            // user can try again.
                            dismissDialog();
                            ToastUtil.show(WithdrawAlipayActivity.this, message);
                        }

                        @Override
                        public void check(String message) {

                        }
                    });
                } else {
                    ToastUtil.show(this, "请输入银行卡账号");
                }
                break;
            case R.id.tv_user_question:
                PageRouter.goUrl(WithdrawAlipayActivity.this, UrlBuilder.USER_QUESTION_URL);
                break;
        }
    }
}
