/*
 * Lets the user pick sun, moon, rising, Venus and Mars signs from five fold-out grids and then
 * starts a search for people matching them. Each row header opens its grid and closes any other
 * one, and openedIndex tracks which grid is open so the right arrow can be turned back. Picking a
 * grid item stores the position in that grid's AstroGridAdapter, shows the label in the row's
 * TextView and closes the grid. The sun and Venus grids pass positions to each other's adapters
 * and read an enabled flag from each item view's tag. On search, the row labels are turned into a
 * JSON query and passed to one of two result pages, chosen by a stored preference flag.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shared.app.core.common.text.util.AstroIndex;
import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按照相同的日月升星座找人
 */
public class FindPeopleWithAstroActivity extends BaseActivity implements View.OnClickListener {


    /**
     * One grid per row, held in the same order as openedIndex counts them: sun, moon, rising,
     * Venus, Mars.
     */
    private GridViewInScroll sunGrid, moonGrid, ascGrid, venusGrid, marsGrid;
    /**
     * Which grid is currently expanded, 1 to 5 in the order above, or -1 when none is;
     * collapseAllGrids reads it to reset the right arrow.
     */
    private int openedIndex = -1;

    /**
     * Each adapter keeps its own grid's selected position, so a pick in one grid never changes
     * another grid's selection.
     */
    private AstroGridAdapter sunAdapter, moonAdapter, ascAdapter, venusAdapter, marsAdapter;
    /**
     * Clickable row headers that open or close their grid in onClick.
     */
    private RelativeLayout sunRow, moonRow, ascRow, venusRow, marsRow;

    /**
     * Labels of the current picks; the search reads these texts rather than the adapter positions.
     */
    private TextView sunText, moonText, ascText, venusText, marsText;
    /**
     * Arrows turned to 180 degrees while their grid is open and back to 0 when it closes.
     */
    private ImageView sunArrow, moonArrow, ascArrow, venusArrow, marsArrow;

    private TextView searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_people_with_astro);

        // Must run first: initAdapters, bindClickListeners and preselectFromSelfDoc all use the
        // view fields set here.
        findViews();

        initAdapters();
        bindClickListeners();

        // Has to come after bindClickListeners, because the preselection goes through
        // performItemClick and only works once the grid listeners exist.
        preselectFromSelfDoc();

        // Reports that this page is open under a label string; onDestroy closes it with the same
        // string.
        ServiceFactory.create(MemberService.class).openFunctionPage("同年日月生");
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        sunRow.setOnClickListener(this);
        moonRow.setOnClickListener(this);
        ascRow.setOnClickListener(this);
        venusRow.setOnClickListener(this);
        marsRow.setOnClickListener(this);

        searchText.setOnClickListener(this);

        // A sun pick also tells venusAdapter the new sun position, and first undoes the Venus
        // choice when the tapped item is flagged as not allowed.
        sunGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Read before any reset below, so the toast can still name the Venus sign that is
                // about to be cleared.
                int venusPosition = venusAdapter.getSelectPosition();
                // Defaults to enabled because the view can be null, for example when
                // preselectFromSelfDoc passes getChildAt for a grid with no child at that index.
                boolean isEnable = true;

                if (null != view) {
                    isEnable = (boolean) view.getTag();
                }

                // For a disabled item, Venus goes back to position 0 with the label "不限", and
                // sunAdapter's sun pick is set to 0, before the new sun pick is applied.
                if (!isEnable) {
                    ToastUtil.show(FindPeopleWithAstroActivity.this, "当太阳星座为" + sunAdapter.getItem(
                            sunAdapter.getSunSelect()) + "时，金星是不可能为" + venusAdapter.getItem(venusPosition) + "的，重新选择一下吧");
                    venusText.setText("不限");
                    venusAdapter.setSelectPosition(0);
                    sunAdapter.setSunSelect(0);
                }
                // Runs after the possible reset, so venusAdapter always ends up with the newly
                // tapped sun position.
                venusAdapter.setSunSelect(position);

                sunAdapter.setSelectPosition(position);
                String text = (String) sunAdapter.getItem(position);
                sunText.setText(text);
                // Closing the grid from here leaves openedIndex as it is; the next row tap that
                // calls collapseAllGrids turns this arrow to 0 again.
                AnimUtil.setRotationTo0(sunArrow);
                sunGrid.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sunGrid, View.GONE);

            }
        });

        moonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Moon, rising and Mars picks have no cross-checks: store the position, show the
                // label, then close the grid.
                moonAdapter.setSelectPosition(position);
                String text = (String) moonAdapter.getItem(position);
                moonText.setText(text);
                moonGrid.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(moonGrid, View.GONE);
                AnimUtil.setRotationTo0(moonArrow);
            }
        });

        ascGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ascAdapter.setSelectPosition(position);
                String text = (String) ascAdapter.getItem(position);
                ascText.setText(text);
                ascGrid.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ascGrid, View.GONE);
                AnimUtil.setRotationTo0(ascArrow);
            }
        });

        venusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The enabled flag comes from the tapped item view's tag, which the adapter is
                // expected to set.
                boolean isEnable = (boolean) (view.getTag());

                // Only an enabled item is taken; its position also goes to sunAdapter so the two
                // grids stay in step.
                if (isEnable) {
                    sunAdapter.setSunSelect(position);
                    venusAdapter.setSelectPosition(position);
                    String text = (String) venusAdapter.getItem(position);
                    venusText.setText(text);
                    venusGrid.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(venusGrid, View.GONE);
                    AnimUtil.setRotationTo0(venusArrow);
                } else {
                    ToastUtil.show(FindPeopleWithAstroActivity.this, "当太阳星座为" + sunAdapter.getItem(
                            sunAdapter.getSelectPosition()) + "时，此项不可选哦");
                }
            }
        });

        marsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                marsAdapter.setSelectPosition(position);
                String text = (String) marsAdapter.getItem(position);
                marsText.setText(text);
                marsGrid.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(marsGrid, View.GONE);
                AnimUtil.setRotationTo0(marsArrow);
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapters() {
        // Five separate instances, one per grid, so their selected positions and sun/Venus state
        // stay apart.
        sunAdapter = new AstroGridAdapter(FindPeopleWithAstroActivity.this);
        moonAdapter = new AstroGridAdapter(FindPeopleWithAstroActivity.this);
        ascAdapter = new AstroGridAdapter(FindPeopleWithAstroActivity.this);
        venusAdapter = new AstroGridAdapter(FindPeopleWithAstroActivity.this);
        marsAdapter = new AstroGridAdapter(FindPeopleWithAstroActivity.this);
        sunGrid.setAdapter(sunAdapter);
        moonGrid.setAdapter(moonAdapter);
        ascGrid.setAdapter(ascAdapter);
        venusGrid.setAdapter(venusAdapter);
        marsGrid.setAdapter(marsAdapter);
    }

    //找控件
    private void findViews() {
        sunGrid = (GridViewInScroll) findViewById(R.id.grid_view_sun);
        sunText = (TextView) findViewById(R.id.tv_sun_astro);
        sunArrow = (ImageView) findViewById(R.id.iv_show1);
        moonGrid = (GridViewInScroll) findViewById(R.id.grid_view_moon);
        moonText = (TextView) findViewById(R.id.tv_moon_astro);
        moonArrow = (ImageView) findViewById(R.id.iv_show2);
        ascGrid = (GridViewInScroll) findViewById(R.id.grid_view_asc);
        ascText = (TextView) findViewById(R.id.tv_asc_astro);
        ascArrow = (ImageView) findViewById(R.id.iv_show3);
        venusGrid = (GridViewInScroll) findViewById(R.id.grid_view_venus);
        venusText = (TextView) findViewById(R.id.tv_venus_astro);
        venusArrow = (ImageView) findViewById(R.id.iv_show4);
        marsGrid = (GridViewInScroll) findViewById(R.id.grid_view_mars);
        marsText = (TextView) findViewById(R.id.tv_mars_astro);
        marsArrow = (ImageView) findViewById(R.id.iv_show5);

        ((TextView) (findViewById(R.id.tv_app_title))).setText("高级星座查找");

        searchText = (TextView) findViewById(R.id.tv_search);

        // rl_show1 to rl_show5 are sun, moon, rising, Venus and Mars; the onClick cases and
        // openedIndex values 1 to 5 follow the same order.
        ascRow = (RelativeLayout) findViewById(R.id.rl_show3);
        venusRow = (RelativeLayout) findViewById(R.id.rl_show4);
        marsRow = (RelativeLayout) findViewById(R.id.rl_show5);

        moonRow = (RelativeLayout) findViewById(R.id.rl_show2);
        sunRow = (RelativeLayout) findViewById(R.id.rl_show1);
    }

    /**
     * 根据自己的介绍页，对太阳月亮星座进行预选定
     */
    private void preselectFromSelfDoc() {
        // Preselects only when the user's own record exists and has both a sun and a moon sign;
        // otherwise every row keeps its default.
        Item3 selfDoc = ItemDbHelper.getSelfDoc();

        if (selfDoc != null && !TextUtils.isEmpty(selfDoc.sun) && !TextUtils.isEmpty(selfDoc.moon)) {
            // indexMap turns the stored sign name into its grid position, which is then unboxed
            // into an int.
            int sunIndex = AstroIndex.indexMap.get(selfDoc.sun);
            int moonIndex = AstroIndex.indexMap.get(selfDoc.moon);

            // performItemClick runs the same listener as a tap, so the label, the adapter
            // selection, the closed grid and the Venus link are all set the same way.
            sunGrid.performItemClick(sunGrid.getChildAt(sunIndex), sunIndex, sunGrid.getItemIdAtPosition(sunIndex));
            moonGrid.performItemClick(moonGrid.getChildAt(moonIndex), moonIndex, moonGrid.getItemIdAtPosition(moonIndex));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.rl_show1://太阳
                // Each row works as a toggle: if its grid is open, the grid closes and openedIndex
                // becomes -1; if not, every grid closes first and this one opens.
                if (sunGrid.getVisibility() == View.VISIBLE) {
                    sunGrid.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(sunGrid, View.GONE);
                    AnimUtil.setRotationTo0(sunArrow);
    				// No grid is open after this, so a later collapseAllGrids turns no arrow.
    				openedIndex = -1;
                } else {
                    collapseAllGrids();
                    // Set after collapseAllGrids, which still needs the previous value to reset the
                    // old arrow.
                    openedIndex = 1;
                    AnimUtil.setRotationTo180(sunArrow);
                    sunGrid.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(sunGrid, View.VISIBLE);
                    startGridAnimation(sunGrid);
                }
                break;
            case R.id.rl_show2:
                // Same toggle for moon, with openedIndex 2 while open.
                if (moonGrid.getVisibility() == View.VISIBLE) {
                    moonGrid.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(moonGrid, View.GONE);
                    AnimUtil.setRotationTo0(moonArrow);
    				openedIndex = -1;
                } else {
                    collapseAllGrids();
    				openedIndex = 2;
                    moonGrid.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(moonGrid, View.VISIBLE);
                    AnimUtil.setRotationTo180(moonArrow);
                    startGridAnimation(moonGrid);
                }
                break;

            case R.id.rl_show3:
                // Same toggle for rising, with openedIndex 3.
                if (ascGrid.getVisibility() == View.VISIBLE) {
                    ascGrid.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(ascGrid, View.GONE);
                    AnimUtil.setRotationTo0(ascArrow);
    				openedIndex = -1;
                } else {
                    collapseAllGrids();
    				openedIndex = 3;
                    ascGrid.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ascGrid, View.VISIBLE);
                    AnimUtil.setRotationTo180(ascArrow);
                    startGridAnimation(ascGrid);
                }
                break;
            case R.id.rl_show4:
                // Same toggle for Venus, with openedIndex 4.
                if (venusGrid.getVisibility() == View.VISIBLE) {
                    venusGrid.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(venusGrid, View.GONE);
                    AnimUtil.setRotationTo0(venusArrow);
    				openedIndex = -1;
                } else {
                    collapseAllGrids();
    				openedIndex = 4;
                    venusGrid.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(venusGrid, View.VISIBLE);
                    AnimUtil.setRotationTo180(venusArrow);
                    startGridAnimation(venusGrid);
                }
                break;
            case R.id.rl_show5:
                // Same toggle for Mars, with openedIndex 5.
                if (marsGrid.getVisibility() == View.VISIBLE) {
                    marsGrid.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(marsGrid, View.GONE);
                    AnimUtil.setRotationTo0(marsArrow);
    				openedIndex = -1;
                } else {
                    collapseAllGrids();
    				openedIndex = 5;
                    marsGrid.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(marsGrid, View.VISIBLE);
                    AnimUtil.setRotationTo180(marsArrow);
                    startGridAnimation(marsGrid);
                }
                break;
            case R.id.tv_search:
                // The query is built from the label texts, so whatever a row shows, including a
                // reset label, is what gets converted.
                String sunMen = sunText.getText().toString();
                String moonMen = moonText.getText().toString();
                String ascMen = ascText.getText().toString();
                String venusMen = venusText.getText().toString();
                String marsMen = marsText.getText().toString();

                // Each label is turned into the name sent in the query; blank results are left out
                // below, so only rows with a real criterion become JSON keys.
                String sunS = AstroUtil.getAstroName(sunMen);
                String moonS = AstroUtil.getAstroName(moonMen);
                String ascS = AstroUtil.getAstroName(ascMen);
                String venusS = AstroUtil.getAstroName(venusMen);
                String marsS = AstroUtil.getAstroName(marsMen);
                // Keys are "sun", "moon", "asc", "venus" and "mars"; if only sun and moon convert
                // to non-blank names the query looks like {"sun":…,"moon":…}.
                JSONObject jSon = new JSONObject();
                try {
                    if (!StringUtils.isBlank(sunS)) {
                        jSon.put("sun", sunS);
                    }
                    if (!StringUtils.isBlank(moonS)) {
                        jSon.put("moon", moonS);
                    }
                    if (!StringUtils.isBlank(ascS)) {
                        jSon.put("asc", ascS);
                    }
                    if (!StringUtils.isBlank(venusS)) {
                        jSon.put("venus", venusS);
                    }
                    if (!StringUtils.isBlank(marsS)) {
                        jSon.put("mars", marsS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("find", "查询条件: ----- " + jSon.toString());
                // With no keys at all, the user gets a toast and no page opens.
                if (jSon.length() == 0) {
                    ToastUtil.show(FindPeopleWithAstroActivity.this, "请输入查询的条件");
                } else {

                    // A stored value of 1 opens the results page directly; any other value opens
                    // the waiting page. Both get the same "star" JSON and a "type" of "star".
                    if (PrefsUtil.lvar("ac_vip_limited") == 1) {
                        //跳转成功的页面
                        Intent intent = new Intent(this, FindPeopleShowActivity.class);
                        intent.putExtra("star", jSon.toString());
                        intent.putExtra("type", "star");
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    } else {
                        //跳转没vip的等待页面
                        Intent intent = new Intent(this, FindPeopleNoVipLoadingActivity.class);
                        intent.putExtra("star", jSon.toString());
                        intent.putExtra("type", "star");
                        ActivityUtil.startActivitySlideInRight(this, intent);
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * 加载grid出现的动画
     */
    private void startGridAnimation(View gridView) {
        // Replays the show animation each time a grid opens.
        gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.find_astro_grid_show_anim));
    }


    /**
     * 初始化状态
     */
    private void collapseAllGrids() {
        // Hides all five grids every time, whether or not they were open.
        sunGrid.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(sunGrid, View.GONE);
        moonGrid.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(moonGrid, View.GONE);
        ascGrid.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(ascGrid, View.GONE);
        venusGrid.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(venusGrid, View.GONE);
        marsGrid.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(marsGrid, View.GONE);

        // Only the arrow recorded in openedIndex is turned back, and -1 turns none. openedIndex
        // itself is not changed here; callers set it afterwards.
        if (openedIndex == 1) {
            AnimUtil.setRotationTo0(sunArrow);
        } else if (openedIndex == 2) {
            AnimUtil.setRotationTo0(moonArrow);
        } else if (openedIndex == 3) {
            AnimUtil.setRotationTo0(ascArrow);
        } else if (openedIndex == 4) {
            AnimUtil.setRotationTo0(venusArrow);
        } else if (openedIndex == 5) {
            AnimUtil.setRotationTo0(marsArrow);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the page under the same label used in onCreate, before the base class tears down.
        ServiceFactory.create(MemberService.class).closeFunctionPage("同年日月生");
        super.onDestroy();
    }
}
