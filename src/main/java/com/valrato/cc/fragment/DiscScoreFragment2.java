/*
 * Shows a circle of linked profile records around the user's own record and lets the user pair two
 * of them to open a combined chart or a pair score screen. Records come from two local xUtils
 * databases: "self_item.db" supplies the centre record and "all_item.db" holds the other records,
 * each flagged as connected or not. refreshItems rebuilds the adapter list from these databases
 * with the self record at index 0, and the circle layout's click and connect callbacks map slot
 * indexes back to that list. On first creation loadDocs may pull all records from the server and
 * mark the first six as connected when none are. The add button checks for a WeChat binding
 * through the API and, if none exists, runs a WeChat login whose callback posts the binding to the
 * server.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.CircleEditActivity;
import com.valrato.cc.activity.astro.DecryptFriendCircleActivity;
import com.valrato.cc.activity.astro.DiscScoreActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.HepanConnectActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.adapter.CircleAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.listener.CircleEventListener;
import com.valrato.cc.listener.ItemChangeListener;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.model.CeceItem;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.WxBindModel;
import com.valrato.cc.mvp.chartscore.ScoreDetailReadingActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.circlelayout.CircleLayout3;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host activity must be a BaseActivity; onConnected and setListeners also check for
 * DiscScoreActivity or HepanConnectActivity to read the click type and register for item change
 * notices.
 */
@Instrumented
public class DiscScoreFragment2 extends Fragment implements View.OnClickListener {

    private BaseActivity activity;
    private View rootView;
    private CircleLayout3 circleLayout;
    private ImageView nextButton;
    private ImageView preButton;
    private RelativeLayout addButton;
    private TextView pageText;

    private CircleAdapter circleAdapter;
    private List<Item3> itemList;

    private DbUtils selfItemDb;
    private DbUtils allItemDb;

    private CeceItem interpItem;
    /**
     * Requests made with this code are started from the host activity, so their results go to the
     * activity rather than to this fragment's onActivityResult.
     */
    private final int CIRCLE_REQUEST_CODE = 5050;
    /**
     * Started through the fragment's own startActivityForResult, so the result comes back to
     * onActivityResult below.
     */
    private static final int ADD_DOC_REQUEST_CODE = 2021;

    private TextView iconText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initViews creates the adapter and databases that refreshItems reads, and
        // loadDocs fills interpItem before setListeners installs the click callback that tests it.
        rootView = inflater.inflate(R.layout.fragment_circle_connect, null);

        initViews();
        refreshItems();

        loadDocs();

        setListeners();

        return rootView;
    }



    private void initViews() {
        circleLayout = rootView.findViewById(R.id.diceView1);
        nextButton = rootView.findViewById(R.id.iv_circle_next);
        preButton = rootView.findViewById(R.id.iv_circle_pre);
        addButton = rootView.findViewById(R.id.rl_circle_add);
        pageText = rootView.findViewById(R.id.tv_circle_page);
        iconText = rootView.findViewById(R.id.tv_conntent_icon);


        circleAdapter = new CircleAdapter(activity);

        ImageView circleTip = rootView.findViewById(R.id.iv_circle_tip);

        circleLayout.setAdapter(circleAdapter);
        circleLayout.initView();
        circleLayout.show();

        // Both database handles are opened here, so any method touching them must run after
        // initViews.
        allItemDb = DbUtils.create(activity,"all_item.db");
        selfItemDb = DbUtils.create(activity,"self_item.db");
    }

    /**
     * 拉取全部档案，若从未连接过，则自动连接前六个
     */
    private void loadDocs() {
        // interpItem is only assigned here, so once this runs its id is always "interp".
        interpItem = new CeceItem();
        fillInterpItem();

        // The server fetch is skipped once six or more records are stored locally.
        if (canAddDoc()) {
            activity.showDialog();
            ApiClient.getInstance().getAllDoc(new ApiCallback() {
                @Override
                public void success(JSONObject json) {
                    LogUtil.d("getAllDoc", " success ----- "+json.toString());
                    List<Item3> list = parseItems(json);
                    try {
                        List<Item3> connects = allItemDb.findAll(Selector.from(Item3.class).where("isConnect", "=", true));
                        // Auto-connect runs only when no stored record is flagged as connected, so
                        // a user's own choices are never overwritten here.
                        if (connects == null || connects.size() == 0) {//从未连接过  自动填充
                            if (list != null) {
                                // Caps the count at six: a list of 4 marks all 4, a list of 9
                                // marks the first 6 and leaves 3 unconnected.
                                int count = list.size() < 6 ? list.size() : 6;
                                for (int i = 0; i < count; i++) {
                                    Item3 item = list.get(i);
                                    item.isConnect = true;
                                }
                                // Saves the whole parsed list, connected or not, so later
                                // canAddDoc counts include the unconnected ones too.
                                allItemDb.saveOrUpdateAll(list);
                                refreshItems();
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Reached even after a DbException, so the loading dialog always closes on a
                    // success response.
                    activity.dismissDialog();
                }

                @Override
                public void fail(String msg) {
                    activity.dismissDialog();
                }

                @Override
                public void check(String msg) {
                }
            });
        }
    }

    /**
     * Returns null when "isItem" is missing, not the string "true", or when any JSON access
     * throws; otherwise one Item3 per element of "item". Missing optional fields become "" or 0.
     */
    private List<Item3> parseItems(JSONObject json){
        try {
            String isItem = json.getString("isItem");
            if (isItem != null && isItem.equals("true")) {
                JSONArray itemArray = json.getJSONArray("item");
                List<Item3> beans = new ArrayList<>();
                for (int i=0;i<itemArray.length();i++){
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    Item3 item = new Item3();
                    item.sex = itemObject.optString("sex");
                    item.moon = itemObject.optString("moon");
                    item.createdTime = itemObject.optLong("createdTime");
                    item.iconUrl = itemObject.optString("iconUrl");
                    item.relation = itemObject.optString("relation");
                    if(TextUtils.isEmpty(item.relation)){
                        // An empty relation is treated as the user's own record.
                        item.relation = "00self";
                    }
                    item.cy = itemObject.optString("cy");
                    item.permission = itemObject.optString("permission");
                    item.cx = itemObject.optString("cx");
                    item.itemId = itemObject.optString("itemId");
                    // The record's id mirrors its server itemId, so saveOrUpdateAll can match rows
                    // on later saves.
                    item.id = item.itemId;
                    item.sun = itemObject.optString("sun");
                    item.cplace = itemObject.optString("cplace");
                    item.astrocmd = itemObject.optString("astrocmd");
                    item.name = itemObject.optString("name");
                    item.year = itemObject.optInt("year");
                    item.place = itemObject.optString("place");
                    item.h1 = itemObject.optString("h1");
                    item.y = itemObject.optString("y");
                    item.x = itemObject.optString("x");

                    beans.add(item);
                }
                return beans;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setListeners() {
        nextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Lets the host activity trigger refreshItems when records change elsewhere.
        if (activity instanceof DiscScoreActivity) {
            ((DiscScoreActivity) activity).setmChangeListener(new ItemChangeListener() {
                @Override
                public void itemChange() {
                    refreshItems();
                }
            });
        } else if (activity instanceof HepanConnectActivity) {
            ((HepanConnectActivity) activity).setmChangeListener(new ItemChangeListener() {
                @Override
                public void itemChange() {
                    refreshItems();
                }
            });
        }

        circleLayout.setCircleEventListener(new CircleEventListener() {
            @Override
            public void onConnected(int index1, int index2) {
                // Defaults to 0, which behaves like the score case when the host is neither known
                // activity.
                int type = 0;

                if (activity instanceof DiscScoreActivity) {
                    type = ((DiscScoreActivity) activity).getClickType();
                    LogUtil.d("onConnected","DiscScoreActivity ----- "+type);
                } else if (activity instanceof HepanConnectActivity) {
                    type = ((HepanConnectActivity) activity).getClickType();
                    LogUtil.d("onConnected","HepanConnectActivity ----- "+type);
                }

                // Both indexes refer to the adapter's list, whose slot 0 is the self record.
                Item3 data1 = (Item3) circleLayout.getAdapter().getData(index1);
                Item3 data2 = (Item3) circleLayout.getAdapter().getData(index2);
                // If either slot is empty, the user is sent to add a new record instead.
                if (data1 != null && data2 != null) {
                    if (type == 1) {//合盘星盘
                        Intent intentHePan = new Intent(activity, ChartActivity.class);
                        intentHePan.putExtra("fromItemId", data1.itemId);
                        intentHePan.putExtra("toItemId", data2.itemId);
                        // Builds the chart command from both ids, e.g. ids "a1" and "b2" give
                        // "cat^xp|ct^6|id^a1|id2^b2".
                        intentHePan.putExtra("cmd", "cat^xp|ct^6|id^" + data1.itemId + "|id2^" + data2.itemId);
                        ActivityUtil.startActivitySlideInRight(activity, intentHePan);
                    } else if (type == 2 || type == 0) {//合盘打分
                        Intent intent = new Intent(activity, ScoreDetailReadingActivity.class);
                        intent.putExtra("item1", data1);
                        intent.putExtra("item2", data2);
                        ActivityUtil.startActivitySlideInRight(activity, intent);
                    }
                } else {
                    Intent intent = new Intent(activity, CircleEditActivity.class);
                    intent.putExtra("isSelf", false);
                    intent.putExtra("type", "add");
                    intent.setFlags(0x00010000);

                    activity.startActivityForResult(intent, CIRCLE_REQUEST_CODE);
                }

            }

            @Override
            public void onClicked(int index) {
                Item3 data = (Item3) circleLayout.getAdapter().getData(index);
                // Slot 0 is the centre record, so tapping it only animates its label.
                if (index == 0) {//中心点
                    playIconScale();
                } else if (data != null && interpItem != null && interpItem.id != null) {//相应条目
                    Intent intent = new Intent(activity, DocListActivity.class);
                    intent.putExtra("type", "select_conntect");
                    // Passes the number of connected records, excluding the self entry: self plus
                    // 5 connects gives size 6 and count 5.
                    intent.putExtra("count", itemList.size()-1);
                    ActivityUtil.startActivityForResultSlideInRight(activity, intent, CIRCLE_REQUEST_CODE);
                } else {
                    // An empty slot opens record creation while fewer than six records exist,
                    // otherwise the picker of existing records.
                    if(canAddDoc()){
                        Intent intent = new Intent(activity, AddDocActivity.class);
                        startActivityForResult(intent, ADD_DOC_REQUEST_CODE);
                        activity.overridePendingTransition(R.anim.slide_in_right,
                                android.R.anim.fade_out);
                    }else{
                        Intent intent = new Intent(activity, DocListActivity.class);
                        intent.putExtra("type", "select_conntect");
                        intent.putExtra("count", itemList.size()-1);
                        ActivityUtil.startActivityForResultSlideInRight(activity, intent, CIRCLE_REQUEST_CODE);
                    }
                }
            }

            @Override
            public void onLongClicked(int index) {

            }
        });
    }

    private void playIconScale(){
        // Scales the centre label up to 110 percent and back over 200 ms.
        AnimUtil.startSimpleScale(iconText, 200L, 1f, 1.1f, 1f);
    }

    private void fillInterpItem() {
        interpItem.id = "interp";
        interpItem.title = "连线关系评分";
        interpItem.icon = "sys://interp";
        interpItem.tip = "经典";
        interpItem.cat = "doc";
        interpItem.description = "解读性格事业和感情";
        interpItem.minVer = 4;
    }

    /**
     * Linear scan matching on itemId; returns -1 when no record in itemList has that id.
     */
    private int indexOfItem(Item3 item) {
        for (int i = 0; i < itemList.size(); i++) {
            Item3 item2 = itemList.get(i);
            if (item2.itemId.equals(item.itemId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();

        // Closes any loading dialog left open when returning from a launched screen.
        activity.dismissDialog();
    }

    /**
     * 刷新连接项
     */
    private void refreshItems() {
        try {
            // A fresh list is built on each call, so the adapter never sees a partly updated list.
            itemList = new ArrayList<>();
            List<Item3> connects = allItemDb.findAll(Selector.from(Item3.class).where("isConnect","=",true));
            // The first row of the self database is placed at index 0, which the click handlers
            // treat as the centre.
            Item3 selfItem = selfItemDb.findFirst(Item3.class);
            circleAdapter.setSelfItem(selfItem);
            itemList.add(selfItem);
            if (connects != null) {
                itemList.addAll(connects);
            }
        } catch (DbException e) {
            // On a database error itemList may hold only what was added before the failure, and it
            // is still pushed to the adapter below.
            e.printStackTrace();
        }

        ((CircleAdapter)circleLayout.getAdapter()).setItemList(itemList);
        // Redraws the circle so slots reflect the new list.
        circleLayout.show();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_circle_next:
                // addP and minusP return whether the page moved; the label assumes exactly two
                // pages.
                if (circleLayout.getAdapter().addP()) {
                    circleLayout.show();
                    pageText.setText("2/2");
                }
                break;
            case R.id.iv_circle_pre:
                if (circleLayout.getAdapter().minusP()) {
                    circleLayout.show();
                    pageText.setText("1/2");
                }
                break;
            case R.id.rl_circle_add://判断是否绑定过微信，如果没有，先登录微信，如果有，直接进入解密朋友圈
                activity.showDialog();
                EventTracker.getInstance(activity).addUserEvent("click_index_yuanfen");//埋点
                // The loading dialog stays visible through loginWeixin and is closed by the login
                // callback.
                ApiClient.getInstance().getBind(new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        LogUtil.d("getBind", "success ----- "+json.toString());
                        try {
                            JSONObject jsonList = json.getJSONObject("list");
                            String weixin = jsonList.getString("weixin");
                            // A non-empty "weixin" value counts as already bound.
                            if (!TextUtils.isEmpty(weixin)) {
                                activity.dismissDialog();
                                ActivityUtil.startActivitySlideInRight(activity, DecryptFriendCircleActivity.class);
                            } else {
                                loginWeixin();
                            }
                        } catch (JSONException e) {
                            // Covers a response without "list" or "weixin", since getJSONObject
                            // and getString throw on missing keys.
                            activity.dismissDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.show(activity, msg);
                        activity.dismissDialog();
                    }

                    @Override
                    public void check(String msg) {
                    }
                });
                break;
            default:
                break;
        }
    }
    private void loginWeixin() {
        MobclickAgent.onEvent(activity, "weixinlog");
        Log.d("xlogin", "oneClickLoginWeixin");
        // The result arrives in loginCallback, which also dismisses the dialog shown by the add
        // button.
        PlatformLoginManager.get().getPlatformInfo(activity, SharePlatform.WEIXIN, loginCallback);
    }
    /**
     * True only while all_item.db holds fewer than six records of any connection state; a database
     * error yields false.
     */
    private boolean canAddDoc() {
        try {
            List<Item3> connects = allItemDb.findAll(Item3.class);
            if(connects != null && connects.size() >= 6){
                return false;
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives WeChat login data, logs it with the access token masked, and sends the binding to
     * the server.
     */
    LoginListener loginCallback = new LoginListener() {
        @Override
        public void onComplete(SharePlatform platform, final Map<String, String> data) {
            activity.dismissDialog();

            for (String key : data.keySet()) {
                // 不输出令牌内容
                String value = "access_token".equals(key) ? "***" : data.get(key);
                Log.d("bindwx", "key: " + key + " value: " + value);
            }

            final String name = data.get("screen_name");
            final String imageUrl = data.get("profile_image_url");
            final String sex = data.get("gender");
            final String unionId = data.get("unionid");
            // The access token value is what is passed to the server as the open id.
            final String openId = data.get("access_token");


            // Binds against the user id stored in preferences.
            ApiClient.getInstance().bindwx(PrefsUtil.var("userId"),unionId,name,sex,imageUrl,openId, new ApiCallback() {
                @Override
                public void success(JSONObject json) {
                    // Status 1 posts the WeChat details as a WxBindModel on the event bus; any
                    // other status shows a toast, posts WX_BOUND and stores the bindWX preference.
                    if (json.optInt("status") == 1) {
                        WxBindModel model = new WxBindModel();
                        model.setWxUid(unionId);
                        model.setImageUrl(imageUrl);
                        model.setSex(sex);
                        model.setName(name);
                        model.setOpenId(openId);

                        EventBusHelper.eventBusPost(model);
                    } else {
                        ToastUtil.show(activity, "绑定成功");
                        EventBusHelper.eventBusPost(EventBusHelper.WX_BOUND);

                        PrefsUtil.setvar("bindWX","true");
                    }
                }

                @Override
                public void fail(String msg) {
                    // The dialog was already dismissed in onComplete, so this repeats it
                    // harmlessly.
                    activity.dismissDialog();
                    ToastUtil.show(activity, msg);
                }

                @Override
                public void check(String msg) {
                }
            });
        }

        @Override
        public void onError(SharePlatform platform, Throwable Throwable) {
            super.onError(platform, Throwable);
            activity.dismissDialog();
        }

        @Override
        public void onCancel(SharePlatform platform) {
            super.onCancel(platform);
            activity.dismissDialog();
        }
    };
    /**
     * Public entry point for the host; does nothing while no user name is stored, and otherwise
     * follows the same add-or-pick rule as tapping an empty slot.
     */
    public void circleAdd() {
        UserEventTracker.getInstance(activity).setUserEvent("click_yuanfen_qiehuan");
        if (!StringUtil.isBlank(PrefsUtil.var("userName"))) {
            if(canAddDoc()){
                Intent toAddDoc = new Intent(activity, AddDocActivity.class);
                startActivityForResult(toAddDoc, ADD_DOC_REQUEST_CODE);
                activity.overridePendingTransition(R.anim.slide_in_right,
                        android.R.anim.fade_out);
            }else{
                Analytics.sendEventEmptyBody(activity, "缘分连线合盘");

                Intent intent = new Intent(activity, DocListActivity.class);
                intent.putExtra("type", "select_conntect");
                intent.putExtra("count", itemList.size()-1);
                ActivityUtil.startActivityForResultSlideInRight(activity, intent, CIRCLE_REQUEST_CODE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("ItemList", requestCode+" "+resultCode);

        // Only the add-record request with result 3001 is handled: the circle is reloaded first,
        // then the new record is looked up by its returned id for the success dialog.
        if (requestCode == ADD_DOC_REQUEST_CODE && resultCode == 3001) {
            refreshItems();

            // Assumes the result intent is present whenever this result code is returned.
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
                DialogHelper.showAddDocSuccessDialog(activity, item);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These lifecycle overrides forward visibility events to the GrowingIO agent.
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }
}
