/*
 * Shows a five-element chart for one chart id, with a header, a list and a footer, inside the host
 * activity. The chart record comes from ItemDbHelper, or from ApiClient when the local lookup
 * returns null. ChartEngine then turns it into a DocLabel that fills the header texts, five
 * percentages, the circle view, the list rows and the footer. A list tap opens a tag page once the
 * host's share check passes, and the detail text starts a share to the resolved platform. host is
 * set in onAttach and must exist before initView, because initView, loadData and the callbacks use
 * it.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.DocArray;
import astro.engine.DocLabel;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.EightCharactersActivityAllActivity;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.ChartAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.model.EightCharacter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.utils.ShareUtils;
import com.valrato.cc.view.CircleCharView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class EightCharactersFragment extends BaseFragment {

    /**
     * Cast from the attached activity; used for resources, dialogs, the share views and
     * navigation.
     */
    private EightCharactersActivityAllActivity host;
    private TextView titleText;
    private RelativeLayout rootLayout;
    private TextView detailText;
    /**
     * Written by the item-tap callback and by share(), each time through
     * ShareUtils.getSharePlateform, so the last resolved platform carries over to the next share.
     */
    public String sharePlatform;
    private ListView characterList;
    private ChartAdapter adapter;
    /**
     * Holds only entries whose value is above zero, in ssinfo order; list position n (after the
     * header) maps to index n - 1.
     */
    private List<EightCharacter> dataList;
    private TextView footerText;// 底部说明
    private ImageView userIcon;// 用户头像
    private TextView typeText;// 八字评语结论
    private TextView descText;// 八字评语简述
    private CircleCharView circleView;// 分成比例图
    private TextView itemText;
    private String chartId;
    /**
     * Set by showBazi; the item-tap handler reads its sex and name, so taps depend on a chart
     * having been shown.
     */
    private Item3 chartItem;
    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.activity_eight_characters, parent, false);
    }


    /**
     * chartId goes both into the field and into the arguments Bundle, because a fragment the
     * framework re-creates keeps its arguments but not its fields.
     */
    public static EightCharactersFragment getInstance(String chartId) {
        EightCharactersFragment fragment = new EightCharactersFragment();
        fragment.chartId = chartId;
        Bundle args = new Bundle();
        args.putString("chartId", chartId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The attaching activity must be an EightCharactersActivityAllActivity, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (EightCharactersActivityAllActivity) activity;
    }

    /**
     * Builds the list with a header view (index 0) and a footer view, caches the header's widgets,
     * then starts loading the chart.
     */
    @Override
    protected void initView(View container) {

        titleText = (TextView) container.findViewById(R.id.tv_app_title);
        if (titleText != null) titleText.setText("八字五行");
        detailText = (TextView) container.findViewById(R.id.tv_eight_detail);
        characterList = (ListView) container.findViewById(R.id.lv_eight_characters);
        characterList.setDividerHeight((int) host.getResources().getDimension(R.dimen.x1));
        characterList.setDivider(host.getResources().getDrawable(R.drawable.fengexian));
        adapter = new ChartAdapter(this.host);
        View v = LayoutInflater.from(host).inflate(R.layout.item_eight_header, null);
        characterList.addHeaderView(v);
        characterList.setAdapter(adapter);
        rootLayout = (RelativeLayout) container.findViewById(R.id.root);
        typeText = (TextView) v.findViewById(R.id.bazi_type);
        userIcon = (ImageView) v.findViewById(R.id.user_icon);
        descText = (TextView) v.findViewById(R.id.bazi_desc);
        circleView = (CircleCharView) v.findViewById(R.id.circle_view);
        itemText = (TextView) v.findViewById(R.id.tv_item);
        dataList = new ArrayList<>();
        View footerView = LayoutInflater.from(host).inflate(R.layout.bottom_text_x27, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tv_js);
        characterList.addFooterView(footerView);
        // Falls back to the saved arguments when the field is empty, as after re-creation.
        if (chartId == null && getArguments() != null) {
            chartId = getArguments().getString("chartId");
        }
        loadData(chartId);
    }

    /**
     * Wires the detail text to onClick and list taps to the tag-page flow.
     */
    @Override
    protected void initData() {

        detailText.setOnClickListener(this);
        characterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                // Position 0 is the header row, so real rows start at 1. With 3 entries, taps at 1
                // to 3 map to indices 0 to 2. The footer at 4 maps to 3, fails the size check and
                // is ignored.
                if (listPosition == 0) return;
                int position = listPosition - 1;
                if (position < dataList.size()) {
                    // The tag URL is built from the tapped entry's code plus the shown chart's sex
                    // and name.
                    String url = ChartEngine.getTagUrl(dataList.get(position).getCode(), chartItem.sex, chartItem.name);
                    host.showDialog();
                    // When checkShare returns true, the page opens at once. Otherwise the callback
                    // decides: share == 1 opens it, and any other response shows the share prompt.
                    if (host.checkShare(new ApiCallback() {
                        @Override
                        public void check(String response) {

                        }

                        @Override
                        public void success(JSONObject jsonObject) {
                            Log.d("qcloud", "share: ----- " + jsonObject.toString());
                            host.dismissDialog();
                            if (jsonObject.optInt("share") == 1) {
                                // Records the bazi flag in preferences before navigating.
                                PrefsUtil.setBoolean("bazi", true);
                                PageRouter.go(host, UrlBuilder.getUrl(url),null,true);
                            } else {
                                sharePlatform = jsonObject.optString("platform");
                                sharePlatform = ShareUtils.getSharePlateform(host, sharePlatform);
                                String shareLocationText = "";
                                if ("weixin".equals(sharePlatform)) {
                                    shareLocationText = "分享到" + "微信";
                                    EventTracker.getInstance(host).addUserEvent("click_bazi_tipsWechat");
                                } else if ("sina".equals(sharePlatform)) {
                                    shareLocationText = "分享到" + "微博";
                                    EventTracker.getInstance(host).addUserEvent("click_bazi_tipsWeibo");

                                } else {
                                    shareLocationText = "分享到" + "QQ";
                                    EventTracker.getInstance(host).addUserEvent("click_bazi_tipsQQ");
                                }
                                shareLocationText += " 仅需一次";
                                SpannableString spannableString = new SpannableString(shareLocationText);
                                // The whole text is grey, then characters 3 to 5 turn blue. The
                                // prefix "分享到" has three characters and each platform label ("微信",
                                // "微博", "QQ") has two, so exactly the platform name is
                                // highlighted.
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareLocationText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)), 3, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                host.shareToText.setText(spannableString);
                                host.shareLayout.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void fail(String error) {
                            host.dismissDialog();

                            host.shareLayout.setVisibility(View.VISIBLE);
                        }
                    })) {
                        PageRouter.go(host, UrlBuilder.getUrl(url),null,true);
                    }
                }
            }
        });
    }

    /**
     * Clears the current rows, then shows the locally stored chart, or fetches it from the server
     * behind a progress dialog.
     */
    public void loadData(String chartId) {
        if (dataList != null) {
            dataList.clear();
        }
        Item3 item3 = ItemDbHelper.getItemFromDbUtils(chartId);
        if(item3==null) {
            host.showDialog();
            ApiClient.getInstance().getChartItem(chartId, null, new ApiCallback() {
                @Override
                public void check(String response) {
                    host.dismissDialog();
                }

                @Override
                public void success(JSONObject jSONObject) {
                    // The server's "item" object is converted to JSON text and parsed into an
                    // Item3. If either step yields null, nothing is shown and only the dialog
                    // closes.
                    String json = AbstractChartActivity.itemToJson(jSONObject.optJSONObject("item"));
                    if (json != null) {
                        Item3 item = Item3.parseJson(json);
                        if (item != null) {
                            // Server-loaded charts are shown with the name "**" instead of a real
                            // name.
                            showBazi(item, "**");
                        }
                    }
                    host.dismissDialog();
                }

                @Override
                public void fail(String error) {
                    ToastUtil.show(host, error);
                    host.dismissDialog();
                }
            });
        }else{
            showBazi(item3, item3.name);
        }
    }


    /**
     * Fills every view from one chart. The header name line is set only for sex "m" or "f", and
     * all engine-derived content is skipped when ChartEngine.getBazi returns null.
     */
    private void showBazi(Item3 itemdata, String name){
        chartItem =itemdata;
        if(rootLayout!=null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        if (name != null && itemText != null) {
            if ("m".equals(itemdata.sex)) {
                itemText.setText(name + "，男");
            } else if ("f".equals(itemdata.sex)) {
                itemText.setText(name + "，女");
            }
        }

        DocLabel docLabel = ChartEngine.getBazi(itemdata.toJson());
        if (docLabel != null) {
            String text = ChartEngine.getTimeLabel(docLabel);

            // The footer keeps its layout text when the time label is empty.
            if (footerText!=null&&!TextUtils.isEmpty(text)) {

                footerText.setText(text);
            }
            DocArray ssinfo = docLabel.getArray("ssinfo");
            String label = docLabel.getString("label");
            String comment = docLabel.getString("comment");
            DocLabel ratio = docLabel.getObject("ratio");
            if(titleText!=null) {
                // The title becomes the shown name followed by "的八字五行", replacing the default set
                // in initView.
                titleText.setText(name + "的八字五行");
            }

            //太阳类型
            DocLabel docSun = ChartEngine.getDocLabel(itemdata.toJson(), "sun");
            // The icon fallback resource is looked up by name from the lowercased sun value, e.g.
            // "X" gives "drawable/x_old". getIdentifier returns 0 when no such drawable exists.
            if (docSun != null) {
                String sun = docSun.getString("sun");
                if (isAdded() && host != null && itemdata != null && host.getResources() != null)
                    ItemDbHelper.showRoundResImage(host, userIcon, itemdata.iconUrl, host.getResources().getIdentifier("drawable/" + sun.toLowerCase() + "_old", null, host.getPackageName()));
            }
            if(isAdded()&&typeText!=null) {
                typeText.setText(formatComment(comment));
            }
            if(descText!=null){
                descText.setText(label);
            }
            // Keys x0 to x4 of the ratio object give five percentages. They are summed so the
            // circle view can scale each slice against the total.
            int[] rs = new int[5];
            int sum = 0;
            for (int i = 0; i < 5; i++) {
                // Each ratio is read as a Double and truncated toward zero, so 23.7 becomes 23 and
                // the sum may fall below 100.
                int v = (int) ((Double) ratio.get("x" + i)).doubleValue();
                sum += v;
                rs[i] = v;
                try {
                    // 按名称反射查找 tv_bazi1 ~ tv_bazi5 的控件 id
                    java.lang.reflect.Field field = R.id.class.getDeclaredField("tv_bazi" + (i + 1));
                    int id = field.getInt(field.getName());
                    Log.d("Ink", "percent1:" + v);
                    if(getView()!=null) {
                        TextView tvb = (TextView) getView().findViewById(id);
                        if (tvb != null) tvb.setText(v + "%");
                    }
                    Log.d("Ink", "percent2:" + v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(circleView!=null) {
                circleView.setData(rs, sum);
            }

            EightCharacter eightCharacter = new EightCharacter();
            Log.d("Ink", "ssinfo:" + ssinfo.toJsonString());
            // Each ssinfo entry has value, name, code and text. Only entries with a positive value
            // become list rows.
            for (int i =0; i<ssinfo.length(); i++) {

                DocLabel doc_i = ssinfo.getObject(i);
                int value = (int) doc_i.get("value");
                String checheng = doc_i.getString("name");
                String guature = doc_i.getString("code");
                String desc = doc_i.getString("text");
                if (value > 0) {
                    EightCharacter character = new EightCharacter();
                    character.setCountNumber(value);
                    character.setCharcaters(checheng);
                    character.setCode(guature);
                    character.setDesc(desc);
                    if(dataList!=null) {
                        dataList.add(character);
                    }
                }
                // The adapter gets the same list after every entry, so it ends up holding all
                // accepted rows.
                if (adapter != null)
                    adapter.setData(dataList);
            }
        }
    }


    /**
     * 对总评语做一些处理
     */
    private String formatComment(String comment) throws PatternSyntaxException {
        // Full-width 【, 】 and ！ become their ASCII forms, and 『 and 』 are then removed. For
        // example, "【吉】『好』！" becomes "[吉]好!" after trimming.
        comment = comment.replaceAll("【", "[");
        comment = comment.replaceAll("】", "]");
        comment = comment.replaceAll("！", "!");
        String text = comment;


        // A character class matching either corner bracket, so both are removed in one pass.
        String patternStr = "[『』]";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(text);
        String result = matcher.replaceAll("");
        return result.trim();
    }

    /**
     * Only the detail text is handled; clicks from other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_eight_detail) {//八字分享
            share();
        }
    }


    /**
     * Re-resolves the platform, then uses the host's circle share for "weixin" or its
     * image-with-URL share for "qq" and "sina". Any other value, or a missing host, does nothing.
     */
    public void share() {
        if (host != null) {
            sharePlatform = ShareUtils.getSharePlateform(host, sharePlatform);

            if ("weixin".equals(sharePlatform)) {
                host.toShare(SharePlatform.WEIXIN_CIRCLE, true, true);
                EventTracker.getInstance(host).addUserEvent("click_bazi_shareWechat");
            } else if ("qq".equals(sharePlatform)) {

                host.shareImageWithUrl(SharePlatform.QQ);
                EventTracker.getInstance(host).addUserEvent("click_bazi_shareQQ");
            } else if ("sina".equals(sharePlatform)) {

                // Sina sharing stops with a toast when Weibo is not installed, so no share or
                // event is recorded.
                if (!LoginChecker.isWeiboInstalled(host)) {
                    ToastUtil.show(host, "您尚未安装微博");
                    return;
                }
                host.shareImageWithUrl(SharePlatform.SINA);
                EventTracker.getInstance(host).addUserEvent("click_shengming_shareWechat");
            }
        }
    }

}
