/*
 * Builds the detailed parameter screen of a chart from the JSON string in the json_data extra: a
 * list of main planets, a list of further planets, a list of houses and an 11 by 11 aspect grid.
 * initPage finds the views and makes the adapters first, shows the progress dialog, then starts
 * DetailLoadTask. Its background step runs parseData, which fills the shared fields. onPostExecute
 * then runs on the main thread: it reorders two planets, hands every list and the grid map to its
 * adapter, reveals the scroll view and dismisses the dialog. Planets are named by letters from
 * 'a', and their JSON entries are keyed by that letter plus _1.
 */
package com.valrato.cc.activity.astro;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.ChartTables;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.adapter.HouseDetailAdapter;
import com.valrato.cc.adapter.PhaseGridAdapter;
import com.valrato.cc.adapter.PlanetDetailAdapter;
import com.valrato.cc.data.ChartNames;
import com.valrato.cc.base.BaseActivity;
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

public class MoreDetailParamasActivity extends BaseActivity {
    private ListViewInScroll planetList;
    private ListViewInScroll gongweiList;

    private ListViewInScroll smallPlanetList;

    private ScrollView scrollView;

    private PlanetDetailAdapter planetAdapter;

    private HouseDetailAdapter gongweiAdapter;

    private PlanetDetailAdapter smallPlanetAdapter;

    /**
     * Rows 'a' to 'n' of the p object, 14 entries after a full parse; stays null if json_data is
     * missing or parsing fails before it is created.
     */
    private List<PlanetDetail> planets;

    /**
     * Rows 'o' to 'y' without 'u', so 10 entries after a full parse.
     */
    private List<PlanetDetail> secondPlanets;

    private List<HouseDetail> houses;

    private List<MorePhase> phases;

    /**
     * Grid cells keyed by "row.column"; row 0 and column 0 hold planet titles, other keys hold
     * aspects parsed from the a array.
     */
    private Map<String, PhaseDetail> phaseMap;

    private GridViewInScroll gridView;

    private PhaseGridAdapter houseAdapter;

    private String userName;

    private String userSex;

    /**
     * Replaced in initViews by the no_click extra, which defaults to false, and passed to all four
     * adapters.
     */
    private boolean noClick=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_detail_paramas_z);
        initPage();
    }

    private void initPage() {
        // initViews must run first, because setupAdapters reads the list views and the name, sex
        // and no-click values it loads.
        initViews();
        setupAdapters();
        showDialog();
        // parseData runs off the main thread; the adapters receive its results only in
        // onPostExecute.
        new DetailLoadTask().execute();
    }

    private void parseData() {
        // The two loops together give the strings "1" to "25" in order, so signs.get(i) is always
        // i + 1.
        List<String> signs = new ArrayList<>();
        for (int i = 1; i < 15; i++) {
            signs.add(i + "");
        }
        for (int i = 15; i < 26; i++) {
            signs.add(i + "");
        }
        phases = new ArrayList<>();
        MorePhase phase;
        // 121 cells titled "i.j" in row-major order, from "0.0" to "10.10".
        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 11; j++) {
                phase = new MorePhase();
                phase.setTitle(i + "." + j);
                phases.add(phase);
            }
        }

        phaseMap = new HashMap<>();

        PhaseDetail detail;
        // Column headers: i + 96 turns 1 to 10 into 'a' to 'j', so key "0.3" gets the title of
        // planet 'c'.
        for (int i = 1; i < 11; i++) {
            detail = new PhaseDetail();
            String name = (char) (i + 96) + "";
            detail.setTitle(ChartTables.planetTitles.get(ChartNames.planetIdToName(name)));
            detail.setPosition("0." + i);
            phaseMap.put(detail.getPosition(), detail);
        }

        // Row headers use the same ten planets with keys "1.0" to "10.0".
        for (int i = 1; i < 11; i++) {
            detail = new PhaseDetail();
            String name = (char) (i + 96) + "";
            detail.setTitle(ChartTables.planetTitles.get(ChartNames.planetIdToName(name)));
            detail.setPosition(i + "." + 0);
            phaseMap.put(detail.getPosition(), detail);
        }


        // A missing extra leaves planets, secondPlanets and houses null, but phases and phaseMap
        // are already built, so the grid still gets its headers.
        String json_data = getIntent().getStringExtra("json_data");

        LogUtil.i("classical", "json_data:" + json_data);

        if (json_data != null) {
            try {
                JSONObject data = new JSONObject(json_data).getJSONObject("data");
                JSONObject p = data.getJSONObject("p");
                planets = new ArrayList<>();
                secondPlanets = new ArrayList<>();
                for (int i = 0; i < 25; i++) {
                    // num equals i, so c runs from 'a' to 'y'; 'u' at i = 20 is skipped and never
                    // read from p.
                    int num = Integer.parseInt(signs.get(i)) - 1;
                    char c = (char) (97 + num);
                    if (c == 'u') {
                        continue;
                    }
                    JSONObject pp = p.getJSONObject(c + "_1");
                    PlanetDetail planetDetail = new PlanetDetail();
                    planetDetail.setA(pp.getString("a"));
                    planetDetail.setAd(pp.getString("ad"));
                    planetDetail.setD(pp.getString("d"));
                    planetDetail.setH(pp.getString("h"));
                    planetDetail.setL(pp.getString("l"));
                    planetDetail.setM(pp.getString("m"));
                    planetDetail.setMm(pp.getString("mm"));
                    planetDetail.setN(pp.getString("n"));
                    planetDetail.setR(pp.getString("r"));
                    planetDetail.setS(pp.getString("s"));
                    // Indices 0 to 13 ('a' to 'n') go to the main list and 14 to 24 to the second
                    // list; a missing key throws and ends parsing.
                    if (i < 14) {
                        planets.add(planetDetail);
                    } else {
                        secondPlanets.add(planetDetail);
                    }
                }

                JSONArray hh = data.getJSONArray("hh");
                houses = new ArrayList<>();
                for (int i = 0; i < hh.length(); i++) {
                    HouseDetail houseDetail = new HouseDetail();
                    JSONObject h = hh.getJSONObject(i);
                    String s = h.getString("s");
                    String d = h.getString("d");
                    String m = h.getString("m");
                    // The house's sign string becomes a planet name, then that planet's 1-based
                    // number, then its letter: number 3 gives 'c' and key c_1. The house keeps its
                    // own s, d and m and takes n, h and s (as s1) from that planet's entry.
                    String signName = ChartNames.signToPlanet(ChartNames.signName(s));
                    int pos = ChartTables.planetNumbers.get(signName);
                    int pnum = pos - 1;
                    char c = (char) (97 + pnum);
                    JSONObject pp = p.getJSONObject(c + "_1");
                    String n = pp.getString("n");
                    String h1 = pp.getString("h");
                    String s1 = pp.getString("s");
                    houseDetail.setD(d);
                    houseDetail.setH(h1);
                    houseDetail.setM(m);
                    houseDetail.setN(n);
                    houseDetail.setS(s);
                    houseDetail.setS1(s1);
                    houses.add(houseDetail);
                }

                JSONArray phaseArry = data.getJSONArray("a");
                for (int i = 0; i < phaseArry.length(); i++) {
                    JSONObject f = phaseArry.getJSONObject(i);
                    String initF = f.getString("f");
                    String initT = f.getString("t");
                    String d = f.getString("d");
                    // Only the first character of f and t is kept, as the planet letter.
                    String f1 = initF.substring(0, 1);
                    String t1 = initT.substring(0, 1);

                    char[] a = f1.toCharArray();
                    char[] b = t1.toCharArray();

                    char c = a[0];
                    char e = b[0];

                    detail = new PhaseDetail();
                    detail.setD(d);
                    // The row comes from t and the column from f: f starting with 'c' and t
                    // starting with 'a' give 'a' - 97 + 1 = 1 and 'c' - 97 + 1 = 3, so key "1.3".
                    // A later aspect with the same pair replaces an earlier one, and only letters
                    // 'a' to 'j' give indices 1 to 10 that match a cell title.
                    detail.setPosition((e - 97 + 1) + "." + (c - 97 + 1));
                    detail.setF(f1);
                    detail.setT(t1);
                    phaseMap.put(detail.getPosition(), detail);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four adapters get the same name, sex and no-click values; their data arrives later
     * through setData.
     */
    private void setupAdapters() {
        planetAdapter = new PlanetDetailAdapter(this, userName, userSex, noClick);
        smallPlanetAdapter = new PlanetDetailAdapter(this, userName, userSex, noClick);
        gongweiAdapter = new HouseDetailAdapter(this, userName, userSex, noClick);
        houseAdapter = new PhaseGridAdapter(this, userName, userSex, noClick);
        planetList.setAdapter(planetAdapter);
        smallPlanetList.setAdapter(smallPlanetAdapter);
        gongweiList.setAdapter(gongweiAdapter);
        gridView.setAdapter(houseAdapter);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        planetList = (ListViewInScroll) findViewById(R.id.list_view_planet);
        smallPlanetList = (ListViewInScroll) findViewById(R.id.list_view_planet_small);
        gongweiList = (ListViewInScroll) findViewById(R.id.list_view_gongwei);
        gridView = (GridViewInScroll) findViewById(R.id.grid_view);
        ImageView rightIcon = (ImageView) findViewById(R.id.iv_app_right_icon);
        Drawable right = getResources().getDrawable(R.drawable.community_detai_share);
        rightIcon.setImageDrawable(right);
        TextView appTitle = (TextView) findViewById(R.id.tv_app_title);
        userName = getIntent().getStringExtra("username");
        userSex = getIntent().getStringExtra("usersex");
        noClick = getIntent().getBooleanExtra("no_click",false);
        appTitle.setText("详细参数");
    }

    private class DetailLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d("Async", "DetailAsync start");
            parseData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Swaps the entries at indices 12 and 13 before display. This needs at least 14
            // planets, so it is skipped when parsing did not provide them.
            if (planets != null && planets.size() > 13) {
                PlanetDetail lifePlanet = planets.get(13);
                PlanetDetail deathPlanet = planets.get(12);

                planets.set(13, deathPlanet);
                planets.set(12, lifePlanet);
            }
            // setData receives null here for any list that parsing did not create.
            planetAdapter.setData(planets);
            smallPlanetAdapter.setData(secondPlanets);
            gongweiAdapter.setData(houses);
            houseAdapter.setData(phases, phaseMap);
            scrollView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(scrollView, View.VISIBLE);
            dismissDialog();
        }
    }
}
