/*
 * Shows the astrology details of one chart item: a sign icon, the lunar date, summary and basic
 * text, and a list of six topic rows. loadItem looks the item up through ItemDbHelper and falls
 * back to ApiClient when it is absent. Either way, showItem feeds the item's JSON to ChartEngine
 * and fills the views from the DocLabel it returns. The item can be replaced later by an Item3
 * event on EventBus or by a 3001/3002 activity result, and both rerun loadItem. Tapping a topic
 * row turns it into a URL through ChartEngine and opens it through PageRouter, using the item
 * saved by the last showItem.
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.DocArray;
import astro.engine.DocLabel;
import astro.engine.ChartEngine;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.DetailAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc5.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 星运信息, 优先从数据库读取item, 没有时从网络获取, 解析后展示
 */
public class ConstellationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only as a field by getInstance, not through arguments. It is updated again when
     * onActivityResult receives a new id.
     */
    private String itemId;//传递过来的itemId
    private ImageView userIcon;
    private TextView resultView;
    private TextView summaryView;
    private TextView basicView;
    private ScrollView rootView;
    private ImageView constellationIcon;
    private TextView nameView;
    private TextView timeView;
    private ListViewInScroll listView;
    private DetailAdapter adapter;
    /**
     * Created once in init and reused by every showItem. Its six fixed keys are overwritten on
     * each load, so the map never grows.
     */
    private Map<String, String[]> detailMap;
    /**
     * The item from the last showItem call. Row clicks read its sex and name, so a click depends
     * on an item having been shown.
     */
    private Item3 item;

    /**
     * The lazyLoad flag is passed on to the field that BaseFragment declares.
     */
    public static ConstellationFragment getInstance(String itemId, boolean lazyLoad) {
        ConstellationFragment instance = new ConstellationFragment();
        instance.itemId = itemId;
        instance.lazyLoad = lazyLoad;
        return instance;
    }

    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_constellation, container, false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    protected void initView(View rootView) {
        init(rootView);
    }

    /**
     * setupViews must run before bindListeners and setAdapter, because both use listView.
     */
    private void init(View view) {
        // The loading placeholder is inflated first and hidden again at the end of init, once the
        // content view has been made visible.
        ViewStub stub_loading = (ViewStub) view.findViewById(R.id.sb_loading);
        stub_loading.inflate();
        adapter = new DetailAdapter(activity);
        detailMap = new HashMap<>();
        setupViews(view);
        bindListeners();
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // Turning off focus keeps this list, which is nested in the ScrollView, from taking focus.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        loadItem(itemId);//获取item
        // This register is paired with the unregister in onDestroy, unlike fragments that register
        // in onResume. Item change events therefore reach this fragment even while it is paused.
        EventBusHelper.register(this);
        stub_loading.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) rootView, View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                activity.showDialog();
                // Adapter rows are strings, so the clicked row is cast and combined with the
                // current item's sex and name to build a tag URL.
                String orignUrl = ChartEngine.getTagUrl((String) adapter.getItem(i), item.sex, item.name);
                activity.dismissDialog();
                // UrlBuilder completes the engine's URL before PageRouter opens it.
                PageRouter.go(activity, UrlBuilder.getUrl(orignUrl), null, true);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(Item3 event) {
        // The event's id is loaded, but the itemId field is left unchanged, whereas
        // onActivityResult updates it.
        loadItem(event.itemId);
        KLog.d("mRecentView666", "ConstellationFragment ----- " + event.itemId);
    }

    /**
     * 通过传递过来的id, 先判断数据库中是否存在该id代表的item, 有的话就从数据库加载, 解析数据展示
     * 没有的话再获取网络数据, 获取后解析展示
     */
    private void loadItem(final String itemId) {
        //先判断数据库是否存在该item, 存在的话跳过网络访问, 直接解析显示, 如果不存在的话, 访问网络获取, 然后解析刷新显示
        Item3 item3 = ItemDbHelper.getItemFromDbUtils(itemId);
        //解析显示
        if (item3 == null) {
            // The dialog only appears on the network path. Each of the three callbacks dismisses
            // it, and a database hit shows the item with no dialog at all.
            activity.showDialog();
            ApiClient.getInstance().getChartItem(itemId, null, new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    KLog.d("getChartItem", "28 success ----- " + response.toString());
                    // The item object from the response is converted to the JSON form that
                    // Item3.parseJson reads. If the conversion or the parse returns null, nothing
                    // is shown and only the dialog is dismissed.
                    String json = AbstractChartActivity.itemToJson(response.optJSONObject("item"));
                    //json解析成item
                    if (json != null) {
                        Item3 item = Item3.parseJson(json);
                        if (item != null) {
                            showItem(item, "**");
                        }
                    }
                    activity.dismissDialog();
                }

                @Override
                public void check(String msg) {
                    activity.dismissDialog();
                }

                @Override
                public void fail(String msg) {
                    KLog.d("getChartItem", "28 fail ----- " + msg);
                    ToastUtil.show(activity, msg);
                    activity.dismissDialog();
                }
            });
        } else {
            showItem(item3, item3.name);
        }

    }

    /**
     * 展示星盘信息
     */

    private void showItem(Item3 item3, String otherName) {
        // Saved so that later row clicks use the item that is currently on screen.
        this.item = item3;
        rootView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) rootView, View.VISIBLE);
        DocLabel doc = ChartEngine.getDocLabel(item3.toJson(), "sun");
        if (doc != null) {
            String sunName = doc.getString("sun");
            // The lowercase sun name plus the suffix _old picks a drawable by name. getIdentifier
            // returns 0 when no drawable matches.
            ItemDbHelper.showRoundResImage(activity, userIcon, item3.iconUrl, getResources().getIdentifier("drawable/" + sunName.toLowerCase() + "_old", null, activity.getPackageName()));
        }

        DocLabel x27 = ChartEngine.getX27(item3.toJson());
        // Called even when x27 is null. In that case only resultView changes, and the other views
        // keep whatever an earlier showItem put there.
        String result = ChartEngine.getTimeLabel(x27);
        resultView.setText(result);
        if (x27 != null) {
            //p1-p12(星座图片)
            int row = (int) ((Double) x27.get("row")).doubleValue();
            constellationIcon.setImageResource(getResources().getIdentifier("drawable/p" + row, null, activity.getPackageName()));
            DocArray bd = x27.getObject("result").getArray("bd1");
            // The first two elements of bd1 are the lunar month and day. For example, [5.0, 12.0]
            // shows as 农历  5月12日.
            double lunarMonth = (Double) bd.get(0);
            double lunarDay = (Double) bd.get(1);
            timeView.setText("农历  " + (int) lunarMonth + "月" + (int) lunarDay + "日");

            String name = x27.getString("name");
            nameView.setText(name);

            String summary = x27.getString("summary");
            summaryView.setText(summary);

            String basic = x27.getString("basic");
            basicView.setText(formatBasic(basic));

            //生活
            String life = x27.getString("life");
            String lifeCode = x27.getString("lifeCode");
            String[] lifeArray = new String[2];
            lifeArray[0] = life;
            lifeArray[1] = lifeCode;
            // Each topic is stored as a pair of its text and its code under a fixed key, and the
            // adapter reads the map once all six are in.
            detailMap.put("life", lifeArray);
            //性格
            String character = x27.getString("character");
            String characterCode = x27.getString("characterCode");
            String[] characterArray = new String[2];
            characterArray[0] = character;
            characterArray[1] = characterCode;
            detailMap.put("character", characterArray);
            //工作
            String work = x27.getString("work");
            String workCode = x27.getString("workCode");
            String[] workArray = new String[2];
            workArray[0] = work;
            workArray[1] = workCode;
            detailMap.put("work", workArray);
            //金钱
            String money = x27.getString("money");
            String moneyCode = x27.getString("moneyCode");
            String[] moneyArray = new String[2];
            moneyArray[0] = money;
            moneyArray[1] = moneyCode;
            detailMap.put("money", moneyArray);
            //感情
            String love = x27.getString("love");
            String loveCode = x27.getString("loveCode");
            String[] loveArray = new String[2];
            loveArray[0] = love;
            loveArray[1] = loveCode;
            detailMap.put("love", loveArray);
            //健康
            String health = x27.getString("health");
            String healthCode = x27.getString("healthCode");
            String[] healthArray = new String[2];
            healthArray[0] = health;
            healthArray[1] = healthCode;
            detailMap.put("health", healthArray);
            KLog.d("Ink", "lifecode" + lifeCode + "moneycode" + moneyCode + "healthcode" + healthCode);
            // The adapter receives the same map instance on every call.
            adapter.setData(detailMap);

        }
    }

    /**
     * Looks up every view that showItem and bindListeners use. It must run before either of them.
     */
    private void setupViews(View view) {
        listView = (ListViewInScroll) view.findViewById(R.id.lv);
        constellationIcon = (ImageView) view.findViewById(R.id.costellation_icon);


        userIcon = (ImageView) view.findViewById(R.id.user_icon);
        nameView = (TextView) view.findViewById(R.id.costellation_name);
        timeView = (TextView) view.findViewById(R.id.costellation_time);

        summaryView = (TextView) view.findViewById(R.id.user_description);

        basicView = (TextView) view.findViewById(R.id.tv_blue2);

        resultView = (TextView) view.findViewById(R.id.tv_js);

        rootView = (ScrollView) view.findViewById(R.id.root);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 3001/3002 pair is handled; any other result is ignored.
        if (requestCode == 3001 && resultCode == 3002) {
            String itemId = data.getStringExtra("itemId"); //返回一个itemId, 根据这个itemId重新加载显示
            this.itemId = itemId;
            loadItem(itemId);
        }
    }

    /**
     * Left empty because init already starts the load from initView.
     */
    @Override
    protected void initData() {

    }

    /**
     * Converts full-width brackets and the exclamation mark to ASCII, removes 『 and 』, then trims.
     * For example, 【运势】『好』！ followed by a space becomes [运势]好!. The basic text must not be null.
     */
    private String formatBasic(String basic) throws PatternSyntaxException {
        basic = basic.replaceAll("【", "[");
        basic = basic.replaceAll("】", "]");
        basic = basic.replaceAll("！", "!");
        String REGEX = "[『』]";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(basic);
        basic = matcher.replaceAll("");
        basic = basic.trim();
        return basic;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any progress dialog still left open by a loadItem request when the fragment
        // resumes.
        activity.dismissDialog();
    }
}
