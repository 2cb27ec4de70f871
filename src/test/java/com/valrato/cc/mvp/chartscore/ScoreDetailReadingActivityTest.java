/*
 * Drives the synastry reading and home screens against an AstroServer made for each test, and
 * checks the score the server keeps. openReading builds two records and passes them, parsed as
 * Item3 extras with docType "local", to the reading screen. It then waits until the server's
 * "plays" table holds one row, and both tests start from that point. The listing test follows that
 * row's total to the home list. The sharing test first adds a "scoreShare" route, sends the next
 * gallery insert into a byte stream, and samples the saved picture where the share icon sits on
 * screen.
 */
package com.valrato.cc.mvp.chartscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import testing.LatestDialog;

/** Synastry: the reading of two records is scored by the engine, kept on the server and listed on the synastry home. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailReadingActivityTest {
    /**
     * Made in setUp and stopped in tearDown, so each test works against its own server instance.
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

    /** Opens the reading of the user and a friend and waits until the server keeps its score. */
    private ScoreDetailReadingActivity openReading() throws Exception {
        JSONObject me = astro.record("我", "00self", 1990, 5, 20, 8);
        JSONObject friend = astro.record("小明", "05friend", 1992, 3, 1, 12);
        // The records pass through Item3.parseJson, so the extras hold the app's model objects;
        // item2 is the friend whose name the home row later reports through getName2.
        Intent intent = new Intent().putExtra("item1", Item3.parseJson(me.toString()))
                .putExtra("item2", Item3.parseJson(friend.toString())).putExtra("docType", "local");
        ScoreDetailReadingActivity reading = Robolectric.buildActivity(ScoreDetailReadingActivity.class, intent).setup().get();
        // The score reaches the server after setup returns, so the helper polls; a count of
        // exactly 1 also means that one opening stored one play.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return astro.server.table("plays").size() == 1;
            }
        });
        return reading;
    }

    @Test
    public void scoresPairAndListsIt() throws Exception {
        ScoreDetailReadingActivity reading = openReading();
        // With the table at size 1, the first value is the play this reading stored.
        JSONObject play = astro.server.table("plays").values().iterator().next();
        int total = play.getInt("totalScore");
        // The score must fall between 20 and 100; the message shows the actual total when it does
        // not.
        assertTrue("total " + total, total >= 20 && total <= 100);
        ListView details = reading.findViewById(R.id.lv_score_detail);
        assertEquals(5, details.getAdapter().getCount());

        // A fresh home screen fills its list from the server after setup, hence the second wait
        // before row 0 is read.
        ScoreRelationHomeActivity home = Robolectric.buildActivity(ScoreRelationHomeActivity.class).setup().get();
        final ListView list = home.findViewById(R.id.lv_score_home);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        ScoreHomeList row = (ScoreHomeList) list.getAdapter().getItem(0);
        assertEquals("小明", row.getName2());
        // The home row must carry the same total the server stored for the play.
        assertEquals(total, row.getTotalScore());
    }

    /** Sharing: the picture is the scores above the server's image, without the share icon on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedPictureLeavesOutTheShareIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is enough for the route's image, and NO_WRAP keeps the base64 on one line
        // inside the JSON value.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final String img2 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        astro.server.route("scoreShare", true, (params, session) -> new JSONObject().put("img2", img2));
        ScoreDetailReadingActivity reading = openReading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the scores' animations end
        View icon = reading.findViewById(R.id.iv_score_detail_share);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon's bounds start in its own coordinates and are shifted into those of the scroll
        // view's first child, which the shared picture is drawn from, so place marks where the
        // icon falls in the picture.
        Rect place = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        ((ViewGroup) ((ViewGroup) reading.findViewById(R.id.sv_detail_share)).getChildAt(0))
                .offsetDescendantRectToMyCoords(icon, place);

        // The picture goes to the gallery (the next insert there) before it is shared.
        shadowOf(reading.getContentResolver()).setNextDatabaseIdForInserts(0);
        // Setting 0 makes the shadow resolver hand the next insert id 1, the URI this stream is
        // registered under, so the saved image's bytes land in stored.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(reading.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);

        // The share icon opens a dialog of platforms, and 微信 is clicked once that dialog shows.
        icon.performClick();
        waitFor(() -> LatestDialog.button("微信") != null);
        LatestDialog.button("微信").performClick();
        // The picture goes to the system chooser only after it has been written, so stored holds
        // the encoded image by this point.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(reading).getNextStartedActivity().getAction());
        Bitmap shared = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        int pixel = shared.getPixel(place.centerX(), place.centerY());
        // At the icon's center the picture must show a red channel above 0xF8 rather than the
        // icon; the pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0xF8);
        // Leaving the icon out of the picture must not leave it hidden on screen.
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
