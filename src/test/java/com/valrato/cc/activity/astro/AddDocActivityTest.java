/*
 * Tests two screens used when adding a birth record, each test with its own astro server started
 * in setUp and stopped in tearDown. The first test fills only the time row, by replaying the
 * birthday screen's result, and expects saving to be refused with no item stored. The second
 * enters a custom place and checks the time zone it picks.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a friend's birth record: a record without a name is refused, not saved under the row's default text. */
@RunWith(RobolectricTestRunner.class)
public class AddDocActivityTest {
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
    public void savingWithoutANameIsRefused() throws Exception {
        AddDocActivity add = Robolectric.buildActivity(AddDocActivity.class).setup().get();
        add.findViewById(R.id.rl_add_msg3).performClick();
        Intent toTime = shadowOf(add).getNextStartedActivityForResult().intent;
        AddBirthdayActivity time = Robolectric.buildActivity(AddBirthdayActivity.class, toTime).setup().get();
        time.findViewById(R.id.tv_wheel_save).performClick();
        // The birthday screen's result is handed back by hand with result code 3002, so the record
        // has a time but no name when it is saved.
        shadowOf(add).receiveResult(toTime, 3002, shadowOf(time).getResultIntent());

        add.findViewById(R.id.tv_add_save).performClick();
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        assertTrue(astro.server.table("items").isEmpty());
    }

    @Test
    public void customPlaceTakesTheNearestTimeZone() throws Exception {
        AddCustomPalceActivity place = Robolectric.buildActivity(AddCustomPalceActivity.class).setup().get();
        ((EditText) place.findViewById(R.id.et_place_name)).setText("新德里");
        place.findViewById(R.id.tv_choose1).performClick(); // 西经
        place.findViewById(R.id.tv_choose1).performClick(); // 东经
        place.findViewById(R.id.tv_choose2).performClick(); // 北纬
        ((EditText) place.findViewById(R.id.et_degree1)).setText("80");
        ((EditText) place.findViewById(R.id.et_min1)).setText("13");
        ((EditText) place.findViewById(R.id.et_degree2)).setText("28");
        ((EditText) place.findViewById(R.id.et_min2)).setText("36");
        // The entered coordinates are 80°13' east and 28°36' north; the expected zone is the
        // east-5 entry listed with Islamabad and Karachi.
        place.findViewById(R.id.tv_finish).performClick();
        assertEquals("[东5] 伊斯兰堡,卡拉奇", shadowOf(place).getResultIntent().getStringExtra("timezone"));
    }
}
