/*
 * Edits the chart settings of one chart type, taken from the chartType intent extra, for the
 * current user, in one of three modes: 1 uses the engine's default JSON, 2 a fixed simple set, and
 * 3 the user's own bodies, aspects, offsets and orbs. Settings are stored as one
 * AstroConfigModleNew row per user and chart type in the local "astro" database, and they may
 * first be pulled from the server. The astroConfig field is the working settings object.
 * Background threads turn it into list rows, and ActivityHandler applies the results on the main
 * thread. On leaving, the settings are saved and uploaded, and a "showChart" broadcast is sent.
 */
package com.valrato.cc.activity.chart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.UuidUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.astro.ModifyAllowednessActivity;
import com.valrato.cc.adapter.AllowednessAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.AllowednessModel;
import com.valrato.cc.model.AstroConfig;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星盘设置
 */

public class AstroConfigActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Order matters here. The adapters must exist before initViews, because initViews calls
     * loadConfig, which can start the list-building thread whose handler message fills these
     * adapters. initViews must also run before any list view is used, since it is what finds the
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astro_config);
        phaseAdapter = new AllowednessAdapter(this,"phase");
        startAdapter = new AllowednessAdapter(this,"start");
        initViews();
        buildResetDialog();
        startListView.setAdapter(startAdapter);
        startListView.setDividerHeight(0);
        phaseListView.setAdapter(phaseAdapter);
        phaseListView.setDividerHeight(0);
        // The result code 20002 is set before anything else and no later line changes it, so the
        // caller gets 20002 however this screen finishes.
        setResult(20002);
        bindListeners();
    }

    /**
     * The body ("start") and aspect ("phase") lists. ActivityHandler message 1 fills them, and a
     * click on an enabled row opens ModifyAllowednessActivity with request code 1001.
     */
    private ListViewInScroll phaseListView,startListView;
    /**
     * layoutAstro1 to layoutAstro3 are the rows for modes 1 to 3, and houseLayout opens the
     * house-system screen; onClick handles all four.
     */
    private RelativeLayout layoutAstro1,layoutAstro2,layoutAstro3,houseLayout;
    /**
     * Each switchMode branch that sets selectedMode to n makes clickIcon n visible and hides the
     * other two, so the icons mirror selectedMode.
     */
    private ImageView clickIcon1,clickIcon2,clickIcon3;
    /**
     * Made visible only by the mode 3 branch of switchMode; modes 1 and 2 hide it.
     */
    private RelativeLayout tempLayout;
    /**
     * Shows the house-system label: first from getConfitList in applyCurrentConfig, then from
     * AstroConfig.HOUSE_CUSP after the house screen returns.
     */
    private TextView detailText;
    /**
     * Handle to the "astro" database, which holds the AstroConfigModleNew rows and the
     * AllowednessModel list rows. It is also used from the background threads started by
     * buildAllowednessLists and saveCustomConfig.
     */
    private DbUtils dbHelper;
    /**
     * Holds -1 when the intent has no chartType extra. Every settings row this screen reads,
     * replaces or builds is keyed by this value and the current user id.
     */
    private int chartType;

    /**
     * After buildAllowednessLists these hold only the enabled rows. After saveCustomConfig,
     * phaseOnList holds every aspect row whatever its state, because handler case 2 indexes it by
     * position. Background threads assign them and the handler reads them, after the message is
     * posted.
     */
    private List<AllowednessModel> startOnList,phaseOnList;
    private List<AllowednessModel> startOffList,phaseOffList;
    /**
     * All 25 body rows. After saveCustomConfig they are re-read in position order, so indices 0 to
     * 6 are Sun to Saturn, the only rows with offsets.
     */
    private List<AllowednessModel> allStartList;
    /**
     * The working settings. createDefaultConfig, createDefaultPhaseConfig and handler case 2 each
     * replace it with a new AstroConfig instead of editing it in place.
     */
    private AstroConfig astroConfig;
    /**
     * The stored row for this user and chart type, or a fresh one built by a create method. Its
     * model value, 0 to 3, tells applyCurrentConfig which mode to open in.
     */
    private AstroConfigModleNew currentConfig;
    /**
     * Shown only by switchMode(1, false), that is, when the user taps the default-mode row while
     * another mode is selected.
     */
    private MessageDialog resetDialog;
    private int selectedMode;// 1默认，2简单，3定制
    /**
     * Starts at 0. When it is not -1 it overrides the house system in parseConfigJson,
     * applyPhaseConfigJson and handler case 2, so a house choice made on this screen survives a
     * rebuild of the settings.
     */
    private int houseCuspValue;//所选的宫位制

    /**
     * The type strings "phase" and "start" match the type column that the list rows are saved and
     * queried under.
     */
    private AllowednessAdapter startAdapter, phaseAdapter;

    private void initViews(){
        phaseListView = (ListViewInScroll) findViewById(R.id.listview_scroll_phase);
        startListView = (ListViewInScroll) findViewById(R.id.listview_scroll);
        detailText = (TextView) findViewById(R.id.tv_astro_detail);
        houseLayout = (RelativeLayout) findViewById(R.id.rl_astro_house);

        layoutAstro1 = (RelativeLayout) findViewById(R.id.rl_astro_1);
        layoutAstro2 = (RelativeLayout) findViewById(R.id.rl_astro_2);
        layoutAstro3 = (RelativeLayout) findViewById(R.id.rl_astro_3);
        tempLayout = (RelativeLayout) findViewById(R.id.rl_astro_temp);

        clickIcon1 = (ImageView) findViewById(R.id.iv_astro_click_1);
        clickIcon2 = (ImageView) findViewById(R.id.iv_astro_click_2);
        clickIcon3 = (ImageView) findViewById(R.id.iv_astro_click_3);

        // Both the settings rows and the list rows go into this one database named "astro"; the
        // list table is wiped and refilled on each rebuild.
        dbHelper = DbUtils.create(this,"astro");

        // -1 is the fallback value, and it is also what gets written as the row's chartType and
        // passed to ChartEngine.getDefaultConf if the extra is missing.
        chartType = getIntent().getIntExtra("chartType",-1);

        LogUtil.d("php666","传值过来的chartType是-----> "+chartType);

        astroConfig = new AstroConfig();

        titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("星盘设置");

        // This runs last because loadConfig can reach switchMode, which uses the clickIcon and
        // tempLayout views found above.
        loadConfig(true);
    }

    /**
     * 需要上传配置的星盘类型
     */
    private int[] chartTypeOrder = new int[]{19, 0, 1, 3, 5, 2, 4, 18, 23};


    /**
     * With isGet true and the preference flag empty or "true", the local row is read but not
     * applied. fetchAstroConfig then calls loadConfig(false) when the server answers, and only
     * that second pass calls applyCurrentConfig. A DbException skips applyCurrentConfig entirely,
     * which leaves the lists empty.
     */
    private void loadConfig(boolean isGet){
        try {
            //查询数据库里当前星盘的配置
            currentConfig = dbHelper.findFirst(Selector.from(AstroConfigModleNew.class)
                    .where("chartType","=",chartType)
                    .and(WhereBuilder.b("authorId", "=", PrefsUtil.getUserId())));

            LogUtil.i("Ink","数据库取出来的"+currentConfig);

            // The flag turns "false" only after a successful fetch returned non-empty data, so the
            // server is asked on every opening until it has something stored for this user.
            if(isGet){
                String isLogin = PrefsUtil.var("get_astro_config_from_internet");
                if(TextUtils.isEmpty(isLogin) || TextUtils.equals("true",isLogin)){
                    fetchAstroConfig("","get");
                    return;
                }
            }
            // By this point currentConfig may be null when no row exists; applyCurrentConfig
            // treats null as mode 1.
            applyCurrentConfig();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects, for each type in chartTypeOrder that has a row for the current user, an object
     * {id, authorId, astroConfig, chartType, model}, keeping that order. Types without a row are
     * skipped, so with nothing saved the result is "[]". A DbException or JSONException anywhere
     * returns "", because astroSaveData is assigned only after the whole array is built.
     */
    private String buildConfigJson(){
        String astroSaveData = "";
        try {
            List<AstroConfigModleNew> allAstroConfig  = new ArrayList<AstroConfigModleNew>();
             // One query per chart type. With nine entries in chartTypeOrder that is nine lookups,
             // each filtered by both chartType and the current user id.
             for (int i = 0; i < chartTypeOrder.length; i++) {
                     AstroConfigModleNew astroConfigChartType = dbHelper.findFirst(Selector.from(AstroConfigModleNew.class)
                     .where("chartType", "=", chartTypeOrder[i]).and(WhereBuilder.b("authorId","=",PrefsUtil.getUserId())));
                  if(astroConfigChartType !=null){
                      allAstroConfig.add(astroConfigChartType);
                  }
             }
            JSONArray jsonArray = new JSONArray();
            for (AstroConfigModleNew item:allAstroConfig) {
                // Repeats the author filter on each found row, so only rows whose authorId equals
                // the current user id reach the array.
                if(TextUtils.equals(item.getAuthorId(), PrefsUtil.getUserId())){
                    JSONObject object = new JSONObject();
                    object.put("id",item.getId());
                    object.put("authorId",item.getAuthorId());
                    object.put("astroConfig",item.getAstroConfig());
                    object.put("chartType",item.getChartType());
                    object.put("model",item.getModel());
                    jsonArray.put(object);
                }
            }

            // Example: a single stored row of type 0 in mode 3 gives a one-element array whose
            // astroConfig value is that row's JSON string.
            astroSaveData = jsonArray.toString();

        }  catch (DbException e) {
            e.printStackTrace();
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        return astroSaveData;
    }

    /**
     * 从服务器获取或保存星盘配置
     * @param param 保存时为配置数据，获取时为空
     * @param getOrSave "get" 或 "save"
     */
    private void fetchAstroConfig(String param, final String getOrSave){
        // For "get", every callback ends in loadConfig(false), so the screen is filled from the
        // local database whether the request succeeds, fails or ends in check. For "save", none of
        // the three callbacks does anything.
        ApiClient.getInstance().getOrSaveAstroConfig(param,getOrSave,new ApiCallback(){

            @Override
            public void success(JSONObject json) {
                if(getOrSave.equals("get")){
                    // A missing or empty astro_config leaves the local rows untouched and the
                    // preference flag unchanged, so the next opening asks the server again.
                    if(json != null && !TextUtils.isEmpty(json.optString("astro_config"))){
                        // The flag is cleared before parsing. Even if parsing then fails part-way,
                        // later openings read only the local database.
                        PrefsUtil.setvar("get_astro_config_from_internet","false");
                        try {
                            // Each array element is itself a JSON string. Each one replaces the
                            // current user's row for its chartType: delete first, then save. Only
                            // authorId, chartType, astroConfig and model are copied, not id. A bad
                            // element ends the loop, and the rows saved before it stay.
                            JSONArray jsonArray = new JSONArray(json.optString("astro_config"));
                            for (int i=0;i<jsonArray.length();i++){
                                String jsonTemp = jsonArray.optString(i);

                                JSONObject astroConfigJson = new JSONObject(jsonTemp);
                                AstroConfigModleNew astroConf = new AstroConfigModleNew();
                                astroConf.setAuthorId(astroConfigJson.optString("authorId"));
                                astroConf.setChartType(astroConfigJson.optInt("chartType"));
                                astroConf.setAstroConfig(astroConfigJson.optString("astroConfig"));
                                astroConf.setModel(astroConfigJson.optInt("model"));
                                //存到本地
                                dbHelper.delete(AstroConfigModleNew.class, WhereBuilder.b("authorId", "=", PrefsUtil.getUserId()).and("chartType", "=", astroConf.getChartType()));
                                // The delete above matches on the current user id, while the saved
                                // row carries the authorId read from the server.
                                dbHelper.save(astroConf);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    //得到星盘
                    loadConfig(false);
                }

            }

            // On failure the local data is still applied, and a toast reports the failed fetch.
            @Override
            public void fail(String msg) {
                if(getOrSave.equals("get")){
                    loadConfig(false);
                    ToastUtil.show(currentActivity,"星盘设置获取失败");
                }

            }

            // check is handled like fail for "get", but without the toast.
            @Override
            public void check(String msg) {
                if(getOrSave.equals("get")) {
                    loadConfig(false);
                }
            }
        });
    }

    /**
     * 根据不同星盘，设置不同模式
     */
    private void applyCurrentConfig() {
        // The mode comes from the stored model value. null, 0 and 1 give mode 1; 2 gives mode 2; 3
        // gives mode 3; any other value switches nothing. Example: a stored row with model 1 and
        // houseCusp 3 sets houseCuspValue to 3, and createDefaultConfig then keeps 3 through
        // parseConfigJson.
        if (currentConfig != null) {
            loadConfigFromModel(currentConfig);
            // The stored house system is remembered here because mode 1 rebuilds astroConfig from
            // the engine default, which would otherwise bring in its own houseCusp.
            houseCuspValue = astroConfig.houseCusp;
        }
        long currentTime = System.currentTimeMillis();
        // Mode 2 at start-up only marks the selection in switchMode. The lists are not rebuilt for
        // it, while modes 1 and 3 both reach buildAllowednessLists.
        if(currentConfig == null || (currentConfig.getModel() == 1 || currentConfig.getModel() == 0)){
            switchMode(1,true);
        }else{
            if((currentConfig.getModel() == 2)){
                switchMode(2,true);
            }else if((currentConfig.getModel() == 3)){
                switchMode(3,true);
            }
        }
        // The time spent in switchMode is only logged. It covers the list building on the main
        // thread, not the background database thread.
        long elapsedTime = System.currentTimeMillis() - currentTime;
        LogUtil.d("astroConfig666",elapsedTime);
        // Any exception, such as an empty list from getConfitList, is swallowed and leaves the
        // detail text as it was.
        try {
            detailText.setText(astroConfig.getConfitList().get(0).getAstroDetail());
        }catch (Exception e){

        }
    }

    /**
     * 应用默认配置
     */
    private void applyDefaultConfig() {
        // Picking mode 2 by tapping applies the simple settings, replaces the stored row and
        // finishes the screen, because the flag passed is true.
        createDefaultPhaseConfig(true);
    }

    /**
     * Builds mode 1 settings from the engine default for chartType, optionally replaces the stored
     * row, and rebuilds the lists. It is called at start-up, when leaving in mode 1, and from the
     * reset dialog.
     */
    private void createDefaultConfig(boolean isSave){
        String data = ChartEngine.getDefaultConf(chartType);
        currentConfig = new AstroConfigModleNew();
        astroConfig = new AstroConfig();
        // A fresh "astr" plus random UUID id is given on every call; the delete-then-save below
        // keeps one row per user and chart type.
        currentConfig.setId("astr"+UuidUtil.randomUUID());
        currentConfig.setChartType(chartType);
        // The raw default JSON is stored before parsing. If parseConfigJson throws before its last
        // step, currentConfig still holds the engine default and not nothing.
        currentConfig.setAstroConfig(data);
        currentConfig.setAuthorId(PrefsUtil.getUserId());
        currentConfig.setModel(1);
        // This replaces the fields of the new astroConfig created two lines up. houseCuspValue
        // carries the previous house system across.
        parseConfigJson(data);
        LogUtil.d("chartType","chartType: "+currentConfig.toString());
        // With isSave true, any existing row for this user and chart type is deleted before the
        // new one is saved. A DbException is only printed, and the lists are still rebuilt.
        if(isSave){
            try {
                dbHelper.delete(AstroConfigModleNew.class, WhereBuilder.b("authorId", "=", PrefsUtil.getUserId()).and("chartType", "=", chartType));
                dbHelper.save(currentConfig);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // The rows are built from the astroConfig just parsed. The result reaches the adapters
        // through handler message 1.
        buildAllowednessLists();
    }

    /**
     * Copies planets, chartType, houseCusp and the eleven enable flags from data, then sets fixed
     * orb values and re-serialises into currentConfig. The first missing key throws, and
     * everything after it is skipped, including the final setAstroConfig.
     */
    private void parseConfigJson(String data) {
        try {
            JSONObject object = new JSONObject(data);
            LogUtil.d("chartType","json: "+object.toString());
            astroConfig.planets = object.getString("planets");
            astroConfig.chartType = object.getInt("chartType");
            // Example: houseCuspValue 3 keeps house system 3 whatever data says, and the JSON
            // houseCusp is read only when the field is -1.
            if(houseCuspValue != -1){
                astroConfig.houseCusp = houseCuspValue;
            }else{
                astroConfig.houseCusp = object.getInt("houseCusp");
            }

            astroConfig.a0Enable = object.getString("a0Enable");
            astroConfig.a30Enable = object.getString("a30Enable");
            astroConfig.a45Enable = object.getString("a45Enable");
            astroConfig.a60Enable = object.getString("a60Enable");
            astroConfig.a72Enable = object.getString("a72Enable");
            astroConfig.a90Enable = object.getString("a90Enable");
            astroConfig.a120Enable = object.getString("a120Enable");
            astroConfig.a135Enable = object.getString("a135Enable");
            astroConfig.a144Enable = object.getString("a144Enable");
            astroConfig.a150Enable = object.getString("a150Enable");
            astroConfig.a180Enable = object.getString("a180Enable");

            // Orbs are set to fixed numbers, not read from data, so every mode 1 config gets the
            // same orb values. The seven body offsets keep the defaults of the new AstroConfig.
            astroConfig.cont = 6;
            astroConfig.sext = 3;
            astroConfig.trit = 5;
            astroConfig.oppt = 5;
            astroConfig.squt = 5;

            astroConfig.a30t = 3;
            astroConfig.a45t = 3;
            astroConfig.a72t = 2;
            astroConfig.a135t = 3;
            astroConfig.a144t = 2;
            astroConfig.a150t = 3;

            // The stored JSON now comes from astroConfig.getJson(), which includes the fixed orbs
            // and the house override, not the raw default string.
            currentConfig.setAstroConfig(astroConfig.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only chartType is read from data; every other field is a fixed mode 2 value. A data string
     * without chartType throws before anything is set.
     */
    private void applyPhaseConfigJson(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // These 25 codes are exactly the substrings that buildAllowednessLists tests, so all
            // 25 bodies come out enabled in mode 2.
            astroConfig.planets = "Sun Moon Merc Venu Mars Jupi Satu Uran Nept Plut Asc Top Node Sout Chir Cere Pall Juno Vest Lili Fort Vert East Dec Bot";
            astroConfig.chartType = object.getInt("chartType");
            // When houseCuspValue is -1, the house system keeps whatever astroConfig already
            // holds, and createDefaultPhaseConfig has just replaced that with a new AstroConfig.
            if(houseCuspValue != -1){
                astroConfig.houseCusp = houseCuspValue;
            }else{
                astroConfig.houseCusp = astroConfig.houseCusp;
            }
            // Only the 0, 60, 90, 120 and 180 degree aspects are enabled; the other six are off.
            astroConfig.a0Enable = "true";
            astroConfig.a30Enable = "false";
            astroConfig.a45Enable = "false";
            astroConfig.a60Enable = "true";
            astroConfig.a72Enable = "false";
            astroConfig.a90Enable = "true";
            astroConfig.a120Enable = "true";
            astroConfig.a135Enable = "false";
            astroConfig.a144Enable = "false";
            astroConfig.a150Enable = "false";
            astroConfig.a180Enable = "true";

            astroConfig.cont = 6;
            astroConfig.sext = 3;
            astroConfig.trit = 5;
            astroConfig.oppt = 5;
            astroConfig.squt = 5;
            astroConfig.a30t = 3;
            astroConfig.a45t = 3;
            astroConfig.a72t = 2;
            astroConfig.a135t = 3;
            astroConfig.a144t = 2;
            astroConfig.a150t = 3;

            // The seven body offsets are reset to 0.0, so any custom offsets from mode 3 are
            // dropped.
            astroConfig.sunAdd = 0.0;
            astroConfig.moonAdd = 0.0;
            astroConfig.mercAdd = 0.0;
            astroConfig.venuAdd = 0.0;
            astroConfig.marsAdd = 0.0;
            astroConfig.jupiAdd = 0.0;
            astroConfig.satuAdd = 0.0;

            // This is the only line that puts JSON into currentConfig for mode 2.
            // createDefaultPhaseConfig sets no raw data first, so a JSONException leaves the row
            // without config JSON.
            currentConfig.setAstroConfig(astroConfig.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row clicks on either list either toggle the adapter's view, for a null item, or open the
     * offset editor for an enabled row. The mode and house rows are routed to onClick.
     */
    private void bindListeners(){
        startListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // A null item means a row with no model behind it. The count decides the toggle:
                // exactly 26, one more than the 25 bodies, calls showOpen, and any other count
                // calls showAll.
                if(startAdapter.getItem(position) == null){
                    if(startAdapter.getCount() == 26){
                        startAdapter.showOpen();
                    }else{
                        startAdapter.showAll();
                    }
                    return;
                }

                // getItem returns Object, hence the cast. Non-null items come from the lists
                // passed to setData.
                AllowednessModel model = (AllowednessModel) startAdapter.getItem(position);

                // buildAllowednessLists gives offsets only to Sun through Saturn, so a tap on
                // Uranus or any later body returns here without opening the editor.
                if(model.getOffset() == null){
                    return;
                }
                String state = model.getState();
                // Only enabled rows can be edited. The edited value comes back through
                // onActivityResult as request 1001 with result 1002.
                if(state != null && state.equals("true")){
                    Intent intent = new Intent(AstroConfigActivity.this,ModifyAllowednessActivity.class);
                    intent.putExtra("type","start");
                    intent.putExtra("position",position);
                    // The list position, not the model's position field, is sent, and
                    // onActivityResult hands the same index back to modifyAllowned.
                    startActivityForResult(intent,1001);
                }
            }
        });

        // Same flow for aspects. 12 is one more than the 11 aspect rows. There is no offset check
        // because every aspect row gets an orb in buildAllowednessLists.
        phaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if(phaseAdapter.getItem(position) == null){
                    if(phaseAdapter.getCount() == 12){
                        phaseAdapter.showOpen();
                    }else{
                        phaseAdapter.showAll();
                    }
                    return;
                }
                AllowednessModel model = (AllowednessModel) phaseAdapter.getItem(position);
                String state = model.getState();
                if(state != null && state.equals("true")){
                    Intent intent = new Intent(AstroConfigActivity.this,ModifyAllowednessActivity.class);
                    LogUtil.i("Ink","Position"+position);
                    intent.putExtra("type","phase");
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1001);
                }
            }
        });
        // All four rows share this activity's onClick, which tells them apart by view id.
        houseLayout.setOnClickListener(this);
        layoutAstro1.setOnClickListener(this);
        layoutAstro2.setOnClickListener(this);
        layoutAstro3.setOnClickListener(this);
    }


    /**
     * Turns astroConfig into list rows: 25 bodies in allStartList and 11 aspects split into on and
     * off lists. A background thread then stores them and re-reads them sorted by position, and
     * message 1 hands them to the adapters. It shows a progress dialog until that message arrives.
     */
    private void buildAllowednessLists(){

        // New list objects are created on every call, so the adapters' old data is not changed
        // until the handler calls setData.
        startOnList = new ArrayList<AllowednessModel>();
        startOffList = new ArrayList<AllowednessModel>();
        allStartList = new ArrayList<AllowednessModel>();

        //太阳
        AllowednessModel sun = null;
        // The test is a plain substring check on the space-separated planets string. Example: "Sun
        // Moon Asc" enables Sun, Moon and the ascendant, and leaves the other 22 rows with state
        // "false".
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Sun")){
            sun = new AllowednessModel();
            sun.setName("太阳");
            // The offset is the double turned into text, for example "0.0". Handler case 2 reads
            // it back with Double.parseDouble.
            sun.setOffset(""+astroConfig.sunAdd);
            sun.setState("true");
            sun.setPosition(1);
            sun.setType("start");
        }else{
            sun = new AllowednessModel();
            sun.setName("太阳");
            sun.setOffset(""+astroConfig.sunAdd);
            sun.setState("false");
            sun.setPosition(1);
            sun.setType("start");
        }
        allStartList.add(sun);

        //月亮
        AllowednessModel moon;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Moon")){
            moon = new AllowednessModel();
            moon.setName("月亮");
            moon.setOffset(""+astroConfig.moonAdd);
            moon.setState("true");
            moon.setPosition(2);
            moon.setType("start");
        }else{
            moon = new AllowednessModel();
            moon.setName("月亮");
            moon.setOffset(""+astroConfig.moonAdd);
            moon.setState("false");
            moon.setPosition(2);
            moon.setType("start");
        }
        allStartList.add(moon);

        //水星
        AllowednessModel mercury;
        if(!TextUtils.isEmpty(astroConfig.planets)&&astroConfig.planets.contains("Merc")){
            mercury = new AllowednessModel();
            mercury.setName("水星");
            mercury.setOffset(""+ astroConfig.mercAdd);
            mercury.setState("true");
            mercury.setPosition(3);
            mercury.setType("start");
        }else{
            mercury = new AllowednessModel();
            mercury.setName("水星");
            mercury.setOffset(""+ astroConfig.mercAdd);
            mercury.setState("false");
            mercury.setPosition(3);
            mercury.setType("start");
        }
        allStartList.add(mercury);

        //金星
        AllowednessModel venus;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Venu")){
            venus = new AllowednessModel();
            venus.setName("金星");
            venus.setOffset(""+astroConfig.venuAdd);
            venus.setState("true");
            venus.setPosition(4);
            venus.setType("start");
        }else{
            venus = new AllowednessModel();
            venus.setName("金星");
            venus.setOffset(""+astroConfig.venuAdd);
            venus.setState("false");
            venus.setPosition(4);
            venus.setType("start");
        }
        allStartList.add(venus);

        //火星
        AllowednessModel mars ;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Mars")){
            mars = new AllowednessModel();
            mars.setName("火星");
            mars.setOffset(""+astroConfig.marsAdd);
            mars.setState("true");
            mars.setPosition(5);
            mars.setType("start");
        }else{
            mars = new AllowednessModel();
            mars.setName("火星");
            mars.setOffset(""+astroConfig.marsAdd);
            mars.setState("false");
            mars.setPosition(5);
            mars.setType("start");
        }
        allStartList.add(mars);

        //木星
        AllowednessModel jupiter ;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Jupi")){
            jupiter = new AllowednessModel();
            jupiter.setName("木星");
            jupiter.setOffset(""+ astroConfig.jupiAdd);
            jupiter.setState("true");
            jupiter.setPosition(6);
            jupiter.setType("start");
        }else{
            jupiter = new AllowednessModel();
            jupiter.setName("木星");
            jupiter.setOffset(""+astroConfig.jupiAdd);
            jupiter.setState("false");
            jupiter.setPosition(6);
            jupiter.setType("start");
        }
        allStartList.add(jupiter);

        //土星
        AllowednessModel saturn;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Satu")){
            saturn = new AllowednessModel();
            saturn.setName("土星");
            saturn.setOffset(""+astroConfig.satuAdd);
            saturn.setState("true");
            saturn.setPosition(7);
            saturn.setType("start");
        }else{
            saturn = new AllowednessModel();
            saturn.setName("土星");
            saturn.setOffset(""+astroConfig.satuAdd);
            saturn.setState("false");
            saturn.setPosition(7);
            saturn.setType("start");
        }
        allStartList.add(saturn);

        //天王
        AllowednessModel sloth;
        // From Uranus on no offset is set, so these rows keep a null offset and the start list's
        // click handler ignores them.
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Uran")){
            sloth = new AllowednessModel();
            sloth.setName("天王");
            sloth.setState("true");
            sloth.setPosition(8);
            sloth.setType("start");
        }else{
            sloth = new AllowednessModel();
            sloth.setName("天王");
            sloth.setState("false");
            sloth.setPosition(8);
            sloth.setType("start");
        }

        allStartList.add(sloth);

        //海王
        AllowednessModel neptune;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Nept")){
            neptune = new AllowednessModel();
            neptune.setName("海王");
            neptune.setState("true");
            neptune.setPosition(9);
            neptune.setType("start");
        }else{
            neptune = new AllowednessModel();
            neptune.setName("海王");
            neptune.setState("false");
            neptune.setPosition(9);
            neptune.setType("start");
        }

        allStartList.add(neptune);

        //冥王
        AllowednessModel pluto;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Plut")){
            pluto = new AllowednessModel();
            pluto.setName("冥王");
            pluto.setState("true");
            pluto.setPosition(10);
            pluto.setType("start");
        }else{
            pluto = new AllowednessModel();
            pluto.setName("冥王");
            pluto.setState("false");
            pluto.setPosition(10);
            pluto.setType("start");
        }

        allStartList.add(pluto);

        //上升
        AllowednessModel gailain;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Asc")){
            gailain = new AllowednessModel();
            gailain.setName("上升");
            gailain.setState("true");
            gailain.setPosition(11);
            gailain.setType("start");
        }else{
            gailain = new AllowednessModel();
            gailain.setName("上升");
            gailain.setState("false");
            gailain.setPosition(11);
            gailain.setType("start");
        }

        allStartList.add(gailain);

        //天顶
        AllowednessModel rumb;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Top")){
            rumb = new AllowednessModel();
            rumb.setName("天顶");
            rumb.setState("true");
            rumb.setPosition(12);
            rumb.setType("start");
        }else{
            rumb = new AllowednessModel();
            rumb.setName("天顶");
            rumb.setState("false");
            rumb.setPosition(12);
            rumb.setType("start");
        }

        allStartList.add(rumb);

        //北交
        AllowednessModel node;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Node")){
            node = new AllowednessModel();
            node.setName("北交");
            node.setState("true");
            node.setPosition(13);
            node.setType("start");
        }else{
            node = new AllowednessModel();
            node.setName("北交");
            node.setState("false");
            node.setPosition(13);
            node.setType("start");
        }

        allStartList.add(node);

        //南交
        AllowednessModel sk;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Sout")){
            sk = new AllowednessModel();
            sk.setName("南交");
            sk.setState("true");
            sk.setPosition(13);
            sk.setType("start");
        }else{
            sk = new AllowednessModel();
            sk.setName("南交");
            sk.setState("false");
            sk.setPosition(13);
            sk.setType("start");
        }

        allStartList.add(sk);

        //凯龙
        AllowednessModel chiron;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Chir")){
            chiron = new AllowednessModel();
            chiron.setName("凯龙");
            chiron.setState("true");
            chiron.setPosition(14);
            chiron.setType("start");
        }else{
            chiron = new AllowednessModel();
            chiron.setName("凯龙");
            chiron.setState("false");
            chiron.setPosition(14);
            chiron.setType("start");
        }

        allStartList.add(chiron);

        //谷神
        AllowednessModel ceres;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Cere")){
            ceres = new AllowednessModel();
            ceres.setName("谷神");
            ceres.setState("true");
            ceres.setPosition(15);
            ceres.setType("start");
        }else{
            ceres = new AllowednessModel();
            ceres.setName("谷神");
            ceres.setState("false");
            ceres.setPosition(15);
            ceres.setType("start");
        }

        allStartList.add(ceres);

        //智神
        AllowednessModel chinne;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Pall")){
            chinne = new AllowednessModel();
            chinne.setName("智神");
            chinne.setState("true");
            chinne.setPosition(16);
            chinne.setType("start");
        }else{
            chinne = new AllowednessModel();
            chinne.setName("智神");
            chinne.setState("false");
            chinne.setPosition(16);
            chinne.setType("start");
        }

        allStartList.add(chinne);

        //婚神
        AllowednessModel juno ;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Juno")){
            juno = new AllowednessModel();
            juno.setName("婚神");
            juno.setState("true");
            juno.setPosition(17);
            juno.setType("start");
        }else{
            juno = new AllowednessModel();
            juno.setName("婚神");
            juno.setState("false");
            juno.setPosition(18);
            juno.setType("start");
        }

        allStartList.add(juno);

        //灶神
        AllowednessModel vesta;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Vest")){
            vesta = new AllowednessModel();
            vesta.setName("灶神");
            vesta.setState("true");
            vesta.setPosition(19);
            vesta.setType("start");
        }else{
            vesta = new AllowednessModel();
            vesta.setName("灶神");
            vesta.setState("false");
            vesta.setPosition(19);
            vesta.setType("start");
        }

        allStartList.add(vesta);

        //莉莉斯
        AllowednessModel lethal;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Lili")){
            lethal = new AllowednessModel();
            lethal.setName("莉莉斯");
            lethal.setState("true");
            lethal.setPosition(20);
            lethal.setType("start");
        }else{
            lethal = new AllowednessModel();
            lethal.setName("莉莉斯");
            lethal.setState("false");
            lethal.setPosition(20);
            lethal.setType("start");
        }

        allStartList.add(lethal);

        //福点
        AllowednessModel beste;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Fort")){
            beste = new AllowednessModel();
            beste.setName("福点");
            beste.setState("true");
            beste.setPosition(21);
            beste.setType("start");
        }else{
            beste = new AllowednessModel();
            beste.setName("福点");
            beste.setState("false");
            beste.setPosition(21);
            beste.setType("start");
        }

        allStartList.add(beste);

        //宿命
        AllowednessModel fut;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Vert")){
            fut = new AllowednessModel();
            fut.setName("宿命");
            fut.setState("true");
            fut.setPosition(22);
            fut.setType("start");
        }else{
            fut = new AllowednessModel();
            fut.setName("宿命");
            fut.setState("false");
            fut.setPosition(22);
            fut.setType("start");
        }

        allStartList.add(fut);

        //东方
        AllowednessModel eastPoint;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("East")){
            eastPoint = new AllowednessModel();
            eastPoint.setName("东方");
            eastPoint.setState("true");
            eastPoint.setPosition(23);
            eastPoint.setType("start");
        }else{
            eastPoint = new AllowednessModel();
            eastPoint.setName("东方");
            eastPoint.setState("false");
            eastPoint.setPosition(23);
            eastPoint.setType("start");
        }

        allStartList.add(eastPoint);

        //下降
        AllowednessModel descendant;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Dec")){
            descendant = new AllowednessModel();
            descendant.setName("下降");
            descendant.setState("true");
            descendant.setPosition(24);
            descendant.setType("start");
        }else{
            descendant = new AllowednessModel();
            descendant.setName("下降");
            descendant.setState("false");
            descendant.setPosition(24);
            descendant.setType("start");
        }

        allStartList.add(descendant);

        //天底
        AllowednessModel nadir;
        if(!TextUtils.isEmpty(astroConfig.planets)&& astroConfig.planets.contains("Bot")){
            nadir = new AllowednessModel();
            nadir.setName("天底");
            nadir.setState("true");
            nadir.setPosition(25);
            nadir.setType("start");
        }else{
            nadir = new AllowednessModel();
            nadir.setName("天底");
            nadir.setState("false");
            nadir.setPosition(25);
            nadir.setType("start");
        }

        allStartList.add(nadir);

        // The aspect rows are added in position order 1 to 11: 0, 60, 90, 120, 180, 30, 45, 72,
        // 135, 144 and 150 degrees. Handler case 2 maps indices back to aspects in this same
        // order.
        phaseOnList = new ArrayList<AllowednessModel>();
        phaseOffList = new ArrayList<AllowednessModel>();


        //零度相位
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a0Enable,"true")){
            // A row goes to the on list only when planets is non-empty and its flag is exactly
            // "true". With no bodies enabled, all 11 aspects land in the off list whatever their
            // flags.
            AllowednessModel model = new AllowednessModel();
            model.setName("0度相位");
            model.setOffset(""+astroConfig.cont);
            model.setState("true");
            model.setType("phase");
            model.setPosition(1);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("0度相位");
            model.setOffset(""+astroConfig.cont);
            model.setState("false");
            model.setType("phase");
            model.setPosition(1);
            phaseOffList.add(model);
        }

        //六十度
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a60Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("60度相位");
            model.setOffset(""+astroConfig.sext);
            model.setState("true");
            model.setType("phase");
            model.setPosition(2);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("60度相位");
            model.setOffset(""+astroConfig.sext);
            model.setState("false");
            model.setType("phase");
            model.setPosition(2);
            phaseOffList.add(model);
        }

        //九十度
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a90Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("90度相位");
            model.setOffset(""+astroConfig.squt);
            model.setState("true");
            model.setType("phase");
            model.setPosition(3);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("90度相位");
            model.setOffset(""+astroConfig.squt);
            model.setState("false");
            model.setType("phase");
            model.setPosition(3);
            phaseOffList.add(model);
        }

        //一百二十度
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a120Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("120度相位");
            model.setOffset(""+astroConfig.trit);
            model.setState("true");
            model.setType("phase");
            model.setPosition(4);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("120度相位");
            model.setOffset(""+astroConfig.trit);
            model.setState("false");
            model.setType("phase");
            model.setPosition(4);
            phaseOffList.add(model);
        }

        //一百八十度
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a180Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("180度相位");
            model.setOffset(""+astroConfig.oppt);
            model.setState("true");
            model.setType("phase");
            model.setPosition(5);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("180度相位");
            model.setOffset(""+astroConfig.oppt);
            model.setState("false");
            model.setType("phase");
            model.setPosition(5);
            phaseOffList.add(model);
        }


        //三十度相位
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a30Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("30度相位");
            model.setOffset(""+astroConfig.a30t);
            model.setState("true");
            model.setType("phase");
            model.setPosition(6);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("30度相位");
            model.setOffset(""+astroConfig.a30t);
            model.setState("false");
            model.setType("phase");
            model.setPosition(6);
            phaseOffList.add(model);
        }

        //四十五度相位
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a45Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("45度相位");
            model.setOffset(""+astroConfig.a45t);
            model.setState("true");
            model.setType("phase");
            model.setPosition(7);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("45度相位");
            model.setOffset(""+astroConfig.a45t);
            model.setState("false");
            model.setType("phase");
            model.setPosition(7);
            phaseOffList.add(model);
        }

        //七十二度相位
        if(astroConfig != null&& !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a72Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("72度相位");
            model.setOffset(""+astroConfig.a72t);
            model.setState("true");
            model.setType("phase");
            model.setPosition(8);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("72度相位");
            model.setOffset(""+astroConfig.a72t);
            model.setState("false");
            model.setType("phase");
            model.setPosition(8);
            phaseOffList.add(model);
        }

        //一百三十五度
        if(astroConfig != null&& !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a135Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("135度相位");
            model.setOffset(""+astroConfig.a135t);
            model.setState("true");
            model.setType("phase");
            model.setPosition(9);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("135度相位");
            model.setOffset(""+astroConfig.a135t);
            model.setState("false");
            model.setType("phase");
            model.setPosition(9);
            phaseOffList.add(model);
        }

        //一百四十四度
        if(astroConfig != null&& !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a144Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("144度相位");
            model.setOffset(""+astroConfig.a144t);
            model.setState("true");
            model.setType("phase");
            model.setPosition(10);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("144度相位");
            model.setOffset(""+astroConfig.a144t);
            model.setState("false");
            model.setType("phase");
            model.setPosition(10);
            phaseOffList.add(model);
        }

        //一百五十度
        if(astroConfig != null && !TextUtils.isEmpty(astroConfig.planets)&&TextUtils.equals(astroConfig.a150Enable,"true")){
            AllowednessModel model = new AllowednessModel();
            model.setName("150度相位");
            model.setOffset(""+astroConfig.a150t);
            model.setState("true");
            model.setType("phase");
            model.setPosition(11);
            phaseOnList.add(model);
        }else{
            AllowednessModel model = new AllowednessModel();
            model.setName("150度相位");
            model.setOffset(""+astroConfig.a150t);
            model.setState("false");
            model.setType("phase");
            model.setPosition(11);
            phaseOffList.add(model);
        }

        // The dialog stays up until handler message 1, which the thread below posts even when a
        // database call fails.
        showDialog();
        // The rows are stored and re-read off the main thread. The fields assigned here are read
        // by the handler only after the message at the end is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The table is wiped first, so the queries below return only the rows saved in
                    // this run.
                    dbHelper.deleteAll(AllowednessModel.class);
                    dbHelper.saveAll(allStartList);
                    // The lists are re-read split by state and sorted ascending by position,
                    // replacing the in-memory lists with the database order.
                    startOnList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                            .where("type","=","start").and("state","=","true")
                            .orderBy("position",false));
                    startOffList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                            .where("type","=","start").and("state","=","false")
                            .orderBy("position",false));
                    // The aspect rows are saved only after the body queries, and they are told
                    // apart by the type column.
                    dbHelper.saveAll(phaseOnList);
                    dbHelper.saveAll(phaseOffList);

                    phaseOnList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                            .where("type","=","phase").and("state","=","true")
                            .orderBy("position",false));
                    phaseOffList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                            .where("type","=","phase").and("state","=","false")
                            .orderBy("position",false));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The message is sent even after a DbException. The lists then hold whatever was
                // assigned before the failure.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Tapping the mode that is already selected does nothing. The house row opens the detail
     * screen for this chart type.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent;
        switch (v.getId()){
            // Mode 1 asks for confirmation through resetDialog, mode 2 saves and finishes at once,
            // and mode 3 rebuilds the lists for editing.
            case R.id.rl_astro_1: if(selectedMode != 1) switchMode(1,false);break;
            case R.id.rl_astro_2: if(selectedMode != 2) switchMode(2,false);break;
            case R.id.rl_astro_3: if(selectedMode != 3) switchMode(3,false);break;
            case R.id.rl_astro_house:
                intent = new Intent(this,AstroDetailActivity.class);
                intent.putExtra("chartType",chartType);
                intent.putExtra("configType",0);
                // The result comes back as request 2001 with result 2002 and sets houseCuspValue
                // in onActivityResult.
                ActivityUtil.startActivityForResultSlideInRight(this,intent,2001);
                break;
        }
    }

    /**
     * Builds the fixed mode 2 settings. With isNeedFinish true it replaces the stored row and
     * calls finish(). Because finish() does not return from this method, buildAllowednessLists
     * still runs afterwards and its handler message still arrives.
     */
    private void createDefaultPhaseConfig(boolean isNeedFinish){
        String data = ChartEngine.getDefaultConf(chartType);
        currentConfig = new AstroConfigModleNew();
        astroConfig = new AstroConfig();
        currentConfig.setId("astr"+UuidUtil.randomUUID());
        currentConfig.setChartType(chartType);
        currentConfig.setAuthorId(PrefsUtil.getUserId());
        // Model 2 is what applyCurrentConfig reads on the next opening to select the simple mode.
        currentConfig.setModel(2);
        // Only chartType is taken from the engine default; the other values are fixed by
        // applyPhaseConfigJson.
        applyPhaseConfigJson(data);
        if(isNeedFinish){
            try {
                dbHelper.delete(AstroConfigModleNew.class, WhereBuilder.b("authorId", "=", PrefsUtil.getUserId()).and("chartType", "=", chartType));
                dbHelper.save(currentConfig);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The screen is asked to close before the lists are rebuilt. Handler case 1 later
            // uploads only if isNeedFinish was also set on the activity.
            finish();
        }
        // The lists are rebuilt from the new astroConfig whether or not the row was saved.
        buildAllowednessLists();
    }

    /**
     * isInit is true only when called from applyCurrentConfig at start-up, and false for taps from
     * onClick. Modes 1 and 2 behave differently in the two cases, while mode 3 acts the same
     * either way.
     */
    private void switchMode(int flag,boolean isInit){
        LogUtil.i("Ink","选择--"+flag);
        // At start-up mode 1 rebuilds and saves the engine default. A tap only opens the confirm
        // dialog, whose confirm button does the rebuild and finishes.
        if(flag == 1){//默认
            if(isInit){
                createDefaultConfig(true);
                selectedMode = 1;
                clickIcon1.setVisibility(View.VISIBLE);
                clickIcon2.setVisibility(View.GONE);
                clickIcon3.setVisibility(View.GONE);
                tempLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tempLayout, View.GONE);
            }else{
                resetDialog.show();
            }
        }else if (flag == 2) {//简单
            // At start-up mode 2 only updates selectedMode and the icons. A tap goes to
            // applyDefaultConfig, which saves and finishes without changing selectedMode.
            if (isInit){
                selectedMode = 2;
                clickIcon1.setVisibility(View.GONE);
                clickIcon2.setVisibility(View.VISIBLE);
                clickIcon3.setVisibility(View.GONE);
                tempLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tempLayout, View.GONE);
            } else {
                applyDefaultConfig();
            }
        }else if(flag == 3){//定制
            //加载上次的配置状态，
            buildAllowednessLists();
            // Mode 3 shows tempLayout, the only mode that does. Edits made there are saved by
            // saveCustomConfig when leaving.
            selectedMode = 3;
            clickIcon1.setVisibility(View.GONE);
            clickIcon2.setVisibility(View.GONE);
            clickIcon3.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tempLayout, View.VISIBLE);
        }
    }

    /**
     * Two results are handled: an edited offset for one list row, and a new house system.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new offset goes only into the adapter. It reaches the database when leaving in mode
        // 3, where saveCustomConfig reads the adapters' full lists.
        if(requestCode == 1001 && resultCode == 1002){
            String allowedness = data.getStringExtra("allowedness");
            int position = data.getIntExtra("position", -1);
            String type = data.getStringExtra("type");
            // The type sent back is the one this screen put in the request, "start" or "phase", so
            // it picks the adapter that owns the row.
            if(type.equals("start")){
                startAdapter.modifyAllowned(position, allowedness);
            }else if(type.equals("phase")){
                phaseAdapter.modifyAllowned(position,allowedness);
            }
        }else if(requestCode == 2001 && resultCode == 2002){
            // The chosen index is kept in houseCuspValue so the next save applies it, and it is
            // also used directly as an index into AstroConfig.HOUSE_CUSP for the label.
            houseCuspValue = data.getIntExtra("houseCusp",-1);
            detailText.setText(AstroConfig.HOUSE_CUSP[houseCuspValue]);
        }
    }

    /**
     * The "取消" button is wired as positive and only dismisses. "确定" is wired as negative and
     * restores the defaults.
     */
    private void buildResetDialog(){
        resetDialog = new MessageDialog(this)
                .setTitle(" 恢复默认设置后,当前设置将失效")
                .setMessage(null)
                .setPositiveButton("取消",
                        new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                resetDialog.dismiss();
                            }
                        }).setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // This restores the mode 1 defaults, replaces the stored row and closes
                        // the screen. isNeedFinish is not set on this path.
                        createDefaultConfig(true);
                        AstroConfigActivity.this.finish();
                    }
                });
    }

    /**
     * Copies every setting from the stored JSON into the current astroConfig, offsets and orbs
     * included. The first missing key throws and leaves the remaining fields as they were.
     */
    private void loadConfigFromModel(AstroConfigModleNew astroConfigModle) {

        String data = astroConfigModle.getAstroConfig();
        try {
            JSONObject object = new JSONObject(data);
            astroConfig.planets = object.getString("planets");
            astroConfig.chartType = object.getInt("chartType");
            // applyCurrentConfig copies this value into houseCuspValue right after this method
            // returns.
            astroConfig.houseCusp = object.getInt("houseCusp");
            astroConfig.a0Enable = object.getString("a0Enable");
            astroConfig.a30Enable = object.getString("a30Enable");
            astroConfig.a45Enable = object.getString("a45Enable");
            astroConfig.a60Enable = object.getString("a60Enable");
            astroConfig.a72Enable = object.getString("a72Enable");
            astroConfig.a90Enable = object.getString("a90Enable");
            astroConfig.a120Enable = object.getString("a120Enable");
            astroConfig.a135Enable = object.getString("a135Enable");
            astroConfig.a144Enable = object.getString("a144Enable");
            astroConfig.a150Enable = object.getString("a150Enable");
            astroConfig.a180Enable = object.getString("a180Enable");
            astroConfig.sunAdd = object.getDouble("sunAdd");
            astroConfig.moonAdd = object.getDouble("moonAdd");
            astroConfig.mercAdd = object.getDouble("mercAdd");
            astroConfig.venuAdd = object.getDouble("venuAdd");
            astroConfig.marsAdd = object.getDouble("marsAdd");
            astroConfig.jupiAdd = object.getDouble("jupiAdd");
            astroConfig.satuAdd = object.getDouble("satuAdd");
            astroConfig.cont = object.getInt("cont");
            astroConfig.sext = object.getInt("sext");
            astroConfig.trit = object.getInt("trit");
            astroConfig.oppt = object.getInt("oppt");
            astroConfig.squt = object.getInt("squt");
            astroConfig.a30t = object.getInt("a30t");
            astroConfig.a45t = object.getInt("a45t");
            astroConfig.a72t = object.getInt("a72t");
            astroConfig.a135t = object.getInt("a135t");
            astroConfig.a144t = object.getInt("a144t");
            astroConfig.a150t = object.getInt("a150t");
            // This is set last so the activity's chartType overrides whatever chartType the stored
            // JSON holds; it is skipped if any earlier key was missing.
            astroConfig.chartType = chartType;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built during field initialisation, which happens on the main thread, so messages from the
     * worker threads are handled on the main thread.
     */
    private final Handler handler =  new ActivityHandler(this);
    /**
     * Snapshots of the adapters' complete lists, taken on the main thread and then written to the
     * database by saveCustomConfig's thread.
     */
    private List<AllowednessModel> startListCache,phaseListCache;


    /**
     * Maps each body's display name to the code used in the planets string; handler case 2 turns
     * the enabled rows back into that string with it.
     */
    private Map<String,String> planetNameMap;

    /**
     * Saves mode 3 edits: it stores the adapters' current rows, re-reads them in position order on
     * a thread, and posts message 2, which builds the JSON, replaces the stored row, uploads and
     * finishes.
     */
    private void saveCustomConfig() {
            // The map is filled with 25 entries, one for each row name that buildAllowednessLists
            // creates.
            planetNameMap = new HashMap<>();
            planetNameMap.put("太阳","Sun");
            planetNameMap.put("月亮","Moon");
            planetNameMap.put("水星","Merc");
            planetNameMap.put("金星","Venu");
            planetNameMap.put("火星","Mars");
            planetNameMap.put("木星","Jupi");
            planetNameMap.put("土星","Satu");
            planetNameMap.put("天王","Uran");
            planetNameMap.put("海王","Nept");
            planetNameMap.put("冥王","Plut");
            planetNameMap.put("上升","Asc");
            planetNameMap.put("天顶","Top");
            planetNameMap.put("北交","Node");
            planetNameMap.put("南交","Sout");
            planetNameMap.put("凯龙","Chir");
            planetNameMap.put("谷神","Cere");
            planetNameMap.put("智神","Pall");
            planetNameMap.put("婚神","Juno");
            planetNameMap.put("灶神","Vest");
            planetNameMap.put("莉莉斯","Lili");
            planetNameMap.put("福点","Fort");
            planetNameMap.put("宿命","Vert");
            planetNameMap.put("东方","East");
            planetNameMap.put("下降","Dec");
            planetNameMap.put("天底","Bot");

            // The lists are taken on the main thread before the worker thread starts, so the
            // thread saves exactly what the adapters held at that moment.
            startListCache = startAdapter.getALlList();
            phaseListCache = phaseAdapter.getALlList();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //把最后一次配置存到数据库
                        dbHelper.deleteAll(AllowednessModel.class);
                        // The table is cleared first, so the queries below see only these edited
                        // rows.
                        dbHelper.saveAll(startListCache);
                        dbHelper.saveAll(phaseListCache);
                        // Unlike in buildAllowednessLists, this reads every aspect row whatever
                        // its state, sorted by position, so index i is the aspect with position i
                        // + 1, which case 2 relies on.
                        phaseOnList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                                .where("type","=","phase")
                                .orderBy("position",false));
                        // Only enabled bodies go here. Case 2 joins their codes into the planets
                        // string.
                        startOnList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                                .where("type","=","start").and("state","=","true")
                                .orderBy("position",false));
                        // All bodies in position order, so indices 0 to 6 are Sun through Saturn,
                        // whose offsets case 2 reads.
                        allStartList = dbHelper.findAll(Selector.from(AllowednessModel.class)
                                .where("type","=","start")
                                .orderBy("position",false));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d("astroConfig","openPhaseList"+phaseOnList.toString());
                    // This posts message 2 even after a DbException. Case 2 then works with
                    // whatever the lists held before.
                    handler.sendEmptyMessage(2);
                }
            }).start();
    }

   /**
    * Set only when leaving in mode 1 or 2. It makes handler case 1 upload the settings, broadcast
    * "showChart" and finish once the rebuilt lists arrive.
    */
   private boolean isNeedFinish = false;

    @Override
    public void back(View v) {
        LogUtil.d("astroConfig",""+selectedMode);
        // In custom mode, leaving is deferred: saveCustomConfig saves on a thread and handler message
        // 2 finishes the screen. In the other modes the matching config is saved synchronously
        // before the normal back handling runs.
        if(selectedMode == 3){
            saveCustomConfig();
        }else if(selectedMode == 1){
            // The flag is set before the rebuild so that the handler message from that rebuild
            // performs the upload and finish.
            isNeedFinish = true;
            createDefaultConfig(true);
            super.back(v);
        }else if(selectedMode == 2){
            isNeedFinish = true;
            createDefaultPhaseConfig(true);
            super.back(v);
        }
    }

    /**
     * This does the same as back. If no mode has been selected yet, so selectedMode is still 0,
     * for example while the server fetch is pending, none of the branches runs and the press has
     * no effect.
     */
    @Override
    public void onBackPressed() {
        if(selectedMode == 3){
            saveCustomConfig();
        }else if(selectedMode == 1){
            isNeedFinish = true;
            createDefaultConfig(true);
            super.onBackPressed();
        }else if(selectedMode == 2){
            isNeedFinish = true;
            createDefaultPhaseConfig(true);
            super.onBackPressed();
        }
    }

    /**
     * This inner class reaches the outer activity's fields and methods directly as well as through
     * activityRef. Message 1 follows buildAllowednessLists, and message 2 follows
     * saveCustomConfig.
     */
    private final class ActivityHandler extends Handler {
        final WeakReference<AstroConfigActivity> activityRef;

        public ActivityHandler(AstroConfigActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns quietly once the activity is no longer referenced.
            AstroConfigActivity activity = activityRef.get();
            if(activity == null){
                return;
            }

            switch (msg.what){
                case 1:
                    // The adapters get the on and off lists re-read by the background thread, in
                    // position order.
                    activity.startAdapter.setData(activity.startOnList,activity.startOffList);
                    activity.phaseAdapter.setData(activity.phaseOnList,activity.phaseOffList);
                    activity.dismissDialog();
                    if(isNeedFinish){
                        // Uploads every stored chart type for this user, not only the current one.
                        // Then it broadcasts "showChart" and closes the screen.
                        fetchAstroConfig(buildConfigJson(), "save");
                        Intent intent = new Intent();
                        intent.setAction("showChart");
                        sendBroadcast(intent);
                        finish();
                    }
                    break;
                // Rebuilds astroConfig from the rows that saveCustomConfig stored, saves it as
                // model 3, uploads it and finishes.
                case 2:
                    String value = null;

                    try {
                        // The display names of the enabled bodies are joined with spaces. Example:
                        // rows 太阳 and 月亮 give "Sun Moon".
                        for (int i = 0; i < activity.startOnList.size(); i++) {
                            if(value == null){
                                value = planetNameMap.get(activity.startOnList.get(i).getName());
                            }else{
                                value += " "+planetNameMap.get(activity.startOnList.get(i).getName());
                            }

                        }
                        LogUtil.i("Ink","开着的"+value);
                        // No enabled bodies gives an empty planets string, and
                        // buildAllowednessLists then treats every aspect as off.
                        if(value == null){
                            value = "";
                        }
                        // A fresh AstroConfig is used, so any field not set below keeps its
                        // AstroConfig default.
                        activity.astroConfig = new AstroConfig();
                        activity.astroConfig.planets = value;
                        // The house system chosen on this screen is applied only when
                        // houseCuspValue is not -1.
                        if(houseCuspValue != -1){
                            activity.astroConfig.houseCusp = houseCuspValue;
                        }

                        // phaseOnList holds all 11 aspects in position order, so indices 0 to 4
                        // are 0, 60, 90, 120 and 180 degrees, and 5 to 10 are 30, 45, 72, 135, 144
                        // and 150. Example: index 5 gives a30Enable, and each size check skips an
                        // index that is not present.
                        if(activity.phaseOnList.size() > 0){
                            activity.astroConfig.a0Enable = activity.phaseOnList.get(0).getState();
                        }

                        if(activity.phaseOnList.size() > 5){
                            activity.astroConfig.a30Enable = activity.phaseOnList.get(5).getState();
                        }

                        if(activity.phaseOnList.size() > 6){
                            activity.astroConfig.a45Enable = activity.phaseOnList.get(6).getState();
                        }

                        if(activity.phaseOnList.size() > 1){
                            activity.astroConfig.a60Enable = activity.phaseOnList.get(1).getState();
                        }

                        if(activity.phaseOnList.size() > 7){
                            activity.astroConfig.a72Enable = activity.phaseOnList.get(7).getState();
                        }

                        if(activity.phaseOnList.size() > 2){
                            activity.astroConfig.a90Enable = activity.phaseOnList.get(2).getState();
                        }

                        if(activity.phaseOnList.size() > 3){
                            activity.astroConfig.a120Enable = activity.phaseOnList.get(3).getState();
                        }

                        if(activity.phaseOnList.size() > 8){
                            activity.astroConfig.a135Enable = activity.phaseOnList.get(8).getState();
                        }

                        if(activity.phaseOnList.size() > 9){
                            activity.astroConfig.a144Enable = activity.phaseOnList.get(9).getState();
                        }

                        if(activity.phaseOnList.size() > 10){
                            activity.astroConfig.a150Enable = activity.phaseOnList.get(10).getState();
                        }

                        if(activity.phaseOnList.size() > 4){
                            activity.astroConfig.a180Enable = activity.phaseOnList.get(4).getState();
                        }

                        // Indices 0 to 6 of allStartList are positions 1 to 7, Sun through Saturn.
                        // Their offsets are text such as "0.0", parsed back to doubles.
                        if(activity.allStartList.size() > 0){
                            activity.astroConfig.sunAdd = Double.parseDouble(activity.allStartList.get(0).getOffset());
                        }

                        if(activity.allStartList.size() > 1){
                            activity.astroConfig.moonAdd = Double.parseDouble(activity.allStartList.get(1).getOffset());
                        }

                        if(activity.allStartList.size() > 2){
                            activity.astroConfig.mercAdd = Double.parseDouble(activity.allStartList.get(2).getOffset());
                        }

                        if(activity.allStartList.size() > 3){
                            activity.astroConfig.venuAdd = Double.parseDouble(activity.allStartList.get(3).getOffset());
                        }

                        if(activity.allStartList.size() > 4){
                            activity.astroConfig.marsAdd = Double.parseDouble(activity.allStartList.get(4).getOffset());
                        }

                        if(activity.allStartList.size() > 5){
                            activity.astroConfig.jupiAdd = Double.parseDouble(activity.allStartList.get(5).getOffset());
                        }

                        if(activity.allStartList.size() > 6){
                            activity.astroConfig.satuAdd = Double.parseDouble(activity.allStartList.get(6).getOffset());
                        }

                        // Orbs use the same index-to-aspect mapping as the enable flags: 0 is
                        // cont, 1 sext, 2 squt, 3 trit, 4 oppt, then 5 to 10 for 30 through 150
                        // degrees.
                        if(activity.phaseOnList.size() > 0){
                            activity.astroConfig.cont = Integer.parseInt(activity.phaseOnList.get(0).getOffset());
                        }

                        if(activity.phaseOnList.size() > 1){
                            activity.astroConfig.sext = Integer.parseInt(activity.phaseOnList.get(1).getOffset());
                        }

                        if(activity.phaseOnList.size() > 3){
                            activity.astroConfig.trit = Integer.parseInt(activity.phaseOnList.get(3).getOffset());
                        }

                        if(activity.phaseOnList.size() > 4){
                            activity.astroConfig.oppt = Integer.parseInt(activity.phaseOnList.get(4).getOffset());
                        }

                        if(activity.phaseOnList.size() > 2){
                            activity.astroConfig.squt = Integer.parseInt(activity.phaseOnList.get(2).getOffset());
                        }

                        if(activity.phaseOnList.size() > 5){
                            activity.astroConfig.a30t = Integer.parseInt(activity.phaseOnList.get(5).getOffset());
                        }

                        if(activity.phaseOnList.size() > 6){
                            activity.astroConfig.a45t = Integer.parseInt(activity.phaseOnList.get(6).getOffset());
                        }

                        if(activity.phaseOnList.size() > 7){
                            activity.astroConfig.a72t = Integer.parseInt(activity.phaseOnList.get(7).getOffset());
                        }

                        if(activity.phaseOnList.size() > 8){
                            activity.astroConfig.a135t = Integer.parseInt(activity.phaseOnList.get(8).getOffset());
                        }

                        if(activity.phaseOnList.size() > 9){
                            activity.astroConfig.a144t = Integer.parseInt(activity.phaseOnList.get(9).getOffset());
                        }

                        if(activity.phaseOnList.size() > 10){
                            activity.astroConfig.a150t = Integer.parseInt(activity.phaseOnList.get(10).getOffset());
                        }

            // The chart type comes from the activity, not from any row.
            activity.astroConfig.chartType = activity.chartType;
                        // Model 3 makes the next opening start in custom mode with these settings.
                        activity.currentConfig.setAstroConfig(activity.astroConfig.getJson());
                        activity.currentConfig.setModel(3);

                        // Any existing row for this user and chart type is deleted before saving,
                        // so one row per pair remains. A DbException is swallowed, and the upload
                        // and finish still happen.
                        dbHelper.delete(AstroConfigModleNew.class, WhereBuilder.b("authorId", "=", PrefsUtil.getUserId()).and("chartType", "=", chartType));
                        dbHelper.save(activity.currentConfig);
                    } catch (DbException e) {

                    }

                    // Uploads the stored rows of every type in chartTypeOrder, including the one
                    // just saved, then broadcasts "showChart" and closes.
                    fetchAstroConfig(buildConfigJson(), "save");
                    Intent intent = new Intent();
                    intent.setAction("showChart");
                    sendBroadcast(intent);
                    finish();
                    break;
            }
        }
    }
}
