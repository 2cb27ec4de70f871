package com.valrato.cc.activity.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.valrato.cc.activity.astro.AstroServer;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.astro.MoreDetailParamasAllActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.AstroConfigModleNew;
import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** A natal chart: the record comes from the server, the engine computes the chart and the chart is drawn. */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
    private AstroServer astro;

    @Before
    public void setUp() throws Exception {
        astro = new AstroServer();
    }

    @After
    public void tearDown() {
        astro.stop();
    }

    @Test
    public void drawsNatalChartOfServerRecord() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        Intent intent = new Intent().putExtra("cmd", "cat^xp|ct^0|id^" + me.getString("itemId"));
        final ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        final ImageView image = chart.findViewById(R.id.chart_img);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chart.chartData != null && image.getDrawable() != null;
            }
        });
        JSONObject data = chart.chartData.has("data") ? chart.chartData.getJSONObject("data") : chart.chartData;
        assertEquals(12, data.getJSONArray("hh").length());
        assertNotNull(data.getJSONObject("p").getJSONObject("a_1"));
        assertEquals("Tau", data.getJSONObject("p").getJSONObject("a_1").getString("s"));
        int[] at = new int[2];
        image.getLocationInWindow(at);
        assertTrue("chart off screen at " + at[1], at[1] + image.getHeight() / 2 < chart.getWindow().getDecorView().getHeight());
    }

    /** The type picker's 日返 entry gives a solar return; another record picked from the list keeps that type. */
    @Test
    public void picksChartTypeThenAnotherRecord() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        JSONObject friend = astro.record("小明", "05friend", 1992, 3, 1, 12);
        // the record list stores the records it shows, as DocSwiftListActivity does
        storeOnDevice(friend);
        final ChartActivity chart = openNatalChart(me);
        final TextView name = chart.findViewById(R.id.tv_model_name);

        chart.findViewById(R.id.iv_change_state).performClick();
        ArrayList<View> solarReturn = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(solarReturn, "日返", View.FIND_VIEWS_WITH_TEXT);
        solarReturn.get(0).performClick();
        waitFor(() -> data(chart).optInt("ct") == 4 && name.getText().toString().startsWith("日返盘 2"));
        assertEquals("我 太阳返照盘", data(chart).getString("label"));
        assertTrue(name.getText().toString().startsWith("日返盘 " + data(chart).getString("rdate")));

        chart.findViewById(R.id.iv_doc_change).performClick();
        Intent list = shadowOf(chart).getNextStartedActivity();
        shadowOf(chart).receiveResult(list, 3002, new Intent().putExtra("itemId", friend.getString("itemId")));
        waitFor(() -> data(chart).getString("label").startsWith("小明"));
        assertEquals("小明 太阳返照盘", data(chart).getString("label"));
        assertEquals("小明", ((TextView) chart.findViewById(R.id.tv_app_title)).getText().toString());
    }

    /** 合盘 on a friend's chart, with no record of the user's own: the list to pick the second record from opens. */
    @Test
    public void pairPickerOpensWithoutOwnRecord() throws Exception {
        JSONObject friend = astro.record("小明", "05friend", 1992, 3, 1, 12);
        storeOnDevice(friend);
        final ChartActivity chart = openNatalChart(friend);
        chart.getWindow().getDecorView().findViewWithTag("more").performClick();
        Intent pick = shadowOf(chart).getNextStartedActivity();
        assertEquals("select_doc2", pick.getStringExtra("type"));
        DocListActivity list = Robolectric.buildActivity(DocListActivity.class, pick).setup().get();
        ListView rows = list.findViewById(R.id.itemList);
        assertEquals("小明", ((Item3) rows.getAdapter().getItem(1)).name);
    }

    /** The sky chart's 星盘解读 opens its parameters, whose notice bar 关闭 hides. */
    @Test
    public void skyChartOpensParametersWhoseNoticeCloses() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        storeOnDevice(me);
        final ChartActivity chart = openNatalChart(me);
        final TextView name = chart.findViewById(R.id.tv_model_name);
        chart.getWindow().getDecorView().findViewWithTag("19").performClick();
        waitFor(() -> name.getText().toString().startsWith("天象盘"));
        chart.findViewById(R.id.tv_add_doc0).performClick();
        MoreDetailParamasAllActivity params = Robolectric.buildActivity(MoreDetailParamasAllActivity.class,
                shadowOf(chart).getNextStartedActivity()).setup().get();
        View notice = params.findViewById(R.id.rl_doc_notice);
        ArrayList<View> close = new ArrayList<>();
        notice.findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertEquals(View.GONE, notice.getVisibility());
    }

    /** The tools row's 星盘 before the user has a record of their own: no command, no item (MainActivity.toolsClick). */
    @Test
    public void chartToolOpensWithoutOwnRecord() throws Exception {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("original", true)).setup().get();
        assertEquals("专业报告", ((TextView) chart.findViewById(R.id.tv_user_report)).getText().toString());
    }

    /** A body hidden in a chart's settings before any are saved: the chart type's defaults are saved without it. */
    @Test
    public void firstSettingChangeIsSaved() throws Exception {
        DbUtils settings = DbUtils.create(RuntimeEnvironment.getApplication(), "astro");
        settings.delete(AstroConfigModleNew.class, WhereBuilder.b("authorId", "=", AstroServer.ME));
        Intent intent = new Intent().putExtra("configType", 1).putExtra("chartType", 0).putExtra("astro", "火星");
        AstroDetailActivity detail = Robolectric.buildActivity(AstroDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.tb_astro).performClick();
        AstroConfigModleNew saved = settings.findFirst(Selector.from(AstroConfigModleNew.class)
                .where("chartType", "=", 0).and(WhereBuilder.b("authorId", "=", AstroServer.ME)));
        JSONObject config = new JSONObject(saved.getAstroConfig());
        assertTrue(config.getString("planets").startsWith("Sun Moon"));
        assertFalse(config.getString("planets").contains("Mars"));
        assertEquals("true", config.getString("a0Enable"));
    }

    /** Stores the record on the device, where the record lists keep the ones they have shown. */
    private static void storeOnDevice(JSONObject record) throws Exception {
        DbUtils.create(RuntimeEnvironment.getApplication(), ItemDbHelper.ALL_DB)
                .saveOrUpdate(Item3.parseJson(AbstractChartActivity.itemToJson(record)));
    }

    /** The chart screen on the record's natal chart, once that chart has loaded. */
    private static ChartActivity openNatalChart(JSONObject record) throws Exception {
        Intent intent = new Intent().putExtra("cmd", "cat^xp|ct^0|id^" + record.getString("itemId"));
        final ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        final TextView name = chart.findViewById(R.id.tv_model_name);
        // the title shows before the chart is drawn; the first load has to end before the next starts
        waitFor(() -> chart.chartData != null && name.getText().toString().startsWith("本命盘"));
        return chart;
    }

    private static JSONObject data(ChartActivity chart) throws Exception {
        return chart.chartData == null ? new JSONObject() : chart.chartData.getJSONObject("data");
    }
}
