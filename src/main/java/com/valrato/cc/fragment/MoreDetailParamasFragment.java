/*
 * Shows a chart's detail tables (main planets, small planets, houses and a grid of aspects), all
 * parsed from a JSON string handed to the fragment. getInstance stores the inputs in fields and
 * arguments, and onAttach reads them back. initView finds the views, binds empty adapters, shows
 * the host's dialog and starts DetailLoadTask. The task runs parseChartData off the main thread to
 * fill the list and map fields. Back on the main thread it reorders two planet rows, hands every
 * collection to its adapter, reveals the scroll view and dismisses the dialog.
 */
package com.valrato.cc.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.PlanetTables;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.HouseDetailAdapter;
import com.valrato.cc.adapter.PhaseGridAdapter;
import com.valrato.cc.adapter.PlanetDetailAdapter;
import com.valrato.cc.data.ChartNames;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.model.HouseDetail;
import com.valrato.cc.model.MorePhase;
import com.valrato.cc.model.PhaseDetail;
import com.valrato.cc.model.PlanetDetail;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDetailParamasFragment extends BaseFragment {
    private ScrollView scrollView;
    private ListViewInScroll planetListView;
    private ListViewInScroll smallPlanetListView;
    private ListViewInScroll houseListView;
    private GridViewInScroll phaseGridView;

    private PlanetDetailAdapter planetAdapter;
    private PlanetDetailAdapter smallPlanetAdapter;
    private HouseDetailAdapter houseAdapter;
    private PhaseGridAdapter phaseAdapter;

    /**
     * Filled only by parseChartData and read in showResult, so these stay null until the
     * background parse has run. Planets and small planets are built on one pass over the same
     * letter keys: indexes below 14 go to planets and the rest to smallPlanets.
     */
    private List<PlanetDetail> planets;
    private List<PlanetDetail> smallPlanets;
    private List<HouseDetail> houses;
    private List<MorePhase> phases;
    /**
     * Keyed by a "row.col" string such as "0.3" or "5.2", which matches the titles given to the
     * grid cells in phases.
     */
    private Map<String, PhaseDetail> phaseMap;

    private BaseActivity hostActivity;
    private String dateTime;
    private String location;
    private String jsonData;
    private boolean showDetail;

    /**
     * Fields are also kept in the arguments, so they are restored if the fragment is recreated by
     * the system.
     */
    public static MoreDetailParamasFragment getInstance(String dateTime, String location,
                                                        String json, boolean show) {
        MoreDetailParamasFragment instance = new MoreDetailParamasFragment();
        instance.dateTime = dateTime;
        instance.location = location;
        instance.jsonData = json;
        instance.showDetail = show;
        Bundle args = new Bundle();
        args.putString("dateTime", dateTime);
        args.putString("location", location);
        args.putString("json", json);
        args.putBoolean("show", show);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException when the fragment attaches.
        this.hostActivity = (BaseActivity) activity;
        // After the system recreates the fragment, the fields set in getInstance are lost, so the
        // arguments bundle is the only source for them here.
        Bundle args = getArguments();
        if (args != null) {
            dateTime = args.getString("dateTime");
            location = args.getString("location");
            jsonData = args.getString("json");
            showDetail = args.getBoolean("show");
        }
        super.onAttach(activity);
    }

    /**
     * Must run after initView has found the list and grid views, because bindAdapters calls
     * setAdapter on them. The dialog shown here is dismissed in showResult once the task finishes.
     */
    private void initAdapter() {
        bindAdapters();
        hostActivity.showDialog();
        new DetailLoadTask().execute();
    }

    /**
     * 加载数据
     */
    private void parseChartData() {

        // arr ends up holding "1" through "25" in order; the two loops together form one
        // continuous run.
        List<String> arr = new ArrayList<>();

        for (int i = 1; i < 15; i++) {
            arr.add("" + (i));
        }

        for (int i = 15; i < 26; i++) {
            arr.add("" + (i));
        }
        // Builds an 11 by 11 grid of 121 cells titled "row.col", from "0.0" to "10.10".
        phases = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 11; j++) {
                MorePhase morePhase = new MorePhase();
                morePhase.setTitle(i + "." + j);
                phases.add(morePhase);
            }
        }

        phaseMap = new HashMap<>();

        // Header row: i from 1 to 10 gives letters 'a' to 'j' (i + 96), whose names are looked up
        // for titles and stored at positions "0.1" to "0.10".
        for (int i = 1; i < 11; i++) {
            PhaseDetail phaseDetail = new PhaseDetail();
            phaseDetail.setTitle(PlanetTables.planetTitles.get(ChartNames.planetIdToName("" + (char) (i + 96))));
            phaseDetail.setPosition("0" + "." + i);
            phaseMap.put(phaseDetail.getPosition(), phaseDetail);
        }

        // Header column with the same ten titles, stored at "1.0" to "10.0".
        for (int i = 1; i < 11; i++) {
            PhaseDetail phaseDetail = new PhaseDetail();
            phaseDetail.setTitle(PlanetTables.planetTitles.get(ChartNames.planetIdToName("" + (char) (i + 96))));
            phaseDetail.setPosition(i + "" + "." + "0");
            phaseMap.put(phaseDetail.getPosition(), phaseDetail);
        }

        //命盘
        LogUtil.i("classical", "json_data:" + jsonData);
        // With no JSON, planets, smallPlanets and houses stay null, while phases and phaseMap
        // still hold the headers built above.
        if (jsonData != null) {
            try {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(jsonData);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject p = data.getJSONObject("p");//行星信息

                JSONObject tempJsonObj = null;
                PlanetDetail planetDetail = null;
                planets = new ArrayList<>();
                smallPlanets = new ArrayList<>();

                // arr.get(i) is i + 1, so c runs from 'a' (i = 0) to 'y' (i = 24), and the key
                // looked up is e.g. "a_1". The letter 'u' (i = 20) is skipped, which leaves 14
                // planets ('a' to 'n') and 10 small planets.
                for (int i = 0; i < 25; i++) {
                    char c = (char) ('a' + Integer.parseInt(arr.get(i)) - 1);
                    if (c != 'u') {
                        tempJsonObj = p.optJSONObject(c + "_1");
                        planetDetail = new PlanetDetail();
                        // getString throws JSONException when a field is missing, which jumps to
                        // the catch and leaves the later planets, houses and aspects unbuilt.
                        planetDetail.setA(tempJsonObj.getString("a"));
                        planetDetail.setAd(tempJsonObj.getString("ad"));
                        planetDetail.setD(tempJsonObj.getString("d"));
                        planetDetail.setH(tempJsonObj.getString("h"));
                        planetDetail.setL(tempJsonObj.getString("l"));
                        planetDetail.setM(tempJsonObj.getString("m"));
                        planetDetail.setMm(tempJsonObj.getString("mm"));
                        planetDetail.setN(tempJsonObj.getString("n"));
                        planetDetail.setR(tempJsonObj.getString("r"));
                        planetDetail.setS(tempJsonObj.getString("s"));

                        if (i < 14) {
                            planets.add(planetDetail);
                        } else {
                            smallPlanets.add(planetDetail);
                        }
                    }
                }

                // For each house, the s value is turned through ChartNames.signName and
                // signToPlanet into a name. Its number in PlanetTables.planetNumbers picks the
                // letter key into p; a number of 1 gives "a_1".
                JSONArray housesJsonArr = data.optJSONArray("hh");
                JSONObject houseJsonObj = null;
                houses = new ArrayList<>();
                for (int i = 0; i < housesJsonArr.length(); i++) {
                    HouseDetail houseDetail = new HouseDetail();
                    houseJsonObj = housesJsonArr.optJSONObject(i);
                    String s = houseJsonObj.getString("s");
                    String d = houseJsonObj.getString("d");
                    String m = houseJsonObj.getString("m");

                    String houseToPlanet = ChartNames.signToPlanet(ChartNames.signName(s));
                    JSONObject houseInfo = p.getJSONObject((char) ('a' + PlanetTables.planetNumbers.get(houseToPlanet) -
                            1) + "_1");
                    // n and h come from that planet's entry, and its s is kept separately as s1,
                    // while the house's own s, d and m are stored as read.
                    String n = houseInfo.getString("n");
                    String h1 = houseInfo.getString("h");
                    String s1 = houseInfo.getString("s");

                    houseDetail.setD(d);
                    houseDetail.setH(h1);
                    houseDetail.setM(m);
                    houseDetail.setN(n);
                    houseDetail.setS(s);
                    houseDetail.setS1(s1);
                    houses.add(houseDetail);
                }

                // getJSONArray throws when "a" is absent, so in that case the grid keeps only its
                // headers.
                JSONArray aspects = data.getJSONArray("a");
                JSONObject aspectJson = null;
                for (int i = 0; i < aspects.length(); i++) {
                    aspectJson = aspects.getJSONObject(i);
                    String f = aspectJson.getString("f");
                    String t = aspectJson.getString("t");
                    String d = aspectJson.getString("d");

                    String substringA = f.substring(0, 1);
                    String substringB = t.substring(0, 1);
                    char fromA = substringA.toCharArray()[0];
                    char fromB = substringB.toCharArray()[0];
                    PhaseDetail phaseDetail = new PhaseDetail();
                    phaseDetail.setD(d);
                    // The position is the t letter's index, a dot, then the f letter's index. For
                    // f = "c…" and t = "e…" this gives "5.3". A later aspect with the same pair
                    // overwrites the earlier one, and header keys never collide because letter
                    // indexes start at 1.
                    phaseDetail.setPosition(
                            (fromB - 'a' + 1) + "" + "." + "" + (fromA - 'a' + 1));
                    phaseDetail.setF(substringA);
                    phaseDetail.setT(substringB);
                    phaseMap.put(phaseDetail.getPosition(), phaseDetail);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void bindAdapters() {
        // All four adapters get the same date, location and showDetail flag.
        planetAdapter = new PlanetDetailAdapter(hostActivity, dateTime, location, showDetail);
        smallPlanetAdapter = new PlanetDetailAdapter(hostActivity, dateTime, location, showDetail);
        houseAdapter = new HouseDetailAdapter(hostActivity, dateTime, location, showDetail);
        phaseAdapter = new PhaseGridAdapter(hostActivity, dateTime, location, showDetail);

        planetListView.setAdapter(planetAdapter);
        smallPlanetListView.setAdapter(smallPlanetAdapter);
        houseListView.setAdapter(houseAdapter);
        phaseGridView.setAdapter(phaseAdapter);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_more_detail_paramas_z, container, false);
    }

    @Override
    protected void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        planetListView = (ListViewInScroll) view.findViewById(R.id.list_view_planet);
        smallPlanetListView = (ListViewInScroll) view.findViewById(R.id.list_view_planet_small);
        houseListView = (ListViewInScroll) view.findViewById(R.id.list_view_gongwei);
        phaseGridView = (GridViewInScroll) view.findViewById(R.id.grid_view);

        // Only the share drawable is set on the title bar's right icon; no listener is attached in
        // this method.
        ImageView rightBtn = (ImageView) view.findViewById(R.id.iv_app_right_icon);
        Drawable draw = getResources().getDrawable(R.drawable.community_detai_share);
        rightBtn.setImageDrawable(draw);

        TextView title = (TextView) view.findViewById(R.id.tv_app_title);
        title.setText("详细参数");
        // Runs last so every view field used by bindAdapters is already assigned.
        initAdapter();
    }

    @Override
    protected void initData() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * doInBackground only parses into fields. All view and adapter work waits for onPostExecute,
     * which runs on the main thread.
     */
    private class DetailLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d("Async", "DetailAsync start");
            parseChartData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            // Swaps indexes 12 and 13 (the 'm' and 'n' entries when the parse succeeded). The size
            // check skips this when the planet loop stopped early.
            if (planets != null && planets.size() >= 14) {
                PlanetDetail detail13 = planets.get(13);
                PlanetDetail detail12 = planets.get(12);
                planets.set(13, detail12);
                planets.set(12, detail13);
            }
            // Adapters can receive null lists here when jsonData was null or parsing failed before
            // a list was created.
            planetAdapter.setData(planets);
            smallPlanetAdapter.setData(smallPlanets);
            houseAdapter.setData(houses);
            phaseAdapter.setData(phases, phaseMap);
            // The scroll view is revealed only after every adapter has its data.
            scrollView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(scrollView, View.VISIBLE);
            hostActivity.dismissDialog();
        }
    }
}
