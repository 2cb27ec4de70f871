/*
 * Opens the fortune screen on the user's record and checks that it builds three pages and that the
 * first page's trend list has readings. The record goes in as the "item1" extra, after
 * Item3.parseJson and toJson convert the server's JSON to the app's record form. The data arrives
 * asynchronously, so both the pager and the list are polled.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import astro.engine.TrendItem;

import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Fortune by day, month and year: three pages from the server's time; the day's trends carry the server's reading texts. */
@RunWith(RobolectricTestRunner.class)
public class LifeFortuneAllActivityTest {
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
    public void showsDayTrendsWithTexts() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        Intent intent = new Intent().putExtra("item1", Item3.parseJson(me.toString()).toJson()).putExtra("type", 1);
        final LifeFortuneAllActivity activity = Robolectric.buildActivity(LifeFortuneAllActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager has no adapter until it is set up, so the null check comes before the count.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
            }
        });
        final ListView day = activity.findViewById(R.id.lv_fortune);
        // The list has no adapter at first; the wait needs one set and holding more than one
        // trend.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return day.getAdapter() != null && day.getAdapter().getCount() > 1;
            }
        });
        TrendItem first = (TrendItem) day.getAdapter().getItem(0);
        // The trend's title is the failure message, naming the trend whose summary is null or
        // empty.
        assertFalse(first.title, first.summary == null || first.summary.isEmpty());
        // The pager stays on its first page, the day page.
        assertEquals(0, pager.getCurrentItem());
    }
}
