/*
 * Shows a chart item's results in one of two panes: a list of counted entries under a header with
 * five percentages and a circle chart, or a web view with HTML built by ChartEngine. loadData
 * takes the item from the local database or, if it is absent there, fetches it through ApiClient.
 * It then hands the item to showItem, which fills the header and list, and to loadBaziPro, which
 * fills the web view. The mode given to getInstance picks the pane shown first, and two text views
 * switch between panes later. An Item3 posted on EventBus reloads the data until onDestroy
 * unregisters.
 */
package com.valrato.cc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.DocArray;
import astro.engine.DocLabel;

import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.ChartAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.EightCharacter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.CircleCharView;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class EightCharactersFragment2 extends BaseFragment {
    /**
     * Mode is compared with TextUtils.equals, so any value other than simpleMode, null included,
     * opens the web pane.
     */
    public static String simpleMode = "simple";
    public static String proMode = "pro";
    private ChartAdapter adapter;
    /**
     * Holds only entries whose count is above zero, and the adapter receives this same list; list
     * position i + 1 maps to index i because the header takes position 0.
     */
    private List<EightCharacter> characters;
    private CircleCharView circleView;
    private String itemId;
    /**
     * Set by showItem and read by the item click handler for sex and name, so it stays null until
     * an item has been shown.
     */
    private Item3 item;
    private String mode;
    private RelativeLayout astroWebLayout;
    private TextView typeText, descText, jsText;
    private ImageView userIcon;
    private TextView nameText, simpleText, proText;
    private ListView listView;
    private RelativeLayout rootLayout;
    private WebView webView;

    /**
     * Values go straight into fields instead of an arguments Bundle.
     */
    public static EightCharactersFragment2 getInstance(String id, String mode, boolean lazyLoad) {
        EightCharactersFragment2 fragment = new EightCharactersFragment2();
        fragment.itemId = id;
        fragment.mode = mode;
        fragment.lazyLoad = lazyLoad;
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_eight_characters, container, false);
    }

    @Override
    protected void initView(View mView) {

        // The loading stub is inflated first and hidden as the last step of initView.
        ViewStub stub = mView.findViewById(R.id.sb_loading);
        stub.inflate();

        listView = mView.findViewById(R.id.lv_eight_characters);

        int height = (int) activity.getResources().getDimension(R.dimen.x1);
        listView.setDividerHeight(height);
        listView.setDivider(activity.getResources().getDrawable(
                R.drawable.fengexian));

        adapter = new ChartAdapter(activity);

        View headerView = LayoutInflater.from(activity)
                .inflate(R.layout.item_eight_header, null);

        // The header goes in before setAdapter, which puts it at position 0; onItemClick relies on
        // this offset.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        rootLayout = mView.findViewById(R.id.root);

        typeText = headerView.findViewById(R.id.bazi_type);
        userIcon = headerView.findViewById(R.id.user_icon);
        descText = headerView.findViewById(R.id.bazi_desc);
        circleView = headerView.findViewById(R.id.circle_view);
        nameText = headerView.findViewById(R.id.tv_item);

        characters = new ArrayList<>();

        // The web view must be set up before loadData, because an item found in the database is
        // passed to loadBaziPro synchronously.
        initWebView(mView);

        astroWebLayout = mView.findViewById(R.id.rl_astro_web);
        simpleText = mView.findViewById(R.id.tv_astro_simple);

        View footerView = LayoutInflater.from(activity).inflate(
                R.layout.bottom_text_x27, null, false);
        jsText = footerView.findViewById(R.id.tv_js);
        proText = footerView.findViewById(R.id.tv_astro_pro);

        // The footer holds jsText and proText, so the time label and the switch to the web pane
        // scroll with the list.
        listView.addFooterView(footerView);

        // Views are all bound before this call; registering afterwards keeps events from reaching
        // loadData before initView finishes.
        loadData(itemId);
        EventBusHelper.register(this);

        if (TextUtils.equals(mode, simpleMode)) {
            listView.setVisibility(View.VISIBLE);
            astroWebLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            astroWebLayout.setVisibility(View.VISIBLE);
        }

        stub.setVisibility(View.GONE);
    }

    /**
     * Web View
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View mView) {
        // Network images are blocked from loading, while automatic image loading is on only from
        // API 19 upward.
        webView = mView.findViewById(R.id.web_astro_ziwei);

        webView.loadUrl("javascript:window.location.reload(true)");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Downloads are passed to an ACTION_VIEW intent so another app opens the URL;
        // startActivity throws ActivityNotFoundException when no app can handle it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Runs on the main thread for any posted Item3 and uses only its itemId; the rest of the item
     * is loaded again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(Item3 item) {
        loadData(item.itemId);
        KLog.d("mRecentView666", "EightCharacters ----- " + item.itemId);

    }

    @Override
    protected void initData() {
        // Both clicks go to onClick, which switches the visible pane.
        proText.setOnClickListener(this);
        simpleText.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Position 0 is the header; the footer gives index == characters.size() and fails
                // the bound check below. With 3 entries, positions 1–3 map to indexes 0–2, and
                // footer position 4 maps to index 3 and is ignored.
                if (position == 0)
                    return;

                int index = position - 1;

                if (index < characters.size()) {
                    // Sex and name come from the field set by showItem, not from the clicked
                    // entry.
                    String path = ChartEngine.getTagUrl(characters
                            .get(index).getCode(), item.sex, item.name);

                    PageRouter.go(activity, UrlBuilder.getUrl(path), null, true);

                }
            }
        });
    }

    /**
     * Items not in the database are fetched only while the fragment is attached; in any other case
     * nothing is shown.
     */
    public void loadData(String itemId) {
        if (characters != null) {
            // Cleared before each load so entries from a previous item do not pile up.
            characters.clear();
        }
        Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
        if (item == null && isAdded()) {
            activity.showDialog();
            ApiClient.getInstance().getChartItem(itemId, null, new ApiCallback() {

                @Override
                public void success(JSONObject object) {
                    KLog.d("getChartItem", "Eight success ----- "
                            + object.toString());
                    // A missing or unparseable item skips display, but the dialog is still
                    // dismissed; all three callbacks dismiss it.
                    String itemStr = AbstractChartActivity.itemToJson(object
                            .optJSONObject("item"));
                    if (itemStr != null) {
                        Item3 item = Item3.parseJson(itemStr);
                        if (item != null) {
                            // Items fetched from the server are shown with the literal name "**"
                            // rather than their own name.
                            showItem(item, "**");
                            loadBaziPro(item);
                        }
                    }
                    activity.dismissDialog();
                }

                @Override
                public void fail(String msg) {
                    KLog.d("getChartItem", "Eight fail ----- " + msg);
                    ToastUtil.show(activity, msg);
                    activity.dismissDialog();
                }

                @Override
                public void check(String status) {
                    activity.dismissDialog();
                }
            });
        } else if (item != null) {
            showItem(item, item.name);
            loadBaziPro(item);
        }
    }

    /**
     * Fills the header, the footer time label, the five percentages, the circle chart and the list
     * from ChartEngine output for the item's JSON.
     */
    private void showItem(Item3 item, String name) {
        this.item = item;
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        if (name != null && nameText != null) {
            // Only "m" and "f" set the name line; any other sex value leaves the previous text.
            if ("m".equals(item.sex)) {
                nameText.setText(name + "，" + "男");
            } else if ("f".equals(item.sex)) {
                nameText.setText(name + "，" + "女");
            }
        }
        // A null result from getBazi skips every step below, so earlier content stays on screen.
        DocLabel basic = ChartEngine.getBazi(item.toJson());
        if (basic != null) {
            String timeDesc = ChartEngine.getTimeLabel(basic);
            if (jsText != null && !TextUtils.isEmpty(timeDesc)) {
                jsText.setText(timeDesc);
            }
        }
        if (basic != null) {
            DocArray baziArray = basic.getArray("ssinfo");
            String desc = basic.getString("label");
            String title = basic.getString("comment");
            DocLabel ratioLabel = basic.getObject("ratio");

            // The lowercased sun sign plus "_old" names a drawable; getIdentifier returns 0 when
            // no such resource exists.
            DocLabel sunLabel = ChartEngine
                    .getDocLabel(item.toJson(), "sun");
            if (sunLabel != null) {
                String sunSign = sunLabel.getString("sun");
                if (isAdded() && activity != null && activity.getResources() != null)
                    ItemDbHelper.showRoundResImage(activity, userIcon, item.iconUrl,
                            activity.getResources().getIdentifier("drawable/" + sunSign.toLowerCase() + "_old",
                                    null, activity.getPackageName()));
            }
            if (isAdded()) {
                if (typeText != null) {
                    typeText.setText(cleanTitle(title));
                }
            }
            if (descText != null) {
                descText.setText(desc);
            }
            // Reads keys x0 to x4 as Double and truncates each one, so 23.7 shows as "23%"; the
            // sum of the truncated values goes to the circle view.
            int value;
            int total = 0;
            int[] values = new int[5];
            for (int i = 0; i < 5; i++) {
                value = (int) (double) (Double) ratioLabel.get("x" + i);
                total += value;
                values[i] = value;
                // 按名称反射获取 tv_bazi1 ~ tv_bazi5 的控件 id
                Class<?> type = R.id.class;
                Field field;
                try {
                    // R.id fields are static, so the argument given to getInt is ignored. Each
                    // index catches its own exception, so one missing id does not stop the rest.
                    field = type.getDeclaredField("tv_bazi" + (i + 1));
                    int resId = field.getInt("tv_bazi" + (i + 1));

                    KLog.d("Ink", "percent1:" + value);
                    if (getView() != null) {
                        TextView textView = (TextView) getView()
                                .findViewById(resId);
                        if (textView != null) {
                            textView.setText(value + "%");
                        }
                    }
                    KLog.d("Ink", "percent2:" + value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (circleView != null) {
                circleView.setData(values, total);
            }
            // Entries with value 0 or less are dropped: values 2, 0, 1 give two list rows. setData
            // runs on every pass with the same list.
            int count;
            EightCharacter character = new EightCharacter();

            KLog.d("Ink", "ssinfo:" + baziArray.toJsonString());
            for (int i = 0, len = baziArray.length(); i < len; i++) {
                DocLabel doc = baziArray.getObject(i);
                count = (int) doc.get("value");
                String characterName = doc.getString("name");
                String code = doc.getString("code");
                String descString = doc.getString("text");
                if (count > 0) {
                    character = new EightCharacter();
                    character.setCountNumber(count);
                    character.setCharcaters(characterName);
                    character.setCode(code);
                    character.setDesc(descString);
                    if (characters != null) {
                        characters.add(character);
                    }
                }
                if (adapter != null) {
                    adapter.setData(characters);
                }
            }
        }

    }

    /**
     * Turns full-width brackets and the exclamation mark into ASCII, removes 『 and 』, then trims;
     * "『X』 【Y】！" becomes "X [Y]!".
     */
    private String cleanTitle(String desc)
            throws PatternSyntaxException {
        desc = desc.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!");
        String regEx = "[『』]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(desc);
        String result = m.replaceAll("").trim(); // 去掉『』并去除首尾空白
        return result;
    }

    /**
     * Loads the HTML with an empty base URL; a null result keeps whatever page was loaded before.
     */
    private void loadBaziPro(Item3 item) {
        if (item != null) {
            String baziPro = ChartEngine.getBaziPro(item.toJson());
            if (baziPro != null) {
                if (webView != null) {
                    webView.loadDataWithBaseURL("", baziPro, "text/html", "UTF-8", "");
                }
            }

        }

    }

    /**
     * Performs the same switch that initView makes from the mode; clicks on other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_astro_pro:
                listView.setVisibility(View.GONE);
                astroWebLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_astro_simple:
                listView.setVisibility(View.VISIBLE);
                astroWebLayout.setVisibility(View.GONE);
                break;

        }
    }

}
