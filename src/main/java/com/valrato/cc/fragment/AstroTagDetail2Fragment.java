/*
 * Shows the astrology tag-detail page for one chart record (Item3). The page takes that record
 * from the launch intent, the local database or a server fetch, and draws the interpretation tags
 * that ChartEngine computes into eight tag views, a type label, a summary and three resume rows.
 * It also fetches a report list and purchase entries from the server. Three references,
 * currentItem, selectedItem and lastItem, decide which record is drawn and which one clicks act
 * on; onResume always redraws selectedItem. The fragment registers with EventBus in init and
 * unregisters in onDestroy, so item-change events can redraw the page in between.
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.DocLabel;
import astro.engine.TrendItem;
import astro.engine.ChartEngine;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.AstroDetailRead2Activity;
import com.valrato.cc.activity.astro.AstroItemShowActivity;
import com.valrato.cc.activity.astro.DoubleReportActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.adapter.AstroReportAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.model.AstroDetail;
import com.valrato.cc.model.AstroDetailModel;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.UserUtils;
import com.valrato.cc.view.AstroTagView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstroTagDetail2Fragment extends BaseFragment implements View.OnClickListener {
    private ImageView               reportImage;
    private LinearLayout            checkAstroLayout;
    private RelativeLayout          buyReportLayout;
    private TextView                buyReport1;
    private TextView                buyReport2;
    private TextView                astroTagText;
    private TextView                astroDetailText;
    private TextView                summaryText;
    private TextView                astroParamsText;
    private ImageView               alienImage;
    /**
     * Holds three drawables; init picks one with nextInt(3), so this array needs at least three
     * entries.
     */
    private int[]                   alienImageIds =
            { R.drawable.page_baogao_img_ren, R.drawable.page_baogao_img_ren1, R.drawable.page_baogao_img_ren2 };
    
    private ListView                reportList;
    private AstroReportAdapter      reportAdapter;
    
    private TextView                astroTypeText;
    private ScrollView              tagScroll;
    private AstroTagView            tagView1;
    private AstroTagView            tagView2;
    private AstroTagView            tagView3;
    private AstroTagView            tagView4;
    private AstroTagView            tagView6;
    private AstroTagView            tagView7;
    private AstroTagView            tagView8;
    private AstroTagView            tagView9;
    private TextView                resumeSun1;
    private TextView                resumeSun2;
    private TextView                resumeAsc1;
    private TextView                resumeAsc2;
    private TextView                resumeMoon1;
    private TextView                resumeMoon2;
    private TextView                resumeSummary2;
    private TextView                resumeAsc1Click;
    /**
     * Id of the record most recently passed to showItem, which the chart button sends to
     * ChartActivity; the 3001/3002 activity result overwrites it.
     */
    private String                  itemId;
    private String                  sunSign;
    /**
     * Record from the launch intent, the server fetch, an event or an activity result; clicks fall
     * back to it when selectedItem is null.
     */
    private Item3                   currentItem;
    /**
     * The record that onResume redraws; the message path sets it only after the server call
     * returns.
     */
    private Item3                   selectedItem;
    /**
     * Cache of the first row of self_item.db, loaded lazily by isSelfItem.
     */
    private Item3                   selfItem;
    /**
     * Output of ChartEngine.getInterp; showItem reads indexes 0 to 8, and index 4 holds a
     * multi-line type text instead of a tag.
     */
    private List<TrendItem>         tagList;
    /**
     * Built from every tag except index 4, so positions 0-3 match tags 0-3 and later positions
     * shift down by one; the resume click handlers use positions 0-2.
     */
    private List<AstroDetailModel>  detailModels;
    
    /**
     * Sets the lazyLoad field inherited from BaseFragment before the fragment is attached.
     */
    public static AstroTagDetail2Fragment getInstance(boolean lazyLoad) {
        AstroTagDetail2Fragment fragment = new AstroTagDetail2Fragment();
        fragment.lazyLoad = lazyLoad;
        return fragment;
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_astro_tag_detail2, container, false);
    }
    
    @Override
    protected void initView(View contentView) {
        // init must run first, because bindListeners dereferences the views that init looks up.
        init(contentView);
        bindListeners();
    }
    
    private void init(View contentView) {
        final ViewStub loadingStub = (ViewStub) contentView.findViewById(R.id.sb_loading);
        // Inflated at once so the loading view shows while data loads; after inflation,
        // setVisibility on the stub applies to the inflated view, which is how both callbacks
        // below hide it.
        loadingStub.inflate();
        
        tagView1 = (AstroTagView) contentView.findViewById(R.id.av_tag_1);
        tagView2 = (AstroTagView) contentView.findViewById(R.id.av_tag_2);
        tagView3 = (AstroTagView) contentView.findViewById(R.id.av_tag_3);
        tagView4 = (AstroTagView) contentView.findViewById(R.id.av_tag_4);
        
        tagView6 = (AstroTagView) contentView.findViewById(R.id.av_tag_6);
        tagView7 = (AstroTagView) contentView.findViewById(R.id.av_tag_7);
        tagView8 = (AstroTagView) contentView.findViewById(R.id.av_tag_8);
        tagView9 = (AstroTagView) contentView.findViewById(R.id.av_tag_9);
        
        astroTypeText = (TextView) contentView.findViewById(R.id.tv_astro_type);
        reportList = (ListView) contentView.findViewById(R.id.lv_astro_report);
        summaryText = (TextView) contentView.findViewById(R.id.tv_text);
        
        resumeSun1 = contentView.findViewById(R.id.tv_resume_sun1);
        resumeSun2 = contentView.findViewById(R.id.tv_resume_sun2);
        resumeAsc1 = contentView.findViewById(R.id.tv_resume_asc1);
        resumeAsc2 = contentView.findViewById(R.id.tv_resume_asc2);
        resumeMoon1 = contentView.findViewById(R.id.tv_resume_moon1);
        resumeMoon2 = contentView.findViewById(R.id.tv_resume_moon2);
        resumeSummary2 = contentView.findViewById(R.id.tv_resume_summary2);
        resumeAsc1Click = contentView.findViewById(R.id.tv_resume_asc1_click);
        resumeSun1Click = contentView.findViewById(R.id.tv_resume_sun1_click);
        resumeMoon1Click = contentView.findViewById(R.id.tv_resume_moon1_click);
        astroTagText = contentView.findViewById(R.id.tv_astro_tag);
        
        alienImage = contentView.findViewById(R.id.iv_astro_alien);
        tagScroll = contentView.findViewById(R.id.sv_astro_tag);
        buyReport1 = contentView.findViewById(R.id.tv_astro_report1);
        buyReport2 = contentView.findViewById(R.id.tv_astro_report2);
        buyReportLayout = contentView.findViewById(R.id.rl_astro_buy_report);
        reportImage = contentView.findViewById(R.id.iv_astro_tag_report);
        checkAstroLayout = contentView.findViewById(R.id.lin_check_astro);
        
        astroDetailText = contentView.findViewById(R.id.tv_astro_detail);
        astroParamsText = contentView.findViewById(R.id.tv_astro_params);
        
        Random random = new Random();
        // nextInt(3) gives 0, 1 or 2, one of the three alien images.
        alienImage.setImageResource(alienImageIds[random.nextInt(3)]);
        
        // Registered before any record is chosen, so onItemChangeEvent can replace the record at
        // any point after this.
        EventBusHelper.register(this);
        reportAdapter = new AstroReportAdapter(activity);
        reportList.setAdapter(reportAdapter);
        
        // 默认展示我的信息
        if (activity.getIntent().getBooleanExtra("isFromChart", false)) {
            // With isFromChart the intent must carry a "bundle" extra that holds a serialized
            // Item3 under "item"; otherwise getBundleExtra returns null and this line throws.
            currentItem = (Item3) activity.getIntent().getBundleExtra("bundle").getSerializable("item");
            LogUtil.d("initView", "item: ----- " + currentItem);
        } else {
            // Looks the record up by the itemId extra in the local database and falls back to the
            // self doc when no row matches.
            currentItem = ItemDbHelper.getItemFromDbUtils(activity.getIntent().getStringExtra("itemId"));
            if (currentItem == null) {
                currentItem = ItemDbHelper.getSelfDoc();
            }
        }
        
        //来自消息通知
        if (TextUtils.equals(activity.getIntent().getStringExtra("from"), "message")) {
            // Refreshes the full record list in the background; it runs independently of the
            // getTsp call below.
            loadAllDocs();
            //获取数据
            ApiClient.getInstance().getTsp(activity.getIntent().getStringExtra("itemId"), new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    LogUtil.d("getTsp","success: ----- " + jsonObject.toString());
                    JSONObject item = jsonObject.optJSONObject("item");
                    // An "item" object from the server replaces the record chosen from the intent
                    // or the database; without one, that earlier record is kept.
                    if (item != null) {
                        currentItem = Item3.parseJson(item.toString());
                    }
                    if (currentItem != null) {
                        selectedItem = currentItem;
                    } else {
                        // Reached only when neither the server nor the local lookup produced a
                        // record.
                        selectedItem = ItemDbHelper.getSelfDoc();
                    }
                    if (selectedItem != null) {
                        LogUtil.d("wholeItem333","loadItemData: ----- 000");
                        showItem(selectedItem);
                    }
                    // The scroll area is made visible only on success; the fail branch below hides
                    // the loading view but does not show it.
                    loadingStub.setVisibility(View.GONE);
                    tagScroll.setVisibility(View.VISIBLE);
                }
    
                @Override
                public void fail(String msg) {
                    ToastUtil.show(activity,msg);
                    // Falls back to the self doc so that onResume still has a record to draw.
                    selectedItem = ItemDbHelper.getSelfDoc();
                    loadingStub.setVisibility(View.GONE);
                }
    
                @Override
                public void check(String stat) {
        
                }
            });
        } else {
            // Non-message launches draw nothing here; onResume, which runs after initView, draws
            // selectedItem.
            selectedItem = currentItem;
            loadingStub.setVisibility(View.GONE);
            tagScroll.setVisibility(View.VISIBLE);
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        if (selectedItem != null) {
            LogUtil.d("wholeItem333","loadItemData: ----- 111");
            try {
                showItem(selectedItem);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
    
    /**
     * Requests the report list by the record's id, name, sex and sun sign. On success it fills the
     * adapter from "list", stores "buyUrl" for the buy layout and rebuilds buyItems from
     * "buyList". Example: a buyList with two entries shows the layout, puts entry 0's text in
     * buyReport1 and hides buyReport2; an empty or missing buyList hides the layout.
     */
    private void loadReports(Item3 item) {
        ApiClient.getInstance().getReportList(item.itemId, item.name, item.sex, item.sun, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                List<AstroDetail> astroDetails = new ArrayList<>();
                LogUtil.d("getReportList","success: ----- " + jsonObject.toString());
                JSONArray list = jsonObject.optJSONArray("list");
                buyUrl = jsonObject.optString("buyUrl");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject itemObject = list.optJSONObject(i);
                        AstroDetail detail = new AstroDetail();
                        detail.setTitle(itemObject.optString("title"));
                        detail.setImageUrl(itemObject.optString("icon"));
                        detail.setUrl(itemObject.optString("url"));
                        detail.setDetail(itemObject.optString("text"));
                        detail.setColor(itemObject.optString("color"));
                        detail.setCat(itemObject.optString("cat"));
                        detail.setDoubleicon(itemObject.optString("doubleicon"));
                        detail.setLocked(itemObject.optString("locked"));
                        // Read from the top-level response, not from the entry, so every pass sets
                        // the same text; the tag label changes only when "list" is present and
                        // non-empty.
                        sunSign = jsonObject.optString("sun");
                        astroTagText.setText(sunSign);
                        astroDetails.add(detail);
                    }
                    // Skipped when "list" is absent, so the adapter keeps the previous record's
                    // reports.
                    reportAdapter.setData(astroDetails);
                }
                
                // Replaced on every success, so it becomes an empty list when "buyList" is
                // missing.
                buyItems = new ArrayList<>();
                JSONArray listArray = jsonObject.optJSONArray("buyList");
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); i++) {
                        BuyItem buyItem = new BuyItem();
                        JSONObject o = listArray.optJSONObject(i);
                        buyItem.text = o.optString("text");
                        buyItem.url = o.optString("url");
                        buyItems.add(buyItem);
                    }
                    if (listArray.length() != 0) {
                        buyReportLayout.setVisibility(View.VISIBLE);
                        buyReport1.setVisibility(View.VISIBLE);
                        // Only entry 0's text is shown; entry 1 is reachable only through
                        // buyReport2, which this branch hides.
                        buyReport1.setText(buyItems.get(0).text);
                        buyReport2.setVisibility(View.GONE);
                    } else {
                        buyReportLayout.setVisibility(View.GONE);
                    }
                } else {
                    buyReportLayout.setVisibility(View.GONE);
                }
                
            }
    
            @Override
            public void fail(String msg) {
                ToastUtil.show(activity,msg);
            }
    
            @Override
            public void check(String stat) {
        
            }
        });
    }
    
    /**
     * Returns true only when the cached self record has a non-null itemId equal to the argument; a
     * missing row, a null id or a DbException gives false. The database is opened only while the
     * cache is empty.
     */
    private boolean isSelfItem(String itemId) {
        try {
            if (selfItem == null) {
                final DbUtils dbManager = DbUtils.create(activity, "self_item.db");
                selfItem = dbManager.findFirst(Item3.class);
            }
            if (selfItem != null && selfItem.itemId != null) {
                if (selfItem.itemId.equals(itemId)) {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    private DocLabel docLabel;
    
    /**
     * Requests the reports asynchronously first, then computes the tags synchronously. Any
     * exception stops the remaining steps without a message. Example: if getInterp returns five
     * entries, tag views 1-4, detailModels and the type label are set, then tagList.get(5) throws,
     * and tag views 6-9, the summary and the resume rows keep the previous record's text.
     */
    private void showItem(Item3 item) {
        if (item != null) {
            
            try {
                // 获取报告列表
                loadReports(item);
                
                itemId = item.itemId;
                
                // The whole method finishes only if the result holds at least nine entries.
                tagList = ChartEngine.getInterp(item.toJson(), null, 1002, 0L);
                tagView1.setData(tagList.get(0));
                tagView2.setData(tagList.get(1));
                tagView3.setData(tagList.get(2));
                tagView4.setData(tagList.get(3));
                
                // The type label below uses line index 1, so this content needs at least two lines
                // separated by newlines.
                String[] typeLines = tagList.get(4).content.split("\n");
                
                detailModels = new ArrayList<>();
                for (int i = 0; i < tagList.size(); i++) {
                    if (i != 4) {
                        AstroDetailModel model = new AstroDetailModel();
                        model.setText(tagList.get(i).title);
                        model.setValue(tagList.get(i).value);
                        model.setTitle(tagList.get(i).title);
                        // The detail URL is built from the tag key, the title and currentItem's
                        // sex.
                        model.setUrl(ChartEngine.getTagUrl(tagList.get(i).tagKey, tagList.get(i).title, currentItem.sex));
                        detailModels.add(model);
                    }
                }
                
                // Shows a fixed self label when UserUtils.isSelf matches; otherwise it shows the
                // record's name, a connecting phrase and the second line of the type text.
                astroTypeText.setText(UserUtils.isSelf(activity, item.itemId) ? "自己" : item.name + "是只" + typeLines[1]);
                
                tagView6.setData(tagList.get(5));
                tagView7.setData(tagList.get(6));
                tagView8.setData(tagList.get(7));
                tagView9.setData(tagList.get(8));
                
                reportList.setFocusable(false);
                
                // Reads the "total_summary" value; a null label clears the summary instead of
                // leaving old text.
                DocLabel docLabel = ChartEngine.getDocLabel(item.toJson(), "s3_summary^total_summary");
                if (docLabel != null) {
                    String text = docLabel.getString("total_summary");
                    summaryText.setText(text);
                } else {
                    summaryText.setText("");
                }
                
                // Resume rows show the title and content of tags 0-2, the same tags as
                // detailModels positions 0-2 that their click handlers open.
                resumeSun1.setText(tagList.get(0).title);
                resumeSun2.setText(tagList.get(0).content);
                
                resumeAsc1.setText(tagList.get(1).title);
                resumeAsc2.setText(tagList.get(1).content);
                
                resumeMoon1.setText(tagList.get(2).title);
                resumeMoon2.setText(tagList.get(2).content);
            } catch (Exception e) {
            
            }
        }
    }
    
    /**
     * Delivered on the main thread. It points current, last and selected at the same record, so
     * the report button and later resumes use it. A null event clears all three references but
     * leaves the views unchanged, because showItem ignores null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChangeEvent(Item3 it) {
        KLog.d(it == null ? "null1" : " it " + it.toJson());
        currentItem = it;
        lastItem = currentItem;
        selectedItem = currentItem;
        showItem(it);
    }
    
    /**
     * This fragment is the only listener for all of these views; onClick dispatches by view id.
     */
    private void bindListeners() {
        resumeMoon1Click.setOnClickListener(this);
        resumeSun1Click.setOnClickListener(this);
        resumeAsc1Click.setOnClickListener(this);
        
        buyReport1.setOnClickListener(this);
        buyReport2.setOnClickListener(this);
        buyReportLayout.setOnClickListener(this);
        reportImage.setOnClickListener(this);
        
        checkAstroLayout.setOnClickListener(this);
        astroDetailText.setOnClickListener(this);
        astroParamsText.setOnClickListener(this);
    }
    
    /**
     * Empty until the first report success; optString sets it to an empty string when the response
     * has no "buyUrl".
     */
    private String buyUrl = "";
    
    /**
     * The three resume handlers open the detail URL of tags 0-2 with "&menu=none" appended, and do
     * nothing until showItem has built detailModels. The buy handlers read buyItems positions 0
     * and 1.
     */
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.tv_resume_sun1_click:
                
                if (detailModels == null) {
                    break;
                }
                PageRouter.go(activity, detailModels.get(0).getUrl() + "&menu=none", "");
                
                break;
            case R.id.tv_resume_asc1_click:
                
                if (detailModels == null) {
                    break;
                }
                PageRouter.go(activity, detailModels.get(1).getUrl() + "&menu=none", "");
                
                break;
            case R.id.tv_resume_moon1_click:
                
                if (detailModels == null) {
                    break;
                }
                PageRouter.go(activity, detailModels.get(2).getUrl() + "&menu=none", "");
                
                break;
            case R.id.tv_astro_report1:
                PageRouter.go(activity, buyItems.get(0).url, "");
                break;
            case R.id.tv_astro_report2:
                PageRouter.go(activity, buyItems.get(1).url, "");
                break;
            case R.id.rl_astro_buy_report:
                PageRouter.goUrl(activity, buyUrl);
                break;
            case R.id.iv_astro_tag_report:
                Intent intent = new Intent(activity, DoubleReportActivity.class);
                intent.putExtra("doubleFrom", "AstroTagDetail2Fragment");
                // lastItem is set only by item-change events, so without one the report screen
                // gets currentItem.
                if (lastItem == null) {
                    intent.putExtra("itemForList", currentItem);
                } else {
                    intent.putExtra("itemForList", lastItem);
                }
                ActivityUtil.startActivitySlideInRight(activity, intent);
                break;
            case R.id.lin_check_astro:
                Intent tardetail = new Intent(activity, ChartActivity.class);
                // Sends the id of the record last passed to showItem, together with two flags for
                // the chart screen.
                tardetail.putExtra("itemId", itemId);
                tardetail.putExtra("original", true);
                tardetail.putExtra("notFinish", true);
                ActivityUtil.startActivitySlideInRight(activity, tardetail);
                break;
            case R.id.tv_astro_detail:
                // Calls onPageVisible from BaseFragment with this page key before opening the
                // reading screen.
                onPageVisible("VRead");
                Intent detail = new Intent(activity, AstroDetailRead2Activity.class);
                // Prefers selectedItem, the drawn record, over currentItem.
                if (selectedItem != null) {
                    detail.putExtra("itemId", selectedItem.itemId);
                } else {
                    detail.putExtra("itemId", currentItem.itemId);
                }
                ActivityUtil.startActivitySlideInRight(activity, detail);
                break;
            case R.id.tv_astro_params:
                openFullChart(selectedItem != null ? selectedItem : currentItem);
                break;
            // No listener is set for this id in bindListeners, so this branch is only reached if one
            // is attached elsewhere.
            case R.id.iv_astro_detail:
                if (selectedItem != null) {
                    PageRouter.go(activity, UrlBuilder.getUserReport(selectedItem.itemId), "");
                } else {
                    PageRouter.go(activity, UrlBuilder.getUserReport(currentItem.itemId), "");
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Uses the saved chart config of the current user as the command, or null when no row exists.
     * It computes the full natal chart JSON synchronously and passes it to the show screen
     * together with the record's name and sex.
     */
    private void openFullChart(Item3 item) {
        
        String astroCmd = null;
        
        AstroConfigModleNew modle = getModle();
        if (modle != null) {
            astroCmd = modle.getAstroConfig();
        }
        
        Intent intent = new Intent(activity, AstroItemShowActivity.class);
        intent.putExtra("json_data", ChartEngine.getFullNatalChart(item.toJson(), null, astroCmd, "0"));
        intent.putExtra("username", item.name);
        intent.putExtra("usersex", item.sex);
        intent.putExtra("no_click", false);
        intent.putExtra("type", AstroItemShowActivity.TYPE_PARAMS);
        
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }
    
    /**
     * Opens the "astro" database on first use and keeps the handle in dbManager. It returns the
     * first config row with chartType 0 and the current user's authorId, or null when no row
     * exists or a DbException is logged.
     */
    public AstroConfigModleNew getModle() {
        AstroConfigModleNew astroConfig = null;
        try {
            if (dbManager == null) {
                dbManager = DbUtils.create(activity, "astro");
            }
            astroConfig = dbManager.findFirst(Selector.from(AstroConfigModleNew.class).where("chartType", "=", 0).and(WhereBuilder.b("authorId", "=", PrefsUtil.getUserId())));
        } catch (DbException e) {
            LogUtil.e("chart", e);
        }
        return astroConfig;
    }
    
    private DbUtils dbManager;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4001 && resultCode == 4003) {
            // This pair carries a serialized Item3 under "item" inside a bundle extra that is also
            // named "item".
            Bundle bundle = data.getBundleExtra("item");
            currentItem = (Item3) bundle.getSerializable("item");
            if (currentItem != null) {
                selectedItem = currentItem;
                showItem(currentItem);
            }
        } else if (requestCode == 3001 && resultCode == 3002) {
            itemId = data.getStringExtra("itemId");
            // This pair carries only an itemId; when the local database has no row for it,
            // showItem gets null and the views stay unchanged.
            selectedItem = ItemDbHelper.getItemFromDbUtils(itemId);
            showItem(selectedItem);
        }
    
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so no events reach the fragment after it is
        // destroyed.
        EventBusHelper.unregister(this);
    }
    
    @Override
    protected void initData() {
    
    }
    
    /**
     * One purchase entry from the "buyList" array: its display text and the URL it opens.
     */
    private class BuyItem {
        public String text;
        public String url;
    }
    
    /**
     * Null until the first successful report response.
     */
    private List<BuyItem> buyItems;
    private Item3         lastItem;
    
    
    private TextView resumeMoon1Click;
    private TextView resumeSun1Click;
    
    
    /**
     * Builds one Item3 from each object in the "item" array; optString and optInt give an empty
     * string or 0 for missing keys. The id field copies itemId, and an empty relation defaults to
     * "00self". A missing array or a non-object entry throws JSONException, which makes the method
     * return null.
     */
    private List<Item3> parseItems(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray("item");
            List<Item3> items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                Item3 item = new Item3();
                item.sex = itemObj.optString("sex");
                item.moon = itemObj.optString("moon");
                item.createdTime = itemObj.optLong("createdTime");
                item.iconUrl = itemObj.optString("iconUrl");
                item.relation = itemObj.optString("relation");
                if (TextUtils.isEmpty(item.relation)) {
                    item.relation = "00self";
                }
                item.cy = itemObj.optString("cy");
                item.permission = itemObj.optString("permission");
                item.cx = itemObj.optString("cx");
                item.itemId = itemObj.optString("itemId");
                item.id = item.itemId;
                item.sun = itemObj.optString("sun");
                item.cplace = itemObj.optString("cplace");
                item.astrocmd = itemObj.optString("astrocmd");
                item.name = itemObj.optString("name");
                item.year = itemObj.optInt("year");
                item.place = itemObj.optString("place");
                item.h1 = itemObj.optString("h1");
                item.y = itemObj.optString("y");
                item.x = itemObj.optString("x");
                
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * On success the parsed records are written into all_item.db. On failure it shows the message
     * and dismisses the activity's dialog; check passes the status to the login or phone-binding
     * routing.
     */
    private void loadAllDocs() {
        ApiClient.getInstance().getAllDoc(new ApiCallback() {
            
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getAllDoc","success: ----- " + jsonObject.toString());
                List<Item3> doc3s = parseItems(jsonObject);
                DbUtils dbManager = DbUtils.create(activity, "all_item.db");
                try {
                    // Deletes the rows for these records before saving them again, so each one is
                    // stored only once.
                    dbManager.deleteAll(doc3s);
                    dbManager.saveAll(doc3s);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
    
            @Override
            public void fail(String msg) {
                ToastUtil.show(activity,msg);
                activity.dismissDialog();
            }
    
            @Override
            public void check(String stat) {
                PageRouter.startActivityToLoginOrBindPhone(activity, stat);
            }
        });
    }

}
