/*
 * Opens the life-number screen with only a record's itemId and checks the digit circles. Each
 * circle's view tagged "big" shows a digit, and the one tagged "small" shows its count. The record
 * is not on the device, since AstroServer empties the record tables, so the screen loads it from
 * the test server.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Life number of a record (born 1990-05-20: digit sum 26, life number 8): each present digit fills its circle with its count. */
@RunWith(RobolectricTestRunner.class)
public class LifeNumberActivityTest {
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
    public void fillsCirclesWithDigitCounts() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        final LifeNumberActivity activity = Robolectric.buildActivity(LifeNumberActivity.class,
                new Intent().putExtra("itemId", me.getString("itemId"))).setup().get();
        final View circle6 = activity.findViewById(R.id.rl_circle6);
        // The circles fill once the record has loaded. The date 1990-05-20 holds the digit 9
        // twice, so circle 6 is polled until it shows 9, and its count must then be 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "9".contentEquals(((TextView) circle6.findViewWithTag("big")).getText());
            }
        });
        assertEquals("2", ((TextView) circle6.findViewWithTag("small")).getText().toString());
        // Circle 2 shows the digit 2 with a count of 2.
        View circle2 = activity.findViewById(R.id.rl_circle2);
        assertEquals("2", ((TextView) circle2.findViewWithTag("big")).getText().toString());
        assertEquals("2", ((TextView) circle2.findViewWithTag("small")).getText().toString());
        // An empty big text marks a circle left unfilled.
        assertEquals("", ((TextView) activity.findViewById(R.id.rl_circle7).findViewWithTag("big")).getText().toString());
    }
}
