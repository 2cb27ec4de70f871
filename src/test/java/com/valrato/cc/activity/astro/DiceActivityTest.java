/*
 * Tests the dice screens against a local AstroServer made and stopped around each test. A throw
 * sent from DiceActivity must appear as a single "dice" row in the server's asks table, and
 * DiceHistoryActivity must list it. Sharing a reading from DiceDetailActivity through a route the
 * test adds must store one share star for the session's user. RobotDiceView, built directly in
 * code, must show the faces and house of the dice address it is given.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.model.DiceModle;
import com.valrato.cc.view.RobotDiceView;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import testing.LatestDialog;

/** Astro dice: a throw for a question is kept on the server and listed in the dice history. */
@RunWith(RobolectricTestRunner.class)
public class DiceActivityTest {
    /**
     * Fresh per test, so the asks and shareStars tables start empty.
     */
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
    public void throwIsSavedAndListed() throws Exception {
        DiceActivity dice = Robolectric.buildActivity(DiceActivity.class).setup().get();
        ((EditText) dice.findViewById(R.id.et_dice_say)).setText("这次面试顺利吗");
        dice.findViewById(R.id.tv_dice_shake).performClick();
        // The throw reaches the server asynchronously, so the test polls until exactly one ask is
        // stored.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return astro.server.table("asks").size() == 1;
            }
        });
        // The only stored ask, the one this throw created.
        JSONObject ask = astro.server.table("asks").values().iterator().next();
        assertEquals("dice", ask.getString("type"));
        assertEquals("这次面试顺利吗", ask.getString("ask"));

        DiceHistoryActivity history = Robolectric.buildActivity(DiceHistoryActivity.class).setup().get();
        final ListView list = history.findViewById(R.id.lv_history_dice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter stays null until the history has loaded.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        DiceModle item = (DiceModle) list.getAdapter().getItem(0);
        assertEquals("这次面试顺利吗", item.getDiceQuestion());
        // The server keeps the address with a five-character prefix that the list item drops, e.g.
        // "dice:3x5x7" gives "3x5x7".
        assertEquals(ask.getString("dataUrl").substring(5), item.getDataUrl());
    }

    /** Sharing the reading to WeChat earns the user the "luck" share star. */
    @Test
    public void sharedReadingEarnsShareStar() throws Exception {
        // The handler copies the request parameters into a new shareStars row and adds the
        // caller's session userId; returning null sends no data back.
        astro.server.route("addShareStar", true, (p, session) -> {
            astro.server.table("shareStars").put(astro.server.newId(), new JSONObject(p).put("userId", session.userId));
            return null;
        });
        DiceDetailActivity detail = Robolectric.buildActivity(DiceDetailActivity.class,
                new Intent().putExtra("dataUrl", "3x5x7")).setup().get();
        // no media store here: the picture the share stores goes to a stream of the test's
        shadowOf(detail.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(detail.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
        detail.findViewById(R.id.iv_app_add).performClick();
        // Chooses WeChat in the share dialog the previous click opened.
        LatestDialog.button("微信").performClick();
        waitFor(() -> astro.server.table("shareStars").size() == 1);
        JSONObject star = astro.server.table("shareStars").values().iterator().next();
        assertEquals("luck", star.getString("shareType"));
        // The star is credited to the logged-in user, not to an id the client sends.
        assertEquals(AstroServer.ME, star.getString("userId"));
    }

    /** A dice view made in code shows the dice it is given. */
    @Test
    public void robotDiceViewMadeInCodeShowsTheDice() {
        RobotDiceView view = new RobotDiceView(RuntimeEnvironment.getApplication());
        // The address keeps its "dice:" prefix here; the third number shows as the house label
        // "7宫".
        view.setDataUrl("dice:3x5x7");
        assertEquals("c", ((TextView) view.findViewById(R.id.dice_left)).getText().toString());
        assertEquals("E", ((TextView) view.findViewById(R.id.dice_center)).getText().toString());
        assertEquals("7宫", ((TextView) view.findViewById(R.id.gong_wei)).getText().toString());
    }
}
