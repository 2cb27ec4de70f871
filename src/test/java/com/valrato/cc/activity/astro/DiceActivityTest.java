package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.widget.EditText;
import android.widget.ListView;

import com.valrato.cc.model.DiceModle;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Astro dice: a throw for a question is kept on the server and listed in the dice history. */
@RunWith(RobolectricTestRunner.class)
public class DiceActivityTest {
    /**
     * Each test gets its own in-process server, so the "asks" table starts empty.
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
        // The shake posts the ask in the background, so the test waits until exactly one row is
        // stored before reading it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return astro.server.table("asks").size() == 1;
            }
        });
        JSONObject ask = astro.server.table("asks").values().iterator().next();
        assertEquals("dice", ask.getString("type"));
        assertEquals("这次面试顺利吗", ask.getString("ask"));

        // History is opened only after the ask is stored, so its first load already contains that
        // ask.
        DiceHistoryActivity history = Robolectric.buildActivity(DiceHistoryActivity.class).setup().get();
        final ListView list = history.findViewById(R.id.lv_history_dice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        DiceModle item = (DiceModle) list.getAdapter().getItem(0);
        assertEquals("这次面试顺利吗", item.getDiceQuestion());
        // The listed item's dataUrl is the server's value with its first five characters dropped.
        assertEquals(ask.getString("dataUrl").substring(5), item.getDataUrl());
    }
}
