package com.valrato.cc.mvp.chartscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.widget.ListView;

import com.valrato.cc.activity.astro.AstroServer;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreHomeList;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Synastry: the reading of two records is scored by the engine, kept on the server and listed on the synastry home. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailReadingActivityTest {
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
    public void scoresPairAndListsIt() throws Exception {
        // Relation ids are the ones AstroConfig2.getRelationId gives, such as 05friend.
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        JSONObject friend = astro.record("小明", "05friend", 1992, 3, 1, 12);
        Intent intent = new Intent().putExtra("item1", Item3.parseJson(me.toString()))
                .putExtra("item2", Item3.parseJson(friend.toString())).putExtra("docType", "local");
        final ScoreDetailReadingActivity reading = Robolectric.buildActivity(ScoreDetailReadingActivity.class, intent).setup().get();
        // Scoring is asynchronous; the reading is kept as exactly one play row on the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return astro.server.table("plays").size() == 1;
            }
        });
        JSONObject play = astro.server.table("plays").values().iterator().next();
        int total = play.getInt("totalScore");
        // Only the range 20 to 100 is checked, not an exact score.
        assertTrue("total " + total, total >= 20 && total <= 100);
        ListView details = reading.findViewById(R.id.lv_score_detail);
        // The reading shows five detail rows.
        assertEquals(5, details.getAdapter().getCount());

        // Built after the play is saved, so the home reads it from the server, and its total must
        // equal the saved one.
        ScoreRelationHomeActivity home = Robolectric.buildActivity(ScoreRelationHomeActivity.class).setup().get();
        final ListView list = home.findViewById(R.id.lv_score_home);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        ScoreHomeList row = (ScoreHomeList) list.getAdapter().getItem(0);
        assertEquals("小明", row.getName2());
        assertEquals(total, row.getTotalScore());
    }
}
