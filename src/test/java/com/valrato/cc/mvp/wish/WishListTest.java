package com.valrato.cc.mvp.wish;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.widget.ListView;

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
        server.table("wishes").put("w1", new JSONObject().put("id", "w1").put("authorId", "u9").put("text", "考试顺利")
                .put("stamp", 1).put("replyCount", 7));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newestAndTopLists() throws Exception {
        final boolean[] published = {false};
        ApiClient.getInstance().publishWish(1, "star", 10, "早日脱单", 0, new ApiCallback() {
            public void success(JSONObject r) {
                published[0] = true;
            }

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
        WishLatestListFragment latest = (WishLatestListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WishTopListFragment top = (WishTopListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        final ListView latestList = latest.getView().findViewById(R.id.lv_wish);
        final ListView topList = top.getView().findViewById(R.id.lv_wish);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestList.getAdapter().getCount() == 2 && topList.getAdapter().getCount() == 2;
            }
        });
        assertEquals("早日脱单", ((WishesListModel) latestList.getAdapter().getItem(0)).getText());
        assertEquals("u1", ((WishesListModel) latestList.getAdapter().getItem(0)).getAuthorId());
        assertEquals("考试顺利", ((WishesListModel) topList.getAdapter().getItem(0)).getText());
    }
}
