/*
 * Robolectric tests of the friend-circle screens against a local AstroServer that each test
 * creates in setUp and stops in tearDown, so records never carry from one test to the next. The
 * main path reads the share text the empty screen sends and takes its last line as the page
 * address. It then fetches and posts that page through http() as two friends would, reopens the
 * screen, and checks the ranking and the score screen a row opens. The other tests reach the
 * friend list through the device's stored records, and check that the loading dialog closes after
 * a failed share to Moments.
 */
package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.DecryptFriend;
import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import testing.OwnView;

/**
 * Friend-circle decoding: friends fill in their birth data on the page the user shares; they are
 * ranked by their match with the user, and a friend's row opens the match scored with the user's own record.
 */
@RunWith(RobolectricTestRunner.class)
public class DecryptFriendCircleActivityTest {
    /**
     * Created anew before each test and stopped after it, so no server outlives its test.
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
    public void ranksFriendsFromTheSharePageAndScoresThem() throws Exception {
        // The user's own record; the decoding screen shows its name in the header, and the score
        // screen later puts it on top.
        astro.record("我", "00self", 1990, 5, 20, 8);
        astro.record("同事", "08colleague", 1985, 7, 7, 7);

        // no friends yet: the user shares the page, two friends fill in their birth data there
        DecryptFriendCircleActivity empty = Robolectric.buildActivity(DecryptFriendCircleActivity.class).setup().get();
        final TextView userName = empty.findViewById(R.id.tv_header_decrypt_name);
        // The header name appears only once the user's record has loaded, so the share below
        // starts from a loaded screen.
        waitFor(() -> "我".contentEquals(userName.getText()));
        empty.findViewById(R.id.tv_empty_share).performClick();
        // The click starts a chooser, whose wrapped intent in EXTRA_INTENT carries the shared
        // text; the page address is the last line of that text.
        Intent shared = shadowOf(empty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String[] lines = shared.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        String page = lines[lines.length - 1];
        // With no form, http() sends a GET, and the answer must be the fill-in form with its name
        // field.
        assertTrue(http(page, null).contains("name=\"name\""));
        // Each value is percent-encoded as UTF-8 by http(), so the Chinese names reach the server
        // intact.
        http(page, "name=小红&sex=f&year=1991&month=9&day=2&hour=10&minute=30");
        http(page, "name=小蓝&sex=m&year=1988&month=1&day=15&hour=22&minute=30");

        // A fresh screen is needed because the first one loaded its empty list before the friends
        // were posted.
        final DecryptFriendCircleActivity activity = Robolectric.buildActivity(DecryptFriendCircleActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_decrypt_score);
        // The adapter counts header views too; subtracting them leaves the friend rows, which must
        // be the two posted friends.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // Position 0 is the header, so positions 1 and 2 hold the first and second friend.
        DecryptFriend first = (DecryptFriend) list.getAdapter().getItem(1);
        DecryptFriend second = (DecryptFriend) list.getAdapter().getItem(2);
        // Scores are kept as strings, so they are parsed before comparing; the first friend must
        // score at least as high as the second.
        assertTrue(Integer.parseInt(first.getScore()) >= Integer.parseInt(second.getScore()));

        // Clicking position 1 opens the top-ranked friend.
        list.performItemClick(null, 1, 0);
        // The score screen is built from the very intent the click started, so its extras are the
        // ones the list sent.
        ConnectScoreActivity score = Robolectric.buildActivity(ConnectScoreActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final TextView friendName = OwnView.find(score, R.id.tv_bottom);
        // The friend goes at the bottom, the user at the top.
        waitFor(() -> first.getName().contentEquals(friendName.getText()));
        assertEquals("我", OwnView.<TextView>find(score, R.id.tv_top).getText().toString());
    }

    @Test
    public void friendStoredOnTheDeviceIsScoredWithTheUserFirst() throws Exception {
        astro.record("我", "00self", 1990, 5, 20, 8);
        astro.record("微信小红", "05friend", 1991, 9, 2, 10);
        // opening the record list stores the user's records, the friend's among them, on the device
        DocSwiftListActivity docs = Robolectric.buildActivity(DocSwiftListActivity.class).setup().get();
        final ListView records = docs.findViewById(R.id.lv_doc_swift);
        // Waits until the list has loaded its single row; that load is what stores the records the
        // decoding screen reads next.
        waitFor(() -> records.getAdapter().getCount() == 1);

        final DecryptFriendCircleActivity activity = Robolectric.buildActivity(DecryptFriendCircleActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_decrypt_score);
        // Only the stored friend becomes a row; the user's own record is not ranked against
        // itself.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        list.performItemClick(null, 1, 0);
        ConnectScoreActivity score = Robolectric.buildActivity(ConnectScoreActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final TextView friendName = OwnView.find(score, R.id.tv_bottom);
        waitFor(() -> "微信小红".contentEquals(friendName.getText()));
        assertEquals("我", OwnView.<TextView>find(score, R.id.tv_top).getText().toString());
    }

    /** The ranking's share to Moments, which has no picture to share: the share fails and its loading dialog closes. */
    @Test
    public void failedShareClosesTheLoadingDialog() throws Exception {
        // Writes the user's record straight into the self-record store, converted to the device's
        // Item3 form through the chart JSON.
        ItemDbHelper.getSelfItemDb().saveOrUpdate(Item3.parseJson(AbstractChartActivity.itemToJson(
                astro.record("我", "00self", 1990, 5, 20, 8))));
        DecryptFriendTopActivity top = Robolectric.buildActivity(DecryptFriendTopActivity.class).setup().get();
        final View share = top.findViewById(R.id.tv_decrypt_share);
        // The share control shows only once the ranking has loaded.
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        top.findViewById(R.id.ll_share_circle).performClick();
        // The latest dialog is the share's loading dialog, which must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** GETs the page, or POSTs the form fields to it, as the friend's browser does; returns the answer. */
    private static String http(String page, String form) throws Exception {
        // Values are split from their names at the first '=' only, so a value may itself contain
        // '='; names go out unencoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);
                body.append(body.length() > 0 ? "&" : "").append(pair[0]).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
            }
            // Turning on output makes the connection send a POST with the built body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString("UTF-8");
    }
}
