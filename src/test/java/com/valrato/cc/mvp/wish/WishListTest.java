/*
 * Robolectric tests that drive the wish screens against a local ApiServer started for each test.
 * setUp points ApiConfig.baseUrl at the server, seeds user u1 with a token it issued and a wish w1
 * by another user, u9. Each test then builds a screen and polls MainLoop.waitFor until the
 * server's reply shows on it. Some tests swap single routes for ones that throw, or register more
 * routes, to steer the screens into failure and success paths. tearDown stops the server.
 */
package com.valrato.cc.mvp.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.model.WishesListModel;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.AnswersRoutes;
import server.ApiServer;
import server.UploadRoutes;
import testing.Microphone;

/** Wishes: a published wish heads the newest list; the most-blessed list is ordered by blessings. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and empty
     * tables.
     */
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        // The port that start returns goes into the base URL, so the app's API calls reach this
        // server.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put("u1", new JSONObject().put("userId", "u1").put("userName", "我").put("ac_xscore", 10));
        // The user id and a server-issued token are saved before any screen is built, so the
        // screens and ApiClient act as u1.
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
        // w1 belongs to u9, not u1, so it counts as another user's wish; its replyCount of 7 is
        // the count the detail screen shows in othersWishOpensDetailToBless.
        server.table("wishes").put("w1", new JSONObject().put("id", "w1").put("authorId", "u9").put("text", "考试顺利")
                .put("stamp", 1).put("replyCount", 7));
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's server start cleanly.
        server.stop();
    }

    @Test
    public void newestAndTopLists() throws Exception {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to report success.
        final boolean[] published = {false};
        ApiClient.getInstance().publishWish(1, "star", 10, "早日脱单", 0, new ApiCallback() {
            public void success(JSONObject r) {
                published[0] = true;
            }

            // fail and check do nothing, so a failed publish shows up only as the wait below
            // timing out.
            public void fail(String m) {
            }

            public void check(String m) {
            }
        });
        // The callback is delivered through the main looper, which waitFor runs.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return published[0];
            }
        });

        WishListActivity activity = Robolectric.buildActivity(WishListActivity.class).setup().get();
        // The top list is fragment 0 and the newest list fragment 1, in the order the activity
        // adds them.
        WishLatestListFragment latest = (WishLatestListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WishTopListFragment top = (WishTopListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        final ListView latestList = latest.getView().findViewById(R.id.lv_wish);
        final ListView topList = top.getView().findViewById(R.id.lv_wish);
        // Both lists hold the seeded w1 plus the wish published above, so each adapter must reach
        // 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestList.getAdapter().getCount() == 2 && topList.getAdapter().getCount() == 2;
            }
        });
        // The published wish, the newer of the two, heads the newest list and carries u1 as its
        // author.
        assertEquals("早日脱单", ((WishesListModel) latestList.getAdapter().getItem(0)).getText());
        assertEquals("u1", ((WishesListModel) latestList.getAdapter().getItem(0)).getAuthorId());
        // w1, with 7 replies against none for the new wish, heads the most-blessed list.
        assertEquals("考试顺利", ((WishesListModel) topList.getAdapter().getItem(0)).getText());
    }

    /** Another user's wish opens its detail from the list, which shows the wish and opens the blessing panel. */
    @Test
    public void othersWishOpensDetailToBless() throws Exception {
        server.table("wishes").get("w1").put("score", 5);
        WishListActivity activity = Robolectric.buildActivity(WishListActivity.class).setup().get();
        WishTopListFragment top = (WishTopListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        final ListView topList = top.getView().findViewById(R.id.lv_wish);
        waitFor(() -> topList.getAdapter().getCount() == 1);
        // A row view built by the adapter is passed so the list's item click listener runs.
        // Robolectric records the started intent instead of opening the screen.
        topList.performItemClick(topList.getAdapter().getView(0, null, topList), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WishDetailActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent builds the detail screen, so the extras the list put on it reach the
        // detail.
        WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, next).setup().get();
        final TextView content = detail.findViewById(R.id.tv_wish_detail_content);
        waitFor(() -> "考试顺利".contentEquals(content.getText()));
        assertEquals("已收到7个语音祝福", ((TextView) detail.findViewById(R.id.tv_detail_wish_number)).getText().toString());
        // Tapping the go button must show the blessing panel at once, without waiting for the
        // server.
        detail.findViewById(R.id.tv_go_wish_detail).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_detail_send_wish).getVisibility());
    }

    /** After a failed pull to refresh my wishes stay shown: one is deleted and a tap on the other opens it. */
    @Test
    public void myWishesStayUsableAfterAFailedRefresh() throws Exception {
        // Two wishes by u1; w1 is u9's, so my list should load exactly 2.
        server.table("wishes").put("w2", new JSONObject().put("id", "w2").put("authorId", "u1").put("text", "早日脱单"));
        server.table("wishes").put("w3", new JSONObject().put("id", "w3").put("authorId", "u1").put("text", "身体健康"));
        MyWishActivity mine = Robolectric.buildActivity(MyWishActivity.class).setup().get();
        final ListView list = mine.findViewById(R.id.lv_my_wish);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // After the first load succeeds, every later getMyWishList call fails with this message.
        server.route("getMyWishList", true, (p, s) -> {
            throw ApiServer.ApiError.fail("网络不稳定");
        });
        SwipeRefreshLayout refresh = mine.findViewById(R.id.ptrf_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The server's fail message reaches the user as a toast.
        waitFor(() -> "网络不稳定".equals(ShadowToast.getTextOfLatestToast()));

        // Long-pressing row 0 and tapping delete removes w3, so w3 is the first row. The count
        // then drops from 2 to 1 even though the refresh failed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        mine.findViewById(R.id.tv_my_wish_delete).performClick();
        waitFor(() -> !server.table("wishes").containsKey("w3"));
        assertEquals(1, list.getAdapter().getCount());
        // The one row left is w2, and tapping it passes its id as wishId.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("w2", shadowOf(mine).getNextStartedActivity().getStringExtra("wishId"));
    }

    /** The wish home shows one star a wish when the server counts more wishes than it sends. */
    @Test
    public void wishHomeOpensWhenTheTotalPassesTheWishesSent() throws Exception {
        // Adds w2..w20, making 20 wishes with w1.
        for (int i = 2; i <= 20; i++) {
            server.table("wishes").put("w" + i, new JSONObject().put("id", "w" + i).put("authorId", "u9").put("text", "心愿" + i));
        }
        // The home index reports a total of 20 but sends only the first 16 table values. The
        // screen must draw one star per record sent, not per total.
        server.route("wishHomeIndex", false, (p, s) -> new JSONObject().put("status", 1).put("total", 20)
                .put("record", new JSONArray(new ArrayList<>(server.table("wishes").values()).subList(0, 16))));
        VowActivity vow = Robolectric.buildActivity(VowActivity.class).setup().get();
        final RelativeLayout stars = vow.findViewById(R.id.rl_vow_content);
        waitFor(() -> stars.getChildCount() == 16);
        // If the table keeps insertion order (w1, then w2..w20), index 15 is w16.
        stars.getChildAt(15).performClick();
        assertEquals("w16", shadowOf(vow).getNextStartedActivity().getStringExtra("wishId"));
    }

    /** A blessing whose upload or send fails leaves the recording ready to send again, and the next try arrives. */
    @Test
    public void failedBlessingIsSentAgain() throws Exception {
        server.table("wishes").get("w1").put("score", 5);
        // Registers StatFs figures for the recording folder, so space queries on it get these
        // values.
        ShadowStatFs.registerStats(AudioPlayer.AUDIO_DIR, 10000, 10000, 10000);
        WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, new Intent().putExtra("wishId", "w1"))
                .setup().get();
        final TextView content = detail.findViewById(R.id.tv_wish_detail_content);
        waitFor(() -> "考试顺利".contentEquals(content.getText()));
        detail.findViewById(R.id.tv_go_wish_detail).performClick();
        // Records 6 seconds through the record button, leaving a 4096-byte file to upload.
        Microphone.speak(detail.findViewById(R.id.rl_detail_speak), 6);
        View publish = detail.findViewById(R.id.tv_wish_publish);

        // With getToken failing, the upload stops before any reply is sent: the upload toast
        // shows, wish_replies stays empty and publish can be tapped again.
        server.route("getToken", true, (p, s) -> {
            throw ApiServer.ApiError.fail("网络不稳定");
        });
        publish.performClick();
        waitFor(() -> "上传失败请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("wish_replies").isEmpty());
        assertTrue(publish.isClickable());

        // Registering the upload routes lets the upload succeed, and the send step then fails on
        // sendWishAudio.
        UploadRoutes.register(server);
        server.route("sendWishAudio", true, (p, s) -> {
            throw ApiServer.ApiError.fail("网络不稳定");
        });
        publish.performClick();
        waitFor(() -> "网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(publish.isClickable());

        // With the answer routes registered the third tap succeeds, and the screen moves on to
        // VowActivity.
        AnswersRoutes.register(server);
        publish.performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(VowActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The stored reply's audioUrl must be the file name the player gave the uploaded
        // recording.
        assertEquals(AudioPlayer.getInstance().getQinuiFileName(), server.table("wish_replies").values().iterator().next().getString("audioUrl"));
    }
}
