/*
 * Checks the tools screen's launches: each tool, found by its label, must start the expected
 * activity. The tools tied to a record must pass on that record's itemId. The record is stored on
 * the test server and saved as the device's self record before the screen is built.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.valrato.cc.acg.AcgMapActivity;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.astrochart.AstroAllViewActivity;
import com.valrato.cc.mvp.find.FindPeopleWithAstroActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The tools screen (the home tools row's "更多"): each labelled tool opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreFunctionActivityTest {
    private AstroServer astro;

    @Before
    public void setUp() throws Exception {
        astro = new AstroServer();
    }

    @After
    public void tearDown() {
        astro.stop();
    }

    /**
     * Finds the views whose text or content description contains the label, clicks the one match
     * and returns the next intent the screen started. Zero matches or more than one fail, with the
     * label as the message, so a label that appears twice cannot click the wrong view.
     */
    private static Intent tap(MoreFunctionActivity tools, String label) {
        ArrayList<View> found = new ArrayList<>();
        tools.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        return shadowOf(tools).getNextStartedActivity();
    }

    @Test
    public void toolsOpenTheirScreens() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        // itemToJson turns the server's JSON into the form Item3.parseJson reads. AstroServer
        // emptied the self record database, so this is the only self record.
        ItemDbHelper.getSelfItemDb().save(Item3.parseJson(AbstractChartActivity.itemToJson(me)));
        // Granting the permission through Robolectric's application shadow makes the app's
        // permission checks report fine location as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent open = new Intent().putExtra("itemId", me.getString("itemId"));
        MoreFunctionActivity tools = Robolectric.buildActivity(MoreFunctionActivity.class, open).setup().get();

        // 紫微 must open the all-charts view at position 2 with this record.
        Intent ziwei = tap(tools, "紫微");
        assertEquals(AstroAllViewActivity.class.getName(), ziwei.getComponent().getClassName());
        assertEquals(2, ziwei.getIntExtra("position", -1));
        assertEquals(me.getString("itemId"), ziwei.getStringExtra("itemId"));
        assertEquals(DiceActivity.class.getName(), tap(tools, "骰子").getComponent().getClassName());
        assertEquals(FindPeopleWithAstroActivity.class.getName(), tap(tools, "星缘").getComponent().getClassName());
        // The map gets the record under its own extra name, ACG_MAP_ID, not itemId.
        Intent map = tap(tools, "幸运地图");
        assertEquals(AcgMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(me.getString("itemId"), map.getStringExtra("ACG_MAP_ID"));
    }
}
