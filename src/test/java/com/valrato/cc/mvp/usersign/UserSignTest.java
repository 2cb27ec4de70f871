/*
 * Tests daily sign-in against a local ApiServer where u1 starts with 5 stars, both through the
 * sign-in screen and through the home card on MainActivity. The first test signs in, opens the
 * screen again on the same day to see the refusal, then lists the single record. The home card
 * tests need the user's own birth record in the ItemDbHelper database, so they save it first and
 * delete every Item3 row in finally. openMain waits for the user name before returning the screen.
 */
package com.valrato.cc.mvp.usersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.activity.community.CommunityDetailActivity;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.UserSignRecord;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * Daily sign-in: the first sign-in of the day pays stars and is listed among the records; a second one does not.
 * The home card's sprite.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSignTest {
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put("u1", new JSONObject().put("userId", "u1").put("userName", "我").put("ac_xscore", 5));
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsInOnceADayAndListsTheRecord() throws Exception {
        final UserSignActivity first = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        final TextView state = first.findViewById(R.id.tv_sign_state);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "签到成功".contentEquals(state.getText());
            }
        });
        // PrefsUtil.lvar reads the locally stored star count, which is 5 + 1 = 6 after the first
        // sign-in.
        assertEquals(6, PrefsUtil.lvar("ac_xscore"));

        // A second screen opened on the same day is refused, and the star count stays at 6.
        final UserSignActivity again = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        final TextView state2 = again.findViewById(R.id.tv_sign_state);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "今天签过啦,明天等你哦".contentEquals(state2.getText());
            }
        });
        assertEquals(6, PrefsUtil.lvar("ac_xscore"));

        UserSignRecordActivity records = Robolectric.buildActivity(UserSignRecordActivity.class).setup().get();
        final ListView list = records.findViewById(R.id.rv_sign_record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The header is subtracted from the count, so exactly one sign-in record must be
                // listed.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 1;
            }
        });
        // With the single header at position 0, the one record sits at position 1.
        assertEquals("签到获得1颗星星", ((UserSignRecord) list.getAdapter().getItem(1)).getContent());
    }

    /** A sign-in the server fails says so, and the loading dialog goes away. */
    @Test
    public void failedSignInClosesTheLoadingDialog() throws Exception {
        // Replaces the sign-in handler with one that always fails, so the screen shows its failure
        // text.
        server.route("userSingin", true, (p, s) -> {
            throw ApiServer.ApiError.fail("服务器繁忙");
        });
        UserSignActivity sign = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        final TextView state = sign.findViewById(R.id.tv_sign_state);
        waitFor(() -> "签到失败请重试".contentEquals(state.getText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The home card: signing in shows the prize and its picture and counts down to tomorrow; a card opened before is refused with the countdown. */
    @Test
    public void homeCardSignsInOnceADay() throws Exception {
        saveSelfRecord();
        try {
            final MainActivity first = openMain();
            // This screen is opened before the sign-in, so its card still offers to sign in, and
            // tapping it later must be refused.
            MainActivity stale = openMain();
            TextView firstLabel = first.findViewById(R.id.homeSignTv);
            assertEquals(first.getString(R.string.qiandaolingqufuli), firstLabel.getText().toString());
            first.findViewById(R.id.luckSign).performClick();
            // peekNextStartedActivity leaves the intent in place for getNextStartedActivity on the
            // next line.
            waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
            Intent prize = shadowOf(first).getNextStartedActivity();
            assertEquals(UserSignActivity2.class.getName(), prize.getComponent().getClassName());
            UserSignActivity2 shown = Robolectric.buildActivity(UserSignActivity2.class, prize).setup().get();
            assertEquals("签到获得1颗星星", ((TextView) shown.findViewById(R.id.tv_sign_text)).getText().toString());
            // The prize picture loads asynchronously, so the test waits for a drawable to be set.
            waitFor(() -> ((ImageView) shown.findViewById(R.id.iv_sign_nowin_image)).getDrawable() != null);
            waitFor(() -> firstLabel.getText().toString().endsWith("秒后再签到"));

            TextView staleLabel = stale.findViewById(R.id.homeSignTv);
            stale.findViewById(R.id.luckSign).performClick();
            waitFor(() -> staleLabel.getText().toString().endsWith("秒后再签到"));
            // Both taps together add only one star, taking the server count from 5 to 6.
            assertEquals(6, server.table("users").get("u1").getLong("ac_xscore"));

            // A main screen opened after the sign-in shows the countdown straight away.
            TextView againLabel = openMain().findViewById(R.id.homeSignTv);
            waitFor(() -> againLabel.getText().toString().endsWith("秒后再签到"));
        } finally {
            // Deletes the saved birth record so it does not stay in the database for other tests.
            ItemDbHelper.getSelfItemDb().deleteAll(Item3.class);
        }
    }

    /** The home card shows the sprite the server holds, with its icon; a tap on it opens the screen of its route. */
    @Test
    public void homeCardShowsTheStoredSprite() throws Exception {
        // The image data is stored under the key fairy.png, which the sprite row names as its
        // icon.
        server.table("files").put("fairy.png", new JSONObject().put("key", "fairy.png").put("data",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // The route /threads/t5 is expected to open CommunityDetailActivity with id t5.
        server.table("homeSprites").put("s1", new JSONObject().put("icon", "fairy.png").put("txt", "今天适合学习")
                .put("route", "/threads/t5"));
        saveSelfRecord();
        try {
            MainActivity main = openMain();
            ImageView sprite = main.findViewById(R.id.fairy);
            assertEquals(View.VISIBLE, sprite.getVisibility());
            assertEquals("今天适合学习", ((TextView) main.findViewById(R.id.fairySpeak)).getText().toString());
            // the icon from the server, not the placeholder shown while it loads or when it fails
            waitFor(() -> sprite.getDrawable() != null
                    && shadowOf(sprite.getDrawable()).getCreatedFromResId() != R.drawable.fairy_placeholder);
            // a tap on the picture goes to the container that holds the sprite
            ((View) sprite.getParent()).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(CommunityDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("t5", opened.getStringExtra("id"));
        } finally {
            ItemDbHelper.getSelfItemDb().deleteAll(Item3.class);
        }
    }

    /** The user's own birth record, which the home card is drawn for. */
    private static void saveSelfRecord() throws Exception {
        // The record is built as JSON and passed as a string to Item3.parseJson before it is
        // saved.
        ItemDbHelper.getSelfItemDb().save(Item3.parseJson(new JSONObject().put("itemId", "i1").put("name", "me").put("sex", "f")
                .put("year", 1990).put("month", 3).put("day", 7).put("hour", 8).put("minute", 5)
                .put("timezone", "-8").put("x", "116E23").put("y", "39N54").toString()));
    }

    /** The main screen once its home card has loaded. */
    private static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView userName = main.findViewById(R.id.userName);
        // A non-empty user name is the signal that the home card has finished loading.
        waitFor(() -> userName.getText().length() > 0);
        return main;
    }
}
