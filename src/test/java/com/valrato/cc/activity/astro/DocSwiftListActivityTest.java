/*
 * Checks the record switcher opened from a chart. Records stored on the local test server fill its
 * list, and tapping one ends the screen with RESULT_SWITCHED and that record's itemId. Each test
 * builds a fresh AstroServer in setUp, which logs in "u1" and empties the device's record tables,
 * and stops it in tearDown.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.widget.ListView;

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

/** Switching the record a chart shows: the records come from the server, the picked one goes back to the chart. */
@RunWith(RobolectricTestRunner.class)
public class DocSwiftListActivityTest {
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
    public void picksRecordFromServerList() throws Exception {
        astro.record("我", "00self", 1990, 5, 20, 8);
        astro.record("小明", "05friend", 1992, 3, 1, 12);
        JSONObject mother = astro.record("妈妈", "13mother", 1965, 11, 9, 6);

        Intent intent = new Intent().putExtra("from", "ChartActivity").putExtra("nowJump", true);
        final DocSwiftListActivity activity = Robolectric.buildActivity(DocSwiftListActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.lv_doc_swift);
        // The list fills only after the server answers, so the test polls. Three records are
        // stored but two rows are expected, so the screen leaves one of them out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The mother's row is found by name, so the test does not depend on the order of the two
        // rows.
        int position = -1;
        for (int i = 0; i < 2; i++) {
            if ("妈妈".equals(((Item3) list.getAdapter().getItem(i)).name)) position = i;
        }
        shadowOf(list).performItemClick(position);

        assertEquals(DocSwiftListActivity.RESULT_SWITCHED, shadowOf(activity).getResultCode());
        assertEquals(mother.getString("itemId"), shadowOf(activity).getResultIntent().getStringExtra("itemId"));
        // 9 November lies in Scorpio, so the row's sun sign was computed from the mother's birth
        // date.
        assertEquals("Scorpio", ((Item3) list.getAdapter().getItem(position)).sun);
    }
}
