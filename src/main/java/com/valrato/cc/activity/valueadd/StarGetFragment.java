/*
 * Lists the ways to earn stars and sends the user to the matching task screen. Each resume shows
 * the loading dialog and fetches the list; on success the "list" JSON becomes StartActivityReward
 * items, minus any of type "qq", for the adapter, and the list and tip are shown while the
 * no-network view is hidden. A failure reverses that visibility, and tapping the no-network view
 * fetches again. When the response's is_alert is 0, a tip dialog with alert_txt is built and
 * shown.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.StarRewardAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.StartActivityReward;
import com.valrato.cc.mvp.responder.ResponderFreeAskActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.TipDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取小星星
 */

public class StarGetFragment extends BaseFragment {

    /**
     * Shown only after a successful load; hidden with the tip when a load fails.
     */
    private ListViewInScroll listView;
    private StarRewardAdapter adapter;
    private TextView tipView;
    private View noNetView;
    /**
     * Holds the most recently built alert dialog, so its button can dismiss it.
     */
    private TipDialog alertDialog;

    public static StarGetFragment getInstance() {
        return new StarGetFragment();
    }

    /**
     * Loads on every resume, so coming back from a task screen fetches the list again.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRewardList();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_star, container, false);
    }

    @Override
    protected void initView(View view) {
        listView = (ListViewInScroll) view.findViewById(R.id.lv_get_star);
        tipView = (TextView) view.findViewById(R.id.tv_star_tip);
        noNetView = view.findViewById(R.id.get_star_no_net);
        adapter = new StarRewardAdapter(activity);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
    }

    @Override
    protected void initData() {
        // The fragment is the click listener here, and its onClick retries the load for this view.
        noNetView.setOnClickListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
                    VdsAgent.lambdaOnItemClick(parent, view, position, id);
                    // A null item is ignored, so the tap does nothing.
                    StartActivityReward reward = adapter.getItem(position);
                    if (reward!= null) {
                        // Invite rewards go straight to ResponderFreeAskActivity; every other type
                        // goes to GetStarLeadingActivity with the reward's fields.
                        if (TextUtils.equals("invite_friend",reward.getType())) {
                            //邀请好友获取小星星
                            ActivityUtil.startActivitySlideInRight(activity,ResponderFreeAskActivity.class);
                        } else {
                            Intent intent = new Intent(activity, GetStarLeadingActivity.class);
                            intent.putExtra("type", reward.getType());
                            intent.putExtra("get", reward.getGet());
                            intent.putExtra("total", reward.getTotal());
                            intent.putExtra("star", reward.getStar());
                            intent.putExtra("num", reward.getNum());
                            intent.putExtra("tip", reward.getTip());
                            // The reward's step string travels under the key "allStep", not
                            // "step".
                            intent.putExtra("allStep", reward.getStep());
                            intent.putExtra("addition", reward.getAddition());
                            // Started with request code 9001.
                            ActivityUtil.startActivityForResultSlideInRight(activity,intent, 9001);
                        }
                    }
        });
    }

    private void loadRewardList() {
        // Each of the three callback branches below dismisses this dialog.
        activity.showDialog();
        ApiClient.getInstance().getStartActivityList(new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                Log.d("getStartActivityList","success ----- " + result.toString());
                activity.dismissDialog();
                noNetView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(noNetView, View.GONE);
                listView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tipView, View.VISIBLE);
                // If "list" is absent, optString yields an empty string, which JSONArray rejects,
                // so parseRewardList leaves the adapter's current data as it is.
                String list = result.optString("list");
                parseRewardList(list);
                // optInt returns 0 for a missing key, so a response without is_alert also shows
                // the dialog.
                if (result.optInt("is_alert") == 0) {
                    //显示弹框
                    String alertTxt = result.optString("alert_txt");
                    // showAlertDialog only builds the dialog and stores it in alertDialog, so
                    // show() must follow it.
                    showAlertDialog(alertTxt);
                    alertDialog.show();
                }
            }

            @Override
            public void fail(String responseStr) {
                ToastUtil.show(activity,responseStr);
                activity.dismissDialog();
                noNetView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(noNetView, View.VISIBLE);
                listView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(listView, View.GONE);
                tipView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tipView, View.GONE);
            }

            @Override
            public void check(String loginOrRegister) {
                activity.dismissDialog();
                PageRouter.startActivityToLoginOrBindPhone(activity, loginOrRegister);
            }
        });
    }

    /**
     * Numeric fields default to 0 and string fields to an empty string when a key is missing. If
     * an element is not an object, getJSONObject throws, the whole parse stops, and the adapter is
     * not updated.
     */
    private void parseRewardList(String str) {
        try {
            JSONArray jsonArray = new JSONArray(str);
            List<StartActivityReward> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                StartActivityReward reward = new StartActivityReward();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = jsonObject.optString("type");
                int total = jsonObject.optInt("total");
                int star = jsonObject.optInt("star");
                int num = jsonObject.optInt("num");
                int get = jsonObject.optInt("get");
                String addition = jsonObject.optString("addition");
                String step = jsonObject.optString("step");
                String tip = jsonObject.optString("tip");
                reward.setAddition(addition);
                reward.setNum(num);
                reward.setGet(get);
                reward.setStep(step);
                reward.setStar(star);
                reward.setTip(tip);
                reward.setTotal(total);
                reward.setType(type);
                // Entries of type "qq" are parsed but never shown.
                if (!"qq".equals(type)) {
                    list.add(reward);
                }
            }

            // Replaces the adapter's data with the new list; it does not append.
            adapter.setData(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call and overwrites alertDialog; the button listener reads the
     * field when clicked, so it dismisses whichever dialog was built last.
     */
    private void showAlertDialog (String content) {
        alertDialog = new TipDialog(activity, true).setTipTitle("金币 → 小星星")
                .setTipContent(content).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this,v);
                        alertDialog.dismiss();
                    }
                });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            // Only the no-network view is registered with this listener, so the other case is a
            // no-op.
            case R.id.get_star_no_net :
                loadRewardList();
                break;
            default:
                break;
        }
    }
}
