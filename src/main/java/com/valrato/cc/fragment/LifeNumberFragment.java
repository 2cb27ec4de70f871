/*
 * Shows a digit chart for one stored item and routes taps on its digits to tag pages. init
 * inflates the layout, finds the views and wires the listeners, then calls loadData. loadData
 * reads the item from the local database, or fetches it through ApiClient when it is not there,
 * and hands it to bindItem. bindItem turns the numbers from ChartEngine into five radio groups,
 * nine circles, a grid and a LifeNumberView, and fills modelsByNumber and numberValues. Every tap
 * builds a URL from a "C103-" prefix, a digit, and the bound item's sex and name, then opens it
 * through PageRouter. An Item3 EventBus event, or a 3001/3002 activity result, reloads the chart
 * after clearing what is shown.
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.DocArray;
import astro.engine.DocLabel;
import astro.engine.ChartEngine;
import astro.engine.StringUtils;

import com.socks.library.KLog;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.DigitGridAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.LifeNumberModel;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc.view.LifeNumberView;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 生命数字fragment
 *
 */

public class LifeNumberFragment extends BaseFragment implements View.OnClickListener {

    private ImageView userIcon;
    private ScrollView scrollRoot;

    /**
     * Radio groups whose buttons show digits. xt, tf and kq use child i for array index i, and the
     * reset loop touches their first nine children; sm and sr only use child 0.
     */
    private RadioGroup xtGroup;
    private RadioGroup smGroup;
    private RadioGroup tfGroup;
    private RadioGroup srGroup;
    private RadioGroup kqGroup;
    private DigitGridAdapter adapter;
    private GridViewInScroll gridView;
    private TextView emptyView;
    /**
     * Nine circles, each holding TextViews tagged "big" and "small"; pairs from qn fill them in
     * order. loadData and bindItem find the same views again by reflection on the field name
     * "rl_circle" + n.
     */
    private RelativeLayout circle1;
    private RelativeLayout circle2;
    private RelativeLayout circle3;
    private RelativeLayout circle4;
    private RelativeLayout circle5;
    private RelativeLayout circle6;
    private RelativeLayout circle7;
    private RelativeLayout circle8;
    private RelativeLayout circle9;

    private LifeNumberView lifeNumberView;
    private TextView tvNumber;
    private TextView tvBq;
    private TextView tvNumberBelow;
    private TextView tvBlue2;

    /**
     * Maps a digit's text to its count text, built from qn; the pair [3, 2] is stored as "3" ->
     * "2". It is null until the first bind, and onClick treats null as not ready.
     */
    private Map<String, String> numberValues;
    /**
     * For each digit key, the typed models given to lifeNumberView. Each xtn entry adds one "xt"
     * model, ln adds three "sm", each tfn entry adds two "tf", and bdn adds one "sr". Lists append
     * across these steps, so the map must be cleared before every bind.
     */
    private final Map<String, List<LifeNumberModel>> modelsByNumber = new HashMap<>();
    /**
     * Only the xt loop reads this, so each distinct xt digit shows just one button; it is cleared
     * after every section.
     */
    private final Map<String, String> selectedTypes = new HashMap<>();
    private View rootView;
    /**
     * The third element of the "bd" array. The sr listener sends this value, not the text of the
     * sr button.
     */
    private int srNumber;

    /**
     * The last bound item. Listeners read its sex and name, so they depend on a bind having
     * finished.
     */
    private Item3 item;
    private String itemId;

    /**
     * itemId is read later by init for the first load; lazyLoad is set on the inherited field
     * before the fragment is attached.
     */
    public static LifeNumberFragment getInstance(String itemId, boolean lazyLoad) {
        LifeNumberFragment fragment = new LifeNumberFragment();
        fragment.itemId = itemId;
        fragment.lazyLoad = lazyLoad;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_life_number, container, false);
    }

    @Override
    protected void initView(View viewRoot) {
        init(viewRoot);
    }

    private void init(View parentView) {

        // The loading stub is shown while the first load starts. It is hidden at the end of init
        // even if the network fetch is still running; a dialog covers that wait.
        ViewStub viewStub = parentView.findViewById(R.id.sb_loading);
        viewStub.inflate();
        // rootView must be assigned before findViews and bindListeners, because both look up
        // views through it.
        rootView = parentView;
        // The adapter is built here but attached only after findViews has found gridView.
        adapter = new DigitGridAdapter(activity);
        findViews();
        gridView.setAdapter(adapter);

        bindListeners();

        // isReLoad is true here, so nothing is reset, since nothing has been bound yet.
        loadData(itemId, true);

        // Registering after the first load means events can only ask for a reload once the views
        // exist; onDestroy unregisters.
        EventBusHelper.register(this);

        viewStub.setVisibility(View.GONE);
        scrollRoot.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新排盘
     *
     * @param item 条目
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(final Item3 item) {
        // false clears the earlier item's buttons, circles and maps before the new item is bound.
        loadData(item.itemId, false);
        KLog.d("mRecentView666", "LifeNumberFragment ----- " + item.itemId);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops later item events from reaching views that no longer exist.
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * 加载数据
     *
     * @param itemId    排盘id
     * @param isReLoad  是否首次加载（为false时先重置数据）
     */
    private void loadData(final String itemId, boolean isReLoad) {
        try {
            /*
             * 重置数据
             */
            if(!isReLoad){
                selectedTypes.clear();
                if (numberValues != null)
                    numberValues.clear();
                for (int i = 0; i < 9; i++) {
                    xtGroup.getChildAt(i).setVisibility(View.GONE);
                    tfGroup.getChildAt(i).setVisibility(View.GONE);
                    kqGroup.getChildAt(i).setVisibility(View.GONE);

                    RelativeLayout rl_circle;
                    try {
                        Field field = R.id.class.getDeclaredField("rl_circle" + (i + 1));
                        // rl_circleN is a static int, so getInt ignores the object passed to it. A
                        // missing field only skips that circle, because of the inner catch.
                        int rlCircleId =  field.getInt("rl_circle" + (i + 1));
                        rl_circle = (RelativeLayout) rootView.findViewById(rlCircleId);
                        if(rl_circle != null) {
                            TextView tvBig = (TextView) rl_circle.findViewWithTag("big");
                            TextView tvSmall = (TextView) rl_circle.findViewWithTag("small");
                            tvBig.setText("");
                            tvSmall.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((RadioButton) smGroup.getChildAt(0)).setText("");
                ((RadioButton) srGroup.getChildAt(0)).setText("");
            }
            // This is cleared on every path, including the first load, because bindItem appends to
            // any list already stored for a digit.
            modelsByNumber.clear();
            Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
            if(item == null) {
                // The dialog is dismissed in success, check and fail alike, so it never stays open
                // after the request ends.
                activity.showDialog();
                ApiClient.getInstance().getChartItem(itemId,null, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        KLog.d("getChartItem","life success ----- " + jsonObject.toString());
                        // Only the nested "item" object is converted and parsed. If that
                        // conversion or the parse gives null, the dialog still closes and the
                        // reset view stays empty.
                        String itemJsonStr = AbstractChartActivity.itemToJson(jsonObject.optJSONObject("item"));
                        if(itemJsonStr != null) {
                            Item3 item = Item3.parseJson(itemJsonStr);
                            if (item != null) {
                                bindItem(item, "**");
                            }
                        }
                        activity.dismissDialog();
                    }

                    @Override
                    public void check(String info) {
                        activity.dismissDialog();
                    }

                    @Override
                    public void fail(String errorMsg) {
                        KLog.d("getChartItem","life fail ----- " + errorMsg);
                        ToastUtil.show(activity,errorMsg);
                        activity.dismissDialog();
                    }
                });
            }else {
                // Items found locally are bound at once, with no dialog.
                bindItem(item, item.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindItem(Item3 item,String name) {
        this.item = item;
        scrollRoot.setVisibility(View.VISIBLE);// 显示数据
        // The drawable name is the sun sign in lower case plus "_old"; for a sign "Leo" it looks
        // up drawable/leo_old. getIdentifier gives 0 when there is no such drawable, and that id
        // is passed along with iconUrl.
        DocLabel sun = ChartEngine.getDocLabel(item.toJson(), "sun");
        if (sun != null) {
            String sunSign = sun.getString("sun");
            int imgId = getResources().getIdentifier(
                    "drawable/" + sunSign.toLowerCase() + "_old", null,
                    activity.getPackageName());

            ItemDbHelper.showRoundResImage(activity, userIcon, item.iconUrl, imgId);
        }

        // ChartEngine gives numeric values as Double, which is why each one is cast and then cut
        // to an int.
        DocLabel lifenum = ChartEngine.getLifenum(item.toJson());
        String id = lifenum.getString("id");
        double ln = (double) lifenum.get("ln");
        String bq = lifenum.getString("bq");
        DocArray xtn = lifenum.getArray("xtn");
        DocArray tfn = lifenum.getArray("tfn");
        double bdn = (double) lifenum.get("bdn");
        DocArray kqn = lifenum.getArray("kqn");
        DocArray qn = lifenum.getArray("qn");
        DocArray xn = lifenum.getArray("xn");
        // Example: bd = [x, y, 7.0] gives srNumber = 7.
        srNumber =  ((Double)lifenum.getArray("bd").get(2)).intValue();
        String xzjd = lifenum.getString("xzjd");
        String titw = lifenum.getString("titw");
        tvBlue2.setText(titw);
        tvNumberBelow.setText(xzjd);


        // Example: xtn = [3, 5, 3]. At i=0 button 0 shows "3" and "3" is marked; at i=1 button 1
        // shows "5". At i=2 "3" is already marked, so button 2 is left alone, hidden after a
        // reset. In modelsByNumber, "3" gets two xt models and "5" one.
        for (int i = 0; i < xtn.length(); i++) {
            int xt = ((Double) xtn.get(i)).intValue();
            if (!"xt".equals(selectedTypes.get("" + xt))) {
                xtGroup.getChildAt(i).setVisibility(View.VISIBLE);
                ((RadioButton) xtGroup.getChildAt(i)).setText(String.valueOf(xt));
                selectedTypes.put("" + xt, "xt");
            }
            List<LifeNumberModel> list = modelsByNumber.get("" + xt);
            if (list == null) {
                list = new ArrayList<>();
            }
            LifeNumberModel model = new LifeNumberModel();
            model.number = xt;
            model.type = "xt";

            list.add(model);
            modelsByNumber.put("" + xt, list);
        }

        selectedTypes.clear();
        // The cast drops the fraction, so ln 7.0 gives 7. That digit is also shown in tvNumber at
        // the end.
        int smInt = (int) ln;
        ((RadioButton) smGroup.getChildAt(0)).setText(String.valueOf(smInt));
        List<LifeNumberModel> smModels = modelsByNumber.get("" + smInt);
        if (smModels == null) {
            smModels = new ArrayList<>();
        }
        // Three sm models go onto whatever list the xt loop made. With ln 3 after the example
        // above, "3" ends up with 2 xt and 3 sm models.
        for (int i = 0; i < 3; i++) {
            LifeNumberModel smModel = new LifeNumberModel();
            smModel.number = smInt;
            smModel.type = "sm";
            smModels.add(smModel);
        }

        modelsByNumber.put("" + smInt, smModels);

        selectedTypes.clear();
        // Unlike xt, every tfn entry shows its own button, even when digits repeat. Each entry
        // adds two tf models.
        for (int i = 0; i < tfn.length(); i++) {
            int tf = ((Double) tfn.get(i)).intValue();
            tfGroup.getChildAt(i).setVisibility(View.VISIBLE);
            ((RadioButton) tfGroup.getChildAt(i)).setText(String.valueOf(tf));
            List<LifeNumberModel> list = modelsByNumber.get("" + tf);
            if (list == null) {
                list = new ArrayList<>();
            }
            for (int j = 0; j < 2; j++) {
                LifeNumberModel model = new LifeNumberModel();
                model.number = tf;
                model.type = "tf";
                list.add(model);
            }

            modelsByNumber.put("" + tf, list);
        }
        selectedTypes.clear();
        // The sr button shows bdn, but a tap on it sends srNumber, the value taken from bd.
        int bdnInt = (int) bdn;
        ((RadioButton) srGroup.getChildAt(0)).setText(String.valueOf(bdnInt));
        List<LifeNumberModel> bdnModels = modelsByNumber.get("" + bdnInt);
        if (bdnModels == null) {
            bdnModels = new ArrayList<>();
        }

        LifeNumberModel srModel = new LifeNumberModel();
        srModel.number = bdnInt;
        srModel.type = "sr";

        bdnModels.add(srModel);

        modelsByNumber.put("" + bdnInt, bdnModels);
        selectedTypes.clear();
        // kq digits only fill buttons; they add no models.
        for (int i = 0; i < kqn.length(); i++) {
            int kq = ((Double) kqn.get(i)).intValue();
            kqGroup.getChildAt(i).setVisibility(View.VISIBLE);
            ((RadioButton) kqGroup.getChildAt(i)).setText(String.valueOf(kq));
        }
        selectedTypes.clear();

        // With no xn digits the grid is swapped for the empty view. xn is still passed to
        // lifeNumberView and to the adapter below.
        if (xn == null || xn.length() == 0)  {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {  // 不为空显示
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        lifeNumberView.setData(xn,modelsByNumber);

        adapter.setData(xn);

        // A new map replaces the one cleared in loadData. Each qn entry is a pair [digit, value].
        numberValues = new HashMap<>();
        for (int i = 0; i < qn.length(); i++) {
            DocArray boundary = qn.getArray(i);
            double digit = (double) boundary.get(0);
            double value = (double) boundary.get(1);
            int digitInt = (int) digit;
            int valueInt = (int) value;
            numberValues.put("" + digitInt, "" + valueInt);
            // 设置圈圈数值
            RelativeLayout rl_circle;
            try {
                // The i-th pair fills circle i+1, whatever its digit is. For qn = [[1,2],[4,1]],
                // circle1 shows big 1 with small 2, and circle2 shows big 4 with small 1. Circles
                // past the length of qn keep the text the reset gave them.
                Field field = R.id.class.getDeclaredField("rl_circle" + (i + 1));
                int rlCircleId =  field.getInt("rl_circle" + (i + 1));
                rl_circle = (RelativeLayout) rootView.findViewById(rlCircleId);
                if(rl_circle != null) {
                    TextView tvBig = (TextView) rl_circle.findViewWithTag("big");
                    TextView tvSmall = (TextView) rl_circle.findViewWithTag("small");
                    tvBig.setText(String.valueOf(digitInt));
                    tvSmall.setText(String.valueOf(valueInt));
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        tvBq.setText(bq);
        tvNumber.setText(String.valueOf(smInt));
    }

    /**
     * The nine digit views and nine circles all go to onClick. Each radio group gets its own
     * listener, and each one shows a dialog that onResume dismisses when the user comes back.
     */
    private void bindListeners() {

        rootView.findViewById(R.id.view1).setOnClickListener(this);
        rootView.findViewById(R.id.view2).setOnClickListener(this);
        rootView.findViewById(R.id.view3).setOnClickListener(this);
        rootView.findViewById(R.id.view4).setOnClickListener(this);
        rootView.findViewById(R.id.view5).setOnClickListener(this);
        rootView.findViewById(R.id.view6).setOnClickListener(this);
        rootView.findViewById(R.id.view7).setOnClickListener(this);
        rootView.findViewById(R.id.view8).setOnClickListener(this);
        rootView.findViewById(R.id.view9).setOnClickListener(this);

        circle1.setOnClickListener(this);
        circle2.setOnClickListener(this);
        circle3.setOnClickListener(this);
        circle4.setOnClickListener(this);
        circle5.setOnClickListener(this);
        circle6.setOnClickListener(this);
        circle7.setOnClickListener(this);
        circle8.setOnClickListener(this);
        circle9.setOnClickListener(this);

        xtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activity.showDialog();
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
                String text = rb.getText().toString();
                rb.setChecked(false);
                String requestUrl = ChartEngine.getTagUrl("C103-YQ-" + text, item.sex, item.name);
               PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
            }
        });

        smGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activity.showDialog();
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
                String requestUrl = ChartEngine.getTagUrl("C103-SM-" + rb.getText().toString(), item.sex, item.name);
                rb.setChecked(false);
                PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
            }
        });

        tfGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activity.showDialog();
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
                String text = rb.getText().toString();
                rb.setChecked(false);
                String requestUrl = ChartEngine.getTagUrl("C103-TF-" + text, item.sex, item.name);
                PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
            }
        });
        srGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activity.showDialog();
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
                String text = rb.getText().toString();
                rb.setChecked(false);
                String requestUrl = ChartEngine.getTagUrl("C103-SR-" + srNumber, item.sex, item.name);
                PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
            }
        });
        kqGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activity.showDialog();
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
                String text = rb.getText().toString();
                rb.setChecked(false);
                String requestUrl = ChartEngine.getTagUrl("C103-KQ-" + text, item.sex, item.name);
                PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.showDialog();
                String requestUrl = ChartEngine.getTagUrl("C103-LI-" + (String) adapter.getItem(position), item.sex, item.name);
                PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
            }
        });
    }

    /**
     * The circle ids found here must match the rl_circleN names used by the reflection lookups.
     * Renaming them in the layout breaks both.
     */
    private void findViews() {
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
        lifeNumberView = (LifeNumberView) rootView.findViewById(R.id.life_number);
        tvBq = (TextView) rootView.findViewById(R.id.tv_bq);
        scrollRoot = (ScrollView) rootView.findViewById(R.id.root);
        tvNumber = (TextView) rootView.findViewById(R.id.tv_number);
        tvNumberBelow = (TextView) rootView.findViewById(R.id.tv_number_below);
        emptyView = (TextView) rootView.findViewById(R.id.empty_connect);
        tvBlue2 = (TextView) rootView.findViewById(R.id.tv_blue2);

        xtGroup = (RadioGroup) rootView.findViewById(R.id.rg_xt);
        smGroup = (RadioGroup) rootView.findViewById(R.id.rg_sm);
        tfGroup = (RadioGroup) rootView.findViewById(R.id.rg_tf);
        srGroup = (RadioGroup) rootView.findViewById(R.id.rg_sr);
        kqGroup = (RadioGroup) rootView.findViewById(R.id.rg_kq);

        circle1 = (RelativeLayout) rootView.findViewById(R.id.rl_circle1);
        circle2 = (RelativeLayout) rootView.findViewById(R.id.rl_circle2);
        circle3 = (RelativeLayout) rootView.findViewById(R.id.rl_circle3);
        circle4 = (RelativeLayout) rootView.findViewById(R.id.rl_circle4);
        circle5 = (RelativeLayout) rootView.findViewById(R.id.rl_circle5);
        circle6 = (RelativeLayout) rootView.findViewById(R.id.rl_circle6);
        circle7 = (RelativeLayout) rootView.findViewById(R.id.rl_circle7);
        circle8 = (RelativeLayout) rootView.findViewById(R.id.rl_circle8);
        circle9 = (RelativeLayout) rootView.findViewById(R.id.rl_circle9);
        gridView = (GridViewInScroll) rootView.findViewById(R.id.gridview);
    }

    @Override
    public void onClick(View v) {
        // For a circle tap, circle is set and handled after the switch. A digit-view tap is
        // handled inside the switch.
        RelativeLayout circle = null;
        switch (v.getId()) {
            case R.id.rl_circle1:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle1);
                break;
            case R.id.rl_circle2:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle2);
                break;
            case R.id.rl_circle3:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle3);
                break;
            case R.id.rl_circle4:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle4);
                break;
            case R.id.rl_circle5:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle5);
                break;
            case R.id.rl_circle6:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle6);
                break;
            case R.id.rl_circle7:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle7);
                break;
            case R.id.rl_circle8:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle8);
                break;
            case R.id.rl_circle9:
                circle = (RelativeLayout) rootView.findViewById(R.id.rl_circle9);
                break;
            case R.id.view1:
            case R.id.view2:
            case R.id.view3:
            case R.id.view4:
            case R.id.view5:
            case R.id.view6:
            case R.id.view7:
            case R.id.view8:
            case R.id.view9:
                // Each digit view's tag holds its digit as a string. Taps before the first bind do
                // nothing, because numberValues or item is still null.
                String digitNumber = (String) v.getTag();
                if (numberValues == null || item == null) {
                    break;
                }
                String value = numberValues.get(digitNumber);
                activity.dismissDialog();
                // A blank count sends the KQ page for that digit; otherwise the YQ page is sent.
                // With numberValues {"1":"2"}, a view tagged "1" sends C103-YQ-1.
                if (StringUtils.isBlank(value)) {
                    String requestUrl = ChartEngine.getTagUrl("C103-KQ-" + digitNumber, item.sex, item.name);
                    PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
                } else {
                    String requestUrl = ChartEngine.getTagUrl("C103-YQ-" + digitNumber, item.sex, item.name);
                    PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
                }
                break;
        }

        if (circle != null) {
            // The big text is empty until a qn pair fills this circle, and again after a reset; in
            // that case the tap does nothing. Otherwise the circle's digit goes into a YQ URL.
            String bigDigit = ((TextView) circle.findViewWithTag("big")).getText().toString();
            if(TextUtils.isEmpty(bigDigit)){
                return;
            }
            activity.showDialog();
            String requestUrl = ChartEngine.getTagUrl("C103-YQ-" + bigDigit, item.sex, item.name);
            activity.dismissDialog();
            PageRouter.go(activity, UrlBuilder.getUrl(requestUrl), null,true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult","requestCode: ----- "+requestCode +" ----- " + "resultCode: ----- "+resultCode);
        // Only this request and result pair carries a new itemId in the "itemId" extra. It
        // replaces the stored id and reloads with a reset.
        if(requestCode == 3001 && resultCode == 3002){
            itemId = data.getStringExtra("itemId");
            loadData(itemId,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This closes the dialog that a digit tap opened before routing away.
        activity.dismissDialog();
    }

    @Override
    protected void initData() {

    }
}
