package com.valrato.cc.activity.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ImageView;

import com.valrato.cc.activity.astro.AstroServer;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        AstroServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chart.chartData != null && image.getDrawable() != null;
            }
        });
        JSONObject data = chart.chartData.has("data") ? chart.chartData.getJSONObject("data") : chart.chartData;
        assertEquals(12, data.getJSONArray("hh").length());
        assertNotNull(data.getJSONObject("p").getJSONObject("a_1"));
        assertEquals("Tau", data.getJSONObject("p").getJSONObject("a_1").getString("s"));
    }
}
