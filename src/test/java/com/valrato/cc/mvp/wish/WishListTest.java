package com.valrato.cc.mvp.wish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.model.WishesListModel;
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

/** Wishes: a published wish heads the newest list; the most-blessed list is ordered by blessings. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put("u1", new JSONObject().put("userId", "u1").put("userName", "我").put("ac_xscore", 10));
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
        // w1 belongs to another user (u9). Stamp 1 makes it older than any wish published now. Its
        // replyCount 7 shows as the blessing count in the detail.
        server.table("wishes").put("w1", new JSONObject().put("id", "w1").put("authorId", "u9").put("text", "考试顺利")
                .put("stamp", 1).put("replyCount", 7));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newestAndTopLists() throws Exception {
        // A one-element array lets the anonymous callback set the flag from inside.
        final boolean[] published = {false};
        ApiClient.getInstance().publishWish(1, "star", 10, "早日脱单", 0, new ApiCallback() {
            public void success(JSONObject r) {
                published[0] = true;
            }

            // Failures are ignored, so a refused publish shows only as waitFor timing out.
            public void fail(String m) {
            }

            public void check(String m) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return published[0];
            }
        });

        WishListActivity activity = Robolectric.buildActivity(WishListActivity.class).setup().get();
        // The fragments are picked by their order in the manager: top at 0, latest at 1. These
        // casts fail if the tabs are added in another order.
        WishLatestListFragment latest = (WishLatestListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WishTopListFragment top = (WishTopListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        final ListView latestList = latest.getView().findViewById(R.id.lv_wish);
        final ListView topList = top.getView().findViewById(R.id.lv_wish);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both lists hold w1 and the wish just published.
                return latestList.getAdapter().getCount() == 2 && topList.getAdapter().getCount() == 2;
            }
        });
        // The newest list is headed by the new wish, written by the signed-in user u1.
        assertEquals("早日脱单", ((WishesListModel) latestList.getAdapter().getItem(0)).getText());
        assertEquals("u1", ((WishesListModel) latestList.getAdapter().getItem(0)).getAuthorId());
        // The top list is headed by w1.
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
        // A freshly built row view is clicked at position 0 with id 0, as a real tap on the first
        // row would be.
        topList.performItemClick(topList.getAdapter().getView(0, null, topList), 0, 0);
        // No wait is needed: the item click must start the detail screen directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WishDetailActivity.class.getName(), next.getComponent().getClassName());
        WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, next).setup().get();
        final TextView content = detail.findViewById(R.id.tv_wish_detail_content);
        waitFor(() -> "考试顺利".contentEquals(content.getText()));
        assertEquals("已收到7个语音祝福", ((TextView) detail.findViewById(R.id.tv_detail_wish_number)).getText().toString());
        detail.findViewById(R.id.tv_go_wish_detail).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_detail_send_wish).getVisibility());
    }
}
