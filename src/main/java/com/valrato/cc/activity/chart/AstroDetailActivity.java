/*
 * Lets the user edit one chart type's display settings, in the mode given by the configType extra:
 * a house-system list (0), one body's detail (1), a body list (2), one aspect's detail (3) or an
 * aspect list (4). onCreate calls initViews, initData and bindListeners in that order; initData
 * loads the saved row for this chart type and user into configModel, parses its JSON into the
 * working config, and fills the list or the detail layout. Tapping a list row either returns the
 * chosen house system to the caller or opens the detail layout for that body or aspect; the row's
 * label becomes the tag of the toggle and both step buttons. The step buttons change config only,
 * and each toggle change writes config back into configModel and saves it.
 */
package com.valrato.cc.activity.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import astro.engine.ChartEngine;
import astro.engine.ChartTables;
import astro.engine.UuidUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.AstroConfig;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宫位选择页面(包括宫位、相位、星体)
 */
public class AstroDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The tag holds the label of the body or aspect the detail layout is showing. The change
     * listener reads it to choose which config field to change, so it has to be set before the
     * toggle can change.
     */
    private ToggleButton toggleAstro;
    private TextView showText;
    private TextView posText;
    /**
     * addText and subtractText carry the same label as toggleAstro in their tags, and onClick
     * passes the pressed button's tag to increaseAspect or decreaseAspect.
     */
    private TextView addText;
    private TextView subtractText;
    /**
     * Shows the value the step buttons change: an integer for an aspect, or a double such as 1.5
     * for one of the first seven bodies.
     */
    private TextView numText;
    /**
     * Used only in the list modes (configType 0, 2 and 4). It is hidden once a row opens the
     * detail layout.
     */
    private ListView detailList;
    private AstroSettingAdapter adapter;
    /**
     * Holds the toggle and the step row. It is visible from the start in configType 1 and 3, and
     * after a row tap in 2 and 4.
     */
    private RelativeLayout astroDetailLayout;

    /**
     * Database named "astro", made in initViews. initData looks up the settings row in it, and the
     * toggle listener saves the row back after each change.
     */
    private DbUtils database;

    /**
     * Working copy of the settings. It starts as a new AstroConfig and is filled by parseConfig
     * from the saved row, or from the defaults of a new one.
     */
    private AstroConfig config;

    /**
     * The weight step row. It is shown only for the seven bodies that have a weight field in
     * config (codes Sun through Satu) and hidden for every other body.
     */
    private RelativeLayout posLayout;
    /**
     * Row loaded, or made when none is saved yet, in initData. Each toggle change writes
     * config.getJson() into it and saves it again.
     */
    private AstroConfigModleNew configModel;
    /**
     * 0 宫制列表, 1 星体设置, 2 星体列表, 3 相位设置, 4 相位列表
     */
    private int configType;
    /**
     * Defaults to -1 when the extra is absent. It selects the saved row, the default settings and
     * the title, and it replaces config.chartType after parsing.
     */
    private int chartType;
    /**
     * Filled only in configType 2 with body labels in ChartTables.planetCodes order. onItemClick
     * reads the tapped position from this list.
     */
    private List<String> houseNames;
    /**
     * Filled only in configType 4 with the eleven aspect labels, in the order 0, 60, 90, 120, 180,
     * 30, 45, 72, 135, 144 and 150 degrees.
     */
    private List<String> aspectNames;

    /**
     * Each lastX field starts at -1. showAspect sets it to the matching config counter when that
     * aspect's detail opens.
     */
    private int lastCont = -1;
    private int lastSext = -1;
    private int lastTrit = -1;
    private int lastOppt = -1;
    private int lastSqut = -1;
    private int lastA30t = -1;
    private int lastA45t = -1;
    private int lastA72t = -1;
    private int lastA135t = -1;
    private int lastA144t = -1;
    private int lastA150t = -1;

    /**
     * The order matters. initData reads the views that initViews finds, and bindListeners runs
     * last, so the setChecked calls made while initData fills the screen do not reach the change
     * listener and do not save the row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astro_detail);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Connects the list, the toggle and both step buttons. The list and the buttons go to this
     * activity's own onItemClick and onClick.
     */
    private void bindListeners() {
        detailList.setOnItemClickListener(this);
        toggleAstro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change runs this path, whether it comes from a tap or from setChecked
                // after binding (checkPlanet and showAspect in onItemClick). The label tag picks
                // the field, config is turned into JSON, that JSON is stored in configModel, and
                // the row is saved.
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                String tag = (String) toggleAstro.getTag();
                applyToggle(tag, isChecked);

                // This is the only place the shown code saves settings. Values changed with the
                // step buttons stay in config until a toggle change reaches this line.
                String json = config.getJson();
                configModel.setAstroConfig(json);

                try {
                    // saveOrUpdate writes the row whether it came from findFirst or was made new
                    // in initData. A DbException is only printed, so the toggle and config keep
                    // the new state either way.
                    database.saveOrUpdate(configModel);
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                }

            }
        });

        addText.setOnClickListener(this);
        subtractText.setOnClickListener(this);
    }


    /**
     * Runs two switches on the same label. An aspect label sets the matching aXEnable field to the
     * string "true" or "false"; a body label adds its code to config.planets or removes it. The
     * two label sets do not overlap, so at most one branch acts, and an unknown label changes
     * nothing. For example, tag "火星" with isChecked false calls updatePlanets("Mars", false).
     */
    private void applyToggle(String tag, boolean isChecked) {
        switch (tag) {
            case "0度相位":
                if (isChecked) {
                    config.a0Enable = "true";
                } else {
                    config.a0Enable = "false";
                }
                break;
            case "60度相位":
                if (isChecked) {
                    config.a60Enable = "true";
                } else {
                    config.a60Enable = "false";
                }
                break;
            case "90度相位":
                if (isChecked) {
                    config.a90Enable = "true";
                } else {
                    config.a90Enable = "false";
                }
                break;
            case "120度相位":
                if (isChecked) {
                    config.a120Enable = "true";
                } else {
                    config.a120Enable = "false";
                }
                break;
            case "180度相位":
                if (isChecked) {
                    config.a180Enable = "true";
                } else {
                    config.a180Enable = "false";
                }
                break;
            case "30度相位":
                if (isChecked) {
                    config.a30Enable = "true";
                } else {
                    config.a30Enable = "false";
                }
                break;
            case "45度相位":
                if (isChecked) {
                    config.a45Enable = "true";
                } else {
                    config.a45Enable = "false";
                }
                break;
            case "72度相位":
                if (isChecked) {
                    config.a72Enable = "true";
                } else {
                    config.a72Enable = "false";
                }
                break;
            case "135度相位":
                if (isChecked) {
                    config.a135Enable = "true";
                } else {
                    config.a135Enable = "false";
                }
                break;
            case "144度相位":
                if (isChecked) {
                    config.a144Enable = "true";
                } else {
                    config.a144Enable = "false";
                }
                break;
            case "150度相位":
                if (isChecked) {
                    config.a150Enable = "true";
                } else {
                    config.a150Enable = "false";
                }
                break;
            default:
                break;

        }

        // Each body label maps to a fixed code as stored in config.planets. These codes must match
        // the ones onItemClick passes to checkPlanet, or the toggle will not reflect the saved
        // list.
        switch (tag) {
            case "太阳":
                updatePlanets("Sun", isChecked);
                break;
            case "月亮":
                updatePlanets("Moon", isChecked);
                break;
            case "水星":
                updatePlanets("Merc", isChecked);
                break;
            case "金星":
                updatePlanets("Venu", isChecked);
                break;
            case "火星":
                updatePlanets("Mars", isChecked);
                break;
            case "木星":
                updatePlanets("Jupi", isChecked);
                break;
            case "土星":
                updatePlanets("Satu", isChecked);
                break;
            case "天王":
                updatePlanets("Uran", isChecked);
                break;
            case "海王":
                updatePlanets("Nept", isChecked);
                break;
            case "冥王":
                updatePlanets("Plut", isChecked);
                break;
            case "凯龙":
                updatePlanets("Chir", isChecked);
                break;
            case "谷神":
                updatePlanets("Cere", isChecked);
                break;
            case "智神":
                updatePlanets("Pall", isChecked);
                break;
            case "婚神":
                updatePlanets("Juno", isChecked);
                break;
            case "灶神":
                updatePlanets("Vest", isChecked);
                break;
            case "北交":
                updatePlanets("Node", isChecked);
                break;
            case "南交":
                updatePlanets("Sout", isChecked);
                break;
            case "莉莉斯":
                updatePlanets("Lili", isChecked);
                break;
            case "福点":
                updatePlanets("Fort", isChecked);
                break;
            case "宿命":
                updatePlanets("Vert", isChecked);
                break;
            case "东方":
                updatePlanets("East", isChecked);
                break;
            case "天顶":
                updatePlanets("Top", isChecked);
                break;
            case "下降":
                updatePlanets("Dec", isChecked);
                break;
            case "天底":
                updatePlanets("Bot", isChecked);
                break;
            case "上升":
                updatePlanets("Asc", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Steps the value for the label up by one unit and shows it in numText: aspect counters go up
     * by 1 and body weights by 0.5, with no upper bound. For example, config.sunAdd 1.0 with tag
     * "太阳" becomes 1.5 and numText shows "1.5". Only config changes here; nothing is saved.
     */
    private void increaseAspect(String tag) {
        switch (tag) {
            case "0度相位":
                config.cont++;
                numText.setText(String.valueOf(config.cont));
                break;
            case "60度相位":
                config.sext++;
                numText.setText(String.valueOf(config.sext));
                break;
            case "90度相位":
                config.squt++;
                numText.setText(String.valueOf(config.squt));
                break;
            case "120度相位":
                config.trit++;
                numText.setText(String.valueOf(config.trit));
                break;
            case "180度相位":
                config.oppt++;
                numText.setText(String.valueOf(config.oppt));
                break;
            case "30度相位":
                config.a30t++;
                numText.setText(String.valueOf(config.a30t));
                break;
            case "45度相位":
                config.a45t++;
                numText.setText(String.valueOf(config.a45t));
                break;
            case "72度相位":
                config.a72t++;
                numText.setText(String.valueOf(config.a72t));
                break;
            case "135度相位":
                config.a135t++;
                numText.setText(String.valueOf(config.a135t));
                break;
            case "144度相位":
                config.a144t++;
                numText.setText(String.valueOf(config.a144t));
                break;
            case "150度相位":
                config.a150t++;
                numText.setText(String.valueOf(config.a150t));
                break;
            default:
                break;
        }

        // Only the first seven body labels map to an index. Any other label, aspect labels
        // included, leaves i at -1 so no weight changes. This matches the bodies for which
        // posLayout is shown.
        int i = -1;
        switch (tag) {
            case "太阳":
                i = 0;
                break;
            case "月亮":
                i = 1;
                break;
            case "水星":
                i = 2;
                break;
            case "金星":
                i = 3;
                break;
            case "火星":
                i = 4;
                break;
            case "木星":
                i = 5;
                break;
            case "土星":
                i = 6;
                break;
        }
        switch (i) {
            case 0:
                config.sunAdd += 0.5;
                numText.setText(String.valueOf(config.sunAdd));
                break;
            case 1:
                config.moonAdd += 0.5;
                numText.setText(String.valueOf(config.moonAdd));
                break;
            case 2:
                config.mercAdd += 0.5;
                numText.setText(String.valueOf(config.mercAdd));
                break;
            case 3:
                config.venuAdd += 0.5;
                numText.setText(String.valueOf(config.venuAdd));
                break;
            case 4:
                config.marsAdd += 0.5;
                numText.setText(String.valueOf(config.marsAdd));
                break;
            case 5:
                config.jupiAdd += 0.5;
                numText.setText(String.valueOf(config.jupiAdd));
                break;
            case 6:
                config.satuAdd += 0.5;
                numText.setText(String.valueOf(config.satuAdd));
                break;
        }


    }

    /**
     * The downward counterpart of increaseAspect, with each value clamped at zero so it never goes
     * below 0. For example, config.sext 0 becomes -1 and is reset to 0, so numText shows "0";
     * config.moonAdd 0.5 becomes 0.0 and shows "0.0".
     */
    private void decreaseAspect(String tag) {
        switch (tag) {
            case "0度相位":
                config.cont--;
                if (config.cont < 0) {
                    config.cont = 0;
                }
                numText.setText(String.valueOf(config.cont));
                break;
            case "60度相位":
                config.sext--;
                if (config.sext < 0) {
                    config.sext = 0;
                }
                numText.setText(String.valueOf(config.sext));
                break;
            case "90度相位":
                config.squt--;
                if (config.squt < 0) {
                    config.squt = 0;
                }
                numText.setText(String.valueOf(config.squt));
                break;
            case "120度相位":
                config.trit--;
                if (config.trit < 0) {
                    config.trit = 0;
                }
                numText.setText(String.valueOf(config.trit));
                break;
            case "180度相位":
                config.oppt--;
                if (config.oppt < 0) {
                    config.oppt = 0;
                }
                numText.setText(String.valueOf(config.oppt));
                break;
            case "30度相位":
                config.a30t--;
                if (config.a30t < 0) {
                    config.a30t = 0;
                }
                numText.setText(String.valueOf(config.a30t));
                break;
            case "45度相位":
                config.a45t--;
                if (config.a45t < 0) {
                    config.a45t = 0;
                }
                numText.setText(String.valueOf(config.a45t));
                break;
            case "72度相位":
                config.a72t--;
                if (config.a72t < 0) {
                    config.a72t = 0;
                }
                numText.setText(String.valueOf(config.a72t));
                break;
            case "135度相位":
                config.a135t--;
                if (config.a135t < 0) {
                    config.a135t = 0;
                }
                numText.setText(String.valueOf(config.a135t));
                break;
            case "144度相位":
                config.a144t--;
                if (config.a144t < 0) {
                    config.a144t = 0;
                }
                numText.setText(String.valueOf(config.a144t));
                break;
            case "150度相位":
                config.a150t--;
                if (config.a150t < 0) {
                    config.a150t = 0;
                }
                numText.setText(String.valueOf(config.a150t));
                break;
            default:
                break;
        }


        int i = -1;
        switch (tag) {
            case "太阳":
                i = 0;
                break;
            case "月亮":
                i = 1;
                break;
            case "水星":
                i = 2;
                break;
            case "金星":
                i = 3;
                break;
            case "火星":
                i = 4;
                break;
            case "木星":
                i = 5;
                break;
            case "土星":
                i = 6;
                break;
        }

        // The clamp also covers weights that are not multiples of 0.5. For example, 0.25 minus 0.5
        // gives -0.25, which is reset to 0.
        switch (i) {
            case 0:
                config.sunAdd -= 0.5;
                if (config.sunAdd < 0) {
                    config.sunAdd = 0;
                }
                numText.setText(String.valueOf(config.sunAdd));
                break;
            case 1:
                config.moonAdd -= 0.5;
                if (config.moonAdd < 0) {
                    config.moonAdd = 0;
                }
                numText.setText(String.valueOf(config.moonAdd));
                break;
            case 2:
                config.mercAdd -= 0.5;
                if (config.mercAdd < 0) {
                    config.mercAdd = 0;
                }
                numText.setText(String.valueOf(config.mercAdd));
                break;
            case 3:
                config.venuAdd -= 0.5;
                if (config.venuAdd < 0) {
                    config.venuAdd = 0;
                }
                numText.setText(String.valueOf(config.venuAdd));
                break;
            case 4:
                config.marsAdd -= 0.5;
                if (config.marsAdd < 0) {
                    config.marsAdd = 0;
                }
                numText.setText(String.valueOf(config.marsAdd));
                break;
            case 5:
                config.jupiAdd -= 0.5;
                if (config.jupiAdd < 0) {
                    config.jupiAdd = 0;
                }
                numText.setText(String.valueOf(config.jupiAdd));
                break;
            case 6:
                config.satuAdd -= 0.5;
                if (config.satuAdd < 0) {
                    config.satuAdd = 0;
                }
                numText.setText(String.valueOf(config.satuAdd));
                break;
        }


    }

    /**
     * config.planets is a space-separated list of codes, and matching is by substring, not by
     * whole word. Adding appends a space and the code when the code is absent: "Sun Moon" plus
     * "Mars" gives "Sun Moon Mars", and an empty string plus "Sun" gives " Sun". Removing first
     * tries the code with a leading space, which covers any entry after the first: removing "Moon"
     * from "Sun Moon Mars" gives "Sun Mars". The first entry has no leading space, so the second
     * branch removes it with its trailing space: removing "Sun" gives "Moon Mars".
     */
    private void updatePlanets(String addPlanet, boolean isChecked) {
        if (isChecked) {
            if (!config.planets.contains(addPlanet)) {
                config.planets = config.planets + " " + addPlanet;
            }
        } else {
            if (config.planets.contains(" " + addPlanet)) {
                config.planets = config.planets.replace(" " + addPlanet, "");
            } else if (config.planets.contains(addPlanet)) {
                config.planets = config.planets.replace(addPlanet + " ", "");
            }

        }
        LogUtil.d("chartType", "planets  :" + config.planets);
    }

    /**
     * Checks the toggle when the code occurs anywhere in config.planets. It never unchecks, so an
     * absent code leaves the toggle as it was. It is called after the listeners are bound, so a
     * change from off to on fires the listener and saves the row.
     */
    private void checkPlanet(String planet) {
        if (config.planets.contains(planet)) {
            toggleAstro.setChecked(true);
        }
    }

    /**
     * A tap's effect depends on configType. In 0 it returns the choice and closes; in 2 and 4 it
     * swaps the list for the detail layout of the tapped body or aspect. In 1 and 3 the list is
     * hidden, so taps do not arrive. The label at the tapped position becomes the tag of the
     * toggle and both step buttons, which the later handlers read.
     */
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (configType == 0) {
            // The row position is used directly as the house system index. It matches
            // AstroConfig.HOUSE_CUSP because initData filled the list from that array in order, so
            // tapping the third row returns houseCusp 2.
            config.houseCusp = position;
            // The JSON built here is discarded and nothing is saved. The choice reaches the caller
            // only through the houseCusp extra with result code 2002.
            config.getJson();
            Intent intent = new Intent();
            intent.putExtra("houseCusp", config.houseCusp);
            setResult(2002, intent);
            finish();

        } else if (configType == 2) {
            detailList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(detailList, View.GONE);
            astroDetailLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.VISIBLE);
            // houseNames holds labels in planetCodes order, so the position picks the label of the
            // tapped row.
            toggleAstro.setTag(houseNames.get(position));
            addText.setTag(houseNames.get(position));
            subtractText.setTag(houseNames.get(position));
            String toggleTag = (String) toggleAstro.getTag();
            // Maps the label to an index. Indexes 0 to 6 are the bodies with weight fields, which
            // also show their weight in numText and show posLayout; 7 to 24 only set the toggle
            // and hide posLayout. A label outside these 25 leaves i at -1, no case runs, and
            // posLayout keeps whatever visibility it had.
            int i = -1;
            switch (toggleTag) {
                case "太阳":
                    i = 0;
                    break;
                case "月亮":
                    i = 1;
                    break;
                case "水星":
                    i = 2;
                    break;
                case "金星":
                    i = 3;
                    break;
                case "火星":
                    i = 4;
                    break;
                case "木星":
                    i = 5;
                    break;
                case "土星":
                    i = 6;
                    break;
                case "天王":
                    i = 7;
                    break;
                case "海王":
                    i = 8;
                    break;
                case "冥王":
                    i = 9;
                    break;
                case "凯龙":
                    i = 10;
                    break;
                case "谷神":
                    i = 11;
                    break;
                case "智神":
                    i = 12;
                    break;
                case "婚神":
                    i = 13;
                    break;
                case "灶神":
                    i = 14;
                    break;
                case "北交":
                    i = 15;
                    break;
                case "南交":
                    i = 16;
                    break;
                case "莉莉斯":
                    i = 17;
                    break;
                case "福点":
                    i = 18;
                    break;
                case "宿命":
                    i = 19;
                    break;
                case "东方":
                    i = 20;
                    break;
                case "天顶":
                    i = 21;
                    break;
                case "下降":
                    i = 22;
                    break;
                case "天底":
                    i = 23;
                    break;
                case "上升":
                    i = 24;
                    break;

            }
            switch (i) {
                case 0:
                    checkPlanet("Sun");
                    numText.setText(String.valueOf(config.sunAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 1:
                    checkPlanet("Moon");
                    numText.setText(String.valueOf(config.moonAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 2:
                    checkPlanet("Merc");
                    numText.setText(String.valueOf(config.mercAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 3:
                    checkPlanet("Venu");
                    numText.setText(String.valueOf(config.venuAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 4:
                    checkPlanet("Mars");
                    numText.setText(String.valueOf(config.marsAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 5:
                    checkPlanet("Jupi");
                    numText.setText(String.valueOf(config.jupiAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 6:
                    checkPlanet("Satu");
                    numText.setText(String.valueOf(config.satuAdd));
                    posLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                    break;
                case 7:
                    checkPlanet("Uran");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 8:
                    checkPlanet("Nept");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 9:
                    checkPlanet("Plut");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 10:
                    checkPlanet("Chir");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 11:
                    checkPlanet("Cere");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 12:
                    checkPlanet("Pall");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 13:
                    checkPlanet("Juno");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 14:
                    checkPlanet("Vest");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 15:
                    checkPlanet("Node");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 16:
                    checkPlanet("Sout");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 17:
                    checkPlanet("Lili");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 18:
                    checkPlanet("Fort");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 19:
                    checkPlanet("Vert");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 20:
                    checkPlanet("East");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 21:
                    checkPlanet("Top");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 22:
                    checkPlanet("Dec");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 23:
                    checkPlanet("Bot");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
                case 24:
                    checkPlanet("Asc");
                    posLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                    break;
            }


        } else if (configType == 4) {
            detailList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(detailList, View.GONE);
            astroDetailLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.VISIBLE);
            // The aspect label at this position, one of the eleven in aspectNames, becomes the tag
            // of the toggle and both step buttons. showAspect then loads that aspect's state.
            toggleAstro.setTag(aspectNames.get(position));
            addText.setTag(aspectNames.get(position));
            subtractText.setTag(aspectNames.get(position));
            String tag = (String) toggleAstro.getTag();

            showAspect(tag);

        }
    }

    /**
     * Loads one aspect's state into the detail layout. The integer counter goes to numText and to
     * the matching lastX field. The toggle is checked only when the enable string equals "true"
     * exactly, so "TRUE" or any other text reads as off. Unlike checkPlanet, this also unchecks.
     * In configType 3 it runs from initData before binding, so nothing is saved; from onItemClick,
     * a change of state fires the listener and saves the row.
     */
    private void showAspect(String tag) {
        switch (tag) {
            case "0度相位":
                lastCont = config.cont;
                numText.setText(String.valueOf(lastCont));
                if (config.a0Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "60度相位":
                lastSext = config.sext;
                numText.setText(String.valueOf(lastSext));
                if (config.a60Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "90度相位":
                lastSqut = config.squt;
                numText.setText(String.valueOf(lastSqut));
                if (config.a90Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "120度相位":
                lastTrit = config.trit;
                numText.setText(String.valueOf(lastTrit));
                if (config.a120Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "180度相位":
                lastOppt = config.oppt;
                numText.setText(String.valueOf(lastOppt));
                if (config.a180Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "30度相位":
                lastA30t = config.a30t;
                numText.setText(String.valueOf(lastA30t));
                if (config.a30Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "45度相位":
                lastA45t = config.a45t;
                numText.setText(String.valueOf(lastA45t));
                if (config.a45Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "72度相位":
                lastA72t = config.a72t;
                numText.setText(String.valueOf(lastA72t));
                if (config.a72Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "135度相位":
                lastA135t = config.a135t;
                numText.setText(String.valueOf(lastA135t));
                if (config.a135Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "144度相位":
                lastA144t = config.a144t;
                numText.setText(String.valueOf(lastA144t));
                if (config.a144Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            case "150度相位":
                lastA150t = config.a150t;
                numText.setText(String.valueOf(lastA150t));
                if (config.a150Enable.equals("true")) {
                    toggleAstro.setChecked(true);
                } else {
                    toggleAstro.setChecked(false);
                }
                break;
            default:
                break;
        }

    }


    /**
     * 初始化控件
     */
    private void initViews() {
        toggleAstro = (ToggleButton) findViewById(R.id.tb_astro);
        showText = (TextView) findViewById(R.id.tv_astro_show);
        posText = (TextView) findViewById(R.id.tv_astro_pos);
        addText = (TextView) findViewById(R.id.tv_astro_add);
        subtractText = (TextView) findViewById(R.id.tv_astro_subtract);
        numText = (TextView) findViewById(R.id.tv_astro_num);

        detailList = (ListView) findViewById(R.id.lv_astro_detail);
        // The adapter starts empty. initData gives it the house, body or aspect labels in the list
        // modes, and the tapped position is read back against those same lists.
        adapter = new AstroSettingAdapter(this);
        detailList.setAdapter(adapter);

        astroDetailLayout = (RelativeLayout) findViewById(R.id.rl_astro_detail);
        // Opens the database that initData queries right after this method, so it must be created
        // first.
        database = DbUtils.create(this, "astro");

        posLayout = (RelativeLayout) findViewById(R.id.rl_astro_pos);

    }

    /**
     * Reads the extras, fills config from the saved row, then sets up the views for configType.
     * configType and chartType default to -1 when absent. The "astro" extra is a body label for
     * mode 1, and "pos" is an aspect label for mode 3 and the toggle tag for mode 2. A configType
     * outside 0 to 4 sets up no views. The toggle listener is not bound yet, so the setChecked
     * calls here never save.
     */
    private void initData() {
        configType = getIntent().getIntExtra("configType", -1);
        chartType = getIntent().getIntExtra("chartType", -1);
        String addPlanet = getIntent().getStringExtra("astro");
        String pos = getIntent().getStringExtra("pos");
        // A new AstroConfig is made on each start, and parseConfig then overwrites its fields from
        // the row's JSON.
        config = new AstroConfig();
        textView = (TextView) findViewById(R.id.tv_app_title);
        // Sets the title to the chart type's name when chartType is below the array's length.
        if (ChartTables.chartTypeNames.length > chartType) {
            textView.setText(ChartTables.chartTypeNames[chartType]);
        }
        try {
            // Looks up the row matching both chartType and PrefsUtil.getUserId(). When no row
            // matches, a new custom row (model 3) with the chart type's default settings is made,
            // and the first change saves it. Any exception is printed, and the page still opens.
            configModel = (AstroConfigModleNew) database.findFirst(Selector.from(AstroConfigModleNew.class).where("chartType", "=", chartType).and(WhereBuilder.b("authorId", "=", PrefsUtil.getUserId())));
            if (configModel == null) {
                configModel = new AstroConfigModleNew();
                configModel.setId("astr" + UuidUtil.randomUUID());
                configModel.setChartType(chartType);
                configModel.setAuthorId(PrefsUtil.getUserId());
                configModel.setAstroConfig(ChartEngine.getDefaultConf(chartType));
                configModel.setModel(3);
            }
            // parseConfig is inside this try, so a failed lookup skips it and config keeps the
            // values AstroConfig gave it. It runs for a found row and a new one alike; for a new
            // row it reads the default settings JSON.
            parseConfig();
            LogUtil.i("php", "选择宫位页面显示--->" + configModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (configType == 0) {
            detailList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(detailList, View.VISIBLE);
            astroDetailLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.GONE);
            List<String> houseCusps = new ArrayList<>();
            // The rows are the HOUSE_CUSP entries in array order, so a row's position equals the
            // houseCusp index that onItemClick returns.
            for (int i = 0; i < AstroConfig.HOUSE_CUSP.length; i++) {
                houseCusps.add(AstroConfig.HOUSE_CUSP[i]);
            }
            adapter.setListData(houseCusps);

        } else if (configType == 1) {
            // The toggle starts checked whatever config.planets holds. No listener is bound yet,
            // so this does not add the body to config.planets or save the row.
            toggleAstro.setChecked(true);
            addText.setTag(addPlanet);
            subtractText.setTag(addPlanet);
            detailList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(detailList, View.GONE);
            astroDetailLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.VISIBLE);
            showText.setText("显示星体");
            posText.setText("相位加权");

            // With no "astro" extra, both step buttons' tags are null, the toggle gets no tag, and
            // numText and posLayout stay as laid out.
            if (addPlanet != null) {
                toggleAstro.setTag(addPlanet);
                int i = -1;
                switch (addPlanet) {
                    case "太阳":
                        i = 0;
                        break;
                    case "月亮":
                        i = 1;
                        break;
                    case "水星":
                        i = 2;
                        break;
                    case "金星":
                        i = 3;
                        break;
                    case "火星":
                        i = 4;
                        break;
                    case "木星":
                        i = 5;
                        break;
                    case "土星":
                        i = 6;
                        break;
                }

                // Uses the same seven-body mapping as onItemClick. Bodies 0 to 6 show their weight
                // and the step row; any other label, the later bodies included, hides it.
                switch (i) {
                    case 0:
                        double sunAdd = config.sunAdd;
                        numText.setText(String.valueOf(sunAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    case 1:
                        double moonAdd = config.moonAdd;
                        numText.setText(String.valueOf(moonAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    case 2:
                        double mercAdd = config.mercAdd;
                        numText.setText(String.valueOf(mercAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    case 3:
                        double venuAdd = config.venuAdd;
                        numText.setText(String.valueOf(venuAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    case 4:
                        double marsAdd = config.marsAdd;
                        numText.setText(String.valueOf(marsAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    case 5:
                        double jupiAdd = config.jupiAdd;
                        numText.setText(String.valueOf(jupiAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    case 6:
                        double satuAdd = config.satuAdd;
                        numText.setText(String.valueOf(satuAdd));
                        posLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(posLayout, View.VISIBLE);
                        break;
                    default:
                        posLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(posLayout, View.GONE);
                        break;
                }

            }
        } else if (configType == 2) {
            detailList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(detailList, View.VISIBLE);
            astroDetailLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.GONE);
            houseNames = new ArrayList<>();
            for (int i = 0; i < ChartTables.planetCodes.length; i++) {
                // The list labels come from ChartTables.planetLabels, looked up by each entry of ChartTables.planetCodes. The resulting
                // order is the one onItemClick relies on.
                houseNames.add(ChartTables.planetLabels.get(ChartTables.planetCodes[i]));
            }
            adapter.setListData(houseNames);
            toggleAstro.setTag(pos);

        } else if (configType == 3) {
            // configType 3 opens straight on the detail of the aspect named by the "pos" extra,
            // with the labels switched to the aspect wording.
            LogUtil.d("chartType", "mAstroConfig:   " + config.toString());
            detailList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(detailList, View.GONE);
            astroDetailLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.VISIBLE);
            showText.setText("启用此相位");
            posText.setText("相位容许度");
            toggleAstro.setTag(pos);
            addText.setTag(pos);
            subtractText.setTag(pos);

            if (pos != null) {
                // Runs before bindListeners, so setting the toggle here does not save the row.
                showAspect(pos);
            }

        } else if (configType == 4) {
            detailList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(detailList, View.VISIBLE);
            astroDetailLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(astroDetailLayout, View.GONE);
            aspectNames = new ArrayList<>();
            // These labels are the exact strings matched by applyToggle, increaseAspect,
            // decreaseAspect and showAspect; the order here only sets the row order.
            aspectNames.add("0度相位");
            aspectNames.add("60度相位");
            aspectNames.add("90度相位");
            aspectNames.add("120度相位");
            aspectNames.add("180度相位");
            aspectNames.add("30度相位");
            aspectNames.add("45度相位");
            aspectNames.add("72度相位");
            aspectNames.add("135度相位");
            aspectNames.add("144度相位");
            aspectNames.add("150度相位");
            adapter.setListData(aspectNames);
        }

    }

    /**
     * Copies the row's settings JSON into config field by field. getString, getInt and getDouble
     * throw JSONException when a key is missing or its value cannot be read as that type, and the
     * catch only prints it. Fields read before the failing key keep their new values, later ones
     * keep what AstroConfig set, and the closing chartType assignment is skipped.
     */
    private void parseConfig() {
        String configs = configModel.getAstroConfig();

        try {
            JSONObject jsonObject = new JSONObject(configs);
            config.planets = jsonObject.getString("planets");
            config.chartType = jsonObject.getInt("chartType");
            config.houseCusp = jsonObject.getInt("houseCusp");

            config.a0Enable = jsonObject.getString("a0Enable");
            config.a30Enable = jsonObject.getString("a30Enable");
            config.a45Enable = jsonObject.getString("a45Enable");
            config.a60Enable = jsonObject.getString("a60Enable");
            config.a72Enable = jsonObject.getString("a72Enable");
            config.a90Enable = jsonObject.getString("a90Enable");
            config.a120Enable = jsonObject.getString("a120Enable");
            config.a135Enable = jsonObject.getString("a135Enable");
            config.a144Enable = jsonObject.getString("a144Enable");
            config.a150Enable = jsonObject.getString("a150Enable");
            config.a180Enable = jsonObject.getString("a180Enable");

            // Weights are doubles, such as 1.5, that the step buttons move by 0.5. The counters
            // below are integers moved by 1.
            config.sunAdd = jsonObject.getDouble("sunAdd");
            config.moonAdd = jsonObject.getDouble("moonAdd");
            config.mercAdd = jsonObject.getDouble("mercAdd");
            config.venuAdd = jsonObject.getDouble("venuAdd");
            config.marsAdd = jsonObject.getDouble("marsAdd");
            config.jupiAdd = jsonObject.getDouble("jupiAdd");
            config.satuAdd = jsonObject.getDouble("satuAdd");

            config.cont = jsonObject.getInt("cont");
            config.sext = jsonObject.getInt("sext");
            config.trit = jsonObject.getInt("trit");
            config.oppt = jsonObject.getInt("oppt");
            config.squt = jsonObject.getInt("squt");
            config.a30t = jsonObject.getInt("a30t");
            config.a45t = jsonObject.getInt("a45t");
            config.a72t = jsonObject.getInt("a72t");
            config.a135t = jsonObject.getInt("a135t");
            config.a144t = jsonObject.getInt("a144t");
            config.a150t = jsonObject.getInt("a150t");
            // The chartType from the intent replaces the value read from the JSON a few lines
            // earlier, so config matches the chart type this screen was opened for.
            config.chartType = chartType;
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Dispatches by view id. The label to change comes from the pressed button's tag, which
     * initData or onItemClick set along with the toggle's tag. Any other id falls through with no
     * effect.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_astro_add:
                increaseAspect((String) addText.getTag());
                break;
            case R.id.tv_astro_subtract:
                decreaseAspect((String) subtractText.getTag());
                break;
        }
    }

}
