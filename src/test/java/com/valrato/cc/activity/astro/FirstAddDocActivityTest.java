/*
 * Walks the first-record flow: the first screen hands off to the time and place wheel screens,
 * takes their results, then saves the user's own record. Robolectric does not deliver results
 * between activities built on their own, so each result is fed back with receiveResult. The save
 * must reach both the test server and the device's self record, with the signs computed and an
 * astrology command built from the picked date, time and place.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;

import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc.model.Item3;
import com.valrato.cc.view.wheelview.WheelView;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Adding the user's own birth record: time and place picked on their wheels (1990 had daylight saving time), saved on the server and on the device. */
@RunWith(RobolectricTestRunner.class)
public class FirstAddDocActivityTest {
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
    public void savesOwnRecordWithComputedSigns() throws Exception {
        final FirstAddDocActivity first = Robolectric.buildActivity(FirstAddDocActivity.class).setup().get();
        // This pick is what makes the saved record's sex "m".
        first.findViewById(R.id.iv_first_male).performClick();

        first.findViewById(R.id.rl_first_time).performClick();
        // The time screen is built from the very intent the first screen started, so it sees the
        // same extras.
        Intent toTime = shadowOf(first).getNextStartedActivityForResult().intent;
        AddBirthdayActivity time = Robolectric.buildActivity(AddBirthdayActivity.class, toTime).setup().get();
        ((WheelView) time.findViewById(R.id.wheelView_month)).setCurrentItem(4);
        ((WheelView) time.findViewById(R.id.wheelView_day)).setCurrentItem(19);
        ((WheelView) time.findViewById(R.id.wheelView_hour)).setCurrentItem(8);
        ((WheelView) time.findViewById(R.id.wheelView_minute)).setCurrentItem(30);
        // The wheels are zero-based: indexes 4, 19, 8 and 30 become 5/20 08:30, as the expected
        // command reads. The year wheel is left where it starts, which the command expects as
        // 1990.
        time.findViewById(R.id.tv_wheel_save).performClick();
        shadowOf(first).receiveResult(toTime, 3002, shadowOf(time).getResultIntent());

        first.findViewById(R.id.rl_first_place).performClick();
        Intent toPlace = shadowOf(first).getNextStartedActivityForResult().intent;
        // "上海" is looked up in the app's own province list, so the index follows that list.
        AddPlaceActivity place = Robolectric.buildActivity(AddPlaceActivity.class, toPlace).setup().get();
        ((WheelView) place.findViewById(R.id.wheelView_province)).setCurrentItem(AstroConfig2.getProvinceList().indexOf("上海"));
        place.findViewById(R.id.tv_wheel_save).performClick();
        // The place screen must end with code 4002 before its result intent is handed back.
        assertEquals(4002, shadowOf(place).getResultCode());
        shadowOf(first).receiveResult(toPlace, 4002, shadowOf(place).getResultIntent());

        first.findViewById(R.id.tv_first_start).performClick();
        // Saving goes through the server, so the test polls until the screen finishes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        });
        // Exactly one item on the server shows the save ran once.
        assertEquals(1, astro.server.table("items").size());
        JSONObject saved = astro.server.table("items").values().iterator().next();
        assertEquals("00self", saved.getString("relation"));
        assertEquals("m", saved.getString("sex"));
        // The whole command is the failure message, so a mismatch shows it. "DT" follows the
        // daylight saving time in force on that date.
        assertTrue(saved.getString("astrocmd"), saved.getString("astrocmd").startsWith(" -qb 5 20 1990 08:30 DT -8 121E28"));
        // 20 May falls in Taurus.
        assertEquals("Taurus", saved.getString("sun"));
        // The device copy of the own record must carry the itemId the server gave.
        Item3 self = ItemDbHelper.getSelfDoc();
        assertEquals(saved.getString("itemId"), self.itemId);
        assertEquals(3001, shadowOf(first).getResultCode());
    }
}
