/*
 * Runs the pet home screen against a local ApiServer seeded with one user, one pet and one food
 * type, and logs that user in through PrefsUtil. A single test drives three steps in a fixed
 * order: feed, collect the dropped star, then collect fruit from the backpack. Each step waits for
 * the screen to change and then checks food and score. Each later step depends on the state the
 * earlier one left.
 */
package com.valrato.cc.mvp.pet;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.ApiServer;

/** Pet home: feeding spends fruit and levels the pet up, which drops a star to collect; the backpack collects fruit. */
@RunWith(RobolectricTestRunner.class)
public class PetHomeActivityTest {
    private final ApiServer server = new ApiServer();
    /**
     * The last assertions read this same object, so they rely on the server updating the row it
     * was given.
     */
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        // start(0) binds a free port and returns it, and the app's requests are pointed there.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        me = new JSONObject().put("userId", "u1").put("userName", "我").put("petFood", 5).put("ac_xscore", 0);
        server.table("users").put("u1", me);
        // The pet starts at 18 of 20; after one feed the test expects Lv.2 and a single star.
        server.table("pets").put("p1", new JSONObject().put("elfId", "p1").put("owner", "u1").put("elfName", "小星")
                .put("lv", 1).put("showVal", 18).put("maxVal", 20));
        server.table("pet_foods").put("apple", new JSONObject().put("foodType", "apple").put("name", "仙桃").put("numVal", 3));
        PrefsUtil.setvar("userId", "u1");
        // The token from server.login is what authenticates the app's requests as u1.
        PrefsUtil.setvar("token", server.login("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedsLevelsUpCollectsStarAndFruit() throws Exception {
        PetHomeActivity activity = Robolectric.buildActivity(PetHomeActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.tv_pet_name);
        final TextView food = activity.findViewById(R.id.tv_pet_food_number);
        // waitFor takes a Callable<Boolean> and polls it until it returns true.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "小星".contentEquals(name.getText()) && "5个".contentEquals(food.getText());
            }
        });

        activity.findViewById(R.id.iv_pet_feed).performClick();
        final TextView level = activity.findViewById(R.id.tv_info_level);
        // Dropped stars are added as child views of this layout, so its child count is the number
        // of stars waiting to be collected.
        final RelativeLayout stars = activity.findViewById(R.id.rl_pet_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Lv.2".contentEquals(level.getText()) && stars.getChildCount() == 1;
            }
        });
        // One feed takes the food count from 5 to 3.
        assertEquals("3个", food.getText().toString());

        // Tapping the only star removes it, and the server score goes from 0 to 2.
        stars.getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stars.getChildCount() == 0;
            }
        });
        assertEquals(2, me.getLong("ac_xscore"));

        ListView house = activity.findViewById(R.id.lv_house);
        // The row view is built from the adapter so that the click has a view to pass with
        // position 0.
        house.performItemClick(house.getAdapter().getView(0, null, house), 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "6个".contentEquals(food.getText());
            }
        });
        // The backpack step takes food from 3 to 6, and the stored user row agrees.
        assertEquals(6, me.getInt("petFood"));
    }
}
