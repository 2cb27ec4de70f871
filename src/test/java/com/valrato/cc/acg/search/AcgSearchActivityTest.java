/*
 * Tests the place search that the map opens for a result. setUp reuses AcgMapActivityTest's setup,
 * so the chart and the device fix are in place. openSearch clicks the map's search icon and builds
 * AcgSearchActivity from the intent, and list lays out the results so rows exist. One test picks a
 * suggestion, hands the result back to the map and checks the place, then reopens search and finds
 * it in history; the other submits an unknown name.
 */
package com.valrato.cc.acg.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.acg.AcgMapActivity;
import com.valrato.cc.acg.AcgMapActivityTest;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.view.MySearchView;
import com.valrato.cc5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Place search from the map: suggestions, the picked place's scores on the map, and the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcgSearchActivityTest {

    /**
     * Held only to run its setUp; the other helpers used from it are static.
     */
    private final AcgMapActivityTest map = new AcgMapActivityTest();

    @Before
    public void setUp() throws Exception {
        map.setUp();
    }

    /**
     * The map starts search for a result, so the intent comes from
     * getNextStartedActivityForResult; the new screen then gets 100 ms of looper time.
     */
    private static ActivityController<AcgSearchActivity> openSearch(AcgMapActivity mapActivity) {
        mapActivity.findViewById(R.id.iv_app_right_search).performClick();
        ShadowActivity.IntentForResult next = shadowOf(mapActivity).getNextStartedActivityForResult();
        assertEquals(AcgSearchActivity.class.getName(), next.intent.getComponent().getClassName());
        ActivityController<AcgSearchActivity> controller = Robolectric.buildActivity(AcgSearchActivity.class, next.intent).setup();
        AcgMapActivityTest.idle(1);
        return controller;
    }

    /**
     * Lays the list out at exactly 480 by 800; until then RecyclerView has no child rows and
     * getChildAt(0) would be null.
     */
    private static RecyclerView list(AcgSearchActivity search) {
        RecyclerView recyclerView = search.findViewById(R.id.recycler_view);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    @Test
    public void pickedPlaceShowsOnTheMapAndStaysInHistory() {
        AcgMapActivity mapActivity = AcgMapActivityTest.openMap();
        ActivityController<AcgSearchActivity> controller = openSearch(mapActivity);
        AcgSearchActivity search = controller.get();

        ((MySearchView) search.findViewById(R.id.view_search)).setQuery("杭州", false);
        AcgMapActivityTest.idle(1);
        RecyclerView recyclerView = list(search);
        TextView first = recyclerView.getChildAt(0).findViewById(R.id.tv_search_name);
        assertEquals("杭州市", first.getText().toString());
        // Clicking the first suggestion closes search with RESULT_CODE and a result intent.
        recyclerView.getChildAt(0).performClick();

        assertTrue(search.isFinishing());
        assertEquals(AcgSearchActivity.RESULT_CODE, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // Search is torn down before the map gets the result, as when the map comes back to the
        // front.
        controller.pause().stop().destroy();

        // Hands the saved result to the map as the answer to its search request.
        shadowOf(mapActivity).receiveResult(new Intent(mapActivity, AcgSearchActivity.class), AcgSearchActivity.RESULT_CODE, result);
        AcgMapActivityTest.idle(1);
        assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.acg_map_share_info).getVisibility());
        assertEquals("杭州市", ((TextView) mapActivity.findViewById(R.id.tv_map_name)).getText().toString());
        assertEquals("我的幸运地：杭州市", ((TextView) mapActivity.findViewById(R.id.tv_acg_city_name)).getText().toString());
        // Accepts 100.00 to 199.99 km from the Shanghai fix.
        assertTrue(((TextView) mapActivity.findViewById(R.id.tv_map_distance)).getText().toString().matches("距我1[0-9]{2}\\.[0-9]{2}km"));

        // the next search starts with the place in its history
        AcgSearchActivity again = openSearch(mapActivity).get();
        RecyclerView history = list(again);
        View row = history.getChildAt(0);
        assertEquals("杭州市", ((TextView) row.findViewById(R.id.tv_search_name)).getText().toString());
        // A history row shows its clear icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_clear).getVisibility());
        assertEquals(2, history.getAdapter().getItemCount());
    }

    @Test
    public void unknownPlaceKeepsTheSearchOpen() {
        AcgSearchActivity search = openSearch(AcgMapActivityTest.openMap()).get();
        ((MySearchView) search.findViewById(R.id.view_search)).setQuery("无此地名", true);
        AcgMapActivityTest.idle(1);
        assertFalse(search.isFinishing());
        assertEquals(ResourceHelper.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
    }
}
