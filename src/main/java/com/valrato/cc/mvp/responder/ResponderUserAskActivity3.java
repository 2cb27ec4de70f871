/*
 * Shows the ask screen: a list of grouped ask tips, a count of free question tickets, and two
 * links that open the free-ask and invite-code screens. onCreate builds the views, binds the
 * clicks and starts the invite-code request through ApiClient. It then fills the list from the
 * last response cached under "ask_data" in PrefsUtil. When the request succeeds, its response
 * replaces that cache and goes through the same parseAskTips path. Between initViews and onDestroy
 * the activity listens on EventBusHelper, and it finishes itself when the FINISH_PAGE message
 * arrives.
 */
package com.valrato.cc.mvp.responder;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.model.AskModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponderUserAskActivity3 extends BaseActivity implements View.OnClickListener {


    private RelativeLayout freeAskLayout;
    private TextView codeText;
    private TextView timesText;
    /**
     * Rebuilt from scratch on every parseAskTips call, so entries from a cached parse and a later
     * network parse never mix.
     */
    private List<AskModel> askModels;
    private ListView listView;
    private AskTipAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_responder_ask3);

        initViews();
        bindListeners();
        loadInviteCode();

        // The cached copy of the last response lets the list show without waiting for the network.
        // An empty or missing value skips parsing, and text that fails to parse as JSON is only
        // logged.
        String askData = PrefsUtil.var("ask_data");
        if (!TextUtils.isEmpty(askData)) {
            try {
                parseAskTips(new JSONObject(askData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        freeAskLayout = (RelativeLayout) findViewById(R.id.iv_free_ask);
        codeText = (TextView) findViewById(R.id.tv_ask_code);
        timesText = (TextView) findViewById(R.id.tv_ask_times);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing has to be switched back on right after.
        codeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        codeText.getPaint().setAntiAlias(true);//抗锯齿
        textView.setText("问");
        // Registered here and unregistered in onDestroy; moving this out of initViews loses the
        // pairing.
        EventBusHelper.register(this);

        adapter = new AskTipAdapter(this);

        listView = (ListViewInScroll) findViewById(R.id.lv_ask_list);
        listView.setAdapter(adapter);
    }

    private void loadInviteCode() {
        // Only success touches the views: fail shows the error text as a toast, and check does
        // nothing.
        ApiClient.getInstance().getInviteCode(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("getInviteCode", "success: ----- " + response.toString());
                // optString yields an empty string when "times" is absent, so the ticket count is
                // then blank inside the sentence.
                String times = response.optString("times");
                timesText.setText("你有" + times + "张免费提问券");

                // The raw response is cached before parsing, so the next onCreate reads it even if
                // its ask_tips fail to parse.
                PrefsUtil.setvar("ask_data", response.toString());
                parseAskTips(response);
            }

            @Override
            public void fail(String errorMsg) {
                ToastUtil.show(ResponderUserAskActivity3.this, errorMsg);
            }

            @Override
            public void check(String errorMsg) {

            }
        });
    }

    /**
     * Turns each element of "ask_tips" into an AskModel holding its gid, its title and the "name"
     * of every entry in its nested "list". For example,
     * {"ask_tips":[{"gid":"7","title":"T","list":[{"name":"a"},{"name":"b"}]}]} gives one model
     * with gid 7, title T and list [a, b]. A null response does nothing.
     */
    private void parseAskTips(JSONObject response) {
        try {
            if (null != response) {
                askModels = new ArrayList<>();

                // getJSONArray throws when "ask_tips" or an item's "list" is missing or is not an
                // array. The catch below then skips setData, so the adapter keeps whatever it
                // showed before.
                JSONArray askTips = response.getJSONArray("ask_tips");
                for (int i = 0; i < askTips.length(); i++) {
                    JSONObject object = askTips.getJSONObject(i);
                    AskModel model = new AskModel();
                    model.setGid(object.optString("gid"));
                    model.setTitle(object.optString("title"));

                    JSONArray list = object.getJSONArray("list");
                    List<String> strings = new ArrayList<>();
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject o = list.getJSONObject(j);
                        strings.add(o.optString("name"));
                    }
                    model.setList(strings);
                    askModels.add(model);
                }

                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                adapter.setData(askModels);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void bindListeners() {
        freeAskLayout.setOnClickListener(this);
        codeText.setOnClickListener(this);
    }

    /**
     * Each of the two clickable views opens its own screen with a slide-in-right transition; other
     * ids do nothing.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_free_ask:
                ActivityUtil.startActivitySlideInRight(this, ResponderFreeAskActivity.class);
                break;

            case R.id.tv_ask_code:
                ActivityUtil.startActivitySlideInRight(this, ResponderFreeCodeActivity.class);
                break;
        }
    }

    /**
     * Receives every String posted on the bus, on the main thread. Each one is logged and reported
     * to EventBusHelper.whichRecive with this class name, but only FINISH_PAGE closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityEvent(String message) {
        LogUtil.d("push", "push: " + message);
        EventBusHelper.whichRecive(getClass().toString());
        if (TextUtils.equals(message, EventBusHelper.FINISH_PAGE)) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);
    }
}
